/*
 * Checks the screen where a client's sales groups are chosen. execute, called for client 10 from a
 * bare activity, only starts ClienteGrupoVendaView, so the test builds that activity from the
 * recorded intent. Finishing with nothing checked shows a warning and keeps the screen open.
 * Finishing with two groups checked closes it, runs the callback and writes one
 * cadastro_grupo_venda_item row per group. fechar resets the database after each test.
 */
package melbeTec.view;

import static br.com.renlavio.ponto.PontoServidorRule.esperar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;

import br.com.futura.genericmodel.R;

import futura.android.basedados.br.BaseDados;
import futura.android.basedados.br.createdb.BaseDadosCriador;

import melbeTec.exemplo.VendasExemploApplication;
import melbeTec.geral.CaixaTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A client's sales groups, in the sales library's example app. */
@RunWith(RobolectricTestRunner.class)
@Config(application = VendasExemploApplication.class)
public class ClienteGrupoVendaViewTest
{
   @After
   public void fechar()
   {
      BaseDadosCriador.resetBaseDados(RuntimeEnvironment.getApplication());
   }

   @Test
   public void escolherOsGruposGravaUmaLigacaoPorGrupoESemNenhumRecusa() throws Exception
   {
      // Three groups with ids 1, 2 and 3.
      for (String grupo : new String[]{"(1, 'ATACADO')", "(2, 'VAREJO')", "(3, 'INDUSTRIA')"})
         BaseDados.getInstance().execSQL("insert into cadastro_grupo_venda (_id, descricao) values " + grupo);
      Activity tela = Robolectric.buildActivity(Activity.class).setup().get();
      final boolean[] terminou = {false};
      ClienteGrupoVendaView.execute(tela, 10, () -> terminou[0] = true);
      Intent intent = shadowOf(tela).getNextStartedActivity();
      ClienteGrupoVendaView grupos = Robolectric.buildActivity(ClienteGrupoVendaView.class, intent).setup().get();

      grupos.findViewById(R.id.ClienteGrupoVendasView_Finalizar).performClick();
      // The warning is closed with its positive button; the screen must still be open afterwards.
      CaixaTest.clicar(CaixaTest.dialogo("Selecione ao menos um grupo de venda"), DialogInterface.BUTTON_POSITIVE);
      assertFalse(grupos.isFinishing());

      ListView lista = (ListView) grupos.getSupportFragmentManager().findFragmentById(R.id.fragGrupoVenda).requireView();
      // Positions 0 and 2 come out below as group ids 1 and 2, so the list is not in id order.
      lista.setItemChecked(0, true);
      lista.setItemChecked(2, true);
      grupos.findViewById(R.id.ClienteGrupoVendasView_Finalizar).performClick();

      assertTrue(grupos.isFinishing());
      // The callback can arrive after finishing starts, so esperar polls for it.
      assertTrue(esperar(() -> terminou[0]));
      // Ordering by group id fixes which row holds which id for the two checks.
      Cursor ligacoes = BaseDados.getInstance().select("select fk_cadastro_grupo_venda from cadastro_grupo_venda_item where fk_cadastro = 10 order by fk_cadastro_grupo_venda", null);
      assertEquals(2, ligacoes.getCount());
      assertEquals("ATACADO comes first", 1, ligacoes.getInt(0));
      ligacoes.moveToNext();
      assertEquals(2, ligacoes.getInt(0));
      ligacoes.close();
   }
}
