package melbeTec.geral;

import futura.android.basedados.br.BaseDados;

import melbeTec.model.pedido.Pedido;
import melbeTec.model.pedido.PedidoItem;

/**
 * Grava o pedido e os seus itens nas tabelas pedido e pedido_item, sem a validacao do pedido
 * pronto (Pedido.Validar roda so ao finalizar). Erros de gravacao vao como RuntimeException.
 */
public class PedidoWTF extends WorkThreadFile
{
   private Pedido mPedido;

   @Override
   public void init(Pedido pedido, boolean forceInsert) throws Exception
   {
      mPedido = pedido;
      if (forceInsert)
         BaseDados.getInstance().ORMSave(pedido);
   }

   @Override
   public void addItem(PedidoItem item)
   {
      try
      {
         BaseDados.getInstance().ORMSave(mPedido);
         item.setFk_pedidoInteger(mPedido.getId());
         item.Save();
      }
      catch (Exception e)
      {
         throw new RuntimeException(e.getMessage(), e);
      }
   }

   @Override
   public void removeItem(PedidoItem item)
   {
      try
      {
         if (item.getId() != 0)
            item.Delete();
         BaseDados.getInstance().ORMSave(mPedido);
      }
      catch (Exception e)
      {
         throw new RuntimeException(e.getMessage(), e);
      }
   }
}
