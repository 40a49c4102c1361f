/*
 * Enums for registration records; each is stored by its ordinal, so reordering or inserting a
 * constant changes what numbers already saved mean.
 */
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

   public enum CadastroStatusAprovacao
   {
      APROVADO, PRE_CADASTRO, REPROVADO
   }

   public enum CadastroTipoVendedor
   {
      INTERNO, EXTERNO
   }

   public enum RepHorarioStatus
   {
      ATIVO, INATIVO
   }
}
