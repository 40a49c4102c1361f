/*
 * Wraps a MediaPipe FaceDetector built in IMAGE mode from a bundled model. getAllCroppedFaces runs
 * it synchronously on one bitmap, turns each detection's box into an integer Rect, keeps only
 * boxes lying fully inside the bitmap, and cuts a sub-bitmap for each.
 */
package br.com.renlavio.ponto.ReconhecimentoFacial.domain.face_detection

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect

import com.google.mediapipe.framework.image.BitmapImageBuilder
import com.google.mediapipe.tasks.core.BaseOptions
import com.google.mediapipe.tasks.vision.core.RunningMode
import com.google.mediapipe.tasks.vision.facedetector.FaceDetector

/** Finds the faces of a picture (MediaPipe's BlazeFace) and crops them. */
class MediapipeFaceDetector(context: Context) {

    private val modelName = "blaze_face_short_range.tflite"

    private val faceDetector: FaceDetector = FaceDetector.createFromOptions(
        context,
        FaceDetector.FaceDetectorOptions.builder()
            .setBaseOptions(BaseOptions.builder().setModelAssetPath(modelName).build())
            .setRunningMode(RunningMode.IMAGE)
            .build()
    )

    /** Each face's crop and its box in the picture; boxes that leave the picture are dropped. */
    fun getAllCroppedFaces(frameBitmap: Bitmap): List<Pair<Bitmap, Rect>> =
        faceDetector.detect(BitmapImageBuilder(frameBitmap).build())
            .detections()
            .map { detection ->
                val box = detection.boundingBox()
                // toInt truncates toward zero, so a left edge of -0.7 becomes 0 and passes
                // validation.
                Rect(box.left.toInt(), box.top.toInt(), box.right.toInt(), box.bottom.toInt())
            }
            .filter { validateRect(frameBitmap, it) }
            .map { rect -> Pair(Bitmap.createBitmap(frameBitmap, rect.left, rect.top, rect.width(), rect.height()), rect) }

    /**
     * Checking bounds first keeps Bitmap.createBitmap from being asked for a region outside the
     * picture.
     */
    private fun validateRect(bitmap: Bitmap, rect: Rect): Boolean =
        rect.left >= 0 && rect.top >= 0 && rect.width() > 0 && rect.height() > 0 &&
            rect.right <= bitmap.width && rect.bottom <= bitmap.height
}
