/*
 * Downloads a zipped data or image package from a device file, an SMB share or a
 * token-authenticated HTTP server, extracts it into a private work folder, and loads its tables
 * into the local database. Work runs on an AsyncTask whose progress callback reaches the UI
 * through the OnProgressListener stored in the shared SavedInstance, which survives activity
 * recreation. The data path is iniciar, baixarZip, extrairZip, importarTabelas and setDadosChange,
 * always followed by cleanup. A successful token data import switches the config origin to
 * TOKEN_IMAGENS_ONLINE and runs the whole pipeline again for product images before restarting the
 * app.
 */
package melbeTec.view;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.futura.genericmodel.R;

import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.JSONValueType;
import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;

import futura.android.application.br.ApplicationContext;
import futura.android.application.br.ExceptionRes;
import futura.android.application.br.MobileApp;
import futura.android.basedados.br.BaseDados;
import futura.android.firebase.FirebaseAnalyticsController;
import futura.android.geral.Tipos;
import futura.android.interfaces.br.InterfacesGerais;
import futura.android.mensage.br.MensagemView;
import futura.android.replicador.br.base.ReplicadorReceber;
import futura.android.util.br.Criptografia;
import futura.android.util.br.FuncoesUteis;

import melbeTec.geral.DadosCliente;
import melbeTec.importardados.ImportarDados;
import melbeTec.importardados.ImportarDadosConfig;
import melbeTec.utils.GenericUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbAuthException;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

/**
 * Back is ignored and orientation is locked, so the activity stays in front while an import is
 * running.
 */
public class ImportarDadosActivity extends BaseActivity {

    /**
     * Key under which mSavedInstance is stored by onSaveObjects and read back by popObject in
     * onCreateInstance.
     */
    protected static final String OBJECT_SAVED_INSTANCE = "object_saved_instance";

    /**
     * Rows written per database transaction in importarTabela; for example, 45000 rows commit as
     * batches of 20000, 20000 and 5000.
     */
    protected static final int    COUNT_COMMIT       = 20000;
    /**
     * Progress is reported once every this many rows, which keeps UI updates infrequent on large
     * tables.
     */
    protected static final int    COUNT_PROGRESS     = 1000;
    protected static final String REPLICACAO_ID_SHARED = "REPLICACAO_ID";
    protected static final String ARQUIVO_DADOS = "dados.zip";
    protected static final String ARQUIVO_IMAGENS = "imagens.zip";
    protected static final String ARQUIVO_IMAGENS_ONLINE = "imagens_online.zip";
    /**
     * Maximum age in whole days of a downloaded package, checked against the server's
     * Last-Modified header in validarArquivoDataCriacao.
     */
    protected static final int    DIAS_ATUALIZACAO = 7;

    /**
     * Connection and communication timeouts, in milliseconds, for the remote server call in
     * getReplicacaoId.
     */
    protected static final int TIMEOUT_CONNECTION = 15000;
    protected static final int TIMEOUT_COMMUNICATION = 40000;
    protected final boolean DEV_BUILD = MobileApp.getInstance().isDevBuild();
    protected final String URL_DADOS_DEV         = "http://" + MobileApp.getInstance().getServidorIP() +"/basesmobile/bases/";
    protected final String URL_IMAGENS_DEV       = "http://" + MobileApp.getInstance().getServidorIP() +"/basesmobile/imagens/";
    protected final String URL_IMAGENS_ONLINE_DEV = "http://" + MobileApp.getInstance().getServidorIP() +"/basesmobile/imagensonline/";

    protected final String URL_DADOS_PROD        = "https://cdn.example/basesmobile/";
    protected final String URL_IMAGENS_PROD      = "https://cdn.example/imagesmobile/";
    protected final String URL_IMAGENS_ONLINE_PROD = "https://cdn.example/imagensonline/";

    /**
     * Each base URL is chosen once, when the activity is constructed, from the dev-build flag;
     * getFileDataToken appends the replication id and the zip name.
     */
    protected final String URL_DADOS =  !DEV_BUILD ? URL_DADOS_PROD: URL_DADOS_DEV ;
    protected final String URL_IMAGENS =  !DEV_BUILD ? URL_IMAGENS_PROD: URL_IMAGENS_DEV ;
    protected final String URL_IMAGENS_ONLINE =  !DEV_BUILD ? URL_IMAGENS_ONLINE_PROD: URL_IMAGENS_ONLINE_DEV ;

    /**
     * Returns the replication id and password data for a user and client. Each COALESCE prefers
     * the SYS_USER_SERVICE row, which is the tablet service login, over the SYS_USUARIO row. The
     * :USUARIO and :CLIENTE_ID markers are filled in by getSQLReplicacao.
     */
    protected static final String SQL_REPLICACAO =
            "SELECT REPL.ID,coalesce(SYSU.SENHA, SYS.senha) AS SENHA, " +
                    "                                                                                   COALESCE(SYSU.senha ,SYS.NEW_SENHA) NEW_SENHA, " +
                    "                                                                              coalesce(SYSU.SALT, SYS.NEW_SALT) NEW_SALT, " +
                    "                                                                                 coalesce(SYS.NEW_TIPO_SENHA , " + Criptografia.TipoCriptografiaLogin.NEW.ordinal()+ " ) AS NEW_TIPO_SENHA " +
                    "                                     FROM CADASTRO_GRUPO GRP " +
                    "                                                                                                     LEFT JOIN SYS_USUARIO SYS ON (GRP.ID = SYS.FK_CADASTRO_GRUPO) " +
                    "                                                                               LEFT JOIN SYS_USER_SERVICE SYSU ON (SYSU.fk_empresa = :CLIENTE_ID and SERVICO = " + Tipos.TipoServico.TABLET.ordinal() + ") " +
                    "                                                         INNER JOIN REPLICADOR_CENTRAL REPL ON (REPL.FK_GRUPO = GRP.ID) " +
                    "                                                               WHERE ((SYS.NOME = ':USUARIO') or (SYSU.LOGIN = ':USUARIO')) " +
                    "                                                                          AND EXISTS(SELECT RS.ID FROM REPLICADOR_SATELITE RS WHERE (RS.FK_REPLICADOR_CENTRAL = REPL.ID) AND (RS.FK_CADASTRO = :CLIENTE_ID))";

