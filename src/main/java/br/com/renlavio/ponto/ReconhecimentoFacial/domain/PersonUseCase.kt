package br.com.renlavio.ponto.ReconhecimentoFacial.domain

import br.com.renlavio.ponto.ReconhecimentoFacial.data.ImagesVectorDB
import br.com.renlavio.ponto.ReconhecimentoFacial.data.PersonDB
import br.com.renlavio.ponto.ReconhecimentoFacial.data.PersonRecord

/** The registered persons (employees with faces): the person's id is the employee's id. */
class PersonUseCase(private val personDB: PersonDB) {

    fun addPerson(id: Long, name: String, numImages: Long): Long =
        personDB.addPerson(PersonRecord(personID = id, personName = name, numImages = numImages, addTime = System.currentTimeMillis()))

    /** Removes the person and its face images. */
    fun removePerson(id: Int) {
        personDB.removePerson(id.toLong())
        ImagesVectorDB().removeFaceRecordsWithPersonID(id.toLong())
    }

    fun getPerson(id: Int): PersonRecord? = personDB.getPerson(id.toLong())

    fun removeAll() {
        personDB.removeAll()
    }

    val count: Long
        get() = personDB.getCount()
}
