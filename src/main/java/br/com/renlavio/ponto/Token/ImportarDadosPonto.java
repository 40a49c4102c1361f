/*
 * Starts a data import for an Activity and reports the outcome to a listener. If the config's
 * origin is TOKEN_DADOS and a shared-preference flag says an import already ran, it calls
 * salvarConfig and reports success at once. Otherwise it registers a one-shot broadcast receiver
 * on the activity and launches ImportarDadosPontoActivity with the config. The receiver then
 * reports an error or success, depending on whether the broadcast carries an error extra. A second
 * flag marks an import in progress, so verificarEstadoImportacao can reset the database after an
 * interrupted run.
 */
package br.com.renlavio.ponto.Token;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import futura.android.basedados.br.createdb.BaseDadosCriador;
import futura.android.util.br.FuncoesUteis;

import melbeTec.importardados.ImportarDadosConfig;
import melbeTec.importardados.TokenConfig;

public class ImportarDadosPonto {

    /**
     * Action the receiver's IntentFilter matches, so the result broadcast must use this exact
     * action.
     */
    public static final String IMPORTAR_DADOS_INTENT_FILTER = "importar_dados_intent_filter";
    /**
     * The presence of this extra marks the broadcast as a failure, and its string becomes the
     * details part of the error message.
     */
    public static final String IMPORTAR_DADOS_EXTRA_ERRO = "importar_dados_extra_erro";
    /**
     * Kept on the launching activity's own intent as a notified-already flag, not on the
     * broadcast.
     */
    public static final String IMPORTAR_DADOS_EXTRA_EXECUTOU = "importar_dados_extra_executou";
    private static final String IMPORTAR_DADOS_SHARED_PREF_EXECUTOU = "importar_dados_shared_pref_executou";
    private static final String IMPORTAR_DADOS_SHARED_PREF_INICIADO = "importar_dados_shared_pref_iniciado";

    public interface ImportarDadosListener {
        void onSucesso();
        void onErro(String pMensagemErro);
    }

    public interface ImportarDadosAppInterface {
        void onImportarDadosCompleted(ImportarDadosConfig pConfig);
    }

    /**
     * Every exception raised here, including from a null listener, is rethrown as a plain
     * Exception whose message comes from getMensagemErro, so callers only see the formatted text.
     */
    public static void execute(final Activity pActivity, final ImportarDadosConfig pConfig, final ImportarDadosListener pListener) throws Exception {
        try {

            if (pConfig.getOrigem() == ImportarDadosConfig.Origem.TOKEN_DADOS && executou()) {
                salvarConfig(pConfig.getTokenConfig());
                pListener.onSucesso();
            } else {
                BroadcastReceiver receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // Unregistering first makes the receiver handle a single broadcast for
                        // this call.
                        pActivity.unregisterReceiver(this);
                        if (intent != null) {
                            // Garante que o listener seja notificado apenas uma vez
                            if (!pActivity.getIntent().getBooleanExtra(IMPORTAR_DADOS_EXTRA_EXECUTOU, false)) {
                                // The flag is set before the listener runs, so a second delivery
                                // to the same activity is ignored.
                                pActivity.getIntent().putExtra(IMPORTAR_DADOS_EXTRA_EXECUTOU, true);
                                if (intent.hasExtra(IMPORTAR_DADOS_EXTRA_ERRO)) {
                                    pListener.onErro(getMensagemErro(intent.getStringExtra(IMPORTAR_DADOS_EXTRA_ERRO), pConfig));
                                } else {
                                    pListener.onSucesso();
                                }
                            }
                        }
                    }
                };

                // Resetting the flag before registering keeps a true value left by an earlier
                // import from suppressing this one.
                pActivity.getIntent().putExtra(IMPORTAR_DADOS_EXTRA_EXECUTOU, false);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // From Android 13 the export flag can be passed, and RECEIVER_NOT_EXPORTED
                    // restricts delivery to broadcasts sent from within the app.
                    pActivity.registerReceiver(receiver, new IntentFilter(IMPORTAR_DADOS_INTENT_FILTER), Context.RECEIVER_NOT_EXPORTED);
                } else {
                    pActivity.registerReceiver(receiver, new IntentFilter(IMPORTAR_DADOS_INTENT_FILTER));
                }

                Intent intentImportar = new Intent(pActivity, ImportarDadosPontoActivity.class);
                // The key must match the one ImportarDadosPontoActivity.execute reads back.
                intentImportar.putExtra("importar_dados_config_parcelabe", pConfig);

                pActivity.startActivity(intentImportar);
            }
        } catch (Exception ex) {
            throw new Exception(getMensagemErro(ex.getMessage(), pConfig));
        }
    }

    protected static String getMensagemErro(String pErro, ImportarDadosConfig pConfig) {
        // A null or blank error such as "  " becomes "Não identificado." so the details line is
        // never empty.
        String mensagem = pErro == null || pErro.trim().equals("") ? "Não identificado." : pErro;
        // Only TOKEN_IMAGENS gets the images header, and every other origin, including null, gets
        // the data header.
        return (pConfig.getOrigem() != ImportarDadosConfig.Origem.TOKEN_IMAGENS
                ? "Não foi possível importar os dados \n"
                : "Não foi possível importar as imagens dos produtos.\n")
                + "Entre em contato com a Exemplo Software.\n\nDetalhes:\n"
                + mensagem;
    }

    public static boolean executou() {
        // Once set by setExecutou, no method here clears this flag.
        return FuncoesUteis.getBooleanSharedpreferences(IMPORTAR_DADOS_SHARED_PREF_EXECUTOU);
    }

    public static void setExecutou() {
        FuncoesUteis.setBooleanSharedPreferences(IMPORTAR_DADOS_SHARED_PREF_EXECUTOU, true);
    }

    public static void salvarConfig(TokenConfig pTokenConfig) throws Exception {

    }

    /**
     * A set "started" flag means an earlier import began but never cleared it, so the database is
     * reset and the flag cleared; failures are only logged, never thrown.
     */
    public static void verificarEstadoImportacao(Context pContext) {
        try {
            if (isIniciado()) {
                BaseDadosCriador.resetBaseDados(pContext);
                setIniciado(false);
            }
        } catch (Exception ex) {
            Log.e("ImportarDados", "verificarEstadoImportacao", ex);
        }
    }

    private static boolean isIniciado() {
        return FuncoesUteis.getBooleanSharedpreferences(IMPORTAR_DADOS_SHARED_PREF_INICIADO);
    }

    public static void setIniciado(boolean pIniciado) {
        FuncoesUteis.setBooleanSharedPreferences(IMPORTAR_DADOS_SHARED_PREF_INICIADO, pIniciado);
    }

}
