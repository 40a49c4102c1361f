/*
 * Runs a chain of replication steps through TaskQueue, one step per server query, and each step
 * stores its rows before starting the next. Before a server row is loaded into a record, the
 * columns that the local table has and the row lacks are filled from the local row with the same
 * id. When the queue reports success, the optional OnInfoEmpresa listener is told. AdminControl
 * sets that listener before it calls getAllData, so the callback is in place when the queue ends.
 */
package br.com.renlavio.ponto.Admin;

import android.app.Activity;
import android.database.Cursor;
import android.util.Log;

import br.com.renlavio.ponto.Application.FuturaMobilePontoApplication;
import br.com.renlavio.ponto.Cadastro.CadastroFuncionarioReconFacial;
import br.com.renlavio.ponto.Cadastro.CadastroPontoEmpresa;
import br.com.renlavio.ponto.Cadastro.CadastroPontoEndereco;
import br.com.renlavio.ponto.Cadastro.CadastroPontoFuncionario;
import br.com.renlavio.ponto.Cadastro.Email;
import br.com.renlavio.ponto.Cadastro.Repn;
import br.com.renlavio.ponto.constantes.ConstantesPonto;
import br.com.renlavio.ponto.replicador.ControleReplicacaoGetRegistros;
import br.com.renlavio.ponto.replicador.core.ReplicadorSincronoRunnable;

import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONNull;
import com.embarcadero.javaandroid.TJSONNumber;
import com.embarcadero.javaandroid.TJSONObject;
import com.embarcadero.javaandroid.TJSONString;

import futura.android.application.br.ApplicationContext;
import futura.android.application.br.MobileApp;
import futura.android.basedados.br.BaseDados;
import futura.android.basedados.br.orm.ORMTable;
import futura.android.basedados.br.sistema.BaseCadastro;
import futura.android.util.br.InfoUtility;

import melbeTec.utils.TaskQueue;

/**
 * Pulls the REP's data from the server into the local tables, in the order their keys need:
 * companies, their addresses, mail accounts, this device's REP, employees and their faces. Each
 * row is stored with loadFromJSON and saved without a change row; then the screen is told.
 */
public class RegistroUpdater
{
   /** Told when the company data was refreshed. */
   public interface OnInfoEmpresa
   {
      /**
       * Called from the queue's success callback after the last step, so the screen can reload the
       * REP it shows.
       */
      void onInfoEmpresa();
   }

   /** Makes a new local record for one server row. */
   private interface Registro
   {
      /**
       * Each call must return a fresh instance, because every server row is loaded into its own
       * record and saved from it.
       */
      BaseCadastro novo();
   }

   private final Activity mActivity;
   /**
    * Optional; when it is null, nobody is told that the load ended.
    */
   private OnInfoEmpresa mOnInfoEmpresa;

   public RegistroUpdater(Activity activity)
   {
      mActivity = activity;
   }

   public void setOnInfoEmpresa(OnInfoEmpresa onInfoEmpresa)
   {
      mOnInfoEmpresa = onInfoEmpresa;
   }

   public void getAllData()
   {
      // The serial is read once, before any step runs, and is then placed into the REP query.
      String serial = new InfoUtility(ApplicationContext.get()).getDeviceSerieNumber();
      // Repn comes after the company, address and mail steps because its fk_ fields load those
      // records by id. Doubling single quotes keeps a serial that contains an apostrophe inside
      // the SQL string literal that replaces :SERIAL.
      TaskQueue.executeTaskQueue(new TaskQueue.Listener()
            {
               @Override
               public void onErro(Exception ex)
               {
                  // Errors are only logged here; the OnInfoEmpresa listener is not told.
                  Log.e("RegistroUpdater", "getAllData", ex);
               }

               @Override
               public void onSucesso()
               {
                  // The null check covers a caller that never called setOnInfoEmpresa.
                  if (mOnInfoEmpresa != null)
                     mOnInfoEmpresa.onInfoEmpresa();
               }
            },
            receber(ConstantesPonto.SQL_SELECT_EMPRESA, CadastroPontoEmpresa::new),
            receber(ConstantesPonto.SQL_SELECT_END_EMPRESA, CadastroPontoEndereco::new),
            receber(ConstantesPonto.SQL_SELECT_EMAIL, Email::new),
            receber(ConstantesPonto.SQL_SELECT_REP.replace(":SERIAL", serial.replace("'", "''")), Repn::new),
            receber(ConstantesPonto.SQL_SELECT_FUNCIONARIO_CADASTRO, CadastroPontoFuncionario::new),
            receber(ConstantesPonto.SQL_SELECT_FUNCIONARIO_CADASTRO_RECON_FACIAL, CadastroFuncionarioReconFacial::new));
   }

