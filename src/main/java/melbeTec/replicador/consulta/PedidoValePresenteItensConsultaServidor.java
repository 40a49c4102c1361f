/*
 * Looks up gift cards by code on the server: each addFiltro call adds one quoted code, and
 * getFiltro folds them all into an IN list.
 */
package melbeTec.replicador.consulta;

import futura.android.replicador.br.base.ReplicadorBaseCmd;

import java.util.ArrayList;

/**
 * The server's gift cards with the given codes: code, validity, status and value.
 */
public class PedidoValePresenteItensConsultaServidor extends BaseConsultaServidor
{
   private final ArrayList<String> mCodigos = new ArrayList<>();

   public PedidoValePresenteItensConsultaServidor()
   {
      addCampo("CODIGO", ReplicadorBaseCmd.FormatTipo.STRING);
      addCampo("DATA_VALIDADE", ReplicadorBaseCmd.FormatTipo.STRING);
      addCampo("STATUS", ReplicadorBaseCmd.FormatTipo.INTEGER);
      addCampo("VALOR", ReplicadorBaseCmd.FormatTipo.STRING);
   }

   public void addFiltro(String pCodigo)
   {
      // Embedded quotes are doubled before wrapping, so A'1 becomes 'A''1' in the SQL.
      mCodigos.add("'" + pCodigo.replace("'", "''") + "'");
   }

   @Override
   protected String getSQL()
   {
      return "SELECT CODIGO, DATA_VALIDADE, STATUS, VALOR FROM VALE_PRESENTE_ITEM";
   }

   @Override
   protected String getFiltro()
   {
      // Codes appear in the order they were added, e.g. A and B give CODIGO IN ('A', 'B').
      return "CODIGO IN (" + String.join(", ", mCodigos) + ")";
   }

   @Override
   public void limparFiltro()
   {
      // Empties the code list so a reused query does not carry over the last search.
      mCodigos.clear();
   }
}
