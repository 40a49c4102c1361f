package futura.android.consulta.dinamica.br;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;

import futura.android.basedados.br.BaseDados;

import java.util.ArrayList;

/**
 * A search dialog over a local query: lists the rows' descriptions and answers the chosen row's
 * id to the screen, with the id of the control that asked.
 */
public class DinamicaConsultaView
{
   public interface DinamicaConsultaResult
   {
      void OnResult(Object pObject, Integer pIdControl);
   }

   private static final DinamicaConsultaView sInstance = new DinamicaConsultaView();
   private AlertDialog mDialog;
   private Activity mActivity;

   public static DinamicaConsultaView getInstance()
   {
      return sInstance;
   }

   /**
    * Shows the rows of the query (its first column is the id, the second the description);
    * picking one answers its id.
    */
   public void show(Activity pActivity, String pTitulo, String pSQL, final int pIdControl, final DinamicaConsultaResult pResult) throws Exception
   {
      final ArrayList<Integer> ids = new ArrayList<>();
      ArrayList<String> descricoes = new ArrayList<>();
      Cursor cursor = BaseDados.getInstance().select(pSQL, null);
      if (cursor != null)
      {
         do
         {
            ids.add(cursor.getInt(0));
            descricoes.add(cursor.getString(1));
         }
         while (cursor.moveToNext());
         cursor.close();
      }

      fechar(mActivity);
      mActivity = pActivity;
      mDialog = new AlertDialog.Builder(pActivity)
            .setTitle(pTitulo)
            .setItems(descricoes.toArray(new String[0]), (dialog, which) -> pResult.OnResult(ids.get(which), pIdControl))
            .setNegativeButton(android.R.string.cancel, null)
            .show();
   }

   /** Closes the dialog the activity has open. */
   public void fechar(Activity pActivity)
   {
      if (mDialog != null && mActivity == pActivity)
      {
         mDialog.dismiss();
         mDialog = null;
         mActivity = null;
      }
   }
}
