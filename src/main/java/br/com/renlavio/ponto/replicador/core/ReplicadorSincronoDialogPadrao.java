/*
 * Drives one replication run for a screen. In the Activity form, Executar locks the orientation
 * and shows a progress dialog that cannot be cancelled. It then fires onStartEvent and starts a
 * ReplicadorSincronoRunnable. Each outcome arrives on the UI thread, where terminar closes the
 * dialog and restores the orientation before the status listener, then the controller's own
 * OnFinalizada, hear of it. setPEnvio must come before Executar.
 */
package br.com.renlavio.ponto.replicador.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;

/**
 * Runs a controller's operation (ReplicadorSincronoRunnable) and reports its start, success and
 * error to the controller's listeners; in the Activity form it also shows a progress dialog with
 * the controller's message while it runs, and the error when showError is on.
 */
public class ReplicadorSincronoDialogPadrao
{
   /** The screens that follow a replication run (the toolbar's sync indicator). */
   public interface IOnActivityStatus
   {
      void onError(String mensagem);

      void onSucess();

      void onStartEvent();
   }

   private final Activity mActivity;
   /**
    * Null in the Activity form, where getStatus falls back to the controller, which
    * ControleReplicacao lets act as an IOnActivityStatus.
    */
   private final IOnActivityStatus mStatus;
   private ControleReplicacao mEnvio;
   /**
    * When false, the orientation stays locked after the run.
    */
   private boolean mUnlockOrientation = true;
   /**
    * Only the alert depends on this; the status listener hears every error.
    */
   private boolean mShowError = true;

   public ReplicadorSincronoDialogPadrao(IOnActivityStatus status)
   {
      mActivity = null;
      mStatus = status;
   }

   public ReplicadorSincronoDialogPadrao(Activity activity)
   {
      mActivity = activity;
      mStatus = null;
   }

   public void setUnlockOrientation(boolean unlockOrientation)
   {
      mUnlockOrientation = unlockOrientation;
   }

   public void setShowError(boolean showError)
   {
      mShowError = showError;
   }

   public void setPEnvio(ControleReplicacao envio)
   {
      mEnvio = envio;
   }

   private IOnActivityStatus getStatus()
   {
      return mStatus != null ? mStatus : mEnvio;
   }

   public void Executar()
   {
      final ProgressDialog dialog;
      final int orientacao;
      if (mActivity != null)
      {
         orientacao = mActivity.getRequestedOrientation();
         // Locking stops rotation from recreating the Activity while the dialog and callbacks
         // still refer to it.
         mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
         dialog = new ProgressDialog(mActivity);
         dialog.setMessage(mEnvio.getMensagem());
         dialog.setCancelable(false);
         dialog.show();
      }
      else
      {
         // Never used, because terminar restores orientation only when mActivity is set.
         orientacao = 0;
         dialog = null;
      }

      // Called on the caller's thread before the worker starts, so listeners always see the start
      // before any outcome.
      getStatus().onStartEvent();
      new ReplicadorSincronoRunnable(mEnvio, new ReplicadorSincronoRunnable.ReplicacaoFinalizada()
      {
         @Override
         public void OnSucesso()
         {
            // The dialog is closed first, so listeners run with the screen free.
            terminar(dialog, orientacao);
            getStatus().onSucess();
            if (mEnvio.getOnFinalizada() != null)
               mEnvio.getOnFinalizada().OnSucesso();
         }

         @Override
         public void OnErro(String pMensagem)
         {
            // Cleanup comes before reporting, as on success.
            terminar(dialog, orientacao);
            getStatus().onError(pMensagem);
            // Checked so no alert is attached to an Activity that is going away.
            if (mShowError && mActivity != null && !mActivity.isFinishing())
               new AlertDialog.Builder(mActivity).setMessage(pMensagem).setPositiveButton(android.R.string.ok, null).show();
            // The controller's own callback comes last, after the status listener and the alert.
            if (mEnvio.getOnFinalizada() != null)
               mEnvio.getOnFinalizada().OnErro(pMensagem);
         }
      }).StartOnNewThead();
   }

   private void terminar(ProgressDialog dialog, int orientacao)
   {
      if (dialog != null && dialog.isShowing())
         dialog.dismiss();
      if (mActivity != null && mUnlockOrientation)
         mActivity.setRequestedOrientation(orientacao);
   }
}
