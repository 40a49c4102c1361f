/*
 * Holds the system's settings as one shared entity mapped to the parametros table. getInstace
 * returns a single instance built when the class loads, and every @ORMField TrackableField is a
 * column the ORM reads and writes through the matching accessors. Key setters turn 0 into null,
 * and enum settings also have Integer accessors that go through the enum's ordinal.
 * ImportarDados.salvarConfig fills the replication server columns from a TokenConfig, then
 * ImportarDados.saveParametros saves this instance and loads it back.
 */
package melbeTec.model.geral;

import bindroid.trackable.TrackableField;

import futura.android.basedados.br.orm.ORMField;
import futura.android.basedados.br.orm.ORMField.BaseDadosFieldTipo;
import futura.android.basedados.br.orm.ORMTable;
import futura.android.basedados.br.sistema.BaseCadastro;
import futura.android.geral.Tipos;
import futura.android.replicador.br.controle.ReplicadorConfig;

import melbeTec.bluetooth.BluetoothPrinterBuilder;
import melbeTec.model.pedido.PedidoItemTravaValorQtde;

/**
 * Os parametros do sistema, lidos uma vez e compartilhados: a unica linha da tabela parametros,
 * gravada e lida pelo ParametrosDB.
 */
@ORMTable(TableName = "parametros")
public class Parametros extends BaseCadastro
{
   /**
    * Created eagerly when the class loads and never replaced, since it is final.
    * ImportarDados.salvarConfig and saveParametros act on this same object.
    */
   private static final Parametros sInstance = new Parametros();

   private ParametrosTipos.TipoLeitorCodigoBarras mTipoLeitorCodigoBarras = ParametrosTipos.TipoLeitorCodigoBarras.GOOGLE;

