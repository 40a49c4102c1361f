package melbeTec.exemplo;

import android.app.Activity;
import android.content.Context;

import futura.android.application.br.BaseApplication;
import futura.android.basedados.br.BaseDados;
import futura.android.basedados.br.createdb.BaseDadosConstantes;
import futura.android.controle.ControleActivity;
import futura.android.controle.NroSerieController;
import futura.android.interfaces.br.InterfacesGerais;
import futura.android.util.br.FuncoesUteis;

import melbeTec.bd.BaseDadosVendas;
import melbeTec.model.geral.ParametrosTipos;

/**
 * The sales library's example app: the host's part and no more. Its base is the library's schema;
 * the server it talks to is set in the preferences servidor_ip and servidor_porta (plain HTTP
 * when ambiente_dev is set, HTTPS otherwise).
 */
public class VendasExemploApplication extends BaseApplication implements InterfacesGerais.InterfaceFuturaApplication
{
   private BaseDadosVendas mBaseDados;
   private final ControleActivity mControleActivity = new ControleActivity();

   @Override
   public void onCreate()
   {
      super.onCreate();
      createDatabase();
   }

   @Override
   public void onSetCrashlytics(Context context)
   {
   }

   @Override
   public BaseDadosConstantes getBaseDadosConstante()
   {
      return mBaseDados;
   }

   @Override
   public Class<? extends BaseDadosConstantes> getBaseDadosConstanteClass()
   {
      return BaseDadosVendas.class;
   }

   @Override
   public void createDatabase()
   {
      mBaseDados = new BaseDadosVendas();
      BaseDados.getInstance(getAppContext(), mBaseDados);
   }

   @Override
   public int getThemes()
   {
      return ParametrosTipos.TemaTipo.FUTURA_BLUE.getResId();
   }

   @Override
   public int getSistemaID()
   {
      return 6501;
   }

   @Override
   public String getSharedPreferencesName()
   {
      return "FUTURA_VENDAS_EXEMPLO_SHARED";
   }

   /** The example registers no device access kind. */
   @Override
   public NroSerieController.CadastroControleAcessoTipo getCadastroControleAcessoTipo()
   {
      return null;
   }

   @Override
   public ControleActivity getControleActivity()
   {
      return mControleActivity;
   }

   /** The token screen: where the example starts, and restarts after an import. */
   @Override
   public Class<? extends Activity> getMainActivityClass()
   {
      return VendasExemploTokenActivity.class;
   }

   @Override
   public String getServidorIP()
   {
      return FuncoesUteis.getStringSharedpreferences("servidor_ip");
   }

   @Override
   public Integer getServidorPort()
   {
      return FuncoesUteis.getIntegerSharedPreferences("servidor_porta");
   }

   @Override
   public boolean isDevBuild()
   {
      return FuncoesUteis.getBooleanSharedpreferences("ambiente_dev");
   }

   @Override
   public InterfacesGerais.ReplicadorClasseTipo getReplicadorClasseTipo()
   {
      return InterfacesGerais.ReplicadorClasseTipo.PADRAO;
   }

   @Override
   public String getLastDB()
   {
      return null;
   }

   @Override
   public void setLastDB(String s)
   {
   }

   @Override
   public void changeDB(String s)
   {
   }

   @Override
   public boolean getUtilizaDataBase()
   {
      return true;
   }

   /** The example runs with the parameters as they were set. */
   @Override
   public void onSetConfigManual()
   {
   }
}
