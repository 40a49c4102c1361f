package melbeTec.replicador.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.TJSONArray;

import futura.android.replicador.br.controle.ReplicadorConfig;

/**
 * Base of the sales library's server calls: the call itself (executar), its progress message and
 * the listener told of the outcome.
 */
public abstract class ControleReplicacao
{
   private ReplicadorSincronoRunnable.ReplicacaoFinalizada mOnFinalizada;
   private ReplicadorConfig mConfig;
   private String mMensagem = "";
   private Activity mActivity;
   private ProgressDialog mDialog;

   /** The call, on a worker thread; what it throws is the error reported. */
   protected abstract void executar(DSProxy.TfOtr_ServerMethodsUnit pMetodos) throws Exception;

   /** The rows of a SELECT run on the server (none: an empty array); a refusal is thrown with the server's message. */
   protected static TJSONArray getRegistros(DSProxy.TfOtr_ServerMethodsUnit pMetodos, String pSQL) throws DBXException
   {
      DSProxy.TfOtr_ServerMethodsUnit.GetRegistrosReturns retorno = pMetodos.GetRegistros(pSQL);
      if (!retorno.returnValue)
         throw new DBXException(retorno.pErros);
      return retorno.pResult == null ? new TJSONArray() : retorno.pResult;
   }

   public ReplicadorSincronoRunnable.ReplicacaoFinalizada getOnFinalizada()
   {
      return mOnFinalizada;
   }

   public void setOnFinalizada(ReplicadorSincronoRunnable.ReplicacaoFinalizada onFinalizada)
   {
      mOnFinalizada = onFinalizada;
   }

   /** The server to call; without one, the app's server (MobileApp's IP and port). */
   public ReplicadorConfig getConfig()
   {
      return mConfig;
   }

   public void setConfig(ReplicadorConfig config)
   {
      mConfig = config;
   }

   public void setMensagem(String mensagem)
   {
      mMensagem = mensagem;
   }

   public void execute()
   {
      new ReplicadorSincronoRunnable(this).start();
   }

   /** Runs with a progress dialog on the activity. */
   public void execute(Activity pActivity)
   {
      mActivity = pActivity;
      mDialog = new ProgressDialog(pActivity);
      mDialog.setMessage(mMensagem);
      mDialog.setCancelable(false);
      mDialog.show();
      execute();
   }

   void finalizar(String pErro, boolean pErroConexao)
   {
      if (mDialog != null && mDialog.isShowing() && !mActivity.isFinishing())
         mDialog.dismiss();
      if (mOnFinalizada == null)
      {
         if (pErro != null && mActivity != null && !mActivity.isFinishing())
            new AlertDialog.Builder(mActivity).setMessage(pErro).setPositiveButton(android.R.string.ok, null).show();
         return;
      }
      if (pErro == null)
         mOnFinalizada.OnSucesso();
      else if (pErroConexao && mOnFinalizada instanceof ReplicadorSincronoRunnable.ReplicacaoFinalizadaExtended)
         ((ReplicadorSincronoRunnable.ReplicacaoFinalizadaExtended) mOnFinalizada).OnErroConexao();
      else
         mOnFinalizada.OnErro(pErro);
   }
}
