package melbeTec.config.promocao;

import android.database.Cursor;

import futura.android.basedados.br.BaseDados;

import melbeTec.model.geral.ParametrosTipos.PedidoDescontoTipo;
import melbeTec.model.pedido.Pedido;
import melbeTec.model.pedido.PedidoItem;

import java.util.HashSet;
import java.util.Objects;

/**
 * Aplica os descontos automaticos (pedido_desconto) da venda: ao item, o percentual da maior
 * faixa de quantidade que ele alcanca; ao pedido, a tabela de preco da maior variedade de
 * produtos que ele alcanca.
 */
public class PedidoDescontoVendaDB
{
   private static final PedidoDescontoVendaDB sInstance = new PedidoDescontoVendaDB();

   /** Recebe a tabela de preco de um desconto por variedade. */
   public interface OnPedidoDescontoVariedadeListener
   {
      void aplicarTabelaDesconto(Integer pFkTabelaDesconto);
   }

   public static PedidoDescontoVendaDB getInstance()
   {
      return sInstance;
   }

   /** Erros do item (um desconto acima do limite) vao como RuntimeException, com a mensagem. */
   public void aplicarDesconto(Pedido pedido, PedidoItem item, OnPedidoDescontoVariedadeListener listener)
   {
      try
      {
         if (item != null && item.getProdutoInteger() != null)
            aplicarDescontoItem(item);

         HashSet<Integer> produtos = new HashSet<>();
         for (PedidoItem pedidoItem : pedido.getPedidoItens())
            produtos.add(pedidoItem.getProdutoInteger());
         Integer tabela = buscar("select fk_tabela_preco from pedido_desconto where tipo = ? and quantidade <= ? order by quantidade desc",
               String.valueOf(PedidoDescontoTipo.VariedadeXTabelaY.ordinal()), String.valueOf(produtos.size()));
         if (tabela != null && !Objects.equals(tabela, pedido.getTabelaPrecoInteger()))
            listener.aplicarTabelaDesconto(tabela);
      }
      catch (Exception e)
      {
         throw new RuntimeException(e.getMessage());
      }
   }

   private void aplicarDescontoItem(PedidoItem item) throws Exception
   {
      Integer desconto = buscar("select _id from pedido_desconto where tipo = ? and (fk_produto is null or fk_produto = ?)"
                  + " and quantidade <= ? order by quantidade desc",
            String.valueOf(PedidoDescontoTipo.AcimaXDescontoY.ordinal()), item.getProdutoInteger().toString(), item.getQuantidade().toString());
      if (Objects.equals(desconto, item.getPedidoDescontoAutoInteger()))
         return;
      item.setDescontoAutoTipo(PedidoDescontoTipo.AcimaXDescontoY);
      item.setPedidoDescontoAutoInteger(desconto == null ? 0 : desconto);
      item.setDescontoPercentual(desconto == null ? 0F : item.getPedidoDescontoAuto().getDescontoPercentual());
   }

   private Integer buscar(String sql, String... parametros) throws Exception
   {
      Cursor cursor = BaseDados.getInstance().select(sql, parametros);
      if (cursor == null)
         return null;
      try
      {
         return cursor.moveToFirst() ? cursor.getInt(0) : null;
      }
      finally
      {
         cursor.close();
      }
   }
}
