package melbeTec.bluetooth;

/**
 * The SAT cancellation receipt on a narrow (58 mm) Bluetooth printer.
 */
public class BluetoothPrinterLayoutSATCancelamentoEstreito extends BluetoothPrinterLayoutSATCancelamento
{
   public BluetoothPrinterLayoutSATCancelamentoEstreito(BluetoothPrinter pPrinter, String pXml)
   {
      super(pPrinter, pXml);
   }

   @Override
   protected int getColunas()
   {
      return 32;
   }
}
