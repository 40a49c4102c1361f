// Replacement for the bindroid fork (no registry serves it): a Switch's checked state.
package bindroid.ui;

import android.widget.Switch;

import bindroid.utils.Property;

public class SwitchCheckedPropertyBoolean extends Property<Boolean>
{
   private final Switch mView;

   public SwitchCheckedPropertyBoolean(Switch view)
   {
      mView = view;
      view.setOnCheckedChangeListener((button, checked) -> changed());
   }

   @Override
   public android.view.View getView()
   {
      return mView;
   }

   @Override
   public Boolean get()
   {
      return mView.isChecked();
   }

   @Override
   public void set(Boolean value)
   {
      mView.setChecked(value != null && value);
   }
}
