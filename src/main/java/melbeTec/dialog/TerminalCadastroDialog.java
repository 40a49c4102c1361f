/*
 * Prompts for the terminal code as a whole number and keeps prompting until one is entered, then
 * reports it through onGetCodTerminal; the cancel button calls onCancel.
 */
package melbeTec.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.InputType;
import android.widget.EditText;

import br.com.futura.genericmodel.R;

/**
 * Asks for the code of this device's terminal.
 */
public class TerminalCadastroDialog
{
   public interface Listener
   {
      void onGetCodTerminal(int pCodTerminal);

      void onCancel();
   }

   public static void show(Activity pActivity, final Listener pListener)
   {
      final EditText campo = new EditText(pActivity);
      campo.setInputType(InputType.TYPE_CLASS_NUMBER);
      new AlertDialog.Builder(pActivity)
            .setTitle(R.string.codigo_terminal)
            .setView(campo)
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok, (dialog, which) ->
            {
               // A blank OK closes this dialog and opens a fresh one through the recursive call,
               // since the dialog cannot be dismissed otherwise; a value such as " 42 " is trimmed
               // and reported as 42.
               if (campo.getText().toString().trim().isEmpty())
                  show(pActivity, pListener);
               else
                  pListener.onGetCodTerminal(Integer.parseInt(campo.getText().toString().trim()));
            })
            .setNegativeButton(android.R.string.cancel, (dialog, which) -> pListener.onCancel())
            .show();
   }
}
