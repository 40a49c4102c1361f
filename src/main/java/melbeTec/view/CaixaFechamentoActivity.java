/*
 * Screen for closing the open cash register, also started and observed by another activity through
 * execute. execute registers a receiver on the caller, starts this activity, and turns the single
 * result broadcast into a Listener callback. Inside, the user confirms the closing. Depending on
 * permission, the result is shown first or finalization runs at once. A successful finalization
 * may print, through Bluetooth or the standard printing routine, before fechar broadcasts the
 * outcome and finishes. Cancelling with back or an error during setup also ends in fechar,
 * carrying an error message. The CaixaFechamento being edited survives recreation through the base
 * class store.
 */
package melbeTec.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import br.com.futura.genericmodel.R;

import futura.android.application.br.ExceptionRes;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import melbeTec.bluetooth.BluetoothPrinter;
import melbeTec.bluetooth.BluetoothPrinterBuilder;
import melbeTec.bluetooth.BluetoothPrinterLayoutMovimentacaoCaixa;
import melbeTec.controleacesso.ControleAcesso;
import melbeTec.controleacesso.ModulosGenericos;
import melbeTec.dialog.MovimentacaoCaixaTipoDialog;
import melbeTec.fragment.CaixaFechamentoFrag;
import melbeTec.geral.ControleCaixa;
import melbeTec.geral.ImpressaoMovimentoCaixa;
import melbeTec.model.geral.Parametros;
import melbeTec.model.pedido.CaixaFechamento;
import melbeTec.utils.CustomAsyncTask;

public class CaixaFechamentoActivity extends BaseActivity implements CaixaFechamentoFrag.Listener {

    private static final String OBJECT_CAIXA_FECHAMENTO = "object_caixa_fechamento";

    private static final String CAIXA_FECHAMENTO_INTENT_FILTER = "caixa_fechamento_intent_filter";
    private final static String CAIXA_FECHAMENTO_EXTRA_BROADCAST_REGISTERED = "caixa_fechamento_extra_broadcast_registered";
    private final static String CAIXA_FECHAMENTO_EXTRA_EXECUTOU = "caixa_fechamento_extra_executou";
    private final static String CAIXA_FECHAMENTO_EXTRA_ERRO = "caixa_fechamento_extra_erro";

    /**
     * Shared with the fragment through onGetCaixaFechamento. It is rebound to the current activity
     * with setActivity after each creation.
     */
    private CaixaFechamento mCaixaFechamento;
    /**
     * Captured in onCreateOptionsMenu. confirmar uses it to swap menu items, so it needs the menu
     * to exist.
     */
    private Menu mMenu;

    public interface Listener {
        void onSucesso();
        void onErro(Exception pException);
    }

