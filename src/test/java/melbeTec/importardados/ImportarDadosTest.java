/*
 * Exercises the ways a sales app gets its first data under Robolectric. These are a token checked
 * against the server, which then serves a data zip over HTTP, a zip picked on the device, a zip on
 * an SMB share, and a REST import for token AB12C. Most paths are checked by reiniciado and
 * produtos: a success dialog, a restart at the token screen, and products CAFE and ACUCAR in the
 * local database. iniciar seeds the server with a mobile configuration for token LOJA1 and with
 * the user, group and central/satellite replication rows it refers to. The helpers drive screens
 * by setting text and clicking buttons, then pick up the activity each screen started.
 */
package melbeTec.importardados;

import static br.com.renlavio.ponto.PontoServidorRule.esperar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.EditText;

import br.com.futura.genericmodel.R;

import futura.android.basedados.br.BaseDados;
import futura.android.util.br.Criptografia;

import melbeTec.exemplo.VendasExemploApplication;
import melbeTec.exemplo.VendasExemploTokenActivity;
import melbeTec.geral.CaixaTest;
import melbeTec.model.geral.Parametros;
import melbeTec.replicador.api.interactor.ImportDataInteractor;
import melbeTec.replicador.api.interactor.MinVersionInteractor;
import melbeTec.view.ConfigManualActivity;
import melbeTec.view.ImportDataActivity;
import melbeTec.view.ImportarDadosActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.server.PontoServer;

