package melbeTec.bd.pedido.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import br.com.futura.genericmodel.R;

import java.util.Date;

/**
 * Asks for the code of one gift card being sold (a blank code asks again).
 */
public class ValePresenteCodigoDialog
{
   public interface ProdutoCodigoValePresenteListener
   {
      /** pDate: the validity given for the card; this dialog gives none (null). */
      void onSetCodigo(String pCodigo, Date pDate);
   }

   public static void show(final Activity pActivity, final Integer pProdutoId, final String pProdutoDescricao, final ProdutoCodigoValePresenteListener pListener)
   {
      final EditText campo = new EditText(pActivity);
      campo.setHint(R.string.codigo_vale_presente);
      new AlertDialog.Builder(pActivity)
            .setTitle(pProdutoDescricao)
            .setView(campo)
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok, (dialog, which) ->
            {
               if (campo.getText().toString().trim().isEmpty())
                  show(pActivity, pProdutoId, pProdutoDescricao, pListener);
               else
                  pListener.onSetCodigo(campo.getText().toString().trim(), null);
            })
            .show();
   }
}
