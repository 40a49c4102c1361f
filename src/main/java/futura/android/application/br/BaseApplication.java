package futura.android.application.br;

import android.content.Context;

/**
 * Base of the apps: registers the running app as the MobileApp singleton when it is created.
 */
public abstract class BaseApplication extends MobileApp
{
   @Override
   public void onCreate()
   {
      super.onCreate();
      setInstance(this);
   }

   @Override
   public Context getAppContext()
   {
      return getApplicationContext();
   }
}
