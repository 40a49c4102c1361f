package melbeTec.replicador.controle;

import android.content.ContentValues;

import br.com.futura.genericmodel.R;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;

import futura.android.basedados.br.BaseDados;
import futura.android.replicador.br.base.ReplicadorBaseCmd;
import futura.android.util.br.FuncoesUteis;

import melbeTec.replicador.core.ControleReplicacao;

/**
 * Brings the register's items that the server holds and this device does not (the receipts of
 * sales settled on the server) into the local base, so that the closing counts them.
 */
public class ControleReplicacaoCaixa extends ControleReplicacao
{
   private int mCaixaId;

   public ControleReplicacaoCaixa()
   {
      setMensagem(FuncoesUteis.getString(R.string.recebendo_registros));
   }

   public void setCaixaId(int pCaixaId)
   {
      mCaixaId = pCaixaId;
   }

   @Override
   protected void executar(DSProxy.TfOtr_ServerMethodsUnit pMetodos) throws Exception
   {
      TJSONArray itens = getRegistros(pMetodos, "select * from CAIXA_ITEM where FK_CAIXA = " + mCaixaId);
      BaseDados bd = BaseDados.getInstance();
      for (int i = 0; i < itens.size(); i++)
      {
         TJSONObject item = itens.getAsJsonObject(i);
         if (bd.isExists("caixa_item", item.getInt("ID")))
            continue;
         ContentValues valores = ReplicadorBaseCmd.toContentValues(bd, "caixa_item", item);
         if (bd.insertReplaceCargaInicial("caixa_item", valores) == bd.getCodigoErro())
            throw new DBXException(bd.getUltimoErro().Menssage);
      }
   }
}
