/*
 * Builds one cash entry or exit for a register and sends it. The setters collect the type, value
 * and description, and salvar checks them, saves a MOVIMENTO cash item locally, then passes the
 * register to CaixaDB.enviar together with the activity stored by setActivity. The send callback
 * swaps the local item id for the id returned in the replication log, so getNewCaixaItemId
 * reflects the server id only after that callback has run.
 */
package melbeTec.model.pedido;

import android.app.Activity;

import br.com.futura.genericmodel.R;
import br.com.futura.lib.tipo.TiposCaixa;
import br.com.futura.lib.tipo.TiposComum;

import futura.android.application.br.ExceptionRes;
import futura.android.replicador.br.controle.ReplicadorLogEnvio;

import melbeTec.bd.pedido.CaixaDB;
import melbeTec.controleacesso.ControleAcesso;

/**
 * A cash entry or exit on the open register: salvar records it as a MOVIMENTO item, sends the
 * register and asks whether to print it.
 */
public class CaixaMovimento
{
   /** onSucesso's flag: print the movement. */
   public interface SalvarListener extends CaixaDB.EnvioListener
   {
   }

   private final int mCaixaId;
   private Activity mActivity;
   /**
    * A new movement is an entry unless setTipo says otherwise.
    */
   private TiposCaixa.TipoMovimento mTipo = TiposCaixa.TipoMovimento.ENTRADA;
   private float mValor;
   private String mHistorico = "";
   /**
    * Written twice by salvar: first with the local id right after Save, then with the new id of
    * the inserted caixa_item row once the send reports it.
    */
   private int mNewCaixaItemId;

   public CaixaMovimento(int pCaixaId) throws Exception
   {
      // Zero is rejected with the register-not-found message, so salvar can never attach an item
      // to register 0.
      if (pCaixaId == 0)
         throw new ExceptionRes(R.string.caixa_nao_encontrado);
      mCaixaId = pCaixaId;
   }

   public void setActivity(Activity pActivity)
   {
      mActivity = pActivity;
   }

   public TiposCaixa.TipoMovimento getTipo()
   {
      return mTipo;
   }

   public void setTipo(TiposCaixa.TipoMovimento pTipo)
   {
      mTipo = pTipo;
   }

   public float getValor()
   {
      return mValor;
   }

   public void setValor(float pValor)
   {
      mValor = pValor;
   }

   public String getHistorico()
   {
      return mHistorico;
   }

   public void setHistorico(String pHistorico)
   {
      mHistorico = pHistorico;
   }

   /** The saved item's id: the server's once the send succeeded. */
   public int getNewCaixaItemId()
   {
      return mNewCaixaItemId;
   }

   public void salvar(final SalvarListener pListener) throws Exception
   {
      // Only positive values pass; the direction of the movement comes from mTipo, not from the
      // sign.
      if (mValor <= 0)
         throw new ExceptionRes(R.string.necessario_digitar_valor);
      // A description of only spaces fails here because it is trimmed before the check, and the
      // same trimmed text is what gets stored.
      if (mHistorico.trim().isEmpty())
         throw new ExceptionRes(R.string.necessario_digitar_historico);
      CaixaItem item = new CaixaItem();
      item.Novo();
      item.setCaixaInteger(mCaixaId);
      item.setUsuarioInteger(ControleAcesso.getInstance().getUser_current().getId());
      item.setCaixaItemTipo(TiposComum.TipoCaixaItem.MOVIMENTO);
      item.setMovimentoTipo(mTipo);
      item.setValor(mValor);
      item.setHistorico(mHistorico.trim());
      // Every movement is booked as a cash payment, whatever its direction.
      item.setTipoPagamentoInteger(CaixaItem.getTipoPagamentoDinheiro());
      item.Save();
      mNewCaixaItemId = item.getId();
      CaixaDB.enviar(mActivity, mCaixaId, R.string.imprimir_movimento_confirmacao, enviados ->
      {
         // Only insert ('I') entries for caixa_item count; if several match, the last one's new id
         // is kept.
         for (ReplicadorLogEnvio log : enviados)
            if (log.getTableName().equalsIgnoreCase("caixa_item") && log.Tipo == 'I')
               mNewCaixaItemId = log.getIDNew();
      }, pListener);
   }
}