   /**
    * Primary key of the row, which is 0 until set.
    */
   @ORMField(FieldName = "_id", PrimaryKey = true, Tipo = BaseDadosFieldTipo.INTEGER)
   TrackableField<Integer> Id = new TrackableField<>(0);
   /**
    * This and the other fk_ key columns start null. Their Integer setters turn 0 into null, so 0
    * and null both mean no link is stored.
    */
   @ORMField(FieldName = "fk_empresa", ForeignKey = true, Tipo = BaseDadosFieldTipo.INTEGER)
   TrackableField<Integer> Empresa = new TrackableField<>(null);
   @ORMField(FieldName = "fk_cliente", ForeignKey = true, Tipo = BaseDadosFieldTipo.INTEGER)
   TrackableField<Integer> Cliente = new TrackableField<>(null);
   @ORMField(FieldName = "fk_tabela_preco_padrao", ForeignKey = true, Tipo = BaseDadosFieldTipo.INTEGER)
   TrackableField<Integer> TabelaPrecoPadrao = new TrackableField<>(null);
   /**
    * Two separate price table keys, fk_tabela_preco_padrao and fk_tabela_preco_flex_padrao, each
    * mapped through its own 0-to-null setter.
    */
   @ORMField(FieldName = "fk_tabela_preco_flex_padrao", ForeignKey = true, Tipo = BaseDadosFieldTipo.INTEGER)
   TrackableField<Integer> TabelaPrecoFlexPadrao = new TrackableField<>(null);
   @ORMField(FieldName = "fk_tipo_pedido", ForeignKey = true, Tipo = BaseDadosFieldTipo.INTEGER)
   TrackableField<Integer> TipoPedido = new TrackableField<>(null);
   @ORMField(FieldName = "fk_vendedor", ForeignKey = true, Tipo = BaseDadosFieldTipo.INTEGER)
   TrackableField<Integer> Vendedor = new TrackableField<>(null);
   @ORMField(FieldName = "fk_vendedor_externo", ForeignKey = true, Tipo = BaseDadosFieldTipo.INTEGER)
   TrackableField<Integer> VendedorExterno = new TrackableField<>(null);
   /**
    * Enum columns start at the constant shown and are also reachable as Integer ordinals. The
    * stored number is the constant's position in its enum, so reordering or inserting constants
    * shifts what saved rows mean.
    */
   @ORMField(FieldName = "aprovacao_clientes", Tipo = BaseDadosFieldTipo.ENUM)
   TrackableField<ParametrosTipos.AprovacaoClientesTipo> AprovacaoClientes = new TrackableField<>(ParametrosTipos.AprovacaoClientesTipo.NAO);
   @ORMField(FieldName = "origem_dados", Tipo = BaseDadosFieldTipo.ENUM)
   TrackableField<ParametrosTipos.OrigemDadosTipo> OrigemDados = new TrackableField<>(ParametrosTipos.OrigemDadosTipo.PARAMETROS);
   /**
    * Starts at CLIENTES_PARAMETROS and is stored by ordinal like the other enum columns.
    */
   @ORMField(FieldName = "usuario_vendedor", Tipo = BaseDadosFieldTipo.ENUM)
   TrackableField<ParametrosTipos.UsuarioVendedorTipo> UsuarioVendedor = new TrackableField<>(ParametrosTipos.UsuarioVendedorTipo.CLIENTES_PARAMETROS);
   @ORMField(FieldName = "vendedor_visualiza_vendas", Tipo = BaseDadosFieldTipo.ENUM)
   TrackableField<ParametrosTipos.VisualizacaoVendasVendedorTipo> VendedorVisualizaVendas = new TrackableField<>(ParametrosTipos.VisualizacaoVendasVendedorTipo.TODOS);
   @ORMField(FieldName = "desconto", Tipo = BaseDadosFieldTipo.ENUM)
   TrackableField<ParametrosTipos.DescontoTipo> Desconto = new TrackableField<>(ParametrosTipos.DescontoTipo.NAO);
   /**
    * Uses futura.android.geral.Tipos.TipoLimiteDescontoFlex, not ParametrosTipos, so its ordinals
    * come from that enum's order.
    */
   @ORMField(FieldName = "limite_desconto_flex", Tipo = BaseDadosFieldTipo.ENUM)
   TrackableField<Tipos.TipoLimiteDescontoFlex> LimiteDescontoFlex = new TrackableField<>(Tipos.TipoLimiteDescontoFlex.LDESC_NENHUM);
   @ORMField(FieldName = "tipo_venda_desconto", Tipo = BaseDadosFieldTipo.ENUM)
   TrackableField<ParametrosTipos.VendaDescontoTipo> TipoVendaDesconto = new TrackableField<>(ParametrosTipos.VendaDescontoTipo.Nenhum);
   @ORMField(FieldName = "permite_meia_caixa", Tipo = BaseDadosFieldTipo.ENUM)
   TrackableField<ParametrosTipos.PermiteMeiaCaixaTipo> PermiteMeiaCaixa = new TrackableField<>(ParametrosTipos.PermiteMeiaCaixaTipo.SIM);
   /**
    * Starts at ID. The column produto_codigo_tipos holds a single ProdutoCodigoTipo constant.
    */
   @ORMField(FieldName = "produto_codigo_tipos", Tipo = BaseDadosFieldTipo.ENUM)
   TrackableField<ParametrosTipos.ProdutoCodigoTipo> ProdutoCodigoTipos = new TrackableField<>(ParametrosTipos.ProdutoCodigoTipo.ID);
   @ORMField(FieldName = "venda_modelo_digitacao", Tipo = BaseDadosFieldTipo.ENUM)
   TrackableField<ParametrosTipos.VendaModeloDigitacao> VendaModeloDigitacao = new TrackableField<>(ParametrosTipos.VendaModeloDigitacao.PADRAO);
   /**
    * The three trava_ columns use enums nested in PedidoItemTravaValorQtde, and each starts at
    * NAO.
    */
   @ORMField(FieldName = "trava_qtd_maxima_venda", Tipo = BaseDadosFieldTipo.ENUM)
   TrackableField<PedidoItemTravaValorQtde.TravaQuantidadeMaximaVendaTipo> TravaQtdMaximaVenda = new TrackableField<>(PedidoItemTravaValorQtde.TravaQuantidadeMaximaVendaTipo.NAO);
   @ORMField(FieldName = "trava_qtd_minima_venda", Tipo = BaseDadosFieldTipo.ENUM)
   TrackableField<PedidoItemTravaValorQtde.TravaQuantidadeMinimaVendaTipo> TravaQtdMinimaVenda = new TrackableField<>(PedidoItemTravaValorQtde.TravaQuantidadeMinimaVendaTipo.NAO);
   @ORMField(FieldName = "trava_valor_minimo_venda", Tipo = BaseDadosFieldTipo.ENUM)
   TrackableField<PedidoItemTravaValorQtde.TravaValorMinimoVendaTipo> TravaValorMinimoVenda = new TrackableField<>(PedidoItemTravaValorQtde.TravaValorMinimoVendaTipo.NAO);
   /**
    * SIMNAO_BOLLEAN columns start false. Their setters store whatever Boolean they get, null
    * included, with no mapping.
    */
   @ORMField(FieldName = "agrupamento_produto", Tipo = BaseDadosFieldTipo.SIMNAO_BOLLEAN)
   TrackableField<Boolean> AgrupamentoProduto = new TrackableField<>(false);
   @ORMField(FieldName = "avisa_item_repetido_venda", Tipo = BaseDadosFieldTipo.SIMNAO_BOLLEAN)
   TrackableField<Boolean> AvisaItemRepetidoVenda = new TrackableField<>(false);
   @ORMField(FieldName = "utiliza_sistema_flex", Tipo = BaseDadosFieldTipo.SIMNAO_BOLLEAN)
   TrackableField<Boolean> UtilizaSistemaFlex = new TrackableField<>(false);
   @ORMField(FieldName = "utiliza_vendedor_por_item", Tipo = BaseDadosFieldTipo.SIMNAO_BOLLEAN)
   TrackableField<Boolean> UtilizaVendedorPorItem = new TrackableField<>(false);
   @ORMField(FieldName = "valida_vendedor", Tipo = BaseDadosFieldTipo.SIMNAO_BOLLEAN)
   TrackableField<Boolean> ValidaVendedor = new TrackableField<>(false);
   @ORMField(FieldName = "valida_vendedor_externo", Tipo = BaseDadosFieldTipo.SIMNAO_BOLLEAN)
   TrackableField<Boolean> ValidaVendedorExterno = new TrackableField<>(false);
   /**
    * In DecimalFormat pattern syntax this default groups thousands and always shows two decimals,
    * so 1234.5 reads as 1,234.50 in a locale that uses those separators.
    */
   @ORMField(FieldName = "casas_decimais_mask", Tipo = BaseDadosFieldTipo.STRING, CaseSensitive = true)
   TrackableField<String> CasasDecimaisMask = new TrackableField<>("#,##0.00");
   /**
    * The quantity default shows up to three decimals and drops trailing zeros, so under the same
    * syntax 1234.5 reads as 1,234.5 and 2 reads as 2.
    */
   @ORMField(FieldName = "casas_decimais_quantidade_mask", Tipo = BaseDadosFieldTipo.STRING, CaseSensitive = true)
   TrackableField<String> CasasDecimaisQuantidadeMask = new TrackableField<>("#,##0.###");
   /**
    * A key column like the fk_ ones above: setLayoutMovimentacaoCaixaInteger maps 0 to null.
    */
   @ORMField(FieldName = "fk_layout_movimentacao_caixa", ForeignKey = true, Tipo = BaseDadosFieldTipo.INTEGER)
   TrackableField<Integer> LayoutMovimentacaoCaixa = new TrackableField<>(null);
   /**
    * Starts as PDV; like LimiteDescontoFlex, its enum comes from Tipos.
    */
   @ORMField(FieldName = "tipo_pedido_baixa", Tipo = BaseDadosFieldTipo.ENUM)
   TrackableField<Tipos.PedidoBaixaTipo> TipoPedidoBaixa = new TrackableField<>(Tipos.PedidoBaixaTipo.PDV);
   /**
    * Starts as PAPEL_58MM, and its ordinal comes from
    * BluetoothPrinterBuilder.BluetoothPrinterType.
    */
   @ORMField(FieldName = "impressora_bluetooth_tipo", Tipo = BaseDadosFieldTipo.ENUM)
   TrackableField<BluetoothPrinterBuilder.BluetoothPrinterType> ImpressoraBluetoothTipo = new TrackableField<>(BluetoothPrinterBuilder.BluetoothPrinterType.PAPEL_58MM);
   @ORMField(FieldName = "pedido_baixa_utiliza", Tipo = BaseDadosFieldTipo.SIMNAO_BOLLEAN)
   TrackableField<Boolean> PedidoBaixaUtiliza = new TrackableField<>(false);
   /**
    * ControleCaixa, ControleTrocaOperador and PedidoBaixaUtiliza are independent flags, and
    * nothing in this class ties one to another.
    */
   @ORMField(FieldName = "controle_caixa", Tipo = BaseDadosFieldTipo.SIMNAO_BOLLEAN)
   TrackableField<Boolean> ControleCaixa = new TrackableField<>(false);
   @ORMField(FieldName = "controle_troca_operador", Tipo = BaseDadosFieldTipo.SIMNAO_BOLLEAN)
   TrackableField<Boolean> ControleTrocaOperador = new TrackableField<>(false);
   /**
    * This flag is separate from the printer type and name columns, and the three are set
    * independently.
    */
   @ORMField(FieldName = "utiliza_impressora_bluetooth", Tipo = BaseDadosFieldTipo.SIMNAO_BOLLEAN)
   TrackableField<Boolean> UtilizaImpressoraBluetooth = new TrackableField<>(false);
   /**
    * Starts as an empty string rather than null, as the servidor text columns below do.
    */
   @ORMField(FieldName = "impressora_bluetooth_nome", Tipo = BaseDadosFieldTipo.STRING, CaseSensitive = true)
   TrackableField<String> ImpressoraBluetoothNome = new TrackableField<>("");

