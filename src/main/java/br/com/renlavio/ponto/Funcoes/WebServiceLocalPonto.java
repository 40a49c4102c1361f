/*
 * Checks whether the local server, whose host and port are kept in shared preferences, answers by
 * opening a REST session and calling EchoString. It returns true only after one echo succeeds. The
 * call is tried twice, with a pause before each attempt, and any failure, including one while
 * building the connection, yields false.
 */
package br.com.renlavio.ponto.Funcoes;

import br.com.renlavio.ponto.constantes.ConstantesPonto;

import com.embarcadero.javaandroid.DSProxyPonto;
import com.embarcadero.javaandroid.DSRESTConnection;

import futura.android.application.br.ApplicationContext;
import futura.android.util.br.FuncoesUteis;
import futura.android.util.br.InfoUtility;

public class WebServiceLocalPonto {

    public static boolean tentarConexao() {
        boolean online = false;

        try {
            DSRESTConnection vREST = new DSRESTConnection();
            vREST.setHost(FuncoesUteis.getStringSharedpreferences(ConstantesPonto.FUTURA_PONTO_IP_LOCAL));
            vREST.setPort(FuncoesUteis.getIntegerSharedPreferences(ConstantesPonto.FUTURA_PONTO_PORTA_LOCAL));
            vREST.setUserName("1@YOUR_SECRET");
            vREST.setPassword(new InfoUtility(ApplicationContext.get()).getDeviceID() + "@YOUR_SECRET");
            // Timeouts of 7.5 s to connect and 10 s per exchange bound each echo attempt, on top
            // of the 1 s and 2 s sleeps.
            vREST.setConnectionTimeout(7500);
            vREST.setCommunicationTimeout(10000);

            DSProxyPonto.TfOtr_ServerMethodsPonto tdm = new DSProxyPonto.TfOtr_ServerMethodsPonto(vREST);

            Thread.sleep(1000);
            try {
                tdm.EchoString("Teste");
            } catch (Exception e) {
                // This is the second and last attempt, made after a 2 s pause; if it also fails,
                // the session is closed and false is returned.
                Thread.sleep(2000);
                try {
                    tdm.EchoString("Teste");
                } catch (Exception e2) {
                    vREST.CloseSession();
                    return online;
                }
            }
            online = true;
            vREST.CloseSession();

        } catch (Exception ignored) {
        }

        return online;
    }
}
