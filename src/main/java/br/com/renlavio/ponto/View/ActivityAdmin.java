/*
 * Admin screen that wires buttons to open other screens, run a full load through AdminControl,
 * export records from RepnBatidaDB as Base64 text into a Downloads subfolder and share it, and
 * open the AFD sending screen when a network is available. Two TrackableField dates hold the
 * export range, and one-way bindings show them and the AdminControl and getRepn() values in text
 * views. onCreate must create mAdminControl before dataBinding runs, because every listener and
 * binding there reads it. A single toggle flag drives both the visibility of two info panels and
 * the rotation of the more-info arrow.
 */
package br.com.renlavio.ponto.View;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import bindroid.BindingMode;
import bindroid.converters.ToStringConverter;
import bindroid.trackable.TrackableField;
import bindroid.ui.GetLookupDateTextViewTextPropertyString;
import bindroid.ui.UiBinder;
import bindroid.utils.Property;

import br.com.renlavio.ponto.Activity.BaseActivityPonto;
import br.com.renlavio.ponto.Admin.AdminControl;
import br.com.renlavio.ponto.CadastrosDB.RepnBatidaDB;
import br.com.renlavio.ponto.Funcoes.AppBanner;
import br.com.renlavio.ponto.R;

import com.embarcadero.javaandroid.Base64;

import futura.android.consulta.dinamica.br.DataConsultaView;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.Formatadores;
import futura.android.util.br.FuncoesUteis;
import futura.android.util.br.customizacoes.GetlookupDate;

