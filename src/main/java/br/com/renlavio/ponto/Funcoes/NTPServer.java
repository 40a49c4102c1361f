package br.com.renlavio.ponto.Funcoes;

import android.util.Log;

import futura.android.util.br.FuncoesUteis;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;

import java.net.InetAddress;
import java.util.Date;

/**
 * The network time, from the NTP server of the settings (ntp_servidor, ntp_porta; by default the
 * Brazilian public pool on port 123).
 */
public class NTPServer
{
   public static final String NTP_SERVIDOR = "ntp_servidor";
   public static final String NTP_PORTA = "ntp_porta";

   /** The server's time, or null when it does not answer. */
   public static Date Now()
   {
      String host = FuncoesUteis.getStringSharedpreferences(NTP_SERVIDOR);
      int porta = FuncoesUteis.getIntegerSharedPreferences(NTP_PORTA);
      NTPUDPClient client = new NTPUDPClient();
      client.setDefaultTimeout(5000);
      try
      {
         client.open();
         TimeInfo info = client.getTime(InetAddress.getByName(host == null || host.isEmpty() ? "pool.ntp.br" : host), porta == 0 ? 123 : porta);
         return info.getMessage().getTransmitTimeStamp().getDate();
      }
      catch (Exception e)
      {
         Log.d("NTPServer", "Sem resposta do servidor NTP: " + e.getMessage());
         return null;
      }
      finally
      {
         client.close();
      }
   }

   /** Whole minutes between the two times, whichever comes first. */
   public static long getDiferencaInMinutes(Date pData1, Date pData2)
   {
      return Math.abs(pData1.getTime() - pData2.getTime()) / 60000;
   }
}
