/*
 * Robolectric tests that drive the time-clock app end to end against the fake server database,
 * SMTP server and NTP source held by PontoServidorRule. Each test first edits server rows through
 * rule.server.getDb(), then starts the keypad screen with iniciar, types a code with digitar, and
 * checks which activity was started, which dialog shows, what rows reach the server and what mail
 * arrives. Anything asynchronous is checked through PontoServidorRule.esperar, which repeats a
 * condition and reports whether it came true. Several tests also use PontoServidorRule.pendentes
 * to check that timers and loops end with the screen or fragment that owns them.
 */
package br.com.renlavio.ponto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static br.com.renlavio.ponto.PontoServidorRule.digitar;
import static br.com.renlavio.ponto.PontoServidorRule.iniciar;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.com.renlavio.ponto.Cadastro.Repn;
import br.com.renlavio.ponto.View.ConfirmacaoBatidaActivity;
import br.com.renlavio.ponto.View.EnviarMeusComprovantesActivity;
import br.com.renlavio.ponto.View.RecuperarCodigoActivity;
import br.com.renlavio.ponto.View.PontoBloqueioNtpActivity;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RegistroPontoTest
{
   @Rule
   public PontoServidorRule rule = new PontoServidorRule();

   /** The activity the screen started within a few seconds, or null. */
   private static Intent iniciada(MainActivity main) throws Exception
   {
      // A one-element array lets the lambda store the intent it finds, since a lambda may only
      // capture effectively final locals.
      final Intent[] intent = new Intent[1];
      // getNextStartedActivity takes each started intent off Robolectric's queue, so the wait
      // stops at the first one and that intent is the one returned.
      PontoServidorRule.esperar(() -> (intent[0] = shadowOf(main).getNextStartedActivity()) != null);
      return intent[0];
   }

   @Test
   public void startUpSyncThenAPunchByCodeReachesTheServer() throws Exception
   {
      // the REP mails the receipt to an employee with an address
      rule.server.getDb().update("UPDATE REPN SET MOBILE_EMAIL_CONFIRMACAO = 1 WHERE ID = 5");
      // The REP's mail account is pointed at the port of the in-test SMTP server, so the receipt
      // mail can be read back from rule.mail.
      rule.server.getDb().update("UPDATE EMAIL SET PORTA = ? WHERE ID = 3", rule.mail.getSmtp().getPort());
      rule.server.getDb().update("UPDATE CADASTRO SET E_MAIL = 'maria@exemplo.test' WHERE ID = 10");
      // the REP of this device's serial, its company and employees come from the server
      MainActivity main = iniciar();
      // The CNPJ shown on the keypad can only come from the startup sync, which shows the server's
      // company reached the device.
      assertEquals("11222333000181", ((TextView) main.findViewById(R.id.MainActivity_tvEmpresaCNPJ)).getText().toString());
      Repn repn = new Repn();
      // LoadDB returns true only when it loads a row, so this also proves a REP row was saved
      // locally.
      assertTrue(repn.LoadDB("SELECT * FROM REPN LIMIT 1", new String[0]));
      assertEquals(PontoServidorRule.SERIAL, repn.getSerial());

      digitar(main, "1111");
      final Intent[] confirmacao = new Intent[1];
      // The class name is checked too, so any other activity started first is taken off the queue
      // and the wait goes on until the confirmation screen is started.
      assertTrue(PontoServidorRule.esperar(() -> (confirmacao[0] = shadowOf(main).getNextStartedActivity()) != null
            && confirmacao[0].getComponent().getClassName().equals(ConfirmacaoBatidaActivity.class.getName())));
      // 0 is the default, so a missing extra fails here just as a wrong employee id does.
      assertEquals(10, confirmacao[0].getIntExtra("batida_funcionario_ponto_id", 0));

      ConfirmacaoBatidaActivity batida = Robolectric.buildActivity(ConfirmacaoBatidaActivity.class, confirmacao[0]).setup().get();
      assertEquals("MARIA DA SILVA", ((TextView) batida.findViewById(R.id.ConfirmacaoBatida_NomeFuncionario)).getText().toString());

      final JSONArray[] noServidor = new JSONArray[1];
      // The wait needs exactly one row, so a punch sent twice keeps this false until the wait
      // ends.
      assertTrue(PontoServidorRule.esperar(() -> (noServidor[0] = rule.server.getDb().query("SELECT FK_FUNCIONARIO, FK_REP FROM REPN_BATIDA")).length() == 1));
      assertEquals(10, noServidor[0].getJSONObject(0).getInt("FK_FUNCIONARIO"));
      assertEquals(5, noServidor[0].getJSONObject(0).getInt("FK_REP"));

      assertTrue(PontoServidorRule.esperar(() -> rule.mail.getReceivedMessages().length == 1));
      assertTrue("maria@exemplo.test".equalsIgnoreCase(rule.mail.getReceivedMessages()[0].getAllRecipients()[0].toString()));
      // The test waits until the local punch row for employee 10 reads N in enviar_email, which
      // happens only after the mail step has run.
      assertTrue(PontoServidorRule.esperar(() -> "N".equals(futura.android.basedados.br.BaseDados.getInstance().getLoockup("10", "repn_batida", "fk_funcionario", "enviar_email", ""))));
   }

   @Test
   public void aRepThatAsksForGpsPunchesWithTheDevicesLocation() throws Exception
   {
      // The REP is flagged on the server to capture GPS before startup, so the sync brings the
      // flag down to the device.
      rule.server.getDb().update("UPDATE REPN SET MOBILE_CAPTURA_GPS = 1 WHERE ID = 5");
      android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
      shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
      android.location.LocationManager gps = (android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
      android.location.Location aqui = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
      aqui.setLatitude(-23.55);
      aqui.setLongitude(-46.63);
      shadowOf(gps).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
      // The location is simulated before the keypad starts, so it is already there when the punch
      // is recorded.
      shadowOf(gps).simulateLocation(aqui);
      MainActivity main = iniciar();
      digitar(main, "1111");
      final Intent[] confirmacao = new Intent[1];
      assertTrue(PontoServidorRule.esperar(() -> (confirmacao[0] = shadowOf(main).getNextStartedActivity()) != null));
      Robolectric.buildActivity(ConfirmacaoBatidaActivity.class, confirmacao[0]).setup();
      // The server keeps the coordinates as text, so the query compares against the strings
      // '-23.55' and '-46.63'.
      assertTrue(PontoServidorRule.esperar(() -> rule.server.getDb().query("SELECT ID FROM REPN_BATIDA WHERE LOCALIZACAO_LATITUDE = '-23.55' AND LOCALIZACAO_LONGITUDE = '-46.63'").length() == 1));
   }

   @Test
   public void unknownCodesAndOtherCompaniesEmployeesDoNotPunch() throws Exception
   {
      MainActivity main = iniciar();
      // Startup may start activities of its own, and clearing them keeps those intents from
      // passing the checks below.
      shadowOf(main).clearNextStartedActivities();

      digitar(main, "2222");
      assertTrue(PontoServidorRule.esperar(() -> ShadowDialog.getLatestDialog() != null));
      // Code 2222 must raise a dialog whose message is the string for an employee outside this
      // company.
      assertEquals(main.getString(R.string.funcionario_nao_pertence_a_empresa),
            ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
      // The dialog is dismissed so that, for code 9999 below, getLatestDialog still returns this
      // dialog but isShowing is false unless a new dialog appears.
      ShadowDialog.getLatestDialog().dismiss();

      digitar(main, "9999");
      long fim = System.currentTimeMillis() + 3000;
      // The condition can only turn true once 3000 ms have passed. After that it is true if a
      // screen was started or a dialog is showing, and assertFalse expects neither to happen for
      // an unknown code.
      assertFalse(PontoServidorRule.esperar(() -> System.currentTimeMillis() > fim && (shadowOf(main).getNextStartedActivity() != null || ShadowDialog.getLatestDialog().isShowing())));
   }

   @Test
   public void aDeviceClockOffTheNetworkTimeBlocksThePunch() throws Exception
   {
      MainActivity main = iniciar();
      shadowOf(main).clearNextStartedActivities();
      // 5 * 60 * 1000 = 300000 ms, so the network time is five minutes away from the device clock.
      rule.ntp.setOffsetMillis(5 * 60 * 1000);

      digitar(main, "1111");
      Intent bloqueio = iniciada(main);
      assertEquals(PontoBloqueioNtpActivity.class.getName(), bloqueio.getComponent().getClassName());

      // the block screen's clocks stop with it
      ActivityController<PontoBloqueioNtpActivity> tela = Robolectric.buildActivity(PontoBloqueioNtpActivity.class, bloqueio).setup();
      // Two seconds of main-looper time let the block screen's clock update, so the device-time
      // field has text.
      shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
      assertFalse(((TextView) tela.get().findViewById(R.id.PontoBloqueioNtpActivity_HorarioDispositivo)).getText().toString().isEmpty());
      tela.pause().stop().destroy();
      shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
      // After destroy and another two seconds, the block screen must have no pending work left.
      assertEquals(0, PontoServidorRule.pendentes(tela.get()));
   }

   @Test
   public void theKeypadsTimersEndWithItsView() throws Exception
   {
      MainActivity main = iniciar();
      Fragment teclado = main.getSupportFragmentManager().findFragmentByTag("mFragment");
      // commitNow removes the keypad fragment at once, so the idle that follows runs after its
      // view is gone.
      main.getSupportFragmentManager().beginTransaction().remove(teclado).commitNow();
      shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
      // The activity itself must survive the fragment's removal.
      assertFalse(main.isFinishing());
      assertEquals(0, PontoServidorRule.pendentes(teclado));
   }

   @Test
   public void theKeypadResumedAgainKeepsItsLoopsOnceAndAPunchIsSavedOnce() throws Exception
   {
      ActivityController<MainActivity> tela = PontoServidorRule.iniciarTela();
      MainActivity main = tela.get();
      Fragment teclado = main.getSupportFragmentManager().findFragmentByTag("mFragment");
      // The count is read after the first resume, so two more pause/resume cycles must leave it
      // unchanged and must not start the loops again.
      int lacos = PontoServidorRule.pendentes(teclado);
      tela.pause().resume();
      tela.pause().resume();
      assertEquals("the keypad's loops, once", lacos, PontoServidorRule.pendentes(teclado));

      shadowOf(main).clearNextStartedActivities();
      digitar(main, "1111");
      Intent confirmacao = iniciada(main);
      assertEquals(ConfirmacaoBatidaActivity.class.getName(), confirmacao.getComponent().getClassName());

      // the confirmation, recreated (a rotation), saves and sends the punch once
      ActivityController<ConfirmacaoBatidaActivity> batida = Robolectric.buildActivity(ConfirmacaoBatidaActivity.class, confirmacao).setup();
      assertTrue(PontoServidorRule.esperar(() -> rule.server.getDb().query("SELECT ID FROM REPN_BATIDA").length() == 1));
      // The first instance is kept because recreate replaces the one batida.get() returns.
      ConfirmacaoBatidaActivity primeira = batida.get();
      batida.recreate();
      shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
      android.database.Cursor batidas = futura.android.basedados.br.BaseDados.getInstance().select("select count(*) from repn_batida", null);
      // One local row after recreate shows the new instance did not save the punch a second time.
      assertEquals(1, batidas.getInt(0));
      batidas.close();
      // The server must still hold only the single row.
      assertEquals(1, rule.server.getDb().query("SELECT ID FROM REPN_BATIDA").length());

      // its polling stops with each screen
      batida.pause().stop().destroy();
      shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
      // Both the recreated-away instance and the current one must have no pending work after
      // destroy.
      assertEquals(0, PontoServidorRule.pendentes(primeira));
      assertEquals(0, PontoServidorRule.pendentes(batida.get()));
   }

   @Test
   public void aForgottenCodeIsMailedToTheEmployee() throws Exception
   {
      // COM_AUTENTICACAO 'N' makes the account send without login, and the port points it at the
      // test SMTP server.
      rule.server.getDb().update("UPDATE EMAIL SET PORTA = ?, COM_AUTENTICACAO = 'N' WHERE ID = 3", rule.mail.getSmtp().getPort());
      rule.server.getDb().update("UPDATE CADASTRO SET E_MAIL = ? WHERE ID = 10", "maria@exemplo.test");
      MainActivity main = iniciar();
      shadowOf(main).clearNextStartedActivities();
      main.findViewById(R.id.MainActivity_esqueciMeuCodigo).performClick();
      Intent abrir = iniciada(main);
      assertEquals(RecuperarCodigoActivity.class.getName(), abrir.getComponent().getClassName());

      RecuperarCodigoActivity recuperar = Robolectric.buildActivity(RecuperarCodigoActivity.class, abrir).setup().get();
      ((EditText) recuperar.findViewById(R.id.RecuperarCodigo_Cpf)).setText("52998224725");
      recuperar.findViewById(R.id.RecuperarCodigo_BtnRecuperar).performClick();
      assertTrue(PontoServidorRule.esperar(() -> rule.mail.getReceivedMessages().length == 1));
      assertTrue("maria@exemplo.test".equalsIgnoreCase(rule.mail.getReceivedMessages()[0].getAllRecipients()[0].toString()));
      // The mail body must carry the employee's punch code, 1111.
      assertTrue(com.icegreen.greenmail.util.GreenMailUtil.getBody(rule.mail.getReceivedMessages()[0]).contains("1111"));
   }

   @Test
   public void receiptModeMailsTheMonthsPunches() throws Exception
   {
      // Two punches for employee 10 at REP 5 are inserted: 08:15 today and 07:40 a month earlier.
      // This lets the month filter be checked by which time shows in the mail.
      rule.server.getDb().update("INSERT INTO REPN_BATIDA (ID, FK_FUNCIONARIO, FK_REP, DATA, HORA, NSR) VALUES (30, 10, 5, CURRENT_DATE, TIME '08:15:00', 7), (31, 10, 5, DATEADD(MONTH, -1, CURRENT_DATE), TIME '07:40:00', 6)");
      MainActivity main = iniciar();
      shadowOf(main).clearNextStartedActivities();
      // With the receipts button pressed first, the typed code opens the receipts screen instead
      // of the punch confirmation.
      main.findViewById(R.id.MainActivity_enviarMeusComprovantes).performClick();
      digitar(main, "1111");
      Intent abrir = iniciada(main);
      assertEquals(EnviarMeusComprovantesActivity.class.getName(), abrir.getComponent().getClassName());

      EnviarMeusComprovantesActivity comprovantes = Robolectric.buildActivity(EnviarMeusComprovantesActivity.class, abrir).setup().get();
      ((EditText) comprovantes.findViewById(R.id.MeusComprovantesActivity_Email)).setText("");
      comprovantes.findViewById(R.id.MeusComprovantesActivity_EnviarMeusComprovantes).performClick();
      // The dialog is read at once, with no wait, so an empty address must be refused without any
      // background work.
      assertEquals(comprovantes.getString(R.string.informe_email_comprovante), ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

      // The month picker (its data-binding layout) moves the period to last month: only that punch is mailed.
      comprovantes.findViewById(R.id.MeusComprovantesActivity_PeriodoMesAno).performClick();
      // Idling the main looper lets the month-picker dialog be built and shown before it is read.
      shadowOf(android.os.Looper.getMainLooper()).idle();
      android.app.Dialog seletor = ShadowDialog.getLatestDialog();
      java.util.Calendar mesPassado = java.util.Calendar.getInstance();
      mesPassado.add(java.util.Calendar.MONTH, -1);
      ((android.widget.NumberPicker) seletor.findViewById(R.id.picker_ano)).setValue(mesPassado.get(java.util.Calendar.YEAR));
      ((android.widget.NumberPicker) seletor.findViewById(R.id.picker_mes)).setValue(mesPassado.get(java.util.Calendar.MONTH) + 1);
      ((android.app.AlertDialog) seletor).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
      shadowOf(android.os.Looper.getMainLooper()).idle();
      ((EditText) comprovantes.findViewById(R.id.MeusComprovantesActivity_Email)).setText("maria@exemplo.test");
      comprovantes.findViewById(R.id.MeusComprovantesActivity_EnviarMeusComprovantes).performClick();
      assertTrue(PontoServidorRule.esperar(() -> rule.mail.getReceivedMessages().length == 1));
      String corpo = com.icegreen.greenmail.util.GreenMailUtil.getBody(rule.mail.getReceivedMessages()[0]);
      // The body is passed as the failure message. Only last month's 07:40 punch may appear, not
      // today's 08:15.
      assertTrue(corpo, corpo.contains("07:40") && !corpo.contains("08:15"));
   }

   @Test
   public void aForgottenCodeIsRefusedForABadOrUnknownCpfOrAMissingAddress() throws Exception
   {
      iniciar();
      // The screen is built with no intent, straight after startup, without going through the
      // keypad.
      RecuperarCodigoActivity recuperar = Robolectric.buildActivity(RecuperarCodigoActivity.class).setup().get();
      // Each case is a CPF and the exact message expected: a malformed CPF, a valid one that no
      // employee has, and employee 10's CPF while that employee has no e-mail address.
      String[][] casos = {{"12345678900", "CPF inválido!"}, {"39053344705", "CPF não encontrado!"}, {"52998224725", "Nenhum e-mail cadastrado para você, verifique no RH!"}};
      for (String[] caso : casos)
      {
         ((EditText) recuperar.findViewById(R.id.RecuperarCodigo_Cpf)).setText(caso[0]);
         recuperar.findViewById(R.id.RecuperarCodigo_BtnRecuperar).performClick();
         // The instanceof test also fails on null, so the wait goes on until an AppCompat alert
         // with the expected text appears.
         assertTrue(caso[1], PontoServidorRule.esperar(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog
               && caso[1].equals(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString())));
         ShadowDialog.getLatestDialog().dismiss();
      }
      // None of the three cases may send any mail.
      assertEquals(0, rule.mail.getReceivedMessages().length);
   }
}
