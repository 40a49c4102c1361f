package melbeTec.controleterminal

import android.util.Log

import com.google.gson.Gson

import java.net.HttpURLConnection
import java.net.URL

/**
 * Client of the maker's terminal-licence server (JSON over HTTP). A refusal or a failure answers
 * null: the caller's check then decides with what it already knows.
 */
class LicencaServidor(private val baseUrl: String) {

    private val gson = Gson()

    fun getDadosSistema(clienteId: Int, sistemaId: Int): DadosSistema? =
        get("/sistema/$clienteId/$sistemaId", DadosSistema::class.java)

    fun getListaTerminais(clienteId: Int, sistemaId: Int): ListaTerminais? =
        get("/terminais/$clienteId/$sistemaId", ListaTerminais::class.java)

    /** Registers the terminal; false when the server refuses. */
    fun registrarTerminal(terminal: TerminalControle): Boolean = try {
        val http = abrir("/terminal")
        http.requestMethod = "POST"
        http.doOutput = true
        http.setRequestProperty("Content-Type", "application/json")
        http.outputStream.use { it.write(gson.toJson(terminal).toByteArray()) }
        val ok = http.responseCode in 200..299
        http.disconnect()
        ok
    } catch (e: Exception) {
        Log.d("LicencaServidor", "terminal: ${e.message}")
        false
    }

    private fun <T> get(path: String, type: Class<T>): T? = try {
        val http = abrir(path)
        val resposta = if (http.responseCode in 200..299) http.inputStream.bufferedReader().use { it.readText() } else null
        http.disconnect()
        resposta?.let { gson.fromJson(it, type) }
    } catch (e: Exception) {
        Log.d("LicencaServidor", "$path: ${e.message}")
        null
    }

    private fun abrir(path: String): HttpURLConnection =
        (URL(baseUrl + path).openConnection() as HttpURLConnection).apply {
            connectTimeout = 10000
            readTimeout = 15000
        }

    companion object {
        /** In dev mode the licence server of the settings (licenca_url), else the maker's. */
        const val LICENCA_URL = "licenca_url"

        fun url(isDev: Boolean): String =
            if (isDev) futura.android.util.br.FuncoesUteis.getStringSharedpreferences(LICENCA_URL) ?: "http://127.0.0.1:8082"
            else "https://licenca.servidor.example"
    }
}
