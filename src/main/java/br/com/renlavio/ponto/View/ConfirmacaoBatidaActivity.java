/*
 * Builds, saves and sends one time-clock punch (a RepnBatida) for one employee, then shows it on a
 * confirmation screen. onCreate fills the punch from intent extras and the first REPN row, then
 * picks the next step: a QR card check, a selfie capture, or saving at once. onActivityResult
 * carries the same chain forward when those screens return. Saving runs through
 * enviarBatidasInternal, enviarBatidas and printComprovante, which may print a Bluetooth receipt
 * before enviarBatidasHandler queues the e-mail receipt and replication. The mHasBatida flag,
 * polled every 500 ms by startListener, links a decoded photo to the save, and timeToClose
 * finishes the screen three seconds after it is called.
 */
package br.com.renlavio.ponto.View;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore.Images;
import android.util.Base64;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import bindroid.BindingMode;
import bindroid.converters.ToStringConverter;
import bindroid.ui.UiBinder;

import br.com.renlavio.ponto.R;
import br.com.renlavio.ponto.Activity.BaseActivityPonto;
import br.com.renlavio.ponto.Cadastro.CadastroPontoEmpresa;
import br.com.renlavio.ponto.Cadastro.CadastroPontoEndereco;
import br.com.renlavio.ponto.Cadastro.CadastroPontoFuncionario;
import br.com.renlavio.ponto.Cadastro.Repn;
import br.com.renlavio.ponto.Cadastro.RepnBatida;
import br.com.renlavio.ponto.CadastrosDB.RepnBatidaDB;
import br.com.renlavio.ponto.Camera2.CameraActivity;
import br.com.renlavio.ponto.Camera2.QRCodeCaptureActivity;
import br.com.renlavio.ponto.Funcoes.AppBanner;
import br.com.renlavio.ponto.Funcoes.EmailEnvio;
import br.com.renlavio.ponto.Funcoes.EnvioEmailBatidaControle;
import br.com.renlavio.ponto.PrintComprovante.BluetoothPrinterComprovantePonto;
import br.com.renlavio.ponto.replicador.core.ControleReplicacaoEnvioRegistro;
import br.com.renlavio.ponto.replicador.core.ReplicadorSincronoRunnable;

import futura.android.application.br.ApplicationContext;
import futura.android.basedados.br.BaseDados;
import futura.android.util.br.FuncoesUteis;
import futura.android.util.br.InfoUtility;

import melbeTec.bluetooth.BluetoothPrinter;
import melbeTec.bluetooth.BluetoothPrinterBuilder;
import melbeTec.bluetooth.CustomAsyncTask;
import melbeTec.utils.TaskQueue;

import java.io.File;
import java.io.FileWriter;
import java.sql.Time;
import java.util.Date;

public class ConfirmacaoBatidaActivity extends BaseActivityPonto {

    /**
     * Request code for the selfie screen (CameraActivity); onActivityResult matches it and decodes
     * the photo file that screen returns.
     */
    public static final int REQUEST_IMAGE_CAPTURE = 1;
    /**
     * Request code for the card-reading screen (QRCodeCaptureActivity); a successful result moves
     * on to the selfie step or to saving.
     */
    public static final int REQUEST_QR_CODE = 2;
    /**
     * True while an attached photo is waiting to be sent. The poll in startListener reads it and
     * enviarBatidasInternal clears it.
     */
    boolean mHasBatida = false;
    /**
     * Employee, company and service address are loaded by id in onCreate and bound to the views by
     * dataBinding; they stay null when the execute extra is false or absent.
     */
    CadastroPontoFuncionario mCadastroPontoFuncionario;
    CadastroPontoEmpresa mCadastroPontoEmpresa;
    CadastroPontoEndereco mCadastroPontoEndreco;
    /**
     * Clock configuration loaded from the first REPN row; its flags choose card reading, selfie,
     * printing and e-mail, and its id becomes the punch's REP.
     */
    Repn mRelogio;
    /**
     * Static, so one value is shared by every instance of this activity; onCreate overwrites it
     * only when the extra is present and resets it to false after building the punch.
     */
    static boolean mExecute = false;
    /**
     * The punch being built, saved and sent; every later step (photo, print, mail, binding) reads
     * or writes this same object.
     */
    RepnBatida mRepnBatida;

