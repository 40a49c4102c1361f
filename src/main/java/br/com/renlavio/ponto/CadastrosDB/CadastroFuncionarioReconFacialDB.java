package br.com.renlavio.ponto.CadastrosDB;

import android.database.Cursor;

import br.com.renlavio.ponto.Cadastro.CadastroFuncionarioReconFacial;

import futura.android.basedados.br.BaseDados;

import java.util.ArrayList;

/**
 * The stored face data of the employees (cadastro_func_recon_facial).
 */
public class CadastroFuncionarioReconFacialDB
{
   /** Every row, loaded with its employee. */
   public ArrayList<CadastroFuncionarioReconFacial> getAll() throws Exception
   {
      ArrayList<CadastroFuncionarioReconFacial> result = new ArrayList<>();
      Cursor cursor = BaseDados.getInstance().select("select _id from cadastro_func_recon_facial order by _id", null);
      if (cursor == null)
         return result;
      ArrayList<Integer> ids = new ArrayList<>();
      do
         ids.add(cursor.getInt(0));
      while (cursor.moveToNext());
      cursor.close();

      for (Integer id : ids)
      {
         CadastroFuncionarioReconFacial registro = new CadastroFuncionarioReconFacial();
         registro.LoadDB(id);
         result.add(registro);
      }
      return result;
   }

   /**
    * Saves the row with log 1: the table is not among the logged ones, but its column is NOT NULL
    * and its triggers queue rows with log 1 for the server.
    */
   public void save(CadastroFuncionarioReconFacial registro) throws Exception
   {
      registro.setLog(1);
      registro.Save();
   }
}
