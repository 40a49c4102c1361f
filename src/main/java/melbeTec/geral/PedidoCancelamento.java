/*
 * Cancels an order, or only its settlement ("baixa"), as a chain of asynchronous steps in which
 * each step gets a Task to call when it has finished. For ids above zero, the steps run in this
 * order: query the server for the order's status, fiscal note model and cash item; check
 * parameters and permissions; ask the host for confirmation, a justification, a printer type and a
 * print configuration; send the cancellation to the server; then, for Bluetooth, ask the paper
 * width and print the returned XML. Each step stores its answers in instance fields that later
 * steps read, so the order of the chain must be kept. Failures from any step reach
 * Listener.onErro, and instances are made through Builder.
 */
package melbeTec.geral;

import android.app.Activity;
import android.text.TextUtils;

import br.com.futura.genericmodel.R;
import br.com.futura.lib.tipo.TiposComum;

import com.embarcadero.javaandroid.JSONValueType;
import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;

import futura.android.application.br.ApplicationContext;
import futura.android.application.br.ExceptionRes;
import futura.android.consulta.ConsultaUtils;
import futura.android.geral.Tipos;
import futura.android.replicador.br.controle.ReplicadorConfig;

import melbeTec.bd.pedido.PedidoDB;
import melbeTec.bluetooth.BluetoothPrinter;
import melbeTec.bluetooth.BluetoothPrinterBuilder;
import melbeTec.bluetooth.BluetoothPrinterLayoutSATCancelamento;
import melbeTec.bluetooth.BluetoothPrinterLayoutSATCancelamentoEstreito;
import melbeTec.controleacesso.ControleAcesso;
import melbeTec.controleacesso.ModuloAcesso;
import melbeTec.model.geral.Parametros;
import melbeTec.model.geral.Usuario;
import melbeTec.replicador.controle.ControleReplicacaoCancelarPedido;
import melbeTec.replicador.controle.ControleReplicacaoGetRegistros;
import melbeTec.replicador.core.ReplicadorSincronoRunnable;
import melbeTec.utils.CustomAsyncTask;

public class PedidoCancelamento {

    private final Activity mActivity;
    private final int mPedidoId;
    private final Operacao mOperacao;
    private final Listener mListener;
    /**
     * Access modules that validarDadosServidor checks against the current user, picked by
     * operation and order status.
     */
    private final ModuloAcesso mModuloCancelarVendaConcluida;
    private final ModuloAcesso mModuloCancelarVendaAndamento;
    private final ModuloAcesso mModuloCancelarBaixa;
    private final ModuloAcesso mModuloCancelarNotaFiscal;

    /**
     * Warning text returned by the server cancellation and passed to onSucesso at the end of the
     * chain.
     */
    private String mAviso;
    private String mJustificativa;
    /**
     * Note XML returned by the server cancellation; the Bluetooth print step requires it to be
     * non-empty.
     */
    private String mNotaXml;
    /**
     * Filled from the server row; it stays null when no row was read, which validarDadosServidor
     * rejects.
     */
    private TiposComum.PedidoStatus mPedidoStatus;
    private TiposComum.NotaFiscalModelo mNotaFiscalModelo;
    /**
     * True when the server row has a numeric CAIXA_ITEM_ID, meaning the left join matched a cash
     * entry for the order.
     */
    private boolean mExisteCaixaItem;
    /**
     * Stays null unless getTipoImpressora asks the host, so every later BLUETOOTH comparison is
     * then false.
     */
    private TipoImpressora mTipoImpressora;
    private ReplicadorConfig.ReplicadorTipoPapel mTipoPapel;
    /**
     * Stays 0 unless getConfigImpressao asks the host; it is sent to the server as is either way.
     */
    private int mConfigId;


    private PedidoCancelamento(Activity pActivity, int pPedidoId, Operacao pOperacao, Listener pListener, ModuloAcesso pModuloCancelarVendaConcluida, ModuloAcesso pModuloCancelarVendaAndamento, ModuloAcesso pModuloCancelarBaixa, ModuloAcesso pModuloCancelarNotaFiscal) {
        mActivity = pActivity;
        mPedidoId = pPedidoId;
        mOperacao = pOperacao;
        mListener = pListener;
        mModuloCancelarVendaConcluida = pModuloCancelarVendaConcluida;
        mModuloCancelarVendaAndamento = pModuloCancelarVendaAndamento;
        mModuloCancelarBaixa = pModuloCancelarBaixa;
        mModuloCancelarNotaFiscal = pModuloCancelarNotaFiscal;
    }