    public static void execute(final Activity pActivity, final Listener pListener) {
        // A one-shot receiver: it unregisters itself on the first broadcast, whatever that
        // broadcast contains.
        BroadcastReceiver mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                pActivity.unregisterReceiver(this);

                // A null intent still unregisters the receiver, but no listener method is called.
                if (intent != null) {
                    // The EXECUTOU flag on the caller's intent keeps the listener from running
                    // twice. execute resets it to false before each run.
                    if (pActivity.getIntent().getBooleanExtra(CAIXA_FECHAMENTO_EXTRA_EXECUTOU, false))
                        return;
                    pActivity.getIntent().putExtra(CAIXA_FECHAMENTO_EXTRA_EXECUTOU, true);

                    if (pListener != null) {
                        // An error extra becomes onErro with that text, and this includes the
                        // cancellation message sent on back press. No extra means onSucesso.
                        if (intent.hasExtra(CAIXA_FECHAMENTO_EXTRA_ERRO)) {
                            pListener.onErro(new Exception(intent.getStringExtra(CAIXA_FECHAMENTO_EXTRA_ERRO)));
                        } else {
                            pListener.onSucesso();
                        }
                    }
                }
            }
        };

        pActivity.getIntent().putExtra(CAIXA_FECHAMENTO_EXTRA_EXECUTOU, false);
        // On Android 13 and later the receiver is registered as not exported, so only broadcasts
        // from this app reach it. fechar also sets the package explicitly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            pActivity.registerReceiver(mReceiver, new IntentFilter(CAIXA_FECHAMENTO_INTENT_FILTER), Context.RECEIVER_NOT_EXPORTED);
        } else {
            pActivity.registerReceiver(mReceiver, new IntentFilter(CAIXA_FECHAMENTO_INTENT_FILTER));
        }

        Intent intent = new Intent(pActivity, CaixaFechamentoActivity.class);
        // Tells onCreate that a caller is waiting for a broadcast, so a setup failure is reported
        // to it instead of only shown in a dialog.
        intent.putExtra(CAIXA_FECHAMENTO_EXTRA_BROADCAST_REGISTERED, true);
        pActivity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FuncoesUteis.setViewScreen(this, R.layout.activity_caixa_fechamento, FuncoesUteis.getOrientation(this));
        FuncoesUteis.setToolbar(this, R.drawable.ic_caixa_fechamento_toolbar);

        try {
            ControleCaixa.loadCaixaEmAberto(this);

            // The previous object is reused only when the base class accepted the saved state.
            // Otherwise a new closing is created for the caixa id in the current config.
            if (hasSavedInstance())
                mCaixaFechamento = (CaixaFechamento) popObject(OBJECT_CAIXA_FECHAMENTO);

            if (mCaixaFechamento == null)
                mCaixaFechamento = new CaixaFechamento(ControleCaixa.getConfig().getCaixaId());
            mCaixaFechamento.setActivity(this);

        } catch (Exception e) {
            // When started through execute, the error is broadcast to the caller and the activity
            // finishes right away. When started any other way, an error dialog is shown and the
            // activity finishes after OK.
            if (getIntent().hasExtra(CAIXA_FECHAMENTO_EXTRA_BROADCAST_REGISTERED)) {
                fechar(e);
            } else {
                exibirErroFinishActivity(e);
            }
        }
    }

    @Override
    protected void onPause() {
        FuncoesUteis.setAnimacaoFecharActivity(this);
        super.onPause();
    }

    @Override
    protected void onSaveObjects() {
        putObject(OBJECT_CAIXA_FECHAMENTO, mCaixaFechamento);
        super.onSaveObjects();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_caixa_fechamento, menu);
        mMenu = menu;
        // Finalizar stays hidden until confirmar shows the result, so the first step is always
        // confirmation.
        mMenu.findItem(R.id.menu_caixa_fechamento_finalizar).setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // Both ids are checked separately. Any exception from confirmar or finalizar is shown
            // as an error and the activity stays open. Every item returns true.
            if (item.getItemId() == R.id.menu_caixa_fechamento_confirmar)
                confirmar();

            if (item.getItemId() == R.id.menu_caixa_fechamento_finalizar)
                finalizar();

        } catch (Exception e) {
            MensagemView.show(this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
        }
        return true;
    }

    private void confirmar() throws Exception {
        mCaixaFechamento.confirmar();

        // With permission to view the closing, the user sees the result and must press Finalizar.
        // Without it, finalization follows confirmation at once.
        if (ControleAcesso.getInstance().permicao(ModulosGenericos.SysModulo_VisualizarCaixaFechamento)) {
            mMenu.findItem(R.id.menu_caixa_fechamento_confirmar).setVisible(false);
            mMenu.findItem(R.id.menu_caixa_fechamento_finalizar).setVisible(true);

            CaixaFechamentoFrag fragCaixaFechamento = (CaixaFechamentoFrag) getSupportFragmentManager().findFragmentById(R.id.CaixaFechamentoActivity_fragCaixaFechamento);
            fragCaixaFechamento.exibirResultadoCaixa();

        } else {
            finalizar();
        }
    }

    private void finalizar() throws Exception {
        CaixaFechamento.FinalizacaoListener listener = new CaixaFechamento.FinalizacaoListener() {
            @Override
            public void onSucesso(boolean pImprimirFechamento) {
                // Bluetooth printing is used only when it is enabled and a printer name is set.
                // For example, if it is enabled but the name is empty, the standard routine prints
                // instead. When no printing is requested, the activity closes as a success.
                if (pImprimirFechamento) {
                    if (Parametros.getInstace().getUtilizaImpressoraBluetooth() && !Parametros.getInstace().getImpressoraBluetoothNome().isEmpty())
                        imprimir();
                    else
                        imprimirCaixaFechamento();

                } else {
                    fechar();
                }
            }

            @Override
            public void onErro(Exception pException) {
                // A finalization error keeps the screen open, so the user can try again.
                MensagemView.show(CaixaFechamentoActivity.this, FuncoesUteis.getExceptionMessage(pException), MensagemView.MensageTipo.ERRO);
            }

            @Override
            public void onErroConexao() {
                // A connection failure is only a warning: after OK the caller still gets success,
                // since the data is synchronised later.
                MensagemView.show(CaixaFechamentoActivity.this, R.string.erro_conexao_dados_sincronizados_posteriormente, MensagemView.MensageTipo.AVISO, new MensagemView.OnMensageClickOK() {
                    @Override
                    public void OnClickOK() {
                        fechar();
                    }
                });
            }
        };

        mCaixaFechamento.finalizar(listener);
    }

    private void imprimir() {
        // The dialog is opened for the register's id. Only its callback starts the Bluetooth
        // print.
        MovimentacaoCaixaTipoDialog.show(this, mCaixaFechamento.getCaixa().getId(),
                new MovimentacaoCaixaTipoDialog.Listener() {
                    @Override
                    public void onGetMovimentacaoImpressaoTipo() {
                        try {
                            imprimirMovimentacaoBluetooth(mCaixaFechamento.getCaixa().getId());
                        } catch (Exception e) {
                            MensagemView.show(CaixaFechamentoActivity.this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
                        }
                    }

                    @Override
                    public void onErro(Exception pException) {
                        MensagemView.show(CaixaFechamentoActivity.this, FuncoesUteis.getExceptionMessage(pException), MensagemView.MensageTipo.ERRO);
                    }
                });
    }

    private void imprimirMovimentacaoBluetooth(final Integer pID) throws Exception {
        // One-element array so the anonymous task can assign the printer built in the background.
        final BluetoothPrinter[] printer = new BluetoothPrinter[1];
        // A null or zero layout means no movement layout is configured. A warning is then shown
        // and the activity stays open.
        if (Parametros.getInstace().getLayoutMovimentacaoCaixaInteger() != null &&
                Parametros.getInstace().getLayoutMovimentacaoCaixaInteger() != 0) {
            CustomAsyncTask.execute(this, R.string.imprimindo, new CustomAsyncTask.CustomAsyncTaskListener() {
                @Override
                public void doInBackground() throws Exception {
                    printer[0] = BluetoothPrinterBuilder.getInstance()
                            .setActivity(CaixaFechamentoActivity.this)
                            .setDeviceName(Parametros.getInstace().getImpressoraBluetoothNome())
                            .setPrinterDeviceType(Parametros.getInstace().getImpressoraBluetoothTipo())
                            .setPrinterDeviceListener(new BluetoothPrinter.BluetoothPrinterListener() {
                                @Override
                                public void onBluetoothFail(String s) {
                                    MensagemView.show(CaixaFechamentoActivity.this, getString(R.string.erro_conectar_impressora_bluetooth), MensagemView.MensageTipo.ERRO);
                                }

                                @Override
                                public void onSucesso() {
                                    // Only the printer's success callback closes the activity and
                                    // reports success. Connection or task errors show a message
                                    // and leave it open.
                                    fechar();
                                }
                            }).build();
                    BluetoothPrinterLayoutMovimentacaoCaixa layout = new BluetoothPrinterLayoutMovimentacaoCaixa(printer[0], Parametros.getInstace().getLayoutMovimentacaoCaixaInteger(), pID);
                    layout.print();
                }

                @Override
                public void onPreExecute() {

                }

                @Override
                public void onPostExecute() throws Exception {

                }

                @Override
                public void onSucesso() {

                }

                @Override
                public void onErro(Exception pException) {
                    MensagemView.show(CaixaFechamentoActivity.this, getString(R.string.erro_conectar_impressora_bluetooth), MensagemView.MensageTipo.ERRO);
                }
            });
        } else {
            MensagemView.show(this, R.string.layout_movimentacao_caixa_nao_encontrado, MensagemView.MensageTipo.AVISO);
        }
    }

    private void imprimirCaixaFechamento() {
        ImpressaoMovimentoCaixa.execute(this, mCaixaFechamento.getCaixa().getId(), ImpressaoMovimentoCaixa.ImpressaoTipo.FECHAMENTO,
                new ImpressaoMovimentoCaixa.Listener() {
                    @Override
                    public void onSucesso() {
                        fechar();
                    }

                    @Override
                    public void onErro(Exception e) {
                        // A print failure still closes the activity, but the caller receives
                        // onErro with the formatted print error instead of success.
                        fechar(new Exception(FuncoesUteis.formatErro(R.string.erro_impressao_fechamento, e)));
                    }
                });
    }

    private void fechar() {
        // No exception means the receiver calls the caller's onSucesso.
        fechar(null);
    }

    private void fechar(Exception pException) {
        Intent intent = new Intent(CAIXA_FECHAMENTO_INTENT_FILTER);
        // An explicit package limits delivery to this app, matching the not-exported receiver
        // registered in execute.
        intent.setPackage(getPackageName());

        if(pException != null)
            intent.putExtra(CAIXA_FECHAMENTO_EXTRA_ERRO, pException.getMessage());

        sendBroadcast(intent);
        // Finishing right after sending means every closing path reports to the caller exactly
        // once before leaving.
        finish();
    }

    @Override
    public void onBackPressed() {
        exibirConfirmacaoCancelar();
    }

    private void exibirConfirmacaoCancelar() {
        // The wording differs once the closing has been confirmed, but both choices cancel the
        // same way.
        String mensagem = mCaixaFechamento.isConfirmado() ? getString(R.string.fechamento_caixa_confirmado_cancelar_confirmacao) :
                getString(R.string.fechamento_caixa_cancelar_confirmacao);

        FuncoesUteis.Confirmacao(R.string.Cancelar, mensagem, this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling is reported to the caller as an error carrying the cancelled-by-user
                // message. The negative button does nothing and the screen stays open.
                fechar(new ExceptionRes(R.string.operacao_cancelada_usuario));
            }
        }, null);
    }

    @Override
    public CaixaFechamento onGetCaixaFechamento() {
        return mCaixaFechamento;
    }

}
