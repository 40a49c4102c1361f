/*
 * Drives the order-cancellation flow under Robolectric. Each test seeds orders, runs a
 * PedidoCancelamento built by cancelar, and then checks the device or server database. The
 * listener given to the builder answers every prompt at once: it records the confirmation text and
 * the final outcome in single-slot arrays that the assertions read. The negar flag, set before
 * each call, decides whether the confirmation is allowed or denied. iniciar seeds server orders
 * 700 (status 1) and 701 (status 3) and signs in, and parar signs out after every test.
 */
package melbeTec.geral;

import static br.com.renlavio.ponto.PontoServidorRule.esperar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import futura.android.basedados.br.BaseDados;
import futura.android.replicador.br.controle.ReplicadorConfig;

import melbeTec.controleacesso.ModulosGenericos;
import melbeTec.exemplo.VendasExemploApplication;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.PontoServer;

/** Cancelling an order, in the sales library's example app, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = VendasExemploApplication.class)
public class PedidoCancelamentoTest
{
   private PontoServer server;
   /**
    * These are one-element arrays so the anonymous listener can write into them. They are never
    * cleared, so a second cancelar in the same test starts with the values left by the first call.
    */
   private final String[] confirmacao = new String[1];
   private final String[] resultado = new String[1];
   /**
    * onGetConfirmacao reads this when it is called: true answers deny and false answers allow.
    */
   private boolean negar;

   @Before
   public void iniciar() throws Exception
   {
      server = CaixaTest.servidor();
      server.getDb().update("INSERT INTO PEDIDO (ID, STATUS, TOTAL_PEDIDO) VALUES (700, 1, 35.5)");
      server.getDb().update("INSERT INTO PEDIDO (ID, STATUS, TOTAL_PEDIDO) VALUES (701, 3, 12)");
      // The sign-in names only the in-progress-sale module, and the test for order 701 expects the
      // concluded-sale check to fail under it.
      CaixaTest.entrar("SysModulo_CancelarVendaAndamento");
   }

   @After
   public void parar()
   {
      CaixaTest.sair(server);
   }

   private void cancelar(int pedido) throws Exception
   {
      Activity tela = Robolectric.buildActivity(Activity.class).setup().get();
      new PedidoCancelamento.Builder().setActivity(tela).setPedidoId(pedido).setOperacao(PedidoCancelamento.Operacao.CANCELAR_PEDIDO)
            .setModuloCancelarVendaAndamento(ModulosGenericos.SysModulo_CancelarVendaAndamento)
            .setModuloCancelarVendaConcluida(ModulosGenericos.SysModulo_CancelarVendaConcluida)
            .setModuloCancelarBaixa(ModulosGenericos.SysModulo_CancelarBaixa)
            .setModuloCancelarNotaFiscal(ModulosGenericos.SysModulo_CancelarNotaFiscal)
            .setListener(new PedidoCancelamento.Listener()
            {
               @Override
               public void onErro(Exception pException)
               {
                  resultado[0] = "erro: " + pException.getMessage();
               }

               @Override
               public void onSucesso(String pAviso)
               {
                  resultado[0] = "ok: " + pAviso;
               }

               @Override
               public void onGetConfirmacao(String pMsg, PedidoCancelamento.DecisionHandler pDecisionHandler)
               {
                  confirmacao[0] = pMsg;
                  if (negar)
                     pDecisionHandler.deny();
                  else
                     pDecisionHandler.allow();
               }

               @Override
               public void onGetJustificativa(PedidoCancelamento.JustificativaListener pListener)
               {
                  pListener.onSetJustificativa("CLIENTE DESISTIU");
               }

               // None of these cancellations prints a coupon, so reaching any printer,
               // configuration or paper prompt fails the test at once.
               @Override
               public void onGetTipoImpressora(PedidoCancelamento.TipoImpressoraListener pListener)
               {
                  throw new AssertionError("no coupon, no printer");
               }

               @Override
               public void onGetConfigId(PedidoCancelamento.ConfigListener pListener)
               {
                  throw new AssertionError("no coupon, no printer");
               }

               @Override
               public void onGetTipoPapel(PedidoCancelamento.TipoPapelListener pListener)
               {
                  throw new AssertionError("no coupon, no paper");
               }
            }).create().execute();
      // A denial reports no result (the first test asserts resultado stays null), so when negar is
      // set the wait ends once the question has been asked. The && binds before the ||.
      assertTrue(esperar(() -> resultado[0] != null || negar && confirmacao[0] != null));
   }

   @Test
   public void umPedidoNuncaEnviadoEApagadoNoAparelho() throws Exception
   {
      // A negative _id marks a row created on the device. Row -6 is an item of that order, linked
      // through fk_pedido.
      BaseDados.getInstance().execSQL("insert into pedido (_id, status) values (-5, 1)");
      BaseDados.getInstance().execSQL("insert into pedido_item (_id, fk_pedido, sequencia) values (-6, -5, 1)");

      negar = true;
      cancelar(-5);
      assertNull(resultado[0]);
      assertTrue("kept when the user says no", BaseDados.getInstance().isExists("pedido", -5));

      negar = false;
      // resultado is still null after the denied run, so this wait lasts until the allowed
      // cancellation reports.
      cancelar(-5);

      assertEquals("ok: null", resultado[0]);
      assertEquals("Cancelar o pedido?", confirmacao[0]);
      // select gives null when no row matches, so null here means the order and its item were both
      // deleted.
      assertNull(BaseDados.getInstance().select("select _id from pedido union select _id from pedido_item", null));
   }

   @Test
   public void umPedidoEnviadoECanceladoNoServidorComAJustificativa() throws Exception
   {
      cancelar(700);

      assertEquals("ok: Pedido 700 cancelado", resultado[0]);
      JSONObject pedido = server.getDb().query("SELECT STATUS, MOTIVO_CANCELAMENTO, FK_USUARIO_PED_CANCELAMENTO FROM PEDIDO WHERE ID = 700").getJSONObject(0);
      // Order 700 goes from status 1 to 4 on the server. The reason comes from onGetJustificativa,
      // and user 1 is recorded as the one who cancelled.
      assertEquals(4, pedido.getInt("STATUS"));
      assertEquals("CLIENTE DESISTIU", pedido.getString("MOTIVO_CANCELAMENTO"));
      assertEquals(1, pedido.getInt("FK_USUARIO_PED_CANCELAMENTO"));
   }

   @Test
   public void semOModuloDaVendaConcluidaORecusaComASuaMensagem() throws Exception
   {
      // Order 701 has status 3, which needs the concluded-sale module. The refusal arrives through
      // onErro, and the server row keeps status 3.
      cancelar(701);

      assertEquals("erro: Acesso negado: cancelar venda concluída", resultado[0]);
      assertEquals(3, server.getDb().query("SELECT STATUS FROM PEDIDO WHERE ID = 701").getJSONObject(0).getInt("STATUS"));
   }
}
