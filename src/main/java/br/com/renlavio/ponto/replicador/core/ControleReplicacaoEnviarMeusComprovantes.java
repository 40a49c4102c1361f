/*
 * Packs a request to mail one employee's receipts for a month. The caller sets employee, month and
 * address. The runnable's ENVIAR_MEUS_COMPROVANTES branch builds the JSON with getDados on the
 * worker thread and passes it to EnviarMeusComprovantes, and the server's reply returns through
 * setRegistros.
 */
package br.com.renlavio.ponto.replicador.core;

import br.com.renlavio.ponto.R;

import com.embarcadero.javaandroid.DSProxyPonto;
import com.embarcadero.javaandroid.TJSONNumber;
import com.embarcadero.javaandroid.TJSONObject;
import com.embarcadero.javaandroid.TJSONString;

import futura.android.util.br.FuncoesUteis;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Asks the server to mail an employee's punch receipts of one month to an address.
 */
public class ControleReplicacaoEnviarMeusComprovantes extends ControleReplicacao
{
   /**
    * Becomes FK_FUNCIONARIO; it must be set before the send.
    */
   private Integer FuncionarioID;
   /**
    * Any day of the month will do, since only year and month are formatted. The 1st, as
    * MonthYearPickerDialog gives, and the 20th of the same month send the same PERIODO.
    */
   private Date ComprovantePeriodo;
   /**
    * Sent as EMAIL exactly as set.
    */
   private String FuncionarioEmail;
   private DSProxyPonto.TfOtr_ServerMethodsPonto.EnviarMeusComprovantesReturns Registros;

   public ControleReplicacaoEnviarMeusComprovantes()
   {
      super();
      setMensagem(FuncoesUteis.getString(R.string.enviando_comprovantes));
      setTipo(ReplicadorSincronoRunnable.OperacaoTipo.ENVIAR_MEUS_COMPROVANTES);
   }

   public void setFuncionarioID(Integer funcionarioID)
   {
      FuncionarioID = funcionarioID;
   }

   public void setComprovantePeriodo(Date comprovantePeriodo)
   {
      ComprovantePeriodo = comprovantePeriodo;
   }

   public void setFuncionarioEmail(String funcionarioEmail)
   {
      FuncionarioEmail = funcionarioEmail;
   }

   /** Employee, month (yyyy-MM) and address, as the server method reads them. */
   public TJSONObject getDados()
   {
      // Locale.US keeps the digits ASCII, so PERIODO is always a four-digit year, a hyphen and a
      // two-digit month.
      return new TJSONObject()
            .addPairs("FK_FUNCIONARIO", new TJSONNumber(FuncionarioID))
            .addPairs("PERIODO", new TJSONString(new SimpleDateFormat("yyyy-MM", Locale.US).format(ComprovantePeriodo)))
            .addPairs("EMAIL", new TJSONString(FuncionarioEmail));
   }

   public DSProxyPonto.TfOtr_ServerMethodsPonto.EnviarMeusComprovantesReturns getRegistros()
   {
      return Registros;
   }

   public void setRegistros(DSProxyPonto.TfOtr_ServerMethodsPonto.EnviarMeusComprovantesReturns registros)
   {
      Registros = registros;
   }
}
