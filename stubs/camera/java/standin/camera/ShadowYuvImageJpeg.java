// Stand-in for the device's JPEG encoding of a camera frame (Robolectric leaves it out), used by the
// selfie step's android.hardware.Camera frames.
package standin.camera;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.OutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * The device's JPEG encoding of a camera frame, which Robolectric leaves out: the NV21 frame's
 * luminance inside the rectangle, as a grey JPEG.
 */
@Implements(YuvImage.class)
public class ShadowYuvImageJpeg
{
   @RealObject
   private YuvImage mImagem;

   @Implementation
   protected boolean compressToJpeg(Rect rect, int quality, OutputStream stream)
   {
      byte[] yuv = mImagem.getYuvData();
      Bitmap bitmap = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
      for (int y = 0; y < rect.height(); y++)
         for (int x = 0; x < rect.width(); x++)
         {
            int luz = yuv[(rect.top + y) * mImagem.getWidth() + rect.left + x] & 0xFF;
            bitmap.setPixel(x, y, Color.rgb(luz, luz, luz));
         }
      return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
   }
}
