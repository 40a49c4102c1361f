/*
 * Runs the payment step of a sales order. A static execute call records the caller and its
 * listener, then opens this screen with the order id and the accepted payment types. On first
 * creation the screen builds a Pagamento and runs two server queries whose results fill in the
 * consumer client id and the crediário record; a restored screen reuses the saved Pagamento and
 * skips the queries. Saving chains asynchronous steps in this order: gift-card payment,
 * validation, gift-card check, optional account generation through three dialogs, optional
 * exchange/return order choice, then persisting. The result goes back to the caller's listener
 * once per launch, guarded by a flag on the caller's intent, and the screen then closes.
 */
package melbeTec.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import br.com.futura.genericmodel.R;
import br.com.futura.lib.tipo.TiposComum;

import com.embarcadero.javaandroid.JSONValueType;
import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONNumber;
import com.embarcadero.javaandroid.TJSONObject;
import com.embarcadero.javaandroid.TJSONValue;

import futura.android.consulta.dinamica.br.DinamicaConsultaView;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import melbeTec.dialog.CobrancaTipoDialog;
import melbeTec.dialog.ContaCorrenteDialog;
import melbeTec.dialog.PedidosTrocaDevolucaoDialog;
import melbeTec.fragment.PedidoVendaPagamentoFrag;
import melbeTec.model.pedido.FaturaPrazo;
import melbeTec.model.pedido.Pagamento;
import melbeTec.parcelable.PagamentoParcelable;
import melbeTec.replicador.controle.ControleReplicacaoGetRegistrosSQL;
import melbeTec.replicador.core.ReplicadorSincronoRunnable;
import melbeTec.valepresente.ValePresente;
import melbeTec.valepresente.ValePresenteItemParcelable;
import melbeTec.valepresente.ValePresentePagamento;
import melbeTec.valepresente.ValePresentePagamentoParcelable;

import java.util.ArrayList;

public class PedidoVendaPagamentoView extends BaseActivity implements PedidoVendaPagamentoFrag.Listener {

    private static final String PEDIDO_ID_EXTRA_NAME = "pedido_id";
    private static final String TIPOS_SUPORTADOS_EXTRA_NAME = "tipos_suportados";

    private static final String PEDIDO_PAGAMENTO_EXTRA_PARCELABLE = "pedido_pagamento_extra_parcelable";
    /**
     * Boolean extra kept on the launching activity's intent, not on this screen's, so
     * callSucessEvent can tell whether this launch has already reported its result.
     */
    private static final String PEDIDO_PAGAMENTO_EXTRA_EXECUTOU = "pedido_pagamento_extra_executou";
    /**
     * Action of the intent that carries the result fields from salvar to callSucessEvent; the
     * shown code uses that intent only as a container for extras.
     */
    private static final String PEDIDO_PAGAMENTO_INTENT_FILTER = "pedido_pagamento_intent_filter";

    /**
     * Static so the newly started instance can reach the listener and activity given to execute;
     * they keep the last values until execute is called again.
     */
    private static PagamentoListener mPagamentoListener;
    private static Activity mActivity;

    private static final String SQL_CONSULTA_PARAMETROS = "SELECT FK_CLIENTE FROM PARAMETROS";
    private static final String SQL_CONSULTA_CONVENIO = "SELECT " +
            "TRABALHO_DEMITIDO, EMPRESA_CONVENIADA, FK_EMPREGO " +
            "FROM CADASTRO_CREDIARIO " +
            "WHERE FK_CADASTRO = :FK_CADASTRO";
    /**
     * Declaration order matters: getSQLConsultaServidor() builds the SQL list in ordinal order and
     * the result parsers index the server's answer by ordinal, so PARAMETROS is entry 0 and
     * CONVENIO entry 1. A new constant needs a case in the switch, or building the list throws.
     */
    private enum SqlConsultaServidor {
        PARAMETROS, CONVENIO
    }

    private Pagamento mPagamento;

    private static final String OBJECT_PAGAMENTO = "object_pagamento";