import java.io.File;
import java.io.FileWriter;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public class ActivityAdmin extends BaseActivityPonto {

    /**
     * Toggled by the more-info click before startAnimation reads it, so startAnimation sees the
     * new state when picking a rotation direction.
     */
    boolean mIsShowmaisInfo = false;
    private AdminControl mAdminControl;
    /**
     * Setting either field updates its date view through the bindings at the end of dataBinding,
     * which use the names "DataIni" and "DataFin" that match the getters below.
     */
    TrackableField<Date> mDataIni = new TrackableField<>(new Date());
    TrackableField<Date> mDataFin = new TrackableField<>(new Date());

    public Date getDataIni() {
        return mDataIni.get();
    }

    public Date getDataFin() {
        return mDataFin.get();
    }

    @Override
    public int getLayoutId() {
        return R.layout.admin_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAdminControl = new AdminControl();
        // Each onCreate starts the range with both ends at the current moment.
        mDataIni.set(Calendar.getInstance().getTime());
        mDataFin.set(Calendar.getInstance().getTime());

        AppBanner.exibirBannerDev(this);

        // Must follow the creation of mAdminControl, since the listeners and bindings dereference
        // it.
        dataBinding();
    }

    /**
     * Writes sBody into Downloads/futura_ponto_batidas under sFileName, then shares the file. The
     * directory comes from the public external Downloads folder. mcoContext is used only for the
     * toast. Any exception from writing or sharing is only printed, and then no toast appears.
     */
    public void writeFileOnInternalStorage(Context mcoContext, String sFileName, String sBody){
        File fp = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "futura_ponto_batidas");
        if (!fp.exists()) {
            // mkdir creates only this one folder level and its result is not checked, so a failure
            // shows up as an exception from FileWriter below.
            fp.mkdir();
        } else {
            // An earlier export of the same name is replaced; the folder itself stays.
            new File(fp, sFileName).delete();
        }

        try {
            File file = new File(fp, sFileName);
            // The body is Base64 text, so the platform default charset of FileWriter does not
            // change its bytes.
            FileWriter writer = new FileWriter(file);
            writer.write(sBody);
            writer.flush();
            writer.close();

            // Version 23 and below get a plain file Uri. Later versions get a FileProvider content
            // Uri.
            if (FuncoesUteis.getAndroidVersion() <= 23) {
                shareAPI23(file.getAbsolutePath().toString());
            } else {
                shareAPI24(file.getAbsolutePath().toString());
            }

            // Runs only after the write and the share call both succeeded.
            Toast.makeText(mcoContext, getString(R.string.arquivo_salvo) + file.getAbsolutePath(), Toast.LENGTH_SHORT).show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Compartilhar arquivo android 6 para baixo */
    private void shareAPI23(String pathName) {
        // A file Uri needs no permission grant, and the intent starts without a chooser.
        Uri path =  Uri.fromFile(new File(pathName));
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.setType("text/*");
        sharingIntent.putExtra(Intent.EXTRA_STREAM, path);
        startActivity(sharingIntent);
    }

    /** Compartilhar arquivo > android 7 (Nougat) */
    private void shareAPI24(String pathName) {
        File newFile = new File(pathName);
        // The authority is the package name plus ".provider". getUriForFile throws
        // IllegalArgumentException when no matching provider covers this path, and the caller's
        // catch block absorbs it.
        Uri contentUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", newFile);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // Without this read grant, the receiving app could not open the content Uri.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
        shareIntent.setType("text/*");
        startActivity(Intent.createChooser(shareIntent, "Compartilhar com..."));
    }

    /**
     * The request code passed with the AFD screen launch. onActivityResult only delegates to
     * super.
     */
    public static final int REQUEST_ENVIO_AFD = 1;

    /**
     * Sets every click listener and builds every binding. It runs again after a full load, and
     * setOnClickListener then replaces each earlier listener.
     */
    private void dataBinding() {

        findViewById(R.id.AdminActivity_BtnCadastroFuncionarios).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActivityAdmin.this, FuncionarioConsultaActivity.class));
            }
        });

        findViewById(R.id.AdminActivity_BtnCargaTotal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAdminControl.cargaTotal(ActivityAdmin.this);
                // Rebuilds the bindings against whatever mAdminControl and getRepn() hold after
                // the load.
                dataBinding();
            }
        });

        findViewById(R.id.AdminActivity_BtnExportarBatidas).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               try {
                    // Exports all records for the current repn, with no date filter.
                    String lBatidas = RepnBatidaDB.getInstance().exportBatida(mAdminControl.getRepn());
                    // Base64 of an empty string is empty, so the check below still detects an
                    // export with no records.
                    lBatidas = Base64.encode(lBatidas);
                    if (!lBatidas.equals("")) {
                        // The slashes in the formatted date are replaced because "/" would act as
                        // a path separator in the File name. Two exports on the same day get the
                        // same name, so the second replaces the first.
                        writeFileOnInternalStorage(ActivityAdmin.this, Formatadores.getInstance().formataData(FuncoesUteis.getCurrentDate()).replace("/", "-") + "_batidas.txt", lBatidas);
                    } else {
                        MensagemView.show(ActivityAdmin.this, getString(R.string.nao_ha_batidas_para_exportar), MensagemView.MensageTipo.AVISO);
                    }
                } catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });

        findViewById(R.id.AdminActivity_BtnExportarBatidasData).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Limited to the range mDataIni to mDataFin. Nothing here checks that the
                    // start is not after the end.
                    String lBatidas = RepnBatidaDB.getInstance().exportBatida(mAdminControl.getRepn(), mDataIni.get(), mDataFin.get());
                    lBatidas = Base64.encode(lBatidas);
                    if (!lBatidas.equals("")) {
                        writeFileOnInternalStorage(ActivityAdmin.this, Formatadores.getInstance().formataData(FuncoesUteis.getCurrentDate()).replace("/", "-") + "_batidas.txt", lBatidas);
                    } else {
                        MensagemView.show(ActivityAdmin.this, getString(R.string.nao_ha_batidas_para_exportar), MensagemView.MensageTipo.AVISO);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        findViewById(R.id.AdminActivity_PontoMaisInfo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag flips first, so both panels and the arrow animation follow the new
                // state.
                mIsShowmaisInfo = !mIsShowmaisInfo;
                findViewById(R.id.AdminActivity_BatidaPontoInformacoes).setVisibility(mIsShowmaisInfo ? View.VISIBLE : View.GONE);
                findViewById(R.id.AdminActivity_ConfiguracoesDoPonto).setVisibility(mIsShowmaisInfo ? View.VISIBLE : View.GONE);
                startAnimation(findViewById(R.id.AdminActivity_ButtonMaisInfo));
            }
        });

        findViewById(R.id.AdminActivity_BtnEditar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActivityAdmin.this, ActivityRepCadastro.class));
            }
        });

        findViewById(R.id.AdminActivity_DataIni).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Date data = Calendar.getInstance().getTime();
                // Date.getYear counts from 1900 and getMonth is zero-based, so the picker receives
                // the current year, a zero-based month and the day of the month. It always opens
                // on today, not on the date already chosen.
                new DataConsultaView().Show(ActivityAdmin.this, data.getYear() + 1900, data.getMonth(), data.getDate(), new DataConsultaView.onResultDate() {
                    @Override
                    public void OnSetDate(Date nData) {
                        // The one-way binding refreshes the start-date view from this set.
                        mDataIni.set(nData);
                    }
                });
            }
        });

        findViewById(R.id.AdminActivity_DataFin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Date data = Calendar.getInstance().getTime();
                new DataConsultaView().Show(ActivityAdmin.this, data.getYear() + 1900, data.getMonth(), data.getDate(), new DataConsultaView.onResultDate() {
                    @Override
                    public void OnSetDate(Date nData) {
                        // The one-way binding refreshes the end-date view from this set.
                        mDataFin.set(nData);
                    }
                });
            }
        });

        findViewById(R.id.AdminActivity_BtnExportarAFD).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network the AFD screen is not opened, and only a warning is shown.
                if (!FuncoesUteis.isConnectedToNetWork(ActivityAdmin.this)) {
                    MensagemView.show(ActivityAdmin.this, R.string.sem_internet_afd, MensagemView.MensageTipo.AVISO);
                    return;
                }
                Intent abreAFD = new Intent(ActivityAdmin.this, EnviarAFDActivity.class);
                startActivityForResult(abreAFD, REQUEST_ENVIO_AFD);
            }
        });


        // Both date fields use the MEDIUM date style in the app's locale.
        DateFormat formatadoData = DateFormat.getDateInstance(DateFormat.MEDIUM, FuncoesUteis.getLocale());
        // ONE_WAY: the view follows the property, and nothing typed into the view is written back
        // to mDataIni.
        UiBinder.bind(new GetLookupDateTextViewTextPropertyString((GetlookupDate) findViewById(R.id.AdminActivity_DataIni), Property.OnBlinding.FOCUS), this, "DataIni", BindingMode.ONE_WAY, new ToStringConverter(formatadoData));
        UiBinder.bind(new GetLookupDateTextViewTextPropertyString((GetlookupDate) findViewById(R.id.AdminActivity_DataFin), Property.OnBlinding.FOCUS), this, "DataFin", BindingMode.ONE_WAY, new ToStringConverter(formatadoData));
        // Text views show mAdminControl properties by name, converted with ToStringConverter.
        UiBinder.bind(this, R.id.AdminActivity_NroRegistros, "Text", mAdminControl, "RegistrosPendentes", BindingMode.ONE_WAY, new ToStringConverter());
        UiBinder.bind(this, R.id.AdminActivity_DispositivoDescricao, "Text", mAdminControl, "DispositivoDescricao", BindingMode.ONE_WAY, new ToStringConverter());
        // The last-replication value is formatted with the app's date-time formatter, not the
        // date-only format used above.
        UiBinder.bind(this, R.id.AdminActivity_DataUltimoEnvio, "Text", mAdminControl, "UltimaReplicacao", BindingMode.ONE_WAY, new ToStringConverter(Formatadores.getInstance().formatadorDataHora()));

        // Each repn option is shown through a converter given the R.string.sim and R.string.nao
        // texts for its two states.
        UiBinder.bind(this, R.id.AdminActivity_CapturaGPS, "Text", mAdminControl.getRepn(), "MobileCapturaGps", BindingMode.ONE_WAY, new ToStringConverter(getString(R.string.sim), getString(R.string.nao)));
        UiBinder.bind(this, R.id.AdminActivity_Reconhecimento, "Text", mAdminControl.getRepn(), "MobileBatidaReconFacial", BindingMode.ONE_WAY, new ToStringConverter(getString(R.string.sim), getString(R.string.nao)));
        UiBinder.bind(this, R.id.AdminActivity_BatidaComSenha, "Text", mAdminControl.getRepn(), "MobileBatidaSenha", BindingMode.ONE_WAY, new ToStringConverter(getString(R.string.sim), getString(R.string.nao)));
        UiBinder.bind(this, R.id.AdminActivity_BatidaCapturaSelfie, "Text", mAdminControl.getRepn(), "MobileCapturaSelf", BindingMode.ONE_WAY, new ToStringConverter(getString(R.string.sim), getString(R.string.nao)));

        UiBinder.bind(this, R.id.AdminActivity_ImprimeBatida, "Text", mAdminControl.getRepn(), "MobileImprime", BindingMode.ONE_WAY, new ToStringConverter(getString(R.string.sim), getString(R.string.nao)));
        UiBinder.bind(this, R.id.AdminActivity_PontoOffline, "Text", mAdminControl.getRepn(), "UtilizaPontoOffline", BindingMode.ONE_WAY, new ToStringConverter(getString(R.string.sim), getString(R.string.nao)));
        // getEmailConfig() is dereferenced at bind time, so it must not be null when dataBinding
        // runs.
        UiBinder.bind(this, R.id.AdminActivity_EmailConfirmacao, "Text", mAdminControl.getRepn().getEmailConfig(), "Email", BindingMode.ONE_WAY, new ToStringConverter());
    }

    /**
     * Rotates the arrow about its center, from 0 to 90 degrees when the panels open and back from
     * 90 to 0 when they close, over 300 ms.
     */
    private void startAnimation(View v) {
        RotateAnimation rotate;
        if (mIsShowmaisInfo) {
            rotate = new RotateAnimation(0, 90, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        } else {
            rotate = new RotateAnimation(90, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        }
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setRepeatCount(0);
        // fillAfter keeps the arrow at its final angle after the animation ends. Without it, the
        // arrow would snap back to 0 degrees.
        rotate.setFillAfter(true);
        rotate.setDuration(300);

        v.startAnimation(rotate);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Relies on super.onCreateOptionsMenu having filled mMenu. This hides the settings item on
        // this screen.
        mMenu.findItem(R.id.menu_configuracoes).setVisible(false);
        return true;
    }

}
