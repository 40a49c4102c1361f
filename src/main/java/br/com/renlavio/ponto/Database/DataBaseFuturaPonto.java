/*
 * Describes the FuturaPonto SQLite schema to the database framework through the
 * BaseDadosConstantes methods: the full creation script, upgrade scripts keyed by version, the
 * version number and the tables that count as logged. Change tracking is done in SQL. Triggers on
 * repn, repn_batida, cadastro_funcionario_ponto and cadastro_func_recon_facial write a row into
 * change when the affected row has log = 1, and a trigger on change stamps that row with local
 * time. getBdVersao must equal the highest upgrade key, and the creation script must yield the
 * same schema as running every upgrade.
 */
package br.com.renlavio.ponto.Database;

import futura.android.basedados.br.createdb.BaseDadosConstantes;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Keeps no fields; every method builds its arrays and maps anew on each call, so a caller that
 * alters a returned collection affects no later call.
 */
public class DataBaseFuturaPonto implements BaseDadosConstantes {

    @Override
    public String getBdNome() {
        return "FuturaPonto";
    }

    /**
     * Returns the statements for a new database in the order they must run. Each table is created
     * before the indexes and triggers on it, cadastro_empresa_ponto comes before
     * cadastro_endereco_ponto and repn that reference it, and change exists before the triggers
     * that insert into it. The script holds the schema as of version 11, so any column, index or
     * trigger added by a new upgrade list has to be added here as well.
     */
    @Override
    public String[] getCriacaoTabelas() {

        // Each trigger's WHEN clause reads log, which defaults to 0, so a row is recorded in
        // change only when written with log = 1, and a delete checks old.log. Each change row
        // holds the table name, '_id' as key field, the key value, I, U or D, and a null
        // pk_master_value; change_ai sets its data_hora to local time. The unique indexes allow
        // one employee per mobile_codigo_batida and one repn_batida row per nsr_mobile, repeated
        // NULLs aside. When SQLite enforces foreign keys, deleting a company cascades to its
        // addresses, repn and repn_batida rows, and deleting an employee to its face data.
        return new String[]{

            "\tcreate table change\t(\t  _id integer not null ,\t\t  table_name varchar(100),\t\t  pk_field   varchar(100),\t\t  pk_value   varchar(100),\t\t  pk_master_value varchar(100),\t\t  type_operation char(1),       data_hora  datetime,\t\t  constraint pk_sys_usuario primary key (_id)\t);"

            ,"create table controle_replicacao (  _id integer\t \t not null\t,   origem \t\t\t varchar(2)\t,   origem_imagem   \t varchar(2)\t,   inc_ultimo  \t\t integer,\t    tt_table_name \t\t varchar(50),   tt_id\t\t  \t\t integer,\t  \t constraint ind_controle_replicacao unique (origem),\t constraint ind_controle_replicacao_img unique (origem_imagem),  constraint pk_controle_replicacao primary key (_id) );"

            ,"\tcreate table cadastro_funcionario_ponto(  _id\t\t\t\t\t\tinteger not null,  log                        integer not null default 0,  fk_empresa \t\t\t\tinteger,  cnpj_cpf \t\t\t\t\tvarchar(18),  inscricao_rg \t\t\t\tvarchar(20),  razao_social \t\t\t\tvarchar(80),  fantasia \t\t\t\t\tvarchar(80),  e_mail \t\t\t\t\tvarchar(50),  codigo_cartao       \t\tvarchar(1000),  pis                        varchar(15),    status \t\t\t\t\tsmallint,  mobile_codigo_batida       varchar(4),  utiliza_ponto_mobile       smallint default 0 not null,  fisica_juridica \t\t\tchar(1) default 'J'  not null,  chk_funcionario \t\t\tchar(1) default 'N'  not null,  chk_sincronizar_rep    \tchar(1) default 'N'  not null,  data_cadastro \t\t\t\ttimestamp not null,  data_admissao \t\t\t\tdate,  fk_repn_horario\t\t\tinteger,  constraint pk_cadastro primary key (_id));"

            ," CREATE UNIQUE INDEX idx_cadastro_funcionario_ponto_1 ON cadastro_funcionario_ponto(mobile_codigo_batida);"

            ,"create table email ("
                    + "                                                                                                                   _id                 integer not null,"
                    + "                                                                                               nome               varchar(30) not null,"
                    + "                                                                                           email              varchar(50) not null,"
                    + "                                                                                           provedor           varchar(80) not null,"
                    + "                                                                                           senha              varchar(20) not null,"
                    + "                                                                                           prioridade         smallint default 0 ,"
                    + "                                                                                              formato            smallint default 0 ,"
                    + "                                                                                              assunto            varchar(100) ,"
                    + "                                                                                          repositorio        varchar(100) ,"
                    + "                                                                                          com_autenticacao   char(1) default 'N' not null ,"
                    + "                tipo_autenticacao  smallint,"
                    + "                                                                                                       usuario            varchar(50) not null,"
                    + "                                                                                           porta              integer,"
                    + "                                                                                                        copia_empresa     char(1) default 'N' not null ,"
                    + "                            fk_sys_usuario     integer,"
                    + "                                                                                                        assinatura         varchar(300),"
                    + "                                                                                                  constraint pk_email primary key (_id));"

            ,"create table cadastro_empresa_ponto(  _id\t\t\t\t\t\tinteger not null,  razao_social \t\t\t\tvarchar(80),  fantasia \t\t\t\t\tvarchar(80),  cnpj_cpf \t\t\t\t\tvarchar(18),  chk_empresa \t\t\t\tchar(1) default 'N'  not null,  status \t\t\t\t\tsmallint,  constraint pk_cadastro_empresa_ponto primary key (_id));"

            ,"create table cadastro_endereco_ponto(  _id integer not null,  fk_cadastro integer,  descricao varchar(80),  tipo_endereco smallint,  cep varchar(8),  tipo varchar(25),  logradouro varchar(70),  numero integer,  complemento varchar(30),  bairro varchar(50),  cidade varchar(50),  uf varchar(2),  constraint pk_cadastro_endereco_ponto primary key (_id),  constraint fk_cadastro_endereco_ponto_1 foreign key (fk_cadastro) references cadastro_empresa_ponto (_id) on update cascade on delete cascade);"

            ," create table repn ( _id                         integer not null , modo                        smallint, descricao                   varchar(30), tipocom                     smallint, porta                       varchar(8), macaddress                  varchar(20), modelo                      smallint,  log  \t\t\t\t\t\tinteger not null default 0, tcpport                     integer default 3000 not null, ip                          varchar(20), nfabricacao                 varchar(17), fk_empresa                  integer, nsr                         integer, status                      smallint, data_sincronizar            date_time, usuario_web                 varchar(50), senha_web                   varchar(50), cpf_responsavel             varchar(14), masterkey                   varchar(255), caracteres_pis              smallint, rep_tipo                    smallint, utiliza_batida_cartao       smallint, serial                      varchar(30), mobile_captura_gps          smallint, mobile_batida_senha         smallint, mobile_batida_recon_facial  smallint, mobile_batida_nfc           smallint, impressora_bluetooth_tipo integer  default 0  not null, impressora_bluetooth_nome varchar(100), mobile_batida_digital       smallint, mobile_captura_self         smallint, mobile_imprime              smallint, senha_admin                 varchar(50), mobile_email_confirmacao    smallint, utiliza_ponto_offline       smallint, fk_email_config             integer, fk_end_prestacao_servico    integer, fuso_horario                smallint, horario_verao               smallint, mobile_efeito_sonoro        smallint, mobile_tempo_contador       smallint, mobile_modo_verifica        smallint, constraint pk_repn primary key (_id), constraint fk_repn_1 foreign key (fk_empresa) references cadastro_empresa_ponto (_id) on update cascade on delete cascade, constraint fk_repn_2 foreign key (fk_end_prestacao_servico) references cadastro_endereco_ponto (_id) on update cascade on delete cascade );"

            ,"CREATE INDEX IND_CHANGE_1 ON CHANGE (PK_MASTER_VALUE);"

            ,"CREATE UNIQUE INDEX IND_CADASTRO_FUNCIONARIO_PONTO_1 ON cadastro_funcionario_ponto (mobile_codigo_batida);"

            ,"create table repn_batida ("
                    + "                                                                                              _id                              integer not null,"
                    + "                                                        fk_funcionario                   integer,"
                    + "                                                                 fk_coleta                        integer,"
                    + "                                                                 fk_rep                           integer,"
                    + "                                                                 data                             date,"
                    + "                                                                    hora                             time,"
                    + "                                                                    status                           smallint default 0 not null,"
                    + "                                             nsr                              integer,"
                    + "                                                                 tipo                             smallint default 0 not null,"
                    + "                                             data_ref                         date,"
                    + "                                                                    localizacao_latitude             varchar(50),"
                    + "                                                             log  \t\t\t\t\t\t    integer not null default 0,"
                    + "                                              localizacao_longitude            varchar(50),"
                    + "                                                             self                             text,"
                    + "                                                                    nsr_mobile                       varchar(50),"
                    + "                                                             modo                             smallint default 0 not null,"
                    + "                                             modo_mobile                      smallint default 0 not null,"
                    + "                                             enviar_email                     char(1) default 'N' not null ,"
                    + "                                           fuso_marcacao                    integer,"
                    + "                                                                 identificacao_coletor            varchar(50),"
                    + "                                                             fk_empresa                       integer,"
                    + "                                                                 end_prestacao_servico            varchar(500),"
                    + "                                                        \t   constraint pk_repn_batida primary key (_id),"
                    + "                                                              constraint fk_repn_batida_1 foreign key (fk_empresa) references cadastro_empresa_ponto (_id) on update cascade on delete cascade);"

            ,"CREATE UNIQUE INDEX IND_REPN_BATIDA_2 ON repn_batida (nsr_mobile);"

            ,"CREATE TRIGGER repn_ai"
                    + "\t\t\tafter insert on repn"
                    + "\t\t\tfor each row when (new.log = 1)"
                    + "\t\t\tbegin"
                    + "\t\t\tinsert into change"
                    + "\t\t\t       \t\t(_id,  table_name, pk_field , pk_value , type_operation, pk_master_value )"
                    + "\t\t\t       values"
                    + "\t\t\t            (null, 'repn','_id',new._id,'I', null);"
                    + "\t\t\tend;"

            ,"CREATE TRIGGER repn_au"
                    + "\t\t\tafter update on repn"
                    + "\t\t\tfor each row when (new.log = 1)"
                    + "\t\t\tbegin  "
                    + "\t\t\tinsert into change"
                    + "\t\t\t   \t\t\t(_id,  table_name, pk_field , pk_value , type_operation, pk_master_value )"
                    + "\t\t\t       values"
                    + "\t\t\t            (null, 'repn','_id',new._id,'U', null);"
                    + "\t\t\tend;"

            ,"CREATE TRIGGER repn_ad"
                    + "\t\t\tafter delete on repn"
                    + "\t\t\tfor each row when (old.log = 1)"
                    + "\t\t\tbegin"
                    + "\t\t\t   insert into change"
                    + "\t\t\t        \t(_id,  table_name, pk_field , pk_value , type_operation, pk_master_value )"
                    + "\t\t\t         values"
                    + "\t\t\t            (null, 'repn','_id',old._id,'D', null);"
                    + "\t\t\tend;"

            ,"CREATE TRIGGER repn_batida_ai"
                    + "\t\t\tafter insert on repn_batida"
                    + "\t\t\tfor each row when (new.log = 1)"
                    + "\t\t\tbegin"
                    + "\t\t\tinsert into change"
                    + "\t\t\t       \t\t(_id,  table_name, pk_field , pk_value , type_operation, pk_master_value )"
                    + "\t\t\t       values"
                    + "\t\t\t            (null, 'repn_batida','_id',new._id,'I', null);"
                    + "\t\t\tend;"

            ,"CREATE TRIGGER cadastro_funcionario_ponto_ai"
                    + "\t\t\tafter insert on cadastro_funcionario_ponto"
                    + "\t\t\tfor each row when (new.log = 1)"
                    + "\t\t\tbegin"
                    + "\t\t\tinsert into change"
                    + "\t\t\t       \t\t(_id,  table_name, pk_field , pk_value , type_operation, pk_master_value )"
                    + "\t\t\t       values"
                    + "\t\t\t            (null, 'cadastro_funcionario_ponto','_id',new._id,'I', null);"
                    + "\t\t\tend;"

            ,"CREATE TRIGGER cadastro_funcionario_ponto_au"
                    + "\t\t\tafter update on cadastro_funcionario_ponto"
                    + "\t\t\tfor each row when (new.log = 1)"
                    + "\t\t\tbegin  "
                    + "\t\t\tinsert into change"
                    + "\t\t\t   \t\t\t(_id,  table_name, pk_field , pk_value , type_operation, pk_master_value )"
                    + "\t\t\t       values"
                    + "\t\t\t            (null, 'cadastro_funcionario_ponto','_id',new._id,'U', null);"
                    + "\t\t\tend;"

            , "CREATE TRIGGER change_ai                                                                                   after insert on change                                                                 for each row when (1 = 1)                                                               begin                                                                                      UPDATE change SET data_hora = datetime('now','localtime') WHERE _id = NEW._id;                             end;                                                                 "

            ,"create table cadastro_func_recon_facial(  _id               integer not null,  log               integer not null default 0,  fk_cadastro       integer,  dados_rosto       varchar(10000),  constraint pk_cadastro_func_recon_facial_1 primary key (_id),  constraint fk_cadastro_func_recon_facial_1 foreign key (fk_cadastro) references cadastro_funcionario_ponto (_id) on update cascade on delete cascade ); "

            ,"CREATE TRIGGER cadastro_func_recon_facial_au"
                    + "\t\t\tafter update on cadastro_func_recon_facial"
                    + "\t\t\tfor each row when (new.log = 1)"
                    + "\t\t\tbegin  "
                    + "\t\t\tinsert into change"
                    + "\t\t\t   \t\t\t(_id,  table_name, pk_field , pk_value , type_operation, pk_master_value )"
                    + "\t\t\t       values"
                    + "\t\t\t            (null, 'cadastro_func_recon_facial','_id',new._id,'U', null);"
                    + "\t\t\tend;"

            ,"CREATE TRIGGER cadastro_func_recon_facial_ad"
                    + "\t\t\tafter delete on cadastro_func_recon_facial"
                    + "\t\t\tfor each row when (old.log = 1)"
                    + "\t\t\tbegin"
                    + "\t\t\t   insert into change"
                    + "\t\t\t        \t(_id,  table_name, pk_field , pk_value , type_operation, pk_master_value )"
                    + "\t\t\t         values"
                    + "\t\t\t            (null, 'cadastro_func_recon_facial','_id',old._id,'D', null);"
                    + "\t\t\tend;"

            ,"CREATE TRIGGER cadastro_func_recon_facial_ai"
                    + "\t\t\tafter insert on cadastro_func_recon_facial"
                    + "\t\t\tfor each row when (new.log = 1)"
                    + "\t\t\tbegin"
                    + "\t\t\tinsert into change"
                    + "\t\t\t       \t\t(_id,  table_name, pk_field , pk_value , type_operation, pk_master_value )"
                    + "\t\t\t       values"
                    + "\t\t\t            (null, 'cadastro_func_recon_facial','_id',new._id,'I', null);"
                    + "\t\t\tend;"

        };
    }

