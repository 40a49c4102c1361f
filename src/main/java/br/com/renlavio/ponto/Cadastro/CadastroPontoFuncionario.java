/*
 * ORM entity for an employee record in the table cadastro_funcionario_ponto, where each column is
 * a TrackableField with a construction-time default. SetDefault overwrites several of these for a
 * new record. The enum columns are also exposed as ordinal integers. Setting the person/company
 * type triggers ValidaCnpj_cpf. That check runs only while the record is in BROWSING state; it
 * verifies the CPF or CNPJ digits, checks that the type matches the number's length, and then
 * calls the OnChange listener.
 */
package br.com.renlavio.ponto.Cadastro;

import android.util.Log;

import bindroid.trackable.TrackableField;

import br.com.futura.lib.tipo.TiposCadastro;
import br.com.renlavio.ponto.R;

import futura.android.basedados.br.exception.FuturaException;
import futura.android.basedados.br.orm.ORMField;
import futura.android.basedados.br.orm.ORMTable;
import futura.android.basedados.br.sistema.BaseCadastro;
import futura.android.util.br.Formatadores;
import futura.android.util.br.validador.CNPJValidator;
import futura.android.util.br.validador.CPFValidator;

import melbeTec.model.geral.Cadastro;

import java.util.Date;

@ORMTable(TableName = "cadastro_funcionario_ponto")
public class CadastroPontoFuncionario extends BaseCadastro
{
   @ORMField(FieldName= "_id", Tipo = ORMField.BaseDadosFieldTipo.INTEGER, PrimaryKey = true)
   TrackableField<Integer> Id = new TrackableField<Integer>(0);

   @ORMField(FieldName = "razao_social", Tipo = ORMField.BaseDadosFieldTipo.STRING, Tamanho = 80)
   TrackableField<String> RazaoSocial = new TrackableField<String>(null);

   @ORMField(FieldName = "fantasia", Tipo = ORMField.BaseDadosFieldTipo.STRING, Tamanho = 80)
   TrackableField<String> Fantasia = new TrackableField<String>(null);

   @ORMField(FieldName = "cnpj_cpf", Tipo = ORMField.BaseDadosFieldTipo.STRING, Tamanho = 14)
   TrackableField<String> CnpjCPF = new TrackableField<String>(null);

   @ORMField(FieldName = "status", Tipo = ORMField.BaseDadosFieldTipo.ENUM)
   TrackableField<TiposCadastro.CadastroStatus> Status = new TrackableField<TiposCadastro.CadastroStatus>(TiposCadastro.CadastroStatus.ATIVO);

   @ORMField(FieldName = "inscricao_rg", Tipo = ORMField.BaseDadosFieldTipo.STRING, Tamanho = 14)
   TrackableField<String> InscricaoRG = new TrackableField<String>(null);

   @ORMField(FieldName = "mobile_codigo_batida", Tipo = ORMField.BaseDadosFieldTipo.STRING, Tamanho = 4)
   TrackableField<String> MobileCodigoBatida = new TrackableField<String>(null);

   /**
    * Defaults to NAO; SetDefault changes it to PONTO_MOBILE_APP_PESSOAL for new records.
    */
   @ORMField(FieldName = "utiliza_ponto_mobile", Tipo = ORMField.BaseDadosFieldTipo.ENUM)
   TrackableField<UtilizaPontoMobileTipo> UtilizaPontoMobile = new TrackableField(UtilizaPontoMobileTipo.NAO);

   @ORMField(FieldName = "pis", Tipo = ORMField.BaseDadosFieldTipo.STRING, Tamanho = 15)
   TrackableField<String> Pis = new TrackableField<String>(null);

   @ORMField(FieldName = "e_mail", Tipo = ORMField.BaseDadosFieldTipo.STRING, Tamanho = 100)
   TrackableField<String> Email = new TrackableField<String>(null);

   /**
    * Up to 1000 characters, stored with case preserved.
    */
   @ORMField(FieldName = "codigo_cartao", Tipo = ORMField.BaseDadosFieldTipo.STRING, Tamanho = 1000, CaseSensitive = true)
   TrackableField<String> CodigoCartao = new TrackableField<String>(null);

