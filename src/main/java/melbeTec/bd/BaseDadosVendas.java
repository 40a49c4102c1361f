/*
 * Supplies the sales database's description as fixed data. It gives the name and version 1, the
 * SQL that creates 30 tables and 9 triggers, the 20 tables listed for import, and the three tables
 * whose row changes are journaled. Those three parts agree: isTabelasLog names exactly the tables
 * that have a log column and triggers, and every trigger writes into the change table. Every list
 * and map other than the creation SQL and the import list is empty, and the suffix is always null.
 */
package melbeTec.bd;

import futura.android.basedados.br.createdb.BaseDadosConstantes;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A base de dados da biblioteca de vendas: cadastros, produtos, precos, parametros e pedidos, na
 * forma mais simples que as classes da biblioteca e o seu SQL leem e gravam.
 */
public class BaseDadosVendas implements BaseDadosConstantes
{
   /**
    * A constant; setBdSufix does not change it.
    */
   @Override
   public String getBdNome()
   {
      return "FuturaVendas";
   }

   @Override
   public String[] getCriacaoTabelas()
   {
      // Tables come before triggers, since SQLite needs a trigger's table to exist when the
      // trigger is created. change is the journal the triggers fill: table_name, pk_field and
      // pk_value name the row, type_operation holds I, U or D, and pk_master_value carries
      // fk_caixa for caixa_item rows and null otherwise. The triggers pass null for _id, which the
      // integer primary key replaces with a new key, and they leave data_hora unset. In
      // controle_replicacao, origem and origem_imagem are each unique, so a second row repeating
      // either non-null value is rejected.
      return new String[]{
         "create table change (_id integer not null, table_name varchar(100), pk_field varchar(100), pk_value varchar(100), pk_master_value varchar(100), type_operation char(1), data_hora datetime, constraint pk_change primary key (_id));",

         "create table controle_replicacao (_id integer not null, origem varchar(2), origem_imagem varchar(2), inc_ultimo integer, tt_table_name varchar(50), tt_id integer, constraint ind_controle_replicacao unique (origem), constraint ind_controle_replicacao_img unique (origem_imagem), constraint pk_controle_replicacao primary key (_id));",

         "create table cadastro (_id integer not null, razao_social varchar(80), fantasia varchar(80), cnpj_cpf varchar(18), status smallint default 0 not null, fisica_juridica char(1) default 'J' not null, chk_cliente char(1) default 'N' not null, chk_empresa char(1) default 'N' not null, chk_transportadora char(1) default 'N' not null, chk_vendedor char(1) default 'N' not null, tipo_vendedor smallint default 0 not null, status_aprovacao smallint default 0 not null, negativado char(1) default 'N' not null, pedido_desconto float default 0 not null, limite_desconto_percentual float, desconto_flex_maximo float, fk_fatura_prazo integer, fk_tabela_preco integer, fk_transportadora integer, fk_vendedor integer, fk_representante integer, constraint pk_cadastro primary key (_id));",

         "create table cadastro_endereco (_id integer not null, fk_cadastro integer, descricao varchar(80), tipo_endereco smallint default 0 not null, logradouro varchar(70), numero varchar(10), bairro varchar(50), cidade varchar(50), uf varchar(2), constraint pk_cadastro_endereco primary key (_id));",

         "create table sys_usuario (_id integer not null, nome varchar(50), fk_funcionario integer, constraint pk_sys_usuario primary key (_id));",

         "create table sys_usuario_modulo (_id integer not null, fk_sys_usuario integer not null, modulo varchar(100) not null, constraint pk_sys_usuario_modulo primary key (_id));",

         "create table tipo_pedido (_id integer not null, descricao varchar(50), tipo smallint default 0 not null, observacao_tablet varchar(500), gera_estoque char(1) default 'S' not null, constraint pk_tipo_pedido primary key (_id));",

         "create table sys_controle_entrega_tipo (_id integer not null, descricao varchar(50), constraint pk_sys_controle_entrega_tipo primary key (_id));",

         "create table fatura_prazo (_id integer not null, descricao varchar(50), status smallint default 0 not null, tipo_conta smallint default 0 not null, valor_minimo float, constraint pk_fatura_prazo primary key (_id));",

         "create table tabela_preco (_id integer not null, descricao varchar(50), status smallint default 0 not null, constraint pk_tabela_preco primary key (_id));",

         "create table produto_unidade (_id integer not null, sigla varchar(6), descricao varchar(50), constraint pk_produto_unidade primary key (_id));",

         "create table produto (_id integer not null, descricao varchar(120), referencia varchar(30), fk_produto_unidade integer, fk_produto_unidade2 integer, fator_conversao float default 0 not null, fator_conversao_tipo smallint default 0 not null, desconto_maximo float default 0 not null, desconto_flex_maximo float default 0 not null, quantidade_maxima_venda float default 0 not null, quantidade_minima_venda float default 0 not null, valor_minimo_venda float default 0 not null, status smallint default 0 not null, constraint pk_produto primary key (_id));",

         "create table produto_codigo_barra (_id integer not null, fk_produto integer not null, codigo_barra varchar(30) not null, constraint pk_produto_codigo_barra primary key (_id));",

         "create table produto_preco (_id integer not null, fk_produto integer not null, fk_tabela_preco integer not null, valor float, constraint pk_produto_preco primary key (_id));",

         "create table produto_conversao (_id integer not null, fk_produto integer, fk_produto_unidade integer, fator float default 0 not null, operacao smallint default 0 not null, constraint pk_produto_conversao primary key (_id));",

         "create table produto_estoque (_id integer not null, fk_produto integer, fk_empresa integer, local_estoque varchar(30), quantidade float, constraint pk_produto_estoque primary key (_id));",

         "create table cadastro_grupo_venda (_id integer not null, descricao varchar(50), constraint pk_cadastro_grupo_venda primary key (_id));",

         "create table cadastro_grupo_venda_item (_id integer not null, fk_cadastro integer, fk_cadastro_grupo_venda integer, constraint pk_cadastro_grupo_venda_item primary key (_id));",

         "create table vale_presente (_id integer not null, fk_produto integer, descricao varchar(50), constraint pk_vale_presente primary key (_id));",

         "create table pedido_desconto (_id integer not null, descricao varchar(80), tipo smallint default 0 not null, fk_produto integer, quantidade float default 0 not null, desconto_percentual float default 0 not null, fk_tabela_preco integer, constraint pk_pedido_desconto primary key (_id));",

         "create table pedido (_id integer not null, fk_tipo_pedido integer, fk_empresa integer, fk_cadastro integer, fk_transportadora integer, fk_vendedor integer, fk_vendedor_externo integer, fk_usuario_ped integer, fk_ultimo_usuario_edicao integer, fk_usuario_ped_cancelamento integer, fk_cadastro_endereco integer, fk_sys_controle_entrega_tipo integer, fk_fatura_prazo integer, nro_ficha varchar(12), nro_pedido varchar(20), seu_nro_pedido varchar(20), especie varchar(15), quantidade_volume integer, origem smallint default 0 not null, status smallint default 0 not null, processo_status smallint default 0 not null, situacao smallint default 0 not null, frete_por_conta smallint default 0 not null, prioridade_entrega smallint default 0 not null, observacao varchar(500), contato varchar(100), ifood_referencia varchar(100), data_emissao date, data_previsao date, data_saida_entrada date, data_cancelamento date, motivo_cancelamento varchar(300), total_produto float, total_desconto float, total_acrescimo float, total_pedido float, total_ipi float, total_subs_trib_base float, total_subs_trib_valor float, total_comissao float, total_frete float, dispesas_diversas float, total_icms float, total_seguro float, total_fcp_base float, total_fcp_valor float, total_fcp_st_base float, total_fcp_st_valor float, finalidade_nfe smallint default 0 not null, codigo_integracao varchar(80), gourmet_tipo smallint default 0 not null, fk_tabela_preco integer, pedido_nro_vias integer, total_flex float, total_peso_bruto float, total_peso_liquido float, link_acompanhamento varchar(100), entrega_status smallint default 0 not null, controle_itens integer, constraint pk_pedido primary key (_id));",

         "create table pedido_item (_id integer not null, fk_pedido integer, fk_produto integer, fk_codigo_barra integer, fk_tabela_preco integer, sequencia integer, quantidade float, valor_unitario float, valor_desconto float, valor_acrescimo float, valor_ipi float, percentual_ipi float, iva_percentual float, subs_trib_base float, subs_trib_valor float, percentual_comissao float, valor_comissao float, percentual_icms float, valor_icms float, frete_valor float, seguro_valor float, fcp_base float, fcp_aliquota float, fcp_valor float, fcp_st_base float, fcp_st_aliquota float, fcp_st_valor float, codigo_integracao varchar(80), observacao varchar(300), tipo_desconto smallint default 0 not null, valor_flex float, fk_vendedor integer, desc_auto_tipo smallint default 0 not null, fk_desc_auto integer, quantidade_conf_entrega float, constraint pk_pedido_item primary key (_id));",

         "create table pedido_separacao_item (_id integer not null, fk_pedido_separacao integer, fk_pedido_item integer, quantidade float, separado char(1) default 'N' not null, constraint pk_pedido_separacao_item primary key (_id));",

         "create table parametros (_id integer not null, fk_empresa integer, fk_cliente integer, fk_tabela_preco_padrao integer, fk_tabela_preco_flex_padrao integer, fk_tipo_pedido integer, fk_vendedor integer, fk_vendedor_externo integer, aprovacao_clientes smallint default 0 not null, origem_dados smallint default 0 not null, usuario_vendedor smallint default 0 not null, vendedor_visualiza_vendas smallint default 0 not null, desconto smallint default 0 not null, limite_desconto_flex smallint default 0 not null, tipo_venda_desconto smallint default 0 not null, permite_meia_caixa smallint default 0 not null, produto_codigo_tipos smallint default 0 not null, venda_modelo_digitacao smallint default 0 not null, trava_qtd_maxima_venda smallint default 0 not null, trava_qtd_minima_venda smallint default 0 not null, trava_valor_minimo_venda smallint default 0 not null, agrupamento_produto char(1) default 'N' not null, avisa_item_repetido_venda char(1) default 'N' not null, utiliza_sistema_flex char(1) default 'N' not null, utiliza_vendedor_por_item char(1) default 'N' not null, valida_vendedor char(1) default 'N' not null, valida_vendedor_externo char(1) default 'N' not null, casas_decimais_mask varchar(20), casas_decimais_quantidade_mask varchar(20), fk_layout_movimentacao_caixa integer, tipo_pedido_baixa smallint default 0 not null, impressora_bluetooth_tipo smallint default 0 not null, pedido_baixa_utiliza char(1) default 'N' not null, controle_caixa char(1) default 'N' not null, controle_troca_operador char(1) default 'N' not null, utiliza_impressora_bluetooth char(1) default 'N' not null, impressora_bluetooth_nome varchar(100), servidor_ip varchar(100), servidor_iplocal varchar(100), servidor_porta integer, servidor_portalocal integer, servidor_user varchar(50), servidor_password varchar(100), servidor_usa_aut_local char(1) default 'N' not null, servidor_user_local varchar(50), servidor_password_local varchar(100), servidor_preferencial smallint default 3 not null, servidor_id_cliente integer, usa_config_servidor char(1) default 'N' not null, constraint pk_parametros primary key (_id));",

         "create table terminal (_id integer not null, log integer not null default 0, fk_empresa integer, cod_terminal integer, constraint pk_terminal primary key (_id));",

         "create table caixa (_id integer not null, log integer not null default 0, fk_empresa integer, fk_terminal integer references terminal (_id) on update cascade, fk_abertura_usuario integer, abertura_data_hora timestamp, fk_fechamento_usuario integer, fechamento_data_hora timestamp, codigo_integracao varchar(80), constraint pk_caixa primary key (_id));",

         "create table caixa_item (_id integer not null, log integer not null default 0, fk_caixa integer references caixa (_id) on update cascade on delete cascade, fk_usuario integer, tipo smallint default 0 not null, movimento_tipo smallint default 0 not null, valor float default 0 not null, historico varchar(100), fk_tipo_pagamento integer, data_hora timestamp, constraint pk_caixa_item primary key (_id));",

         "create table tipo_pagamento (_id integer not null, descricao varchar(50), tipo smallint default 0 not null, constraint pk_tipo_pagamento primary key (_id));",

         "create table configuracao_mobile (_id integer not null, token varchar(20), constraint pk_configuracao_mobile primary key (_id));",

         "create table pedido_pagamento (_id integer not null, fk_pedido integer, fk_tipo_pagamento integer, valor float default 0 not null, constraint pk_pedido_pagamento primary key (_id));",

         "create trigger terminal_ai after insert on terminal for each row when (new.log = 1) begin insert into change (_id, table_name, pk_field, pk_value, type_operation, pk_master_value) values (null, 'terminal', '_id', new._id, 'I', null); end;",

         "create trigger terminal_au after update on terminal for each row when (new.log = 1) begin insert into change (_id, table_name, pk_field, pk_value, type_operation, pk_master_value) values (null, 'terminal', '_id', new._id, 'U', null); end;",

         "create trigger terminal_ad after delete on terminal for each row when (old.log = 1) begin insert into change (_id, table_name, pk_field, pk_value, type_operation, pk_master_value) values (null, 'terminal', '_id', old._id, 'D', null); end;",

         "create trigger caixa_ai after insert on caixa for each row when (new.log = 1) begin insert into change (_id, table_name, pk_field, pk_value, type_operation, pk_master_value) values (null, 'caixa', '_id', new._id, 'I', null); end;",

         "create trigger caixa_au after update on caixa for each row when (new.log = 1 and new.fk_terminal is old.fk_terminal) begin insert into change (_id, table_name, pk_field, pk_value, type_operation, pk_master_value) values (null, 'caixa', '_id', new._id, 'U', null); end;",

         "create trigger caixa_ad after delete on caixa for each row when (old.log = 1) begin insert into change (_id, table_name, pk_field, pk_value, type_operation, pk_master_value) values (null, 'caixa', '_id', old._id, 'D', null); end;",

         "create trigger caixa_item_ai after insert on caixa_item for each row when (new.log = 1) begin insert into change (_id, table_name, pk_field, pk_value, type_operation, pk_master_value) values (null, 'caixa_item', '_id', new._id, 'I', new.fk_caixa); end;",

         "create trigger caixa_item_au after update on caixa_item for each row when (new.log = 1 and new.fk_caixa is old.fk_caixa) begin insert into change (_id, table_name, pk_field, pk_value, type_operation, pk_master_value) values (null, 'caixa_item', '_id', new._id, 'U', new.fk_caixa); end;",

         "create trigger caixa_item_ad after delete on caixa_item for each row when (old.log = 1) begin insert into change (_id, table_name, pk_field, pk_value, type_operation, pk_master_value) values (null, 'caixa_item', '_id', old._id, 'D', old.fk_caixa); end;"
      };
   }