   // the replication server, from the token's settings (ImportarDados.salvarConfig, the REST import)
   @ORMField(FieldName = "servidor_ip", Tipo = BaseDadosFieldTipo.STRING, CaseSensitive = true)
   TrackableField<String> Servidor_ip = new TrackableField<>("");
   /**
    * Each server column here starts non-null: text as an empty string, ports and the client id as
    * 0, booleans as false.
    */
   @ORMField(FieldName = "servidor_iplocal", Tipo = BaseDadosFieldTipo.STRING, CaseSensitive = true)
   TrackableField<String> Servidor_iplocal = new TrackableField<>("");
   /**
    * Ports are plain INTEGER columns, not keys, so setServidor_porta and setServidor_portalocal
    * store 0 as 0 rather than null.
    */
   @ORMField(FieldName = "servidor_porta", Tipo = BaseDadosFieldTipo.INTEGER)
   TrackableField<Integer> Servidor_porta = new TrackableField<>(0);
   @ORMField(FieldName = "servidor_portalocal", Tipo = BaseDadosFieldTipo.INTEGER)
   TrackableField<Integer> Servidor_portalocal = new TrackableField<>(0);
   /**
    * salvarConfig copies TokenConfig.getUsuario and getSenha into servidor_user and
    * servidor_password.
    */
   @ORMField(FieldName = "servidor_user", Tipo = BaseDadosFieldTipo.STRING, CaseSensitive = true)
   TrackableField<String> Servidor_user = new TrackableField<>("");
   @ORMField(FieldName = "servidor_password", Tipo = BaseDadosFieldTipo.STRING, CaseSensitive = true)
   TrackableField<String> Servidor_password = new TrackableField<>("");
   /**
    * The three local-authentication fields have Java names that differ from their servidor_ column
    * names. salvarConfig fills them from isUsaAutenticacaoLocal, getUsuarioLocal and
    * getSenhaLocal.
    */
   @ORMField(FieldName = "servidor_usa_aut_local", Tipo = BaseDadosFieldTipo.SIMNAO_BOLLEAN)
   TrackableField<Boolean> UtilizaAutenticacaoLocal = new TrackableField<>(false);
   @ORMField(FieldName = "servidor_user_local", Tipo = BaseDadosFieldTipo.STRING, CaseSensitive = true)
   TrackableField<String> AutenticacaoLocalUsuario = new TrackableField<>("");
   @ORMField(FieldName = "servidor_password_local", Tipo = BaseDadosFieldTipo.STRING, CaseSensitive = true)
   TrackableField<String> AutenticacaoLocalSenha = new TrackableField<>("");
   /**
    * Has the same SOMENTE_REMOTO default as TokenConfig, so a token left at its default stores the
    * value this field starts with.
    */
   @ORMField(FieldName = "servidor_preferencial", Tipo = BaseDadosFieldTipo.ENUM)
   TrackableField<ReplicadorConfig.ServidorPreferencial> Servidor_Preferencial = new TrackableField<>(ReplicadorConfig.ServidorPreferencial.SOMENTE_REMOTO);
   /**
    * Filled from TokenConfig.getIdCliente, an int, so salvarConfig always stores a non-null value
    * here.
    */
   @ORMField(FieldName = "servidor_id_cliente", Tipo = BaseDadosFieldTipo.INTEGER)
   TrackableField<Integer> Servidor_Id_Cliente = new TrackableField<>(0);
   /**
    * Copied from TokenConfig.isUsaConfigServidor; starts false.
    */
   @ORMField(FieldName = "usa_config_servidor", Tipo = BaseDadosFieldTipo.SIMNAO_BOLLEAN)
   TrackableField<Boolean> UsaConfigServidor = new TrackableField<>(false);

