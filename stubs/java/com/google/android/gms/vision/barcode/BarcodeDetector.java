// Stand-in for Google Mobile Vision's barcode detector (needs Play services): the decoding is
// handed to zxing core. Called members only.
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

/**
 * Each frame yields at most one code, always stored under key 0, unlike Mobile Vision, whose
 * barcode detector can report several codes in one frame, each under its own id.
 */
public class BarcodeDetector extends Detector<Barcode>
{
   private final int mFormatos;

   private BarcodeDetector(int formatos)
   {
      mFormatos = formatos;
   }

   @Override
   public SparseArray<Barcode> detect(Frame frame)
   {
      SparseArray<Barcode> result = new SparseArray<>();
      LuminanceSource fonte;
      Bitmap bitmap = frame.getBitmap();
      if (bitmap != null)
      {
         int[] px = new int[bitmap.getWidth() * bitmap.getHeight()];
         bitmap.getPixels(px, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
         fonte = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), px);
      }
      else
      {
         int w = frame.getMetadata().getWidth(), h = frame.getMetadata().getHeight();
         fonte = new PlanarYUVLuminanceSource(frame.getGrayscaleImageData().array(), w, h, 0, 0, w, h, false);
      }
      Map<DecodeHintType, Object> dicas = new EnumMap<>(DecodeHintType.class);
      dicas.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
      try
      {
         Result lido = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(fonte)), dicas);
         int formato = formato(lido.getBarcodeFormat());
         if (mFormatos == Barcode.ALL_FORMATS || (mFormatos & formato) != 0)
            result.put(0, new Barcode(lido.getText(), formato));
      }
      catch (Exception semCodigo)
      {
         // nothing readable in this frame
      }
      return result;
   }

   /** Mobile Vision's format bit of the zxing format (0: one it does not name). */
   private static int formato(BarcodeFormat formato)
   {
      switch (formato)
      {
         case CODE_128: return 1;
         case CODE_39: return 2;
         case CODE_93: return 4;
         case CODABAR: return 8;
         case DATA_MATRIX: return 16;
         case EAN_13: return 32;
         case EAN_8: return 64;
         case ITF: return 128;
         case QR_CODE: return Barcode.QR_CODE;
         case UPC_A: return 512;
         case UPC_E: return 1024;
         case PDF_417: return 2048;
         case AZTEC: return 4096;
         default: return 0;
      }
   }

   public static class Builder
   {
      private int mFormatos = Barcode.ALL_FORMATS;

      public Builder(Context context)
      {
      }

      public Builder setBarcodeFormats(int formatos)
      {
         mFormatos = formatos;
         return this;
      }

      public BarcodeDetector build()
      {
         return new BarcodeDetector(mFormatos);
      }
   }
}
