// Stand-in for MediaPipe's image container (not served): the bitmap it wraps.
package com.google.mediapipe.framework.image;

import android.graphics.Bitmap;

public class MPImage
{
   final Bitmap mBitmap;

   MPImage(Bitmap bitmap)
   {
      mBitmap = bitmap;
   }
}
