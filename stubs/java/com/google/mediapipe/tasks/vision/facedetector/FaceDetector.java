// Stand-in for MediaPipe's face detector (not served; its model cannot run here): called members
// only. It finds the face from the pixels: the region whose colour stands out from the picture's
// border (the background), when it is large enough to be a face.
package com.google.mediapipe.tasks.vision.facedetector;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;

import com.google.mediapipe.framework.image.BitmapExtractor;
import com.google.mediapipe.framework.image.MPImage;
import com.google.mediapipe.tasks.components.containers.Detection;
import com.google.mediapipe.tasks.core.BaseOptions;
import com.google.mediapipe.tasks.vision.core.RunningMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FaceDetector implements AutoCloseable
{
   public static class FaceDetectorOptions
   {
      public static Builder builder()
      {
         return new Builder();
      }

      public static class Builder
      {
         public Builder setBaseOptions(BaseOptions baseOptions)
         {
            return this;
         }

         public Builder setRunningMode(RunningMode runningMode)
         {
            return this;
         }

         public FaceDetectorOptions build()
         {
            return new FaceDetectorOptions();
         }
      }
   }

   /**
    * The context and options are ignored and no model file is read, so a wrong or missing model
    * asset path raises no error here, unlike MediaPipe, which fails when it cannot load the model.
    */
   public static FaceDetector createFromOptions(Context context, FaceDetectorOptions options)
   {
      return new FaceDetector();
   }

   public FaceDetectorResult detect(MPImage image)
   {
      Bitmap bitmap = BitmapExtractor.extract(image);
      int w = bitmap.getWidth(), h = bitmap.getHeight();
      int[] px = new int[w * h];
      bitmap.getPixels(px, 0, w, 0, 0, w, h);

      // background: the median colour of the border
      int[] borda = new int[2 * (w + h)];
      int n = 0;
      for (int x = 0; x < w; x++)
      {
         borda[n++] = px[x];
         borda[n++] = px[(h - 1) * w + x];
      }
      for (int y = 0; y < h; y++)
      {
         borda[n++] = px[y * w];
         borda[n++] = px[y * w + w - 1];
      }
      int fundo = Color.rgb(mediana(borda, n, 16), mediana(borda, n, 8), mediana(borda, n, 0));

      int minX = w, minY = h, maxX = -1, maxY = -1, pontos = 0;
      for (int y = 0; y < h; y++)
         for (int x = 0; x < w; x++)
            if (distancia(px[y * w + x], fundo) > 60)
            {
               pontos++;
               minX = Math.min(minX, x);
               maxX = Math.max(maxX, x);
               minY = Math.min(minY, y);
               maxY = Math.max(maxY, y);
            }

      List<Detection> faces = new ArrayList<>();
      // At most one box comes back, unlike MediaPipe, which reports each face it finds; two faces
      // that both stand out from the background give one box spanning both.
      if (pontos > w * h / 50)
         faces.add(new Detection(new RectF(minX, minY, maxX + 1, maxY + 1)));
      return new FaceDetectorResult(faces);
   }

   private static int mediana(int[] cores, int n, int deslocamento)
   {
      int[] canal = new int[n];
      for (int i = 0; i < n; i++)
         canal[i] = (cores[i] >> deslocamento) & 0xFF;
      Arrays.sort(canal);
      return canal[n / 2];
   }

   private static int distancia(int a, int b)
   {
      return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b)) + Math.abs(Color.blue(a) - Color.blue(b));
   }

   @Override
   public void close()
   {
   }
}
