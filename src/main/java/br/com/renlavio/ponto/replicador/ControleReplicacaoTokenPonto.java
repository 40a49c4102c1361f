/*
 * Looks up an activation token on the server. The caller sets the token, the runnable's
 * TOKEN_PONTO branch passes it to ValidaTokenPonto, and the reply is stored here for reading after
 * OnSucesso. The constructor also takes the config from the running app.
 */
package br.com.renlavio.ponto.replicador;

import br.com.renlavio.ponto.Application.FuturaMobilePontoApplication;
import br.com.renlavio.ponto.R;
import br.com.renlavio.ponto.replicador.core.ControleReplicacao;
import br.com.renlavio.ponto.replicador.core.ReplicadorSincronoRunnable;

import com.embarcadero.javaandroid.DSProxyPonto;

import futura.android.application.br.MobileApp;
import futura.android.util.br.FuncoesUteis;

/**
 * Looks an activation token up on the server (GetTokenPontoConfig), through the app's config.
 */
public class ControleReplicacaoTokenPonto extends ControleReplicacao
{
   /**
    * Sent unchanged as the only argument of the token lookup.
    */
   private String Token;
   /**
    * The server's reply, set on the worker thread during the run.
    */
   private DSProxyPonto.TfOtr_ServerMethodsPonto.GetTokenPontoConfigReturns Registros;

   public ControleReplicacaoTokenPonto()
   {
      super();
      setMensagem(FuncoesUteis.getString(R.string.validando_token));
      setTipo(ReplicadorSincronoRunnable.OperacaoTipo.TOKEN_PONTO);
      // The runnable passes this config to setRestConfig when it is built. If it is null, Execute
      // stops with the not-configured error and nothing is sent.
      setConfig(((FuturaMobilePontoApplication) MobileApp.getInstance()).getConfig());
   }

   public String getToken()
   {
      return Token;
   }

   public void setToken(String token)
   {
      Token = token;
   }

   public DSProxyPonto.TfOtr_ServerMethodsPonto.GetTokenPontoConfigReturns getRegistros()
   {
      return Registros;
   }

   public void setRegistros(DSProxyPonto.TfOtr_ServerMethodsPonto.GetTokenPontoConfigReturns registros)
   {
      Registros = registros;
   }
}
