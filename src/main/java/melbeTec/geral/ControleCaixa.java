/*
 * Decides whether a sale may start under cash register control. It makes sure a terminal is
 * registered, that no register from an earlier day is still open and that a register is open for
 * the current operator, showing dialogs and replicating to the server where needed. The static
 * entry points create a short-lived instance, which reads the company and user, queries the local
 * tables through getLoockup lookups and chains dialog and replication callbacks asynchronously.
 * The interactive paths end in onSucesso or onErro, which unlock the orientation that execute
 * locked and notify the Listener. State shared across instances lives in the static Config: the
 * current register id, plus the terminal id, which is also saved in shared preferences.
 */
package melbeTec.geral;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import br.com.futura.genericmodel.R;
import br.com.futura.lib.tipo.TiposCaixa;
import br.com.futura.lib.tipo.TiposComum;

import futura.android.application.br.ExceptionRes;
import futura.android.basedados.br.BaseDados;
import futura.android.basedados.br.BaseDadosUtil;
import futura.android.geral.Tipos;
import futura.android.mensage.br.MensagemView;
import futura.android.replicador.br.controle.ReplicadorLogEnvio;
import futura.android.util.br.Formatadores;
import futura.android.util.br.FuncoesUteis;

import melbeTec.bd.pedido.CaixaDB;
import melbeTec.controleacesso.ControleAcesso;
import melbeTec.controleacesso.ModulosGenericos;
import melbeTec.dialog.CaixaAberturaDialog;
import melbeTec.dialog.TerminalCadastroDialog;
import melbeTec.model.geral.Caixa;
import melbeTec.model.geral.Parametros;
import melbeTec.model.geral.Terminal;
import melbeTec.model.pedido.CaixaItem;
import melbeTec.replicador.consulta.TerminalConsultaServidor;
import melbeTec.replicador.controle.ControleReplicacaoCaixa;
import melbeTec.replicador.controle.ControleReplicacaoEnvioRegistro;
import melbeTec.replicador.core.ReplicadorSincronoRunnable;
import melbeTec.utils.GenericUtils;
import melbeTec.view.CaixaFechamentoActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class ControleCaixa {
    /**
     * Receives one outcome per run; a user cancelling a dialog arrives through onErro as an
     * ExceptionRes, not as a separate callback.
     */
    public interface Listener {
        void onSucesso();
        void onErro(Exception pException);
    }

    /**
     * Process-wide state reached through getConfig; its setters are private, so only this class
     * changes the register and terminal ids.
     */
    public static class Config {
        private int mCaixaId;
        private int mTerminalId;

        public int getCaixaId() {
            return mCaixaId;
        }
        
        private void setCaixaId(int pCaixaId) {
            mCaixaId = pCaixaId;
        }

        /**
         * A nonzero value in shared preferences takes precedence and overwrites the field, so a
         * terminal saved in an earlier run survives a new Config; a zero preference leaves the
         * in-memory value as it is.
         */
        public int getTerminalId() {
            Integer id = FuncoesUteis.getIntegerSharedPreferences(SHARED_PREF_CAIXA_NRO_TERMINAL);
            if (id != 0){
                mTerminalId = id;
            }
            return mTerminalId;
        }

        private void setTerminalId(int pTerminalId) {
            mTerminalId = pTerminalId;
        }
    }

    /**
     * Preference key written by setTerminalId and read by Config.getTerminalId.
     */
    private static final String SHARED_PREF_CAIXA_NRO_TERMINAL = "caixa_nro_terminal"; 
    
    private final BaseDados mBaseDados = BaseDados.getInstance();
    /**
     * Created lazily and never reset, so the register id set by one instance is still seen by
     * later instances and by other classes.
     */
    private static Config sConfig;
    private final Activity mActivity;
    private final Listener mListener;
    
    private int mEmpresaId;
    private int mUsuarioId;
    /**
     * Set only in exibirCaixaPendente; after the closing screen succeeds, it decides whether a new
     * register is opened or the run simply succeeds.
     */
    private boolean mCaixaPendente;
    
    public static Config getConfig() {
        if (sConfig == null)
            sConfig = new Config();        
        return sConfig;
    }

    /**
     * All three conditions must hold: order settlement in use, one of the two PDV register
     * settlement types, and the register control parameter on.
     */
    public static boolean isControlaCaixa() {
        return Parametros.getInstace().getPedidoBaixaUtiliza()
                && (Parametros.getInstace().getTipoPedidoBaixa() == Tipos.PedidoBaixaTipo.PDV_CONTROLE_CAIXA
                || Parametros.getInstace().getTipoPedidoBaixa() == Tipos.PedidoBaixaTipo.PDV_CONTROLE_CAIXA_MULTIDIAS)
                && Parametros.getInstace().getControleCaixa();      
    }
    
    /**
     * Checks only whether settlement is in use and the settlement type, not getControleCaixa. When
     * not in register mode it reports success straight away; otherwise it locks orientation so the
     * dialogs survive rotation, and the unlock happens in onSucesso or onErro.
     */
    public static void execute(Activity pActivity, Listener pListener) {
        try {
            if (!Parametros.getInstace().getPedidoBaixaUtiliza()
                    || (Parametros.getInstace().getTipoPedidoBaixa() != Tipos.PedidoBaixaTipo.PDV_CONTROLE_CAIXA 
                    && Parametros.getInstace().getTipoPedidoBaixa() != Tipos.PedidoBaixaTipo.PDV_CONTROLE_CAIXA_MULTIDIAS)) {
                ControleCaixa.onSucesso(pActivity, pListener);
            } else {
                GenericUtils.lockOrientationChange(pActivity);
                new ControleCaixa(pActivity, pListener).executeControleCaixa();
            }
        } catch (Exception e) {
            ControleCaixa.onErro(pActivity, pListener, e);
        }        
    }
    
    /**
     * Unlike execute, this neither locks orientation nor calls iniciar; it sends whatever register
     * id Config currently holds.
     */
    public static void executeEnvioCaixaAbertura(Activity pActivity, Listener pListener) {
        try {
            new ControleCaixa(pActivity, pListener).enviarCaixaAbertura();
        } catch (Exception e) {
            ControleCaixa.onErro(pActivity, pListener, e);
        }
    }
    
    /**
     * Runs synchronously with no listener; it only refreshes the ids in Config and throws if the
     * company or user is missing.
     */
    public static void loadCaixaEmAberto(Activity pActivity) throws Exception {
        new ControleCaixa(pActivity, null).executeLoadCaixaEmAberto();    
    }    
  
    
    public static void validarTrocaOperador() throws Exception {
        if (ControleCaixa.isControlaCaixa()) {
            // A null activity is enough here because this path only reads the database and never
            // shows a dialog.
            new ControleCaixa(null, null).executeValidarTrocaOperador();
        }        
    }    
    
    private ControleCaixa(Activity pActivity, Listener pListener) throws Exception {
          mActivity = pActivity;        
          mListener = pListener;
   }
     
    /**
     * Null company or user ids become 0 so that validar can reject them with a specific message.
     */
    private void iniciar() throws Exception {
        Integer empresa = Parametros.getInstace().getEmpresaInteger();
        Integer usuario = ControleAcesso.getInstance().getUser_current().getId();
        mEmpresaId = empresa == null ? 0 : empresa;
        mUsuarioId = usuario == null ? 0 : usuario;
        mCaixaPendente = false;  
    }    
    
    private void validar() throws Exception {
        if (mEmpresaId == 0) {
            throw new ExceptionRes(R.string.controle_caixa_nenhuma_empresa_padrao);
        }
        if (mUsuarioId == 0) {
            throw new ExceptionRes(R.string.controle_caixa_nenhum_usuario_padrao);
        }        
    } 
    
    /**
     * Exactly one branch runs, in priority order: register a terminal, close a register from an
     * earlier day, open today's register, or check the operator of the open one. Every branch
     * except the last continues asynchronously through callbacks.
     */
    private void executeControleCaixa() throws Exception {
        iniciar();
        validar();
        if (!existeTerminalCadastrado()) {
            exibirTerminalCadastro();
        } else if (existeCaixaPendente()) {
            exibirCaixaPendente();
        } else if (!existeCaixaEmAberto()) {       
            validarDataAbertura();
            exibirCaixaAbertura();
        } else {
            validarUsuarioAbertura();
        }
    }
    
    private void executeLoadCaixaEmAberto() throws Exception {
        iniciar();
        validar();
        // The result is ignored; the call is made so that the terminal id found is stored before
        // the register lookups use it.
        existeTerminalCadastrado();
        if (!existeCaixaPendente() && !existeCaixaEmAberto()) {
            // Both lookups only set the register id when they find one, so without this reset a
            // stale id from an earlier run would remain.
            getConfig().setCaixaId(0);
        }
    }  
    
    private void executeValidarTrocaOperador() throws Exception {
        executeLoadCaixaEmAberto();
        // Throws when a register is open but either register control or operator switching is
        // turned off.
        if (getConfig().getCaixaId() != 0 && (!Parametros.getInstace().getControleCaixa() || !Parametros.getInstace().getControleTrocaOperador()))
            throw new ExceptionRes(R.string.acesso_negado_controle_operador);
    }       
    
     /**
      * Looks up a terminal of the current company: when no terminal id is known, any id above 0
      * matches; otherwise the stored id must exist. A found id is stored in Config and
      * preferences. The return value uses the stored id, so a nonzero id from preferences still
      * returns true even when the lookup finds nothing.
      */
     private boolean existeTerminalCadastrado() throws Exception {
        String codTerminal = mBaseDados.getLoockup(String.valueOf(mEmpresaId), 
                                                    "terminal", 
                                                    "fk_empresa", 
                                                    "_id",
                                                    getConfig().getTerminalId() == 0
                                                        ? "_id > 0"
                                                        : "_id = " + getConfig().getTerminalId());

        if (codTerminal != null && !codTerminal.trim().equals("")) {            
            setTerminalId(Integer.valueOf(codTerminal));
        }
        return getConfig().getTerminalId() != 0;
    }  
    
    /**
     * A register opened before today and not closed counts as pending only in the single-day type;
     * in the multi-day type it is never pending, and with register control off it is never
     * pending.
     */
    private boolean existeCaixaPendente() throws Exception {
        if (Parametros.getInstace().getControleCaixa()) {
            return existeCaixaEmAberto(true)
                    && Parametros.getInstace().getTipoPedidoBaixa() != Tipos.PedidoBaixaTipo.PDV_CONTROLE_CAIXA_MULTIDIAS;
        } else {
            return false;
        }
    }    
  
     private boolean existeCaixaEmAberto() throws Exception {
        return existeCaixaEmAberto(false);
    }    
    
   /**
    * Every filter requires the register not to be closed (fk_fechamento_usuario null). Multi-day
    * type: opened on or before today. Single-day, not pending: opening time between the formatted
    * current date and the date returned by getDateRetroativo(-1). Pending: opened before today. A
    * found id goes into Config; none leaves the previous id untouched.
    */
   private boolean existeCaixaEmAberto(boolean pPendente) throws Exception {
        String baixaUtiliza = BaseDadosUtil.SetFiltro("fk_fechamento_usuario is null", 
                Parametros.getInstace().getTipoPedidoBaixa() == Tipos.PedidoBaixaTipo.PDV_CONTROLE_CAIXA_MULTIDIAS
                    ? BaseDadosUtil.SetFiltroData("cast(abertura_data_hora as date)", "", FuncoesUteis.getCurrentDate(), BaseDadosUtil.FiltroDataTipo.MENOR_OU_IGUAL)
                    :!pPendente ? BaseDadosUtil.SetFiltro("abertura_data_hora >= '" + Formatadores.getInstance().formataDataSqlite(FuncoesUteis.getCurrentDate()) + "' and "
                                + "abertura_data_hora <= '" + Formatadores.getInstance().formataDataSqlite(FuncoesUteis.getDateRetroativo(-1)) + "'", "")
                    : BaseDadosUtil.SetFiltroData("abertura_data_hora", "", FuncoesUteis.getCurrentDate(), BaseDadosUtil.FiltroDataTipo.MENOR));
        
        String caixa = mBaseDados.getLoockup(String.valueOf(getConfig().getTerminalId()), 
                                                "caixa", 
                                                "fk_terminal", 
                                                "_id",
                                                baixaUtiliza);
        // A null or blank lookup result counts as no register, id 0.
        int id = (caixa != null && !caixa.trim().equals("")) ? Integer.valueOf(caixa) : 0;        
        if (id != 0) {
            getConfig().setCaixaId(id);
        } 
        
        return (id != 0);
    }  
   
    private void exibirTerminalCadastro() throws Exception {
        TerminalCadastroDialog.show(mActivity, new TerminalCadastroDialog.Listener() {
            @Override
            public void onGetCodTerminal(int pCodTerminal) {
                consultarTerminal(pCodTerminal); 
            }
            

            @Override
            public void onCancel() {
                onErro(new ExceptionRes(R.string.operacao_cancelada_usuario));
            }
        });        
    }       
    
    /**
     * Asks the server whether this terminal code already exists for the company. An empty result
     * means the code is free, so it is registered; otherwise the user is told and the code dialog
     * opens again.
     */
    private void consultarTerminal(final int pCodTerminal) {
        final TerminalConsultaServidor consulta = new TerminalConsultaServidor();
        consulta.setEmpresaId(mEmpresaId);
        consulta.setCodTerminal(pCodTerminal);
        consulta.setActivity(mActivity);
        consulta.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
            @Override
            public void OnSucesso() {
                try {
                    ArrayList<HashMap<String, String>> terminais = consulta.getResultado();
                    if (terminais == null || terminais.size() == 0){
                        enviarCadastroTerminal(pCodTerminal);
                    } else {
                        exibirTerminalExistente();
                    }
                } catch (Exception e) {
                    onErro(e);
                }
            }
            
            @Override
            public void OnErro(String pMensagem) {
                onErro(new Exception(pMensagem));    
            }
        });
        
        consulta.consultar();
    }     

   
    /**
     * Loops back to the code dialog, so the flow only leaves it with a free code or a cancel.
     */
    private void exibirTerminalExistente() {
        MensagemView.show(mActivity, R.string.codigo_terminal_existente, MensagemView.MensageTipo.ERRO, new MensagemView.OnMensageClickOK() {
            @Override
            public void OnClickOK() {
                try {
                    exibirTerminalCadastro();
                } catch (Exception e) {
                    onErro(e);
                }
            }
        });                   
    }
    
        private void exibirCaixaPendente() throws Exception {
        // Set before the message so that, once the closing screen succeeds, exibirCaixaFechamento
        // goes on to open a new register.
        mCaixaPendente = true;
        MensagemView.show(mActivity, R.string.necessario_fechar_caixa_dia_anterior, MensagemView.MensageTipo.AVISO, new MensagemView.OnMensageClickOK() {
            @Override
            public void OnClickOK() {
                try {
                    receberCaixaFechamento();
                } catch (Exception e) {
                    onErro(e);
                }
            }
        });         
    }

    
    /**
     * Used when the open register belongs to another operator, who must close it first.
     */
    private void exibirCaixaFechamentoTrocaOperador() {
        MensagemView.show(mActivity, R.string.necessario_fechar_caixa_ultimo_operador, MensagemView.MensageTipo.AVISO, new MensagemView.OnMensageClickOK() {
            @Override
            public void OnClickOK() {
                try {
                    exibirCaixaFechamento();
                } catch (Exception e) {
                    onErro(e);
                }
            }
        });             
    }
    
   /**
    * The terminal is saved locally first because buscaTerminal needs its local id. The id the
    * server assigns is read from the replication log and stored, and then the opening dialog
    * follows.
    */
   private void enviarCadastroTerminal(int pCodTerminal) throws Exception {
        Terminal terminal = new Terminal();
        terminal.Novo();
        terminal.setFk_empresaInteger(mEmpresaId);
        terminal.setCodTerminal(pCodTerminal);
        terminal.Save();
        
        final ControleReplicacaoEnvioRegistro envio = new ControleReplicacaoEnvioRegistro();
        envio.buscaTerminal(terminal.getId());
        envio.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
            @Override
            public void OnSucesso() {
                try {
                    ControleCaixa.this.setTerminalId(getTerminalIdFromResult(envio.getResultado()));
                    exibirCaixaAbertura();  
                } catch (Exception e) {
                    onErro(e);
                }
            }
            
            @Override
            public void OnErro(String pMensagem) {
                onErro(new Exception(pMensagem));
            }
        });
        
        envio.execute(mActivity);
    }
   
   /**
    * Keeps Config and preferences in step, so getTerminalId returns the same id after the app
    * restarts.
    */
   private void setTerminalId(int id) {
       getConfig().setTerminalId(id);
       FuncoesUteis.setIntegerSharedPreferences(SHARED_PREF_CAIXA_NRO_TERMINAL, id);
   }
    
   /**
    * Takes the new id from the first log entry whose table is "terminal", compared without regard
    * to case; a null result or no such entry throws.
    */
   private int getTerminalIdFromResult(ArrayList<ReplicadorLogEnvio> pResultado) throws Exception {
       if (pResultado != null) {
           for (int i = 0; i < pResultado.size(); i++) {
               ReplicadorLogEnvio log = pResultado.get(i);
               if (log.getTableName().equalsIgnoreCase("terminal"))
                   return log.getIDNew();
           }
       }
       
       throw new ExceptionRes(R.string.erro_nao_identificado_cadastro_terminal);
   }   
   
    /**
     * Applies only with register control on and operator switching off. It refuses to open a
     * second register when one already synced (codigo_integracao set, _id above 0) was both opened
     * and closed within the same date window used by existeCaixaEmAberto.
     */
    private void validarDataAbertura() throws Exception {
        if (Parametros.getInstace().getControleCaixa()
            && !Parametros.getInstace().getControleTrocaOperador()) {
        
            String dataHoje = Formatadores.getInstance().formataDataSqlite(FuncoesUteis.getCurrentDate());
            String dataOntem = Formatadores.getInstance().formataDataSqlite(FuncoesUteis.getDateRetroativo(-1));
        
            String filtroCaixa = BaseDadosUtil.SetFiltroInteger("_id", 
                    BaseDadosUtil.SetFiltro("codigo_integracao is not null",
                    BaseDadosUtil.SetFiltro("fechamento_data_hora >= '" + dataHoje + "' "
                       + "and fechamento_data_hora <= '" + dataOntem + "'",
                    BaseDadosUtil.SetFiltro("abertura_data_hora >= '" + dataHoje + "' "
                       + "and abertura_data_hora <= '" + dataOntem + "'", ""))), 
               Integer.valueOf(0), BaseDadosUtil.FiltroIntegerTipo.MAIOR);
   
            String caixa = mBaseDados.getLoockup(String.valueOf(getConfig().getTerminalId()), 
                                                    "caixa", 
                                                    "fk_terminal", 
                                                    "_id",
                                                    filtroCaixa);
            
            if (caixa != null && !caixa.equals("")){
                throw new ExceptionRes(R.string.erro_caixa_aberto_duas_vezes);
            }
        }
   }   
    
    /**
     * With operator switching off, any user continues with the open register. With it on, the
     * synced register's opening user must be the current user, or that register has to be closed
     * first; an opening user that is not found, including an unsynced register, throws.
     */
    private void validarUsuarioAbertura() throws Exception {
        if (!Parametros.getInstace().getControleTrocaOperador()) {
            onSucesso();
        } else {
            String abertura = mBaseDados.getLoockup(String.valueOf(getConfig().getCaixaId()), 
                                                    "caixa", 
                                                    "_id", 
                                                    "fk_abertura_usuario",
                                                    "codigo_integracao is not null");
            if (abertura == null || abertura.equals("")){
                throw new ExceptionRes(R.string.usuario_caixa_aberto_nao_encontrado);
            }

            // The lookup string is parsed and unboxed, so the ids are compared by value; a
            // non-numeric value would throw NumberFormatException.
            if (Integer.valueOf(abertura) != mUsuarioId) {
                exibirCaixaFechamentoTrocaOperador();
            } else {
                onSucesso();
            }
        }
    }   
    

    private void exibirCaixaAbertura() throws Exception {
        // The permission is checked before anything is built, so a user without it never sees the
        // opening dialog.
        if (!ControleAcesso.getInstance().permicao(ModulosGenericos.SysModulo_AbrirFecharCaixa)) {
            throw new ExceptionRes(R.string.acesso_negado_abrir_caixa);
        }

        final Caixa caixa = createCaixa();
        CaixaAberturaDialog.show(mActivity, caixa, new CaixaAberturaDialog.Listener() {
            @Override
            public void onAbrirCaixa(float pValorAbertura) {
                try {
                    abrirCaixa(caixa, pValorAbertura);
                } catch (Exception e) {
                    onErro(e);
                }
            }
            
            @Override
            public void onCancel() {
                onErro(new ExceptionRes(R.string.operacao_cancelada_usuario));
            }
        });
    }
    
    /**
     * The register is only prepared in memory here; it is saved in abrirCaixa after the user
     * confirms an amount.
     */
    private Caixa createCaixa() throws Exception {
        Caixa caixa = new Caixa();
        caixa.Novo();
        caixa.setEmpresaInteger(mEmpresaId);
        caixa.setTerminalInteger(getConfig().getTerminalId());
        caixa.setUsuarioAberturaInteger(mUsuarioId);
        caixa.setData_hora_abertura(FuncoesUteis.getCurrentDate());
        return caixa;
    }
    
    /**
     * The opening amount is recorded as a cash entry item with the history text "TROCO INICIAL"
     * and saved together with the register. Config takes the local id first; when offline the run
     * succeeds with that id, and when online sending the register replaces it with the server id.
     */
    private void abrirCaixa(Caixa pCaixa, float pValorAbertura) throws Exception {
        CaixaItem item = new CaixaItem();
        item.Novo();
        item.setUsuarioInteger(mUsuarioId);
        item.setCaixaItemTipo(TiposComum.TipoCaixaItem.MOVIMENTO);
        item.setValor(pValorAbertura);
        item.setHistorico("TROCO INICIAL");
        item.setMovimentoTipo(TiposCaixa.TipoMovimento.ENTRADA);
        item.setTipoPagamentoInteger(CaixaItem.getTipoPagamentoDinheiro());
      
        pCaixa.addCaixaItem(item);
        CaixaDB.save(pCaixa);
        getConfig().setCaixaId(pCaixa.getId());
        
        if (!FuncoesUteis.isConnectedToNetWork(mActivity)) {
           onSucesso(); 
        } else {
            enviarCaixaAbertura();       
        }         
    }

    /**
     * This variant treats a connection failure as an error.
     */
    public void enviarCaixaAbertura() {
        enviarCaixaAbertura(true);
    }

    /**
     * On success Config takes the server id from the replication log. On a connection failure the
     * flag decides: true reports an error, false warns that data will sync later and then
     * succeeds, keeping the local id.
     */
    public void enviarCaixaAbertura(final boolean pFailOnErroConexao) {
        final ControleReplicacaoEnvioRegistro envio = new ControleReplicacaoEnvioRegistro();
        envio.buscaCaixa(getConfig().getCaixaId());
        envio.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizadaExtended() {
            @Override
            public void OnSucesso() {
                try {
                    ControleCaixa.getConfig().setCaixaId(getCaixaId(envio.getResultado()));
                    onSucesso();
                } catch (Exception e) {
                    onErro(e);
                }
            }

            @Override
            public void OnErro(String pMensagem) {
                onErro(new Exception(pMensagem));
            }

            @Override
            public void OnErroConexao() {
                if (pFailOnErroConexao)
                    onErro(new ExceptionRes(R.string.impossivel_conectar_servidor));
                else {
                    MensagemView.show(mActivity, R.string.erro_conexao_dados_sincronizados_posteriormente, MensagemView.MensageTipo.AVISO, new MensagemView.OnMensageClickOK() {
                        @Override
                        public void OnClickOK() {
                            onSucesso();
                        }
                    });                    
                }
            }
        });
        
        envio.execute(mActivity);           
    }
    
   /**
    * Same rule as getTerminalIdFromResult, but for the "caixa" table entry.
    */
   private int getCaixaId(ArrayList<ReplicadorLogEnvio> pResultado) throws Exception {
       if (pResultado != null) {
           for (int i = 0; i < pResultado.size(); i++) {
               ReplicadorLogEnvio log = pResultado.get(i);
               if (log.getTableName().equalsIgnoreCase("caixa"))
                   return log.getIDNew();
           }
       }
       
       throw new ExceptionRes(R.string.erro_nao_identificado_cadastro_caixa);
   }    
    
    /**
     * When offline, or when the server cannot be reached, it goes straight to the closing screen;
     * otherwise it first pulls the register data from the server so the closing uses current
     * figures.
     */
    private void receberCaixaFechamento() throws Exception {
        if (!FuncoesUteis.isConnectedToNetWork(mActivity)) { 
            exibirCaixaFechamento();
        } else {
            ControleReplicacaoCaixa replicacao = new ControleReplicacaoCaixa();
            replicacao.setCaixaId(getConfig().getCaixaId());
            replicacao.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizadaExtended() {
                @Override
                public void OnSucesso() {
                    try {
                        exibirCaixaFechamento();
                    } catch (Exception e) {
                        onErro(e);
                    }
                }
                
                @Override
                public void OnErro(String pMensagem) {
                    onErro(new Exception(pMensagem));
                }
                
                @Override
                public void OnErroConexao() {
                    try {
                        exibirCaixaFechamento();
                    } catch (Exception e) {
                        onErro(e);
                    }
                }
            });
            
            replicacao.execute(mActivity);
        }
        

    }    
    
    private void exibirCaixaFechamento() {
        CaixaFechamentoActivity.execute(mActivity, new CaixaFechamentoActivity.Listener() {
            @Override
            public void onSucesso() {
                try {
                    // After closing a register from an earlier day the flow continues into opening
                    // today's register; closing for an operator switch ends the run.
                    if (mCaixaPendente)
                        exibirCaixaAbertura();
                    else
                        ControleCaixa.this.onSucesso();
                } catch (Exception e) {
                    ControleCaixa.this.onErro(e);
                }
            }

            @Override
            public void onErro(Exception pException) {
                ControleCaixa.this.onErro(pException);
            }
        });          
    }     
    
    private void onSucesso() {
        onSucesso(mActivity, mListener);
    }

    /**
     * Unlocks orientation even on paths that never locked it, such as executeEnvioCaixaAbertura;
     * the listener may be null.
     */
    private static void onSucesso(Activity pActivity, Listener pListener) {
        GenericUtils.unlockOrientationChange(pActivity);
        if (pListener != null)
            pListener.onSucesso();
    }   
    
    private void onErro(Exception pException) {
        onErro(mActivity, mListener, pException);
    }   
    
    private static void onErro(Activity pActivity, Listener pListener, Exception pException) {
        GenericUtils.unlockOrientationChange(pActivity);
        if (pListener != null) {
            pListener.onErro(pException);
        }
    }  
    
    /**
     * Any row in the change table for caixa or caixa_item means there is data not yet sent; a
     * lookup failure is logged and treated as none pending.
     */
    public static boolean existeRegistrosPendentes() {
        try {
            BaseDados baseDados = BaseDados.getInstance();
            String dados = baseDados.getLoockup("0", 
                    "change", 
                    "\"0\"",  
                    "_id", 
                    "table_name in ('caixa', 'caixa_item')");
            
            return !TextUtils.isEmpty(dados); 
        } catch (Exception e) {
            Log.e("ControleCaixa", "existeRegistrosPendentes", e);
            return false;
        }

    }
    
    /**
     * Sends all registers and hands the outcome straight to the caller's listener, without
     * updating Config or changing orientation.
     */
    public static void enviarRegistrosPendentes(Activity pActivity, ReplicadorSincronoRunnable.ReplicacaoFinalizada pListener) {
        ControleReplicacaoEnvioRegistro envio = new ControleReplicacaoEnvioRegistro();
        envio.buscaCaixas();
        envio.setOnFinalizada(pListener);
        envio.execute(pActivity);           
    }    
    
}
