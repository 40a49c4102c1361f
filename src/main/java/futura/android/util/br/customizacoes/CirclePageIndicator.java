/*
 * Draws a centred row of dots, one per page of the attached pager's adapter, and fills only the
 * current item's dot. setViewPager stores the pager and registers a listener, so each page
 * selection triggers a redraw. Before a pager with an adapter is attached, nothing is drawn.
 */
package futura.android.util.br.customizacoes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * One dot per page of the pager, in a row; the current page's dot is filled, the others are rings.
 */
public class CirclePageIndicator extends View
{
   private final Paint mPintura = new Paint(Paint.ANTI_ALIAS_FLAG);
   private final float mRaio;
   private ViewPager mViewPager;

   public CirclePageIndicator(Context context, AttributeSet attrs)
   {
      super(context, attrs);
      // A radius of 4 dp in pixels: at density 2 it is 8 px, with a 4 px stroke and 32 px between
      // centres.
      mRaio = 4 * getResources().getDisplayMetrics().density;
      mPintura.setColor(0xFF1565C0);
      mPintura.setStrokeWidth(mRaio / 2);
   }

   public void setViewPager(ViewPager viewPager)
   {
      mViewPager = viewPager;
      viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
      {
         @Override
         public void onPageSelected(int position)
         {
            // Redraws so the filled dot follows the selected page.
            invalidate();
         }
      });
      invalidate();
   }

   /** The page whose dot is filled. */
   public int getAtual()
   {
      return mViewPager == null ? 0 : mViewPager.getCurrentItem();
   }

   @Override
   protected void onDraw(Canvas canvas)
   {
      int paginas = mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
      // Centres the row: with 3 pages, radius 8 and width 200, x = (200 - 64) / 2 = 68, then 100
      // and 132.
      float passo = mRaio * 4, x = (getWidth() - passo * (paginas - 1)) / 2, y = getHeight() / 2f;
      for (int i = 0; i < paginas; i++)
      {
         mPintura.setStyle(i == getAtual() ? Paint.Style.FILL : Paint.Style.STROKE);
         canvas.drawCircle(x + i * passo, y, mRaio, mPintura);
      }
   }

   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
   {
      // The width follows the parent's spec, and the height asks for four radii, resolved against
      // its spec.
      setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize((int) (mRaio * 4), heightMeasureSpec));
   }
}
