/*
 * Builds an error or warning dialog with a single OK button; every show overload ends in the last
 * one, the int ones after reading the string resource. When the activity implements
 * OnMensagemListener, it gets a MensagemDados right after the dialog shows and a close call when
 * it is dismissed, so it can keep the message and show it again after being recreated.
 */
package futura.android.mensage.br;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import futura.android.br.R;

/**
 * A message to the user in a dialog with an OK button: an error or a warning. A screen that
 * implements OnMensagemListener is told when a message shows and when it closes, so that it can
 * show it again after being recreated.
 */
public class MensagemView
{
   public enum MensageTipo
   {
      ERRO, AVISO
   }

   public interface OnMensageClickOK
   {
      void OnClickOK();
   }

   public interface OnMensagemListener
   {
      void OnMensagemViewShow(MensagemDados pMensagemDados);

      void OnMensagemViewClose();
   }

   /** What was shown, to show it again. */
   public static class MensagemDados
   {
      public final String mTexto;
      public final MensageTipo mTipo;
      public final OnMensageClickOK mOnClickOK;

      public MensagemDados(String texto, MensageTipo tipo, OnMensageClickOK onClickOK)
      {
         mTexto = texto;
         mTipo = tipo;
         mOnClickOK = onClickOK;
      }
   }

   public static void show(Activity pActivity, int pTexto, MensageTipo pTipo)
   {
      show(pActivity, pActivity.getString(pTexto), pTipo, null);
   }

   public static void show(Activity pActivity, int pTexto, MensageTipo pTipo, OnMensageClickOK pOnClickOK)
   {
      show(pActivity, pActivity.getString(pTexto), pTipo, pOnClickOK);
   }

   public static void show(Activity pActivity, String pTexto, MensageTipo pTipo)
   {
      show(pActivity, pTexto, pTipo, null);
   }

   public static void show(final Activity pActivity, String pTexto, MensageTipo pTipo, final OnMensageClickOK pOnClickOK)
   {
      // A missing or finishing activity gets no dialog and no listener calls.
      if (pActivity == null || pActivity.isFinishing())
         return;

      // Taken before the dialog is built so the dismiss callback can reach the screen; a screen
      // without the interface is never notified.
      final OnMensagemListener listener = pActivity instanceof OnMensagemListener ? (OnMensagemListener) pActivity : null;
      // Not cancelable, so back or a touch outside does not close it; OK runs the optional
      // callback and the dialog then closes, firing the dismiss listener.
      AlertDialog dialog = new AlertDialog.Builder(pActivity)
            .setTitle(pTipo == MensageTipo.ERRO ? R.string.mensagem_erro : R.string.mensagem_aviso)
            .setIcon(pTipo == MensageTipo.ERRO ? android.R.drawable.ic_dialog_alert : android.R.drawable.ic_dialog_info)
            .setMessage(pTexto)
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
            {
               @Override
               public void onClick(DialogInterface dialogInterface, int i)
               {
                  if (pOnClickOK != null)
                     pOnClickOK.OnClickOK();
               }
            })
            .create();
      dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
      {
         @Override
         public void onDismiss(DialogInterface dialogInterface)
         {
            if (listener != null)
               listener.OnMensagemViewClose();
         }
      });
      dialog.show();
      // Reported only after show, so the screen records a message that is on display; the OK
      // callback is kept so a dialog shown again behaves the same.
      if (listener != null)
         listener.OnMensagemViewShow(new MensagemDados(pTexto, pTipo, pOnClickOK));
   }
}
