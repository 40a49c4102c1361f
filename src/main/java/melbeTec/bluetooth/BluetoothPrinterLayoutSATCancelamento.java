package melbeTec.bluetooth;

import org.w3c.dom.Document;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The receipt of a SAT coupon's cancellation (CFeCanc XML) on a wide (80 mm) Bluetooth printer:
 * the coupon's key, the date and the total.
 */
public class BluetoothPrinterLayoutSATCancelamento
{
   private final BluetoothPrinter mPrinter;
   private final String mXml;

   public BluetoothPrinterLayoutSATCancelamento(BluetoothPrinter pPrinter, String pXml)
   {
      mPrinter = pPrinter;
      mXml = pXml;
   }

   /** Characters per line of the paper. */
   protected int getColunas()
   {
      return 48;
   }

   public void print() throws Exception
   {
      Document xml = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(mXml.getBytes(StandardCharsets.UTF_8)));
      String chave = xml.getElementsByTagName("infCFe").item(0).getAttributes().getNamedItem("chCanc").getNodeValue();
      ArrayList<String> linhas = new ArrayList<>();
      linhas.add("CUPOM FISCAL ELETRONICO - SAT");
      linhas.add("CANCELAMENTO");
      for (int i = 0; i < chave.length(); i += getColunas())
         linhas.add(chave.substring(i, Math.min(chave.length(), i + getColunas())));
      linhas.add("DATA " + xml.getElementsByTagName("dEmi").item(0).getTextContent());
      linhas.add("TOTAL R$ " + xml.getElementsByTagName("vCFe").item(0).getTextContent());
      mPrinter.imprimirLinhas(linhas);
   }
}
