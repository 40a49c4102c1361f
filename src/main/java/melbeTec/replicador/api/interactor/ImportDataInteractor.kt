/*
 * Imports every table for an access token from a remote API into the local database, and reports
 * progress and errors through LiveData. getDataByToken clears the done flag, stores the token and
 * logs in through an asynchronous Retrofit callback. A successful login sets the bearer header and
 * starts fetchAllTables, which runs on an IO coroutine: it fetches the replication ids, then the
 * token configuration, then pages through each table, then writes the replication control rows.
 * The steps run one after another and share failedAttempts, currentSkip and the header, and each
 * step resets the counter before it starts. The done flag and CONCLUIDO are set only at the end,
 * if every check passes.
 */
package melbeTec.replicador.api.interactor

import android.content.ContentValues

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.google.gson.internal.LinkedTreeMap

import futura.android.application.br.ApplicationContext
import futura.android.application.br.MobileApp
import futura.android.basedados.br.BaseDados
import futura.android.basedados.br.exception.FuturaException
import futura.android.replicador.br.controle.ReplicadorConfig
import futura.android.util.br.FuncoesUteis

import melbeTec.bd.cadastro.ParametrosDB
import melbeTec.model.geral.Parametros
import melbeTec.replicador.api.NetworkUtils
import melbeTec.replicador.api.entities.LoginEntity
import melbeTec.replicador.api.entities.TableValuesEntity
import melbeTec.replicador.api.entities.TokenConfigEntity
import melbeTec.replicador.api.services.ChangeTabletDataService
import melbeTec.replicador.api.services.LoginService
import melbeTec.replicador.api.services.TableValuesService
import melbeTec.replicador.api.services.TokenConfigService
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

/**
 * The constructor is private, so instances come only from getInstance and every caller shares the
 * same LiveData and import state.
 */
class ImportDataInteractor private constructor() {
    /**
     * Set by getDataByToken before any request, and read by the login, token-config, renewal and
     * CONFIGURACAO_MOBILE filtering steps.
     */
    private lateinit var currentToken: String
    /**
     * Shared-preferences key: it is set to false when an import starts and to true only after a
     * complete one.
     */
    val IMPORTDATA_SHAREDPREF_DONE = "importdata_sharedpref_done"
    /**
     * Turns table names into the labels used in "Importando …" progress text; a table that is not
     * listed is shown as "dados".
     */
    private val tablesNamesMap = mapOf(
        "LAYOUT" to "layouts",
        "LAYOUT_ORDEM" to "ordem dos layouts",
        "LAYOUT_ITEM" to "itens dos layouts",
        "REGIAO" to "regiões",
        "TABELA_PRECO" to "tabelas de preço",
        "UF_MUNICIPIO_IBGE" to "municípios",
        "PAISES" to "países",
        "FATURA_PRAZO" to "fatura prazo",
        "CADASTRO" to "clientes, empresas e fornecedores",
        "CADASTRO_ENDERECO" to "endereços",
        "SYS_USUARIO" to "usuários",
        "SYS_MODULO" to "permissões",
        "SYS_USUARIO_MODULO" to "permissões",
        "TIPO_PEDIDO" to "tipos de pedido",
        "PRODUTO_TAMANHO" to "cadastro de tamanho",
        "PRODUTO_COR" to "cores",
        "PRODUTO_ESPECIFICACAO" to "especificações dos produtos",
        "PRODUTO_UNIDADE" to "unidades",
        "PRODUTO_MARCA" to "marcas",
        "PRODUTO_GRUPO" to "grupos",
        "PRODUTO_SUBGRUPO" to "subgrupos",
        "PRODUTO" to "produtos",
        "PRODUTO_CODIGO_BARRA" to "códigos de barra",
        "PRODUTO_PRECO" to "preços",
        "CADASTRO_NEGATIVACAO" to "negativação de clientes",
        "PEDIDO_PROMOCAO" to "promoções",
        "PEDIDO_DESCONTO" to "descontos",
        "TIPO_PAGAMENTO" to "tipos de pagamento",
        "CONFIGURACAO_MOBILE" to "configurações do Futura Mobile",
        "CADASTRO_GRUPO_VENDA" to "grupos de venda",
        "CADASTRO_GRUPO_VENDA_ITEM" to "itens dos grupos de venda",
        "PRODUTO_GRADE" to "grade de produtos",
        "PRODUTO_GRADE_ITEM" to "itens das grades de produtos",
        "PRODUTO_CODIGO_CAIXA" to "códigos de caixa",
        "PRODUTO_CONVERSAO" to "conversão de produtos",
        "SYS_CONTROLE_ENTREGA_TIPO" to "tipos de controle de entrega",
        "PRODUTO_ESTOQUE" to "localização dos produtos",
        "PRODUTO_KIT" to "kits de produtos",
        "PRODUTO_KIT_ITEM" to "itens dos kits de produtos",
        "PRODUTO_CTL_EST" to "estoque unificado",
        "PRODUTO_CTL_EST_ITEM" to "itens do estoque unificado",
        "PEDIDO_DESCONTO_ITEM" to "descontos automáticos",
        "PRODUTO_IMAGEM" to "imagens dos produtos"
    )

