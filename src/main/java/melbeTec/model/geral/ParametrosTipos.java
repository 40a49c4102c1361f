package melbeTec.model.geral;

import br.com.futura.genericmodel.R;

/**
 * Tipos dos parametros do sistema.
 */
public class ParametrosTipos
{
   /** Leitor de codigo de barras da camera: o do Google (Mobile Vision) ou o ZXing. */
   public enum TipoLeitorCodigoBarras
   {
      GOOGLE, BARCODE
   }

   /** Tema visual das aplicacoes. */
   public enum TemaTipo
   {
      FUTURA_BLUE(R.style.TemaFuturaBlue);

      private final int mResId;

      TemaTipo(int resId)
      {
         mResId = resId;
      }

      public int getResId()
      {
         return mResId;
      }
   }

   /** Clientes novos precisam de aprovacao antes da venda. */
   public enum AprovacaoClientesTipo
   {
      NAO, SIM
   }

   /** De onde o pedido tira transportadora, tabela de preco e prazo: dos parametros, ou do cliente e depois dos parametros. */
   public enum OrigemDadosTipo
   {
      PARAMETROS, CLIENTES_PARAMETROS
   }

   /** De onde vem o vendedor padrao do pedido: do cliente e dos parametros, ou do usuario. */
   public enum UsuarioVendedorTipo
   {
      CLIENTES_PARAMETROS, USUARIO
   }

   /** Quais vendas um vendedor sem o modulo SysModulo_VendedorVendas pode fazer. */
   public enum VisualizacaoVendasVendedorTipo
   {
      TODOS, VENDEDOR, CLIENTE_VENDEDOR
   }

   /** Limite do desconto do item: nenhum, o do produto, o do vendedor ou o menor dos dois. */
   public enum DescontoTipo
   {
      NAO, SIM_PRODUTO, SIM_VENDEDOR, SIM_MENOR
   }

   /** Descontos automaticos: acima de X unidades do produto, Y% de desconto; X produtos diferentes no pedido, a tabela de preco Y. */
   public enum PedidoDescontoTipo
   {
      AcimaXDescontoY, VariedadeXTabelaY
   }

   /** Desconto do cliente nos itens: nenhum, sempre, ou so quando o item nao tem desconto. */
   public enum VendaDescontoTipo
   {
      Nenhum, ClienteSempre, ClienteQuandoZero
   }

   /** Sem meia caixa, a quantidade de um produto com segunda unidade vai em multiplos do fator. */
   public enum PermiteMeiaCaixaTipo
   {
      NAO, SIM
   }

   /** Como o codigo digitado na venda acha o produto. */
   public enum ProdutoCodigoTipo
   {
      ID, CODIGO_BARRA, REFERENCIA, CODIGO_BARRA_REFERENCIA, REFERENCIA_CODIGO_BARRA
   }

   /** Digitacao da venda: sem ou com a informacao da conversao de unidades. */
   public enum VendaModeloDigitacao
   {
      PADRAO, DIGITACAO_MOD1, DIGITACAO_MOD2
   }
}
