// Stand-in for MediaPipe's image access (not served): the bitmap behind an MPImage.
package com.google.mediapipe.framework.image;

import android.graphics.Bitmap;

public class BitmapExtractor
{
   public static Bitmap extract(MPImage image)
   {
      return image.mBitmap;
   }
}