   /**
    * Returns the single shared instance, so a setting changed through one caller is seen by every
    * other caller.
    */
   public static Parametros getInstace()
   {
      return sInstance;
   }

   /**
    * Plain getter for the unmapped reader type; no setter exists in this class.
    */
   public ParametrosTipos.TipoLeitorCodigoBarras getTipoLeitorCodigoBarras()
   {
      return mTipoLeitorCodigoBarras;
   }

   public Integer getId() { return Id.get(); }
   /**
    * setId stores the value as given, with no 0-to-null mapping, unlike the fk_ setters.
    */
   public void setId(Integer value) { Id.set(value); }

   public Integer getEmpresaInteger() { return Empresa.get(); }
   /**
    * setEmpresaInteger(0) and setEmpresaInteger(null) both store null, and setEmpresaInteger(3)
    * stores 3. Every fk_ setter below follows this rule.
    */
   public void setEmpresaInteger(Integer value) { Empresa.set(value == null || value == 0 ? null : value); }

   public Integer getClienteInteger() { return Cliente.get(); }
   public void setClienteInteger(Integer value) { Cliente.set(value == null || value == 0 ? null : value); }

   public Integer getTabelaPrecoPadraoInteger() { return TabelaPrecoPadrao.get(); }
   public void setTabelaPrecoPadraoInteger(Integer value) { TabelaPrecoPadrao.set(value == null || value == 0 ? null : value); }

