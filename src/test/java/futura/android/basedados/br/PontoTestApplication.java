package futura.android.basedados.br;

import android.app.Activity;
import android.content.Context;

import br.com.renlavio.ponto.Activity.ControleActivityFuturaPonto;
import br.com.renlavio.ponto.Database.DataBaseFuturaPonto;

import futura.android.application.br.BaseApplication;
import futura.android.basedados.br.createdb.BaseDadosConstantes;
import futura.android.controle.ControleActivity;
import futura.android.controle.NroSerieController;
import futura.android.interfaces.br.InterfacesGerais;

/**
 * Until FuturaMobilePontoApplication compiles (it needs MainActivity), the database tests run in
 * this application, which opens the time-clock base the way FuturaMobilePontoApplication does.
 */
public class PontoTestApplication extends BaseApplication
{
   private DataBaseFuturaPonto mBase;
   private final ControleActivity mControle = new ControleActivityFuturaPonto();

   @Override
   public void onCreate()
   {
      super.onCreate();
      createDatabase();
   }

   @Override
   public void createDatabase()
   {
      mBase = new DataBaseFuturaPonto();
      BaseDados.getInstance(getAppContext(), mBase);
   }

   @Override public BaseDadosConstantes getBaseDadosConstante() { return mBase; }
   @Override public String getSharedPreferencesName() { return "FUTURA_MOBILE_PONTO_SHARED"; }
   @Override public ControleActivity getControleActivity() { return mControle; }
   @Override public void onSetCrashlytics(Context context) { }
   @Override public Class<? extends BaseDadosConstantes> getBaseDadosConstanteClass() { return null; }
   @Override public int getThemes() { return 0; }
   @Override public int getSistemaID() { return 6601; }
   @Override public NroSerieController.CadastroControleAcessoTipo getCadastroControleAcessoTipo() { return NroSerieController.CadastroControleAcessoTipo.REP_MOBILE; }
   @Override public Class<? extends Activity> getMainActivityClass() { return null; }
   @Override public String getServidorIP() { return null; }
   @Override public Integer getServidorPort() { return 0; }
   @Override public boolean isDevBuild() { return true; }
   @Override public InterfacesGerais.ReplicadorClasseTipo getReplicadorClasseTipo() { return InterfacesGerais.ReplicadorClasseTipo.REPLICADOR_PONTO; }
   @Override public String getLastDB() { return null; }
   @Override public void setLastDB(String s) { }
   @Override public void changeDB(String s) { }
   @Override public boolean getUtilizaDataBase() { return true; }
}
