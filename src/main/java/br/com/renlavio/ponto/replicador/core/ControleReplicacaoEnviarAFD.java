/*
 * Packs an AFD mail request. The caller sets start, end and address. Execute's ENVIAR_AFD branch
 * then calls getDados on the worker thread and sends the JSON to EnviarAFD, and the reply comes
 * back through setRegistros. Because getDados queries the local database, the REP id is read
 * during the send, not when the setters run.
 */
package br.com.renlavio.ponto.replicador.core;

import android.database.Cursor;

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
 * Asks the server to mail this REP's AFD (the punch file of a period) to an address.
 */
public class ControleReplicacaoEnviarAFD extends ControleReplicacao
{
   /**
    * Formatted to day precision: the time of day never reaches the server.
    */
   private Date AFDPeriodoIni;
   private Date AFDPeriodoFim;
   private String Email;
   /**
    * Set on the worker thread; read it after the completion callback.
    */
   private DSProxyPonto.TfOtr_ServerMethodsPonto.EnviarAFDReturns Registros;

   public ControleReplicacaoEnviarAFD()
   {
      super();
      setMensagem(FuncoesUteis.getString(R.string.enviando_afd));
      setTipo(ReplicadorSincronoRunnable.OperacaoTipo.ENVIAR_AFD);
   }

   public void setAFDPeriodoIni(Date periodoIni)
   {
      AFDPeriodoIni = periodoIni;
   }

   public void setAFDPeriodoFim(Date periodoFim)
   {
      AFDPeriodoFim = periodoFim;
   }

   public void setEmail(String email)
   {
      Email = email;
   }

   /** REP (this device's REPN row), period and address, as the server method reads them. */
   public TJSONObject getDados()
   {
      // limit 1: only one repn row is read, the first the query yields.
      Cursor repn = Bd.select("select _id from repn limit 1", null);
      // A null cursor gives FK_REP 0.
      int rep = repn == null ? 0 : repn.getInt(0);
      if (repn != null)
         repn.close();

      // Locale.US keeps ASCII digits whatever the device locale, so the server always gets
      // four-digit year, then two-digit month, then two-digit day, joined by hyphens.
      SimpleDateFormat data = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
      // Both period dates must be set before the send, because formatting a null Date throws.
      return new TJSONObject()
            .addPairs("FK_REP", new TJSONNumber(rep))
            .addPairs("PERIODO_INI", new TJSONString(data.format(AFDPeriodoIni)))
            .addPairs("PERIODO_FIM", new TJSONString(data.format(AFDPeriodoFim)))
            .addPairs("EMAIL", new TJSONString(Email));
   }

   public DSProxyPonto.TfOtr_ServerMethodsPonto.EnviarAFDReturns getRegistros()
   {
      return Registros;
   }

   public void setRegistros(DSProxyPonto.TfOtr_ServerMethodsPonto.EnviarAFDReturns registros)
   {
      Registros = registros;
   }
}