   /**
    * An empty array; this schema names no tables here.
    */
   @Override
   public String[] getDeleteTabelas()
   {
      return new String[0];
   }

   /**
    * The tables whose changes are sent to the server: the terminal and the registers. Their
    * update triggers skip the foreign key that follows the server's new key (on update cascade).
    */
   @Override
   public boolean isTabelasLog(String tablename)
   {
      // Matched without case, so CAIXA counts and pedido does not. Suppose a terminal with log 1
      // has its _id changed from 5 to 9. terminal_au journals U for 9, the cascade moves its
      // caixas' fk_terminal from 5 to 9, and caixa_au's check new.fk_terminal is old.fk_terminal
      // then fails, so those caixa updates are not journaled. caixa_item_au treats fk_caixa the
      // same way. The cascades act only when SQLite foreign keys are enabled on the connection.
      return "terminal".equalsIgnoreCase(tablename) || "caixa".equalsIgnoreCase(tablename) || "caixa_item".equalsIgnoreCase(tablename);
   }

   /**
    * An empty map, next to version 1 from getBdVersao.
    */
   @Override
   public HashMap<Integer, ArrayList<String>> getScriptsUpdate()
   {
      return new HashMap<>();
   }

   /**
    * An empty map: no master-detail pairs are declared here.
    */
   @Override
   public HashMap<String, ArrayList<String>> getMestreDetalhe()
   {
      return new HashMap<>();
   }

