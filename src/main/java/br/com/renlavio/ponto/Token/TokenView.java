/*
 * Activates the app with a release code taken from the token field, or from a token.txt file at
 * the root of external storage that is read, deleted and submitted automatically on start. Every
 * submission goes through onClick to enviarToken, which branches. The development code leads to a
 * manual IP:PORT server entry that is tested with a background connection attempt; any other code
 * runs a replication controller whose result is checked by validarToken and turned into an
 * ImportarDadosConfig. Both branches store the token, client id, development flag and import flag
 * in shared preferences and then restart the app.
 */
package br.com.renlavio.ponto.Token;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import br.com.renlavio.ponto.Activity.FirstTimeUserActivity;
import br.com.renlavio.ponto.Funcoes.WebServiceLocalPonto;
import br.com.renlavio.ponto.R;
import br.com.renlavio.ponto.constantes.ConstantesPonto;
import br.com.renlavio.ponto.replicador.ControleReplicacaoTokenPonto;

import com.embarcadero.javaandroid.DSProxyPonto;
import com.embarcadero.javaandroid.TJSONNumber;
import com.embarcadero.javaandroid.TJSONObject;
import com.embarcadero.javaandroid.TJSONString;
import com.embarcadero.javaandroid.TJSONValue;
import com.google.android.material.textfield.TextInputEditText;

import futura.android.application.br.ApplicationContext;
import futura.android.application.br.ExceptionRes;
import futura.android.basedados.br.orm.ORMField;
import futura.android.mensage.br.MensagemView;
import futura.android.sys.permissao.SysPermissaoControle;
import futura.android.util.br.FuncoesUteis;

