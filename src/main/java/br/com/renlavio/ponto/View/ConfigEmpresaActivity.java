/*
 * Lets the user pick the company and its service-provision address held in the single REPN record,
 * save it locally and send it to the server. onCreate loads the first REPN row into mCadastro, and
 * dataBinding ties two lookup widgets to that record's integer ids (two-way) and to the names of
 * the related objects (one-way). Tapping a lookup opens a filtered search, and the chosen id comes
 * back through OnResult, keyed by the widget id. Saving from the menu checks the company, calls
 * Save and then enviarRepn. The activity closes with RESULT_OK only after replication reports
 * success, because Back is ignored.
 */
package br.com.renlavio.ponto.View;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import bindroid.BindingMode;
import bindroid.ui.AutofitTextViewTextPropertyInteger;
import bindroid.ui.UiBinder;
import bindroid.utils.Property;

import br.com.futura.lib.tipo.TiposCadastro;
import br.com.renlavio.ponto.Activity.BaseActivityPonto;
import br.com.renlavio.ponto.Cadastro.Repn;
import br.com.renlavio.ponto.Funcoes.AppBanner;
import br.com.renlavio.ponto.R;
import br.com.renlavio.ponto.replicador.core.ControleReplicacaoEnvioRegistro;
import br.com.renlavio.ponto.replicador.core.ReplicadorSincronoRunnable;

import futura.android.consulta.dinamica.br.DinamicaConsultaView;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;
import futura.android.util.br.customizacoes.Getlookup;

import melbeTec.model.geral.CadastroEndereco;
import melbeTec.view.ConsultaView;

