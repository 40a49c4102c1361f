package br.com.renlavio.ponto.ReconhecimentoFacial.domain

import br.com.renlavio.ponto.Cadastro.Repn
import br.com.renlavio.ponto.ReconhecimentoFacial.data.FaceImageRecord
import br.com.renlavio.ponto.ReconhecimentoFacial.data.ImagesVectorDB

/** The face index without the camera's models: embeddings already computed go in as they are. */
class ImageVectorNoSpoofUseCase(
    private val imagesVectorDB: ImagesVectorDB,
    modoVerificacao: Repn.RepModoVerificacao?
) {
    val similaridadeMinima = similaridadeMinima(modoVerificacao)

    fun insertImage(personID: Long, personName: String, faceEmbedding: FloatArray) {
        imagesVectorDB.addFaceImageRecord(FaceImageRecord(personID = personID, personName = personName, faceEmbedding = faceEmbedding))
    }

    fun removeAll() {
        imagesVectorDB.removeAll()
    }
}
