/*
 * Checks the gift-card products of an order before it is closed. execute loads the order and
 * collects the items whose product has a vale_presente row. It then asks for one card code per
 * unit through a dialog and queries the server for those codes, rejecting expired cards, cards not
 * in stock and cards whose value differs from the item price. The steps are chained through the
 * OnValePresenteStep built in execute, and any failure reaches onError instead of onSucesso.
 * Activity, order and listeners live in fields of the singleton, so a new execute call replaces
 * the state of a run still waiting on a dialog or reply.
 */
package melbeTec.valepresente;

import android.app.Activity;
import android.database.Cursor;

import br.com.futura.genericmodel.R;

import futura.android.application.br.ApplicationContext;
import futura.android.application.br.ExceptionRes;
import futura.android.basedados.br.BaseDados;
import futura.android.geral.Tipos;
import futura.android.util.br.Formatadores;

import melbeTec.bd.pedido.PedidoDB;
import melbeTec.bd.pedido.dialog.ValePresenteCodigoDialog;
import melbeTec.model.geral.Parametros;
import melbeTec.model.pedido.Pedido;
import melbeTec.model.pedido.PedidoItem;
import melbeTec.replicador.consulta.PedidoValePresenteItensConsultaServidor;
import melbeTec.replicador.core.ReplicadorSincronoRunnable;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ValePresente {
    /**
     * Static, so every instance shares it; each execute call sets it, and the dialogs and server
     * query of later steps read it.
     */
    private static Activity mActivity;
    private static Pedido mPedido;
    /**
     * Caller's callback for the current run; it receives either the final list of coded items or
     * an error message.
     */
    private OnValePresente mListener = null;

    /**
     * Built anew by each execute call; the asynchronous dialog and server callbacks call it to
     * move on to the next step.
     */
    private OnValePresenteStep mListenerStep = null;

    /////////////////////////////////////////////////////////
    // singleton
    private static ValePresente mInstance;
    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static ValePresente getInstance()
    {
        if(mInstance == null)
        {
            mInstance = new ValePresente();
        }

        return mInstance;
    }
    /////////////////////////////////////////////////////////

    public interface OnValePresente {
        void onSucesso(ArrayList<ValePresenteItemParcelable> pValePresenteItens);
        void onError(String pMensagem);
    }

    public interface OnValePresenteCodigo {
        void onSetCodigo();
        void onCancel();
    }

    public interface OnValePresenteStep {
        void onStep2(ArrayList<HashMap<String, String>> pValePresenteId);
        void onStep3(ArrayList<ValePresenteItemParcelable> pValePresenteCodigoTmp);
        void onStep4(ArrayList<ValePresenteItemParcelable> pValePresenteCodigoTmp);
    }

    /**
     * Entry point. When orders are settled with the FUTURA_SERVER type, nothing is checked and
     * onSucesso gets null instead of a list, so callers must handle null. Otherwise the order is
     * loaded and the step chain starts. An exception thrown before the first dialog, for example
     * while loading the order, is reported through onError.
     */
    public void execute(Activity pActivity, Integer pPedidoId, OnValePresente pListener)
    {
        if(Parametros.getInstace().getTipoPedidoBaixa() ==  Tipos.PedidoBaixaTipo.FUTURA_SERVER)
        {
            if (pListener != null)
                pListener.onSucesso(null);
            return;
        }

        try {
            mListener = pListener;
            mActivity = pActivity;

            carregarPedido(pPedidoId);

            // Each step catches its own exceptions because it runs later, from a dialog or server
            // callback, outside the try block of execute.
            mListenerStep = new OnValePresenteStep() {
                @Override
                public void onStep2(ArrayList<HashMap<String, String>> pValePresenteId) {
                    try {
                        validarValePresenteServidor(pValePresenteId, new ArrayList<ValePresenteItemParcelable>());
                    }
                    catch (Exception pException)
                    {
                        if (mListener != null)
                            mListener.onError(pException.getMessage());
                    }
                }

                @Override
                public void onStep3(ArrayList<ValePresenteItemParcelable> pValePresenteCodigoTmp) {
                    try {
                        consultarValePresenteItemServidor(pValePresenteCodigoTmp);
                    }
                    catch (Exception pException)
                    {
                        if (mListener != null)
                            mListener.onError(pException.getMessage());
                    }
                }

                @Override
                public void onStep4(ArrayList<ValePresenteItemParcelable> pValePresenteCodigoTmp) {
                    try {
                        inserirValoresDosProdutos(pValePresenteCodigoTmp);
                    }
                    catch (Exception pException)
                    {
                        if (mListener != null)
                            mListener.onError(pException.getMessage());
                    }
                }
            };

            validarValePresente(mListenerStep);
        }
        catch (Exception pException)
        {
            if (mListener != null)
                mListener.onError(pException.getMessage());
        }
    }

    /**
     * Last step: passes the coded items to the caller. The list is empty when the order has no
     * gift-card products.
     */
    private void inserirValoresDosProdutos(ArrayList<ValePresenteItemParcelable> pValePresenteItens)
    {
        mListener.onSucesso(pValePresenteItens);
    }

    /**
     * Sends every collected code as a filter in a single server query. On reply, each returned row
     * is matched by CODIGO against the collected items, and the first failed check throws, ending
     * the run with onError. Step 4 runs only when every row passes.
     */
    private void consultarValePresenteItemServidor(final ArrayList<ValePresenteItemParcelable> pValePresenteCodigo)
    {
        final PedidoValePresenteItensConsultaServidor consulta = new PedidoValePresenteItensConsultaServidor();
        consulta.setActivity(mActivity);

        for (ValePresenteItemParcelable pValePresenteCodigoItem : pValePresenteCodigo) {
            consulta.addFiltro(pValePresenteCodigoItem.getCodigo());
        }

        consulta.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
            @Override
            public void OnSucesso() {
                try {
                    ArrayList<HashMap<String, String>> map = consulta.getResultado();

                    for (int i = 0; i < map.size(); i++) {
                        for (ValePresenteItemParcelable pValePresenteItem : pValePresenteCodigo) {
                            if (pValePresenteItem.getCodigo().equals(map.get(i).get("CODIGO"))) {
                                // DATA_VALIDADE is converted to a date string and parsed to
                                // milliseconds; the card counts as expired once the current time
                                // is past it.
                                if (new Date(System.currentTimeMillis()).getTime() >
                                        Date.parse(Formatadores.getInstance().formataDataSqliteStringToDate(map.get(i).get("DATA_VALIDADE")))) {
                                    throw new ExceptionRes(R.string.codigo_x_ja_expirou, pValePresenteItem.getCodigo());
                                }
                            }

                            // STATUS is used as an ordinal index into ValePresenteStatus, so "0"
                            // means EM_ESTOQUE. A card being sold must still be in stock, so
                            // VENDIDO or UTILIZADO is rejected with the status text in the
                            // message.
                            if (pValePresenteItem.getCodigo().equals(map.get(i).get("CODIGO")) &&
                                    ValePresenteStatus.values()[Integer.valueOf(map.get(i).get("STATUS"))] != ValePresenteStatus.EM_ESTOQUE)
                            {
                                throw new ExceptionRes(R.string.codigo_x_ja_foi_y, pValePresenteItem.getCodigo(),
                                        ValePresenteStatus.values()[Integer.valueOf(map.get(i).get("STATUS"))].toString());
                            }

                            // VALOR may use a comma as decimal separator, e.g. "25,50" becomes
                            // 25.5f, and it must equal the item price exactly as a float.
                            if (pValePresenteItem.getCodigo().equals(map.get(i).get("CODIGO")) &&
                                    pValePresenteItem.getValor() !=  Float.valueOf(map.get(i).get("VALOR").replace(",", ".")).floatValue())
                            {
                                throw new ExceptionRes(R.string.valor_cupom_nao_corresponde_valor_venda);
                            }
                        }
                    }


                    mListenerStep.onStep4(pValePresenteCodigo);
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

        // With no codes there is nothing to query, so the chain goes straight to step 4 with the
        // empty list.
        if(pValePresenteCodigo.size() != 0)
            consulta.consultar();
        else
            mListenerStep.onStep4(pValePresenteCodigo);
    }

    public void validarValePresentePagamento()
    {

    }
    /**
     * Fills a new Pedido from the local database; it replaces the static order that
     * validarValePresente reads.
     */
    private void carregarPedido(Integer pPedidoId) throws Exception
    {
        mPedido = new Pedido();
        PedidoDB.getInstance().getPedido(pPedidoId, mPedido);
    }

    /**
     * Step 1: builds one map per order item whose product is a gift card, holding price, ids,
     * description and quantity as strings for the dialog step. Items with no vale_presente row are
     * skipped. An exception for one item is reported through onError, but the loop goes on and
     * step 2 still runs with the items gathered so far.
     */
    public void validarValePresente(OnValePresenteStep pWorkflow)
    {
        ArrayList<HashMap<String, String>> valePresenteMap = new ArrayList<>();

        for(PedidoItem pPedidoItem : mPedido.getPedidoItens())
        {
            try {
                Integer valePresenteId = ValePresenteUtils.getValePresenteId(pPedidoItem.getProdutoInteger());

                if (valePresenteId == null)
                    continue;

                HashMap<String, String> map = new HashMap<>();
                map.put("PRECO", pPedidoItem.getUnitValor().toString());
                map.put("VALE_PRESENTE_ID", String.valueOf(valePresenteId));
                map.put("PRODUTO_ID", String.valueOf(pPedidoItem.getProdutoInteger()));
                map.put("PRODUTO_DESCRICAO", pPedidoItem.getProdutoDescricao());
                map.put("PEDIDO_ITEM_ID", pPedidoItem.getId().toString());
                map.put("PEDIDO_ITEM_QUANTIDADE", String.valueOf(pPedidoItem.getQuantidade()));
                // QUANTIDADE is the counter that step 2 lowers for each entered code, while
                // PEDIDO_ITEM_QUANTIDADE keeps the original count.
                map.put("QUANTIDADE", pPedidoItem.getQuantidade().toString());

                valePresenteMap.add(map);
            }
            catch (Exception pException)
            {
                if(mListener != null)
                    mListener.onError(pException.getMessage());
            }
        }

        pWorkflow.onStep2(valePresenteMap);
    }

    /**
     * Step 2, re-entered once per entered code. While entries remain, it opens a dialog for the
     * last entry in the list. When the list is empty, every unit has a code and step 3 starts with
     * the collected items. Both lists are changed in place across these calls.
     */
    public void validarValePresenteServidor(final ArrayList<HashMap<String, String>> pValePresenteIds, final ArrayList<ValePresenteItemParcelable> pValePresenteCodigoTmp)
    {
        if (pValePresenteIds.size() == 0)
        {
            mListenerStep.onStep3(pValePresenteCodigoTmp);
        }
        else
        {
            for (int i = pValePresenteIds.size()-1; i>=0; i--)
            {
                try {
                    final int finalX = i;
                    // each code entered consumes one unit of the item and asks again for the remaining ones
                    ValePresenteCodigoDialog.show(mActivity, Integer.valueOf(pValePresenteIds.get(finalX).get("PRODUTO_ID")), pValePresenteIds.get(finalX).get("PRODUTO_DESCRICAO"), new ValePresenteCodigoDialog.ProdutoCodigoValePresenteListener() {
                        @Override
                        public void onSetCodigo(final String pCodigo, final Date pDate) {
                            ValePresenteItemParcelable item = new ValePresenteItemParcelable();

                            item.setCodigo(pCodigo);
                            item.setDataValidade(pDate);
                            item.setValePresenteId(Integer.valueOf(pValePresenteIds.get(finalX).get("VALE_PRESENTE_ID")));
                            item.setProdutoId(Integer.valueOf(pValePresenteIds.get(finalX).get("PRODUTO_ID")));
                            // This price, parsed from the PRECO string, is what step 3 compares
                            // with the server's VALOR.
                            item.setValor(Float.valueOf(pValePresenteIds.get(finalX).get("PRECO")));
                            item.setPedidoItemId(Integer.valueOf(pValePresenteIds.get(finalX).get("PEDIDO_ITEM_ID")));

                            pValePresenteCodigoTmp.add(item);

                            // The quantity counts down by one per code. "3" is read as 3.0 and
                            // stored back as "2.0", then "1.0"; at 1 the entry is removed, so
                            // three dialogs are shown for that item.
                            if(Float.valueOf(pValePresenteIds.get(finalX).get("QUANTIDADE")) == 1) {
                                pValePresenteIds.remove(finalX);
                            }
                            else
                            {
                                String quantidade = String.valueOf(Float.valueOf(pValePresenteIds.get(finalX).get("QUANTIDADE")) - 1);
                                pValePresenteIds.get(finalX).remove("QUANTIDADE");
                                pValePresenteIds.get(finalX).put("QUANTIDADE", quantidade);
                            }

                            validarValePresenteServidor(pValePresenteIds, pValePresenteCodigoTmp);
                        }
                    });
                }
                catch (Exception pException)
                {
                    mListener.onError(pException.getMessage());
                }
                // One code is asked at a time: the answer asks for the next one.
                break;
            }
        }
    }

    public static class ValePresenteUtils
    {
        /**
         * Returns the _id of the first vale_presente row linked to the product, or null when the
         * product is not a gift card. The finally block closes the cursor on every path.
         */
        public static Integer getValePresenteId(Integer pProdutoId) throws Exception
        {
            String sql =
                    "select _id from vale_presente where fk_produto = ? ";


            Cursor cur = BaseDados.getInstance().select(sql, new String[] {String.valueOf(pProdutoId)});

            try
            {
                if(cur != null && cur.moveToFirst())
                {
                    return cur.getInt(cur.getColumnIndex("_id"));
                }
            }
            finally
            {
                if (cur != null) cur.close();
            }

            return null;
        }

        /**
         * Returns the valor of the first tabela_preco row for the product, or null when there is
         * none.
         */
        public static Float getValorProduto(Integer pProdutoId, Integer pTabelaId) throws Exception
        {
            String sql =
                    "select valor from tabela_preco where fk_produto = ? ";


            Cursor cur = BaseDados.getInstance().select(sql, new String[] {String.valueOf(pProdutoId)});

            if(cur != null && cur.moveToFirst())
            {
                return cur.getFloat(cur.getColumnIndex("valor"));
            }

            return null;
        }
    }

    /**
     * Status
     */
    public enum ValePresenteStatus
    {
        /**
         * Declaration order matters: the server's STATUS number is read as the ordinal of these
         * constants.
         */
        EM_ESTOQUE(R.string.em_estoque),
        VENDIDO(R.string.vendido),
        UTILIZADO(R.string.utilizado);

        private int mText;

        ValePresenteStatus(int pText)
        {
            mText = pText;
        }

        /**
         * Returns the localized text of the resource, which is used in the rejection messages.
         */
        @Override
        public String toString()
        {
            return ApplicationContext.get().getString(mText);
        }
    }


}
