/*
 * Holds one company row as trackable fields, so that bound views follow changes, with getters and
 * setters for the ORM and the screens. The status is also offered as its ordinal.
 */
package br.com.renlavio.ponto.Cadastro;

import bindroid.trackable.TrackableField;

import br.com.futura.lib.tipo.TiposCadastro;

import futura.android.basedados.br.orm.ORMField;
import futura.android.basedados.br.orm.ORMTable;
import futura.android.basedados.br.sistema.BaseCadastro;

/**
 * Company the time clock works for, received from the server's CADASTRO.
 */
@ORMTable(TableName = "cadastro_empresa_ponto")
public class CadastroPontoEmpresa extends BaseCadastro
{
   /**
    * Zero is the unset id; Repn reads a company id of 0 as no company.
    */
   @ORMField(FieldName = "_id", Tipo = ORMField.BaseDadosFieldTipo.INTEGER, PrimaryKey = true)
   TrackableField<Integer> Id = new TrackableField<>(0);

   @ORMField(FieldName = "razao_social", Tipo = ORMField.BaseDadosFieldTipo.STRING, Tamanho = 80)
   TrackableField<String> RazaoSocial = new TrackableField<>(null);

   @ORMField(FieldName = "fantasia", Tipo = ORMField.BaseDadosFieldTipo.STRING, Tamanho = 80)
   TrackableField<String> Fantasia = new TrackableField<>(null);

   @ORMField(FieldName = "cnpj_cpf", Tipo = ORMField.BaseDadosFieldTipo.STRING, Tamanho = 18)
   TrackableField<String> CnpjCPF = new TrackableField<>(null);

   /**
    * A new record starts marked true.
    */
   @ORMField(FieldName = "chk_empresa", Tipo = ORMField.BaseDadosFieldTipo.SIMNAO_BOLLEAN)
   TrackableField<Boolean> ChkEmpresa = new TrackableField<>(true);

   @ORMField(FieldName = "status", Tipo = ORMField.BaseDadosFieldTipo.ENUM)
   TrackableField<TiposCadastro.CadastroStatus> Status = new TrackableField<>(TiposCadastro.CadastroStatus.ATIVO);

   public Integer getId() { return Id.get(); }
   public void setId(Integer id) { Id.set(id); }

   public String getRazaoSocial() { return RazaoSocial.get(); }
   public void setRazaoSocial(String razaoSocial) { RazaoSocial.set(razaoSocial); }

   public String getFantasia() { return Fantasia.get(); }
   public void setFantasia(String fantasia) { Fantasia.set(fantasia); }

   public String getCnpjCPF() { return CnpjCPF.get(); }
   public void setCnpjCPF(String cnpjCPF) { CnpjCPF.set(cnpjCPF); }

   public Boolean getChkEmpresa() { return ChkEmpresa.get(); }
   public void setChkEmpresa(Boolean chkEmpresa) { ChkEmpresa.set(chkEmpresa); }

   /**
    * ATIVO maps to 0 and INATIVO maps to 1.
    */
   public Integer getStatusInteger() { return Status.get().ordinal(); }
   /**
    * Takes an ordinal of 0 or 1; a null fails on unboxing, and any other number is outside the
    * values array.
    */
   public void setStatusInteger(Integer status) { Status.set(TiposCadastro.CadastroStatus.values()[status]); }
}
