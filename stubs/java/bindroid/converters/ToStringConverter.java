// Replacement for the bindroid fork (no registry serves it): shows a value as text (a date in the
// given format, a flag as the given yes/no words).
package bindroid.converters;

import java.text.DateFormat;
import java.util.Date;

public class ToStringConverter
{
   private final DateFormat mFormato;
   private final String mSim;
   private final String mNao;

   public ToStringConverter()
   {
      this(null, null, null);
   }

   public ToStringConverter(DateFormat formato)
   {
      this(formato, null, null);
   }

   public ToStringConverter(String sim, String nao)
   {
      this(null, sim, nao);
   }

   private ToStringConverter(DateFormat formato, String sim, String nao)
   {
      mFormato = formato;
      mSim = sim;
      mNao = nao;
   }

   public String convertToTarget(Object value)
   {
      if (value == null)
         return "";
      if (value instanceof Date && mFormato != null)
         return ((Date) value).getTime() == 0 ? "" : mFormato.format((Date) value);
      if (value instanceof Boolean && mSim != null)
         return (Boolean) value ? mSim : mNao;
      return value.toString();
   }
}