    @Override
    public int getLayoutId() {
        // Layout holding the ConfirmacaoBatida_* views that dataBinding fills.
        return R.layout.activity_confirmacao_batida;
    }


    @Override
    public void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Both objects exist before startListener and the try block, so the poll and the callbacks
        // find a punch object even when loading fails.
        mRepnBatida = new RepnBatida();
        mRelogio = new Repn();

        // The poll starts before any photo can be decoded below, so a photo stored during onCreate
        // is picked up on a later tick once the menu flag is set.
        startListener();

        // Keeps the display on while the punch is confirmed, printed and sent.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        AppBanner.exibirBannerDev(this);

        try {

            // Novo prepares a fresh punch record before any field is set; the REPN query then
            // loads the clock row whose id and settings feed the punch and the branching below.
            mRepnBatida.Novo();
            mRelogio.LoadDB("SELECT * FROM REPN LIMIT 1", new String[0]);

            if (getIntent().getExtras() != null) {
                // Only a present extra changes mExecute; otherwise the static keeps whatever value
                // it already had.
                if (getIntent().hasExtra("batida_funcionario_ponto_execute"))
                    mExecute = getIntent().getExtras().getBoolean("batida_funcionario_ponto_execute");

                // Bundle getters return 0 or 0.0 for missing keys, so an absent id loads record 0
                // and absent coordinates become "0.0"; the image extra is null when absent.
                final Integer funcionario_id = getIntent().getExtras().getInt("batida_funcionario_ponto_id");
                final Long data_hora = getIntent().getExtras().getLong("batida_funcionario_ponto_data_hora");
                final Double lat = getIntent().getExtras().getDouble("batida_funcionario_ponto_data_lat");
                final Double longi = getIntent().getExtras().getDouble("batida_funcionario_ponto_data_long");
                final Integer empresa_id = getIntent().getExtras().getInt("batida_funcionario_ponto_empresa_id");
                final Integer prestacao_servico_id = getIntent().getExtras().getInt("batida_funcionario_ponto_end_prestacao_servico_id");
                final String img = getIntent().getExtras().getString("batida_funcionario_ponto_imagem");


                // The punch is built only when execute is set; removing the extra means a later
                // read of this intent no longer sees the flag.
                if (mExecute) {
                    getIntent().removeExtra("batida_funcionario_ponto_execute");

                    mCadastroPontoFuncionario = new CadastroPontoFuncionario();
                    mCadastroPontoFuncionario.LoadDB(funcionario_id);

                    mCadastroPontoEmpresa = new CadastroPontoEmpresa();
                    mCadastroPontoEmpresa.LoadDB(empresa_id);

                    mCadastroPontoEndreco = new CadastroPontoEndereco();
                    mCadastroPontoEndreco.LoadDB(prestacao_servico_id);


                    // Coordinates are stored as text, e.g. -23.55 becomes "-23.55".
                    mRepnBatida.setLocalizacaoLatitude(String.valueOf(lat));
                    mRepnBatida.setLocalizacaoLongitude(String.valueOf(longi));

                    // Date and hour both come from the same epoch-millisecond value passed in the
                    // extras.
                    mRepnBatida.setData(new java.util.Date(data_hora));

                    // The hour keeps the punch minute but drops seconds, e.g. 08:15:42 is stored
                    // as 08:15:00.
                    Time time = new Time(data_hora);
                    time.setSeconds(0);

                    mRepnBatida.setHora(time);
                    mRepnBatida.setTipo(RepnBatida.RepBatidaTipo.NORMAL);
                    mRepnBatida.setModo(RepnBatida.TipoRep.MOBILE);
                    mRepnBatida.setModoMobile(RepnBatida.ModoMobileTipo.CODIGO);
                    mRepnBatida.setPIS(mCadastroPontoFuncionario.getPis());

                    // Copies the clock's e-mail confirmation setting onto the punch; sendEmail
                    // reads it back and returns early when it is false.
                    mRepnBatida.setEnviarEmail(mRelogio.getMobileEmailConfirmacao());
                    mRepnBatida.setModoMobile(RepnBatida.ModoMobileTipo.CODIGO);
                    // The punch gets its UUID once, here, before it is saved.
                    mRepnBatida.generateUUID();
                    mRepnBatida.setFuncionarioInteger(funcionario_id);
                    mRepnBatida.setREPInteger(mRelogio.getId());
                    mRepnBatida.setFusoMarcacao(FuncoesUteis.getFusoHorarioMarcacao());
                    // The device serial number is stored as the collector identification of this
                    // punch.
                    mRepnBatida.setIdentificacaoColetor(new InfoUtility(ApplicationContext.get()).getDeviceSerieNumber());
                    mRepnBatida.setEmpresaInteger(empresa_id);
                    mRepnBatida.setEndPrestacaoServico(mCadastroPontoEndreco.getEnderecoCompleto());

                    // A photo path passed in the extras is decoded now; onSalveImagem sets
                    // mHasBatida, so the poll saves the punch with that photo on a later tick.
                    if (img != null) {
                        Uri uri = Uri.parse(img);
                        onSalveImagem(uri);
                    }


                    // Card use takes precedence over selfie: with card use on, the QR screen runs
                    // first and onActivityResult may ask for a selfie afterwards; with neither
                    // setting, the punch is saved and sent at once.
                    if (mRelogio.getUtilizaBatidaCartao())
                        dispatchQrCodeReaderIntent();
                    else if (mRelogio.getMobileCapturaSelf())
                        dispatchTakePictureIntent();
                    else
                        enviarBatidasInternal();

                    // Binding happens only after the three entities are loaded, so the views read
                    // filled objects.
                    dataBinding();
                    // Reset so the static flag does not carry true into another instance of this
                    // screen.
                    mExecute = false;

                }
            }

        } catch (Exception ex) {
            // Any failure while loading or building the punch only shows a toast; the screen stays
            // open.
            Toast.makeText(this, "Error: " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Decodes the image at the URI's path, mirrors it left to right, caps its size and stores it
     * in Base64 as the punch's Self. Any failure, including decodeFile returning null for an
     * unreadable file, ends in the catch and leaves mHasBatida false, so the poll does not save.
     */
    private void onSalveImagem(Uri uri) {
        try {
            Bitmap myBitmap = BitmapFactory.decodeFile(uri.getPath());
            Matrix matrix = new Matrix();
            // A scale of -1 on x around the centre mirrors the image while keeping it inside its
            // original bounds.
            matrix.postScale(-1, 1, myBitmap.getWidth() / 2f, myBitmap.getHeight() / 2f);

            myBitmap = Bitmap.createBitmap(myBitmap, 0, 0, myBitmap.getWidth(), myBitmap.getHeight(), matrix, true);


            // Images taller than 500 px are rescaled to 500 px wide, keeping the aspect with
            // integer division: 1000x1333 becomes 500x666 (500*1333/1000), and 300x600 becomes
            // 500x1000.
            if (myBitmap.getHeight() > 500) {
                Bitmap novaImagem = Bitmap.createScaledBitmap(myBitmap, 500, 500 * myBitmap.getHeight() / myBitmap.getWidth(), true);
                myBitmap = novaImagem;
            }

            String base64 = FuncoesUteis.getBitmapBase64(myBitmap);

            // Self holds the photo as Base64 text; sendEmail passes it on with the receipt mail.
            mRepnBatida.setSelf(base64);

            // Set only after Self holds the photo, so the poll never sees a pending punch without
            // its image.
            mHasBatida = true;

        } catch (Exception ex) {
            Toast.makeText(this, "Error: " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // Verifica a cada 500 ms se há batida pendente para enviar
    private void startListener() {

        // The Handler is created on the UI thread in onCreate, so each posted run happens there
        // and runOnUiThread executes its body immediately.
        final Handler vHandler = new Handler();
        vHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The poll ends with the screen.
                if (isDestroyed()) return;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Needs both the menu flag and a pending photo; enviarBatidasInternal
                        // clears mHasBatida first, so each photo leads to one save.
                        if (mMenuCreated && mHasBatida) {
                            enviarBatidasInternal();

                        }
                    }
                });

                // Reposts itself, so the check repeats every 500 ms until the screen is
                // destroyed.
                vHandler.postDelayed(this, 500);
            }
        }, 500);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Any non-OK result from either screen ends the activity through finishAndReturn without
        // saving the punch here.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_IMAGE_CAPTURE) {

