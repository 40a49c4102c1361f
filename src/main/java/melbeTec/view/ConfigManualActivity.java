/*
 * Manual setup screen that loads data from one of two origins or only stores the current
 * parameters. The spinner's origin decides which fields are shown and what the import button does.
 * DISPOSITIVO opens a picker for a zip file and continues in onActivityResult with its path.
 * REDE_LOCAL reads domain, path, user and password from the form, checks the path and converts
 * backslashes. Both build an ImportarDadosConfig and pass it to ImportarDados.execute: on success
 * this screen closes and the app's main activity opens, and on error the orientation is unlocked
 * and the message shown.
 */
package melbeTec.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import br.com.futura.genericmodel.R;

import futura.android.application.br.ApplicationContext;
import futura.android.application.br.ExceptionRes;
import futura.android.application.br.MobileApp;
import futura.android.basedados.br.exception.FuturaException;
import futura.android.interfaces.br.InterfacesGerais;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;
import futura.android.util.br.validador.UriUtils;

import melbeTec.bd.cadastro.ParametrosDB;
import melbeTec.importardados.ImportarDados;
import melbeTec.importardados.ImportarDadosConfig;
import melbeTec.model.geral.Parametros;
import melbeTec.utils.GenericUtils;

public class ConfigManualActivity extends BaseActivity
        implements View.OnClickListener, Spinner.OnItemSelectedListener{

    /**
     * Request code for the file picker; onActivityResult acts only on results carrying it.
     */
    private static final int FILE_REQUEST_CODE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_config_manual);

        iniciarComponentes();
    }

    private void iniciarComponentes(){

        //Origem
        Spinner vSpinner = (Spinner)findViewById(R.id.ConfigManual_edSpOrigem);
        // The listener is attached before the adapter, so the spinner's first selection runs
        // updateOrigem and the network fields are shown or hidden at once.
        vSpinner.setOnItemSelectedListener(this);
        // DISPOSITIVO is listed first, so it is the starting origin and the network fields start
        // hidden.
        ArrayAdapter<ImportarDadosConfig.Origem> vAdapter = new ArrayAdapter<ImportarDadosConfig.Origem>(
                this, android.R.layout.simple_spinner_item,
						  new ImportarDadosConfig.Origem[]{
                        ImportarDadosConfig.Origem.DISPOSITIVO,
                        ImportarDadosConfig.Origem.REDE_LOCAL
                });
        vAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
        vSpinner.setAdapter(vAdapter);

        //Botoes
        findViewById(R.id.ConfigManual_btnImportar).setOnClickListener(this);
        findViewById(R.id.ConfigManual_btnConfigurar).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Any exception from either button, including the ExceptionRes thrown for a blank path,
        // ends up here as an error message.
        try{

            if (v.getId() == R.id.ConfigManual_btnImportar){
                execute();
            }

            if (v.getId() == R.id.ConfigManual_btnConfigurar){
                setParametros();
            }

        } catch (Exception e){
            MensagemView.show(this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
        }
    }

    private void execute() throws Exception{

        if (getOrigem() == ImportarDadosConfig.Origem.DISPOSITIVO){
            selecionarArquivo();
        } else {
            importarDadosRedeLocal();
        }


    }

    private void selecionarArquivo() throws Exception{

        // The picked file does not come back from this call; the chooser's result arrives in
        // onActivityResult under FILE_REQUEST_CODE.
        Intent vIntent = new Intent(Intent.ACTION_GET_CONTENT);
        vIntent.setType("application/zip");
        vIntent.addCategory(Intent.CATEGORY_OPENABLE);

        startActivityForResult(Intent.createChooser(vIntent, getString(R.string.selecione_arquivo)), FILE_REQUEST_CODE);
    }

    private void importarDadosDispositivo(String pCaminho)throws Exception{

        ImportarDadosConfig vConfig = new ImportarDadosConfig();
        vConfig.setOrigem(ImportarDadosConfig.Origem.DISPOSITIVO);
        vConfig.setUrl(pCaminho);

        importarDados(vConfig);
    }

    private void importarDadosRedeLocal()throws Exception{

        ImportarDadosConfig vConfig = new ImportarDadosConfig();
        // Each field is trimmed, so a path of only spaces becomes empty and is rejected by
        // validarCfg.
        vConfig.setDominio(((EditText)findViewById(R.id.ConfigManual_edDominio)).getText().toString().trim());
        vConfig.setUrl(((EditText)findViewById(R.id.ConfigManual_edCaminho)).getText().toString().trim());
        vConfig.setUsuario(((EditText)findViewById(R.id.ConfigManual_edUsuario)).getText().toString().trim());
        vConfig.setSenha(((EditText)findViewById(R.id.ConfigManual_edSenha)).getText().toString().trim());

        // Validation runs before formatarUrl, so an empty path throws before any conversion or
        // import starts.
        validarCfg(vConfig);
        formatarUrl(vConfig);

        importarDados(vConfig);
    }

    private void validarCfg(ImportarDadosConfig pConfig)throws Exception{
        if (pConfig.getUrl().trim().equals("")){
            throw new ExceptionRes(R.string.informe_caminho_arquivo);
        }
    }

    /**
     * Strips leading backslashes, then turns each remaining backslash into a slash (the regex
     * "\\\\" matches one backslash). Example: \\server\share\data.zip becomes
     * server/share/data.zip.
     */
    private void formatarUrl(ImportarDadosConfig pConfig){

        String vUrl = pConfig.getUrl();

        //Remover barras do inicio da url.
        while ((vUrl.length()> 0) && (vUrl.substring(0, 1).equals("\\"))) {
            vUrl = vUrl.substring(1);
        }

        //Substituir as barras by (/) (\-->/).
        vUrl = vUrl.replaceAll("\\\\", "/");

        pConfig.setUrl(vUrl);
    }

    private void importarDados(ImportarDadosConfig pConfig)throws Exception{

        // Orientation stays locked while importing so the screen is not rebuilt mid-import; onErro
        // unlocks it, while on success the screen finishes instead.
        GenericUtils.lockOrientationChange(this);

        ImportarDados.execute(this, pConfig, new ImportarDados.ImportarDadosListener() {
            @Override
            public void onSucesso() {
                startMainActivity();
            }

            @Override
            public void onErro(String pMsgErro) {
                GenericUtils.unlockOrientationChange(ConfigManualActivity.this);
                MensagemView.show(ConfigManualActivity.this, pMsgErro, MensagemView.MensageTipo.ERRO);
            }
        });
    }

    /**
     * The application is told of the manual setup first; the Parametros object is then saved and
     * read back into the global state before the main activity opens.
     */
    private void setParametros()throws FuturaException {
        ((InterfacesGerais.InterfaceFuturaApplication)getApplication()).onSetConfigManual();
        //Salvar os dados dos parametros e carregar na classe global.
        ParametrosDB.getInstance().save(this, Parametros.getInstace());
        ParametrosDB.getInstance().LoadParametros(ApplicationContext.get());
        startMainActivity();
    }

    /**
     * This screen finishes before the main activity starts, so Back from the main screen does not
     * return here.
     */
    private void startMainActivity() {
        finish();
        Intent vIntent = new Intent(this, MobileApp.getInstance().getMainActivityClass());
        startActivity(vIntent);
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        updateOrigem();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // With nothing selected, getOrigem returns null, which is not REDE_LOCAL, so the network
        // fields are hidden.
        updateOrigem();
    }

    private void updateOrigem(){

        findViewById(R.id.ConfigManual_lyRedeLocal)
           .setVisibility((getOrigem() == ImportarDadosConfig.Origem.REDE_LOCAL) ? View.VISIBLE : View.GONE);

    }

    private ImportarDadosConfig.Origem getOrigem(){
        // Returns the spinner's selected Origem, or null when nothing is selected.
        return (ImportarDadosConfig.Origem)((Spinner)findViewById(R.id.ConfigManual_edSpOrigem)).getSelectedItem();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker gives null data, so nothing happens; resultCode itself is not
        // checked.
        if (requestCode == FILE_REQUEST_CODE && data != null){

            try{
                // UriUtils turns the picked content URI into a file path, which becomes the
                // config's URL for a DISPOSITIVO import.
                importarDadosDispositivo(UriUtils.getPathFromUri(this, data.getData()));

            } catch (Exception e){
                MensagemView.show(this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
            }
        }
    }
}
