/*
 * Maps rows of the cadastro table as a BaseCadastro entity. It holds the two names, status, the
 * fisica_juridica letter, the four chk_ flags, seller type, approval status, pedido_desconto and
 * the fk_ columns for fatura prazo, tabela preco, transportadora, vendedor and representante. Each
 * column is a TrackableField marked with @ORMField, and enum columns are also exposed as ordinals.
 * getFisica_juridicaTipo turns the stored letter into a CadastroFisicoJuridico constant.
 */
package melbeTec.model.geral;

import bindroid.trackable.TrackableField;

import br.com.futura.lib.tipo.TiposCadastro.CadastroFisicoJuridico;
import br.com.futura.lib.tipo.TiposCadastro.CadastroStatus;
import br.com.futura.lib.tipo.TiposCadastro.CadastroStatusAprovacao;
import br.com.futura.lib.tipo.TiposCadastro.CadastroTipoVendedor;
import futura.android.basedados.br.orm.ORMField;
import futura.android.basedados.br.orm.ORMField.BaseDadosFieldTipo;
import futura.android.basedados.br.orm.ORMTable;
import futura.android.basedados.br.sistema.BaseCadastro;

/**
 * Consulta de um cadastro (cliente, empresa, vendedor, transportadora) pelo pedido: so leitura.
 */
@ORMTable(TableName = "cadastro")
public class CadastroLoockup extends BaseCadastro
{
   /**
    * Primary key, which is 0 on a new object.
    */
   @ORMField(FieldName = "_id", PrimaryKey = true, Tipo = BaseDadosFieldTipo.INTEGER)
   TrackableField<Integer> Id = new TrackableField<>(0);

   /**
    * razao_social and fantasia are case-sensitive string columns that start null.
    */
   @ORMField(FieldName = "razao_social", CaseSensitive = true, Tipo = BaseDadosFieldTipo.STRING)
   TrackableField<String> Razao_social = new TrackableField<>(null);

   @ORMField(FieldName = "fantasia", CaseSensitive = true, Tipo = BaseDadosFieldTipo.STRING)
   TrackableField<String> Fantasia = new TrackableField<>(null);

   /**
    * Defaults to ATIVO; the Integer accessors store it by ordinal.
    */
   @ORMField(FieldName = "status", Tipo = BaseDadosFieldTipo.ENUM)
   TrackableField<CadastroStatus> Status = new TrackableField<>(CadastroStatus.ATIVO);

   /**
    * Stored as a single-letter string that defaults to J; getFisica_juridicaTipo reads it.
    */
   @ORMField(FieldName = "fisica_juridica", CaseSensitive = true, Tipo = BaseDadosFieldTipo.STRING)
   TrackableField<String> Fisica_juridica = new TrackableField<>("J");

   /**
    * The four chk_ flags use the ORM's SIMNAO_BOLLEAN type and start false. They are independent,
    * so one row can be client, company, carrier and seller at once.
    */
   @ORMField(FieldName = "chk_cliente", Tipo = BaseDadosFieldTipo.SIMNAO_BOLLEAN)
   TrackableField<Boolean> Chk_cliente = new TrackableField<>(false);

   @ORMField(FieldName = "chk_empresa", Tipo = BaseDadosFieldTipo.SIMNAO_BOLLEAN)
   TrackableField<Boolean> Chk_empresa = new TrackableField<>(false);

   @ORMField(FieldName = "chk_transportadora", Tipo = BaseDadosFieldTipo.SIMNAO_BOLLEAN)
   TrackableField<Boolean> Chk_transportadora = new TrackableField<>(false);

   @ORMField(FieldName = "chk_vendedor", Tipo = BaseDadosFieldTipo.SIMNAO_BOLLEAN)
   TrackableField<Boolean> Chk_vendedor = new TrackableField<>(false);

   @ORMField(FieldName = "tipo_vendedor", Tipo = BaseDadosFieldTipo.ENUM)
   TrackableField<CadastroTipoVendedor> Tipo_vendedor = new TrackableField<>(CadastroTipoVendedor.INTERNO);

   /**
    * Starts as APROVADO on a new object.
    */
   @ORMField(FieldName = "status_aprovacao", Tipo = BaseDadosFieldTipo.ENUM)
   TrackableField<CadastroStatusAprovacao> StatusAprovacao = new TrackableField<>(CadastroStatusAprovacao.APROVADO);

   /**
    * Float column that starts at 0.
    */
   @ORMField(FieldName = "pedido_desconto", Tipo = BaseDadosFieldTipo.FLOAT)
   TrackableField<Float> Pedido_desconto = new TrackableField<>(0F);

   /**
    * The fk_ keys here are plain INTEGER columns without ForeignKey = true, and they start null.
    * Their setters store 0 as 0 rather than turning it into null as Caixa's do.
    */
   @ORMField(FieldName = "fk_fatura_prazo", Tipo = BaseDadosFieldTipo.INTEGER)
   TrackableField<Integer> FaturaPrazo = new TrackableField<>(null);

