// Stand-in for Google Mobile Vision (needs Play services): a detector that hands the items it
// finds in each frame to its processor. Called members only.
package com.google.android.gms.vision;

import android.util.SparseArray;

public abstract class Detector<T>
{
   public interface Processor<T>
   {
      void receiveDetections(Detections<T> detections);

      void release();
   }

   public static class Detections<T>
   {
      private final SparseArray<T> mItems;

      public Detections(SparseArray<T> items)
      {
         mItems = items;
      }

      public SparseArray<T> getDetectedItems()
      {
         return mItems;
      }
   }

   private Processor<T> mProcessor;

   public abstract SparseArray<T> detect(Frame frame);

   public boolean isOperational()
   {
      return true;
   }

   public boolean setFocus(int id)
   {
      return true;
   }

   public void setProcessor(Processor<T> processor)
   {
      mProcessor = processor;
   }

   /** Detects on the frame and hands what it found to the processor. */
   public void receiveFrame(Frame frame)
   {
      SparseArray<T> items = detect(frame);
      if (mProcessor != null && items != null)
         mProcessor.receiveDetections(new Detections<>(items));
   }

   public void release()
   {
      if (mProcessor != null)
         mProcessor.release();
   }
}
