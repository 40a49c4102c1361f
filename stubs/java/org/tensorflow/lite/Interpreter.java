// Stand-in for TensorFlow Lite's Interpreter (its native runtime cannot load on a JVM): called
// members only. It does not read the model; it computes from the input pixels what the app's
// models give: a 512-float face embedding (a [1][512] output) or the 3 class scores of the
// anti-spoofing model (a [1][3] output: spoof, real, spoof).
package org.tensorflow.lite;

import java.nio.ByteBuffer;

public class Interpreter implements AutoCloseable
{
   public static class Options
   {
      public Options setNumThreads(int numThreads)
      {
         return this;
      }

      public Options setUseXNNPACK(boolean useXNNPACK)
      {
         return this;
      }
   }

   public Interpreter(ByteBuffer model, Options options)
   {
   }

   /** input: float[1][h][w][3] (pixel values); output: float[1][512] or float[1][3]. */
   public void run(Object input, Object output)
   {
      float[][][] pixels = ((float[][][][]) input)[0];
      float[] out = ((float[][]) output)[0];
      if (out.length == 3)
         spoof(pixels, out);
      else
         embedding(pixels, out);
   }

   /**
    * A grid of the crop's brightness and colour: 16x16 cells, two values each (luma and red-blue),
    * centred, so that the same face gives nearly the same vector and a different one does not.
    */
   private static void embedding(float[][][] pixels, float[] out)
   {
      int h = pixels.length, w = pixels[0].length, lado = (int) Math.sqrt(out.length / 2);
      for (int gy = 0; gy < lado; gy++)
         for (int gx = 0; gx < lado; gx++)
         {
            float luma = 0, croma = 0;
            int n = 0;
            for (int y = gy * h / lado; y < (gy + 1) * h / lado; y++)
               for (int x = gx * w / lado; x < (gx + 1) * w / lado; x++)
               {
                  float[] p = pixels[y][x];
                  luma += 0.299f * p[0] + 0.587f * p[1] + 0.114f * p[2];
                  croma += p[0] - p[2];
                  n++;
               }
            out[2 * (gy * lado + gx)] = luma / Math.max(1, n);
            out[2 * (gy * lado + gx) + 1] = croma / Math.max(1, n);
         }
      float media = 0;
      for (float v : out)
         media += v;
      media /= out.length;
      for (int i = 0; i < out.length; i++)
         out[i] -= media;
   }

   /** A flat picture (no light and shade across the face) scores as spoof, a contrasted one as real. */
   private static void spoof(float[][][] pixels, float[] out)
   {
      double soma = 0, soma2 = 0;
      int n = 0;
      for (float[][] linha : pixels)
         for (float[] p : linha)
         {
            double luma = 0.299 * p[0] + 0.587 * p[1] + 0.114 * p[2];
            soma += luma;
            soma2 += luma * luma;
            n++;
         }
      double media = soma / n;
      double desvio = Math.sqrt(Math.max(0, soma2 / n - media * media));
      double escala = media > 2 ? 255 : 1; // 0..255 or normalised input
      double real = 1 / (1 + Math.exp(-(desvio / escala - 0.05) * 60));
      out[0] = (float) ((1 - real) / 2);
      out[1] = (float) real;
      out[2] = (float) ((1 - real) / 2);
   }

   @Override
   public void close()
   {
   }
}
