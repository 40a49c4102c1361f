package futura.android.util.br;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * Identification of this device.
 */
public class InfoUtility
{
   private final Context mContext;

   public InfoUtility(Context context)
   {
      mContext = context;
   }

   /** The device's Android id. */
   public String getDeviceID()
   {
      return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
   }

   /** The hardware serial where the system tells it, else the Android id. */
   @SuppressWarnings("deprecation")
   public String getDeviceSerieNumber()
   {
      String serial = Build.SERIAL;
      return (serial == null || serial.isEmpty() || serial.equalsIgnoreCase(Build.UNKNOWN)) ? getDeviceID() : serial;
   }
}
