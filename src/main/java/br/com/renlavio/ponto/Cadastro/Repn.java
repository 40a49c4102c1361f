/*
 * Maps the device's REP row to trackable fields, so screens bound to it follow edits. It links the
 * REP to its company, service address and mail account by holding the whole loaded records, whose
 * ids are the foreign keys. Enum settings are stored and set as ordinals, and a null ordinal is
 * read as the first constant. Changing the time zone through either setter tells one optional
 * listener whether a fixed offset is in use.
 */
package br.com.renlavio.ponto.Cadastro;

import bindroid.trackable.TrackableField;

import futura.android.basedados.br.orm.ORMField;
import futura.android.basedados.br.orm.ORMTable;
import futura.android.basedados.br.sistema.BaseCadastro;

import melbeTec.bluetooth.BluetoothPrinterBuilder;

/**
 * This device's REP (the time clock's configuration), received from the server's REPN by the
 * device serial and edited in the admin screens. Its flags are stored as 0/1.
 */
@ORMTable(TableName = "repn")
public class Repn extends BaseCadastro
{
   /**
    * Stored by ordinal: ATIVO is 0 and INATIVO is 1.
    */
   public enum RepStatus
   {
      ATIVO, INATIVO
   }

   /** The time zone punches are marked in: the device's own, or a fixed Brazilian offset. */
   public enum RepFusoHorario
   {
      /**
       * Ordinal 0, AUTOMATICO, follows the device's zone and is the only one that is not fixed;
       * the others are fixed offsets from UTC.
       */
      AUTOMATICO, UTC_MENOS_2, UTC_MENOS_3, UTC_MENOS_4, UTC_MENOS_5
   }

   /** Seconds of the face punch countdown. */
   public enum RepTempoContador
   {
      /**
       * Each constant's ordinal equals the digit in its name, from 0 to 5.
       */
      TMP_0, TMP_1, TMP_2, TMP_3, TMP_4, TMP_5
   }

   /** How close a face must be to a registered one to be recognised. */
   public enum RepModoVerificacao
   {
      /**
       * Stored by ordinal; PADRAO, at ordinal 0, is the default and is also what a null becomes.
       */
      PADRAO, RIGOROSO, FLEXIVEL
   }

   /** Told whether the time zone is a fixed one (daylight saving applies only to those). */
   public interface OnChangeFusoHorario
   {
      /**
       * Receives true for any zone except AUTOMATICO.
       */
      void onChangeFusoHorario(Boolean pIsHorarioFixo);
   }

   /**
    * Zero is the unset id, which is the value a new Repn has before a row is loaded.
    */
   @ORMField(FieldName = "_id", Tipo = ORMField.BaseDadosFieldTipo.INTEGER, PrimaryKey = true)
   TrackableField<Integer> Id = new TrackableField<>(0);

   @ORMField(FieldName = "descricao", Tipo = ORMField.BaseDadosFieldTipo.STRING, Tamanho = 30)
   TrackableField<String> Descricao = new TrackableField<>(null);

   /**
    * RegistroUpdater selects this REP on the server by the device serial, so the letter case is
    * kept.
    */
   @ORMField(FieldName = "serial", Tipo = ORMField.BaseDadosFieldTipo.STRING, Tamanho = 30, CaseSensitive = true)
   TrackableField<String> Serial = new TrackableField<>(null);

