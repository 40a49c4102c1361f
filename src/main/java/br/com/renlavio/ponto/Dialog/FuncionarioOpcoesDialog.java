/*
 * Options menu for one employee. show stores the name, id, facial-recognition flags and listener
 * in static fields, then runs a CustomAsyncTask whose onPostExecute constructs the dialog. The
 * constructor reads those fields to inflate the submenu, wire the four option rows and set their
 * visibility, then shows an AlertDialog titled with the employee name. A click reports the row's
 * view id to the listener and dismisses the dialog.
 */
package br.com.renlavio.ponto.Dialog;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import br.com.renlavio.ponto.R;

import melbeTec.utils.CustomAsyncTask;

public class FuncionarioOpcoesDialog implements View.OnClickListener {

   /**
    * This state is static and shared. Each show call overwrites it and the constructor reads it,
    * so the constructor depends on show having set mActivity first.
    */
   private static FuncionarioOpcoesDialog mInstance;
   private static Activity mActivity;
   private static View mView;
   private AlertDialog mDialog;
   /**
    * Default title, used only until show replaces it.
    */
   private static String mFuncionarioNome = "Opções";
   private static int mFuncionarioID;
   private static Listener mListener;
   private static boolean mReconFacial;
   private static boolean mContemFotosReconFacial;

   public static void show(Activity pActivity, String pFuncionarioNome, int pFuncionarioID, boolean pReconFacial, boolean pContemFotosReconFacial, Listener pListener) {

      mActivity = pActivity;
      mListener = pListener;
      mFuncionarioNome = pFuncionarioNome;
      mFuncionarioID = pFuncionarioID;
      mReconFacial = pReconFacial;
      mContemFotosReconFacial = pContemFotosReconFacial;

      // doInBackground is empty, so the dialog is only built in onPostExecute. Errors are passed
      // to Listener.onErro.
      CustomAsyncTask.execute(pActivity, "", new CustomAsyncTask.CustomAsyncTaskListener() {

         public void doInBackground() throws Exception {
         }

         public void onPostExecute() throws Exception {
            mInstance = new FuncionarioOpcoesDialog();
         }

         public void onPreExecute() {
         }

         public void onSucesso() {
         }

         public void onErro(Exception e) {
            mListener.onErro(e);
         }

      });

   }

   public FuncionarioOpcoesDialog() {

      final LayoutInflater aInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      mView = aInflater.inflate(R.layout.dialog_funcionario_opcoes_submenu, null);
      mView.findViewById(R.id.DialogFuncionarioOpcoes_LytCadastroCodigoCartao).setOnClickListener(this);
      mView.findViewById(R.id.DialogFuncionarioOpcoes_LytCadastroSenhaBatida).setOnClickListener(this);
      mView.findViewById(R.id.DialogFuncionarioOpcoes_LytCadastroEnviarServidor).setOnClickListener(this);
      mView.findViewById(R.id.DialogFuncionarioOpcoes_LytCadastroReconFacial).setOnClickListener(this);
      // The send-to-server row appears only when the id is zero or less. For example, id 0 shows
      // it and id 12 hides it.
      mView.findViewById(R.id.DialogFuncionarioOpcoes_LytCadastroEnviarServidor).setVisibility(mFuncionarioID > 0 ? View.GONE: View.VISIBLE);

      // When facial photos already exist, the row's label switches to the re-registration text.
      if (mContemFotosReconFacial)
         ((TextView) mView.findViewById(R.id.DialogFuncionarioOpcoes_TxtCadastroReconFacial)).setText(R.string.recadastro_rec_facial);
      // The facial row is hidden whenever recognition is off, whatever its label says.
      mView.findViewById(R.id.DialogFuncionarioOpcoes_LytCadastroReconFacial).setVisibility(mReconFacial ? View.VISIBLE: View.GONE);

      showInternal();
      
   }

   private void showInternal() {
      final AlertDialog.Builder aDialogBuilder = new AlertDialog.Builder(mActivity);
      aDialogBuilder.setTitle(mFuncionarioNome);
      aDialogBuilder.setView(mView);
      mDialog = aDialogBuilder.create();
      mDialog.show();
   }

   /**
    * Passes the id of the clicked row, one of the four layout ids wired in the constructor, so
    * callers branch on R.id values.
    */
   public void onClick(View v) {
      mListener.onGetFuncionarioOpcao(v.getId());
      mDialog.dismiss();
   }
   
   public interface Listener {
      void onGetFuncionarioOpcao(int pItemResId);

      /**
       * Receives failures from the async task that builds the dialog.
       */
      void onErro(Exception e);
   }

}
