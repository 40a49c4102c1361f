/*
 * Runs the PIN keypad screen of a time-clock terminal: four one-character fields pass the custom
 * KeyBoard's input connection along as each fills, and the fourth joins the code and routes it to
 * admin login, receipt sending, the pending-records screen or a clock-in. A clock-in finds the
 * employee by code in the local database, checks the company and mobile-use type, compares network
 * time with device time when online, and then opens a confirmation activity with ids, a timestamp
 * and coordinates. The view model holds the loaded REPN row, the service-address id and the lock
 * flag that these steps share. onResume wires the views, loads company info, starts replication or
 * the token screen and posts repeating loops; onPause removes the loops, and onDestroyView clears
 * rootView, which the loops and exibirInfoEmpresa check. The onSucesso methods take JSON arrays
 * and save each element as a local company, address or email record.
 */
package br.com.renlavio.ponto.RegistroManual

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import at.markushi.ui.CircleButton

import br.com.renlavio.ponto.Admin.RegistroUpdater
import br.com.renlavio.ponto.Application.FuturaMobilePontoApplication
import br.com.renlavio.ponto.Cadastro.CadastroPontoEmpresa
import br.com.renlavio.ponto.Cadastro.CadastroPontoEndereco
import br.com.renlavio.ponto.Cadastro.CadastroPontoFuncionario
import br.com.renlavio.ponto.Cadastro.Email
import br.com.renlavio.ponto.Cadastro.Repn
import br.com.renlavio.ponto.Funcoes.AppBanner
import br.com.renlavio.ponto.Funcoes.GPSTracker
import br.com.renlavio.ponto.Funcoes.NTPServer
import br.com.renlavio.ponto.MainActivity
import br.com.renlavio.ponto.R
import br.com.renlavio.ponto.Token.TokenView
import br.com.renlavio.ponto.View.ActivityAdmin
import br.com.renlavio.ponto.View.ConfirmacaoBatidaActivity
import br.com.renlavio.ponto.View.EnviarMeusComprovantesActivity
import br.com.renlavio.ponto.View.EnviarRegistrosPendentesActivity
import br.com.renlavio.ponto.View.PontoBloqueioNtpActivity
import br.com.renlavio.ponto.View.RecuperarCodigoActivity
import br.com.renlavio.ponto.constantes.ConstantesPonto
import br.com.renlavio.ponto.replicador.ControleReplicacaoGetRegistros
import br.com.renlavio.ponto.replicador.core.service.ReplicadorServicePonto

import com.embarcadero.javaandroid.TJSONArray
import com.embarcadero.javaandroid.TJSONObject
import com.embarcadero.javaandroid.TJSONValue

import futura.android.application.br.ApplicationContext
import futura.android.application.br.MobileApp
import futura.android.basedados.br.BaseDados
import futura.android.mensage.br.MensagemView
import futura.android.util.br.FuncoesUteis
import futura.android.util.br.InfoUtility
import futura.android.util.br.customizacoes.CustomEditPIN
import futura.android.util.br.customizacoes.KeyBoard

import melbeTec.controleterminal.ControleUsoTerminalPonto
import melbeTec.model.geral.CadastroEndereco
import melbeTec.utils.TaskQueue

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * Implements RegistroUpdater.OnInfoEmpresa so that mUpdater can call onInfoEmpresa, which reloads
 * the company info with pRemoto = true.
 */
class RegistroManualFragment : Fragment(), RegistroUpdater.OnInfoEmpresa {

    /**
     * Created in onViewCreated, which runs before the first onResume. startReplicacaoOrShowToken
     * uses it with !! when "ponto_selected" is true.
     */
    var mUpdater: RegistroUpdater? = null
    /**
     * Guards getRepnReg so that execute runs only while this is false. This class only ever sets
     * it to true and never resets it.
     */
    var mRunning = false

    /**
     * The on-screen keypad. updateKeyboardConnection points its key presses at one digit field at
     * a time. startComponents binds it, so any use before that throws on !!.
     */
    private var mKeyBoard: KeyBoard? = null
    /**
     * First of the four digit fields. All four are looked up again from rootView on every
     * startComponents.
     */
    private var mCodeOneEt: CustomEditPIN?  = null
    // The first digit's view that got the text watchers, so that a resume adds none again.
    private var mCampoComWatchers: View? = null
    // Runs startTimer's loops from resume to pause.
    private val mHandlerTimer = Handler(Looper.getMainLooper())
    private var mCodeTwoEt: CustomEditPIN?  = null
    private var mCodeThreeEt: CustomEditPIN?  = null
    private var mCodeFourEt: CustomEditPIN?  = null

    var mAvisoShowing = false
    var mRepJSON: TJSONObject? = null

    /**
     * Registered in onCreateView, which runs before the fragment starts, as
     * registerForActivityResult requires. Only the pending-records screen is launched through it.
     */
    private lateinit var activityResultLauncher: ActivityResultLauncher<Intent>