   /**
    * Index into RepnBatida.TipoRep; getRepTipoStr turns it into a name.
    */
   @ORMField(FieldName = "rep_tipo", Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
   TrackableField<Integer> RepTipo = new TrackableField<>(0);

   /**
    * getSenhaAdminDecriptografada returns this same stored value unchanged.
    */
   @ORMField(FieldName = "senha_admin", Tipo = ORMField.BaseDadosFieldTipo.STRING, Tamanho = 50, CaseSensitive = true)
   TrackableField<String> SenhaAdmin = new TrackableField<>(null);

   /**
    * Holds the whole company record, not just its id; a new Repn starts with an empty company
    * whose id of 0 reads as none.
    */
   @ORMField(FieldName = "fk_empresa", Tipo = ORMField.BaseDadosFieldTipo.INTEGER, ForeignKey = true)
   TrackableField<CadastroPontoEmpresa> Empresa = new TrackableField<>(new CadastroPontoEmpresa());

   /**
    * Follows the same scheme as Empresa, for the service address.
    */
   @ORMField(FieldName = "fk_end_prestacao_servico", Tipo = ORMField.BaseDadosFieldTipo.INTEGER, ForeignKey = true)
   TrackableField<CadastroPontoEndereco> EndPrestacaoServico = new TrackableField<>(new CadastroPontoEndereco());

   /**
    * Follows the same scheme as Empresa, for the mail account.
    */
   @ORMField(FieldName = "fk_email_config", Tipo = ORMField.BaseDadosFieldTipo.INTEGER, ForeignKey = true)
   TrackableField<Email> EmailConfig = new TrackableField<>(new Email());

   @ORMField(FieldName = "impressora_bluetooth_nome", Tipo = ORMField.BaseDadosFieldTipo.STRING, Tamanho = 100, CaseSensitive = true)
   TrackableField<String> ImpressoraBluetoothNome = new TrackableField<>(null);

   /**
    * Defaults to the first printer type and is stored by ordinal.
    */
   @ORMField(FieldName = "impressora_bluetooth_tipo", Tipo = ORMField.BaseDadosFieldTipo.ENUM)
   TrackableField<BluetoothPrinterBuilder.BluetoothPrinterType> ImpressoraBluetoothTipo = new TrackableField<>(BluetoothPrinterBuilder.BluetoothPrinterType.values()[0]);

   /**
    * Null by default, unlike the Boolean flags below, which default to false.
    */
   @ORMField(FieldName = "log", Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
   TrackableField<Integer> log = new TrackableField<>(null);

   @ORMField(FieldName = "mobile_captura_gps", Tipo = ORMField.BaseDadosFieldTipo.SIMNAO_D_ENUMERADO)
   TrackableField<Boolean> MobileCapturaGps = new TrackableField<>(false);

   @ORMField(FieldName = "mobile_batida_senha", Tipo = ORMField.BaseDadosFieldTipo.SIMNAO_D_ENUMERADO)
   TrackableField<Boolean> MobileBatidaSenha = new TrackableField<>(false);

   @ORMField(FieldName = "mobile_batida_recon_facial", Tipo = ORMField.BaseDadosFieldTipo.SIMNAO_D_ENUMERADO)
   TrackableField<Boolean> MobileBatidaReconFacial = new TrackableField<>(false);

   @ORMField(FieldName = "mobile_captura_self", Tipo = ORMField.BaseDadosFieldTipo.SIMNAO_D_ENUMERADO)
   TrackableField<Boolean> MobileCapturaSelf = new TrackableField<>(false);

   @ORMField(FieldName = "mobile_imprime", Tipo = ORMField.BaseDadosFieldTipo.SIMNAO_D_ENUMERADO)
   TrackableField<Boolean> MobileImprime = new TrackableField<>(false);

   @ORMField(FieldName = "mobile_email_confirmacao", Tipo = ORMField.BaseDadosFieldTipo.SIMNAO_D_ENUMERADO)
   TrackableField<Boolean> MobileEmailConfirmacao = new TrackableField<>(false);

   @ORMField(FieldName = "utiliza_ponto_offline", Tipo = ORMField.BaseDadosFieldTipo.SIMNAO_D_ENUMERADO)
   TrackableField<Boolean> UtilizaPontoOffline = new TrackableField<>(false);

   @ORMField(FieldName = "utiliza_batida_cartao", Tipo = ORMField.BaseDadosFieldTipo.SIMNAO_D_ENUMERADO)
   TrackableField<Boolean> UtilizaBatidaCartao = new TrackableField<>(false);

   @ORMField(FieldName = "mobile_efeito_sonoro", Tipo = ORMField.BaseDadosFieldTipo.SIMNAO_D_ENUMERADO)
   TrackableField<Boolean> MobileEfeitoSonoro = new TrackableField<>(false);

   @ORMField(FieldName = "horario_verao", Tipo = ORMField.BaseDadosFieldTipo.SIMNAO_D_ENUMERADO)
   TrackableField<Boolean> HorarioVerao = new TrackableField<>(false);

   @ORMField(FieldName = "status", Tipo = ORMField.BaseDadosFieldTipo.ENUM)
   TrackableField<RepStatus> Status = new TrackableField<>(RepStatus.ATIVO);

   @ORMField(FieldName = "fuso_horario", Tipo = ORMField.BaseDadosFieldTipo.ENUM)
   TrackableField<RepFusoHorario> FusoHorario = new TrackableField<>(RepFusoHorario.AUTOMATICO);

   /**
    * New records count down with TMP_2.
    */
   @ORMField(FieldName = "mobile_tempo_contador", Tipo = ORMField.BaseDadosFieldTipo.ENUM)
   TrackableField<RepTempoContador> MobileTempoContador = new TrackableField<>(RepTempoContador.TMP_2);

   @ORMField(FieldName = "mobile_modo_verifica", Tipo = ORMField.BaseDadosFieldTipo.ENUM)
   TrackableField<RepModoVerificacao> MobileModoVerificacao = new TrackableField<>(RepModoVerificacao.PADRAO);

   /**
    * Only one listener at a time; setting another one replaces it.
    */
   private OnChangeFusoHorario mOnChangeFusoHorario;

   public Integer getId() { return Id.get(); }
   public void setId(Integer id) { Id.set(id); }

   public String getDescricao() { return Descricao.get(); }
   public void setDescricao(String descricao) { Descricao.set(descricao); }

   public String getSerial() { return Serial.get(); }
   public void setSerial(String serial) { Serial.set(serial); }

   public Integer getRepTipo() { return RepTipo.get(); }
   public void setRepTipo(Integer repTipo) { RepTipo.set(repTipo); }

   /** The REP's kind as shown in the admin screen. */
   public String getRepTipoStr()
   {
      // For example, with tipo 1 and at least two TipoRep constants, the name of the second
      // constant is returned. A null gives "null", and -1 or a value past the end gives the number
      // as text, so an unknown kind does not throw.
      Integer tipo = getRepTipo();
      RepnBatida.TipoRep[] tipos = RepnBatida.TipoRep.values();
      return (tipo == null || tipo < 0 || tipo >= tipos.length) ? String.valueOf(tipo) : tipos[tipo].name();
   }

   public String getSenhaAdmin() { return SenhaAdmin.get(); }
   public void setSenhaAdmin(String senhaAdmin) { SenhaAdmin.set(senhaAdmin); }

   /** The admin PIN to compare with what is typed (the server keeps it as typed). */
   public String getSenhaAdminDecriptografada() { return SenhaAdmin.get(); }

   public CadastroPontoEmpresa getEmpresa() { return Empresa.get(); }

   /** The company's id, null when none is set. */
   public Integer getEmpresaInteger() { return Empresa.get().getId() == 0 ? null : Empresa.get().getId(); }

   public void setEmpresaInteger(Integer empresa) throws Exception
   {
      // Loads the company row into the same held record, so views bound to it see the new data; a
      // null loads id 0.
      Empresa.get().LoadDB(empresa == null ? 0 : empresa);
      // Reports the change of fk_empresa with the id read back after loading, which is null when
      // that id is 0.
      fieldOnChange("fk_empresa", getEmpresaInteger());
   }

   public CadastroPontoEndereco getEndPrestacaoServico() { return EndPrestacaoServico.get(); }

   /** The service address' id, null when none is set. */
   public Integer getEndPrestacaoServicoInteger() { return EndPrestacaoServico.get().getId() == 0 ? null : EndPrestacaoServico.get().getId(); }

   public void setEndPrestacaoServicoInteger(Integer endereco) throws Exception
   {
      // Same steps as setEmpresaInteger, applied to fk_end_prestacao_servico.
      EndPrestacaoServico.get().LoadDB(endereco == null ? 0 : endereco);
      fieldOnChange("fk_end_prestacao_servico", getEndPrestacaoServicoInteger());
   }

   public Email getEmailConfig() { return EmailConfig.get(); }

   /** The mail account's id, null when none is set. */
   public Integer getEmailConfigInteger() { return EmailConfig.get().getId() == 0 ? null : EmailConfig.get().getId(); }

   public void setEmailConfigInteger(Integer email) throws Exception
   {
      // Same steps as setEmpresaInteger, applied to fk_email_config.
      EmailConfig.get().LoadDB(email == null ? 0 : email);
      fieldOnChange("fk_email_config", getEmailConfigInteger());
   }

   public String getImpressoraBluetoothNome() { return ImpressoraBluetoothNome.get(); }
   public void setImpressoraBluetoothNome(String nome) { ImpressoraBluetoothNome.set(nome); }

   public BluetoothPrinterBuilder.BluetoothPrinterType getImpressoraBluetoothTipo() { return ImpressoraBluetoothTipo.get(); }
   public Integer getImpressoraBluetoothTipoInteger() { return ImpressoraBluetoothTipo.get().ordinal(); }
   /**
    * A null picks the first printer type; any other value must be a valid ordinal.
    */
   public void setImpressoraBluetoothTipoInteger(Integer tipo) { ImpressoraBluetoothTipo.set(BluetoothPrinterBuilder.BluetoothPrinterType.values()[tipo == null ? 0 : tipo]); }

   public Integer getLog() { return log.get(); }
   public void setLog(Integer value) { log.set(value); }

   public Boolean getMobileCapturaGps() { return MobileCapturaGps.get(); }
   public void setMobileCapturaGps(Boolean value) { MobileCapturaGps.set(value); }

   public Boolean getMobileBatidaSenha() { return MobileBatidaSenha.get(); }
   public void setMobileBatidaSenha(Boolean value) { MobileBatidaSenha.set(value); }

   public Boolean getMobileBatidaReconFacial() { return MobileBatidaReconFacial.get(); }
   public void setMobileBatidaReconFacial(Boolean value) { MobileBatidaReconFacial.set(value); }

   public Boolean getMobileCapturaSelf() { return MobileCapturaSelf.get(); }
   public void setMobileCapturaSelf(Boolean value) { MobileCapturaSelf.set(value); }

   public Boolean getMobileImprime() { return MobileImprime.get(); }
   public void setMobileImprime(Boolean value) { MobileImprime.set(value); }

   public Boolean getMobileEmailConfirmacao() { return MobileEmailConfirmacao.get(); }
   public void setMobileEmailConfirmacao(Boolean value) { MobileEmailConfirmacao.set(value); }

   public Boolean getUtilizaPontoOffline() { return UtilizaPontoOffline.get(); }
   public void setUtilizaPontoOffline(Boolean value) { UtilizaPontoOffline.set(value); }

   public Boolean getUtilizaBatidaCartao() { return UtilizaBatidaCartao.get(); }
   public void setUtilizaBatidaCartao(Boolean value) { UtilizaBatidaCartao.set(value); }

   public Boolean getMobileEfeitoSonoro() { return MobileEfeitoSonoro.get(); }
   public void setMobileEfeitoSonoro(Boolean value) { MobileEfeitoSonoro.set(value); }

   public Boolean getHorarioVerao() { return HorarioVerao.get(); }
   public void setHorarioVerao(Boolean value) { HorarioVerao.set(value); }

   public RepStatus getStatus() { return Status.get(); }
   public void setStatus(RepStatus value) { Status.set(value); }
   public Integer getStatusInteger() { return Status.get().ordinal(); }
   /**
    * Goes through setStatus; a null becomes ATIVO, ordinal 0.
    */
   public void setStatusInteger(Integer value) { setStatus(RepStatus.values()[value == null ? 0 : value]); }

   public RepTempoContador getMobileTempoContador() { return MobileTempoContador.get(); }
   public void setMobileTempoContador(RepTempoContador value) { MobileTempoContador.set(value); }
   public Integer getMobileTempoContadorInteger() { return MobileTempoContador.get().ordinal(); }
   /**
    * A null becomes TMP_0, not the TMP_2 that a new record starts with.
    */
   public void setMobileTempoContadorInteger(Integer value) { setMobileTempoContador(RepTempoContador.values()[value == null ? 0 : value]); }

   public RepModoVerificacao getMobileModoVerificacao() { return MobileModoVerificacao.get(); }
   public void setMobileModoVerificacao(RepModoVerificacao value) { MobileModoVerificacao.set(value); }
   public Integer getMobileModoVerificacaoInteger() { return MobileModoVerificacao.get().ordinal(); }
   /**
    * A null becomes PADRAO.
    */
   public void setMobileModoVerificacaoInteger(Integer value) { setMobileModoVerificacao(RepModoVerificacao.values()[value == null ? 0 : value]); }

   public RepFusoHorario getFusoHorario() { return FusoHorario.get(); }

   /** Changing the time zone tells the listener whether it is a fixed one. */
   public void setFusoHorario(RepFusoHorario fuso)
   {
      // The value is set before the listener runs, so a listener that reads getFusoHorario sees
      // the new zone.
      FusoHorario.set(fuso);
      // Only fixed offsets report true: UTC_MENOS_3 gives true and AUTOMATICO gives false.
      if (mOnChangeFusoHorario != null)
         mOnChangeFusoHorario.onChangeFusoHorario(fuso != RepFusoHorario.AUTOMATICO);
   }

   public Integer getFusoHorarioInteger() { return FusoHorario.get().ordinal(); }
   /**
    * Going through setFusoHorario means a change by ordinal also tells the listener; a null
    * becomes AUTOMATICO.
    */
   public void setFusoHorarioInteger(Integer fuso) { setFusoHorario(RepFusoHorario.values()[fuso == null ? 0 : fuso]); }

   public void setOnChangeFusoHorario(OnChangeFusoHorario listener)
   {
      // The listener must not be null, because it is called right away below.
      mOnChangeFusoHorario = listener;
      // Called right away with the current zone, so the screen starts in the right state before
      // any change.
      listener.onChangeFusoHorario(getFusoHorario() != RepFusoHorario.AUTOMATICO);
   }
}
