package melbeTec.replicador.core;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;

import futura.android.application.br.MobileApp;
import futura.android.replicador.br.controle.ReplicadorConfig;
import futura.android.util.br.FuncoesUteis;

import java.io.IOException;
import java.net.ConnectException;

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

   /** A ReplicacaoFinalizada told apart when the server could not be reached. */
   public interface ReplicacaoFinalizadaExtended extends ReplicacaoFinalizada
   {
      void OnErroConexao();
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
      new Thread(this, "ReplicadorSincronoRunnable").start();
   }

   @Override
   public void run()
   {
      String erro = null;
      boolean conexao = false;
      try
      {
         mControle.executar(conectar(mControle.getConfig()));
      }
      catch (Exception e)
      {
         Log.e("ReplicadorSincrono", "executar", e);
         erro = FuncoesUteis.getExceptionMessage(e);
         // the server not reached: a socket failure, or the client's report of one
         conexao = e instanceof IOException || String.valueOf(e.getMessage()).startsWith(ConnectException.class.getSimpleName());
      }
      final String falha = erro;
      final boolean falhaConexao = conexao;
      new Handler(Looper.getMainLooper()).post(() -> mControle.finalizar(falha, falhaConexao));
   }
}