                // The camera screen returns the captured file's absolute path in this extra.
                String filePath = intent.getStringExtra("file_absolute_path");

                String base64 = "";

                try {
                    Bitmap myBitmap = BitmapFactory.decodeFile(filePath, new BitmapFactory.Options());

                    // Maps the display rotation (0 to 3) to an image rotation: 0 gives -90
                    // degrees, 1 gives 0, 2 gives +90 and 3 gives -180; e.g. a device at rotation
                    // 2 rotates the photo by 90 degrees.
                    int displayRotation = 0;
                    int currentOrientation = getResources().getConfiguration().orientation;

                    WindowManager window = (WindowManager) getSystemService(WINDOW_SERVICE);
                    int rotation = window.getDefaultDisplay().getRotation();

                    switch (rotation) {
                        case (0):
                            System.out.println("SCREEN_ORIENTATION_LANDSCAPE de pé ");
                            displayRotation += -90;
                            break;
                        case (1):
                            System.out.println("SCREEN_ORIENTATION_REVERSE_PORTRAIT VIRADO PARA ESQUERDA");
                            break;
                        case (2):
                            System.out.println("SCREEN_ORIENTATION_REVERSE_LANDSCAPE PONTA CABEÇA");
                            displayRotation += 90;
                            break;
                        case (3):
                            System.out.println("SCREEN_ORIENTATION_PORTRAIT VIRADO PARA DIREITA");
                            displayRotation += -180;
                            break;
                    }


                    // The rotation is applied first, then the same left-to-right mirror as
                    // onSalveImagem; createBitmap with this matrix produces a new bitmap sized to
                    // the transformed bounds.
                    Matrix matrix = new Matrix();
                    matrix.setRotate(displayRotation, myBitmap.getWidth(), myBitmap.getHeight());
                    matrix.postScale(-1, 1, myBitmap.getWidth() / 2f, myBitmap.getHeight() / 2f);

                    myBitmap = Bitmap.createBitmap(myBitmap, 0, 0, myBitmap.getWidth(), myBitmap.getHeight(), matrix, true);

                    // Same size cap as onSalveImagem: taller than 500 px becomes 500 px wide,
                    // height scaled by 500*height/width.
                    if (myBitmap.getHeight() > 500) {
                        Bitmap novaImagem = Bitmap.createScaledBitmap(myBitmap, 500, 500 * myBitmap.getHeight() / myBitmap.getWidth(), true);
                        myBitmap = novaImagem;
                    }

                    base64 = FuncoesUteis.getBitmapBase64(myBitmap);

                    mRepnBatida.setSelf(base64);

                    // Marks the photo as pending; the poll performs the save on a later tick, not
                    // this method.
                    mHasBatida = true;

                    // The temporary photo is removed after encoding; a failed delete only skips
                    // the log line.
                    File fotoDel = new File(filePath);
                    if (fotoDel.delete()) {
                        Log.d("FOTO_DELETED", "onActivityResult: Foto deletada");
                    }

                } catch (Exception ex) {
                    Toast.makeText(this, "Error: " + ex.getMessage(), Toast.LENGTH_LONG).show();
                }

