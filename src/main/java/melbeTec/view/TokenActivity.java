/*
 * Asks for a release code and turns it into a data import by one of two paths chosen by which OK
 * button is visible. The older path (Token_btnOk) queries a server through
 * ControleReplicacaoToken, checks the reply in validarToken, maps its first row into an
 * ImportarDadosConfig and runs ImportarDados before opening the app's main activity. The newer
 * path (Token_btnOkNew) handles a few literal commands and hands any five-character code to
 * ImportDataActivity. A code found in token.txt on external storage is prefilled, the file is
 * deleted and the code is submitted at once. The forgotten-code link sends a CNPJ to
 * ControleReplicacaoEsqueciMeuToken, which reports where the code was mailed.
 */
package melbeTec.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import br.com.futura.genericmodel.R;

import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.TJSONNumber;
import com.embarcadero.javaandroid.TJSONObject;
import com.embarcadero.javaandroid.TJSONString;
import com.embarcadero.javaandroid.TJSONValue;
import com.google.android.material.button.MaterialButton;

import futura.android.application.br.ExceptionRes;
import futura.android.application.br.MobileApp;
import futura.android.basedados.br.orm.ORMField;
import futura.android.mensage.br.MensagemView;
import futura.android.replicador.br.controle.ReplicadorConfig;
import futura.android.util.br.FuncoesUteis;

import melbeTec.dialog.CpfCnpjDialog;
import melbeTec.importardados.ImportarDados;
import melbeTec.importardados.ImportarDadosConfig;
import melbeTec.replicador.controle.ControleReplicacaoEsqueciMeuToken;
import melbeTec.replicador.controle.ControleReplicacaoToken;
import melbeTec.replicador.core.ReplicadorSincronoRunnable;
import melbeTec.utils.GenericUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Subclasses must supply getLogoResId. Both OK buttons, the Done key and Enter all end up in
 * onClick.
 */
public abstract class TokenActivity extends BaseActivity implements View.OnClickListener, View.OnKeyListener{

