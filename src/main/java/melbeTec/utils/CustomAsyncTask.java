/*
 * Shows the progress dialog only when there is a message, then calls onPreExecute on the caller's
 * thread. It runs doInBackground on a new thread named "CustomAsyncTask" and posts the outcome to
 * the main looper, where the dialog is closed before any listener callback runs.
 */
package melbeTec.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

/**
 * Runs work off the UI thread behind a progress message: onPreExecute (UI), doInBackground
 * (worker), then on the UI thread onPostExecute and onSucesso, or onErro with what was thrown.
 */
public class CustomAsyncTask
{
   public interface CustomAsyncTaskListener
   {
      void onPreExecute();

      void doInBackground() throws Exception;

      void onPostExecute() throws Exception;

      void onSucesso();

      void onErro(Exception pException);
   }

   public static void execute(Activity pActivity, int pMensagem, CustomAsyncTaskListener pListener)
   {
      execute(pActivity, pActivity.getString(pMensagem), pListener);
   }

   public static void execute(final Activity pActivity, String pMensagem, final CustomAsyncTaskListener pListener)
   {
      // A null or empty message means no dialog at all, so each later use of dialog checks for
      // null first.
      final ProgressDialog dialog = pMensagem == null || pMensagem.isEmpty() ? null : new ProgressDialog(pActivity);
      if (dialog != null)
      {
         dialog.setMessage(pMensagem);
         dialog.setCancelable(false);
         dialog.show();
      }
      pListener.onPreExecute();
      // Bound to the main looper, so the outcome callbacks run on the UI thread even when execute
      // is called from another thread.
      final Handler ui = new Handler(Looper.getMainLooper());
      new Thread(() ->
      {
         Exception erro = null;
         try
         {
            pListener.doInBackground();
         }
         catch (Exception e)
         {
            erro = e;
         }
         // The caught exception is copied into a final local because the posted lambda can only
         // capture effectively final variables.
         final Exception falha = erro;
         ui.post(() ->
         {
            if (dialog != null && dialog.isShowing() && !pActivity.isFinishing())
               dialog.dismiss();
            try
            {
               // Rethrowing sends a background failure into the same catch as a failure in
               // onPostExecute or onSucesso, so onSucesso is reached only when both earlier steps
               // passed.
               if (falha != null)
                  throw falha;
               pListener.onPostExecute();
               pListener.onSucesso();
            }
            catch (Exception e)
            {
               pListener.onErro(e);
            }
         });
      }, "CustomAsyncTask").start();
   }
}
