package futura.android.application.br;

import android.content.Context;

/**
 * The application context, reachable from code that has no Context of its own.
 */
public class ApplicationContext
{
   public static Context get()
   {
      return MobileApp.getInstance().getAppContext();
   }
}
