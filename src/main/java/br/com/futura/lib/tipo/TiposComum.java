package br.com.futura.lib.tipo;

/**
 * Tipos comuns as vendas e ao caixa, gravados pelo ordinal.
 */
public class TiposComum
{
   public enum PedidoStatus
   {
      DIGITACAO, ABERTO, FATURADO, BAIXADO, CANCELADO
   }

   /** Modelo do documento fiscal do pedido. */
   public enum NotaFiscalModelo
   {
      NOTA_FISCAL_ELETRONICA, CUPOM_FISCAL_ELETRONICO, NOTA_FISCAL_CONSUMIDOR_ELETRONICA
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

   /** Como a conta gerada por um pagamento e cobrada. */
   public enum CobrancaTipo
   {
      CARTEIRA, BOLETO, CHEQUE
   }
}
