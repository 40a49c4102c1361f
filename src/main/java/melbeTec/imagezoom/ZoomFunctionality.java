/*
 * Pinch-zooms an ImageView. The ScaleGestureDetector feeds each scale step to onScale, which
 * clamps the running zoom to between 1 and mMaxZoom. It then post-scales the shared matrix by the
 * ratio of new to old zoom around the fingers' focus, and applies the matrix in MATRIX scale type.
 */
package melbeTec.imagezoom;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image that pinch zooms from its fitted size up to the maximum zoom (setMaxZoom), around the
 * fingers' focus.
 */
public class ZoomFunctionality extends AppCompatImageView
{
   private final ScaleGestureDetector mDetector;
   private final Matrix mMatriz = new Matrix();
   private float mZoom = 1f;
   private float mMaxZoom = 3f;

   public ZoomFunctionality(Context context, AttributeSet attrs)
   {
      super(context, attrs);
      mDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener()
      {
         @Override
         public boolean onScale(ScaleGestureDetector detector)
         {
            // Clamps the new zoom. From 2.5 with a scale factor of 1.5 and the default max of 3,
            // 3.75 becomes 3, and fator is 3 / 2.5 = 1.2.
            float zoom = Math.max(1f, Math.min(mMaxZoom, mZoom * detector.getScaleFactor()));
            float fator = zoom / mZoom;
            mZoom = zoom;
            if (mZoom == 1f)
               mMatriz.reset();
            else
               mMatriz.postScale(fator, fator, detector.getFocusX(), detector.getFocusY());
            setScaleType(ScaleType.MATRIX);
            setImageMatrix(mMatriz);
            return true;
         }
      });
   }

   public void setMaxZoom(float maxZoom)
   {
      mMaxZoom = maxZoom;
   }

   public float getZoom()
   {
      return mZoom;
   }

   @Override
   public boolean onTouchEvent(MotionEvent event)
   {
      mDetector.onTouchEvent(event);
      // Returning true keeps the view receiving the rest of the gesture.
      return true;
   }
}
