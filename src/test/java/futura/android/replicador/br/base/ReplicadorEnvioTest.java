/*
 * Robolectric tests of ReplicadorEnvioRunnable, which sends the local change log to a PontoServer
 * on a free loopback port. A successful send empties the log and replaces local negative ids with
 * the server's. A refused change stays logged and its server error reaches the handler, and a
 * sales app's batch stops at the refused change. enviarAte runs the sender on its own thread and
 * pumps the main looper until a condition holds, collecting handler errors in mErros. stop cancels
 * the sender before the server stops and the base is reset.
 */
package futura.android.replicador.br.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import br.com.renlavio.ponto.Cadastro.CadastroPontoFuncionario;
import br.com.renlavio.ponto.constantes.ConstantesPonto;

import futura.android.basedados.br.BaseDados;
import futura.android.basedados.br.createdb.BaseDadosCriador;
import futura.android.replicador.br.controle.ReplicadorConfig;
import futura.android.replicador.br.controle.ReplicadorStatus;
import futura.android.replicador.br.runnable.ReplicadorEnvioRunnable;
import futura.android.util.br.FuncoesUteis;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.server.PontoServer;

@RunWith(RobolectricTestRunner.class)
public class ReplicadorEnvioTest
{
   private PontoServer mServer;
   /**
    * The handler in enviarAte adds to this list on the main looper. The looper is only idled from
    * the test thread, so the wait conditions read the list from that same thread.
    */
   private final List<String> mErros = new ArrayList<>();
   private ReplicadorEnvioRunnable mEnvio;

   @Before
   public void startServer() throws Exception
   {
      // start(0) asks for any free port, which enviarAte reads back with getPort.
      mServer = new PontoServer("127.0.0.1", 1);
      mServer.start(0);
      // the app in dev mode talks plain HTTP to the server of its settings
      FuncoesUteis.setBooleanSharedPreferences(ConstantesPonto.FUTURA_PONTO_AMBIENTE_DEV, true);
   }

   @After
   public void stop()
   {
      // Cancelling first keeps the sender from working against a stopped server or a reset base.
      if (mEnvio != null)
         mEnvio.setCancelar(true);
      mServer.stop();
      BaseDadosCriador.resetBaseDados(RuntimeEnvironment.getApplication());
   }

   private static int count(String sql) throws Exception
   {
      // There is no null check here, so the query must return a row, which count(*) always does.
      Cursor c = BaseDados.getInstance().select(sql, null);
      int n = c.getInt(0);
      c.close();
      return n;
   }

   /** Runs the background send until the condition holds (or 20 s pass). */
   private void enviarAte(java.util.concurrent.Callable<Boolean> condicao) throws Exception
   {
      // One loopback host at the server's port, with asynchronous sending.
      ReplicadorConfig config = new ReplicadorConfig();
      config.IPDataCenterList.add("127.0.0.1");
      config.PortaDataCenter = mServer.getPort();
      config.TipoEnvio = ReplicadorConfig.ReplicadorTipo.ASSINCRONO;

      // The handler runs on the main looper, which Robolectric advances only when idled, hence the
      // idle call in the wait loop. It keeps only messages whose Status equals the ERRO ordinal.
      mEnvio = new ReplicadorEnvioRunnable(new Handler(Looper.getMainLooper(), msg -> {
         if (msg.getData().getInt("Status") == ReplicadorStatus.ReplicadorStatusTipos.ERRO.ordinal())
            mErros.add(msg.getData().getString("Mensagem"));
         return true;
      }));
      mEnvio.setRestConfig(config);
      mEnvio.StartOnNewThead();
      // Polls every 50 ms for up to 20 seconds. On timeout it just returns and leaves the caller's
      // assertions to fail.
      long fim = System.currentTimeMillis() + 20000;
      while (!condicao.call() && System.currentTimeMillis() < fim)
      {
         Thread.sleep(50);
         shadowOf(Looper.getMainLooper()).idle();
      }
   }

