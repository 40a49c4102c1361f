package melbeTec.view;

import static org.junit.Assert.assertEquals;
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
      assertEquals(2, paginas.getAdapter().getCount());
      assertEquals(View.VISIBLE, indicador.getVisibility());

      paginas.setCurrentItem(1, false);
      shadowOf(android.os.Looper.getMainLooper()).idle();
      assertEquals(1, indicador.getAtual());
      android.widget.ImageView segunda = (android.widget.ImageView) paginas.getChildAt(1).findViewById(R.id.ProdutoImagemItem_ivImagem);
      assertEquals(0xFF2E7D32, ((android.graphics.drawable.BitmapDrawable) segunda.getDrawable()).getBitmap().getPixel(5, 5));
   }

   @Test
   public void theCompatViewerOffersTheImageToAnExternalViewer()
   {
      Uri imagem = Uri.parse("content://br.com.renlavio.ponto.provider/batidas/foto.jpg");
      Intent abrir = new Intent(RuntimeEnvironment.getApplication(), ImageCompatView.class).putExtra("uri", imagem.toString());
      ImageCompatView tela = Robolectric.buildActivity(ImageCompatView.class, abrir).setup().get();
      Intent escolha = shadowOf(tela).getNextStartedActivity();
      assertEquals(Intent.ACTION_CHOOSER, escolha.getAction());
      Intent ver = escolha.getParcelableExtra(Intent.EXTRA_INTENT);
      assertEquals(Intent.ACTION_VIEW, ver.getAction());
      assertEquals(imagem, ver.getData());
      assertTrue(tela.isFinishing());
   }
}
