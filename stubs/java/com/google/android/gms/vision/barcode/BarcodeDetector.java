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
         int formato = lido.getBarcodeFormat() == BarcodeFormat.QR_CODE ? Barcode.QR_CODE : 0;
         if (mFormatos == Barcode.ALL_FORMATS || (mFormatos & formato) != 0)
            result.put(0, new Barcode(lido.getText(), formato));
      }
      catch (Exception semCodigo)
      {
         // nothing readable in this frame
      }
      return result;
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
