package br.com.renlavio.ponto.ReconhecimentoFacial.data

/** The face embeddings box, with its nearest-neighbour search. */
class ImagesVectorDB {

    private val box get() = ObjectBoxStore.store.boxFor(FaceImageRecord::class.java)

    fun addFaceImageRecord(record: FaceImageRecord) {
        box.put(record)
    }

    /** The stored embedding nearest to this one (HNSW index), or null when there is none. */
    fun getNearestEmbeddingPersonName(embedding: FloatArray): FaceImageRecord? =
        box.query(FaceImageRecord_.faceEmbedding.nearestNeighbors(embedding, 10)).build()
            .findWithScores()
            .minByOrNull { it.score }
            ?.get()

    fun getByPerson(personID: Long): List<FaceImageRecord> =
        box.query(FaceImageRecord_.personID.equal(personID)).build().find()

    fun removeFaceRecordsWithPersonID(personID: Long) {
        box.query(FaceImageRecord_.personID.equal(personID)).build().remove()
    }

    fun removeAll() {
        box.removeAll()
    }
}
