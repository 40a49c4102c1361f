/*
 * Decides whether this device may register itself against the client's terminal limit, using the
 * limit record that getDadosSistema returns for clientID and the app's sistemaID. When the record
 * allows it, a TerminalControle built from clientID, sistemaID, nroSerie and maquina goes to
 * setDadosTerminal; otherwise control passes to validaDadosTerminais. A missing record reaches
 * validaDadosTerminais only when the boolean saved under sharedPreferenceLimiteDispositivo is
 * true. Any exception is logged and the call ends without registering.
 */
package melbeTec.controleterminal

import android.util.Log
import futura.android.application.br.MobileApp
import futura.android.util.br.FuncoesUteis

suspend fun ControleUsoTerminalPonto.validaUsoTerminalCoroutine() {

    try{

        val dadosSistema = getDadosSistema(
            clientID,
            MobileApp.getInstance().sistemaID
        )

        // With no record and the flag false, none of the branches below match and the function
        // simply returns.
        if (dadosSistema == null && (FuncoesUteis.getBooleanSharedpreferences(
                sharedPreferenceLimiteDispositivo
            ))){
            validaDadosTerminais()
            return
        }

        if (dadosSistema != null) {
            // Only the first sistema_limite entry is read, and an empty list throws into the
            // catch. A qtd_terminal of zero registers the device without comparing any counts.
            if (dadosSistema.sistema_limite[0].qtd_terminal == 0) {
                val dados = TerminalControle(
                    clientID,
                    MobileApp.getInstance().sistemaID,
                    nroSerie,
                    maquina
                )
                this.setDadosTerminal(dados)
                return
            } else {
                // Example: 4 occupied of 3 allowed goes to validaDadosTerminais, 2 of 3 registers
                // at the next branch, and 3 of 3 falls to the terminal-list check.
                if (dadosSistema.sistema_limite[0].qtd_ocupado > dadosSistema.sistema_limite[0].qtd_terminal) {

                    validaDadosTerminais()

                } else {
                    if (dadosSistema.sistema_limite[0].qtd_ocupado != dadosSistema.sistema_limite[0].qtd_terminal) {
                        val dados = TerminalControle(
                            clientID,
                            MobileApp.getInstance().sistemaID,
                            nroSerie,
                            maquina
                        )
                        this.setDadosTerminal(dados)
                        return
                    } else {
                        // Limit reached: only this terminal's own registration may be refreshed
                        var verifica = false
                        val dadosTerminais = getListaTerminais(
                            clientID,
                            MobileApp.getInstance().sistemaID
                        )
                        // A listed terminal counts as this one only when both machine name and
                        // serial match. A null list makes !! throw into the catch.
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
                            return
                        } else {
                            validaDadosTerminais()
                        }
                    }

                }

            }
        }


        return

    }catch (e: Exception){
        Log.e("teste",e.message.toString())
    }
}
