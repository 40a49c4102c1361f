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

   public void print() throws Exception
   {
      ArrayList<String> linhas = ImpressaoMovimentoCaixa.linhas(mCaixaId, ImpressaoMovimentoCaixa.ImpressaoTipo.FECHAMENTO);
      mPrinter.imprimirLinhas(linhas);
   }
}
