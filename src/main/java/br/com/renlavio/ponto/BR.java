package br.com.renlavio.ponto;

/**
 * Bindable property ids of the app's data-binding layouts; dialog_month_year_picker declares no
 * variable, so only "_all" is here.
 */
public class BR {
  public static final int _all = 0;
}
