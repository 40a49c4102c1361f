/*
 * Checks the order model (Pedido, PedidoItem) under Robolectric against a local database seeded
 * before every test. entrar inserts the DADOS rows, resets the shared Parametros singleton, saves
 * and reloads it through ParametrosDB, and makes user 1 the current user. sair clears that user
 * and resets the database, so each test starts from the same rows. A test that changes a parameter
 * partway through calls salvarParametros again before the next model call, so the saved and
 * reloaded parameters carry the change.
 */
package melbeTec.model.pedido;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import br.com.futura.lib.tipo.TiposPedido.PedidoEntregaStatus;

import futura.android.basedados.br.BaseDados;
import futura.android.basedados.br.createdb.BaseDadosCriador;
import futura.android.geral.Tipos;

import melbeTec.bd.cadastro.ParametrosDB;
import melbeTec.bd.pedido.PedidoDB;
import melbeTec.controleacesso.ControleAcesso;
import melbeTec.exemplo.VendasExemploApplication;
import melbeTec.geral.ValidaDesconto;
import melbeTec.model.geral.Parametros;
import melbeTec.model.geral.ParametrosTipos;
import melbeTec.model.geral.Usuario;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** The sales library's order model, in its example app, on the library's base. */
@RunWith(RobolectricTestRunner.class)
@Config(application = VendasExemploApplication.class)
public class PedidoTest
{
   /**
    * Fixture the tests depend on: company 1; seller 5 with an 8% discount limit; client 10 tied to
    * seller 5 and price table 2; client 11 marked negativado; user 1 linked to employee 5; order
    * type 1 with a tablet note; product 100 (max discount 5, flex 3, max sale quantity 50) priced
    * 3 on table 1 and 2.5 on table 2; product 200 in boxes of 12 (factor 12), priced 1 on table 2,
    * stocked at A-03 for company 1.
    */
   private static final String[] DADOS = {
         "insert into cadastro (_id, razao_social, fantasia, chk_empresa, status) values (1, 'LOJA LTDA', 'LOJA', 'S', 0)",
         "insert into cadastro (_id, razao_social, fantasia, chk_vendedor, tipo_vendedor, limite_desconto_percentual) values (5, 'JOAO VENDEDOR', 'JOAO', 'S', 0, 8)",
         "insert into cadastro (_id, razao_social, fantasia, chk_cliente, fisica_juridica, fk_vendedor, fk_tabela_preco) values (10, 'CLIENTE A', 'CLIENTE A', 'S', 'F', 5, 2)",
         "insert into cadastro (_id, razao_social, fantasia, chk_cliente, negativado) values (11, 'CLIENTE B', 'CLIENTE B', 'S', 'S')",
         "insert into sys_usuario (_id, nome, fk_funcionario) values (1, 'ADMIN', 5)",
         "insert into tipo_pedido (_id, descricao, tipo, observacao_tablet) values (1, 'VENDA', 0, 'ENTREGAR A TARDE')",
         "insert into tabela_preco (_id, descricao) values (1, 'VAREJO')",
         "insert into tabela_preco (_id, descricao) values (2, 'ATACADO')",
         "insert into produto_unidade (_id, sigla) values (1, 'UN')",
         "insert into produto_unidade (_id, sigla) values (2, 'CX')",
         "insert into produto (_id, descricao, referencia, fk_produto_unidade, desconto_maximo, desconto_flex_maximo, quantidade_maxima_venda) values (100, 'CANETA', 'CAN-1', 1, 5, 3, 50)",
         "insert into produto (_id, descricao, referencia, fk_produto_unidade, fk_produto_unidade2, fator_conversao) values (200, 'LAPIS', 'LAP-1', 1, 2, 12)",
         "insert into produto_codigo_barra (_id, fk_produto, codigo_barra) values (1001, 100, '7891000100103')",
         "insert into produto_codigo_barra (_id, fk_produto, codigo_barra) values (2001, 200, '7891000200209')",
         "insert into produto_preco (_id, fk_produto, fk_tabela_preco, valor) values (1, 100, 1, 3)",
         "insert into produto_preco (_id, fk_produto, fk_tabela_preco, valor) values (2, 100, 2, 2.5)",
         "insert into produto_preco (_id, fk_produto, fk_tabela_preco, valor) values (3, 200, 2, 1)",
         "insert into produto_conversao (_id, fk_produto, fk_produto_unidade, fator, operacao) values (1, 200, 2, 12, 0)",
         "insert into produto_estoque (_id, fk_produto, fk_empresa, local_estoque) values (1, 200, 1, 'A-03')",
   };

   /**
    * Same singleton instance that entrar fills; tests change it and then persist it with
    * salvarParametros.
    */
   private Parametros parametros;

