/*
 * Prints a time-clock receipt for one punch record on a Bluetooth printer. print() runs
 * printInternal(), which first writes the layout through layoutBuilder() (title, NSR, date and
 * time, employee name), then opens the printer, resets it and sends the content. Errors are logged
 * rather than thrown, and the connection is always closed after a three-second wait.
 */
package br.com.renlavio.ponto.PrintComprovante;

import android.app.Dialog;
import android.util.Log;

import br.com.renlavio.ponto.Cadastro.RepnBatida;

import melbeTec.bluetooth.BluetoothPrinter;

import java.util.Locale;

public class BluetoothPrinterComprovantePonto {

    private static Dialog mDialog;
    private static Integer mLinhaAtual = 0;
    private static Integer mProxColuna = null;
    private static Integer mColunaPreenchida = 0;
    private static final Locale LOCALE = new Locale("pt", "BR");
    protected BluetoothPrinter mBluetoothPrinter;
    protected RepnBatida mRepnBatida;

    public BluetoothPrinterComprovantePonto(BluetoothPrinter bluetoothPrinter, RepnBatida repnBatida) {
        mBluetoothPrinter = bluetoothPrinter;
        mRepnBatida = repnBatida;
    }

    protected void init() {
        printInternal();
    }

    public BluetoothPrinterComprovantePonto print() throws Exception {
        init();
        return this;
    }

    public void printInternal() {
        try {
            layoutBuilder();
            mBluetoothPrinter.open();
            mBluetoothPrinter.reset();
            mBluetoothPrinter.printContent();
            // The success callback fires only if the printer still reports a connection after
            // printContent.
            if (mBluetoothPrinter.isConnected()) {
                mBluetoothPrinter.callBluetoothPrinterSucess();
            }
        } catch (Exception e) {

            // Any failure, from building the layout to sending it, is only logged under
            // ERRO_IMPRESSORA, so it does not reach print()'s caller.
            Log.d("ERRO_IMPRESSORA", "erro " + e.getMessage());
        } finally {

            try {
                // The 3 s pause before closing runs on both the success and the failure paths.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mBluetoothPrinter.closeConnection();
        }


    }

    /**
     * Title and NSR are centred with ESC a 1, and NSR uses the smaller font from ESC M 1. Every
     * receipt starts at the first line.
     */
    private void layoutBuilder() throws Exception {
        mLinhaAtual = 0;
        // Reseta impressora.
        mBluetoothPrinter.reset();
        mBluetoothPrinter.writeByte(new byte[]{BluetoothPrinter.ESCParams.ESC.get(), BluetoothPrinter.ESCParams.LOWER_A.get(), 1});
        mBluetoothPrinter.writeText("Comprovante de Ponto", ++mLinhaAtual, 1);
        mBluetoothPrinter.writeByte(new byte[]{BluetoothPrinter.ESCParams.ESC.get(), BluetoothPrinter.ESCParams.LOWER_A.get(), 1});
        mBluetoothPrinter.writeByte(new byte[]{BluetoothPrinter.ESCParams.ESC.get(), BluetoothPrinter.ESCParams.UPPER_M.get(), 1});
        mBluetoothPrinter.writeText("NSR: " + mRepnBatida.getNsrMobile(), ++mLinhaAtual, 1);
        mBluetoothPrinter.reset();
        mBluetoothPrinter.writeText(mRepnBatida.getDataFormatada() + " " + mRepnBatida.getHoraFormatada(), ++mLinhaAtual, 1);
        mBluetoothPrinter.writeText(mRepnBatida.getFuncionario().getRazaoSocial(), ++mLinhaAtual, 1);
        mBluetoothPrinter.feedLine(4);
    }
}
