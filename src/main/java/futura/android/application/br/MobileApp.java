package futura.android.application.br;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import futura.android.basedados.br.createdb.BaseDadosConstantes;
import futura.android.controle.ControleActivity;
import futura.android.controle.NroSerieController;
import futura.android.interfaces.br.InterfacesGerais;

/**
 * The running application, as every part of the code reaches it: MobileApp.getInstance().
 * Each app answers for its own database, theme, server and main screen.
 */
public abstract class MobileApp extends Application
{
   private static MobileApp sInstance;

   /** The sistemaID of the external sales app, whose local and remote servers are one (null: no such app here). */
   public static final Integer FUTURA_VENDAS_EXTERNAS_ID = null;

   public static MobileApp getInstance()
   {
      return sInstance;
   }

   protected static void setInstance(MobileApp app)
   {
      sInstance = app;
   }

   public abstract Context getAppContext();

   public abstract void onSetCrashlytics(Context context);

   public abstract BaseDadosConstantes getBaseDadosConstante();

   public abstract Class<? extends BaseDadosConstantes> getBaseDadosConstanteClass();

   public abstract void createDatabase();

   public abstract int getThemes();

   public abstract int getSistemaID();

   public abstract String getSharedPreferencesName();

   public abstract NroSerieController.CadastroControleAcessoTipo getCadastroControleAcessoTipo();

   public abstract ControleActivity getControleActivity();

   public abstract Class<? extends Activity> getMainActivityClass();

   public abstract String getServidorIP();

   public abstract Integer getServidorPort();

   public abstract boolean isDevBuild();

   public abstract InterfacesGerais.ReplicadorClasseTipo getReplicadorClasseTipo();

   public abstract String getLastDB();

   public abstract void setLastDB(String s);

   public abstract void changeDB(String s);

   public abstract boolean getUtilizaDataBase();
}