   @ORMField(FieldName = "fk_empresa", Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
   TrackableField<Integer> Empresa = new TrackableField<Integer>(0);

   @ORMField(FieldName = "chk_funcionario", Tipo = ORMField.BaseDadosFieldTipo.SIMNAO_BOLLEAN)
   TrackableField<Boolean> Chk_funcionario = new TrackableField<Boolean>(false);

   /**
    * Defaults to "F"; getFisica_juridicaTipo treats any other value, such as "J" or "X", as
    * JURIDICO.
    */
   @ORMField(FieldName = "fisica_juridica", Tipo = ORMField.BaseDadosFieldTipo.STRING, Tamanho = 1)
   TrackableField<String> Fisica_juridica = new TrackableField("F");

   /**
    * Set to the moment the object is constructed; SetDefault resets it to the time of its own
    * call.
    */
   @ORMField(FieldName = "data_cadastro", Tipo = ORMField.BaseDadosFieldTipo.DATETIME)
   TrackableField<Date> Data_cadastro = new TrackableField(new Date());

   @ORMField(FieldName = "fk_repn_horario", Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
   TrackableField<Integer> repn_horario = new TrackableField(null);

   @ORMField(FieldName = "log", Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
   TrackableField<Integer> log = new TrackableField<Integer>(null);

   @ORMField(FieldName = "data_admissao", Tipo = ORMField.BaseDadosFieldTipo.DATE)
   TrackableField<Date> Data_admissao = new TrackableField(new Date());

   @ORMField(FieldName = "chk_sincronizar_rep", Tipo = ORMField.BaseDadosFieldTipo.SIMNAO_BOLLEAN)
   TrackableField<Boolean> Chk_sincronizar_rep = new TrackableField<Boolean>(false);

   /**
    * Stored and restored by ordinal through the Integer accessors, so reordering or inserting
    * constants changes what existing integer values mean.
    */
   public enum UtilizaPontoMobileTipo
   {
      NAO, PONTO_MOBILE_APP_PESSOAL, SOMENTE_PONTO_MOBILE, SOMENTE_APP_PESSOAL
   }

   /**
    * Called only by ValidaCnpj_cpf, and only after every check has passed.
    */
   Cadastro.OnChangeCpfCnpj OnChange = null;

   /**
    * Runs the base defaults first, then marks the record as an active employee to be synchronized,
    * with both dates set to now.
    */
   @Override
   public void SetDefault()
   {
      super.SetDefault();
      setChk_funcionario(true);
      setChk_sincronizar_rep(true);
      setUtilizaPontoMobile(UtilizaPontoMobileTipo.PONTO_MOBILE_APP_PESSOAL);
      setData_cadastro(new Date(System.currentTimeMillis()));
      setData_admissao(new Date(System.currentTimeMillis()));
      setStatus(TiposCadastro.CadastroStatus.ATIVO);
   }

   public Integer getId()
   {
      return Id.get();
   }

   public void setId(Integer id)
   {
      Id.set(id);
   }

   public String getRazaoSocial()
   {
      return RazaoSocial.get();
   }

   public void setRazaoSocial(String razaoSocial)
   {
      RazaoSocial.set(razaoSocial);
   }

   public String getFantasia()
   {
      return Fantasia.get();
   }

   public void setFantasia(String fantasia)
   {
      Fantasia.set(fantasia);
   }

   public String getCnpjCPF()
   {
      return CnpjCPF.get();
   }

   public void setCnpjCPF(String cnpjCPF)
   {
      CnpjCPF.set(cnpjCPF);
   }

   public String getCodigoCartao()
   {
      return CodigoCartao.get();
   }

   public void setCodigoCartao(String codigoCartao)
   {
      CodigoCartao.set(codigoCartao);
   }

   public TiposCadastro.CadastroStatus getStatus()
   {
      return Status.get();
   }

   public Integer getLog() {return log.get();}

   public void setLog(Integer log){this.log.set(log);}

   public void setStatus(TiposCadastro.CadastroStatus status)
   {
      Status.set(status);
   }

   public Integer getStatusInteger()
   {
      return Status.get().ordinal();
   }

   public void setStatusInteger(Integer statusInteger)
   {
      // The integer indexes values() directly. An out-of-range value throws
      // ArrayIndexOutOfBoundsException, and null fails on unboxing.
      Status.set(TiposCadastro.CadastroStatus.values()[statusInteger]);
   }

   public String getEmail()
   {
      return Email.get();
   }

   public void setEmail(String email)
   {
      Email.set(email);
   }

   public String getInscricaoRG()
   {
      return InscricaoRG.get();
   }

   public void setInscricaoRG(String inscricaoRG)
   {
      InscricaoRG.set(inscricaoRG);
   }

   public String getMobileCodigoBatida()
   {
      return MobileCodigoBatida.get();
   }

   public void setMobileCodigoBatida(String mobileCodigoBatida)
   {
      MobileCodigoBatida.set(mobileCodigoBatida);
   }

   public UtilizaPontoMobileTipo getUtilizaPontoMobile()
   {
      return UtilizaPontoMobile.get();
   }

   public void setUtilizaPontoMobile(UtilizaPontoMobileTipo utilizaPontoMobile)
   {
      UtilizaPontoMobile.set(utilizaPontoMobile);
   }

   public Integer getUtilizaPontoMobileInteger()
   {
      return UtilizaPontoMobile.get().ordinal();
   }

   public void setUtilizaPontoMobileInteger(Integer utilizaPontoMobileInteger)
   {
      UtilizaPontoMobile.set(UtilizaPontoMobileTipo.values()[utilizaPontoMobileInteger]);
   }

   public String getPis()
   {
      return Pis.get();
   }

   public String getPisStr(){
      // Only null is replaced with the text; an empty string is returned unchanged.
      return Pis.get() == null ? "Não informado" : Pis.get();
   }

   public void setPis(String pis)
   {
      Pis.set(pis);
   }

   public Integer getEmpresa()
   {
      return Empresa.get();
   }

   public void setEmpresa(Integer empresa)
   {
      Empresa.set(empresa);
   }

   public Boolean getChk_funcionario()
   {
      return Chk_funcionario.get();
   }

   public void setChk_funcionario(Boolean chk_funcionario)
   {
      Chk_funcionario.set(chk_funcionario);
   }

   public Boolean getChk_sincronizar_rep()
   {
      return Chk_sincronizar_rep.get();
   }

   public void setChk_sincronizar_rep(Boolean chk_sincronizar_rep)
   {
      Chk_sincronizar_rep.set(chk_sincronizar_rep);
   }

   public String getFisica_juridica()
   {
      return Fisica_juridica.get();
   }

   /**
    * Stores the value before validating. Validation errors are logged and swallowed, so the new
    * type is kept even when it does not match the document number.
    */
   public void setFisica_juridica(String fisica_juridica)
   {
      Fisica_juridica.set(fisica_juridica);
      try
      {
         ValidaCnpj_cpf();
      }
      catch (Exception ex)
      {
         Log.e("Cadastro", "[setFisica_juridica]", ex);
      }
   }

   public TiposCadastro.CadastroFisicoJuridico getFisica_juridicaTipo()
   {
      return Fisica_juridica.get().equalsIgnoreCase("F") ? TiposCadastro.CadastroFisicoJuridico.FISICO
            : TiposCadastro.CadastroFisicoJuridico.JURIDICO;
   }

   public void setFisica_juridicaTipo(TiposCadastro.CadastroFisicoJuridico cadastroFisicoJuridico)
   {
      // Goes through setFisica_juridica so the document validation runs for either choice.
      switch (cadastroFisicoJuridico)
      {
         case FISICO:
            setFisica_juridica("F");
            break;

         case JURIDICO:
            setFisica_juridica("J");
            break;
      }
   }

   public void setFisica_juridicaInteger(Integer fisicaJuridicaInteger)
   {
      // Maps the integer to CadastroFisicoJuridico by ordinal; getFisica_juridicaInteger applies
      // the same ordinal in the other direction.
      setFisica_juridicaTipo(TiposCadastro.CadastroFisicoJuridico.values()[fisicaJuridicaInteger]);
   }

   public Integer getFisica_juridicaInteger()
   {
      return getFisica_juridicaTipo().ordinal();
   }

   public void ValidaCnpj_cpf() throws Exception
   {
      // In any state other than BROWSING the method returns without checks and without calling
      // OnChange.
      if (getState() == BaseCadastroState.BROWSING)
      {
         Log.d("[CADASTRO]", "Valida CNPJ/CPF");

         String cpf_cnpj = getCnpjCPF();

         if (cpf_cnpj == null)
            throw new FuturaException(R.string.cnpj_cpf_invalido);

         cpf_cnpj = Formatadores.getInstance().removeMascara(cpf_cnpj.trim())
               .trim();

         // The length after mask removal chooses the check: 11 characters go to CPF validation, 14
         // to CNPJ validation, and any other length, including empty, raises the generic invalid
         // error.
         switch (cpf_cnpj.length())
         {
            case 11:
               if (!CPFValidator.getInstance().validaCpf(cpf_cnpj))
                  throw new FuturaException(R.string.cpf_invalido);
               break;

            case 14:
               if (!CNPJValidator.getInstance().validaCnpj(cpf_cnpj))
                  throw new FuturaException(R.string.cnpj_invalido);
               break;

            default:
               throw new FuturaException(R.string.cnpj_cpf_invalido);
         }

         // Cross-checks the type against the length. For example, a valid 11-digit CPF on a record
         // typed "J" fails here with the company error.
         if (getFisica_juridicaTipo() == TiposCadastro.CadastroFisicoJuridico.JURIDICO)
            if (cpf_cnpj.length() != 14)
               throw new FuturaException(R.string.pessoa_juridia_cnpj_valido);

         if (getFisica_juridicaTipo() == TiposCadastro.CadastroFisicoJuridico.FISICO)
            if (cpf_cnpj.length() != 11)
               throw new FuturaException(R.string.pessoa_fisica_cpf_valido);

         if (OnChange != null)
            OnChange.onChange();
      }
   }

   public Date getData_cadastro()
   {
      return Data_cadastro.get();
   }

   public void setData_cadastro(Date data_cadastro)
   {
      Data_cadastro.set(data_cadastro);
   }

   public Date getData_admissao()
   {
      return Data_admissao.get();
   }

   public void setData_admissao(Date data_admissao)
   {
      Data_admissao.set(data_admissao);
   }

   /**
    * Defaults to null, meaning no schedule is linked.
    */
   public Integer getRepn_horario() {
      return repn_horario.get();
   }

   public void setRepn_horario(Integer repn_horario) {
      this.repn_horario.set(repn_horario);
   }

   public Cadastro.OnChangeCpfCnpj getOnChange()
   {
      return OnChange;
   }

   public void setOnChange(Cadastro.OnChangeCpfCnpj onChange)
   {
      OnChange = onChange;
   }
}
