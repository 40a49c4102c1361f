// Replacement for the bindroid fork (no registry serves it): the record id a lookup view holds.
package bindroid.ui;

import bindroid.utils.Property;

import futura.android.util.br.customizacoes.Getlookup;

public class AutofitTextViewTextPropertyInteger extends Property<Integer>
{
   private final Getlookup mView;

   public AutofitTextViewTextPropertyInteger(Getlookup view, OnBlinding onBlinding)
   {
      mView = view;
   }

   @Override
   public android.view.View getView()
   {
      return mView;
   }

   @Override
   public Integer get()
   {
      return mView.getId_lookup();
   }

   @Override
   public void set(Integer value)
   {
      mView.setId_lookup(value);
   }
}
