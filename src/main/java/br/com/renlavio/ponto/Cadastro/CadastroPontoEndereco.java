/*
 * Holds one address row as trackable fields with getters and setters, and links it to its company
 * through fk_cadastro. The address type is offered as an ordinal, and getEnderecoCompleto builds a
 * one-line address for display from whichever parts are filled.
 */
package br.com.renlavio.ponto.Cadastro;

import bindroid.trackable.TrackableField;

import futura.android.basedados.br.orm.ORMField;
import futura.android.basedados.br.orm.ORMTable;
import futura.android.basedados.br.sistema.BaseCadastro;

import melbeTec.model.geral.CadastroEndereco;

/**
 * Address of the company (billing or service address), received from the server's CADASTRO_ENDERECO.
 */
@ORMTable(TableName = "cadastro_endereco_ponto")
public class CadastroPontoEndereco extends BaseCadastro
{
   /**
    * Zero is the unset id; Repn reads an address id of 0 as no address.
    */
   @ORMField(FieldName = "_id", Tipo = ORMField.BaseDadosFieldTipo.INTEGER, PrimaryKey = true)
   TrackableField<Integer> Id = new TrackableField<>(0);

   /**
    * Id of the owning company row, which RegistroUpdater stores before it stores the addresses.
    */
   @ORMField(FieldName = "fk_cadastro", Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
   TrackableField<Integer> Cadastro = new TrackableField<>(null);

   @ORMField(FieldName = "descricao", Tipo = ORMField.BaseDadosFieldTipo.STRING, Tamanho = 80)
   TrackableField<String> Descricao = new TrackableField<>(null);

   /**
    * A new record defaults to FATURA, the billing address.
    */
   @ORMField(FieldName = "tipo_endereco", Tipo = ORMField.BaseDadosFieldTipo.ENUM)
   TrackableField<CadastroEndereco.CadastroEnderecoTipo> TipoEndereco = new TrackableField<>(CadastroEndereco.CadastroEnderecoTipo.FATURA);

   @ORMField(FieldName = "cep", Tipo = ORMField.BaseDadosFieldTipo.STRING, Tamanho = 8)
   TrackableField<String> Cep = new TrackableField<>(null);

   @ORMField(FieldName = "tipo", Tipo = ORMField.BaseDadosFieldTipo.STRING, Tamanho = 25)
   TrackableField<String> Tipo = new TrackableField<>(null);

   @ORMField(FieldName = "logradouro", Tipo = ORMField.BaseDadosFieldTipo.STRING, Tamanho = 70)
   TrackableField<String> Logradouro = new TrackableField<>(null);

   /**
    * A number of 0 or null is left out of the one-line address.
    */
   @ORMField(FieldName = "numero", Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
   TrackableField<Integer> Numero = new TrackableField<>(null);

   @ORMField(FieldName = "complemento", Tipo = ORMField.BaseDadosFieldTipo.STRING, Tamanho = 30)
   TrackableField<String> Complemento = new TrackableField<>(null);

   @ORMField(FieldName = "bairro", Tipo = ORMField.BaseDadosFieldTipo.STRING, Tamanho = 50)
   TrackableField<String> Bairro = new TrackableField<>(null);

   @ORMField(FieldName = "cidade", Tipo = ORMField.BaseDadosFieldTipo.STRING, Tamanho = 50)
   TrackableField<String> Cidade = new TrackableField<>(null);

   @ORMField(FieldName = "uf", Tipo = ORMField.BaseDadosFieldTipo.STRING, Tamanho = 2)
   TrackableField<String> Uf = new TrackableField<>(null);

   public Integer getId() { return Id.get(); }
   public void setId(Integer id) { Id.set(id); }

   public Integer getCadastro() { return Cadastro.get(); }
   public void setCadastro(Integer cadastro) { Cadastro.set(cadastro); }

   public String getDescricao() { return Descricao.get(); }
   public void setDescricao(String descricao) { Descricao.set(descricao); }

   /**
    * Reads the type as its ordinal; the setter takes an ordinal back, and a null or out-of-range
    * value throws.
    */
   public Integer getTipoEnderecoInteger() { return TipoEndereco.get().ordinal(); }
   public void setTipoEnderecoInteger(Integer tipo) { TipoEndereco.set(CadastroEndereco.CadastroEnderecoTipo.values()[tipo]); }

   public String getCep() { return Cep.get(); }
   public void setCep(String cep) { Cep.set(cep); }

   public String getTipo() { return Tipo.get(); }
   public void setTipo(String tipo) { Tipo.set(tipo); }

   public String getLogradouro() { return Logradouro.get(); }
   public void setLogradouro(String logradouro) { Logradouro.set(logradouro); }

   public Integer getNumero() { return Numero.get(); }
   public void setNumero(Integer numero) { Numero.set(numero); }

   public String getComplemento() { return Complemento.get(); }
   public void setComplemento(String complemento) { Complemento.set(complemento); }

   public String getBairro() { return Bairro.get(); }
   public void setBairro(String bairro) { Bairro.set(bairro); }

   public String getCidade() { return Cidade.get(); }
   public void setCidade(String cidade) { Cidade.set(cidade); }

   public String getUf() { return Uf.get(); }
   public void setUf(String uf) { Uf.set(uf); }

   /** "RUA DAS FLORES, 100 - CENTRO - SAO PAULO/SP", leaving out the empty parts. */
   public String getEnderecoCompleto()
   {
      StringBuilder s = new StringBuilder();
      // The street type goes first, followed by a space, for example RUA before DAS FLORES.
      if (getTipo() != null && !getTipo().isEmpty())
         s.append(getTipo()).append(' ');
      // A null street adds nothing, so the text can start with the number or the district.
      s.append(getLogradouro() == null ? "" : getLogradouro());
      // In the example, Numero 100 adds ", 100"; a null or 0 adds nothing.
      if (getNumero() != null && getNumero() != 0)
         s.append(", ").append(getNumero());
      if (getComplemento() != null && !getComplemento().isEmpty())
         s.append(' ').append(getComplemento());
      if (getBairro() != null && !getBairro().isEmpty())
         s.append(" - ").append(getBairro());
      // Uf is added only together with the city, so SAO PAULO and SP give " - SAO PAULO/SP"; a
      // state without a city is not shown.
      if (getCidade() != null && !getCidade().isEmpty())
         s.append(" - ").append(getCidade()).append(getUf() == null || getUf().isEmpty() ? "" : "/" + getUf());
      // trim drops the space left after the street type when nothing follows it, so RUA alone
      // gives "RUA".
      return s.toString().trim();
   }
}
