/*
 * Activity that performs the import launched by ImportarDadosPonto. execute reads the config from
 * the launching intent and runs executeDados unless the origin is one of the two image origins.
 * executeDados checks leftover state and downloads and extracts a zip. It then imports the tables
 * between setting and clearing a started flag, and sets the executed flag only on full success.
 * getReplicacaoId asks a remote REST service for the central replicator id tied to the user's
 * token.
 */
package br.com.renlavio.ponto.Token;

import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONObject;

import futura.android.application.br.MobileApp;

import melbeTec.importardados.ImportarDados;
import melbeTec.importardados.ImportarDadosConfig;
import melbeTec.view.ImportarDadosActivity;

public class ImportarDadosPontoActivity extends ImportarDadosActivity {

    /**
     * The placeholder is replaced as plain text, and the quotes around it make the token a string
     * literal.
     */
    protected static final String SQL_REPLICACAO = "SELECT FK_REPLICADOR_CENTRAL FROM TOKEN_MOBILE_PONTO WHERE TOKEN = ':TOKEN';";

    @Override
    protected void execute() throws Exception {
        // Same key that ImportarDadosPonto.execute uses when starting this activity.
        mSavedInstance.mConfig = getIntent().getParcelableExtra("importar_dados_config_parcelabe");

        // For image origins nothing is imported here.
        if (mSavedInstance.mConfig.getOrigem() != ImportarDadosConfig.Origem.TOKEN_IMAGENS && mSavedInstance.mConfig.getOrigem() != ImportarDadosConfig.Origem.TOKEN_IMAGENS_ONLINE) {
            executeDados();
        }
    }

    @Override
    protected void executeDados() throws Exception {
        // Clears state left by an interrupted earlier run before starting a new one.
        ImportarDados.verificarEstadoImportacao(this);
        iniciar();
        try {
            try {
                baixarZip();
                extrairZip();

                // The flag is raised only after extraction and cleared only after the completion
                // callback, so a failure or kill during table import leaves it set for the next
                // state check.
                ImportarDados.setIniciado(true);
                importarTabelas();

                setDadosChange();
                onImportarDadosCompleted();
                ImportarDados.setIniciado(false);

                // Reached only if every step above succeeded.
                ImportarDados.setExecutou();
            } finally {
                // Runs on both success and failure, before the outer catch sees the exception.
                limparArquivos();
                setFirebaseAnalyticsEnabled();
            }
        } catch (Exception ex) {
            // Runs the state check again on failure, then rethrows the original exception.
            ImportarDados.verificarEstadoImportacao(this);
            throw ex;
        }
    }

    protected String getSQLReplicacao() {
        // Aspas simples escapadas para que o token não altere a consulta
        return SQL_REPLICACAO.replace(":TOKEN", mSavedInstance.mConfig.getUsuario().replace("'", "''"));
    }

    @Override
    protected int getReplicacaoId() throws Exception {
        // Client id and user appear only in the error message below.
        Integer pClienteId = mSavedInstance.mConfig.getClienteId();
        String pUsuario = mSavedInstance.mConfig.getUsuario();
        mSavedInstance.mConfig.getSenha();

        DSRESTConnection connection = new DSRESTConnection();
        connection.setHost(MobileApp.getInstance().getServidorIP());
        connection.setPort(MobileApp.getInstance().getServidorPort());
        connection.setUserName("1@token");
        connection.setPassword("YOUR_SERVICE_PASSWORD");
        connection.setCommunicationTimeout(TIMEOUT_COMMUNICATION);
        connection.setConnectionTimeout(TIMEOUT_CONNECTION);

        DSProxy.TfOtr_ServerMethodsUnit metodos = new DSProxy.TfOtr_ServerMethodsUnit(connection);
        DSProxy.TfOtr_ServerMethodsUnit.GetRegistrosReturns replicacaoReturn = metodos.GetRegistros(getSQLReplicacao());

        // A false return, a null result or an empty list all fail; the server's pErros is used
        // when non-blank, otherwise a message naming user and client.
        if (!replicacaoReturn.returnValue || replicacaoReturn.pResult == null || replicacaoReturn.pResult.size() == 0) {
            String mensagem = replicacaoReturn.pErros == null || replicacaoReturn.pErros.trim().equals("")
                    ? "Replicação não configurada para este cliente.\nUsuário: " + pUsuario
                    + ", Cód. Cliente: " + pClienteId
                    : replicacaoReturn.pErros;
            throw new Exception(mensagem);
        }

        // Reads FK_REPLICADOR_CENTRAL from the first row only, and any further rows are ignored.
        return ((TJSONObject)replicacaoReturn.pResult.get(0)).getInt("FK_REPLICADOR_CENTRAL");
    }

    @Override
    protected void onSucesso() throws Exception {
        // Success ends the activity through onFinalizar with no error.
        onFinalizar(null);
    }

}
