// Stand-in for the network time server (stubs/): answers NTP requests on a loopback UDP port with
// this machine's clock, moved by an offset the tests may set to play a device clock that is off.
//   start: java ... standin.server.NtpServer [port]
package standin.server;

import org.apache.commons.net.ntp.NtpV3Impl;
import org.apache.commons.net.ntp.NtpV3Packet;
import org.apache.commons.net.ntp.TimeStamp;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

public class NtpServer implements AutoCloseable
{
   private final DatagramSocket mSocket;
   private volatile long mOffsetMillis = 0;

   /** Listens on 127.0.0.1 at the port (0: a free one). */
   public NtpServer(int port) throws SocketException
   {
      mSocket = new DatagramSocket(port, InetAddress.getLoopbackAddress());
      Thread thread = new Thread(this::servir, "NtpServer");
      thread.setDaemon(true);
      thread.start();
   }

   public static void main(String[] args) throws Exception
   {
      NtpServer server = new NtpServer(args.length > 0 ? Integer.parseInt(args[0]) : 1123);
      System.out.println("NTP stand-in on udp://127.0.0.1:" + server.getPort());
      Thread.currentThread().join();
   }

   public int getPort()
   {
      return mSocket.getLocalPort();
   }

   /** The answered time is this machine's clock plus the offset. */
   public void setOffsetMillis(long offsetMillis)
   {
      mOffsetMillis = offsetMillis;
   }

   private void servir()
   {
      byte[] buffer = new byte[48];
      while (!mSocket.isClosed())
      {
         try
         {
            DatagramPacket pedido = new DatagramPacket(buffer, buffer.length);
            mSocket.receive(pedido);
            NtpV3Packet recebido = new NtpV3Impl();
            recebido.setDatagramPacket(pedido);

            long agora = System.currentTimeMillis() + mOffsetMillis;
            NtpV3Packet resposta = new NtpV3Impl();
            resposta.setMode(NtpV3Packet.MODE_SERVER);
            resposta.setVersion(NtpV3Packet.VERSION_3);
            resposta.setStratum(1);
            resposta.setOriginateTimeStamp(recebido.getTransmitTimeStamp());
            resposta.setReceiveTimeStamp(TimeStamp.getNtpTime(agora));
            resposta.setReferenceTime(TimeStamp.getNtpTime(agora));
            resposta.setTransmitTime(TimeStamp.getNtpTime(agora));
            DatagramPacket saida = resposta.getDatagramPacket();
            saida.setAddress(pedido.getAddress());
            saida.setPort(pedido.getPort());
            mSocket.send(saida);
         }
         catch (Exception e)
         {
            if (mSocket.isClosed())
               return;
         }
      }
   }

   @Override
   public void close()
   {
      mSocket.close();
   }
}
