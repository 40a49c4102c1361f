/*
 * Runs one caller-given SELECT on the server and keeps its rows for getResult.
 */
package melbeTec.replicador.controle;

import br.com.futura.genericmodel.R;

import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.TJSONArray;

import futura.android.util.br.FuncoesUteis;

import melbeTec.replicador.core.ControleReplicacao;

/**
 * Runs a SELECT on the server; getResult answers its rows as they came.
 */
public class ControleReplicacaoGetRegistros extends ControleReplicacao
{
   private String mSQL;
   /**
    * Starts empty, so reading before any successful run gives no rows instead of null.
    */
   private TJSONArray mResult = new TJSONArray();

   public ControleReplicacaoGetRegistros()
   {
      setMensagem(FuncoesUteis.getString(R.string.recebendo_registros));
   }

   public void setSQL(String pSQL)
   {
      mSQL = pSQL;
   }

   public TJSONArray getResult()
   {
      return mResult;
   }

   @Override
   protected void executar(DSProxy.TfOtr_ServerMethodsUnit pMetodos) throws Exception
   {
      // Replaced only on success: a refusal throws before this assignment, and a null result
      // arrives as an empty array.
      mResult = getRegistros(pMetodos, mSQL);
   }
}
