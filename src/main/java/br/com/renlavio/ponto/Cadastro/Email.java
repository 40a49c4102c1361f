/*
 * Holds one outgoing mail account as trackable fields with getters and setters. A new record
 * defaults to empty strings, port 25 and no authentication, so its text fields are never null
 * until a caller sets one.
 */
package br.com.renlavio.ponto.Cadastro;

import bindroid.trackable.TrackableField;

import futura.android.basedados.br.orm.ORMField;
import futura.android.basedados.br.orm.ORMTable;
import futura.android.basedados.br.sistema.BaseCadastro;

/**
 * Mail account the REP sends through (SMTP host, port, user and password), from the server's EMAIL.
 */
@ORMTable(TableName = "email")
public class Email extends BaseCadastro
{
   /**
    * Zero is the unset id; Repn reports a mail account id of 0 as none.
    */
   @ORMField(FieldName = "_id", Tipo = ORMField.BaseDadosFieldTipo.INTEGER, PrimaryKey = true)
   TrackableField<Integer> Id = new TrackableField<>(0);

   /**
    * Nome is the only text field here that is not marked CaseSensitive.
    */
   @ORMField(FieldName = "nome", Tipo = ORMField.BaseDadosFieldTipo.STRING, Tamanho = 30)
   TrackableField<String> Nome = new TrackableField<>("");

   /**
    * The address, host, password, user and signature are all marked CaseSensitive in their ORM
    * mapping, because their letter case matters.
    */
   @ORMField(FieldName = "email", Tipo = ORMField.BaseDadosFieldTipo.STRING, Tamanho = 50, CaseSensitive = true)
   TrackableField<String> Email = new TrackableField<>("");

   /** SMTP host. */
   @ORMField(FieldName = "provedor", Tipo = ORMField.BaseDadosFieldTipo.STRING, Tamanho = 80, CaseSensitive = true)
   TrackableField<String> Provedor = new TrackableField<>("");

   /**
    * Held as the String given, up to 20 characters.
    */
   @ORMField(FieldName = "senha", Tipo = ORMField.BaseDadosFieldTipo.STRING, Tamanho = 20, CaseSensitive = true)
   TrackableField<String> Senha = new TrackableField<>("");

   @ORMField(FieldName = "usuario", Tipo = ORMField.BaseDadosFieldTipo.STRING, Tamanho = 50, CaseSensitive = true)
   TrackableField<String> Usuario = new TrackableField<>("");

   /**
    * 25 is the standard SMTP port and the default for a new account.
    */
   @ORMField(FieldName = "porta", Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
   TrackableField<Integer> Porta = new TrackableField<>(25);

   /**
    * A new account defaults to false.
    */
   @ORMField(FieldName = "com_autenticacao", Tipo = ORMField.BaseDadosFieldTipo.SIMNAO_BOLLEAN)
   TrackableField<Boolean> ComAutenticacao = new TrackableField<>(false);

   /** 0: none, 1: SSL, 2: STARTTLS. */
   @ORMField(FieldName = "tipo_autenticacao", Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
   TrackableField<Integer> TipoAutenticacao = new TrackableField<>(0);

   /**
    * Up to 300 characters, the longest text field in this record.
    */
   @ORMField(FieldName = "assinatura", Tipo = ORMField.BaseDadosFieldTipo.STRING, Tamanho = 300, CaseSensitive = true)
   TrackableField<String> Assinatura = new TrackableField<>("");

   public Integer getId() { return Id.get(); }
   public void setId(Integer id) { Id.set(id); }

   public String getNome() { return Nome.get(); }
   public void setNome(String nome) { Nome.set(nome); }

   public String getEmail() { return Email.get(); }
   public void setEmail(String email) { Email.set(email); }

   public String getProvedor() { return Provedor.get(); }
   public void setProvedor(String provedor) { Provedor.set(provedor); }

   public String getSenha() { return Senha.get(); }
   public void setSenha(String senha) { Senha.set(senha); }

   public String getUsuario() { return Usuario.get(); }
   public void setUsuario(String usuario) { Usuario.set(usuario); }

   public Integer getPorta() { return Porta.get(); }
   public void setPorta(Integer porta) { Porta.set(porta); }

   public Boolean getComAutenticacao() { return ComAutenticacao.get(); }
   public void setComAutenticacao(Boolean comAutenticacao) { ComAutenticacao.set(comAutenticacao); }

   /**
    * Returns the raw code rather than an enum.
    */
   public Integer getTipoAutenticacao() { return TipoAutenticacao.get(); }
   public void setTipoAutenticacao(Integer tipoAutenticacao) { TipoAutenticacao.set(tipoAutenticacao); }

   public String getAssinatura() { return Assinatura.get(); }
   public void setAssinatura(String assinatura) { Assinatura.set(assinatura); }
}