    /**
     * Progress text, posted with postValue from both the Retrofit callback and the IO coroutine.
     */
    private val _currentTable = MutableLiveData<String>()
    val currentTable: LiveData<String> get() = _currentTable

    /**
     * Posted when a step uses up its maxAttempts tries, or when a login renewal keeps throwing.
     */
    private val _restartErrorMessage = MutableLiveData<String>()
    val restartErrorMessage: LiveData<String> get() = _restartErrorMessage

    /**
     * Only login errors from doLogin are posted here.
     */
    private val _simpleErrorMessage = MutableLiveData<String>()
    val simpleErrorMessage: LiveData<String> get() = _simpleErrorMessage

    /**
     * CONCLUIDO is the only state, posted once at the end of a successful fetchAllTables.
     */
    sealed class ImportDataState {
        object CONCLUIDO : ImportDataState()
    }

    private val _importDataStateEvent = MutableLiveData<ImportDataState>()
    val importDataStateEvent: LiveData<ImportDataState> get() = _importDataStateEvent

    private var jwt = ""

    /** Tamanho do 'fetch' das APIs */
    private val first = 25000
    /**
     * Offset of the next page. After each non-empty page it grows by first (0, 25000, 50000…), and
     * it goes back to 0 when a table ends or a try fails.
     */
    private var currentSkip = 0

    /**
     * One limit for every step: change-tablet data, token config, table pages and login renewal.
     */
    private val maxAttempts = 3
    /**
     * Shared across the steps. Each step sets it to 0 when it starts, and fetchAllTables reads it
     * after a step to tell whether that step gave up.
     */
    private var failedAttempts = 0

    /**
     * Column names per table, read from the local database on the table's first non-empty page and
     * kept for as long as the singleton lives.
     */
    private var fieldsByTable = mutableMapOf<String, ArrayList<String>>()

    private val retrofitClient: Retrofit by lazy { NetworkUtils.retrofitInstance }

    /**
     * Sent with every authenticated call; doLogin and renewLogin replace its Authorization entry.
     */
    private val header = mutableMapOf<String, String>()

    private val cadastrosService: TableValuesService by lazy {
        retrofitClient.create(TableValuesService::class.java)
    }

    /**
     * fields, response, values and row hold working state for the page being imported, and only
     * newCallDataFromTable uses them.
     */
    private lateinit var fields: ArrayList<String>

    private lateinit var response : Response<TableValuesEntity>

    private var values: Array<Any>? = null

    private lateinit var row: LinkedTreeMap<String, Any>

    /**
     * The order of this array is the order in which fetchAllTables imports the tables.
     */
    private val tabelas: Array<String> by lazy {
        MobileApp.getInstance().baseDadosConstante.TabelasAImportar()
    }

    /**
     * Cleared when a page comes back empty, which ends the paging loop for the current table.
     */
    private var keepRunning = true
    /**
     * Reused for each row and cleared before each one; saveChangeTabletData uses its own local
     * instance.
     */
    private val contentValues = ContentValues()
    private var result: Long = 0L
    /**
     * Maps each origin base to its last id as a string. If two records share an origin, the later
     * one wins.
     */
    private val changeTabletData = mutableMapOf<String, String>()

