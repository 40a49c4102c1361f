package melbeTec.bluetooth;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import java.util.ArrayList;

/**
 * Picks the printer among the paired Bluetooth devices, by name.
 */
public class BluetoothPrinterActivity
{
   public interface Listener
   {
      /** The chosen device's name, or null when none was chosen. */
      void onSelectNome(String pNome);
   }

   @SuppressLint("MissingPermission")
   public static void execute(Activity pActivity, final Listener pListener)
   {
      final ArrayList<String> nomes = new ArrayList<>();
      BluetoothManager manager = (BluetoothManager) pActivity.getSystemService(Context.BLUETOOTH_SERVICE);
      BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
      if (adapter != null && adapter.isEnabled())
         for (BluetoothDevice device : adapter.getBondedDevices())
            if (device.getName() != null)
               nomes.add(device.getName());

      new AlertDialog.Builder(pActivity)
            .setTitle(futura.android.br.R.string.impressora_bluetooth)
            .setItems(nomes.toArray(new String[0]), (dialog, which) -> pListener.onSelectNome(nomes.get(which)))
            .setNegativeButton(android.R.string.cancel, (dialog, which) -> pListener.onSelectNome(null))
            .show();
   }
}
