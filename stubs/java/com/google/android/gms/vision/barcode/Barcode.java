// Stand-in for Google Mobile Vision (needs Play services): one decoded code.
package com.google.android.gms.vision.barcode;

public class Barcode
{
   public static final int ALL_FORMATS = 0;
   public static final int QR_CODE = 256;

   public String rawValue;
   public String displayValue;
   public int format;

   public Barcode(String value, int format)
   {
      rawValue = value;
      displayValue = value;
      this.format = format;
   }
}
