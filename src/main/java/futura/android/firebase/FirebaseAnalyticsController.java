/*
 * Keeps one shared controller whose single method hands the on/off choice to the FirebaseAnalytics
 * instance of the application context, so collection follows the last value set.
 */
package futura.android.firebase;

import com.google.firebase.analytics.FirebaseAnalytics;

import futura.android.application.br.ApplicationContext;

/**
 * Turns the app's Firebase Analytics collection on or off.
 */
public class FirebaseAnalyticsController
{
   private static final FirebaseAnalyticsController sInstance = new FirebaseAnalyticsController();

   public static FirebaseAnalyticsController getInstance()
   {
      return sInstance;
   }

   public void setAnalyticsCollectionEnabled(boolean habilitado)
   {
      FirebaseAnalytics.getInstance(ApplicationContext.get()).setAnalyticsCollectionEnabled(habilitado);
   }
}
