package melbeTec.exemplo;

import br.com.futura.genericmodel.R;

import melbeTec.view.TokenActivity;

/**
 * The example app's token screen, its first and main screen: the library's TokenActivity with
 * the app's logo.
 */
public class VendasExemploTokenActivity extends TokenActivity
{
   @Override
   public int getLogoResId()
   {
      return R.drawable.ic_pagamento;
   }
}
