/*
 * Screen for recording a single cash movement in the open cash register. onCreate checks access,
 * loads the open register and restores or creates the CaixaMovimento, which the fragment reads
 * through onGetCaixaMovimento. The save menu asks for confirmation and then saves. On success it
 * may print the new item before finishing. Unlike the closing screen, results are not broadcast,
 * and every failure is shown in a dialog.
 */
package melbeTec.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import br.com.futura.genericmodel.R;

import futura.android.application.br.ExceptionRes;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import melbeTec.controleacesso.ControleAcesso;
import melbeTec.controleacesso.ModulosGenericos;
import melbeTec.fragment.CaixaMovimentoFrag;
import melbeTec.geral.ControleCaixa;
import melbeTec.geral.ImpressaoMovimentoCaixa;
import melbeTec.model.pedido.CaixaMovimento;

public class CaixaMovimentoActivity extends BaseActivity implements CaixaMovimentoFrag.Listener {
    private static final String OBJECT_CAIXA_MOVIMENTO = "object_caixa_movimento";

    private CaixaMovimento mCaixaMovimento;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FuncoesUteis.setViewScreen(this, R.layout.activity_caixa_movimento, FuncoesUteis.getOrientation(this));
        FuncoesUteis.setToolbar(this, R.drawable.ic_caixa_movimento_toolbar);

        try {
            // Access is checked before the register is loaded, so a user without permission never
            // loads it. The thrown exception is shown in a dialog, and the activity finishes after
            // OK.
            if (!ControleAcesso.getInstance().permicao(ModulosGenericos.SysModulo_MovimentoCaixa))
                throw new ExceptionRes(R.string.acesso_negado_movimentar_caixa);

            ControleCaixa.loadCaixaEmAberto(this);

            // The saved movement is reused only when the base class accepted the saved state.
            // Otherwise a new one is created for the configured caixa id.
            if (hasSavedInstance())
                mCaixaMovimento = (CaixaMovimento) popObject(OBJECT_CAIXA_MOVIMENTO);

            if (mCaixaMovimento == null)
                mCaixaMovimento = new CaixaMovimento(ControleCaixa.getConfig().getCaixaId());
            mCaixaMovimento.setActivity(this);

        } catch (Exception e) {
            exibirErroFinishActivity(e);
        }
    }

    @Override
    public CaixaMovimento onGetCaixaMovimento() {
        return mCaixaMovimento;
    }

    @Override
    protected void onPause() {
        FuncoesUteis.setAnimacaoFecharActivity(this);
        super.onPause();
    }

    @Override
    protected void onSaveObjects() {
        putObject(OBJECT_CAIXA_MOVIMENTO, mCaixaMovimento);
        super.onSaveObjects();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_cadastro, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // Any exception from salvar is shown as an error and the screen stays open. Every item
            // returns true.
            if (item.getItemId() == R.id.menu_cadastro_salvar)
                salvar();

        } catch (Exception e) {
            MensagemView.show(this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
        }
        return true;
    }

    private void salvar() throws Exception {
        clearFocus();

        FuncoesUteis.Confirmacao(R.string.MovimentoDeCaixa, R.string.movimento_caixa_confirmacao, this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    CaixaMovimento.SalvarListener salvarListener = new CaixaMovimento.SalvarListener() {
                        @Override
                        public void onSucesso(boolean pImprimir) {
                            // Without a print request the activity finishes right after a
                            // successful save.
                            if (pImprimir)
                                imprimirCaixaMovimento();
                            else
                                finish();
                        }

                        @Override
                        public void onErro(Exception pException) {
                            // A save error keeps the screen open with the user's data, so the user
                            // can retry.
                            MensagemView.show(CaixaMovimentoActivity.this, FuncoesUteis.getExceptionMessage(pException), MensagemView.MensageTipo.ERRO);
                        }

                        @Override
                        public void onErroConexao() {
                            // A connection failure is only a warning, because the data is
                            // synchronised later. The activity closes after OK.
                            MensagemView.show(CaixaMovimentoActivity.this, R.string.erro_conexao_dados_sincronizados_posteriormente, MensagemView.MensageTipo.AVISO, new MensagemView.OnMensageClickOK() {
                                @Override
                                public void OnClickOK() {
                                    finish();
                                }
                            });
                        }
                    };

                    mCaixaMovimento.salvar(salvarListener);

                } catch (Exception e) {
                    MensagemView.show(CaixaMovimentoActivity.this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
                }
            }
        }, null);
    }

    private void imprimirCaixaMovimento() {
        // Printing uses the id of the item created by the save, so it only runs from the save's
        // success callback.
        ImpressaoMovimentoCaixa.execute(this, mCaixaMovimento.getNewCaixaItemId(), ImpressaoMovimentoCaixa.ImpressaoTipo.MOVIMENTACAO,
                new ImpressaoMovimentoCaixa.Listener() {
            @Override
            public void onSucesso() {
                finish();
            }

            @Override
            public void onErro(Exception e) {
                // The movement is already saved at this point, so a print failure shows the error
                // and still finishes the activity.
                exibirErroFinishActivity(new Exception(FuncoesUteis.formatErro(R.string.erro_impressao_fechamento, e)));
            }
        });
    }
}
