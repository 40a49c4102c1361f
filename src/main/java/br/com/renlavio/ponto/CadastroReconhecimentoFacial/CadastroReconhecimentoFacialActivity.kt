/*
 * Runs a two-step facial registration screen: a user-code fragment and a camera fragment, both
 * taken from the layout by id. onCreate hides the camera fragment at once, so the code step shows
 * first. onExibeCameraCadastro then swaps the two fragments, starts the camera and hides the
 * toolbar. When the launching intent carries a funcionarioID, the employee record is loaded and
 * the camera step opens directly.
 */
package br.com.renlavio.ponto.CadastroReconhecimentoFacial

import android.os.Bundle
import android.view.Menu
import android.view.View
import android.view.WindowManager
import br.com.renlavio.ponto.Activity.BaseActivityPonto
import br.com.renlavio.ponto.Cadastro.CadastroPontoFuncionario
import br.com.renlavio.ponto.R

class CadastroReconhecimentoFacialActivity : BaseActivityPonto() {
    private lateinit var mFragmentFuncionario: CodUsuarioCadReconFacialFragment
    private lateinit var mFragmentCamera: CameraCadReconFacialFragment
    /**
     * Set only when an id arrives in the intent; otherwise it stays null.
     */
    var cadastroPontoFuncionario: CadastroPontoFuncionario? = null

    public fun finaliza()
    {
        finish()
    }

    public fun onEscondeCamera()
    {
        mFragmentCamera.stopCamera()
    }

    override fun onResume() {
        super.onResume()
    }
    public fun onExibeCameraCadastro()
    {
        // Acts only while the code fragment is visible, so a repeat call does not restart the
        // camera or its data.
        if (!mFragmentFuncionario.isHidden) {
            var fragT = supportFragmentManager.beginTransaction()
            fragT.hide(mFragmentFuncionario)

            fragT.show(mFragmentCamera)

            mFragmentCamera.startCamera()
            mFragmentCamera.updateDados()

            var toolbar = findViewById<View>(R.id.toolbar)
            toolbar.visibility = View.GONE
            fragT.commit()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return true
    }

    override fun getLayoutId() = R.layout.cad_recon_facial_activity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The unchecked casts throw if the layout lacks these fragments or holds another type.
        mFragmentFuncionario = supportFragmentManager.findFragmentById(R.id.CadReconFacialActivity_fragFunc) as CodUsuarioCadReconFacialFragment
        mFragmentCamera = supportFragmentManager.findFragmentById(R.id.CadReconFacialActivity_fragCamera) as CameraCadReconFacialFragment
        // The code step shows first; onExibeCameraCadastro shows the camera.
        supportFragmentManager.beginTransaction().hide(mFragmentCamera).commitNow()


        // A missing extra yields -1, so an id of -1 counts as absent.
        val funcionarioID = intent.getIntExtra("funcionarioID", -1)
        if (funcionarioID != -1)
        {
            realizarAcaoComFuncionario(funcionarioID)
        }
    }

    // Loads the employee record and goes straight to the camera step
    private fun realizarAcaoComFuncionario(funcionarioID: Int) {
        cadastroPontoFuncionario = CadastroPontoFuncionario()
        // The id goes into the quoted filter text passed to LoadDB.
        cadastroPontoFuncionario!!.LoadDB(" _id = '$funcionarioID'")

        onExibeCameraCadastro()
    }
}
