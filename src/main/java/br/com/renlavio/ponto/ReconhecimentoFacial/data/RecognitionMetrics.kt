package br.com.renlavio.ponto.ReconhecimentoFacial.data

/** How long each step of one recognition took, in milliseconds. */
data class RecognitionMetrics(
    val timeFaceDetection: Long,
    val timeVectorSearch: Long,
    val timeFaceEmbedding: Long,
    val timeFaceSpoofDetection: Long
)
