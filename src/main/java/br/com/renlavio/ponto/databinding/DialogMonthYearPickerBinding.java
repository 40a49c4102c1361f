/*
 * Typed holder for the month/year dialog layout. The subclass constructor fills both NumberPicker
 * fields, and inflate lets DataBindingUtil create the concrete binding class.
 */
package br.com.renlavio.ponto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import br.com.renlavio.ponto.R;

/**
 * Binding of layout dialog_month_year_picker (the form the data-binding compiler emits): its month
 * and year pickers.
 */
public abstract class DialogMonthYearPickerBinding extends ViewDataBinding {
  @NonNull
  public final NumberPicker pickerMes;

  @NonNull
  public final NumberPicker pickerAno;

  protected DialogMonthYearPickerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      NumberPicker pickerMes, NumberPicker pickerAno) {
    super(_bindingComponent, _root, _localFieldCount);
    this.pickerMes = pickerMes;
    this.pickerAno = pickerAno;
  }

  @NonNull
  public static DialogMonthYearPickerBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with false inflates the view detached, ready to hand to AlertDialog.setView.
    return DataBindingUtil.inflate(inflater, R.layout.dialog_month_year_picker, null, false);
  }
}
