package melbeTec.importardados;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import futura.android.application.br.ApplicationContext;
import futura.android.basedados.br.createdb.BaseDadosCriador;
import futura.android.basedados.br.exception.FuturaException;
import futura.android.util.br.FuncoesUteis;

import melbeTec.bd.cadastro.ParametrosDB;
import melbeTec.model.geral.Parametros;
import melbeTec.view.ImportarDadosActivity;

/**
 * Runs a sales app's data import in ImportarDadosActivity. A failure comes back as a broadcast,
 * heard once; a success restarts the app. The flags in the shared preferences tell whether an
 * import ever finished and whether one was cut in the middle (its half-filled base is dropped).
 */
public class ImportarDados
{
   public static final String IMPORTAR_DADOS_INTENT_FILTER = "importar_dados_intent_filter";
   public static final String IMPORTAR_DADOS_EXTRA_ERRO = "importar_dados_extra_erro";
   private static final String IMPORTAR_DADOS_EXTRA_EXECUTOU = "importar_dados_extra_executou";
   private static final String IMPORTAR_DADOS_SHARED_PREF_EXECUTOU = "importar_dados_shared_pref_executou";
   private static final String IMPORTAR_DADOS_SHARED_PREF_INICIADO = "importar_dados_shared_pref_iniciado";

   public interface ImportarDadosListener
   {
      void onSucesso();

      void onErro(String pMensagemErro);
   }

   /** The app hears of each finished import with its config. */
   public interface ImportarDadosAppInterface
   {
      void onImportarDadosCompleted(ImportarDadosConfig pConfig);
   }

   /** A token whose data was already imported only stores its server settings. */
   public static void execute(final Activity pActivity, final ImportarDadosConfig pConfig, final ImportarDadosListener pListener) throws Exception
   {
      if (pConfig.getOrigem() == ImportarDadosConfig.Origem.TOKEN_DADOS && executou())
      {
         salvarConfig(pConfig.getTokenConfig());
         pListener.onSucesso();
         return;
      }
      BroadcastReceiver receiver = new BroadcastReceiver()
      {
         @Override
         public void onReceive(Context context, Intent intent)
         {
            pActivity.unregisterReceiver(this);
            if (pActivity.getIntent().getBooleanExtra(IMPORTAR_DADOS_EXTRA_EXECUTOU, false))
               return;
            pActivity.getIntent().putExtra(IMPORTAR_DADOS_EXTRA_EXECUTOU, true);
            if (intent.hasExtra(IMPORTAR_DADOS_EXTRA_ERRO))
               pListener.onErro(intent.getStringExtra(IMPORTAR_DADOS_EXTRA_ERRO));
            else
               pListener.onSucesso();
         }
      };
      pActivity.getIntent().putExtra(IMPORTAR_DADOS_EXTRA_EXECUTOU, false);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
         pActivity.registerReceiver(receiver, new IntentFilter(IMPORTAR_DADOS_INTENT_FILTER), Context.RECEIVER_NOT_EXPORTED);
      else
         pActivity.registerReceiver(receiver, new IntentFilter(IMPORTAR_DADOS_INTENT_FILTER));

      Intent intent = new Intent(pActivity, ImportarDadosActivity.class);
      intent.putExtra("importar_dados_config_parcelabe", pConfig);
      pActivity.startActivity(intent);
   }

   public static boolean executou()
   {
      return FuncoesUteis.getBooleanSharedpreferences(IMPORTAR_DADOS_SHARED_PREF_EXECUTOU);
   }

   public static void setExecutou()
   {
      FuncoesUteis.setBooleanSharedPreferences(IMPORTAR_DADOS_SHARED_PREF_EXECUTOU, true);
   }

   public static void setIniciado(boolean pIniciado)
   {
      FuncoesUteis.setBooleanSharedPreferences(IMPORTAR_DADOS_SHARED_PREF_INICIADO, pIniciado);
   }

   /** An import cut in the middle left a half-filled base: it is dropped. */
   public static void verificarEstadoImportacao(Context pContext)
   {
      try
      {
         if (FuncoesUteis.getBooleanSharedpreferences(IMPORTAR_DADOS_SHARED_PREF_INICIADO))
         {
            BaseDadosCriador.resetBaseDados(pContext);
            setIniciado(false);
         }
      }
      catch (Exception e)
      {
         Log.e("ImportarDados", "verificarEstadoImportacao", e);
      }
   }

   /** Stores the parameters and reloads them, so the singleton is what the base holds. */
   public static void saveParametros() throws FuturaException
   {
      ParametrosDB.getInstance().save(ApplicationContext.get(), Parametros.getInstace());
      ParametrosDB.getInstance().LoadParametros(ApplicationContext.get());
   }

   /** The token's replication server goes into the parameters. */
   public static void salvarConfig(TokenConfig pTokenConfig) throws FuturaException
   {
      Parametros parametros = Parametros.getInstace();
      parametros.setServidor_ip(pTokenConfig.getIpRemoto());
      parametros.setServidor_iplocal(pTokenConfig.getIpLocal());
      parametros.setServidor_porta(pTokenConfig.getPortaRemoto());
      parametros.setServidor_portalocal(pTokenConfig.getPortaLocal());
      parametros.setServidor_user(pTokenConfig.getUsuario());
      parametros.setServidor_password(pTokenConfig.getSenha());
      parametros.setUtilizaAutenticacaoLocal(pTokenConfig.isUsaAutenticacaoLocal());
      parametros.setAutenticacaoLocalUsuario(pTokenConfig.getUsuarioLocal());
      parametros.setAutenticacaoLocalSenha(pTokenConfig.getSenhaLocal());
      parametros.setServidor_Preferencial(pTokenConfig.getServidorPreferencial());
      parametros.setServidor_Id_Cliente(pTokenConfig.getIdCliente());
      parametros.setUsaConfigServidor(pTokenConfig.isUsaConfigServidor());
      saveParametros();
   }
}
