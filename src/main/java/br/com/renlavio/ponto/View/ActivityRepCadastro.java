/*
 * Lets the user edit the single REPN settings record: the first row of the REPN table, or a new
 * record when the table has none. onCreate loads the record into a Repn, and dataBinding ties its
 * properties to switches, spinners and lookup fields through UiBinder. Lookup dialogs opened from
 * ConsultaView report the chosen key back through OnResult, which writes it into the same Repn
 * instance. Saving validates the record, stores it and starts replication of that row. The screen
 * then either asks to restart the app, when the facial-recognition setting changed, or closes.
 */
package br.com.renlavio.ponto.View;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import bindroid.BindingMode;
import bindroid.converters.ToStringConverter;
import bindroid.ui.AutofitTextViewTextPropertyInteger;
import bindroid.ui.EditTextTextPropertyString;
import bindroid.ui.SpinnerPositionPropertyInteger;
import bindroid.ui.SwitchCheckedPropertyBoolean;
import bindroid.ui.UiBinder;
import bindroid.utils.Property;

import br.com.futura.lib.tipo.TiposCadastro;
import br.com.renlavio.ponto.Cadastro.Repn;
import br.com.renlavio.ponto.Funcoes.AppBanner;
import br.com.renlavio.ponto.Funcoes.EmailEnvio;
import br.com.renlavio.ponto.R;
import br.com.renlavio.ponto.replicador.core.ControleReplicacaoEnvioRegistro;
import br.com.renlavio.ponto.replicador.core.ReplicadorSincronoRunnable;

import futura.android.consulta.dinamica.br.DinamicaConsultaView;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;
import futura.android.util.br.customizacoes.Getlookup;

import melbeTec.bluetooth.BluetoothPrinterActivity;
import melbeTec.bluetooth.BluetoothPrinterBuilder;
import melbeTec.model.geral.CadastroEndereco;
import melbeTec.utils.CustomAsyncTask;
import melbeTec.view.ConsultaView;

/**
 * Acts as its own menu listener, as the receiver of lookup results (OnResult) and as the Repn
 * time-zone callback, so all three routes end up changing mCadastro or this screen's views.
 */
