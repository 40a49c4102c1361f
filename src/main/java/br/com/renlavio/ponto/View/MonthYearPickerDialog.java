/*
 * Builds an alert dialog with two number pickers, preset from the given date or from today: month
 * 1..12, and year from ten years back up to the current year. Pressing OK hands the choice to the
 * listener set through setListener. The picker month is turned back into Calendar's 0-based form
 * first, and the DatePicker argument is null.
 */
package br.com.renlavio.ponto.View;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.NumberPicker;

import androidx.fragment.app.DialogFragment;

import br.com.renlavio.ponto.R;
import br.com.renlavio.ponto.databinding.DialogMonthYearPickerBinding;

import java.util.Calendar;
import java.util.Date;

/**
 * Picks a month and a year; the listener gets the year, the 0-based month and day 1.
 */
public class MonthYearPickerDialog extends DialogFragment
{
   private final Date mData;
   private DatePickerDialog.OnDateSetListener mListener;

   public MonthYearPickerDialog()
   {
      this(null);
   }

   public MonthYearPickerDialog(Date data)
   {
      mData = data;
   }

   public void setListener(DatePickerDialog.OnDateSetListener listener)
   {
      mListener = listener;
   }

   @Override
   public Dialog onCreateDialog(Bundle savedInstanceState)
   {
      Calendar atual = Calendar.getInstance();
      // A null date, or one at time 0, counts as no date, so the pickers start at today.
      if (mData != null && mData.getTime() != 0)
         atual.setTime(mData);

      DialogMonthYearPickerBinding binding = DialogMonthYearPickerBinding.inflate(LayoutInflater.from(requireContext()));
      final NumberPicker mes = binding.pickerMes;
      mes.setMinValue(1);
      mes.setMaxValue(12);
      // Calendar months are 0-based while the picker shows 1..12, so March (2) shows as 3.
      mes.setValue(atual.get(Calendar.MONTH) + 1);
      final NumberPicker ano = binding.pickerAno;
      int anoAtual = Calendar.getInstance().get(Calendar.YEAR);
      ano.setMinValue(anoAtual - 10);
      ano.setMaxValue(anoAtual);
      // Only a year later than the current one is lowered here; for example, the current year plus
      // one becomes the current year.
      ano.setValue(Math.min(atual.get(Calendar.YEAR), anoAtual));

      return new AlertDialog.Builder(requireContext())
            .setTitle(R.string.mes_ano)
            .setView(binding.getRoot())
            .setPositiveButton(android.R.string.ok, (dialog, which) ->
            {
               // With no listener, OK only closes the dialog. Listeners always get day 1 and a
               // null DatePicker, so they must not use that argument.
               if (mListener != null)
                  mListener.onDateSet(null, ano.getValue(), mes.getValue() - 1, 1);
            })
            .setNegativeButton(android.R.string.cancel, null)
            .create();
   }
}
