/*
 * Adds server operations to ReplicadorEnvio. Each call first checks the connection and reconnects
 * if needed. If connecting fails, it disconnects and throws. It then calls the matching method on
 * RestMethods. Any exception leads to a disconnect, an ERRO status recorded through SetErro, and a
 * null return. So null always means failure, and the reason is in the error status.
 * ConsultaFormatada turns the JSON rows from GetRegistros into maps of column to text.
 */
package br.com.renlavio.ponto.replicador.core;

import android.os.Handler;

import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSProxyPonto;
import com.embarcadero.javaandroid.TJSONNull;
import com.embarcadero.javaandroid.TJSONObject;
import com.embarcadero.javaandroid.TJSONPair;

import futura.android.application.br.MobileApp;
import futura.android.replicador.br.base.ReplicadorEnvio;
import futura.android.replicador.br.controle.ReplicadorStatus;
import futura.android.util.br.FuncoesUteis;

import java.util.ArrayList;
import java.util.HashMap;

public class ReplicadorSincrono extends ReplicadorEnvio {

	public ReplicadorSincrono(Handler pHandler) {
		super(pHandler);
	}
	
	// ===============================================
	// ==== Envio
	// ===============================================
	protected void EnviarRegistros(ControleReplicacaoEnvioRegistro pRegistro) {
		// Sends the control's records through the base Execute, with null as the second argument.
		Execute(pRegistro.getRegistros(), null);
	}
	
	protected DSProxy.TfOtr_ServerMethodsUnit.AtualizacaoAutomaticaReturns getAtualizacao() {
		DSProxy.TfOtr_ServerMethodsUnit.AtualizacaoAutomaticaReturns lRt = null;
		try {
			if(!TestConexao()) {
				if(!Conectar()) {
					Desconectar();
					throw new Exception("Não foi possivel se conectar");
				}
			}
			
			lRt = RestMethods.AtualizacaoAutomatica(MobileApp.getInstance().getSistemaID(), FuncoesUteis.isVersaoDesenvolvimento());
			// A false return value records a generic error and returns null. This path does not
			// disconnect, unlike the exception path.
			if(!lRt.returnValue) {
				SetErro(0, "Ocorreu um erro ao Conectar os Servidores." , ReplicadorStatus.ReplicadorStatusTipos.ERRO);
				return null;				
			} else {
				return lRt;
			}
		} catch (Exception e) {
			Desconectar();
			SetErro(0, "Erro: " + e.getMessage() , ReplicadorStatus.ReplicadorStatusTipos.ERRO);
			return null;
		}
	}

	protected DSProxyPonto.TfOtr_ServerMethodsPonto.GetTokenPontoConfigReturns ValidaTokenPonto(String pCnpj) {
		DSProxyPonto.TfOtr_ServerMethodsPonto.GetTokenPontoConfigReturns lRt = null;
		try {
			if(!TestConexao()) {
				if(!Conectar()) {
					Desconectar();
					throw new Exception("Não foi possivel se conectar");
				}
			}

			// The cast requires RestMethods to be the DSProxyPonto server type. Otherwise the
			// ClassCastException is caught and null is returned. The reply is returned without
			// checking its fields, so callers must read them.
			lRt = ((DSProxyPonto.TfOtr_ServerMethodsPonto) RestMethods).GetTokenPontoConfig(pCnpj);
			return lRt;
		} catch (Exception e) {
			Desconectar();
			SetErro(0, "Erro: " + e.getMessage() , ReplicadorStatus.ReplicadorStatusTipos.ERRO);
			return null;
		}
	}

    protected DSProxyPonto.TfOtr_ServerMethodsPonto.AlterarSenhaMobileBatidaReturns AlterarSenhaMobileBatida(
            String pSenhaAtual,
            String pNovaSenha) {
        DSProxyPonto.TfOtr_ServerMethodsPonto.AlterarSenhaMobileBatidaReturns lRt = null;
        try {
            if(!TestConexao()) {
                if(!Conectar()) {
                    Desconectar();
                    throw new Exception("Não foi possivel se conectar");
                }
            }

            // The reply is handed back as is; success or failure is left to the caller to read
            // from it.
            lRt = ((DSProxyPonto.TfOtr_ServerMethodsPonto) RestMethods).AlterarSenhaMobileBatida(
                    pSenhaAtual,
                    pNovaSenha);
            return lRt;
        } catch (Exception e) {
            Desconectar();
            SetErro(0, "Erro: " + e.getMessage() , ReplicadorStatus.ReplicadorStatusTipos.ERRO);
            return null;
        }
    }

    protected DSProxyPonto.TfOtr_ServerMethodsPonto.AlterarCodigoCartaoReturns AlterarCodigoCartao(
            String pCodigoAtual,
            String pNovoCodigo) {
        DSProxyPonto.TfOtr_ServerMethodsPonto.AlterarCodigoCartaoReturns lRt = null;
        try {
            if(!TestConexao()) {
                if(!Conectar()) {
                    Desconectar();
                    throw new Exception("Não foi possivel se conectar");
                }
            }

            // As above, the reply is not inspected here.
            lRt = ((DSProxyPonto.TfOtr_ServerMethodsPonto) RestMethods).AlterarCodigoCartao(
                    pCodigoAtual,
                    pNovoCodigo);
            return lRt;
        } catch (Exception e) {
            Desconectar();
            SetErro(0, "Erro: " + e.getMessage() , ReplicadorStatus.ReplicadorStatusTipos.ERRO);
            return null;
        }
    }

