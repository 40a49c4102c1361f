// Stand-in for Google Play services (not on these machines): the vision stand-in needs no Play
// services, so they always count as available. Called members only.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GoogleApiAvailability
{
   private static final GoogleApiAvailability sInstance = new GoogleApiAvailability();

   public static GoogleApiAvailability getInstance()
   {
      return sInstance;
   }

   public int isGooglePlayServicesAvailable(Context context)
   {
      return ConnectionResult.SUCCESS;
   }

   public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode)
   {
      return new AlertDialog.Builder(activity).setMessage("Google Play services: " + errorCode).create();
   }
}
