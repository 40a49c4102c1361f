// Replacement for the bindroid fork (no registry serves it): a bindable value of a view, which
// tells its binder when the user changed it.
package bindroid.utils;

public abstract class Property<T>
{
   /** When a view's value is written back: as it changes, or when the view loses focus. */
   public enum OnBlinding
   {
      CHANGE, FOCUS
   }

   private Runnable mOnChange;

   /** The view this property belongs to. */
   public abstract android.view.View getView();

   public abstract T get();

   public abstract void set(T value);

   /** Set by the binder: run when the user changed the value. */
   public void setOnChange(Runnable onChange)
   {
      mOnChange = onChange;
   }

   protected void changed()
   {
      if (mOnChange != null)
         mOnChange.run();
   }
}
