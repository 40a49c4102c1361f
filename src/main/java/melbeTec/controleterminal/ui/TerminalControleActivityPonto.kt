/*
 * Screen showing the terminal validation layout, where pressing back closes this activity and
 * every activity below it in the task.
 */
package melbeTec.controleterminal.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class TerminalControleActivityPonto : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(br.com.futura.genericmodel.R.layout.activity_validacao_terminal)
    }

    override fun onBackPressed() {
        finishAffinity()
    }
}
