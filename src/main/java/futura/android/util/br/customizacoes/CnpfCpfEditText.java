/*
 * A numeric keyboard field that accepts at most 14 characters.
 */
package futura.android.util.br.customizacoes;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Field for a CPF or CNPJ: digits only, at most 14.
 */
public class CnpfCpfEditText extends AppCompatEditText
{
   public CnpfCpfEditText(Context context, AttributeSet attrs)
   {
      super(context, attrs);
      setInputType(InputType.TYPE_CLASS_NUMBER);
      // An unmasked CNPJ has 14 digits, and a CPF's 11 fit too.
      setFilters(new InputFilter[]{new InputFilter.LengthFilter(14)});
   }
}