   /**
    * An empty array, unlike TabelasAImportar below.
    */
   @Override
   public String[] TabelasAReceber()
   {
      return new String[0];
   }

   /**
    * Upper-case names of 20 of the 30 tables, each matching a created table. The ones left out are
    * change, controle_replicacao, parametros, terminal, caixa, caixa_item and the four pedido
    * tables: pedido, pedido_item, pedido_separacao_item and pedido_pagamento. Every name here
    * answers false to isTabelasLog, so no imported table is journaled by the triggers.
    */
   @Override
   public String[] TabelasAImportar()
   {
      return new String[]{"FATURA_PRAZO", "TABELA_PRECO", "CADASTRO", "CADASTRO_ENDERECO", "SYS_USUARIO", "SYS_USUARIO_MODULO", "TIPO_PEDIDO",
            "PRODUTO_UNIDADE", "PRODUTO", "PRODUTO_CODIGO_BARRA", "PRODUTO_PRECO", "PEDIDO_DESCONTO", "TIPO_PAGAMENTO", "CONFIGURACAO_MOBILE",
            "CADASTRO_GRUPO_VENDA", "CADASTRO_GRUPO_VENDA_ITEM", "PRODUTO_CONVERSAO", "SYS_CONTROLE_ENTREGA_TIPO", "PRODUTO_ESTOQUE", "VALE_PRESENTE"};
   }

   /**
    * Version 1, paired with the empty map from getScriptsUpdate.
    */
   @Override
   public int getBdVersao()
   {
      return 1;
   }

   @Override
   public String getDbSufix()
   {
      // Always null; setBdSufix below discards its argument, so no call changes this.
      return null;
   }

   @Override
   public int getErroComando()
   {
      return -1;
   }

   @Override
   public void setBdSufix(String sufix)
   {
   }
}