import melbeTec.dialog.CpfCnpjDialog;
import melbeTec.importardados.ImportarDadosConfig;
import melbeTec.replicador.controle.ControleReplicacaoEsqueciMeuToken;
import melbeTec.replicador.core.ReplicadorSincronoRunnable;
import melbeTec.utils.GenericUtils;
import melbeTec.view.BaseActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class TokenView extends BaseActivity implements View.OnClickListener, View.OnKeyListener {
    /**
     * Compared against the upper-cased input, so the code is recognised whatever case the user
     * types.
     */
    public static final String TOKEN_DEV_PONTO = "TOKEN_DEV_PLACEHOLDER";
    /**
     * Client id written to preferences when the app is activated through the development code and
     * a reachable server.
     */
    public static final Integer CLIENTE_DEV_ID = 9999;

    private SysPermissaoControle mSysPermission = new SysPermissaoControle();
    /**
     * Set to true only by the success callback of checkPermissions.
     */
    private Boolean mPermissionsRequested = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before iniciarComponentes, because every findViewById call there
        // looks up views in it.
        setContentView(R.layout.activity_token_ponto);

        iniciarComponentes();
    }

    /**
     * Throws if the file does not exist; iniciarComponentes swallows that and treats the token as
     * absent.
     */
    public String getToken() throws Exception {
        String vRet;

        // Same path as deleteToken, so a token that has been read can be consumed by deleting this
        // file.
        File vFile = new File(Environment.getExternalStorageDirectory() + File.separator + "token.txt");
        FileInputStream vFis = new FileInputStream(vFile);
        vRet = convertStreamToString(vFis);
        vFis.close();

        return vRet;
    }

    public void deleteToken() throws Exception {
        File vFile = new File(Environment.getExternalStorageDirectory() + File.separator + "token.txt");
        vFile.delete();
    }

    /**
     * Joins all lines with no separator, so a token split over several lines, or followed by a
     * trailing newline, comes back as one string.
     */
    public String convertStreamToString(InputStream is) throws Exception {
        BufferedReader vReader = new BufferedReader(new InputStreamReader(is));
        StringBuilder vStringBuilder = new StringBuilder();
        String vLinha;
        while ((vLinha = vReader.readLine()) != null) {
            vStringBuilder.append(vLinha);
        }
        vReader.close();

        return vStringBuilder.toString();
    }

    /**
     * Called on every edit of the token field: VISIBLE with NEXT moves the keyboard from the token
     * field to the server field for the development code, while GONE with DONE makes the token
     * field submit.
     */
    private void habilitaCampoServidor(int visibilidade, int imeOptions) {
        findViewById(R.id.InputLayoutServidorPonto).setVisibility(visibilidade);
        ((EditText) findViewById(R.id.Token_edToken_Ponto)).setImeOptions(imeOptions);
        ((EditText) findViewById(R.id.Token_edToken_Ponto)).setInputType(InputType.TYPE_CLASS_TEXT);

        // The banner shares the server field's visibility and shows the short version string kept
        // in preferences.
        findViewById(R.id.bannerLayout).setVisibility(visibilidade);
        ((TextView) findViewById(R.id.bannerText)).setText(FuncoesUteis.getStringSharedpreferences(ConstantesPonto.FUTURA_PONTO_VERSAO_RESUMIDA_APP));
    }

    /**
     * Registers the listeners before any automatic submission, so the setText on a file token also
     * runs the watcher and reveals the server field if needed.
     */
    protected void iniciarComponentes() {
        ((TextInputEditText) findViewById(R.id.Token_edToken_Ponto)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same text as TOKEN_DEV_PONTO; because the input is upper-cased and compared
                // ignoring case, any casing matches.
                if (s.toString().trim().toUpperCase().equalsIgnoreCase("TOKEN_DEV_PLACEHOLDER")) {
                    habilitaCampoServidor(View.VISIBLE, EditorInfo.IME_ACTION_NEXT);
                } else {
                    habilitaCampoServidor(View.GONE, EditorInfo.IME_ACTION_DONE);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        // Stays null when token.txt is missing or unreadable, which skips the automatic submission
        // below.
        String vToken = null;
        try {
            vToken = getToken();
        } catch (Exception e) {
        }

        findViewById(R.id.Token_btnOk_Ponto).setOnClickListener(this);
        findViewById(R.id.Token_tvEsqueciMeuToken_Ponto).setOnClickListener(view -> esqueciMeuToken());


        EditText vEdToken = findViewById(R.id.Token_edToken_Ponto);
        vEdToken.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Pressing Done in either field submits the same way as the OK button; returning false
        // leaves the default editor handling in place.
        vEdToken.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                onClick(null);
            }
            return false;
        });

        EditText vEdServidor = findViewById(R.id.Token_edServidor_Ponto);
        vEdServidor.setImeOptions(EditorInfo.IME_ACTION_DONE);
        vEdServidor.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                onClick(null);
            }
            return false;
        });


        // An empty file counts the same as no file.
        if (vToken != null && !vToken.equals("")) {
            vEdToken.setText(vToken);

            try {
                // Deleting the file before submitting means the same token is not submitted again
                // on the next start, even if this submission fails.
                deleteToken();
            } catch (Exception dE) {
                MensagemView.show(this, R.string.erro_deletar_arquivo_token, MensagemView.MensageTipo.ERRO);
            }

            // Submits at once with the value just placed in the field; errors show in the same
            // message dialog as a manual submission.
            onClick(vEdToken);
        }
    }

    /**
     * Asks for a CNPJ and runs a replication controller that resends the release code; any
     * exception raised while showing the dialog is ignored.
     */
    protected void esqueciMeuToken() {
        try {
            CpfCnpjDialog.show(this, 0, R.string.informe_cnpj, new CpfCnpjDialog.CpfCnpjDialogListener() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onSetCpfCnpj(String pCnpj) {
                    final ControleReplicacaoEsqueciMeuToken vCtl = new ControleReplicacaoEsqueciMeuToken();
                    vCtl.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
                        @Override
                        public void OnSucesso() {
                            // Both addresses are shown, each on its own line, after the localized
                            // prefix.
                            String vEmail = vCtl.getEmail();
                            String vEmailAlterantivo = vCtl.getEmailAlternativo();

                            MensagemView.show(TokenView.this,
                                    FuncoesUteis.formatDoisPontos(R.string.codigo_liberacao_enviado_para,
                                            "\n" + vEmail + "\n" + vEmailAlterantivo),
                                    MensagemView.MensageTipo.AVISO);
                        }

                        @Override
                        public void OnErro(String pMensagem) {
                            MensagemView.show(TokenView.this, pMensagem, MensagemView.MensageTipo.ERRO);
                        }
                    });
                    vCtl.setCNPJ(pCnpj);
                    vCtl.execute(TokenView.this);
                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // Read from the field rather than from v, so the button, the Done action and the
            // automatic start submission (where v is null or the field) all behave the same.
            String vToken = ((TextView) findViewById(R.id.Token_edToken_Ponto)).getText().toString().trim();
            enviarToken(vToken);
        } catch (Exception e) {
            // Also shows the ExceptionRes raised for an empty token or an empty server field.
            MensagemView.show(this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Enter acts like pressing the OK button and the event is consumed.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            onClick(findViewById(R.id.Token_btnOk_Ponto));
            return true;
        }
        return false;
    }

    @Override
    protected void onResume() {
        // The opening animation is applied before the superclass onResume runs.
        FuncoesUteis.setAnimacaoAbrirActivity(this);

        super.onResume();
    }

    protected void enviarToken(String pToken) throws Exception {
        // Input has already been trimmed by onClick, so whitespace-only input also ends here.
        if (pToken.equals("")) {
            throw new ExceptionRes(R.string.informe_codigo_liberacao);

        }
        // O token de desenvolvimento leva à configuração manual do servidor
        if (pToken.toUpperCase().equals(TOKEN_DEV_PONTO)) {
            executeConfigManual();
        } else {
            executeImportarDados(pToken);
        }
    }


    /**
     * Takes the server as IP:PORT, stores both parts in preferences and tests the connection.
     */
    protected void executeConfigManual() throws ExceptionRes {

        String vStrServidor = ((TextView) findViewById(R.id.Token_edServidor_Ponto)).getText().toString().trim();
        if (vStrServidor.equals("")) {
            throw new ExceptionRes(R.string.informe_servidor);
        } else {
            try {
                String[] vDados = vStrServidor.split(":");
                String vIp = vDados[0];
                // The port is parsed before any preference is written, so a bad value leaves the
                // stored IP and port unchanged.
                int vPorta = Integer.parseInt(vDados[1]);

                FuncoesUteis.setStringSharedPreferences(ConstantesPonto.FUTURA_PONTO_IP_LOCAL, vIp);
                FuncoesUteis.setIntegerSharedPreferences(ConstantesPonto.FUTURA_PONTO_PORTA_LOCAL, vPorta);
                tentarConexaoWebService();
            } catch (Exception e) {
                // Any exception in this block, including one from starting the connection test,
                // shows this format message.
                MensagemView.show(this, "O campo Servidor deve estar preenchido no formato IP:PORTA \n\nExemplo: 192.168.5.242:8080", MensagemView.MensageTipo.ERRO);
            }
        }
    }

    /**
     * Shows a blocking progress dialog while WebServiceLocalPonto.tentarConexao runs off the UI
     * thread, then reports the result.
     */
    private void tentarConexaoWebService() {
        final ProgressDialog vDialog = new ProgressDialog(this);
        vDialog.setTitle(R.string.aguarde);
        vDialog.setMessage("Tentando Conex\u00e3o com o Servidor...");
        vDialog.setIndeterminate(true);
        // Not cancelable, so the user cannot leave the screen while the attempt is running.
        vDialog.setCancelable(false);
        vDialog.show();

        AsyncTask<Void, Void, Boolean> vAsyncStartDevice = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                return WebServiceLocalPonto.tentarConexao();
            }

            @Override
            protected void onPostExecute(Boolean pConectou) {
                super.onPostExecute(pConectou);

                // onPostExecute runs on the UI thread, so the dialog is dismissed before either
                // message is shown.
                vDialog.dismiss();

                if (pConectou) {
                    runOnUiThread(() -> {
                        MensagemView.show(TokenView.this, "Token validado com sucesso o sistema ser\u00e1 reiniciado!", MensagemView.MensageTipo.AVISO, new MensagemView.OnMensageClickOK() {
                            @Override
                            public void OnClickOK() {
                                // Unlike the normal token path, the development settings are
                                // written only when the user taps OK on the success message, just
                                // before the restart.
                                FuncoesUteis.setStringSharedPreferences(ConstantesPonto.FUTURA_PONTO_IMPORTACAO_TOKEN, TOKEN_DEV_PONTO);
                                FuncoesUteis.setBooleanSharedPreferences(ConstantesPonto.FUTURA_PONTO_AMBIENTE_DEV, true);
                                FuncoesUteis.setIntegerSharedPreferences(ConstantesPonto.FUTURA_PONTO_IMPORTACAO_CLIENTE_ID, CLIENTE_DEV_ID);
                                FuncoesUteis.setBooleanSharedPreferences(ConstantesPonto.FUTURA_PONTO_IMPORTACAO, true);

                                FuncoesUteis.reiniciarApp(ApplicationContext.get());

                            }
                        });
                    });
                } else {
                    runOnUiThread(() -> MensagemView.show(TokenView.this, "Servidor incorreto!", MensagemView.MensageTipo.ERRO));
                }
            }
        };
        // The thread pool executor lets the attempt run alongside other AsyncTasks instead of
        // waiting in the serial queue.
        vAsyncStartDevice.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onBackPressed() {
        // Finishing before starting FirstTimeUserActivity removes this screen from the back stack;
        // the override then plays the slide-out animation.
        finish();

        Intent vItn = new Intent(this, FirstTimeUserActivity.class);
        startActivity(vItn);

        overridePendingTransition(0, R.anim.trans_activity_left_to_right);
    }

    @Override
    protected void onStart() {
        // Runs on every start, so permissions are asked for again each time the user returns to
        // this screen.
        checkPermissions();

        super.onStart();
    }

    private void checkPermissions() {
        ArrayList<String> vListaPermissoes = new ArrayList<>();
        // From API 33 (TIRAMISU) the storage permissions are no longer requested; the other four
        // are requested on every version.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            vListaPermissoes.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            vListaPermissoes.add(Manifest.permission.READ_PHONE_STATE);
            vListaPermissoes.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            vListaPermissoes.add(Manifest.permission.CAMERA);
            vListaPermissoes.add(Manifest.permission.VIBRATE);
            vListaPermissoes.add(Manifest.permission.ACCESS_FINE_LOCATION);
        } else {

            vListaPermissoes.add(Manifest.permission.READ_PHONE_STATE);
            vListaPermissoes.add(Manifest.permission.CAMERA);
            vListaPermissoes.add(Manifest.permission.VIBRATE);
            vListaPermissoes.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        // Results come back through onRequestPermissionsResult, which passes them to this same
        // controller to fire these callbacks.
        mSysPermission.SolicitarPermissao(this, vListaPermissoes, new SysPermissaoControle.OnPermissaoFinish() {
            @Override
            public void OnSucesso() {
                mPermissionsRequested = true;
            }

            @Override
            public void OnErro() {
                // If permissions are refused, the OK button leaves this screen through
                // onBackPressed.
                MensagemView.show(TokenView.this, getString(R.string.ErroPermissoes)
                        , MensagemView.MensageTipo.ERRO, new MensagemView.OnMensageClickOK() {
                            @Override
                            public void OnClickOK() {
                                onBackPressed();
                            }
                        });
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        mSysPermission.SetResult(requestCode, permissions, grantResults);
    }

    /**
     * Runs the token replication; on success it validates the reply, saves the activation settings
     * and restarts the app after the user confirms.
     */
    protected void executeImportarDados(String pToken) {
        final ControleReplicacaoTokenPonto vCtl = new ControleReplicacaoTokenPonto();
        vCtl.setToken(pToken);
        vCtl.setOnFinalizada(new br.com.renlavio.ponto.replicador.core.ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
            @Override
            public void OnSucesso() {
                try {
                    // Throws with a user-facing message when the server reply is unusable, so
                    // nothing below is stored.
                    validarToken(vCtl);

                    // Screen rotation is locked from here until the restart.
                    GenericUtils.lockOrientationChange(TokenView.this);

                    ImportarDadosConfig vConfig = getImportarDadosConfig(vCtl);

                    // The preferences are written before the message is shown, so they are already
                    // saved even if the user never taps OK.
                    FuncoesUteis.setStringSharedPreferences(ConstantesPonto.FUTURA_PONTO_IMPORTACAO_TOKEN, vConfig.getUsuario());
                    FuncoesUteis.setBooleanSharedPreferences(ConstantesPonto.FUTURA_PONTO_AMBIENTE_DEV, false);
                    FuncoesUteis.setIntegerSharedPreferences(ConstantesPonto.FUTURA_PONTO_IMPORTACAO_CLIENTE_ID, vConfig.getClienteId());
                    FuncoesUteis.setBooleanSharedPreferences(ConstantesPonto.FUTURA_PONTO_IMPORTACAO, true);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MensagemView.show(TokenView.this, "Token validado com sucesso o sistema ser\u00e1 reiniciado!", MensagemView.MensageTipo.AVISO, new MensagemView.OnMensageClickOK() {
                                @Override
                                public void OnClickOK() {
                                    FuncoesUteis.reiniciarApp(ApplicationContext.get());
                                }
                            });
                        }
                    });
                } catch (Exception e) {
                    // Shows the message from validarToken or from reading the client id.
                    MensagemView.show(TokenView.this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
                }
            }

            @Override
            public void OnErro(String pMensagem) {
                // The server message gets a fixed contact line appended.
                MensagemView.show(TokenView.this, pMensagem + "\n\nEntre em contato com a Acme Software.", MensagemView.MensageTipo.ERRO);
            }
        });
        vCtl.execute(this);
    }

    /**
     * Turns the three failure cases into exceptions: no controller or no records, a false
     * returnValue (server errors or a default text), and a true returnValue with an empty result
     * set.
     */
    protected void validarToken(ControleReplicacaoTokenPonto pTokenConfig) throws Exception {
        if (pTokenConfig == null || pTokenConfig.getRegistros() == null) {
            throw new Exception("N\u00e3o foi poss\u00edvel conectar.\n\nEntre em contato com a Acme Software.");
        }

        DSProxyPonto.TfOtr_ServerMethodsPonto.GetTokenPontoConfigReturns vRegistros = pTokenConfig.getRegistros();

        // If pErros is null or blank, a generic message is used instead, so the exception never
        // has an empty message.
        if (!vRegistros.returnValue) {
            String vStrErros = vRegistros.pErros;
            if (vStrErros == null || vStrErros.trim().equals("")) {
                vStrErros = "N\u00e3o identificado.\n\nEntre em contato com a Acme Software.";
            }

            throw new Exception(vStrErros);
        } else {
            // The token is included in the message so the user can quote it when asking for a
            // code.
            if (vRegistros.pResult == null || vRegistros.pResult.size() == 0) {
                throw new Exception("C\u00f3digo de libera\u00e7\u00e3o n\u00e3o encontrado. \n\nToken: " + pTokenConfig.getToken() + "\n\nContate a Acme Software para solicitar seu c\u00f3digo.");
            }
        }
    }

    /**
     * Reads only the first record, which validarToken has already checked exists.
     */
    protected ImportarDadosConfig getImportarDadosConfig(ControleReplicacaoTokenPonto pToken) throws Exception {
        ImportarDadosConfig vReturn = new ImportarDadosConfig();
        TJSONObject vJson = pToken.getRegistros().pResult.getAsJsonObject(0);

        // The token is used as both the user and the password of the import configuration.
        vReturn.setUsuario(pToken.getToken());
        vReturn.setSenha(pToken.getToken());
        // A missing numeric value becomes 0, so the stored client id is 0 instead of an error.
        vReturn.setClienteId((Integer) getValor(vJson, "FK_CLIENTE", Integer.class));
        vReturn.setOrigem(ImportarDadosConfig.Origem.TOKEN_DADOS);

        return vReturn;
    }

    /**
     * Converts one JSON field into the requested type, using a fallback when the JSON type does
     * not match: "" for String, 0 for Integer, false for the yes/no type, and null for any other
     * class.
     */
    protected Object getValor(TJSONObject pJson, String pCampo, Class pClass) {
        Object vReturn;
        // This lookup happens outside the try, so only conversion failures are turned into null
        // below.
        TJSONValue vValor = pJson.get(pCampo).value;
        try {
            if (pClass == String.class) {
                vReturn = (vValor instanceof TJSONString) ? ((TJSONString) vValor).getValue() : "";
            } else if (pClass == Integer.class) {
                vReturn = (vValor instanceof TJSONNumber) ? ((TJSONNumber) vValor).getValue().intValue() : 0;
            } else if (pClass == ORMField.BaseDadosFieldTipo.SIMNAO_BOLLEAN.getClass()) {
                // Only "S", in any case, gives true; every other string gives false.
                vReturn = (vValor instanceof TJSONString) ? (((TJSONString) vValor).getValue().equalsIgnoreCase("S")) : false;
            } else {
                vReturn = null;
            }
        } catch (Exception e) {
            // A conversion failure is logged and null is returned, so a caller that casts the
            // result gets null.
            Log.e("ImportarDados", "getValor", e);
            vReturn = null;
        }

        return vReturn;
    }

}
