/*
 * Displays the register being closed, fetching the CaixaFechamento from the host activity on each
 * use instead of holding it. onStart shows when the register was opened while the closing is not
 * yet confirmed; exibirResultadoCaixa, called by the host, replaces that text with the entries,
 * exits and balance formatted as currency.
 */
package melbeTec.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.com.futura.genericmodel.R;

import futura.android.util.br.Formatadores;

import melbeTec.model.pedido.CaixaFechamento;

/**
 * The register being closed: its opening, and after the confirmation its entries, exits and
 * balance.
 */
public class CaixaFechamentoFrag extends Fragment
{
   public interface Listener
   {
      CaixaFechamento onGetCaixaFechamento();
   }

   private TextView mResultado;

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
   {
      View view = inflater.inflate(R.layout.fragment_caixa_fechamento, container, false);
      mResultado = view.findViewById(R.id.CaixaFechamentoFrag_tvResultado);
      return view;
   }

   /** The activity's closing exists only once its onCreate has run. */
   @Override
   public void onStart()
   {
      super.onStart();
      // The host activity must implement Listener or the cast throws ClassCastException; a null
      // closing leaves the text as the layout set it.
      CaixaFechamento fechamento = ((Listener) requireActivity()).onGetCaixaFechamento();
      if (fechamento != null && !fechamento.isConfirmado())
         mResultado.setText(getString(R.string.caixa_aberto_em, fechamento.getCaixa().getId(),
               Formatadores.getInstance().formatadorDataHora().format(fechamento.getCaixa().getData_hora_abertura())));
   }

   public void exibirResultadoCaixa()
   {
      CaixaFechamento fechamento = ((Listener) requireActivity()).onGetCaixaFechamento();
      Formatadores formato = Formatadores.getInstance();
      // No null check here, so the host must call this only once its closing exists, as after the
      // confirmation.
      mResultado.setText(getString(R.string.resultado_caixa, formato.formataMoeda(fechamento.getEntradas()),
            formato.formataMoeda(fechamento.getSaidas()), formato.formataMoeda(fechamento.getSaldo())));
   }
}