   @Before
   public void entrar() throws Exception
   {
      // Rows go in before the user is loaded, because usuario.LoadDB(1) reads the sys_usuario row
      // inserted here.
      for (String sql : DADOS)
         BaseDados.getInstance().execSQL(sql);
      parametros = Parametros.getInstace();
      // The singleton outlives each test, so it is given fresh values with Novo before the fields
      // the tests rely on are set.
      parametros.Novo();
      parametros.setEmpresaInteger(1);
      // Client 10 becomes the default client, which is how novoPedido ends up with that client's
      // table 2 and seller 5.
      parametros.setClienteInteger(10);
      parametros.setTabelaPrecoPadraoInteger(1);
      parametros.setTipoPedidoInteger(1);
      parametros.setOrigemDados(ParametrosTipos.OrigemDadosTipo.CLIENTES_PARAMETROS);
      // With half boxes refused, a barcode load of product 200 comes up as a full box of 12, and
      // 25 pencils fail validation.
      parametros.setPermiteMeiaCaixa(ParametrosTipos.PermiteMeiaCaixaTipo.NAO);
      salvarParametros();
      Usuario usuario = new Usuario();
      // The loaded user becomes the order's sys_usuario, and later its module rows can lift the
      // discount limit.
      usuario.LoadDB(1);
      ControleAcesso.getInstance().setUser_current(usuario);
   }

   @After
   public void sair()
   {
      ControleAcesso.getInstance().setUser_current(null);
      // Resetting here also drops rows that test bodies insert, such as the sys_usuario_modulo
      // row, so they never reach the next test.
      BaseDadosCriador.resetBaseDados(RuntimeEnvironment.getApplication());
   }

   /**
    * Writes the in-memory parameters and loads them back, so model code that reads the loaded
    * parameters sees the change.
    */
   private void salvarParametros() throws Exception
   {
      ParametrosDB.getInstance().save(RuntimeEnvironment.getApplication(), parametros);
      ParametrosDB.getInstance().LoadParametros(RuntimeEnvironment.getApplication());
   }

   private static Pedido novoPedido() throws Exception
   {
      Pedido pedido = new Pedido();
      pedido.Novo();
      return pedido;
   }

   /**
    * Builds an item on the order's price table; when produto is null, the product and quantity
    * stay unset so the caller can load the product by barcode or reference instead.
    */
   private static PedidoItem item(Pedido pedido, Integer produto, float quantidade) throws Exception
   {
      PedidoItem item = new PedidoItem();
      item.Novo();
      // The price comes from the order's table: product 100 costs 2.5 on table 2, not the 3 it
      // costs on table 1.
      item.setTabelaPrecoInteger(pedido.getTabelaPrecoInteger());
      if (produto != null)
      {
         item.setProdutoInteger(produto);
         item.setQuantidade(quantidade);
      }
      return item;
   }

   @Test
   public void novoPedidoTomaOsPadroesDosParametrosEDoCliente() throws Exception
   {
      Pedido pedido = novoPedido();

      assertEquals(Integer.valueOf(1), pedido.getEmpresaInteger());
      assertEquals(Integer.valueOf(10), pedido.getCadastroInteger());
      // The client's own table 2 wins over the default table 1 set in the parameters.
      assertEquals("the client's own price table", Integer.valueOf(2), pedido.getTabelaPrecoInteger());
      assertEquals("the client's seller", Integer.valueOf(5), pedido.getVendedorInteger());
      assertEquals(Integer.valueOf(1), pedido.getSysUsuarioInteger());
      // The note is copied from order type 1's observacao_tablet.
      assertEquals("ENTREGAR A TARDE", pedido.getObservacao());
   }

