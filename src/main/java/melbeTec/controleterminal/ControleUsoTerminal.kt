package melbeTec.controleterminal

import android.content.Context

import futura.android.util.br.FuncoesUteis

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import java.util.Date

/**
 * The sales apps' terminal-usage licence check, the time clock's one run at most once a day: when
 * and whether this device was checked is kept in the preferences.
 */
class ControleUsoTerminal(
    sharedPreferenceLimiteDispositivo: String,
    context: Context,
    clientID: Int,
    isDev: Boolean
) : ControleUsoTerminalPonto(sharedPreferenceLimiteDispositivo, context, clientID, isDev) {

    /** 0 until this device was first checked. */
    var primeiraVez: Int
        get() = FuncoesUteis.getIntegerSharedPreferences(PRIMEIRA_VEZ) ?: 0
        set(valor) = FuncoesUteis.setIntegerSharedPreferences(PRIMEIRA_VEZ, valor)

    /** When this device was last checked. */
    var dataVerificacao: Date
        get() = Date(FuncoesUteis.getStringSharedpreferences(DATA_VERIFICACAO)?.toLongOrNull() ?: 0L)
        set(valor) = FuncoesUteis.setStringSharedPreferences(DATA_VERIFICACAO, valor.time.toString())

    override fun validaUsoTerminal() {
        CoroutineScope(Dispatchers.IO).launch { validaUsoTerminalCoroutine() }
    }

    /** Blocks the device; the check date goes back to pData so that the next start checks again. */
    fun validaDadosTerminais(clientID: Int, pData: Date) {
        dataVerificacao = pData
        validaDadosTerminais()
    }

    companion object {
        const val PRIMEIRA_VEZ = "controle_uso_terminal_primeira_vez"
        const val DATA_VERIFICACAO = "controle_uso_terminal_data_verificacao"
    }
}
