/*
 * Reads the device's last known location once, in the constructor, trying GPS first and then the
 * network provider. Nothing is requested or updated afterwards, so the getters only report that
 * stored fix. canGetLocation tells whether there is one, and showSettingsAlert offers the location
 * settings when there is not.
 */
package br.com.renlavio.ponto.Funcoes;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import br.com.renlavio.ponto.R;

/**
 * The device's last known location (GPS, else network), for the punch.
 */
public class GPSTracker
{
   private final Context mContext;
   private Location mLocation;

   public GPSTracker(Context context)
   {
      mContext = context;
      LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
      // Without the location service or fine-location permission, mLocation stays null and
      // canGetLocation returns false.
      if (manager == null || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
         return;
      // The network provider is asked only if GPS gave no fix; a disabled GPS or a null GPS fix
      // falls through to it.
      for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER})
         if (mLocation == null && manager.isProviderEnabled(provider))
            mLocation = manager.getLastKnownLocation(provider);
   }

   public boolean canGetLocation()
   {
      return mLocation != null;
   }

   public double getLatitude()
   {
      // Returns 0 when there is no fix, which is also a valid coordinate, so callers must check
      // canGetLocation first.
      return mLocation == null ? 0 : mLocation.getLatitude();
   }

   public double getLongitude()
   {
      return mLocation == null ? 0 : mLocation.getLongitude();
   }

   /** Asks the user to turn the location on, with a way to its settings. */
   public void showSettingsAlert()
   {
      // Showing a dialog needs an Activity context, so the tracker must be built with one for this
      // to work.
      new AlertDialog.Builder(mContext)
            .setTitle(R.string.gps_titulo)
            .setMessage(R.string.gps_mensagem)
            .setPositiveButton(R.string.gps_configuracoes, (dialog, which) ->
                  mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
            .setNegativeButton(android.R.string.cancel, null)
            .show();
   }
}