    fun getDataByToken(token: String) {
        // The flag goes false first, so an import that stops partway is never read as done.
        FuncoesUteis.setBooleanSharedPreferences(IMPORTDATA_SHAREDPREF_DONE, false)
        currentToken = token
        doLogin()
    }

    private fun doLogin() {
        _currentTable.postValue("Conectando aos servidores")

        val loginService: LoginService =
            NetworkUtils.retrofitInstance.create(LoginService::class.java)
        val call: Call<LoginEntity> = loginService.doLogin(TokenData(currentToken))

        // enqueue returns at once, and the callback runs later; values are posted with postValue.
        call.enqueue(object : Callback<LoginEntity> {
            override fun onResponse(call: Call<LoginEntity>, response: Response<LoginEntity>) {
                // A response counts as a success only if it has a body and its code is exactly
                // 200; anything else falls through to the error branch.
                if (response.body() != null && response.code() == 200) {
                    jwt = response.body()?.access_token.toString()
                    header["Authorization"] = "bearer $jwt"
                    // The only path into the table import; a failed login stops here after posting
                    // its message.
                    fetchAllTables()
                } else {
                    if (response.errorBody() != null) {
                        // The error body is expected to be JSON with an "erros" string; other
                        // content is shown as it came.
                        val erro = response.errorBody()?.string()?.let { try { JSONObject(it).getString("erros") } catch (e: JSONException) { it } }
                        _simpleErrorMessage.postValue(erro)
                    } else {
                        _simpleErrorMessage.postValue("Não foi possível importar o token.")
                    }
                }
            }

            // Transport failures such as no connection or a timeout come here, with the
            // throwable's message added.
            override fun onFailure(call: Call<LoginEntity>, t: Throwable) {
                _simpleErrorMessage.postValue("Ocorreu um erro ao conectar com a api. ${t.message}")
            }
        })
    }


    private fun fetchAllTables() {
        // The scope is not kept anywhere, so nothing in this class cancels the coroutine.
        val scope = CoroutineScope(Dispatchers.IO)
        scope.launch {
            // Paired with fimCargaInicial after the loop, which runs whether or not any table
            // failed.
            BaseDados.getInstance().inicioCargaInicial()
            callChangeTabletData()
            // The later steps reset the counter, so this step's failure is kept here.
            val changeTabletFalhou = failedAttempts >= maxAttempts
            // callTokenConfig resets failedAttempts, so the table loop starts from a clean
            // counter.
            callTokenConfig()

            // Once one table ends at maxAttempts, no later table resets the counter, so each of
            // them is skipped even though its progress label is still posted.
            for (tabela in tabelas) {
                _currentTable.postValue("Importando ${tablesNamesMap.getOrDefault(tabela, "dados")}")
                if (failedAttempts < maxAttempts) {
                    newCallDataFromTable(tabela)
                }
            }
            // Runs after the loop even when tables failed, so the replication rows and the
            // FINALIZADA marker are still written.
            saveChangeTabletData()
            BaseDados.getInstance().fimCargaInicial()

            // The done flag and token are stored only if the replication data came and the final
            // table finished below maxAttempts.
            if (!changeTabletFalhou && failedAttempts < maxAttempts) {
                FuncoesUteis.setBooleanSharedPreferences(IMPORTDATA_SHAREDPREF_DONE, true)
                FuncoesUteis.setStringSharedPreferences("token_atual_prefs", currentToken)
                _importDataStateEvent.postValue(ImportDataState.CONCLUIDO)
            }
        }
    }

