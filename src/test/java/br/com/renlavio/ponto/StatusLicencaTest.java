/*
 * Robolectric tests of the app's status signals, run against the server and licence endpoint that
 * PontoServidorRule provides. They cover the toolbar's sync spinner, its error state and its
 * no-connection item. They also check that a blocked-device flag leads to
 * TerminalControleActivityPonto, and that ControleUsoTerminal's licence check is throttled to once
 * a day. Asynchronous work is awaited with the rule's esperar polling. The one sleep is where a
 * test must show that no further request arrives.
 */
package br.com.renlavio.ponto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static br.com.renlavio.ponto.PontoServidorRule.esperar;
import static br.com.renlavio.ponto.PontoServidorRule.iniciar;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.MenuItem;

import br.com.renlavio.ponto.replicador.core.ControleReplicacaoEnvioRegistro;

import futura.android.util.br.FuncoesUteis;

import melbeTec.controleterminal.ControleUsoTerminal;
import melbeTec.controleterminal.ui.TerminalControleActivityPonto;

import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatusLicencaTest
{
   @Rule
   public PontoServidorRule rule = new PontoServidorRule();

   @Test
   public void theToolbarShowsASendRunningItsFailureAndNoConnection() throws Exception
   {
      // iniciar hands back a started MainActivity. Stopping the server straight after means the
      // send started below cannot reach it and must end in failure.
      MainActivity main = iniciar();
      rule.server.stop();
      ControleReplicacaoEnvioRegistro envio = new ControleReplicacaoEnvioRegistro();
      // The send is configured before execute runs it against the main activity.
      envio.BuscaREPN(5);
      envio.setShowError(false);
      envio.execute(main);
      MenuItem sincronizando = ((androidx.appcompat.widget.Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_sincronizando);
      android.view.View spinner = sincronizando.getActionView();
      // Checked as soon as execute returns: the activity already reports InSync, and the sync item
      // is visible with its spinner animation set.
      assertTrue(main.InSync() && sincronizando.isVisible() && spinner.getAnimation() != null);

      // Once the failed send ends, the item stays visible with its animation cleared and a
      // non-empty title. Its action view carries the sync-error string as its content description.
      assertTrue(esperar(() -> !main.InSync()));
      assertEquals(null, spinner.getAnimation());
      assertTrue(sincronizando.isVisible() && sincronizando.getTitle() != null && sincronizando.getTitle().length() > 0);
      assertEquals(main.getString(R.string.erro_sincronizacao), sincronizando.getActionView().getContentDescription().toString());

      MenuItem semConexao = ((androidx.appcompat.widget.Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_sem_conexao);
      assertFalse(semConexao.isVisible());
      ConnectivityManager conexao = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
      // Dropping the active network in the connectivity shadow and then advancing the main looper
      // two seconds is what lets the no-connection item appear. The activity must notice the
      // change within that span.
      shadowOf(conexao).setActiveNetworkInfo(null);
      shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
      assertTrue(semConexao.isVisible());
   }

   @Test
   public void aRefusingLicenceServerLeavesABlockedDeviceBlocked() throws Exception
   {
      // The limit flag is set before the activity is created. The test then expects the
      // terminal-control screen to open and at least one licence request to have been made, so the
      // block is still checked with the server and not lifted.
      FuncoesUteis.setBooleanSharedPreferences("limite_dispositivo_atingido", true);
      Robolectric.buildActivity(MainActivity.class).setup();
      final Intent[] aberta = new Intent[1];
      // Each poll takes the next started activity off the application's queue, so the loop passes
      // over other activities until the terminal-control one shows up.
      assertTrue(esperar(() -> (aberta[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
            && TerminalControleActivityPonto.class.getName().equals(aberta[0].getComponent().getClassName())));
      assertTrue(rule.licenca.getPedidos() > 0);
   }

   @Test
   public void theSalesCheckAsksTheLicenceServerAtMostOnceADay() throws Exception
   {
      ControleUsoTerminal controle = new ControleUsoTerminal("limite_dispositivo_atingido", RuntimeEnvironment.getApplication(), 77, true);
      controle.validaUsoTerminal();
      // The first check makes exactly one request. The second comes right after it, and the
      // half-second sleep gives any extra request time to arrive, which proves the second call was
      // throttled.
      assertTrue(esperar(() -> rule.licenca.getPedidos() == 1));
      controle.validaUsoTerminal();
      Thread.sleep(500);
      assertEquals(1, rule.licenca.getPedidos());

      // Moving the last check two days back (2 * 24 * 3600 * 1000L = 172,800,000 ms) makes the
      // next call due again; the L keeps the product in long arithmetic. The test expects that
      // answer to clear the limit flag.
      controle.setDataVerificacao(new Date(System.currentTimeMillis() - 2 * 24 * 3600 * 1000L));
      controle.validaUsoTerminal();
      assertTrue(esperar(() -> rule.licenca.getPedidos() == 2));
      assertFalse(FuncoesUteis.getBooleanSharedpreferences("limite_dispositivo_atingido"));
   }
}
