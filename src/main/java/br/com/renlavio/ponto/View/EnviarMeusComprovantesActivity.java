/*
 * Asks the server to email an employee's receipts for a chosen month. The caller passes the
 * employee's id, name and email as intent extras. The name is shown read-only, the email can be
 * edited (two-way binding), and the month is picked with MonthYearPickerDialog and shown as
 * month/year. Sending checks connectivity and a non-empty email, then passes the config, id,
 * period and email to ControleReplicacaoEnviarMeusComprovantes. The activity finishes with
 * RESULT_OK after either outcome.
 */
package br.com.renlavio.ponto.View;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import bindroid.BindingMode;
import bindroid.converters.ToStringConverter;
import bindroid.trackable.TrackableField;
import bindroid.ui.EditTextTextPropertyString;
import bindroid.ui.GetLookupDateTextViewTextPropertyString;
import bindroid.ui.UiBinder;
import bindroid.utils.Property;

import br.com.renlavio.ponto.Activity.BaseActivityPonto;
import br.com.renlavio.ponto.Application.FuturaMobilePontoApplication;
import br.com.renlavio.ponto.Funcoes.AppBanner;
import br.com.renlavio.ponto.R;
import br.com.renlavio.ponto.replicador.core.ControleReplicacaoEnviarMeusComprovantes;
import br.com.renlavio.ponto.replicador.core.ReplicadorSincronoRunnable;

