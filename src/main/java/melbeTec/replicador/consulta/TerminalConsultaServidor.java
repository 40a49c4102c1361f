/*
 * Checks on the server whether a company already has a terminal with a given code; both numbers go
 * straight into the filter.
 */
package melbeTec.replicador.consulta;

import futura.android.replicador.br.base.ReplicadorBaseCmd;

/**
 * The server's terminals of a company with a given code: an empty result means the code is free.
 */
public class TerminalConsultaServidor extends BaseConsultaServidor
{
   private int mEmpresaId;
   private int mCodTerminal;

   public TerminalConsultaServidor()
   {
      addCampo("ID", ReplicadorBaseCmd.FormatTipo.INTEGER);
      addCampo("COD_TERMINAL", ReplicadorBaseCmd.FormatTipo.INTEGER);
   }

   public void setEmpresaId(int pEmpresaId)
   {
      mEmpresaId = pEmpresaId;
   }

   public void setCodTerminal(int pCodTerminal)
   {
      mCodTerminal = pCodTerminal;
   }

   @Override
   protected String getSQL()
   {
      return "SELECT ID, COD_TERMINAL FROM TERMINAL";
   }

   @Override
   protected String getFiltro()
   {
      // E.g. company 3 and code 12 give FK_EMPRESA = 3 AND COD_TERMINAL = 12.
      return "FK_EMPRESA = " + mEmpresaId + " AND COD_TERMINAL = " + mCodTerminal;
   }

   @Override
   public void limparFiltro()
   {
      // Only the terminal code resets to 0; the company id stays for the next check.
      mCodTerminal = 0;
   }
}
