package br.com.renlavio.ponto.RegistroManual

import android.util.Log

import br.com.renlavio.ponto.R
import br.com.renlavio.ponto.replicador.ControleReplicacaoGetRegistros
import br.com.renlavio.ponto.replicador.core.ReplicadorSincronoRunnable

import futura.android.mensage.br.MensagemView

import melbeTec.utils.TaskQueue

/** The REPN fetch's queue outcome: a failing step is only logged; the screen stays usable. */
class GetRepnRegListener : TaskQueue.Listener {
    override fun onErro(ex: Exception) {
        Log.e("PONTO", "getRepnReg", ex)
    }

    override fun onSucesso() {}
}

/** First step: forgets the REPN row of an earlier fetch. */
class GetRepnRegCallback(private val fragment: RegistroManualFragment) : TaskQueue.Task() {
    override fun onExecute() {
        fragment.mRepJSON = null
        runNextTask()
    }
}

/** Stops the queue when the screen is gone: there is nothing to show the outcome on. */
class GetRepnRegFailure(private val fragment: RegistroManualFragment) : TaskQueue.Task() {
    override fun onExecute() {
        if (!fragment.isAdded)
            throw IllegalStateException("tela fechada")
        runNextTask()
    }
}

/** Clears a warning of an earlier fetch before the new one runs. */
class GetRepnRegDone(private val fragment: RegistroManualFragment) : TaskQueue.Task() {
    override fun onExecute() {
        fragment.mAvisoShowing = false
        runNextTask()
    }
}

/**
 * The server's REPN row for this device's serial: when there is one, the REP and its company,
 * addresses, mail account, employees and faces are pulled into the local base (RegistroUpdater);
 * when there is none, the screen says the device is not registered.
 */
class ReplicacaoFinalizadaListener(
    private val registros: ControleReplicacaoGetRegistros,
    private val fragment: RegistroManualFragment
) : ReplicadorSincronoRunnable.ReplicacaoFinalizada {

    override fun OnSucesso() {
        val resultado = registros.registros?.pResult
        if (resultado != null && resultado.size() > 0) {
            fragment.mRepJSON = resultado.getAsJsonObject(0)
            fragment.mUpdater?.getAllData()
        } else if (fragment.isAdded && !fragment.mAvisoShowing) {
            fragment.mAvisoShowing = true
            MensagemView.show(fragment.requireActivity(), fragment.getString(R.string.rep_nao_cadastrado), MensagemView.MensageTipo.AVISO)
        }
    }

    override fun OnErro(pMensagem: String?) {
        Log.e("PONTO", "REPN: $pMensagem")
    }
}
