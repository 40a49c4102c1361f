/*
 * Closes a register that is loaded by id. confirmar totals the register's caixa_item values per
 * movement type into entries and exits. finalizar stamps the current user and time on the
 * register, saves it and passes it to CaixaDB.enviar along with the print-confirmation text.
 * finalizar hands over whatever activity setActivity last stored, which is null if setActivity was
 * never called.
 */
package melbeTec.model.pedido;

import android.app.Activity;
import android.database.Cursor;

import br.com.futura.genericmodel.R;
import br.com.futura.lib.tipo.TiposCaixa;

import futura.android.application.br.ExceptionRes;
import futura.android.basedados.br.BaseDados;
import futura.android.util.br.FuncoesUteis;

import melbeTec.bd.pedido.CaixaDB;
import melbeTec.controleacesso.ControleAcesso;
import melbeTec.model.geral.Caixa;

/**
 * The closing of a register: confirmar sums its entries and exits, finalizar records the closing
 * user and time, sends the register and asks whether to print it.
 */
public class CaixaFechamento
{
   /** onSucesso's flag: print the closing. */
   public interface FinalizacaoListener extends CaixaDB.EnvioListener
   {
   }

   private final Caixa mCaixa = new Caixa();
   private Activity mActivity;
   private boolean mConfirmado;
   private float mEntradas;
   private float mSaidas;

   public CaixaFechamento(int pCaixaId) throws Exception
   {
      // LoadDB returning false means no register has that id, so the constructor throws and no
      // instance is left without a loaded register.
      if (!mCaixa.LoadDB(pCaixaId))
         throw new ExceptionRes(R.string.caixa_nao_encontrado);
   }

   public void setActivity(Activity pActivity)
   {
      mActivity = pActivity;
   }

   public Caixa getCaixa()
   {
      return mCaixa;
   }

   public boolean isConfirmado()
   {
      return mConfirmado;
   }

   public float getEntradas()
   {
      return mEntradas;
   }

   public float getSaidas()
   {
      return mSaidas;
   }

   public float getSaldo()
   {
      return mEntradas - mSaidas;
   }

   /** Sums the register's items by kind of movement. */
   public void confirmar() throws Exception
   {
      // Totals are reset first so that a repeated confirmar keeps nothing from an earlier run when
      // a movement type has no rows.
      mEntradas = 0;
      mSaidas = 0;
      Cursor cursor = BaseDados.getInstance().select("select movimento_tipo, sum(valor) from caixa_item where fk_caixa = ? group by movimento_tipo",
            new String[]{String.valueOf(mCaixa.getId())});
      // A null cursor skips the loop and leaves both totals at zero; otherwise each row is read
      // before moveToNext is called.
      for (boolean linha = cursor != null; linha; linha = cursor.moveToNext())
      {
         // Any movement type other than ENTRADA's ordinal counts as an exit; for example, rows
         // (ENTRADA, 150) and (another type, 40) give entries 150, exits 40 and getSaldo 110.
         if (cursor.getInt(0) == TiposCaixa.TipoMovimento.ENTRADA.ordinal())
            mEntradas = cursor.getFloat(1);
         else
            mSaidas = cursor.getFloat(1);
      }
      if (cursor != null)
         cursor.close();
      mConfirmado = true;
   }

   public void finalizar(final FinalizacaoListener pListener) throws Exception
   {
      // Totals are computed here when confirmar was not called beforehand.
      if (!mConfirmado)
         confirmar();
      mCaixa.setUsuarioFechamentoInteger(ControleAcesso.getInstance().getUser_current().getId());
      mCaixa.setData_hora_fechamento(FuncoesUteis.getCurrentDate());
      // The closing user and time are saved before sending, so the stored register already carries
      // them when enviar runs.
      CaixaDB.save(mCaixa);
      CaixaDB.enviar(mActivity, mCaixa.getId(), R.string.imprimir_fechamento_confirmacao, enviados -> { }, pListener);
   }
}
