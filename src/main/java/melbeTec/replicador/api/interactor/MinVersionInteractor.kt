/*
 * Checks whether the server build meets this app's minimum and reports problems as text through a
 * LiveData. validateMinVersion reads a stored token and exchanges it for a JWT through an
 * asynchronous login callback. On success, callVersionData queries the version endpoint on an IO
 * coroutine, sending the shared header map. A 500 response mentioning an expired token leads to
 * renewLogin, which replaces the JWT in that header. Errors are posted to simpleErrorMessage
 * rather than returned, and a passing check posts nothing, so callers learn outcomes only by
 * observing it.
 */
package melbeTec.replicador.api.interactor

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import futura.android.basedados.br.BaseDados
import futura.android.util.br.FuncoesUteis

import melbeTec.replicador.api.NetworkUtils
import melbeTec.replicador.api.entities.LoginEntity
import melbeTec.replicador.api.services.LoginService
import melbeTec.replicador.api.services.MinVersionService
import melbeTec.replicador.api.services.TokenData

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

class MinVersionInteractor private constructor() {
    private var currentToken: String? = null
    private var failedAttempts = 0
    private val _simpleErrorMessage = MutableLiveData<String>()
    val simpleErrorMessage: LiveData<String> get() = _simpleErrorMessage

    /**
     * Built on first use and shared by the login and version services.
     */
    private val retrofitClient: Retrofit by lazy { NetworkUtils.getRetrofitInstance() }

    private val versionDataService by lazy {
        retrofitClient.create(MinVersionService::class.java)
    }

    private var jwt = ""
    /**
     * Written by the login callback and renewLogin, and read by callVersionData, so Authorization
     * must be set before the version request runs.
     */
    private val header = mutableMapOf<String, String>()

    private val maxAttempts = 3

    companion object {
        private var instance: MinVersionInteractor? = null
        /**
         * The first call creates the instance while holding the companion's lock; later calls
         * return the cached one.
         */
        fun getInstance() = instance ?: synchronized(this) {
            instance ?: MinVersionInteractor().also { instance = it }
        }
    }

    fun validateMinVersion() {
        try {
            // The elvis operator only falls back to the database lookup when the preference is
            // null, so a blank stored value reaches the check below and ends the call.
            currentToken = FuncoesUteis.getStringSharedpreferences("token_atual_prefs",) ?: BaseDados.getInstance().getLoockup(
                "1",
                "CONFIGURACAO_MOBILE",
                "\"1\"",
                "TOKEN",
                null
            )

            if (currentToken.isNullOrBlank()) return

            val loginService = retrofitClient.create(LoginService::class.java)
            loginService.doLogin(TokenData(currentToken!!)).enqueue(object :
                Callback<LoginEntity> {
                override fun onResponse(call: Call<LoginEntity>, response: Response<LoginEntity>) {
                    // Both a non-null body and exactly code 200 are required; a 204 with no body
                    // falls through to the branches below.
                    if(response.body() != null && response.code() == 200) {
                        jwt = response.body()?.access_token.toString()
                        header["Authorization"] = "bearer $jwt"
                        callVersionData()
                    } else if(response.errorBody() != null) {
                        // Uses the "erros" field when the error body is JSON containing it;
                        // otherwise getString or the constructor throws JSONException and the raw
                        // body text is shown instead.
                        val jsonObj = response.errorBody()?.string()?.let { try { JSONObject(it).getString("erros") } catch (e: JSONException) { it } }
                        _simpleErrorMessage.postValue("Erro ao validar versão: $jsonObj")
                    } else {
                        _simpleErrorMessage.postValue("Ocorreu um erro ao verificar a versão do app.")
                    }
                }

                override fun onFailure(call: Call<LoginEntity>, t: Throwable) {
                    _simpleErrorMessage.postValue("Ocorreu um erro ao conectar com a api para verificação da versão do app. ${t.message}")
                }
            })

        } catch (e: Exception) {
            _simpleErrorMessage.postValue("Erro ao validar versão: validateMinVersion error = ${e.message}")
        }
    }

    private fun callVersionData() {
        // Each call starts a fresh scope on the IO dispatcher, which is why results are sent with
        // postValue rather than setValue.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val response = versionDataService.getVersion(header)
                val code = response.code()
                if (response.isSuccessful && code == 200){
                    // Server builds below 111000 are not supported by this app
                    val minBuild = response.body()?.buildBd
                    // A buildBd of 110999 posts the warning, while 111000 or a missing value posts
                    // nothing.
                    if (minBuild != null && minBuild < 111000) {
                        _simpleErrorMessage.postValue("Versão incompatível com o Futura Server. Atualize o Futura Server para a versão 2025.07 ou superior.")
                    }
                } else if(code == 500 && response.errorBody()?.string()?.uppercase()?.contains("TOKEN HAS EXPIRED") == true){
                    renewLogin()
                } else {
                    _simpleErrorMessage.postValue("Não foi possível validar a versão atual do aplicativo.")
                }
            } catch(e : Exception){
                _simpleErrorMessage.postValue("Erro ao validar versão: callVersionData error = ${e.message}")
            }
        }
    }

    // Retries the token renewal up to maxAttempts times, reporting only the last failure
    private suspend fun renewLogin() {
        // Reset so that each renewal gets a full set of attempts.
        failedAttempts = 0
        while (failedAttempts < maxAttempts) {
            try {
                val loginService = retrofitClient.create(LoginService::class.java)
                val response = loginService.renewLogin(TokenData(currentToken!!))
                if (response.isSuccessful) {
                    jwt = response.body()?.access_token.toString()
                    header["Authorization"] = "bearer $jwt"
                }
                // Any response ends the loop, so a non-successful reply leaves jwt and header
                // unchanged and is not retried.
                break
            } catch (e: Exception) {
                // Only thrown exceptions count: three in a row raise the count to 1, 2, then 3,
                // post the message on the third, and stop the loop.
                failedAttempts++
                if (failedAttempts == maxAttempts) {
                    _simpleErrorMessage.postValue("Erro ao validar versão: function renewLogin called with error = ${e.message}")
                }
            }
        }

    }
}
