package melbeTec.bluetooth;

import android.app.Activity;

/**
 * Builds the BluetoothPrinter of a paired device by its name and paper width.
 */
public class BluetoothPrinterBuilder
{
   /** The printer's paper width, in characters per line. */
   public enum BluetoothPrinterType
   {
      PAPEL_58MM(32), PAPEL_80MM(48);

      private final int mColunas;

      BluetoothPrinterType(int colunas)
      {
         mColunas = colunas;
      }

      public int getColunas()
      {
         return mColunas;
      }
   }

   private Activity mActivity;
   private String mDeviceName;
   private BluetoothPrinterType mTipo = BluetoothPrinterType.PAPEL_58MM;
   private BluetoothPrinter.BluetoothPrinterListener mListener;

   public static BluetoothPrinterBuilder getInstance()
   {
      return new BluetoothPrinterBuilder();
   }

   public BluetoothPrinterBuilder setActivity(Activity activity)
   {
      mActivity = activity;
      return this;
   }

   public BluetoothPrinterBuilder setDeviceName(String deviceName)
   {
      mDeviceName = deviceName;
      return this;
   }

   public BluetoothPrinterBuilder setPrinterDeviceType(BluetoothPrinterType tipo)
   {
      mTipo = tipo;
      return this;
   }

   public BluetoothPrinterBuilder setPrinterDeviceListener(BluetoothPrinter.BluetoothPrinterListener listener)
   {
      mListener = listener;
      return this;
   }

   public BluetoothPrinter build()
   {
      return new BluetoothPrinter(mActivity, mDeviceName, mTipo, mListener);
   }
}
