package br.com.renlavio.ponto.ReconhecimentoFacial.data

import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id

/** A registered person: the employee's id (assigned, not generated), name and image count. */
@Entity
data class PersonRecord(
    @Id(assignable = true) var personID: Long = 0,
    var personName: String = "",
    var numImages: Long = 0,
    var addTime: Long = 0
)
