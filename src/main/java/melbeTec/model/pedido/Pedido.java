/*
 * Holds one sales order in memory, maps its header to the pedido table through ORM annotations and
 * keeps its totals in step with its items. Items enter through AddItem and pass a chain of
 * optional steps: the product's own handler, the repeated-product prompt, the quantity lock and
 * grouping. After that the discount rule and a total recalculation run. Header amounts for
 * discount, surcharge, freight and insurance flow the other way: Rateio spreads them over the
 * items before the sums are rebuilt. Lookup setters load the related record and, outside LOADING,
 * reject unsuitable ones and clear them. The BaseCadastro state decides what runs, and an optional
 * work-thread file helper is told about each appended or removed item.
 */
package melbeTec.model.pedido;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import bindroid.trackable.TrackableField;

import br.com.futura.genericmodel.R;
import br.com.futura.lib.tipo.TiposCadastro.CadastroFisicoJuridico;
import br.com.futura.lib.tipo.TiposCadastro.CadastroStatus;
import br.com.futura.lib.tipo.TiposCadastro.CadastroStatusAprovacao;
import br.com.futura.lib.tipo.TiposCadastro.CadastroTipoVendedor;
import br.com.futura.lib.tipo.TiposComum.PedidoStatus;
import br.com.futura.lib.tipo.TiposComum.ProcessoPedidoSituacao;
import br.com.futura.lib.tipo.TiposPedido.PedidoEntregaStatus;
import br.com.futura.lib.tipo.TiposPedido.PedidoFinalidadeNfe;
import br.com.futura.lib.tipo.TiposPedido.PedidoFretePorConta;
import br.com.futura.lib.tipo.TiposPedido.PedidoOrigem;
import br.com.futura.lib.tipo.TiposPedido.PedidoPrioridade;
import br.com.futura.lib.tipo.TiposPedido.PedidoSituacao;
import br.com.futura.lib.tipo.TiposPedido.TipoPedidoTipo;

import futura.android.application.br.ApplicationContext;
import futura.android.application.br.ExceptionRes;
import futura.android.application.br.MobileApp;
import futura.android.basedados.br.BaseDados;
import futura.android.basedados.br.orm.ORMField;
import futura.android.basedados.br.orm.ORMField.BaseDadosFieldTipo;
import futura.android.basedados.br.orm.ORMTable;
import futura.android.basedados.br.sistema.BaseCadastro;
import futura.android.util.br.Formatadores;
import futura.android.util.br.FuncoesUteis;

import melbeTec.config.promocao.PedidoDescontoVendaDB;
import melbeTec.controleacesso.ControleAcesso;
import melbeTec.controleacesso.ModulosGenericos;
import melbeTec.geral.CatalogoWTF;
import melbeTec.geral.PedidoWTF;
import melbeTec.geral.ValidaDesconto;
import melbeTec.geral.WorkThreadFile;
import melbeTec.model.geral.CadastroEndereco;
import melbeTec.model.geral.CadastroLoockup;
import melbeTec.model.geral.Parametros;
import melbeTec.model.geral.ParametrosTipos;
import melbeTec.model.geral.ParametrosTipos.AprovacaoClientesTipo;
import melbeTec.model.geral.ParametrosTipos.OrigemDadosTipo;
import melbeTec.model.geral.ParametrosTipos.UsuarioVendedorTipo;
import melbeTec.model.geral.ParametrosTipos.VisualizacaoVendasVendedorTipo;
import melbeTec.model.geral.PreCaixaItem;
import melbeTec.model.geral.Usuario;
import melbeTec.model.pedido.FaturaPrazo.FaturaPrazoStatus;
import melbeTec.model.pedido.FaturaPrazo.FaturaPrazoTipoConta;
import melbeTec.model.produto.TabelaPreco;
import melbeTec.model.produto.TabelaPreco.TabelaPrecoStatus;
import melbeTec.utils.GenericUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;

/**
 * Implements the item calculation callback, so item changes reach Calcular. It also implements the
 * discount listener, so a discount rule can switch the price table through aplicarTabelaDesconto.
 * The TrackableField members down to the end-of-database marker mirror columns; the lists and
 * listeners after it live only in memory.
 */
@ORMTable(TableName = "pedido")
public class Pedido extends BaseCadastro implements PedidoItem.onCalculoAutomatico, PedidoDescontoVendaDB.OnPedidoDescontoVariedadeListener {

    /**
     * Item count from which Calcular runs on a background thread and reports start and end through
     * OnCalculoListener. With 19 items the work stays on the calling thread and no listener is
     * told; with 20 it moves off.
     */
    public static final int ITENS_MIN_PROGRESS_DIALOG = 20;

    /**
     * Zero until the order has a stored id; isEnviado treats any positive value as sent.
     */
    @ORMField(FieldName = "_id", PrimaryKey = true, Tipo = BaseDadosFieldTipo.INTEGER)
    protected TrackableField<Integer> Id;

    /**
     * Lookup holders always contain a record object after construction. An id of 0 inside it means
     * none, and the matching Integer getter turns that into null.
     */
    @ORMField(FieldName = "fk_tipo_pedido", ForeignKey = true, Tipo = BaseDadosFieldTipo.INTEGER)
    protected TrackableField<TipoPedido> TipoPedido;

    @ORMField(FieldName = "fk_empresa", ForeignKey = true, Tipo = BaseDadosFieldTipo.INTEGER)
    protected TrackableField<CadastroLoockup> Empresa;

    @ORMField(FieldName = "fk_cadastro", ForeignKey = true, Tipo = BaseDadosFieldTipo.INTEGER)
    protected TrackableField<CadastroLoockup> Cadastro;

    @ORMField(FieldName = "fk_transportadora", ForeignKey = true, Tipo = BaseDadosFieldTipo.INTEGER)
    protected TrackableField<CadastroLoockup> Transportadora;

    @ORMField(FieldName = "fk_vendedor", ForeignKey = true, Tipo = BaseDadosFieldTipo.INTEGER)
    protected TrackableField<CadastroLoockup> Vendedor;

    @ORMField(FieldName = "fk_vendedor_externo", ForeignKey = true, Tipo = BaseDadosFieldTipo.INTEGER)
    protected TrackableField<CadastroLoockup> VendedorExterno;

    @ORMField(FieldName = "fk_usuario_ped", ForeignKey = true, Tipo = BaseDadosFieldTipo.INTEGER)
    protected TrackableField<Usuario> SysUsuario;

    @ORMField(FieldName = "fk_ultimo_usuario_edicao", ForeignKey = true, Tipo = BaseDadosFieldTipo.INTEGER)
    protected TrackableField<Usuario> SysUltimoUsuarioEdicao;

    @ORMField(FieldName = "fk_usuario_ped_cancelamento", ForeignKey = true, Tipo = BaseDadosFieldTipo.INTEGER)
    protected TrackableField<Usuario> SysUsuarioCancelamento;

    @ORMField(FieldName = "fk_cadastro_endereco", ForeignKey = true, Tipo = BaseDadosFieldTipo.INTEGER)
    protected TrackableField<CadastroEndereco> EnderecoEntrega;

    @ORMField(FieldName = "fk_sys_controle_entrega_tipo", ForeignKey = true, Tipo = BaseDadosFieldTipo.INTEGER)
    protected TrackableField<TipoEntrega> TipoEntrega;

    @ORMField(FieldName = "fk_fatura_prazo", ForeignKey = true, Tipo = BaseDadosFieldTipo.INTEGER)
    protected TrackableField<FaturaPrazo> FaturaPrazo;

    @ORMField(FieldName = "nro_ficha", Tamanho = 12, Tipo = BaseDadosFieldTipo.STRING)
    protected TrackableField<String> NroFicha;

    @ORMField(FieldName = "nro_pedido", Tamanho = 20, Tipo = BaseDadosFieldTipo.STRING)
    protected TrackableField<String> NroPedido;

    @ORMField(FieldName = "seu_nro_pedido", Tamanho = 20, Tipo = BaseDadosFieldTipo.STRING)
    protected TrackableField<String> SeuNroPedido;

    @ORMField(FieldName = "especie", Tamanho = 15, Tipo = BaseDadosFieldTipo.STRING)
    protected TrackableField<String> Especie;

    @ORMField(FieldName = "quantidade_volume", Tamanho = 20, Tipo = BaseDadosFieldTipo.INTEGER)
    protected TrackableField<Integer> QtdVolume;

    @ORMField(FieldName = "origem", Tipo = BaseDadosFieldTipo.ENUM)
    protected TrackableField<PedidoOrigem> Origem;

    @ORMField(FieldName = "status", Tipo = BaseDadosFieldTipo.ENUM)
    protected TrackableField<PedidoStatus> Status;

    @ORMField(FieldName = "processo_status", Tipo = BaseDadosFieldTipo.ENUM)
    protected TrackableField<ProcessoPedidoSituacao> ProcessoStatus;

    @ORMField(FieldName = "situacao", Tipo = BaseDadosFieldTipo.ENUM)
    protected TrackableField<PedidoSituacao> Situacao;

    @ORMField(FieldName = "frete_por_conta", Tipo = BaseDadosFieldTipo.ENUM)
    protected TrackableField<PedidoFretePorConta> FretePorConta;

    @ORMField(FieldName = "prioridade_entrega", Tipo = BaseDadosFieldTipo.ENUM)
    protected TrackableField<PedidoPrioridade> Prioridade;

    @ORMField(FieldName = "observacao", Tamanho = 500, Tipo = BaseDadosFieldTipo.STRING)
    protected TrackableField<String> Observacao;

    @ORMField(FieldName = "contato", Tamanho = 100, Tipo = BaseDadosFieldTipo.STRING)
    protected TrackableField<String> Contato;

    @ORMField(FieldName = "ifood_referencia", Tamanho = 100, Tipo = BaseDadosFieldTipo.STRING)
    protected TrackableField<String> IfoodReferencia;

    @ORMField(FieldName = "data_emissao", Tipo = BaseDadosFieldTipo.DATE)
    protected TrackableField<Date> DataEmissao;

    @ORMField(FieldName = "data_previsao", Tipo = BaseDadosFieldTipo.DATE)
    protected TrackableField<Date> DataPrevisao;

    @ORMField(FieldName = "data_saida_entrada", Tipo = BaseDadosFieldTipo.DATE)
    protected TrackableField<Date> DataSaidaEntrada;

    @ORMField(FieldName = "data_cancelamento", Tipo = BaseDadosFieldTipo.DATE)
    protected TrackableField<Date> DataCancelamento;

    @ORMField(FieldName = "motivo_cancelamento", Tamanho = 300, Tipo = BaseDadosFieldTipo.STRING)
    protected TrackableField<String> MotivoCancelamento;

