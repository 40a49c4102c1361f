package futura.android.util.br.customizacoes;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * A lookup field: shows the description of the record it holds (by id) in a read-only text; the
 * screen opens a search on click and sets the chosen id.
 */
public class Getlookup extends LinearLayout
{
   private final EditText mEditText;
   private Integer mId;

   public Getlookup(Context context, AttributeSet attrs)
   {
      super(context, attrs);
      mEditText = new EditText(context);
      mEditText.setInputType(InputType.TYPE_NULL);
      mEditText.setFocusable(false);
      mEditText.setClickable(true);
      CharSequence dica = attrs == null ? null : context.obtainStyledAttributes(attrs, new int[]{android.R.attr.hint}).getText(0);
      mEditText.setHint(dica);
      mEditText.setOnClickListener(v -> performClick());
      addView(mEditText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
   }

   public EditText getEditText()
   {
      return mEditText;
   }

   public Integer getId_lookup()
   {
      return mId;
   }

   public void setId_lookup(Integer id)
   {
      mId = id;
   }

   /** The description of the record held. */
   public void setAutoFitTextViewText(String texto)
   {
      mEditText.setText(texto);
   }
}
