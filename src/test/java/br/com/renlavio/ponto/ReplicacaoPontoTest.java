/*
 * Robolectric tests of the device-to-server replication, run against the fake server in
 * PontoServidorRule. The tests cover the background service that the keypad screen starts, a
 * direct call of the receipts sender whose failure must reach its callback, and the
 * pending-records screen. Local rows are created through CadastroPontoFuncionario, and a send
 * counts as done when the local pending count drops to 0 and the row can be found on the server.
 */
package br.com.renlavio.ponto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import br.com.renlavio.ponto.Cadastro.CadastroPontoFuncionario;
import br.com.renlavio.ponto.View.EnviarRegistrosPendentesActivity;
import br.com.renlavio.ponto.Application.FuturaMobilePontoApplication;
import br.com.renlavio.ponto.replicador.core.ControleReplicacaoEnviarMeusComprovantes;
import br.com.renlavio.ponto.replicador.core.ReplicadorSincronoRunnable;
import br.com.renlavio.ponto.replicador.core.service.ReplicadorServicePonto;

import futura.android.application.br.MobileApp;
import futura.android.basedados.br.BaseDados;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class ReplicacaoPontoTest
{
   @Rule
   public PontoServidorRule rule = new PontoServidorRule();

   private static int pendentes() throws Exception
   {
      // Saving a record raises this count and a finished send brings it back to 0, as these tests
      // expect.
      return BaseDados.getInstance().getRegistrosPendentes();
   }

   @Test
   public void theServiceTheKeypadStartsSendsPendingRowsByItself() throws Exception
   {
      MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
      // The keypad's setup starts the replication service, and its intent is reused below so the
      // service starts as the app would start it.
      Intent servico = shadowOf(main).getNextStartedService();
      assertEquals(ReplicadorServicePonto.class.getName(), servico.getComponent().getClassName());

      CadastroPontoFuncionario f = new CadastroPontoFuncionario();
      f.Novo();
      f.setRazaoSocial("Ana Pereira");
      f.setCnpjCPF("11144477735");
      f.setMobileCodigoBatida("3333");
      f.setEmpresa(1);
      f.Save();
      // The new employee must count as pending before the service runs, or the wait below would
      // prove nothing.
      assertTrue(pendentes() > 0);

      // startCommand(0, 1) passes no flags and start id 1. The service is only created here, after
      // the row exists.
      ServiceController<ReplicadorServicePonto> controller = Robolectric.buildService(ReplicadorServicePonto.class, servico).create().startCommand(0, 1);
      try
      {
         assertTrue(PontoServidorRule.esperar(() -> pendentes() == 0));
         // The name was saved as Ana Pereira and the test expects the server row in capitals.
         assertEquals(1, rule.server.getDb().query("SELECT ID FROM CADASTRO WHERE RAZAO_SOCIAL = 'ANA PEREIRA'").length());
      }
      finally
      {
         // Destroying the service in finally stops it even when an assertion fails.
         controller.destroy();
      }
   }

   @Test
   public void aServerErrorReachesOnErro() throws Exception
   {
      // The array starts null, OnSucesso sets it to "" and OnErro sets it to the server's message,
      // so the wait below ends on either outcome.
      final String[] erro = new String[1];
      ControleReplicacaoEnviarMeusComprovantes envio = new ControleReplicacaoEnviarMeusComprovantes();
      envio.setConfig(((FuturaMobilePontoApplication) MobileApp.getInstance()).getConfig());
      envio.setFuncionarioID(10);
      envio.setComprovantePeriodo(new java.util.Date());
      envio.setFuncionarioEmail("maria@exemplo.test");
      envio.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada()
      {
         @Override
         public void OnSucesso()
         {
            erro[0] = "";
         }

         @Override
         public void OnErro(String pMensagem)
         {
            erro[0] = pMensagem;
         }
      });
      envio.execute();

      // the employee has no punch in the month: the server says so
      assertTrue(PontoServidorRule.esperar(() -> erro[0] != null));
      // A success leaves "", which fails this check, so only the server's no-punches error passes.
      assertTrue(erro[0], erro[0].contains("Não há registros de ponto"));
   }

   @Test
   public void thePendingRecordsScreenSendsThemAndReturnsTheLock() throws Exception
   {
      Robolectric.buildActivity(MainActivity.class).setup();
      CadastroPontoFuncionario f = new CadastroPontoFuncionario();
      f.Novo();
      f.setRazaoSocial("Ana Pereira");
      f.setCnpjCPF("11144477735");
      f.setEmpresa(1);
      f.Save();

      EnviarRegistrosPendentesActivity tela = Robolectric.buildActivity(EnviarRegistrosPendentesActivity.class).setup().get();
      // The screen finishes by itself once the send is done, so the wait is on isFinishing.
      assertTrue(PontoServidorRule.esperar(tela::isFinishing));
      assertEquals(0, pendentes());
      Intent resultado = shadowOf(tela).getResultIntent();
      // The result must report FALSE under the lock key once nothing is pending.
      assertEquals(Boolean.FALSE, resultado.getExtras().get(EnviarRegistrosPendentesActivity.TRAVA_PONTO_REGISTROS_PENDENTES));
      assertEquals(1, rule.server.getDb().query("SELECT ID FROM CADASTRO WHERE RAZAO_SOCIAL = 'ANA PEREIRA'").length());
   }
}