    /**
     * Header of one table export, filled from the first line of its .JSON file by getTabelaInfo.
     */
    protected static class TabelaInfo {

        protected String  mNome;
        /**
         * Row count declared in the header, used only as the denominator for the progress
         * percentage.
         */
        protected int     mCount;

        protected final ArrayList<String> mCampos = new ArrayList<>();

    }

    /**
     * When semProgresso is true the bar becomes indeterminate and the percentage text is hidden.
     */
    protected interface OnProgressListener {
        void onProgress(boolean semProgresso, int progresso, String mensagem);
    }

    /**
     * State that must outlive activity recreation. It is handed over through putObject and
     * popObject, and mActivity is repointed at the current activity, so the running task keeps
     * updating the visible screen.
     */
    public static class SavedInstance {

        protected SavedInstance() {

        }

        public Activity mActivity;
        public BaseDados mBaseDados;
        public OnProgressListener mListener;
        public String mPathExtrair;
        public String mPathDados;
        public String mPathImagens;
        public ImportarDadosConfig mConfig;
        public boolean mExternalStorage;
        /**
         * Set while the image pass is pending; a recreated activity checks it in
         * verificarConfirmarImportarImagens.
         */
        public boolean mConfirmarImagens;

    }

    /**
     * A source stream paired with its size; a length of zero or less means the size is unknown,
     * and baixarZip then shows indeterminate progress.
     */
    protected static class FileData {

        protected final long mLength;
        protected final InputStream mInputStream;

        public FileData (long length, InputStream inputStream) {

            this.mLength = length;
            this.mInputStream = inputStream;

        }

    }

    protected SavedInstance mSavedInstance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // A fresh start launches the import; a restored instance only resumes a pending image
        // confirmation, because the earlier background task is still running.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_importar_dados);

        onCreateInstance();

        inicirComponentes();