    /**
     * Returns an empty array, so no table is named for deletion.
     */
    @Override
    public String[] getDeleteTabelas() {
        return new String[0];
    }

    /**
     * Compares the name against three table names ignoring case, so REPN_BATIDA matches. Any other
     * name gives false, and so does null, since equalsIgnoreCase returns false for it.
     */
    @Override
    public boolean isTabelasLog(String tablename) {

        String[] arrayLogTable = {"repn","repn_batida","cadastro_funcionario_ponto"};

        for(int i=0; i < arrayLogTable.length ; i++) {
            if( arrayLogTable[i].equalsIgnoreCase(tablename) ) {
                return true;
            }
        }

        return false;
    }

    /**
     * Maps each schema version to the list of statements that takes the previous version to it.
     * Keys run from 1 to 11 without gaps, and each list keeps its statements in the order they are
     * added. A new schema change goes in a new list under the next key, together with raising
     * getBdVersao and updating getCriacaoTabelas.
     */
    @Override
    public HashMap<Integer, ArrayList<String>> getScriptsUpdate() {

        // HashMap keeps no key order, so the sequence of versions comes only from the integer
        // keys, not from the order of the put calls.
        HashMap< Integer, ArrayList<String> > result = new HashMap< Integer, ArrayList<String> >();
        ArrayList<String> arrayStr = new ArrayList<String>();

        //config rep
        arrayStr.add("alter table repn add utiliza_batida_cartao smallint default 0;");

        //cadastro funcionario
        arrayStr.add("alter table cadastro_funcionario_ponto add codigo_cartao varchar(1000);");

        // Version 1 adds card support on repn and on the employee table; one column has a default
        // and the other is nullable, so existing rows need no values.
        result.put(1, arrayStr);

        // A new list after every put is required: put stores the list itself, so adding to the
        // previous list would also change the version already stored.
        arrayStr = new ArrayList<String>();

        // Existing employees take J and N from these defaults.
        arrayStr.add("alter table cadastro_funcionario_ponto add fisica_juridica char(1) default 'J' not null;");
        arrayStr.add("alter table cadastro_funcionario_ponto add chk_funcionario char(1) default 'N' not null;");

        result.put(2,arrayStr);

        arrayStr = new ArrayList<String>();

        // log defaults to 0, so employees already stored stay out of change until a later write
        // sets log = 1.
        arrayStr.add("alter table     cadastro_funcionario_ponto  add log              integer     not null default 0;");
        // SQLite adds a NOT NULL column only with a constant default, given to the rows already there.
        arrayStr.add("alter table     cadastro_funcionario_ponto  add data_cadastro    timestamp   not null default '1970\\01\\01 00:00:00';");
        arrayStr.add("alter table     cadastro_funcionario_ponto  add fk_repn_horario  integer;");

        // These triggers come after the ALTER that adds log, the column their WHEN clause reads;
        // the creation script holds the same two triggers.
        arrayStr.add("CREATE TRIGGER cadastro_funcionario_ponto_ai"
                + "\t\t\tafter insert on cadastro_funcionario_ponto"
                + "\t\t\tfor each row when (new.log = 1)"
                + "\t\t\tbegin"
                + "\t\t\tinsert into change"
                + "\t\t\t       \t\t(_id,  table_name, pk_field , pk_value , type_operation, pk_master_value )"
                + "\t\t\t       values"
                + "\t\t\t            (null, 'cadastro_funcionario_ponto','_id',new._id,'I', null);"
                + "\t\t\tend;");

        // Records updates as U under the same log = 1 rule; no delete trigger exists for this
        // table, here or in the creation script.
        arrayStr.add("CREATE TRIGGER cadastro_funcionario_ponto_au"
                + "\t\t\tafter update on cadastro_funcionario_ponto"
                + "\t\t\tfor each row when (new.log = 1)"
                + "\t\t\tbegin  "
                + "\t\t\tinsert into change"
                + "\t\t\t   \t\t\t(_id,  table_name, pk_field , pk_value , type_operation, pk_master_value )"
                + "\t\t\t       values"
                + "\t\t\t            (null, 'cadastro_funcionario_ponto','_id',new._id,'U', null);"
                + "\t\t\tend;");



        // Version 3 groups the three new columns with the two triggers that depend on log.
        result.put( 3 , arrayStr );

        arrayStr = new ArrayList<String>();
        // The N default fills existing rows; data_admissao reads NULL for them.
        arrayStr.add("alter table cadastro_funcionario_ponto add  chk_sincronizar_rep char(1) default 'N' not null;");
        arrayStr.add("alter table cadastro_funcionario_ponto add  data_admissao date;");

        result.put(4, arrayStr);

        arrayStr = new ArrayList<String>();

        // Remove batidas duplicadas por nsr_mobile antes de criar o índice único
        arrayStr.add(" delete  from repn_batida  where _id in (select p1._id from REPN_BATIDA p1 where exists (select (p2._id) from repn_batida p2  where p1.nsr_mobile = p2.nsr_mobile and p1._id > p2._id )) ;");
        // The delete above keeps, for each nsr_mobile, only the row with the lowest _id. With rows
        // 5, 9 and 12 sharing a value, 9 and 12 each have a smaller match and go, and 5 stays.
        // Rows with NULL nsr_mobile never satisfy the equality, so all of them remain, and the
        // unique index accepts repeated NULLs.
        arrayStr.add("CREATE UNIQUE INDEX IND_REPN_BATIDA_2 ON repn_batida (nsr_mobile);");

        result.put(5, arrayStr);

        arrayStr = new ArrayList<String>();

        // Version 6 redefines email by rename, create, copy and drop, the usual SQLite way to
        // change a table beyond adding columns.
        arrayStr.add("alter table email rename to email_old; ");
        arrayStr.add("create table email("
                + "    _id                integer not null,"
                + "                  nome               varchar(30) not null,"
                + "              email              varchar(50) not null,"
                + "              provedor           varchar(80) not null,"
                + "              senha              varchar(20) not null,"
                + "              prioridade         smallint default 0 ,"
                + "               formato            smallint default 0 ,"
                + "               assunto            varchar(100) ,"
                + "                     repositorio        varchar(100) ,"
                + "                     com_autenticacao   char(1) default 'N' not null ,"
                + "     tipo_autenticacao  smallint,"
                + "                          usuario            varchar(50) not null,"
                + "              porta              integer,"
                + "                           copia_empresa     char(1) default 'N' not null ,"
                + "      fk_sys_usuario     integer,"
                + "                           assinatura         varchar(300),"
                + "                      constraint pk_email primary key (_id)"
                + "             );");

        // select * copies by column position, so the new definition must list the same columns in
        // the same order as email_old.
        arrayStr.add("insert into email select * from email_old;");
        // Runs last, so the rows are already in the new table when email_old is removed.
        arrayStr.add("drop table email_old");

        result.put(6, arrayStr);

        arrayStr = new ArrayList<String>();
        // Version 7 adds nullable columns; existing repn_batida rows read NULL in both.
        arrayStr.add("alter table repn_batida add fuso_marcacao integer;");
        arrayStr.add("alter table repn_batida add identificacao_coletor varchar(50);");

        result.put(7, arrayStr);

        arrayStr = new ArrayList<String>();
        // Version 8 creates cadastro_empresa_ponto before cadastro_endereco_ponto, whose foreign
        // key points at it, using the same text as the creation script.
        arrayStr.add("create table cadastro_empresa_ponto(  _id\t\t\t\t\t\tinteger not null,  razao_social \t\t\t\tvarchar(80),  fantasia \t\t\t\t\tvarchar(80),  cnpj_cpf \t\t\t\t\tvarchar(18),  chk_empresa \t\t\t\tchar(1) default 'N'  not null,  status \t\t\t\t\tsmallint,  constraint pk_cadastro_empresa_ponto primary key (_id));");
        arrayStr.add("create table cadastro_endereco_ponto(  _id integer not null,  fk_cadastro integer,  descricao varchar(80),  tipo_endereco smallint,  cep varchar(8),  tipo varchar(25),  logradouro varchar(70),  numero integer,  complemento varchar(30),  bairro varchar(50),  cidade varchar(50),  uf varchar(2),  constraint pk_cadastro_endereco_ponto primary key (_id),  constraint fk_cadastro_endereco_ponto_1 foreign key (fk_cadastro) references cadastro_empresa_ponto (_id) on update cascade on delete cascade);");
        // Existing repn and repn_batida rows read NULL in the three columns added here.
        arrayStr.add("alter table repn add fk_end_prestacao_servico integer;");
        arrayStr.add("alter table repn_batida add fk_empresa integer;");
        arrayStr.add("alter table repn_batida add end_prestacao_servico varchar(500);");

        result.put(8, arrayStr);

        arrayStr = new ArrayList<String>();
        // Existing repn rows read the 0 defaults in both columns.
        arrayStr.add("alter table repn add fuso_horario smallint default 0;");
        arrayStr.add("alter table repn add horario_verao smallint default 0;");

        result.put(9, arrayStr);

        arrayStr = new ArrayList<String>();
        // Version 10 adds the face data table with insert, update and delete triggers, matching
        // the creation script, so any change to a row with log = 1 is recorded.
        arrayStr.add("create table cadastro_func_recon_facial(  _id               integer not null,  log               integer not null default 0,  fk_cadastro       integer,  dados_rosto       varchar(10000),  constraint pk_cadastro_func_recon_facial_1 primary key (_id),  constraint fk_cadastro_func_recon_facial_1 foreign key (fk_cadastro) references cadastro_funcionario_ponto (_id) on update cascade on delete cascade ); ");
        arrayStr.add("CREATE TRIGGER cadastro_func_recon_facial_au"
                + "\t\t\tafter update on cadastro_func_recon_facial"
                + "\t\t\tfor each row when (new.log = 1)"
                + "\t\t\tbegin  "
                + "\t\t\tinsert into change"
                + "\t\t\t   \t\t\t(_id,  table_name, pk_field , pk_value , type_operation, pk_master_value )"
                + "\t\t\t       values"
                + "\t\t\t            (null, 'cadastro_func_recon_facial','_id',new._id,'U', null);"
                + "\t\t\tend;");

        arrayStr.add("CREATE TRIGGER cadastro_func_recon_facial_ad"
                + "\t\t\tafter delete on cadastro_func_recon_facial"
                + "\t\t\tfor each row when (old.log = 1)"
                + "\t\t\tbegin"
                + "\t\t\t   insert into change"
                + "\t\t\t        \t(_id,  table_name, pk_field , pk_value , type_operation, pk_master_value )"
                + "\t\t\t         values"
                + "\t\t\t            (null, 'cadastro_func_recon_facial','_id',old._id,'D', null);"
                + "\t\t\tend;");

        arrayStr.add("CREATE TRIGGER cadastro_func_recon_facial_ai"
                + "\t\t\tafter insert on cadastro_func_recon_facial"
                + "\t\t\tfor each row when (new.log = 1)"
                + "\t\t\tbegin"
                + "\t\t\tinsert into change"
                + "\t\t\t       \t\t(_id,  table_name, pk_field , pk_value , type_operation, pk_master_value )"
                + "\t\t\t       values"
                + "\t\t\t            (null, 'cadastro_func_recon_facial','_id',new._id,'I', null);"
                + "\t\t\tend;");

        result.put(10, arrayStr);


        arrayStr = new ArrayList<String>();
        arrayStr.add("alter table repn add mobile_efeito_sonoro  smallint default 0;");
        // Existing repn rows read 2 here and 0 in the other two new columns.
        arrayStr.add("alter table repn add mobile_tempo_contador smallint default 2;");
        arrayStr.add("alter table repn add mobile_modo_verifica  smallint default 0;");
        result.put( 11 , arrayStr );


        // Holds versions 1 through 11; getBdVersao returns the same top number.
        return result;

    }

    /**
     * Returns an empty map, so no master-detail pairs are declared.
     */
    @Override
    public HashMap<String, ArrayList<String>> getMestreDetalhe() {
        return new HashMap<String, ArrayList<String>>();
    }

    /**
     * Tabelas a receber
     * @return String[]
     */
    @Override
    public String[] TabelasAReceber() {
        // A one-element array holding an empty string, not an empty array, so a caller looping
        // over it sees one entry.
        String[] tabelas = { ""};
        return tabelas;
    }

    /**
     * Tabelas a importar
     * @return String[]
     */
    @Override
    public String[] TabelasAImportar() {
        // Same one-element shape as TabelasAReceber.
        String[] tabelas = {""};
        return tabelas;
    }

    /**
     * Equals the highest key in getScriptsUpdate, 11; the two must rise together.
     */
    @Override
    public int getBdVersao() {
        return 11;
    }

    @Override
    public String getDbSufix() {
        return null;
    }

    @Override
    public int getErroComando() {
        return -1;
    }

    @Override
    public void setBdSufix(String sufix) {

    }
}