public class ConfigEmpresaActivity extends BaseActivityPonto implements
		MenuItem.OnMenuItemClickListener,
		DinamicaConsultaView.DinamicaConsultaResult {

	/**
	 * The REPN record being edited, shared by the bindings, the lookup results and salvar.
	 */
	private Repn mCadastro;

	// Overrides

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mCadastro = new Repn();

		// If the query throws, the exception is swallowed and mCadastro stays the freshly
		// constructed Repn.
		try {
			mCadastro.LoadDB("SELECT * FROM REPN LIMIT 1;", new String[0]);
		} catch (Exception e){
			e.getMessage();
		}

		AppBanner.exibirBannerDev(this);

		dataBinding();
	}

	private void dataBinding(){
		// Keeps the lookup's numeric value and EmpresaInteger in step both ways, with the widget
		// side updating on the FOCUS trigger.
		UiBinder.bind(
				new AutofitTextViewTextPropertyInteger((Getlookup) findViewById(R.id.ActivityConfigEmpresa_BtnEmpresa), Property.OnBlinding.FOCUS),
				mCadastro,
				"EmpresaInteger",
				BindingMode.TWO_WAY
		);

		// Shows the Fantasia of the object returned by getEmpresa() when this bind call runs.
		UiBinder.bind(
				this,
				R.id.ActivityConfigEmpresa_BtnEmpresa,
				"AutoFitTextViewText",
				mCadastro.getEmpresa(),
				"Fantasia",
				BindingMode.ONE_WAY
		);

		UiBinder.bind(
				new AutofitTextViewTextPropertyInteger((Getlookup) findViewById(R.id.ConfigEmpresa_BtnEndPrestacaoServico), Property.OnBlinding.FOCUS),
				mCadastro,
				"EndPrestacaoServicoInteger",
				BindingMode.TWO_WAY
		);

		UiBinder.bind(
				this,
				R.id.ConfigEmpresa_BtnEndPrestacaoServico,
				"AutoFitTextViewText",
				mCadastro.getEndPrestacaoServico(),
				"Descricao",
				BindingMode.ONE_WAY
		);

		findViewById(R.id.ActivityConfigEmpresa_BtnEmpresa).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The search lists only records with chk_empresa = 'S' whose status equals the
				// ordinal of ATIVO. The activity implements DinamicaConsultaResult and is passed
				// in so that the choice can come back through OnResult.
				ConsultaView.ConsultaEmpresaPonto(v, ConfigEmpresaActivity.this, ConfigEmpresaActivity.this, getString(R.string.consulta_empresa), "(chk_empresa = \'S\') and (status = " + TiposCadastro.CadastroStatus.ATIVO.ordinal() + ")");
			}
		});

		findViewById(R.id.ConfigEmpresa_BtnEndPrestacaoServico).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The lookup and its inner edit text both open the same search, so tapping either
				// part behaves the same.
				selecionarEndPrestacaoServico(v);
			}
		});

		((Getlookup)findViewById(R.id.ConfigEmpresa_BtnEndPrestacaoServico)).getEditText().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selecionarEndPrestacaoServico(v);
			}
		});
	}

	private void selecionarEndPrestacaoServico(View v){
		// The address search needs a chosen company, so a null or 0 id shows a warning instead.
		// With company 7, for example, the filter becomes "tipo_endereco = <PRESTACAO_SERVICO
		// ordinal> and fk_cadastro = 7".
		if ((mCadastro.getEmpresaInteger() != null) && (mCadastro.getEmpresaInteger() != 0))
			ConsultaView.ConsultaEnderecoPonto(
					v,
					ConfigEmpresaActivity.this,
					ConfigEmpresaActivity.this,
					getString(R.string.consulta_endereco),
					"tipo_endereco = " + CadastroEndereco.CadastroEnderecoTipo.PRESTACAO_SERVICO.ordinal() + " and fk_cadastro = " + mCadastro.getEmpresaInteger()
			);
		else
			MensagemView.show(this, R.string.selecione_empresa, MensagemView.MensageTipo.AVISO);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_cadastro, menu);
		menu.findItem(R.id.menu_cadastro_salvar).setOnMenuItemClickListener(this);
		return true;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		if (item.getItemId() == R.id.menu_cadastro_salvar) {
			salvar(); // Salva e define resultado
		}
		// Returns false, so this handler does not report the click as consumed.
		return false;
	}

	@Override
	public void OnResult(Object resultObject, Integer idResult) {
		try {
			// idResult is the id of the lookup that started the search. An unmatched id changes
			// nothing, but its view still gets focus.
			switch (idResult) {
				case R.id.ActivityConfigEmpresa_BtnEmpresa:
					// A result that is not an Integer throws ClassCastException, which the catch
					// below shows as an error message.
					mCadastro.setEmpresaInteger((Integer) resultObject);
					break;
				case R.id.ConfigEmpresa_BtnEndPrestacaoServico:
					mCadastro.setEndPrestacaoServicoInteger((Integer) resultObject);
					break;
			}
			// força saída do focus do botão da lookup
			findViewById(idResult).requestFocus();
		} catch (Exception e) {
			MensagemView.show(this, e.getMessage(), MensagemView.MensageTipo.ERRO);
		}
	}

	// Métodos

	private void salvar() {
		// Focus is dropped first because the lookup bindings use the FOCUS trigger, so pending
		// widget values can reach mCadastro before validation.
		clearFocus();
		try {
			// With no company set, the exception skips Save and the send, and the catch shows its
			// message.
			if ((mCadastro.getEmpresaInteger() == null) || (mCadastro.getEmpresaInteger() == 0))
				throw new Exception(FuncoesUteis.getString(R.string.informe_empresa));

			// Save runs before the send, so getId() is read from the record just stored.
			mCadastro.Save();
			// Envia registro REPN para o servidor
			enviarRepn(mCadastro.getId());

		} catch (Exception e) {
			MensagemView.show(this, "Erro: " + e.getMessage(), MensagemView.MensageTipo.ERRO );
		}

	}
	/**
	 * Loads the REPN row by id into a replication control, registers callbacks and starts it. On
	 * success the ponto_selected preference becomes true and the activity finishes with RESULT_OK.
	 * On error a generic message is shown and the screen stays open, so the user can save again.
	 */
	private void enviarRepn(int idRepn) {

		ControleReplicacaoEnvioRegistro envio = new ControleReplicacaoEnvioRegistro();

		// Busca registro
		envio.BuscaREPN(idRepn);

		// Configura método de callback
		ReplicadorSincronoRunnable.ReplicacaoFinalizada onFinalizada = new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
			@Override
			public void OnSucesso() {
				// Seta o selected para true
				FuncoesUteis.setBooleanSharedPreferences("ponto_selected", true);

				//Altera o resultado com OK
				Intent result = new Intent();
				setResult(RESULT_OK, result);
				finish();
			}

			@Override
			public void OnErro(String mensagem) {
				MensagemView.show(ConfigEmpresaActivity.this, getText(R.string.Erro).toString(), MensagemView.MensageTipo.ERRO);
			}
		};

		envio.setOnFinalizada(onFinalizada);

		// Executa thread
		envio.execute(this);
	}

	public void clearFocus() {
		if (getCurrentFocus() != null)
			getCurrentFocus().clearFocus();
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_config_empresa;
	}

	/**
	 * Because Back does nothing, the only exit in this class is a successful replication.
	 */
	@Override
	public void onBackPressed() {
		// Lock - não sai da tela
	}
}
