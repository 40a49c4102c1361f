// Stand-in for Google Mobile Vision (needs Play services): follows one focused item.
package com.google.android.gms.vision;

public class Tracker<T>
{
   public void onNewItem(int id, T item)
   {
   }

   public void onUpdate(Detector.Detections<T> detections, T item)
   {
   }

   public void onDone()
   {
   }
}
