/*
 * Represents one line item of a sales order, stored in pedido_item, and keeps its money fields
 * consistent while the user edits them. The product lookups (by id, barcode, reference or barcode
 * id) load the ProdutoLoockup and copy its sale price. They then round the quantity to box
 * multiples, fill a default price table and notify an onNewProduto receiver. When a lookup fails,
 * the injected listeners can open a grade dialog or a product search. The discount, surcharge, IPI
 * and commission setters each store one side (value or percentage), derive the other from the
 * gross total, and call Calculo. Calculo re-derives every value from its percentage in a fixed
 * order, under a re-entry guard, and then notifies onCalculoAutomatico listeners. Unit-conversion
 * fields and flex fields are refreshed as side effects of quantity and price changes, and only the
 * BROWSING state runs the negative-value checks and Calculo.
 */
package melbeTec.model.pedido;

import android.util.Log;

import bindroid.trackable.TrackableField;

import br.com.futura.genericmodel.R;
import br.com.futura.lib.tipo.TiposPedido;
import br.com.futura.produtograde.IProdutoGradeListener;

import futura.android.application.br.ApplicationContext;
import futura.android.application.br.ExceptionRes;
import futura.android.basedados.br.orm.ORMField;
import futura.android.basedados.br.orm.ORMTable;
import futura.android.basedados.br.sistema.BaseCadastro;
import futura.android.util.br.Formatadores;
import futura.android.util.br.FuncoesUteis;

import melbeTec.config.promocao.PedidoDesconto;
import melbeTec.geral.ValidaDesconto;
import melbeTec.model.geral.CadastroLoockup;
import melbeTec.model.geral.Parametros;
import melbeTec.model.geral.ParametrosTipos;
import melbeTec.model.produto.Produto;
import melbeTec.model.produto.ProdutoConversao;
import melbeTec.model.produto.ProdutoLoockup;
import melbeTec.model.produto.TabelaPreco;

import java.util.ArrayList;

/**
 * The query adds three computed columns behind the VirtualField percentages. Discount and
 * surcharge are value*100 divided by quantity*unit price. IPI is valor_ipi*100 divided by
 * quantity*unit price plus surcharge, freight and insurance. Each column is 0 when quantity*unit
 * price is 0. Example: quantity 3, unit price 10 and discount 6 give percentual_desconto 20. The
 * IPI base is the same one that setIPIValor and setIPIPercentual use while editing.
 */
@ORMTable(TableName = "pedido_item", SQLConsulta = "select pedit.* ,   (case when ((pedit.quantidade * pedit.valor_unitario) = 0)   then 0  else ((pedit.valor_desconto * 100)/(cast(pedit.quantidade * pedit.valor_unitario as double precision))) end)  as percentual_desconto,(case when ((pedit.quantidade * pedit.valor_unitario) = 0)   then 0  else ((pedit.valor_acrescimo * 100)/(cast(pedit.quantidade * pedit.valor_unitario as double precision))) end)  as percentual_acrescimo,(case when ((pedit.quantidade * pedit.valor_unitario)= 0)   then 0   else ( (pedit.valor_ipi * 100)/ (((cast(pedit.quantidade * pedit.valor_unitario as double precision)) + pedit.valor_acrescimo) + pedit.frete_valor + pedit.seguro_valor ) ) end)   as percentual_ipi \tfrom pedido_item pedit")

public class PedidoItem extends BaseCadastro {
    /**
     * ProdutoGradeDialog Interface
     */
    protected IProdutoGradeListener mProdutoGradeDialogListener;

    /**
     * Search callback. setProdutoCodigoBarra and setProdutoCodigoReferencia call it when a code is
     * not found, dialogs were requested and the code passes the minimum-length filter.
     */
    protected IProdutoPesquisaListener mProdutoPesquisaListener;

    public interface IProdutoPesquisaListener {
        void pesquisarProduto();
    }

    /**
     * Digitação de Pedido
     */
    protected IPedidoListener mPedidoListener;

    /**
     * Gives the item access to its parent order. setDescontoCliente reads the customer's order
     * discount and the order's state through it, and does nothing while the listener is unset or
     * returns null.
     */
    public interface IPedidoListener {
        Pedido ongetPedido();
    }

    /**
     * Validar rejects a unit price of zero or less only when this returns true. Because the method
     * is public and overridable, a subclass can accept items without a price.
     */
    public boolean validaProdutoPreco(){
        return true;
    };

    /**
     * The product-loading catch blocks rethrow this type instead of opening the product search, so
     * it reaches the caller in states other than LOADING.
     */
    public static class ProdutoMateriaPrimaException extends Exception {
        public ProdutoMateriaPrimaException(String message) {
            super(message);
        } }

    /**
     * afterCalculo notifies receivers, with this item passed as Source, at the end of every
     * Calculo pass that is not skipped.
     */
    public interface onCalculoAutomatico {
        void onCalculo(Object Source);
    }

    /**
     * Within this class only NovoProduto is called. It runs after a product is loaded and its
     * price, quantity and table are applied. An exception it throws gets the same catch handling
     * as a failed lookup.
     */
    public interface onNewProduto {

        boolean BeforeAddItem(PedidoItem Source, PedidoItem.PedidoItemListener listener);

        void NovoProduto(PedidoItem Source) throws Exception;

        void CodBarrasNaoEncontrado(String cod, PedidoItem sourcePedidoItem) throws Exception;

        void ReferenciaNaoEncontrada(String referencia, PedidoItem sourcePedidoItem) throws Exception;
    }

    /**
     * Static, so setting it affects every PedidoItem. While true, agrupar merges items with the
     * same product and price even after they have been saved.
     */
    public static boolean mForcarAgrupar;

    public interface PedidoItemListener {
        void addItem(PedidoItem pedidoItem);
    }

    /**
     * Id 0 marks an unsaved item. agrupar only merges items whose ids are 0 or less, unless
     * grouping is forced.
     */
    @ORMField(FieldName = "_id", Tipo = ORMField.BaseDadosFieldTipo.INTEGER, PrimaryKey = true)
    protected TrackableField<Integer> Id;

    @ORMField(FieldName = "fk_pedido", Tipo = ORMField.BaseDadosFieldTipo.INTEGER, ForeignKey = true)
    protected TrackableField<Integer> Fk_pedido;

    /**
     * Built as an empty lookup in the constructors. A product id of 0 means no product, and
     * getProduto and the other product getters turn that into null.
     */
    @ORMField(FieldName = "fk_produto", Tipo = ORMField.BaseDadosFieldTipo.INTEGER, ForeignKey = true)
    protected TrackableField<ProdutoLoockup> Produto;

    @ORMField(FieldName = "fk_codigo_barra", Tipo = ORMField.BaseDadosFieldTipo.INTEGER, ForeignKey = true)
    protected TrackableField<Integer> Fk_codigo_barra;

    @ORMField(FieldName = "fk_tabela_preco", Tipo = ORMField.BaseDadosFieldTipo.INTEGER, ForeignKey = true)
    protected TrackableField<TabelaPreco> TabelaPreco;

