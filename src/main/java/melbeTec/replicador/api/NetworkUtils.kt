package melbeTec.replicador.api

import futura.android.application.br.MobileApp

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The REST API of the app's server: the host and port of the app's server settings (plain HTTP in
 * a development build, HTTPS otherwise), answers read by Gson.
 */
object NetworkUtils {
    val retrofitInstance: Retrofit
        @JvmName("retrofitInstance") get() = getRetrofitInstance()

    fun getRetrofitInstance(): Retrofit {
        val app = MobileApp.getInstance()
        val protocolo = if (app.isDevBuild) "http" else "https"
        return Retrofit.Builder()
            .baseUrl("$protocolo://${app.servidorIP}:${app.servidorPort}/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }
}
