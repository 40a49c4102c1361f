package br.com.renlavio.ponto.Camera2;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import br.com.renlavio.ponto.R;

import com.google.common.util.concurrent.ListenableFuture;

import java.io.File;

/**
 * Takes one photo (the selfie of a punch) with the front camera and answers the JPEG's path as
 * file_absolute_path.
 */
public class CameraActivity extends AppCompatActivity
{
   public static final String FILE_ABSOLUTE_PATH = "file_absolute_path";

   private ImageCapture mImageCapture;

   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_camera);
      findViewById(R.id.Camera_BtnFoto).setOnClickListener(v -> tirarFoto());

      ListenableFuture<ProcessCameraProvider> future = ProcessCameraProvider.getInstance(this);
      future.addListener(() ->
      {
         try
         {
            ProcessCameraProvider provider = future.get();
            Preview preview = new Preview.Builder().build();
            preview.setSurfaceProvider(((PreviewView) findViewById(R.id.Camera_Preview)).getSurfaceProvider());
            mImageCapture = new ImageCapture.Builder().build();
            provider.unbindAll();
            provider.bindToLifecycle(this, CameraSelector.DEFAULT_FRONT_CAMERA, preview, mImageCapture);
         }
         catch (Exception e)
         {
            Log.e("CameraActivity", "Erro ao iniciar a câmera", e);
         }
      }, ContextCompat.getMainExecutor(this));
   }

   private void tirarFoto()
   {
      if (mImageCapture == null)
         return;
      final File foto = new File(getCacheDir(), "selfie_" + System.currentTimeMillis() + ".jpg");
      mImageCapture.takePicture(new ImageCapture.OutputFileOptions.Builder(foto).build(), ContextCompat.getMainExecutor(this),
            new ImageCapture.OnImageSavedCallback()
            {
               @Override
               public void onImageSaved(@NonNull ImageCapture.OutputFileResults output)
               {
                  Intent result = new Intent();
                  result.putExtra(FILE_ABSOLUTE_PATH, foto.getAbsolutePath());
                  setResult(RESULT_OK, result);
                  finish();
               }

               @Override
               public void onError(@NonNull ImageCaptureException e)
               {
                  Log.e("CameraActivity", "Erro ao tirar a foto", e);
               }
            });
   }
}