/** A sales app's activation and data import, in the library's example app, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = VendasExemploApplication.class)
public class ImportarDadosTest
{
   @Rule
   public TemporaryFolder pasta = new TemporaryFolder();

   private PontoServer server;

   @Before
   public void iniciar() throws Exception
   {
      server = CaixaTest.servidor();
      // Files under the temporary folder are served on port 80. The known-token tests write their
      // zip to bases/7/dados.zip there, and 7 matches the REPLICADOR_CENTRAL ID inserted below.
      server.servirArquivos(pasta.getRoot(), 80);
      for (String sql : new String[]{
            "INSERT INTO CONFIGURACAO_MOBILE (ID, TOKEN, SERVIDOR_ID_CLIENTE, SERVIDOR_USER, SERVIDOR_PASSWORD, SERVIDOR_IP, SERVIDOR_PORTA, SERVIDOR_PREFERENCIAL) VALUES (1, 'LOJA1', 50, 'REPL', 'segredo', '10.0.0.5', 211, 3)",
            "INSERT INTO CADASTRO_GRUPO (ID) VALUES (1)",
            "INSERT INTO SYS_USUARIO (ID, FK_CADASTRO_GRUPO, NOME, NEW_SENHA, NEW_SALT, NEW_TIPO_SENHA) VALUES (1, 1, 'REPL', '" + Criptografia.criptografarSenha("segredo", "sal") + "', 'sal', 1)",
            "INSERT INTO REPLICADOR_CENTRAL (ID, FK_GRUPO) VALUES (7, 1)",
            "INSERT INTO REPLICADOR_SATELITE (ID, FK_REPLICADOR_CENTRAL, FK_CADASTRO) VALUES (1, 7, 50)"})
         server.getDb().update(sql);
   }

   @After
   public void parar()
   {
      CaixaTest.sair(server);
   }

   /** A data zip as the server makes it: CONFIG.JSON and the product table. */
   public static File zip(File arquivo) throws Exception
   {
      // Missing folders are created so callers can name nested paths such as bases/7/dados.zip.
      arquivo.getParentFile().mkdirs();
      try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(arquivo)))
      {
         // CONFIG.JSON gives origin 01 with change ID 42, which the import tests read back from
         // controle_replicacao. produto.json declares two rows over columns _ID and DESCRICAO, and
         // produto.txt holds those rows, one tuple per line.
         String[][] entradas = {{"CONFIG.JSON", "[{\"CHANGE_TABLET_BASE_ORIGEM\":\"01\",\"CHANGE_TABLET_ID\":42}]"},
               {"dados/produto.json", "{\"TABELA\":\"PRODUTO\",\"COUNT\":2,\"CAMPOS\":[\"_ID\",\"DESCRICAO\"]}"},
               {"dados/produto.txt", "(1, 'CAFE')\n(2, 'ACUCAR')\n"}};
         for (String[] entrada : entradas)
         {
            zip.putNextEntry(new ZipEntry(entrada[0]));
            zip.write(entrada[1].getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
         }
      }
      return arquivo;
   }

   private static Intent iniciada(Activity tela) throws Exception
   {
      final Intent[] intent = new Intent[1];
      // getNextStartedActivity removes the intent it returns, so each call waits for a newer
      // start. The assignment inside the lambda keeps the value the wait saw.
      assertTrue(esperar(() -> (intent[0] = shadowOf(tela).getNextStartedActivity()) != null));
      return intent[0];
   }

   private static VendasExemploTokenActivity digitarToken(VendasExemploTokenActivity tela, String token, int botao)
   {
      ((EditText) tela.findViewById(R.id.Token_edToken)).setText(token);
      tela.findViewById(botao).performClick();
      return tela;
   }

   /** The token screen, switched to the server token (typing "old"), with the token typed. */
   private VendasExemploTokenActivity token(String token)
   {
      VendasExemploTokenActivity tela = Robolectric.buildActivity(VendasExemploTokenActivity.class).setup().get();
      // The button clicked first differs from the one used to confirm the token itself.
      digitarToken(tela, "old", R.id.Token_btnOkNew);
      return digitarToken(tela, token, R.id.Token_btnOk);
   }

   /** Runs the import screen the intent starts; answers it. */
   private static ImportarDadosActivity importar(Intent intent)
   {
      return Robolectric.buildActivity(ImportarDadosActivity.class, intent).setup().get();
   }

   /** The success message is confirmed and the app starts again at its main screen. */
   private static void reiniciado() throws Exception
   {
      CaixaTest.clicar(CaixaTest.dialogo("Dados importados com sucesso"), DialogInterface.BUTTON_POSITIVE);
      // The restart is looked for among activities started through the application, and it must be
      // the token screen.
      Intent reinicio = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
      assertEquals(VendasExemploTokenActivity.class.getName(), reinicio.getComponent().getClassName());
   }

   private static String produtos() throws Exception
   {
      StringBuilder texto = new StringBuilder();
      Cursor cursor = BaseDados.getInstance().select("select descricao from produto order by _id", null);
      // The loop expects select to return a cursor already on its first row, or null when there
      // are no rows. Rows are joined with spaces and the trailing space is trimmed: CAFE then
      // ACUCAR gives "CAFE ACUCAR", and no rows gives "".
      for (boolean linha = cursor != null; linha; linha = cursor.moveToNext())
         texto.append(cursor.getString(0)).append(' ');
      if (cursor != null)
         cursor.close();
      return texto.toString().trim();
   }

   @Test
   public void umTokenConhecidoGuardaOServidorImportaOZipEReinicia() throws Exception
   {
      zip(new File(pasta.getRoot(), "bases/7/dados.zip"));
      importar(iniciada(token("LOJA1")));

      reiniciado();
      assertEquals("CAFE ACUCAR", produtos());
      futura.android.replicador.br.controle.ReplicadorConfig replicacao = futura.android.replicador.br.controle.ReplicadorConfig.getConfigParametros(BaseDados.getInstance());
      assertEquals("10.0.0.5", replicacao.IPDataCenterList.get(0));
      assertEquals(211, (int) replicacao.PortaDataCenter);
      assertEquals("REPL", replicacao.Usuario);
      // Origin 01 and ID 42 come from the zip's CONFIG.JSON.
      assertEquals("42", BaseDados.getInstance().getLoockup("01", "controle_replicacao", "origem", "inc_ultimo", null));
   }

   @Test
   public void umTokenDesconhecidoMostraASuaMensagem() throws Exception
   {
      token("NENHUM");
      CaixaTest.dialogo("Código de liberação não encontrado");
   }

   @Test
   public void umZipDeMaisDeSeteDiasERecusado() throws Exception
   {
      File velho = zip(new File(pasta.getRoot(), "bases/7/dados.zip"));
      // This moves the file eight days back in milliseconds (8 × 86,400,000 = 691,200,000), one
      // day past the seven days the refusal message names.
      velho.setLastModified(System.currentTimeMillis() - 8L * 24 * 60 * 60 * 1000);
      VendasExemploTokenActivity tela = token("LOJA1");
      importar(iniciada(tela));

      CaixaTest.dialogo("A base de dados tem mais de 7 dias");
      // Nothing was imported, so produtos gives an empty string.
      assertEquals("", produtos());
   }

   @Test
   public void umZipEscolhidoNoAparelhoImportaEReinicia() throws Exception
   {
      File arquivo = zip(new File(pasta.getRoot(), "baixados/dados.zip"));
      ConfigManualActivity config = Robolectric.buildActivity(ConfigManualActivity.class).setup().get();
      config.findViewById(R.id.ConfigManual_btnImportar).performClick();
      // The import button first opens a chooser. The test answers it directly through
      // onActivityResult with the zip's file URI, the way a picker would return it.
      assertEquals(Intent.ACTION_CHOOSER, iniciada(config).getAction());
      config.onActivityResult(0, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(arquivo)));
      importar(iniciada(config));

      reiniciado();
      assertEquals("CAFE ACUCAR", produtos());
   }

   /**
    * samba sets this, and the network test uses it to build the share path.
    */
   private int portaSamba;

   /** Debian's samba on 127.0.0.1 (a free port) sharing the folder as "dados" over SMB1 (jcifs speaks no other), for the user nobody. */
   private Process samba(File compartilhada) throws Exception
   {
      File base = pasta.newFolder("samba");
      // Port 0 makes the system pick a free port. The socket is closed right away so smbd can bind
      // that port.
      try (java.net.ServerSocket livre = new java.net.ServerSocket(0))
      {
         portaSamba = livre.getLocalPort();
      }
      String conf = "[global]\nserver min protocol = NT1\ninterfaces = lo\nbind interfaces only = yes\nsmb ports = " + portaSamba + "\ndisable netbios = yes\n"
            + "passdb backend = tdbsam:" + base + "/passdb.tdb\nlog file = " + base + "/log\n";
      // Each runtime directory smbd needs gets its own folder under base, with spaces turned into
      // underscores. For example, lock directory becomes base/lock_directory, which keeps its
      // files inside the temporary folder.
      for (String pastaSamba : new String[]{"private dir", "lock directory", "state directory", "cache directory", "pid directory", "ncalrpc dir"})
      {
         new File(base, pastaSamba.replace(' ', '_')).mkdirs();
         conf += pastaSamba + " = " + base + "/" + pastaSamba.replace(' ', '_') + "\n";
      }
      conf += "[dados]\npath = " + compartilhada + "\nread only = yes\nforce user = root\n";
      File smbConf = new File(base, "smb.conf");
      java.nio.file.Files.write(smbConf.toPath(), conf.getBytes(StandardCharsets.UTF_8));
      // With -s, smbpasswd reads the new password twice from standard input. Closing the stream
      // ends that input, and any exit code other than 0 fails the test.
      Process senha = new ProcessBuilder("smbpasswd", "-c", smbConf.getPath(), "-s", "-a", "nobody").redirectErrorStream(true).start();
      senha.getOutputStream().write("senha\nsenha\n".getBytes(StandardCharsets.UTF_8));
      senha.getOutputStream().close();
      assertEquals(0, senha.waitFor());
      // --foreground keeps smbd as this Process so the test can end it. Its output goes to a file
      // rather than to an unread pipe.
      Process smbd = new ProcessBuilder("smbd", "--foreground", "--no-process-group", "-s", smbConf.getPath()).redirectErrorStream(true)
            .redirectOutput(new File(base, "saida")).start();
      // Polls until smbd accepts TCP connections on the chosen port. Each failed connect just
      // means it is not listening yet.
      assertTrue(esperar(() ->
      {
         try (java.net.Socket porta = new java.net.Socket("127.0.0.1", portaSamba))
         {
            return true;
         }
         catch (java.io.IOException ainda)
         {
            return false;
         }
      }));
      return smbd;
   }

   @Test
   public void umZipNoCompartilhamentoDaRedeImportaEReinicia() throws Exception
   {
      Process smbd = samba(zip(new File(pasta.getRoot(), "rede/dados.zip")).getParentFile());
      try
      {
         ConfigManualActivity config = Robolectric.buildActivity(ConfigManualActivity.class).setup().get();
         ((android.widget.Spinner) config.findViewById(R.id.ConfigManual_edSpOrigem)).setSelection(1);
         // Runs the main looper's pending work so the spinner's selection of position 1 is handled
         // before the fields are filled.
         shadowOf(android.os.Looper.getMainLooper()).idle();
         ((EditText) config.findViewById(R.id.ConfigManual_edCaminho)).setText("\\\\127.0.0.1:" + portaSamba + "\\dados\\dados.zip");
         ((EditText) config.findViewById(R.id.ConfigManual_edUsuario)).setText("nobody");
         ((EditText) config.findViewById(R.id.ConfigManual_edSenha)).setText("senha");
         // The path in edCaminho names the host with its port, the share dados and the zip inside
         // it. The user and password match the ones smbpasswd was given.
         config.findViewById(R.id.ConfigManual_btnImportar).performClick();
         importar(iniciada(config));

         reiniciado();
         assertEquals("CAFE ACUCAR", produtos());
      }
      finally
      {
         // Child processes are killed first, then smbd. waitFor blocks until smbd has exited, and
         // this runs even when an assertion failed.
         smbd.descendants().forEach(ProcessHandle::destroyForcibly);
         smbd.destroyForcibly().waitFor();
      }
   }

   @Test
   public void cfgmanualAbreAConfiguracaoManualQueGuardaOsParametros() throws Exception
   {
      VendasExemploTokenActivity tela = Robolectric.buildActivity(VendasExemploTokenActivity.class).setup().get();
      digitarToken(tela, "cfgmanual", R.id.Token_btnOkNew);
      // The configuration screen is built from the intent the token screen started for cfgmanual.
      ConfigManualActivity config = Robolectric.buildActivity(ConfigManualActivity.class, iniciada(tela)).setup().get();
      Parametros.getInstace().setImpressoraBluetoothNome("IMPRESSORA 1");
      config.findViewById(R.id.ConfigManual_btnConfigurar).performClick();

      // Saving returns to the token screen and writes the Bluetooth printer name into row 1 of
      // parametros.
      assertEquals(VendasExemploTokenActivity.class.getName(), iniciada(config).getComponent().getClassName());
      assertEquals("IMPRESSORA 1", BaseDados.getInstance().getLoockup("1", "parametros", "_id", "impressora_bluetooth_nome", null));
   }

   @Test
   public void umArquivoDeTokenNoAparelhoEEnviadoAoAbrirEApagado() throws Exception
   {
      // A token.txt in external storage is picked up when the token screen opens. Its cfgmanual
      // value leads to the manual configuration, and the file is deleted afterwards.
      File arquivo = new File(android.os.Environment.getExternalStorageDirectory(), "token.txt");
      arquivo.getParentFile().mkdirs();
      java.nio.file.Files.write(arquivo.toPath(), "cfgmanual".getBytes(StandardCharsets.UTF_8));
      VendasExemploTokenActivity tela = Robolectric.buildActivity(VendasExemploTokenActivity.class).setup().get();

      assertEquals(ConfigManualActivity.class.getName(), iniciada(tela).getComponent().getClassName());
      assertTrue(!arquivo.exists());
   }

   @Test
   public void umTokenDeCincoLetrasImportaPelaApiEReinicia() throws Exception
   {
      // This path takes its data from server tables, not from a zip. The PRODUTO rows are created
      // here, and a CHANGE_TABLET row gives origin 01 with last ID 42, as CONFIG.JSON does for the
      // zip paths.
      server.getDb().update("UPDATE CONFIGURACAO_MOBILE SET TOKEN = 'AB12C'");
      server.getDb().update("CREATE TABLE PRODUTO (ID INTEGER PRIMARY KEY, DESCRICAO VARCHAR(60))");
      server.getDb().update("INSERT INTO PRODUTO (ID, DESCRICAO) VALUES (1, 'CAFE'), (2, 'ACUCAR')");
      server.getDb().update("INSERT INTO CHANGE_TABLET (ORIGEM, ULTIMO_ID) VALUES ('01', 42)");
      VendasExemploTokenActivity tela = Robolectric.buildActivity(VendasExemploTokenActivity.class).setup().get();
      digitarToken(tela, "AB12C", R.id.Token_btnOkNew);
      // For this token the screen starts ImportDataActivity, and setup alone runs the import
      // through to the success dialog.
      Robolectric.buildActivity(ImportDataActivity.class, iniciada(tela)).setup();

      reiniciado();
      assertEquals("CAFE ACUCAR", produtos());
      assertEquals("10.0.0.5", Parametros.getInstace().getServidor_ip());
      assertEquals("42", BaseDados.getInstance().getLoockup("01", "controle_replicacao", "origem", "inc_ultimo", null));
   }

   /** A REST import of the token, to its end (its last step's row); answers whether it counted as done. */
   private static boolean importarPelaApi() throws Exception
   {
      // the replication rows of an earlier run go first (one row an origin), so that this run's last one shows
      BaseDados.getInstance().execSQL("delete from controle_replicacao");
      ImportDataInteractor importacao = ImportDataInteractor.Companion.getInstance();
      importacao.getDataByToken("AB12C");
      // FINALIZADA is the tt_table_name of the last step's row. The done flag is read only after
      // that row appears and a further half second has passed.
      assertTrue(esperar(() -> BaseDados.getInstance().getLoockup("FINALIZADA", "controle_replicacao", "tt_table_name", "tt_id", null) != null));
      Thread.sleep(500);
      return futura.android.util.br.FuncoesUteis.getBooleanSharedpreferences(importacao.getIMPORTDATA_SHAREDPREF_DONE());
   }

   @Test
   public void umaImportacaoPelaApiQueFalhaNaoFicaConcluidaNemPelaMetadeEAProximaTrazTudo() throws Exception
   {
      server.getDb().update("UPDATE CONFIGURACAO_MOBILE SET TOKEN = 'AB12C'");
      server.getDb().update("CREATE TABLE FATURA_PRAZO (ID INTEGER, DESCRICAO VARCHAR(60))");
      server.getDb().update("INSERT INTO FATURA_PRAZO (ID, DESCRICAO) VALUES (7, '30 DIAS')");
      server.getDb().update("CREATE TABLE PRODUTO (ID INTEGER, DESCRICAO VARCHAR(60))");
      server.getDb().update("INSERT INTO PRODUTO (ID, DESCRICAO) VALUES (1, 'CAFE'), (2, 'ACUCAR')");
      // Renaming CHANGE_TABLET hides the replication data, so the first run must not count as
      // done.
      server.getDb().update("ALTER TABLE CHANGE_TABLET RENAME TO CHANGE_TABLET_FORA");
      try
      {
         assertTrue("without the replication's data", !importarPelaApi());

         server.getDb().update("ALTER TABLE CHANGE_TABLET_FORA RENAME TO CHANGE_TABLET");
         server.getDb().update("INSERT INTO PRODUTO (ID, DESCRICAO) VALUES (NULL, 'SEM CODIGO')");
         // A product with a NULL ID fails the second run. produtos being empty afterwards shows
         // that no product from it was kept.
         assertTrue("a product that does not go in", !importarPelaApi());
         assertEquals("", produtos());

         server.getDb().update("DELETE FROM PRODUTO WHERE ID IS NULL");
         server.getDb().update("UPDATE FATURA_PRAZO SET DESCRICAO = '60 DIAS'");
         assertTrue(importarPelaApi());
         assertEquals("CAFE ACUCAR", produtos());
         // The changed FATURA_PRAZO value shows that the successful run read that table again from
         // its start, rather than reusing rows from the failed runs.
         assertEquals("the first table read from its start", "60 DIAS", BaseDados.getInstance().getLoockup("7", "fatura_prazo", "_id", "descricao", null));
      }
      finally
      {
         // the process-wide interactor keeps its last messages: the other tests get a new one
         org.robolectric.util.ReflectionHelpers.setStaticField(ImportDataInteractor.class, "instance", null);
      }
   }

   @Test
   public void umServidorAbaixoDaVersaoMinimaMostraOAviso() throws Exception
   {
      server.getDb().update("UPDATE VERSAO SET BUILD_BD = 110500");
      // LOJA1 is stored as the current token before the check runs.
      futura.android.util.br.FuncoesUteis.setStringSharedPreferences("token_atual_prefs", "LOJA1");
      MinVersionInteractor.Companion.getInstance().validateMinVersion();

      // String.valueOf turns a value that is still null into "null", so the wait keeps polling
      // instead of throwing.
      assertTrue(esperar(() -> String.valueOf(MinVersionInteractor.Companion.getInstance().getSimpleErrorMessage().getValue()).startsWith("Versão incompatível")));
   }
}
