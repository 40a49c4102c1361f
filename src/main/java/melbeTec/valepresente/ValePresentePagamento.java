/*
 * Validates a gift-card payment. execute requires exactly one gift-card payment item with a
 * positive value, shows a dialog for its code, then queries the server for that code. The reply is
 * checked for expiry, for a card never sold, for a card already used and for a value different
 * from the payment item. A card that passes goes to onSucesso as a parcelable holding the code and
 * the order id. Activity, payment and the chosen item are static fields shared by the dialog and
 * server callbacks, so a new execute call overwrites them.
 */
package melbeTec.valepresente;

import android.app.Activity;

import br.com.futura.genericmodel.R;
import br.com.futura.lib.tipo.TiposComum;

import futura.android.application.br.ExceptionRes;
import futura.android.util.br.Formatadores;

import melbeTec.bd.pedido.dialog.ValePresenteCodigoPagamentoDialog;
import melbeTec.model.pedido.Pagamento;
import melbeTec.replicador.consulta.PedidoValePresenteItensConsultaServidor;
import melbeTec.replicador.core.ReplicadorSincronoRunnable;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ValePresentePagamento {
    private static Activity mActivity;
    private static Pagamento mPagamento;
    /**
     * The gift-card payment item chosen by execute; its value is compared with the card's value
     * from the server.
     */
    private static Pagamento.PagamentoItem mPagamentoValePresente;
    private OnValePresentePagamento mListener = null;

    //////////////////////////////////////////////////////
    // singleton
    private static ValePresentePagamento mInstance;

    public static ValePresentePagamento getInstance()
    {
        if(mInstance == null)
        {
            mInstance = new ValePresentePagamento();
        }

        return mInstance;
    }
    //////////////////////////////////////////////////////

    public interface OnValePresentePagamento 
    {
        void onSucesso(ValePresentePagamentoParcelable pValePresentePagamento);
        void onError(String pMensagem);
    }

    public ValePresentePagamento() {
    }

    /**
     * Counts the gift-card payment items with a value above zero and keeps the last one found.
     * With none, onSucesso gets null; with two or more, the run ends with onError; with exactly
     * one, the code dialog opens. Errors while counting happen before the try block and reach the
     * caller as exceptions.
     */
    public void execute(Activity pActivity, Pagamento pPagamento, OnValePresentePagamento pListener) throws Exception
    {
        int valePresenteContador = 0;

        for(int i = 0 ; i < pPagamento.getPagamentoItemCount(); i++)
        {
            if(pPagamento.getPagamentoItem(i).getTipoPagamento().getTipo() == TiposComum.TipoPgto.VALEPRESENTE)
            {
                if(pPagamento.getPagamentoItem(i).getValor() > 0) {
                    mPagamentoValePresente = pPagamento.getPagamentoItem(i);
                    valePresenteContador ++;
                }
            }
        }

        try {
            mPagamento = pPagamento;
            mListener = pListener;
            mActivity = pActivity;

            if (valePresenteContador == 0) {
                pListener.onSucesso(null);
            }
            else if(valePresenteContador > 1)
            {
                throw new ExceptionRes(R.string.validacao_forma_pagamento_vale_presente);
            }
            else
                showValePresenteCodigo();
        }
        catch (Exception pException)
        {
            if (mListener != null)
                mListener.onError(pException.getMessage());
        }
    }

    public void showValePresenteCodigo()
    {
        // The entered code is uppercased before the query, so the later CODIGO comparisons use the
        // upper-case form.
        ValePresenteCodigoPagamentoDialog.show(mActivity, "Insira o código do vale presente", new ValePresenteCodigoPagamentoDialog.ProdutoCodigoValePresentePagamentoListener() {
            @Override
            public void onSetCodigo(String pCodigo) {
                consultarServidor(pCodigo.toUpperCase());
            }
        });
    }

    /**
     * Queries the server for the single code. The reply rows are checked in order, and the first
     * failed check throws, ending the run with onError.
     */
    public void consultarServidor(final String pCodigo)
    {
        final PedidoValePresenteItensConsultaServidor consulta = new PedidoValePresenteItensConsultaServidor();
        consulta.setActivity(mActivity);
        consulta.addFiltro(pCodigo);

        consulta.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
            @Override
            public void OnSucesso() {
                try {
                    ArrayList<HashMap<String, String>> map = consulta.getResultado();

                    for (int i = 0; i < map.size(); i++) {

                        if(pCodigo.equals(map.get(i).get("CODIGO")))
                        {
                            if(new Date(System.currentTimeMillis()).getTime() > Date.parse(Formatadores.getInstance().formataDataSqliteStringToDate(map.get(i).get("DATA_VALIDADE"))))
                            {
                                throw new ExceptionRes(R.string.codigo_x_ja_expirou, pCodigo);
                            }
                        }

                        // Unlike the sale check, a payment needs a card that was sold: EM_ESTOQUE
                        // (ordinal 0) and UTILIZADO are rejected, so only VENDIDO passes.
                        if(pCodigo.equals(map.get(i).get("CODIGO")) &&
                                ValePresente.ValePresenteStatus.values()[Integer.valueOf(map.get(i).get("STATUS"))] == ValePresente.ValePresenteStatus.EM_ESTOQUE)
                        {
                            throw new ExceptionRes(R.string.codigo_x_nao_vendido, pCodigo);
                        }

                        if(pCodigo.equals(map.get(i).get("CODIGO")) &&
                                ValePresente.ValePresenteStatus.values()[Integer.valueOf(map.get(i).get("STATUS"))] == ValePresente.ValePresenteStatus.UTILIZADO)
                        {
                            throw new ExceptionRes(R.string.codigo_x_ja_foi_y, pCodigo,
                                    ValePresente.ValePresenteStatus.values()[Integer.valueOf(map.get(i).get("STATUS"))].toString());
                        }

                        // The payment item's value must equal VALOR exactly, after a comma decimal
                        // separator is turned into a dot, e.g. "50,00" gives 50.0f.
                        if(pCodigo.equals(map.get(i).get("CODIGO")) &&
                                mPagamentoValePresente.getValor() !=  Float.valueOf(map.get(i).get("VALOR").replace(",", ".")).floatValue())
                        {
                            throw new ExceptionRes(R.string.valor_informado_pagamento_diferente_vale_presente);
                        }
                    }

                    // An empty reply means the server does not know the code.
                    if(map.size() == 0)
                    {
                        throw new ExceptionRes(R.string.vale_presente_nao_encontrado_codigo_x, pCodigo);
                    }
                    else
                    {
                        // Only the code and the order id go back to the caller.
                        ValePresentePagamentoParcelable vale = new ValePresentePagamentoParcelable();

                        vale.setCodigo(pCodigo);
                        vale.setPedidoId(mPagamento.getPedido().getId());

                        mListener.onSucesso(vale);
                    }
                } catch (Exception pException) {
                    if (mListener != null)
                        mListener.onError(pException.getMessage());
                }
            }

            @Override
            public void OnErro(String pMensagem) {
                if (mListener != null)
                    mListener.onError(pMensagem);
            }
        });

        consulta.consultar();
    }

}
