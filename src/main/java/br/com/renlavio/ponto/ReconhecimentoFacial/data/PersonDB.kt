/*
 * Wraps the ObjectBox box of PersonRecord. Only getPerson checks that the store opened and returns
 * null otherwise; the other calls need the store to be open.
 */
package br.com.renlavio.ponto.ReconhecimentoFacial.data

/** The persons box. */
class PersonDB {

    private val box get() = ObjectBoxStore.store.boxFor(PersonRecord::class.java)

    fun addPerson(person: PersonRecord): Long = box.put(person)

    fun removePerson(personID: Long) {
        box.remove(personID)
    }

    fun getPerson(personID: Long): PersonRecord? = if (ObjectBoxStore.disponivel) box.get(personID) else null

    fun getCount(): Long = box.count()

    fun removeAll() {
        box.removeAll()
    }
}
