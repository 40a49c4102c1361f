/*
 * Collects a date range and an email address and asks the server to send the AFD for that period.
 * The dates live in trackable fields exposed through getters, so UiBinder can show them one-way in
 * date lookups, while the email binds two-way. The date pickers write straight into those fields.
 * enviarAFD checks connectivity, then both dates, then the email, and passes the app config,
 * period and email to ControleReplicacaoEnviarAFD. The activity finishes with RESULT_OK whether
 * the send succeeds or fails.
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
import br.com.renlavio.ponto.replicador.core.ControleReplicacaoEnviarAFD;
import br.com.renlavio.ponto.replicador.core.ReplicadorSincronoRunnable;

import futura.android.application.br.MobileApp;
import futura.android.consulta.dinamica.br.DataConsultaView;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;
import futura.android.util.br.customizacoes.GetlookupDate;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public class EnviarAFDActivity extends BaseActivityPonto
											implements View.OnClickListener {
	
	// Properties
	
	TrackableField<Date> mDataIni = new TrackableField<>(new Date());
	/**
	 * DataIni and DataFim have only getters, so the bindings can read them but only the pickers
	 * can change them.
	 */
	TrackableField<Date> mDataFim = new TrackableField<>(new Date());
	TrackableField<String> mEmail = new TrackableField<>("");

	public Date getDataIni() { return mDataIni.get(); }

	public Date getDataFim() { return mDataFim.get(); }

	public String getEmail() { return mEmail.get(); }

	public void setEmail(String email) {mEmail.set(email); }


	// Overrides

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The fields start at the current date but are cleared here, so the user must pick both
		// dates. While either is null, enviarAFD shows a warning instead of sending.
		mDataIni.set(null);
		mDataFim.set(null);

		iniciaComponentes();
		dataBinding();
	}

	private void iniciaComponentes(){

		((GetlookupDate)findViewById(R.id.EnviarAFDActivity_DataIni)).getEditText().setClickable(true);
		((GetlookupDate)findViewById(R.id.EnviarAFDActivity_DataIni)).getEditText().setOnClickListener( view -> selecionarPeriodoIni());
		((GetlookupDate)findViewById(R.id.EnviarAFDActivity_DataFim)).getEditText().setClickable(true);
		((GetlookupDate)findViewById(R.id.EnviarAFDActivity_DataFim)).getEditText().setOnClickListener( view-> selecionarPeriodoFim());
		// The lookup containers and their inner edit texts each open the picker, so a tap on
		// either part works.
		findViewById(R.id.EnviarAFDActivity_DataIni).setOnClickListener(this);
		findViewById(R.id.EnviarAFDActivity_DataFim).setOnClickListener(this);
		findViewById(R.id.EnviarAFDActivity_EnviarAFD).setOnClickListener(this);

		AppBanner.exibirBannerDev(this);
	}

	private void dataBinding() {
		// One MEDIUM-style formatter in the app locale is shared by both date displays.
		DateFormat dateFormatter = DateFormat.getDateInstance(DateFormat.MEDIUM, FuncoesUteis.getLocale());
		UiBinder.bind(
				new GetLookupDateTextViewTextPropertyString((GetlookupDate) findViewById(R.id.EnviarAFDActivity_DataIni), Property.OnBlinding.FOCUS),
				this,
				"DataIni",
				BindingMode.ONE_WAY,
				new ToStringConverter(dateFormatter));

		UiBinder.bind(
				new GetLookupDateTextViewTextPropertyString((GetlookupDate) findViewById(R.id.EnviarAFDActivity_DataFim), Property.OnBlinding.FOCUS),
				this,
				"DataFim",
				BindingMode.ONE_WAY,
				new ToStringConverter(dateFormatter));

		// The CHANGE trigger pushes each keystroke into mEmail through setEmail, so getEmail
		// reflects the field without a focus change.
		UiBinder.bind(
				new EditTextTextPropertyString((EditText)findViewById(R.id.EnviarAFDActivity_Email), Property.OnBlinding.CHANGE),
				this,
				"Email",
				BindingMode.TWO_WAY
		);
	}

	private void selecionarPeriodoIni(){

		// Date.getYear counts from 1900, hence the +1900. getMonth is passed on zero-based,
		// exactly as Date returns it.
		Date dataAtual = Calendar.getInstance().getTime();

		// The picker opens on today, and the chosen date goes straight into mDataIni, which
		// refreshes the bound display.
		new DataConsultaView().Show(
				this, (dataAtual.getYear() + 1900), dataAtual.getMonth(), dataAtual.getDate(),
				date -> mDataIni.set(date)
		);
	}

	private void selecionarPeriodoFim(){

		Date dataAtual = Calendar.getInstance().getTime();

		new DataConsultaView().Show(
				this, (dataAtual.getYear() + 1900), dataAtual.getMonth(), dataAtual.getDate(),
				date -> mDataFim.set(date)
		);
	}

	/**
	 * Only the first failing check is reported: connection, then the period, then an empty or null
	 * email. Dates are not compared with each other here.
	 */
	private void enviarAFD(){

		// Utilizar este método para verificar se existe sinal de internet
		if (!FuncoesUteis.isConnectedToNetWork(this))
			MensagemView.show(this, R.string.sem_internet_afd, MensagemView.MensageTipo.AVISO);
		else if ((getDataIni() == null) || (getDataFim() == null))
			MensagemView.show(this, R.string.informe_periodo_afd, MensagemView.MensageTipo.AVISO);
		else if ((getEmail() == null) || (getEmail().equals("")))
			MensagemView.show(this, R.string.informe_email_afd, MensagemView.MensageTipo.AVISO);
		else {
			// The sender receives the application-wide config along with the period and email read
			// at the time of the tap.
			ControleReplicacaoEnviarAFD envio = new ControleReplicacaoEnviarAFD();
			envio.setConfig(((FuturaMobilePontoApplication) MobileApp.getInstance()).getConfig());
			envio.setAFDPeriodoIni(getDataIni());
			envio.setAFDPeriodoFim(getDataFim());
			envio.setEmail(getEmail());

			// Configura método de callback
			envio.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
				@Override
				public void OnSucesso() {
					//Altera o resultado com OK
					finishAndReturn();
				}

				@Override
				public void OnErro(String mensagem) {
					// An error also finishes the activity with RESULT_OK, so the caller gets the
					// same result code for both outcomes.
					finishAndReturn();
				}
			});

			// Execução da thread de envio do email
			runOnUiThread(() -> envio.execute(this));
		}
	}

	@Override
	public void onClick(View v) {
		// Handles the three ids registered in iniciaComponentes. Other ids are ignored.
		switch (v.getId()){
			case R.id.EnviarAFDActivity_DataIni:
				selecionarPeriodoIni();
				break;
			case R.id.EnviarAFDActivity_DataFim:
				selecionarPeriodoFim();
				break;
			case R.id.EnviarAFDActivity_EnviarAFD:
				enviarAFD();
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
		return R.layout.activity_enviar_afd;
	}
}
