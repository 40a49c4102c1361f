/*
 * Carries the gift card code used to pay an order, together with that order's id, through a
 * Parcel. The Parcel constructor reads the code and then the order id, the same order
 * writeToParcel writes them, and the two must stay in step.
 */
package melbeTec.valepresente;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The gift card accepted as payment of an order: its code and the order.
 */
public class ValePresentePagamentoParcelable implements Parcelable
{
   private String mCodigo;
   private int mPedidoId;

   public ValePresentePagamentoParcelable()
   {
   }

   /**
    * Reads the code first and the order id second, mirroring writeToParcel.
    */
   protected ValePresentePagamentoParcelable(Parcel in)
   {
      mCodigo = in.readString();
      mPedidoId = in.readInt();
   }

   /**
    * Required by Parcelable to rebuild instances and arrays of this class.
    */
   public static final Creator<ValePresentePagamentoParcelable> CREATOR = new Creator<ValePresentePagamentoParcelable>()
   {
      @Override
      public ValePresentePagamentoParcelable createFromParcel(Parcel in)
      {
         return new ValePresentePagamentoParcelable(in);
      }

      @Override
      public ValePresentePagamentoParcelable[] newArray(int size)
      {
         return new ValePresentePagamentoParcelable[size];
      }
   };

   @Override
   public int describeContents()
   {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel dest, int flags)
   {
      dest.writeString(mCodigo);
      dest.writeInt(mPedidoId);
   }

   public String getCodigo() { return mCodigo; }
   public void setCodigo(String codigo) { mCodigo = codigo; }
   public int getPedidoId() { return mPedidoId; }
   public void setPedidoId(int pedidoId) { mPedidoId = pedidoId; }
}
