/*
 * Reads every sales group from the local database into a multiple-choice list and returns the ids
 * of the ticked rows. Ids are kept in a list parallel to the adapter's labels, so a row's position
 * is also the index of its id.
 */
package melbeTec.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import br.com.futura.genericmodel.R;

import futura.android.basedados.br.BaseDados;

import java.util.ArrayList;

/**
 * The sales groups (cadastro_grupo_venda) to tick for a client.
 */
public class ClienteGrupoVendaFrag extends Fragment
{
   /** The screen that hosts the list. */
   public interface Listener
   {
   }

   /**
    * Parallel to the labels: position i holds the _id of the group shown in row i.
    */
   private final ArrayList<Integer> mIds = new ArrayList<>();
   private ListView mLista;

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
   {
      mLista = (ListView) inflater.inflate(R.layout.fragment_grupo_venda, container, false);
      ArrayList<String> grupos = new ArrayList<>();
      try
      {
         Cursor cursor = BaseDados.getInstance().select("select _id, descricao from cadastro_grupo_venda order by descricao", null);
         // The first pass reads the cursor at its current position without calling moveToNext;
         // each later pass advances, and the loop ends when moveToNext returns false.
         for (boolean linha = cursor != null; linha; linha = cursor.moveToNext())
         {
            mIds.add(cursor.getInt(0));
            grupos.add(cursor.getString(1));
         }
         if (cursor != null)
            cursor.close();
      }
      catch (Exception e)
      {
         // A failure is only logged; the list then shows the groups read up to that point,
         // possibly none.
         Log.e("ClienteGrupoVendaFrag", "grupos", e);
      }
      mLista.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_multiple_choice, grupos));
      return mLista;
   }

   /** The ids of the ticked groups. */
   public ArrayList<Integer> getGrupoVendaRetorno()
   {
      ArrayList<Integer> escolhidos = new ArrayList<>();
      // Ids and rows share positions, e.g. ids [3, 7, 9] with rows 0 and 2 ticked give [3, 9].
      for (int i = 0; i < mIds.size(); i++)
         if (mLista.isItemChecked(i))
            escolhidos.add(mIds.get(i));
      return escolhidos;
   }
}