    @ORMField(FieldName = "total_produto", Tipo = BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> TotalProduto;

    @ORMField(FieldName = "total_desconto", Tipo = BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> TotalDesconto;

    @ORMField(FieldName = "total_acrescimo", Tipo = BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> TotalAcrescimo;

    @ORMField(FieldName = "total_pedido", Tipo = BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> TotalPedido;

    @ORMField(FieldName = "total_ipi", Tipo = BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> TotalIpi;

    @ORMField(FieldName = "total_subs_trib_base", Tipo = BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> TotalStBase;

    @ORMField(FieldName = "total_subs_trib_valor", Tipo = BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> TotalStValor;

    @ORMField(FieldName = "total_comissao", Tipo = BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> TotalComissao;

    @ORMField(FieldName = "total_frete", Tipo = BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> TotalFrete;

    @ORMField(FieldName = "dispesas_diversas", Tipo = BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> TotalDispesasDiversas;

    @ORMField(FieldName = "total_icms", Tipo = BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> TotalIcms;

    @ORMField(FieldName = "total_seguro", Tipo = BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> TotalSeguro;

    @ORMField(FieldName = "total_fcp_base", Tipo = BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> TotalFCPBase;

    @ORMField(FieldName = "total_fcp_valor", Tipo = BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> TotalFCPValor;

    @ORMField(FieldName = "total_fcp_st_base", Tipo = BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> TotalFCPSTBase;

    @ORMField(FieldName = "total_fcp_st_valor", Tipo = BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> TotalFCPSTValor;

    @ORMField(FieldName = "finalidade_nfe", Tipo = BaseDadosFieldTipo.ENUM)
    protected TrackableField<PedidoFinalidadeNfe> FinalidadeNFE;

    @ORMField(CodigoIntegracao = true, FieldName = "codigo_integracao", Tamanho = 80, Tipo = BaseDadosFieldTipo.STRING)
    protected TrackableField<String> Codigo_Integracao;

    @ORMField(FieldName = "gourmet_tipo", Tipo = BaseDadosFieldTipo.ENUM)
    protected TrackableField<GourmetTipo> GourmetTipos;

    @ORMField(FieldName = "fk_tabela_preco", ForeignKey = true, Tipo = BaseDadosFieldTipo.INTEGER)
    protected TrackableField<TabelaPreco> TabelaPreco;

    @ORMField(FieldName = "pedido_nro_vias", Tipo = BaseDadosFieldTipo.INTEGER)
    protected TrackableField<Integer> PedidoNroVias;

    @ORMField(FieldName = "total_flex", Tipo = BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> TotalFlex;

    @ORMField(FieldName = "total_peso_bruto", Tipo = BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> TotalPesoBruto;

    @ORMField(FieldName = "total_peso_liquido", Tipo = BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> TotalPesoLiquido;

    @ORMField(CaseSensitive = true, FieldName = "link_acompanhamento", RemoveCaracteresIlegais = false, Tamanho = 100, Tipo = BaseDadosFieldTipo.STRING)
    protected TrackableField<String> LinkAcompanhamento;

    @ORMField(FieldName = "entrega_status", Tipo = BaseDadosFieldTipo.ENUM)
    protected TrackableField<PedidoEntregaStatus> EntregaStatus;

    /**
     * Starts at -1, both in the constructor and in SetDefault; apart from its own accessors,
     * nothing in this class reads it.
     */
    @ORMField(FieldName = "controle_itens", Tipo = BaseDadosFieldTipo.INTEGER)
    protected TrackableField<Integer> ControleItens;

    // Fim - Campos do Banco de dados


    // Campos Não Armazenados no Banco de Dados
    protected TrackableField<ArrayList<HashMap<String, String>>> ListItens;

    /**
     * Live item list in insertion order, which SetListItens reverses for display. The getter hands
     * out this same list object, so adding to it directly bypasses the numbering, grouping,
     * listeners and save-on-change steps of AddItem.
     */
    protected ArrayList<PedidoItem> PedidoItens;
    /**
     * Items taken out through RemoveItem are kept here with their callbacks detached; LimpaItens
     * empties it together with the live list.
     */
    protected ArrayList<PedidoItem> PedidoItensDeletado;
    /**
     * Pre-box items follow the same live and deleted pattern, but they are never summed into the
     * totals and never passed to the work-thread file.
     */
    protected ArrayList<PreCaixaItem> PreCaixaItens;
    protected ArrayList<PreCaixaItem> PreCaixaItensDeletado;

    // For triggering
    protected Boolean OnCalculoRunnig;
    /**
     * Called after a new price table has been loaded while browsing, and only when the table
     * actually changed.
     */
    protected OnPedidoTabelaPrecoChange onTabelaPrecoChange;
    /**
     * When set, a table change made while browsing is handed to this listener instead of being
     * loaded; see setTabelaPrecoInteger.
     */
    protected OnPedidoBeforeTabelaPrecoChange onBeforeTabelaPrecoChange;
    /**
     * Fired only when the company id really changes, with null counted as 0, and also during
     * LOADING.
     */
    protected OnPedidoEmpresaChange onEmpresaChange;
    /**
     * Receives start and finish events only from the background path of Calcular, delivered on the
     * main looper.
     */
    protected OnCalculoListener onCalculoListener;

    /**
     * Told when the client id changes outside LOADING, after the price table and payment term have
     * been refreshed.
     */
    protected OnPedidoCadastroChange onFieldOnchangeListener;
    /**
     * Told after a type change only when the type's gera_estoque column reads S, or when that
     * lookup fails.
     */
    protected OnTipoPedidoChange onTipoPedidochangeListener;
    /**
     * Asked before a product already in the order is added again; the item goes in only if its
     * handler's allow is called.
     */
    protected PedidoItemRepetidoListener mPedidoItemRepetidoListener;
    /**
     * Receives the pre-registration warning for a client; with no listener, nothing is shown and
     * nothing is blocked.
     */
    protected PedidoAviso mPedidoAviso;
    /**
     * True by default, meaning a quantity lock stops the item. When false, the item is added
     * despite the lock.
     */
    private boolean mValidarQuantidade;

    /**
     * Set to true by aplicarTabelaDesconto just before it switches the order's table; in this
     * class it is only read back through its getter.
     */
    private boolean mPulaConfirmacaoRecalculo;

    /**
     * Receives the lock message when an item is refused; if it is unset, the refusal happens
     * silently.
     */
    private PedidoItemTravaListener mTravaListener;
    private PedidoConfirmacao mPedidoConfirmacao;

    /**
     * Told after each item is appended by doAddItem; it is not told when an item is merged by
     * grouping.
     */
    protected PedidoListener mPedidoListener;

    /**
     * Created only when saveOnChange is true: a PedidoWTF or a CatalogoWTF, depending on the
     * origin passed to the constructor.
     */
    protected WorkThreadFile mPedidoWTF;
    /**
     * Guards onAddItem and onRemoveItem, so mPedidoWTF is used only in the mode where it was
     * created.
     */
    protected boolean mSaveOnChange;

    /**
     * Plain in-memory order with no save-on-change helper.
     */
    public Pedido() {
        this(false, false);
    }

    /**
     * Uses the PEDIDO origin, so the helper created when saveOnChange is true is a PedidoWTF.
     */
    public Pedido(boolean saveOnChange, boolean forceInsert) {
        this(saveOnChange, forceInsert, WorkThreadFile.WtfOrigin.PEDIDO);
    }

    /**
     * Gives every field a non-null holder with a default value, so getters can dereference lookup
     * holders right away. Lookups start as empty records with id 0. Some defaults differ from
     * SetDefault: finalidade starts here as OPERACAO_NORMAL_ST and becomes USO_CONSUMO there, so
     * an order that is only constructed and one that is also reset carry different values.
     */
    public Pedido(boolean saveOnChange, boolean forceInsert, WorkThreadFile.WtfOrigin pWtfOrigin) {
        Id = new TrackableField<>(0);
        TipoPedido = new TrackableField<>(new TipoPedido());
        Empresa = new TrackableField<>(new CadastroLoockup());
        Cadastro = new TrackableField<>(new CadastroLoockup());
        Transportadora = new TrackableField<>(new CadastroLoockup());
        Vendedor = new TrackableField<>(new CadastroLoockup());
        VendedorExterno = new TrackableField<>(new CadastroLoockup());
        SysUsuario = new TrackableField<>(new Usuario());
        SysUltimoUsuarioEdicao = new TrackableField<>(new Usuario());
        SysUsuarioCancelamento = new TrackableField<>(new Usuario());
        EnderecoEntrega = new TrackableField<>(new CadastroEndereco());
        TipoEntrega = new TrackableField<>(new TipoEntrega());
        FaturaPrazo = new TrackableField<>(new FaturaPrazo());
        NroFicha = new TrackableField<>("");
        NroPedido = new TrackableField<>("");
        SeuNroPedido = new TrackableField<>("");
        Especie = new TrackableField<>("");
        QtdVolume = new TrackableField<>(0);
        // Origin depends on the system id reported by MobileApp: 6501 gives VENDAS_EXTERNAS and
        // any other id gives TABLET. SetDefault repeats the same test.
        Origem = new TrackableField<>(MobileApp.getInstance().getSistemaID() == 6501 ? PedidoOrigem.VENDAS_EXTERNAS : PedidoOrigem.TABLET);
        Status = new TrackableField<>(PedidoStatus.ABERTO);
        ProcessoStatus = new TrackableField<>(ProcessoPedidoSituacao.FINALIZADO);
        Situacao = new TrackableField<>(PedidoSituacao.NAO_CONFERIDO);
        FretePorConta = new TrackableField<>(PedidoFretePorConta.DESTINATARIO);
        Prioridade = new TrackableField<>(PedidoPrioridade.BAIXA);
        Observacao = new TrackableField<>("");
        Contato = new TrackableField<>("");
        IfoodReferencia = new TrackableField<>(null);
        DataEmissao = new TrackableField<>(new Date(System.currentTimeMillis()));
        DataPrevisao = new TrackableField<>(new Date(System.currentTimeMillis()));
        DataSaidaEntrada = new TrackableField<>(null);
        DataCancelamento = new TrackableField<>(null);
        MotivoCancelamento = new TrackableField<>("");
        TotalProduto = new TrackableField<>(0F);
        TotalDesconto = new TrackableField<>(0F);
        TotalAcrescimo = new TrackableField<>(0F);
        TotalPedido = new TrackableField<>(0F);
        TotalIpi = new TrackableField<>(0F);
        TotalStBase = new TrackableField<>(0F);
        TotalStValor = new TrackableField<>(0F);
        TotalComissao = new TrackableField<>(0F);
        TotalFrete = new TrackableField<>(0F);
        TotalDispesasDiversas = new TrackableField<>(0F);
        TotalIcms = new TrackableField<>(0F);
        TotalSeguro = new TrackableField<>(0F);
        TotalFCPBase = new TrackableField<>(0F);
        TotalFCPValor = new TrackableField<>(0F);
        TotalFCPSTBase = new TrackableField<>(0F);
        TotalFCPSTValor = new TrackableField<>(0F);
        FinalidadeNFE = new TrackableField<>(PedidoFinalidadeNfe.OPERACAO_NORMAL_ST);
        Codigo_Integracao = new TrackableField<>(null);
        GourmetTipos = new TrackableField<>(GourmetTipo.NAO_CONTROLA);
        TabelaPreco = new TrackableField<>(new TabelaPreco());
        PedidoNroVias = new TrackableField<>(1);
        TotalFlex = new TrackableField<>(0F);
        TotalPesoBruto = new TrackableField<>(0F);
        TotalPesoLiquido = new TrackableField<>(0F);
        LinkAcompanhamento = new TrackableField<>("");
        EntregaStatus = new TrackableField<>(PedidoEntregaStatus.SEM_ENTREGA);
        ControleItens = new TrackableField<>(-1);

        // Display rows start empty and are rebuilt only by SetListItens.
        ListItens = new TrackableField<>(new ArrayList<HashMap<String, String>>());

        PedidoItens = new ArrayList<>();
        PedidoItensDeletado = new ArrayList<>();
        PreCaixaItens = new ArrayList<>();
        PreCaixaItensDeletado = new ArrayList<>();

        // For triggering
        OnCalculoRunnig = false;
        // Listeners start unset. Each one is optional, and every call site in this class checks
        // for null before using it.
        onTabelaPrecoChange = null;
        onBeforeTabelaPrecoChange = null;
        onEmpresaChange = null;
        onCalculoListener = null;

        onFieldOnchangeListener = null;
        onTipoPedidochangeListener = null;
        mPedidoItemRepetidoListener = null;
        mPedidoAviso = null;

        mValidarQuantidade = true;

        mPulaConfirmacaoRecalculo = false;

        // mSaveOnChange is written only here, so it stays false unless requested. The helper
        // receives this order in init before any item can be added. A failure during creation is
        // rethrown unchecked, so the constructor does not complete.
        if (saveOnChange) {
            mSaveOnChange = saveOnChange;
            try {
                switch (pWtfOrigin) {
                    case PEDIDO:
                        mPedidoWTF = new PedidoWTF();
                        break;
                    case CATALOGO:
                        mPedidoWTF = new CatalogoWTF();
                        break;
                    default:
                        break;
                }
                mPedidoWTF.init(this, forceInsert);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Resets the order to defaults taken from Parametros and the current user. Everything runs in
     * LOADING state, so the lookup setters skip their activity checks and listeners and do not
     * throw for inactive records. Order matters here: the client must be loaded before
     * setVendedorDefault, setTransportadoraCliente and setDadosOrigemCliente read from it. The
     * last of these may replace the price table chosen just above. Any exception stops the
     * remaining defaults and is logged, and the state still returns to BROWSING.
     */
    @Override
    public void SetDefault() {
        super.SetDefault();
        try {
            setState(BaseCadastroState.LOADING);

            // Define os valores padrão
            setNroFicha(null);
            setEmpresaInteger(Parametros.getInstace().getEmpresaInteger());
            // A client flagged negativado is simply not preloaded, which leaves the client empty
            // for the user to pick.
            if (!GenericUtils.clienteNegativado(Parametros.getInstace().getClienteInteger())) {
                setCadastroInteger(Parametros.getInstace().getClienteInteger());
            }

            // With the flex system on, the flex default table is used instead of the standard one.
            if (Parametros.getInstace().getUtilizaSistemaFlex()) {
                setTabelaPrecoInteger(Parametros.getInstace().getTabelaPrecoFlexPadraoInteger());
            } else {
                setTabelaPrecoInteger(Parametros.getInstace().getTabelaPrecoPadraoInteger());
            }
            setTipoPedidoInteger(Parametros.getInstace().getTipoPedidoInteger());
            setVendedorDefault();
            setSysUsuarioInteger(ControleAcesso.getInstance().getUser_current().getId());
            setSysUltimoUsuarioEdicaoInteger(ControleAcesso.getInstance().getUser_current().getId());
            // Set explicitly because setCadastroInteger chooses the finalidade only outside
            // LOADING, so the client load above did not set it.
            setFinalidadeNFE(PedidoFinalidadeNfe.USO_CONSUMO);

            setGourmetTipos(GourmetTipo.NAO_CONTROLA);
            setOrigem(MobileApp.getInstance().getSistemaID() == 6501 ? PedidoOrigem.VENDAS_EXTERNAS : PedidoOrigem.TABLET);
            setControleItens(-1);
            setPedidoNroVias(1);
            setTransportadoraCliente();
            setDadosOrigemCliente();
            setObservacaoDefault();
            setDataEmissao(new Date(System.currentTimeMillis()));
            // Returning to BROWSING switches the setters' checks and listeners back on for later
            // edits.
            setState(BaseCadastroState.BROWSING);
        } catch (Exception e) {
            setState(BaseCadastroState.BROWSING);
            Log.e("Pedido", "Constructor", e);
        }
    }

    /**
     * Fills the internal and external vendor slots from the configured source. Vendors already set
     * are kept, because setVendedorId writes only empty slots. It does nothing when vendors are
     * chosen per item, and an unknown source type throws.
     */
    protected void setVendedorDefault() throws Exception {
        if (Parametros.getInstace().getUtilizaVendedorPorItem()) {
            return;
        }
        UsuarioVendedorTipo vendedorTipo = Parametros.getInstace().getUsuarioVendedor();
        switch (vendedorTipo) {
            case CLIENTES_PARAMETROS:
                // The client's own vendor and representative are tried first. The parameter
                // defaults below only fill slots that are still empty: a client with a vendor but
                // no representative gets the parameter's external vendor.
                setVendedorDefault(Cadastro.get().getVendedor(), CadastroTipoVendedor.INTERNO);
                setVendedorDefault(Cadastro.get().getRepresentante(), CadastroTipoVendedor.EXTERNO);

                if (getVendedorInteger() == null || getVendedorInteger() == 0) {
                    setVendedorDefault(Parametros.getInstace().getVendedorInteger(), CadastroTipoVendedor.INTERNO);
                }
                if (getVendedorExternoInteger() == null || getVendedorExternoInteger() == 0) {
                    setVendedorDefault(Parametros.getInstace().getVendedorExternoInteger(), CadastroTipoVendedor.EXTERNO);
                }
                break;
            case USUARIO:
                // The user's employee id is tried for both slots. A record's tipo_vendedor can
                // match only one of INTERNO and EXTERNO, so at most one slot receives it from this
                // call.
                Integer usuarioFuncionarioId = ControleAcesso.getInstance().getUser_current().getFk_funcionario();
                setVendedorDefault(usuarioFuncionarioId, CadastroTipoVendedor.INTERNO);
                setVendedorDefault(usuarioFuncionarioId, CadastroTipoVendedor.EXTERNO);
                break;
            default:
                throw new Exception("Tipo de vendedor padrão não implementado: " + vendedorTipo);
        }
    }

    /**
     * Accepts the id only if it loads as an active record flagged as vendor with the requested
     * type; otherwise it offers 0. Errors are logged and swallowed, so a bad id never stops
     * SetDefault or setCadastroInteger.
     */
    protected void setVendedorDefault(Integer vendedorId, CadastroTipoVendedor tipo) {
        try {
            if (vendedorId != null && vendedorId != 0) {
                CadastroLoockup vendedor = new CadastroLoockup();
                vendedor.LoadDB(vendedorId);

                if (vendedor.getChk_vendedor() && vendedor.getStatus() == CadastroStatus.ATIVO &&
                        vendedor.getTipo_vendedor() == tipo) {
                    setVendedorId(vendedorId, tipo);
                } else {
                    setVendedorId(0, tipo);
                }
            } else {
                setVendedorId(0, tipo);
            }
        } catch (Exception e) {
            Log.e("Pedido", "setVendedorDefault", e);
        }
    }

    /**
     * Never replaces a vendor already chosen; a write happens only when the getter returns null or
     * 0.
     */
    private void setVendedorId(Integer vendedorId, CadastroTipoVendedor tipo) throws Exception {
        switch (tipo) {
            case INTERNO:
                if (getVendedorInteger() == null || getVendedorInteger() == 0) {
                    setVendedorInteger(vendedorId);
                }
                break;
            case EXTERNO:
                if (getVendedorExternoInteger() == null || getVendedorExternoInteger() == 0) {
                    setVendedorExternoInteger(vendedorId);
                }
                break;
        }
    }

    /**
     * Called by items that have this order as their calculation callback, which internalAddItem
     * installs when pCalculo is true. The argument is cast, so it must be a PedidoItem.
     */
    @Override
    public void onCalculo(Object rateio) {
        Calcular((PedidoItem) rateio);
    }

    /**
     * Returns 0 for an empty order, so the first item numbered while browsing gets sequence 1.
     * With sequences 1, 2 and 5 it returns 5, and the next item gets 6; gaps left by removals are
     * not reused.
     */
    public Integer MaxSequencia() {
        Integer max = 0;
        for (PedidoItem item : PedidoItens) {
            if (item.getSequencia() > max) {
                max = item.getSequencia();
            }
        }
        return max;
    }

    /**
     * Totals are calculated first so the discount rule sees the current amounts. The discount is
     * then applied, and the totals are calculated again to include what it changed. The first pass
     * runs on this thread whatever the order's size, so it is over when the last one starts.
     */
    private void Calcular(PedidoItem pItem) {
        // Uses the same guard as Calcular(). Nothing is summed while another calculation runs or
        // while the order is not browsing, but the discount step below still runs.
        if (!OnCalculoRunnig && this.getState() == BaseCadastroState.BROWSING) {
            OnCalculoRunnig = true;
            executeCalculo(false);
        }
        // The discount rule receives this order both as the order and as the listener, so it may
        // call back into aplicarTabelaDesconto.
        PedidoDescontoVendaDB.getInstance().aplicarDesconto(this, pItem, this);
        Calcular();
    }

    /**
     * Main entry point for recalculating totals. It returns silently while a calculation is
     * running or outside BROWSING, which is why Rateio and the LOADING phase do not trigger one
     * recalculation per item. Small orders are summed immediately. Larger ones go to a worker
     * thread, and the caller returns before the totals change.
     */
    public void Calcular() {
        if (OnCalculoRunnig || this.getState() != BaseCadastroState.BROWSING) {
            return;
        }
        // Set before branching, so a second call made during the worker's run is ignored.
        // executeCalculo clears the flag in its finally block, even when summing fails.
        OnCalculoRunnig = true;
        if (PedidoItens.size() < ITENS_MIN_PROGRESS_DIALOG) {
            executeCalculo();
        } else {
            // Built on the main looper, so the listener runs on the UI thread even though the
            // messages come from the worker.
            final Handler handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    // If the listener is removed before a message arrives, that notification is
                    // dropped.
                    if (onCalculoListener == null) {
                        return;
                    }
                    // msg.what carries a CalculoStatus ordinal, which is turned back into the
                    // constant here.
                    switch (CalculoStatus.values()[msg.what]) {
                        case INICIO:
                            onCalculoListener.onCalculoStarted();
                            break;
                        case FIM:
                            // The erro key is present only when executeCalculo threw with a
                            // non-null message; otherwise the listener receives null.
                            if (msg.getData().containsKey("erro")) {
                                onCalculoListener.onCalculoFinished(msg.getData().getString("erro"));
                            } else {
                                onCalculoListener.onCalculoFinished(null);
                            }
                            break;
                    }
                }
            };

            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // INICIO is sent before summing starts. FIM is sent from the finally block, so
                    // it arrives even when summing throws.
                    Message msg = new Message();
                    msg.what = CalculoStatus.INICIO.ordinal();
                    handler.sendMessage(msg);
                    String erro = null;
                    try {
                        // Runs with atualizarLista true, so the display rows are rebuilt on the
                        // worker thread before FIM is sent.
                        executeCalculo();
                    } catch (Exception e) {
                        erro = e.getMessage();
                    } finally {
                        msg = new Message();
                        msg.what = CalculoStatus.FIM.ordinal();
                        if (erro != null) {
                            Bundle b = new Bundle();
                            b.putString("erro", erro);
                            msg.setData(b);
                        }
                        handler.sendMessage(msg);
                    }
                }
            });

            thread.setPriority(Thread.NORM_PRIORITY);
            thread.start();
        }
    }

    /**
     * Sums the totals and rebuilds the display rows on the calling thread whatever the item count;
     * it checks neither the running flag nor the state.
     */
    public void executeCalculo() {
        executeCalculo(true);
    }

    /**
     * Rebuilds the listed header totals from scratch out of the items, so values set by hand on
     * them are overwritten. FCP base and value, flex and weight totals are not touched. The
     * finally block always releases the running flag, which is why Calcular(PedidoItem) can start
     * a second pass right after the first.
     */
    public void executeCalculo(boolean atualizarLista) {
        try {
            Float TotalProducoAux = 0F;
            Float TotalDescontoAux = 0F;
            Float TotalAcrescimoAux = 0F;
            Float TotalIpiAux = 0F;
            Float TotalStBaseAux = 0F;
            Float TotalStValorAux = 0F;
            Float TotalComissaoAux = 0F;
            Float TotalFreteAux = 0F;
            Float TotalIcmsAux = 0F;
            Float TotalSeguroAux = 0F;
            Float TotalFCPSTBaseAux = 0F;
            Float TotalFCPSTValorAux = 0F;

            for (Iterator<PedidoItem> iterator = PedidoItens.iterator(); iterator.hasNext(); ) {
                PedidoItem item = iterator.next();

                // Total
                TotalProducoAux += item.getTotalUnitBruto();
                TotalDescontoAux += item.getDescontoValor();
                TotalAcrescimoAux += item.getAcrescimoValor();
                TotalIpiAux += item.getIPIValor();
                TotalStBaseAux += item.getSTBase();
                TotalStValorAux += item.getSTValor();
                TotalComissaoAux += item.getComissaoValor();
                TotalFreteAux += item.getFreteValor();
                TotalIcmsAux += item.getIcmsValor();
                TotalSeguroAux += item.getSeguroValor();
                TotalFCPSTBaseAux += item.getFCPSTBase();
                TotalFCPSTValorAux += item.getFCPSTValor();
            }

            TotalProduto.set(TotalProducoAux);
            TotalDesconto.set(TotalDescontoAux);
            TotalAcrescimo.set(TotalAcrescimoAux);
            TotalIpi.set(TotalIpiAux);
            TotalStBase.set(TotalStBaseAux);
            TotalStValor.set(TotalStValorAux);
            TotalComissao.set(TotalComissaoAux);
            TotalFrete.set(TotalFreteAux);
            // Miscellaneous expenses are forced to 0 on every recalculation, so a value set
            // through setTotalDispesasDiversas lasts only until the next one.
            TotalDispesasDiversas.set(0f);
            TotalIcms.set(TotalIcmsAux);
            TotalSeguro.set(TotalSeguroAux);
            TotalFCPSTBase.set(TotalFCPSTBaseAux);
            TotalFCPSTValor.set(TotalFCPSTValorAux);

            // ICMS, ST base, commission and FCP-ST base are summed above but are not part of this
            // total. Example: products 200, discount 10, IPI 5, ST value 3, freight 7 and all
            // other totals 0 give 200 - 10 + 5 + 3 + 7 = 205.
            TotalPedido.set(
                    TotalProduto.get()
                            - TotalDesconto.get()
                            + TotalAcrescimo.get()
                            + TotalIpi.get()
                            + TotalStValor.get()
                            + TotalFrete.get()
                            + TotalDispesasDiversas.get()
                            + TotalSeguro.get()
                            + TotalFCPSTValor.get()
            );
        } finally {
            OnCalculoRunnig = false;
            // false skips the display rebuild. Calcular(PedidoItem) uses this for its first pass,
            // and the Calcular call that follows normally rebuilds the rows.
            if (atualizarLista) {
                SetListItens();
            }
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<PedidoItem> getPedidoItens() {
        return PedidoItens;
    }

    public ArrayList<PreCaixaItem> getPreCaixaItens() {
        return PreCaixaItens;
    }

    /**
     * Items removed since the last LimpaItens, in removal order.
     */
    public ArrayList<PedidoItem> getPedidoItensDeletados() {
        return PedidoItensDeletado;
    }

    public ArrayList<PreCaixaItem> getPreCaixaItensDeletados() {
        return PreCaixaItensDeletado;
    }

    /**
     * Looks items up by sequence, not by list position. An unknown sequence throws a resource
     * exception carrying the number asked for.
     */
    public PedidoItem getPedidoItem(Integer pSequencia) throws Exception {
        PedidoItem item = null;
        for (PedidoItem pedidoItem : PedidoItens) {
            if (pedidoItem.getSequencia().equals(pSequencia)) {
                item = pedidoItem;
                break;
            }
        }
        if (item == null) {
            throw new ExceptionRes(R.string.sequencia_x_nao_encontrada, pSequencia);
        }
        return item;
    }

    /**
     * Builds one map per item for list display, walking the list backwards so the most recently
     * added item is the first row. Both _id and sequencia carry the item sequence, and the prices
     * and quantity are formatted strings. The whole list is replaced in a single set, so observers
     * of the field see one change.
     */
    public void SetListItens() {
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        for (int i = PedidoItens.size() - 1; i >= 0; i--) {
            PedidoItem item = PedidoItens.get(i);
            HashMap<String, String> hash = new HashMap<>();
            hash.put("_id", String.valueOf(item.getSequencia()));
            hash.put("sequencia", String.valueOf(item.getSequencia()));
            hash.put("descricao", item.getProdutoDescricao());
            hash.put("valorunit", GenericUtils.formatarValor(item.getUnitValor()));
            hash.put("valortotal", GenericUtils.formatarValor(item.getTotalLiquido()));
            hash.put("quantidade", GenericUtils.formatarQuantidade(item.getQuantidade()));
            list.add(hash);
        }
        ListItens.set(list);
    }

    public ArrayList<HashMap<String, String>> getListItens() {
        return ListItens.get();
    }

    /**
     * Adds with calculation on, so the item also gets this order as its calculation callback.
     */
    public void AddItem(PedidoItem pItem) {
        AddItem(pItem, true);
    }

    /**
     * When the item has a new-product handler, BeforeAddItem decides what happens. Returning true
     * continues straight to the normal path. Returning false stops this call; whatever item the
     * handler later passes to the listener's addItem then goes through internalAddItem with the
     * original pCalculo.
     */
    public void AddItem(final PedidoItem pItem, final boolean pCalculo) {
        if (pItem.getOnNewProduto() != null) {
            PedidoItem.PedidoItemListener pedidoItemListener = new PedidoItem.PedidoItemListener() {
                @Override
                public void addItem(PedidoItem itemPrincipal) {
                    internalAddItem(itemPrincipal, pCalculo);
                }
            };

            //a implementação de BeforeAddItem fica a cargo de invocar o callback
            if (!pItem.getOnNewProduto().BeforeAddItem(pItem, pedidoItemListener)) {
                return;
            }
        }

        internalAddItem(pItem, pCalculo);
    }

    /**
     * Matches on product id only, so the same product with a different price or quantity still
     * counts as repeated.
     */
    private boolean itemRepetido(Integer pFkProduto) {
        for (int i = 0; i < PedidoItens.size(); i++) {
            if (PedidoItens.get(i).getProdutoInteger().equals(pFkProduto))
                return true;
        }

        return false;
    }

    /**
     * The calculation callback is installed first, so even an item that is later refused carries
     * it. The repeated-product prompt is skipped in LOADING state. deny does nothing, so a denied
     * item is simply dropped.
     */
    private void internalAddItem(final PedidoItem pItem, final boolean pCalculo) {
        if (pCalculo) {
            pItem.setOnCalculo(this);
        }

        if (mPedidoItemRepetidoListener != null
                && Parametros.getInstace().getAvisaItemRepetidoVenda()
                && itemRepetido(pItem.getProdutoInteger())
                && this.getState() != BaseCadastroState.LOADING) {

            mPedidoItemRepetidoListener.adicionar(pItem, new DecisionHandler() {
                @Override
                public void allow() {
                    Pedido.this.addItemTravaValorQtde(pItem, pCalculo);
                }

                @Override
                public void deny() {

                }
            });
        } else {
            addItemTravaValorQtde(pItem, pCalculo);
        }
    }

    /**
     * Runs the quantity and value lock check on the item. The item is added from inside the
     * callback, not after execute returns.
     */
    protected void addItemTravaValorQtde(final PedidoItem pItem, final boolean pCalculo) {
        PedidoItemTravaValorQtde.execute(pItem, new PedidoItemTravaValorQtde.PedidoItemTravaValorQtdeListener() {
            @Override
            public void onTrava(String msg) {
                // With validation on, a lock refuses the item and only reports the message. With
                // it off, the lock is ignored and the item is added just as on success.
                if (mValidarQuantidade) {
                    if (mTravaListener != null) {
                        mTravaListener.onError(msg);
                    }
                } else {
                    Pedido.this.addItem(pItem, pCalculo);
                }
            }

            @Override
            public void onSucesso() {
                Pedido.this.addItem(pItem, pCalculo);
            }
        });
    }

    /**
     * Final step of adding: first try to merge into an existing item. Otherwise the item is
     * numbered, appended and linked back to this order, then the discount rule runs, with a full
     * recalculation only when pCalculo is true.
     */
    @SuppressWarnings("unused")
    private void addItem(PedidoItem pItem, boolean pCalculo) {
        if (addItemAgrupamento(pItem, pCalculo)) {
            return;
        }

        // A sequence is assigned only while browsing. In LOADING the item keeps the sequence it
        // came with, so stored numbering is not rewritten.
        if (this.getState() == BaseCadastroState.BROWSING) {
            pItem.setSequencia(MaxSequencia() + 1);
        }
        doAddItem(pItem);
        // Gives the item a way back to this order once it is in the list.
        pItem.setPedido(new PedidoItem.IPedidoListener() {
            @Override
            public Pedido ongetPedido() {
                return Pedido.this;
            }
        });

        // Without pCalculo the discount rule still runs, but the totals are left for a later
        // Calcular.
        if (pCalculo) {
            Calcular(pItem);
        } else {
            PedidoDescontoVendaDB.getInstance().aplicarDesconto(this, pItem, this);
        }
    }

    /**
     * Appends first, then notifies the save helper, then the external listener; an override that
     * skips the append leaves the item out of the totals.
     */
    protected void doAddItem(PedidoItem pItem) {
        PedidoItens.add(pItem);
        onAddItem(pItem);
        afterAddItem(pItem);
    }

    private void afterAddItem(PedidoItem pItem) {
        if (mPedidoListener != null) {
            mPedidoListener.afterAddItem(pItem);
        }
    }

    /**
     * Merges the new item into the first existing item whose agrupar accepts it, but only while
     * browsing and when product grouping is on. The new item itself is never added or numbered;
     * only its quantity is added to the existing item. Example: maximum sale quantity 10 and
     * existing quantity 8; adding 3 gives 11 and throws, while adding 2 gives 10 and is allowed.
     */
    private boolean addItemAgrupamento(PedidoItem pItemPrincipal, boolean pCalculo) {
        if (this.getState() != BaseCadastroState.BROWSING) {
            return false;
        }

        if (!Parametros.getInstace().getAgrupamentoProduto()) {
            return false;
        }

        for (int i = 0; i < getPedidoItens().size(); i++) {
            PedidoItem item = getPedidoItens().get(i);
            if (item.agrupar(pItemPrincipal)) {
                try {
                    if (item.getProduto() != null &&
                            Parametros.getInstace().getTravaQtdMaximaVenda() ==
                                    PedidoItemTravaValorQtde.TravaQuantidadeMaximaVendaTipo.SIM &&
                            item.getProduto().getQuantidadeMaximaVenda() > 0 &&
                            item.getQuantidade() + pItemPrincipal.getQuantidade() > item.getProduto().getQuantidadeMaximaVenda()) {
                        throw new ExceptionRes(R.string.erro_trava_venda_qtd_maxima, item.getProdutoDescricao(), item.getProduto().getQuantidadeMaximaVenda());
                    }
                    // The gourmet and timestamp hooks see the existing item before its quantity
                    // grows.
                    setImpressoGourmet(item);
                    UpdateDataHoraItem(item);
                    item.setQuantidade(item.getQuantidade() + pItemPrincipal.getQuantidade());
                    if (pCalculo) {
                        Calcular(item);
                    } else {
                        PedidoDescontoVendaDB.getInstance().aplicarDesconto(this, item, this);
                    }
                    return true;
                } catch (Exception ex) {
                    // Any failure, including the maximum-quantity error, leaves as a
                    // RuntimeException carrying only the message text.
                    throw new RuntimeException(ex.getMessage());
                }
            }
        }
        return false;
    }

    /**
     * Pre-box items skip every step of AddItem and do not change the totals.
     */
    public void AddPreCaixaItem(PreCaixaItem pItem) {
        PreCaixaItens.add(pItem);
    }

    /**
     * Callbacks are cleared first so the removed item can no longer trigger recalculation of this
     * order. The item is then kept in the deleted list, passed to the save helper, and the totals
     * are rebuilt.
     */
    public void RemoveItem(PedidoItem pItem) {
        pItem.setOnCalculo(null);
        pItem.setOnNewProduto(null);
        PedidoItens.remove(pItem);
        PedidoItensDeletado.add(pItem);
        onRemoveItem(pItem);
        Calcular();
    }

    /**
     * No recalculation happens, because pre-box items are not part of the totals.
     */
    public void RemovePreCaixaItem(PreCaixaItem pItem) {
        PreCaixaItens.remove(pItem);
        PreCaixaItensDeletado.add(pItem);
    }

    /**
     * Detaches every item, then clears both the live and the deleted lists, so earlier removals
     * are forgotten too. Unlike RemoveItem, the save helper is not told about any of the items.
     */
    public void LimpaItens() {
        for (int i = 0; i < PedidoItens.size(); i++) {
            PedidoItem pi = PedidoItens.get(i);
            pi.setOnCalculo(null);
            pi.setOnNewProduto(null);
        }
        PedidoItensDeletado.clear();
        PedidoItens.clear();
        PreCaixaItensDeletado.clear();
        PreCaixaItens.clear();
        Calcular();
    }

    /**
     * Selects which item field Rateio writes each share into.
     */
    private enum PedidoRateoCampo {
        DESCONTO, ACRESCIMO, FRETE, SEGURO
    }

    /**
     * Spreads a header amount over the items in proportion to each item's gross total, rounds each
     * share with the configured decimal mask and puts the rounding remainder on the last item, so
     * the shares add up to the amount. Example with two decimals: a discount of 10 over three
     * items of 10 each gives shares of 3.33, 3.33 and 3.33. That accumulates to 9.99, so the last
     * item gets 0.01 more and ends at 3.34. Outside BROWSING nothing is written, but the finally
     * block still calls Calcular.
     */
    @SuppressWarnings("unused")
    private void Rateio(Float pValorTotal, PedidoRateoCampo pCampo) throws Exception {
        try {
            if (this.getState() != BaseCadastroState.BROWSING) {
                return;
            }

            DecimalFormat decimalFormat = new DecimalFormat(Parametros.getInstace().getCasasDecimaisMask(), FuncoesUteis.getDecimalFormatSymbols());
            Float valorProporcional;
            Float valorAcumulado = 0F;
            Float valorAjustado = 0F;
            Float percentual = 0F;
            Float proporcao = 0F;

            // When the amount and the product total are both 0, the proportion and percentage stay
            // 0 and every item receives a share of 0.
            if (pValorTotal > 0 || getTotalProduto() > 0) {
                valorProporcional = pValorTotal;
                // Percentage of the product total, for example 10 over 200 is 5. Only discount and
                // surcharge store it on the items.
                percentual = (pValorTotal * 100) / getTotalProduto();
                proporcao = percentual / 100.0F;
                valorAjustado = valorProporcional;
            }

            for (PedidoItem item : PedidoItens) {
                // Each item is put in LOADING while its fields are written and afterCalculo runs,
                // and is set back to BROWSING in finally even if a write fails.
                item.setState(BaseCadastroState.LOADING);
                try {
                    // Formatting then parsing rounds the share to the mask's decimals, so the
                    // accumulated sum matches what each item stores.
                    Float vrAux = decimalFormat.parse(decimalFormat.format(proporcao * item.getTotalUnitBruto())).floatValue();
                    valorAcumulado += vrAux;
                    switch (pCampo) {
                        case FRETE:
                            item.setFreteValor(vrAux);
                            break;
                        case SEGURO:
                            item.setSeguroValor(vrAux);
                            break;
                        case ACRESCIMO:
                            item.setAcrescimoPercentual(percentual);
                            item.setAcrescimoValor(vrAux);
                            break;
                        case DESCONTO:
                            item.setDescontoPercentual(percentual);
                            item.setDescontoValor(vrAux);
                            break;
                        default:
                            break;
                    }
                    // An identity check against the last list element; the remainder is added on
                    // top of that item's own rounded share.
                    if (item == PedidoItens.get(PedidoItens.size() - 1)) {
                        vrAux = decimalFormat.parse(decimalFormat.format(valorAjustado - valorAcumulado)).floatValue();
                        if (vrAux != 0) {
                            switch (pCampo) {
                                case FRETE:
                                    item.setFreteValor(item.getFreteValor() + vrAux);
                                    break;
                                case SEGURO:
                                    item.setSeguroValor(item.getSeguroValor() + vrAux);
                                    break;
                                case ACRESCIMO:
                                    item.setAcrescimoValor(item.getAcrescimoValor() + vrAux);
                                    break;
                                case DESCONTO:
                                    item.setDescontoValor(item.getDescontoValor() + vrAux);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    item.afterCalculo();
                } finally {
                    item.setState(BaseCadastroState.BROWSING);
                }
            }
        } finally {
            // Totals are rebuilt whatever happened above. Callers reach Rateio only while the
            // running flag is false, and Calcular still applies its own state check.
            Calcular();
        }
    }

    /**
     * Checks run in this order, and the first failure throws its message, so the user sees one
     * problem at a time. A missing lookup is detected through its getter, which maps id 0 to null.
     */
    @Override
    public void Validar() throws Exception {
        super.Validar();
        if (getEmpresaInteger() == null) {
            throw new ExceptionRes(R.string.digite_a_empresa);
        }
        if (getCadastroInteger() == null) {
            throw new ExceptionRes(R.string.digite_o_cliente);
        }
        if (getTipoPedidoInteger() == null) {
            throw new ExceptionRes(R.string.digite_o_tipo_pedido);
        }
        if (getTabelaPrecoInteger() == null) {
            throw new ExceptionRes(R.string.digite_a_tabela_preco);
        }
        if (getSysUsuarioInteger() == null) {
            throw new ExceptionRes(R.string.usuario_padrao_nao_configurado);
        }
        if (getFinalidadeNFE() == PedidoFinalidadeNfe.ZFM_ALC) {
            throw new ExceptionRes(R.string.finalidade_em_desenvolvimento);
        }
        // Uses the percentage derived from the totals: a discount of 200 on 200 of products is 100
        // percent and fails.
        if (getTotalDescontoPercentual() >= 100) {
            throw new ExceptionRes(R.string.desconto_maior_igual_100);
        }
        if (getTotalDesconto() < 0) {
            throw new ExceptionRes(R.string.desconto_menor_0);
        }
        // With vendor validation on, either vendor slot is enough; this fails only when both are
        // empty.
        if (Parametros.getInstace().getValidaVendedor() &&
                (getVendedorInteger() == null && getVendedorExternoInteger() == null)) {
            throw new ExceptionRes(R.string.digite_o_vendedor);
        }
        if (Parametros.getInstace().getValidaVendedorExterno() && getVendedorExternoInteger() == null) {
            throw new ExceptionRes(R.string.digite_o_vendedor_externo);
        }
        // A minimum amount is read from FATURA_PRAZO for the chosen payment term. A missing or
        // empty value counts as 0, meaning no minimum. Example: with a minimum of 50, an order
        // total of 49.90 fails and 50 passes.
        if (getFaturaPrazoInteger() != null) {
            String sValorMinimo = BaseDados.getInstance().getLoockup(getFaturaPrazoInteger().toString(), "FATURA_PRAZO", "_ID", "VALOR_MINIMO", null);
            float valorMinimo = (sValorMinimo != null && !sValorMinimo.isEmpty()) ? Float.parseFloat(sValorMinimo) : 0;
            if (valorMinimo > 0 && getTotalPedido() < valorMinimo) {
                throw new ExceptionRes(R.string.erro_valor_minimo_fatura_prazo);
            }
        }
    }

    public Integer getId() {
        return Id.get();
    }

    /**
     * Also reports the change through fieldOnChange under _id.
     */
    public void setId(Integer value) {
        Id.set(value);
        fieldOnChange("_id", Id.get());
    }

    /**
     * Returns null when no type is loaded, as every lookup getter here does, so callers and
     * Validar can test for null instead of 0.
     */
    @SuppressWarnings("unused")
    public Integer getTipoPedidoInteger() {
        if (TipoPedido.get() != null && TipoPedido.get().getId() != 0) {
            return TipoPedido.get().getId();
        }
        return null;
    }

    public TipoPedidoTipo getTipoPedidoTipo() {
        if (TipoPedido.get() != null && TipoPedido.get().getId() != 0) {
            return TipoPedido.get().getTipo();
        }
        return null;
    }

    /**
     * Loads the order type. Outside LOADING only VENDA and ORCAMENTO_VENDA are accepted; any other
     * type is cleared and rejected. A change outside LOADING also copies the type's tablet
     * observation into the order. Failures are logged. Outside LOADING they are rethrown after
     * fieldOnChange reports the cleared value; inside LOADING they are swallowed.
     */
    public void setTipoPedidoInteger(Integer pFk) throws Exception {
        try {
            if (!TipoPedido.get().LoadDB(pFk)) {
                throw new ExceptionRes(R.string.tipo_pedido_nao_encontrado);
            }
            if (TipoPedido.get().getTipo() != TipoPedidoTipo.VENDA && TipoPedido.get().getTipo() != TipoPedidoTipo.ORCAMENTO_VENDA && getState() != BaseCadastroState.LOADING) {
                TipoPedido.get().LoadDB(0);
                throw new ExceptionRes(R.string.tipo_pedido_nao_encontrado);
            }
            if (getState() != BaseCadastroState.LOADING) {
                String gera_estoque;
                try {
                    // If the lookup fails, the value counts as S, so the listener is still called
                    // when stock generation cannot be read.
                    gera_estoque = BaseDados.getInstance().getLoockup(String.valueOf(pFk), "tipo_pedido", "_id", "gera_estoque", "");
                } catch (Exception e) {
                    e.printStackTrace();
                    gera_estoque = "S";
                }
                if (gera_estoque.equals("S") && onTipoPedidochangeListener != null) {
                    onTipoPedidochangeListener.onChangeTipoPedido();
                }
            }
            if (getState() != BaseCadastroState.LOADING) {
                setObservacaoDefault();
            }
        } catch (Exception e) {
            Log.e("Pedido", "LoadTipoPedido", e);
            if (getState() != BaseCadastroState.LOADING) {
                fieldOnChange("fk_tipo_pedido", TipoPedido.get().getId());
                throw e;
            }
        }
        // Reached on success, and also after a failure swallowed during LOADING.
        fieldOnChange("fk_tipo_pedido", TipoPedido.get().getId());
    }

    @SuppressWarnings("unused")
    public String getTipoPedidoDescricao() {
        if (TipoPedido.get() != null && TipoPedido.get().getId() != 0) {
            return TipoPedido.get().getDescricao();
        }
        return null;
    }

    /**
     * Only a non-null tablet observation replaces the current text; a type without one leaves the
     * observation as it is.
     */
    private void setObservacaoDefault() {
        if (TipoPedido.get().getObservacaoTablet() != null) {
            setObservacao(TipoPedido.get().getObservacaoTablet());
        }
    }

    public Integer getEmpresaInteger() {
        if (Empresa.get() != null && Empresa.get().getId() != 0) {
            return Empresa.get().getId();
        }
        return null;
    }

    /**
     * Loads the company. A record not flagged as a company, or not active, is cleared and rejected
     * only outside LOADING, so an order in LOADING keeps such a company. Failures follow the same
     * log, report and rethrow pattern as the other lookups.
     */
    public void setEmpresaInteger(Integer pFk) throws Exception {
        try {
            Integer idEmpAnterior = Empresa.get().getId();
            if (!Empresa.get().LoadDB(pFk)) {
                throw new ExceptionRes(R.string.empresa_nao_encontrada);
            }
            if (!Empresa.get().getChk_empresa() || Empresa.get().getStatus() != CadastroStatus.ATIVO) {
                if (getState() != BaseCadastroState.LOADING) {
                    Empresa.get().LoadDB(0);
                    throw new ExceptionRes(R.string.empresa_nao_encontrada);
                }
            }

            // A null id on either side is treated as 0, so the comparison never unboxes null.
            // Going from 3 to 3 stays quiet; going from 3 to 5 fires the listener.
            Integer idEmpresaAtual = idEmpAnterior == null ? 0 : idEmpAnterior;
            Integer idEmpresaNovo = pFk == null ? 0 : pFk;
            if (onEmpresaChange != null && idEmpresaAtual.intValue() != idEmpresaNovo.intValue()) {
                onEmpresaChange.onEmpresaChange();
            }
        } catch (Exception e) {
            Log.e("Pedido", "LoadEmpresa", e);
            if (getState() != BaseCadastroState.LOADING) {
                fieldOnChange("fk_empresa", Empresa.get().getId());
                throw e;
            }
        }
        fieldOnChange("fk_empresa", Empresa.get().getId());
    }

    @SuppressWarnings("unused")
    public String getEmpresaFantasia() {
        if (Empresa.get() != null && Empresa.get().getId() != 0) {
            return Empresa.get().getFantasia();
        }
        return null;
    }

    public Integer getCadastroInteger() {
        if (Cadastro.get() != null && Cadastro.get().getId() != 0) {
            return Cadastro.get().getId();
        }
        return null;
    }

    /**
     * Loads the client and, outside LOADING, applies checks in this order: sales visibility for
     * users without the SysModulo_VendedorVendas permission, then the client flag and active
     * status, then the negativado block, and finally, when approval is on and the client changed,
     * the approval status. Each rejection reloads id 0 before throwing, so a refused client is not
     * kept. On success it sets finalidade and refreshes vendors and carrier. Only a real id change
     * reloads the price table and payment term and tells the listener.
     */
    public void setCadastroInteger(Integer pFk) throws Exception {
        try {
            Integer idCadAnterior = Cadastro.get().getId();
            if (!Cadastro.get().LoadDB(pFk)) {
                throw new ExceptionRes(R.string.cliente_nao_encontrado);
            }

            if (getState() != BaseCadastroState.LOADING) {
                // Valida o filtro em tela do cliente para vendas
                if (!ControleAcesso.getInstance().permicao(ModulosGenericos.SysModulo_VendedorVendas)) {
                    if (Parametros.getInstace().getVendedorVisualizaVendas() == VisualizacaoVendasVendedorTipo.VENDEDOR ||
                            Parametros.getInstace().getVendedorVisualizaVendas() == VisualizacaoVendasVendedorTipo.CLIENTE_VENDEDOR) {
                        // Applies only when the user has an employee id. That id must be the
                        // client's vendor or representative; otherwise the client is refused.
                        if (ControleAcesso.getInstance().getUser_current().getFk_funcionario() != null && !ControleAcesso.getInstance().getUser_current().getFk_funcionario().equals(Cadastro.get().getVendedor()) && !ControleAcesso.getInstance().getUser_current().getFk_funcionario().equals(Cadastro.get().getRepresentante())){
                            Cadastro.get().LoadDB(0);
                            throw  new ExceptionRes(R.string.cliente_indisponivel_vendedor);
                        }
                    }
                }


                if (!Cadastro.get().getChk_cliente() || Cadastro.get().getStatus() != CadastroStatus.ATIVO) {
                    //Limpar cadastro em caso de erro
                    Cadastro.get().LoadDB(0);
                    throw new ExceptionRes(R.string.cliente_nao_encontrado);
                } else {

                    if (GenericUtils.clienteNegativado(pFk)) {
                        Cadastro.get().LoadDB(0);
                        throw new ExceptionRes(R.string.acesso_negado_venda_cliente_negativado);
                    }

                    // Approval is checked only when the client actually changed, so choosing the
                    // current client again does not re-run it. PRE_CADASTRO only warns, and the
                    // sale continues.
                    if (Parametros.getInstace().getAprovacaoClientes() == AprovacaoClientesTipo.SIM && !Objects.equals(idCadAnterior, Cadastro.get().getId())) {
                        if (Cadastro.get().getStatusAprovacao() == CadastroStatusAprovacao.REPROVADO) {
                            Cadastro.get().LoadDB(0);
                            throw new ExceptionRes(R.string.acesso_negado_venda_cliente_reprovado);
                        }
                        if (Cadastro.get().getStatusAprovacao() == CadastroStatusAprovacao.PRE_CADASTRO) {
                            if (mPedidoAviso != null) {
                                mPedidoAviso.onAviso(ApplicationContext.get().getString(R.string.aviso_cliente_pre_cadastro));
                            }
                        }
                    }

                    // Se cliente for físico, ou for o mesmo definido em parametros,
                    // a finalidade da nota será uso e consumo
                    if (Cadastro.get().getFisica_juridicaTipo() != CadastroFisicoJuridico.FISICO && !Cadastro.get().getId().equals(Parametros.getInstace().getClienteInteger())) {
                        // Written to the field directly, so unlike setFinalidadeNFE no
                        // fieldOnChange is raised for this choice.
                        FinalidadeNFE.set(PedidoFinalidadeNfe.OPERACAO_NORMAL_ST);
                    } else {
                        FinalidadeNFE.set(PedidoFinalidadeNfe.USO_CONSUMO);
                    }

                    // Re-running the defaults fills only empty slots, so a vendor already on the
                    // order is kept when the client changes.
                    if (Parametros.getInstace().getUsuarioVendedor() == ParametrosTipos.UsuarioVendedorTipo.CLIENTES_PARAMETROS) {
                        setVendedorDefault();
                    }
                    setTransportadoraCliente();
                    // The price table and payment term come from the client only on a real change,
                    // so choosing the same client again keeps manual choices.
                    if (idCadAnterior.intValue() != pFk.intValue()) {
                        setDadosOrigemCliente();
                    }

                    if (onFieldOnchangeListener != null && idCadAnterior.intValue() != pFk.intValue()) {
                        onFieldOnchangeListener.onChangeCadastro();
                    }
                }
            }
        } catch (Exception e) {
            Log.e("Pedido", "LoadCadastro: " + pFk, e);
            if (getState() != BaseCadastroState.LOADING) {
                fieldOnChange("fk_cadastro", Cadastro.get().getId());
                throw e;
            }
        }
        fieldOnChange("fk_cadastro", Cadastro.get().getId());
    }

    /**
     * Copies the client's carrier only when data origin is CLIENTES_PARAMETROS and the client has
     * one. An invalid carrier is logged, not thrown.
     */
    private void setTransportadoraCliente() {
        // Sem cliente não é possivel obter a transportadora do cliente
        if (Cadastro.get().getId() != null && Cadastro.get().getId() != 0
                && Parametros.getInstace().getOrigemDados() == OrigemDadosTipo.CLIENTES_PARAMETROS) {
            try {
                if (Cadastro.get().getTransportadora() != null && Cadastro.get().getTransportadora() != 0) {
                    setTransportadoraInteger(Cadastro.get().getTransportadora());
                }
            } catch (Exception e) {
                Log.e("Pedido", "setDefaultCliente, Transportadora", e);
            }
        }
    }

    public CadastroLoockup getCadastro() {
        return Cadastro.get();
    }

    @SuppressWarnings("unused")
    public Integer getTransportadoraInteger() {
        if (Transportadora.get() != null && Transportadora.get().getId() != 0) {
            return Transportadora.get().getId();
        }
        return null;
    }

    /**
     * Follows the same load, check and clear pattern as the other lookups; the carrier flag and
     * active status are checked only outside LOADING.
     */
    public void setTransportadoraInteger(Integer pFk) throws Exception {
        try {
            if (!Transportadora.get().LoadDB(pFk)) {
                throw new ExceptionRes(R.string.transportadora_nao_encontrada);
            }

            if (getState() != BaseCadastroState.LOADING) {
                if (!Transportadora.get().getChk_transportadora() || Transportadora.get().getStatus() != CadastroStatus.ATIVO) {
                    Transportadora.get().LoadDB(0);
                    throw new ExceptionRes(R.string.transportadora_nao_encontrada);
                }
            }
        } catch (Exception e) {
            Log.e("Pedido", "LoadTransportadora: " + pFk, e);
            if (getState() != BaseCadastroState.LOADING) {
                fieldOnChange("fk_transportadora", Transportadora.get().getId());
                throw e;
            }
        }
        fieldOnChange("fk_transportadora", Transportadora.get().getId());
    }

    /**
     * With a client loaded and CLIENTES_PARAMETROS as data origin, takes the client's price table,
     * or the parameter default when the client has none, and the client's payment term when one is
     * set. Every failure is logged rather than thrown, so a bad client setting never blocks
     * choosing that client.
     */
    private void setDadosOrigemCliente() {
        // Sem cliente não é possivel obter as informações do cliente
        if (Cadastro.get().getId() != null && Cadastro.get().getId() != 0
                && Parametros.getInstace().getOrigemDados() == OrigemDadosTipo.CLIENTES_PARAMETROS) {
            try {
                if (Cadastro.get().getTabelaPreco() != null && Cadastro.get().getTabelaPreco() != 0) {
                    setTabelaPrecoInteger(Cadastro.get().getTabelaPreco());
                } else {
                    try {
                        setTabelaPrecoInteger(Parametros.getInstace().getTabelaPrecoPadraoInteger());
                    } catch (Exception e) {
                        Log.e("Pedido", "setDefaultParametros, TabelaPreco", e);
                    }
                }
            } catch (Exception e) {
                Log.e("Pedido", "setDefaultCliente, TabelaPreco", e);
            }

            try {
                if (Cadastro.get().getFaturaPrazo() != null && Cadastro.get().getFaturaPrazo() != 0) {
                    setFaturaPrazoInteger(Cadastro.get().getFaturaPrazo());
                }
            } catch (Exception e) {
                Log.e("Pedido", "setDefaultCliente, FaturaPrazo", e);
            }
        }
    }

    public String getCadastroFantasia() {
        if (Cadastro.get() != null && Cadastro.get().getId() != 0) {
            return Cadastro.get().getFantasia();
        }
        return null;
    }

    /**
     * Falls back to the corporate name when the trade name is null or empty.
     */
    @SuppressWarnings("unused")
    public String getCadastroFantasiaRazao() {
        if (Cadastro.get() != null && Cadastro.get().getId() != 0) {
            if (Cadastro.get().getFantasia() == null || Cadastro.get().getFantasia().isEmpty()) {
                return Cadastro.get().getRazao_social();
            }
            return Cadastro.get().getFantasia();
        }
        return null;
    }

    public Integer getVendedorInteger() {
        if (Vendedor.get() != null && Vendedor.get().getId() != 0) {
            return Vendedor.get().getId();
        }
        return null;
    }

    /**
     * Accepts only an active record flagged as vendor with type INTERNO; anything else is cleared
     * and rejected outside LOADING.
     */
    public void setVendedorInteger(Integer pFk) throws Exception {
        try {
            if (!Vendedor.get().LoadDB(pFk)) {
                throw new ExceptionRes(R.string.vendedor_nao_encontrado);
            }

            if (!Vendedor.get().getChk_vendedor() || Vendedor.get().getStatus() != CadastroStatus.ATIVO || Vendedor.get().getTipo_vendedor() != CadastroTipoVendedor.INTERNO) {
                if (getState() != BaseCadastroState.LOADING) {
                    Vendedor.get().LoadDB(0);
                    throw new ExceptionRes(R.string.vendedor_nao_encontrado);
                }
            }
        } catch (Exception e) {
            Log.e("Pedido", "LoadVendedor", e);
            if (getState() != BaseCadastroState.LOADING) {
                fieldOnChange("fk_vendedor", Vendedor.get().getId());
                throw e;
            }
        }
        fieldOnChange("fk_vendedor", Vendedor.get().getId());
    }

    public String getVendedorFantasia() {
        if (Vendedor.get() != null && Vendedor.get().getId() != 0) {
            return Vendedor.get().getFantasia();
        }
        return null;
    }

    public Integer getVendedorExternoInteger() {
        if (VendedorExterno.get() != null && VendedorExterno.get().getId() != 0) {
            return VendedorExterno.get().getId();
        }
        return null;
    }

    /**
     * Mirror of setVendedorInteger for the EXTERNO vendor type.
     */
    public void setVendedorExternoInteger(Integer pFk) throws Exception {
        try {
            if (!VendedorExterno.get().LoadDB(pFk)) {
                throw new ExceptionRes(R.string.vendedor_nao_encontrado);
            }

            if (!VendedorExterno.get().getChk_vendedor() || VendedorExterno.get().getStatus() != CadastroStatus.ATIVO || VendedorExterno.get().getTipo_vendedor() != CadastroTipoVendedor.EXTERNO) {
                if (getState() != BaseCadastroState.LOADING) {
                    VendedorExterno.get().LoadDB(0);
                    throw new ExceptionRes(R.string.vendedor_nao_encontrado);
                }
            }
        } catch (Exception e) {
            Log.e("Pedido", "LoadVendedorExterno", e);
            if (getState() != BaseCadastroState.LOADING) {
                fieldOnChange("fk_vendedor_externo", VendedorExterno.get().getId());
                throw e;
            }
        }
        fieldOnChange("fk_vendedor_externo", VendedorExterno.get().getId());
    }

    public String getVendedorExternoFantasia() {
        if (VendedorExterno.get() != null && VendedorExterno.get().getId() != 0) {
            return VendedorExterno.get().getFantasia();
        }
        return null;
    }

    public Integer getSysUsuarioInteger() {
        if (SysUsuario.get() != null && SysUsuario.get().getId() != 0) {
            return SysUsuario.get().getId();
        }
        return null;
    }

    /**
     * Only checks that the user record loads; users get no active-status check here.
     */
    public void setSysUsuarioInteger(Integer pFk) throws Exception {
        try {
            if (!SysUsuario.get().LoadDB(pFk)) {
                throw new ExceptionRes(R.string.usuario_nao_encontrado);
            }
        } catch (Exception e) {
            Log.e("Pedido", "LoadSysUsuario", e);
            if (getState() != BaseCadastroState.LOADING) {
                fieldOnChange("fk_usuario_ped", SysUsuario.get().getId());
                throw e;
            }
        }
        fieldOnChange("fk_usuario_ped", SysUsuario.get().getId());
    }

    public String getSysUsuarioNome() {
        if (SysUsuario.get() != null && SysUsuario.get().getId() != 0) {
            return SysUsuario.get().getNome();
        }
        return null;
    }

    public Integer getSysUltimoUsuarioEdicaoInteger() {
        if (SysUltimoUsuarioEdicao.get() != null && SysUltimoUsuarioEdicao.get().getId() != 0) {
            return SysUltimoUsuarioEdicao.get().getId();
        }
        return null;
    }

    /**
     * Unlike setSysUsuarioInteger, this raises no fieldOnChange; the same is true for the
     * cancellation user, delivery address and delivery type setters.
     */
    public void setSysUltimoUsuarioEdicaoInteger(Integer pFk) throws Exception {
        try {
            if (!SysUltimoUsuarioEdicao.get().LoadDB(pFk)) {
                throw new ExceptionRes(R.string.usuario_nao_encontrado);
            }
        } catch (Exception e) {
            Log.e("Pedido", "LoadSysUltimoUsuarioEdicao", e);
            if (getState() != BaseCadastroState.LOADING) {
                throw e;
            }
        }
    }

    public String getSysUltimoUsuarioEdicaoNome() {
        if (SysUltimoUsuarioEdicao.get() != null && SysUltimoUsuarioEdicao.get().getId() != 0) {
            return SysUltimoUsuarioEdicao.get().getNome();
        }
        return null;
    }

    public Integer getSysUsuarioCancelamentoInteger() {
        if (SysUsuarioCancelamento.get() != null && SysUsuarioCancelamento.get().getId() != 0) {
            return SysUsuarioCancelamento.get().getId();
        }
        return null;
    }

    public void setSysUsuarioCancelamentoInteger(Integer pFk) throws Exception {
        try {
            if (!SysUsuarioCancelamento.get().LoadDB(pFk)) {
                throw new ExceptionRes(R.string.usuario_nao_encontrado);
            }
        } catch (Exception e) {
            Log.e("Pedido", "LoadSysUsuarioCancelamento", e);
            if (getState() != BaseCadastroState.LOADING) {
                throw e;
            }
        }
    }

    @SuppressWarnings("unused")
    public String getSysUsuarioCancelamentoNome() {
        if (SysUsuarioCancelamento.get() != null && SysUsuarioCancelamento.get().getId() != 0) {
            return SysUsuarioCancelamento.get().getNome();
        }
        return null;
    }

    @SuppressWarnings("unused")
    public Integer getEnderecoEntregaInteger() {
        if (EnderecoEntrega.get() != null && EnderecoEntrega.get().getId() != 0) {
            return EnderecoEntrega.get().getId();
        }
        return null;
    }

    /**
     * A load failure is rethrown outside LOADING and swallowed inside it, as with the other
     * lookups.
     */
    public void setEnderecoEntregaInteger(Integer pFk) throws Exception {
        try {
            if (!EnderecoEntrega.get().LoadDB(pFk)) {
                throw new ExceptionRes(R.string.endereco_nao_encontrado);
            }
        } catch (Exception e) {
            Log.e("Pedido", "Load EnderecoEntrega", e);
            if (getState() != BaseCadastroState.LOADING) {
                throw e;
            }
        }
    }

    public String getEnderecoEntregaNome() {
        if (EnderecoEntrega.get() != null && EnderecoEntrega.get().getId() != 0) {
            return EnderecoEntrega.get().getDescricao();
        }
        return null;
    }

    public String getEnderecoEntregaCompleto() {
        if (EnderecoEntrega.get() != null && EnderecoEntrega.get().getId() != 0) {
            return EnderecoEntrega.get().getEnderecoCompleto();
        }
        return null;
    }

    /**
     * Returns the record itself, not a copy, or null when no address is loaded.
     */
    public CadastroEndereco getEnderecoEntrega() {
        if (EnderecoEntrega.get() != null && EnderecoEntrega.get().getId() != 0) {
            return EnderecoEntrega.get();
        }
        return null;
    }

    @SuppressWarnings("unused")
    public Integer getTipoEntregaInteger() {
        if (TipoEntrega.get() != null && TipoEntrega.get().getId() != 0) {
            return TipoEntrega.get().getId();
        }
        return null;
    }

    public void setTipoEntregaInteger(Integer pFk) throws Exception {
        try {
            if (!TipoEntrega.get().LoadDB(pFk)) {
                throw new ExceptionRes(R.string.tipo_entrega_nao_encontrado);
            }
        } catch (Exception e) {
            Log.e("Pedido", "Load TipoEntrega", e);
            if (getState() != BaseCadastroState.LOADING) {
                throw e;
            }
        }
    }

    @SuppressWarnings("unused")
    public String getTipoEntregaDescricao() {
        if (TipoEntrega.get() != null && TipoEntrega.get().getId() != 0) {
            return TipoEntrega.get().getDescricao();
        }
        return null;
    }

    @SuppressWarnings("unused")
    public Integer getFaturaPrazoInteger() {
        if (FaturaPrazo.get() != null && FaturaPrazo.get().getId() != 0) {
            return FaturaPrazo.get().getId();
        }
        return null;
    }

    /**
     * Loads the payment term; an inactive term is refused outside LOADING. For sales and sales
     * quotes, a term of type PAGAR is refused even in LOADING, because that check has no state
     * condition. In LOADING the catch then swallows the error, leaving the term cleared to id 0.
     */
    public void setFaturaPrazoInteger(Integer pFk) throws Exception {
        try {
            if (!FaturaPrazo.get().LoadDB(pFk)) {
                throw new ExceptionRes(R.string.tipo_pagamento_nao_encontrado);
            }
            if (FaturaPrazo.get().getStatus() == FaturaPrazoStatus.INATIVO && getState() != BaseCadastroState.LOADING) {
                FaturaPrazo.get().LoadDB(0);
                throw new ExceptionRes(R.string.tipo_pagamento_nao_encontrado);
            }

            if ((TipoPedido.get().getTipo() == TipoPedidoTipo.VENDA || TipoPedido.get().getTipo() == TipoPedidoTipo.ORCAMENTO_VENDA) &&
                    FaturaPrazo.get().getTipoConta() == FaturaPrazoTipoConta.PAGAR) {
                FaturaPrazo.get().LoadDB(0);
                throw new ExceptionRes(R.string.validacao_tipo_pagamento_conta_receber);
            }
        } catch (Exception e) {
            Log.e("Pedido", "LoadTipoPedido", e);
            if (getState() != BaseCadastroState.LOADING) {
                fieldOnChange("fk_fatura_prazo", FaturaPrazo.get().getId());
                throw e;
            }
        }
        fieldOnChange("fk_fatura_prazo", FaturaPrazo.get().getId());
    }

    @SuppressWarnings("unused")
    public String getFaturaPrazoDescricao() {
        if (FaturaPrazo.get() != null && FaturaPrazo.get().getId() != 0) {
            return FaturaPrazo.get().getDescricao();
        }
        return null;
    }

    public String getNroFicha() {
        return NroFicha.get();
    }

    /**
     * Raises no fieldOnChange; SetDefault sets this to null.
     */
    public void setNroFicha(String value) {
        NroFicha.set(value);
    }

    @SuppressWarnings("unused")
    public String getNroPedido() {
        return NroPedido.get();
    }

    public void setNroPedido(String value) {
        NroPedido.set(value);
    }

    @SuppressWarnings("unused")
    public String getSeuNroPedido() {
        return SeuNroPedido.get();
    }

    public void setSeuNroPedido(String value) {
        SeuNroPedido.set(value);
        fieldOnChange("seu_nro_pedido", SeuNroPedido.get());
    }

    @SuppressWarnings("unused")
    public String getEspecie() {
        return Especie.get();
    }

    public void setEspecie(String value) {
        Especie.set(value);
        fieldOnChange("especie", Especie.get());
    }

    @SuppressWarnings("unused")
    public PedidoOrigem getOrigem() {
        return Origem.get();
    }

    public void setOrigem(PedidoOrigem value) {
        Origem.set(value);
    }

    public Integer getControleItens() {
        return ControleItens.get();
    }

    public void setControleItens(Integer value) {
        ControleItens.set(value);
    }

    @SuppressWarnings("unused")
    public Integer getOrigemInteger() {
        return Origem.get().ordinal();
    }

    /**
     * Maps by ordinal, so an out-of-range value throws ArrayIndexOutOfBoundsException. The same
     * holds for every enum setter below that uses values()[value].
     */
    public void setOrigemInteger(Integer value) {
        Origem.set(PedidoOrigem.values()[value]);
    }

    @SuppressWarnings("unused")
    public PedidoEntregaStatus getEntregaStatus() {
        return EntregaStatus.get();
    }

    public void setEntregaStatus(PedidoEntregaStatus value) {
        EntregaStatus.set(value);
    }

    public Integer getEntregaStatusInteger() {
        return EntregaStatus.get().ordinal();
    }

    public void setEntregaStatusInteger(Integer value) {
        EntregaStatus.set(PedidoEntregaStatus.values()[value]);
    }

    @SuppressWarnings("unused")
    public PedidoStatus getStatus() {
        return Status.get();
    }

    public void setStatus(PedidoStatus value) {
        Status.set(value);
    }

    @SuppressWarnings("unused")
    public Integer getStatusInteger() {
        return Status.get().ordinal();

    }

    public void setStatusInteger(Integer value) {
        Status.set(PedidoStatus.values()[value]);
    }

    @SuppressWarnings("unused")
    public ProcessoPedidoSituacao getProcessoStatus() {
        return ProcessoStatus.get();
    }

    /**
     * Overload of setStatus that takes the process status; the argument type decides which of the
     * two fields is written.
     */
    public void setStatus(ProcessoPedidoSituacao value) {
        ProcessoStatus.set(value);
    }

    @SuppressWarnings("unused")
    public Integer getProcessoStatusInteger() {
        return ProcessoStatus.get().ordinal();

    }

    /**
     * Stamps the current user as last editor before changing the process status. If that user
     * cannot be loaded outside LOADING, the exception propagates and the status stays unchanged.
     */
    public void setProcessoStatusInteger(Integer value) throws Exception {
        setSysUltimoUsuarioEdicaoInteger(ControleAcesso.getInstance().getUser_current().getId());
        ProcessoStatus.set(ProcessoPedidoSituacao.values()[value]);
    }

    @SuppressWarnings("unused")
    public PedidoSituacao getSituacao() {
        return Situacao.get();
    }

    public void setSituacao(PedidoSituacao value) {
        Situacao.set(value);
    }

    @SuppressWarnings("unused")
    public Integer getSituacaoInteger() {
        return Situacao.get().ordinal();
    }

    public void setSituacaoInteger(Integer value) {
        Situacao.set(PedidoSituacao.values()[value]);
    }

    @SuppressWarnings("unused")
    public PedidoFretePorConta getFretePorConta() {
        return FretePorConta.get();
    }

    public void setFretePorConta(PedidoFretePorConta value) {
        FretePorConta.set(value);
        fieldOnChange("frete_por_conta", FretePorConta.get());
    }

    /**
     * Uses the enum's serialized value through getSerializedValue and fromInt, while the Index
     * pair below uses the ordinal. The two integer forms are interchangeable only if the enum
     * makes them equal.
     */
    @SuppressWarnings("unused")
    public Integer getFretePorContaInteger() {
        return FretePorConta.get().getSerializedValue();
    }

    @SuppressWarnings("unused")
    public void setFretePorContaInteger(Integer value) {
        FretePorConta.set(PedidoFretePorConta.fromInt(value));
        fieldOnChange("frete_por_conta", FretePorConta.get());
    }

    /**
     * Index form: position in values(), with the same out-of-range behaviour as the other ordinal
     * setters.
     */
    public void setFretePorContaIndex(Integer value) {
        FretePorConta.set(PedidoFretePorConta.values()[value]);
        fieldOnChange("frete_por_conta", FretePorConta.get());
    }

    @SuppressWarnings("unused")
    public Integer getFretePorContaIndex() {
        return FretePorConta.get().ordinal();
    }

    public PedidoPrioridade getPrioridade() {
        return Prioridade.get();
    }

    public void setPrioridade(PedidoPrioridade value) {
        Prioridade.set(value);
        fieldOnChange("prioridade_entrega", Prioridade.get());
    }

    @SuppressWarnings("unused")
    public Integer getPrioridadeInteger() {
        return Prioridade.get().ordinal();
    }

    public void setPrioridadeInteger(Integer value) {
        Prioridade.set(PedidoPrioridade.values()[value]);
        fieldOnChange("prioridadE_entrega", Prioridade.get());
    }

    public String getLinkAcompanhamento() {
        return LinkAcompanhamento.get();
    }

    /**
     * Despite the capitalised name, an ordinary setter that also raises fieldOnChange.
     */
    public void SetLinkAcompanhamento(String pUrl) {
        LinkAcompanhamento.set(pUrl);
        fieldOnChange("link_acompanhamento", LinkAcompanhamento.get());
    }

    public String getObservacao() {
        return Observacao.get();
    }

    public void setObservacao(String value) {
        Observacao.set(value);
        fieldOnChange("observacao", Observacao.get());
    }

    public Date getDataEmissao() {
        return DataEmissao.get();
    }

    public void setDataEmissao(Date value) {
        DataEmissao.set(value);
        fieldOnChange("dt_emissao", DataEmissao.get());
    }

    public Date getDataPrevisao() {
        return DataPrevisao.get();
    }

    public void setDataPrevisao(Date value) {
        DataPrevisao.set(value);
        fieldOnChange("data_previsao", DataPrevisao.get());
    }

    public Date getDataSaidaEntrada() {
        return DataSaidaEntrada.get();
    }

    public void setDataSaidaEntrada(Date value) {
        DataSaidaEntrada.set(value);
    }

    public Date getDataCancelamento() {
        return DataCancelamento.get();
    }

    public void setDataCancelamento(Date value) {
        DataCancelamento.set(value);
    }

    public String getMotivoCancelamento() {
        return MotivoCancelamento.get();
    }

    public void setMotivoCancelamento(String value) {
        MotivoCancelamento.set(value);
    }

    public Float getTotalProduto() {
        return TotalProduto.get();
    }

    public void setTotalProduto(Float value) {
        TotalProduto.set(value);
    }

    @SuppressWarnings("unused")
    public Float getTotalDescontoPercentual() {
        // Discount as a percentage of products, or 0 when there are no products: 15 of discount on
        // 300 of products gives 5.
        return TotalProduto.get() > 0 ? (TotalDesconto.get() * 100) / TotalProduto.get() : 0;
    }

    /**
     * Converts a percentage into an amount and passes it to setTotalDesconto, which spreads it
     * over the items. Outside BROWSING nothing is set. Example: 5 percent on 200 of products sets
     * a discount of 10. Values of 100 or more, values below 0, and any non-zero value while there
     * are no products are refused.
     */
    public void setTotalDescontoPercentual(Float value) throws Exception {
        if (value != 0 && TotalProduto.get() <= 0 && this.getState() == BaseCadastroState.BROWSING) {
            throw new ExceptionRes(R.string.sem_produto_aplicar_desconto);
        }
        if (this.getState() == BaseCadastroState.BROWSING) {
            if (value >= 100.0) {
                throw new ExceptionRes(R.string.desconto_maior_igual_100);
            }
            if (value < 0.0) {
                throw new ExceptionRes(R.string.desconto_menor_0);
            }
            setTotalDesconto((value / 100.0f) * TotalProduto.get());
        }
    }

    public Float getTotalDesconto() {
        return TotalDesconto.get();
    }

    /**
     * Checks the derived percentage with ValidaDesconto before storing; with no products that
     * check is skipped. Unless a calculation is running, the amount is then spread over the items,
     * and the spread ends in a recalculation that rebuilds this total from the item discounts.
     */
    public void setTotalDesconto(Float value) throws Exception {
        if ((this.getState() == BaseCadastroState.BROWSING) && (value < 0)) {
            throw new ExceptionRes(R.string.desconto_menor_0);
        }
        if (TotalProduto.get() > 0) {
            ValidaDesconto.validarDesconto(this, (value * 100) / TotalProduto.get());
        }
        TotalDesconto.set(value);
        if (!OnCalculoRunnig) {
            Rateio(value, PedidoRateoCampo.DESCONTO);
        }
    }

    @SuppressWarnings("unused")
    public Float getTotalAcrescimoPercentual() {
        // Same formula as the discount percentage: 30 on 300 gives 10.
        return TotalProduto.get() > 0 ? (TotalAcrescimo.get() * 100) / TotalProduto.get() : 0;
    }

    /**
     * Has no upper limit, unlike the discount percentage. Only negative values, and non-zero
     * values without products, are refused, and only while browsing.
     */
    public void setTotalAcrescimoPercentual(Float value) throws Exception {
        if (value != 0 && TotalProduto.get() <= 0 && this.getState() == BaseCadastroState.BROWSING) {
            throw new ExceptionRes(R.string.sem_produto_aplicar_acrescimo);
        }
        if (this.getState() == BaseCadastroState.BROWSING) {
            if (value < 0) {
                throw new ExceptionRes(R.string.acrescimo_menor_0);
            }

            setTotalAcrescimo((value / 100) * TotalProduto.get());
        }
    }

    public Float getTotalAcrescimo() {
        return TotalAcrescimo.get();
    }

    /**
     * Stores the amount, then spreads it over the items through Rateio when no calculation is
     * running. Negative values are refused only while browsing.
     */
    public void setTotalAcrescimo(Float value) throws Exception {
        if ((this.getState() == BaseCadastroState.BROWSING) && (value < 0)) {
            throw new ExceptionRes(R.string.acrescimo_menor_0);
        }
        TotalAcrescimo.set(value);
        if (!OnCalculoRunnig) {
            Rateio(value, PedidoRateoCampo.ACRESCIMO);
        }
    }

    public Float getTotalPedido() {
        return TotalPedido.get();
    }

    /**
     * Plain setter; the next executeCalculo overwrites this with the computed sum.
     */
    public void setTotalPedido(Float value) {
        TotalPedido.set(value);
    }

    public Float getTotalIpi() {
        return TotalIpi.get();
    }

    /**
     * Like the other computed totals, this is overwritten by the next executeCalculo.
     */
    public void setTotalIpi(Float value) {
        TotalIpi.set(value);
    }

    public Float getTotalStBase() {
        return TotalStBase.get();
    }

    public void setTotalStBase(Float value) {
        TotalStBase.set(value);
    }

    public Float getTotalStValor() {
        return TotalStValor.get();
    }

    public void setTotalStValor(Float value) {
        TotalStValor.set(value);
    }

    @SuppressWarnings("unused")
    public Float getTotalComissao() {
        return TotalComissao.get();
    }

    @SuppressWarnings("unused")
    public void setTotalComissao(Float value) {
        TotalComissao.set(value);
    }

    public Float getTotalFrete() {
        return TotalFrete.get();
    }

    /**
     * Freight follows the same store-then-spread path as discount and surcharge, and the per-item
     * freight then feeds the order total.
     */
    public void setTotalFrete(Float value) throws Exception {
        if ((this.getState() == BaseCadastroState.BROWSING) && (value < 0)) {
            throw new ExceptionRes(R.string.frete_menor_0);
        }
        TotalFrete.set(value);
        if (!OnCalculoRunnig) {
            Rateio(value, PedidoRateoCampo.FRETE);
        }
    }

    @SuppressWarnings("unused")
    public Float getTotalFCPBase() {
        return TotalFCPBase.get();
    }

    /**
     * executeCalculo does not recompute this, so the value set here stays until it is set again.
     */
    @SuppressWarnings("unused")
    public void setTotalFCPBase(Float value) throws Exception {
        TotalFCPBase.set(value);
    }

    @SuppressWarnings("unused")
    public Float getTotalFCPValor() {
        return TotalFCPValor.get();
    }

    @SuppressWarnings("unused")
    public void setTotalFCPValor(Float value) throws Exception {
        TotalFCPValor.set(value);
    }

    public Float getTotalFCPSTBase() {
        return TotalFCPSTBase.get();
    }

    public void setTotalFCPSTBase(Float value) throws Exception {
        TotalFCPSTBase.set(value);
    }

    @SuppressWarnings("unused")
    public Float getTotalFlex() {
        return TotalFlex.get();
    }

    /**
     * Not touched by executeCalculo; the value stays as set.
     */
    @SuppressWarnings("unused")
    public void setTotalFlex(Float value) throws Exception {
        TotalFlex.set(value);
    }

    public Float getTotalFCPSTValor() {
        return TotalFCPSTValor.get();
    }

    public void setTotalFCPSTValor(Float value) throws Exception {
        TotalFCPSTValor.set(value);
    }

    @SuppressWarnings("unused")
    public String getContato() {
        return Contato.get();
    }

    public void setContato(String value) {
        Contato.set(value);
        fieldOnChange("contato", Contato.get());
    }

    @SuppressWarnings("unused")
    public Float getTotalDispesasDiversas() {
        return TotalDispesasDiversas.get();
    }

    /**
     * The next executeCalculo overwrites this with 0.
     */
    @SuppressWarnings("unused")
    public void setTotalDispesasDiversas(Float value) {
        TotalDispesasDiversas.set(value);
    }

    public Float getTotalIcms() {
        return TotalIcms.get();
    }

    public void setTotalIcms(Float value) {
        TotalIcms.set(value);
    }

    @SuppressWarnings("unused")
    public Float getTotalSeguro() {
        return TotalSeguro.get();
    }

    /**
     * Insurance follows the same store-then-spread path, and the per-item amounts feed the order
     * total.
     */
    public void setTotalSeguro(Float value) throws Exception {
        if ((this.getState() == BaseCadastroState.BROWSING) && (value < 0)) {
            throw new ExceptionRes(R.string.seguro_menor_0);
        }

        TotalSeguro.set(value);
        if (!OnCalculoRunnig) {
            Rateio(value, PedidoRateoCampo.SEGURO);
        }
    }

    /**
     * Unlike the other lookup getters, this does not test the holder for null; the constructor
     * always fills it.
     */
    public Integer getTabelaPrecoInteger() {
        if (TabelaPreco.get().getId() != 0) {
            return TabelaPreco.get().getId();
        }
        return null;
    }

    /**
     * Null is ignored. When a different table is chosen while browsing and a before-change
     * listener is set, the table is not loaded here: the listener only receives the new id.
     * Otherwise the table is loaded, an inactive one is refused outside LOADING, and the change
     * listener runs only for a real change while browsing. Example: with table 2 current, choosing
     * 2 reloads it with no listener; choosing 4 while browsing with a before-listener only calls
     * that listener.
     */
    public void setTabelaPrecoInteger(Integer pFk) throws Exception {
        if (pFk == null) {
            return;
        }

        boolean mudouTabela = !pFk.equals(TabelaPreco.get().getId());

        if (onBeforeTabelaPrecoChange != null && mudouTabela && this.getState() == BaseCadastroState.BROWSING) {
            onBeforeTabelaPrecoChange.onBeforeTabelaPrecoChange(pFk);
        } else {
            try {
                if (!TabelaPreco.get().LoadDB(pFk)) {
                    throw new ExceptionRes(R.string.tabela_preco_nao_encontrada);
                }
                if (TabelaPreco.get().getStatus() == TabelaPrecoStatus.INATIVO && getState() != BaseCadastroState.LOADING) {
                    TabelaPreco.get().LoadDB(0);
                    throw new ExceptionRes(R.string.tabela_preco_nao_encontrada);
                }
                if (onTabelaPrecoChange != null && mudouTabela && this.getState() == BaseCadastroState.BROWSING) {
                    onTabelaPrecoChange.onTabelaPrecoChange();
                }
            } catch (Exception e) {
                Log.e("Pedido", "LoadTabelaPreco", e);
                if (getState() != BaseCadastroState.LOADING) {
                    throw e;
                }
            }
            // Reported after a load attempt, including a failure swallowed in LOADING, but not on
            // the before-listener path.
            fieldOnChange("fk_tabela_preco", TabelaPreco.get().getId());
        }
    }

    @SuppressWarnings("unused")
    public String getTabelaPrecoDescricao() {
        if (TabelaPreco.get().getId() != 0) {
            return TabelaPreco.get().getDescricao();
        }
        return null;
    }

    @SuppressWarnings("unused")
    public Float getTotalQuantidadeProdutos() {
        // Sum of all item quantities, or 0 for an empty order.
        Float quantidade = 0f;
        for (int i = 0; i < PedidoItens.size(); i++) {
            quantidade = quantidade + (PedidoItens.get(i).getQuantidade());
        }
        return quantidade;
    }

    public void setOnTabelaPrecoChange(OnPedidoTabelaPrecoChange onTabelaPrecoChange) {
        this.onTabelaPrecoChange = onTabelaPrecoChange;
    }

    public void setOnBeforeTabelaPrecoChange(OnPedidoBeforeTabelaPrecoChange onBeforeTabelaPrecoChange) {
        this.onBeforeTabelaPrecoChange = onBeforeTabelaPrecoChange;
    }

    public void setOnEmpresaChange(OnPedidoEmpresaChange onEmpresaChange) {
        this.onEmpresaChange = onEmpresaChange;
    }

    public OnCalculoListener getOnCalculoListener() {
        return onCalculoListener;
    }

    public void setOnCalculoListener(OnCalculoListener onCalculoListener) {
        this.onCalculoListener = onCalculoListener;
    }

    public void setOnPedidoCadastroChangeListener(OnPedidoCadastroChange onFieldOnchangeListener) {
        this.onFieldOnchangeListener = onFieldOnchangeListener;
    }

    public void setOnTipoPedidoChangeListener(OnTipoPedidoChange onTipoPedidochangeListener) {
        this.onTipoPedidochangeListener = onTipoPedidochangeListener;
    }

    public void setPedidoListener(PedidoListener pPedidoListener) {
        mPedidoListener = pPedidoListener;
    }

    public PedidoFinalidadeNfe getFinalidadeNFE() {
        return FinalidadeNFE.get();
    }

    /**
     * Raises fieldOnChange under the key finalidade; setCadastroInteger writes the field without
     * raising it.
     */
    public void setFinalidadeNFE(PedidoFinalidadeNfe value) {
        FinalidadeNFE.set(value);
        fieldOnChange("finalidade", FinalidadeNFE.get());
    }

    @SuppressWarnings("unused")
    public Integer getFinalidadeNFEInteger() {
        return FinalidadeNFE.get().ordinal();
    }

    @SuppressWarnings("unused")
    public void setFinalidadeNFEInteger(Integer value) {
        FinalidadeNFE.set(PedidoFinalidadeNfe.values()[value]);
        fieldOnChange("finalidade", FinalidadeNFE.get());
    }

    public String getCodigo_Integracao() {
        return Codigo_Integracao.get();
    }

    public void setCodigo_Integracao(String value) {
        Codigo_Integracao.set(value);
    }

    public Integer getQtdVolume() {
        return QtdVolume.get();
    }

    public void setTotalPesoBruto(Float value) {
        TotalPesoBruto.set(value);
    }

    public Float getTotalPesoBruto() {
        return TotalPesoBruto.get();
    }

    public void setTotalPesoLiquido(Float value) {
        TotalPesoLiquido.set(value);
    }

    public Float getTotalPesoLiquido() {
        return TotalPesoLiquido.get();
    }

    public void setQtdVolume(Integer value) {
        QtdVolume.set(value);
    }

    public Integer getPedidoNroVias() {
        return PedidoNroVias.get();
    }

    public void setPedidoNroVias(Integer value) {
        PedidoNroVias.set(value);
    }

    public GourmetTipo getGourmetTipos() {
        return GourmetTipos.get();
    }

    public void setGourmetTipos(GourmetTipo value) {
        GourmetTipos.set(value);
    }

    @SuppressWarnings("unused")
    public Integer getGourmetTiposInteger() {
        return GourmetTipos.get().ordinal();
    }

    public void setGourmetTiposInteger(Integer value) {
        GourmetTipos.set(GourmetTipo.values()[value]);
    }

    @SuppressWarnings("unused")
    public String getTransportadoraFantasia() {
        if (Transportadora.get() != null && Transportadora.get().getId() != 0) {
            return Transportadora.get().getFantasia();
        }
        return null;
    }

    @SuppressWarnings("unused")
    public boolean isCalculoRunning() {
        return OnCalculoRunnig;
    }


    public boolean getPulaConfirmacaoRecalculo() {
        return mPulaConfirmacaoRecalculo;
    }

    public void setPulaConfirmacaoRecalculo(boolean pulaConfirmacaoRecalculo) {
        mPulaConfirmacaoRecalculo = pulaConfirmacaoRecalculo;
    }

    /**
     * toString gives the display label. The Integer accessors go through ordinal(), so reordering
     * these constants changes what an integer value denotes.
     */
    public enum GourmetTipo {
        NAO_CONTROLA("Não Controla"),
        COMANDA("Comanda"),
        MESA("Mesa"),
        DELIVERY("Delivery"),
        VENDA_DIRETA("Venda Direta"),
        DELIVERY_IFOOD("iFood");

        private String mValue;

        GourmetTipo(String pValue) {
            mValue = pValue;
        }

        @Override
        public String toString() {
            return mValue;
        }
    }

    /**
     * Called through the discount listener contract; switches both the items and the order itself
     * to the given table.
     */
    @Override
    public void aplicarTabelaDesconto(Integer pFkTabelaDesconto) {
        aplicarTabelaDesconto(pFkTabelaDesconto, true);
    }

    /**
     * Reprices every item that is not already on the given table, using that table's price for its
     * product, and clears its discount percentage. A missing or zero price throws with the product
     * description; items handled before it remain repriced. When pAplicarNoPedido is true, the
     * order's own table is switched too, with mPulaConfirmacaoRecalculo set first. Every failure
     * leaves as a RuntimeException carrying only the message.
     */
    public void aplicarTabelaDesconto(Integer pFkTabelaDesconto, boolean pAplicarNoPedido) {
        try {
            for (PedidoItem item : getPedidoItens()) {
                if (!Objects.equals(item.getTabelaPrecoInteger(), pFkTabelaDesconto)) {
                    String sValor = BaseDados.getInstance().getLoockup(pFkTabelaDesconto.toString(), "PRODUTO_PRECO", "FK_TABELA_PRECO", "VALOR", "FK_PRODUTO = " + item.getProduto().getId());
                    float valor = sValor != null ? Formatadores.getInstance().FloatValueOf(sValor) : 0;
                    if (valor == 0) {
                        throw new Exception(FuncoesUteis.formatDoisPontos(R.string.produto_sem_valor_cadastrado, item.getProduto().getDescricao()));
                    }
                    item.setTabelaPrecoInteger(pFkTabelaDesconto);
                    item.setUnitValor(valor);
                    item.setDescontoPercentual(0F);
                }
            }
            if (pAplicarNoPedido) {
                mPulaConfirmacaoRecalculo = true;
                this.setTabelaPrecoInteger(pFkTabelaDesconto);
            }

        } catch (Exception ex) {
            throw new RuntimeException(ex.getMessage());
        }
    }

    /**
     * True once the id is positive; new orders start at 0.
     */
    public boolean isEnviado() {
        return getId() > 0;
    }

    /**
     * Forwards to the save helper only in save-on-change mode. It is called for appended items,
     * not for merged ones.
     */
    private void onAddItem(PedidoItem pItem) {
        if (!mSaveOnChange) {
            return;
        }
        mPedidoWTF.addItem(pItem);
    }

    private void onRemoveItem(PedidoItem pItem) {
        if (!mSaveOnChange) {
            return;
        }
        mPedidoWTF.removeItem(pItem);
    }

    /**
     * Turning validation off makes addItemTravaValorQtde add items even when the lock check fails.
     */
    public void setValidarQuantidade(boolean validarQuantidade) {
        this.mValidarQuantidade = validarQuantidade;
    }

    public void setTravaListener(PedidoItemTravaListener pTravaListener) {
        mTravaListener = pTravaListener;
    }

    public void setPedidoConfirmacao(PedidoConfirmacao pPedidoConfirmacao) {
        mPedidoConfirmacao = pPedidoConfirmacao;
    }

    public void setPedidoItemRepetidoListener(PedidoItemRepetidoListener pPedidoItemRepetidoListener) {
        mPedidoItemRepetidoListener = pPedidoItemRepetidoListener;
    }

    public void setPedidoAviso(PedidoAviso pPedidoAviso) {
        mPedidoAviso = pPedidoAviso;
    }

    /**
     * Used only on the background path of Calcular, on the main looper. onCalculoFinished receives
     * null on success or the exception message on failure.
     */
    public interface OnCalculoListener {
        void onCalculoFinished(String erro);

        void onCalculoStarted();
    }

    public interface OnPedidoCadastroChange {
        void onChangeCadastro();
    }

    public interface OnPedidoTabelaPrecoChange {
        void onTabelaPrecoChange();
    }

    public interface OnTipoPedidoChange {
        void onChangeTipoPedido();
    }

    public interface OnPedidoEmpresaChange {
        void onEmpresaChange();
    }

    /**
     * Receives the requested table id instead of having the table loaded; see
     * setTabelaPrecoInteger.
     */
    public interface OnPedidoBeforeTabelaPrecoChange {
        void onBeforeTabelaPrecoChange(Integer pTabelaPreco);
    }

    /**
     * Hook called when a new item is merged into this one by grouping, before its quantity grows.
     * It is empty here and can be overridden.
     */
    public void UpdateDataHoraItem(PedidoItem item) {
        // Sem implementação padrão
    }

    /**
     * Grouping hook that runs before UpdateDataHoraItem; it is empty here.
     */
    public void setImpressoGourmet(PedidoItem item) {
        // Sem implementação padrão
    }

    /**
     * The ordinal travels as Message.what from the worker and is turned back into a constant with
     * values() in the handler.
     */
    public enum CalculoStatus {
        INICIO,
        FIM
    }

    /**
     * Calling allow adds the item through the lock check; calling deny drops it.
     */
    public interface PedidoItemRepetidoListener {
        void adicionar(PedidoItem pItem, DecisionHandler pHandler);
    }

    public interface PedidoAviso {
        void onAviso(String mensagem);
    }

    public interface PedidoConfirmacao {
        void onConfirmacao(String aviso, DecisionHandler handler);
    }

    /**
     * Called with the lock message when validation is on and the item is refused.
     */
    public interface PedidoItemTravaListener {
        void onError(String msg);
    }

    /**
     * Called after an item is appended, never for a merged one.
     */
    public interface PedidoListener {
        void afterAddItem(PedidoItem pItem);
    }

    /**
     * Callback pair that resumes or abandons an add once the prompt is answered.
     */
    public interface DecisionHandler {
        void allow();

        void deny();
    }
}