    /**
     * Resets the caller's done flag before starting, so callSucessEvent can report once for this
     * launch; the listener and activity replace any left from an earlier launch.
     */
    public static void execute(Activity pActivity, int pPedidoId, ArrayList<TiposComum.TipoPgto> pTiposSuportados, PagamentoListener pPagamentoListener) {
        mPagamentoListener = pPagamentoListener;
        mActivity = pActivity;
        mActivity.getIntent().putExtra(PEDIDO_PAGAMENTO_EXTRA_EXECUTOU, false);

        Intent it = new Intent(mActivity, PedidoVendaPagamentoView.class);
        it.putExtra(PEDIDO_ID_EXTRA_NAME, pPedidoId);
        it.putExtra(TIPOS_SUPORTADOS_EXTRA_NAME, pTiposSuportados);
        mActivity.startActivity(it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FuncoesUteis.setViewScreen(this, R.layout.activity_venda_pagamento_view, FuncoesUteis.getOrientation(this));
        FuncoesUteis.setToolbar(this, R.drawable.ic_pagamento);

        try {
            if(hasSavedInstance()) {
                // The Pagamento stored by onSaveObjects is taken back here; if none comes back, a
                // fresh one is built below.
                mPagamento = (Pagamento) popObject(OBJECT_PAGAMENTO);
            }

            if(mPagamento == null) {
                // A missing id extra gives 0; the types list is the Serializable extra written by
                // execute.
                int pedidoID = getIntent().getIntExtra(PEDIDO_ID_EXTRA_NAME, 0);

                @SuppressWarnings("unchecked") ArrayList<TiposComum.TipoPgto> tiposSuportados = (ArrayList<TiposComum.TipoPgto>) getIntent().getSerializableExtra(TIPOS_SUPORTADOS_EXTRA_NAME);

                mPagamento = new Pagamento(pedidoID, tiposSuportados);
            }

            consultarServidor();
        } catch (Exception pExcessao) {
            // Any failure here, including building the query list, shows the error and closes the
            // screen.
            exibirErroFinishActivity(pExcessao);
        }
    }

    private void consultarServidor() throws Exception {
        // Skipped when restoring from saved state, so the two queries run only on first creation.
        if(hasSavedInstance()) {
            return;
        }

        final ControleReplicacaoGetRegistrosSQL getRegistrosSQL = new ControleReplicacaoGetRegistrosSQL();
        getRegistrosSQL.setSQLs(getSQLConsultaServidor());
        // A failure reported through OnErro, or thrown while parsing in OnSucesso, also closes the
        // screen through exibirErroFinishActivity.
        getRegistrosSQL.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
            @Override
            public void OnSucesso() {
                try {
                    TJSONArray registros = getRegistrosSQL.getResult();
                    // Both values are set only inside this callback, once the server has answered.
                    mPagamento.setClienteConsumidorID(getClienteConsumidorID(registros));
                    mPagamento.setCadastroCrediario(getCadastroCrediario(registros));
                } catch (Exception e) {
                    exibirErroFinishActivity(e);
                }
            }

            @Override
            public void OnErro(String pErro) {
                exibirErroFinishActivity(new Exception(pErro));
            }
        });
        getRegistrosSQL.execute(PedidoVendaPagamentoView.this);
    }

    private ArrayList<String> getSQLConsultaServidor() throws Exception {
        ArrayList<String> sqls = new ArrayList<>();
        // values() is in declaration order, so each SQL's list position equals its constant's
        // ordinal.
        for (int i = 0; i < SqlConsultaServidor.values().length; i++) {
            sqls.add(getSQLConsultaServidor(SqlConsultaServidor.values()[i]));
        }
        return sqls;
    }

    private String getSQLConsultaServidor(SqlConsultaServidor pSqlConsultaServidor) throws Exception {
        switch (pSqlConsultaServidor) {
            case PARAMETROS:
                return SQL_CONSULTA_PARAMETROS;
            case CONVENIO:
                // The placeholder becomes the order's cadastro id as literal text; for example
                // cadastro 42 gives "WHERE FK_CADASTRO = 42".
                return SQL_CONSULTA_CONVENIO.replaceAll(":FK_CADASTRO", String.valueOf(mPagamento.getPedido().getCadastro()));
            default:
                // Reached only by a constant that has no case above.
                throw new Exception("Consulta não implementada.");
        }
    }

    /**
     * Reads FK_CLIENTE from the first row of the PARAMETROS result; a numeric value is returned as
     * int, e.g. 15 gives 15, while any other type, such as JSON null, gives 0.
     */
    private int getClienteConsumidorID(TJSONArray pRegistros) {
        TJSONObject parametrosSQL = pRegistros.getAsJsonObject(SqlConsultaServidor.PARAMETROS.ordinal());
        TJSONArray parametros = parametrosSQL.getJSONArray("resultado");
        TJSONObject registro = parametros.getAsJsonObject(0);
        TJSONValue value = registro.get("FK_CLIENTE").value;

        if (value.getJsonValueType() == JSONValueType.JSONNumber) {
            return ((TJSONNumber) value).getValue().intValue();
        } else {
            return 0;
        }
    }

    /**
     * Returns null when the query found no CADASTRO_CREDIARIO row for the client; otherwise only
     * the first row is used.
     */
    private Pagamento.CadastroCrediario getCadastroCrediario(TJSONArray pRegistros) {
        TJSONObject convenioSQL = pRegistros.getAsJsonObject(SqlConsultaServidor.CONVENIO.ordinal());
        TJSONArray convenio = convenioSQL.getJSONArray("resultado");
        if (convenio.size() == 0) {
            return null;
        }

        Pagamento.CadastroCrediario cadastroCrediario = new Pagamento.CadastroCrediario();
        TJSONObject objCadastroCrediario = convenio.getAsJsonObject(0);

        // Each column is applied only when it is not JSON null, so null columns leave that field
        // of CadastroCrediario unset; text flags are true only for "S" in either case, e.g. "N"
        // gives false.
        if (objCadastroCrediario.get("TRABALHO_DEMITIDO").value.getJsonValueType() != JSONValueType.JSONNull)
            cadastroCrediario.setDemitido(objCadastroCrediario.getString("TRABALHO_DEMITIDO").equalsIgnoreCase("S"));

        if (objCadastroCrediario.get("EMPRESA_CONVENIADA").value.getJsonValueType() != JSONValueType.JSONNull)
            cadastroCrediario.setConvenio(objCadastroCrediario.getString("EMPRESA_CONVENIADA").equalsIgnoreCase("S"));

        if (objCadastroCrediario.get("FK_EMPREGO").value.getJsonValueType() != JSONValueType.JSONNull)
            cadastroCrediario.setEmpregoID(objCadastroCrediario.getInt("FK_EMPREGO"));

        return cadastroCrediario;
    }

    @Override
    protected void onPause() {
        FuncoesUteis.setAnimacaoFecharActivity(this);
        super.onPause();
    }

    @Override
    protected void onSaveObjects() {
        // Read back by popObject in onCreate, which lets a restored screen skip the server
        // queries.
        putObject(OBJECT_PAGAMENTO, mPagamento);
        super.onSaveObjects();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_cadastro, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        try {
            // Only the save item acts; every item, handled or not, is reported as consumed because
            // the method returns true.
            if (id == R.id.menu_cadastro_salvar) {
                // Gift-card payment runs first; salvar starts only from its success callback, and
                // its error is shown as a warning while the screen stays open.
                ValePresentePagamento.getInstance().execute(this, mPagamento, new ValePresentePagamento.OnValePresentePagamento() {
                    @Override
                    public void onSucesso(ValePresentePagamentoParcelable pValePresentePagamentoParcelable) {
                        try {
                            salvar(pValePresentePagamentoParcelable);
                        } catch (Exception e) {
                            // A checked failure from salvar, such as validar rejecting the
                            // payment, is rethrown unchecked keeping only its message.
                            throw new RuntimeException(e.getMessage());
                        }
                    }

                    @Override
                    public void onError(String pErro) {
                        MensagemView.show(PedidoVendaPagamentoView.this, pErro, MensagemView.MensageTipo.AVISO);
                    }
                });
            }
        } catch (Exception pExcessao) {
            MensagemView.show(this, FuncoesUteis.getExceptionMessage(pExcessao), MensagemView.MensageTipo.ERRO);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Leaving needs confirmation: the default back behaviour runs only from the confirming
        // button, and the other choice has a null listener, so declining does nothing here.
        FuncoesUteis.Confirmacao(R.string.Cancelar, R.string.cancelar_pagamento_confirmacao, this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PedidoVendaPagamentoView.super.onBackPressed();
            }
        }, null);
    }

    private void salvar(final ValePresentePagamentoParcelable pValePresentePagamentoParcelable) throws Exception {
        // validar runs before any gift-card check or dialog; if it throws, nothing else in the
        // chain starts.
        mPagamento.validar();

        //Verifica os vales presente do pedido antes de concluir o pagamento.
        ValePresente.OnValePresente onValePresente = new ValePresente.OnValePresente() {
            @Override
            public void onSucesso(ArrayList<ValePresenteItemParcelable> pValePresenteItemParcelable) {
                // A non-null item means one payment needs an account generated, which inserts the
                // gerarConta dialogs before the exchange/return step.
                final Pagamento.PagamentoItem pagamentoItemGerarConta = mPagamento.getPagamentoItemGerarConta();

                final PagamentoParcelable pagamentoParcelable = new PagamentoParcelable();
                // This intent only carries the result fields to callSucessEvent; the
                // PagamentoParcelable put into it starts empty and is filled later by gerarConta
                // and setTrocaDevolucao.
                final Intent intent = new Intent(PEDIDO_PAGAMENTO_INTENT_FILTER);
                intent.putParcelableArrayListExtra("vale_presente_item_parcelable", pValePresenteItemParcelable);
                intent.putExtra("vale_presente_pagamento_parcelable", pValePresentePagamentoParcelable);
                intent.putExtra(PEDIDO_PAGAMENTO_EXTRA_PARCELABLE, pagamentoParcelable);

                if(pagamentoItemGerarConta != null) {
                    // gerarConta calls this listener only once the account data is complete; its
                    // error paths show a message and do not continue to saving.
                    gerarConta(pagamentoItemGerarConta, pagamentoParcelable, new GerarContaListener() {
                        @Override
                        public void onSucesso() {
                            try {
                                setTrocaDevolucao(pagamentoParcelable, intent);
                            } catch (Exception e) {
                                MensagemView.show(PedidoVendaPagamentoView.this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
                            }
                        }
                    });
                } else {
                    try {
                        setTrocaDevolucao(pagamentoParcelable, intent);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            }

            @Override
            public void onError(String pErro) {
                MensagemView.show(PedidoVendaPagamentoView.this, FuncoesUteis.formatDoisPontos(R.string.erro_verificar_vale_presente, pErro), MensagemView.MensageTipo.ERRO);
            }
        };
        // The check uses the order id from the launch intent, not the one held by mPagamento.
        ValePresente.getInstance().execute(this, getIntent().getIntExtra(PEDIDO_ID_EXTRA_NAME, 0), onValePresente);
    }

    private void setTrocaDevolucao(final PagamentoParcelable pPagamentoParcelable, final Intent pIntent) throws Exception {
        //Caso haja pedidos troca/devolução, o usuário escolhe um no PedidosTrocaDevolucaoDialog. Senão, usa o pedido troca/devolução do pagamento.
        if(mPagamento.getPagamentoItemTrocaDevolucao() != null && mPagamento.getPedidosTrocaDevolucao() != null && mPagamento.getPedidosTrocaDevolucao().size() > 0) {
            // The chooser is shown only when there is an exchange/return payment item and at least
            // one candidate order; a null or empty list takes the else branch.
            PedidosTrocaDevolucaoDialog.show(this, mPagamento.getPedidosTrocaDevolucao(), new PedidosTrocaDevolucaoDialog.Listener() {
                @Override
                public void onGetPedido(TJSONObject pTJSONObject) {
                    try {
                        // A null choice leaves the exchange/return order id unset but still saves.
                        if(pTJSONObject != null) {
                            int pedidoID = ((TJSONNumber)pTJSONObject.get("ID").value).getValue().intValue();
                            pPagamentoParcelable.setTrocaDevolucaoPedidoID(pedidoID);
                        }

                        executeSave(pIntent);
                    } catch (Exception pEx) {
                        MensagemView.show(PedidoVendaPagamentoView.this, FuncoesUteis.getExceptionMessage(pEx), MensagemView.MensageTipo.ERRO);
                    }
                }
            });
        } else {
            pPagamentoParcelable.setTrocaDevolucaoPedidoID(mPagamento.getTrocaDevolucaoPedidoID());
            executeSave(pIntent);
        }

    }

    private void executeSave(Intent pIntent) throws Exception {
        // Persisting comes first: if save throws, the caller is not notified and the screen stays
        // open; only a successful save reports and closes.
        mPagamento.save();

        callSucessEvent(pIntent);
        finish();
    }

    /**
     * Reports the result to the static listener. The flag on the launching activity's intent makes
     * repeated calls after the first do nothing. A null intent or a null listener is ignored, and
     * so is a launching activity gone with the process (the screen was restored from saved state).
     */
    public void callSucessEvent(Intent pIntent) {
        if(pIntent != null && mActivity != null) {
            // execute sets this flag back to false on each launch, so each launch reports at most
            // once.
            if(mActivity.getIntent().getBooleanExtra(PEDIDO_PAGAMENTO_EXTRA_EXECUTOU, false)) {
                return;
            }
            mActivity.getIntent().putExtra(PEDIDO_PAGAMENTO_EXTRA_EXECUTOU, true);

            if (mPagamentoListener != null) {
                mPagamentoListener.onSetPagamento((PagamentoParcelable) pIntent.getParcelableExtra(PEDIDO_PAGAMENTO_EXTRA_PARCELABLE), pIntent.<ValePresenteItemParcelable>getParcelableArrayListExtra("vale_presente_item_parcelable"), (ValePresentePagamentoParcelable) pIntent.getParcelableExtra("vale_presente_pagamento_parcelable"));
            }
        }
    }

    /**
     * Chains three selections: cobrança type, then a current account for the order's company and
     * that type, then a receivable fatura prazo. The parcelable is filled and pListener called
     * only when the last one returns, with the earlier choices held by the nested callbacks.
     */
    private void gerarConta(final Pagamento.PagamentoItem pPagamentoItem, final PagamentoParcelable pPagamentoParcelable, final GerarContaListener pListener) {
        CobrancaTipoDialog.show(this, new CobrancaTipoDialog.Listener() {
            @Override
            public void onGetCobrancaTipo(final TiposComum.CobrancaTipo pCobrancaTipo) {
                try {
                    ContaCorrenteDialog.show(PedidoVendaPagamentoView.this, mPagamento.getPedido().getEmpresa(), pCobrancaTipo, new ContaCorrenteDialog.Listener() {
                        @Override
                        public void onGetContaCorrente(final int pContaCorrenteId) {
                            ConsultaView.FaturaPrazo(null, PedidoVendaPagamentoView.this, new DinamicaConsultaView.DinamicaConsultaResult() {
                                @Override
                                public void OnResult(Object pFaturaPrazoID, Integer pContaID) {
                                    pPagamentoParcelable.setGerarConta(true);
                                    pPagamentoParcelable.setCobrancaTipo(pCobrancaTipo);
                                    pPagamentoParcelable.setContaCorrenteID(pContaCorrenteId);
                                    // The cadastro for the account depends on the payment type;
                                    // see getContaCadastroId.
                                    pPagamentoParcelable.setContaCadastroID(getContaCadastroId(pPagamentoItem.getTipoPagamento().getTipo()));
                                    // The consultation result must be an Integer; any other object
                                    // type throws ClassCastException here.
                                    pPagamentoParcelable.setFaturaPrazoID((Integer) pFaturaPrazoID);
                                    pPagamentoParcelable.setValorConta(pPagamentoItem.getValor());
                                    pListener.onSucesso();
                                }
                            }, FaturaPrazo.FaturaPrazoTipoConta.RECEBER);
                        }

                        @Override
                        public void onErro(Exception pExcessao) {
                            MensagemView.show(PedidoVendaPagamentoView.this, FuncoesUteis.getExceptionMessage(pExcessao), MensagemView.MensageTipo.ERRO);
                        }
                    });
                } catch (Exception pExcessao) {
                    MensagemView.show(PedidoVendaPagamentoView.this, FuncoesUteis.getExceptionMessage(pExcessao), MensagemView.MensageTipo.ERRO);
                }

            }
        });
    }

    /**
     * For CONVENIO the account belongs to the employer from the crediário record, e.g. FK_EMPREGO
     * 7 gives 7; any other type uses the order's own cadastro id.
     */
    private int getContaCadastroId(TiposComum.TipoPgto pTipoPagamento) {
        if (pTipoPagamento == TiposComum.TipoPgto.CONVENIO) {
            return mPagamento.getCadastroCrediario().getEmpregoID();
        } else {
            return mPagamento.getPedido().getCadastro();
        }
    }

    @Override
    public Pagamento onGetPagamento() {
        return mPagamento;
    }

    /**
     * Receives the payment data, the gift-card items and the gift-card payment after a successful
     * save.
     */
    public interface PagamentoListener {
        void onSetPagamento(PagamentoParcelable pPagamentoParcelable, ArrayList<ValePresenteItemParcelable> pValePresenteItemParcelable, ValePresentePagamentoParcelable pValePresentePagamentoParcelable);
    }

    /**
     * Signals that gerarConta has filled the account fields of the parcelable.
     */
    public interface GerarContaListener {
        void onSucesso();
    }
}