    /**
     * The catch only covers exceptions thrown before the first asynchronous hand-off. Steps that
     * fail later report through their own callback's catch, which calls onErro.
     */
    public void execute() {
        try {
            // Ids of zero or less are handled only on the device: the server is never queried and
            // the remaining steps are skipped. The order is deleted once the user confirms.
            if (mPedidoId <= 0) {
                getConfirmacao(new Task() {
                    @Override
                    public void onComplete() throws Exception {
                        cancelarPedidoNaoEnviado();
                        mListener.onSucesso(null);
                    }
                });
                return;
            }

            // Each nested Task starts the next step. A step calls it at once when it does not
            // apply, or calls it from the host's callback when it does.
            getDadosServidor(new Task() {
                @Override
                public void onComplete() throws Exception {
                    validarDadosServidor();

                    getConfirmacao(new Task() {
                        @Override
                        public void onComplete() throws Exception {
                            getJustificativa(new Task() {
                                @Override
                                public void onComplete() throws Exception {
                                    getTipoImpressora(new Task() {
                                        @Override
                                        public void onComplete() throws Exception {
                                            getConfigImpressao(new Task() {
                                                @Override
                                                public void onComplete() throws Exception {
                                                    cancelarPedido(new Task() {
                                                        @Override
                                                        public void onComplete() throws Exception {
                                                            getTipoPapelImpressaoNfe(new Task() {
                                                                @Override
                                                                public void onComplete() throws Exception {
                                                                    imprimirCancelamentoNfe(new Task() {
                                                                        @Override
                                                                        public void onComplete() {
                                                                            mListener.onSucesso(mAviso);
                                                                        }
                                                                    });
                                                                }
                                                            });
                                                        }
                                                    });
                                                }
                                            });
                                        }
                                    });
                                }
                            });
                        }
                    });
                }
            });
        } catch (Exception e) {
            mListener.onErro(e);
        }
    }

    /**
     * Deletes the local record only for ids of zero or less; for a positive id it returns false
     * and touches nothing.
     */
    private boolean cancelarPedidoNaoEnviado() throws Exception {
        if (mPedidoId > 0)
            return false;

        PedidoDB.getInstance().Delete(mPedidoId);
        return true;
    }

