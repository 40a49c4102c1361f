/*
 * Asks for confirmation before printing a register's movements: OK calls
 * onGetMovimentacaoImpressaoTipo, while cancel, back or an outside touch just close it with no
 * callback.
 */
package melbeTec.dialog;

import android.app.Activity;
import android.app.AlertDialog;

import br.com.futura.genericmodel.R;

/**
 * Asks whether to print the register's movements on the Bluetooth printer.
 */
public class MovimentacaoCaixaTipoDialog
{
   public interface Listener
   {
      void onGetMovimentacaoImpressaoTipo();

      void onErro(Exception pException);
   }

   public static void show(Activity pActivity, int pCaixaId, final Listener pListener)
   {
      // The register id fills the message string's placeholder, so the question names the register
      // being printed.
      new AlertDialog.Builder(pActivity)
            .setTitle(R.string.MovimentoDeCaixa)
            .setMessage(pActivity.getString(R.string.imprimir_movimentacao_caixa, pCaixaId))
            .setPositiveButton(android.R.string.ok, (dialog, which) -> pListener.onGetMovimentacaoImpressaoTipo())
            .setNegativeButton(android.R.string.cancel, null)
            .show();
   }
}
