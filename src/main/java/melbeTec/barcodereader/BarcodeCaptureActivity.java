/*
 * Base activity for a camera barcode scanner that runs one of two readers, chosen by Parametros: a
 * Google Mobile Vision pipeline (a CameraSource shown in a CameraSourcePreview, with frames
 * cropped to an on-screen capture region) or a ZXingScannerView. onCreate asks for camera
 * permission through SysPermissaoControle, whose answers arrive via onRequestPermissionsResult;
 * onResume starts the selected camera and onPause stops it. Decoded text reaches onSelectCodBarra
 * only while mLerCodigoBarra is true, which startCameraRead sets two seconds after it runs and
 * stopCameraRead clears. Subclasses supply the layout and view ids and handle each code.
 */
package melbeTec.barcodereader;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;

import br.com.futura.genericmodel.R;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.FocusingProcessor;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import futura.android.mensage.br.MensagemView;
import futura.android.sys.permissao.SysPermissaoControle;
import futura.android.util.br.FuncoesUteis;

import melbeTec.barcodereader.ui.camera.CameraSource;
import melbeTec.barcodereader.ui.camera.CameraSourcePreview;
import melbeTec.model.geral.Parametros;
import melbeTec.view.BaseActivity;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public abstract class BarcodeCaptureActivity extends BaseActivity {

    /**
     * Minimum gap, in milliseconds, between two accepted Google reads.
     */
    private static final int CAMERA_PASSAGEM_DELAY = 1000;
    /**
     * Static, so the last read time is shared by every instance of this activity; a scanner opened
     * less than a second after an earlier read is still throttled. Only selectFocus writes these.
     */
    private static Date mTime;
    private static String mUltimoCodigo;
    private static Calendar mHoraMinuto;
    private static Date mHoraMinutoAtual;
    /**
     * Gate for both readers: set only by the delayed task in startCameraRead, cleared by
     * stopCameraRead, and also required by MyDetector.isOperational.
     */
    private boolean mLerCodigoBarra;

    protected CameraSource mCameraSource;
    protected CameraSourcePreview mPreview;
    protected static final int RC_HANDLE_GMS = 9001;
    protected SysPermissaoControle mSysPermicao;
    ZXingScannerView mZXingScannerView;

    /**
     * In ZXing mode only the torch changes; the icon is updated in Google mode only.
     */
    public void setFlash(ImageView pImageView, boolean pOn) {
        switch(Parametros.getInstace().getTipoLeitorCodigoBarras()) {
            case GOOGLE:    mCameraSource.setFlashMode(pOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
                            pImageView.setImageResource((pOn) ? R.drawable.ic_flash_on : R.drawable.ic_flash_off);
                            break;
            case BARCODE:   mZXingScannerView.setFlash(pOn);
                            break;
        }
    }
    public void startCameraRead(){
        switch(Parametros.getInstace().getTipoLeitorCodigoBarras()) {
            case GOOGLE:
                try {
                    // A start failure is logged and otherwise ignored; the delayed release below
                    // still runs.
                    mPreview.start(mCameraSource);
                } catch (Exception e) {
                    Log.e(getClass().getSimpleName(), "startCameraRead", e);
                }
                break;
            case BARCODE:
                startCameraReadZXing();
                break;
        }
        // Libera a leitura do código de barras após 2 segundos
        new Handler().postDelayed(new Runnable(){
            @Override
            public void run() {
                mLerCodigoBarra = true;
            }
        }, 2000);
    }
    private void startCameraReadZXing(){
        mZXingScannerView.startCamera();
    }
    public void stopCameraRead(){
        switch(Parametros.getInstace().getTipoLeitorCodigoBarras()) {
            case GOOGLE: mPreview.stop(); break;
            case BARCODE: mZXingScannerView.stopCamera(); break;
        }
        mLerCodigoBarra = false;
    }
    /**
     * Turns the capture region into fractions of the preview view's size, which MyDetector later
     * scales to frame pixels; the local mCameraSource is the preview view, not the field. Example:
     * in a 1080-wide view, a region from 108 to 972 gives X1 0.1 and X2 0.9.
     */
    private void setDetectionArea(){
        final View mCameraSource = findViewById( getCameraSourceId() );
        mCameraSource.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Removing the listener first makes this run once, on the first layout
                        // pass, when the view has its real size.
                        mCameraSource.getViewTreeObserver().removeOnGlobalLayoutListener( this );
                        final float yViewUpper = mCameraSource.getHeight();
                        final float xViewUpper = mCameraSource.getWidth();

                        View captureRegionLayout = findViewById( getCaptureRegionLayoutId() );
                        View mainLayout = findViewById( getMainLayoutId() );
                        Rect cameraRect = FuncoesUteis.getCameraRectArea( captureRegionLayout, mainLayout );

                        mPreview.setX1( cameraRect.left  / xViewUpper );
                        mPreview.setX2( cameraRect.right / xViewUpper );
                        mPreview.setY1( cameraRect.top    / yViewUpper );
                        mPreview.setY2( cameraRect.bottom / yViewUpper );

                        mCameraSource.invalidate();
                    }
                });
    }
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        FuncoesUteis.setViewScreen( this, getLayoutId(), FuncoesUteis.getOrientation( this ) );

        mSysPermicao = new SysPermissaoControle();

        switch(Parametros.getInstace().getTipoLeitorCodigoBarras()) {
            case GOOGLE:
                // Permissão de camera
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    // Built now because permission is already granted; otherwise
                    // createCameraSource runs from the permission callback.
                    createCameraSource();
                } else {
                    requestCameraPermission();
                }
                // setDetectionArea needs mPreview assigned first, since its layout callback writes
                // the fractions into it.
                mPreview = (CameraSourcePreview) findViewById(getCameraSourceId());
                if (mPreview != null)
                    setDetectionArea();
                setBorderColor();
                break;
            case BARCODE:
                // Nothing is built here for ZXing; its camera is started from onResume.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    requestCameraPermission();
                }
                mZXingScannerView = (ZXingScannerView) findViewById(getCameraSourceId());
                break;
        }
    }
    public void requestCameraPermission() {
        //----------------------- Solicitar Permissão -----------------------
        ArrayList<String> mArrayPermissoes = new ArrayList<>();
        mArrayPermissoes.add(Manifest.permission.CAMERA);
        mSysPermicao.SolicitarPermissao(this, mArrayPermissoes, new SysPermissaoControle.OnPermissaoFinish() {
            @Override
            public void OnSucesso() {
                // Runs whichever reader is selected.
                createCameraSource();
            }

            @Override
            public void OnErro() {
                // A denial shows an error and closes the activity once the user confirms.
                MensagemView.show(BarcodeCaptureActivity.this, getString( R.string.ErroPermissoes ), MensagemView.MensageTipo.ERRO, new MensagemView.OnMensageClickOK() {
                    @Override
                    public void OnClickOK() {
                        finish();
                    }
                });
            }
        });
    }
    @Override
    public void onRequestPermissionsResult( int RequestCode, String[] pPermissoes, int[] pGrantResults  ) {
        // Without this forwarding the permission callbacks never run.
        mSysPermicao.SetResult( RequestCode, pPermissoes, pGrantResults );
    }
    public void setBorderColor(){
        FuncoesUteis.setIconColorAccent( findViewById( getCaptureRegionLayoutId() ) );
    }
    /**
     * Builds the Google pipeline: a BarcodeDetector wrapped in MyDetector so that each frame is
     * cropped, a processor that reports codes, and the CameraSource that feeds frames.
     * startCameraSource starts the camera only once mCameraSource exists.
     */
    protected void createCameraSource() {
        Context context = getApplicationContext();

        // Monta o detector de códigos de barras
        MyDetector barcodeDetector = new MyDetector(
                new BarcodeDetector.Builder(context)
                        .setBarcodeFormats(getFormatosSuportados())
                        .build()
        );

        barcodeDetector.setProcessor(new FocusingProcessor<Barcode>(
            barcodeDetector, new Tracker()
        ) {
            @Override
            public int selectFocus(com.google.android.gms.vision.Detector.Detections<Barcode> detections) {

                // All the work happens in selectFocus: reads are dropped while the activity is
                // finishing or the gate is closed, and it returns -1 rather than a detected item's
                // id.
                if (!isFinishing() && mLerCodigoBarra) {
                    final SparseArray<Barcode> barcodes = detections.getDetectedItems();
                    if (barcodes.size() > 0) {
                        // Only the first item, in key order, is used.
                        Barcode barcode = barcodes.get(barcodes.keyAt(0));
                        mHoraMinuto = Calendar.getInstance();
                        mHoraMinutoAtual = mHoraMinuto.getTime();
                        // A null mTime counts as 0, so the first read passes. Example: with the
                        // last accept at 10 000 ms, a code at 10 800 gives 800, which is not over
                        // 1000, so it is dropped; one at 11 200 is accepted and becomes the new
                        // mTime. Repeated and different codes are throttled alike.
                        if ((mHoraMinutoAtual.getTime() - (mTime == null ? 0 : mTime.getTime())) > CAMERA_PASSAGEM_DELAY) {
                            mTime = mHoraMinutoAtual;
                            mUltimoCodigo = barcode.displayValue;
                            onSelectCodBarra( mUltimoCodigo );
                            FuncoesUteis.makeVibration( BarcodeCaptureActivity.this, 500 );
                            FuncoesUteis.makeBeep();
                        }
                    }
                }
                return -1;
            }
        });

        // When the detector is not operational and storage is low, an error closes the activity
        // after confirmation; in every other case the source is still built.
        if (!barcodeDetector.isOperational()) {
            // Check for low storage.
            IntentFilter lowstorageFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
            // A null receiver registers nothing and only returns the current sticky low-storage
            // broadcast, which is non-null while storage is low.
            boolean hasLowStorage = registerReceiver(null, lowstorageFilter) != null;

            if (hasLowStorage) {
                MensagemView.show(this, R.string.erro_iniciar_camera_espaco_insuficiente, MensagemView.MensageTipo.ERRO, new MensagemView.OnMensageClickOK() {
                    @Override
                    public void OnClickOK() {
                        finish();
                    }
                });
            }
        }

        // Monta o CameraSource
        mCameraSource = new CameraSource.Builder(getApplicationContext(), barcodeDetector)
                .setFacing( 0 )
                .setRequestedPreviewSize(1600, 1024)
                .setRequestedFps(15.0f)
                .setFocusMode( Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE )
                .build();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Also runs right after onCreate, so the reader starts here on the first launch as well as
        // on every return.
        startCameraSource();
    }
    @Override
    protected void onPause() {
        super.onPause();

        switch(Parametros.getInstace().getTipoLeitorCodigoBarras()) {
            case GOOGLE: stopCameraGoogle(); break;
            case BARCODE: stopCameraZXing(); break;
        }
        FuncoesUteis.setAnimacaoFecharActivity ( this );
    }
    /**
     * Skipped when no preview view was found.
     */
    public void stopCameraGoogle(){
        if (mPreview != null) {
            stopCameraRead();
        }
    }
    public void stopCameraZXing(){
        mZXingScannerView.stopCamera();
    }
    @Override
    protected void onDestroy(){

        super.onDestroy();
        switch(Parametros.getInstace().getTipoLeitorCodigoBarras()) {
            case GOOGLE: break;
            case BARCODE: break;
        }
    }
    public void releaseGoogleCamera(){
        if (mPreview != null) {
            mPreview.release();
        }
    }
    /**
     * A Play services problem only shows the error dialog; the selected reader is still started.
     */
    private void startCameraSource() throws SecurityException {
        // check that the device has play services available.
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(
                getApplicationContext());
        if (code != ConnectionResult.SUCCESS) {
            Dialog dlg =
                    GoogleApiAvailability.getInstance().getErrorDialog(this, code, RC_HANDLE_GMS);
            if (dlg != null) dlg.show();
        }

        switch(Parametros.getInstace().getTipoLeitorCodigoBarras()) {
            case GOOGLE:
                // mCameraSource stays null until permission is granted and createCameraSource has
                // run.
                if (mCameraSource != null) {
                    startCameraRead();
                }
                break;
            case BARCODE:
                // This path does not go through startCameraRead, so it does not set
                // mLerCodigoBarra.
                startCameraZXing();
                break;
        }
    }
    /**
     * Starts the camera, then hides the border and laser, limits decoding to the formats listed
     * below and installs the handler.
     */
    public void startCameraZXing(){
        mZXingScannerView.startCamera();

        List<BarcodeFormat> mListaBarCodeFormat = new ArrayList<>();

        mZXingScannerView.setBorderColor(android.R.color.transparent);
        mZXingScannerView.setLaserEnabled(false);
        mZXingScannerView.setSquareViewFinder(false);

        mListaBarCodeFormat.add(BarcodeFormat.EAN_13);	        //CODE13 - 13 números
        mListaBarCodeFormat.add(BarcodeFormat.EAN_8);	    	//CODE8 -  8 números
        mListaBarCodeFormat.add( BarcodeFormat.CODE_39);	    //CODE39 - Número e Letras

        mListaBarCodeFormat.add(BarcodeFormat.CODE_93);
        mListaBarCodeFormat.add(BarcodeFormat.CODE_128);
        mListaBarCodeFormat.add(BarcodeFormat.UPC_A);
        mListaBarCodeFormat.add(BarcodeFormat.UPC_E);
        mListaBarCodeFormat.add(BarcodeFormat.ITF);

        mZXingScannerView.setFormats(mListaBarCodeFormat);
        mZXingScannerView.setResultHandler(new ZXingScannerView.ResultHandler() {
            @Override
            public void handleResult(Result result)
            {
                // Re-registers the handler and restarts the camera after each code, accepted or
                // not, so scanning continues.
                if (mLerCodigoBarra){
                    mZXingScannerView.setResultHandler(this);
                    onSelectCodBarra( result.getText() );
                    FuncoesUteis.makeVibration( BarcodeCaptureActivity.this, 500 );
                    FuncoesUteis.makeBeep( );
                    mZXingScannerView.startCamera();
                } else {
                    // With the gate closed the result is dropped, with no beep, and scanning still
                    // resumes.
                    mZXingScannerView.setResultHandler(this);
                    mZXingScannerView.startCamera();
                }
            }
        });
    }
    /**
     * Any orientation other than portrait, including undefined, counts as landscape here.
     */
    public boolean isPortraitMode() {
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return false;
        }
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            return true;
        }
        return false;
    }

    /**
     * Passed to setBarcodeFormats in createCameraSource; subclasses may override it to change the
     * accepted set.
     */
    public int getFormatosSuportados(){
        // Máscara de bits dos formatos aceitos pelo BarcodeDetector
        return 2023;
    }

    /**
     * Layout given to FuncoesUteis.setViewScreen in onCreate.
     */
    public abstract int getLayoutId();
    public abstract int getMainLayoutId();
    /**
     * Also used by setBorderColor.
     */
    public abstract int getCaptureRegionLayoutId();
    protected abstract void onSelectCodBarra(String pCodBarra);
    /**
     * Must name a CameraSourcePreview in Google mode or a ZXingScannerView in ZXing mode, since
     * onCreate casts it to one or the other.
     */
    public abstract int getCameraSourceId();

    /**
     * Wraps the real detector so that it sees only the capture region of each frame; detection and
     * focus are passed on to it.
     */
    protected class MyDetector extends Detector<Barcode> {
        private Detector mDelegate;
        public MyDetector(Detector delegate) {
            mDelegate = delegate;
        }
        @Override
        public SparseArray<Barcode> detect(Frame frame) {
            // Returns null until the preview view has been found.
            if (mPreview == null){ return null; }
            boolean isPortraitMode = isPortraitMode();
            // In portrait the screen axes are the frame's axes swapped. Example: a 1600x1024 frame
            // in portrait gives width 1024 and height 1600; fractions X 0.1 to 0.9 and Y 0.25 to
            // 0.75 give mX 102 to 921 and mY 400 to 1200, so the portrait rect is left 400, top
            // 102, right 1200, bottom 921 in frame pixels.
            int widthPreview = (isPortraitMode) ? frame.getMetadata().getHeight() : frame.getMetadata().getWidth();
            int heightPreview = (isPortraitMode) ? frame.getMetadata().getWidth() : frame.getMetadata().getHeight();

            // Calcula o retangulo da dimensão do YuvImage
            int mX1 = (int)(widthPreview * mPreview.getX1());
            int mX2 = (int)(widthPreview * mPreview.getX2());
            int mY1 = (int)(heightPreview * mPreview.getY1());
            int mY2 = (int)(heightPreview * mPreview.getY2());

            // The picture has the frame's own size, whatever the orientation.
            YuvImage yuvImage = new YuvImage(frame.getGrayscaleImageData().array(), ImageFormat.NV21,
                                frame.getMetadata().getWidth(), frame.getMetadata().getHeight(), null);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            Rect mRect;
            if (isPortraitMode)
                mRect = new Rect(mY1, mX1, mY2, mX2);
            else
                mRect = new Rect(mX1, mY1, mX2, mY2);

            // Aqui ele corta somente a região demarcada
            yuvImage.compressToJpeg(mRect,100, byteArrayOutputStream);
            byte[] mBytes = byteArrayOutputStream.toByteArray();
            // The JPEG round trip turns the cropped YUV region into a bitmap that Frame.Builder
            // accepts.
            Bitmap mImage = BitmapFactory.decodeByteArray(mBytes, 0, mBytes.length);

            // Keeps the frame's rotation, so the delegate applies the same rotation as for the
            // full frame; positions it returns are relative to the crop.
            Frame mFrame = new Frame.Builder().setBitmap(mImage).setRotation(frame.getMetadata().getRotation()).build();
            return mDelegate.detect(mFrame);
        }

        @Override
        public boolean isOperational() {
            // Also false while the gate is closed, which the low-storage check in
            // createCameraSource sees too.
            return (mDelegate.isOperational() && mLerCodigoBarra );
        }

        @Override
        public boolean setFocus(int i) {
            return mDelegate.setFocus(i);
        }
    }
}
