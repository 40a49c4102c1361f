/*
 * Drives one android.hardware.Camera for a detector. The nested Builder writes facing, requested
 * preview size, frame rate and focus mode straight into a private instance. start picks the camera
 * with getIdCamera, swaps the requested size for the nearest supported one and applies the
 * parameters. It then installs a preview callback that turns each buffer into a vision Frame for
 * the detector. stop frees the camera so a later start can open it again, and release also
 * releases the detector.
 */
package melbeTec.barcodereader.ui.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Drives the device camera (android.hardware.Camera) and hands each preview frame (NV21) to the
 * detector.
 */
@SuppressWarnings("deprecation")
public class CameraSource
{
   public static final int CAMERA_FACING_BACK = Camera.CameraInfo.CAMERA_FACING_BACK;
   public static final int CAMERA_FACING_FRONT = Camera.CameraInfo.CAMERA_FACING_FRONT;

   private final Detector<?> mDetector;
   private int mFacing = CAMERA_FACING_BACK;
   /**
    * The Builder sets the requested size, and start replaces it with the chosen supported size.
    * The preview callback reads these fields as the frame's width and height, so they must equal
    * the size given to setPreviewSize.
    */
   private int mWidth = 1024;
   private int mHeight = 768;
   private float mFps = 30f;
   private String mFocusMode;
   private String mFlashMode;
   /**
    * Non-null between start and stop; start returns early while it is set.
    */
   private Camera mCamera;
   private int mRotation;

   private CameraSource(Detector<?> detector)
   {
      mDetector = detector;
   }

   /** The id of the device's (last) camera facing that way; 0 when there is none. */
   public static int getIdCamera(int facing)
   {
      // Keeps the last match and stays 0 when nothing matches: cameras [back, front, back] asked
      // for back give 2.
      int id = 0;
      Camera.CameraInfo info = new Camera.CameraInfo();
      for (int i = 0; i < Camera.getNumberOfCameras(); i++)
      {
         Camera.getCameraInfo(i, info);
         if (info.facing == facing)
            id = i;
      }
      return id;
   }

   /** Opens the camera and shows its preview on the surface; frames go to the detector. */
   @SuppressLint("MissingPermission")
   public CameraSource start(SurfaceHolder holder) throws IOException
   {
      if (mCamera != null)
         return this;
      int id = getIdCamera(mFacing);
      mCamera = Camera.open(id);
      Camera.CameraInfo info = new Camera.CameraInfo();
      Camera.getCameraInfo(id, info);
      // Sensor orientation in quarter turns, the form the Frame rotation takes: 270 degrees gives
      // 3.
      mRotation = info.orientation / 90;

      Camera.Parameters parametros = mCamera.getParameters();
      Camera.Size tamanho = melhorTamanho(parametros.getSupportedPreviewSizes());
      if (tamanho != null)
      {
         mWidth = tamanho.width;
         mHeight = tamanho.height;
      }
      parametros.setPreviewSize(mWidth, mHeight);
      parametros.setPreviewFormat(ImageFormat.NV21);
      parametros.setPreviewFrameRate((int) mFps);
      // The focus mode is applied only when the camera lists it; the flash mode below is set
      // without that check.
      if (mFocusMode != null && parametros.getSupportedFocusModes() != null && parametros.getSupportedFocusModes().contains(mFocusMode))
         parametros.setFocusMode(mFocusMode);
      if (mFlashMode != null)
         parametros.setFlashMode(mFlashMode);
      mCamera.setParameters(parametros);

      // Runs for every preview buffer; ByteBuffer.wrap shares the array rather than copying it,
      // and mWidth, mHeight and mRotation describe it.
      mCamera.setPreviewCallback((data, camera) ->
      {
         Frame frame = new Frame.Builder()
               .setImageData(ByteBuffer.wrap(data), mWidth, mHeight, ImageFormat.NV21)
               .setRotation(mRotation)
               .build();
         mDetector.receiveFrame(frame);
      });
      if (holder != null)
         mCamera.setPreviewDisplay(holder);
      mCamera.startPreview();
      return this;
   }

   /**
    * Chooses the nearest supported size by summed width and height distance, with earlier entries
    * winning ties. For 1024x768, 1280x720 scores 304 and 800x600 scores 392, so 1280x720 wins. A
    * null list gives null, and the requested size is kept.
    */
   private Camera.Size melhorTamanho(List<Camera.Size> tamanhos)
   {
      Camera.Size melhor = null;
      if (tamanhos == null)
         return null;
      for (Camera.Size s : tamanhos)
         if (melhor == null || Math.abs(s.width - mWidth) + Math.abs(s.height - mHeight) < Math.abs(melhor.width - mWidth) + Math.abs(melhor.height - mHeight))
            melhor = s;
      return melhor;
   }

   public void stop()
   {
      if (mCamera != null)
      {
         // The callback is cleared before stopping and releasing, so no frame reaches the detector
         // afterwards. mCamera is nulled so that a later start reopens the camera.
         mCamera.setPreviewCallback(null);
         mCamera.stopPreview();
         mCamera.release();
         mCamera = null;
      }
   }

   public void release()
   {
      stop();
      mDetector.release();
   }

   public void setFlashMode(String flashMode)
   {
      mFlashMode = flashMode;
      // Stored for the next start and, when the camera is open, applied at once.
      if (mCamera != null)
      {
         Camera.Parameters parametros = mCamera.getParameters();
         parametros.setFlashMode(flashMode);
         mCamera.setParameters(parametros);
      }
   }

   public static class Builder
   {
      private final CameraSource mSource;

      public Builder(Context context, Detector<?> detector)
      {
         mSource = new CameraSource(detector);
      }

      public Builder setFacing(int facing)
      {
         mSource.mFacing = facing;
         return this;
      }

      public Builder setRequestedPreviewSize(int width, int height)
      {
         mSource.mWidth = width;
         mSource.mHeight = height;
         return this;
      }

      public Builder setRequestedFps(float fps)
      {
         mSource.mFps = fps;
         return this;
      }

      public Builder setFocusMode(String focusMode)
      {
         mSource.mFocusMode = focusMode;
         return this;
      }

      public CameraSource build()
      {
         return mSource;
      }
   }
}
