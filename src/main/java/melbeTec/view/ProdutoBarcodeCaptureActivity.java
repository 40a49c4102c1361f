/*
 * Opens a camera screen to read a product barcode and returns the code to the caller through a
 * broadcast. execute registers a receiver on the caller, resets a done flag on the caller's intent
 * and starts the screen; when a code is selected, the screen broadcasts it within the app package
 * and closes. The receiver unregisters itself on first delivery and checks the flag, so the
 * listener gets at most one code per launch. The camera preview view is chosen from the configured
 * reader type.
 */
package melbeTec.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import br.com.futura.genericmodel.R;

import futura.android.util.br.FuncoesUteis;

import melbeTec.barcodereader.BarcodeCaptureActivity;
import melbeTec.model.geral.Parametros;

public class ProdutoBarcodeCaptureActivity extends BarcodeCaptureActivity implements View.OnClickListener {

    private static final String PRODUTO_BARCODE_EXTRA_PRODUTO = "produto_barcode_extra_produto";
    private static final String PRODUTO_BARCODE_EXTRA_EXECUTOU = "produto_barcode_extra_executou";
    private static final String PRODUTO_BARCODE_INTENT_FILTER = "produto_barcode_intent_filter";

    /**
     * Flash state toggled by the flash button and passed to setFlash; starts false.
     */
    private boolean mFocus;

    public static void execute(final Activity pActivity, final OnCaptureListener pListener) {
        BroadcastReceiver br = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Unregistering comes first, so the receiver handles a single broadcast, even one
                // without the code extra.
                pActivity.unregisterReceiver(this);
                if(intent != null) {
                    if(pActivity.getIntent().getBooleanExtra(PRODUTO_BARCODE_EXTRA_EXECUTOU, false)) {
                        return;
                    }
                    pActivity.getIntent().putExtra(PRODUTO_BARCODE_EXTRA_EXECUTOU, true);

                    if(pListener != null) {
                        // A broadcast without the code extra still sets the flag but calls no
                        // listener.
                        if(intent.hasExtra(PRODUTO_BARCODE_EXTRA_PRODUTO)) {
                            pListener.onCapture(intent.getStringExtra(PRODUTO_BARCODE_EXTRA_PRODUTO));
                        }
                    }
                }
            }
        };

        // Reset before registering so a done flag left by a previous launch does not block this
        // one.
        pActivity.getIntent().putExtra(PRODUTO_BARCODE_EXTRA_EXECUTOU, false);

        // A partir do Android 13 o registro exige informar se o receiver é exportado.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)
            pActivity.registerReceiver(br, new IntentFilter(PRODUTO_BARCODE_INTENT_FILTER));
        else
            pActivity.registerReceiver(br, new IntentFilter(PRODUTO_BARCODE_INTENT_FILTER), Context.RECEIVER_NOT_EXPORTED);

        Intent intent = new Intent(pActivity, ProdutoBarcodeCaptureActivity.class);
        pActivity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        iniciarComponentes();
    }

    private void iniciarComponentes() {
        FuncoesUteis.setBarcodeLineAnimation(findViewById(R.id.BarcodeCaptureProdutoActivity_lyLinha));
        findViewById(R.id.BarcodeCaptureProdutoActivity_imgFlash).setOnClickListener(this);
    }

    @Override
    public int getCaptureRegionLayoutId() {
        return R.id.BarcodeCaptureProdutoActivity_lyCaptureRegion;
    }

    @Override
    public int getMainLayoutId() {
        return R.id.BarcodeCaptureProdutoActivity_lyMain;
    }

    @Override
    public int getCameraSourceId() {
        int id;
        // Shows the preview that matches the configured reader and hides the other; the default
        // case returns the Google preview id without changing either view's visibility.
        switch (Parametros.getInstace().getTipoLeitorCodigoBarras()) {
            case GOOGLE:
                id = R.id.BarcodeCaptureProdutoActivity_camSrcPreview;
                findViewById(id).setVisibility(View.VISIBLE);
                findViewById(R.id.BarcodeCaptureProdutoActivity_camSrcPreviewZXing).setVisibility(View.GONE);
                break;
            case BARCODE:
                id = R.id.BarcodeCaptureProdutoActivity_camSrcPreviewZXing;
                findViewById(id).setVisibility(View.VISIBLE);
                findViewById(R.id.BarcodeCaptureProdutoActivity_camSrcPreview).setVisibility(View.GONE);
                break;
            default:
                id = R.id.BarcodeCaptureProdutoActivity_camSrcPreview;
                break;
        }

        return id;
    }



    @Override
    public int getLayoutId() {
        return R.layout.activity_barcode_capture_produto;
    }

    @Override
    protected void onSelectCodBarra(String pCodBarra) {
        Intent it = new Intent(PRODUTO_BARCODE_INTENT_FILTER);
        // Limiting delivery to this app's package means only receivers inside the app, such as the
        // one registered by execute, get the code; the screen closes right after sending.
        it.setPackage(getPackageName());
        it.putExtra(PRODUTO_BARCODE_EXTRA_PRODUTO, pCodBarra);
        sendBroadcast(it);
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.BarcodeCaptureProdutoActivity_imgFlash) {
            mFocus = !mFocus;
            ImageView img = (ImageView)findViewById(R.id.BarcodeCaptureProdutoActivity_imgFlash);
            setFlash(img, mFocus);
        }
    }

    public interface OnCaptureListener {
        void onCapture(String pProdutoCodBarra);
    }
}
