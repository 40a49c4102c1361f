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

   /** Lancamento do caixa: um movimento (entrada/saida de dinheiro) ou um recebimento de venda. */
   public enum TipoCaixaItem
   {
      MOVIMENTO, RECEBIMENTO
   }

   /** Forma de pagamento de um tipo de pagamento. */
   public enum TipoPgto
   {
      DINHEIRO, CHEQUE, CARTAO, CONVENIO, VALEPRESENTE
   }
}
