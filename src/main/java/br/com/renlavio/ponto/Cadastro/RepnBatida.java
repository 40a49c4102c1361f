/*
 * Holds one punch as a row of repn_batida, each TrackableField carrying one column described by
 * its ORMField annotation, with the getters and setters reading and writing through those fields.
 * The employee and the REP are kept as loaded objects, and their Integer accessors turn id 0 into
 * null and null back into 0. The three enums go to and from the database as ordinals. Date and
 * time default to the moment the object is built, and nsr_mobile stays null until generateUUID or
 * setNsrMobile fills it.
 */
package br.com.renlavio.ponto.Cadastro;

import bindroid.trackable.TrackableField;

import futura.android.basedados.br.orm.ORMField;
import futura.android.basedados.br.orm.ORMTable;
import futura.android.basedados.br.sistema.BaseCadastro;

import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * One punch of an employee on this REP. nsr_mobile (a UUID) identifies it on every device and on
 * the server.
 */
@ORMTable(TableName = "repn_batida")
public class RepnBatida extends BaseCadastro
{
   /** Kind of punch, stored by ordinal in tipo. */
   public enum RepBatidaTipo
   {
      /**
       * NORMAL is the only constant, so it has ordinal 0 and setTipoInteger accepts only 0; any
       * other number throws ArrayIndexOutOfBoundsException from values().
       */
      NORMAL
   }

   /** Kind of REP the punch came from, stored by ordinal in modo. */
   public enum TipoRep
   {
      /**
       * MOBILE is the only constant, so setModoInteger accepts only 0.
       */
      MOBILE
   }

   /** How the employee identified himself on the mobile REP, stored by ordinal in modo_mobile. */
   public enum ModoMobileTipo
   {
      /**
       * CODIGO is the only constant, so setModoMobileInteger accepts only 0.
       */
      CODIGO
   }

   /**
    * Starts at 0 until the ORM or setId gives the row its key.
    */
   @ORMField(FieldName = "_id", Tipo = ORMField.BaseDadosFieldTipo.INTEGER, PrimaryKey = true)
   TrackableField<Integer> Id = new TrackableField<>(0);

   /**
    * Starts as an empty CadastroPontoFuncionario rather than null, so getFuncionarioInteger can
    * always call getId, and setFuncionarioInteger loads into this same object instead of replacing
    * it.
    */
   @ORMField(FieldName = "fk_funcionario", Tipo = ORMField.BaseDadosFieldTipo.INTEGER, ForeignKey = true)
   TrackableField<CadastroPontoFuncionario> Funcionario = new TrackableField<>(new CadastroPontoFuncionario());

   /**
    * Like Funcionario, the REP starts as an empty object that setREPInteger loads in place.
    */
   @ORMField(FieldName = "fk_rep", Tipo = ORMField.BaseDadosFieldTipo.INTEGER, ForeignKey = true)
   TrackableField<Repn> REP = new TrackableField<>(new Repn());

   /**
    * Unlike the employee and the REP, the company is kept only as its id and is null by default.
    */
   @ORMField(FieldName = "fk_empresa", Tipo = ORMField.BaseDadosFieldTipo.INTEGER, ForeignKey = true)
   TrackableField<Integer> Empresa = new TrackableField<>(null);

   /**
    * Taken when the object is built, so a new punch carries the current device date and time until
    * set otherwise.
    */
   @ORMField(FieldName = "data", Tipo = ORMField.BaseDadosFieldTipo.DATE)
   TrackableField<Date> Data = new TrackableField<>(new Date());

   @ORMField(FieldName = "hora", Tipo = ORMField.BaseDadosFieldTipo.TIME)
   TrackableField<Time> Hora = new TrackableField<>(new Time(System.currentTimeMillis()));

   @ORMField(FieldName = "tipo", Tipo = ORMField.BaseDadosFieldTipo.ENUM)
   TrackableField<RepBatidaTipo> Tipo = new TrackableField<>(RepBatidaTipo.NORMAL);

   @ORMField(FieldName = "modo", Tipo = ORMField.BaseDadosFieldTipo.ENUM)
   TrackableField<TipoRep> Modo = new TrackableField<>(TipoRep.MOBILE);

   @ORMField(FieldName = "modo_mobile", Tipo = ORMField.BaseDadosFieldTipo.ENUM)
   TrackableField<ModoMobileTipo> ModoMobile = new TrackableField<>(ModoMobileTipo.CODIGO);

   /**
    * Latitude and longitude are stored as text of up to 50 characters and are null when no
    * position was taken.
    */
   @ORMField(FieldName = "localizacao_latitude", Tipo = ORMField.BaseDadosFieldTipo.STRING, Tamanho = 50)
   TrackableField<String> LocalizacaoLatitude = new TrackableField<>(null);

   @ORMField(FieldName = "localizacao_longitude", Tipo = ORMField.BaseDadosFieldTipo.STRING, Tamanho = 50)
   TrackableField<String> LocalizacaoLongitude = new TrackableField<>(null);

   /** The selfie, as Base64 JPEG. */
   @ORMField(FieldName = "self", Tipo = ORMField.BaseDadosFieldTipo.STRING, CaseSensitive = true)
   TrackableField<String> Self = new TrackableField<>(null);

   @ORMField(FieldName = "nsr_mobile", Tipo = ORMField.BaseDadosFieldTipo.STRING, Tamanho = 50, CaseSensitive = true)
   TrackableField<String> NsrMobile = new TrackableField<>(null);

   @ORMField(FieldName = "enviar_email", Tipo = ORMField.BaseDadosFieldTipo.SIMNAO_BOLLEAN)
   TrackableField<Boolean> EnviarEmail = new TrackableField<>(false);

