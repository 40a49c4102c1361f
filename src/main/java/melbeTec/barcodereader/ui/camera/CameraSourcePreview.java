/*
 * Hosts one SurfaceView sized to the whole view and tracks, through the SurfaceHolder callbacks,
 * whether its surface exists. start hands the holder to the camera source only when the surface
 * already exists, and null otherwise; stop and release forward to the source. The capture region
 * fields are only stored and returned here, and they default to the whole view, 0 to 1 on each
 * axis.
 */
package melbeTec.barcodereader.ui.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.IOException;

/**
 * Shows the camera source's preview, and keeps the capture region (X1..Y2, fractions of the view)
 * that the screens crop the frames to.
 */
public class CameraSourcePreview extends ViewGroup implements SurfaceHolder.Callback
{
   private final SurfaceView mSurfaceView;
   private CameraSource mCameraSource;
   private boolean mSurfaceAvailable = false;
   private float mX1 = 0f, mX2 = 1f, mY1 = 0f, mY2 = 1f;

   public CameraSourcePreview(Context context, AttributeSet attrs)
   {
      super(context, attrs);
      mSurfaceView = new SurfaceView(context);
      mSurfaceView.getHolder().addCallback(this);
      addView(mSurfaceView);
   }

   /**
    * A surface created after this call is not attached, since surfaceCreated only sets the flag.
    */
   public void start(CameraSource cameraSource) throws IOException
   {
      mCameraSource = cameraSource;
      // frames reach the detector whether the surface is up yet or not
      mCameraSource.start(mSurfaceAvailable ? mSurfaceView.getHolder() : null);
   }

   public void stop()
   {
      if (mCameraSource != null)
         mCameraSource.stop();
   }

   public void release()
   {
      if (mCameraSource != null)
      {
         mCameraSource.release();
         // Dropped so that a later stop or release does nothing.
         mCameraSource = null;
      }
   }

   @Override
   public void surfaceCreated(SurfaceHolder holder)
   {
      mSurfaceAvailable = true;
   }

   @Override
   public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
   {
   }

   @Override
   public void surfaceDestroyed(SurfaceHolder holder)
   {
      mSurfaceAvailable = false;
   }

   @Override
   protected void onLayout(boolean changed, int left, int top, int right, int bottom)
   {
      // The surface fills this view's full bounds, in its own coordinates.
      mSurfaceView.layout(0, 0, right - left, bottom - top);
   }

   public float getX1() { return mX1; }
   public void setX1(float x1) { mX1 = x1; }
   public float getX2() { return mX2; }
   public void setX2(float x2) { mX2 = x2; }
   public float getY1() { return mY1; }
   public void setY1(float y1) { mY1 = y1; }
   public float getY2() { return mY2; }
   public void setY2(float y2) { mY2 = y2; }
}
