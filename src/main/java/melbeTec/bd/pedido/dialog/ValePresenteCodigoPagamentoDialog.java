package melbeTec.bd.pedido.dialog;

import android.app.Activity;

/**
 * Asks for the code of the gift card given as payment: the sales code dialog under the given
 * title (a blank code asks again).
 */
public class ValePresenteCodigoPagamentoDialog
{
   public interface ProdutoCodigoValePresentePagamentoListener
   {
      void onSetCodigo(String pCodigo);
   }

   public static void show(Activity pActivity, String pTitulo, final ProdutoCodigoValePresentePagamentoListener pListener)
   {
      ValePresenteCodigoDialog.show(pActivity, null, pTitulo, (pCodigo, pDate) -> pListener.onSetCodigo(pCodigo));
   }
}