   @Test
   public void itensPorIdCodigoDeBarrasEReferenciaComPrecoDaTabelaETotais() throws Exception
   {
      Pedido pedido = novoPedido();
      // 4 pens at 2.5 give a line of 10.
      pedido.AddItem(item(pedido, 100, 4));
      PedidoItem porCodigo = item(pedido, null, 0);
      // The barcode of product 200 loads the pencil; because half boxes are refused, its quantity
      // comes up as one box of 12.
      porCodigo.setProdutoCodigoBarra("7891000200209", false);
      pedido.AddItem(porCodigo);

      assertEquals("price of the order's table", 2.5f, pedido.getPedidoItens().get(0).getUnitValor(), 0.001f);
      assertEquals("a box of 12: no half box", 12f, porCodigo.getQuantidade(), 0.001f);
      // 10 for the pens plus 12 pencils at 1 on table 2 gives 22.
      assertEquals(10f + 12f, pedido.getTotalPedido(), 0.001f);

      parametros.setProdutoCodigoTipos(ParametrosTipos.ProdutoCodigoTipo.REFERENCIA_CODIGO_BARRA);
      salvarParametros();
      PedidoItem porReferencia = item(pedido, null, 0);
      // The lowercase "lap-1" still finds reference LAP-1, so the reference lookup ignores case.
      assertTrue(porReferencia.setCarregarProdutoByType("lap-1"));
      assertEquals(Integer.valueOf(200), porReferencia.getProdutoInteger());
      PedidoItem referenciaOuCodigo = item(pedido, null, 0);
      // No reference equals these digits, so the lookup falls back to barcode 1001 of product 100.
      assertTrue("no such reference: the barcode", referenciaOuCodigo.setCarregarProdutoByType("7891000100103"));
      assertEquals(Integer.valueOf(100), referenciaOuCodigo.getProdutoInteger());

      // Conversion 1 is the produto_conversao row with factor 12, so 12 units become 1 box.
      porCodigo.setProdutoConversao(1);
      assertEquals("12 units are 1 box", 1f, porCodigo.getQuantidade2(), 0.001f);

      // the same barcode given again leaves the item and its price as they are
      PedidoItem caneta = item(pedido, null, 0);
      caneta.setProdutoCodigoBarra("7891000100103", false);
      caneta.setUnitValor(9f);
      // The id given is the barcode row the item already has (1001), so the unit price of 9 set
      // just before is kept.
      caneta.setFk_codigo_barraInteger(Integer.valueOf("1001"));
      assertEquals(9f, caneta.getUnitValor(), 0.001f);

      // 4% of the 10 line is a 0.4 discount, and 10% of it is a 1.0 surcharge, so the total
      // becomes 22 − 0.4 + 1 = 22.6.
      pedido.getPedidoItens().get(0).setDescontoPercentual(4f);
      pedido.getPedidoItens().get(0).setAcrescimoPercentual(10f);
      assertEquals(0.4f, pedido.getTotalDesconto(), 0.001f);
      assertEquals(22f - 0.4f + 1f, pedido.getTotalPedido(), 0.001f);
   }

   @Test
   public void salvarECarregarOPedidoComOsItens() throws Exception
   {
      Pedido pedido = new Pedido(true, true);
      pedido.Novo();
      pedido.setEntregaStatus(PedidoEntregaStatus.AGUARDANDO);
      pedido.AddItem(item(pedido, 100, 4));
      pedido.AddItem(item(pedido, 200, 24));
      // Save writes the header and both items; a fresh Pedido is then loaded through PedidoDB to
      // check the round trip.
      pedido.Save();

      Pedido carregado = new Pedido();
      PedidoDB.getInstance().getPedido(pedido.getId(), carregado);

      assertEquals(Integer.valueOf(2), carregado.getTabelaPrecoInteger());
      assertEquals(PedidoEntregaStatus.AGUARDANDO, carregado.getEntregaStatus());
      ArrayList<PedidoItem> itens = carregado.getPedidoItens();
      assertEquals(2, itens.size());
      assertEquals(Integer.valueOf(200), itens.get(1).getProdutoInteger());
      assertEquals(24f, itens.get(1).getQuantidade(), 0.001f);
      // The loaded total must match the saved one: 4 × 2.5 + 24 × 1 = 34.
      assertEquals(pedido.getTotalPedido(), carregado.getTotalPedido(), 0.001f);

      PedidoDB.getInstance().Delete(pedido.getId());
      // The test treats a null cursor as no rows, so Delete must remove the order's items along
      // with the order.
      assertNull(BaseDados.getInstance().select("select _id from pedido_item", null));
   }

   /**
    * Runs the action and returns its exception message; if nothing is thrown, fail throws an
    * AssertionError, so the trailing return only satisfies the compiler.
    */
   private static String erro(ThrowingRunnable acao)
   {
      try
      {
         acao.run();
      }
      catch (Exception e)
      {
         return e.getMessage();
      }
      fail("no refusal");
      return null;
   }

   /**
    * Runnable cannot throw checked exceptions, so this interface is what lets lambdas and
    * references such as lapis::Validar be passed to erro.
    */
   private interface ThrowingRunnable
   {
      void run() throws Exception;
   }

