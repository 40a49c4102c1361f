package br.com.renlavio.ponto.ReconhecimentoFacial

import androidx.lifecycle.ViewModel

import br.com.renlavio.ponto.ReconhecimentoFacial.domain.ImageVectorUseCase
import br.com.renlavio.ponto.ReconhecimentoFacial.domain.PersonUseCase

/** The face punch screen's use cases. */
class ReconhecimentoFacialViewModel(
    private val personUseCase: PersonUseCase,
    val imageVectorUseCase: ImageVectorUseCase
) : ViewModel() {

    /** How many persons are registered. */
    val numPeople: Long
        get() = personUseCase.count
}
