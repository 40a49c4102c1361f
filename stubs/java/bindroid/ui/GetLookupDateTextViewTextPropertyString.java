// Replacement for the bindroid fork (no registry serves it): the text a date lookup shows.
package bindroid.ui;

import bindroid.utils.Property;

import futura.android.util.br.customizacoes.GetlookupDate;

public class GetLookupDateTextViewTextPropertyString extends Property<String>
{
   private final GetlookupDate mView;

   public GetLookupDateTextViewTextPropertyString(GetlookupDate view, OnBlinding onBlinding)
   {
      mView = view;
   }

   @Override
   public android.view.View getView()
   {
      return mView;
   }

   @Override
   public String get()
   {
      return mView.getEditText().getText().toString();
   }

   @Override
   public void set(String value)
   {
      mView.getEditText().setText(value);
   }
}
