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

import br.com.renlavio.ponto.View.ActivityAdmin;
import br.com.renlavio.ponto.View.ConfigEmpresaActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class AdminTest
{
   @Rule
   public PontoServidorRule rule = new PontoServidorRule();

   @Test
   public void theSettingsItemAndTheAdminPinOpenTheDashboard() throws Exception
   {
      MainActivity main = iniciar();
      shadowOf(main).clearNextStartedActivities();

      // a wrong PIN opens nothing and ends admin mode
      main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_configuracoes));
      assertTrue(main.isModoAdmin());
      digitar(main, "1234");
      assertFalse(main.isModoAdmin());
      assertEquals(null, shadowOf(main).getNextStartedActivity());

      main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_configuracoes));
      digitar(main, "9876");
      assertFalse(main.isModoAdmin());
      Intent admin = shadowOf(main).getNextStartedActivity();
      assertEquals(ActivityAdmin.class.getName(), admin.getComponent().getClassName());

      ActivityAdmin dashboard = Robolectric.buildActivity(ActivityAdmin.class, admin).setup().get();
      assertEquals("0", ((TextView) dashboard.findViewById(R.id.AdminActivity_NroRegistros)).getText().toString());
      assertEquals(dashboard.getString(R.string.nao), ((TextView) dashboard.findViewById(R.id.AdminActivity_CapturaGPS)).getText().toString());
      assertEquals("ponto@exemplo.test", ((TextView) dashboard.findViewById(R.id.AdminActivity_EmailConfirmacao)).getText().toString());
   }

   @Test
   public void aRepWithoutACompanyAsksForOneAfterTheSync() throws Exception
   {
      rule.server.getDb().update("UPDATE REPN SET FK_EMPRESA = NULL WHERE ID = 5");
      MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
      final Intent[] aberta = new Intent[1];
      assertTrue(PontoServidorRule.esperar(() -> (aberta[0] = shadowOf(main).getNextStartedActivity()) != null));
      assertEquals(ConfigEmpresaActivity.class.getName(), aberta[0].getComponent().getClassName());
   }
}
