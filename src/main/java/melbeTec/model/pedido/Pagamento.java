package melbeTec.model.pedido;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.futura.genericmodel.R;
import br.com.futura.lib.tipo.TiposComum;

import com.embarcadero.javaandroid.TJSONObject;

import futura.android.application.br.ExceptionRes;
import futura.android.basedados.br.BaseDados;
import futura.android.util.br.Formatadores;

import melbeTec.bd.pedido.PedidoDB;

import java.util.ArrayList;

/**
 * The payment of an order: one item per payment type the sales app supports, with the value paid
 * in it. save() keeps the items with a value in pedido_pagamento.
 */
public class Pagamento
{
   private final PedidoPagamento mPedido;
   private final ArrayList<PagamentoItem> mPagamentoItens = new ArrayList<>();
   private int mClienteConsumidorID;
   private CadastroCrediario mCadastroCrediario;

   /** Loads the order and the payment types; a null list of supported types offers them all. */
   public Pagamento(int pPedidoID, ArrayList<TiposComum.TipoPgto> pTiposSuportados) throws Exception
   {
      Pedido pedido = new Pedido();
      PedidoDB.getInstance().getPedido(pPedidoID, pedido);
      mPedido = new PedidoPagamento(pPedidoID, pedido.getCadastroInteger(), pedido.getEmpresaInteger(), pedido.getTotalPedido());

      Cursor cursor = BaseDados.getInstance().select("select _id, descricao, tipo from tipo_pagamento order by _id", null);
      for (boolean linha = cursor != null; linha; linha = cursor.moveToNext())
      {
         TiposComum.TipoPgto tipo = TiposComum.TipoPgto.values()[cursor.getInt(2)];
         if (pTiposSuportados == null || pTiposSuportados.contains(tipo))
            mPagamentoItens.add(new PagamentoItem(new TipoPagamento(cursor.getInt(0), cursor.getString(1), tipo)));
      }
      if (cursor != null)
         cursor.close();
   }

   public PedidoPagamento getPedido() { return mPedido; }
   public int getPagamentoItemCount() { return mPagamentoItens.size(); }
   public PagamentoItem getPagamentoItem(int pIndex) { return mPagamentoItens.get(pIndex); }
   public void setClienteConsumidorID(int pClienteConsumidorID) { mClienteConsumidorID = pClienteConsumidorID; }
   public CadastroCrediario getCadastroCrediario() { return mCadastroCrediario; }
   public void setCadastroCrediario(CadastroCrediario pCadastroCrediario) { mCadastroCrediario = pCadastroCrediario; }

   /** No payment type pays with an exchange/return order, so there is no such item, list or order. */
   public PagamentoItem getPagamentoItemTrocaDevolucao() { return null; }
   public ArrayList<TJSONObject> getPedidosTrocaDevolucao() { return null; }
   public int getTrocaDevolucaoPedidoID() { return 0; }

   /** The first item paid by cheque or agreement: its value becomes an account receivable. */
   public PagamentoItem getPagamentoItemGerarConta()
   {
      for (PagamentoItem item : mPagamentoItens)
         if (item.getValor() > 0 && (item.getTipoPagamento().getTipo() == TiposComum.TipoPgto.CHEQUE || item.getTipoPagamento().getTipo() == TiposComum.TipoPgto.CONVENIO))
            return item;
      return null;
   }

   /**
    * The items must add up to the order's total (to the cent); an account is not generated for
    * the walk-in client, and an agreement only for a client of an agreed, not dismissed, employer.
    */
   public void validar() throws Exception
   {
      float total = 0;
      for (PagamentoItem item : mPagamentoItens)
         total += item.getValor();
      if (Math.round(total * 100) != Math.round(mPedido.getTotal() * 100))
         throw new ExceptionRes(R.string.pagamento_diferente_total_pedido, Formatadores.getInstance().formataMoeda(total), Formatadores.getInstance().formataMoeda(mPedido.getTotal()));

      PagamentoItem conta = getPagamentoItemGerarConta();
      if (conta != null && mPedido.getCadastro() == mClienteConsumidorID)
         throw new ExceptionRes(R.string.pagamento_conta_cliente_consumidor);
      if (conta != null && conta.getTipoPagamento().getTipo() == TiposComum.TipoPgto.CONVENIO
            && (mCadastroCrediario == null || !mCadastroCrediario.isConvenio() || mCadastroCrediario.isDemitido()))
         throw new ExceptionRes(R.string.pagamento_convenio_cliente);
   }

   /** Replaces the order's payment rows with the items that have a value. */
   public void save() throws Exception
   {
      BaseDados bd = BaseDados.getInstance();
      bd.delete("pedido_pagamento", "fk_pedido = ?", new String[]{String.valueOf(mPedido.getId())});
      for (PagamentoItem item : mPagamentoItens)
      {
         if (item.getValor() <= 0)
            continue;
         ContentValues valores = new ContentValues();
         valores.put("fk_pedido", mPedido.getId());
         valores.put("fk_tipo_pagamento", item.getTipoPagamento().getId());
         valores.put("valor", item.getValor());
         if (bd.insert("pedido_pagamento", valores) < 0)
            throw new Exception(bd.getUltimoErro().Menssage);
      }
   }

   /** The order being paid: its id, client, company and total. */
   public static class PedidoPagamento
   {
      private final int mId;
      private final int mCadastro;
      private final int mEmpresa;
      private final float mTotal;

      PedidoPagamento(int pId, Integer pCadastro, Integer pEmpresa, Float pTotal)
      {
         mId = pId;
         mCadastro = pCadastro == null ? 0 : pCadastro;
         mEmpresa = pEmpresa == null ? 0 : pEmpresa;
         mTotal = pTotal == null ? 0 : pTotal;
      }

      public int getId() { return mId; }
      public int getCadastro() { return mCadastro; }
      public int getEmpresa() { return mEmpresa; }
      public float getTotal() { return mTotal; }
   }

   /** A row of tipo_pagamento. */
   public static class TipoPagamento
   {
      private final int mId;
      private final String mDescricao;
      private final TiposComum.TipoPgto mTipo;

      TipoPagamento(int pId, String pDescricao, TiposComum.TipoPgto pTipo)
      {
         mId = pId;
         mDescricao = pDescricao;
         mTipo = pTipo;
      }

      public int getId() { return mId; }
      public String getDescricao() { return mDescricao; }
      public TiposComum.TipoPgto getTipo() { return mTipo; }
   }

   /** The value paid in one payment type. */
   public static class PagamentoItem
   {
      private final TipoPagamento mTipoPagamento;
      private float mValor;

      PagamentoItem(TipoPagamento pTipoPagamento)
      {
         mTipoPagamento = pTipoPagamento;
      }

      public TipoPagamento getTipoPagamento() { return mTipoPagamento; }
      public float getValor() { return mValor; }
      public void setValor(float pValor) { mValor = pValor; }
   }

   /** The client's credit record on the server (CADASTRO_CREDIARIO). */
   public static class CadastroCrediario
   {
      private boolean mDemitido;
      private boolean mConvenio;
      private int mEmpregoID;

      public boolean isDemitido() { return mDemitido; }
      public void setDemitido(boolean pDemitido) { mDemitido = pDemitido; }
      public boolean isConvenio() { return mConvenio; }
      public void setConvenio(boolean pConvenio) { mConvenio = pConvenio; }
      public int getEmpregoID() { return mEmpregoID; }
      public void setEmpregoID(int pEmpregoID) { mEmpregoID = pEmpregoID; }
   }
}
