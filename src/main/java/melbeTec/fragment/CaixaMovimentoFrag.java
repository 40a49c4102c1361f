package melbeTec.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import br.com.futura.genericmodel.R;
import br.com.futura.lib.tipo.TiposCaixa;

import futura.android.util.br.Formatadores;

import melbeTec.model.pedido.CaixaMovimento;

/**
 * The form of a cash movement: entry or exit, amount and description, written into the
 * activity's CaixaMovimento as they are typed.
 */
public class CaixaMovimentoFrag extends Fragment
{
   public interface Listener
   {
      CaixaMovimento onGetCaixaMovimento();
   }

   private boolean mLigado;

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
   {
      return inflater.inflate(R.layout.fragment_caixa_movimento, container, false);
   }

   /** The activity's movement exists only once its onCreate has run: the form is bound at the first start. */
   @Override
   public void onStart()
   {
      super.onStart();
      final CaixaMovimento movimento = ((Listener) requireActivity()).onGetCaixaMovimento();
      if (mLigado || movimento == null)
         return;
      mLigado = true;
      View view = requireView();
      RadioGroup tipo = view.findViewById(R.id.CaixaMovimentoFrag_rgTipo);
      tipo.check(movimento.getTipo() == TiposCaixa.TipoMovimento.ENTRADA ? R.id.CaixaMovimentoFrag_rbEntrada : R.id.CaixaMovimentoFrag_rbSaida);
      tipo.setOnCheckedChangeListener((grupo, id) ->
            movimento.setTipo(id == R.id.CaixaMovimentoFrag_rbEntrada ? TiposCaixa.TipoMovimento.ENTRADA : TiposCaixa.TipoMovimento.SAIDA));
      EditText valor = view.findViewById(R.id.CaixaMovimentoFrag_etValor);
      valor.addTextChangedListener(new Texto()
      {
         @Override
         public void afterTextChanged(Editable s)
         {
            movimento.setValor(s.toString().trim().isEmpty() ? 0 : Formatadores.getInstance().FloatValueOf(s.toString()));
         }
      });
      EditText historico = view.findViewById(R.id.CaixaMovimentoFrag_etHistorico);
      historico.setText(movimento.getHistorico());
      historico.addTextChangedListener(new Texto()
      {
         @Override
         public void afterTextChanged(Editable s)
         {
            movimento.setHistorico(s.toString());
         }
      });
   }

   /** A TextWatcher that only hears the text after each change (the payment form uses it too). */
   abstract static class Texto implements TextWatcher
   {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after)
      {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count)
      {
      }
   }
}
