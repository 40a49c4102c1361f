/*
 * Loads the model from assets once. Each call scales the face to 160x160, standardises its RGB
 * values over the whole image, runs the interpreter and L2-normalises the 512 outputs.
 */
package br.com.renlavio.ponto.ReconhecimentoFacial.domain.embeddings

import android.content.Context
import android.graphics.Bitmap

import org.tensorflow.lite.Interpreter

import java.nio.ByteBuffer
import java.nio.ByteOrder

import kotlin.math.sqrt

/**
 * FaceNet: a face crop (160x160 RGB, standardised) in, a 512-float embedding out, L2-normalised so
 * that the dot product of two embeddings is their cosine similarity.
 */
class FaceNet(context: Context) {

    private val imgSize = 160
    private val embeddingDim = 512
    private val interpreter: Interpreter

    init {
        // The model bytes go into a direct buffer in native order and are rewound, so the
        // Interpreter reads them from the start.
        val bytes = context.assets.open("facenet_512.tflite").use { it.readBytes() }
        val model = ByteBuffer.allocateDirect(bytes.size).order(ByteOrder.nativeOrder())
        model.put(bytes).rewind()
        interpreter = Interpreter(model, Interpreter.Options().setNumThreads(4))
    }

    fun getFaceEmbedding(image: Bitmap): FloatArray {
        // Scaling ignores aspect ratio, so a 100x140 crop is stretched to a square.
        val input = arrayOf(standardize(Bitmap.createScaledBitmap(image, imgSize, imgSize, true)))
        val output = Array(1) { FloatArray(embeddingDim) }
        interpreter.run(input, output)
        return l2Normalize(output[0])
    }

    /** Pixels as (value - mean) / std over the whole crop. */
    private fun standardize(bitmap: Bitmap): Array<Array<FloatArray>> {
        val pixels = IntArray(imgSize * imgSize)
        bitmap.getPixels(pixels, 0, imgSize, 0, 0, imgSize, imgSize)
        val values = FloatArray(pixels.size * 3)
        pixels.forEachIndexed { i, p ->
            values[3 * i] = ((p shr 16) and 0xFF).toFloat()
            values[3 * i + 1] = ((p shr 8) and 0xFF).toFloat()
            values[3 * i + 2] = (p and 0xFF).toFloat()
        }
        val mean = values.average().toFloat()
        // The floor on std is 1/√n; with n=76800 it is about 0.0036 and stops a single-colour crop
        // from dividing by zero.
        val std = maxOf(sqrt(values.map { (it - mean) * (it - mean) }.average()).toFloat(), 1f / sqrt(values.size.toFloat()))
        return Array(imgSize) { y -> Array(imgSize) { x -> FloatArray(3) { c -> (values[3 * (y * imgSize + x) + c] - mean) / std } } }
    }

    private fun l2Normalize(v: FloatArray): FloatArray {
        val norm = sqrt(v.map { it * it }.sum())
        // A zero output is returned as it is rather than divided by zero.
        return if (norm == 0f) v else FloatArray(v.size) { v[it] / norm }
    }
}
