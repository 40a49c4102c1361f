package futura.android.util.br.customizacoes;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A date field: shows a date in a read-only text; the screen opens a date picker on click.
 */
public class GetlookupDate extends Getlookup
{
   public GetlookupDate(Context context, AttributeSet attrs)
   {
      super(context, attrs);
   }
}
