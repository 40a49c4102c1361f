// Replacement for the bindroid fork (no registry serves it): a value holder for the ORM entities'
// fields; called members only.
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
      this.value = value;
   }
}
