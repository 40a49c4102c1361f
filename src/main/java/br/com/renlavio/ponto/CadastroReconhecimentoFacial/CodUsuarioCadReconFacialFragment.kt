/*
 * Reads a four-digit employee code from four single-character PIN fields fed by an on-screen
 * KeyBoard view, then checks it before face registration. Each field's watcher moves the keyboard
 * connection and focus forward, and delete on an empty field moves them back. Filling the fourth
 * field joins the digits, looks the employee up and checks their company and mobile mode. A
 * matching employee is handed to CadastroReconhecimentoFacialActivity, which opens the camera,
 * after a confirmation if a face record already exists. onResume must run startComponents before
 * the other steps, because it sets the lateinit views and the REPN record they use.
 */
package br.com.renlavio.ponto.CadastroReconhecimentoFacial

import android.content.Intent
import android.os.Bundle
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
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import at.markushi.ui.CircleButton

import br.com.renlavio.ponto.Cadastro.CadastroPontoEmpresa
import br.com.renlavio.ponto.Cadastro.CadastroPontoEndereco
import br.com.renlavio.ponto.Cadastro.CadastroPontoFuncionario
import br.com.renlavio.ponto.Cadastro.Repn
import br.com.renlavio.ponto.R
import br.com.renlavio.ponto.View.ConfigEmpresaActivity
import br.com.renlavio.ponto.constantes.ConstantesPonto

import futura.android.mensage.br.MensagemView
import futura.android.util.br.FuncoesUteis
import futura.android.util.br.customizacoes.CustomEditPIN
import futura.android.util.br.customizacoes.KeyBoard

import melbeTec.model.geral.CadastroEndereco

/**
 * Collects the code, validates it against the local employee and REPN tables, and passes a valid
 * employee to the host activity.
 */
class CodUsuarioCadReconFacialFragment : Fragment() {

    /**
     * REPN record loaded by exibirInfoEmpresa; verificaCodigo compares each employee's company
     * against its empresaInteger.
     */
    private lateinit var mRepn: Repn
    /**
     * Id of the address shown in the service-address label, taken from whichever record
     * exibirInfoEmpresa loaded.
     */
    private var mEndPrestacaoServicoID: Int = 0

    private lateinit var mKeyBoard: KeyBoard
    private lateinit var mCodeOneEt: CustomEditPIN
    private lateinit var mCodeTwoEt: CustomEditPIN
    private lateinit var mCodeThreeEt: CustomEditPIN
    private lateinit var mCodeFourEt: CustomEditPIN