   public Integer getTabelaPrecoFlexPadraoInteger() { return TabelaPrecoFlexPadrao.get(); }
   public void setTabelaPrecoFlexPadraoInteger(Integer value) { TabelaPrecoFlexPadrao.set(value == null || value == 0 ? null : value); }

   public Integer getTipoPedidoInteger() { return TipoPedido.get(); }
   /**
    * The order type key also maps 0 to null, so a caller checking for no type must test for null,
    * not 0.
    */
   public void setTipoPedidoInteger(Integer value) { TipoPedido.set(value == null || value == 0 ? null : value); }

   public Integer getVendedorInteger() { return Vendedor.get(); }
   public void setVendedorInteger(Integer value) { Vendedor.set(value == null || value == 0 ? null : value); }

   public Integer getVendedorExternoInteger() { return VendedorExterno.get(); }
   public void setVendedorExternoInteger(Integer value) { VendedorExterno.set(value == null || value == 0 ? null : value); }

   public ParametrosTipos.AprovacaoClientesTipo getAprovacaoClientes() { return AprovacaoClientes.get(); }
   public void setAprovacaoClientes(ParametrosTipos.AprovacaoClientesTipo value) { AprovacaoClientes.set(value); }
   /**
    * Returns the current constant's ordinal. If the field was set to null, this throws
    * NullPointerException instead of returning null.
    */
   public Integer getAprovacaoClientesInteger() { return AprovacaoClientes.get().ordinal(); }
   /**
    * Indexes values() directly: a number outside 0 to values().length - 1 throws
    * ArrayIndexOutOfBoundsException, and null fails on unboxing. Every other Integer setter for an
    * enum here works the same way.
    */
   public void setAprovacaoClientesInteger(Integer value) { AprovacaoClientes.set(ParametrosTipos.AprovacaoClientesTipo.values()[value]); }

   public ParametrosTipos.OrigemDadosTipo getOrigemDados() { return OrigemDados.get(); }
   public void setOrigemDados(ParametrosTipos.OrigemDadosTipo value) { OrigemDados.set(value); }
   public Integer getOrigemDadosInteger() { return OrigemDados.get().ordinal(); }
   /**
    * Because OrigemDadosTipo is read by ordinal, the number saved for PARAMETROS is that
    * constant's position in the enum.
    */
   public void setOrigemDadosInteger(Integer value) { OrigemDados.set(ParametrosTipos.OrigemDadosTipo.values()[value]); }

   public ParametrosTipos.UsuarioVendedorTipo getUsuarioVendedor() { return UsuarioVendedor.get(); }
   public void setUsuarioVendedor(ParametrosTipos.UsuarioVendedorTipo value) { UsuarioVendedor.set(value); }
   public Integer getUsuarioVendedorInteger() { return UsuarioVendedor.get().ordinal(); }
   /**
    * Starts at CLIENTES_PARAMETROS's ordinal; setting an index outside UsuarioVendedorTipo throws.
    */
   public void setUsuarioVendedorInteger(Integer value) { UsuarioVendedor.set(ParametrosTipos.UsuarioVendedorTipo.values()[value]); }

   public ParametrosTipos.VisualizacaoVendasVendedorTipo getVendedorVisualizaVendas() { return VendedorVisualizaVendas.get(); }
   public void setVendedorVisualizaVendas(ParametrosTipos.VisualizacaoVendasVendedorTipo value) { VendedorVisualizaVendas.set(value); }
   public Integer getVendedorVisualizaVendasInteger() { return VendedorVisualizaVendas.get().ordinal(); }
   /**
    * Same ordinal round trip: getVendedorVisualizaVendasInteger followed by
    * setVendedorVisualizaVendasInteger returns to the same constant.
    */
   public void setVendedorVisualizaVendasInteger(Integer value) { VendedorVisualizaVendas.set(ParametrosTipos.VisualizacaoVendasVendedorTipo.values()[value]); }

