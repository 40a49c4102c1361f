/*
 * Checks the payment screen for order 900 (client 10, total 50). The server database gets the
 * client's credit record, current account 4 and two gift cards; the local database gets the
 * payment types, the company, the client, payment term 7 and the order. pagar opens the screen
 * through execute, waits for the credit record, types a value into the field whose hint names the
 * payment type, and saves. The callback stores the account payment in conta and the gift-card
 * payment in pago. Tests then answer dialogs and check those slots and the pedido_pagamento rows.
 */
package melbeTec.view;

import static br.com.renlavio.ponto.PontoServidorRule.escolherItem;
import static br.com.renlavio.ponto.PontoServidorRule.esperar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.LinearLayout;

import br.com.futura.genericmodel.R;
import br.com.futura.lib.tipo.TiposComum;

import futura.android.basedados.br.BaseDados;

import melbeTec.exemplo.VendasExemploApplication;
import melbeTec.geral.CaixaTest;
import melbeTec.model.geral.Parametros;
import melbeTec.parcelable.PagamentoParcelable;
import melbeTec.valepresente.ValePresentePagamentoParcelable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.PontoServer;

/** The payment of an order, in the sales library's example app, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = VendasExemploApplication.class)
public class PedidoVendaPagamentoViewTest
{
   private PontoServer server;
   /**
    * One-element arrays let the callback lambda store what it receives; they are still null when a
    * test checks that nothing was paid.
    */
   private final ValePresentePagamentoParcelable[] pago = new ValePresentePagamentoParcelable[1];
   private final PagamentoParcelable[] conta = new PagamentoParcelable[1];

   @Before
   public void iniciar() throws Exception
   {
      server = CaixaTest.servidor();
      // Client 10's credit record is not for a dismissed employee, is for a partner company, and
      // points to employer 20; both cards have status 1, one valid and one expired yesterday.
      for (String sql : new String[]{"INSERT INTO PARAMETROS (ID, FK_CLIENTE) VALUES (1, 99)",
            "INSERT INTO CADASTRO_CREDIARIO (ID, FK_CADASTRO, TRABALHO_DEMITIDO, EMPRESA_CONVENIADA, FK_EMPREGO) VALUES (1, 10, 'N', 'S', 20)",
            "INSERT INTO CONTA_CORRENTE (ID, FK_EMPRESA, DESCRICAO) VALUES (4, 1, 'CAIXA DA LOJA')",
            "INSERT INTO VALE_PRESENTE_ITEM (ID, CODIGO, DATA_VALIDADE, STATUS, VALOR) VALUES (1, 'VP-OK', DATEADD('DAY', 30, CURRENT_DATE), 1, 50)",
            "INSERT INTO VALE_PRESENTE_ITEM (ID, CODIGO, DATA_VALIDADE, STATUS, VALOR) VALUES (2, 'VP-VELHO', DATEADD('DAY', -1, CURRENT_DATE), 1, 50)"})
         server.getDb().update(sql);
      Parametros.getInstace().Novo();
      // Payment type 1 is money (tipo 0), 2 is gift card (tipo 4) and 3 is partner credit (tipo
      // 3); order 900 totals 50.
      for (String sql : new String[]{"insert into tipo_pagamento (_id, descricao, tipo) values (1, 'DINHEIRO', 0)",
            "insert into tipo_pagamento (_id, descricao, tipo) values (2, 'VALE-PRESENTE', 4)",
            "insert into cadastro (_id, razao_social, chk_empresa) values (1, 'LOJA LTDA', 'S')",
            "insert into cadastro (_id, razao_social, chk_cliente) values (10, 'CLIENTE A', 'S')",
            "insert into tipo_pagamento (_id, descricao, tipo) values (3, 'CONVENIO', 3)",
            "insert into fatura_prazo (_id, descricao, status, tipo_conta) values (7, '30 DIAS', 0, 0)",
            "insert into pedido (_id, status, fk_cadastro, fk_empresa, total_pedido) values (900, 1, 10, 1, 50)"})
         BaseDados.getInstance().execSQL(sql);
      CaixaTest.entrar();
   }

   @After
   public void parar()
   {
      CaixaTest.sair(server);
   }

   /** Opens the payment of order 900, types the value in the payment type and saves. */
   private PedidoVendaPagamentoView pagar(String tipoPagamento, String valor) throws Exception
   {
      Activity tela = Robolectric.buildActivity(Activity.class).setup().get();
      PedidoVendaPagamentoView.execute(tela, 900, null, (pPagamento, pItens, pVale) ->
      {
         conta[0] = pPagamento;
         pago[0] = pVale;
      });
      // execute only starts the activity, so the screen is built from the intent that the bare
      // activity recorded.
      final PedidoVendaPagamentoView pagamento = Robolectric.buildActivity(PedidoVendaPagamentoView.class, shadowOf(tela).getNextStartedActivity()).setup().get();
      // The credit record comes from the server asynchronously; the convenio checks below depend
      // on it being loaded.
      assertTrue(esperar(() -> pagamento.onGetPagamento().getCadastroCrediario() != null));
      LinearLayout campos = pagamento.findViewById(R.id.PedidoVendaPagamentoFrag_llItens);
      // Only the field whose hint equals the payment type's description gets the value; the other
      // fields stay empty.
      for (int i = 0; i < campos.getChildCount(); i++)
         if (campos.getChildAt(i) instanceof EditText && tipoPagamento.equals(((EditText) campos.getChildAt(i)).getHint().toString()))
            ((EditText) campos.getChildAt(i)).setText(valor);
      shadowOf(pagamento).clickMenuItem(R.id.menu_cadastro_salvar);
      return pagamento;
   }

   private int pagamentosGravados() throws Exception
   {
      // Counts gift-card payment rows (type 2) for order 900; a null cursor counts as zero.
      Cursor cursor = BaseDados.getInstance().select("select valor from pedido_pagamento where fk_pedido = 900 and fk_tipo_pagamento = 2", null);
      int linhas = cursor == null ? 0 : cursor.getCount();
      if (cursor != null)
         cursor.close();
      return linhas;
   }

   @Test
   public void umValePresenteValidoGravaOPagamento() throws Exception
   {
      PedidoVendaPagamentoView pagamento = pagar("VALE-PRESENTE", "50");
      // The lowercase code is accepted and comes back as VP-OK.
      CaixaTest.digitar(CaixaTest.dialogo("Insira o código do vale presente"), "vp-ok");

      assertTrue(esperar(() -> pago[0] != null));
      assertEquals("VP-OK", pago[0].getCodigo());
      assertEquals(900, pago[0].getPedidoId());
      assertEquals(1, pagamentosGravados());
      assertTrue(pagamento.isFinishing());
   }

   @Test
   public void umValePresenteVencidoMostraAMensagemENaoGrava() throws Exception
   {
      PedidoVendaPagamentoView pagamento = pagar("VALE-PRESENTE", "50");
      CaixaTest.digitar(CaixaTest.dialogo("Insira o código do vale presente"), "VP-VELHO");

      // The expired card's message is shown, nothing is paid or written, and the screen stays
      // open.
      CaixaTest.dialogo("O vale-presente VP-VELHO já expirou");
      assertNull(pago[0]);
      assertEquals(0, pagamentosGravados());
      assertFalse(pagamento.isFinishing());
   }

   @Test
   public void umConvenioGeraAContaDoEmpregadorEscolhidaNosDialogos() throws Exception
   {
      // Each list is answered with its first entry; the account list shows CAIXA DA LOJA and the
      // term list shows 30 DIAS.
      pagar("CONVENIO", "50");
      escolherItem(0);
      CaixaTest.dialogo("CAIXA DA LOJA");
      escolherItem(0);
      CaixaTest.dialogo("30 DIAS");
      escolherItem(0);

      assertTrue(esperar(() -> conta[0] != null));
      assertTrue(conta[0].isGerarConta());
      assertEquals(TiposComum.CobrancaTipo.CARTEIRA, conta[0].getCobrancaTipo());
      assertEquals(4, conta[0].getContaCorrenteID());
      // The account's cadastro is the credit record's employer 20, not client 10.
      assertEquals("the employer's account", 20, conta[0].getContaCadastroID());
      assertEquals(7, conta[0].getFaturaPrazoID());
      assertEquals(50f, conta[0].getValorConta(), 0.001f);
      assertNull(pago[0]);
   }

   @Test
   public void umPagamentoForaDoTotalOuUmConvenioDeDemitidoERecusado() throws Exception
   {
      // 40 paid against a total of 50 is refused with a message containing this text.
      PedidoVendaPagamentoView pagamento = pagar("DINHEIRO", "40");
      CaixaTest.dialogo("é diferente do total do pedido");

      // Once the client is marked as dismissed on the server, a convenio payment is refused and no
      // account is produced.
      server.getDb().update("UPDATE CADASTRO_CREDIARIO SET TRABALHO_DEMITIDO = 'S'");
      pagar("CONVENIO", "50");
      CaixaTest.dialogo("O cliente não tem convênio ativo");
      assertNull(conta[0]);
      assertFalse(pagamento.isFinishing());
   }
}
