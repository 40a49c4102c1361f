package futura.android.util.br.customizacoes;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * One digit of a PIN: a single character, centred and hidden as it is typed.
 */
public class CustomEditPIN extends AppCompatEditText
{
   public CustomEditPIN(Context context, AttributeSet attrs)
   {
      super(context, attrs);
      setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
      setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
      setGravity(Gravity.CENTER);
      setShowSoftInputOnFocus(false);
   }
}
