package melbeTec.controleterminal

import android.content.Context
import android.content.Intent

import futura.android.util.br.FuncoesUteis
import futura.android.util.br.InfoUtility

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import melbeTec.controleterminal.ui.TerminalControleActivityPonto

/**
 * The time clock's terminal-usage licence check: this device must fit in the client's terminal
 * limit on the licence server. When it does not, the block is remembered in the preference
 * sharedPreferenceLimiteDispositivo and the block screen opens.
 */
open class ControleUsoTerminalPonto(
    val sharedPreferenceLimiteDispositivo: String,
    private val context: Context,
    val clientID: Int,
    isDev: Boolean
) {
    private val servidor = LicencaServidor(LicencaServidor.url(isDev))
    val nroSerie: String = InfoUtility(context).deviceSerieNumber ?: ""
    val maquina: String = android.os.Build.MODEL ?: ""

    open fun validaUsoTerminal() {
        CoroutineScope(Dispatchers.IO).launch { validaUsoTerminalCoroutine() }
    }

    fun getDadosSistema(clientID: Int, sistemaID: Int): DadosSistema? = servidor.getDadosSistema(clientID, sistemaID)

    fun getListaTerminais(clientID: Int, sistemaID: Int): ListaTerminais? = servidor.getListaTerminais(clientID, sistemaID)

    /** Registers this terminal; while it is registered the device is not blocked. */
    fun setDadosTerminal(dados: TerminalControle) {
        if (servidor.registrarTerminal(dados))
            FuncoesUteis.setBooleanSharedPreferences(sharedPreferenceLimiteDispositivo, false)
    }

    /** The limit is reached without this terminal: the device is blocked. */
    fun validaDadosTerminais() {
        FuncoesUteis.setBooleanSharedPreferences(sharedPreferenceLimiteDispositivo, true)
        context.startActivity(Intent(context, TerminalControleActivityPonto::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