    /**
     * Set in onCreateView and cleared in onDestroyView. The handler loops and exibirInfoEmpresa
     * return early when it is null. Other methods use it with !!, so they assume the view exists.
     */
    var rootView: View? = null

    /**
     * The factory builds a no-argument RegistroManualViewModel. The fragment-scoped instance keeps
     * mRepn, deviceTime, travarBatida and mEndPrestacaoServicoID across calls.
     */
    private val viewModel: RegistroManualViewModel by viewModels {
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return RegistroManualViewModel() as T
            }
        }
    }

    /**
     * Makes the given field the keypad's target. It creates a fresh InputConnection from an empty
     * EditorInfo and hands it to mKeyBoard, so later key presses write into that field. Every
     * focus move in this class calls this first, because requestFocus alone would leave the keypad
     * typing into the old field.
     */
    fun updateKeyboardConnection(editText: EditText) {
        editText.inputType = InputType.TYPE_TEXT_VARIATION_URI
        editText.setTextIsSelectable(true)
        val connection = editText.onCreateInputConnection(EditorInfo())
        mKeyBoard!!.setInputConnection(connection)
    }

    /**
     * Gets network time on a pool thread and then acts on the main thread in onPostExecute. If
     * NTPServer.getDiferencaInMinutes between that time and viewModel.deviceTime is above 1, the
     * block screen opens; at exactly 1 it does not. Otherwise a non-empty pCode with
     * pRegistraPonto = true goes on to batidaFuncionario. When Now() returns null, nothing happens
     * and the code is dropped. deviceTime must already hold a value, or !! throws.
     */
    private fun checkPontoBloqueioNTP(pCode: String = "", pRegistraPonto: Boolean = false) {
        val task = object : AsyncTask<Void?, Void?, Date?>() {
            override fun doInBackground(vararg params: Void?): Date? {
                return NTPServer.Now();
            }

            override fun onPostExecute(ntpTime: Date?) {
                if (ntpTime != null) {

                    if (NTPServer.getDiferencaInMinutes(
                            ntpTime,
                            viewModel.deviceTime.value!!
                        ) > 1
                    ) {
                        startActivityForResult(
                            Intent(requireContext(), PontoBloqueioNtpActivity::class.java),
                            ConstantesPonto.REQUEST_BLOQUEIO_NTP
                        )
                    } else if (pCode.isNotEmpty() && pRegistraPonto == true) {
                        batidaFuncionario(pCode)
                    }
                }
            }
        }
        // Runs in parallel instead of queueing behind other AsyncTasks on the default serial
        // executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)// para rodar independente
    }

    /**
     * The quote in pCode is doubled so the code stays inside the SQL string literal; for example,
     * 12'4 becomes '12''4'. When LoadDB finds no employee, the method ends silently. Any thrown
     * exception, including the two refusals below, is logged and shown as a warning message.
     */
    fun batidaFuncionario(pCode: String) {
        try {
            val lFuncionario = CadastroPontoFuncionario()
            if (lFuncionario.LoadDB(" mobile_codigo_batida = '" + pCode.replace("'", "''") + "'")) {

                // The employee must belong to the REPN's company. mRepn must already be loaded, or
                // !! throws.
                if (lFuncionario.empresa != viewModel.mRepn.value!!.empresaInteger) {
                    throw Exception(getString(R.string.funcionario_nao_pertence_a_empresa))
                }

                // True means the employee's type is neither PONTO_MOBILE_APP_PESSOAL nor
                // SOMENTE_PONTO_MOBILE. Those employees are refused. Identity comparison works
                // here because enum constants are singletons.
                val lUtilizaPontoMobile =
                    lFuncionario.utilizaPontoMobile !== CadastroPontoFuncionario.UtilizaPontoMobileTipo.PONTO_MOBILE_APP_PESSOAL &&
                            lFuncionario.utilizaPontoMobile !== CadastroPontoFuncionario.UtilizaPontoMobileTipo.SOMENTE_PONTO_MOBILE
                if (lUtilizaPontoMobile) {
                    throw Exception(getString(R.string.funcionario_nao_autorizado))
                }

                val bundle = Bundle()
                // These keys are what ConfirmacaoBatidaActivity receives. The timestamp is the
                // device clock in epoch milliseconds at lookup time, not the NTP time.
                bundle.putInt("batida_funcionario_ponto_id", lFuncionario.id)
                bundle.putLong(
                    "batida_funcionario_ponto_data_hora",
                    Calendar.getInstance().timeInMillis
                )
                bundle.putBoolean("batida_funcionario_ponto_execute", true)


                // With capture on and a location available, real coordinates are added. With
                // capture on but no location, a settings alert appears and the flow continues with
                // no lat/long keys in the bundle at all. With capture off, both keys are set to
                // 0.0.
                if (viewModel.mRepn.value!!.mobileCapturaGps) {
                    val mGPSTracker = GPSTracker(context)
                    if (mGPSTracker.canGetLocation()) {
                        val latitude = mGPSTracker.latitude
                        val longitude = mGPSTracker.longitude
                        bundle.putDouble("batida_funcionario_ponto_data_lat", latitude)
                        bundle.putDouble("batida_funcionario_ponto_data_long", longitude)
                    } else {
                        mGPSTracker.showSettingsAlert()
                    }
                } else {
                    bundle.putDouble(
                        "batida_funcionario_ponto_data_lat",
                        0.0
                    )
                    bundle.putDouble(
                        "batida_funcionario_ponto_data_long",
                        0.0
                    )
                }

                bundle.putInt(
                    "batida_funcionario_ponto_empresa_id",
                    viewModel.mRepn.value!!.empresaInteger!!
                )
                // mEndPrestacaoServicoID is set only by exibirInfoEmpresa when the REPN has a
                // company. A clock-in therefore needs that load to have happened, or !! throws.
                bundle.putInt(
                    "batida_funcionario_ponto_end_prestacao_servico_id",
                    viewModel.mEndPrestacaoServicoID.value!!
                )

                val intent = Intent(activity, ConfirmacaoBatidaActivity::class.java)
                intent.putExtras(bundle)
                startActivityForResult(intent, ConstantesPonto.REQUEST_CONFIRMACAO_BATIDA)
            }
        } catch (ex: Exception) {
            Log.e("PONTO", "Stack", ex)
            MensagemView.show(
                activity, "" + ex.message,
                MensagemView.MensageTipo.AVISO
            )
        }
    }

    /**
     * Shows the receipt-mode label when MainActivity's flag is set. The !! on the safe cast makes
     * any host other than MainActivity throw.
     */
    fun onModoComprovante() {
        val tvComprovante =
            rootView!!.findViewById<View>(R.id.MainActivity_tvComprovante) as TextView
        tvComprovante.visibility =
            if ((activity as? MainActivity)!!.isModoComprovante) View.VISIBLE else View.GONE
    }

    /**
     * Mirrors onModoComprovante for the admin-mode label, with the same MainActivity requirement.
     */
    fun onModoAdmin() {
        val tvAdmin = rootView!!.findViewById<View>(R.id.MainActivity_tvAdmin) as TextView?
        tvAdmin!!.visibility = if ((activity as? MainActivity)!!.isModoAdmin) View.VISIBLE else View.GONE
    }


    /**
     * Called on every onResume. Click and key listeners are plain setters, so rebinding them
     * replaces the old ones. Text watchers accumulate, so the guard before them keeps each view at
     * one set.
     */
    private fun startComponents() {
        mKeyBoard = rootView!!.findViewById<View>(R.id.MainActivity_Keyboard) as KeyBoard
        mCodeOneEt = rootView!!.findViewById<View>(R.id.MainActivity_Digito1) as CustomEditPIN
        mCodeTwoEt = rootView!!.findViewById<View>(R.id.MainActivity_Digito2) as CustomEditPIN
        mCodeThreeEt = rootView!!.findViewById<View>(R.id.MainActivity_Digito3) as CustomEditPIN
        mCodeFourEt = rootView!!.findViewById<View>(R.id.MainActivity_Digito4) as CustomEditPIN
        val tvEsqueciMeuCodigo = rootView!!.findViewById<TextView>(R.id.MainActivity_esqueciMeuCodigo)
        tvEsqueciMeuCodigo.setOnClickListener {
            startActivity(
                Intent(
                    requireContext(),
                    RecuperarCodigoActivity::class.java
                )
            )
        }
        val btnEnviarComprovantes =
            rootView!!.findViewById<Button>(R.id.MainActivity_enviarMeusComprovantes)
        // Does nothing but show a warning when offline. Online, it toggles receipt mode and always
        // turns admin mode off, then refreshes both labels.
        btnEnviarComprovantes
            .setOnClickListener {
                if (!FuncoesUteis.isConnectedToNetWork(requireActivity())) {
                    MensagemView.show(requireActivity(), R.string.sem_internet_comprovante, MensagemView.MensageTipo.AVISO)
                    return@setOnClickListener
                }
                (activity as? MainActivity)?.apply {

                    mModoComprovante = !mModoComprovante
                    mModoAdmin = false
                }

                onModoComprovante()
                onModoAdmin()
            }
        // The confirm button calls callButtonConfirm on the keypad, which is looked up again by
        // id.
        mKeyBoard!!
            .findViewById<CircleButton>(R.id.button_confirm)
            .setOnClickListener { rootView!!.findViewById<KeyBoard>(R.id.MainActivity_Keyboard).callButtonConfirm() }

        // Apagar num campo vazio volta o foco para o dígito anterior
        mCodeTwoEt!!.setOnKeyListener { _, i, _ ->
            if (i == KeyEvent.KEYCODE_DEL && mCodeTwoEt!!.text.toString().length == 0) {
                updateKeyboardConnection(mCodeOneEt!!)
                mCodeOneEt!!.requestFocus()
                mCodeOneEt!!.selectAll()
            }
            // Returning false lets the DEL event continue to the field's own handling.
            false
        }

        mCodeThreeEt!!.setOnKeyListener { _, i, _ ->
            if (i == KeyEvent.KEYCODE_DEL && mCodeThreeEt!!.text.toString().length == 0) {
                updateKeyboardConnection(mCodeTwoEt!!)
                mCodeTwoEt!!.requestFocus()
                mCodeTwoEt!!.selectAll()
            }
            false
        }

        mCodeFourEt!!.setOnKeyListener { _, i, _ ->
            if (i == KeyEvent.KEYCODE_DEL && mCodeFourEt!!.text.toString().length == 0) {
                updateKeyboardConnection(mCodeThreeEt!!)
                mCodeThreeEt!!.requestFocus()
                mCodeThreeEt!!.selectAll()
            }
            false
        }

        // Placed after the key listeners so that those are still reset on every resume. Only the
        // watchers depend on this guard. A new view from a later onCreateView is a different
        // object, so it gets its own watchers.
        if (mCampoComWatchers === mCodeOneEt) return
        mCampoComWatchers = mCodeOneEt
        // Filling digit one moves the keypad and focus to digit two. setText("") also fires this
        // watcher, but the length is then 0, so clearing moves nothing.
        mCodeOneEt!!.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                if (mCodeOneEt!!.text.toString().length > 0) {
                    updateKeyboardConnection(mCodeTwoEt!!)
                    mCodeTwoEt!!.requestFocus()
                }
            }

            override fun beforeTextChanged(
                charSequence: CharSequence?,
                i: Int,
                i1: Int,
                i2: Int
            ) {
            }

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
        })
        mCodeTwoEt!!.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                if (mCodeTwoEt!!.text.toString().length > 0) {
                    updateKeyboardConnection(mCodeThreeEt!!)
                    mCodeThreeEt!!.requestFocus()
                }
            }

            override fun beforeTextChanged(
                charSequence: CharSequence?,
                i: Int,
                i1: Int,
                i2: Int
            ) {
            }

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
        })
        mCodeThreeEt!!.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                if (mCodeThreeEt!!.text.toString().length > 0) {
                    updateKeyboardConnection(mCodeFourEt!!)
                    mCodeFourEt!!.requestFocus()
                }
            }

            override fun beforeTextChanged(
                charSequence: CharSequence?,
                i: Int,
                i1: Int,
                i2: Int
            ) {
            }

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
        })
        // The fourth digit completes the code; for example, 1, 2, 3 and 4 become "1234". The
        // checks run in priority order: admin mode, then receipt mode, then the pending-records
        // lock, and only then a clock-in. Clearing afterwards fires every watcher with empty text,
        // so none of them acts again, including this one.
        mCodeFourEt!!.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                if ((editable?.length ?: 0) > 0) {
                    val finalPIN = mCodeOneEt!!.text.toString() + mCodeTwoEt!!.text
                        .toString() + mCodeThreeEt!!.text.toString() + mCodeFourEt!!.text
                    // The mode flags live in MainActivity, so this needs that host.
                    if ((activity as? MainActivity)!!.isModoAdmin) {
                        authAdmin(finalPIN)
                    } else if ((activity as? MainActivity)!!.isModoComprovante) {
                        authComprovante(finalPIN)
                    } else if (viewModel.travarBatida.value!!) {
                        val intent = Intent(
                            requireContext(),
                            EnviarRegistrosPendentesActivity::class.java
                        )
                        activityResultLauncher.launch(intent)
                    } else {

                        // Online, the NTP check comes before the clock-in. Offline, the clock-in
                        // goes ahead with no time comparison.
                        if (FuncoesUteis.isConnectedToNetWork(requireActivity())) {
                            checkPontoBloqueioNTP(finalPIN, true);
                        } else {
                            batidaFuncionario(finalPIN)
                        }
                    }
                    // Safe to clear here because each dispatch above has already received finalPIN
                    // as a String argument.
                    mCodeOneEt!!.setText("")
                    mCodeTwoEt!!.setText("")
                    mCodeThreeEt!!.setText("")
                    mCodeFourEt!!.setText("")
                    updateKeyboardConnection(mCodeOneEt!!)
                    mCodeOneEt!!.requestFocus()
                }
            }

            override fun beforeTextChanged(
                charSequence: CharSequence?,
                i: Int,
                i1: Int,
                i2: Int
            ) {
            }

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
            }
        })
    }

    /**
     * Reloads the first REPN row on each attempt, so the comparison uses the stored admin password
     * as it is now. Admin mode is turned off whether or not the code matches. Only a match opens
     * ActivityAdmin. Errors show as a short toast.
     */
    private fun authAdmin(pCode: String) {
        try {
            viewModel.setMRepn(Repn().apply {
                LoadDB("SELECT * FROM REPN LIMIT 1", arrayOf())
            })
            if (pCode == viewModel.mRepn.value!!.senhaAdminDecriptografada) {
                (activity as? MainActivity)!!.isModoAdmin = (false)
                onModoAdmin()
                startActivity(Intent(requireContext(), ActivityAdmin::class.java))
            } else {
                (activity as? MainActivity)!!.isModoAdmin = (false)
                onModoAdmin()
            }
        } catch (ex: Exception) {
            Toast.makeText(requireContext(), ex.message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Uses the same code lookup and mobile-type refusal as batidaFuncionario. A blank or null
     * email is sent as "". When no employee matches, the entry panel is swapped for a "not found"
     * panel for 1000 ms. Receipt mode ends after either branch. A thrown refusal skips that step
     * and leaves the mode on.
     */
    private fun authComprovante(pCode: String) {
        try {
            val lFuncionario = CadastroPontoFuncionario()
            val lEncontrou = lFuncionario.LoadDB(" mobile_codigo_batida = '" + pCode.replace("'", "''") + "'")
            if (lEncontrou) {
                val lUtilizaPontoMobile =
                    lFuncionario.utilizaPontoMobile !== CadastroPontoFuncionario.UtilizaPontoMobileTipo.PONTO_MOBILE_APP_PESSOAL &&
                            lFuncionario.utilizaPontoMobile !== CadastroPontoFuncionario.UtilizaPontoMobileTipo.SOMENTE_PONTO_MOBILE
                if (lUtilizaPontoMobile) {
                    throw Exception(getString(R.string.funcionario_nao_autorizado))
                }
                val intent = Intent(requireContext(), EnviarMeusComprovantesActivity::class.java)
                intent.putExtra("funcionario_id", lFuncionario.id)
                intent.putExtra("funcionario_razao", lFuncionario.razaoSocial)
                var lEmail = lFuncionario.email
                if (lEmail != null) {
                    if (lEmail.isBlank()) lEmail = null
                }
                if (lEmail == null) {
                    lEmail = ""
                }
                intent.putExtra("funcionario_email", lEmail)
                startActivityForResult(intent, ConstantesPonto.REQUEST_ENVIO_COMPROVANTES)
            } else {
                rootView!!.findViewById<View>(R.id.MainActivity_DigitacaoCodigo).visibility =
                    View.GONE
                rootView!!.findViewById<View>(R.id.MainActivity_LinearCodigoNaoEncontrado).visibility =
                    View.VISIBLE
                Handler(Looper.getMainLooper()).postDelayed({
                    rootView!!.findViewById<View>(R.id.MainActivity_LinearCodigoNaoEncontrado)
                        .visibility = View.GONE
                    rootView!!.findViewById<View>(R.id.MainActivity_DigitacaoCodigo).visibility =
                        View.VISIBLE
                }, 1000)
            }
            (activity as? MainActivity)!!.isModoComprovante = (false)
            onModoComprovante()
        } catch (e: Exception) {
            MensagemView.show(
                requireActivity(), e.message ?: "Erro desconhecido",
                MensagemView.MensageTipo.AVISO
            )
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Changes travarBatida only for RESULT_OK with an extras bundle containing the key. Any
        // other result leaves the lock as it was.
        activityResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK && result.data != null && result.data!!.getExtras() != null) {
                val b = result.data!!.getExtras()
                if (b!!.containsKey("trava_ponto_registros_pendentes")) {
                    viewModel.setTravarBatida(result.data!!
                        .getBooleanExtra("trava_ponto_registros_pendentes", false))
                }
            }

        }

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_rep_register, container, false)
        return rootView
    }

    override fun onResume() {
        super.onResume()


        // Must come first, because the keypad connection and focus steps below use fields that
        // only this binds.
        startComponents()
        exibirInfoEmpresa(false)

        // Keeps the system keyboard hidden, since the digits come from the custom keypad.
        requireActivity().window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

        updateKeyboardConnection(mCodeOneEt!!)

        FuncoesUteis.fecharTeclado(requireActivity(), mCodeOneEt)

        requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Replication may finish later and call back into exibirInfoEmpresa, so the info is loaded
        // again after it starts.
        startReplicacaoOrShowToken()

        exibirInfoEmpresa(false)

        AppBanner.exibirBannerDev(requireActivity())


        // onPause removed the previous loops, so each resume posts exactly one new set.
        startTimer()

        // Every resume clears the pending-records lock, until the launcher result sets it again.
        viewModel.setTravarBatida(false)

        // mRepn is still null here only when exibirInfoEmpresa found no row or had no view. It
        // then gets a Repn whatever LoadDB returns, so the face-recognition check below has an
        // object to read.
        if (viewModel.mRepn.value == null) {
            viewModel.setMRepn(Repn().apply {
                LoadDB("SELECT * FROM REPN LIMIT 1", arrayOf())
            })
        }

        // With face recognition enabled, control passes to MainActivity's camera handling.
        if (viewModel.mRepn.value!!.mobileBatidaReconFacial) {
            (activity as? MainActivity)!!.onCameraGerenciamento()
        }

        val inputManager = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // hide virtual keyboard
        if (requireActivity().currentFocus != null)
            inputManager.hideSoftInputFromWindow(requireActivity().currentFocus!!.windowToken, 0)
    }

    /**
     * Each resume posts the repeating loops on the main looper; onPause removes them. Company info
     * is refreshed every 6 hours (1000 * 60 * 60 * 6 = 21,600,000 ms). The receipt label follows
     * MainActivity's flag every second.
     */
    fun startTimer() {
        val mHandlerConsultaPis = mHandlerTimer
        mHandlerConsultaPis.postDelayed(object : Runnable {
            override fun run() {
                mHandlerConsultaPis.postDelayed(this, 1000)
            }
        }, 1000)

        val mHandlerAtualizarEmpresa = mHandlerTimer
        mHandlerAtualizarEmpresa.postDelayed(object : Runnable {
            override fun run() {
                // The view is gone once the fragment is swapped out: the loop ends there.
                if (rootView == null) return
                exibirInfoEmpresa(true)
                mHandlerAtualizarEmpresa.postDelayed(this, 1000 * 60 * 60 * 6)
            }
        }, 1000 * 60 * 60 * 6)

        val mHandlerExibirComprovantes = mHandlerTimer
        mHandlerExibirComprovantes.postDelayed(object : Runnable {
            override fun run() {
                if (rootView == null) return
                rootView!!.findViewById<TextView>(R.id.MainActivity_tvComprovante).visibility =
                    if ((activity as? MainActivity)!!.isModoComprovante) View.VISIBLE else View.GONE
                mHandlerExibirComprovantes.postDelayed(this, 1000)
            }
        }, 1000)
    }

    /**
     * Parses the stored preference with the pattern dd/MM/yyyy HH:mm:ss. An empty string falls
     * back to BaseDados' last replication date. A missing preference (the !! throws) or an
     * unparsable one yields null, because every exception is swallowed.
     */
    fun getUltimaDataCompSharedPreferences(): Date? {
        var result: Date? = null
        try {
            val ultimaData = FuncoesUteis.getStringSharedpreferences("ultima_data_comp_registros_pendentes")
            if (ultimaData!!.isNotEmpty()) {
                val mDateFormat = SimpleDateFormat("dd/MM/yyyy HH:mm:ss")
                result = mDateFormat.parse(ultimaData)
            } else {
                val mBaseDados = BaseDados.getInstance()
                result = mBaseDados.dataUltimaReplicacao
            }
        } catch (ignored: Exception) {
        }
        return result
    }

    /**
     * Returns 0 when reading the preference throws.
     */
    fun getUltimoIDChangeSharedPreferences(): Int {
        var result = 0
        try {
            result = FuncoesUteis.getIntegerSharedPreferences("ultimo_id_change")
        } catch (ignored: Exception) {
        }
        return result
    }


    /**
     * Reads the first REPN row and stores it in the view model. If there is no row, nothing
     * changes. A company id of null or 0 means no company, so the name, CNPJ and address stay as
     * they were. The address is the REPN's own service address when that id is non-zero, otherwise
     * the company's FATURA address, matched by the enum's ordinal. Either way
     * mEndPrestacaoServicoID is set for batidaFuncionario. Errors become a short toast.
     */
    private fun exibirInfoEmpresa(pRemoto: Boolean) {
        // After the server's data came, a REP without a company asks for it (MainActivity).
        if (pRemoto) (activity as? MainActivity)?.exibirInfoEmpresa(true)
        // The sync can end after the face screen took the keypad's place: its next onResume shows it.
        if (rootView == null) return
        try {
            val lRepn = Repn()
            if (lRepn.LoadDB("SELECT * FROM REPN LIMIT 1", arrayOf())) {
                viewModel.setMRepn(lRepn)

                if (lRepn.empresaInteger != null && lRepn.empresaInteger != 0) {
                    val lEmpresa = CadastroPontoEmpresa()
                    val lEndereco = CadastroPontoEndereco()
                    lEmpresa.LoadDB(" _id = " + lRepn.empresaInteger!!)

                    val lEmpresaRazaoSocialTextView =
                        rootView!!.findViewById<TextView>(R.id.MainActivity_tvEmpresaRazaoSocial)
                    val lEmpresaCnpjTextView = rootView!!.findViewById<TextView>(R.id.MainActivity_tvEmpresaCNPJ)
                    lEmpresaRazaoSocialTextView.text = lEmpresa.razaoSocial
                    lEmpresaRazaoSocialTextView.visibility = View.VISIBLE
                    lEmpresaCnpjTextView.text = lEmpresa.cnpjCPF
                    lEmpresaCnpjTextView.visibility = View.VISIBLE

                    if (lRepn.endPrestacaoServicoInteger != null && lRepn.endPrestacaoServicoInteger != 0) {
                        lEndereco.LoadDB(" _id = " + lRepn.endPrestacaoServicoInteger!!)
                        viewModel.setMEndPrestacaoServicoID(lEndereco.id)
                        val lEdPrestacaoServicoTextView =
                            rootView!!.findViewById<TextView>(R.id.MainActivity_tvEndPrestacaoServico)
                        lEdPrestacaoServicoTextView.text = lEndereco.enderecoCompleto
                        lEdPrestacaoServicoTextView.visibility = View.VISIBLE
                    } else {
                        lEndereco.LoadDB(
                            " fk_cadastro = " + lRepn.empresaInteger!! +
                                    " and tipo_endereco = " + CadastroEndereco.CadastroEnderecoTipo.FATURA.ordinal
                        )
                        viewModel.setMEndPrestacaoServicoID(lEndereco.id)
                        val lEdPrestacaoServicoTextView =
                            rootView!!.findViewById<TextView>(R.id.MainActivity_tvEndPrestacaoServico)
                        lEdPrestacaoServicoTextView.text = lEndereco.enderecoCompleto
                        lEdPrestacaoServicoTextView.visibility = View.VISIBLE
                    }
                }
            }
        } catch (ex: Exception) {
            Toast.makeText(requireContext(), ex.message, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Registers this fragment as the callback, so that getAllData results reach onInfoEmpresa.
        mUpdater = RegistroUpdater(requireActivity())
        mUpdater!!.setOnInfoEmpresa(this)
        /// hide virtual keyboard

        val inputManager = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (requireActivity().currentFocus != null)
            inputManager.hideSoftInputFromWindow(requireActivity().currentFocus!!.windowToken, 0)


    }

    override fun onPause() {
        super.onPause()
        // A null token removes every callback and message on the handler, which ends all of
        // startTimer's loops.
        mHandlerTimer.removeCallbacksAndMessages(null)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Signals the handler loops and exibirInfoEmpresa that the view is gone.
        rootView = null
    }


    /**
     * Without the import flag, only the token screen opens. With it, terminal use is validated,
     * the replication service starts, and then either the REPN lookup by serial runs (when
     * "ponto_selected" is false) or mUpdater fetches all data. Only those last two calls are
     * inside the try that shows an error message.
     */
    fun startReplicacaoOrShowToken() {

        val lUsuarioOuCodigoImportacao = FuncoesUteis.getBooleanSharedpreferences(ConstantesPonto.FUTURA_PONTO_IMPORTACAO)

        if(!lUsuarioOuCodigoImportacao){
            abrirTokenActivity()
        }else{

            val context =  ApplicationContext.get()
            val clienteId = FuncoesUteis.getIntegerSharedPreferences(ConstantesPonto.FUTURA_PONTO_IMPORTACAO_CLIENTE_ID)
            val isDev = FuncoesUteis.getBooleanSharedpreferences(ConstantesPonto.FUTURA_PONTO_AMBIENTE_DEV)
            val controleUsoTerminal = ControleUsoTerminalPonto("limite_dispositivo_atingido",context,  clienteId,isDev!!)

            controleUsoTerminal.validaUsoTerminal()

            val i = Intent(requireActivity()  , ReplicadorServicePonto::class.java)
            requireActivity().startService(i)

            try {
                if (!FuncoesUteis.getBooleanSharedpreferences("ponto_selected")) {
                    getRepnReg()
                } else {
                    mUpdater!!.getAllData()
                }
            } catch (ex: Exception) {

                Log.e("PONTO", "Stack", ex)
                MensagemView.show(
                    requireActivity(),
                    "Erro: ${ex.message}",
                    MensagemView.MensageTipo.ERRO
                )
            }
        }
    }


    /**
     * Returns silently when offline. Otherwise it queues a task whose listener, callback, failure
     * and done objects receive this fragment.
     */
    @Throws(Exception::class)
    fun getRepnReg() {
        if (!FuncoesUteis.isConnectedToNetWork(requireActivity())) return
        TaskQueue.executeTaskQueue(
            GetRepnRegListener(),
            GetRepnRegCallback(this),
            GetRepnRegFailure(this),
            GetRepnRegDone(this),
            object : TaskQueue.Task() {


                override fun onExecute() {

                    val registros = ControleReplicacaoGetRegistros()

                    val infoUtility = InfoUtility(ApplicationContext.get())
                    val deviceSerieNumber = infoUtility.deviceSerieNumber

                    // The device serial number replaces :SERIAL, so the query selects the REPN row
                    // registered for this device.
                    registros.setSQL(
                        " SELECT                                                                       ID                         ,     MODO                       ,     DESCRICAO                  ,     TIPOCOM                    ,     PORTA                      ,     MACADDRESS                 ,     MODELO                     ,     TCPPORT                    ,     IP                         ,     NFABRICACAO                ,     FK_EMPRESA                 ,     NSR                        ,     STATUS                     ,     DATA_SINCRONIZAR           ,     USUARIO_WEB                ,     SENHA_WEB                  ,     CPF_RESPONSAVEL            ,     MASTERKEY                  ,     CARACTERES_PIS             ,     REP_TIPO                   ,     SERIAL                     ,     MOBILE_CAPTURA_GPS         ,     MOBILE_BATIDA_SENHA        ,     MOBILE_BATIDA_RECON_FACIAL ,     MOBILE_BATIDA_NFC          ,     MOBILE_BATIDA_DIGITAL      ,     MOBILE_CAPTURA_SELF        ,     MOBILE_IMPRIME             ,     MOBILE_EMAIL_CONFIRMACAO   ,     FK_EMAIL_CONFIG            ,     FUNC_MULTI_EMPRESA         ,     UTILIZA_PONTO_OFFLINE      ,     SENHA_ADMIN                ,     MOBILE_BATIDA_QR_CODE      ,    (COMPAT_UTILIZA_BATIDA_CARTAO_1) UTILIZA_BATIDA_CARTAO,    (COMPAT_FK_END_PRESTACAO_SERVICO_1) FK_END_PRESTACAO_SERVICO,    (COMPAT_FUSO_HORARIO_1) FUSO_HORARIO,    (COMPAT_HORARIO_VERAO_1) HORARIO_VERAO,    MOBILE_EFEITO_SONORO,    MOBILE_TEMPO_CONTADOR,    MOBILE_MODO_VERIFICA FROM REPN  WHERE SERIAL = ':SERIAL';"
                            .replace(":SERIAL", deviceSerieNumber)
                    )
                    registros.setConfig((MobileApp.getInstance() as FuturaMobilePontoApplication).config)
                    // The listener receives both the query object and this fragment, to handle the
                    // fetched row when replication finishes.
                    registros.setOnFinalizada(
                        ReplicacaoFinalizadaListener(
                            registros,
                            this@RegistroManualFragment
                        )
                    )
                    // Only the first call on this instance executes; mRunning is set only after
                    // execute returns.
                    if (!mRunning) {
                        registros.execute()
                        mRunning = true
                    }
                }
            })
    }


    private fun abrirTokenActivity() {
        startActivity(Intent(requireActivity() , TokenView::class.java))
    }

    /**
     * Passes pRemoto = true, which also asks MainActivity to show its own company info.
     */
    override fun onInfoEmpresa() {
        exibirInfoEmpresa(true)
    }

    /**
     * A null array is ignored. Each element gets a "log" pair of 0 before loadFromJSON, then is
     * saved. A failing element, such as one that is not a TJSONObject, is logged under IMPORTAR
     * and skipped, so the rest still save.
     */
    fun onSucessoRegistrosEmpresa(pArray: TJSONArray?) {
        if (pArray != null) {
            for (i in 0 until pArray.size()) {
                try {
                    val jsonValue: TJSONValue = pArray[i]
                    val lUpdate = jsonValue as TJSONObject
                    lUpdate.addPairs("log", 0)
                    val lRegistro = CadastroPontoEmpresa()
                    lRegistro.loadFromJSON(lUpdate)
                    lRegistro.Save()
                } catch (ex: Exception) {
                    val erro = ex.message
                    Log.d("IMPORTAR", "" + erro)
                }
            }
        }
    }

    /**
     * Same per-element import as onSucessoRegistrosEmpresa, saved as CadastroPontoEndereco
     * records.
     */
    fun onSucessoRegistrosEndEmpresa(pArray: TJSONArray?) {
        if (pArray != null) {
            for (i in 0 until pArray.size()) {
                try {
                    val jsonValue: TJSONValue = pArray[i]
                    val lUpdate = jsonValue as TJSONObject
                    lUpdate.addPairs("log", 0)
                    val lRegistro = CadastroPontoEndereco()
                    lRegistro.loadFromJSON(lUpdate)
                    lRegistro.Save()
                } catch (ex: Exception) {
                    val erro = ex.message
                    Log.d("IMPORTAR", "" + erro)
                }
            }
        }
    }

    /**
     * Same per-element import, saved as Email records.
     */
    fun onSucessoRegistrosEmail(pArray: TJSONArray?) {
        if (pArray != null) {
            for (i in 0 until pArray.size()) {
                try {
                    val jsonValue: TJSONValue = pArray[i]
                    val lUpdate = jsonValue as TJSONObject
                    lUpdate.addPairs("log", 0)
                    val lRegistro = Email()
                    lRegistro.loadFromJSON(lUpdate)
                    lRegistro.Save()
                } catch (ex: Exception) {
                    val erro = ex.message
                    Log.d("IMPORTAR", "" + erro)
                }
            }
        }
    }
}
