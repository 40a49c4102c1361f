package melbeTec.bd.pedido.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import br.com.futura.genericmodel.R;

/**
 * Asks for the code of the gift card given as payment (a blank code asks again).
 */
public class ValePresenteCodigoPagamentoDialog
{
   public interface ProdutoCodigoValePresentePagamentoListener
   {
      void onSetCodigo(String pCodigo);
   }

   public static void show(final Activity pActivity, final String pTitulo, final ProdutoCodigoValePresentePagamentoListener pListener)
   {
      final EditText campo = new EditText(pActivity);
      campo.setHint(R.string.codigo_vale_presente);
      new AlertDialog.Builder(pActivity)
            .setTitle(pTitulo)
            .setView(campo)
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok, (dialog, which) ->
            {
               if (campo.getText().toString().trim().isEmpty())
                  show(pActivity, pTitulo, pListener);
               else
                  pListener.onSetCodigo(campo.getText().toString().trim());
            })
            .show();
   }
}