        if (! hasSavedInstance()) {

            iniciarImportacao();

        } else {

            verificarConfirmarImportarImagens();

        }

    }

    protected void onCreateInstance () {

        // Reuses the state saved before recreation, if there is any, so the background task and
        // the new activity share one SavedInstance.
        mSavedInstance = (SavedInstance) popObject(OBJECT_SAVED_INSTANCE);

        if (mSavedInstance == null) {

            mSavedInstance = new SavedInstance();

        }

        mSavedInstance.mActivity = this;

    }

    protected void inicirComponentes () {

        GenericUtils.lockOrientationChange(this);

    }

    @Override
    protected void onSaveObjects() {

        putObject(OBJECT_SAVED_INSTANCE, mSavedInstance);

    }

    protected void iniciarImportacao () {
        
        try {

            // The listener is created inside doInBackground so that publishProgress belongs to
            // this task. Progress is then delivered on the UI thread through onProgressUpdate.
            new AsyncTask<Void, Object, Exception>() {

                @Override
                protected Exception doInBackground(Void... params) {

                    try {

                        mSavedInstance.mListener = new OnProgressListener() {

                            @Override
                            public void onProgress(boolean semProgresso, int progresso, String mensagem) {

                                Object[] values = {semProgresso, progresso, mensagem};

                                publishProgress(values);

                            }

                        };

                        // Any exception from the pipeline is returned rather than thrown, so
                        // onPostExecute can turn it into a user message on the UI thread.
                        ImportarDadosActivity.this.execute();

                        return null;

                    } catch (Exception e) {

                        return e;

                    }

                }

                @Override
                protected void onProgressUpdate(Object... values) {

                    // Views are looked up through the saved activity reference on every update, so
                    // that after recreation the new layout is updated rather than the old one.
                    Activity activity = mSavedInstance.mActivity;

                    if (activity == null) {

                        return;

                    }

                    Boolean semProgresso = (Boolean) values[0];
                    Integer progresso   = (Integer) values[1];
                    String  mensagem   = (String) values[2];

                    ProgressBar progressBar = (ProgressBar)  activity.findViewById(R.id.ImportarDados_progressBar);
                    TextView    tvProgresso = (TextView)     activity.findViewById(R.id.ImportarDados_tvProgress);
                    TextView    tvMensagem = (TextView)      activity.findViewById(R.id.ImportarDados_tvMensagem);

                    progressBar.setIndeterminate(semProgresso);
                    progressBar.setProgress(progresso);
                    tvMensagem.setText(mensagem);

                    tvProgresso.setText(progresso.toString() + "%");
                    tvProgresso.setVisibility(semProgresso ? View.INVISIBLE : View.VISIBLE);

                    super.onProgressUpdate(values);

                }

                @Override
                protected void onPostExecute(Exception e) {

                    super.onPostExecute(e);

                    try {

                        if (e == null) {

                            onSucesso();

                        } else {

                            // SMB failures are first mapped to friendlier resource messages by
                            // getException.
                            onErro(FuncoesUteis.getExceptionMessage(getException(e)));

                        }

                    } catch (Exception e1) {

                        throw new RuntimeException(e1);

                    }

                }

            }.execute();
            
        } catch (Exception e) {

            onErro(e.getMessage());
            
        }
        
    }

    /**
     * Authentication failures on the share map to an invalid-credentials message, and other SMB
     * errors map to a generic cannot-connect message. Any other exception is returned as is.
     */
    protected Exception getException (Exception e) {

        if (e instanceof SmbAuthException) {

            return new ExceptionRes(R.string.impossivel_conectar_servidor_invalido);

        } else if (e instanceof SmbException) {

            return new ExceptionRes(R.string.impossivel_conectar_servidor);

        }

        return e;
        
    }

    /**
     * The config is always reread from the intent extra. This is why executeImportarImagensOnline
     * rewrites that extra before starting the second pass.
     */
    protected void execute () throws Exception {

        mSavedInstance.mConfig = getIntent().getParcelableExtra("importar_dados_config_parcelabe");

        if (mSavedInstance.mConfig.getOrigem() != ImportarDadosConfig.Origem.TOKEN_IMAGENS_ONLINE){

            executeDados();

        }else{

            executeImagensOnline();

        }

    }


    /**
     * Pipeline for the product-image package. setDadosChange returns at once for this origin, and
     * the work folder is deleted whether or not a step fails.
     */
    protected void executeImagensOnline () throws Exception {

        iniciar();

        try {

            baixarZip(true);
            extrairZip();
            importarTabelas();
            importarImagens();
            setDadosChange();

        } finally {

            limparArquivos();

        }

    }

    /**
     * Same sequence as executeImagensOnline, except that the download shows the generic
     * downloading message.
     */
    protected void executeImagens () throws Exception {

        iniciar();

        try {

            baixarZip();
            extrairZip();
            importarTabelas();
            importarImagens();
            setDadosChange();

        } finally {

            limparArquivos();

        }

    }

    public void reiniciarApp(){

        FuncoesUteis.reiniciarApp(ApplicationContext.get());
        finish();

    }

    /**
     * Full data import. ImportarDados is marked started only after the package is downloaded and
     * extracted, and it is cleared only after every table and the replication control rows are
     * written, so a failure in between leaves the started flag set.
     */
    protected void executeDados () throws Exception {

        ImportarDados.verificarEstadoImportacao(this);

        iniciar();

        try {

            try {

                baixarZip();
                extrairZip();

                ImportarDados.setIniciado(true);

                importarTabelas();
                setDadosChange();
                onImportarDadosCompleted();

                ImportarDados.setIniciado(false);

            } finally {

                // These run on success and on failure: the execution is recorded, the extracted
                // files are removed and the analytics setting is applied for the origin.
                ImportarDados.setExecutou();

                limparArquivos();

                setFirebaseAnalyticsEnabled();

            }

        } catch (Exception e) {

            // On failure, the parameters are saved and the import state is rechecked before the
            // error is passed on to onPostExecute.
            ImportarDados.saveParametros();

            ImportarDados.verificarEstadoImportacao(this);

            throw e;

        }

    }

    protected void verificarConfirmarImportarImagens () {

        try {

            // Restarts the image pass after recreation when the flag was left set by
            // confirmarImportarImagens.
            if (mSavedInstance.mConfirmarImagens) {

                confirmarImportarImagens();

            }

        } catch (Exception e) {

            throw new RuntimeException(e);

        }

    }

    protected void setFirebaseAnalyticsEnabled() {

        // Token data imports turn analytics on unless this is a debug or development build, and
        // file-based origins turn it off. TOKEN_IMAGENS_ONLINE leaves the setting unchanged.
        switch (mSavedInstance.mConfig.getOrigem()) {

            case TOKEN_DADOS:

                boolean desabilitar = FuncoesUteis.isDebugBuild() || FuncoesUteis.isVersaoDesenvolvimento();

                FirebaseAnalyticsController.getInstance().setAnalyticsCollectionEnabled(! desabilitar);

                break;

            case DISPOSITIVO:
            case REDE_LOCAL:

                FirebaseAnalyticsController.getInstance().setAnalyticsCollectionEnabled(false);

                break;

        }

    }

    /**
     * Prepares a clean work folder and caches the database instance that the later steps use.
     */
    protected void iniciar () throws Exception {

        mSavedInstance.mListener.onProgress(true, 0, getString(R.string.iniciando_conexao));

        mSavedInstance.mBaseDados = BaseDados.getInstance();

        FuncoesUteis.createExternalStoragePrivateFile(this);

        mSavedInstance.mExternalStorage = FuncoesUteis.hasExternalStoragePrivateFile(this);

        if (mSavedInstance.mExternalStorage) {

            // The folder is named after the localized type from getTipoArquivo plus "_importar",
            // under private external Downloads when that storage is available and under internal
            // files otherwise.
            mSavedInstance.mPathExtrair = getExternalFilesDirs(Environment.DIRECTORY_DOWNLOADS)[0].getPath() + "/" + getTipoArquivo() + "_importar/";

        } else {

            mSavedInstance.mPathExtrair = getFilesDir().getPath() + "/" + getTipoArquivo() + "_importar/";

        }

        // These upper-case folder names match extrairZip, which upper-cases every entry path, so a
        // DADOS/ entry in the zip lands in mPathDados.
        mSavedInstance.mPathDados = mSavedInstance.mPathExtrair + "DADOS/";
        mSavedInstance.mPathImagens = mSavedInstance.mPathExtrair + "IMAGENS/";

        // Leftovers from an earlier run are removed first, so importarTabelas and importarImagens
        // see only this package.
        FileUtils.deleteDirectory(new File(mSavedInstance.mPathExtrair));
        createDir(mSavedInstance.mPathExtrair);
        createDir(mSavedInstance.mPathDados);
        createDir(mSavedInstance.mPathImagens);

    }

    /**
     * Looks up the replication id for the configured user and client on the remote server, and
     * checks the entered password against the stored hash first.
     */
    protected int getReplicacaoId () throws Exception {

        int GrupoId = mSavedInstance.mConfig.getClienteId();
        String usuario = mSavedInstance.mConfig.getUsuario();
        String senha = mSavedInstance.mConfig.getSenha();

        DSRESTConnection conn = new DSRESTConnection();
        conn.setHost(MobileApp.getInstance().getServidorIP());
        conn.setPort(MobileApp.getInstance().getServidorPort());
        conn.setUserName("1@token");
        conn.setPassword("SERVICE_PASSWORD_PLACEHOLDER");
        conn.setCommunicationTimeout(TIMEOUT_COMMUNICATION);
        conn.setConnectionTimeout(TIMEOUT_CONNECTION);
        if(!MobileApp.getInstance().isDevBuild()){
            conn.setProtocol("https");
        }

        DSProxy.TfOtr_ServerMethodsUnit client = new DSProxy.TfOtr_ServerMethodsUnit(conn);
        DSProxy.TfOtr_ServerMethodsUnit.GetRegistrosReturns ret = client.GetRegistros(getSQLReplicacao(usuario, GrupoId));

        // Only the first returned row is used; an empty or failed result falls through to the
        // error branch below.
        if (ret.returnValue && (ret.pResult != null) && (ret.pResult.size() != 0)) {

            TJSONObject json = (TJSONObject) ret.pResult.get(0);

            boolean Valido;

            Integer TipoSenhaNew = json.get("NEW_TIPO_SENHA")
                    .value.getJsonValueType() == JSONValueType.JSONNull ? null : json.getInt("NEW_TIPO_SENHA");

            String SenhaNew = json.get("NEW_SENHA")
                    .value.getJsonValueType() == JSONValueType.JSONNull ? null : json.getString("NEW_SENHA");

            String SaltNew = json.get("NEW_SALT")
                    .value.getJsonValueType() == JSONValueType.JSONNull ? null : json.getString("NEW_SALT");

            String SenhaOld = json.get("SENHA")
                    .value.getJsonValueType() == JSONValueType.JSONNull ? null : json.getString("SENHA");

            // A null or OLD password type selects the legacy Criptografar hash with no salt. Any
            // other type hashes the entered password with the row's NEW_SALT and compares it with
            // NEW_SENHA.
            if ((TipoSenhaNew==null) || (Criptografia.TipoCriptografiaLogin.values()[TipoSenhaNew]==Criptografia.TipoCriptografiaLogin.OLD))
                Valido = SenhaOld.equals(FuncoesUteis.Criptografar(senha));
            else
                Valido = SenhaNew.equals(Criptografia.criptografarSenha(senha, SaltNew));

            // As a final check, the entered password is accepted when it equals NEW_SENHA exactly.
            if ((!Valido) && (SenhaNew != null) && (SenhaNew.equals(senha))) {
                Valido = true;
            }

            if (!Valido){
                throw new ExceptionRes(R.string.senha_replicacao_invalida);
            }

            return json.getInt("ID");
        } else {

            // The server's error text is preferred; when it is blank, a message naming the user
            // and client id explains that no replication is configured for them.
            String msg = ret.pErros;

            if ((msg == null) || msg.trim().equals("")) {

                msg = getString(R.string.replicacao_nao_configurada_usuario_x_cliente_y, usuario, String.valueOf(GrupoId));

            }

            throw new Exception(msg);
        }

    }

    /**
     * Fills both markers in SQL_REPLICACAO. For example, user O'Neil and client 7 give SYS.NOME =
     * 'O''Neil' and FK_CADASTRO = 7.
     */
    protected String getSQLReplicacao (String usuario, int clienteId) {

        // O usuário é inserido dentro de um literal SQL: as aspas simples precisam ser escapadas
        String usuarioSql = Matcher.quoteReplacement(usuario.replace("'", "''"));

        // quoteReplacement is needed because replaceAll would otherwise read a $ or \ in the user
        // name as a group reference or an escape.
        return SQL_REPLICACAO.replaceAll(":USUARIO", usuarioSql).replaceAll(":CLIENTE_ID", String.valueOf(clienteId));

    }

    /**
     * Copies the source stream into the work folder in 1 KB chunks and reports progress after each
     * chunk.
     */
    protected void baixarZip (boolean isImagensOnline) throws Exception {

        FileData fileData = getFileData();

        OutputStream output = new FileOutputStream(mSavedInstance.mPathExtrair + "/" + getNomeArquivoZip());

        String mensagem =
                isImagensOnline ?
                        getString(R.string.preparando_imagens_online) +  "..." :
                getString(R.string.baixando) + " " + getTipoArquivo();

        byte[] data = new byte[1024];

        long total = 0;

        for (int count; (count = fileData.mInputStream.read(data)) != -1;) {
            total += count;

            Log.d("Download", "Bytes lidos: " + total + " de " + fileData.mLength);

            if (fileData.mLength <= 0) {

                mSavedInstance.mListener.onProgress(true, 0, mensagem);

            } else {

                // The percentage is bytes read over total size; for example, 524288 of 2097152
                // bytes gives 25.
                mSavedInstance.mListener.onProgress(false, (int) (total * 100 / fileData.mLength), mensagem);

            }

            output.write(data, 0, count);

        }

        output.flush();

        // Both streams are closed only when the loop ends normally; an exception while reading
        // leaves them for the caller's cleanup.
        output.close();
        fileData.mInputStream.close();

    }

    protected void baixarZip () throws Exception {
            baixarZip(false);

    }

    /**
     * Chooses the stream source by origin. Both token origins share the HTTP path and differ only
     * in the base URL.
     */
    protected FileData getFileData () throws Exception {

        switch (mSavedInstance.mConfig.getOrigem()) {
            case DISPOSITIVO:

                return getFileDataDispositivo();

            case REDE_LOCAL:

                return getFileDataRedeLocal();

            case TOKEN_DADOS:
            case TOKEN_IMAGENS_ONLINE:

                return getFileDataToken(mSavedInstance.mConfig.getOrigem());

            default:

                throw new ExceptionRes(R.string.origem_importacao_invalida);

        }

    }

    protected FileData getFileDataDispositivo () throws Exception {

        File file = new File(mSavedInstance.mConfig.getUrl());

        if (!file.exists()) throw new Exception(FuncoesUteis.formatDoisPontos(R.string.arquivo_nao_encontrado, file.toString()));

        return new FileData(file.length(), FileUtils.openInputStream(file));

    }

    protected FileData getFileDataRedeLocal () throws Exception {

        SmbFile file = new SmbFile("smb://" + mSavedInstance.mConfig.getUrl(),
                new NtlmPasswordAuthentication(mSavedInstance.mConfig.getDominio(),
                        mSavedInstance.mConfig.getUsuario(),
                        mSavedInstance.mConfig.getSenha()));

        if (!file.exists()) throw new ExceptionRes(R.string.arquivo_nao_encontrado);
        if (!file.canRead()) throw new ExceptionRes(R.string.impossivel_ler_arquivo);

        return new FileData(file.length(), file.getInputStream());

    }

    /**
     * Validates the user through getReplicacaoId, stores the resulting id in DadosCliente and in
     * shared preferences, and opens the package over HTTP.
     */
    protected FileData getFileDataToken (ImportarDadosConfig.Origem origem) throws Exception {

        String BaseUrl = "";

        int id = getReplicacaoId();

        DadosCliente.setIdReplicacao(id);

        FuncoesUteis.setIntegerSharedPreferences(REPLICACAO_ID_SHARED, id);

        switch (origem){

            case TOKEN_DADOS:
                BaseUrl = URL_DADOS;
                break;
            case TOKEN_IMAGENS_ONLINE:
                BaseUrl = URL_IMAGENS_ONLINE;
                break;
            default:
                throw new ExceptionRes(R.string.origem_importacao_invalida);
        }

        // For example, id 42 with TOKEN_DADOS gives URL_DADOS + "42/dados.zip".
        URL url = new URL( BaseUrl + id + "/" + getNomeArquivoZip());
        URLConnection ucon = url.openConnection();
        ucon.setRequestProperty("Connection", "Keep-Alive");
        ucon.setRequestProperty("Keep-Alive", "timeout=30, max=100");
        ucon.setConnectTimeout(10000);
        ucon.setReadTimeout(30000);
        ucon.connect();
        // Age is checked from the response headers before the body is read, so a stale package is
        // refused without being downloaded.
        validarArquivoDataCriacao(ucon);

        InputStream inputStream;
        try {
            // Read through the connection set up above, with its timeouts.
            inputStream = ucon.getInputStream();
        } catch (FileNotFoundException e) {
            // A missing package on the server comes back as FileNotFoundException, which is
            // reported together with the replication id so the missing folder can be identified.
            throw new Exception(getString(R.string.arquivo_nao_encontrado) + ". ID: " + id);
        }

        // This is -1 when the server sends no length, which makes baixarZip show indeterminate
        // progress.
        long contentLength = ucon.getContentLengthLong();

        return new FileData(contentLength, new BufferedInputStream(inputStream, 8 * 1024));

    }

    /**
     * Rejects packages more than DIAS_ATUALIZACAO days old. The day count is truncated: 7 days and
     * 23 hours counts as 7 and passes, while 8 days throws. A missing Last-Modified header, which
     * reads as 0, skips the check.
     */
    protected void validarArquivoDataCriacao (URLConnection urlConnection) throws Exception {

        long ultimaModificacao = urlConnection.getLastModified();
        Date dataAtual = null;
        Date dataArquivo = null;

        if (ultimaModificacao != 0) {

            dataArquivo = new Date(ultimaModificacao);

            dataAtual = FuncoesUteis.getCurrentDate();


            if (TimeUnit.DAYS.convert(dataAtual.getTime() - dataArquivo.getTime(), TimeUnit.MILLISECONDS) > DIAS_ATUALIZACAO){

                throw new ExceptionRes(R.string.base_desatualizada_x_dias, DIAS_ATUALIZACAO);

            }

        }

    }

    protected void validarArquivoTamanho (long tamanho) throws Exception {

        long memoriaDisponivel = FuncoesUteis.getAvailableMemorySize(this);

        long MbDisponivel = memoriaDisponivel / 1048576 ;

        long MbNecessario =(long) (tamanho * 2.3f );

        if ( MbNecessario  >= memoriaDisponivel) {

            throw new ExceptionRes(R.string.espaco_insuficiente_necessario_continuar, MbDisponivel);

        }

    }

    /**
     * Reads the archive twice: the first pass only counts entries, so the second pass can report a
     * percentage. For example, before the fourth of twelve entries, 3 / 12 gives 25.
     */
    protected void extrairZip () throws Exception {

        int quantidade = 0;

        ZipInputStream zipin = new ZipInputStream(new FileInputStream(mSavedInstance.mPathExtrair + getNomeArquivoZip()));

        while (zipin.getNextEntry() != null) {

            quantidade++;

        }

        zipin.close();

        zipin = new ZipInputStream(new FileInputStream(mSavedInstance.mPathExtrair + getNomeArquivoZip()));

        ZipEntry entry;
        int extraidos = 0;

        while ((entry = zipin.getNextEntry()) != null) {

            mSavedInstance.mListener.onProgress(false, (int) ((extraidos / (float) quantidade) * 100), getString(R.string.extraindo) + " " + getTipoArquivo() + "...");

            int size;
            byte[] buffer = new byte[2048];

            // Entry paths are upper-cased, which is why the later steps look for names such as
            // CONFIG.JSON and .TXT in upper case.
            File newFile = new File(mSavedInstance.mPathExtrair + entry.getName().toUpperCase());

            // Entries whose resolved path leaves the work folder, such as one containing "../",
            // abort the extraction.
            if (!isDentroDaPasta(new File(mSavedInstance.mPathExtrair), newFile)) {

                zipin.close();

                throw new ExceptionRes(R.string.arquivo_invalido);

            }

            if (!newFile.exists()) {

                newFile.createNewFile();

            }

            FileOutputStream fos = new FileOutputStream(newFile);

            // The try block closes the buffered stream for each entry, but not zipin, which must
            // stay open for the following entries.
            try (BufferedOutputStream bos = new BufferedOutputStream(fos, buffer.length)) {
                while ((size = zipin.read(buffer, 0, buffer.length)) != -1) {
                    bos.write(buffer, 0, size);
                }

                bos.flush();
                bos.close();
            }

            extraidos++;

        }

        zipin.close();

        // An archive with no entries is invalid for data imports. An image-online package may be
        // empty.
        if ((extraidos == 0) && (mSavedInstance.mConfig.getOrigem() != ImportarDadosConfig.Origem.TOKEN_IMAGENS_ONLINE)) {

            throw new ExceptionRes(R.string.arquivo_invalido);

        }

    }

    /**
     * Compares canonical paths, with a trailing separator added to the folder, so a sibling like
     * /x/dados_importar2 does not match /x/dados_importar.
     */
    private static boolean isDentroDaPasta (File pasta, File arquivo) throws IOException {

        String pastaCanonica = pasta.getCanonicalPath();
        String arquivoCanonico = arquivo.getCanonicalPath();

        return arquivoCanonico.startsWith(pastaCanonica.endsWith(File.separator) ? pastaCanonica : pastaCanonica + File.separator);

    }

    protected String getTipoArquivo () {

        // Returns the localized word for images or for data, in lower case; it is used both in
        // messages and in the work folder name.
        return getString(mSavedInstance.mConfig.getOrigem() == ImportarDadosConfig.Origem.TOKEN_IMAGENS_ONLINE ? R.string.Imagens : R.string.Dados).toLowerCase();

    }

    /**
     * Any origin other than the two token origins gets null.
     */
    protected String getNomeArquivoZip () {

        switch (mSavedInstance.mConfig.getOrigem()){

            case TOKEN_DADOS:
                return ARQUIVO_DADOS;
            case TOKEN_IMAGENS_ONLINE:
                return ARQUIVO_IMAGENS_ONLINE;
            default:
                return null;

        }

    }

    /**
     * Builds the list of table names from the .JSON files found in DADOS, keeps only those the
     * application declares, and imports them one by one, numbering the steps.
     */
    protected void importarTabelas() throws Exception {

        ArrayList<String> tabelas = new ArrayList<String>();

        File pasta = new File(mSavedInstance.mPathDados);

        File listaAquivos[] = pasta.listFiles();

        for (int i=0; i != listaAquivos.length;i++){

            String tabela = listaAquivos[i].getName().toUpperCase();

            if (tabela.contains(".JSON")) {

                tabelas.add(tabela.replaceAll(".JSON", ""));

            }

        }

        String [] tabelasNova;
        // The image pass only ever imports PRODUTO_IMAGEM, whatever the application declares.
        if(mSavedInstance.mConfig.getOrigem() != ImportarDadosConfig.Origem.TOKEN_IMAGENS_ONLINE  ){

            tabelasNova = ((InterfacesGerais.InterfaceFuturaApplication) getApplication()).getBaseDadosConstante().TabelasAImportar();

        }else{
            tabelasNova = new String[1];
            tabelasNova[0] = "PRODUTO_IMAGEM";

        }

        ArrayList<String> importar = getTabelas(tabelas, tabelasNova);

        for (int i = 0; i != importar.size(); i++) {

            importarTabela(importar.get(i), (i + 1), importar.size());

        }

    }

    /**
     * Reads each line of <table>.TXT as the VALUES part of one INSERT and writes the lines in
     * batches of COUNT_COMMIT per transaction.
     */
    protected void importarTabela (String nomeTabela, int etapa, int total) throws Exception {

        BufferedReader bufferedReader = null;

        TabelaInfo tabela = getTabelaInfo(nomeTabela);

        String SQL = getSQL(tabela);

        int progresso = 0;

        try {

            String mensagem = getString(R.string.importando_etapa_x_de_y, getTipoArquivo(), etapa, total);

            bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(mSavedInstance.mPathDados + nomeTabela + ".TXT"), "UTF-8"));

            String linha = bufferedReader.readLine();

            String param = "";

            boolean finalizado;

            while (linha != null) {

                mSavedInstance.mBaseDados.StartTransaction();

                try {

                    // Cada transação grava até COUNT_COMMIT linhas
                    do {

                        // The raw line is wrapped in a JSON string literal and parsed back, which
                        // turns JSON escape sequences in the export into real characters before
                        // the line is appended to the INSERT prefix.
                        param=TJSONObject.Parse("{\"SQL\":\"" + linha + "\"}").getString("SQL");
                        mSavedInstance.mBaseDados.execRawSQL(SQL + param);

                        if ((progresso % COUNT_PROGRESS) == 0) {

                            // For example, with COUNT 50000, row 1000 reports 2 percent. The first
                            // row always reports 0.
                            float percent = ((progresso / (float) tabela.mCount) * 100);

                            mSavedInstance.mListener.onProgress(false, (int) percent, mensagem);

                        }

                        linha = bufferedReader.readLine();
                        progresso++;

                        // A batch ends at end of file or at each multiple of COUNT_COMMIT. The
                        // progresso <= 0 test also ends it if the counter ever overflows.
                        finalizado = (linha == null) || (progresso <= 0) || (progresso % COUNT_COMMIT == 0);

                    } while (! finalizado);

                    mSavedInstance.mBaseDados.CommitTransaction();


                } catch (Exception e) {

                    // Logs the failing statement. Only the current batch is rolled back; batches
                    // already committed stay in the table.
                    Log.e("ERRO_SQL", SQL + param);

                    mSavedInstance.mBaseDados.RollbackTransaction();

                    throw e;

                }

            }

            mSavedInstance.mListener.onProgress(false, 100, mensagem);

        } finally {

            if (bufferedReader != null) bufferedReader.close();

        }

    }

    /**
     * Builds the INSERT prefix from the header's field list. For example, table T with fields A
     * and B gives "INSERT INTO T (A, B) VALUES ".
     */
    protected String getSQL (TabelaInfo tabela) {

        String SQL = "INSERT INTO " + tabela.mNome + " (";

        for (int i = 0; i != tabela.mCampos.size(); i++) {

            // For PRODUTO_IMAGEM, the two extension columns are left out of the column list.
            if (tabela.mNome.equals("PRODUTO_IMAGEM") &&
                    ((tabela.mCampos.get(i).equals("FOTO_LOW_EXTENSAO") || (tabela.mCampos.get(i).equals("FOTO_EXTENSAO"))))){
                continue;
            }

            if (i == 0) {

                SQL += tabela.mCampos.get(i);

            } else {

                SQL += ", " + tabela.mCampos.get(i);

            }

        }

        SQL += ") VALUES ";

        return SQL;

    }

    /**
     * Only the first line of <table>.JSON is read; it must be a JSON object with TABELA, COUNT and
     * a CAMPOS array of column names. An empty file throws.
     */
    protected TabelaInfo getTabelaInfo (String nomeTabela) throws Exception {

        TabelaInfo tabela = new TabelaInfo();

        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(mSavedInstance.mPathDados + nomeTabela + ".JSON"), "UTF-8"));

        try {

            String primeiraLinha = reader.readLine();

            if (primeiraLinha == null) throw new ExceptionRes(R.string.arquivo_configuracao_invalido);

            TJSONObject json = TJSONObject.Parse(primeiraLinha);

            TJSONArray arrayDeCampos = json.getJSONArray("CAMPOS");

            tabela.mNome = json.getString("TABELA");
            tabela.mCount = json.getInt("COUNT");

            for (int i = 0; i != arrayDeCampos.size(); i++) {

                tabela.mCampos.add(arrayDeCampos.getString(i));

            }

        } finally {

            reader.close();

        }

        return tabela;

    }

    /**
     * Returns the declared tables that were found in the package, in the declared order. For
     * example, if DADOS holds B and C and the declared list is A, C, B, the result is C, B.
     */
    protected ArrayList<String> getTabelas (ArrayList<String> tabelas, String[] tabelasNova) {

        ArrayList<String> retorno = new ArrayList<>();

        for (int i = 0; i != tabelasNova.length; i++) {

            String tabela = tabelasNova[i].toUpperCase();
            if ((tabelas.contains(tabela))) {

                retorno.add(tabela);

            }

        }

        return retorno;

    }

    /**
     * Moves each extracted image into the app's files folder as a .png and writes the new path
     * into PRODUTO_IMAGEM, all inside a single transaction.
     */
    protected void importarImagens () throws Exception {

        mSavedInstance.mBaseDados.StartTransaction();

        try {

            File pastaImagens = new File(mSavedInstance.mPathImagens);
            File imagens[] = pastaImagens.listFiles();

            for (int i = 0; i != imagens.length; i++) {

                File imagem = imagens[i];

                // Files whose names contain consulta_imagem_online are skipped and stay in the
                // work folder, which is deleted afterwards.
                if(!imagem.getName().toLowerCase().contains("consulta_imagem_online")){

                    String fileName = FilenameUtils.removeExtension(imagem.getName());

                    String newFilePath = getImagemFilePath(fileName);
                    // A name containing "low" fills FOTO_LOW and any other name fills FOTO. The
                    // row is found by the number FuncoesUteis.getNumber takes from the file name.
                    String CampoLow = fileName.toLowerCase().contains("low") ? "FOTO_LOW" : "FOTO";

                    imagem.renameTo(new File(newFilePath));

                    mSavedInstance.mListener.onProgress(false, (int) ((i / (float) imagens.length) * 100), getString(R.string.importando_imagens));

                    String sql =
                            String.format(
                                    "UPDATE PRODUTO_IMAGEM SET %1$s = '%2$s' WHERE _ID = %3$s;",
                                    CampoLow,
                                    newFilePath.replace("'", "''"),
                                    FuncoesUteis.getNumber(fileName)
                            );

                    mSavedInstance.mBaseDados.execRawSQL(sql);
                }


            }

            mSavedInstance.mBaseDados.CommitTransaction();

        } catch (Exception e) {

            mSavedInstance.mBaseDados.RollbackTransaction();

            throw e;

        }

    }

    /**
     * Puts the image in the same storage kind that iniciar chose; for example, file 123_low
     * becomes <files dir>/123_low.png.
     */
    protected String getImagemFilePath (String fileName) {

        if (mSavedInstance.mExternalStorage) {

            return ApplicationContext.get().getExternalFilesDir(null).getPath() + "/" + fileName + ".png";

        } else {

            return ApplicationContext.get().getFilesDir().getPath() + "/" + fileName + ".png";

        }

    }

    /**
     * Records the replication position from CONFIG.JSON in controle_replicacao, adding one row per
     * array element and a final TT row, all in one transaction.
     */
    protected void setDadosChange() throws Exception {

        if(mSavedInstance.mConfig.getOrigem() == ImportarDadosConfig.Origem.TOKEN_IMAGENS_ONLINE){
            return;
        }

        mSavedInstance.mBaseDados.StartTransaction();

        try {

            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(mSavedInstance.mPathExtrair + "CONFIG.JSON"), "UTF-8"));

            try {

                String linha = reader.readLine();

                if (linha != null) {

                    // Only the first line is read, and it must hold the whole JSON array.
                    TJSONArray array = TJSONArray.Parse(linha);

                    for (int i = 0; i != array.size(); i++) {

                        TJSONObject json = array.getAsJsonObject(i);

                        ContentValues values = new ContentValues();

                        values.put("origem", json.getString("CHANGE_TABLET_BASE_ORIGEM"));
                        values.put("inc_ultimo", json.getInt("CHANGE_TABLET_ID"));

                        mSavedInstance.mBaseDados.insert("controle_replicacao", values);

                    }

                }

            } finally {

                reader.close();

            }

            ContentValues valuesTT = new ContentValues();

            valuesTT.put("origem", "TT");
            // The TT row marks that the full replication was finished; its table name comes from
            // ReplicadorReceber and its id is -1.
            valuesTT.put("tt_table_name", ReplicadorReceber.getReplicacaoTotalFinaliza());
            valuesTT.put("tt_id", -1);

            mSavedInstance.mBaseDados.insert("controle_replicacao", valuesTT);

            mSavedInstance.mBaseDados.CommitTransaction();

        } catch (Exception e) {

            mSavedInstance.mBaseDados.RollbackTransaction();

            throw e;

        }

    }

    /**
     * Lets the application react to a completed data import, when it implements the callback
     * interface.
     */
    protected void onImportarDadosCompleted () {

        if (getApplication() instanceof ImportarDados.ImportarDadosAppInterface) {

            ((ImportarDados.ImportarDadosAppInterface) getApplication()).onImportarDadosCompleted(mSavedInstance.mConfig);

        }

    }

    protected void limparArquivos () throws IOException {

        FileUtils.deleteDirectory(new File(mSavedInstance.mPathExtrair));

    }

    /**
     * An existing folder is deleted and then created again; delete succeeds only when the folder
     * is empty.
     */
    protected void createDir (String dir) {

        File pasta = new File(dir);

        if (!pasta.exists()) {

            pasta.mkdirs();

        } else {

            pasta.delete();
            pasta.mkdirs();

        }

    }

    /**
     * DISPOSITIVO and REDE_LOCAL record manual configuration and then fall through into the
     * TOKEN_IMAGENS_ONLINE branch. That branch saves the parameters and ends with a success
     * message and an app restart, either directly or through onFinalizar. TOKEN_DADOS saves the
     * token config and moves on to the image pass.
     */
    protected void onSucesso () throws Exception {

        switch (mSavedInstance.mConfig.getOrigem()) {

            case DISPOSITIVO:
            case REDE_LOCAL:

                ((InterfacesGerais.InterfaceFuturaApplication) getApplication()).onSetConfigManual();

            case TOKEN_IMAGENS_ONLINE:

                ImportarDados.saveParametros();

                if (mSavedInstance.mConfig.getSistema() == ImportarDadosConfig.Sistema.FUTURA_MOBILE) {

                    MensagemView.show(this, R.string.token_importado_sucesso, MensagemView.MensageTipo.AVISO, new MensagemView.OnMensageClickOK() {

                        @Override
                        public void OnClickOK() {

                            reiniciarApp();

                        }

                    });

                } else {

                    onFinalizar(null);

                }

                break;

            case TOKEN_DADOS:

                ImportarDados.salvarConfig(mSavedInstance.mConfig.getTokenConfig());
                confirmarImportarImagens();

                break;

        }

    }

    /**
     * Skips the image pass when PRODUTO_IMAGEM is not among the tables to receive. Otherwise the
     * image pass is started; if it fails to start, the error is shown and the import finishes
     * after OK is pressed.
     */
    protected void confirmarImportarImagens () throws Exception {

        if (!FuncoesUteis.isTabelaReceber("PRODUTO_IMAGEM")) {

            onFinalizar(null);

        } else {

            mSavedInstance.mConfirmarImagens = true;

            try{

                executeImportarImagensOnline();

            }catch (Exception e){

                MensagemView.show(this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO, new MensagemView.OnMensageClickOK() {

                    @Override
                    public void OnClickOK() {

                        onFinalizar(null);

                    }

                });

            }


        }

    }

    /**
     * Reuses the same config with its origin switched to images online, and writes it back into
     * the intent because execute reads it from there. It then starts a new background task.
     */
    protected void executeImportarImagensOnline () {

        mSavedInstance.mConfirmarImagens = false;

        mSavedInstance.mConfig.setOrigem(ImportarDadosConfig.Origem.TOKEN_IMAGENS_ONLINE);

        getIntent().putExtra("importar_dados_config_parcelabe", mSavedInstance.mConfig);

        iniciarImportacao();

    }

    /**
     * A null or blank message is replaced by the generic unidentified-error text, so onFinalizar
     * always takes its error branch here.
     */
    protected void onErro (String mensage) {

        onFinalizar(mensage == null || mensage.trim().equals("") ? getString(R.string.nao_identificado): mensage);

    }

    /**
     * With a message, the activity closes and broadcasts the error in the
     * importar_dados_extra_erro extra. With null, the success dialog is shown and pressing OK
     * restarts the app.
     */
    protected void onFinalizar (String mensage) {

        Intent intent = new Intent("importar_dados_intent_filter");

        if(mensage != null){

            this.finish();
            intent.putExtra("importar_dados_extra_erro", mensage);
            sendBroadcast(intent);

        }else{

            MensagemView.show(ImportarDadosActivity.this, R.string.token_importado_sucesso, MensagemView.MensageTipo.AVISO, new MensagemView.OnMensageClickOK() {

                @Override
                public void OnClickOK() {

                    reiniciarApp();

                }

            });

        }

    }

    @Override
    protected void onResume() {

        // The opening animation is set before super.onResume runs.
        FuncoesUteis.setAnimacaoAbrirActivity(this);

        super.onResume();

    }

    @Override
    public void onBackPressed() {
        //SEM CODIGO PROPOSITALMENTE
    }

}
