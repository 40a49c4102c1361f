/*
 * Base screen for reading barcodes with the camera through one of two readers chosen by
 * Parametros: a Google Vision pipeline or a ZXingScannerView. In the Google path, onCreate checks
 * the camera permission and builds a CameraSource. Its frames pass through MyDetector, which crops
 * each frame to the on-screen capture region measured by setDetectionArea. They then go to a
 * FocusingProcessor that drops repeat reads and hands each value to the subclass via
 * onSelectCodBarra. The ZXing path sets formats and a result handler whenever its camera starts;
 * onResume starts the selected reader, onPause stops it and onDestroy releases the Google preview.
 */
package br.com.renlavio.ponto.Activity;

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
import android.os.Environment;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;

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

import br.com.renlavio.ponto.R;

import futura.android.mensage.br.MensagemView;
import futura.android.sys.permissao.SysPermissaoControle;
import futura.android.util.br.FuncoesUteis;

import melbeTec.barcodereader.ui.camera.CameraSource;
import melbeTec.barcodereader.ui.camera.CameraSourcePreview;
import melbeTec.model.geral.Parametros;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public abstract class BarcodeCaptureActivity extends BaseActivityPonto {
    /**
     * Minimum gap in milliseconds between two accepted Google reads; a detection within this time
     * after the last accepted one is dropped.
     */
    private static final int CAMERA_PASSAGEM_DELAY = 1000;
    // Flag to stop or scan barcode
    private boolean mLerCodigoBarra;
    // System Permissions
    protected SysPermissaoControle mSysPermicao;
    // intent request code to handle updating play services if needed.
    protected static final int RC_HANDLE_GMS = 9001;
    // Time and value of the last barcode read
    private static Calendar mHoraMinuto;
    private static Date mHoraMinutoAtual;
    /**
     * These fields are static, so the last accepted read time and value are shared by every
     * instance of every subclass screen; mTime stays null until the first accepted read.
     */
    private static Date mTime;
    private static String mUltimoCodigo;

    /**
     * Built by createCameraSource once the camera permission is granted; it stays null while the
     * permission is pending or refused.
     */
    protected CameraSource mCameraSource;
    protected CameraSourcePreview mPreview;
    /**
     * Looked up only in the BARCODE path; the Google path casts the same id to
     * CameraSourcePreview, so the layout view must match the configured reader type.
     */
    ZXingScannerView mZXingScannerView;

    public void setFlash(final ImageView pIVFlash, boolean pLigado) {

            // Only the Google branch changes the icon in pIVFlash; the ZXing branch switches the
            // torch without touching the icon.
            switch (Parametros.getInstace().getTipoLeitorCodigoBarras()) {

                case GOOGLE:
                    if (pLigado) {
                        mCameraSource.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        pIVFlash.setImageResource(R.drawable.ic_flash_on);
                    } else {
                        mCameraSource.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        pIVFlash.setImageResource(R.drawable.ic_flash_off);
                    }
                    break;
                case BARCODE:
                    mZXingScannerView.setFlash(pLigado);
                    break;
            }
    }
    public void startCameraRead() {
        switch (Parametros.getInstace().getTipoLeitorCodigoBarras()) {

            case GOOGLE:
                try {
                    // A start failure is only logged; the reading flag below is still set to true.
                    mPreview.start(mCameraSource);
                } catch (Exception pE) {
                    Log.e(this.getClass().getSimpleName(), "startCameraRead", pE);
                }
                break;
            case BARCODE:
                startCameraReadZXing();
                break;
        }
        // The flag feeds MyDetector.isOperational, so reading counts as active only between
        // startCameraRead and stopCameraRead.
        mLerCodigoBarra = true;
    }
        private void startCameraReadZXing(){
            mZXingScannerView.startCamera();
        }
    public void stopCameraRead() {
        switch (Parametros.getInstace().getTipoLeitorCodigoBarras()) {
            case GOOGLE:
                mPreview.stop();
                break;
            case BARCODE:
                mZXingScannerView.stopCamera();
                break;
        }
        mLerCodigoBarra = false;
    }
    private void setDetectionArea() {
        final View vIComRegistro = findViewById(getCameraSourceId());
        // The view has no size before layout, so the fractions are computed on the first global
        // layout pass; the listener removes itself so this runs once.
        vIComRegistro.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                vIComRegistro.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                //Definind a área de leitura
                float vCameraHeight = vIComRegistro.getHeight();
                float vCamerawidth = vIComRegistro.getWidth();
                //Define o retangulo de captura
                View vRegiao = findViewById(getCaptureRegionLayoutId());
                final Rect vRectCamera = FuncoesUteis.getCameraRectArea(vRegiao, findViewById(getMainLayoutId()));
                //Seta o tamnaho do preview
                mPreview.setX1(vRectCamera.left / vCamerawidth);
                mPreview.setX2(vRectCamera.right / vCamerawidth);
                mPreview.setY1(vRectCamera.top / vCameraHeight);
                mPreview.setY2(vRectCamera.bottom / vCameraHeight);
                vIComRegistro.invalidate();
            }
        });
    }
    /**
     * Initializes the UI and creates the detector pipeline.
     */
    @Override
    public void onCreate(Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);
        mSysPermicao = new SysPermissaoControle();
        switch (Parametros.getInstace().getTipoLeitorCodigoBarras()) {
            // Without permission the camera source is not built here; requestCameraPermission
            // builds it once the user grants access.
            case GOOGLE: {
                // Check for the camera permission before accessing the camera. If the
                // permission is not granted yet, request permission.
                int rc = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
                if (rc == PackageManager.PERMISSION_GRANTED) {
                    createCameraSource();
                } else {
                    requestCameraPermission();
                }
                mPreview = (CameraSourcePreview) findViewById(getCameraSourceId());
                if (mPreview != null) {
                    setDetectionArea();
                }
                setBorderColor();
                break;
            }
            case BARCODE: {
                int rc = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
                if (rc != PackageManager.PERMISSION_GRANTED) {
                    requestCameraPermission();
                }
                // The scanner is only looked up here; formats and the result handler are set each
                // time startCameraZXing runs.
                mZXingScannerView = (ZXingScannerView) findViewById(getCameraSourceId());
            }
        }
    }
    public void requestCameraPermission() {
        //Solicitar Permission do sistema
        final ArrayList<String> Permissoes = new ArrayList();
            Permissoes.add(Manifest.permission.CAMERA);
        // On grant the Google camera source is built; on refusal an error message is shown and the
        // screen closes when the user taps OK.
        mSysPermicao.SolicitarPermissao(this, Permissoes, new SysPermissaoControle.OnPermissaoFinish() {
            @Override
            public void OnSucesso() {
                createCameraSource();
            }
            @Override
            public void OnErro() {
                MensagemView.show(BarcodeCaptureActivity.this, getString(R.string.ErroPermissoes), MensagemView.MensageTipo.ERRO, new MensagemView.OnMensageClickOK() {
                    @Override
                    public void OnClickOK() {
                        finish();
                    }
                });
            }
        });
    }
    @Override
    public void onRequestPermissionsResult(int pRequestCode, String[] pPermissions, int[] pGrantResults) {
        // Passes the system's answer to the same SysPermissaoControle instance that made the
        // request in requestCameraPermission.
        mSysPermicao.SetResult(pRequestCode, pPermissions, pGrantResults);
    }
    public abstract int getCaptureRegionLayoutId();
    public abstract int getCameraSourceId();

    public void setBorderColor() {
        View vBorder = findViewById(getCaptureRegionLayoutId());
        FuncoesUteis.setIconColorAccent(vBorder);
    }
    /**
     * Verifica se esta em modo retrato
     */
    public boolean isPortraitMode() {
        // Any orientation other than portrait, including undefined, returns false and is handled
        // as landscape by MyDetector.
        int Orientacao = getResources().getConfiguration().orientation;
        if (Orientacao == Configuration.ORIENTATION_LANDSCAPE) {
            return false;
        }
        if (Orientacao == Configuration.ORIENTATION_PORTRAIT) {
            return true;
        }
        return false;
    }



    /**
     * Creates the camera source.  Note that this uses a higher resolution in comparison
     * to other detection examples to enable the barcode detector to detect small barcodes
     * at long distances.
     */
    protected void createCameraSource() {
        Context context = getApplicationContext();

        BarcodeDetector BarDetector = new BarcodeDetector.Builder(context)
                .setBarcodeFormats(getFormatosSuportados())
                .build();

        // Wrapping the detector makes every camera frame pass through the crop in
        // MyDetector.detect before barcode detection.
        MyDetector detector = new MyDetector(BarDetector);

        detector.setProcessor(
                // Adiciona um Focus para leitura dos Codigos de Barras
                new FocusingProcessor<Barcode>(detector, new Tracker<Barcode>()) {
                    @Override
                    public int selectFocus(Detector.Detections<Barcode> detections) {
                        // Once the screen is finishing, detections are ignored, so
                        // onSelectCodBarra is not called on a closing activity.
                        if (isFinishing()) {
                            return -1;
                        }
                        final SparseArray<Barcode> BarcodSpan = detections.getDetectedItems();
                        if (BarcodSpan.size() > 0) {
                            // With several barcodes in one frame, only the one at the first key of
                            // the array is used.
                            Barcode BarCode = BarcodSpan.get(BarcodSpan.keyAt(0));

                            //Caso de mais que 1000 ms de diferença, faz leitua, senão nao faz.
                            mHoraMinuto = Calendar.getInstance();
                            mHoraMinutoAtual = mHoraMinuto.getTime();
                            // With mTime null the difference is the full current epoch time, so
                            // the first read is accepted. If a read is accepted at t and the next
                            // arrives at t+600 ms, 600 is not above 1000, so it is dropped without
                            // moving mTime; one at t+1200 ms is accepted.
                            long diffMilis = mHoraMinutoAtual.getTime() - (mTime == null ? 0 : mTime.getTime());

                            //Tem de ser maior que o tempo de passagem.
                            if (diffMilis > CAMERA_PASSAGEM_DELAY) {
                                mTime = mHoraMinutoAtual;
                                mUltimoCodigo = BarCode.displayValue;
                                //Informa o codigo de barra
                                onSelectCodBarra(mUltimoCodigo);
                                //Faz vibrar, passado o tempo em milisegundos.
                                FuncoesUteis.makeVibration(BarcodeCaptureActivity.this, 500);
                                FuncoesUteis.makeBeep();
                            }
                        }
                        // -1 is returned on every path, so results leave this processor only
                        // through onSelectCodBarra.
                        return -1;
                    }
                });
        // MyDetector.isOperational also requires mLerCodigoBarra, which becomes true only in
        // startCameraRead.
        if (!detector.isOperational()) {
            // Check for low storage.  If there is low storage, the native library will not be
            // downloaded, so detection will not become operational.
            IntentFilter lowstorageFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
            // Registering a null receiver returns the current sticky broadcast for the filter, so
            // a non-null result means the storage-low state is in effect.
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

        // The source is built even when the detector is not operational or the storage message is
        // showing.
        mCameraSource = new CameraSource.Builder(getApplicationContext(), detector)
                .setFacing(1)
                .setRequestedPreviewSize(1600, 1024)
                .setRequestedFps(15.0f)
                .setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)
                .build();
    }
    /**
     * Restarts the camera.
     */
    @Override
    protected void onResume() {
        super.onResume();
        startCameraSource();
    }
    /**
     * Stops the camera.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Stops whichever reader the parameters select; the Google path stops only when the
        // preview view was found.
        switch (Parametros.getInstace().getTipoLeitorCodigoBarras()) {
            case GOOGLE:
                stopCameraGoogle();
                break;
            case BARCODE:
                stopCameraZXing();
                break;
        }
        FuncoesUteis.setAnimacaoFecharActivity(this);

    }
    public void stopCameraGoogle(){
        if (mPreview != null) {
            stopCameraRead();
        }
    }
    public void stopCameraZXing(){
            mZXingScannerView.stopCamera();
    }
    /**
     * Releases the resources associated with the camera source, the associated detector, and the
     * rest of the processing pipeline.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the Google preview is released here; the ZXing camera was already stopped in
        // onPause.
        switch (Parametros.getInstace().getTipoLeitorCodigoBarras()) {
            case GOOGLE:
                releaseGoogleCamera();
                break;
        }
    }
    public void releaseGoogleCamera(){
        if (mPreview != null) {
            mPreview.release();
        }
    }
    /**
     * Starts or restarts the camera source, if it exists.
     */
    private void startCameraSource() throws SecurityException {
        // check that the device has play services available.
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(
                getApplicationContext());
        // Missing or outdated Play Services only shows the resolution dialog; the reader is still
        // started below.
        if (code != ConnectionResult.SUCCESS) {
            Dialog dlg = GoogleApiAvailability.getInstance().getErrorDialog(this, code, RC_HANDLE_GMS);
            if (dlg != null) dlg.show();
        }
        switch (Parametros.getInstace().getTipoLeitorCodigoBarras()) {
            case GOOGLE:
                // mCameraSource is null while the camera permission is pending, so the Google
                // reader starts only after it exists.
                if (mCameraSource != null) {
                    startCameraRead();
                }
                break;
            case BARCODE:
                startCameraZXing();
                break;
        }
    }
    /**
     * Callback for when a barcode is detected.
     *
     * @param barcodeValue String retornada com o Valor do Codigo de Barrar
     */
    protected abstract void onSelectCodBarra(String barcodeValue);
    /**
     * Detector that crops each frame to the capture region before delegating detection.
     */
    protected class MyDetector extends Detector<Barcode> {

        private Detector mDelegate;

        public MyDetector(Detector delegate) {
            mDelegate = delegate;
        }

        public SparseArray detect(Frame frame) {

            // Without a preview view there are no capture fractions, so null is returned and
            // nothing is detected for that frame.
            if (mPreview == null) {
                return null;
            }

            boolean isPortrait = isPortraitMode();

            int previewWidth;
            int previewHeight;
            // In portrait, the frame's width and height are swapped so the fractions, taken from
            // the portrait view, line up with the preview's axes.
            if (isPortrait) {
                previewWidth = frame.getMetadata().getHeight();
                previewHeight = frame.getMetadata().getWidth();
            } else {
                previewWidth = frame.getMetadata().getWidth();
                previewHeight = frame.getMetadata().getHeight();
            }
            // Example: frame metadata 1600x1024 in portrait gives previewWidth 1024 and
            // previewHeight 1600; with X1 0.1, X2 0.9, Y1 0.25 and Y2 0.75 this yields left 102,
            // right 921, top 400 and bottom 1200.
            int left = (int) (previewWidth * mPreview.getX1());
            int right = (int) (previewWidth * mPreview.getX2());
            int top = (int) (previewHeight * mPreview.getY1());
            int bottom = (int) (previewHeight * mPreview.getY2());
            // generate a YUV image
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            //create output image, apply the rectangle and quality
            YuvImage yuvimage;
            Rect rect;
            if (isPortrait) {
                // The portrait crop puts the vertical fractions on the image's x axis: continuing
                // the example, the rectangle is (400, 102, 1200, 921) inside a 1600x1024 image.
                rect = new Rect(top, left, bottom, right);
                yuvimage = new YuvImage(frame.getGrayscaleImageData().array(), ImageFormat.NV21, previewHeight, previewWidth, null);
            } else {
                rect = new Rect(left, top, right, bottom);
                yuvimage = new YuvImage(frame.getGrayscaleImageData().array(), ImageFormat.NV21, previewWidth, previewHeight, null);
            }
            // The region is encoded to JPEG at quality 100 and decoded back into a bitmap, which
            // is the form the cropped Frame is built from.
            yuvimage.compressToJpeg(rect, 100, stream);
            //create output bitmap
            byte[] jpegArray = stream.toByteArray();
            Bitmap bitmap = BitmapFactory.decodeByteArray(jpegArray, 0, jpegArray.length);

            // The original rotation is kept so the delegate reads the cropped image in the same
            // orientation as the camera frame.
            Frame croppedFrame = new Frame.Builder()
                    .setBitmap(bitmap)
                    .setRotation(frame.getMetadata().getRotation())
                    .build();

            return mDelegate.detect(croppedFrame);
        }

        public boolean isOperational() {
            // Reports false whenever reading is stopped, even if the wrapped detector is ready.
            return (mDelegate.isOperational() && mLerCodigoBarra);
        }

        public boolean setFocus(int id) {
            return mDelegate.setFocus(id);
        }
    }
    /**
     * By default the Google detector is asked for every format; subclasses may override this to
     * narrow it. The ZXing list in startCameraZXing does not use it.
     */
    public int getFormatosSuportados(){
        return Barcode.ALL_FORMATS;
    }
    private void SaveImage(Bitmap finalBitmap) {

        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/saved_images");
        if (!myDir.exists()) {
            myDir.mkdirs();
        }
        Random generator = new Random();
        int n = 10000;
        n = generator.nextInt(n);
        String fname = "Image-" + n + ".jpg";
        File file = new File(myDir, fname);
        if (file.exists()) file.delete();
        try {
            FileOutputStream out = new FileOutputStream(file);
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    public abstract int getLayoutId();
    public abstract int getMainLayoutId();
    /**
     * Called from onResume through startCameraSource, so the scanner is started and reconfigured
     * on every resume.
     */
    public void startCameraZXing() {
        mZXingScannerView.startCamera();
        // ZXing reads only the eight one-dimensional formats added below, independent of
        // getFormatosSuportados.
        List<BarcodeFormat> formats = new ArrayList<BarcodeFormat>();
        mZXingScannerView.setBorderColor(android.R.color.transparent);
        mZXingScannerView.setLaserEnabled(false);
        mZXingScannerView.setSquareViewFinder(false);

        formats.add(BarcodeFormat.EAN_13);
        formats.add(BarcodeFormat.EAN_8);
// Support for Code-39
        formats.add(BarcodeFormat.CODE_39);
// Support for Code-93 - fast scanning.
        formats.add(BarcodeFormat.CODE_93);
// Support for Code-128 - Modern, compressed.
        formats.add(BarcodeFormat.CODE_128);
// Support for UPC-A - popular in North American supermarkets.
        formats.add(BarcodeFormat.UPC_A);
// Support for UPC-E - zero-suppressed version of UPC-A.
        formats.add(BarcodeFormat.UPC_E);
// Support for ITF (Interleaved 2 of 5)
        formats.add(BarcodeFormat.ITF);
        mZXingScannerView.setFormats(formats);
        // Register ourselves as a handler for scan results.
        mZXingScannerView.setResultHandler(new ZXingScannerView.ResultHandler() {
            @Override
            public void handleResult(Result result) {
                // Resume scanning after each result
                mZXingScannerView.setResultHandler(this);
                // Unlike the Google path, no time gap is applied here: each result is passed on
                // with vibration and beep, and the camera is started again.
                onSelectCodBarra(result.getText());
                FuncoesUteis.makeVibration(BarcodeCaptureActivity.this, 500);
                FuncoesUteis.makeBeep();
                mZXingScannerView.startCamera();
            }
        });

    }

}
