/*
 * Carries the payment screen's answer across an Android Parcel. writeToParcel writes the seven
 * fields in a fixed order, and the Parcel constructor, reached through CREATOR, reads them back in
 * that same order. Otherwise the fields are plain values behind the accessors, and the no-arg
 * constructor leaves them at Java defaults (false, null, 0).
 */
package melbeTec.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.futura.lib.tipo.TiposComum;

/**
 * What the payment screen hands back to the sales app: the account to generate (charge type,
 * current account, whose account, invoice term and value) and the exchange/return order used.
 */
public class PagamentoParcelable implements Parcelable
{
   private boolean mGerarConta;
   private TiposComum.CobrancaTipo mCobrancaTipo;
   private int mContaCorrenteID;
   private int mContaCadastroID;
   private int mFaturaPrazoID;
   private float mValorConta;
   private int mTrocaDevolucaoPedidoID;

   public PagamentoParcelable()
   {
   }

   protected PagamentoParcelable(Parcel in)
   {
      // The flag travels as an int, 1 for true and 0 for false, to match writeToParcel; any other
      // value reads as false.
      mGerarConta = in.readInt() == 1;
      int cobrancaTipo = in.readInt();
      // -1 stands for no charge type; any other int is an ordinal, so both sides must share the
      // same enum order. E.g. -1 gives null and 2 gives values()[2].
      mCobrancaTipo = cobrancaTipo < 0 ? null : TiposComum.CobrancaTipo.values()[cobrancaTipo];
      mContaCorrenteID = in.readInt();
      mContaCadastroID = in.readInt();
      mFaturaPrazoID = in.readInt();
      mValorConta = in.readFloat();
      mTrocaDevolucaoPedidoID = in.readInt();
   }

   /**
    * Android's unmarshalling entry point; it only hands the Parcel to the constructor above.
    */
   public static final Creator<PagamentoParcelable> CREATOR = new Creator<PagamentoParcelable>()
   {
      @Override
      public PagamentoParcelable createFromParcel(Parcel in)
      {
         return new PagamentoParcelable(in);
      }

      @Override
      public PagamentoParcelable[] newArray(int size)
      {
         return new PagamentoParcelable[size];
      }
   };

   @Override
   public int describeContents()
   {
      // No field holds a file descriptor, so no content flags are reported.
      return 0;
   }

   @Override
   public void writeToParcel(Parcel dest, int flags)
   {
      // The order here must match the constructor read for read: inserting or moving a field
      // shifts every later value.
      dest.writeInt(mGerarConta ? 1 : 0);
      dest.writeInt(mCobrancaTipo == null ? -1 : mCobrancaTipo.ordinal());
      dest.writeInt(mContaCorrenteID);
      dest.writeInt(mContaCadastroID);
      dest.writeInt(mFaturaPrazoID);
      dest.writeFloat(mValorConta);
      dest.writeInt(mTrocaDevolucaoPedidoID);
   }

   public boolean isGerarConta() { return mGerarConta; }
   public void setGerarConta(boolean gerarConta) { mGerarConta = gerarConta; }
   public TiposComum.CobrancaTipo getCobrancaTipo() { return mCobrancaTipo; }
   public void setCobrancaTipo(TiposComum.CobrancaTipo cobrancaTipo) { mCobrancaTipo = cobrancaTipo; }
   public int getContaCorrenteID() { return mContaCorrenteID; }
   public void setContaCorrenteID(int contaCorrenteID) { mContaCorrenteID = contaCorrenteID; }
   public int getContaCadastroID() { return mContaCadastroID; }
   public void setContaCadastroID(int contaCadastroID) { mContaCadastroID = contaCadastroID; }
   public int getFaturaPrazoID() { return mFaturaPrazoID; }
   public void setFaturaPrazoID(int faturaPrazoID) { mFaturaPrazoID = faturaPrazoID; }
   public float getValorConta() { return mValorConta; }
   public void setValorConta(float valorConta) { mValorConta = valorConta; }
   public int getTrocaDevolucaoPedidoID() { return mTrocaDevolucaoPedidoID; }
   public void setTrocaDevolucaoPedidoID(int trocaDevolucaoPedidoID) { mTrocaDevolucaoPedidoID = trocaDevolucaoPedidoID; }
}
