package melbeTec.bd.pedido;

import futura.android.basedados.br.BaseDados;

import melbeTec.model.geral.Caixa;
import melbeTec.model.pedido.CaixaItem;

/**
 * Gravacao do caixa com os seus lancamentos novos, numa transacao.
 */
public class CaixaDB
{
   public static void save(Caixa caixa) throws Exception
   {
      BaseDados bd = BaseDados.getInstance();
      bd.StartTransaction();
      try
      {
         caixa.Save();
         for (CaixaItem item : caixa.getCaixaItens())
         {
            item.setCaixaInteger(caixa.getId());
            item.Save();
         }
         caixa.getCaixaItens().clear();
         bd.CommitTransaction();
      }
      catch (Exception e)
      {
         bd.RollbackTransaction();
         throw e;
      }
   }
}
