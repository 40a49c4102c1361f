/*
 * Watches front-camera frames on one background thread and reports, per frame, whether a face was
 * found. startCamera gets the camera provider asynchronously, then on the main thread binds an
 * analysis-only use case to the lifecycle owner. Each frame is copied into a bitmap, turned
 * upright and passed to MediapipeFaceDetector, and the yes/no result is posted back to the main
 * thread. stopCamera shuts the analysis executor down and unbinds the camera; a later startCamera
 * replaces the shut-down executor, so stop and start may alternate.
 */
package br.com.renlavio.ponto.ReconhecimentoFacial

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.util.Log

import androidx.camera.core.AspectRatio
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

import br.com.renlavio.ponto.ReconhecimentoFacial.domain.face_detection.MediapipeFaceDetector

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Watches the camera (analysis only, no preview) while the keypad is shown and reports, on the
 * main thread and only while the owner is still started, whether a frame holds a face: the screen
 * then switches to face recognition.
 */
class FaceDetectionManager(
    private val context: Context,
    private val lifecycleOwner: LifecycleOwner,
    private val onFaceDetected: (Boolean) -> Unit
) {
    private val detector = MediapipeFaceDetector(context)
    /**
     * A var because startCamera swaps in a fresh executor once stopCamera has shut this one down.
     */
    private var cameraExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    private var cameraProvider: ProcessCameraProvider? = null

    fun startCamera() {
        // A shut-down executor accepts no new tasks, so without this a restart after stopCamera
        // would analyse nothing.
        if (cameraExecutor.isShutdown) cameraExecutor = Executors.newSingleThreadExecutor()
        val future = ProcessCameraProvider.getInstance(context)
        future.addListener({
            try {
                val provider = future.get()
                cameraProvider = provider
                val analysis = ImageAnalysis.Builder()
                    .setTargetAspectRatio(AspectRatio.RATIO_16_9)
                    .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                    .setOutputImageFormat(ImageAnalysis.OUTPUT_IMAGE_FORMAT_RGBA_8888)
                    .build()
                // With KEEP_ONLY_LATEST, frames that arrive while detection runs are dropped and
                // only the newest waits.
                analysis.setAnalyzer(cameraExecutor) { image ->
                    val frame = Bitmap.createBitmap(image.width, image.height, Bitmap.Config.ARGB_8888)
                    // The RGBA_8888 output format gives a single plane whose bytes are copied
                    // straight into the ARGB_8888 bitmap.
                    frame.copyPixelsFromBuffer(image.planes[0].buffer)
                    val rotacao = image.imageInfo.rotationDegrees.toFloat()
                    // The frame is closed as soon as its pixels are copied, before the slow
                    // detection, so CameraX can deliver the next one.
                    image.close()
                    // Turns the sensor-oriented frame upright, e.g. a 1280x720 frame with
                    // rotationDegrees 90 becomes 720x1280 before detection.
                    val rotated = Bitmap.createBitmap(frame, 0, 0, frame.width, frame.height, Matrix().apply { postRotate(rotacao) }, false)
                    val temRosto = detector.getAllCroppedFaces(rotated).isNotEmpty()
                    ContextCompat.getMainExecutor(context).execute {
                        // The state is checked when the result is delivered, because the owner may
                        // have stopped after the frame was captured.
                        if (lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) onFaceDetected(temRosto)
                    }
                }
                // Drops anything bound by an earlier call, so repeated starts keep a single
                // analysis bound.
                provider.unbindAll()
                provider.bindToLifecycle(lifecycleOwner, CameraSelector.DEFAULT_FRONT_CAMERA, analysis)
            } catch (e: Exception) {
                // Failures are only logged; onFaceDetected is not called.
                Log.e("FaceDetectionManager", "Erro ao iniciar a câmera", e)
            }
        }, ContextCompat.getMainExecutor(context))
    }

    /** Unbinds the camera; onStopped runs on the main thread afterwards. */
    fun stopCamera(onStopped: (() -> Unit)?) {
        // An analysis already running may still post a result; the STARTED check at delivery
        // filters it.
        cameraExecutor.shutdown()
        ContextCompat.getMainExecutor(context).execute {
            try {
                // Null when startCamera never obtained a provider, in which case there is nothing
                // to unbind.
                cameraProvider?.unbindAll()
            } catch (e: Exception) {
                Log.e("FaceDetectionManager", "Erro ao parar a câmera", e)
            }
            onStopped?.invoke()
        }
    }
}
