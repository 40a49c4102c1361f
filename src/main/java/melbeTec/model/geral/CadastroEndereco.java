/*
 * Maps one row of the cadastro_endereco table to a BaseCadastro entity. Each column is a
 * TrackableField tagged with @ORMField, and each getter and setter just reads or writes that
 * field. The enum column is stored by ordinal through the Integer accessors, and
 * getEnderecoCompleto joins the street parts into one display line.
 */
package melbeTec.model.geral;

import bindroid.trackable.TrackableField;

import futura.android.basedados.br.orm.ORMField;
import futura.android.basedados.br.orm.ORMField.BaseDadosFieldTipo;
import futura.android.basedados.br.orm.ORMTable;
import futura.android.basedados.br.sistema.BaseCadastro;

/**
 * Endereco de um cadastro (o de entrega do pedido).
 */
@ORMTable(TableName = "cadastro_endereco")
public class CadastroEndereco extends BaseCadastro
{
   /**
    * Primary key, which is 0 on a new object.
    */
   @ORMField(FieldName = "_id", PrimaryKey = true, Tipo = BaseDadosFieldTipo.INTEGER)
   TrackableField<Integer> Id = new TrackableField<>(0);

   /**
    * Links the address to its cadastro row. It starts null, and unlike Caixa's keys, its setter
    * keeps 0 as 0.
    */
   @ORMField(FieldName = "fk_cadastro", Tipo = BaseDadosFieldTipo.INTEGER)
   TrackableField<Integer> Cadastro = new TrackableField<>(null);

   @ORMField(FieldName = "descricao", CaseSensitive = true, Tipo = BaseDadosFieldTipo.STRING)
   TrackableField<String> Descricao = new TrackableField<>(null);

   /**
    * New addresses default to FATURA.
    */
   @ORMField(FieldName = "tipo_endereco", Tipo = BaseDadosFieldTipo.ENUM)
   TrackableField<CadastroEnderecoTipo> TipoEndereco = new TrackableField<>(CadastroEnderecoTipo.FATURA);

   @ORMField(FieldName = "logradouro", CaseSensitive = true, Tipo = BaseDadosFieldTipo.STRING)
   TrackableField<String> Logradouro = new TrackableField<>(null);

   @ORMField(FieldName = "numero", CaseSensitive = true, Tipo = BaseDadosFieldTipo.STRING)
   TrackableField<String> Numero = new TrackableField<>(null);

   @ORMField(FieldName = "bairro", CaseSensitive = true, Tipo = BaseDadosFieldTipo.STRING)
   TrackableField<String> Bairro = new TrackableField<>(null);

   @ORMField(FieldName = "cidade", CaseSensitive = true, Tipo = BaseDadosFieldTipo.STRING)
   TrackableField<String> Cidade = new TrackableField<>(null);

   @ORMField(FieldName = "uf", CaseSensitive = true, Tipo = BaseDadosFieldTipo.STRING)
   TrackableField<String> Uf = new TrackableField<>(null);

   /** Gravado pelo ordinal em tipo_endereco. */
   public enum CadastroEnderecoTipo
   {
      FATURA, PRESTACAO_SERVICO
   }

   public Integer getId() { return Id.get(); }
   public void setId(Integer value) { Id.set(value); }

   public Integer getCadastro() { return Cadastro.get(); }
   public void setCadastro(Integer value) { Cadastro.set(value); }

   public String getDescricao() { return Descricao.get(); }
   public void setDescricao(String value) { Descricao.set(value); }

   public CadastroEnderecoTipo getTipoEndereco() { return TipoEndereco.get(); }
   public void setTipoEndereco(CadastroEnderecoTipo value) { TipoEndereco.set(value); }
   /**
    * Returns the stored ordinal: FATURA is 0 and PRESTACAO_SERVICO is 1, so reordering the enum
    * would change what saved rows mean.
    */
   public Integer getTipoEnderecoInteger() { return TipoEndereco.get().ordinal(); }
   /**
    * Accepts only 0 or 1. Any other index throws ArrayIndexOutOfBoundsException, and null throws
    * NullPointerException on unboxing.
    */
   public void setTipoEnderecoInteger(Integer value) { TipoEndereco.set(CadastroEnderecoTipo.values()[value]); }

   public String getLogradouro() { return Logradouro.get(); }
   public void setLogradouro(String value) { Logradouro.set(value); }

   public String getNumero() { return Numero.get(); }
   public void setNumero(String value) { Numero.set(value); }

   public String getBairro() { return Bairro.get(); }
   public void setBairro(String value) { Bairro.set(value); }

   public String getCidade() { return Cidade.get(); }
   public void setCidade(String value) { Cidade.set(value); }

   public String getUf() { return Uf.get(); }
   public void setUf(String value) { Uf.set(value); }

   /** Logradouro, numero - bairro - cidade/UF. */
   public String getEnderecoCompleto()
   {
      // Null parts are concatenated as the text null. For Rua A, 10, Centro, Campinas and SP the
      // result is Rua A, 10 - Centro - Campinas/SP.
      return getLogradouro() + ", " + getNumero() + " - " + getBairro() + " - " + getCidade() + "/" + getUf();
   }
}
