package melbeTec.replicador.controle;

import br.com.futura.genericmodel.R;

import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;

import futura.android.util.br.FuncoesUteis;

import melbeTec.replicador.core.ControleReplicacao;

import java.util.ArrayList;

/**
 * Runs several SELECTs on the server in one connection; getResult answers, in the same order,
 * one object per query whose "resultado" holds its rows.
 */
public class ControleReplicacaoGetRegistrosSQL extends ControleReplicacao
{
   private ArrayList<String> mSQLs = new ArrayList<>();
   private TJSONArray mResult = new TJSONArray();

   public ControleReplicacaoGetRegistrosSQL()
   {
      setMensagem(FuncoesUteis.getString(R.string.recebendo_registros));
   }

   public void setSQLs(ArrayList<String> pSQLs)
   {
      mSQLs = pSQLs;
   }

   public TJSONArray getResult()
   {
      return mResult;
   }

   @Override
   protected void executar(DSProxy.TfOtr_ServerMethodsUnit pMetodos) throws Exception
   {
      TJSONArray resultado = new TJSONArray();
      for (String sql : mSQLs)
         resultado.add(new TJSONObject().addPairs("resultado", getRegistros(pMetodos, sql)));
      mResult = resultado;
   }
}