   @Test
   public void regrasDeAgrupamentoLimitesTravasEValidacao() throws Exception
   {
      // Turns on merging of equal products, discount limits by product, and the lock on the
      // product's maximum sale quantity.
      parametros.setAgrupamentoProduto(true);
      parametros.setDesconto(ParametrosTipos.DescontoTipo.SIM_PRODUTO);
      parametros.setTravaQtdMaximaVenda(PedidoItemTravaValorQtde.TravaQuantidadeMaximaVendaTipo.SIM);
      salvarParametros();
      Pedido pedido = novoPedido();
      final ArrayList<String> travas = new ArrayList<>();
      // Lock messages are collected through the listener instead of being thrown, so the test can
      // read them afterwards.
      pedido.setTravaListener(travas::add);

      pedido.AddItem(item(pedido, 100, 4));
      // Two lines of product 100 merge into one: 4 + 6 = 10.
      pedido.AddItem(item(pedido, 100, 6));
      assertEquals("same product merges", 1, pedido.getPedidoItens().size());
      assertEquals(10f, pedido.getPedidoItens().get(0).getQuantidade(), 0.001f);

      // 10 + 60 = 70 goes over the product's limit of 50, so the lock message is raised and there
      // is still one line.
      pedido.AddItem(item(pedido, 100, 60));
      assertEquals("CANETA: quantidade máxima de venda é 50.0", travas.get(0));
      assertEquals(1, pedido.getPedidoItens().size());

      final PedidoItem caneta = pedido.getPedidoItens().get(0);
      // The product's own limit of 5% rejects 6%, and the rejected value does not stay on the
      // item.
      assertEquals("above the product's 5%", "Desconto acima do permitido", erro(() -> caneta.setDescontoPercentual(6f)));
      assertEquals("the refused discount is cleared", 0f, caneta.getDescontoPercentual(), 0.001f);
      // With limits by seller, seller 5's 8% applies: 9% is refused and 7% is accepted.
      parametros.setDesconto(ParametrosTipos.DescontoTipo.SIM_VENDEDOR);
      salvarParametros();
      assertEquals("above the seller's 8%", "Desconto acima do permitido", erro(() -> caneta.setDescontoPercentual(9f)));
      caneta.setDescontoPercentual(7f);
      BaseDados.getInstance().execSQL("insert into sys_usuario_modulo (_id, fk_sys_usuario, modulo) values (1, 1, 'SysModulo_DescontoAcima')");
      caneta.setDescontoPercentual(6f);
      assertEquals("the module lifts the limit", 6f, caneta.getDescontoPercentual(), 0.001f);
      // The flex limit by product is 3%, so the order-wide check refuses 6% but leaves the item's
      // 6% in place.
      parametros.setLimiteDescontoFlex(Tipos.TipoLimiteDescontoFlex.LDESC_PRODUTO);
      salvarParametros();
      assertEquals("above the product's flex 3%", "Desconto acima do permitido", erro(() -> ValidaDesconto.validarDescontoFlex(pedido, 6f)));
      assertEquals("checking the whole order keeps the item's discount", 6f, caneta.getDescontoPercentual(), 0.001f);
      assertEquals("O desconto deve ser menor que 100%", erro(() -> caneta.setDescontoPercentual(100f)));

      // 25 is not a multiple of the box of 12, so validation names the nearest multiples below and
      // above it, 24 and 36.
      final PedidoItem lapis = item(pedido, 200, 25);
      assertEquals("LAPIS é vendido em caixas de 12.0: use 24.0 ou 36.0", erro(lapis::Validar));
      lapis.setQuantidade(24f);
      lapis.Validar();

      // Setting the negativado client 11 is refused, and the order is left with no client, so
      // Validar asks for one.
      assertEquals("Acesso negado: cliente negativado", erro(() -> pedido.setCadastroInteger(11)));
      assertEquals("Digite o cliente", erro(pedido::Validar));
   }

   @Test
   public void oDescontoAutomaticoChegaALinhaAgrupada() throws Exception
   {
      // The column stores the enum's ordinal; the rule gives 2% to product 100 from a quantity of
      // 10.
      BaseDados.getInstance().execSQL("insert into pedido_desconto (_id, tipo, fk_produto, quantidade, desconto_percentual) values (1, "
            + ParametrosTipos.PedidoDescontoTipo.AcimaXDescontoY.ordinal() + ", 100, 10, 2)");
      parametros.setAgrupamentoProduto(true);
      salvarParametros();
      Pedido pedido = novoPedido();
      // Neither 4 nor 6 reaches the rule's quantity of 10 alone; only the merged line of 10 does.
      pedido.AddItem(item(pedido, 100, 4), false);
      pedido.AddItem(item(pedido, 100, 6), false);
      assertEquals("the merged line of 10 takes the rule's 2%", 2f, pedido.getPedidoItens().get(0).getDescontoPercentual(), 0.001f);
   }

   @Test
   public void linhaDeSeparacaoAchaOLocalDoEstoque() throws Exception
   {
      Pedido pedido = new Pedido(true, true);
      pedido.Novo();
      pedido.AddItem(item(pedido, 200, 12));

      PedidoSeparacaoItem separacao = new PedidoSeparacaoItem();
      // The item's id is what the separation line uses to reach product 200 and its stock row for
      // company 1.
      separacao.setPedidoItemInteger(pedido.getPedidoItens().get(0).getId());
      separacao.setLocalizacao();

      assertEquals("A-03", separacao.getLocalizacao());
   }
}
