package melbeTec.dialog;

import android.app.Activity;
import android.app.AlertDialog;

import br.com.futura.genericmodel.R;

import com.embarcadero.javaandroid.TJSONObject;

import java.util.ArrayList;

/**
 * Lists the client's exchange/return orders by number and answers the chosen one (null when the
 * dialog is left without a choice).
 */
public class PedidosTrocaDevolucaoDialog
{
   public interface Listener
   {
      void onGetPedido(TJSONObject pTJSONObject);
   }

   public static void show(Activity pActivity, final ArrayList<TJSONObject> pPedidos, final Listener pListener)
   {
      String[] nomes = new String[pPedidos.size()];
      for (int i = 0; i < pPedidos.size(); i++)
         nomes[i] = String.valueOf(pPedidos.get(i).getInt("ID"));
      new AlertDialog.Builder(pActivity)
            .setTitle(R.string.pedidos_troca_devolucao)
            .setItems(nomes, (dialog, which) -> pListener.onGetPedido(pPedidos.get(which)))
            .setOnCancelListener(dialog -> pListener.onGetPedido(null))
            .show();
   }
}
