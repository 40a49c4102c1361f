/*
 * Sets up the time-clock application when the process starts: it initializes Firebase, builds the
 * database constants object and registers it with BaseDados, creates the activity controller and
 * enables Stetho. The other overrides answer configuration questions from the base application,
 * such as the theme, system id, preferences name and server address. Server address and port, and
 * the replicator settings built by getConfig, split on a development flag read from shared
 * preferences. In development they come from preference values; otherwise fixed hosts are used.
 */
package br.com.renlavio.ponto.Application;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import br.com.renlavio.ponto.Activity.ControleActivityFuturaPonto;
import br.com.renlavio.ponto.Database.DataBaseFuturaPonto;
import br.com.renlavio.ponto.Firebase;
import br.com.renlavio.ponto.MainActivity;
import br.com.renlavio.ponto.constantes.ConstantesPonto;

import com.facebook.stetho.Stetho;

import futura.android.application.br.BaseApplication;
import futura.android.application.br.MobileApp;
import futura.android.basedados.br.BaseDados;
import futura.android.basedados.br.createdb.BaseDadosConstantes;
import futura.android.controle.ControleActivity;
import futura.android.controle.NroSerieController;
import futura.android.interfaces.br.InterfacesGerais;
import futura.android.replicador.br.controle.ReplicadorConfig;
import futura.android.util.br.FuncoesUteis;

import melbeTec.model.geral.ParametrosTipos;

import java.util.Collections;

public class FuturaMobilePontoApplication extends BaseApplication implements InterfacesGerais.InterfaceFuturaApplication
{
   /**
    * Assigned only by createDatabase, so getBaseDadosConstante returns null until onCreate has
    * reached that call.
    */
   private DataBaseFuturaPonto VendedorDB;
   ControleActivityFuturaPonto mControleActivity = null;

   @Override
   public void onCreate()
   {
      super.onCreate();

      Firebase.getInstance().init();

      // Must run before anything asks for getBaseDadosConstante, because that getter returns the
      // field this call fills.
      createDatabase();
      mControleActivity = new ControleActivityFuturaPonto();

      Stetho.initializeWithDefaults(this);
   }

   @Override
   public void onSetCrashlytics(Context context)
   {
   }

   @Override
   public BaseDadosConstantes getBaseDadosConstante()
   {
      return VendedorDB;
   }

   @Override
   public void createDatabase()
   {
      VendedorDB = new DataBaseFuturaPonto();

      // Hands the new constants object and the application context to BaseDados; the returned
      // instance is not kept here.
      BaseDados.getInstance(getAppContext(), VendedorDB);
   }

   @Override
   public int getThemes()
   {
      return ParametrosTipos.TemaTipo.FUTURA_BLUE.getResId();
   }

   @Override
   public int getSistemaID()
   {
      return 6601;
   }

   @Override
   public String getSharedPreferencesName()
   {
      return "FUTURA_MOBILE_PONTO_SHARED";
   }

   @Override
   public NroSerieController.CadastroControleAcessoTipo getCadastroControleAcessoTipo()
   {
      return NroSerieController.CadastroControleAcessoTipo.REP_MOBILE;
   }

   @Override
   public ControleActivity getControleActivity()
   {
      return mControleActivity;
   }

   @Override
   public Class<? extends BaseDadosConstantes> getBaseDadosConstanteClass()
   {
      return null;
   }

   @Override
   public Class<? extends Activity> getMainActivityClass()
   {
      return MainActivity.class;
   }

   @Override
   public String getServidorIP()
   {
      if (isDevBuild())
         return FuncoesUteis.getStringSharedpreferences(ConstantesPonto.FUTURA_PONTO_IP_LOCAL);
      else
         return "ponto.servidor.example";
   }

   @Override
   public Integer getServidorPort()
   {
     if (isDevBuild())
        return FuncoesUteis.getIntegerSharedPreferences(ConstantesPonto.FUTURA_PONTO_PORTA_LOCAL);
     else
        return 8081;
   }

   @Override
   public boolean isDevBuild()
   {
      // Read from preferences on every call, so changing the stored flag switches server address,
      // port and replicator hosts without rebuilding the app.
      return FuncoesUteis.getBooleanSharedpreferences(ConstantesPonto.FUTURA_PONTO_AMBIENTE_DEV);
   }

   @Override
   public InterfacesGerais.ReplicadorClasseTipo getReplicadorClasseTipo()
   {
      return InterfacesGerais.ReplicadorClasseTipo.REPLICADOR_PONTO;
   }

   public ReplicadorConfig getConfig()
   {
      try
      {
         ReplicadorConfig config = new ReplicadorConfig();
         config.AutenticacaoLocal = false;
         // Emptied first so the list holds only the hosts added below, whatever the constructor
         // put in it.
         config.IPDataCenterList.clear();

         if (isDevBuild())
         {
            // In development there is a single data center entry, built from the same
            // preference-backed IP and port that getServidorIP and getServidorPort return.
            config.IPDataCenterList.add(MobileApp.getInstance().getServidorIP());
            config.PortaDataCenter = MobileApp.getInstance().getServidorPort();
         }
         else
         {
            // Outside development the replicator gets three hosts on port 443, regardless of the
            // 8081 that getServidorPort reports.
            config.IPDataCenterList.add("ponto.servidor.example");
            config.IPDataCenterList.add("ponto2.servidor.example");
            config.IPDataCenterList.add("ponto3.servidor.example");
            config.PortaDataCenter = 443;
         }
         // User and password both take the import token stored in preferences.
         config.Usuario = FuncoesUteis.getStringSharedpreferences(ConstantesPonto.FUTURA_PONTO_IMPORTACAO_TOKEN);
         config.Senha = FuncoesUteis.getStringSharedpreferences(ConstantesPonto.FUTURA_PONTO_IMPORTACAO_TOKEN);
         config.Preferencial = ReplicadorConfig.ServidorPreferencial.SOMENTE_REMOTO;
         config.Notificacao = false;
         config.ClienteID = FuncoesUteis.getIntegerSharedPreferences(ConstantesPonto.FUTURA_PONTO_IMPORTACAO_CLIENTE_ID);
         config.TipoEnvio = ReplicadorConfig.ReplicadorTipo.SINCRONO;

         // spread the load across the data center servers
         Collections.shuffle(config.IPDataCenterList);

         return config;
      }
      catch (Exception ex)
      {
         // The rethrow compiles without a throws clause because the try block throws only
         // unchecked exceptions, so callers get the same exception after it is logged.
         Log.e(getClass().getSimpleName(), "Configurar", ex);
         throw ex;
      }
   }

   /**
    * Database switching has no effect here: the last database is always null, setLastDB and
    * changeDB do nothing, and getUtilizaDataBase always answers true.
    */
   @Override
   public String getLastDB() {
      return null;
   }

   @Override
   public void setLastDB(String s) {

   }

   @Override
   public void changeDB(String s) {

   }

   @Override
   public boolean getUtilizaDataBase()
   {
      return true;
   }

   /** The time clock has no manual setup: its import ends without one. */
   @Override
   public void onSetConfigManual()
   {
   }
}
