/*
 * Full-screen swipeable gallery for a list of image paths or web addresses passed as a string list
 * extra. onCreate reads the list and then sets up a ViewPager with the inner adapter and a dot
 * indicator, hidden when there is at most one image. Each page inflates a zoomable image view and
 * starts a thread: entries containing "http" are downloaded there. The decoding then runs on the
 * main thread. Downloaded bytes are decoded directly. Local files are first copied into a "futura"
 * folder under the app's files dir and decoded from the copy. A page with no bitmap shows a
 * placeholder at half opacity.
 */
package melbeTec.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import br.com.futura.genericmodel.R;

import futura.android.util.br.FuncoesUteis;
import futura.android.util.br.customizacoes.CirclePageIndicator;

import melbeTec.imagezoom.ZoomFunctionality;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class ImageBaseView extends BaseActivity {

    public static final String IMAGE_BASE_VIEW_DATA = "imagem_base_view_data";
    /**
     * Set only when the intent carries IMAGE_BASE_VIEW_DATA; the adapter reads it both for the
     * page count and for each page.
     */
    private ArrayList<String> mListaImagens;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FuncoesUteis.setViewScreen(this, R.layout.activity_image_base_view, FuncoesUteis.getOrientation(this));

        getListImages();

        iniciaComponentes();
    }

    private void getListImages(){
        if(getIntent() != null){
            if(getIntent().hasExtra(IMAGE_BASE_VIEW_DATA)){
                mListaImagens = getIntent().getStringArrayListExtra(IMAGE_BASE_VIEW_DATA);
            }
        }
    }

    private void iniciaComponentes(){

        ViewPager vViewPager;
        vViewPager = (ViewPager)findViewById(R.id.ImagebaseView_vpImagem);
        vViewPager.setAdapter(new ImagemPagerAdapter(this));

        CirclePageIndicator vIndicator = (CirclePageIndicator) findViewById(R.id.ImagebaseView_cpiImagem);
        vIndicator.setViewPager(vViewPager);

        // The dot indicator is shown only when there are at least two pages to swipe between.
        if(mListaImagens.size() <=1){
            vIndicator.setVisibility(View.GONE);
        }else{
            vIndicator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The close animation is applied on every pause, which includes the activity finishing.
        FuncoesUteis.setAnimacaoFecharActivity(this);
    }

    class ImagemPagerAdapter extends PagerAdapter {

        private Context mContext;
        private LayoutInflater mLayoutInflater;

        public ImagemPagerAdapter(Context pContext){
            mContext = pContext;
            mLayoutInflater = (LayoutInflater) pContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return mListaImagens.size();
        }

        @Override
        public boolean isViewFromObject(View pView, Object pObject) {
            // instantiateItem returns the inflated page view itself, so a page matches its key
            // only by identity.
            return pView == pObject;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            View vItemView = mLayoutInflater.inflate(R.layout.produto_image_base_view, container, false);
            final ZoomFunctionality imageView = (ZoomFunctionality) vItemView.findViewById(R.id.ProdutoImagemItem_ivImagem);
            // One-slot arrays let the anonymous Runnables write the result, since captured locals
            // must be effectively final.
            final Bitmap[] vFoto = {null};

            // An address on the network is read off the main thread (it may be slow to answer);
            // the page is filled on the main thread once it is in.
            new Thread(new Runnable() {
                public void run() {
                    final byte[][] vBaixada = {null};
                    try {
                        if(mListaImagens != null && mListaImagens.size() > 0){
                            vBaixada[0] = baixar(position);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                if(mListaImagens != null && mListaImagens.size() > 0){
                                    vFoto[0] = getBitmap(position, vBaixada[0]);
                                }

                                // A null bitmap, from a failed decode or a null download, falls
                                // back to the placeholder shown faded at 0.5 alpha.
                                if(mListaImagens != null && mListaImagens.size()>0 && vFoto[0] != null){
                                    imageView.setImageBitmap(vFoto[0]);
                                    imageView.setMaxZoom(4f);
                                    imageView.setAlpha(1.0f);
                                }else{
                                    imageView.setImageResource(R.drawable.ic_foto_produto);
                                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                    imageView.setAlpha(0.5f);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }).start();

            // The page is added right away and filled later by the thread, so swiping does not
            // wait for a download.
            container.addView(vItemView);

            return vItemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The cast relies on produto_image_base_view having a LinearLayout at its root.
            container.removeView((LinearLayout) object);
        }

        /** The bytes of a page whose path is an address on the network, or null for a file. */
        private byte[] baixar(int position) throws IOException {
            String vCaminhoImagem = mListaImagens.get(position);
            // Uses the same "http" substring check as getBitmap, so exactly the entries downloaded
            // here are the ones decoded from bytes there.
            if(!vCaminhoImagem.contains("http")){
                return null;
            }

            // The permissive policy applies only to the thread running this call, which is the
            // background thread from instantiateItem.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

            // Get the input stream via URL connection
            URL url = new URL(vCaminhoImagem);
            URLConnection conn = url.openConnection();

            InputStream is = conn.getInputStream();
            ByteArrayOutputStream vDados = new ByteArrayOutputStream();
            // Reads in 8 KB blocks until read returns -1, collecting the whole body in memory
            // before decoding.
            byte[] vBloco = new byte[8192];
            for (int vLidos; (vLidos = is.read(vBloco)) != -1; ) {
                vDados.write(vBloco, 0, vLidos);
            }
            is.close();
            return vDados.toByteArray();
        }

        private Bitmap getBitmap(int position, byte[] pBaixada) throws IOException {

            Bitmap bitmap = null;
            String vNomeArquivoOrigem = mListaImagens.get(position);
            String vCaminhoImagem = mListaImagens.get(position);

            // Any path with "http" anywhere in it is treated as a URL, already read by baixar.
            if(vCaminhoImagem.contains("http")){

                // decodeByteArray returns null for bytes that are not an image, which leads to the
                // placeholder.
                bitmap = BitmapFactory.decodeByteArray(pBaixada, 0, pBaixada.length);

            }else{
                if(vNomeArquivoOrigem != null){

                    File vImagemOrigem = new File(mListaImagens.get(position));
                    // The copy keeps the source's file name, so two sources with the same name
                    // share one destination file.
                    File vDestinoFile = new File(new File(mContext.getFilesDir(), "futura"), vImagemOrigem.getName());
                    if (!vDestinoFile.getParentFile().exists()) {
                        vDestinoFile.getParentFile().mkdir();
                    }

                    if(vDestinoFile.exists()){
                        // Any earlier copy is deleted first, so the decoded file is the one just
                        // copied.
                        vDestinoFile.delete();
                    }

                    FuncoesUteis.copiarArquivo(vImagemOrigem, vDestinoFile);

                    return BitmapFactory.decodeFile(vDestinoFile.getAbsolutePath());
                }
            }

            return bitmap;
        }

    }
}
