package melbeTec.geral;

import melbeTec.model.pedido.Pedido;
import melbeTec.model.pedido.PedidoItem;

/**
 * Grava um pedido enquanto ele e digitado (Pedido com saveOnChange): o pedido no inicio e cada
 * item quando entra ou sai, para que uma venda interrompida nao se perca.
 */
public abstract class WorkThreadFile
{
   /** De que tela vem o pedido gravado. */
   public enum WtfOrigin
   {
      PEDIDO, CATALOGO
   }

   /** Com forceInsert o pedido ja e gravado agora; sem ele, no primeiro item. */
   public abstract void init(Pedido pedido, boolean forceInsert) throws Exception;

   public abstract void addItem(PedidoItem item);

   public abstract void removeItem(PedidoItem item);
}