    @ORMField(FieldName = "sequencia", Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<Integer> Sequencia;

    @ORMField(FieldName = "quantidade", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> Quantidade;

    @ORMField(FieldName = "valor_unitario", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> UnitValor;

    @ORMField(FieldName = "valor_desconto", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> DescontoValor;

    /**
     * Marked VirtualField, so it has no column of its own. On reads it comes from the
     * percentual_desconto expression in SQLConsulta; while editing, the discount setters keep it
     * in step with DescontoValor.
     */
    @ORMField(FieldName = "percentual_desconto", Tipo = ORMField.BaseDadosFieldTipo.FLOAT, VirtualField = true)
    protected TrackableField<Float> DescontoPercentual;

    @ORMField(FieldName = "valor_acrescimo", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> AcrescimoValor;

    /**
     * Virtual like DescontoPercentual; it is filled by the percentual_acrescimo query expression
     * and kept in step with AcrescimoValor by the surcharge setters.
     */
    @ORMField(FieldName = "percentual_acrescimo", Tipo = ORMField.BaseDadosFieldTipo.FLOAT, VirtualField = true)
    protected TrackableField<Float> AcrescimoPercentual;

    @ORMField(FieldName = "valor_ipi", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> IPIValor;

    /**
     * Virtual; its query expression uses the same base as setIPIValor: gross total plus surcharge,
     * freight and insurance.
     */
    @ORMField(FieldName = "percentual_ipi", Tipo = ORMField.BaseDadosFieldTipo.FLOAT, VirtualField = true)
    protected TrackableField<Float> IPIPercentual;

    @ORMField(FieldName = "iva_percentual", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> IvaPercentual;

    @ORMField(FieldName = "subs_trib_base", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> STBase;

    @ORMField(FieldName = "subs_trib_valor", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> STValor;

    @ORMField(FieldName = "percentual_comissao", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> ComissaoPercentual;

    @ORMField(FieldName = "valor_comissao", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> ComissaoValor;

    @ORMField(FieldName = "percentual_icms", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> IcmsPercentual;

    @ORMField(FieldName = "valor_icms", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> IcmsValor;

    @ORMField(FieldName = "frete_valor", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> FreteValor;

    @ORMField(FieldName = "seguro_valor", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> SeguroValor;

    @ORMField(FieldName = "fcp_base", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> FCPBase;

    @ORMField(FieldName = "fcp_aliquota", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> FCPAliquota;

    @ORMField(FieldName = "fcp_valor", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> FCPValor;

    @ORMField(FieldName = "fcp_st_base", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> FCPSTBase;

    @ORMField(FieldName = "fcp_st_aliquota", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> FCPSTAliquota;

    @ORMField(FieldName = "fcp_st_valor", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> FCPSTValor;

    @ORMField(FieldName = "codigo_integracao", Tipo = ORMField.BaseDadosFieldTipo.STRING, Tamanho = 80, CodigoIntegracao = true)
    protected TrackableField<String> Codigo_Integracao;

    @ORMField(FieldName = "observacao", Tipo = ORMField.BaseDadosFieldTipo.STRING, Tamanho = 300)
    protected TrackableField<String> Observacao;

    @ORMField(FieldName = "tipo_desconto", Tipo = ORMField.BaseDadosFieldTipo.ENUM)
    protected TrackableField<TiposPedido.PedDescontoTipo> TipoDesconto;

    @ORMField(FieldName = "valor_flex", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> ValorFlex;

    @ORMField(FieldName = "fk_vendedor", Tipo = ORMField.BaseDadosFieldTipo.INTEGER, ForeignKey = true)
    protected TrackableField<CadastroLoockup> Vendedor;

    @ORMField(FieldName = "desc_auto_tipo", Tipo = ORMField.BaseDadosFieldTipo.ENUM)
    protected TrackableField<ParametrosTipos.PedidoDescontoTipo> DescontoAutoTipo;

    @ORMField(FieldName = "fk_desc_auto", Tipo = ORMField.BaseDadosFieldTipo.INTEGER, ForeignKey = true)
    protected TrackableField<PedidoDesconto> PedidoDescontoAuto;

    @ORMField(FieldName = "quantidade_conf_entrega", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> QuantidadeConfEntrega;

    /**
     * Has no ORMField annotation, so it is not persisted. Every product load resets it to null,
     * and getProdutoDescricao shows it only after a caller sets it.
     */
    protected TrackableField<Float> Estoque;

    protected TrackableField<Float> valorLiquido;

    /**
     * onCalculo
     */

    private ArrayList<onCalculoAutomatico> mCalculoListenerList = new ArrayList<>();

    /**
     * Conversão de Unidades
     */
    protected TrackableField<ProdutoConversao> PedidoItemConversao;

    /**
     * Quantity in the second unit. setProdutoConversao writes it from Quantidade and the factor;
     * setQuantidade2 writes it directly to drive the inverse conversion.
     */
    protected TrackableField<Float> Quantidade2;

    protected TrackableField<Float> ValorUnit2;

    /**
     * Reference unit price for the flex system, set from the product's sale price on each load.
     * ValorTotalReferencia holds this price times the quantity.
     */
    protected TrackableField<Float> ValorReferencia;

    protected TrackableField<Float> ValorTotalFlex;

    protected TrackableField<Float> ValorTotalReferencia;

    protected TrackableField<Float> PercentualDescontoFlex;

    protected TrackableField<Float> PercentualAcrescimoFlex;

    /**
     * When false, setQuantidade puts the previous value back after firing the change event and
     * skips Calculo.
     */
    private boolean mTrocarQuantidade = true;

    /**
     * Quantity before the current setQuantidade call. It is used both to revert the field and to
     * decide whether the customer discount must be reapplied.
     */
    private float mOldQuantidade = 0F;

    private Float mOldValorUnit;

    /**
     * Plays the same role for setUnitValor that mTrocarQuantidade plays for setQuantidade.
     */
    private boolean mTrocarValor = true;

    private boolean mIsKit = false;

    protected onNewProduto OnNewProduto = null;

    /**
     * Re-entry guard for Calculo. The percentage setters that Calculo calls invoke Calculo again,
     * and this flag makes those nested calls return at once instead of recursing.
     */
    Boolean OnCalculoRunnig = false;

    /**
     * Negociação Fatorada
     */
    private boolean mFazendoConversao = false;

    /**
     * True only while setCarregarProdutoByBarCode runs, so the not-found message labels the input
     * as a barcode rather than by the configured code type.
     */
    private boolean mCarregaProdutoBarCodeCamera = false;


    //region Construtores e Métodos Iniciais de Configuração

    public PedidoItem() {
        // Each tracked field gets a neutral default, so getters never meet a null TrackableField.
        // Lookup fields start as empty objects with id 0.
        Id = new TrackableField<Integer>(0);
        Fk_pedido = new TrackableField<Integer>(null);
        Produto = new TrackableField<ProdutoLoockup>(new ProdutoLoockup());
        Fk_codigo_barra = new TrackableField<Integer>(null);
        TabelaPreco = new TrackableField<melbeTec.model.produto.TabelaPreco>(new melbeTec.model.produto.TabelaPreco());
        Sequencia = new TrackableField<Integer>(0);
        Quantidade = new TrackableField<Float>(0F);
        UnitValor = new TrackableField<Float>(0F);
        DescontoValor = new TrackableField<Float>(0F);
        DescontoPercentual = new TrackableField<Float>(0F);
        AcrescimoValor = new TrackableField<Float>(0F);
        AcrescimoPercentual = new TrackableField<Float>(0F);
        IPIValor = new TrackableField<Float>(0F);
        IPIPercentual = new TrackableField<Float>(0F);
        IvaPercentual = new TrackableField<Float>(0F);
        STBase = new TrackableField<Float>(0F);
        STValor = new TrackableField<Float>(0F);
        ComissaoPercentual = new TrackableField<Float>(0F);
        ComissaoValor = new TrackableField<Float>(0F);
        IcmsPercentual = new TrackableField<Float>(0F);
        IcmsValor = new TrackableField<Float>(0F);
        FreteValor = new TrackableField<Float>(0F);
        SeguroValor = new TrackableField<Float>(0F);

        FCPBase = new TrackableField<Float>(0F);
        FCPAliquota = new TrackableField<Float>(0F);
        FCPValor = new TrackableField<Float>(0F);
        FCPSTBase = new TrackableField<Float>(0F);
        FCPSTAliquota = new TrackableField<Float>(0F);
        FCPSTValor = new TrackableField<Float>(0F);

        Codigo_Integracao = new TrackableField<String>(null);
        Observacao = new TrackableField<String>("");
        TipoDesconto = new TrackableField<TiposPedido.PedDescontoTipo>(TiposPedido.PedDescontoTipo.PEDDESC_NORMAL);
        ValorFlex = new TrackableField<Float>(0F);
        Vendedor = new TrackableField<CadastroLoockup>(new CadastroLoockup());
        DescontoAutoTipo = new TrackableField<ParametrosTipos.PedidoDescontoTipo>(ParametrosTipos.PedidoDescontoTipo.AcimaXDescontoY);
        PedidoDescontoAuto = new TrackableField<PedidoDesconto>(new PedidoDesconto());

        QuantidadeConfEntrega = new TrackableField<Float>(0F);
        Estoque = new TrackableField<Float>(null);
        valorLiquido = new TrackableField<Float>(0F);

        PedidoItemConversao = new TrackableField<ProdutoConversao>(new ProdutoConversao());
        Quantidade2 = new TrackableField<Float>(0F);
        ValorUnit2 = new TrackableField<Float>(0F);
        ValorReferencia = new TrackableField<Float>(0F);
        ValorTotalFlex = new TrackableField<Float>(0F);
        ValorTotalReferencia = new TrackableField<Float>(0F);
        PercentualDescontoFlex = new TrackableField<Float>(0F);
        PercentualAcrescimoFlex = new TrackableField<Float>(0F);

        //Quantidade inicial = 1
        Quantidade.set((float) 1);
    }

    /**
     * Same defaults as the no-argument constructor, but the given product, quantity and price are
     * then stored directly. The setters are bypassed, so no validation, Calculo or conversion
     * runs.
     */
    public PedidoItem(ProdutoLoockup produto, Float quantidade, Float unitValor) {
        Id = new TrackableField<Integer>(0);
        Fk_pedido = new TrackableField<Integer>(null);
        Produto = new TrackableField<ProdutoLoockup>(new ProdutoLoockup());
        Fk_codigo_barra = new TrackableField<Integer>(null);
        TabelaPreco = new TrackableField<melbeTec.model.produto.TabelaPreco>(new melbeTec.model.produto.TabelaPreco());
        Sequencia = new TrackableField<Integer>(0);
        Quantidade = new TrackableField<Float>(0F);
        UnitValor = new TrackableField<Float>(0F);
        DescontoValor = new TrackableField<Float>(0F);
        DescontoPercentual = new TrackableField<Float>(0F);
        AcrescimoValor = new TrackableField<Float>(0F);
        AcrescimoPercentual = new TrackableField<Float>(0F);
        IPIValor = new TrackableField<Float>(0F);
        IPIPercentual = new TrackableField<Float>(0F);
        IvaPercentual = new TrackableField<Float>(0F);
        STBase = new TrackableField<Float>(0F);
        STValor = new TrackableField<Float>(0F);
        ComissaoPercentual = new TrackableField<Float>(0F);
        ComissaoValor = new TrackableField<Float>(0F);
        IcmsPercentual = new TrackableField<Float>(0F);
        IcmsValor = new TrackableField<Float>(0F);
        FreteValor = new TrackableField<Float>(0F);
        SeguroValor = new TrackableField<Float>(0F);

        FCPBase = new TrackableField<Float>(0F);
        FCPAliquota = new TrackableField<Float>(0F);
        FCPValor = new TrackableField<Float>(0F);
        FCPSTBase = new TrackableField<Float>(0F);
        FCPSTAliquota = new TrackableField<Float>(0F);
        FCPSTValor = new TrackableField<Float>(0F);


        Codigo_Integracao = new TrackableField<String>(null);
        Observacao = new TrackableField<String>("");
        TipoDesconto = new TrackableField<TiposPedido.PedDescontoTipo>(TiposPedido.PedDescontoTipo.PEDDESC_NORMAL);
        ValorFlex = new TrackableField<Float>(0F);
        Vendedor = new TrackableField<CadastroLoockup>(new CadastroLoockup());
        DescontoAutoTipo = new TrackableField<ParametrosTipos.PedidoDescontoTipo>(ParametrosTipos.PedidoDescontoTipo.AcimaXDescontoY);
        PedidoDescontoAuto = new TrackableField<PedidoDesconto>(new PedidoDesconto());

        QuantidadeConfEntrega = new TrackableField<Float>(0F);
        Estoque = new TrackableField<Float>(null);
        valorLiquido = new TrackableField<Float>(0F);

        PedidoItemConversao = new TrackableField<ProdutoConversao>(new ProdutoConversao());
        Quantidade2 = new TrackableField<Float>(0F);
        ValorUnit2 = new TrackableField<Float>(0F);
        ValorReferencia = new TrackableField<Float>(0F);
        this.ValorTotalFlex = new TrackableField<Float>(0F);
        this.ValorTotalReferencia = new TrackableField<Float>(0F);
        this.PercentualDescontoFlex = new TrackableField<Float>(0F);
        this.PercentualAcrescimoFlex = new TrackableField<Float>(0F);
        Produto.set(produto);
        Quantidade.set(quantidade.floatValue());
        UnitValor.set(unitValor.floatValue());
    }

    /**
     * Same as the previous constructor, and also keeps the grade dialog listener that barcode and
     * reference lookups use after a failure.
     */
    public PedidoItem(ProdutoLoockup produto, Float quantidade, Float unitValor, IProdutoGradeListener produtoGradeDialogListener) {
        Id = new TrackableField<Integer>(0);
        Fk_pedido = new TrackableField<Integer>(null);
        Produto = new TrackableField<ProdutoLoockup>(new ProdutoLoockup());
        Fk_codigo_barra = new TrackableField<Integer>(null);
        TabelaPreco = new TrackableField<melbeTec.model.produto.TabelaPreco>(new melbeTec.model.produto.TabelaPreco());
        Sequencia = new TrackableField<Integer>(0);
        Quantidade = new TrackableField<Float>(0F);
        UnitValor = new TrackableField<Float>(0F);
        DescontoValor = new TrackableField<Float>(0F);
        DescontoPercentual = new TrackableField<Float>(0F);
        AcrescimoValor = new TrackableField<Float>(0F);
        AcrescimoPercentual = new TrackableField<Float>(0F);
        IPIValor = new TrackableField<Float>(0F);
        IPIPercentual = new TrackableField<Float>(0F);
        IvaPercentual = new TrackableField<Float>(0F);
        STBase = new TrackableField<Float>(0F);
        STValor = new TrackableField<Float>(0F);
        ComissaoPercentual = new TrackableField<Float>(0F);
        ComissaoValor = new TrackableField<Float>(0F);
        IcmsPercentual = new TrackableField<Float>(0F);
        IcmsValor = new TrackableField<Float>(0F);
        FreteValor = new TrackableField<Float>(0F);
        SeguroValor = new TrackableField<Float>(0F);

        FCPBase = new TrackableField<Float>(0F);
        FCPAliquota = new TrackableField<Float>(0F);
        FCPValor = new TrackableField<Float>(0F);
        FCPSTBase = new TrackableField<Float>(0F);
        FCPSTAliquota = new TrackableField<Float>(0F);
        FCPSTValor = new TrackableField<Float>(0F);


        Codigo_Integracao = new TrackableField<String>(null);
        Observacao = new TrackableField<String>("");
        TipoDesconto = new TrackableField<TiposPedido.PedDescontoTipo>(TiposPedido.PedDescontoTipo.PEDDESC_NORMAL);
        ValorFlex = new TrackableField<Float>(0F);
        Vendedor = new TrackableField<CadastroLoockup>(new CadastroLoockup());
        DescontoAutoTipo = new TrackableField<ParametrosTipos.PedidoDescontoTipo>(ParametrosTipos.PedidoDescontoTipo.AcimaXDescontoY);
        PedidoDescontoAuto = new TrackableField<PedidoDesconto>(new PedidoDesconto());

        QuantidadeConfEntrega = new TrackableField<Float>(0F);
        Estoque = new TrackableField<Float>(null);
        valorLiquido = new TrackableField<Float>(0F);

        PedidoItemConversao = new TrackableField<ProdutoConversao>(new ProdutoConversao());
        Quantidade2 = new TrackableField<Float>(0F);
        ValorUnit2 = new TrackableField<Float>(0F);
        ValorReferencia = new TrackableField<Float>(0F);
        this.ValorTotalFlex = new TrackableField<Float>(0F);
        this.ValorTotalReferencia = new TrackableField<Float>(0F);
        this.PercentualDescontoFlex = new TrackableField<Float>(0F);
        this.PercentualAcrescimoFlex = new TrackableField<Float>(0F);
        Produto.set(produto);
        Quantidade.set(quantidade.floatValue());
        UnitValor.set(unitValor.floatValue());
        mProdutoGradeDialogListener = produtoGradeDialogListener;
    }

    public void setPedido(IPedidoListener pedido) {
        // Setting the order listener immediately applies the customer discount if the
        // configuration asks for it. Any failure there is printed and not passed on.
        mPedidoListener = pedido;

        try {
            setDescontoCliente();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setpesquisaProduto(IProdutoPesquisaListener produtoPesquisa) {
        this.mProdutoPesquisaListener = produtoPesquisa;
    }

    /**
     * @return prod Conversao
     */
    public String getProdutoConversao() {
        if (Produto.get() == null) {
            return "";
        }
        // Prefers the sigla of the item's own conversion. When that sigla is empty, it falls back
        // to the product's second unit.
        return (PedidoItemConversao.get().getProdutoUnidade().getSigla().equals("") ? Produto.get().getProdutoUnidade2().getSigla() : PedidoItemConversao.get().getProdutoUnidade().getSigla());
    }

    @Override
    public void SetDefault() {
        super.SetDefault();

        // With the flex system enabled, new items start with the flex discount type.
        if (Parametros.getInstace().getUtilizaSistemaFlex()) {
            setTipoDesconto(TiposPedido.PedDescontoTipo.PEDDESC_FLEX);
        }

        try {
            // Clears the item's conversion by loading id 0, the same step setProdutoConversao uses
            // when no conversion is chosen.
            PedidoItemConversao.get().LoadDB(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @return Quantidade 2 Conversao de Unidades
     */
    public Float getQuantidade2() {
        return Quantidade2.get();
    }

    /**
     * @param quantidade Quantidade 2 Conversao de Unidades
     */
    public void setQuantidade2(Float quantidade) throws Exception {
        Quantidade2.get().equals(quantidade);
        Quantidade2.set(quantidade);
        // Inverse mode recomputes Quantidade as Quantidade2 times fatorConversao, e.g. 2 × 12 =
        // 24. The field is written directly, so no Calculo or change event follows.
        setProdutoConversao(PedidoItemConversao.get().getId(), true);
    }

    /**
     * @return Tipo Desconto
     */
    public TiposPedido.PedDescontoTipo getTipoDesconto() {
        return TipoDesconto.get();
    }

    /**
     * @param tipoDesconto Tipo desconto flex
     */
    public void setTipoDesconto(TiposPedido.PedDescontoTipo tipoDesconto) {
        TipoDesconto.set(tipoDesconto);
        fieldOnChange("tipo_desconto", TipoDesconto.get());
    }

    public Integer getTipoDescontoInteger() {
        return TipoDesconto.get().ordinal();
    }

    /**
     * Setar Tipo desconto
     *
     * @param ordinal indece
     */
    public void setTipoDescontoInteger(Integer ordinal) {
        // The ordinal indexes PedDescontoTipo.values(). An ordinal outside that range throws
        // ArrayIndexOutOfBoundsException, and null throws NullPointerException on unboxing.
        TipoDesconto.set(TiposPedido.PedDescontoTipo.values()[ordinal]);
        fieldOnChange("tipo_desconto", TipoDesconto.get());
    }

    /**
     * Setar Valor unitário 2
     *
     * @param valorUnitario valor unitário na unidade 2
     * @throws Exception erro
     */
    public void setValorUnit2(Float valorUnitario) throws Exception {
        ValorUnit2.set(valorUnitario);
        // Inverse mode derives UnitValor from ValorUnit2. It divides by fator for MULTIPLICACAO
        // and multiplies for DIVISAO, e.g. 30 / 12 = 2.5. The value is written directly, without
        // Calculo.
        setProdutoConversao(PedidoItemConversao.get().getId(), true);
    }

    /**
     * Obtendo valor unitário 2
     *
     * @return valor unitário na unidade 2
     */
    public Float getValorUnit2() {
        return ValorUnit2.get();
    }


    //region Listeners

    public onNewProduto getOnNewProduto() {
        return OnNewProduto;
    }

    public void setOnNewProduto(onNewProduto onNewProduto) {
        OnNewProduto = onNewProduto;
    }

    /**
     * Adds a listener rather than replacing one, so calling it twice registers two listeners.
     */
    @Deprecated
    public void setOnCalculo(onCalculoAutomatico onCalculo) {
        addOnCalculoListener(onCalculo);
    }

    public void addOnCalculoListener(onCalculoAutomatico listener) {
        mCalculoListenerList.add(listener);
    }

    protected void Calculo() throws Exception {
        // Returns early when a pass is already running or the item is not BROWSING. Loading from
        // the database and other states therefore never trigger recalculation or listener
        // callbacks.
        if (OnCalculoRunnig || getState() != BaseCadastroState.BROWSING) {
            return;
        }
        try {
            // Set before the setter calls below so that their own Calculo calls return at once.
            // The finally block clears it even when a setter throws, for example when
            // ValidaDesconto rejects the discount.
            OnCalculoRunnig = true;
            //Recalcula os valores a partir dos percentuais atuais
            setAcrescimoPercentual(getAcrescimoPercentual());
            // Order matters. Surcharge comes first because the IPI base includes it, and discount
            // comes before commission because the commission base is gross plus surcharge minus
            // discount. Each setter re-derives its value from the stored percentage and the
            // current gross total: if quantity goes from 3 to 4 at unit price 10, a 20% discount
            // goes from 6 to 8.
            setDescontoPercentual(getDescontoPercentual());
            setIPIPercentual(getIPIPercentual());
            setComissaoPercentual(getComissaoPercentual());
            // Listeners run while the guard is still set, so a listener that changes a value on
            // this item does not start another pass.
            afterCalculo();
        } finally {
            OnCalculoRunnig = false;
        }
    }

    public void afterCalculo() {
        // Null entries are skipped; the others are called in the order they were registered.
        for (int i = 0; i < mCalculoListenerList.size(); i++) {
            if (mCalculoListenerList.get(i) != null) {
                mCalculoListenerList.get(i).onCalculo(this);
            }
        }
    }

    //endregion


    /**
     * @return Chave primária
     */
    public Integer getId() {
        return Id.get();
    }

    /**
     * @param id valor do id
     */
    public void setId(Integer id) {
        Id.set(id);
        // Reports the change under the column name _id, as the other persisted setters do with
        // their own column names.
        fieldOnChange("_id", Id.get());
    }

    /**
     * Setar form Produto Grade Dialog Listener
     *
     * @param produtoGradeDialogListener listener
     */
    public void setProdutoGradeDialogListener(IProdutoGradeListener produtoGradeDialogListener) {
        mProdutoGradeDialogListener = produtoGradeDialogListener;
    }

    /**
     * @return chave primaria Pedido
     */
    public Integer getFk_pedidoInteger() {
        return Fk_pedido.get();
    }

    /**
     * @param fk_pedido setar chave primaria pedido
     */
    public void setFk_pedidoInteger(Integer fk_pedido) {
        Fk_pedido.set(fk_pedido);
    }

    /**
     * @return lookup produto
     */
    public ProdutoLoockup getProduto() {
        // A product id of 0 means nothing has been loaded, which callers see as null.
        if (Produto.get().getId() == 0) {
            return null;
        }
        return Produto.get();
    }

    /**
     * @return id produto
     */
    public Integer getProdutoInteger() {
        if (Produto.get().getId() == 0) {
            return null;
        }
        return Produto.get().getId();
    }

    /**
     * @return Produto descrição
     */
    public String getProdutoDescricao() {
        if (Produto.get().getId() == 0) {
            return null;
        } else {
            if (getEstoque() != null) {
                // The stock prefix shows only after a caller sets Estoque, because every product
                // load resets it. The quantity uses the configured quantity mask, and both
                // branches append getConversaoInfo.
                return "[" + ApplicationContext.get().getString(R.string.Estoque).toUpperCase() + ":" + Formatadores.getInstance().formataMoeda(getEstoque(), Parametros.getInstace().getCasasDecimaisQuantidadeMask()) + "] - " + Produto.get().getDescricao() + getConversaoInfo();
            } else {
                return Produto.get().getDescricao() + getConversaoInfo();
            }
        }
    }

    /**
     * @return produto referencia
     */
    public String getProdutoReferencia() {
        if (Produto.get().getId() == 0) {
            return null;
        } else {
            return Produto.get().getReferencia();
        }
    }

    /**
     * Produto Descricao
     *
     * Projeto Conversão de Unidades
     *
     * @return Conversao de Unidades
     */
    public String getConversaoInfo() {
        // Builds a suffix that describes the unit conversion. In entry modes MOD1 and MOD2 the
        // factors come from the item's own conversion when one is selected, otherwise from the
        // product. Any other mode returns an empty string. The price shown is fatorConversao times
        // the unit price, e.g. 12 × 2.50 gives 30.00, formatted as currency.
        Float fator;
        String sigla;
        Float fatorConversao;
        Produto.TipoFatorConversao  operacao;

        switch (Parametros.getInstace().getVendaModeloDigitacao()) {
            case DIGITACAO_MOD1:
                if (!PedidoItemConversao.get().getId().equals(0)){
                    fator = PedidoItemConversao.get().getFator();
                    fatorConversao = PedidoItemConversao.get().getFatorConversao();
                    operacao = PedidoItemConversao.get().getOperacao();
                    sigla = PedidoItemConversao.get().getProdutoUnidade().getSigla();
                }
                else
                {
                    if(Quantidade.get()>0 && !PedidoItemConversao.get().getId().equals(0)) {
                        switch (PedidoItemConversao.get().getOperacao()) {
                            case MULTIPLICACAO:
                                Quantidade2.set(Quantidade.get() * PedidoItemConversao.get().getFator());
                                break;
                            case DIVISAO:
                                Quantidade2.set(Quantidade.get() / PedidoItemConversao.get().getFator());
                                break;
                        }
                    }
                    //Fatorando conversão do Produto
                    fator = Produto.get().getFatorConvesaoSemCalculo();
                    fatorConversao = Produto.get().getFatorConversao();
                    operacao = Produto.get().getFatorConversaoTipo();
                    sigla = Produto.get().getProdutoUnidade2Sigla();
                }

                // A product without a second unit sigla gets a single space instead of the
                // bracketed description.
                if (Produto.get().getProdutoUnidade2Sigla() != null) {
                    return " (" + Produto.get().getProdutoUnidadeSigla() + " " + operacao.toString() + " " + fator + " = " + sigla + " R$ : " + Formatadores.getInstance().formataMoeda(fatorConversao * getUnitValor()) + "  )";
                } else {
                    return " ";
                }
            case DIGITACAO_MOD2:
                if (!PedidoItemConversao.get().getId().equals(0)){
                    fator = PedidoItemConversao.get().getFator();
                    fatorConversao = PedidoItemConversao.get().getFatorConversao();
                    operacao = PedidoItemConversao.get().getOperacao();
                    sigla = PedidoItemConversao.get().getProdutoUnidade().getSigla();
                }
                else
                {
                    if(Quantidade.get()>0 && !PedidoItemConversao.get().getId().equals(0)) {
                        switch (PedidoItemConversao.get().getOperacao()) {
                            case MULTIPLICACAO:
                                Quantidade2.set(Quantidade.get() * PedidoItemConversao.get().getFator());
                                break;
                            case DIVISAO:
                                Quantidade2.set(Quantidade.get() / PedidoItemConversao.get().getFator());
                                break;
                        }
                    }
                    //Fatorando conversão do Produto
                    fator = Produto.get().getFatorConvesaoSemCalculo();
                    fatorConversao = Produto.get().getFatorConversao();
                    operacao = Produto.get().getFatorConversaoTipo();
                    sigla = Produto.get().getProdutoUnidade2Sigla();
                }
                if (Produto.get().getProdutoUnidade2Sigla() != null) {
                    return " (" + Produto.get().getProdutoUnidadeSigla() + " " + operacao.toString() + " " + fator + " = " + sigla + " R$ : " + Formatadores.getInstance().formataMoeda(fatorConversao * getUnitValor()) + "  )";
                } else {
                    return " ";
                }
                default :
                return "";
        }
    }


    /**
     * @return produto
     */
    public String getProdutoCodigoBarra() {
        if (Produto.get().getId() == 0) {
            return null;
        } else {
            return Produto.get().getCodigoBarra();
        }
    }

    /**
     * @return Ref. Produto
     */
    public String getProdutoCodigoReferencia() {
        if (Produto.get().getId() == 0) {
            return null;
        } else {
            return Produto.get().getReferencia();
        }
    }

    /**
     * @return Produto unidade
     */
    public String getProdutoUnidade() {
        return Produto.get().getProdutoUnidadeSigla();
    }

    /**
     * Setar Produto
     *
     * @param idProduto values
     */
    public void setProdutoInteger(Integer idProduto) throws Exception {
        // Lookups only run while BROWSING; in any other state the call is silently ignored.
        if (getState() != BaseCadastroState.BROWSING) {
            return;
        }
        try {
            // Entering the id that is already loaded does nothing, so a price, quantity or
            // discount already edited is kept.
            if (getProdutoInteger() != null) {
                if (getProdutoInteger().equals(idProduto)) {
                    return;
                }
            }
            carregarProduto(idProduto, null, null, TabelaPreco.get().getId(), null, getState());
            if (Produto.get().getValorVenda() != null) {
                // The catalogue sale price becomes both the unit price and the flex reference
                // price.
                setUnitValor(Produto.get().getValorVenda());
                setValorReferencia(Produto.get().getValorVenda());
            }
            //permitir meia caixa
            if (Parametros.getInstace().getPermiteMeiaCaixa() == ParametrosTipos.PermiteMeiaCaixaTipo.NAO) {
                if (Produto.get().getProdutoUnidade2() != null) {
                    if (Produto.get().getFatorConversao() != 0) {
                        // When partial boxes are not allowed, the starting quantity becomes the
                        // largest multiple of the factor that is not above 1. If that multiple is
                        // 0, the factor itself is used. Factor 0.3 gives floor(3.33) × 0.3 = 0.9;
                        // factor 6 gives 0, so the quantity becomes 6.
                        float novaquantidade = (float) (Math.floor((float) 1 / Produto.get().getFatorConversao()) * Produto.get().getFatorConversao());
                        setQuantidade(novaquantidade == 0F ? Produto.get().getFatorConversao() : novaquantidade);
                    }
                }
            }
            // This call re-enters setFk_codigo_barraInteger, which returns at once because the id
            // equals the barcode id already on the loaded product.
            setFk_codigo_barraInteger(Produto.get().getCodigoBarraID());
            if (getTabelaPrecoInteger() == null) {
                // Only fills the price table when none is set, so a table chosen earlier survives
                // a product change.
                setTabelaPrecoInteger(Parametros.getInstace().getTabelaPrecoPadraoInteger());
            }
            // Clears stock so that getProdutoDescricao does not show the previous product's stock.
            setEstoque(null);
            if (OnNewProduto != null) {
                // NovoProduto runs last, after price, quantity and table are in place.
                OnNewProduto.NovoProduto(this);
            }
        } catch (Exception erro) {
            Log.e("PedidoItem", "LoadProduto", erro);
            // In LOADING the error is only logged. In any other state, observers are told the
            // product and barcode ids that are actually loaded, and then the error is rethrown.
            if (getState() != BaseCadastroState.LOADING) {
                fieldOnChange("fk_produto", Produto.get().getId());
                fieldOnChange("fk_codigo_barra", Produto.get().getCodigoBarraID());
                throw erro;
            }
        }
        // The success path reports both columns, because one load changes the product and its
        // barcode together.
        fieldOnChange("fk_produto", Produto.get().getId());
        fieldOnChange("fk_codigo_barra", Produto.get().getCodigoBarraID());
    }

    public void carregarProduto(Integer id, String codigo, String codbarra, Integer tabPreco, Integer tabPreco2, BaseCadastroState state) throws Exception {
        // Loads by id with the item's current price table and state. A lookup that finds nothing
        // raises a not-found resource error whose detail names the configured code type and the
        // id.
        if (!Produto.get().CarregarProduto(id, null, null, TabelaPreco.get().getId(), null, getState())) {
            throw new ExceptionRes(R.string.produto_nao_encontrado, "\n" + getTextoTipoDigitacao() + " : " + id);
        }
    }

    /**
     * Setar codigo de barras produto
     *
     * @param codigoBarra codigo barra
     */
    public void setProdutoCodigoBarra(String codigoBarra, Boolean abreDialog) throws Exception {
        if (getState() != BaseCadastroState.BROWSING) {
            return;
        }
        try {
            // A case-insensitive match with the loaded barcode ends the call. A blank code when no
            // product is loaded also ends it, without an error.
            if (getProdutoCodigoBarra() != null) {
                if (getProdutoCodigoBarra().equalsIgnoreCase(codigoBarra)) {
                    return;
                }
            } else if (getProdutoCodigoBarra() == null && codigoBarra.trim().equalsIgnoreCase("")) {
                return;
            }

            if (!Produto.get().CarregarProduto(null, codigoBarra, null, TabelaPreco.get().getId(), null, getState())) {
                // The message labels the input "CodBarras" during a camera scan and by the
                // configured code type otherwise.
                throw new ExceptionRes(R.string.produto_nao_encontrado, "\n" + (mCarregaProdutoBarCodeCamera ? "CodBarras" : getTextoTipoDigitacao()) + " : " + codigoBarra);
            }
            if (Produto.get().getValorVenda() != null) {
                setUnitValor(Produto.get().getValorVenda());
                setValorReferencia(Produto.get().getValorVenda());
            }
            //Meia caixa
            if (Parametros.getInstace().getPermiteMeiaCaixa() == ParametrosTipos.PermiteMeiaCaixaTipo.NAO) {
                if (Produto.get().getProdutoUnidade2() != null) {
                    if (Produto.get().getFatorConversao() != 0) {
                        float novaquantidade = (float) (Math.floor((float) 1 / Produto.get().getFatorConversao()) * Produto.get().getFatorConversao());
                        setQuantidade(novaquantidade == 0F ? Produto.get().getFatorConversao() : novaquantidade);
                    }
                }
            }
            //Peso da balança
            if (Produto.get().getPesoBalanca() != null) {
                // A scale weight carried by the product overrides the box-rounded quantity set
                // just above.
                setQuantidade(Produto.get().getPesoBalanca());
            }
            setFk_codigo_barraInteger(Produto.get().getCodigoBarraID());

            if (getTabelaPrecoInteger() == null) {
                setTabelaPrecoInteger(Parametros.getInstace().getTabelaPrecoPadraoInteger());
            }
            setEstoque(null);
            if (OnNewProduto != null) {
                OnNewProduto.NovoProduto(this);
            }
        } catch (Exception CodBarras) {
            // With a grade listener and abreDialog, the grade dialog is tried first. Handling
            // continues only if the dialog returns false, and in LOADING nothing further happens.
            // A ProdutoMateriaPrimaException is rethrown. Otherwise the search listener opens if
            // dialogs are allowed and the string FuncoesUteis.SomenteLetras returns for the code
            // has at least 4 characters. Every other case rethrows.
            if (mProdutoGradeDialogListener != null && abreDialog) {
                Log.e("PedidoItem", "LoadProduto", CodBarras);
                if (getState() != BaseCadastroState.LOADING) {
                    // A true result means the dialog handled the code. The error is dropped and
                    // control goes on to the final notifications.
                    if (mProdutoGradeDialogListener != null && !mProdutoGradeDialogListener.showDialogProdutoGrade(codigoBarra)) {
                        fieldOnChange("fk_produto", Produto.get().getId());
                        fieldOnChange("fk_codigo_barra", Produto.get().getCodigoBarraID());
                        if (CodBarras instanceof ProdutoMateriaPrimaException) {
                            throw CodBarras;
                        } else if (mProdutoPesquisaListener != null && abreDialog) {
                            //Filtrando quantidade minima
                            String retorno = FuncoesUteis.SomenteLetras(codigoBarra);
                            // If that result has fewer than 4 characters, the original error is
                            // rethrown instead of opening a search.
                            if (retorno.length() < 4) {
                                throw CodBarras;
                            }
                            mProdutoPesquisaListener.pesquisarProduto();

                        } else {
                            throw CodBarras;
                        }
                    }
                }
            } else {
                Log.e("PedidoItem", "LoadProduto", CodBarras);
                if (getState() != BaseCadastroState.LOADING) {
                    fieldOnChange("fk_produto", Produto.get().getId());
                    fieldOnChange("fk_codigo_barra", Produto.get().getCodigoBarraID());
                    if (CodBarras instanceof ProdutoMateriaPrimaException) {
                        throw CodBarras;
                    } else if (mProdutoPesquisaListener != null && abreDialog) {
                        //Filtrando quantidade minima
                        String retorno = FuncoesUteis.SomenteLetras(codigoBarra);
                        if (retorno.length() < 4) {
                            throw CodBarras;
                        }
                        mProdutoPesquisaListener.pesquisarProduto();

                    } else {
                        throw CodBarras;
                    }
                }
            }

        }
        // Reached after success, or after a failure handled by the dialog or the search. Observers
        // then receive the ids currently held by the lookup.
        fieldOnChange("fk_produto", Produto.get().getId());
        fieldOnChange("fk_codigo_barra", Produto.get().getCodigoBarraID());
    }

/**
 * Label used in not-found messages, taken from the configured product code type. An unrecognised
 * type gives an empty label.
 */
private  String getTextoTipoDigitacao(){
    switch (Parametros.getInstace().getProdutoCodigoTipos()) {
        case CODIGO_BARRA:
            return "Código de barras";
        case REFERENCIA:
            return "Ref." ;
        case ID:
            return "ID" ;
        case CODIGO_BARRA_REFERENCIA:
            return "Cod. Barras / Ref." ;
        case REFERENCIA_CODIGO_BARRA:
            return "Ref. / Cod. Barras" ;
            default :
                return "";
    }
}
    /**
     * Setar Ref. produto
     *
     * @param refProd Ref. Produto
     */
    public void setProdutoCodigoReferencia(String refProd, Boolean abreDialog) throws Exception {

        if (getState() != BaseCadastroState.BROWSING) {
            return;
        }
        try {
            // Same early exits as the barcode path, compared against the loaded reference.
            if (getProdutoCodigoReferencia() != null) {
                if (getProdutoCodigoReferencia().equalsIgnoreCase(refProd)) {
                    return;
                }
            } else if (getProdutoCodigoReferencia() == null && refProd.trim().equalsIgnoreCase("")) {
                return;
            }

            // The reference goes in the third lookup argument.
            if (!Produto.get().CarregarProduto(null, null, refProd, TabelaPreco.get().getId(), null, getState())) {
                throw new ExceptionRes(R.string.produto_nao_encontrado, "\n" + getTextoTipoDigitacao() + " : "  + refProd);
            }
            if (Produto.get().getValorVenda() != null) {
                setUnitValor(Produto.get().getValorVenda());
                setValorReferencia(Produto.get().getValorVenda());
            }
            //permitir meia caixa
            if (Parametros.getInstace().getPermiteMeiaCaixa() == ParametrosTipos.PermiteMeiaCaixaTipo.NAO) {
                if (Produto.get().getProdutoUnidade2() != null) {
                    if (Produto.get().getFatorConversao() != 0) {
                        float novaquantidade = (float) (Math.floor((float) 1 / Produto.get().getFatorConversao()) * Produto.get().getFatorConversao());
                        setQuantidade(novaquantidade == 0F ? Produto.get().getFatorConversao() : novaquantidade);
                    }
                }
            }
            // Unlike the barcode path, no scale weight is applied here.
            setFk_codigo_barraInteger(Produto.get().getCodigoBarraID());
            if (getTabelaPrecoInteger() == null) {
                setTabelaPrecoInteger(Parametros.getInstace().getTabelaPrecoPadraoInteger());
            }
            setEstoque(null);

            if (OnNewProduto != null) {
                OnNewProduto.NovoProduto(this);
            }
        } catch (Exception Referencia) {
            // Same failure handling as setProdutoCodigoBarra, except that the catch does not fire
            // field changes itself. They fire only at the end, when the error was handled.
            if (mProdutoGradeDialogListener != null && abreDialog) {
                Log.e("PedidoItem", "LoadProduto", Referencia);
                if (getState() != BaseCadastroState.LOADING) {
                    if (mProdutoGradeDialogListener != null && !mProdutoGradeDialogListener.showDialogProdutoGrade(refProd)) {
                        if (Referencia instanceof ProdutoMateriaPrimaException) {
                            throw Referencia;
                        } else if (mProdutoPesquisaListener != null && abreDialog) {
                            //Filtrando quantidade minima
                            String retorno = FuncoesUteis.SomenteLetras(refProd);
                            if (retorno.length() < 4) {
                                throw Referencia;
                            }
                            mProdutoPesquisaListener.pesquisarProduto();
                        } else {
                            throw Referencia;
                        }
                    }
                }
            } else {
                Log.e("PedidoItem", "LoadProduto", Referencia);
                if (getState() != BaseCadastroState.LOADING) {
                    if (Referencia instanceof ProdutoMateriaPrimaException) {
                        throw Referencia;
                    } else if (mProdutoPesquisaListener != null && abreDialog) {
                        //Filtrando quantidade minima
                        String retorno = FuncoesUteis.SomenteLetras(refProd);
                        if (retorno.length() < 4) {
                            throw Referencia;
                        }
                        mProdutoPesquisaListener.pesquisarProduto();
                    } else {
                        throw Referencia;
                    }
                }
            }
        }
        fieldOnChange("fk_produto", Produto.get().getId());
        fieldOnChange("fk_codigo_barra", Produto.get().getCodigoBarraID());
    }

    /**
     * @return id do produto
     */
    public String getProdutoString() {
        if (Produto.get().getId() == 0) {
            return null;
        } else {
            return Produto.get().getId().toString();
        }
    }

    /**
     * @param produto set produt String
     */
    public void setProdutoString(String produto) throws Exception {

        try {
            // An empty string is ignored. A non-numeric string makes Integer.valueOf throw
            // NumberFormatException, which is caught below and rethrown outside LOADING.
            if (!produto.equals("")) {
                setProdutoInteger(Integer.valueOf(produto));
            }
        } catch (Exception erro) {
            Log.e("PedidoItem", "LoadProduto", erro);
            if (getState() != BaseCadastroState.LOADING) {
                fieldOnChange("fk_produto", Produto.get().getId());
                fieldOnChange("fk_codigo_barra", Produto.get().getCodigoBarraID());
                throw erro;
            }
        }
    }

    public boolean setCarregarProdutoByBarCode(String codigoBarra) throws Exception {
        if (codigoBarra.equals("")) {
            return false;
        } else {
            try {
                // The flag affects only the message label. It is reset in finally even when the
                // lookup throws, and dialogs are enabled for this call.
                mCarregaProdutoBarCodeCamera = true;
                setProdutoCodigoBarra(codigoBarra, true);
            } finally {
                mCarregaProdutoBarCodeCamera = false;
            }
            // Success means a nonzero product id ends up loaded. An unchanged product, or one left
            // in place after a handled failure, also returns true.
            if (getProdutoInteger() != null) {
                if (getProdutoInteger() != 0) {
                    return true;
                }
            }
            return false;
        }
    }


    /**
     * @param valor values
     * @return Boolen produto por tipo
     */
    public boolean setCarregarProdutoByType(String valor) throws Exception {
        if (valor == null) {
            return false;
        }
        if (valor.equals("")) {
            return false;
        } else {
            // Dispatches on the configured code type. The two combined types try one kind of
            // lookup without dialogs and fall back to the other with dialogs.
            switch (Parametros.getInstace().getProdutoCodigoTipos()) {
                case CODIGO_BARRA:
                    setProdutoCodigoBarra(valor, true);
                    break;
                case REFERENCIA:
                    setProdutoCodigoReferencia(valor, true);
                    break;
                case ID:
                    Integer val = 0;
                    try {
                        val = Integer.valueOf(valor);
                    } catch (Exception exceptionRes) {
                        // Any value Integer.valueOf cannot parse, such as letters or a number past
                        // Integer.MAX_VALUE, is reported with the id-too-large message.
                        throw new ExceptionRes(R.string.valor_maior_permitido_campos_id);
                    }
                    setProdutoInteger(val);
                    break;
                case CODIGO_BARRA_REFERENCIA:
                    setProdutoCodigoBarraReferencia(valor);
                    break;
                case REFERENCIA_CODIGO_BARRA:
                    setProdutoReferenciaCodigoBarra(valor);
                    break;
            }
            if (getProdutoInteger() != null) {
                if (getProdutoInteger() != 0) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * @return Produto por string
     */
    public String getCarregarProdutoByType() {
        switch (Parametros.getInstace().getProdutoCodigoTipos()) {

            case CODIGO_BARRA:
                return getProdutoCodigoBarra();
            case REFERENCIA:
                return getProdutoCodigoReferencia();
            case ID:
                // Each combined type shows the code it tries first.
                return getProdutoInteger() == null ? null : getProdutoInteger().toString();
            case CODIGO_BARRA_REFERENCIA:
                return getProdutoCodigoBarra();
            case REFERENCIA_CODIGO_BARRA:
                return getProdutoCodigoReferencia();
            default:
                return null;
        }
    }

    public void setProdutoReferenciaCodigoBarra(String valor) throws Exception {
        try {
            // With abreDialog false, every failure is rethrown outside LOADING, and that is what
            // lets this catch fall back to a barcode lookup with dialogs. The first error is
            // discarded.
            setProdutoCodigoReferencia(valor, false);
        } catch (Exception ex) {
            setProdutoCodigoBarra(valor, true);
        }

    }

    public void setProdutoCodigoBarraReferencia(String valor) throws Exception {
        try {
            // Mirror of setProdutoReferenciaCodigoBarra: barcode first without dialogs, then
            // reference with dialogs.
            setProdutoCodigoBarra(valor, false);
        } catch (Exception ex) {
            setProdutoCodigoReferencia(valor, true);
        }

    }

    /**
     * @return Codigo Barras ID
     */
    public Integer getFk_codigo_barraInteger() {
        // Returns the barcode id of the loaded product, not the stored Fk_codigo_barra field.
        return Produto.get().getCodigoBarraID();
    }

    /**
     * @param fk_codigo_barra set codigo barras ID
     */
    public void setFk_codigo_barraInteger(Integer fk_codigo_barra) throws Exception {
        // A matching id means there is nothing to load; a null current id always goes on to the
        // lookup.
        if (getFk_codigo_barraInteger() != null) {
            if (getFk_codigo_barraInteger().equals(fk_codigo_barra)) {
                return;
            }
        }
        try {
            // The fifth argument loads by barcode id, using the current price table.
            if (!Produto.get().CarregarProduto(null, null, null, TabelaPreco.get().getId(), fk_codigo_barra, getState())) {
                throw new ExceptionRes(R.string.produto_nao_encontrado);
            }
            // Price and default table are applied only while BROWSING, so rows being loaded keep
            // their stored values.
            if (getState() == BaseCadastroState.BROWSING) {
                if (Produto.get().getValorVenda() != null) {
                    setUnitValor(Produto.get().getValorVenda());
                    setValorReferencia(Produto.get().getValorVenda());
                }
                // Returns at the guard above, since the id now matches the product just loaded.
                setFk_codigo_barraInteger(Produto.get().getCodigoBarraID());
                if (getTabelaPrecoInteger() == null) {
                    setTabelaPrecoInteger(Parametros.getInstace().getTabelaPrecoPadraoInteger());
                }
            }
        } catch (Exception erro) {
            Log.e("PedidoItem", "LoadProduto - " + getId() + ":" + fk_codigo_barra, erro);
            if (getState() != BaseCadastroState.LOADING) {
                fieldOnChange("fk_produto", Produto.get().getId());
                fieldOnChange("fk_codigo_barra", Produto.get().getCodigoBarraID());
                throw erro;
            }
        }
        fieldOnChange("fk_produto", Produto.get().getId());
        fieldOnChange("fk_codigo_barra", Produto.get().getCodigoBarraID());
    }

    /**
     * @return lookup TabelaPreco
     */
    public melbeTec.model.produto.TabelaPreco getTabelaPreco() {
        return TabelaPreco.get();
    }

    /**
     * @return Id tabela preco
     */
    public Integer getTabelaPrecoInteger() {
        // Id 0 means no table. The product loaders fill the default table while this returns null.
        if (TabelaPreco.get().getId() == 0) {
            return null;
        }
        return TabelaPreco.get().getId();
    }

    /**
     * @param id Id tabela preco
     */
    public void setTabelaPrecoInteger(Integer id) {
        try {
            // Load failures are only logged; the change event still fires with whatever id the
            // lookup now holds.
            TabelaPreco.get().LoadDB(id);
        } catch (Exception erro) {
            Log.e("PedidoItem", "LoadTabelaPreco", erro);
        }
        fieldOnChange("fk_tabela_preco", TabelaPreco.get().getId());
    }

    /**
     * @return desc tabela preco
     */
    public String getTabelaPrecoDescricao() {
        if (TabelaPreco.get().getId() == 0) {
            return null;
        } else {
            return TabelaPreco.get().getDescricao();
        }
    }

    /**
     * @return Sequencia item
     */
    public Integer getSequencia() {
        return Sequencia.get();
    }

    /**
     * @param sequencia Setar sequencia
     */
    public void setSequencia(Integer sequencia) {
        Sequencia.set(sequencia);
        fieldOnChange("sequencia", Sequencia.get());
    }

    /**
     * @return Quantidade Conf Entrega
     */
    public Float getQuantidadeConfEntrega() {
        return QuantidadeConfEntrega.get();
    }

    /**
     * @param quantidadeConfEntrega Quantidade Conf Entrega
     */
    public void setQuantidadeConfEntrega(Float quantidadeConfEntrega) {
        QuantidadeConfEntrega.set(quantidadeConfEntrega);
    }

    /**
     * @return Quantidade
     */
    public Float getQuantidade() {
        return Quantidade.get();
    }

    /**
     * @param quantidade setar quantidade
     */
    public void setQuantidade(Float quantidade) throws Exception {
        if (getState() == BaseCadastroState.BROWSING) {
            // Negative quantities are rejected only while BROWSING; other states store them as
            // given.
            if (quantidade < 0F) {
                throw new ExceptionRes(R.string.quantidade_menor_0);
            }
        }
        Quantidade.get().equals(quantidade);

        mOldQuantidade = Quantidade.get();
        // The new value is stored and announced before the mTrocarQuantidade check, so observers
        // see it even when it is reverted next.
        Quantidade.set(quantidade);
        fieldOnChange("quantidade", Quantidade.get());
        if (isTrocarQuantidade()) {
            Calculo();
        } else {
            Quantidade.set(mOldQuantidade);
        }
        // Refreshes Quantidade2 and ValorUnit2 with the current conversion, in forward mode.
        setProdutoConversao(PedidoItemConversao.get().getId());
        // Uses the argument, not the stored field, so the reference total follows the requested
        // quantity.
        setValorTotalReferencia(quantidade * getValorReferencia());

        //Verificando se a quantidade já foi atualizada
        if (mOldQuantidade != Quantidade.get()) {
            // The customer discount scales with quantity, so it is recomputed only when the stored
            // quantity actually changed.
            setDescontoCliente();
        }
    }

    private void setDescontoCliente() throws Exception {
        // The customer's order discount percentage is applied only when it is positive and the
        // parent order is BROWSING. ClienteSempre always overwrites DescontoValor;
        // ClienteQuandoZero writes it only while the discount is still 0; other types leave it
        // alone. Example: unit price 10, 5% and quantity 4 give 10 × 5 × 4 / 100 = 2.00.
        ParametrosTipos.VendaDescontoTipo vendaDesconto = Parametros.getInstace().getTipoVendaDesconto();
        //Aplica o desconto do cliente conforme o tipo de desconto configurado
        if (mPedidoListener != null) {
            if (mPedidoListener.ongetPedido() != null) {
                Float pedidoDesconto = mPedidoListener.ongetPedido().getCadastro().getPedido_desconto();
                if (pedidoDesconto != null) {
                    if (pedidoDesconto > 0) {
                        if (mPedidoListener.ongetPedido().getState() == BaseCadastroState.BROWSING) {
                            if (vendaDesconto == ParametrosTipos.VendaDescontoTipo.ClienteSempre) {
                                setDescontoValor(getUnitValor() * pedidoDesconto * getQuantidade() / 100);
                            } else if (vendaDesconto == ParametrosTipos.VendaDescontoTipo.ClienteQuandoZero) {
                                if (getDescontoValor() == 0) {
                                    setDescontoValor(getUnitValor() * pedidoDesconto * getQuantidade() / 100);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * @return Unit Valor
     */
    public Float getUnitValor() {
        return UnitValor.get();
    }

    /**
     * @param valor setar valor
     */
    public void setUnitValor(Float valor) throws Exception {
        if (getState() == BaseCadastroState.BROWSING) {
            if (valor < 0F) {
                throw new ExceptionRes(R.string.valor_menor_0);
            }
        }
        // Same revert-or-calculate pattern as setQuantidade, driven by mTrocarValor.
        mOldValorUnit = UnitValor.get();
        UnitValor.set(valor);
        fieldOnChange("valor_unitario", UnitValor.get());
        if (isTrocarValor()) {
            Calculo();
        } else {
            UnitValor.set(mOldValorUnit);
        }
        setProdutoConversao(PedidoItemConversao.get().getId());
        // With flex enabled, the price is compared with the reference total. Reference 10 and
        // quantity 2 give 20. A unit price of 9 gives a gross of 18, so the flex discount is 100 −
        // 1800/20 = 10%. A unit price of 11 gives 22, so the flex surcharge is 2200/20 − 100 =
        // 10%. Equal totals zero both.
        if (Parametros.getInstace().getUtilizaSistemaFlex()) {
            setValorTotalReferencia(getQuantidade() * getValorReferencia());
            if (this.getTotalUnitBruto() < this.getValorTotalReferencia()) {
                setPercentualDescontoFlex(100 - ((getTotalUnitBruto() * 100) / this.getValorTotalReferencia()));
                setPercentualAcrescimoFlex((float) 0);
            } else if (this.getTotalUnitBruto().equals(this.getValorTotalReferencia())) {
                setPercentualDescontoFlex((float) 0);
                setPercentualAcrescimoFlex((float) 0);
            } else if (this.getTotalUnitBruto() > this.getValorTotalReferencia()) {
                setPercentualDescontoFlex((float) 0);
                setPercentualAcrescimoFlex(((getTotalUnitBruto() * 100) / this.getValorTotalReferencia()) - 100);
            }
        }
    }

    /**
     * @return Trocar valor
     */
    private boolean isTrocarValor() {
        return mTrocarValor;
    }

    /**
     * @return IsKit
     */
    public boolean getIsKit() {
        return mIsKit;
    }

    /**
     * @param isKit Set isKit
     */
    public void setIsKit(boolean isKit) {
        mIsKit = isKit;
    }

    /**
     * @param valor ValorTroca
     */
    public void setTrocarValor(boolean valor) {
        mTrocarValor = valor;
    }

    /**
     * @return Total Liquido
     */
    public Float getValorUnitarioLiquido() {
        // Includes surcharge, freight, IPI, insurance, ST and FCP-ST, minus the discount; ICMS and
        // plain FCP are not added. Example: 2 × 10 + 1 + 2 + 1.5 − 3 = 21.5.
        return (getQuantidade() * getUnitValor()) + (getAcrescimoValor() + getFreteValor() + getIPIValor() + getSeguroValor() + getSTValor() + getFCPSTValor()) - getDescontoValor();
    }

    /**
     * @return Total Bruto
     */
    public Float getTotalUnitBruto() {
        // Unit price times quantity. Every percentage setter derives its values against this gross
        // total.
        return getUnitValor() * getQuantidade();
    }

    /**
     * @param valor Total Bruto
     */
    public void setTotalUnitBruto(Float valor) {
        try {
            // Spreads a gross total over the quantity, e.g. 45 over 3 gives a unit price of 15,
            // then sets the flex percentages by the same rules as setUnitValor. Errors, including
            // a rejected negative price, are printed rather than thrown.
            Float unitBruto = valor / getQuantidade();
            setUnitValor(unitBruto);

            //Adicionando o percentual de acordo valor total bruto maior que o total referencia
            if (this.getTotalUnitBruto() < this.getValorTotalReferencia()) {
                setPercentualDescontoFlex(100 - ((getTotalUnitBruto() * 100) / this.getValorTotalReferencia()));
                setPercentualAcrescimoFlex(0F);
            } else if (this.getTotalUnitBruto().equals(this.getValorTotalReferencia())) {
                setPercentualDescontoFlex(0F);
                setPercentualAcrescimoFlex(0F);
            } else if (this.getTotalUnitBruto() > this.getValorTotalReferencia()) {
                setPercentualDescontoFlex(0F);
                setPercentualAcrescimoFlex(((getTotalUnitBruto() * 100) / this.getValorTotalReferencia()) - 100);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * @return Desconto Valor
     */
    public Float getDescontoValor() {
        return DescontoValor.get();
    }

    /**
     * @param valor Desconto Valor
     */
    public void setDescontoValor(Float valor) throws Exception {
        if (getState() == BaseCadastroState.BROWSING) {
            if (valor < 0F) {
                throw new ExceptionRes(R.string.desconto_menor_0);
            }
        }
        if (getState() == BaseCadastroState.LOADING) {
            DescontoValor.set(valor);
        } else {
            // Outside LOADING the value is ignored while the gross total is zero or below, because
            // the percentage divides by it. In LOADING the raw value is stored and the query
            // supplies the percentage.
            if (getTotalUnitBruto() <= 0F) {
                return;
            }
            DescontoValor.set(valor);
            // Example: a discount of 6 on a gross of 30 gives 20%. Calculo then derives the value
            // again from that percentage.
            DescontoPercentual.set(getDescontoValor() * 100 / getTotalUnitBruto());
            Calculo();
        }
    }

    /**
     * @return Total Liquido
     */
    public Float getTotalLiquido() {
        // Gross total plus surcharge minus discount, without the freight and tax amounts that
        // getValorUnitarioLiquido adds.
        return (getUnitValor() * getQuantidade()) + (getAcrescimoValor() - getDescontoValor());
    }

    /**
     * @return Desconto Percentual
     */
    public Float getDescontoPercentual() {
        return DescontoPercentual.get();
    }

    /**
     * @param percentual Desconto Percentual
     */
    public void setDescontoPercentual(Float percentual) throws Exception {
        if (getState() == BaseCadastroState.BROWSING) {
            // While BROWSING the percentage must stay in the range 0 (included) to 100 (excluded).
            if (percentual < 0F) {
                throw new ExceptionRes(R.string.desconto_menor_0);
            }
            if (percentual >= 100F) {
                throw new ExceptionRes(R.string.desconto_maior_igual_100);
            }
        }
        if (Parametros.getInstace().getUtilizaSistemaFlex()) {
            // With flex enabled, the flex discount mirrors the requested percentage, even when the
            // gross check below returns early.
            setPercentualDescontoFlex(percentual);
        }
        if (getState() == BaseCadastroState.LOADING) {
            DescontoPercentual.set(percentual);
            // Unlike setDescontoValor, LOADING also derives the value, so the stored value follows
            // the percentage.
            DescontoValor.set((getDescontoPercentual() / 100) * getTotalUnitBruto());
        } else {
            if (getTotalUnitBruto() <= 0F) {
                return;
            }
            DescontoPercentual.set(percentual);
            DescontoValor.set((getDescontoPercentual() / 100) * getTotalUnitBruto());
            if (percentual > 0F) {
                // ValidaDesconto runs only for positive percentages. It also runs during Calculo's
                // re-derivation, so any setter that triggers Calculo can throw from here.
                ValidaDesconto.validarDescontoItem(this);
            }
            Calculo();
        }
    }

    /**
     * @return Acrescimo Valor
     */
    public Float getAcrescimoValor() {
        return AcrescimoValor.get();
    }

    /**
     * @param valor setar acrescimo
     */
    public void setAcrescimoValor(Float valor) throws Exception {
        if (getState() == BaseCadastroState.BROWSING) {
            if (valor < 0F) {
                throw new ExceptionRes(R.string.acrescimo_menor_0);
            }
        }
        if (getState() == BaseCadastroState.LOADING) {
            AcrescimoValor.set(valor);
        } else {
            if (getTotalUnitBruto() <= 0F) {
                return;
            }
            AcrescimoValor.set(valor);
            // Example: a surcharge of 3 on a gross of 30 gives 10%.
            AcrescimoPercentual.set(getAcrescimoValor() * 100 / getTotalUnitBruto());
            Calculo();
        }
    }

    /**
     * @return Acrescimo percentual
     */
    public Float getAcrescimoPercentual() {
        return AcrescimoPercentual.get();
    }

    /**
     * @param percentual acrescimo percentual
     */
    public void setAcrescimoPercentual(Float percentual) throws Exception {
        if (getState() == BaseCadastroState.BROWSING) {
            if (percentual < 0F) {
                throw new ExceptionRes(R.string.acrescimo_menor_0);
            }
        }
        if (getState() == BaseCadastroState.LOADING) {
            AcrescimoPercentual.set(percentual);
        } else {
            if (getTotalUnitBruto() <= 0F) {
                return;
            }
            AcrescimoPercentual.set(percentual);
            // Example: 10% of a gross of 30 gives a surcharge of 3.
            AcrescimoValor.set((getAcrescimoPercentual() / 100) * getTotalUnitBruto());
            Calculo();
        }
    }

    /**
     * @return IPI Valor
     */
    public Float getIPIValor() {
        return IPIValor.get();
    }

    /**
     * @param valor seta IPI Valor
     */
    public void setIPIValor(Float valor) throws Exception {
        if (getState() == BaseCadastroState.LOADING) {
            IPIValor.set(valor);
        } else {
            if (getTotalUnitBruto() <= 0F) {
                return;
            }
            IPIValor.set(valor);
            // The IPI base adds surcharge, freight and insurance to the gross. With gross 30,
            // surcharge 3 and freight 2, an IPI of 3.5 gives 3.5 × 100 / 35 = 10%.
            IPIPercentual.set(getIPIValor() * 100 / (getTotalUnitBruto() + getAcrescimoValor() + getFreteValor() + getSeguroValor()));
            Calculo(); }

    }

    /**
     * @return IPI Perventual
     */
    public Float getIPIPercentual() {
        return IPIPercentual.get();
    }

    /**
     * @param percentual IPI Percentual
     * @throws Exception erro
     */
    public void setIPIPercentual(Float percentual) throws Exception {
        if (getState() == BaseCadastroState.LOADING)
            IPIPercentual.set(percentual);
        else {
            if (getTotalUnitBruto() <= 0F) return;
            IPIPercentual.set(percentual);
            // Same base as setIPIValor: 10% of 35 gives an IPI of 3.5.
            IPIValor.set((getIPIPercentual() / 100) * (getTotalUnitBruto() + getAcrescimoValor() + getFreteValor() + getSeguroValor()));
            Calculo();
        }
    }

    /**
     * @return iva Pencertual
     */
    public Float getIvaPercentual() {
        return IvaPercentual.get();
    }

    /**
     * @param percentual values
     */
    public void setIvaPercentual(Float percentual) {
        IvaPercentual.set(percentual);
    }

    /**
     * @return ST Base
     */
    public Float getSTBase() {
        return STBase.get();
    }

    /**
     * @param base seta valor base
     * @throws Exception erro
     */
    public void setSTBase(Float base) throws Exception {
        // ST, ICMS and FCP amounts are stored as given, with no derived counterpart; Calculo only
        // refreshes the dependent values.
        STBase.set(base);
        Calculo();
    }

    /**
     * @return ST Valor
     */
    public Float getSTValor() {
        return STValor.get();
    }

    /**
     * @param valor Valor
     * @throws Exception erro
     */
    public void setSTValor(Float valor) throws Exception {
        STValor.set(valor);
        Calculo();
    }

    /**
     * @return Comissao Percentual
     */
    public Float getComissaoPercentual() {
        return ComissaoPercentual.get();
    }

    /**
     * @param percentual values
     * @throws Exception erro
     */
    public void setComissaoPercentual(Float percentual) throws Exception {
        if (getState() == BaseCadastroState.LOADING) {
            ComissaoPercentual.set(percentual);
        } else {
            if (getTotalUnitBruto() <= 0F) {
                return;
            }
            ComissaoPercentual.set(percentual);
            // The commission base is gross plus surcharge minus discount. With gross 30, surcharge
            // 3 and discount 6, a 5% commission is 27 × 0.05 = 1.35.
            ComissaoValor.set(((getComissaoPercentual() / 100) * (getTotalUnitBruto() + getAcrescimoValor() - getDescontoValor())));
            Calculo();
        }
    }

    /**
     * @return Comissão Valor
     */
    public Float getComissaoValor() {
        return ComissaoValor.get();
    }

    /**
     * @param valor Valor
     * @throws Exception erro
     */
    public void setComissaoValor(Float valor) throws Exception {
        if (getState() == BaseCadastroState.LOADING) {
            ComissaoValor.set(valor);
        } else {
            if (getTotalUnitBruto() <= 0F) {
                return;
            }
            ComissaoValor.set(valor);
            // Inverse of setComissaoPercentual on the same base: 1.35 over 27 gives 5%.
            ComissaoPercentual.set(getComissaoValor() * 100 / (getTotalUnitBruto() + getAcrescimoValor() - getDescontoValor()));
            Calculo();

        }
    }


    /**
     * @return Icms Percentual
     */
    public Float getIcmsPercentual() {
        return IcmsPercentual.get();
    }

    /**
     * @param percentual valor
     */

    public void setIcmsPercentual(Float percentual) {
        IcmsPercentual.set(percentual);
    }

    /**
     * @return Icms Valor
     */
    public Float getIcmsValor() {
        return IcmsValor.get();
    }

    /**
     * @param valor valor
     * @throws Exception erro
     */
    public void setIcmsValor(Float valor) throws Exception {
        IcmsValor.set(valor);
        Calculo();
    }

    /**
     * @return Frete Valor
     */
    public Float getFreteValor() {
        return FreteValor.get();
    }

    /**
     * @param valor Valor
     * @throws Exception error
     */
    public void setFreteValor(Float valor) throws Exception {
        if (getState() == BaseCadastroState.BROWSING) {
            if (valor < 0F) {
                throw new ExceptionRes(R.string.frete_menor_0);
            }
        }
        // Freight is part of the IPI base, so the Calculo that follows recomputes IPIValor from
        // its percentage.
        FreteValor.set(valor);
        Calculo();
    }

    /**
     * @return Seguro Valor
     */
    public Float getSeguroValor() {
        return SeguroValor.get();
    }

    /**
     * @param valor valor
     * @throws Exception error
     */
    public void setSeguroValor(Float valor) throws Exception {
        if (getState() == BaseCadastroState.BROWSING) {
            if (valor < 0F) {
                throw new ExceptionRes(R.string.seguro_menor_0);
            }
        }
        // Insurance is also in the IPI base, so the IPI value changes after Calculo.
        SeguroValor.set(valor);
        Calculo();
    }


    /**
     * @return FCP Base
     */
    public Float getFCPBase() {
        return FCPBase.get();
    }

    /**
     * @param base Base
     * @throws Exception erro
     */
    public void setFCPBase(Float base) throws Exception {
        FCPBase.set(base);
        Calculo();
    }

    /**
     * @return FCP Aliquota
     */
    public Float getFCPAliquota() {
        return FCPAliquota.get();
    }

    /**
     * @param aliquota valor
     * @throws Exception erro
     */
    public void setFCPAliquota(Float aliquota) throws Exception {
        FCPAliquota.set(aliquota);
        Calculo();
    }

    /**
     * @return FCP Valor
     */
    public Float getFCPValor() {
        return FCPValor.get();
    }

    /**
     * @param valor valor
     * @throws Exception error
     */
    public void setFCPValor(Float valor) throws Exception {
        FCPValor.set(valor);
        Calculo();
    }

    /**
     * @return FCP STBase
     */
    public Float getFCPSTBase() {
        return FCPSTBase.get();
    }

    /**
     * @param base Base
     * @throws Exception erro
     */
    public void setFCPSTBase(Float base) throws Exception {
        FCPSTBase.set(base);
        Calculo();
    }

    /**
     * @return FCP ST Aliquota
     */
    public Float getFCPSTAliquota() {
        return FCPSTAliquota.get();
    }

    /**
     * @param aliquota aliquota
     * @throws Exception error
     */
    public void setFCPSTAliquota(Float aliquota) throws Exception {
        FCPSTAliquota.set(aliquota);
        Calculo();
    }

    /**
     * @return FCP ST Valor
     */
    public Float getFCPSTValor() {
        return FCPSTValor.get();
    }

    /**
     * @param valor valor
     * @throws Exception error
     */
    public void setFCPSTValor(Float valor) throws Exception {
        FCPSTValor.set(valor);
        Calculo();
    }



    /**
     * Get Vendedor
     *
     * @return FK Vendedor
     */
    public CadastroLoockup getVendedor() {
        return Vendedor.get();
    }

    /**
     * Set vendedor
     *
     * @param vendedor values
     */
    public void setVendedor(CadastroLoockup vendedor) {
        Vendedor.set(vendedor);
    }

    /**
     * Set Vendedor Integer
     *
     * @param idVendedor Values
     * @throws Exception Erro
     */
    public void setVendedorInteger(Integer idVendedor) throws Exception {
        try {
            // The not-found error is thrown and caught inside this method, so callers only see a
            // log entry.
            if (!Vendedor.get().LoadDB(idVendedor)) {
                throw new ExceptionRes(R.string.vendedor_nao_encontrado);
            }
        } catch (Exception erro) {
            Log.e("Pedido", "LoadCadastro: " + Vendedor, erro);
        }
    }

    /**
     * get Vendedor Integer
     *
     * @return Id vendedor
     */
    public Integer getVendedorInteger() {
        // A null lookup and id 0 both count as no seller.
        if ((Vendedor.get() != null) && (Vendedor.get().getId() != 0)) {
            return Vendedor.get().getId();
        } else {
            return null;
        }
    }

    /**
     * get estoque
     *
     * @return estoque
     */
    public Float getEstoque() {
        return Estoque.get();
    }

    /**
     * set estoque
     *
     * @param estoque estoque
     */

    public void setEstoque(Float estoque) {
        Estoque.set(estoque);
    }

    /**
     * Codigo Integração
     *
     * @return Codigo integração
     */
    public String getCodigo_Integracao() {
        return Codigo_Integracao.get();
    }

    /**
     * @param codigo Codigo
     */
    public void setCodigo_Integracao(String codigo) {
        Codigo_Integracao.set(codigo);
    }

    /**
     * @return Troca quantidade?
     */
    public boolean isTrocarQuantidade() {
        return mTrocarQuantidade;
    }

    /**
     * @param valor Trocar quantidade
     */
    public void setTrocarQuantidade(boolean valor) {
        mTrocarQuantidade = valor;
    }

    /**
     * Observação
     *
     * @return Observação
     */
    public String getObservacao() {
        return Observacao.get();
    }

    /**
     * @param observacao Observacao
     */
    public void setObservacao(String observacao) {
        Observacao.set(observacao);
    }

    @Override
    public void Validar() throws Exception {
        super.Validar();

        // Checks run in this order: product, quantity range, box multiples, price, discount
        // percentage, discount value. The first failure throws.
        if (getProduto() == null) {
            throw new ExceptionRes(R.string.necessario_digitar_produto);
        }

        if (getQuantidade() <= 0) {
            throw new ExceptionRes(R.string.necessario_digitar_quantidade);
        } else if (getQuantidade() > 99999.99) {
            throw new ExceptionRes(R.string.quantidade_maior_permitido);
        }
        // The box-multiple check runs only when partial boxes are not allowed.
        if (Parametros.getInstace().getPermiteMeiaCaixa() == ParametrosTipos.PermiteMeiaCaixaTipo.NAO) {
            validaMeiaCaixa();
        }
        if (getUnitValor() <= 0) {
            // A non-positive price is accepted only when validaProdutoPreco returns false.
            if (validaProdutoPreco()) {
                throw new ExceptionRes(R.string.necessario_digitar_valor);
            }
        }
        if (getDescontoPercentual() >= 100) {
            throw new ExceptionRes(R.string.desconto_maior_igual_100);
        }
        if (getDescontoValor() < 0) {
            throw new ExceptionRes(R.string.desconto_menor_0);
        }
    }

    private void validaMeiaCaixa() throws Exception {
        // Checks that the quantity is a whole multiple of the factor, which is rounded to two
        // decimals (default 1). Both numbers are scaled by a power of ten at least as large as
        // either one's decimal places, so the remainder is taken on whole numbers. Quantity 13
        // with factor 6 scales by 10: 130 % 60 = 10, so it fails. Quantity 1.25 with factor 0.5
        // scales by 100: 125 % 50 = 25, so it fails.
        double fator = 1;
        Float fatorConversao = getProduto().getFatorConversao();
        if (fatorConversao != null && fatorConversao != 0) {
            fator = Math.round(fatorConversao.doubleValue() * 100d) / 100d;
        }

        Float q = getQuantidade();
        double arredonda = Math.round((q - Math.floor(q)) * 100000d) / 100000d;
        String sQtd = Double.toString(arredonda);
        sQtd = sQtd.substring(sQtd.indexOf(".") + 1);
        int tam = sQtd.length();
        double valueTam = Math.pow(10d, tam);
        sQtd = Double.toString(Math.round((fator - Math.floor(fator)) * 100000d) / 100000d);
        sQtd = sQtd.substring(sQtd.indexOf(".") + 1);
        double valueFatorTam = Math.pow(10d, sQtd.length());
        if (valueFatorTam > valueTam) {
            tam = sQtd.length();
            valueTam = Math.pow(10, tam);
        }
        // A nonzero remainder means the quantity is not a multiple of the factor. Quantity 12 with
        // factor 6 gives 120 % 60 = 0 and passes.
        double restoQuantidade = (getQuantidade() * valueTam) % (valueTam * fator);

        String produtoDesc = getProduto().getDescricao();
        if (fator > 0 && restoQuantidade != 0) {
            // The message suggests the nearest multiples below and above. For 13 and factor 6
            // those are floor(13/6) × 6 = 12 and 3 × 6 = 18.
            String erro = ApplicationContext.get().getString(R.string.erro_permite_meia_caixa_descricao, produtoDesc, Double.toString(fator), Double.toString(Math.floor(q / fator) * fator), Double.toString((Math.floor(q / fator) + 1) * fator));
            throw new Exception(erro);
        }
    }

    /**
     * @param item Pedido Item que vai ser instaciado
     */
    protected boolean agrupar(PedidoItem item) {
        // Two items merge when they have the same product id and the same unit price, and both are
        // unsaved (id ≤ 0) or grouping is forced globally.
        return getProduto().getId().equals(item.getProduto().getId()) && getUnitValor().equals(item.getUnitValor()) && (((getId() <= 0) && (item.getId() <= 0)) || mForcarAgrupar);
    }

    /**
     * @param id Produto Conversao
     */
    public void setProdutoConversao(Integer id) throws Exception {
        setProdutoConversao(id, false);
    }

    /**
     * Quando atualizar a unidade 2 faço o cálculo diferente da 1
     *
     * @param id      id produto
     * @param inverso Ordem operação
     * @throws Exception erro
     */
    public void setProdutoConversao(Integer id, Boolean inverso) throws Exception {
        Float fator;
        Float fatorConversao;
        Produto.TipoFatorConversao operacao;

        // A nonzero id loads that conversion row and uses its factors. Id 0 clears the conversion
        // and falls back to the product's own factors.
        if (!id.equals(0)) {
            PedidoItemConversao.get().LoadDB(id);

            fator = PedidoItemConversao.get().getFator();
            fatorConversao = PedidoItemConversao.get().getFatorConversao();
            operacao = PedidoItemConversao.get().getOperacao();
        } else {
            // If a conversion is still loaded, Quantidade2 is first computed from it with a
            // positive quantity, and then the conversion is cleared.
            if(Quantidade.get()>0 && !PedidoItemConversao.get().getId().equals(0)) {
                switch (PedidoItemConversao.get().getOperacao()) {
                    case MULTIPLICACAO:
                        Quantidade2.set(Quantidade.get() / PedidoItemConversao.get().getFator());
                        break;
                    case DIVISAO:
                        Quantidade2.set(Quantidade.get() * PedidoItemConversao.get().getFator());
                        break;
                }
            }
            PedidoItemConversao.get().LoadDB(0);
            fator = Produto.get().getFatorConvesaoSemCalculo();
            fatorConversao = Produto.get().getFatorConversao();
            operacao = Produto.get().getFatorConversaoTipo();
        }

        // Forward mode derives the second-unit values from Quantidade and UnitValor. With
        // MULTIPLICACAO and factor 12, a quantity of 24 gives Quantidade2 = 2, and ValorUnit2 is
        // the unit price times fatorConversao.
        if (!inverso) {
            switch (operacao) {
                case MULTIPLICACAO:
                    Quantidade2.set(Quantidade.get() / fator);
                    break;
                case DIVISAO:
                    Quantidade2.set(Quantidade.get() * fator);
                    break;
            }
            ValorUnit2.set(UnitValor.get() * fatorConversao);
        } else {
            // Inverse mode, used by setQuantidade2 and setValorUnit2, writes Quantidade and
            // UnitValor directly, without validation, Calculo or change events.
            Quantidade.set(Quantidade2.get() * fatorConversao);
            switch (operacao) {
                case MULTIPLICACAO:
                    UnitValor.set(ValorUnit2.get() / fator);
                    break;
                case DIVISAO:
                    UnitValor.set(ValorUnit2.get() * fator);
                    break;
            }

        }
    }

    /**
     * @return Tipo Desconto
     */
    public ParametrosTipos.PedidoDescontoTipo getDescontoAutoTipo() {
        return DescontoAutoTipo.get();
    }

    /**
     * @param tipo setar tipo desconto
     */
    public void setDescontoAutoTipo(ParametrosTipos.PedidoDescontoTipo tipo) {
        DescontoAutoTipo.set(tipo);
        fieldOnChange("desc_auto_tipo",DescontoAutoTipo.get());
    }

    public Integer getDescontoAutoTipoInteger() {
        return DescontoAutoTipo.get().ordinal();
    }

    /**
     * Setar Tipo desconto
     * @param ordinal indece
     */
    public void setDescontoAutoTipoInteger(Integer ordinal) {
        // Same ordinal rule as setTipoDescontoInteger, applied to PedidoDescontoTipo.values().
        DescontoAutoTipo.set(ParametrosTipos.PedidoDescontoTipo.values()[ordinal]);
        fieldOnChange("desc_auto_tipo", DescontoAutoTipo.get());
    }

    /**
     * Loockup Pedido Desconto Auto
     * @return Pedido Desconto Auto
     */
    public PedidoDesconto getPedidoDescontoAuto() {
        return PedidoDescontoAuto.get();
    }

    /**
     * @return id Pedido desconto auto
     */
    public Integer getPedidoDescontoAutoInteger() {

        // Id 0 means no automatic discount is linked.
        if (PedidoDescontoAuto.get().getId() == 0) {
            return null;
        } else {
            return PedidoDescontoAuto.get().getId();
        }
    }

    /**
     * @param id set pedido Desconto Auto Integer
     */
    public void setPedidoDescontoAutoInteger(Integer id) {

        try {
            // Load failures are only logged; the change event still fires with the id now held.
            PedidoDescontoAuto.get().LoadDB(id);
        } catch (Exception erro) {
            Log.e("PedidoItem", "LoadPedidoDesconto", erro);
        }
        fieldOnChange("fk_desc_auto", PedidoDescontoAuto.get().getId());
    }

    /**
     * @return descrição do desconto Auto
     */
    public String getPedidoDescontoAutoDescricao() {
        if (PedidoDescontoAuto.get().getId() == 0) {
            return null;
        } else {
            return PedidoDescontoAuto.get().getTipoToString();
        }
    }

    //region Campos Flex

    /**
     * @return Valor Referencia
     */
    public Float getValorReferencia() {
        return ValorReferencia.get();
    }

    /**
     * @param valorReferencia Atualiza Valor Referencia
     */
    public void setValorReferencia(Float valorReferencia) {

        ValorReferencia.set(valorReferencia);
        // The reference total uses the current quantity, e.g. 10 × 3 = 30.
        setValorTotalReferencia(getQuantidade() * getValorReferencia());
    }

    /**
     * @return Valor Total Referência
     */
    public Float getValorTotalReferencia() {
        return ValorTotalReferencia.get();
    }

    /**
     * @param valorTotal Atualiza Valor Total Referência
     */
    public void setValorTotalReferencia(Float valorTotal) {
        ValorTotalReferencia.set(valorTotal);
    }


    /**
     * @return Valor Flex
     */
    public Float getValorFlex() {
        return ValorFlex.get();
    }

    /**
     * @param valorflex Valor Flex
     */
    public void setValorFlex(Float valorflex) {
        ValorFlex.set(valorflex);
    }

    /**
     * @return Total Flex
     */
    public Float getValorTotalFlex() {
        return ValorTotalFlex.get();
    }

    /**
     * @param valorTotalFlex setar total Flex
     */
    public void setValorTotalFlex(Float valorTotalFlex) {
        ValorTotalFlex.set(valorTotalFlex);
    }

    /**
     * @return Percentual Desconto TOTAL
     */
    public Float getPercentualDescontoFlex() {
        return PercentualDescontoFlex.get();
    }

    /**
     * @param percentualDescontoFlex Percentual Desconto TOTAL
     */
    public void setPercentualDescontoFlex(Float percentualDescontoFlex) {
        PercentualDescontoFlex.set(percentualDescontoFlex);
    }

    /**
     * @return percentual Acréscimo Total
     */
    public Float getPercentualAcrescimoFlex() {
        return PercentualAcrescimoFlex.get();
    }

    /**
     * @param percentualAcrescimoFlex Setar percentual Acrescimo Total
     */
    public void setPercentualAcrescimoFlex(Float percentualAcrescimoFlex) {
        PercentualAcrescimoFlex.set(percentualAcrescimoFlex);
    }

    /**
     * Obtendo diferença Flex
     *
     * @return Diferença Flex
     */
    public Float getDiferencaFlex() {
        // Negative when the item is sold below the reference total: a gross of 18 against 20 gives
        // −2.
        return (getTotalUnitBruto() - getValorTotalReferencia());
    }

    //endregion

}
