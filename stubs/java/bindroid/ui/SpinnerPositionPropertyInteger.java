// Replacement for the bindroid fork (no registry serves it): a Spinner's selected position.
package bindroid.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import bindroid.utils.Property;

public class SpinnerPositionPropertyInteger extends Property<Integer>
{
   private final Spinner mView;

   public SpinnerPositionPropertyInteger(Spinner view)
   {
      mView = view;
      view.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
      {
         public void onItemSelected(AdapterView<?> parent, View v, int position, long id)
         {
            changed();
         }

         public void onNothingSelected(AdapterView<?> parent) { }
      });
   }

   @Override
   public android.view.View getView()
   {
      return mView;
   }

   @Override
   public Integer get()
   {
      return mView.getSelectedItemPosition();
   }

   @Override
   public void set(Integer value)
   {
      mView.setSelection(value == null ? 0 : value);
   }
}
