package melbeTec.bluetooth;

import melbeTec.geral.ImpressaoMovimentoCaixa;

import java.util.ArrayList;

/**
 * The register's movements and balance on a Bluetooth printer; the configured layout must be set
 * (the caller checks it) and the lines are those of the closing print.
 */
public class BluetoothPrinterLayoutMovimentacaoCaixa
{
   private final BluetoothPrinter mPrinter;
   private final int mCaixaId;

   public BluetoothPrinterLayoutMovimentacaoCaixa(BluetoothPrinter pPrinter, Integer pLayout, Integer pCaixaId)
   {
      mPrinter = pPrinter;
      mCaixaId = pCaixaId;
   }

   /** Writes, connects, prints and tells the printer's listener; the connection is always closed. */
   public void print() throws Exception
   {
      ArrayList<String> linhas = ImpressaoMovimentoCaixa.linhas(mCaixaId, ImpressaoMovimentoCaixa.ImpressaoTipo.FECHAMENTO);
      for (int i = 0; i < linhas.size(); i++)
         mPrinter.writeText(linhas.get(i), i + 1, 1);
      try
      {
         mPrinter.open();
         mPrinter.reset();
         mPrinter.printContent();
      }
      finally
      {
         mPrinter.closeConnection();
      }
      mPrinter.callBluetoothPrinterSucess();
   }
}
