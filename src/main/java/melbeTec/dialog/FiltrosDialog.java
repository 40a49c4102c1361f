package melbeTec.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.TypedArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import futura.android.basedados.br.sistema.BaseConsulta;
import futura.android.br.R;

import java.util.ArrayList;

/**
 * The filter dialog of a list: a search text, the fields common to every list and the list's own
 * fields (its layout). "Filtrar" applies them to the list's query; "Limpar" clears them.
 */
public abstract class FiltrosDialog extends Dialog implements View.OnClickListener
{
   public interface FiltrosDialogListener
   {
      void onSetFiltro();
   }

   /** One common filter field: its name and value. */
   public static class Campo
   {
      public String mNome;
      public String mValor;
   }

   /** The list's own fields, kept by its subclass. */
   public static class CamposEspecificos
   {
   }

   /** The fields of the dialog. */
   public static class Campos extends ArrayList<Campo>
   {
      private final CamposEspecificos mCamposEspecificos;

      Campos(CamposEspecificos camposEspecificos)
      {
         mCamposEspecificos = camposEspecificos;
      }

      public CamposEspecificos getCamposEspecificos()
      {
         return mCamposEspecificos;
      }
   }

   protected final FiltrosDialogListener mListener;
   protected final BaseConsulta mConsulta;
   private final Activity mActivity;
   private final View mViewFiltro;
   private final Campos mCampos;
   private final EditText mPesquisa;

   public FiltrosDialog(Activity pActivity, FiltrosDialogListener pListener, BaseConsulta pConsulta, View pViewFiltro,
         int pLayoutEspecifico, CamposEspecificos pCamposEspecificos)
   {
      super(pActivity);
      mActivity = pActivity;
      mListener = pListener;
      mConsulta = pConsulta;
      mViewFiltro = pViewFiltro;
      mCampos = new Campos(pCamposEspecificos);

      requestWindowFeature(Window.FEATURE_NO_TITLE);
      setContentView(R.layout.dialog_filtros);
      LayoutInflater.from(pActivity).inflate(pLayoutEspecifico, (ViewGroup) findViewById(R.id.Filtros_CamposEspecificos), true);
      mPesquisa = findViewById(R.id.Filtros_Pesquisa);
      mPesquisa.setVisibility(isSearchViewVisible() ? View.VISIBLE : View.GONE);
      findViewById(R.id.Filtros_Filtrar).setOnClickListener(this);
      findViewById(R.id.Filtros_Limpar).setOnClickListener(this);
      for (Campo campo : onGetCamposComum())
         mCampos.add(campo);
   }

   public Activity getActivity()
   {
      return mActivity;
   }

   public Campos getCampos()
   {
      return mCampos;
   }

   public String getPesquisa()
   {
      return mPesquisa.getText().toString();
   }

   public void setPesquisa(String pesquisa)
   {
      mPesquisa.setText(pesquisa);
   }

   /** Whether the dialog has the search text. */
   public boolean isSearchViewVisible()
   {
      return true;
   }

   /** The colour a theme attribute names. */
   public int getColor(int attr)
   {
      TypedArray a = getContext().obtainStyledAttributes(new int[]{attr});
      int cor = a.getColor(0, 0);
      a.recycle();
      return cor;
   }

   /** Shows the list's current filter. */
   protected void loadFiltro()
   {
   }

   /** Applies the dialog's fields to the list's query and tells the list. */
   protected abstract void setFiltro();

   protected void limparFiltro()
   {
      mConsulta.limpaFiltro();
      setPesquisa("");
   }

   protected abstract void onSetCamposEspecificos();

   protected abstract Campo[] onGetCamposComum();

   @Override
   public void show()
   {
      // under the view that opened it (the search item), when there is one
      if (mViewFiltro != null && getWindow() != null)
      {
         int[] local = new int[2];
         mViewFiltro.getLocationOnScreen(local);
         WindowManager.LayoutParams params = getWindow().getAttributes();
         params.gravity = Gravity.TOP | Gravity.END;
         params.y = local[1] + mViewFiltro.getHeight();
         getWindow().setAttributes(params);
      }
      super.show();
   }

   @Override
   public void onClick(View v)
   {
      if (v.getId() == R.id.Filtros_Filtrar)
      {
         setFiltro();
         dismiss();
      }
      else if (v.getId() == R.id.Filtros_Limpar)
      {
         limparFiltro();
         onSetCamposEspecificos();
      }
   }
}
