/*
 * Takes one selfie from the front camera's live preview rather than through a still capture. The
 * camera is opened in onResume and released in onPause, and its preview callback keeps overwriting
 * mQuadro with the latest NV21 frame. The surface callbacks track the preview surface in
 * mSuperficie. When the button is pressed, tirarFoto encodes the last frame as JPEG in the cache
 * directory, returns its absolute path as file_absolute_path with RESULT_OK, and finishes.
 */
package br.com.renlavio.ponto.Camera2;

import android.content.Intent;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.renlavio.ponto.R;

import melbeTec.barcodereader.ui.camera.CameraSource;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Takes one photo (the selfie of a punch) with the front camera: the preview frame shown when the
 * button is pressed, saved as JPEG; answers the file's path as file_absolute_path.
 */
@SuppressWarnings("deprecation")
public class CameraActivity extends AppCompatActivity implements SurfaceHolder.Callback
{
   public static final String FILE_ABSOLUTE_PATH = "file_absolute_path";

   private Camera mCamera;
   /**
    * Holds only the most recent preview frame; each callback replaces it, so the photo is whatever
    * frame came last before the press.
    */
   private byte[] mQuadro;
   /**
    * Non-null only between surfaceCreated and surfaceDestroyed.
    */
   private SurfaceHolder mSuperficie;

   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_camera);
      ((SurfaceView) findViewById(R.id.Camera_Preview)).getHolder().addCallback(this);
      findViewById(R.id.Camera_BtnFoto).setOnClickListener(v -> tirarFoto());
   }

   @Override
   protected void onResume()
   {
      super.onResume();
      try
      {
         // If opening fails, mCamera stays null and pressing the button does nothing.
         mCamera = Camera.open(CameraSource.getIdCamera(CameraSource.CAMERA_FACING_FRONT));
         mCamera.setPreviewCallback((data, camera) -> mQuadro = data);
         // The preview is attached to the surface only when the surface already exists at resume
         // time; surfaceCreated just records the holder.
         if (mSuperficie != null)
            mCamera.setPreviewDisplay(mSuperficie);
         mCamera.startPreview();
      }
      catch (Exception e)
      {
         Log.e("CameraActivity", "Erro ao iniciar a câmera", e);
      }
   }

   @Override
   protected void onPause()
   {
      super.onPause();
      if (mCamera != null)
      {
         // The callback is cleared before release so no frame is delivered to a released camera,
         // and mCamera is nulled so tirarFoto ignores presses.
         mCamera.setPreviewCallback(null);
         mCamera.stopPreview();
         mCamera.release();
         mCamera = null;
      }
   }

   private void tirarFoto()
   {
      // Pressing before the first preview frame arrives is ignored.
      if (mCamera == null || mQuadro == null)
         return;
      // The frame buffer's layout depends on the preview size, so width and height are read from
      // the open camera's current parameters.
      Camera.Size tamanho = mCamera.getParameters().getPreviewSize();
      // The millisecond timestamp keeps each photo's name distinct in the cache directory.
      File foto = new File(getCacheDir(), "selfie_" + System.currentTimeMillis() + ".jpg");
      try (FileOutputStream saida = new FileOutputStream(foto))
      {
         // Encodes the whole frame at JPEG quality 90; NV21 is the legacy camera's default preview
         // format.
         new YuvImage(mQuadro, ImageFormat.NV21, tamanho.width, tamanho.height, null)
               .compressToJpeg(new Rect(0, 0, tamanho.width, tamanho.height), 90, saida);
      }
      catch (Exception e)
      {
         Log.e("CameraActivity", "Erro ao tirar a foto", e);
         // On failure the activity stays open with no result, so the user can try again.
         return;
      }
      Intent result = new Intent();
      result.putExtra(FILE_ABSOLUTE_PATH, foto.getAbsolutePath());
      setResult(RESULT_OK, result);
      finish();
   }

   @Override
   public void surfaceCreated(SurfaceHolder holder)
   {
      mSuperficie = holder;
   }

   @Override
   public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
   {
   }

   @Override
   public void surfaceDestroyed(SurfaceHolder holder)
   {
      mSuperficie = null;
   }
}
