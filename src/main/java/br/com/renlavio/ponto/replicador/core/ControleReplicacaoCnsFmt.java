/*
 * Controller for a formatted JSON query. It sets the "consultando" message and the
 * CONSULTA_FORMATADA_JSON type, and carries the SQL, the column names and their types. The result
 * rows are stored here after the query runs. Campos and Tipos are read by the same index when rows
 * are converted, so they must match in order and length.
 */
package br.com.renlavio.ponto.replicador.core;

import android.util.Log;

import br.com.renlavio.ponto.R;

import futura.android.application.br.MobileApp;
import futura.android.basedados.br.BaseDados;
import futura.android.replicador.br.base.ReplicadorBaseCmd;
import futura.android.util.br.FuncoesUteis;

import java.util.ArrayList;
import java.util.HashMap;

public class ControleReplicacaoCnsFmt extends ControleReplicacao {
	private String SQL;
	private ArrayList<String> Campos;
	private ArrayList<ReplicadorBaseCmd.FormatTipo> Tipos;
    private ArrayList<HashMap<String, String>> Resultado;
	
	public ControleReplicacaoCnsFmt() {
		super();
		setMensagem(FuncoesUteis.getString(R.string.consultando));
		setTipo(ReplicadorSincronoRunnable.OperacaoTipo.CONSULTA_FORMATADA_JSON);
		
		// ===============================================
		// == BD
		// ===============================================
		try {
			// The parent constructor has already opened Bd; this opens it again and replaces it,
			// with the same null-on-failure handling.
			Bd = BaseDados.getNewInstance(
					MobileApp.getInstance().getAppContext(),
					MobileApp.getInstance().getBaseDadosConstante());
		} catch(Exception ex) {
			Bd = null;
			Log.e("[CtlRplEnvioRegistro]", "[BD]", ex);
		}
	}
	
	/**
	 * Hides the parent method with the same body, so it returns the shared ControleReplicacao
	 * instance.
	 */
	public static ControleReplicacao getInstance() {
		if (mInstance == null) {
			mInstance = new ControleReplicacao();
			mInstance.mListeners = new ArrayList<ReplicadorSincronoDialogPadrao.IOnActivityStatus>();
		}
		
		return mInstance;
	}

    public String getSQL() {
        return SQL;
    }

    public void setSQL(String SQL) {
        this.SQL = SQL;
    }

	public ArrayList<String> getCampos() {
		return Campos;
	}

	public void setCampos(ArrayList<String> campos) {
		Campos = campos;
	}

	public ArrayList<ReplicadorBaseCmd.FormatTipo> getTipos() {
		return Tipos;
	}

	public void setTipos(ArrayList<ReplicadorBaseCmd.FormatTipo> tipos) {
		Tipos = tipos;
	}

    public ArrayList<HashMap<String, String>> getResultado() {
        return Resultado;
    }

    /**
     * Each row maps a column name to its text value. Absent or JSON-null columns map to null.
     */
    public void setResultado(ArrayList<HashMap<String, String>> resultado) {
        Resultado = resultado;
    }
}
