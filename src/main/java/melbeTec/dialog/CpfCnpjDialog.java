/*
 * Shows a CPF/CNPJ input field in a dialog and passes its text to onSetCpfCnpj on OK, or calls
 * onCancel on the cancel button.
 */
package melbeTec.dialog;

import android.app.Activity;
import android.app.AlertDialog;

import futura.android.util.br.customizacoes.CnpfCpfEditText;

/**
 * Asks for a CPF or CNPJ.
 */
public class CpfCnpjDialog
{
   public interface CpfCnpjDialogListener
   {
      void onCancel();

      void onSetCpfCnpj(String pCpfCnpj);
   }

   /** pIdControl names the field that asked (0 for none). */
   public static void show(Activity pActivity, int pIdControl, int pTitulo, final CpfCnpjDialogListener pListener)
   {
      // The field's text is handed over as it stands, with no check here; the dialog stays
      // cancelable, and closing it by back or an outside touch calls neither listener method.
      final CnpfCpfEditText campo = new CnpfCpfEditText(pActivity, null);
      new AlertDialog.Builder(pActivity)
            .setTitle(pTitulo)
            .setView(campo)
            .setPositiveButton(android.R.string.ok, (dialog, which) -> pListener.onSetCpfCnpj(campo.getText().toString()))
            .setNegativeButton(android.R.string.cancel, (dialog, which) -> pListener.onCancel())
            .show();
   }
}