   public ParametrosTipos.DescontoTipo getDesconto() { return Desconto.get(); }
   public void setDesconto(ParametrosTipos.DescontoTipo value) { Desconto.set(value); }
   public Integer getDescontoInteger() { return Desconto.get().ordinal(); }
   /**
    * DescontoTipo and VendaDescontoTipo are different enums, so the same number can mean different
    * constants in desconto and tipo_venda_desconto.
    */
   public void setDescontoInteger(Integer value) { Desconto.set(ParametrosTipos.DescontoTipo.values()[value]); }

   public Tipos.TipoLimiteDescontoFlex getLimiteDescontoFlex() { return LimiteDescontoFlex.get(); }
   public void setLimiteDescontoFlex(Tipos.TipoLimiteDescontoFlex value) { LimiteDescontoFlex.set(value); }
   public Integer getLimiteDescontoFlexInteger() { return LimiteDescontoFlex.get().ordinal(); }
   /**
    * Ordinals here follow Tipos.TipoLimiteDescontoFlex, so LDESC_NENHUM saves as its own index in
    * that enum.
    */
   public void setLimiteDescontoFlexInteger(Integer value) { LimiteDescontoFlex.set(Tipos.TipoLimiteDescontoFlex.values()[value]); }

   public ParametrosTipos.VendaDescontoTipo getTipoVendaDesconto() { return TipoVendaDesconto.get(); }
   public void setTipoVendaDesconto(ParametrosTipos.VendaDescontoTipo value) { TipoVendaDesconto.set(value); }
   public Integer getTipoVendaDescontoInteger() { return TipoVendaDesconto.get().ordinal(); }
   public void setTipoVendaDescontoInteger(Integer value) { TipoVendaDesconto.set(ParametrosTipos.VendaDescontoTipo.values()[value]); }

   public ParametrosTipos.PermiteMeiaCaixaTipo getPermiteMeiaCaixa() { return PermiteMeiaCaixa.get(); }
   public void setPermiteMeiaCaixa(ParametrosTipos.PermiteMeiaCaixaTipo value) { PermiteMeiaCaixa.set(value); }
   public Integer getPermiteMeiaCaixaInteger() { return PermiteMeiaCaixa.get().ordinal(); }
   /**
    * PermiteMeiaCaixa starts as SIM, so on a new object the Integer getter returns SIM's ordinal.
    */
   public void setPermiteMeiaCaixaInteger(Integer value) { PermiteMeiaCaixa.set(ParametrosTipos.PermiteMeiaCaixaTipo.values()[value]); }

   public ParametrosTipos.ProdutoCodigoTipo getProdutoCodigoTipos() { return ProdutoCodigoTipos.get(); }
   public void setProdutoCodigoTipos(ParametrosTipos.ProdutoCodigoTipo value) { ProdutoCodigoTipos.set(value); }
   public Integer getProdutoCodigoTiposInteger() { return ProdutoCodigoTipos.get().ordinal(); }
   public void setProdutoCodigoTiposInteger(Integer value) { ProdutoCodigoTipos.set(ParametrosTipos.ProdutoCodigoTipo.values()[value]); }

   public ParametrosTipos.VendaModeloDigitacao getVendaModeloDigitacao() { return VendaModeloDigitacao.get(); }
   public void setVendaModeloDigitacao(ParametrosTipos.VendaModeloDigitacao value) { VendaModeloDigitacao.set(value); }
   public Integer getVendaModeloDigitacaoInteger() { return VendaModeloDigitacao.get().ordinal(); }
   public void setVendaModeloDigitacaoInteger(Integer value) { VendaModeloDigitacao.set(ParametrosTipos.VendaModeloDigitacao.values()[value]); }

   public PedidoItemTravaValorQtde.TravaQuantidadeMaximaVendaTipo getTravaQtdMaximaVenda() { return TravaQtdMaximaVenda.get(); }
   public void setTravaQtdMaximaVenda(PedidoItemTravaValorQtde.TravaQuantidadeMaximaVendaTipo value) { TravaQtdMaximaVenda.set(value); }
   public Integer getTravaQtdMaximaVendaInteger() { return TravaQtdMaximaVenda.get().ordinal(); }
   /**
    * The three trava_ Integer pairs use the nested PedidoItemTravaValorQtde enums, so their
    * numbers follow those enums' order.
    */
   public void setTravaQtdMaximaVendaInteger(Integer value) { TravaQtdMaximaVenda.set(PedidoItemTravaValorQtde.TravaQuantidadeMaximaVendaTipo.values()[value]); }