   @ORMField(FieldName = "fuso_marcacao", Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
   TrackableField<Integer> FusoMarcacao = new TrackableField<>(null);

   @ORMField(FieldName = "identificacao_coletor", Tipo = ORMField.BaseDadosFieldTipo.STRING, Tamanho = 50, CaseSensitive = true)
   TrackableField<String> IdentificacaoColetor = new TrackableField<>(null);

   @ORMField(FieldName = "end_prestacao_servico", Tipo = ORMField.BaseDadosFieldTipo.STRING, Tamanho = 500)
   TrackableField<String> EndPrestacaoServico = new TrackableField<>(null);

   /**
    * Lower-case field name, read and written through getLog and setLog.
    */
   @ORMField(FieldName = "log", Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
   TrackableField<Integer> log = new TrackableField<>(null);

   /** The employee's PIS at the punch, for the receipt (not a column). */
   private String mPIS;

   public Integer getId() { return Id.get(); }
   public void setId(Integer id) { Id.set(id); }

   public CadastroPontoFuncionario getFuncionario() { return Funcionario.get(); }
   /**
    * A stored id of 0 means no employee, so 0 gives null and 7 gives 7; setFuncionarioInteger does
    * the reverse.
    */
   public Integer getFuncionarioInteger() { return Funcionario.get().getId() == 0 ? null : Funcionario.get().getId(); }
   /**
    * Maps null to 0 before LoadDB, so clearing the employee reloads the object with id 0; any
    * failure of LoadDB reaches the caller.
    */
   public void setFuncionarioInteger(Integer funcionario) throws Exception { Funcionario.get().LoadDB(funcionario == null ? 0 : funcionario); }

   public Repn getREP() { return REP.get(); }
   /**
    * Same mapping as the employee: REP id 0 gives null.
    */
   public Integer getREPInteger() { return REP.get().getId() == 0 ? null : REP.get().getId(); }
   public void setREPInteger(Integer rep) throws Exception { REP.get().LoadDB(rep == null ? 0 : rep); }

   public Integer getEmpresaInteger() { return Empresa.get(); }
   public void setEmpresaInteger(Integer empresa) { Empresa.set(empresa); }

   public Date getData() { return Data.get(); }
   public void setData(Date data) { Data.set(data); }

   public Time getHora() { return Hora.get(); }
   public void setHora(Time hora) { Hora.set(hora); }

   /**
    * Builds a new formatter on each call, giving day/month/year with two-digit day and month and a
    * four-digit year.
    */
   public String getDataFormatada() { return new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(getData()); }
   /**
    * Shows 24-hour hours and minutes only, so the seconds stored in Hora are dropped on the
    * receipt.
    */
   public String getHoraFormatada() { return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(getHora()); }

   public RepBatidaTipo getTipo() { return Tipo.get(); }
   public void setTipo(RepBatidaTipo tipo) { Tipo.set(tipo); }
   /**
    * The ordinal is what the ENUM column stores, so reordering the constants would change the
    * meaning of stored rows.
    */
   public Integer getTipoInteger() { return Tipo.get().ordinal(); }
   /**
    * Uses the stored number as an index into values(); a null argument throws on unboxing.
    */
   public void setTipoInteger(Integer tipo) { Tipo.set(RepBatidaTipo.values()[tipo]); }

   public TipoRep getModo() { return Modo.get(); }
   public void setModo(TipoRep modo) { Modo.set(modo); }
   public Integer getModoInteger() { return Modo.get().ordinal(); }
   public void setModoInteger(Integer modo) { Modo.set(TipoRep.values()[modo]); }

   public ModoMobileTipo getModoMobile() { return ModoMobile.get(); }
   public void setModoMobile(ModoMobileTipo modo) { ModoMobile.set(modo); }
   public Integer getModoMobileInteger() { return ModoMobile.get().ordinal(); }
   public void setModoMobileInteger(Integer modo) { ModoMobile.set(ModoMobileTipo.values()[modo]); }

   public String getLocalizacaoLatitude() { return LocalizacaoLatitude.get(); }
   public void setLocalizacaoLatitude(String latitude) { LocalizacaoLatitude.set(latitude); }

   public String getLocalizacaoLongitude() { return LocalizacaoLongitude.get(); }
   public void setLocalizacaoLongitude(String longitude) { LocalizacaoLongitude.set(longitude); }

   public String getSelf() { return Self.get(); }
   public void setSelf(String self) { Self.set(self); }

   public String getNsrMobile() { return NsrMobile.get(); }
   public void setNsrMobile(String nsrMobile) { NsrMobile.set(nsrMobile); }

   /** Gives the punch its identifier. */
   public void generateUUID() { setNsrMobile(UUID.randomUUID().toString()); }

   public Boolean getEnviarEmail() { return EnviarEmail.get(); }
   public void setEnviarEmail(Boolean enviarEmail) { EnviarEmail.set(enviarEmail); }

   public Integer getFusoMarcacao() { return FusoMarcacao.get(); }
   public void setFusoMarcacao(Integer fuso) { FusoMarcacao.set(fuso); }

   public String getIdentificacaoColetor() { return IdentificacaoColetor.get(); }
   public void setIdentificacaoColetor(String coletor) { IdentificacaoColetor.set(coletor); }

   public String getEndPrestacaoServico() { return EndPrestacaoServico.get(); }
   public void setEndPrestacaoServico(String endereco) { EndPrestacaoServico.set(endereco); }

   public Integer getLog() { return log.get(); }
   public void setLog(Integer value) { log.set(value); }

   /**
    * mPIS is not an ORMField, so it is never saved or loaded and must be set again on each loaded
    * punch.
    */
   public String getPIS() { return mPIS; }
   public void setPIS(String pis) { mPIS = pis; }
}
