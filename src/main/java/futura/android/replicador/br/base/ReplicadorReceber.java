/*
 * Keeps the local copies of the server's tables current: each pass makes sure a connection exists,
 * then reloads every table that the base constants list as received, and reports the pass's
 * outcome as a status. Each table is fetched with one query and written in a transaction of its
 * own, so tables committed earlier in a pass stay even if a later one fails. A synchronous
 * configuration runs a single pass, and any other configuration repeats until cancelled.
 */
package futura.android.replicador.br.base;

import android.os.Handler;
import android.util.Log;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.TJSONObject;

import futura.android.application.br.ApplicationContext;
import futura.android.br.R;
import futura.android.replicador.br.controle.ReplicadorConfig.ReplicadorTipo;
import futura.android.replicador.br.controle.ReplicadorStatus.ReplicadorStatusTipos;
import futura.android.util.br.FuncoesUteis;

/**
 * Brings the server's rows of the tables the base receives (TabelasAReceber) into the local base.
 * In asynchronous mode it repeats every minute until cancelled.
 */
public class ReplicadorReceber extends ReplicadorBaseCmd
{
   /** The tt_table_name of the controle_replicacao row that marks a finished full load. */
   public static String getReplicacaoTotalFinaliza()
   {
      return "FINALIZADA";
   }

   public ReplicadorReceber(Handler handler)
   {
      super(handler);
   }

   @Override
   protected void Execute()
   {
      boolean sincrona = RestConfig.TipoEnvio == ReplicadorTipo.SINCRONO;
      while (!getCancelar())
      {
         try
         {
            // Short-circuit: Conectar runs only when the test fails, and if both fail the pass
            // skips every table.
            if (!TestConexao() && !Conectar())
               SetErro(0, R.string.impossivel_conectar_um_minuto, ReplicadorStatusTipos.DESCONECTADO);
            else
            {
               // Null or blank names are skipped, and names are trimmed before going into the
               // query.
               for (String tabela : bd.getDbConstante().TabelasAReceber())
                  if (tabela != null && !tabela.trim().isEmpty())
                     ReceberTabela(tabela.trim());
               SetErro(0, R.string.registros_recebidos_sucesso, ReplicadorStatusTipos.SUCESSO);
            }
         }
         catch (Exception e)
         {
            // Any exception, including one from a table midway, ends the pass, and the remaining
            // tables wait for the next one.
            Log.e("[ReplicadorReceber]", "Receber", e);
            SetErro(0, ApplicationContext.get().getString(R.string.erro_receber_registros) + ": " + FuncoesUteis.getExceptionMessage(e), ReplicadorStatusTipos.ERRO, true);
         }

         // Synchronous mode cancels itself so the loop exits after one pass; otherwise it waits 60
         // * 1000 = 60,000 ms.
         if (sincrona)
            setCancelar(true);
         else
            TempoEspera(60 * 1000);
      }
   }

   /** Every server row of the table replaces the local one with its key. */
   protected void ReceberTabela(String pTabela) throws DBXException
   {
      DSProxy.TfOtr_ServerMethodsUnit.GetRegistrosReturns retorno = RestMethods.GetRegistros("select * from " + pTabela);
      // The server's errors are raised before the transaction starts, so no local row is touched.
      if (!retorno.returnValue)
         throw new DBXException(retorno.pErros);

      bd.StartTransaction();
      try
      {
         // A null result counts as zero rows, and the empty transaction still commits.
         for (int i = 0; retorno.pResult != null && i < retorno.pResult.size(); i++)
         {
            TJSONObject registro = retorno.pResult.getAsJsonObject(i);
            // The server's ID goes in as the value for the local _id column; a row without ID
            // passes an empty string.
            ReceberInsertItem(pTabela, registro, "_id", registro.has("ID") ? registro.getString("ID") : "");
         }
         bd.CommitTransaction();
      }
      catch (DBXException e)
      {
         // A DBXException undoes every row of this table written so far, then reaches Execute's
         // catch.
         bd.RollbackTransaction();
         throw e;
      }
   }
}
