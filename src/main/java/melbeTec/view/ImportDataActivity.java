/*
 * Waiting screen for a token-based data import run by the shared ImportDataInteractor. onCreate
 * locks the orientation, subscribes to four LiveData streams and then asks the interactor to fetch
 * data for the intent's token. The current table name is shown as progress. A simple error closes
 * the screen after OK, and a restart error wipes the app's data and restarts it. Completion shows
 * a success message and restarts the app. Back is ignored, so the import leaves this screen only
 * through one of those outcomes.
 */
package melbeTec.view;

import android.os.Bundle;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import br.com.futura.genericmodel.R;

import futura.android.application.br.ApplicationContext;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import melbeTec.replicador.api.interactor.ImportDataInteractor;
import melbeTec.utils.GenericUtils;

public class ImportDataActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_import_data);

        iniciarComponentes();
        setObservers();
        // The import is requested only after the observers are registered with this activity as
        // lifecycle owner.
        iniciarImportacao();
    }

    /**
     * The empty body swallows Back, so the import cannot be left halfway.
     */
    @Override
    public void onBackPressed() {

    }

    private void iniciarComponentes(){

        // There is no unlock here; every outcome ends with finish or an app restart.
        GenericUtils.lockOrientationChange(this);
    }

    private void setObservers(){

        ImportDataInteractor.Companion.getInstance().getCurrentTable().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                ((TextView)findViewById(R.id.import_data_mensagem_textview)).setText(s);
            }
        });

        ImportDataInteractor.Companion.getInstance().getSimpleErrorMessage().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                MensagemView.show(ImportDataActivity.this, s, MensagemView.MensageTipo.AVISO, new MensagemView.OnMensageClickOK() {
                    @Override
                    public void OnClickOK() {
                        finish();
                    }
                });
            }
        });

        ImportDataInteractor.Companion.getInstance().getRestartErrorMessage().observe(this, new Observer<String>() {
            @Override
            public void onChanged(final String s) {
                MensagemView.show(ImportDataActivity.this,
                        "Ocorreu um erro ao importar os dados, e o processo será reiniciado. Erro: " + s,
                        MensagemView.MensageTipo.AVISO, new MensagemView.OnMensageClickOK() {
                    @Override
                    public void OnClickOK() {
                        // App data is cleared before the restart so the next start begins the
                        // import from scratch; if either step throws, the error is shown and the
                        // screen stays.
                        try {
                            FuncoesUteis.limparDadosApp();
                            FuncoesUteis.reiniciarApp(ApplicationContext.get());
                        } catch (Exception e) {
                            MensagemView.show(ImportDataActivity.this,
                                    "Erro: " + FuncoesUteis.getExceptionMessage(e),
                                    MensagemView.MensageTipo.ERRO);
                        }
                    }
                });
            }
        });

        ImportDataInteractor.Companion.getInstance().getImportDataStateEvent().observe(this, new Observer<ImportDataInteractor.ImportDataState>() {
            @Override
            public void onChanged(ImportDataInteractor.ImportDataState importDataState) {
                // Only the CONCLUIDO state is handled; any other state leaves the screen as it is.
                if(importDataState instanceof ImportDataInteractor.ImportDataState.CONCLUIDO){
                    MensagemView.show(ImportDataActivity.this, R.string.token_importado_sucesso,
                            MensagemView.MensageTipo.AVISO, new MensagemView.OnMensageClickOK() {
                                @Override
                                public void OnClickOK() {

                                    reiniciarApp();
                                }
                            });

                }
            }
        });

    }

    /**
     * The restart goes through the application context, and this screen finishes after it is
     * requested.
     */
    public void reiniciarApp() {
        FuncoesUteis.reiniciarApp(ApplicationContext.get());
        finish();
    }

    private void iniciarImportacao(){

        // The token comes from the "token" extra and is passed on as is, null when the extra is
        // absent.
        String vToken = getIntent().getStringExtra("token");
        ImportDataInteractor.Companion.getInstance().getDataByToken(vToken);
    }
}
