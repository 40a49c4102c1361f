package br.com.renlavio.ponto;

import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import br.com.renlavio.ponto.Funcoes.NTPServer;
import br.com.renlavio.ponto.constantes.ConstantesPonto;

import futura.android.basedados.br.createdb.BaseDadosCriador;
import futura.android.util.br.FuncoesUteis;

import melbeTec.controleterminal.LicencaServidor;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import standin.server.LicencaServer;
import standin.server.NtpServer;
import standin.server.PontoServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An activated device in dev mode against the stand-in servers on 127.0.0.1 (DataSnap, NTP,
 * licence), whose server holds one company, its address, a mail account, this device's REP and
 * one employee with code 1111.
 */
public class PontoServidorRule extends ExternalResource
{
   /**
    * The same value goes into the REPN row and into the device's ANDROID_ID.
    */
   public static final String SERIAL = "SERIAL-TESTE-1";

   public PontoServer server;
   public GreenMail mail;
   public NtpServer ntp;
   public LicencaServer licenca;

   @Override
   protected void before() throws Throwable
   {
      mail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
      mail.start();
      server = new PontoServer("127.0.0.1", mail.getSmtp().getPort());
      // The port the server actually listens on is read back with getPort() for the preferences
      // below.
      server.start(0);
      // Seed: company 1 with an address and a mail account, REPN 5 with this SERIAL and admin
      // password 9876, and MARIA (CADASTRO 10, code 1111) in company 1. JOSE (code 2222) is in
      // company 99, and a token row has client 77, the same client id as the preferences. Tests
      // add rows from id 14 up.
      server.getDb().runScript(new ByteArrayInputStream((""
            + "INSERT INTO CADASTRO (ID, RAZAO_SOCIAL, FANTASIA, CNPJ_CPF, STATUS, CHK_EMPRESA, FISICA_JURIDICA) VALUES (1, 'EMPRESA EXEMPLO LTDA', 'EXEMPLO', '11222333000181', 0, 'S', 'J');\n"
            + "INSERT INTO CADASTRO_ENDERECO (ID, FK_CADASTRO, DESCRICAO, TIPO_ENDERECO, TIPO, LOGRADOURO, NUMERO, BAIRRO, CIDADE, UF) VALUES (2, 1, 'MATRIZ', 0, 'RUA', 'DAS FLORES', 100, 'CENTRO', 'SAO PAULO', 'SP');\n"
            + "INSERT INTO EMAIL (ID, NOME, EMAIL, PROVEDOR, SENHA, USUARIO, PORTA) VALUES (3, 'PONTO', 'ponto@exemplo.test', '127.0.0.1', 'x', 'ponto', 3025);\n"
            + "INSERT INTO REPN (ID, DESCRICAO, FK_EMPRESA, STATUS, SERIAL, SENHA_ADMIN, FK_EMAIL_CONFIG) VALUES (5, 'REP MOBILE', 1, 0, '" + SERIAL + "', '9876', 3);\n"
            + "INSERT INTO CADASTRO (ID, RAZAO_SOCIAL, FANTASIA, CNPJ_CPF, STATUS, CHK_FUNCIONARIO, FISICA_JURIDICA, FK_EMPRESA, DATA_CADASTRO) VALUES (10, 'MARIA DA SILVA', 'MARIA', '52998224725', 0, 'S', 'F', 1, CURRENT_TIMESTAMP);\n"
            + "INSERT INTO CADASTRO_FUNCIONARIO (ID, FK_CADASTRO, UTILIZA_PONTO_MOBILE, MOBILE_CODIGO_BATIDA, PIS, DATA_ADMISSAO) VALUES (11, 10, 1, '1111', '12345678901', DATE '2024-01-02');\n"
            + "INSERT INTO CADASTRO (ID, RAZAO_SOCIAL, FANTASIA, CNPJ_CPF, STATUS, CHK_FUNCIONARIO, FISICA_JURIDICA, FK_EMPRESA, DATA_CADASTRO) VALUES (12, 'JOSE DE OUTRA', 'JOSE', '11144477735', 0, 'S', 'F', 99, CURRENT_TIMESTAMP);\n"
            + "INSERT INTO CADASTRO_FUNCIONARIO (ID, FK_CADASTRO, UTILIZA_PONTO_MOBILE, MOBILE_CODIGO_BATIDA, PIS) VALUES (13, 12, 1, '2222', '10987654321');\n"
            + "INSERT INTO TOKEN_MOBILE_PONTO (ID, TOKEN, FK_CLIENTE, FK_EMPRESA) VALUES (20, 'TOKEN-EXEMPLO', 77, 1);\n"
            ).getBytes(StandardCharsets.UTF_8)));
      ntp = new NtpServer(0);
      licenca = new LicencaServer(0);

      // The device's id matches the REPN row's SERIAL.
      Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, SERIAL);
      FuncoesUteis.setBooleanSharedPreferences(ConstantesPonto.FUTURA_PONTO_IMPORTACAO, true);
      FuncoesUteis.setBooleanSharedPreferences(ConstantesPonto.FUTURA_PONTO_AMBIENTE_DEV, true);
      FuncoesUteis.setStringSharedPreferences(ConstantesPonto.FUTURA_PONTO_IP_LOCAL, "127.0.0.1");
      // The server's port is known only after start, so the preferences are written after the
      // servers are up.
      FuncoesUteis.setIntegerSharedPreferences(ConstantesPonto.FUTURA_PONTO_PORTA_LOCAL, server.getPort());
      FuncoesUteis.setStringSharedPreferences(ConstantesPonto.FUTURA_PONTO_IMPORTACAO_TOKEN, "TOKEN-TESTE");
      FuncoesUteis.setIntegerSharedPreferences(ConstantesPonto.FUTURA_PONTO_IMPORTACAO_CLIENTE_ID, 77);
      FuncoesUteis.setStringSharedPreferences(NTPServer.NTP_SERVIDOR, "127.0.0.1");
      FuncoesUteis.setIntegerSharedPreferences(NTPServer.NTP_PORTA, ntp.getPort());
      FuncoesUteis.setStringSharedPreferences(LicencaServidor.LICENCA_URL, "http://127.0.0.1:" + licenca.getPort());
   }

   @Override
   protected void after()
   {
      server.stop();
      mail.stop();
      ntp.close();
      licenca.close();
      // The app's local database is cleared so the next test starts with nothing synced.
      BaseDadosCriador.resetBaseDados(RuntimeEnvironment.getApplication());
   }

   /** The keypad screen once the start-up sync has brought the REP's data. */
   public static MainActivity iniciar() throws Exception
   {
      return iniciarTela().get();
   }

   /** The same, with its controller, to pause and resume it. */
   public static org.robolectric.android.controller.ActivityController<MainActivity> iniciarTela() throws Exception
   {
      org.robolectric.android.controller.ActivityController<MainActivity> tela = Robolectric.buildActivity(MainActivity.class).setup();
      // The company name appears only once the sync has brought CADASTRO 1's RAZAO_SOCIAL, so this
      // is the wait for the sync. It fails the test after 15 s.
      assertTrue(esperar(() -> "EMPRESA EXEMPLO LTDA".equals(((TextView) tela.get().findViewById(R.id.MainActivity_tvEmpresaRazaoSocial)).getText().toString())));
      return tela;
   }

   /** Types the 4-digit code on the keypad. */
   public static void digitar(android.app.Activity activity, String codigo)
   {
      // codigo must have at least four characters, or substring throws. Each box gets one digit,
      // so "1111" fills all four with 1.
      int[] ids = {R.id.MainActivity_Digito1, R.id.MainActivity_Digito2, R.id.MainActivity_Digito3, R.id.MainActivity_Digito4};
      for (int i = 0; i < 4; i++)
         ((EditText) activity.findViewById(ids[i])).setText(codigo.substring(i, i + 1));
   }

   /** Picks the item at the position in the list of the newest dialog. */
   public static void escolherItem(int posicao)
   {
      android.app.Dialog dialogo = org.robolectric.shadows.ShadowDialog.getLatestDialog();
      // Both platform and androidx AlertDialogs are handled. Any other dialog type throws
      // ClassCastException.
      android.widget.ListView lista = dialogo instanceof android.app.AlertDialog ? ((android.app.AlertDialog) dialogo).getListView()
            : ((androidx.appcompat.app.AlertDialog) dialogo).getListView();
      // The adapter builds the item's view to pass to performItemClick. Idling then runs any work
      // the click listener posted.
      lista.performItemClick(lista.getAdapter().getView(posicao, null, lista), posicao, posicao);
      shadowOf(android.os.Looper.getMainLooper()).idle();
   }

   /** Runs the main looper until the condition holds (15 s at most); answers whether it did. */
   public static boolean esperar(Callable<Boolean> condicao) throws Exception
   {
      // Duration.ZERO runs only what is already due: the looper's clock does not move, and timers
      // only fire as real time passes.
      return esperar(condicao, 15000, java.time.Duration.ZERO);
   }

   /** How many messages on the main looper's queue run code of dono (a screen or fragment): its repeating loops. */
   public static int pendentes(Object dono) throws Exception
   {
      int n = 0;
      // Walks the queue's linked list of pending messages through its private mMessages and next
      // fields.
      for (android.os.Message m = org.robolectric.util.ReflectionHelpers.getField(android.os.Looper.getMainLooper().getQueue(), "mMessages");
           m != null; m = org.robolectric.util.ReflectionHelpers.getField(m, "next"))
         if (deDono(m.getCallback(), dono, 3))
            n++;
      return n;
   }

   /** Whether the runnable is dono, or holds it in what it captured (an inner class's outer instance, a lambda's argument). */
   private static boolean deDono(Object objeto, Object dono, int niveis) throws Exception
   {
      if (objeto == dono)
         return true;
      // Only Runnables and classes whose names contain $ (inner and lambda classes) are searched.
      // The search stops at depth zero, which is three levels from pendentes.
      if (objeto == null || niveis == 0 || !(objeto instanceof Runnable || objeto.getClass().getName().contains("$")))
         return false;
      for (java.lang.reflect.Field campo : objeto.getClass().getDeclaredFields())
         if (!java.lang.reflect.Modifier.isStatic(campo.getModifiers()) && (campo.isSynthetic() || campo.getName().startsWith("arg$")))
         {
            // These fields are private, so access must be opened before they are read.
            campo.setAccessible(true);
            if (deDono(campo.get(objeto), dono, niveis - 1))
               return true;
         }
      return false;
   }

   /** The same for up to ms, the looper's clock moving on by passo at each look, so that its timers run. */
   public static boolean esperar(Callable<Boolean> condicao, long ms, java.time.Duration passo) throws Exception
   {
      // Runs until a wall-clock deadline. Each round idles the looper and moves its clock by
      // passo, checks the condition, then sleeps 50 ms so background threads can progress. For
      // example, with ms 20000 and passo 100 ms there are at most about 400 rounds, moving the
      // looper's clock up to about 40 s.
      long fim = System.currentTimeMillis() + ms;
      while (System.currentTimeMillis() < fim)
      {
         shadowOf(android.os.Looper.getMainLooper()).idleFor(passo);
         if (condicao.call())
            return true;
         Thread.sleep(50);
      }
      // A timeout returns false instead of throwing, so callers either assert on the result or use
      // it only to wait, as in esperar(() -> false, 2000).
      return false;
   }
}
