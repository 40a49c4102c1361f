/*
 * Fetches the company's current accounts from the server through a replication query, lists their
 * descriptions in a dialog and passes the chosen row's ID to the listener. The dialog is built
 * only in the success callback, after execute has run the query. A failure string is wrapped in an
 * Exception and sent to onErro instead.
 */
package melbeTec.dialog;

import android.app.Activity;
import android.app.AlertDialog;

import br.com.futura.genericmodel.R;
import br.com.futura.lib.tipo.TiposComum;

import com.embarcadero.javaandroid.TJSONArray;

import melbeTec.replicador.controle.ControleReplicacaoGetRegistros;
import melbeTec.replicador.core.ReplicadorSincronoRunnable;

/**
 * Lists the company's current accounts on the server and answers the chosen one.
 */
public class ContaCorrenteDialog
{
   public interface Listener
   {
      void onGetContaCorrente(int pContaCorrenteId);

      void onErro(Exception pExcessao);
   }

   public static void show(final Activity pActivity, int pEmpresaId, TiposComum.CobrancaTipo pCobrancaTipo, final Listener pListener)
   {
      final ControleReplicacaoGetRegistros getRegistros = new ControleReplicacaoGetRegistros();
      // The company id is an int, so concatenating it puts only digits into the SQL; ordering by
      // DESCRICAO makes the list read alphabetically.
      getRegistros.setSQL("SELECT ID, DESCRICAO FROM CONTA_CORRENTE WHERE FK_EMPRESA = " + pEmpresaId + " ORDER BY DESCRICAO");
      getRegistros.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada()
      {
         @Override
         public void OnSucesso()
         {
            final TJSONArray contas = getRegistros.getResult();
            // Names and JSON rows share indexes, so the position the user taps maps straight back
            // to the same object for its ID, e.g. tapping the third name reads ID from row 2.
            String[] nomes = new String[contas.size()];
            for (int i = 0; i < contas.size(); i++)
               nomes[i] = contas.getAsJsonObject(i).getString("DESCRICAO");
            new AlertDialog.Builder(pActivity)
                  .setTitle(pCobrancaTipo.toString())
                  .setItems(nomes, (dialog, which) -> pListener.onGetContaCorrente(contas.getAsJsonObject(which).getInt("ID")))
                  .show();
         }

         @Override
         public void OnErro(String pErro)
         {
            pListener.onErro(new Exception(pErro));
         }
      });
      getRegistros.execute(pActivity);
   }
}
