/*
 * Checks how gift-card codes are collected for orders that sell a gift-card product. The server
 * database gets five cards; the local one gets product 300 as a gift card, order 800 with one item
 * of quantity 2 and order 810 with one item of quantity 1. verificar opens ValePresente on a bare
 * activity, types each code into the dialog found by the product's description, and waits for
 * either callback. setUp fills the server first, then the parameters and local rows, and calls
 * CaixaTest.entrar last; parar calls CaixaTest.sair with the same server.
 */
package melbeTec.valepresente;

import static br.com.renlavio.ponto.PontoServidorRule.esperar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import futura.android.basedados.br.BaseDados;

import melbeTec.exemplo.VendasExemploApplication;
import melbeTec.geral.CaixaTest;
import melbeTec.model.geral.Parametros;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import standin.server.PontoServer;

/** The codes of the gift cards an order sells, in the sales library's example app, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = VendasExemploApplication.class)
public class ValePresenteTest
{
   private PontoServer server;
   /**
    * A one-element array lets the anonymous callbacks write the answer: a list of cards on
    * success, a message on error, and null while no answer has come.
    */
   private final Object[] resultado = new Object[1];

   @Before
   public void iniciar() throws Exception
   {
      server = CaixaTest.servidor();
      // Two valid cards worth 50, one that expired yesterday, one with status 2, and one worth 20.
      for (String cartao : new String[]{"(1, 'VP-OK', DATEADD('DAY', 30, CURRENT_DATE), 0, 50)", "(2, 'VP-OUTRO', DATEADD('DAY', 30, CURRENT_DATE), 0, 50)",
            "(3, 'VP-VELHO', DATEADD('DAY', -1, CURRENT_DATE), 0, 50)", "(4, 'VP-USADO', DATEADD('DAY', 30, CURRENT_DATE), 2, 50)",
            "(5, 'VP-VINTE', DATEADD('DAY', 30, CURRENT_DATE), 0, 20)"})
         server.getDb().update("INSERT INTO VALE_PRESENTE_ITEM (ID, CODIGO, DATA_VALIDADE, STATUS, VALOR) VALUES " + cartao);
      Parametros.getInstace().Novo();
      for (String sql : new String[]{
            "insert into produto (_id, descricao) values (300, 'VALE-PRESENTE 50')",
            "insert into produto_codigo_barra (_id, fk_produto, codigo_barra) values (3001, 300, '2000000000300')",
            "insert into vale_presente (_id, fk_produto) values (1, 300)",
            "insert into pedido (_id, status) values (800, 1)",
            "insert into pedido_item (_id, fk_pedido, fk_produto, fk_codigo_barra, sequencia, quantidade, valor_unitario) values (801, 800, 300, 3001, 1, 2, 50)",
            "insert into pedido (_id, status) values (810, 1)",
            "insert into pedido_item (_id, fk_pedido, fk_produto, fk_codigo_barra, sequencia, quantidade, valor_unitario) values (811, 810, 300, 3001, 1, 1, 50)"})
         BaseDados.getInstance().execSQL(sql);
      CaixaTest.entrar();
   }

   @After
   public void parar()
   {
      CaixaTest.sair(server);
   }

   /** Runs the check of the order, typing the codes asked; answers the cards or the refusal. */
   private Object verificar(int pedido, String... codigos) throws Exception
   {
      // Cleared so that each call waits for its own answer, not one left over from an earlier
      // call.
      resultado[0] = null;
      Activity tela = Robolectric.buildActivity(Activity.class).setup().get();
      ValePresente.getInstance().execute(tela, pedido, new ValePresente.OnValePresente()
      {
         @Override
         public void onSucesso(ArrayList<ValePresenteItemParcelable> pValePresenteItens)
         {
            resultado[0] = pValePresenteItens;
         }

         @Override
         public void onError(String pMensagem)
         {
            resultado[0] = pMensagem;
         }
      });
      // Each code goes into a dialog found by the product's description, one code per card that
      // the order sells.
      for (String codigo : codigos)
         CaixaTest.digitar(CaixaTest.dialogo("VALE-PRESENTE 50"), codigo);
      // The answer comes asynchronously, so esperar polls until a callback has filled the slot.
      assertTrue(esperar(() -> resultado[0] != null));
      return resultado[0];
   }

   @Test
   public void umCodigoPorCartaoVendidoConferidoNoServidor() throws Exception
   {
      @SuppressWarnings("unchecked")
      ArrayList<ValePresenteItemParcelable> cartoes = (ArrayList<ValePresenteItemParcelable>) verificar(800, "VP-OK", "VP-OUTRO");

      assertEquals(2, cartoes.size());
      assertEquals("VP-OK", cartoes.get(0).getCodigo());
      assertEquals("VP-OUTRO", cartoes.get(1).getCodigo());
      assertEquals(801, cartoes.get(1).getPedidoItemId());
      assertEquals(50f, cartoes.get(1).getValor(), 0.001f);

      // two cards sold in two items: one code asked at a time, none left asking
      BaseDados.getInstance().execSQL("insert into pedido (_id, status) values (820, 1)");
      BaseDados.getInstance().execSQL("insert into pedido_item (_id, fk_pedido, fk_produto, fk_codigo_barra, sequencia, quantidade, valor_unitario) values (821, 820, 300, 3001, 1, 1, 50), (822, 820, 300, 3001, 2, 1, 50)");
      @SuppressWarnings("unchecked")
      ArrayList<ValePresenteItemParcelable> dois = (ArrayList<ValePresenteItemParcelable>) verificar(820, "VP-OK", "VP-OUTRO");
      assertEquals(2, dois.size());
      // Summing the item ids accepts either order of the two cards while still requiring both
      // items 821 and 822.
      assertEquals(821 + 822, dois.get(0).getPedidoItemId() + dois.get(1).getPedidoItemId());
      assertTrue(org.robolectric.shadows.ShadowDialog.getShownDialogs().stream().noneMatch(android.app.Dialog::isShowing));
   }

   @Test
   public void umCodigoVencidoUsadoOuDeOutroValorERecusado() throws Exception
   {
      // Order 810 sells one card of 50; each refusal comes back through onError with its own
      // message.
      assertEquals("O vale-presente VP-VELHO já expirou", verificar(810, "VP-VELHO"));
      assertEquals("O vale-presente VP-USADO já foi utilizado", verificar(810, "VP-USADO"));
      assertEquals("O valor do vale-presente não corresponde ao valor da venda", verificar(810, "VP-VINTE"));
   }

   @Test
   public void comABaixaNoServidorAVendaSegueUmaVezSemPedirCodigos() throws Exception
   {
      // When the baixa is made through the server, execute asks for no codes.
      Parametros.getInstace().setTipoPedidoBaixa(futura.android.geral.Tipos.PedidoBaixaTipo.FUTURA_SERVER);
      final int[] respostas = {0};
      ValePresente.getInstance().execute(Robolectric.buildActivity(Activity.class).setup().get(), 800, new ValePresente.OnValePresente()
      {
         @Override
         public void onSucesso(ArrayList<ValePresenteItemParcelable> pValePresenteItens)
         {
            respostas[0]++;
         }

         @Override
         public void onError(String pMensagem)
         {
            respostas[0]++;
         }
      });
      // Idling the main looper runs posted work, so a callback that is posted rather than called
      // directly has run before the count is checked.
      org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();

      // Exactly one callback, of either kind, and no dialog ever shown.
      assertEquals(1, respostas[0]);
      assertEquals(null, org.robolectric.shadows.ShadowDialog.getLatestDialog());
   }
}
