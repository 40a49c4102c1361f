package br.com.futura.lib.tipo;

/**
 * Tipos dos cadastros, gravados pelo ordinal.
 */
public class TiposCadastro
{
   public enum CadastroStatus
   {
      ATIVO, INATIVO
   }

   public enum CadastroFisicoJuridico
   {
      FISICO, JURIDICO
   }

   public enum RepHorarioStatus
   {
      ATIVO, INATIVO
   }
}
