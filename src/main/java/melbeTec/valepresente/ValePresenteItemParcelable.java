/*
 * Carries one gift card code between screens through a Parcel. The Parcel constructor must read
 * the fields in exactly the order writeToParcel writes them (code, expiry, gift card id, product
 * id, value, order item id), so a field added to one side must be added to the other at the same
 * position. The no-argument constructor plus setters is how a new instance gets filled.
 */
package melbeTec.valepresente;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * A gift card code given for one unit of an order's gift card item, with the value it must have.
 */
public class ValePresenteItemParcelable implements Parcelable
{
   private String mCodigo;
   private Date mDataValidade;
   private int mValePresenteId;
   private int mProdutoId;
   /**
    * The value the gift card must carry for this order item unit.
    */
   private float mValor;
   private int mPedidoItemId;

   public ValePresenteItemParcelable()
   {
   }

   /**
    * Reached only through CREATOR; each read consumes the next value the writer put in, so the
    * order here mirrors writeToParcel field by field.
    */
   protected ValePresenteItemParcelable(Parcel in)
   {
      mCodigo = in.readString();
      long data = in.readLong();
      // 0 stands for "no expiry date", so the epoch instant itself also reads back as null.
      mDataValidade = data == 0 ? null : new Date(data);
      mValePresenteId = in.readInt();
      mProdutoId = in.readInt();
      mValor = in.readFloat();
      mPedidoItemId = in.readInt();
   }

   /**
    * Parcelable requires this public static field; Android uses it to rebuild single objects and
    * arrays from a Parcel.
    */
   public static final Creator<ValePresenteItemParcelable> CREATOR = new Creator<ValePresenteItemParcelable>()
   {
      @Override
      public ValePresenteItemParcelable createFromParcel(Parcel in)
      {
         return new ValePresenteItemParcelable(in);
      }

      @Override
      public ValePresenteItemParcelable[] newArray(int size)
      {
         return new ValePresenteItemParcelable[size];
      }
   };

   @Override
   public int describeContents()
   {
      // No file descriptors are written, so there are no special contents to report.
      return 0;
   }

   @Override
   public void writeToParcel(Parcel dest, int flags)
   {
      dest.writeString(mCodigo);
      // A Date cannot go into a Parcel directly, so it is sent as epoch milliseconds, and null is
      // sent as 0 to match the reader.
      dest.writeLong(mDataValidade == null ? 0 : mDataValidade.getTime());
      dest.writeInt(mValePresenteId);
      dest.writeInt(mProdutoId);
      dest.writeFloat(mValor);
      dest.writeInt(mPedidoItemId);
   }

   public String getCodigo() { return mCodigo; }
   public void setCodigo(String codigo) { mCodigo = codigo; }
   public Date getDataValidade() { return mDataValidade; }
   public void setDataValidade(Date dataValidade) { mDataValidade = dataValidade; }
   public int getValePresenteId() { return mValePresenteId; }
   public void setValePresenteId(int valePresenteId) { mValePresenteId = valePresenteId; }
   public int getProdutoId() { return mProdutoId; }
   public void setProdutoId(int produtoId) { mProdutoId = produtoId; }
   public float getValor() { return mValor; }
   public void setValor(float valor) { mValor = valor; }
   public int getPedidoItemId() { return mPedidoItemId; }
   public void setPedidoItemId(int pedidoItemId) { mPedidoItemId = pedidoItemId; }
}
