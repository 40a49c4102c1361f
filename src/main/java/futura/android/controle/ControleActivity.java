package futura.android.controle;

import java.util.HashMap;

/**
 * In-memory object store of the screens, one item per activity class, kept by the application so
 * that it outlives an activity's recreation.
 */
public class ControleActivity
{
   private final HashMap<Class, ActivityItem> mItens = new HashMap<>();

   public synchronized ActivityItem getItem(Class pClass)
   {
      ActivityItem item = mItens.get(pClass);
      if (item == null)
      {
         item = new ActivityItem();
         mItens.put(pClass, item);
      }
      return item;
   }

   /** The objects one screen stored under their keys. */
   public static class ActivityItem
   {
      private final HashMap<String, Object> mObjects = new HashMap<>();

      public synchronized void putObject(String pKey, Object pObject)
      {
         mObjects.put(pKey, pObject);
      }

      /** Takes the object out of the store: a second pop of the same key answers null. */
      public synchronized Object popObject(String pKey)
      {
         return mObjects.remove(pKey);
      }
   }
}
