// Stand-in for Google Mobile Vision (needs Play services): lets its subclass pick the item to
// follow in each frame; that item goes to the tracker.
package com.google.android.gms.vision;

public abstract class FocusingProcessor<T> implements Detector.Processor<T>
{
   private final Detector<T> mDetector;
   private final Tracker<T> mTracker;

   public FocusingProcessor(Detector<T> detector, Tracker<T> tracker)
   {
      mDetector = detector;
      mTracker = tracker;
   }

   /** The id of the item to follow, or -1 for none. */
   public abstract int selectFocus(Detector.Detections<T> detections);

   @Override
   public void receiveDetections(Detector.Detections<T> detections)
   {
      int id = selectFocus(detections);
      if (id != -1 && mDetector.setFocus(id))
         mTracker.onNewItem(id, detections.getDetectedItems().get(id));
   }

   @Override
   public void release()
   {
      mTracker.onDone();
   }
}
