// Stand-in for the device's cameras (Robolectric has none, so CameraX finds "no available camera"):
// a Robolectric shadow of CameraX's ProcessCameraProvider that replaces only bindToLifecycle and
// unbindAll. The device has a front and a back lens, held in portrait. While the owner is STARTED,
// the bound ImageAnalysis's analyzer gets, on its executor, one frame at a time of the picture that
// the test sets (mostrar): RGBA_8888 in one plane, turned as the lens's sensor sees it, with the
// rotation that sets it upright again. Preview gets no frames.
package standin.camera;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.Image;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageInfo;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.UseCase;
import androidx.camera.core.impl.TagBundle;
import androidx.camera.core.impl.utils.ExifData;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

@Implements(ProcessCameraProvider.class)
public class ShadowProcessCameraProvider
{
   private static volatile Bitmap sCena;
   private static final List<Thread> sLigadas = new CopyOnWriteArrayList<>();

   /** The picture in front of the cameras, upright; null for none. */
   public static void mostrar(Bitmap cena)
   {
      sCena = cena;
   }

   @Implementation
   protected Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases)
   {
      Integer lente = selector.getLensFacing();
      if (lente == null || (lente != CameraSelector.LENS_FACING_FRONT && lente != CameraSelector.LENS_FACING_BACK))
         throw new IllegalArgumentException("Provided camera selector unable to resolve a camera for the given use case");
      // a portrait device: the front sensor lies at 270 degrees, the back one at 90
      int rotacao = lente == CameraSelector.LENS_FACING_FRONT ? 270 : 90;
      for (UseCase useCase : useCases)
         if (useCase instanceof ImageAnalysis)
         {
            Thread quadros = new Thread(() -> entregar(owner, (ImageAnalysis) useCase, rotacao), "camera-" + lente);
            quadros.setDaemon(true);
            sLigadas.add(quadros);
            quadros.start();
         }
      return null;
   }

   @Implementation
   protected void unbindAll()
   {
      desligar();
   }

   @Resetter
   public static void reset()
   {
      desligar();
      sCena = null;
   }

   private static void desligar()
   {
      for (Thread quadros : sLigadas)
         quadros.interrupt();
      sLigadas.clear();
   }

   /** Hands the analyzer a frame of the picture, the next one once it has closed the last. */
   private static void entregar(LifecycleOwner owner, ImageAnalysis analysis, int rotacao)
   {
      try
      {
         while (sLigadas.contains(Thread.currentThread()))
         {
            Bitmap cena = sCena;
            ImageAnalysis.Analyzer analyzer = ReflectionHelpers.getField(analysis, "mSubscribedAnalyzer");
            Executor executor = ReflectionHelpers.getField(analysis, "mSubscribedAnalyzerExecutor");
            Lifecycle.State estado = owner.getLifecycle().getCurrentState();
            if (estado == Lifecycle.State.DESTROYED)
               break;
            if (cena == null || analyzer == null || !estado.isAtLeast(Lifecycle.State.STARTED))
            {
               Thread.sleep(50);
               continue;
            }
            Quadro quadro = new Quadro(Bitmap.createBitmap(cena, 0, 0, cena.getWidth(), cena.getHeight(), girar(-rotacao), true), rotacao);
            executor.execute(() -> analyzer.analyze(quadro));
            synchronized (quadro)
            {
               while (!quadro.mFechado)
                  quadro.wait();
            }
            Thread.sleep(30);
         }
      }
      catch (InterruptedException | java.util.concurrent.RejectedExecutionException fim)
      {
         // unbound, or the app shut its executor down
      }
   }

   private static Matrix girar(int graus)
   {
      Matrix matrix = new Matrix();
      matrix.postRotate(graus);
      return matrix;
   }

   /** One frame: the sensor's picture in RGBA_8888, one plane of pixel stride 4. */
   private static class Quadro implements ImageProxy, ImageInfo, ImageProxy.PlaneProxy
   {
      private final Bitmap mSensor;
      private final int mRotacao;
      private final ByteBuffer mPixels;
      private boolean mFechado;
      private Rect mCorte;

      Quadro(Bitmap sensor, int rotacao)
      {
         mSensor = sensor;
         mRotacao = rotacao;
         mPixels = ByteBuffer.allocateDirect(sensor.getByteCount());
         sensor.copyPixelsToBuffer(mPixels);
         mPixels.rewind();
         mCorte = new Rect(0, 0, sensor.getWidth(), sensor.getHeight());
      }

      @Override
      public synchronized void close()
      {
         mFechado = true;
         notifyAll();
      }

      @Override
      public Rect getCropRect()
      {
         return mCorte;
      }

      @Override
      public void setCropRect(Rect rect)
      {
         mCorte = rect;
      }

      @Override
      public int getFormat()
      {
         return PixelFormat.RGBA_8888;
      }

      @Override
      public int getHeight()
      {
         return mSensor.getHeight();
      }

      @Override
      public int getWidth()
      {
         return mSensor.getWidth();
      }

      @Override
      public PlaneProxy[] getPlanes()
      {
         return new PlaneProxy[]{this};
      }

      @Override
      public ImageInfo getImageInfo()
      {
         return this;
      }

      @Override
      public Image getImage()
      {
         return new Image()
         {
            @Override
            public int getFormat()
            {
               return Quadro.this.getFormat();
            }

            @Override
            public int getWidth()
            {
               return Quadro.this.getWidth();
            }

            @Override
            public int getHeight()
            {
               return Quadro.this.getHeight();
            }

            @Override
            public long getTimestamp()
            {
               return 0;
            }

            @Override
            public int getTransform()
            {
               return 0;
            }

            @Override
            public int getScalingMode()
            {
               return 0;
            }

            @Override
            public Plane[] getPlanes()
            {
               return new Plane[0];
            }

            @Override
            public void close()
            {
               Quadro.this.close();
            }
         };
      }

      @Override
      public TagBundle getTagBundle()
      {
         return TagBundle.emptyBundle();
      }

      @Override
      public long getTimestamp()
      {
         return 0;
      }

      @Override
      public int getRotationDegrees()
      {
         return mRotacao;
      }

      @Override
      public void populateExifData(ExifData.Builder exifBuilder)
      {
         exifBuilder.setOrientationDegrees(mRotacao);
      }

      @Override
      public int getRowStride()
      {
         return mSensor.getWidth() * 4;
      }

      @Override
      public int getPixelStride()
      {
         return 4;
      }

      @Override
      public ByteBuffer getBuffer()
      {
         mPixels.rewind();
         return mPixels;
      }
   }
}