public class ActivityRepCadastro
        extends AppCompatActivity
        implements MenuItem.OnMenuItemClickListener, DinamicaConsultaView.DinamicaConsultaResult, Repn.OnChangeFusoHorario {
    /**
     * The record every binding, lookup result and save works on; it is created once in onCreate
     * and never replaced, so the bindings stay attached to it.
     */
    private Repn mCadastro;
    /**
     * The facial-recognition flag as loaded, before any edits; salvar compares it against the
     * current value to decide whether a restart is needed.
     */
    private Boolean mOldReconFacial;
    /**
     * Starts true in onCreate and is then set only by the replication callbacks in enviarRepn;
     * salvar reads whatever value is current when it runs.
     */
    private Boolean mSucesso;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FuncoesUteis.setTheme(this);
        setContentView(R.layout.activity_cadastro_rep);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Only the first REPN row is ever edited; when LoadDB does not load one, Novo prepares a
        // fresh record to be inserted on save.
        mCadastro = new Repn();
        try {
            if (!mCadastro.LoadDB("SELECT * FROM REPN LIMIT 1;", new String[0])) {
                mCadastro.Novo();
            }
        } catch (Exception e) {
        }
        // Must run after the record is loaded, because several bindings capture related objects
        // such as getEmailConfig() and getEmpresa() at bind time.
        dataBinding();
        AppBanner.exibirBannerDev(this);
        // Registered after dataBinding, so the daylight-saving views the callback enables or
        // disables are already bound.
        mCadastro.setOnChangeFusoHorario(this);
        // Captured after loading and binding, before any user edit, so it reflects the stored
        // value.
        mOldReconFacial = mCadastro.getMobileBatidaReconFacial();
        mSucesso = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes the app when the device limit has been reached
        if (FuncoesUteis.getBooleanSharedpreferences("limite_dispositivo_atingido")) {
            finishAffinity();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_cadastro, menu);
        // Only the save item gets this listener; other items from menu_cadastro fall through to
        // the default menu handling.
        MenuItem menuItem = menu.findItem(R.id.menu_cadastro_salvar);
        menuItem.setOnMenuItemClickListener(this);
        return true;
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("UseSwitchCompatOrMaterialCode")
    private void dataBinding() {
        // Serial and REP type are display-only (ONE_WAY), so the user cannot edit them here.
        UiBinder.bind(this, R.id.CadastroRep_tvSerial, "Text", mCadastro, "Serial", BindingMode.ONE_WAY, new ToStringConverter());
        UiBinder.bind(this, R.id.CadastroRep_tvRepTipo, "Text", mCadastro, "RepTipoStr", BindingMode.ONE_WAY, new ToStringConverter());
        // Each Getlookup field takes two bindings: its integer key is bound TWO_WAY to the
        // record's foreign key, and the next line shows a readable text ONE_WAY from the related
        // object.
        UiBinder.bind(new AutofitTextViewTextPropertyInteger((Getlookup) findViewById(R.id.ActivityAdmin_BtnEmail), Property.OnBlinding.FOCUS), mCadastro, "EmailConfigInteger", BindingMode.TWO_WAY);
        // Binds to the object getEmailConfig returns at this moment; the key itself changes
        // through OnResult.
        UiBinder.bind(this, R.id.ActivityAdmin_BtnEmail, "AutoFitTextViewText", mCadastro.getEmailConfig(), "Email", BindingMode.ONE_WAY);
        UiBinder.bind(new EditTextTextPropertyString((EditText) findViewById(R.id.CadastroRep_edDescricao)), mCadastro, "Descricao", BindingMode.TWO_WAY);
        UiBinder.bind(new EditTextTextPropertyString((EditText) findViewById(R.id.CadastroRep_edSenhaAdmin)), mCadastro, "SenhaAdmin", BindingMode.TWO_WAY);
        // Each switch row's layout goes to setOnClickSwitch just before its switch is bound, and
        // the same pattern repeats for every switch below.
        FuncoesUteis.setOnClickSwitch((ViewGroup) findViewById(R.id.CadastroRep_lyCapturaGPS));
        UiBinder.bind(new SwitchCheckedPropertyBoolean((Switch) findViewById(R.id.CadastroRep_swCapturaGPS)), mCadastro, "MobileCapturaGps", BindingMode.TWO_WAY);
        FuncoesUteis.setOnClickSwitch((ViewGroup) findViewById(R.id.CadastroRep_lyBatidaCartao));
        UiBinder.bind(new SwitchCheckedPropertyBoolean((Switch) findViewById(R.id.CadastroRep_swBatidaCartao)), mCadastro, "UtilizaBatidaCartao", BindingMode.TWO_WAY);
        FuncoesUteis.setOnClickSwitch((ViewGroup) findViewById(R.id.CadastroRep_lyReconhecimento));
        UiBinder.bind(new SwitchCheckedPropertyBoolean((Switch) findViewById(R.id.CadastroRep_swReconhecimento)), mCadastro, "MobileBatidaReconFacial", BindingMode.TWO_WAY);
        UiBinder.bind(new AutofitTextViewTextPropertyInteger((Getlookup) findViewById(R.id.ActivityAdmin_BtnEmpresa), Property.OnBlinding.FOCUS), mCadastro, "EmpresaInteger", BindingMode.TWO_WAY);
        UiBinder.bind(this, R.id.ActivityAdmin_BtnEmpresa, "AutoFitTextViewText", mCadastro.getEmpresa(), "Fantasia", BindingMode.ONE_WAY);
        UiBinder.bind(new AutofitTextViewTextPropertyInteger((Getlookup) findViewById(R.id.ActivityAdmin_BtnEndPrestacaoServico), Property.OnBlinding.FOCUS), mCadastro, "EndPrestacaoServicoInteger", BindingMode.TWO_WAY);
        UiBinder.bind(this, R.id.ActivityAdmin_BtnEndPrestacaoServico, "AutoFitTextViewText", mCadastro.getEndPrestacaoServico(), "Descricao", BindingMode.ONE_WAY);
        FuncoesUteis.setOnClickSwitch((ViewGroup) findViewById(R.id.CadastroRep_lyImprimeBatida));
        UiBinder.bind(new SwitchCheckedPropertyBoolean((Switch) findViewById(R.id.CadastroRep_swImprimeBatida)), mCadastro, "MobileImprime", BindingMode.TWO_WAY);
        FuncoesUteis.setOnClickSwitch((ViewGroup) findViewById(R.id.CadastroRep_lyCapturaSelf));
        UiBinder.bind(new SwitchCheckedPropertyBoolean((Switch) findViewById(R.id.CadastroRep_swCapturaSelf)), mCadastro, "MobileCapturaSelf", BindingMode.TWO_WAY);
        FuncoesUteis.setOnClickSwitch((ViewGroup) findViewById(R.id.CadastroRep_lyPontoOffline));
        UiBinder.bind(new SwitchCheckedPropertyBoolean((Switch) findViewById(R.id.CadastroRep_swPontoOffline)), mCadastro, "UtilizaPontoOffline", BindingMode.TWO_WAY);
        Spinner spinner = findViewById(R.id.CadastroRep_spStatus);
        // The adapter lists the enum constants in declaration order, so the bound StatusInteger is
        // a position index: position 0 is the first Repn.RepStatus constant, position 1 the
        // second, and so on.
        ArrayAdapter<Repn.RepStatus> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, Repn.RepStatus.values());
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The adapter has to be set before the position binding, otherwise the spinner has no rows
        // to select when the stored value is applied.
        spinner.setAdapter(arrayAdapter);
        UiBinder.bind(new SpinnerPositionPropertyInteger((Spinner) findViewById(R.id.CadastroRep_spStatus)), mCadastro, "StatusInteger", BindingMode.TWO_WAY);
        // Unlike the other lookups, the printer key and its displayed name both live on mCadastro
        // itself, not on a related object.
        UiBinder.bind(new AutofitTextViewTextPropertyInteger((Getlookup) findViewById(R.id.ActivityAdmin_BtnImpressoraBluetooth), Property.OnBlinding.FOCUS), mCadastro, "ImpressoraBluetooth", BindingMode.TWO_WAY);
        UiBinder.bind(this, R.id.ActivityAdmin_BtnImpressoraBluetooth, "AutoFitTextViewText", mCadastro, "ImpressoraBluetoothNome", BindingMode.ONE_WAY);
        Spinner spTipoImpressoraBluetooth = findViewById(R.id.ActivityAdmin_spTipoImpressoraBluetooth);
        // Same position-to-enum mapping as the status spinner, here over
        // BluetoothPrinterBuilder.BluetoothPrinterType.values().
        ArrayAdapter<BluetoothPrinterBuilder.BluetoothPrinterType> arrayAdapter1 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, BluetoothPrinterBuilder.BluetoothPrinterType.values());
        arrayAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spTipoImpressoraBluetooth.setAdapter(arrayAdapter1);
        UiBinder.bind(new SpinnerPositionPropertyInteger(spTipoImpressoraBluetooth), mCadastro, "ImpressoraBluetoothTipoInteger", BindingMode.TWO_WAY);
        Spinner spinnerFuso = findViewById(R.id.ActivityAdmin_spFusoHorario);
        // The selected time-zone position goes into FusoHorarioInteger; Repn reports changes
        // through onChangeFusoHorario, which enables or disables the daylight-saving row.
        ArrayAdapter<Repn.RepFusoHorario> arrayAdapterFuso = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, Repn.RepFusoHorario.values());
        arrayAdapterFuso.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerFuso.setAdapter(arrayAdapterFuso);
        UiBinder.bind(new SpinnerPositionPropertyInteger(spinnerFuso), mCadastro, "FusoHorarioInteger", BindingMode.TWO_WAY);
        FuncoesUteis.setOnClickSwitch((ViewGroup) findViewById(R.id.CadastroRep_lyPontoEfeitoSonoro));
        UiBinder.bind(new SwitchCheckedPropertyBoolean((Switch) findViewById(R.id.CadastroRep_swEfeitoSonoro)), mCadastro, "MobileEfeitoSonoro", BindingMode.TWO_WAY);
        Spinner spinnerTempoContador = findViewById(R.id.ActivityAdmin_spReconFaceTempoContador);
        // The counter-time and verification-mode spinners below also store positions in Repn enum
        // order.
        ArrayAdapter<Repn.RepTempoContador> arrayAdapterTempoContador = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, Repn.RepTempoContador.values());
        arrayAdapterTempoContador.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerTempoContador.setAdapter(arrayAdapterTempoContador);
        UiBinder.bind(new SpinnerPositionPropertyInteger(spinnerTempoContador), mCadastro, "MobileTempoContadorInteger", BindingMode.TWO_WAY);
        Spinner spinnerReconFaceModoVerificacao = findViewById(R.id.ActivityAdmin_spReconFaceModoVerificacao);
        ArrayAdapter<Repn.RepModoVerificacao> arrayAdapterModoVerificacao = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, Repn.RepModoVerificacao.values());
        arrayAdapterModoVerificacao.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerReconFaceModoVerificacao.setAdapter(arrayAdapterModoVerificacao);
        UiBinder.bind(new SpinnerPositionPropertyInteger(spinnerReconFaceModoVerificacao), mCadastro, "MobileModoVerificacaoInteger", BindingMode.TWO_WAY);
        FuncoesUteis.setOnClickSwitch((ViewGroup) findViewById(R.id.CadastroRep_lyPontoHorarioVerao));
        UiBinder.bind(new SwitchCheckedPropertyBoolean((Switch) findViewById(R.id.CadastroRep_swHorarioVerao)), mCadastro, "HorarioVerao", BindingMode.TWO_WAY);
        findViewById(R.id.ActivityAdmin_BtnImpressoraBluetooth).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BluetoothPrinterActivity.execute(ActivityRepCadastro.this, new BluetoothPrinterActivity.Listener() {
                    @Override
                    public void onSelectNome(String pNome) {
                        // A null name leaves the current printer unchanged; only a real name
                        // selected from the picker is stored.
                        if (pNome != null) {
                            mCadastro.setImpressoraBluetoothNome(pNome);
                        }
                    }
                });
            }
        });
        EmpresaOnClickListener empresaOnClickListener = new EmpresaOnClickListener();
        findViewById(R.id.ActivityAdmin_BtnEmpresa).setOnClickListener(empresaOnClickListener);
        // Both the lookup widget and its inner EditText get a listener, so a tap on either one
        // opens the address lookup.
        findViewById(R.id.ActivityAdmin_BtnEndPrestacaoServico).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selecionarEndPrestacaoServico(v);
            }
        });
        ((Getlookup) findViewById(R.id.ActivityAdmin_BtnEndPrestacaoServico)).getEditText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selecionarEndPrestacaoServico(v);
            }
        });
        findViewById(R.id.ActivityAdmin_TesteEmail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Called before mCadastro is read, as salvar also does.
                clearFocus();
                // A test needs a selected e-mail configuration, because the sender settings and
                // the from-address both come from getEmailConfig().
                if (mCadastro.getEmailConfigInteger() == null) {
                    MensagemView.show(ActivityRepCadastro.this, R.string.informe_email, MensagemView.MensageTipo.AVISO);
                    return;
                }
                // A one-element array lets the dialog's listener hand the typed address to the
                // background task, since Java lambdas and anonymous classes can only capture
                // effectively final locals.
                final String[] text = new String[1];
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityRepCadastro.this);
                builder.setTitle(R.string.informe_email);
                final EditText input = new EditText(ActivityRepCadastro.this);
                input.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                builder.setView(input);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        text[0] = input.getText().toString();
                        // An empty address only shows the warning; the dialog is already closing,
                        // so the user has to tap the test button again.
                        if (text[0].equals("")) {
                            MensagemView.show(ActivityRepCadastro.this, R.string.informe_email, MensagemView.MensageTipo.AVISO);
                            return;
                        }
                        CustomAsyncTask.execute(ActivityRepCadastro.this, R.string.enviando, new CustomAsyncTask.CustomAsyncTaskListener() {
                            @Override
                            public void onPreExecute() {
                            }

                            @Override
                            public void doInBackground() throws Exception {
                                // Builds the sender from the record's e-mail configuration and
                                // sends a fixed test message from that configuration's address to
                                // the typed address. Any exception thrown here reaches onErro.
                                EmailEnvio emailEnvio = new EmailEnvio(mCadastro.getEmailConfig());
                                emailEnvio.sendMail("Envio de email Teste", "Teste de E-mail!", mCadastro.getEmailConfig().getEmail(), text[0], "", "");
                            }

                            @Override
                            public void onSucesso() {
                                // Result messages are posted with runOnUiThread so MensagemView
                                // runs on the main thread, whichever thread calls these callbacks.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        MensagemView.show(ActivityRepCadastro.this, R.string.email_enviado_sucesso, MensagemView.MensageTipo.AVISO);
                                    }
                                });
                            }

                            @Override
                            public void onErro(final Exception pException) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The exception's own message is shown as is, with no
                                        // prefix.
                                        MensagemView.show(ActivityRepCadastro.this, pException.getMessage(), MensagemView.MensageTipo.ERRO);
                                    }
                                });
                            }

                            @Override
                            public void onPostExecute() throws Exception {
                            }
                        });
                    }
                });
                builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();
            }
        });
        findViewById(R.id.ActivityAdmin_BtnEmail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The lookup result comes back through OnResult with this button's id, which sets
                // EmailConfigInteger.
                ConsultaView.ConsultaEmail(v, ActivityRepCadastro.this, ActivityRepCadastro.this, "Consulta e-mail", "");
            }
        });
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.menu_cadastro_salvar) {
            salvar();
        }
        // Returning false leaves the event unconsumed, so normal menu handling can still see it
        // after salvar.
        return false;
    }

    private void salvar() {
        // Called before the checks below read mCadastro.
        clearFocus();
        try {
            // Null and 0 both count as no company selected; the e-mail check below treats its key
            // the same way.
            if ((mCadastro.getEmpresaInteger() == null) || (mCadastro.getEmpresaInteger() == 0)) {
                throw new Exception(FuncoesUteis.getString(R.string.informe_empresa));
            }
            if ((mCadastro.getEmailConfigInteger() == null) || (mCadastro.getEmailConfigInteger() == 0)) {
                throw new Exception(FuncoesUteis.getString(R.string.informe_email_batida));
            }
            // Facial recognition cannot be combined with selfie capture or card punching. For
            // example, recognition on with selfie on is rejected, while recognition on with both
            // of the others off passes.
            if ((mCadastro.getMobileBatidaReconFacial() && (mCadastro.getMobileCapturaSelf() || mCadastro.getUtilizaBatidaCartao()))) {
                throw new Exception(FuncoesUteis.getString(R.string.validaReconhecimentoFacial));
            }
            // Save runs before replication, and enviarRepn takes its id from getId() after the
            // save.
            mCadastro.Save();
            enviarRepn(mCadastro.getId());
            // A changed facial-recognition setting always leads to the restart prompt rather than
            // finish(); otherwise the screen closes only while mSucesso is true.
            if (mOldReconFacial != mCadastro.getMobileBatidaReconFacial()) {
                confirmarReiniciarApp();
            } else if (mSucesso) {
                finish();
            }
        } catch (Exception e) {
            // Any validation message and any exception from Save or enviarRepn end here with an
            // "Erro: " prefix, and the screen stays open.
            MensagemView.show(ActivityRepCadastro.this, "Erro: " + e.getMessage(), MensagemView.MensageTipo.ERRO);
        }
    }

    private void confirmarReiniciarApp() {
        // Only the confirm button has an action; declining closes the dialog and leaves this
        // screen open, with the record already saved.
        FuncoesUteis.Confirmacao(R.string.reiniciar_aplicativo, R.string.reiniciar_aplicativo_confirmacao, ActivityRepCadastro.this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                reiniciarApp();
            }
        }, null);
    }

    private void reiniciarApp() {
        clearFocus();
        try {
            FuncoesUteis.reiniciarApp(getApplicationContext());
        } catch (Exception e) {
            // A failed restart is reported through getExceptionMessage and leaves the app running.
            MensagemView.show(ActivityRepCadastro.this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
        }
    }

    private void enviarRepn(int pIdRepn) {
        // Builds the replication job for the one REPN row with this id.
        ControleReplicacaoEnvioRegistro controleReplicacaoRegistro = new ControleReplicacaoEnvioRegistro();
        controleReplicacaoRegistro.BuscaREPN(pIdRepn);
        // The listener is attached before execute, so the job's result callbacks reach it.
        controleReplicacaoRegistro.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
            @Override
            public void OnSucesso() {
                // A successful send marks the ponto_selected preference and allows salvar to close
                // the screen.
                FuncoesUteis.setBooleanSharedPreferences("ponto_selected", true);
                mSucesso = true;
            }

            @Override
            public void OnErro(String pMessageErro) {
                // The error shows only the generic R.string.Erro text; pMessageErro is not
                // displayed.
                MensagemView.show(ActivityRepCadastro.this, getText(R.string.Erro).toString(), MensagemView.MensageTipo.ERRO);
                mSucesso = false;
            }
        });
        controleReplicacaoRegistro.execute(this);
    }

    /**
     * Dropping focus first means no field still holds focus when the record is read or a dialog
     * opens.
     */
    public void clearFocus() {
        if (getCurrentFocus() != null) {
            getCurrentFocus().clearFocus();
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void OnResult(Object pObject, Integer pIdControl) {
        try {
            switch (pIdControl) {
                case R.id.ActivityAdmin_BtnEmail:
                    mCadastro.setEmailConfigInteger((Integer) pObject);
                    break;
                case R.id.ActivityAdmin_BtnEmpresa:
                    mCadastro.setEmpresaInteger((Integer) pObject);
                    break;
                case R.id.ActivityAdmin_BtnEndPrestacaoServico:
                    mCadastro.setEndPrestacaoServicoInteger((Integer) pObject);
                    break;
            }
            // Focus returns to the lookup control after any result, including ids that match no
            // case above.
            findViewById(pIdControl).requestFocus();
        } catch (Exception e) {
            MensagemView.show(this, e.getMessage(), MensagemView.MensageTipo.ERRO);
        }
    }

    private class EmpresaOnClickListener implements View.OnClickListener {
        @SuppressWarnings("deprecation")
        @Override
        public void onClick(View v) {
            // Only companies with chk_empresa = 'S' and an active status are offered. The status
            // is compared with the ordinal of CadastroStatus.ATIVO, so the filter reads "(status =
            // N)" where N is that ordinal.
            ConsultaView.ConsultaEmpresaPonto(v, ActivityRepCadastro.this, ActivityRepCadastro.this, getString(R.string.consulta_empresa),
                    "(chk_empresa = 'S') and " +
                            "(status = " + String.valueOf(TiposCadastro.CadastroStatus.ATIVO.ordinal()) + ")");
        }
    }

    private void selecionarEndPrestacaoServico(View pView) {
        // Service addresses belong to a company, so a company must be chosen first; null and 0
        // both mean none.
        if ((mCadastro.getEmpresaInteger() == null) || (mCadastro.getEmpresaInteger() == 0)) {
            MensagemView.show(ActivityRepCadastro.this, R.string.selecione_empresa, MensagemView.MensageTipo.AVISO);
            return;
        }
        // Limits the lookup to addresses of the service-provision type that belong to the chosen
        // company. For company id 12 the filter ends with "fk_cadastro = 12".
        ConsultaView.ConsultaEnderecoPonto(pView, ActivityRepCadastro.this, ActivityRepCadastro.this, getString(R.string.consulta_endereco),
                "tipo_endereco = " + String.valueOf(CadastroEndereco.CadastroEnderecoTipo.PRESTACAO_SERVICO.ordinal()) + " and " +
                        "fk_cadastro = " + mCadastro.getEmpresaInteger());
    }

    @Override
    public void onChangeFusoHorario(Boolean pIsHorarioFixo) {
        findViewById(R.id.CadastroRep_lyPontoHorarioVerao).setEnabled(pIsHorarioFixo);
        findViewById(R.id.CadastroRep_swHorarioVerao).setEnabled(pIsHorarioFixo);
    }

    // Back navigation is disabled on this screen
    @Override
    public void onBackPressed() {

    }
}