    /**
     * Retries only while failedAttempts is below maxAttempts; a success breaks out at once.
     */
    private suspend fun callChangeTabletData() {
        failedAttempts = 0

        while (failedAttempts < maxAttempts) {
            try {
                _currentTable.postValue("Buscando informações da replicação")
                val changeTabletDataService: ChangeTabletDataService =
                    retrofitClient.create(ChangeTabletDataService::class.java)
                val changeTabletResponse = changeTabletDataService.getChangeTabletData(header)

                if (changeTabletResponse.isSuccessful) {
                    // Gson reads untyped JSON objects as LinkedTreeMap and numbers as Double. An
                    // id of 42 arrives as 42.0 and is stored as "42".
                    changeTabletResponse.body()?.values?.let {
                        if (it.isNotEmpty()) {
                            it.forEach { data ->
                                val lhm: LinkedTreeMap<String, Any> =
                                    data as LinkedTreeMap<String, Any>
                                val baseOrigem: String = lhm["CHANGE_TABLET_BASE_ORIGEM"].toString()
                                changeTabletData[baseOrigem] =
                                    (lhm["CHANGE_TABLET_ID"] as Double).toInt().toString()
                            }
                        }
                    }
                    // Any successful response ends the retries, even with a null or empty values
                    // list, in which case changeTabletData stays unchanged.
                    break
                } else {
                    // Pre-increment means the third failure makes the counter 3, posts the message
                    // once and ends the loop.
                    if (++failedAttempts == maxAttempts) {
                        _restartErrorMessage.postValue("Erro em callChangeTabletData; Response is not successful.")
                    }
                }

            } catch (e: Exception) {
                if (++failedAttempts == maxAttempts) {
                    _restartErrorMessage.postValue("Erro em callChangeTabletData = ${e.message}")
                }
            }
        }
    }

    @Throws(Exception::class)
    private fun saveChangeTabletData() {
        val contentValues = ContentValues()

        for ((id, inc_ultimo) in changeTabletData) {
            contentValues.clear()
            contentValues.put("origem", id)
            contentValues.put("inc_ultimo", inc_ultimo)
            result = BaseDados.getInstance().insert("controle_replicacao", contentValues)
        }

        contentValues.clear()
        contentValues.put("origem", "TT")
        contentValues.put("tt_table_name", "FINALIZADA")
        contentValues.put("tt_id", -1)
        result = BaseDados.getInstance().insert("controle_replicacao", contentValues)
    }

    /**
     * Only exceptions are retried. A response that is not successful breaks out without counting a
     * try, and the table loop resets the counter anyway, so this step never blocks the done flag.
     */
    private suspend fun callTokenConfig() {
        failedAttempts = 0

        while (failedAttempts < maxAttempts) {
            try {
                _currentTable.postValue("Carregando configurações do token")
                val tokenConfigService: TokenConfigService =
                    retrofitClient.create(TokenConfigService::class.java)
                val tokenData = TokenData(currentToken)

                val tokenConfigResponse = tokenConfigService.getTokenConfig(tokenData, header)

                if (tokenConfigResponse.isSuccessful) {
                    // A null body makes !! throw; the catch below counts that as a failed try and
                    // asks again.
                    setConfigParametros(tokenConfigResponse.body()!!)
                    // The parameters are filled in memory first, and only then saved and reloaded.
                    saveParametros()
                }

                break
            } catch (e: Exception) {
                if (++failedAttempts == maxAttempts) {
                    _restartErrorMessage.postValue("Erro em callTokenConfig = ${e.message}")
                }
            }
        }
    }

