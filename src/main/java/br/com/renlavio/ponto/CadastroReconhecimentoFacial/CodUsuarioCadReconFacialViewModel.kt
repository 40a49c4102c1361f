package br.com.renlavio.ponto.CadastroReconhecimentoFacial

import androidx.lifecycle.ViewModel

import br.com.renlavio.ponto.ReconhecimentoFacial.data.PersonDB
import br.com.renlavio.ponto.ReconhecimentoFacial.domain.PersonUseCase

/** The code step of face registration: whether the employee already has a face. */
class CodUsuarioCadReconFacialViewModel : ViewModel() {
    val personUseCase = PersonUseCase(PersonDB())
}