   public PedidoItemTravaValorQtde.TravaQuantidadeMinimaVendaTipo getTravaQtdMinimaVenda() { return TravaQtdMinimaVenda.get(); }
   public void setTravaQtdMinimaVenda(PedidoItemTravaValorQtde.TravaQuantidadeMinimaVendaTipo value) { TravaQtdMinimaVenda.set(value); }
   public Integer getTravaQtdMinimaVendaInteger() { return TravaQtdMinimaVenda.get().ordinal(); }
   public void setTravaQtdMinimaVendaInteger(Integer value) { TravaQtdMinimaVenda.set(PedidoItemTravaValorQtde.TravaQuantidadeMinimaVendaTipo.values()[value]); }

   public PedidoItemTravaValorQtde.TravaValorMinimoVendaTipo getTravaValorMinimoVenda() { return TravaValorMinimoVenda.get(); }
   public void setTravaValorMinimoVenda(PedidoItemTravaValorQtde.TravaValorMinimoVendaTipo value) { TravaValorMinimoVenda.set(value); }
   public Integer getTravaValorMinimoVendaInteger() { return TravaValorMinimoVenda.get().ordinal(); }
   public void setTravaValorMinimoVendaInteger(Integer value) { TravaValorMinimoVenda.set(PedidoItemTravaValorQtde.TravaValorMinimoVendaTipo.values()[value]); }

   public Boolean getAgrupamentoProduto() { return AgrupamentoProduto.get(); }
   /**
    * Boolean setters store the value as given, so null is kept, and a caller that unboxes the
    * getter's result would then get NullPointerException.
    */
   public void setAgrupamentoProduto(Boolean value) { AgrupamentoProduto.set(value); }

   public Boolean getAvisaItemRepetidoVenda() { return AvisaItemRepetidoVenda.get(); }
   public void setAvisaItemRepetidoVenda(Boolean value) { AvisaItemRepetidoVenda.set(value); }

   public Boolean getUtilizaSistemaFlex() { return UtilizaSistemaFlex.get(); }
   public void setUtilizaSistemaFlex(Boolean value) { UtilizaSistemaFlex.set(value); }

   public Boolean getUtilizaVendedorPorItem() { return UtilizaVendedorPorItem.get(); }
   public void setUtilizaVendedorPorItem(Boolean value) { UtilizaVendedorPorItem.set(value); }

   public Boolean getValidaVendedor() { return ValidaVendedor.get(); }
   public void setValidaVendedor(Boolean value) { ValidaVendedor.set(value); }

   public Boolean getValidaVendedorExterno() { return ValidaVendedorExterno.get(); }
   public void setValidaVendedorExterno(Boolean value) { ValidaVendedorExterno.set(value); }

   /**
    * The getter and setter pass the pattern through untouched; nothing here checks that a new mask
    * is a valid pattern.
    */
   public String getCasasDecimaisMask() { return CasasDecimaisMask.get(); }
   public void setCasasDecimaisMask(String value) { CasasDecimaisMask.set(value); }

   public String getCasasDecimaisQuantidadeMask() { return CasasDecimaisQuantidadeMask.get(); }
   public void setCasasDecimaisQuantidadeMask(String value) { CasasDecimaisQuantidadeMask.set(value); }

   public Integer getLayoutMovimentacaoCaixaInteger() { return LayoutMovimentacaoCaixa.get(); }
   /**
    * Same 0-to-null rule as the other key setters.
    */
   public void setLayoutMovimentacaoCaixaInteger(Integer value) { LayoutMovimentacaoCaixa.set(value == null || value == 0 ? null : value); }

   public Tipos.PedidoBaixaTipo getTipoPedidoBaixa() { return TipoPedidoBaixa.get(); }
   public void setTipoPedidoBaixa(Tipos.PedidoBaixaTipo value) { TipoPedidoBaixa.set(value); }
   public Integer getTipoPedidoBaixaInteger() { return TipoPedidoBaixa.get().ordinal(); }
   /**
    * Ordinal of Tipos.PedidoBaixaTipo; PDV is the default constant.
    */
   public void setTipoPedidoBaixaInteger(Integer value) { TipoPedidoBaixa.set(Tipos.PedidoBaixaTipo.values()[value]); }

   public BluetoothPrinterBuilder.BluetoothPrinterType getImpressoraBluetoothTipo() { return ImpressoraBluetoothTipo.get(); }
   public void setImpressoraBluetoothTipo(BluetoothPrinterBuilder.BluetoothPrinterType value) { ImpressoraBluetoothTipo.set(value); }
   public Integer getImpressoraBluetoothTipoInteger() { return ImpressoraBluetoothTipo.get().ordinal(); }
   /**
    * Ordinal of BluetoothPrinterBuilder.BluetoothPrinterType, so that enum's constant order
    * decides the stored number.
    */
   public void setImpressoraBluetoothTipoInteger(Integer value) { ImpressoraBluetoothTipo.set(BluetoothPrinterBuilder.BluetoothPrinterType.values()[value]); }