    /**
     * Pages through one table with first rows per request, starting at currentSkip, until an empty
     * page arrives or maxAttempts failures pile up.
     */
    private suspend fun newCallDataFromTable(table: String) {
        failedAttempts = 0
        keepRunning = true

        while (keepRunning && failedAttempts < maxAttempts) {
            try {
                response = cadastrosService.getCadastros(table, first, currentSkip, header)
                if (response.isSuccessful && response.code() == 200) {
                    // The offset moves forward before the rows are stored; if the page then fails,
                    // newFailedAttempt sets it back to 0.
                    currentSkip += first
                    values = response.body()?.values
                    // An empty or missing page ends this table and resets the offset for the next
                    // one.
                    if (values.isNullOrEmpty()) {
                        currentSkip = 0
                        keepRunning = false
                    } else {
                        // Each page gets one transaction, which is committed below or rolled back
                        // when a row fails.
                        BaseDados.getInstance().StartTransaction()

                        if (!fieldsByTable.containsKey(table))
                            fieldsByTable[table] = BaseDados.getInstance().fieldNames(table)
                        fields = fieldsByTable[table]!!

                        // A failed row ends the page: its transaction is rolled back before the
                        // table is cleared to restart.
                        var paginaFalhou = false
                        for (recordValue in values!!) {
                            row = recordValue as LinkedTreeMap<String, Any>
                            // For CONFIGURACAO_MOBILE, rows whose TOKEN differs from the current
                            // token are skipped, ignoring case.
                            if (table.uppercase() == "CONFIGURACAO_MOBILE") {
                                if (row["TOKEN"].toString().uppercase() != currentToken.uppercase())
                                    continue
                            }
                            contentValues.clear()
                            contentValues.put("_ID", row["ID"].toString())

                            // Local column names are uppercased to match the JSON keys, and every
                            // value is stored as text. For example,
                            // {"ID":12.0,"NOME":"X","OBS":null} with fields nome and obs gives _ID
                            // "12.0" and NOME "X"; OBS prints as "null", so it is left out.
                            for (field in fields) {
                                if (row.containsKey(field.uppercase())) {
                                    if (row[field.uppercase()].toString().uppercase() != "NULL") {
                                        contentValues.put(field.uppercase(), row[field.uppercase()].toString())
                                    }
                                }
                            }

                            if (contentValues.size() > 0) {
                                try {
                                    result = BaseDados.getInstance().insertCargaInicial(table, contentValues)
                                    // erroComando marks a failed insert, which is then retried as
                                    // an insert-or-replace. When the id parses to -1 ("-1.0"
                                    // becomes -1), the retry is skipped and the page goes on.
                                    if (result == BaseDados.getInstance().dbConstante.erroComando.toLong()) {
                                        if (row["ID"].toString().trim().toDouble().toInt() != -1) {
                                            result = BaseDados.getInstance().insertReplaceCargaInicial(
                                                table,
                                                contentValues
                                            )
                                            if (result == BaseDados.getInstance().dbConstante.erroComando.toLong()) {
                                                // If the replace fails too, the page's transaction
                                                // is rolled back and the row loop ends, and the try
                                                // is counted against the table.
                                                BaseDados.getInstance().RollbackTransaction()
                                                paginaFalhou = true
                                                newFailedAttempt(table, "Erro ao importar a tabela $table, result = $result")
                                                break
                                            }
                                        }
                                    }
                                } catch (ex: Exception) {
                                    BaseDados.getInstance().RollbackTransaction()
                                    paginaFalhou = true
                                    newFailedAttempt(table, "Erro ao importar ${ex.message}")
                                    break
                                }
                            }
                        }
                        // The commit is skipped after a rollback, because that transaction is
                        // already closed.
                        if (!paginaFalhou) BaseDados.getInstance().CommitTransaction()
                    }
                } else {
                    var tokenExpiredCase = false
                    // An expired JWT arrives as HTTP 500 with "TOKEN HAS EXPIRED" in the body.
                    // After a new login the same page is fetched again, because currentSkip was
                    // not advanced, and no attempt is counted; a failed renewal counts as one.
                    if (response.code() == 500) {
                        val errorMessage = response.errorBody()?.string()
                        if (errorMessage?.uppercase()?.contains("TOKEN HAS EXPIRED") == true) {
                            tokenExpiredCase = renewLogin()
                            _currentTable.postValue("Importando ${tablesNamesMap.getOrDefault(table, "dados")}")
                        }
                    }

                    // If the renewal worked, the loop runs again and fetches the same page with
                    // the new header, and no try is counted.
                    if (!tokenExpiredCase) {
                        newFailedAttempt(table, "Erro ao importar $table")
                    }
                }

            } catch (e: Exception) {
                // Exceptions from the request or from reading a row count as one failed try for
                // the table.
                newFailedAttempt(table, "Tabela: $table : ${e.message}")
            }
        }
    }

    /**
     * Tries 1 and 2 delete the table's rows so the retry starts again from offset 0. The third try
     * posts the message and keeps whatever rows the table has.
     */
    private fun newFailedAttempt(table: String, message: String) {
        if (++failedAttempts == maxAttempts) {
            _restartErrorMessage.postValue(message)
        } else {
            clearTableToRestart(table)
        }
        // The next try, or the next import, pages from 0.
        currentSkip = 0
    }