    /**
     * Typed into the field, this literal opens manual configuration instead of a server lookup;
     * both enviarToken and newImportByToken check it.
     */
    protected static final String TOKEN_CFG_MANUAL = "cfgmanual";
    public abstract int getLogoResId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before iniciarComponentes, because every findViewById there needs
        // these views.
        setContentView(R.layout.activity_token);
        iniciarComponentes();
    }

    /**
     * Reads token.txt at the root of external storage. A missing file throws, which
     * iniciarComponentes catches and treats as no token.
     */
    public String getToken() throws Exception {
        File FTelefoneDigitador = new File(Environment.getExternalStorageDirectory() + File.separator+ "token.txt");

        FileInputStream _stream=new FileInputStream(FTelefoneDigitador);

        String s = convertStreamToString(_stream);

        _stream.close();

        return s;
    }

    /**
     * Removes the same file getToken reads, so a code placed there is submitted only once.
     */
    public void deleteToken() throws Exception {
        File FTelefoneDigitador = new File(Environment.getExternalStorageDirectory() + File.separator+ "token.txt");

        FTelefoneDigitador.delete();
    }
    /**
     * readLine strips line terminators and the lines are appended with no separator, so "AB\nCD"
     * becomes "ABCD". An empty stream yields "".
     */
    public String convertStreamToString(InputStream is) throws Exception{
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line);
        }
        reader.close();

        return sb.toString();
    }

    protected void iniciarComponentes(){
        // Stays null when token.txt is absent or unreadable, which skips the auto-submit below.
        String token = null;

        try {
            token = getToken();
        }catch (Exception e){
            // no token file available
        }

        // Both buttons share this activity's onClick. Only their visibility decides which flow
        // runs.
        findViewById(R.id.Token_btnOk).setOnClickListener(this);

        findViewById(R.id.Token_btnOkNew).setOnClickListener(this);
        findViewById(R.id.Token_tvEsqueciMeuToken).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                esqueciMeuToken();
            }
        });


        EditText TokenEditText = (EditText) findViewById(R.id.Token_edToken);

        // Done is forwarded to whichever OK button is visible. Returning false lets the TextView
        // still apply its default Done behaviour.
        TokenEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        TokenEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if(findViewById(R.id.Token_btnOk).getVisibility() == View.VISIBLE) {
                        onClick(findViewById(R.id.Token_btnOk));
                    }else{
                        onClick(findViewById(R.id.Token_btnOkNew));
                    }
                }
                return false;
            }

        });

        // Only non-empty file content is used. The file is deleted before submitting, so a failed
        // delete shows an error but the code is still submitted.
        if(token != null && !token.equals("")) {
            TokenEditText.setText(token);
            try {
                deleteToken();
            }catch (Exception e){
                MensagemView.show(this, R.string.erro_deletar_arquivo_token, MensagemView.MensageTipo.ERRO);
            }
            // Submitted through whichever OK button is visible, as Done does.
            onClick(findViewById(findViewById(R.id.Token_btnOk).getVisibility() == View.VISIBLE ? R.id.Token_btnOk : R.id.Token_btnOkNew));
        }
    }

    /**
     * Shows a CNPJ prompt. Cancel does nothing. Confirming runs ControleReplicacaoEsqueciMeuToken,
     * whose callbacks must be set before execute. Exceptions thrown while showing the dialog are
     * swallowed.
     */
    protected void esqueciMeuToken(){
        try{
            CpfCnpjDialog.show(this, 0, R.string.informe_cnpj, new CpfCnpjDialog.CpfCnpjDialogListener(){
                @Override
                public void onCancel() {

                }
                @Override
                public void onSetCpfCnpj(String pCpfCnpj) {
                    final ControleReplicacaoEsqueciMeuToken vCtl = new ControleReplicacaoEsqueciMeuToken();
                    vCtl.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
                        @Override
                        public void OnSucesso() {
                            String vEmail = vCtl.getEmail();
                            String vEmailAlternativo = vCtl.getEmailAlternativo();
                            // Each address is put on its own line after the formatted label.
                            MensagemView.show(TokenActivity.this, FuncoesUteis.formatDoisPontos(R.string.codigo_liberacao_enviado_para, "\n" + vEmail + "\n" + vEmailAlternativo), MensagemView.MensageTipo.AVISO);
                        }
                        @Override
                        public void OnErro(String pMensage) {
                            MensagemView.show(TokenActivity.this, pMensage, MensagemView.MensageTipo.ERRO);
                        }
                    });
                    vCtl.setCNPJ(pCpfCnpj);
                    vCtl.execute(TokenActivity.this);
                }
            });
        }catch (Exception e){

        }
    }

    /**
     * Reads the trimmed field text. On the old path, any exception, including ExceptionRes for an
     * empty field, becomes an error dialog; the new path reports its own problems by Toast.
     */
    public void onClick(View v){

        int id = v.getId();
        if(id == R.id.Token_btnOk){
            try {
                enviarToken(((TextView) findViewById(R.id.Token_edToken)).getText().toString().trim());
            }catch (Exception e){
                MensagemView.show(this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
            }
        } else if (id == R.id.Token_btnOkNew){
            newImportByToken(((TextView) findViewById(R.id.Token_edToken)).getText().toString().trim());
        }
    }

    /**
     * Checks run in a fixed order: empty, manual-config literal, "old", the development literal,
     * then length. For example "AB12C" opens ImportDataActivity, while "ABCD" shows the
     * invalid-code toast. The literals must be tested before the length check, because a
     * five-character command would otherwise be treated as a code.
     */
    private void newImportByToken(String pToken) {
        if(pToken.equals("")){
            Toast.makeText(this, R.string.informe_codigo_liberacao, Toast.LENGTH_LONG).show();
            return;
        }

        if(pToken.equals(TOKEN_CFG_MANUAL)) {
            try {
                executeConfigManual();
            } catch (Exception e) {
                // executeConfigManual declares Exception, so it is rethrown unchecked, keeping
                // only its message.
                throw new RuntimeException(e.getMessage());
            }
        } else if (pToken.equals("old")) {
            // Reveals the older button. From then on Done, Enter and a file token go to the
            // server-lookup path in enviarToken.
            findViewById(R.id.Token_btnOk).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.Token_edToken)).setText("");

        } else if (pToken.equals("homologacao1313")) {
            // Sets a global development flag and shows its banner. onResume syncs the banner from
            // that flag on every return.
            FuncoesUteis.setVersaoDesenvolvimento(true);
            findViewById(R.id.activity_token_homologacao_text).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.Token_edToken)).setText("");
        } else if(pToken.trim().length() == 5) {
            ((TextView) findViewById(R.id.Token_edToken)).setEnabled(false);
            ((MaterialButton)findViewById(R.id.Token_btnOk)).setEnabled(false);
            ((MaterialButton)findViewById(R.id.Token_btnOkNew)).setEnabled(false);
            // The field and both buttons were disabled first, so no second submit can start while
            // this activity closes. The code travels as the "token" extra; finish only schedules
            // closing, so startActivity still takes effect.
            Intent intent = new Intent(this, ImportDataActivity.class);
            intent.putExtra("token", pToken);
            finish();
            startActivity(intent);
        } else Toast.makeText(this, R.string.token_invalido, Toast.LENGTH_LONG).show();
    }


    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Enter is routed like Done. Returning true consumes the key, while other keys fall
        // through.
        if(keyCode == KeyEvent.KEYCODE_ENTER) {
            if (findViewById(R.id.Token_btnOk).getVisibility() == View.VISIBLE) {
                onClick(findViewById(R.id.Token_btnOk));
            } else
                onClick(findViewById(R.id.Token_btnOkNew));
            return true;
        }
        return false;
    }

    @Override
    protected void onResume() {
        // The opening animation is set before super.onResume.
        FuncoesUteis.setAnimacaoAbrirActivity(this);
        super.onResume();
        // The banner follows the global flag, so it also reflects a flag set outside this
        // activity.
        if(FuncoesUteis.isVersaoDesenvolvimento()){
            findViewById(R.id.activity_token_homologacao_text).setVisibility(View.VISIBLE);
        }else {
            findViewById(R.id.activity_token_homologacao_text).setVisibility(View.GONE);
        }
    }

    /**
     * Unlike newImportByToken, this path imposes no length rule. Any non-empty text other than the
     * manual literal goes to the server lookup.
     */
    protected void enviarToken(String pToken) throws Exception{

        if(pToken.equals("")){
            throw new ExceptionRes(R.string.informe_codigo_liberacao);
        }

        if(pToken.equals(TOKEN_CFG_MANUAL)) {
            executeConfigManual();
        } else {
            executeImportarDados(pToken);
        }
    }

    protected void executeConfigManual() throws Exception {
        // Starts manual configuration and closes this screen, so back navigation does not return
        // here.
        startActivity(new Intent(this, ConfigManualActivity.class));
        finish();
    }

    /**
     * Callbacks are registered before execute so the result has a listener. On success the reply
     * is validated, orientation is locked, the config is built and ImportarDados runs. Import
     * success and import error (after OK) both end by opening the main activity. A lookup failure
     * wraps the server message in the contact-support text.
     */
    protected void executeImportarDados(String pToken){

        final ControleReplicacaoToken replicacaoToken = new ControleReplicacaoToken();
        replicacaoToken.setToken(pToken);

        replicacaoToken.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
            @Override
            public void OnSucesso() {
                try {

                    validarToken(replicacaoToken);

                    // Locking orientation keeps a rotation from recreating this activity while
                    // ImportarDados uses it as context and callback target.
                    GenericUtils.lockOrientationChange(TokenActivity.this);

                    ImportarDadosConfig config = getImportarDadosConfig(replicacaoToken);

                    ImportarDados.execute(TokenActivity.this, config, new ImportarDados.ImportarDadosListener() {
                        @Override
                        public void onSucesso() {
                            finish();
                            startActivity(new Intent(TokenActivity.this, MobileApp.getInstance().getMainActivityClass()));
                        }

                        @Override
                        public void onErro(String pMensage) {
                            MensagemView.show(TokenActivity.this, pMensage, MensagemView.MensageTipo.ERRO, new MensagemView.OnMensageClickOK() {
                                @Override
                                public void OnClickOK() {
                                    finish();
                                    startActivity(new Intent(TokenActivity.this, MobileApp.getInstance().getMainActivityClass()));
                                }
                            });
                        }
                    });
                }catch (Exception e){
                    MensagemView.show(TokenActivity.this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
                }
            }

            @Override
            public void OnErro(String pMensage) {
                MensagemView.show(TokenActivity.this, getString(R.string.entre_contato_futura_sistemas_detalhes, pMensage), MensagemView.MensageTipo.ERRO);
            }
        });

        replicacaoToken.execute(this);
    }

    /**
     * Runs three checks in order: no reply means no connection; returnValue false shows the
     * server's pErros, or a fallback if that is blank; an empty pResult means the code was not
     * found, and the message echoes it. Passing guarantees at least one row for
     * getImportarDadosConfig.
     */
    protected void validarToken(ControleReplicacaoToken pToken) throws Exception {

        if(pToken == null || pToken.getRegistros() == null){
            throw new Exception(getString(R.string.impossivel_conectar) + "\n\n" + getString(R.string.entre_contato_futura_sistemas));
        }

        DSProxy.TfOtr_ServerMethodsUnit.GetTokenConfigReturns ret = pToken.getRegistros();

        if(!ret.returnValue){
            String mensage = ret.pErros;
            if(mensage == null || mensage.trim().equals("")){
                mensage = getString(R.string.nao_identificado) + "\n\n" + getString(R.string.entre_contato_futura_sistemas);
            }
            throw new Exception(mensage);
        }

        if( ret.pResult == null || ret.pResult.size() == 0) {
            throw new Exception(getString(R.string.codigo_liberacao_nao_encontrado) + "\n\n" +
                                getString(R.string.token) + ": " + pToken.getToken() + "\n\n" +
                                getString(R.string.contate_futura_sistemas_solicitar_codigo));
        }
    }

    /**
     * Must run only after validarToken succeeds, since only the first row of pResult is read.
     * SERVIDOR_USER and SERVIDOR_PASSWORD fill both the top-level credentials and the token
     * config. SERVIDOR_ID_CLIENTE fills both clienteId and idCliente.
     */
    protected ImportarDadosConfig getImportarDadosConfig(ControleReplicacaoToken pToken) throws Exception{

        DSProxy.TfOtr_ServerMethodsUnit.GetTokenConfigReturns ret = pToken.getRegistros();

        final TJSONObject vJSONObject = ret.pResult.getAsJsonObject(0);

        ImportarDadosConfig vImportarDadosConfig = new ImportarDadosConfig();
        vImportarDadosConfig.setClienteId((Integer) getValor(vJSONObject, "SERVIDOR_ID_CLIENTE", Integer.class));
        vImportarDadosConfig.setUsuario((String) getValor(vJSONObject, "SERVIDOR_USER", String.class));
        vImportarDadosConfig.setSenha((String) getValor(vJSONObject, "SERVIDOR_PASSWORD", String.class));

        vImportarDadosConfig.getTokenConfig().setToken(pToken.getToken());
        vImportarDadosConfig.getTokenConfig().setIpRemoto((String) getValor(vJSONObject, "SERVIDOR_IP", String.class));
        vImportarDadosConfig.getTokenConfig().setIpLocal((String) getValor(vJSONObject, "SERVIDOR_IPLOCAL", String.class));
        vImportarDadosConfig.getTokenConfig().setPortaRemoto((Integer) getValor(vJSONObject, "SERVIDOR_PORTA", Integer.class));
        vImportarDadosConfig.getTokenConfig().setPortaLocal((Integer) getValor(vJSONObject, "SERVIDOR_PORTALOCAL", Integer.class));
        vImportarDadosConfig.getTokenConfig().setUsuario((String) getValor(vJSONObject, "SERVIDOR_USER", String.class));
        vImportarDadosConfig.getTokenConfig().setSenha((String) getValor(vJSONObject, "SERVIDOR_PASSWORD", String.class));
        vImportarDadosConfig.getTokenConfig().setUsaAutenticacaoLocal((Boolean) getValor(vJSONObject, "SERVIDOR_USA_AUT_LOCAL", ORMField.BaseDadosFieldTipo.SIMNAO_BOLLEAN.getClass()));
        vImportarDadosConfig.getTokenConfig().setUsuarioLocal((String) getValor(vJSONObject, "SERVIDOR_USER_LOCAL", String.class));
        vImportarDadosConfig.getTokenConfig().setSenhaLocal((String) getValor(vJSONObject, "SERVIDOR_PASSWORD_LOCAL", String.class));

        // SERVIDOR_PREFERENCIAL is used as an ordinal into ServidorPreferencial.values(): 1
        // selects the second constant, and a missing or non-numeric value reads as 0, the first.
        vImportarDadosConfig.getTokenConfig().setServidorPreferencial(ReplicadorConfig.ServidorPreferencial.values()[(Integer) getValor(vJSONObject, "SERVIDOR_PREFERENCIAL", Integer.class)]);
        vImportarDadosConfig.getTokenConfig().setIdCliente((Integer) getValor(vJSONObject, "SERVIDOR_ID_CLIENTE", Integer.class));
        vImportarDadosConfig.getTokenConfig().setUsaConfigServidor((Boolean) getValor(vJSONObject, "USA_CONFIG_SERVIDOR", ORMField.BaseDadosFieldTipo.SIMNAO_BOLLEAN.getClass()));

        // Marks the config as coming from a release code.
        vImportarDadosConfig.setOrigem(ImportarDadosConfig.Origem.TOKEN_DADOS);

        return vImportarDadosConfig;
    }

    /**
     * Converts one field by the requested class. String returns the text, or "" for a non-string.
     * Integer returns intValue, or 0 for a non-number. The SIMNAO_BOLLEAN class returns true only
     * for "S" or "s", so "N" or the number 1 give false. Any other class, or an exception, yields
     * null.
     */
    protected Object getValor(TJSONObject psRow, String psCampo, Class pClasse) {

        TJSONValue vValor;

        vValor = psRow.get(psCampo).value;

        try {
            if (pClasse == String.class) {
                return (vValor instanceof TJSONString) ? ((TJSONString) vValor).getValue() : "";
            } else if (pClasse == Integer.class) {
                // intValue truncates a fractional number, so 3.7 becomes 3.
                return (vValor instanceof TJSONNumber) ? ((TJSONNumber) vValor).getValue().intValue() : 0;
            } else if (pClasse == ORMField.BaseDadosFieldTipo.SIMNAO_BOLLEAN.getClass()) {
                // "S" means yes
                return ((vValor instanceof TJSONString) && (((TJSONString) vValor).getValue()).equalsIgnoreCase("S"));
            }
        }catch (Exception e){
            // Logs under the "ImportarDados" tag, and the method then returns null.
            Log.e("ImportarDados", "getValor", e);
        }

        return null;
    }
}
