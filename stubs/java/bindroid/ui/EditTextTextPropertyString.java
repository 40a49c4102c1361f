// Replacement for the bindroid fork (no registry serves it): an EditText's text.
package bindroid.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import bindroid.utils.Property;

public class EditTextTextPropertyString extends Property<String>
{
   private final EditText mView;

   public EditTextTextPropertyString(EditText view, OnBlinding onBlinding)
   {
      this(view);
   }

   public EditTextTextPropertyString(EditText view)
   {
      mView = view;
      view.addTextChangedListener(new TextWatcher()
      {
         public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

         public void onTextChanged(CharSequence s, int start, int before, int count) { }

         public void afterTextChanged(Editable s)
         {
            changed();
         }
      });
   }

   @Override
   public android.view.View getView()
   {
      return mView;
   }

   @Override
   public String get()
   {
      return mView.getText().toString();
   }

   @Override
   public void set(String value)
   {
      if (!get().equals(value == null ? "" : value))
         mView.setText(value);
   }
}
