package melbeTec.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;

/**
 * Helpers of the sales library's screens.
 */
public class GenericUtils
{
   /** Keeps the screen in its current orientation (a running task survives no rotation). */
   public static void lockOrientationChange(Activity pActivity)
   {
      pActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
   }

   public static void unlockOrientationChange(Activity pActivity)
   {
      pActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
   }
}
