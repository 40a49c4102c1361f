/*
 * Runs a SELECT on the server and turns each row into a map that holds only the columns registered
 * by addCampo, with each value as text or null. setSQL and addCampo must be called before
 * execution. The new list replaces the old result only after all rows are converted.
 */
package melbeTec.replicador.core;

import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONNull;
import com.embarcadero.javaandroid.TJSONObject;
import com.embarcadero.javaandroid.TJSONPair;

import futura.android.replicador.br.base.ReplicadorBaseCmd;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A formatted query on the server: its SELECT runs there, and each row comes back as
 * column -> text for the columns asked.
 */
public class ControleReplicacaoCnsFmt extends ControleReplicacao
{
   private String mSQL;
   /**
    * Kept parallel to mTipos: index c names the column whose type is the entry at index c there.
    */
   private final ArrayList<String> mCampos = new ArrayList<>();
   private final ArrayList<ReplicadorBaseCmd.FormatTipo> mTipos = new ArrayList<>();
   private ArrayList<HashMap<String, String>> mResultado = new ArrayList<>();

   public void setSQL(String sql)
   {
      mSQL = sql;
   }

   public void addCampo(String campo, ReplicadorBaseCmd.FormatTipo tipo)
   {
      mCampos.add(campo);
      mTipos.add(tipo);
   }

   public ArrayList<HashMap<String, String>> getResultado()
   {
      return mResultado;
   }

   @Override
   protected void executar(DSProxy.TfOtr_ServerMethodsUnit pMetodos) throws Exception
   {
      TJSONArray registros = getRegistros(pMetodos, mSQL);
      ArrayList<HashMap<String, String>> resultado = new ArrayList<>();
      for (int i = 0; i < registros.size(); i++)
      {
         TJSONObject registro = registros.getAsJsonObject(i);
         HashMap<String, String> linha = new HashMap<>();
         for (int c = 0; c < mCampos.size(); c++)
         {
            TJSONPair campo = registro.get(mCampos.get(c));
            String valor = null;
            // A missing column or a JSON null maps to null, and the key is still put. Otherwise
            // INTEGER columns are read as int and printed, so 7 gives "7", and every other type is
            // read as a string.
            if (campo != null && !(campo.value instanceof TJSONNull))
               valor = mTipos.get(c) == ReplicadorBaseCmd.FormatTipo.INTEGER
                     ? String.valueOf(registro.getInt(mCampos.get(c))) : registro.getString(mCampos.get(c));
            linha.put(mCampos.get(c), valor);
         }
         resultado.add(linha);
      }
      // Swapped in only at the end, so a failure part-way through leaves the previous result
      // intact.
      mResultado = resultado;
   }
}
