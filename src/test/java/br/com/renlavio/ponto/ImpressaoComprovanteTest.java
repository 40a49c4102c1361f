/*
 * Checks that a punch prints its receipt over Bluetooth. ShadowImpressora pairs a printer by name,
 * keeps the RFCOMM socket the app creates, and reads back the bytes written to it as CP850 text.
 * The test turns printing on in the device's REPN row and names the printer. It then types MARIA's
 * code, starts the confirmation screen from the Intent the keypad launched, and checks the
 * receipt's text and its four non-blank lines.
 */
package br.com.renlavio.ponto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import br.com.renlavio.ponto.Cadastro.Repn;
import br.com.renlavio.ponto.View.ConfirmacaoBatidaActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class ImpressaoComprovanteTest
{
   /** The paired printer: keeps the socket the app opens, to read what was printed. */
   @Implements(BluetoothDevice.class)
   public static class ShadowImpressora extends ShadowBluetoothDevice
   {
      /**
       * This field is static so the test can reach the socket the app's device instance created.
       * parear resets it so a socket from an earlier test is never read.
       */
      static BluetoothSocket sSocket;

      /** A printer of that name paired with the device, Bluetooth on and allowed. */
      public static void parear(String nome)
      {
         // The permission, the enabled adapter and a single bonded device are set up. The device's
         // name is the one later written to the REPN row.
         shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
         BluetoothAdapter adapter = ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
         shadowOf(adapter).setEnabled(true);
         BluetoothDevice impressora = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
         shadowOf(impressora).setName(nome);
         shadowOf(adapter).setBondedDevices(Collections.singleton(impressora));
         sSocket = null;
      }

      /** What the app printed, read until the text appears (10 s at most). */
      public static String impresso(String ate) throws Exception
      {
         // Waits until the app has opened a socket.
         assertTrue(PontoServidorRule.esperar(() -> sSocket != null));
         InputStream impresso = shadowOf(sSocket).getOutputStreamSink();
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         long fim = System.currentTimeMillis() + 10000;
         // Reads one byte at a time until the decoded text contains ate, or until 10 s pass. On
         // timeout it returns whatever was read, and the caller's assertions report that text.
         while (System.currentTimeMillis() < fim && !bytes.toString("CP850").contains(ate))
            if (impresso.available() > 0)
               bytes.write(impresso.read());
            else
               Thread.sleep(20);
         return new String(bytes.toByteArray(), Charset.forName("CP850"));
      }

      @Implementation
      @Override
      protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException
      {
         // Robolectric's own shadow creates the socket, whose output sink is then readable. It is
         // kept before it is returned.
         sSocket = super.createRfcommSocketToServiceRecord(uuid);
         return sSocket;
      }
   }

   @Rule
   public PontoServidorRule rule = new PontoServidorRule();

   @Test
   public void aPunchPrintsItsReceiptOnThePairedPrinter() throws Exception
   {
      ShadowImpressora.parear("IMPRESSORA-PONTO");

      MainActivity main = PontoServidorRule.iniciar();
      Repn repn = new Repn();
      // The first REPN row is the one the start-up sync stored locally. Printing and the printer
      // name are set on it, and it is saved back.
      repn.LoadDB("SELECT * FROM REPN LIMIT 1", new String[0]);
      repn.setMobileImprime(true);
      repn.setImpressoraBluetoothNome("IMPRESSORA-PONTO");
      repn.Save(false);
      // Activities started during start-up are cleared, so the next one read is the punch's
      // confirmation.
      shadowOf(main).clearNextStartedActivities();

      PontoServidorRule.digitar(main, "1111");
      final Intent[] confirmacao = new Intent[1];
      // A one-slot array lets the lambda store the Intent it found.
      assertTrue(PontoServidorRule.esperar(() -> (confirmacao[0] = shadowOf(main).getNextStartedActivity()) != null));
      Robolectric.buildActivity(ConfirmacaoBatidaActivity.class, confirmacao[0]).setup();

      String texto = ShadowImpressora.impresso("MARIA DA SILVA");

      assertTrue(texto, texto.contains("Comprovante de Ponto"));
      assertTrue(texto, texto.contains("MARIA DA SILVA"));
      // the NSR line is printed whole, past the paper's 32 columns
      assertTrue(texto, texto.contains("NSR: " + futura.android.basedados.br.BaseDados.getInstance().getLoockup("10", "repn_batida", "fk_funcionario", "nsr_mobile", "")));
      // title, NSR, date/time and employee each on a line of their own
      String[] linhas = texto.split("\n");
      // Control characters and the characters @, a and M are removed before lines are judged
      // blank. Exactly four lines must keep other text.
      assertEquals(texto, 4, java.util.Arrays.stream(linhas).filter(l -> !l.replaceAll("[\\x00-\\x1F@aM]", "").trim().isEmpty()).count());
   }
}
