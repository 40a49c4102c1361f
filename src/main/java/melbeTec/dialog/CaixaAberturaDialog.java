/*
 * Shows a modal prompt for a decimal amount and reports the outcome through the Listener:
 * onAbrirCaixa with the parsed value, or onCancel.
 */
package melbeTec.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.InputType;
import android.widget.EditText;

import br.com.futura.genericmodel.R;

import futura.android.util.br.Formatadores;

import melbeTec.model.geral.Caixa;

/**
 * Asks for the amount the register opens with.
 */
public class CaixaAberturaDialog
{
   public interface Listener
   {
      void onAbrirCaixa(float pValorAbertura);

      void onCancel();
   }

   public static void show(Activity pActivity, Caixa pCaixa, final Listener pListener)
   {
      final EditText campo = new EditText(pActivity);
      // The number class with the decimal flag lets the keyboard offer a separator, so amounts
      // like 150.50 can be typed; without the signed flag, no minus sign is offered.
      campo.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
      campo.setHint(R.string.valor_abertura_caixa);
      // Not cancelable, so back or an outside touch cannot close it and the two buttons are the
      // only exits; a blank field gives 0 without reaching the parser.
      new AlertDialog.Builder(pActivity)
            .setTitle(R.string.abertura_caixa)
            .setView(campo)
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok, (dialog, which) -> pListener.onAbrirCaixa(
                  campo.getText().toString().trim().isEmpty() ? 0 : Formatadores.getInstance().FloatValueOf(campo.getText().toString())))
            .setNegativeButton(android.R.string.cancel, (dialog, which) -> pListener.onCancel())
            .show();
   }
}
