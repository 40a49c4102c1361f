// Joins the code's zxing.ZXingScannerView to the served scanner view of that name
// (me.dm7.barcodescanner:zxing); no artifact has the package zxing.
package zxing;

import android.content.Context;
import android.util.AttributeSet;

public class ZXingScannerView extends me.dm7.barcodescanner.zxing.ZXingScannerView
{
   public ZXingScannerView(Context context, AttributeSet attrs)
   {
      super(context, attrs);
   }
}