    private void getDadosServidor(final Task pTask) {
        final ControleReplicacaoGetRegistros getRegistros = new ControleReplicacaoGetRegistros();
        // The left joins keep the order row even when it has no cash entry and no note. The
        // subquery keeps only notes that have a NOTA_FISCAL_NFE row, so the model reflects
        // electronic notes only. Several cash entries give several rows, and only the first row is
        // read.
        getRegistros.setSQL(String.format(
                "SELECT P.STATUS, NF.MODELO_DOC_FISCAL, (CXIT.ID)CAIXA_ITEM_ID " +
                        "FROM PEDIDO P " +
                        "LEFT JOIN CAIXA_ITEM CXIT ON (CXIT.FK_PEDIDO = P.ID) " +
                        "LEFT JOIN (" +
                        "SELECT NF.*" +
                        "            FROM NOTA_FISCAL NF" +
                        "            INNER JOIN NOTA_FISCAL_NFE NFE ON (NFE.FK_NOTA_FISCAL = NF.ID)" +
                        ") NF ON (NF.FK_PEDIDO = P.ID)" +
                        " WHERE P.ID = %d",
                mPedidoId));
        getRegistros.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
            @Override
            public void OnSucesso() {
                try {
                    TJSONArray json = getRegistros.getResult();
                    if (json.size() == 0) {
                        pTask.onComplete();
                    }

                    TJSONObject jsonObject = (TJSONObject) json.get(0);
                    mPedidoStatus = ConsultaUtils.getEnumFromJson(jsonObject, "STATUS", TiposComum.PedidoStatus.class);
                    mNotaFiscalModelo = ConsultaUtils.getEnumFromJson(jsonObject, "MODELO_DOC_FISCAL", TiposComum.NotaFiscalModelo.class);
                    // Any value type other than a number, as from an unmatched left join, leaves
                    // the flag false.
                    mExisteCaixaItem = jsonObject.get("CAIXA_ITEM_ID").value.getJsonValueType() == JSONValueType.JSONNumber;

                    pTask.onComplete();
                } catch (Exception e) {
                    mListener.onErro(e);
                }
            }

            @Override
            public void OnErro(String s) {
                // The server's error text is wrapped in an Exception so the host gets the same
                // error type as from the other failures.
                mListener.onErro(new Exception(s));
            }
        });
        getRegistros.execute(mActivity);
    }

    /**
     * Throws to stop the chain. The exception rises through the Task in getDadosServidor's
     * OnSucesso, whose catch reports it to onErro.
     */
    private void validarDadosServidor() throws Exception {
        if (mPedidoStatus==null)
            throw new ExceptionRes(R.string.pedido_nao_encontrado_servidor);

        // An order with a cash entry can be cancelled only when settlement is enabled and the
        // settlement type is not FUTURA_SERVER.
        if (mExisteCaixaItem) {
            if (!Parametros.getInstace().getPedidoBaixaUtiliza())
                throw new ExceptionRes(R.string.cancelar_pedido_movimentacao_caixa_baixa_utiliza);
            if (Parametros.getInstace().getTipoPedidoBaixa()==Tipos.PedidoBaixaTipo.FUTURA_SERVER)
                throw new ExceptionRes(R.string.cancelar_pedido_movimentacao_caixa_baixa_tipo_pdv);
        }

        switch (mOperacao) {
            case CANCELAR_PEDIDO:
                // DIGITACAO and ABERTO need the in-progress module, and BAIXADO needs the
                // concluded module. FATURADO needs the fiscal-note module and then, by falling
                // through, the concluded module too; for example, a user with note access but not
                // concluded access gets acesso_negado_cancelar_pedido_concluido. Any other status
                // passes with no permission check.
                switch (mPedidoStatus) {
                    case DIGITACAO:
                    case ABERTO:
                        if (!ControleAcesso.getInstance().permicao(mModuloCancelarVendaAndamento))
                            throw new ExceptionRes(R.string.acesso_negado_cancelar_pedido_andamento);
                        break;
                    case FATURADO:
                        if (!ControleAcesso.getInstance().permicao(mModuloCancelarNotaFiscal))
                            throw new ExceptionRes(R.string.acesso_negado_cancelar_pedido_nota_fiscal);
                        // pedido faturado também exige a permissão de venda concluída
                    case BAIXADO:
                        if (!ControleAcesso.getInstance().permicao(mModuloCancelarVendaConcluida))
                            throw new ExceptionRes(R.string.acesso_negado_cancelar_pedido_concluido);
                        break;
                }
                break;
            // Settlement cancellation checks only its own module, whatever the order status.
            case CANCELAR_BAIXA:
                if (!ControleAcesso.getInstance().permicao(mModuloCancelarBaixa))
                    throw new ExceptionRes(R.string.acesso_negado_cancelar_baixa);
                break;
        }
    }

    private void getConfirmacao(final Task pTask) throws Exception {
        final String msg;
        switch (mOperacao) {
            case CANCELAR_PEDIDO:
                // A FATURADO order gets the text that mentions the fiscal note; every other status
                // gets the plain cancellation text.
                msg = mActivity.getString(
                        mPedidoStatus == TiposComum.PedidoStatus.FATURADO ?
                                R.string.cancelar_pedido_nota_fiscal_confirmacao :
                                R.string.cancelar_pedido_confirmacao
                );
                break;
            case CANCELAR_BAIXA:
                msg = mActivity.getString(R.string.cancelar_baixa_confirmacao);
                break;
            default:
                throw new Exception("Operação de cancelamento não implementada.");
        }

        // The chain pauses until the host calls allow or deny.
        mListener.onGetConfirmacao(msg, new DecisionHandler() {
            @Override
            public void allow() {
                try {
                    pTask.onComplete();
                } catch (Exception e) {
                    mListener.onErro(e);
                }
            }

            @Override
            public void deny() {

            }
        });
    }

    /**
     * Skipped only for a FATURADO order whose note model is CUPOM_FISCAL_ELETRONICO, and
     * mJustificativa then stays null. Settlement cancellation still asks for a justification.
     */
    private void getJustificativa(final Task pTask) throws Exception {
        if (mPedidoStatus == TiposComum.PedidoStatus.FATURADO &&
                mNotaFiscalModelo == TiposComum.NotaFiscalModelo.CUPOM_FISCAL_ELETRONICO) {
            pTask.onComplete();
            return;
        }

        mListener.onGetJustificativa(new JustificativaListener() {
            @Override
            public void onSetJustificativa(String pJustificativa) {
                try {
                    mJustificativa = pJustificativa;
                    pTask.onComplete();
                } catch (Exception e) {
                    mListener.onErro(e);
                }
            }
        });
    }

    /**
     * Asks only for order cancellation with a CUPOM_FISCAL_ELETRONICO note, whatever the status;
     * otherwise mTipoImpressora stays null.
     */
    private void getTipoImpressora(final Task pTask) throws Exception {
        if (mOperacao != Operacao.CANCELAR_BAIXA &&
                mNotaFiscalModelo == TiposComum.NotaFiscalModelo.CUPOM_FISCAL_ELETRONICO) {
            mListener.onGetTipoImpressora(new TipoImpressoraListener() {
                @Override
                public void onSetTipoImpressora(TipoImpressora pTipoImpressora) {
                    try {
                        mTipoImpressora = pTipoImpressora;
                        pTask.onComplete();
                    } catch (Exception e) {
                        mListener.onErro(e);
                    }
                }
            });
            return;
        }

        pTask.onComplete();
    }

    /**
     * Asks for a configuration id only for order cancellation of a CUPOM_FISCAL_ELETRONICO note
     * when the printer is not BLUETOOTH, which leaves MINI_IMPRESSORA. In every other case
     * mConfigId stays 0.
     */
    private void getConfigImpressao(final Task pTask) throws Exception {
        if (mOperacao == Operacao.CANCELAR_BAIXA ||
                mNotaFiscalModelo != TiposComum.NotaFiscalModelo.CUPOM_FISCAL_ELETRONICO ||
                mTipoImpressora == TipoImpressora.BLUETOOTH) {
            pTask.onComplete();
            return;
        }

        mListener.onGetConfigId(new ConfigListener() {
            @Override
            public void onSetConfigId(int pConfigId) {
                try {
                    mConfigId = pConfigId;
                    pTask.onComplete();
                } catch (Exception e) {
                    mListener.onErro(e);
                }
            }
        });
    }

    /**
     * Sends the cancellation to the server, using the collected answers, and continues only when
     * the server reports success.
     */
    private void cancelarPedido(final Task pTask) throws Exception {
        Integer usuarioID = 0;
        Usuario usuario = ControleAcesso.getInstance().getUser_current();
        if (usuario != null) {
            usuarioID = usuario.getId();
        }

        // With no current user the id stays 0, and the step throws before anything is sent to the
        // server.
        if (usuarioID == 0) {
            throw new ExceptionRes(R.string.usuario_padrao_nao_configurado);
        }

        final ControleReplicacaoCancelarPedido cancelarPedido = new ControleReplicacaoCancelarPedido();
        cancelarPedido.setPedidoID(mPedidoId);
        cancelarPedido.setConfigID(mConfigId);
        cancelarPedido.setOperacao(mOperacao);
        cancelarPedido.setUsuarioID(usuarioID);
        // Terminal and cash register ids come from the cash control configuration, not from the
        // order.
        cancelarPedido.setTerminalID(ControleCaixa.getConfig().getTerminalId());
        cancelarPedido.setCaixaID(ControleCaixa.getConfig().getCaixaId());
        // True only for Bluetooth, the case in which the device prints the returned XML itself in
        // imprimirCancelamentoNfe.
        cancelarPedido.setSomenteGerar(mTipoImpressora == TipoImpressora.BLUETOOTH);
        cancelarPedido.setJustificativa(mJustificativa);
        cancelarPedido.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
            @Override
            public void OnSucesso() {
                try {
                    // Kept in fields because the final steps read them after this callback has
                    // returned.
                    mAviso = cancelarPedido.getAviso();
                    mNotaXml = cancelarPedido.getNotaXml();
                    pTask.onComplete();
                } catch (Exception e) {
                    mListener.onErro(e);
                }
            }

            @Override
            public void OnErro(String s) {
                mListener.onErro(new Exception(s));
            }
        });
        cancelarPedido.execute(mActivity);
    }

    /**
     * Uses the same condition as imprimirCancelamentoNfe, so the paper width is asked exactly when
     * a print will follow. It tests status, not model, but BLUETOOTH can only have been chosen for
     * a CUPOM_FISCAL_ELETRONICO note.
     */
    private void getTipoPapelImpressaoNfe(final Task pTask) throws Exception {
        if (mOperacao != Operacao.CANCELAR_BAIXA &&
                mPedidoStatus == TiposComum.PedidoStatus.FATURADO &&
                mTipoImpressora == TipoImpressora.BLUETOOTH) {
            mListener.onGetTipoPapel(new TipoPapelListener() {
                @Override
                public void onSetTipoPapel(ReplicadorConfig.ReplicadorTipoPapel pTipoPapel) {
                    try {
                        mTipoPapel = pTipoPapel;
                        pTask.onComplete();
                    } catch (Exception e) {
                        mListener.onErro(e);
                    }
                }
            });
            return;
        }

        pTask.onComplete();
    }

    /**
     * Throws before any printer work when the server returned no XML. The chain continues only
     * from the printer's own onSucesso; the CustomAsyncTask onSucesso is empty.
     */
    private void imprimirCancelamentoNfe(final Task pTask) throws Exception {
        if (mOperacao != Operacao.CANCELAR_BAIXA &&
                mPedidoStatus == TiposComum.PedidoStatus.FATURADO &&
                mTipoImpressora == TipoImpressora.BLUETOOTH) {

            if (TextUtils.isEmpty(mNotaXml)) {
                throw new ExceptionRes(R.string.xml_nota_nao_encontrado);
            }

            CustomAsyncTask.execute(mActivity, R.string.imprimindo, new CustomAsyncTask.CustomAsyncTaskListener() {
                @Override
                public void onPreExecute() {
                }

                @Override
                public void onSucesso() {
                }

                @Override
                public void onPostExecute() {
                }

                @Override
                public void doInBackground() throws Exception {
                    BluetoothPrinter printer = BluetoothPrinterBuilder.getInstance()
                            .setActivity(mActivity)
                            .setDeviceName(Parametros.getInstace().getImpressoraBluetoothNome())
                            .setPrinterDeviceType(Parametros.getInstace().getImpressoraBluetoothTipo())
                            .setPrinterDeviceListener(new BluetoothPrinter.BluetoothPrinterListener() {
                                @Override
                                public void onBluetoothFail(final String pMsg) {
                                    // Printer callbacks are posted with runOnUiThread, so the host
                                    // listener and the final Task run on the UI thread.
                                    mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mListener.onErro(new Exception(pMsg));
                                        }
                                    });
                                }

                                @Override
                                public void onSucesso() {
                                    mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                pTask.onComplete();
                                            } catch (Exception e) {
                                                mListener.onErro(e);
                                            }
                                        }
                                    });
                                }
                            })
                            .build();

                    // LARGO selects the wide layout and ESTREITO the narrow one; both print from
                    // the same XML.
                    switch (mTipoPapel) {
                        case LARGO:
                            new BluetoothPrinterLayoutSATCancelamento(printer, mNotaXml).print();
                            break;
                        case ESTREITO:
                            new BluetoothPrinterLayoutSATCancelamentoEstreito(printer, mNotaXml).print();
                            break;
                    }
                }

                @Override
                public void onErro(Exception e) {
                    mListener.onErro(e);
                }
            });
            return;
        }

        pTask.onComplete();
    }


    /**
     * Continuation for one step. It may throw, and whoever calls it catches the exception and
     * routes it to onErro.
     */
    private interface Task {
        void onComplete() throws Exception;
    }

    /**
     * CANCELAR_PEDIDO checks permissions by order status and can involve printing. CANCELAR_BAIXA
     * checks only the settlement module and skips the printer, configuration and paper steps.
     */
    public enum Operacao {
        CANCELAR_PEDIDO,
        CANCELAR_BAIXA
    }

    /**
     * toString returns the localized label from the resource id, through the application context.
     */
    public enum TipoImpressora {
        MINI_IMPRESSORA(R.string.mini_impressora),
        BLUETOOTH(R.string.bluetooth);

        private final int mResId;

        TipoImpressora(int pResId) {
            mResId = pResId;
        }

        @Override
        public String toString() {
            return ApplicationContext.get().getString(mResId);
        }
    }

    /**
     * The host answers each onGet request by calling the callback it receives, and the chain waits
     * until it does. onSucesso receives the server warning, or null on the local-deletion path.
     */
    public interface Listener {
        void onErro(Exception pException);

        void onSucesso(String pAviso);

        void onGetConfirmacao(String pMsg, DecisionHandler pDecisionHandler);

        void onGetJustificativa(JustificativaListener pListener);

        void onGetTipoImpressora(TipoImpressoraListener pListener);

        void onGetConfigId(ConfigListener pListener);

        void onGetTipoPapel(TipoPapelListener pListener);
    }

    /**
     * allow runs the next step, while deny ends the cancellation silently.
     */
    public interface DecisionHandler {
        void allow();

        void deny();
    }

    public interface JustificativaListener {
        void onSetJustificativa(String pJustificativa);
    }

    public interface TipoImpressoraListener {
        void onSetTipoImpressora(TipoImpressora pTipoImpressora);
    }

    public interface ConfigListener {
        void onSetConfigId(int pConfigId);
    }

    public interface TipoPapelListener {
        void onSetTipoPapel(ReplicadorConfig.ReplicadorTipoPapel pTipoPapel);
    }

    /**
     * Performs no checks, so unset fields stay null or 0. For example, without setPedidoId the id
     * is 0, and execute takes the local-deletion path with no server query.
     */
    public static class Builder {

        private Activity mActivity;
        private int mPedidoId;
        private Operacao mOperacao;
        private Listener mListener;
        private ModuloAcesso mModuloCancelarVendaConcluida;
        private ModuloAcesso mModuloCancelarVendaAndamento;
        private ModuloAcesso mModuloCancelarBaixa;
        private ModuloAcesso mModuloCancelarNotaFiscal;
        
        public Builder setActivity(Activity mActivity) {
            this.mActivity = mActivity;
            return this;
        }
        
        public Builder setPedidoId(int mPedidoId) {
            this.mPedidoId = mPedidoId;
            return this;
        }
        
        public Builder setOperacao(Operacao pOperacao) {
            mOperacao = pOperacao;
            return this;
        }
        
        public Builder setListener(Listener pListener) {
            mListener = pListener;
            return this;
        }

        public Builder setModuloCancelarVendaConcluida(ModuloAcesso pModuloCancelarVendaConcluida) {
            mModuloCancelarVendaConcluida = pModuloCancelarVendaConcluida;
            return this;
        }

        public Builder setModuloCancelarVendaAndamento(ModuloAcesso pModuloCancelarVendaAndamento) {
            mModuloCancelarVendaAndamento = pModuloCancelarVendaAndamento;
            return this;
        }

        public Builder setModuloCancelarBaixa(ModuloAcesso pModuloCancelarBaixa) {
            mModuloCancelarBaixa = pModuloCancelarBaixa;
            return this;
        }

        public Builder setModuloCancelarNotaFiscal(ModuloAcesso pModuloCancelarNotaFiscal) {
            mModuloCancelarNotaFiscal = pModuloCancelarNotaFiscal;
            return this;
        }

        /**
         * Passes the collected values to the constructor in the order it declares them.
         */
        public PedidoCancelamento create() {
            return new PedidoCancelamento(mActivity, mPedidoId, mOperacao, mListener, mModuloCancelarVendaConcluida, mModuloCancelarVendaAndamento, mModuloCancelarBaixa, mModuloCancelarNotaFiscal);
        }
    }
}