import futura.android.application.br.MobileApp;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;
import futura.android.util.br.customizacoes.GetlookupDate;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class EnviarMeusComprovantesActivity extends BaseActivityPonto implements View.OnClickListener {
	
	// Constantes
	
	public static final String FUNCIONARIO_ID = "funcionario_id";
	public static final String FUNCIONARIO_RAZAO = "funcionario_razao";
	public static final String FUNCIONARIO_EMAIL = "funcionario_email";

	// Properties

	Integer mFuncionarioID;
	TrackableField<String> mFuncionarioRazao = new TrackableField<>("");
	/**
	 * Starts at the creation time, so sending without picking a month uses the current date as the
	 * period.
	 */
	TrackableField<Date> mComprovantePeriodo = new TrackableField<>(new Date());
	TrackableField<String> mFuncionarioEmail = new TrackableField<>("");

	public void setFuncionarioRazao(String cadastro) { mFuncionarioRazao.set(cadastro); }

	public String getFuncionarioRazao() { return mFuncionarioRazao.get(); }

	public void setComprovantePeriodo(Date data) { mComprovantePeriodo.set(data); }

	public Date getComprovantePeriodo() { return mComprovantePeriodo.get(); }

	public void setFuncionarioEmail(String email) { mFuncionarioEmail.set(email); }

	public String getFuncionarioEmail() { return mFuncionarioEmail.get(); }

	// Overrides

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Verifica Extras
		if (getIntent().getExtras() != null) {
			// Funcionário
			if (getIntent().hasExtra(FUNCIONARIO_ID))
				mFuncionarioID = getIntent().getExtras().getInt(FUNCIONARIO_ID);

			// Each extra is optional. A missing id leaves mFuncionarioID null, and that value is
			// passed as-is to the sender.
			if (getIntent().hasExtra(FUNCIONARIO_RAZAO))
				setFuncionarioRazao(getIntent().getExtras().getString(FUNCIONARIO_RAZAO));

			// The email is lowercased before it is shown and bound.
			if(getIntent().hasExtra(FUNCIONARIO_EMAIL))
				setFuncionarioEmail(getIntent().getExtras().getString(FUNCIONARIO_EMAIL).toLowerCase());
		}

		iniciaComponentes();
		dataBinding();
	}

	private void iniciaComponentes(){

		((GetlookupDate)findViewById(R.id.MeusComprovantesActivity_PeriodoMesAno)).getEditText().setClickable(true);
		((GetlookupDate)findViewById(R.id.MeusComprovantesActivity_PeriodoMesAno)).getEditText().setOnClickListener( view -> selecionarPeriodo());
		findViewById(R.id.MeusComprovantesActivity_PeriodoMesAno).setOnClickListener(this);
		findViewById(R.id.MeusComprovantesActivity_EnviarMeusComprovantes).setOnClickListener(this);
		
		AppBanner.exibirBannerDev(this);
	}

	private void dataBinding() {
		// Funcionário
		SimpleDateFormat dateFormatter = new SimpleDateFormat("MMMM/yyyy", FuncoesUteis.getLocale());

		// One-way binding of the employee name to the view's Text property, so edits in the view
		// never reach mFuncionarioRazao.
		UiBinder.bind(
				this,
				R.id.MeusComprovantesActivity_FuncionarioRazao,
				"Text",
				this,
				"FuncionarioRazao",
				BindingMode.ONE_WAY,
				new ToStringConverter());

		// Uses the "MMMM/yyyy" pattern in the app locale, showing the full month name and the
		// four-digit year.
		UiBinder.bind(
				new GetLookupDateTextViewTextPropertyString((GetlookupDate) findViewById(R.id.MeusComprovantesActivity_PeriodoMesAno), Property.OnBlinding.FOCUS),
				this,
				"ComprovantePeriodo",
				BindingMode.ONE_WAY,
				new ToStringConverter(dateFormatter));

		// The CHANGE trigger sends each edit to setFuncionarioEmail, so the value checked on send
		// matches the field.
		UiBinder.bind(
				new EditTextTextPropertyString((EditText)findViewById(R.id.MeusComprovantesActivity_Email), Property.OnBlinding.CHANGE),
				this,
				"FuncionarioEmail",
				BindingMode.TWO_WAY
		);
	}
	
	private void selecionarPeriodo(){

		// The dialog opens on the current period value.
		final MonthYearPickerDialog pickerDialog = new MonthYearPickerDialog(mComprovantePeriodo.get());

		pickerDialog.setListener((view, ano, mes, dia) -> {

			Calendar date = Calendar.getInstance();
			// The dialog's year, month and day go straight into Calendar.set, so its month must be
			// zero-based as Calendar expects. The time of day keeps the clock time from
			// getInstance.
			date.set(ano, mes, dia);

			Date periodo = date.getTime();
			setComprovantePeriodo(periodo);
		});

		pickerDialog.show(getSupportFragmentManager(), "MonthYearPickerDialog");
	}

	private void enviarMeusComprovantes(){

		// Utilizar este método para verificar se existe sinal de internet
		if (!FuncoesUteis.isConnectedToNetWork(this))
			MensagemView.show(EnviarMeusComprovantesActivity.this, R.string.sem_internet_comprovante, MensagemView.MensageTipo.AVISO);
		else if ((getFuncionarioEmail() == null) || (getFuncionarioEmail().equals("")))
			MensagemView.show(EnviarMeusComprovantesActivity.this, R.string.informe_email_comprovante, MensagemView.MensageTipo.AVISO);
		else {
			// This branch runs only when online with a non-empty email. The period needs no check
			// because it starts with a date and each pick sets a new one.
			ControleReplicacaoEnviarMeusComprovantes envio = new ControleReplicacaoEnviarMeusComprovantes();
			envio.setConfig(((FuturaMobilePontoApplication) MobileApp.getInstance()).getConfig());
			envio.setFuncionarioID(mFuncionarioID);
			envio.setComprovantePeriodo(getComprovantePeriodo());
			envio.setFuncionarioEmail(getFuncionarioEmail());

			// Configura método de callback
			envio.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
				@Override
				public void OnSucesso() {
					//Altera o resultado com OK
					finishAndReturn();
				}

				@Override
				public void OnErro(String mensagem) {
					// Errors also finish the activity with RESULT_OK, so the result code is the
					// same either way.
					finishAndReturn();
				}
			});

			// Execução da thread de envio do email
			runOnUiThread(() -> envio.execute(EnviarMeusComprovantesActivity.this));
		}
	}

	@Override
	public void onClick(View v) {
		// Handles the period lookup and the send button registered in iniciaComponentes. Other ids
		// are ignored.
		switch (v.getId()){
			case R.id.MeusComprovantesActivity_PeriodoMesAno:
				selecionarPeriodo();
				break;
			case R.id.MeusComprovantesActivity_EnviarMeusComprovantes:
				enviarMeusComprovantes();
				break;
		}
	}

	private void finishAndReturn(){
		//Altera o resultado com OK
		Intent result = new Intent();
		setResult(RESULT_OK, result);
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Hides the menu_configuracoes item on this screen.
		mMenu.findItem(R.id.menu_configuracoes).setVisible(false);
		return true;
	}
	
	@Override
	public int getLayoutId() {
		return R.layout.activity_enviar_meus_comprovantes;
	}
}
