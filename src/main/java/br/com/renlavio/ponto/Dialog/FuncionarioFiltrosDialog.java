package br.com.renlavio.ponto.Dialog;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import br.com.renlavio.ponto.ConsultaDB.FuncionarioPontoConsultaDB;
import br.com.renlavio.ponto.R;

import futura.android.basedados.br.sistema.BaseConsulta;
import futura.android.consulta.dinamica.br.DinamicaConsultaView;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import melbeTec.dialog.FiltrosDialog;

public class FuncionarioFiltrosDialog extends FiltrosDialog implements View.OnClickListener, DinamicaConsultaView.DinamicaConsultaResult {

   /**
    * Holds the selected toggle. setStatus(int) is the only code that writes mStatus, and it stays
    * null until a click, loadFiltro or limparFiltro matches a toggle id.
    */
   private static class CamposEspecificosFuncionarioPonto extends CamposEspecificos {
      private SituacaoCodigo mStatus;
   }

   /**
    * Binds each status value to its toggle view id and to the drawables used when that toggle is
    * selected and when it is not.
    */
   private enum SituacaoCodigo {
      TODOS(SituacaoCodigotipo.TODOS, R.id.DialogFuncionarioPonto_Todos, R.drawable.shape_status_selecionado_left, R.drawable.shape_status_deselecionado_left),
      NAO_CADASTRADO(SituacaoCodigotipo.NAO_CADASTRADO, R.id.DialogFuncionarioPonto_NaoCadastrado, R.drawable.shape_status_selecionado_mid, R.drawable.shape_status_deselecionado_mid),
      JA_CADASTRADO(SituacaoCodigotipo.CADASTRADO, R.id.DialogFuncionarioPonto_Cadastrado, R.drawable.shape_status_selecionado_right, R.drawable.shape_status_deselecionado_right);

      private final SituacaoCodigotipo mSituacao;
      private final int mViewId;
      private final int mSrcSelecionado;
      private final int mSrcDeselecionado;

      SituacaoCodigo(SituacaoCodigotipo pSituacao, int pViewId, int pSrcSelecionado, int pSrcDeselecionado) {
         mSituacao = pSituacao;
         mViewId = pViewId;
         mSrcSelecionado = pSrcSelecionado;
         mSrcDeselecionado = pSrcDeselecionado;
      }
   }

   /**
    * Public status type stored in the query through setTipoSenha. SituacaoCodigo maps it to and
    * from the toggle views.
    */
   public enum SituacaoCodigotipo {
      TODOS,
      NAO_CADASTRADO, CADASTRADO
   }

   public FuncionarioFiltrosDialog(Activity pActivity, FiltrosDialogListener pFiltrosDialogListener
         , BaseConsulta pConsulta, View pViewFiltro) {
      super(pActivity, pFiltrosDialogListener, pConsulta, pViewFiltro, R.layout.dialog_funcionario_ponto
            , new CamposEspecificosFuncionarioPonto());
      // One listener serves all toggles. setStatus(int) works out which toggle was clicked from
      // the view id.
      final View.OnClickListener aListenerServidor = new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            setStatus(v.getId());
         }
      };
      for (int i = 0; i < SituacaoCodigo.values().length; i++) {
         final SituacaoCodigo aStatus = SituacaoCodigo.values()[i];
         findViewById(aStatus.mViewId).setOnClickListener(aListenerServidor);
      }
      // Runs after the listeners are attached, so the dialog opens showing the query's stored
      // search text and status.
      loadFiltro();
   }

   @Override
   public void OnResult(Object pObjeto, Integer pId) {
      //NA
   }

   @Override
   protected void loadFiltro() {
      super.loadFiltro();
      try {
         setPesquisa(getFuncionarioConsultaDB().getSearchFiltroView());
         // If no toggle maps to the stored type, no toggle is selected and mStatus keeps its
         // previous value. Any failure is shown to the user as an error message.
         setStatus(getFuncionarioConsultaDB().getTipoSenha());
      } catch (Exception e) {
         MensagemView.show(getActivity(), FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
      }
   }

   @Override
   protected void setFiltro() {
      try {
         getFuncionarioConsultaDB().setSearchFiltroView(getPesquisa());
         // If mStatus was never set, this line throws. The exception is only printed, so mListener
         // is not notified.
         getFuncionarioConsultaDB().setTipoSenha(getCamposEspecificosFuncionarioPonto().mStatus.mSituacao);

         if (mListener != null)
            mListener.onSetFiltro();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Requires mConsulta to be a FuncionarioPontoConsultaDB. Otherwise the cast throws
    * ClassCastException, which loadFiltro and setFiltro catch.
    */
   private FuncionarioPontoConsultaDB getFuncionarioConsultaDB() {
      return ((FuncionarioPontoConsultaDB) mConsulta);
   }

   @Override
   protected void limparFiltro() {
      super.limparFiltro();
      getCampos().clear();
      try {
         setStatus(SituacaoCodigo.TODOS.mViewId);
      } catch (Exception e) {
         Log.e(getClass().getSimpleName(), "limparFiltro", e);
      }
   }

   @Override
   public void onClick(View v) {
      super.onClick(v);
   }

   @Override
   public boolean isSearchViewVisible() {
      return true;
   }

   private CamposEspecificosFuncionarioPonto getCamposEspecificosFuncionarioPonto() {
      return (CamposEspecificosFuncionarioPonto) getCampos().getCamposEspecificos();
   }

   @Override
   protected void onSetCamposEspecificos() {
      // Expects mStatus to be set already, because its view id is re-applied to the toggles.
      setStatus(getCamposEspecificosFuncionarioPonto().mStatus.mViewId);
   }

   /**
    * Compares each toggle's view id with pStatusViewId. The matching toggle is stored in mStatus
    * and gets its selected background; every other toggle gets its unselected background and the
    * inverse text colour. An id that matches none, such as an unrelated view, deselects all three
    * and leaves mStatus unchanged.
    */
   private void setStatus(int pStatusViewId) {
      for (int i = 0; i < SituacaoCodigo.values().length; i++) {
         final SituacaoCodigo aSituacaoCodigo = SituacaoCodigo.values()[i];
         final TextView aTextView = ((TextView) findViewById(aSituacaoCodigo.mViewId));
         if (aSituacaoCodigo.mViewId == pStatusViewId) {
            getCamposEspecificosFuncionarioPonto().mStatus = aSituacaoCodigo;
            aTextView.setBackgroundResource(aSituacaoCodigo.mSrcSelecionado);
            aTextView.setTextColor(getColor(R.attr.colorPrimary));
         } else {
            aTextView.setBackgroundResource(aSituacaoCodigo.mSrcDeselecionado);
            aTextView.setTextColor(getColor(android.R.attr.textColorPrimaryInverse));
         }
      }
   }

   /**
    * Finds the toggle for a stored type and selects it through its view id. Each type belongs to
    * exactly one value, so at most one call is made.
    */
   private void setStatus(SituacaoCodigotipo pSituacaoCodigotipo) {
      for (int i = 0; i < SituacaoCodigo.values().length; i++) {
         final SituacaoCodigo aSituacaoCodigo = SituacaoCodigo.values()[i];
         if (aSituacaoCodigo.mSituacao == pSituacaoCodigotipo)
            setStatus(aSituacaoCodigo.mViewId);
      }
   }

   @Override
   protected Campo[] onGetCamposComum() {
      // Returns an empty array, so this dialog contributes no common fields.
      return new Campo[0];
   }
}