   @Test
   public void pendingChangesReachTheServerAndTakeItsIds() throws Exception
   {
      CadastroPontoFuncionario f = new CadastroPontoFuncionario();
      f.Novo();
      f.setRazaoSocial("Joao Souza");
      f.setCnpjCPF("529.982.247-25");
      f.setMobileCodigoBatida("4321");
      f.Save();
      int local = f.getId();

      ContentValues batida = new ContentValues();
      batida.put("_id", -7);
      batida.put("fk_funcionario", local);
      batida.put("data", "2026\\12\\17");
      batida.put("hora", "08:01:00");
      batida.put("nsr_mobile", "ABC-1");
      BaseDados.getInstance().insert("repn_batida", batida);
      // The employee's save and the raw punch insert each log one change.
      assertEquals(2, count("select count(*) from change"));

      enviarAte(() -> count("select count(*) from change") == 0);

      assertEquals(0, count("select count(*) from change"));
      JSONArray cadastro = mServer.getDb().query("SELECT C.ID, C.RAZAO_SOCIAL, F.MOBILE_CODIGO_BATIDA FROM CADASTRO C JOIN CADASTRO_FUNCIONARIO F ON F.FK_CADASTRO = C.ID");
      assertEquals(1, cadastro.length());
      assertEquals("JOAO SOUZA", cadastro.getJSONObject(0).getString("RAZAO_SOCIAL"));
      assertEquals("4321", cadastro.getJSONObject(0).getString("MOBILE_CODIGO_BATIDA"));
      int servidor = cadastro.getJSONObject(0).getInt("ID");

      CadastroPontoFuncionario lido = new CadastroPontoFuncionario();
      assertTrue(lido.LoadDB(" mobile_codigo_batida = '4321'"));
      // After the send, the employee found by its punch code carries the server's ID. The punch
      // also exists locally under the id the server gave the row with the same nsr_mobile.
      assertEquals(servidor, (int) lido.getId());

      JSONArray batidas = mServer.getDb().query("SELECT ID, DATA, HORA FROM REPN_BATIDA WHERE NSR_MOBILE = 'ABC-1'");
      assertEquals("2026\\12\\17", batidas.getJSONObject(0).getString("DATA"));
      assertEquals(1, count("select count(*) from repn_batida where _id = " + batidas.getJSONObject(0).getInt("ID")));
   }

   @Test
   public void aChangeTheServerRefusesStaysPendingAndReportsTheServerError() throws Exception
   {
      // A server row with the same NSR_MOBILE makes the server refuse the local punch on its
      // unique constraint.
      mServer.getDb().update("INSERT INTO REPN_BATIDA (ID, NSR_MOBILE) VALUES (1, 'DUP-1')");
      ContentValues batida = new ContentValues();
      batida.put("_id", -9);
      batida.put("nsr_mobile", "DUP-1");
      BaseDados.getInstance().insert("repn_batida", batida);

      enviarAte(() -> !mErros.isEmpty());

      // The error message carries the server's constraint name, and the change for -9 stays in the
      // log for a later attempt.
      assertTrue(mErros.toString(), mErros.get(0).contains("UNQ_REPN_BATIDA_1"));
      assertEquals(1, count("select count(*) from change where pk_value = '-9'"));
   }

   @Test
   @org.robolectric.annotation.Config(application = melbeTec.exemplo.VendasExemploApplication.class)
   public void aSalesAppsBatchIsAppliedUpToTheChangeTheServerRefuses() throws Exception
   {
      // The sales example app reads its dev flag under the key ambiente_dev.
      FuncoesUteis.setBooleanSharedPreferences("ambiente_dev", true);
      // a register of a terminal the server lacks, then a new terminal, in one batch
      BaseDados.getInstance().execSQL("insert into terminal (_id, log, fk_empresa, cod_terminal) values (555, 0, 1, 5)");
      // Register -1 points at terminal 555, which the server lacks. Terminal -2 comes later in the
      // same batch.
      BaseDados.getInstance().execSQL("insert into caixa (_id, log, fk_empresa, fk_terminal) values (-1, 1, 1, 555)");
      BaseDados.getInstance().execSQL("insert into terminal (_id, log, fk_empresa, cod_terminal) values (-2, 1, 1, 8)");

      // Waits only until the first error is reported.
      enviarAte(() -> !mErros.isEmpty());

      // the client sends the new terminal again with the register: the server has not applied it
      assertEquals(2, count("select count(*) from change"));
      assertEquals(0, mServer.getDb().query("SELECT ID FROM TERMINAL WHERE COD_TERMINAL = 8").length());
   }
}
