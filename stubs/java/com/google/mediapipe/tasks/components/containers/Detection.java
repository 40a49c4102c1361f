// Stand-in for MediaPipe Tasks (not served): one detected object, its box.
package com.google.mediapipe.tasks.components.containers;

import android.graphics.RectF;

public class Detection
{
   private final RectF mBoundingBox;

   public Detection(RectF boundingBox)
   {
      mBoundingBox = boundingBox;
   }

   public RectF boundingBox()
   {
      return mBoundingBox;
   }
}