   @ORMField(FieldName = "fk_tabela_preco", Tipo = BaseDadosFieldTipo.INTEGER)
   TrackableField<Integer> TabelaPreco = new TrackableField<>(null);

   @ORMField(FieldName = "fk_transportadora", Tipo = BaseDadosFieldTipo.INTEGER)
   TrackableField<Integer> Transportadora = new TrackableField<>(null);

   @ORMField(FieldName = "fk_vendedor", Tipo = BaseDadosFieldTipo.INTEGER)
   TrackableField<Integer> Vendedor = new TrackableField<>(null);

   @ORMField(FieldName = "fk_representante", Tipo = BaseDadosFieldTipo.INTEGER)
   TrackableField<Integer> Representante = new TrackableField<>(null);

   public Integer getId() { return Id.get(); }
   public void setId(Integer value) { Id.set(value); }

   public String getRazao_social() { return Razao_social.get(); }
   public void setRazao_social(String value) { Razao_social.set(value); }

   public String getFantasia() { return Fantasia.get(); }
   public void setFantasia(String value) { Fantasia.set(value); }

   public CadastroStatus getStatus() { return Status.get(); }
   public void setStatus(CadastroStatus value) { Status.set(value); }
   /**
    * Returns Status's ordinal; a null status throws NullPointerException here.
    */
   public Integer getStatusInteger() { return Status.get().ordinal(); }
   /**
    * The value must be a valid CadastroStatus ordinal, or ArrayIndexOutOfBoundsException is
    * thrown; null fails when unboxed.
    */
   public void setStatusInteger(Integer value) { Status.set(CadastroStatus.values()[value]); }

   public String getFisica_juridica() { return Fisica_juridica.get(); }
   public void setFisica_juridica(String value) { Fisica_juridica.set(value); }

   public Boolean getChk_cliente() { return Chk_cliente.get(); }
   public void setChk_cliente(Boolean value) { Chk_cliente.set(value); }

   public Boolean getChk_empresa() { return Chk_empresa.get(); }
   public void setChk_empresa(Boolean value) { Chk_empresa.set(value); }

   public Boolean getChk_transportadora() { return Chk_transportadora.get(); }
   public void setChk_transportadora(Boolean value) { Chk_transportadora.set(value); }

   public Boolean getChk_vendedor() { return Chk_vendedor.get(); }
   public void setChk_vendedor(Boolean value) { Chk_vendedor.set(value); }

   public CadastroTipoVendedor getTipo_vendedor() { return Tipo_vendedor.get(); }
   public void setTipo_vendedor(CadastroTipoVendedor value) { Tipo_vendedor.set(value); }
   /**
    * Same ordinal mapping as Status, for CadastroTipoVendedor; changing that enum's constant order
    * changes what stored numbers mean.
    */
   public Integer getTipo_vendedorInteger() { return Tipo_vendedor.get().ordinal(); }
   public void setTipo_vendedorInteger(Integer value) { Tipo_vendedor.set(CadastroTipoVendedor.values()[value]); }

   public CadastroStatusAprovacao getStatusAprovacao() { return StatusAprovacao.get(); }
   public void setStatusAprovacao(CadastroStatusAprovacao value) { StatusAprovacao.set(value); }
   /**
    * Same ordinal mapping, for the approval status.
    */
   public Integer getStatusAprovacaoInteger() { return StatusAprovacao.get().ordinal(); }
   public void setStatusAprovacaoInteger(Integer value) { StatusAprovacao.set(CadastroStatusAprovacao.values()[value]); }

   /**
    * Returns the boxed Float, which is 0 unless set; setting null stores null.
    */
   public Float getPedido_desconto() { return Pedido_desconto.get(); }
   public void setPedido_desconto(Float value) { Pedido_desconto.set(value); }

   public Integer getFaturaPrazo() { return FaturaPrazo.get(); }
   public void setFaturaPrazo(Integer value) { FaturaPrazo.set(value); }

   public Integer getTabelaPreco() { return TabelaPreco.get(); }
   public void setTabelaPreco(Integer value) { TabelaPreco.set(value); }

   public Integer getTransportadora() { return Transportadora.get(); }
   public void setTransportadora(Integer value) { Transportadora.set(value); }

   public Integer getVendedor() { return Vendedor.get(); }
   public void setVendedor(Integer value) { Vendedor.set(value); }

   public Integer getRepresentante() { return Representante.get(); }
   /**
    * As with the other fk_ setters here, passing null clears the key.
    */
   public void setRepresentante(Integer value) { Representante.set(value); }

   /** fisica_juridica guarda F ou J. */
   public CadastroFisicoJuridico getFisica_juridicaTipo()
   {
      // The check is case-insensitive: F or f gives FISICO. J, null or any other letter gives
      // JURIDICO, since equalsIgnoreCase(null) is false.
      return "F".equalsIgnoreCase(getFisica_juridica()) ? CadastroFisicoJuridico.FISICO : CadastroFisicoJuridico.JURIDICO;
   }
}
