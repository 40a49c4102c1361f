/*
 * Runs the terminal-limit decision at most once per day per object, with primeiraVez and
 * dataVerificacao gating the work. Both markers are updated before getDadosSistema is called. With
 * a limit record, zero allowed terminals or free slots register the device through
 * setDadosTerminal. A full limit registers it only if it is already listed. An over-full limit or
 * an unlisted device calls validaDadosTerminais with clientID and the one-day cutoff. A null
 * record does nothing here, because there is no shared-preference fallback.
 */
package melbeTec.controleterminal

import android.util.Log
import futura.android.application.br.MobileApp
import java.util.Calendar
import java.util.Date

suspend fun ControleUsoTerminal.validaUsoTerminalCoroutine() {

    // data is now minus one calendar day. For example, at 10:00 today it is 10:00 yesterday, so a
    // check stamped at 09:00 yesterday is older and triggers a new run.
    val calendario = Calendar.getInstance()
    calendario.add(Calendar.DATE, -1)
    var data = calendario.time

    // Checks again only on the first run or when the last check is more than a day old
    if (primeiraVez == 0 || dataVerificacao < data) {
        // Both markers are set before the try, so even when the lookup fails, the next attempt
        // waits another day.
        dataVerificacao = Date()
        primeiraVez = 1

        try {

            val dadosSistema = getDadosSistema(
                clientID,
                MobileApp.getInstance().sistemaID
            )

            // With zero allowed terminals the device is registered here, and the check below then
            // returns at once, so this case never reaches the count comparisons.
            if (dadosSistema != null && dadosSistema.sistema_limite[0].qtd_terminal == 0) {
                val dados = TerminalControle(
                    clientID,
                    MobileApp.getInstance().sistemaID,
                    nroSerie,
                    maquina
                )
                this.setDadosTerminal(dados)
            }

            if (dadosSistema != null) {
                if (dadosSistema.sistema_limite[0].qtd_terminal == 0) {
                    return
                } else {
                    // Only sistema_limite[0] is compared. For example, 5 occupied of 4 allowed
                    // calls validaDadosTerminais, 3 of 4 registers the device, and 4 of 4 checks
                    // the terminal list.
                    if (dadosSistema.sistema_limite[0].qtd_ocupado > dadosSistema.sistema_limite[0].qtd_terminal) {

                        // The data passed here is the one-day cutoff computed above, not the
                        // current time.
                        validaDadosTerminais(
                            clientID,
                            data
                        )

                    } else {
                        if (dadosSistema.sistema_limite[0].qtd_ocupado != dadosSistema.sistema_limite[0].qtd_terminal) {
                            val dados = TerminalControle(
                                clientID,
                                MobileApp.getInstance().sistemaID,
                                nroSerie,
                                maquina
                            )
                            this.setDadosTerminal(dados)
                        } else {
                            // Limit reached: only this terminal's own registration may be refreshed
                            var verifica = false
                            val dadosTerminais = getListaTerminais(
                                clientID,
                                MobileApp.getInstance().sistemaID
                            )
                            // Machine name and serial must both match. The loop keeps scanning
                            // after a hit, which does not change the result.
                            for (terminais in dadosTerminais!!.terminais) {
                                if (terminais.maquina_nome == maquina && terminais.nro_serie == nroSerie) {
                                    verifica = true
                                }
                            }
                            if (verifica) {
                                val dados = TerminalControle(
                                    clientID,
                                    MobileApp.getInstance().sistemaID,
                                    nroSerie,
                                    maquina
                                )
                                this.setDadosTerminal(dados)
                            } else {
                                validaDadosTerminais(
                                    clientID,
                                    data
                                )
                            }
                        }
                    }
                }
            }
        }catch (e: Exception){
            // Exceptions, including those from an empty sistema_limite or a null terminal list
            // under !!, are only logged, and the daily markers stay updated.
            Log.e("teste",e.message.toString())
        }
    } else {
        return
    }
    return
}
