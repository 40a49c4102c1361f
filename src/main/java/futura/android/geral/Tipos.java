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
}