                // Logs the Base64 text, which is still empty when decoding failed.
                Log.d("BITMAP_BASE64", base64);

            }

            // After a successful card read, the selfie step follows when the clock requires it;
            // otherwise the punch is saved now. A later selfie result is saved through the poll.
            if (requestCode == REQUEST_QR_CODE) {

                if (mRelogio.getMobileCapturaSelf())
                    dispatchTakePictureIntent();
                else
                    enviarBatidasInternal();
            }
        } else {
            finishAndReturn();
        }

    }

    /**
     * Both cancellation and normal close report RESULT_OK with an empty intent, so the caller
     * cannot tell them apart by result code.
     */
    private void finishAndReturn() {
        Intent intentResult = new Intent();
        setResult(RESULT_OK, intentResult);
        finish();
    }

    /**
     * The pending flag is cleared before Save, so a failing save or send shows one toast instead
     * of being retried on every 500 ms tick.
     */
    private void enviarBatidasInternal() {
        try {
            mHasBatida = false;
            mRepnBatida.Save();
            enviarBatidas();

        } catch (Exception ex) {
            Toast.makeText(this, "Error: " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Resolves a content URI to a file path by reading the MediaStore DATA column of the first row
     * the query returns.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String[] proj = {Images.Media.DATA};
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * Opens the app's camera screen; its result arrives in onActivityResult under
     * REQUEST_IMAGE_CAPTURE.
     */
    private void dispatchTakePictureIntent() {

        Intent takePictureIntent = new Intent(this, CameraActivity.class);

        startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);

    }

    /**
     * Hands the employee's card code to the scanner screen in the qr_code_codigo_cartao extra.
     */
    private void dispatchQrCodeReaderIntent() {
        Intent qrCodeIntent = new Intent(this, QRCodeCaptureActivity.class);
        qrCodeIntent.putExtra("qr_code_codigo_cartao", mRepnBatida.getFuncionario().getCodigoCartao());

        startActivityForResult(qrCodeIntent, REQUEST_QR_CODE);
    }


    /**
     * One-way bindings copy the named properties (e.g. NsrMobile, HoraFormatada, RazaoSocial) from
     * the punch and the three entities into the TextViews through ToStringConverter.
     */
    private void dataBinding() {
        UiBinder.bind(this, R.id.ConfirmacaoBatida_UUID, "Text", mRepnBatida, "NsrMobile", BindingMode.ONE_WAY, new ToStringConverter());
        UiBinder.bind(this, R.id.ConfirmacaoBatida_DataHora, "Text", mRepnBatida, "HoraFormatada", BindingMode.ONE_WAY, new ToStringConverter());
        UiBinder.bind(this, R.id.ConfirmacaoBatida_NomeFuncionario, "Text", mCadastroPontoFuncionario, "RazaoSocial", BindingMode.ONE_WAY, new ToStringConverter());
        UiBinder.bind(this, R.id.ConfirmacaoBatida_PIS, "Text", mCadastroPontoFuncionario, "PisStr", BindingMode.ONE_WAY, new ToStringConverter());
        UiBinder.bind(this, R.id.ConfirmacaoBatida_Empresa, "Text", mCadastroPontoEmpresa, "RazaoSocial", BindingMode.ONE_WAY, new ToStringConverter());
        UiBinder.bind(this, R.id.ConfirmacaoBatida_CNPJ, "Text", mCadastroPontoEmpresa, "CnpjCPF", BindingMode.ONE_WAY, new ToStringConverter());
        UiBinder.bind(this, R.id.ConfirmacaoBatida_Endereco, "Text", mCadastroPontoEndreco, "EnderecoCompleto", BindingMode.ONE_WAY, new ToStringConverter());

    }

    /**
     * Signals the shared replication controller that a send is starting, then hands off to
     * printComprovante, which reaches enviarBatidasHandler either directly or from the print task
     * callbacks.
     */
    public void enviarBatidas() throws Exception {
        ControleReplicacaoEnvioRegistro.getInstance().onStartEvent();
        printComprovante();

    }


    /**
     * Queues two tasks through TaskQueue: the first signals the start event on the shared
     * controller, the second mails the receipt and replicates. Replication itself runs on a new
     * controller instance, separate from getInstance(). The queue listener ignores both outcomes.
     */
    public void enviarBatidasHandler() {

        final ControleReplicacaoEnvioRegistro mControleReplicacaoEnvioRegistro = new ControleReplicacaoEnvioRegistro();

        TaskQueue.executeTaskQueue(
                new TaskQueue.Listener() {
                    @Override
                    public void onErro(Exception ex) {
                    }

                    @Override
                    public void onSucesso() {
                    }
                },

                new TaskQueue.Task() {
                    @Override
                    public void onExecute() throws Exception {
                        // runNextTask moves the queue on to the mail and replication task.
                        ControleReplicacaoEnvioRegistro.getInstance().onStartEvent();
                        runNextTask();
                    }
                },

                new TaskQueue.Task() {
                    @Override
                    public void onExecute() throws Exception {

                        // Offline, the mail and replication steps are skipped; the screen is
                        // scheduled to close and the shared controller is told the event
                        // succeeded.
                        if (FuncoesUteis.isConnectedToNetWork(ConfirmacaoBatidaActivity.this)) {

                            // When another send already holds the flag, this task advances without
                            // mailing, replicating or scheduling the close; otherwise it claims
                            // the flag before the background task starts.
                            if (EnvioEmailBatidaControle.getInstance().getSendingMail()) {
                                runNextTask();
                                return;
                            } else
                                EnvioEmailBatidaControle.getInstance().setSendingMail(true);



                            // The background work mails the receipt when the REP asks for it, then
                            // releases the sending flag. The rest runs in onPostExecute.
                            new AsyncTask<Void, Void, Void>() {

                                @Override
                                protected Void doInBackground(Void... params) {

                                    // Runs off the UI thread because sendEmail does network work;
                                    // the flag is released once sendEmail returns.
                                    sendEmail(mRepnBatida);
                                    EnvioEmailBatidaControle.getInstance().setSendingMail(false);

                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Void aVoid) {

                                    // Schedules the finish three seconds out, then starts
                                    // replication if the device is still online.
                                    timeToClose();

                                    if (FuncoesUteis.isConnectedToNetWork(ConfirmacaoBatidaActivity.this)) {

                                        // Both record lists are emptied, then BuscaRegistros
                                        // collects the records to send; errors are shown, this
                                        // activity is registered as a listener, and the finish
                                        // callback advances the queue.
                                        mControleReplicacaoEnvioRegistro.clearRegistros();
                                        mControleReplicacaoEnvioRegistro.clearRegistrosRecalculo();
                                        mControleReplicacaoEnvioRegistro.BuscaRegistros();
                                        mControleReplicacaoEnvioRegistro.setShowError(true);
                                        mControleReplicacaoEnvioRegistro.addListener(ConfirmacaoBatidaActivity.this);
                                        mControleReplicacaoEnvioRegistro.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
                                            @Override
                                            public void OnSucesso() {

                                                try {
                                                    // After a successful replication the stored photos
                                                    // are set to NULL for every row with a positive _ID;
                                                    // any SQL error is ignored.
                                                    BaseDados.getInstance().execRawSQL("UPDATE REPN_BATIDA SET SELF = NULL WHERE _ID > 0;");
                                                } catch (Exception e) {}

                                                try {
                                                    // Stores the database's last change id in
                                                    // preferences; if reading it fails the stored value
                                                    // is reset to 0.
                                                    FuncoesUteis.setIntegerSharedPreferences("ultimo_id_change", BaseDados.getInstance().getUltimoIDChangeDataBase());
                                                } catch (Exception e) {
                                                    FuncoesUteis.setIntegerSharedPreferences("ultimo_id_change", 0);
                                                }
                                                runNextTask();
                                            }

                                            @Override
                                            public void OnErro(String txtErro) {
                                                // A replication error only advances the queue;
                                                // nothing is retried here.
                                                runNextTask();

                                            }
                                        });
                                        // Starts replication with the records loaded above.
                                        mControleReplicacaoEnvioRegistro.execute();
                                    }
                                    else {
                                        runNextTask();
                                    }
                                }
                            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                        else {
                            // Offline path: close in three seconds and report success to the
                            // shared controller.
                            timeToClose();
                            ControleReplicacaoEnvioRegistro.getInstance().onSucess();
                        }

                        // Advances the queue right after the online branch starts its background
                        // task or after the offline branch finishes, without waiting for
                        // onPostExecute.
                        runNextTask();
                    }
                }


        );


    }


    /**
     * Writes sBody to sFileName inside the futura_ponto_batidas folder of the app's external
     * Downloads directory and returns the file's absolute path, or null when the write fails. The
     * folder is created with mkdir when it does not exist.
     */
    public String writeFileOnInternalStorage(Context mcoContext, String sFileName, String sBody){
        File file = new File(mcoContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath() + "/futura_ponto_batidas");
        if (!file.exists()) {
            file.mkdir();
        } else {
            file.delete();
        }

        try {
            // FileWriter creates the file or replaces an existing one with the same name.
            File gpxfile = new File(file, sFileName);
            FileWriter writer = new FileWriter(gpxfile);
            writer.write(sBody);
            writer.flush();
            writer.close();

            String path = gpxfile.getAbsolutePath();
            return path;

        }catch(Exception e){
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Mails the punch receipt to the employee, returning early when the punch's e-mail flag is
     * off, there is no network, or the employee's address is null or blank. On success the flag is
     * cleared and saved; on failure it is set back to true in memory only.
     */
    private void sendEmail(RepnBatida pBatida) {

        if (!pBatida.getEnviarEmail())
            return;

        if (!FuncoesUteis.isConnectedToNetWork(this))
            return;

        if (pBatida.getFuncionario().getEmail() == null || pBatida.getFuncionario().getEmail().trim().equals(""))
            return;


        String path = null;

        try {
            // The same date is passed as start and end, so the export covers only this punch's day
            // for this clock and employee.
            String fileREPN = RepnBatidaDB.getInstance().exportBatida(pBatida.getREP(), pBatida.getData(), pBatida.getData(), pBatida.getFuncionarioInteger());
            byte[] bFileRepn = fileREPN.getBytes();

            String base64Repn = Base64.encodeToString(bFileRepn, Base64.DEFAULT);

            // An empty export leaves path null. The file name joins the employee's Fantasia with
            // spaces turned into underscores and the NSR, e.g. "X Y" with NSR 15 gives
            // X_Y15_batida.repn.
            if (!fileREPN.equals(""))
                path = writeFileOnInternalStorage(this, pBatida.getFuncionario().getFantasia().replace(" ", "_") + pBatida.getNsrMobile() + "_batida.repn", base64Repn);

        } catch (Exception e) {
            e.printStackTrace();
        }


        // The body puts the employee name, the formatted date and time and the NSR into the HTML
        // as plain concatenated text.
        final String html = "   <html>                                                                                                                                                                                            <head>                                                                                                                                                                                                  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">                                                                                                                               <title> Comprovante de Registro de Ponto</title>                                                                                                                                              </head>                                                                                                                                                                                               <body style=\"font-family: Arial, sans-serif; color: black; background:#F8F9FA;\">                                                                                                                       <table width=\"100%\" height=\"100%\" border=\"0\" align=\"center\" cellpadding=\"0\" cellspacing=\"0\">                                                                                                <tr>                                                                                                                                                                                                    <td>                                                                                                                                                                                                    <table width=\"480\" border=\"0\" align=\"center\" cellpadding=\"0\" cellspacing=\"0\" style=\"background:#ffffff;border:1px solid #DEE2E6;\" >                                                            <tr>                                                                                                                                                                                                    <td width=\"480\" height=\"198\">                                                                                                                                                                           <img src=\"http://www.logo-host.example/email-logo.png\" alt=\"Logo Instalador\" width=\"480\" height=\"198\" border=\"0\" style=\"display:block;\">                      </td>                                                                                                                                                                                               </tr>                                                                                                                                                                                                 <tr>                                                                                                                                                                                                    <td width=\"480\" height=\"64\"></td>                                                                                                                                                                   </tr>                                                                                                                                                                                                 <tr>                                                                                                                                                                                                    <td>                                                                                                                                                                                                    <table width=\"480\" border=\"0\" align=\"center\" cellpadding=\"0\" cellspacing=\"0\">                                                                                                                           <tr>                                                                                                                                                                                                    <td width=\"48\" height=\"156\"></td>                                                                                                                                                                     <td width=\"384\" height=\"156\" style=\"text-align:center;\">                                                                                                                                                <p style=\"font-size:16px; line-height:16px; margin:0 0 16px 0; padding:0; color:#495057;\">Funcionario</p>                                                                                     <p style=\"font-size:32px; font-weight:bold; line-height:32px; margin:0 0 64px 0; padding:0; color:#212529;\"> " + pBatida.getFuncionario().getRazaoSocial() + " </p>                                                               <p style=\"font-size:16px; line-height:16px; margin:0 0 16px 0; padding:0; color:#495057;\">Data/Hora Registrada</p>                                                                                     <p style=\"font-size:32px; font-weight:bold; line-height:32px; margin:0 0 64px 0; padding:0; color:#212529;\">" + pBatida.getDataFormatada() + " " + pBatida.getHoraFormatada() + " </p>                                                               <p style=\"font-size:16px; line-height:16px; margin:0 0 16px 0; padding:0; color:#495057;\">Identificador da Batida</p>                                                                                     <p style=\"font-size:32px; font-weight:bold; line-height:32px; margin:0 0 64px 0; padding:0; color:#212529;\"> " + pBatida.getNsrMobile() + " </p>                                                             </td>                                                                                                                                                                                                 <td width=\"48\" height=\"156\"></td>                                                                                                                                                                   </tr>                                                                                                                                                                                               </table>                                                                                                                                                                                            </td>                                                                                                                                                                                               </tr>                                                                                                                                                                                                 <tr>                                                                                                                                                                                                    <td width=\"480\" height=\"48\"></td>                                                                                                                                                                   </tr>                                                                                                                                                                                               </table>                                                                                                                                                                                            </td>                                                                                                                                                                                               </tr>                                                                                                                                                                                               </table>                                                                                                                                                                                            </body>                                                                                                                                                                                             </html>                                                                                                                                                                                            ";


        try {
            // The subject takes its date and time from mRepnBatida, the body from pBatida; the
            // sender is the clock's configured address, and the Base64 photo and the .repn path go
            // with the call.
            new EmailEnvio(mRelogio.getEmailConfig()).sendMail("Comprovante de ponto " + mRepnBatida.getDataFormatada() + " " + mRepnBatida.getHoraFormatada(), html, mRelogio.getEmailConfig().getEmail(), pBatida.getFuncionario().getEmail(), pBatida.getSelf(), path);
            // Clearing the flag and saving keeps later sends from mailing this punch's receipt
            // again.
            pBatida.setEnviarEmail(false);
            pBatida.Save(false);

        } catch (Exception ex) {
            pBatida.setEnviarEmail(true);
            Log.d("ERROR", ex.getMessage());
        }
    }

    /**
     * Prints only when the clock enables mobile printing. The Bluetooth work runs in
     * CustomAsyncTask with the imprimindo message, and task success, task error and Bluetooth
     * failure each continue to enviarBatidasHandler, so a print failure still leads to sending.
     */
    private void printComprovante() throws Exception {

        if (mRelogio.getMobileImprime()) {
            CustomAsyncTask.execute(this, getString(R.string.imprimindo), new CustomAsyncTask.CustomAsyncTaskListener() {
                @Override
                public void onPreExecute() {
                }

                @Override
                public void doInBackground() throws Exception {
                    // The printer is built from the clock's configured Bluetooth device name and
                    // printer type.
                    BluetoothPrinter mBluetoothPrinter = BluetoothPrinterBuilder.getInstance()
                            .setActivity(ConfirmacaoBatidaActivity.this)
                            .setDeviceName(mRelogio.getImpressoraBluetoothNome())
                            .setPrinterDeviceType(mRelogio.getImpressoraBluetoothTipo())
                            .setPrinterDeviceListener(new BluetoothPrinter.BluetoothPrinterListener() {
                                @Override
                                public void onSucesso() {
                                }

                                @Override
                                public void onBluetoothFail(String pMensagem) {
                                    Log.d("ERROR", pMensagem);
                                    enviarBatidasHandler();
                                }
                            })
                            .build();

                    // Prints the receipt for this punch on the printer built above.
                    new BluetoothPrinterComprovantePonto(mBluetoothPrinter, mRepnBatida).print();
                }

                @Override
                public void onSucesso() {
                    enviarBatidasHandler();
                }

                @Override
                public void onErro(Exception pException) {
                    enviarBatidasHandler();
                }

                @Override
                public void onPostExecute() throws Exception {
                }
            });
        } else
            enviarBatidasHandler();
    }

    /**
     * Finishes the screen with RESULT_OK 3000 ms after the call. new Handler() needs a Looper on
     * the calling thread; onPostExecute, one of its callers, runs on the main thread.
     */
    public void timeToClose() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finishAndReturn();
                    }
                });

            }
        }, 3000);
    }

}
