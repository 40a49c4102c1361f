package futura.android.util.br;

import android.content.Context;
import android.content.SharedPreferences;

import futura.android.application.br.MobileApp;

import java.lang.reflect.InvocationTargetException;
import java.util.UUID;

/**
 * Funcoes de uso geral. As preferencias sao as do arquivo que a aplicacao nomeia em
 * getSharedPreferencesName().
 */
public class FuncoesUteis
{
   private static SharedPreferences getSharedPreferences()
   {
      MobileApp app = MobileApp.getInstance();
      return app.getAppContext().getSharedPreferences(app.getSharedPreferencesName(), Context.MODE_PRIVATE);
   }

   /** The stored text, or null when the key was never set. */
   public static String getStringSharedpreferences(String key)
   {
      return getSharedPreferences().getString(key, null);
   }

   public static void setStringSharedPreferences(String key, String value)
   {
      getSharedPreferences().edit().putString(key, value).commit();
   }

   /** The stored number, or 0 when the key was never set. */
   public static Integer getIntegerSharedPreferences(String key)
   {
      return getSharedPreferences().getInt(key, 0);
   }

   public static void setIntegerSharedPreferences(String key, Integer value)
   {
      getSharedPreferences().edit().putInt(key, value).commit();
   }

   /** The stored flag, or false when the key was never set. */
   public static boolean getBooleanSharedpreferences(String key)
   {
      return getSharedPreferences().getBoolean(key, false);
   }

   public static void setBooleanSharedPreferences(String key, boolean value)
   {
      getSharedPreferences().edit().putBoolean(key, value).commit();
   }

   /** A string resource of the app. */
   public static String getString(int resId)
   {
      return MobileApp.getInstance().getAppContext().getString(resId);
   }

   public static String GetUUID()
   {
      return UUID.randomUUID().toString();
   }

   /** Removes control characters and the characters that break the exported text: ' " ; | \ */
   public static String RemoverCaracteresIlegais(String texto)
   {
      return texto.replaceAll("[\\p{Cntrl}'\";|\\\\]", "");
   }

   /** The message to show for an exception: its own, or its cause's, or its class name. */
   public static String getExceptionMessage(Throwable e)
   {
      if (e instanceof InvocationTargetException && e.getCause() != null)
         e = e.getCause();

      if (e.getMessage() != null && !e.getMessage().isEmpty())
         return e.getMessage();

      return e.getCause() != null ? getExceptionMessage(e.getCause()) : e.getClass().getSimpleName();
   }

   /** Only the digits of the text. */
   public static String getNumber(String texto)
   {
      return texto.replaceAll("\\D", "");
   }

   public static String coalesce(String texto)
   {
      return texto == null ? "" : texto;
   }
}
