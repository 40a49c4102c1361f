package futura.android.consulta.dinamica.br;

import android.app.Activity;
import android.app.DatePickerDialog;

import java.util.Calendar;
import java.util.Date;

/**
 * Date picker dialog: answers the chosen day (at midnight).
 */
public class DataConsultaView
{
   public interface onResultDate
   {
      void OnSetDate(Date nData);
   }

   /** Opens on the given day; month is 0-based. */
   public void Show(Activity pActivity, int pAno, int pMes, int pDia, final onResultDate pResult)
   {
      new DatePickerDialog(pActivity, (view, ano, mes, dia) ->
      {
         Calendar data = Calendar.getInstance();
         data.clear();
         data.set(ano, mes, dia);
         pResult.OnSetDate(data.getTime());
      }, pAno, pMes, pDia).show();
   }
}