   /**
    * The local columns the server does not send (the device's own settings, the log flag) keep the
    * local row's values, so that the row loads whole.
    */
   private static void completarComLocal(String pTabela, TJSONObject pRow) throws Exception
   {
      BaseDados bd = BaseDados.getInstance();
      // Looks up the local row by the server row's ID.
      Cursor local = bd.select("select * from " + pTabela + " where _id = ?", new String[]{pRow.getString("ID")});
      // Walks every column the local table defines, so the JSON ends with one key for each local
      // column.
      for (String coluna : bd.fieldNames(pTabela))
      {
         // Columns the server already sent are left as sent, and the server's id counts as the
         // local _id.
         if (pRow.has(coluna) || (coluna.equals("_id") && pRow.has("id")))
            continue;
         // When the cursor lacks the column, or there is no cursor, the index is -1, and the
         // column becomes a JSON null.
         int indice = local == null ? -1 : local.getColumnIndex(coluna);
         // Integer values are copied as numbers, so a local 1 becomes TJSONNumber 1; every other
         // type, reals included, is copied as its string.
         if (indice < 0 || local.isNull(indice))
            pRow.addPairs(coluna, new TJSONNull());
         else if (local.getType(indice) == Cursor.FIELD_TYPE_INTEGER)
            pRow.addPairs(coluna, new TJSONNumber(local.getLong(indice)));
         else
            pRow.addPairs(coluna, new TJSONString(local.getString(indice)));
      }
      // The cursor is closed only after every column has been read, since all the values come from
      // it.
      if (local != null)
         local.close();
   }

   /** One step: the rows of the query, each stored as a new record; a row that fails is skipped. */
   private TaskQueue.Task receber(final String pSQL, final Registro pRegistro)
   {
      return new TaskQueue.Task()
      {
         @Override
         public void onExecute()
         {
            // Each run makes its own replication control, so each step keeps its own query and
            // results.
            final ControleReplicacaoGetRegistros registros = new ControleReplicacaoGetRegistros();
            registros.setSQL(pSQL);
            registros.setConfig(((FuturaMobilePontoApplication) MobileApp.getInstance()).getConfig());
            // Errors are not shown on screen; a failure comes back through OnErro.
            registros.setShowError(false);
            // Kept because inside the callback below, this refers to the callback and not to the
            // task.
            final TaskQueue.Task task = this;
            registros.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada()
            {
               @Override
               public void OnSucesso()
               {
                  TJSONArray rows = registros.getRegistros().pResult;
                  // A null result counts as no rows, and the step still moves on.
                  for (int i = 0; rows != null && i < rows.size(); i++)
                  {
                     try
                     {
                        TJSONObject row = rows.getAsJsonObject(i);
                        BaseCadastro registro = pRegistro.novo();
                        // The table name comes from the record class's ORMTable annotation; for
                        // example, a CadastroPontoEmpresa gives cadastro_empresa_ponto.
                        completarComLocal(registro.getClass().getAnnotation(ORMTable.class).TableName(), row);
                        registro.loadFromJSON(row);
                        registro.Save(false);
                     }
                     catch (Exception ex)
                     {
                        // A bad row is logged and skipped, so one failure does not stop the rest
                        // of the step.
                        Log.d("RegistroUpdater", "registro ignorado: " + ex.getMessage());
                     }
                  }
                  // Runs only after every row has been handled, so the next table starts once this
                  // one is stored.
                  task.runNextTask();
               }

               @Override
               public void OnErro(String pMensagem)
               {
                  // Only logged; runNextTask is not called on this path.
                  Log.e("RegistroUpdater", pMensagem);
               }
            });
            registros.execute();
         }
      };
   }
}
