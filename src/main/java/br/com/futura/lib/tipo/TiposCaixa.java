package br.com.futura.lib.tipo;

/**
 * Tipos do caixa, gravados pelo ordinal.
 */
public class TiposCaixa
{
   public enum TipoMovimento
   {
      ENTRADA, SAIDA
   }
}
