/*
 * Draws face boxes and labels on a transparent SurfaceView stacked over the camera preview.
 * updatePredictions stores the latest list from ReconhecimentoFacialFragment and redraws at once
 * on the calling thread. It locks the canvas, clears it and draws each box, red when the
 * prediction is a spoof and green otherwise, with the label above it. The surface callbacks do
 * nothing, so nothing is redrawn until the next update.
 */
package br.com.renlavio.ponto.ReconhecimentoFacial

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView

/** Draws the face boxes of the last frame over the camera preview, with the person's name. */
class BoundingBoxOverlay(context: Context, attrs: AttributeSet?) : SurfaceView(context, attrs), SurfaceHolder.Callback {

    private var predictions: List<ReconhecimentoFacialFragment.Prediction> = emptyList()

    private val boxPaint = Paint().apply {
        style = Paint.Style.STROKE
        strokeWidth = 6f
    }
    private val textPaint = Paint().apply {
        color = Color.WHITE
        textSize = 40f
    }

    init {
        holder.addCallback(this)
        // A translucent format lets the preview underneath show through the cleared areas.
        holder.setFormat(android.graphics.PixelFormat.TRANSLUCENT)
    }

    fun updatePredictions(newPredictions: List<ReconhecimentoFacialFragment.Prediction>) {
        predictions = newPredictions
        // When the surface is not ready, lockCanvas returns null and this frame is skipped, though
        // the list is still kept.
        val canvas = holder.lockCanvas() ?: return
        try {
            drawPredictions(canvas)
        } finally {
            // Unlocking in finally posts the canvas even if drawing throws, so later updates can
            // lock it again.
            holder.unlockCanvasAndPost(canvas)
        }
    }

    private fun drawPredictions(canvas: Canvas) {
        // Clearing first removes the previous frame's boxes; an empty list leaves the overlay
        // blank.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        for (p in predictions) {
            // green for a live face, red for a spoof
            boxPaint.color = if (p.spoof) Color.RED else Color.GREEN
            canvas.drawRoundRect(p.bbox, 16f, 16f, boxPaint)
            // The label sits 8 pixels above the box, so a box at the top edge puts its label
            // off-screen.
            canvas.drawText(p.label, p.bbox.left, p.bbox.top - 8f, textPaint)
        }
    }

    override fun surfaceCreated(holder: SurfaceHolder) {}

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

    override fun surfaceDestroyed(holder: SurfaceHolder) {}
}
