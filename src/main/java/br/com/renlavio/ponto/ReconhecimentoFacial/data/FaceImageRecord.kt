package br.com.renlavio.ponto.ReconhecimentoFacial.data

import io.objectbox.annotation.Entity
import io.objectbox.annotation.HnswIndex
import io.objectbox.annotation.Id
import io.objectbox.annotation.Index

/** One face embedding of a person, in the vector index. */
@Entity
data class FaceImageRecord(
    @Id var recordID: Long = 0,
    @Index var personID: Long = 0,
    var personName: String = "",
    @HnswIndex(dimensions = 512) var faceEmbedding: FloatArray = floatArrayOf()
)
