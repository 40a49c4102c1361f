package futura.android.geral;

/**
 * Tipos gerais das aplicacoes, gravados pelo ordinal.
 */
public class Tipos
{
   /** Limite de desconto do sistema flex: nenhum, o do produto, o do vendedor, ou o menor dos dois. */
   public enum TipoLimiteDescontoFlex
   {
      LDESC_NENHUM, LDESC_PRODUTO, LDESC_VENDEDOR, LDESC_PELOMENOR
   }

   /** How the sales app settles an order: on the device (PDV, with or without cash control) or on the server. */
   public enum PedidoBaixaTipo
   {
      PDV, PDV_CONTROLE_CAIXA, PDV_CONTROLE_CAIXA_MULTIDIAS, FUTURA_SERVER
   }

   /** The service a server user logs in to. */
   public enum TipoServico
   {
      TABLET
   }
}
