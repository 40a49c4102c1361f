/*
 * Turns face pictures into stored embeddings and matches the faces in a frame against them.
 * addImage decodes a file, takes the first detected face and stores its FaceNet embedding under
 * the person. getNearestPersonName detects every face, embeds it, asks ImagesVectorDB for the
 * nearest record, runs the spoof check on the face's box, and accepts the neighbour only when
 * cosineSimilarity reaches the threshold. Both suspend functions run on Dispatchers.Default.
 */
package br.com.renlavio.ponto.ReconhecimentoFacial.domain

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.net.Uri

import br.com.renlavio.ponto.Cadastro.Repn
import br.com.renlavio.ponto.ReconhecimentoFacial.data.FaceImageRecord
import br.com.renlavio.ponto.ReconhecimentoFacial.data.ImagesVectorDB
import br.com.renlavio.ponto.ReconhecimentoFacial.data.RecognitionMetrics
import br.com.renlavio.ponto.ReconhecimentoFacial.domain.embeddings.FaceNet
import br.com.renlavio.ponto.ReconhecimentoFacial.domain.face_detection.FaceSpoofDetector
import br.com.renlavio.ponto.ReconhecimentoFacial.domain.face_detection.MediapipeFaceDetector

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The similarity a face must reach to be taken for a registered one, by the REP's mode. */
fun similaridadeMinima(modoVerificacao: Repn.RepModoVerificacao?): Float = when (modoVerificacao) {
    Repn.RepModoVerificacao.RIGOROSO -> 0.9f
    // A null mode, or any mode other than these two, gets 0.8.
    Repn.RepModoVerificacao.FLEXIVEL -> 0.7f
    else -> 0.8f
}

/**
 * Faces and their embeddings: registration from pictures, and recognition of the faces of a frame
 * against the registered ones (nearest embedding, cosine similarity over the mode's minimum).
 */
class ImageVectorUseCase(
    private val mediapipeFaceDetector: MediapipeFaceDetector,
    private val faceSpoofDetector: FaceSpoofDetector,
    private val imagesVectorDB: ImagesVectorDB,
    private val faceNet: FaceNet,
    modoVerificacao: Repn.RepModoVerificacao?
) {
    /** One face of a frame: the person (id 0 when unknown), its box and the anti-spoofing result. */
    data class FaceRecognitionResult(
        val personId: Long,
        val personName: String,
        val boundingBox: Rect,
        val spoofResult: FaceSpoofDetector.FaceSpoofResult?
    )

    /**
     * Fixed at construction, so a change of mode takes effect only in a new instance.
     */
    private val similaridadeMinima = similaridadeMinima(modoVerificacao)

    /** Adds the embedding of the first face of the picture to the person; false when it has none. */
    suspend fun addImage(personID: Long, personName: String, imageUri: Uri): Result<Boolean> = withContext(Dispatchers.Default) {
        /**
         * The Uri's path is read as a file path; a file that cannot be decoded yields a failure
         * result instead of an exception.
         */
        val bitmap = BitmapFactory.decodeFile(imageUri.path)
            ?: return@withContext Result.failure(IllegalArgumentException("imagem ilegível: $imageUri"))
        /**
         * Only the first face in detector order is used; any other faces in the picture are
         * ignored.
         */
        val face = mediapipeFaceDetector.getAllCroppedFaces(bitmap).firstOrNull()
            ?: return@withContext Result.failure(IllegalArgumentException("nenhum rosto na imagem"))
        imagesVectorDB.addFaceImageRecord(
            FaceImageRecord(personID = personID, personName = personName, faceEmbedding = faceNet.getFaceEmbedding(face.first))
        )
        Result.success(true)
    }

    suspend fun getNearestPersonName(frameBitmap: Bitmap): Pair<RecognitionMetrics?, List<FaceRecognitionResult>> =
        withContext(Dispatchers.Default) {
            var inicio = System.currentTimeMillis()
            val faces = mediapipeFaceDetector.getAllCroppedFaces(frameBitmap)
            val tempoDeteccao = System.currentTimeMillis() - inicio
            var tempoEmbedding = 0L
            var tempoBusca = 0L
            var tempoSpoof = 0L
            // Every valid face gets a result, recognised or not, so the list has as many entries
            // as faces.
            val resultados = faces.map { (crop, box) ->
                inicio = System.currentTimeMillis()
                val embedding = faceNet.getFaceEmbedding(crop)
                // Times add up over all faces, e.g. three faces at 20 ms each give 60 ms of
                // embedding time.
                tempoEmbedding += System.currentTimeMillis() - inicio

                inicio = System.currentTimeMillis()
                val vizinho = imagesVectorDB.getNearestEmbeddingPersonName(embedding)
                tempoBusca += System.currentTimeMillis() - inicio

                inicio = System.currentTimeMillis()
                // The spoof check gets the whole frame and the box, not the crop, because it cuts
                // wider regions around the face itself.
                val spoof = faceSpoofDetector.detectSpoof(frameBitmap, box)
                tempoSpoof += System.currentTimeMillis() - inicio

                // Even the nearest record is rejected below the threshold, e.g. a similarity of
                // 0.85 passes the default 0.8 but fails RIGOROSO's 0.9.
                if (vizinho != null && cosineSimilarity(embedding, vizinho.faceEmbedding) >= similaridadeMinima)
                    FaceRecognitionResult(vizinho.personID, vizinho.personName, box, spoof)
                else
                    FaceRecognitionResult(0L, "Não reconhecido", box, spoof)
            }
            // With no faces the metrics are null and the list is empty.
            Pair(if (faces.isEmpty()) null else RecognitionMetrics(tempoDeteccao, tempoBusca, tempoEmbedding, tempoSpoof), resultados)
        }

    fun getImages(personId: Int): List<FaceImageRecord> = imagesVectorDB.getByPerson(personId.toLong())

    fun insertImage(personID: Long, personName: String, faceEmbedding: FloatArray) {
        imagesVectorDB.addFaceImageRecord(FaceImageRecord(personID = personID, personName = personName, faceEmbedding = faceEmbedding))
    }

    fun removeAll() {
        imagesVectorDB.removeAll()
    }
}

/**
 * The loop runs over a's length, so b must be at least as long. Example: a=(1,0), b=(1,1) gives
 * 1/√2 ≈ 0.707, which passes FLEXIVEL's 0.7 but not the default. A zero vector scores 0.
 */
fun cosineSimilarity(a: FloatArray, b: FloatArray): Float {
    var dot = 0f
    var na = 0f
    var nb = 0f
    for (i in a.indices) {
        dot += a[i] * b[i]
        na += a[i] * a[i]
        nb += b[i] * b[i]
    }
    return if (na == 0f || nb == 0f) 0f else dot / (kotlin.math.sqrt(na) * kotlin.math.sqrt(nb))
}
