// Replacement for the bindroid fork (no registry serves it): a value holder whose changes the
// views bound to it follow (UiBinder); called members only.
package bindroid.trackable;

public class TrackableField<T>
{
   private T value;

   public TrackableField(T value)
   {
      this.value = value;
   }

   public T get()
   {
      return value;
   }

   public void set(T value)
   {
      boolean mudou = this.value == null ? value != null : !this.value.equals(value);
      this.value = value;
      if (mudou)
         bindroid.ui.UiBinder.atualizar();
   }
}
