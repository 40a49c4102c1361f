package br.com.futura.lib.tipo;

/**
 * Tipos comuns as vendas e ao caixa, gravados pelo ordinal.
 */
public class TiposComum
{
   public enum PedidoStatus
   {
      ABERTO, FATURADO, CANCELADO
   }

   public enum ProcessoPedidoSituacao
   {
      EM_ANDAMENTO, FINALIZADO
   }
}
