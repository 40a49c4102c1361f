/*
 * Checks the image viewers. ImageBaseView gets two PNG files from the cache directory and pages
 * through them, with its indicator following the page. Given an image URL, it opens while a local
 * HTTP server is still holding its answer and shows the picture once it arrives. ImageCompatView
 * hands its URI to a chooser and closes. cor reads one pixel to tell which image a page is
 * showing.
 */
package melbeTec.view;

import static br.com.renlavio.ponto.PontoServidorRule.esperar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import br.com.futura.genericmodel.R;

import futura.android.util.br.customizacoes.CirclePageIndicator;

import melbeTec.exemplo.VendasExemploApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The sales library's image viewers, in its example app. */
@RunWith(RobolectricTestRunner.class)
@Config(application = VendasExemploApplication.class)
public class ImagemViewTest
{
   @Test
   public void theImageViewerPagesThroughTheImagesWithItsIndicator() throws Exception
   {
      ArrayList<String> imagens = new ArrayList<>();
      // Each colour becomes its own 40×30 PNG, named after its hex value so the two files differ.
      for (int cor : new int[]{0xFFC62828, 0xFF2E7D32})
      {
         File arquivo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "produto_" + Integer.toHexString(cor) + ".png");
         Bitmap imagem = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
         imagem.eraseColor(cor);
         try (FileOutputStream saida = new FileOutputStream(arquivo))
         {
            imagem.compress(Bitmap.CompressFormat.PNG, 100, saida);
         }
         imagens.add(arquivo.getAbsolutePath());
      }
      Intent abrir = new Intent(RuntimeEnvironment.getApplication(), ImageBaseView.class).putStringArrayListExtra(ImageBaseView.IMAGE_BASE_VIEW_DATA, imagens);
      ImageBaseView tela = Robolectric.buildActivity(ImageBaseView.class, abrir).setup().get();
      ViewPager paginas = tela.findViewById(R.id.ImagebaseView_vpImagem);
      CirclePageIndicator indicador = tela.findViewById(R.id.ImagebaseView_cpiImagem);
      // One page per path, with the indicator shown.
      assertEquals(2, paginas.getAdapter().getCount());
      assertEquals(View.VISIBLE, indicador.getVisibility());

      paginas.setCurrentItem(1, false);
      // Idling the main looper lets the page-change handling update the indicator before it is
      // read.
      shadowOf(android.os.Looper.getMainLooper()).idle();
      assertEquals(1, indicador.getAtual());
      // A ViewPager keeps one page on each side attached by default, so child 1 is the second
      // page.
      android.widget.ImageView segunda = (android.widget.ImageView) paginas.getChildAt(1).findViewById(R.id.ProdutoImagemItem_ivImagem);
      // Images load asynchronously, so the test polls until the page shows the second file's
      // colour.
      assertTrue(esperar(() -> cor(segunda) == 0xFF2E7D32));
   }

   /** The colour the page's image shows, or 0 while it shows none of its own. */
   private static int cor(android.widget.ImageView imagem)
   {
      // Pixel (5, 5) lies inside the 40×30 image; a drawable that is not a bitmap reads as 0,
      // which matches neither opaque test colour.
      return imagem.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
            ? ((android.graphics.drawable.BitmapDrawable) imagem.getDrawable()).getBitmap().getPixel(5, 5) : 0;
   }

   @Test
   public void anImageOnTheNetworkIsShownOnceItComesWithoutHoldingTheScreen() throws Exception
   {
      Bitmap imagem = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
      imagem.eraseColor(0xFFC62828);
      java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
      imagem.compress(Bitmap.CompressFormat.PNG, 100, png);
      // The latch holds the handler back until the test has opened the screen; servida records
      // that the handler got past the wait.
      java.util.concurrent.CountDownLatch liberar = new java.util.concurrent.CountDownLatch(1);
      java.util.concurrent.atomic.AtomicBoolean servida = new java.util.concurrent.atomic.AtomicBoolean();
      // Port 0 lets the system pick a free port, which is read back when the URL is built.
      com.sun.net.httpserver.HttpServer servidor = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
      servidor.createContext("/produto.png", troca ->
      {
         try
         {
            // The wait has a 5-second limit, so the handler thread still ends if the latch is
            // never released.
            liberar.await(5, java.util.concurrent.TimeUnit.SECONDS);
         }
         catch (InterruptedException e)
         {
            Thread.currentThread().interrupt();
         }
         servida.set(true);
         // The declared length is the PNG's size, and closing the exchange ends the response.
         troca.sendResponseHeaders(200, png.size());
         troca.getResponseBody().write(png.toByteArray());
         troca.close();
      });
      servidor.start();
      try
      {
         ArrayList<String> imagens = new ArrayList<>();
         imagens.add("http://127.0.0.1:" + servidor.getAddress().getPort() + "/produto.png");
         Intent abrir = new Intent(RuntimeEnvironment.getApplication(), ImageBaseView.class).putStringArrayListExtra(ImageBaseView.IMAGE_BASE_VIEW_DATA, imagens);
         ImageBaseView tela = Robolectric.buildActivity(ImageBaseView.class, abrir).setup().get();
         // setup came back while the handler was still waiting, so loading the image does not hold
         // up the main thread.
         assertFalse("the screen opened while the server was still answering", servida.get());

         // Releasing the latch lets the server answer; the test then polls the first page for that
         // colour.
         liberar.countDown();
         android.widget.ImageView pagina = ((ViewPager) tela.findViewById(R.id.ImagebaseView_vpImagem)).getChildAt(0).findViewById(R.id.ProdutoImagemItem_ivImagem);
         assertTrue(esperar(() -> cor(pagina) == 0xFFC62828));
      }
      finally
      {
         // Stopping in finally frees the port and server thread even when an assertion fails.
         servidor.stop(0);
      }
   }

   @Test
   public void theCompatViewerOffersTheImageToAnExternalViewer()
   {
      Uri imagem = Uri.parse("content://br.com.renlavio.ponto.provider/batidas/foto.jpg");
      Intent abrir = new Intent(RuntimeEnvironment.getApplication(), ImageCompatView.class).putExtra("uri", imagem.toString());
      ImageCompatView tela = Robolectric.buildActivity(ImageCompatView.class, abrir).setup().get();
      // The view starts a chooser that wraps an ACTION_VIEW carrying the same URI, and then closes
      // itself.
      Intent escolha = shadowOf(tela).getNextStartedActivity();
      assertEquals(Intent.ACTION_CHOOSER, escolha.getAction());
      Intent ver = escolha.getParcelableExtra(Intent.EXTRA_INTENT);
      assertEquals(Intent.ACTION_VIEW, ver.getAction());
      assertEquals(imagem, ver.getData());
      assertTrue(tela.isFinishing());
   }
}
