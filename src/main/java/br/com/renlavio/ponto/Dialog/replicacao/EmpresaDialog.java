/*
 * Company picker. show starts an EmpresaConsultaServidor query and, on success, passes the
 * resulting rows to exibirEmpresa, which lists them in a single-choice AlertDialog. Each row is a
 * map keyed by column name, and the chosen row's ID is parsed to an int and handed to
 * onGetEmpresa. A reported query error, or an exception while building the dialog, goes to onErro
 * instead.
 */
package br.com.renlavio.ponto.Dialog.replicacao;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import androidx.appcompat.app.AlertDialog;

import br.com.renlavio.ponto.R;
import br.com.renlavio.ponto.replicador.EmpresaConsultaServidor;

import melbeTec.replicador.core.ReplicadorSincronoRunnable;

import java.util.ArrayList;
import java.util.HashMap;

public class EmpresaDialog {

   public interface Listener {
      void onGetEmpresa(int pEmpresaId);

      void onErro(Exception e);
   }

   /**
    * Exceptions thrown while setting up or starting the query propagate to the caller, not to
    * onErro.
    */
   public static void show(final Activity pActivity, final Listener pListener) throws Exception {
      final EmpresaConsultaServidor aEmpresaConsulta = new EmpresaConsultaServidor();
      aEmpresaConsulta.setActivity(pActivity);
      aEmpresaConsulta.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
         @Override
         public void OnSucesso() {
            try {
               exibirEmpresa(pActivity, aEmpresaConsulta.getResultado(), pListener);
            } catch (Exception e) {
               pListener.onErro(e);
            }
         }

         @Override
         public void OnErro(String pMensagemErro) {
            // Wraps the error text in an Exception so the listener receives a single error type.
            pListener.onErro(new Exception(pMensagemErro));
         }

      });
      aEmpresaConsulta.consultar();
   }

   private static void exibirEmpresa(Activity pActivity
         , final ArrayList<HashMap<String, String>> pRegistros
         , final Listener pListener) {
      final ArrayList<String> aItems = new ArrayList<>();
      // Labels are built in record order, so a list position is also the index into pRegistros
      // used on click.
      for (int i = 0; i < pRegistros.size(); i++) {
         final HashMap<String, String> aMap = pRegistros.get(i);

         final String aDesc = aMap.get("FANTASIA");
         final String aDesc2 = aMap.get("CNPJ_CPF");

         // The label is CNPJ_CPF, a space, then FANTASIA. For example, values "A" and "B" give "A
         // B", and a missing key prints as "null".
         aItems.add(aDesc2 + " " + aDesc);
      }
      final AlertDialog.Builder builderSingle = new AlertDialog.Builder(pActivity);
      builderSingle.setTitle(R.string.selecione_empresa);
      final ListAdapter aAdapter = new ArrayAdapter<>(pActivity, android.R.layout.select_dialog_singlechoice, aItems);
      // A checked index of -1 means no item starts selected. Tapping an item closes the dialog
      // immediately.
      builderSingle.setSingleChoiceItems(aAdapter, -1, new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface pDialog, int pWhich) {
            pDialog.dismiss();
            final HashMap<String, String> aMap = pRegistros.get(pWhich);
            final String aId = aMap.get("ID");
            // ID must be a decimal integer string, otherwise Integer.valueOf throws
            // NumberFormatException.
            pListener.onGetEmpresa(Integer.valueOf(aId));
         }
      });
      builderSingle.create().show();
   }
}
