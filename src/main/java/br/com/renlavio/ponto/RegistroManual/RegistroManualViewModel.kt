package br.com.renlavio.ponto.RegistroManual

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import br.com.renlavio.ponto.Cadastro.Repn

import java.util.Date

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * State of the keypad screen: the REP, its service address, the punch lock and the device clock,
 * which is kept current every second for the NTP comparison.
 */
class RegistroManualViewModel : ViewModel() {

    private val _mRepn = MutableLiveData<Repn>()
    val mRepn: LiveData<Repn> = _mRepn

    private val _mEndPrestacaoServicoID = MutableLiveData(0)
    val mEndPrestacaoServicoID: LiveData<Int> = _mEndPrestacaoServicoID

    private val _travarBatida = MutableLiveData(false)
    val travarBatida: LiveData<Boolean> = _travarBatida

    private val _deviceTime = MutableLiveData(Date())
    val deviceTime: LiveData<Date> = _deviceTime

    init {
        viewModelScope.launch {
            while (true) {
                _deviceTime.value = Date()
                delay(1000)
            }
        }
    }

    fun setMRepn(repn: Repn) {
        _mRepn.value = repn
    }

    fun setMEndPrestacaoServicoID(id: Int) {
        _mEndPrestacaoServicoID.value = id
    }

    fun setTravarBatida(travar: Boolean) {
        _travarBatida.value = travar
    }
}
