/*
 * Work-schedule picker. show starts a HorarioConsultaServidor query and, on success, passes the
 * resulting rows to exibirHorario, which lists each row's DESCRICAO in a single-choice
 * AlertDialog. Choosing an item parses that row's ID and hands it to onGetHorario. A reported
 * query error, or an exception while building the dialog, goes to onErro instead.
 */
package br.com.renlavio.ponto.Dialog.replicacao;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import androidx.appcompat.app.AlertDialog;

import br.com.renlavio.ponto.R;
import br.com.renlavio.ponto.replicador.HorarioConsultaServidor;

import melbeTec.replicador.core.ReplicadorSincronoRunnable;

import java.util.ArrayList;
import java.util.HashMap;

public class HorarioDialog {

   public interface Listener {
      void onGetHorario(int pHorarioId);

      void onErro(Exception e);
   }

   /**
    * Exceptions thrown while setting up or starting the query reach the caller rather than onErro.
    */
   public static void show(final Activity pActivity, final Listener pListener) throws Exception {
      final HorarioConsultaServidor aHorarioConsulta = new HorarioConsultaServidor();
      aHorarioConsulta.setActivity(pActivity);
      aHorarioConsulta.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
         @Override
         public void OnSucesso() {
            try {
               exibirHorario(pActivity, aHorarioConsulta.getResultado(), pListener);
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
      aHorarioConsulta.consultar();
   }

   private static void exibirHorario(Activity pActivity
         , final ArrayList<HashMap<String, String>> pRegistros
         , final Listener pListener) {
      final ArrayList<String> aItems = new ArrayList<>();
      // Items follow record order, so the clicked position indexes the same record in pRegistros.
      for (int i = 0; i < pRegistros.size(); i++) {
         final HashMap<String, String> aMap = pRegistros.get(i);

         final String aDesc = aMap.get("DESCRICAO");

         // A row without DESCRICAO adds a null item to the list.
         aItems.add(aDesc);
      }
      final AlertDialog.Builder builderSingle = new AlertDialog.Builder(pActivity);
      builderSingle.setTitle(R.string.selecione_horario);
      final ListAdapter aAdapter = new ArrayAdapter<>(pActivity, android.R.layout.select_dialog_singlechoice, aItems);
      // A checked index of -1 means nothing starts selected. A tap dismisses the dialog before
      // reporting the choice.
      builderSingle.setSingleChoiceItems(aAdapter, -1, new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface pDialog, int pWhich) {
            pDialog.dismiss();
            final HashMap<String, String> aMap = pRegistros.get(pWhich);
            final String aId = aMap.get("ID");
            // ID must be a decimal integer string, otherwise Integer.valueOf throws
            // NumberFormatException.
            pListener.onGetHorario(Integer.valueOf(aId));
         }
      });
      builderSingle.create().show();
   }
}
