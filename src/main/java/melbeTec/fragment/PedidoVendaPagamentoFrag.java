/*
 * Binds the host's Pagamento to a payment form: the order total as currency, then one decimal
 * field per payment item whose edits write straight into that item. Binding happens in onStart,
 * not onCreateView, because the Pagamento comes from the host activity, and mLigado keeps later
 * starts from adding the fields a second time.
 */
package melbeTec.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.com.futura.genericmodel.R;

import futura.android.util.br.Formatadores;

import melbeTec.model.pedido.Pagamento;

/**
 * The order's total and one value field per payment type, written into the activity's Pagamento
 * as they are typed.
 */
public class PedidoVendaPagamentoFrag extends Fragment
{
   public interface Listener
   {
      Pagamento onGetPagamento();
   }

   /**
    * Set once the fields are added and never cleared for this fragment instance, so returning from
    * the background keeps the values already typed.
    */
   private boolean mLigado;

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
   {
      return inflater.inflate(R.layout.fragment_venda_pagamento, container, false);
   }

   /** The activity's payment exists only once its onCreate has run: the form is bound at the first start. */
   @Override
   public void onStart()
   {
      super.onStart();
      Pagamento pagamento = ((Listener) requireActivity()).onGetPagamento();
      if (mLigado || pagamento == null)
         return;
      mLigado = true;
      View view = requireView();
      ((TextView) view.findViewById(R.id.PedidoVendaPagamentoFrag_tvTotal)).setText(
            getString(R.string.total_pedido_x, Formatadores.getInstance().formataMoeda(pagamento.getPedido().getTotal())));
      LinearLayout itens = view.findViewById(R.id.PedidoVendaPagamentoFrag_llItens);
      // Each payment item gets its own field, labelled by its payment type's description in the
      // hint.
      for (int i = 0; i < pagamento.getPagamentoItemCount(); i++)
      {
         final Pagamento.PagamentoItem item = pagamento.getPagamentoItem(i);
         EditText valor = new EditText(requireContext());
         valor.setHint(item.getTipoPagamento().getDescricao());
         valor.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
         // Only a positive value is pre-filled, so unpaid types show the hint instead of 0.0; e.g.
         // 25.5 appears as "25.5".
         if (item.getValor() > 0)
            valor.setText(String.valueOf(item.getValor()));
         valor.addTextChangedListener(new CaixaMovimentoFrag.Texto()
         {
            @Override
            public void afterTextChanged(Editable s)
            {
               // A blank field sets the item to 0, so clearing a field clears that payment;
               // otherwise the shared formatter parses the text.
               item.setValor(s.toString().trim().isEmpty() ? 0 : Formatadores.getInstance().FloatValueOf(s.toString()));
            }
         });
         itens.addView(valor);
      }
   }
}
