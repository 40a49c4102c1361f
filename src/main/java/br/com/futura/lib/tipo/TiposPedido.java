package br.com.futura.lib.tipo;

/**
 * Tipos do pedido de venda, gravados pelo ordinal.
 */
public class TiposPedido
{
   /** Desconto normal do item ou desconto do sistema flex. */
   public enum PedDescontoTipo
   {
      PEDDESC_NORMAL, PEDDESC_FLEX
   }

   public enum PedidoEntregaStatus
   {
      SEM_ENTREGA, AGUARDANDO, EM_ROTA, ENTREGUE
   }

   public enum PedidoFinalidadeNfe
   {
      OPERACAO_NORMAL_ST, USO_CONSUMO, ZFM_ALC
   }

   /** Gravado pelo codigo da modalidade de frete da NF-e (0, 1, 2, 9), nao pelo ordinal. */
   public enum PedidoFretePorConta
   {
      EMITENTE(0), DESTINATARIO(1), TERCEIROS(2), SEM_FRETE(9);

      private final int mValor;

      PedidoFretePorConta(int valor)
      {
         mValor = valor;
      }

      public int getSerializedValue()
      {
         return mValor;
      }

      public static PedidoFretePorConta fromInt(int valor)
      {
         for (PedidoFretePorConta tipo : values())
            if (tipo.mValor == valor)
               return tipo;
         throw new IllegalArgumentException("Frete por conta invalido: " + valor);
      }
   }

   public enum PedidoOrigem
   {
      TABLET, VENDAS_EXTERNAS
   }

   public enum PedidoPrioridade
   {
      BAIXA, MEDIA, ALTA
   }

   public enum PedidoSituacao
   {
      NAO_CONFERIDO, CONFERIDO
   }

   public enum TipoPedidoTipo
   {
      VENDA, ORCAMENTO_VENDA
   }
}