    /**
     * The factory builds the view model with no arguments; its personUseCase is where existing
     * face records are looked up and removed.
     */
    private val viewModel: CodUsuarioCadReconFacialViewModel by viewModels {
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                    CodUsuarioCadReconFacialViewModel() as T
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_cad_func_recon_facial, container, false)
    }

    /**
     * Runs on every resume, so the views, listeners and company labels are set up again each time
     * the fragment comes back to the front.
     */
    override fun onResume() {
        super.onResume()
        // Must come first: it creates mRepn and binds mKeyBoard and the fields, which the
        // following calls read.
        startComponents()
        exibirInfoEmpresa(false)
        // Digits come only from the in-layout KeyBoard, so the system soft keyboard is kept hidden
        // for this window.
        requireActivity().window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        // Starts input at the first digit.
        updateKeyboardConnection(mCodeOneEt)
        FuncoesUteis.fecharTeclado(requireActivity(), mCodeOneEt)
        requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    private fun startComponents() {
        mRepn = Repn()
        mKeyBoard = requireView().findViewById(R.id.CodFuncCadReconFacial_Keyboard)
        mCodeOneEt = requireView().findViewById(R.id.CodFuncCadReconFacial_Digito1)
        mCodeTwoEt = requireView().findViewById(R.id.CodFuncCadReconFacial_Digito2)
        mCodeThreeEt = requireView().findViewById(R.id.CodFuncCadReconFacial_Digito3)
        mCodeFourEt = requireView().findViewById(R.id.CodFuncCadReconFacial_Digito4)
        // The confirm key forwards to the KeyBoard found again by the same id, that is, the same
        // view as mKeyBoard.
        mKeyBoard.findViewById<CircleButton>(R.id.button_confirm).setOnClickListener {
            requireView().findViewById<KeyBoard>(R.id.CodFuncCadReconFacial_Keyboard).callButtonConfirm()
        }
        // The listener returns false, so the delete key still reaches the field. When the second
        // field is already empty, the cursor steps back to the first, and selectAll lets the next
        // key replace that digit.
        mCodeTwoEt.setOnKeyListener(View.OnKeyListener { _ , i , _ ->
            var codigo: String

            if (i == KeyEvent.KEYCODE_DEL) {
                codigo = mCodeTwoEt.text.toString()
                if (codigo.isEmpty()) {
                    updateKeyboardConnection(mCodeOneEt)
                    mCodeOneEt.requestFocus()
                    mCodeOneEt.selectAll()
                }
            }
            false
        })
        // Same backward step for the third field, going to the second.
        mCodeThreeEt.setOnKeyListener(View.OnKeyListener { _ , i , _ ->
            var codigo: String

            if (i == KeyEvent.KEYCODE_DEL) {
                codigo = mCodeThreeEt.text.toString()
                if (codigo.isEmpty()) {
                    updateKeyboardConnection(mCodeTwoEt)
                    mCodeTwoEt.requestFocus()
                    mCodeTwoEt.selectAll()
                }
            }
            false
        })
        // Same backward step for the fourth field, going to the third.
        mCodeFourEt.setOnKeyListener(View.OnKeyListener { _ , i , _ ->
            var codigo: String

            if (i == KeyEvent.KEYCODE_DEL) {
                codigo = mCodeFourEt.text.toString()
                if (codigo.isEmpty()) {
                    updateKeyboardConnection(mCodeThreeEt)
                    mCodeThreeEt.requestFocus()
                    mCodeThreeEt.selectAll()
                }
            }
            false
        })

        // Any text in the first field moves the keyboard and focus to the second. The connection
        // is switched before requestFocus so the next key goes to the new field.
        mCodeOneEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                    charSequence: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
            ) {}
            override fun afterTextChanged(editable: Editable?) {
                if (mCodeOneEt.text.toString().isNotEmpty()) {
                    updateKeyboardConnection(mCodeTwoEt)
                    mCodeTwoEt.requestFocus()
                }
            }
            override fun onTextChanged(
                    charSequence: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
            ) {}
        })

        mCodeTwoEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                    charSequence: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
            ) {}
            override fun afterTextChanged(editable: Editable?) {
                if (mCodeTwoEt.text.toString().isNotEmpty()) {
                    updateKeyboardConnection(mCodeThreeEt)
                    mCodeThreeEt.requestFocus()
                }
            }
            override fun onTextChanged(
                    charSequence: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
            ) {}
        })

        mCodeThreeEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                    charSequence: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
            ) {}
            override fun afterTextChanged(editable: Editable?) {
                if (mCodeThreeEt.text.toString().isNotEmpty()) {
                    updateKeyboardConnection(mCodeFourEt)
                    mCodeFourEt.requestFocus()
                }
            }
            override fun onTextChanged(
                    charSequence: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
            ) {}
        })

        mCodeFourEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                    charSequence: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
            ) {}
            override fun afterTextChanged(editable: Editable?) {
                // Fires only when the fourth field has text. The setText("") calls below re-enter
                // this watcher with length 0, so the check is not run again. Example: keys 1, 2,
                // 3, 4 give the code "1234".
                editable?.length?.takeIf { it > 0 }?.let {
                    val codigo =
                            mCodeOneEt.text.toString() +
                                    mCodeTwoEt.text.toString() +
                                    mCodeThreeEt.text.toString() +
                                    mCodeFourEt.text
                    // The code is checked before the fields are cleared, because the clearing
                    // empties the text it is built from. Any confirmation dialog is asynchronous,
                    // so the fields are already empty when it shows.
                    verificaCodigo(codigo)
                    mCodeOneEt.setText("")
                    mCodeTwoEt.setText("")
                    mCodeThreeEt.setText("")
                    mCodeFourEt.setText("")
                    // Puts the cursor back at the first digit for the next employee.
                    updateKeyboardConnection(mCodeOneEt)
                    mCodeOneEt.requestFocus()
                }
            }
            override fun onTextChanged(
                    charSequence: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
            ) {}
        })
    }

    /**
     * Finds the employee whose mobile_codigo_batida equals the code. If no row matches, nothing
     * happens. Company and mode failures are thrown and shown by the catch block as a warning.
     */
    private fun verificaCodigo(pCode: String) {
        try {
            CadastroPontoFuncionario().apply {
                // Doubling single quotes keeps the code inside the SQL string literal, so "1'2" is
                // searched as '1''2'.
                if (this.LoadDB(" mobile_codigo_batida = '" + pCode.replace("'", "''") + "'")) {
                    // The employee must belong to the company of the loaded REPN record.
                    if (!this.empresa.equals(mRepn.empresaInteger))
                        throw Exception(getString(R.string.funcionario_nao_pertence_a_empresa))
                    // Only the PONTO_MOBILE_APP_PESSOAL and SOMENTE_PONTO_MOBILE modes may
                    // register a face.
                    if (
                            this.utilizaPontoMobile != CadastroPontoFuncionario.UtilizaPontoMobileTipo.PONTO_MOBILE_APP_PESSOAL
                            &&
                            this.utilizaPontoMobile != CadastroPontoFuncionario.UtilizaPontoMobileTipo.SOMENTE_PONTO_MOBILE
                    )
                        throw Exception(getString(R.string.funcionario_nao_autorizado))

                    // A non-null result means a face record already exists for this employee id.
                    // The user is asked whether to replace it, and the old record is removed only
                    // after they confirm. With no record, the employee goes straight to the
                    // camera.
                    viewModel.personUseCase.getPerson(this.id.toInt())?.let {
                        FuncoesUteis.Confirmacao(
                                getString(R.string.funcionario_cadastrado_object),
                                getString(R.string.funcionario_cadastrado_object_mensagem),
                                requireContext(),
                                { _, _ ->
                                    run {
                                        // Inside run, this is still the employee from apply. The
                                        // old face record is removed before the activity gets the
                                        // employee and opens the camera.
                                        viewModel.personUseCase.removePerson(this.id.toInt())
                                        (activity as? CadastroReconhecimentoFacialActivity)?.cadastroPontoFuncionario = this
                                        (activity as? CadastroReconhecimentoFacialActivity)?.onExibeCameraCadastro()
                                    }
                                },
                                { _, _ ->
                                    MensagemView.show(activity, FuncoesUteis.getString(R.string.funcionario_cadastrado_cancelado), MensagemView.MensageTipo.AVISO)
                                }

                        )
                    }
                            ?: run {
                                (activity as? CadastroReconhecimentoFacialActivity)?.cadastroPontoFuncionario = this
                                (activity as? CadastroReconhecimentoFacialActivity)?.onExibeCameraCadastro()
                            }
                }
            }
        } catch (erro: java.lang.Exception) {
            // Errors from the lookup and the checks above all end here and are shown to the user
            // as a warning with their message.
            Log.e("PONTO", "Stack", erro)
            MensagemView.show(activity, "" + erro.message, MensagemView.MensageTipo.AVISO)
        }
    }

    /**
     * Loads the first REPN row and shows its company name, CNPJ/CPF and address. pRemoto only
     * matters when no company is set: true opens ConfigEmpresaActivity, while false, as passed by
     * onResume, leaves the labels as they are.
     */
    private fun exibirInfoEmpresa(pRemoto: Boolean) {

        try {
            if (mRepn.LoadDB("SELECT * FROM REPN LIMIT 1", arrayOf<String>())) {
                val empresaID = mRepn.empresaInteger

                // A null or zero company id means no company has been configured.
                if (empresaID != null && empresaID != 0) {
                    val empresa = CadastroPontoEmpresa().also {
                        it.LoadDB(" _id = $empresaID")
                    }
                    val endereco = CadastroPontoEndereco()

                    requireView().findViewById<TextView>(R.id.CodFuncCadReconFacial_tvEmpresaRazaoSocial)!!.let {
                        it.text = empresa.razaoSocial
                        it.visibility = View.VISIBLE
                    }
                    requireView().findViewById<TextView>(R.id.CodFuncCadReconFacial_tvEmpresaCNPJ)!!.let {
                        it.text = empresa.cnpjCPF
                        it.visibility = View.VISIBLE
                    }

                    // The service address id is used when it is non-null and non-zero. Otherwise
                    // the company's FATURA-type address is loaded, matched by fk_cadastro and that
                    // enum's ordinal.
                    mRepn.endPrestacaoServicoInteger?.takeIf { endID ->
                        endID != 0
                    }?.let { endID ->
                        endereco.LoadDB(" _id = $endID")
                    } ?: endereco.LoadDB(
                            " fk_cadastro = " +
                                    empresaID.toString() +
                                    " and tipo_endereco = " +
                                    CadastroEndereco.CadastroEnderecoTipo.FATURA.ordinal
                    )

                    mEndPrestacaoServicoID = endereco.id

                    requireView().findViewById<TextView>(R.id.CodFuncCadReconFacial_tvEndPrestacaoServico)!!.let {
                        it.text = endereco.enderecoCompleto
                        it.visibility = View.VISIBLE
                    }
                } else {
                    if (pRemoto) {
                        Intent(requireActivity(), ConfigEmpresaActivity::class.java).also {

                            startActivityForResult(it, ConstantesPonto.REQUEST_ENVIO_CONFIG_EMPRESA)

                        }
                    }
                }
            }
        } catch (erro: Exception) {
            // Load errors are shown briefly as a toast and do not stop the screen.
            Toast.makeText(requireContext(), erro.message, Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * Points the KeyBoard at the given field by handing it that field's input connection, so its
     * keys type there. It must run before each focus change, or the keys keep writing into the old
     * field.
     */
    fun updateKeyboardConnection(editText: EditText) {
        editText.inputType = InputType.TYPE_TEXT_VARIATION_URI
        editText.setTextIsSelectable(true)
        mKeyBoard.setInputConnection(editText.onCreateInputConnection(EditorInfo()))
    }

}
