/*
 * detectSpoof crops the frame twice around the face box, runs each crop through its model and
 * softmax, and takes the class with the highest summed probability. Both interpreters are built
 * once at construction with the same options and serve every call.
 */
package br.com.renlavio.ponto.ReconhecimentoFacial.domain.face_detection

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect

import org.tensorflow.lite.Interpreter

import java.nio.ByteBuffer
import java.nio.ByteOrder

import kotlin.math.exp
import kotlin.math.max
import kotlin.math.min

/**
 * Tells a live face from a picture of one (MiniFASNet): two models see the face with more context
 * around it (2.7x and 4x its box), 80x80 each; their softmax scores are added and class 1 is live.
 */
class FaceSpoofDetector(context: Context, useGpu: Boolean = false, useXNNPack: Boolean = false) {

    /**
     * score is the winning class's summed probability halved, i.e. the mean of the two models, in
     * 0..1; timeMillis covers both crops and both runs.
     */
    data class FaceSpoofResult(val isSpoof: Boolean, val score: Float, val timeMillis: Long)

    private val scale1 = 2.7f
    private val scale2 = 4.0f
    private val inputSize = 80
    private val firstModel: Interpreter
    private val secondModel: Interpreter

    init {
        val options = Interpreter.Options().setUseXNNPACK(useXNNPack)
        firstModel = Interpreter(load(context, "spoof_model_scale_2_7.tflite"), options)
        secondModel = Interpreter(load(context, "spoof_model_scale_4_0.tflite"), options)
    }

    private fun load(context: Context, name: String): ByteBuffer {
        val bytes = context.assets.open(name).use { it.readBytes() }
        // Direct, native-order buffer, rewound after the put so the Interpreter reads from the
        // start.
        return ByteBuffer.allocateDirect(bytes.size).order(ByteOrder.nativeOrder()).put(bytes).apply { rewind() }
    }

    fun detectSpoof(frameImage: Bitmap, faceRect: Rect): FaceSpoofResult {
        val inicio = System.currentTimeMillis()
        val out1 = run(firstModel, crop(frameImage, faceRect, scale1))
        val out2 = run(secondModel, crop(frameImage, faceRect, scale2))
        // Example: out1 (0.1, 0.8, 0.1) and out2 (0.3, 0.5, 0.2) sum to (0.4, 1.3, 0.3), giving
        // label 1 (live) with score 0.65.
        val soma = FloatArray(3) { out1[it] + out2[it] }
        val label = soma.indices.maxByOrNull { soma[it] } ?: 1
        return FaceSpoofResult(label != 1, soma[label] / 2f, System.currentTimeMillis() - inicio)
    }

    private fun run(model: Interpreter, face: Bitmap): FloatArray {
        val pixels = IntArray(inputSize * inputSize)
        face.getPixels(pixels, 0, inputSize, 0, 0, inputSize, inputSize)
        // BGR, 0..255, as the model was trained
        val input = arrayOf(Array(inputSize) { y -> Array(inputSize) { x ->
            val p = pixels[y * inputSize + x]
            floatArrayOf((p and 0xFF).toFloat(), ((p shr 8) and 0xFF).toFloat(), ((p shr 16) and 0xFF).toFloat())
        } })
        val output = Array(1) { FloatArray(3) }
        model.run(input, output)
        return softmax(output[0])
    }

    /** The face's box grown by the scale around its centre, kept inside the picture, at 80x80. */
    private fun crop(frame: Bitmap, rect: Rect, scale: Float): Bitmap {
        // Square side: a 100x120 box at scale 2.7 gives 324. At scale 4, a 200-pixel box in a
        // 720x1280 frame would give 800, which is capped to 720.
        val lado = min(max(rect.width(), rect.height()) * scale, min(frame.width, frame.height).toFloat()).toInt()
        val cx = rect.centerX()
        val cy = rect.centerY()
        // Slides the square back inside the frame, e.g. a centre x of 50 with side 324 would start
        // at -112 and is clamped to 0.
        val left = min(max(cx - lado / 2, 0), frame.width - lado)
        val top = min(max(cy - lado / 2, 0), frame.height - lado)
        return Bitmap.createScaledBitmap(Bitmap.createBitmap(frame, left, top, lado, lado), inputSize, inputSize, true)
    }

    private fun softmax(v: FloatArray): FloatArray {
        // Subtracting the maximum keeps exp from overflowing on large outputs without changing the
        // result.
        val maximo = v.maxOrNull() ?: 0f
        val e = v.map { exp((it - maximo).toDouble()).toFloat() }
        val s = e.sum()
        return FloatArray(v.size) { e[it] / s }
    }
}
