/*
 * Robolectric tests of the activation screen TokenView, run against PontoServidorRule's server and
 * mail server. A fresh install is sent to TokenView, and tokens are validated with dialogs for
 * blank, unknown and accepted input. The other tests cover mailing a forgotten token, redirecting
 * the app with the developer token, and a dialog that survives recreation. The last test drives
 * ImportarDadosPonto to fetch the zip named by the token row's replicator id. Results are read
 * from shared preferences and from the newest dialog, so each step dismisses or answers the
 * previous dialog before provoking the next.
 */
package br.com.renlavio.ponto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import br.com.renlavio.ponto.Activity.FirstTimeUserActivity;
import br.com.renlavio.ponto.Token.TokenView;
import br.com.renlavio.ponto.constantes.ConstantesPonto;

import com.icegreen.greenmail.util.GreenMailUtil;

import futura.android.util.br.FuncoesUteis;

import jakarta.mail.internet.MimeMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TokenTest
{
   @Rule
   public PontoServidorRule rule = new PontoServidorRule();

   /**
    * Reads the message of the newest dialog through android.R.id.message, the id that both
    * platform and AppCompat alert dialogs use for their message text.
    */
   private static String mensagem()
   {
      Dialog dialog = ShadowDialog.getLatestDialog();
      return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
   }

   /**
    * Types the token and presses OK. Validation that goes to the server finishes later, so callers
    * poll with esperar instead of reading the dialog at once.
    */
   private static void enviar(TokenView token, String texto) throws Exception
   {
      ((EditText) token.findViewById(R.id.Token_edToken_Ponto)).setText(texto);
      token.findViewById(R.id.Token_btnOk_Ponto).performClick();
   }

   @Test
   public void aFreshInstallActivatesWithAToken() throws Exception
   {
      // With the import flag cleared, MainActivity treats the device as not yet activated, and the
      // first activity it starts is TokenView.
      FuncoesUteis.setBooleanSharedPreferences(ConstantesPonto.FUTURA_PONTO_IMPORTACAO, false);
      MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
      Intent abrir = shadowOf(main).getNextStartedActivity();
      assertEquals(TokenView.class.getName(), abrir.getComponent().getClassName());

      TokenView token = Robolectric.buildActivity(TokenView.class, abrir).setup().get();
      // A blank token is rejected without waiting, so the message dialog is already showing when
      // mensagem reads it.
      enviar(token, "");
      assertEquals(token.getString(R.string.informe_codigo_liberacao), mensagem());
      // Dismissing each dialog keeps the next isShowing check from matching one that is still
      // open.
      ShadowDialog.getLatestDialog().dismiss();

      enviar(token, "TOKEN-NENHUM");
      assertTrue(PontoServidorRule.esperar(() -> ShadowDialog.getLatestDialog().isShowing() && mensagem().contains("não encontrado")));
      ShadowDialog.getLatestDialog().dismiss();

      enviar(token, "TOKEN-EXEMPLO");
      assertTrue(PontoServidorRule.esperar(() -> ShadowDialog.getLatestDialog().isShowing() && mensagem().contains("validado")));
      ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      // The result is ignored; the call only gives queued work a turn before the stored values are
      // read.
      PontoServidorRule.esperar(() -> true);

      // After confirmation the token, the client id from the server and the import flag are
      // stored, and the app restarts at MainActivity.
      assertTrue(FuncoesUteis.getBooleanSharedpreferences(ConstantesPonto.FUTURA_PONTO_IMPORTACAO));
      assertEquals("TOKEN-EXEMPLO", FuncoesUteis.getStringSharedpreferences(ConstantesPonto.FUTURA_PONTO_IMPORTACAO_TOKEN));
      assertEquals(77, (int) FuncoesUteis.getIntegerSharedPreferences(ConstantesPonto.FUTURA_PONTO_IMPORTACAO_CLIENTE_ID));
      Intent reinicio = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
      assertEquals(MainActivity.class.getName(), reinicio.getComponent().getClassName());
   }

   @Test
   public void aForgottenTokenIsMailedToTheCompanysAddresses() throws Exception
   {
      // The company row gets two addresses, so the test can check that the dialog names both and
      // that one message goes to each.
      rule.server.getDb().update("UPDATE CADASTRO SET E_MAIL = ?, E_MAIL_ALTERNATIVO = ? WHERE ID = 1", "rh@exemplo.test", "dono@exemplo.test");
      TokenView token = Robolectric.buildActivity(TokenView.class).setup().get();
      token.findViewById(R.id.Token_tvEsqueciMeuToken_Ponto).performClick();
      // The forgotten-token link opens a platform AlertDialog whose custom view is the
      // document-number field.
      android.app.AlertDialog cnpj = ShadowAlertDialog.getLatestAlertDialog();
      ((EditText) shadowOf(cnpj).getView()).setText("11222333000181");
      cnpj.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

      assertTrue(PontoServidorRule.esperar(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && mensagem().contains("dono@exemplo.test")));
      assertTrue(mensagem().contains("rh@exemplo.test"));
      MimeMessage[] recebidas = rule.mail.getReceivedMessages();
      // Two messages arrive, one per address, and the first one's body carries the token.
      assertEquals(2, recebidas.length);
      assertTrue(GreenMailUtil.getBody(recebidas[0]).contains("TOKEN-EXEMPLO"));

      // Going back from TokenView leads to FirstTimeUserActivity.
      token.onBackPressed();
      assertEquals(FirstTimeUserActivity.class.getName(), shadowOf(token).getNextStartedActivity().getComponent().getClassName());
   }

   @Test
   public void theDevTokenPointsTheAppAtTheServerGiven() throws Exception
   {
      // The dev flag starts off, so the later check shows that the developer token is what turned
      // it on.
      FuncoesUteis.setBooleanSharedPreferences(ConstantesPonto.FUTURA_PONTO_AMBIENTE_DEV, false);
      TokenView token = Robolectric.buildActivity(TokenView.class).setup().get();
      TextView servidor = token.findViewById(R.id.Token_edServidor_Ponto);
      // Nothing listens on loopback port 1, so the first attempt ends in the wrong-server message.
      // Only the rule server's real port then validates.
      servidor.setText("127.0.0.1:1");
      enviar(token, TokenView.TOKEN_DEV_PONTO);
      assertTrue(PontoServidorRule.esperar(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && mensagem().equals("Servidor incorreto!")));
      ShadowDialog.getLatestDialog().dismiss();

      servidor.setText("127.0.0.1:" + rule.server.getPort());
      enviar(token, TokenView.TOKEN_DEV_PONTO);
      assertTrue(PontoServidorRule.esperar(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && mensagem().contains("validado")));
      ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      // The developer token stores the TokenView constants for token and client id, not values
      // from the server's token table.
      assertTrue(PontoServidorRule.esperar(() -> FuncoesUteis.getBooleanSharedpreferences(ConstantesPonto.FUTURA_PONTO_AMBIENTE_DEV)));
      assertEquals(TokenView.TOKEN_DEV_PONTO, FuncoesUteis.getStringSharedpreferences(ConstantesPonto.FUTURA_PONTO_IMPORTACAO_TOKEN));
      assertEquals(TokenView.CLIENTE_DEV_ID, FuncoesUteis.getIntegerSharedPreferences(ConstantesPonto.FUTURA_PONTO_IMPORTACAO_CLIENTE_ID));
   }

   @Test
   public void aMessageOnTheScreenIsShownAgainAfterTheScreenIsRecreated() throws Exception
   {
      ActivityController<TokenView> tela = Robolectric.buildActivity(TokenView.class).setup();
      enviar(tela.get(), "");
      Dialog antes = ShadowDialog.getLatestDialog();
      // Recreation destroys the shown dialog. Requiring a different instance that is showing
      // proves the new screen rebuilt the message rather than keeping the old window.
      tela.recreate();
      PontoServidorRule.esperar(() -> true);
      assertTrue(ShadowDialog.getLatestDialog() != antes && ShadowDialog.getLatestDialog().isShowing());
      assertEquals(tela.get().getString(R.string.informe_codigo_liberacao), mensagem());
   }

   @Test
   public void importarDadosPontoBaixaOZipDoTokenEGuardaAReplicacao() throws Exception
   {
      // The rule server serves files from a temporary folder. Pointing the token row at replicator
      // 9 makes the import fetch bases/9/dados.zip, the path the zip is written to.
      java.io.File pasta = java.nio.file.Files.createTempDirectory("zips").toFile();
      rule.server.servirArquivos(pasta, 80);
      rule.server.getDb().update("UPDATE TOKEN_MOBILE_PONTO SET FK_REPLICADOR_CENTRAL = 9");
      melbeTec.importardados.ImportarDadosTest.zip(new java.io.File(pasta, "bases/9/dados.zip"));
      melbeTec.importardados.ImportarDadosConfig config = new melbeTec.importardados.ImportarDadosConfig();
      config.setOrigem(melbeTec.importardados.ImportarDadosConfig.Origem.TOKEN_DADOS);
      config.setUsuario("TOKEN-EXEMPLO");
      config.setClienteId(77);
      android.app.Activity tela = Robolectric.buildActivity(android.app.Activity.class).setup().get();
      // execute only starts ImportarDadosPontoActivity, so the test builds that activity itself
      // from the intent left on the shadow.
      br.com.renlavio.ponto.Token.ImportarDadosPonto.execute(tela, config, null);
      Robolectric.buildActivity(br.com.renlavio.ponto.Token.ImportarDadosPontoActivity.class, shadowOf(tela).getNextStartedActivity()).setup();

      melbeTec.geral.CaixaTest.clicar(melbeTec.geral.CaixaTest.dialogo("Dados importados com sucesso"), DialogInterface.BUTTON_POSITIVE);
      assertEquals(MainActivity.class.getName(), shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
      // The stored replication row proves the zip's controle_replicacao data reached the local
      // base. executou then reports that the import ran.
      assertEquals("42", futura.android.basedados.br.BaseDados.getInstance().getLoockup("01", "controle_replicacao", "origem", "inc_ultimo", null));
      assertTrue(br.com.renlavio.ponto.Token.ImportarDadosPonto.executou());
   }
}
