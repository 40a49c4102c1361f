package melbeTec.replicador.controle;

import android.content.ContentValues;

import br.com.futura.genericmodel.R;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.TJSONObject;

import futura.android.basedados.br.BaseDados;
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
      DSProxy.TfOtr_ServerMethodsUnit.GetRegistrosReturns retorno = pMetodos.GetRegistros(
            "select ID, FK_CAIXA, FK_USUARIO, TIPO, MOVIMENTO_TIPO, VALOR, HISTORICO, FK_TIPO_PAGAMENTO, DATA_HORA from CAIXA_ITEM where FK_CAIXA = " + mCaixaId);
      if (!retorno.returnValue)
         throw new DBXException(retorno.pErros);
      BaseDados bd = BaseDados.getInstance();
      for (int i = 0; retorno.pResult != null && i < retorno.pResult.size(); i++)
      {
         TJSONObject item = retorno.pResult.getAsJsonObject(i);
         if (bd.isExists("caixa_item", item.getInt("ID")))
            continue;
         ContentValues valores = new ContentValues();
         valores.put("_id", item.getInt("ID"));
         valores.put("fk_caixa", mCaixaId);
         valores.put("fk_usuario", item.getInt("FK_USUARIO"));
         valores.put("tipo", item.getInt("TIPO"));
         valores.put("movimento_tipo", item.getInt("MOVIMENTO_TIPO"));
         valores.put("valor", item.getDouble("VALOR"));
         valores.put("historico", item.getString("HISTORICO"));
         valores.put("fk_tipo_pagamento", item.getInt("FK_TIPO_PAGAMENTO"));
         valores.put("data_hora", item.getString("DATA_HORA"));
         if (bd.insertReplaceCargaInicial("caixa_item", valores) == bd.getCodigoErro())
            throw new DBXException(bd.getUltimoErro().Menssage);
      }
   }
}
