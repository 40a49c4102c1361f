package melbeTec.bd.pedido;

import android.database.Cursor;

import br.com.futura.genericmodel.R;

import futura.android.application.br.ExceptionRes;
import futura.android.basedados.br.BaseDados;
import futura.android.basedados.br.sistema.BaseCadastro.BaseCadastroState;

import melbeTec.model.pedido.Pedido;
import melbeTec.model.pedido.PedidoItem;

/**
 * Leitura e exclusao de um pedido gravado com os seus itens.
 */
public class PedidoDB
{
   private static final PedidoDB sInstance = new PedidoDB();

   public static PedidoDB getInstance()
   {
      return sInstance;
   }

   /** Carrega o pedido e os itens, na ordem da sequencia, sem recalcular nada. */
   public void getPedido(int pedidoId, Pedido pedido) throws Exception
   {
      if (!pedido.LoadDB(pedidoId))
         throw new ExceptionRes(R.string.pedido_nao_encontrado);
      Cursor cursor = BaseDados.getInstance().select("select _id from pedido_item where fk_pedido = ? order by sequencia",
            new String[]{String.valueOf(pedidoId)});
      pedido.setState(BaseCadastroState.LOADING);
      try
      {
         // select answers null without rows, and the first row already current
         for (boolean linha = cursor != null; linha; linha = cursor.moveToNext())
         {
            PedidoItem item = new PedidoItem();
            item.LoadDB(cursor.getInt(0));
            pedido.AddItem(item);
         }
      }
      finally
      {
         pedido.setState(BaseCadastroState.BROWSING);
         if (cursor != null)
            cursor.close();
      }
   }

   /** Apaga o pedido e os seus itens. */
   public void Delete(int pedidoId) throws Exception
   {
      String[] id = new String[]{String.valueOf(pedidoId)};
      BaseDados.getInstance().delete("pedido_item", "fk_pedido = ?", id);
      BaseDados.getInstance().delete("pedido", "_id = ?", id);
   }
}
