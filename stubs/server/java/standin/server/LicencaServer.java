// Stand-in for the maker's terminal-licence server (stubs/): it always refuses (HTTP 403), so the
// app's licence check decides with what it already knows. It never grants anything.
//   start: java ... standin.server.LicencaServer [port]
package standin.server;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class LicencaServer implements AutoCloseable
{
   private final HttpServer mHttp;
   private final java.util.concurrent.atomic.AtomicInteger mPedidos = new java.util.concurrent.atomic.AtomicInteger();

   /** Listens on 127.0.0.1 at the port (0: a free one). */
   public LicencaServer(int port) throws Exception
   {
      mHttp = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
      mHttp.createContext("/", exchange ->
      {
         byte[] recusa = "{\"erro\":\"licenca recusada\"}".getBytes(StandardCharsets.UTF_8);
         mPedidos.incrementAndGet();
         exchange.getRequestBody().readAllBytes();
         exchange.sendResponseHeaders(403, recusa.length);
         exchange.getResponseBody().write(recusa);
         exchange.close();
      });
      mHttp.start();
   }

   public static void main(String[] args) throws Exception
   {
      LicencaServer server = new LicencaServer(args.length > 0 ? Integer.parseInt(args[0]) : 8082);
      System.out.println("Licence stand-in (always refuses) on http://127.0.0.1:" + server.getPort());
   }

   public int getPort()
   {
      return mHttp.getAddress().getPort();
   }

   /** How many requests it has refused. */
   public int getPedidos()
   {
      return mPedidos.get();
   }

   @Override
   public void close()
   {
      mHttp.stop(0);
   }
}