    protected DSProxy.TfOtr_ServerMethodsUnit.GetRegistrosReturns GetRegistros(String pSQL) {
        try {
            if(!TestConexao()) {
                if(!Conectar()) {
                    Desconectar();
                    throw new Exception("Não foi possivel se conectar");
                }
            }

            DSProxy.TfOtr_ServerMethodsUnit.GetRegistrosReturns lRt = RestMethods.GetRegistros(pSQL);
            // A false return value is rethrown with pErros as the message, so the catch
            // disconnects and records that text.
            if (!lRt.returnValue)
                throw new Exception(lRt.pErros);
            return lRt;
        } catch (Exception e) {
            Desconectar();
            SetErro(0, "Erro: " + e.getMessage() , ReplicadorStatus.ReplicadorStatusTipos.ERRO);
            return null;
        }
    }

    /**
     * Runs the SELECT on the server and answers each row as column -> text, for the given columns.
     */
    protected ArrayList<HashMap<String, String>> ConsultaFormatada(String pSQL, ArrayList<String> pCampos, ArrayList<FormatTipo> pTipos) {
        // A null reply means GetRegistros has already recorded the error.
        DSProxy.TfOtr_ServerMethodsUnit.GetRegistrosReturns lRt = GetRegistros(pSQL);
        if (lRt == null)
            return null;

        ArrayList<HashMap<String, String>> lResultado = new ArrayList<>();
        // A null pResult gives an empty list, not null.
        for (int i = 0; lRt.pResult != null && i < lRt.pResult.size(); i++) {
            TJSONObject lRegistro = lRt.pResult.getAsJsonObject(i);
            HashMap<String, String> lLinha = new HashMap<>();
            // pTipos must have at least as many entries as pCampos, since it is read with the same
            // index.
            for (int c = 0; c < pCampos.size(); c++) {
                TJSONPair lCampo = lRegistro.get(pCampos.get(c));
                String lValor = null;
                // A missing column or a JSON null stores null under that key, so every row has
                // every requested key. Example: {"ID":5,"FANTASIA":null} with columns ID, FANTASIA
                // and CNPJ_CPF gives {ID="5", FANTASIA=null, CNPJ_CPF=null}.
                if (lCampo != null && !(lCampo.value instanceof TJSONNull)) {
                    // INTEGER columns are read as int and turned into decimal text; all other
                    // types are read as strings.
                    if (pTipos.get(c) == FormatTipo.INTEGER)
                        lValor = String.valueOf(lRegistro.getInt(pCampos.get(c)));
                    else
                        lValor = lRegistro.getString(pCampos.get(c));
                }
                lLinha.put(pCampos.get(c), lValor);
            }
            lResultado.add(lLinha);
        }
        return lResultado;
    }

    protected DSProxyPonto.TfOtr_ServerMethodsPonto.EnviarMeusComprovantesReturns EnviarMeusComprovantes(TJSONObject dados) {
        DSProxyPonto.TfOtr_ServerMethodsPonto.EnviarMeusComprovantesReturns lRt = null;
        try {
            if(!TestConexao()) {
                if(!Conectar()) {
                    Desconectar();
                    throw new Exception("Não foi possivel se conectar");
                }
            }

            lRt = ((DSProxyPonto.TfOtr_ServerMethodsPonto) RestMethods).EnviarMeusComprovantes(dados);
            // Success means pErros is null or empty. Any other text is thrown, so the catch
            // disconnects and records it.
            if (lRt.pErros == null || lRt.pErros.equals(""))
                return lRt;
            else
                throw new Exception(lRt.pErros);
        } catch (Exception e) {
            Desconectar();
            SetErro(0, "Erro: " + e.getMessage() , ReplicadorStatus.ReplicadorStatusTipos.ERRO);
            return null;
        }
    }

    protected DSProxyPonto.TfOtr_ServerMethodsPonto.EnviarAFDReturns EnviarAFD(TJSONObject dados) {
        DSProxyPonto.TfOtr_ServerMethodsPonto.EnviarAFDReturns lRt = null;
        try {
            if(!TestConexao()) {
                if(!Conectar()) {
                    Desconectar();
                    throw new Exception("Não foi possivel se conectar");
                }
            }

            lRt = ((DSProxyPonto.TfOtr_ServerMethodsPonto) RestMethods).EnviarAFD(dados);
            // The same success rule as EnviarMeusComprovantes: a non-empty pErros becomes the
            // recorded error.
            if (lRt.pErros == null || lRt.pErros.equals(""))
                return lRt;
            else
                throw new Exception(lRt.pErros);
        } catch (Exception e) {
            Desconectar();
            SetErro(0, "Erro: " + e.getMessage() , ReplicadorStatus.ReplicadorStatusTipos.ERRO);
            return null;
        }
    }
}
