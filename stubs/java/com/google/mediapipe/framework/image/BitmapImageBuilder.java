// Stand-in for MediaPipe's image builder (not served): called members only.
package com.google.mediapipe.framework.image;

import android.graphics.Bitmap;

public class BitmapImageBuilder
{
   private final Bitmap mBitmap;

   public BitmapImageBuilder(Bitmap bitmap)
   {
      mBitmap = bitmap;
   }

   public MPImage build()
   {
      return new MPImage(mBitmap);
   }
}