   public Boolean getPedidoBaixaUtiliza() { return PedidoBaixaUtiliza.get(); }
   public void setPedidoBaixaUtiliza(Boolean value) { PedidoBaixaUtiliza.set(value); }

   public Boolean getControleCaixa() { return ControleCaixa.get(); }
   public void setControleCaixa(Boolean value) { ControleCaixa.set(value); }

   public Boolean getControleTrocaOperador() { return ControleTrocaOperador.get(); }
   public void setControleTrocaOperador(Boolean value) { ControleTrocaOperador.set(value); }

   public Boolean getUtilizaImpressoraBluetooth() { return UtilizaImpressoraBluetooth.get(); }
   public void setUtilizaImpressoraBluetooth(Boolean value) { UtilizaImpressoraBluetooth.set(value); }

   public String getImpressoraBluetoothNome() { return ImpressoraBluetoothNome.get(); }
   /**
    * Stores the name as given, with no trimming or null mapping.
    */
   public void setImpressoraBluetoothNome(String value) { ImpressoraBluetoothNome.set(value); }

   public String getServidor_ip() { return Servidor_ip.get(); }
   /**
    * salvarConfig passes TokenConfig.getIpRemoto here and getIpLocal to setServidor_iplocal. Both
    * are stored as given, null included, even though the field starts non-null.
    */
   public void setServidor_ip(String value) { Servidor_ip.set(value); }
   public String getServidor_iplocal() { return Servidor_iplocal.get(); }
   public void setServidor_iplocal(String value) { Servidor_iplocal.set(value); }
   public Integer getServidor_porta() { return Servidor_porta.get(); }
   /**
    * salvarConfig passes the token's int port, boxed, so this path never stores null; a direct
    * call with null would store null.
    */
   public void setServidor_porta(Integer value) { Servidor_porta.set(value); }
   public Integer getServidor_portalocal() { return Servidor_portalocal.get(); }
   public void setServidor_portalocal(Integer value) { Servidor_portalocal.set(value); }
   public String getServidor_user() { return Servidor_user.get(); }
   public void setServidor_user(String value) { Servidor_user.set(value); }
   public String getServidor_password() { return Servidor_password.get(); }
   /**
    * Returns the stored text as is; salvarConfig sets it from TokenConfig.getSenha.
    */
   public void setServidor_password(String value) { Servidor_password.set(value); }
   public Boolean getUtilizaAutenticacaoLocal() { return UtilizaAutenticacaoLocal.get(); }
   /**
    * Takes a Boolean. From salvarConfig it is the token's boolean, so it is never null on that
    * path.
    */
   public void setUtilizaAutenticacaoLocal(Boolean value) { UtilizaAutenticacaoLocal.set(value); }
   public String getAutenticacaoLocalUsuario() { return AutenticacaoLocalUsuario.get(); }
   public void setAutenticacaoLocalUsuario(String value) { AutenticacaoLocalUsuario.set(value); }
   public String getAutenticacaoLocalSenha() { return AutenticacaoLocalSenha.get(); }
   /**
    * Filled by salvarConfig from TokenConfig.getSenhaLocal.
    */
   public void setAutenticacaoLocalSenha(String value) { AutenticacaoLocalSenha.set(value); }
   public ReplicadorConfig.ServidorPreferencial getServidor_Preferencial() { return Servidor_Preferencial.get(); }
   public void setServidor_Preferencial(ReplicadorConfig.ServidorPreferencial value) { Servidor_Preferencial.set(value); }
   /**
    * TokenConfig also sends this enum across parcels by ordinal. Changing the constant order of
    * ReplicadorConfig.ServidorPreferencial therefore affects both this column and parcels in
    * flight.
    */
   public Integer getServidor_PreferencialInteger() { return Servidor_Preferencial.get().ordinal(); }
   /**
    * An ordinal outside the enum's range throws ArrayIndexOutOfBoundsException before anything is
    * stored.
    */
   public void setServidor_PreferencialInteger(Integer value) { Servidor_Preferencial.set(ReplicadorConfig.ServidorPreferencial.values()[value]); }
   public Integer getServidor_Id_Cliente() { return Servidor_Id_Cliente.get(); }
   /**
    * Stored as given; salvarConfig supplies a boxed int.
    */
   public void setServidor_Id_Cliente(Integer value) { Servidor_Id_Cliente.set(value); }
   public Boolean getUsaConfigServidor() { return UsaConfigServidor.get(); }
   /**
    * The last field salvarConfig sets before ImportarDados.saveParametros saves this instance and
    * loads it back.
    */
   public void setUsaConfigServidor(Boolean value) { UsaConfigServidor.set(value); }
}
