/*
 * Robolectric tests of the sales library's cash-register flow, ControleCaixa, in the example sales
 * app against a PontoServer on a free loopback port. They cover registering a terminal and opening
 * a register with starting change on a new device, and closing yesterday's register before opening
 * another. They also cover refusal without the module, closing with Bluetooth printing, and a cash
 * movement. Each test seeds both bases, logs user 1 in and clears ControleCaixa's static config.
 * Dialogs are driven by their text through dialogo, clicar and digitar, and the outcome reaches
 * resultado through the Listener. TokenTest reuses dialogo and clicar.
 */
package melbeTec.geral;

import static br.com.renlavio.ponto.PontoServidorRule.esperar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import futura.android.basedados.br.BaseDados;
import futura.android.basedados.br.createdb.BaseDadosCriador;
import futura.android.geral.Tipos;
import futura.android.util.br.FuncoesUteis;

import melbeTec.bd.cadastro.ParametrosDB;
import melbeTec.controleacesso.ControleAcesso;
import melbeTec.exemplo.VendasExemploApplication;
import melbeTec.model.geral.Parametros;
import melbeTec.model.geral.Usuario;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.server.PontoServer;

/** The sales library's cash register, in its example app, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = VendasExemploApplication.class)
public class CaixaTest
{
   private PontoServer server;
   private Activity tela;
   /**
    * A one-element array so the anonymous Listener can write it; null means the flow has not
    * finished.
    */
   private final String[] resultado = new String[1];

   @Before
   public void iniciar() throws Exception
   {
      server = servidor();
      // The server already knows terminal code 7, which the first test uses to reach the
      // already-registered notice.
      server.getDb().update("INSERT INTO TERMINAL (ID, FK_EMPRESA, COD_TERMINAL) VALUES (900, 1, 7)");
      // Local company 1 and a cash payment type that the register items refer to.
      for (String sql : new String[]{
            "insert into cadastro (_id, razao_social, fantasia, chk_empresa) values (1, 'LOJA LTDA', 'LOJA', 'S')",
            "insert into tipo_pagamento (_id, descricao, tipo) values (1, 'DINHEIRO', 0)"})
         BaseDados.getInstance().execSQL(sql);
      // Parameters for company 1, with order write-off through PDV cash control and cash control
      // on, saved before ControleCaixa runs.
      Parametros parametros = Parametros.getInstace();
      parametros.Novo();
      parametros.setEmpresaInteger(1);
      parametros.setPedidoBaixaUtiliza(true);
      parametros.setTipoPedidoBaixa(Tipos.PedidoBaixaTipo.PDV_CONTROLE_CAIXA);
      parametros.setControleCaixa(true);
      ParametrosDB.getInstance().save(RuntimeEnvironment.getApplication(), parametros);
      // The user starts with only the open/close module; tests add more with permitir or remove
      // them all.
      entrar("SysModulo_AbrirFecharCaixa");
      // the register's ids live in a static for the whole process: a new device starts without them
      java.lang.reflect.Field config = ControleCaixa.class.getDeclaredField("sConfig");
      config.setAccessible(true);
      config.set(null, null);
      // A bare activity that hosts ControleCaixa's dialogs and collects the activities it starts.
      tela = Robolectric.buildActivity(Activity.class).setup().get();
   }

   /** The stand-in server on a free loopback port, as the example app's server. */
   public static PontoServer servidor() throws Exception
   {
      // start(0) binds any free port. The example app reads the server address, port and dev flag
      // from these preferences.
      PontoServer server = new PontoServer("127.0.0.1", 1);
      server.start(0);
      FuncoesUteis.setStringSharedPreferences("servidor_ip", "127.0.0.1");
      FuncoesUteis.setIntegerSharedPreferences("servidor_porta", server.getPort());
      FuncoesUteis.setBooleanSharedPreferences("ambiente_dev", true);
      return server;
   }

   /** User 1, with these modules, logged in. */
   public static void entrar(String... modulos) throws Exception
   {
      // Module names are pasted into the SQL text, so they must not contain single quotes.
      BaseDados.getInstance().execSQL("insert into sys_usuario (_id, nome) values (1, 'OPERADOR')");
      for (String modulo : modulos)
         BaseDados.getInstance().execSQL("insert into sys_usuario_modulo (fk_sys_usuario, modulo) values (1, '" + modulo + "')");
      Usuario usuario = new Usuario();
      usuario.LoadDB(1);
      ControleAcesso.getInstance().setUser_current(usuario);
   }

   /** Server stopped, user out, base dropped. */
   public static void sair(PontoServer server)
   {
      // The logged-in user lives in ControleAcesso beyond the base, so it is cleared here as well
      // as the base being reset.
      server.stop();
      ControleAcesso.getInstance().setUser_current(null);
      BaseDadosCriador.resetBaseDados(RuntimeEnvironment.getApplication());
   }

   @After
   public void parar()
   {
      sair(server);
   }

   private void executar()
   {
      // Runs the flow on tela. The Listener records "ok" or the exception's message.
      ControleCaixa.execute(tela, new ControleCaixa.Listener()
      {
         @Override
         public void onSucesso()
         {
            resultado[0] = "ok";
         }

         @Override
         public void onErro(Exception pException)
         {
            resultado[0] = pException.getMessage();
         }
      });
   }

   /** The newest dialog (platform or AppCompat) once it is showing the text. */
   public static Dialog dialogo(String texto) throws Exception
   {
      final Dialog[] dialogo = new Dialog[1];
      // Polls until the newest dialog is showing and some TextView in its window contains the
      // text. On failure the message lists the texts of every dialog shown.
      boolean achou = esperar(() ->
      {
         dialogo[0] = ShadowDialog.getLatestDialog();
         return dialogo[0] != null && dialogo[0].isShowing() && textos(dialogo[0].getWindow().getDecorView()).contains(texto);
      });
      assertTrue(texto + " / " + ShadowDialog.getShownDialogs().stream().map(d -> textos(d.getWindow().getDecorView())).collect(java.util.stream.Collectors.joining("|")), achou);
      return dialogo[0];
   }

   /**
    * Joins the text of every TextView under the view, depth first, one per line. An EditText
    * counts as a TextView, so typed values are included.
    */
   private static String textos(View view)
   {
      if (view instanceof TextView)
         return ((TextView) view).getText() + "\n";
      StringBuilder texto = new StringBuilder();
      for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
         texto.append(textos(((ViewGroup) view).getChildAt(i)));
      return texto.toString();
   }

   private static EditText campo(View view)
   {
      if (view instanceof EditText)
         return (EditText) view;
      // Returns the first EditText found depth first; a matching child is searched twice, once to
      // test and once to return it.
      for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
         if (campo(((ViewGroup) view).getChildAt(i)) != null)
            return campo(((ViewGroup) view).getChildAt(i));
      return null;
   }

   /**
    * Handles platform and AppCompat alert dialogs, which share no getButton base type, then idles
    * the main looper so the click's listeners run.
    */
   public static void clicar(Dialog dialogo, int botao)
   {
      (dialogo instanceof AlertDialog ? ((AlertDialog) dialogo).getButton(botao) : ((androidx.appcompat.app.AlertDialog) dialogo).getButton(botao)).performClick();
      shadowOf(Looper.getMainLooper()).idle();
   }

   public static void digitar(Dialog dialogo, String valor)
   {
      // Fills the dialog's first field and confirms. A dialog with no field makes campo return
      // null and this line throw.
      campo(dialogo.getWindow().getDecorView()).setText(valor);
      clicar(dialogo, DialogInterface.BUTTON_POSITIVE);
   }

   @Test
   public void umAparelhoNovoCadastraOTerminalEAbreOCaixaComOTroco() throws Exception
   {
      executar();
      // Code 7 already exists on the server, so after the notice the flow asks again. Code 8 is
      // new and is registered before the opening amount is asked.
      digitar(dialogo("Código do terminal"), "7");
      clicar(dialogo("já está cadastrado"), DialogInterface.BUTTON_POSITIVE);
      digitar(dialogo("Código do terminal"), "8");
      // The amount is typed with a decimal comma and must reach the server as 50.0 with history
      // TROCO INICIAL.
      digitar(dialogo("Abertura de caixa"), "50,00");

      assertTrue(esperar(() -> resultado[0] != null));
      assertEquals("ok", resultado[0]);
      JSONArray terminal = server.getDb().query("SELECT ID FROM TERMINAL WHERE COD_TERMINAL = 8");
      assertEquals(1, terminal.length());
      JSONArray caixa = server.getDb().query("SELECT C.ID, C.FK_TERMINAL, I.VALOR, I.HISTORICO FROM CAIXA C JOIN CAIXA_ITEM I ON I.FK_CAIXA = C.ID");
      assertEquals(1, caixa.length());
      assertEquals(terminal.getJSONObject(0).getInt("ID"), caixa.getJSONObject(0).getInt("FK_TERMINAL"));
      assertEquals(50.0, caixa.getJSONObject(0).getDouble("VALOR"), 0.001);
      assertEquals("TROCO INICIAL", caixa.getJSONObject(0).getString("HISTORICO"));
      // The new register's server id is kept in ControleCaixa's config, and an empty change table
      // shows everything was sent.
      assertEquals(caixa.getJSONObject(0).getInt("ID"), ControleCaixa.getConfig().getCaixaId());
      assertNull("nothing left to send", BaseDados.getInstance().select("select _id from change", null));
   }

   /** This device's terminal 900 and its register 901, opened on the day given (sent already). */
   private void caixaAberto(java.util.Date abertura) throws Exception
   {
      // Date in the base's text format plus 08:00:00. The same ids 900, 901 and 902 go into both
      // bases so the register counts as already sent, and caixa_nro_terminal ties this device to
      // terminal 900.
      String data = futura.android.util.br.Formatadores.getInstance().formataDataSqlite(abertura) + " 08:00:00";
      BaseDados.getInstance().execSQL("insert into terminal (_id, fk_empresa, cod_terminal) values (900, 1, 7)");
      BaseDados.getInstance().execSQL("insert into caixa (_id, fk_empresa, fk_terminal, fk_abertura_usuario, abertura_data_hora, codigo_integracao)"
            + " values (901, 1, 900, 1, '" + data + "', 'C-901')");
      BaseDados.getInstance().execSQL("insert into caixa_item (_id, fk_caixa, fk_usuario, tipo, movimento_tipo, valor, historico, fk_tipo_pagamento)"
            + " values (902, 901, 1, 0, 0, 50, 'TROCO INICIAL', 1)");
      server.getDb().update("INSERT INTO CAIXA (ID, FK_EMPRESA, FK_TERMINAL, FK_ABERTURA_USUARIO) VALUES (901, 1, 900, 1)");
      server.getDb().update("INSERT INTO CAIXA_ITEM (ID, FK_CAIXA, FK_USUARIO, MOVIMENTO_TIPO, VALOR, HISTORICO) VALUES (902, 901, 1, 0, 50, 'TROCO INICIAL')");
      FuncoesUteis.setIntegerSharedPreferences("caixa_nro_terminal", 900);
   }

   private void permitir(String modulo) throws Exception
   {
      // Adds one module to user 1, with the same quoting rule as entrar.
      BaseDados.getInstance().execSQL("insert into sys_usuario_modulo (fk_sys_usuario, modulo) values (1, '" + modulo + "')");
   }

   @Test
   public void umCaixaAbertoOntemEFechadoAntesDeAbrirOutro() throws Exception
   {
      // A register opened a day back must be closed first. The server's extra sale 903 is expected
      // in the local base by the time the closing screen opens.
      caixaAberto(FuncoesUteis.getDateRetroativo(1));
      server.getDb().update("INSERT INTO CAIXA_ITEM (ID, FK_CAIXA, FK_USUARIO, MOVIMENTO_TIPO, VALOR, HISTORICO) VALUES (903, 901, 1, 0, 30, 'VENDA 12')");

      executar();
      clicar(dialogo("fechar o caixa do dia anterior"), DialogInterface.BUTTON_POSITIVE);
      final android.content.Intent[] fechamento = new android.content.Intent[1];
      // The closing screen arrives as an intent, which the test turns into an activity itself.
      assertTrue(esperar(() -> (fechamento[0] = shadowOf(tela).getNextStartedActivity()) != null));
      melbeTec.view.CaixaFechamentoActivity tela2 = Robolectric.buildActivity(melbeTec.view.CaixaFechamentoActivity.class, fechamento[0]).setup().get();
      assertTrue("the server's sale came in", BaseDados.getInstance().isExists("caixa_item", 903));
      shadowOf(tela2).clickMenuItem(br.com.futura.genericmodel.R.id.menu_caixa_fechamento_confirmar);
      // Declining the print still finishes the close and records user 1 as closer on the server.
      // The flow then opens a second register, so the server holds two.
      clicar(dialogo("Imprimir o fechamento do caixa?"), DialogInterface.BUTTON_NEGATIVE);
      assertTrue(tela2.isFinishing());
      assertEquals(1, server.getDb().query("SELECT FK_FECHAMENTO_USUARIO FROM CAIXA WHERE ID = 901").getJSONObject(0).getInt("FK_FECHAMENTO_USUARIO"));

      digitar(dialogo("Abertura de caixa"), "20");
      assertTrue(esperar(() -> resultado[0] != null));
      assertEquals("ok", resultado[0]);
      assertEquals(2, server.getDb().query("SELECT ID FROM CAIXA").length());
   }

   @Test
   public void semOModuloOCaixaNaoAbre() throws Exception
   {
      // With no modules left, the flow ends in onErro with the access-denied message.
      BaseDados.getInstance().execSQL("delete from sys_usuario_modulo");
      BaseDados.getInstance().execSQL("insert into terminal (_id, fk_empresa, cod_terminal) values (900, 1, 7)");

      executar();

      assertTrue(esperar(() -> resultado[0] != null));
      assertEquals("Acesso negado: abrir e fechar caixa", resultado[0]);
   }

   @Test
   public void fecharOCaixaConfirmaFinalizaEnviaEImprimeNaImpressoraBluetooth() throws Exception
   {
      // Today's register with one starting-change item of 50. The Bluetooth settings and the
      // paired printer send printing to ImpressaoComprovanteTest's printer shadow.
      caixaAberto(FuncoesUteis.getCurrentDate());
      permitir("SysModulo_VisualizarCaixaFechamento");
      Parametros parametros = Parametros.getInstace();
      parametros.setUtilizaImpressoraBluetooth(true);
      parametros.setImpressoraBluetoothNome("IMPRESSORA-CAIXA");
      parametros.setLayoutMovimentacaoCaixaInteger(1);
      br.com.renlavio.ponto.ImpressaoComprovanteTest.ShadowImpressora.parear("IMPRESSORA-CAIXA");
      melbeTec.view.CaixaFechamentoActivity fechamento = Robolectric.buildActivity(melbeTec.view.CaixaFechamentoActivity.class).setup().get();

      // Back asks whether to cancel the close; answering no leaves the screen open.
      fechamento.onBackPressed();
      clicar(dialogo("Cancelar o fechamento do caixa?"), DialogInterface.BUTTON_NEGATIVE);
      assertTrue("No keeps the screen", !fechamento.isFinishing());

      // With only the 50 starting change, confirming shows Saldo: 50,00. Finalizing then asks
      // about printing the close and the movement of register 901.
      shadowOf(fechamento).clickMenuItem(br.com.futura.genericmodel.R.id.menu_caixa_fechamento_confirmar);
      assertTrue(textos(fechamento.getWindow().getDecorView()), textos(fechamento.getWindow().getDecorView()).contains("Saldo: 50,00"));
      shadowOf(fechamento).clickMenuItem(br.com.futura.genericmodel.R.id.menu_caixa_fechamento_finalizar);
      clicar(dialogo("Imprimir o fechamento do caixa?"), DialogInterface.BUTTON_POSITIVE);
      clicar(dialogo("Imprimir a movimentação do caixa 901?"), DialogInterface.BUTTON_POSITIVE);

      // The printout must hold the closing heading and the starting-change line, and the screen
      // finishes once the close reaches the server.
      String impresso = br.com.renlavio.ponto.ImpressaoComprovanteTest.ShadowImpressora.impresso("SALDO");
      assertTrue(impresso, impresso.contains("FECHAMENTO DE CAIXA") && impresso.contains("TROCO INICIAL"));
      assertTrue(esperar(fechamento::isFinishing));
      assertEquals(1, server.getDb().query("SELECT FK_FECHAMENTO_USUARIO FROM CAIXA WHERE ID = 901").getJSONObject(0).getInt("FK_FECHAMENTO_USUARIO"));
   }

   @Test
   public void umMovimentoDeCaixaEGravadoEnviadoEImpresso() throws Exception
   {
      caixaAberto(FuncoesUteis.getCurrentDate());
      permitir("SysModulo_MovimentoCaixa");
      melbeTec.view.CaixaMovimentoActivity movimento = Robolectric.buildActivity(melbeTec.view.CaixaMovimentoActivity.class).setup().get();
      ((android.widget.RadioButton) movimento.findViewById(br.com.futura.genericmodel.R.id.CaixaMovimentoFrag_rbSaida)).setChecked(true);
      ((EditText) movimento.findViewById(br.com.futura.genericmodel.R.id.CaixaMovimentoFrag_etValor)).setText("12,50");
      ((EditText) movimento.findViewById(br.com.futura.genericmodel.R.id.CaixaMovimentoFrag_etHistorico)).setText("SANGRIA");

      // Saving asks first to record and then to print. The withdrawal typed as 12,50 reaches
      // register 901 on the server as MOVIMENTO_TIPO 1 with value 12.5.
      shadowOf(movimento).clickMenuItem(br.com.futura.genericmodel.R.id.menu_cadastro_salvar);
      clicar(dialogo("Gravar o movimento de caixa?"), DialogInterface.BUTTON_POSITIVE);
      clicar(dialogo("Imprimir o movimento de caixa?"), DialogInterface.BUTTON_POSITIVE);

      assertTrue(esperar(movimento::isFinishing));
      JSONArray item = server.getDb().query("SELECT MOVIMENTO_TIPO, VALOR FROM CAIXA_ITEM WHERE HISTORICO = 'SANGRIA' AND FK_CAIXA = 901");
      assertEquals(1, item.length());
      assertEquals(1, item.getJSONObject(0).getInt("MOVIMENTO_TIPO"));
      assertEquals(12.5, item.getJSONObject(0).getDouble("VALOR"), 0.001);
   }
}
