package futura.android.util.br.customizacoes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.LinearLayout;

import futura.android.br.R;

/**
 * On-screen numeric keypad: digits, delete and a confirm button (R.id.button_confirm). The keys go
 * to the input connection it was last given.
 */
public class KeyBoard extends LinearLayout implements View.OnClickListener
{
   private static final int[] DIGITOS = {R.id.button_0, R.id.button_1, R.id.button_2, R.id.button_3, R.id.button_4,
         R.id.button_5, R.id.button_6, R.id.button_7, R.id.button_8, R.id.button_9};

   private InputConnection mInputConnection;

   public KeyBoard(Context context, AttributeSet attrs)
   {
      super(context, attrs);
      setOrientation(VERTICAL);
      LayoutInflater.from(context).inflate(R.layout.keyboard, this, true);
      for (int id : DIGITOS)
         findViewById(id).setOnClickListener(this);
      findViewById(R.id.button_delete).setOnClickListener(this);
      findViewById(R.id.button_confirm).setOnClickListener(this);
   }

   public void setInputConnection(InputConnection inputConnection)
   {
      mInputConnection = inputConnection;
   }

   /** Confirms what was typed: the field's "done" action. */
   public void callButtonConfirm()
   {
      if (mInputConnection != null)
         mInputConnection.performEditorAction(EditorInfo.IME_ACTION_DONE);
   }

   @Override
   public void onClick(View view)
   {
      if (view.getId() == R.id.button_confirm)
      {
         callButtonConfirm();
         return;
      }
      if (mInputConnection == null)
         return;
      if (view.getId() == R.id.button_delete)
      {
         // a key event, so that an empty field's key listener can move back to the previous one
         mInputConnection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
         mInputConnection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
         return;
      }
      for (int d = 0; d < DIGITOS.length; d++)
         if (DIGITOS[d] == view.getId())
            mInputConnection.commitText(String.valueOf(d), 1);
   }
}
