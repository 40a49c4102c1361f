/*
 * Drives the time clock's admin screens under Robolectric against the rule's server database and
 * mail inbox. Each test first changes the server's rows, starts the app with iniciar or a built
 * MainActivity, and then checks both the screen and the server tables. Asynchronous sync, save and
 * send steps are awaited with esperar, which polls a condition and returns whether it became true.
 * escolherData answers the date picker that a date button opens. escolherItem(0) takes the first
 * row of the lookup list that a button opens.
 */
package br.com.renlavio.ponto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static br.com.renlavio.ponto.PontoServidorRule.digitar;
import static br.com.renlavio.ponto.PontoServidorRule.iniciar;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.EditText;
import android.widget.TextView;

import br.com.renlavio.ponto.View.ActivityAdmin;
import br.com.renlavio.ponto.View.ActivityRepCadastro;
import br.com.renlavio.ponto.View.ConfigEmpresaActivity;
import br.com.renlavio.ponto.View.EnviarAFDActivity;

import futura.android.basedados.br.BaseDados;
import futura.android.util.br.Formatadores;
import futura.android.util.br.FuncoesUteis;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdminTest
{
   /**
    * A fresh rule for every test, so the server rows changed in one test do not carry over into
    * the next.
    */
   @Rule
   public PontoServidorRule rule = new PontoServidorRule();

   @Test
   public void theSettingsItemAndTheAdminPinOpenTheDashboard() throws Exception
   {
      MainActivity main = iniciar();
      // Drops the intents started while the app was starting, so the next getNextStartedActivity
      // sees only what the settings item opens.
      shadowOf(main).clearNextStartedActivities();

      // a wrong PIN opens nothing and ends admin mode
      main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_configuracoes));
      // Choosing the settings item puts the screen into admin mode before any PIN is typed; the
      // mode ends after either PIN.
      assertTrue(main.isModoAdmin());
      digitar(main, "1234");
      assertFalse(main.isModoAdmin());
      // Null means no activity was started.
      assertEquals(null, shadowOf(main).getNextStartedActivity());

      main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_configuracoes));
      digitar(main, "9876");
      assertFalse(main.isModoAdmin());
      // With the PIN accepted by the seeded data, the dashboard's intent is the one the screen
      // started.
      Intent admin = shadowOf(main).getNextStartedActivity();
      assertEquals(ActivityAdmin.class.getName(), admin.getComponent().getClassName());

      // Built from the captured intent, so the dashboard gets the same extras the app sent.
      ActivityAdmin dashboard = Robolectric.buildActivity(ActivityAdmin.class, admin).setup().get();
      // Nothing has been punched yet, so the record count is 0.
      assertEquals("0", ((TextView) dashboard.findViewById(R.id.AdminActivity_NroRegistros)).getText().toString());
      // The seeded REP has GPS capture off; aFullReloadRefreshesTheLocalTables relies on the same
      // starting value.
      assertEquals(dashboard.getString(R.string.nao), ((TextView) dashboard.findViewById(R.id.AdminActivity_CapturaGPS)).getText().toString());
      assertEquals("ponto@exemplo.test", ((TextView) dashboard.findViewById(R.id.AdminActivity_EmailConfirmacao)).getText().toString());
      // The device description ends with the serial the rule gives the device.
      assertTrue(((TextView) dashboard.findViewById(R.id.AdminActivity_DispositivoDescricao)).getText().toString().endsWith(PontoServidorRule.SERIAL));
      assertFalse(((TextView) dashboard.findViewById(R.id.AdminActivity_DataUltimoEnvio)).getText().toString().isEmpty());
   }

   @Test
   public void aRepWithoutACompanyAsksForOneAfterTheSync() throws Exception
   {
      // Without a company on REP 5, the startup sync has to send the user to the company screen.
      // Address 4 gives that screen a service address to offer.
      rule.server.getDb().update("UPDATE REPN SET FK_EMPRESA = NULL WHERE ID = 5");
      rule.server.getDb().update("INSERT INTO CADASTRO_ENDERECO (ID, FK_CADASTRO, DESCRICAO, TIPO_ENDERECO, LOGRADOURO) VALUES (4, 1, 'OBRA', 1, 'AV. BRASIL')");
      MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
      final Intent[] aberta = new Intent[1];
      // The sync runs asynchronously, so the test polls; the one-slot array lets the lambda hand
      // back the intent it found.
      assertTrue(PontoServidorRule.esperar(() -> (aberta[0] = shadowOf(main).getNextStartedActivity()) != null));
      assertEquals(ConfigEmpresaActivity.class.getName(), aberta[0].getComponent().getClassName());

      // the company screen: company and service address from the local tables, saved and sent
      ConfigEmpresaActivity empresa = Robolectric.buildActivity(ConfigEmpresaActivity.class, aberta[0]).setup().get();
      empresa.findViewById(R.id.ActivityConfigEmpresa_BtnEmpresa).performClick();
      // Company first, then the service address; each button opens a lookup whose first row is
      // taken.
      PontoServidorRule.escolherItem(0);
      empresa.findViewById(R.id.ConfigEmpresa_BtnEndPrestacaoServico).performClick();
      PontoServidorRule.escolherItem(0);
      empresa.onMenuItemClick(new RoboMenuItem(R.id.menu_cadastro_salvar));
      // The save finishes asynchronously, and the screen finishing marks its end.
      assertTrue(PontoServidorRule.esperar(empresa::isFinishing));
      assertTrue(FuncoesUteis.getBooleanSharedpreferences("ponto_selected"));
      // The first listed company is id 1 and the first listed address is id 4, both now on the
      // server's REP row.
      assertEquals(1, rule.server.getDb().query("SELECT FK_EMPRESA FROM REPN WHERE ID = 5").getJSONObject(0).getInt("FK_EMPRESA"));
      assertEquals(4, rule.server.getDb().query("SELECT COMPAT_FK_END_PRESTACAO_SERVICO_1 FROM REPN WHERE ID = 5").getJSONObject(0).getInt("COMPAT_FK_END_PRESTACAO_SERVICO_1"));
   }

   @Test
   public void aFullReloadRefreshesTheLocalTables() throws Exception
   {
      iniciar();
      // Changed on the server after the first sync, so the local copy is stale until the reload.
      rule.server.getDb().update("UPDATE CADASTRO SET RAZAO_SOCIAL = 'MARIA SOUZA' WHERE ID = 10");
      rule.server.getDb().update("UPDATE REPN SET MOBILE_CAPTURA_GPS = 1 WHERE ID = 5");
      ActivityAdmin dashboard = Robolectric.buildActivity(ActivityAdmin.class).setup().get();
      TextView gps = dashboard.findViewById(R.id.AdminActivity_CapturaGPS);
      // Still the old value, which proves the later Sim comes from the reload.
      assertEquals(dashboard.getString(R.string.nao), gps.getText().toString());
      dashboard.findViewById(R.id.AdminActivity_BtnCargaTotal).performClick();
      // Polls until the reloaded local employee table carries the new name.
      assertTrue(PontoServidorRule.esperar(() -> "MARIA SOUZA".equals(BaseDados.getInstance().getLoockup("10", "cadastro_funcionario_ponto", "_id", "razao_social", ""))));
      // the open dashboard shows the reloaded REP
      assertTrue(PontoServidorRule.esperar(() -> dashboard.getString(R.string.sim).equals(gps.getText().toString())));
   }

   @Test
   public void theExportWritesTheRepsPunchesAndOffersToShareThem() throws Exception
   {
      iniciar();
      // Stored locally with the date written as 2026\12\10 (Java turns \\ into \); the export on
      // 513 shows it as 10/12/2026, preceded by its nsr_mobile 101.
      BaseDados.getInstance().execSQL("insert into repn_batida (_id, fk_funcionario, fk_rep, data, hora, nsr_mobile, fk_empresa) values (-1, 10, 5, '2026\\12\\10', '08:00:00', 101, 1)");
      ActivityAdmin dashboard = Robolectric.buildActivity(ActivityAdmin.class).setup().get();

      // a period without punches only warns
      dashboard.findViewById(R.id.AdminActivity_DataIni).performClick();
      // Months are zero-based, so this is January 2020, a period without the December 2026 punch.
      escolherData(2020, 0, 1);
      dashboard.findViewById(R.id.AdminActivity_DataFin).performClick();
      escolherData(2020, 0, 31);
      dashboard.findViewById(R.id.AdminActivity_BtnExportarBatidasData).performClick();
      // An empty period only shows this warning and writes nothing.
      assertEquals(dashboard.getString(R.string.nao_ha_batidas_para_exportar), ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

      // on a device Downloads lies under the external storage that FileProvider's external-path names
      ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
      // the folder an earlier export left, emptied since
      assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "futura_ponto_batidas").mkdirs());
      // The export must also cope with the empty folder created just above.
      dashboard.findViewById(R.id.AdminActivity_BtnExportarBatidas).performClick();
      // The file is named after today's date with each "/" turned into "-", followed by
      // "_batidas.txt".
      File arquivo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "futura_ponto_batidas/"
            + Formatadores.getInstance().formataData(FuncoesUteis.getCurrentDate()).replace("/", "-") + "_batidas.txt");
      // The file holds Base64 of UTF-8 text; trim drops surrounding whitespace before decoding.
      String texto = new String(java.util.Base64.getDecoder().decode(new String(Files.readAllBytes(arquivo.toPath()), StandardCharsets.UTF_8).trim()), StandardCharsets.UTF_8);
      // Each punch line holds NSR, date, time, then the employee's number and name as seeded, all
      // separated by semicolons.
      assertTrue(texto, texto.startsWith("101;10/12/2026;08:00:00;12345678901;MARIA DA SILVA"));
      Intent compartilhar = shadowOf(dashboard).getNextStartedActivity();
      assertEquals(Intent.ACTION_CHOOSER, compartilhar.getAction());
      // The share is offered through a chooser that wraps an ACTION_SEND intent.
      assertEquals(Intent.ACTION_SEND, ((Intent) compartilhar.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
   }

   @Test
   public void theAfdGoesByMailWithAPeriodAndAnAddress() throws Exception
   {
      // A server-side punch in March 2026, inside the period chosen below.
      rule.server.getDb().update("INSERT INTO REPN_BATIDA (ID, FK_FUNCIONARIO, FK_REP, DATA, HORA, NSR) VALUES (30, 10, 5, DATE '2026-03-02', TIME '08:15:00', 7)");
      iniciar();
      EnviarAFDActivity afd = Robolectric.buildActivity(EnviarAFDActivity.class).setup().get();
      afd.findViewById(R.id.EnviarAFDActivity_EnviarAFD).performClick();
      // Without a period the send stops at this warning; without an address it stops at the next
      // one.
      assertEquals(afd.getString(R.string.informe_periodo_afd), ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

      afd.findViewById(R.id.EnviarAFDActivity_DataIni).performClick();
      escolherData(2026, 0, 1);
      afd.findViewById(R.id.EnviarAFDActivity_DataFim).performClick();
      // Month 11 is December, so the period covers all of 2026.
      escolherData(2026, 11, 31);
      afd.findViewById(R.id.EnviarAFDActivity_EnviarAFD).performClick();
      assertEquals(afd.getString(R.string.informe_email_afd), ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

      ((EditText) afd.findViewById(R.id.EnviarAFDActivity_Email)).setText("rh@exemplo.test");
      afd.findViewById(R.id.EnviarAFDActivity_EnviarAFD).performClick();
      // The mail is sent asynchronously, so the test polls until exactly one message has arrived.
      assertTrue(PontoServidorRule.esperar(() -> rule.mail.getReceivedMessages().length == 1));
      // Compared without case, because the recipient can come back in another case.
      assertTrue("rh@exemplo.test".equalsIgnoreCase(rule.mail.getReceivedMessages()[0].getAllRecipients()[0].toString()));
   }

   @Test
   public void theRepScreenRefusesFaceWithSelfieSavesSendsAndTestsTheMail() throws Exception
   {
      // Points the seeded mail settings (id 3) at the rule's SMTP port, without authentication, so
      // the test mail lands in rule.mail.
      rule.server.getDb().update("UPDATE EMAIL SET PORTA = ?, COM_AUTENTICACAO = 'N' WHERE ID = 3", rule.mail.getSmtp().getPort());
      iniciar();
      // Cleared so that 558 can see the save set the flag again.
      FuncoesUteis.setBooleanSharedPreferences("ponto_selected", false);
      ActivityRepCadastro rep = Robolectric.buildActivity(ActivityRepCadastro.class).setup().get();
      Switch face = rep.findViewById(R.id.CadastroRep_swReconhecimento), selfie = rep.findViewById(R.id.CadastroRep_swCapturaSelf);
      face.setChecked(true);
      selfie.setChecked(true);
      rep.onMenuItemClick(new RoboMenuItem(R.id.menu_cadastro_salvar));
      // Face recognition together with selfie capture is refused with this validation message,
      // prefixed with "Erro: ".
      assertEquals("Erro: " + rep.getString(R.string.validaReconhecimentoFacial), ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
      ShadowDialog.getLatestDialog().dismiss();

      face.setChecked(false);
      ((EditText) rep.findViewById(R.id.CadastroRep_edDescricao)).setText("REP DA PORTARIA");
      rep.onMenuItemClick(new RoboMenuItem(R.id.menu_cadastro_salvar));
      assertTrue(PontoServidorRule.esperar(() -> FuncoesUteis.getBooleanSharedpreferences("ponto_selected")));
      assertEquals("REP DA PORTARIA", rule.server.getDb().query("SELECT DESCRICAO FROM REPN WHERE ID = 5").getJSONObject(0).getString("DESCRICAO"));
      // The selfie switch is saved on the server as 1.
      assertTrue(rule.server.getDb().query("SELECT MOBILE_CAPTURA_SELF FROM REPN WHERE ID = 5").getJSONObject(0).getInt("MOBILE_CAPTURA_SELF") == 1);

      rep.findViewById(R.id.ActivityAdmin_TesteEmail).performClick();
      // The address prompt is an appcompat AlertDialog whose custom frame holds the EditText as
      // its first child.
      androidx.appcompat.app.AlertDialog pergunta = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
      ((EditText) ((ViewGroup) pergunta.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText("admin@exemplo.test");
      pergunta.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      assertTrue(PontoServidorRule.esperar(() -> rule.mail.getReceivedMessages().length == 1));
      // The test mail is known by this subject.
      assertEquals("Envio de email Teste", rule.mail.getReceivedMessages()[0].getSubject());
   }

   /**
    * mes is zero-based as in DatePickerDialog; idling the main looper lets the picker's result
    * reach the screen before the caller asserts.
    */
   private static void escolherData(int ano, int mes, int dia)
   {
      DatePickerDialog seletor = (DatePickerDialog) ShadowDialog.getLatestDialog();
      seletor.updateDate(ano, mes, dia);
      seletor.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      shadowOf(Looper.getMainLooper()).idle();
   }
}
