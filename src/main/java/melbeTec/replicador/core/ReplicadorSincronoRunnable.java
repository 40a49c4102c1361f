package melbeTec.replicador.core;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;

import futura.android.application.br.MobileApp;
import futura.android.replicador.br.controle.ReplicadorConfig;
import futura.android.util.br.FuncoesUteis;

/**
 * Runs a sales-library controller's server call on a worker thread, through a connection to the
 * app's server (MobileApp's IP and port), then reports the outcome on the UI thread.
 */
public class ReplicadorSincronoRunnable implements Runnable
{
   public interface ReplicacaoFinalizada
   {
      void OnSucesso();

      void OnErro(String pMensagem);
   }

   /** A ReplicacaoFinalizada that is also told when the call starts. */
   public interface ReplicacaoFinalizadaExtended extends ReplicacaoFinalizada
   {
      void OnIniciar();
   }

   private final ControleReplicacao mControle;

   public ReplicadorSincronoRunnable(ControleReplicacao pControle)
   {
      mControle = pControle;
   }

   /** The connection to the config's first server, or to the app's server without a config. */
   public static DSProxy.TfOtr_ServerMethodsUnit conectar(ReplicadorConfig pConfig)
   {
      DSRESTConnection conexao = new DSRESTConnection();
      boolean temConfig = pConfig != null && !pConfig.IPDataCenterList.isEmpty();
      conexao.setHost(temConfig ? pConfig.IPDataCenterList.get(0) : MobileApp.getInstance().getServidorIP());
      conexao.setPort(temConfig ? pConfig.PortaDataCenter : MobileApp.getInstance().getServidorPort());
      if (temConfig)
      {
         conexao.setUserName(pConfig.ClienteID + "@" + pConfig.Usuario);
         conexao.setPassword(pConfig.Senha);
      }
      conexao.setConnectionTimeout(15000);
      conexao.setCommunicationTimeout(60000);
      if (!MobileApp.getInstance().isDevBuild())
         conexao.setProtocol("https");
      return new DSProxy.TfOtr_ServerMethodsUnit(conexao);
   }

   public void start()
   {
      if (mControle.getOnFinalizada() instanceof ReplicacaoFinalizadaExtended)
         ((ReplicacaoFinalizadaExtended) mControle.getOnFinalizada()).OnIniciar();
      new Thread(this, "ReplicadorSincronoRunnable").start();
   }

   @Override
   public void run()
   {
      String erro = null;
      try
      {
         mControle.executar(conectar(mControle.getConfig()));
      }
      catch (Exception e)
      {
         Log.e("ReplicadorSincrono", "executar", e);
         erro = FuncoesUteis.getExceptionMessage(e);
      }
      final String falha = erro;
      new Handler(Looper.getMainLooper()).post(() -> mControle.finalizar(falha));
   }
}
