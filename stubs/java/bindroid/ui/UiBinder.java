// Replacement for the bindroid fork (no registry serves it): binds a view's value to a property
// of an object, found by its getter and setter (getX/isX and setX). The view shows the value when
// bound; in TWO_WAY mode what the user changes is written back to the object.
package bindroid.ui;

import bindroid.BindingMode;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import bindroid.converters.ToStringConverter;
import bindroid.utils.Property;

import java.lang.reflect.Method;

public class UiBinder
{
   /** The bindings in force, refreshed when a tracked value changes. */
   private static final java.util.List<Runnable> sBindings = new java.util.ArrayList<>();
   private static boolean sAtualizando = false;

   /** Shows the current values again in the views bound one way (on the main thread). */
   public static void atualizar()
   {
      if (sAtualizando || android.os.Looper.myLooper() != android.os.Looper.getMainLooper())
         return;
      sAtualizando = true;
      try
      {
         for (Runnable binding : new java.util.ArrayList<>(sBindings))
            binding.run();
      }
      finally
      {
         sAtualizando = false;
      }
   }

   private static void manter(final View view, final Runnable binding)
   {
      try
      {
         binding.run();
      }
      catch (IllegalArgumentException e)
      {
         // a property the object does not have: the view is left as it is
         Log.w("UiBinder", e.getMessage());
         return;
      }
      sBindings.add(binding);
      view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener()
      {
         public void onViewAttachedToWindow(View v) { }

         public void onViewDetachedFromWindow(View v)
         {
            sBindings.remove(binding);
         }
      });
   }

   /** Binds a view attribute ("Text", or a view setter such as "AutoFitTextViewText") one way. */
   public static void bind(Activity activity, int viewId, String viewProperty, Object source, String sourceProperty, BindingMode mode)
   {
      bind(activity, viewId, viewProperty, source, sourceProperty, mode, new ToStringConverter());
   }

   public static void bind(Activity activity, int viewId, String viewProperty, Object source, String sourceProperty, BindingMode mode, ToStringConverter converter)
   {
      final View view = activity.findViewById(viewId);
      Runnable binding = () ->
      {
         String texto = converter.convertToTarget(get(source, sourceProperty));
         if (viewProperty.equals("Text") && view instanceof TextView)
            ((TextView) view).setText(texto);
         else
            invoke(view, "set" + viewProperty, texto);
      };
      manter(view, binding);
   }

   public static <T> void bind(Property<T> target, Object source, String sourceProperty, BindingMode mode)
   {
      bind(target, source, sourceProperty, mode, null);
   }

   @SuppressWarnings("unchecked")
   public static <T> void bind(final Property<T> target, final Object source, final String sourceProperty, BindingMode mode, ToStringConverter converter)
   {
      Runnable binding = () ->
      {
         Object value = get(source, sourceProperty);
         T atual = (T) (converter == null ? value : converter.convertToTarget(value));
         if (atual == null ? target.get() != null : !atual.equals(target.get()))
            target.set(atual);
      };
      manter(target.getView(), binding);
      if (mode == BindingMode.TWO_WAY)
         target.setOnChange(() -> invoke(source, "set" + sourceProperty, target.get()));
   }

   private static Method find(Object object, String name)
   {
      for (Method m : object.getClass().getMethods())
         if (m.getName().equalsIgnoreCase(name) && m.getParameterTypes().length == (name.startsWith("set") ? 1 : 0))
            return m;
      return null;
   }

   static Object get(Object source, String property)
   {
      Method getter = find(source, "get" + property);
      if (getter == null)
         getter = find(source, "is" + property);
      if (getter == null)
         throw new IllegalArgumentException(source.getClass().getSimpleName() + " has no property " + property);
      try
      {
         return getter.invoke(source);
      }
      catch (Exception e)
      {
         throw new IllegalStateException(property, e);
      }
   }

   static void invoke(Object target, String setter, Object value)
   {
      Method m = find(target, setter);
      if (m == null)
      {
         Log.w("UiBinder", target.getClass().getSimpleName() + " has no " + setter);
         return;
      }
      try
      {
         m.invoke(target, value);
      }
      catch (Exception e)
      {
         Log.e("UiBinder", setter, e);
      }
   }
}
