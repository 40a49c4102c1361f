/*
 * Holds the settings for one replication run: the message, the operation type, the completion
 * callback, the config and the error-display flag. It also keeps a list of status listeners on a
 * lazily created shared instance. execute hands this controller to a
 * ReplicadorSincronoDialogPadrao, which reports back through the IOnActivityStatus callbacks.
 * Those callbacks are forwarded to the listeners in mInstance, not in this object. Call
 * getInstance before addListener or any callback, because only getInstance creates the list.
 */
package br.com.renlavio.ponto.replicador.core;

import android.app.Activity;
import android.util.Log;

import br.com.renlavio.ponto.replicador.core.ReplicadorSincronoDialogPadrao.IOnActivityStatus;

import futura.android.application.br.MobileApp;
import futura.android.basedados.br.BaseDados;
import futura.android.replicador.br.controle.ReplicadorConfig;

import java.util.ArrayList;

public class ControleReplicacao implements IOnActivityStatus {

	/**
	 * The shared instance. Subclasses also read its listener list.
	 */
	protected static ControleReplicacao mInstance;

	// ===============================================
	// Campos Instancia
	// ===============================================

    private ReplicadorSincronoRunnable.ReplicacaoFinalizada OnFinalizada = null;
	private String Mensagem = null;
	private ReplicadorSincronoRunnable.OperacaoTipo Tipo;
	private ReplicadorConfig mConfig = null;
	private boolean mUnlockOrientation;
    private boolean mShowError = true;
	protected BaseDados Bd;

	/**
	 * Set only in getInstance, so an instance created directly with new has a null list of its
	 * own.
	 */
	public ArrayList<IOnActivityStatus> mListeners;
	
	protected ControleReplicacao() {
		super();
		try {
			// If the database cannot be opened, Bd stays null and the error is logged, so code
			// using Bd must handle null.
			Bd = BaseDados.getNewInstance(
					MobileApp.getInstance().getAppContext(),
					MobileApp.getInstance().getBaseDadosConstante());
		} catch (Exception ex) {
			Bd = null;
			Log.e("[CtlRplEnvioRegistro]", "[BD]", ex);
		}
	}
	
	public static ControleReplicacao getInstance() {
		if (mInstance == null) {
            mInstance = new ControleReplicacao();
            mInstance.mListeners = new ArrayList<ReplicadorSincronoDialogPadrao.IOnActivityStatus>();
        }
		
		return mInstance;
	}
	
	// ===============================================
	// ==== Geter Setter
	// ===============================================
	
	public boolean isUnlockOrientation() {
		return mUnlockOrientation;
	}

	public void setUnlockOrientation(boolean unlockOrientation) {
		this.mUnlockOrientation = unlockOrientation;
	}

	public String getMensagem() {
		return Mensagem;
	}

	public void setMensagem(String mensagem) {
		Mensagem = mensagem;
	}

	public ReplicadorSincronoRunnable.OperacaoTipo getTipo() {
		return Tipo;
	}

	public void setTipo(ReplicadorSincronoRunnable.OperacaoTipo tipo) {
		Tipo = tipo;
	}

	public ReplicadorSincronoRunnable.ReplicacaoFinalizada getOnFinalizada() {
		return OnFinalizada;
	}

	public void setOnFinalizada(ReplicadorSincronoRunnable.ReplicacaoFinalizada onFinalizada) {
		OnFinalizada = onFinalizada;
	}

	public ReplicadorConfig getConfig() {
		return mConfig;
	}

	public void setConfig(ReplicadorConfig config) {
		this.mConfig = config;
	}

	// ===============================================
	// ==== Funcoes
	// ===============================================

    public void execute() {
        // The dialog is built with this controller in place of an Activity.
        ReplicadorSincronoDialogPadrao rep = new ReplicadorSincronoDialogPadrao(this);
        rep.setUnlockOrientation(false);
        rep.setShowError(isShowError());
        // Registers this controller with the dialog as the run's source of settings.
        rep.setPEnvio(this);
        rep.Executar();
    }

	public void execute(Activity activity) {
		ReplicadorSincronoDialogPadrao rep = new ReplicadorSincronoDialogPadrao(activity);
		rep.setUnlockOrientation(false);
        rep.setShowError(isShowError());
		rep.setPEnvio(this);
		rep.Executar();
	}

    private boolean isShowError() {
        return mShowError;
    }

    public void setShowError(boolean showError) {
        mShowError = showError;
    }

    public void addListener(IOnActivityStatus listener) {
		// Duplicates are skipped by an equals check, so each listener is notified once per event.
		if (!mInstance.mListeners.contains(listener)) {
			mInstance.mListeners.add(listener);
		}
	}
	
	public void removeListener(IOnActivityStatus listener) {
		// The size check only skips empty lists; removing an absent listener changes nothing.
		if (mInstance.mListeners.size() > 0) {
			mInstance.mListeners.remove(listener);
		}
	}
	
	@Override
	public void onError(String mensagem) {
		// A listener that adds or removes listeners inside this loop causes a
		// ConcurrentModificationException from the ArrayList iterator. The same holds for the
		// other two callbacks.
		for (IOnActivityStatus l : mInstance.mListeners) {
			l.onError(mensagem);
		}		
	}

	@Override
	public void onSucess() {
		for (IOnActivityStatus l : mInstance.mListeners) {
			l.onSucess();
		}		
	}

	@Override
	public void onStartEvent() {
		for (IOnActivityStatus l : mInstance.mListeners) {
			l.onStartEvent();
		}		
	}
}