    /**
     * Uses its own transaction; if the delete fails, it is rolled back and the error goes no
     * further.
     */
    private fun clearTableToRestart(table: String) {
        BaseDados.getInstance().StartTransaction()
        try {
            BaseDados.getInstance().deleteCargaInicial(table)
            BaseDados.getInstance().CommitTransaction()
        } catch (ex: Exception) {
            BaseDados.getInstance().RollbackTransaction()
        }
    }

    /**
     * Loads the stored parameters first, so fields the body does not set keep their saved values.
     * The "S" flags are matched ignoring case.
     */
    @Throws(Exception::class)
    fun setConfigParametros(body: TokenConfigEntity) {
        ParametrosDB.getInstance().LoadParametros(ApplicationContext.get())
        val parametros = Parametros.getInstace()

        parametros.servidor_ip = body.servidorIp

        parametros.servidor_iplocal = body.servidorIplocal ?: ""

        parametros.servidor_porta = body.servidorPorta

        parametros.servidor_portalocal = body.servidorPortalocal

        parametros.servidor_user = body.servidorUser

        parametros.servidor_password = body.servidorPassword

        parametros.utilizaAutenticacaoLocal = body.servidorUsaAutLocal.equals("S", true)

        parametros.autenticacaoLocalUsuario = body.servidorUserLocal

        parametros.autenticacaoLocalSenha = body.servidorPasswordLocal

        // The number is used as an index into the enum's values. A number out of range throws, and
        // callTokenConfig catches that and retries.
        parametros.servidor_Preferencial = ReplicadorConfig.ServidorPreferencial.values()[body.servidorPreferencial]

        parametros.servidor_Id_Cliente = body.servidorIdCliente

        parametros.usaConfigServidor = body.usaConfigServidor.equals("S", true)

        val sistemaId = MobileApp.getInstance().sistemaID

        // Applies only when FUTURA_VENDAS_EXTERNAS_ID is not null and equals this system's id.
        // Both the local and remote addresses and ports are then set to the remote ones, and
        // SOMENTE_REMOTO is forced.
        MobileApp.FUTURA_VENDAS_EXTERNAS_ID?.let { vendasExternasId ->
            if (sistemaId == vendasExternasId) {
                parametros.usaConfigServidor = true

                val ip = body.servidorIp
                parametros.servidor_ip = ip
                parametros.servidor_iplocal = ip

                val porta = body.servidorPorta
                parametros.servidor_porta = porta
                parametros.servidor_portalocal = porta

                parametros.servidor_Preferencial = ReplicadorConfig.ServidorPreferencial.SOMENTE_REMOTO
            }
        }
    }

    @Throws(FuturaException::class)
    fun saveParametros() {
        ParametrosDB.getInstance().save(ApplicationContext.get(), Parametros.getInstace())
        ParametrosDB.getInstance().LoadParametros(ApplicationContext.get())
    }

    /** True once a new Authorization header is set. Its tries are its own: the table's stay. */
    private suspend fun renewLogin(): Boolean {
        var tentativas = 0
        var renovado = false

        while (tentativas < maxAttempts) {
            try {
                _currentTable.postValue("Reconectando aos servidores")
                val loginService: LoginService =
                    retrofitClient.create(LoginService::class.java)
                val tokenData = TokenData(currentToken)

                val response: Response<LoginEntity> = loginService.renewLogin(tokenData)

                // Only a successful response replaces the JWT and the Authorization header.
                if (response.isSuccessful) {
                    jwt = response.body()?.access_token.toString()
                    header["Authorization"] = "bearer $jwt"
                    renovado = true
                }

                // A response that is not successful ends the loop without retrying, so false is
                // returned; only exceptions lead to another try.
                break

            } catch (e: Exception) {
                // After three exceptions in a row, a restart message is posted and false is
                // returned; the caller then counts one failed try for the table.
                if (++tentativas == maxAttempts) {
                    _restartErrorMessage.postValue("Erro em renewLogin = ${e.message}")
                }
            }
        }
        return renovado
    }

    companion object {
        private var instance: ImportDataInteractor? = null

        /**
         * Creates the instance on the first call. The synchronized block checks again before
         * creating it, so calls that race on first use still end up with one instance.
         */
        fun getInstance(): ImportDataInteractor {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = ImportDataInteractor()
                    }
                }
            }

            return instance!!
        }
    }
}
