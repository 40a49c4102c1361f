package br.com.renlavio.ponto;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import br.com.renlavio.ponto.Activity.BaseActivityPonto;
import br.com.renlavio.ponto.Cadastro.Repn;
import br.com.renlavio.ponto.ReconhecimentoFacial.FaceDetectionManager;
import br.com.renlavio.ponto.ReconhecimentoFacial.ReconhecimentoFacialFragment;
import br.com.renlavio.ponto.ReconhecimentoFacial.data.ObjectBoxStore;
import br.com.renlavio.ponto.RegistroManual.RegistroManualFragment;
import br.com.renlavio.ponto.View.ConfigEmpresaActivity;
import br.com.renlavio.ponto.usecase.ControleReconhecimentoFacialUseCase;
import br.com.renlavio.ponto.constantes.ConstantesPonto;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

/**
 * Swaps the manual and facial recognition fragments in one container and starts or stops face
 * detection.
 */
public class MainActivity extends BaseActivityPonto {

    private RegistroManualFragment mFragment;

    private ReconhecimentoFacialFragment mFragmentReconhecimento;
    public Repn mRepn;
    private FaceDetectionManager faceDetectionManager;
    private Boolean mCameraAtivada = true;
    private CountDownTimer mTimerCamera;

    public void onExibeCamera(){
        // Any exception, such as a null manager, is ignored so the recognition fragment is still
        // shown.
        try {
            if (mRepn.getMobileBatidaReconFacial()) {
                faceDetectionManager.stopCamera(null);
            }
        }catch (Exception ignored){

        }
        showFragment("mFragmentReconhecimento", mFragmentReconhecimento , R.id.fragment_container );
    }

    public void onEscondeCamera(){
        showFragment("mFragment", mFragment , R.id.fragment_container );
    }

    public void onEscondeCameraComTimer() {
        // While false, onCameraGerenciamento creates no manager until the timer ends.
        mCameraAtivada = false;
        showFragment("mFragment", mFragment, R.id.fragment_container);

        // Iniciar o timer de 3 minutos (180.000 ms) com intervalo de 1 segundo; a new call starts
        // the 3 minutes again.
        if (mTimerCamera != null) mTimerCamera.cancel();
        mTimerCamera = new CountDownTimer(3 * 60 * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
                // Atualização a cada segundo
                long secondsLeft = millisUntilFinished / 1000;
                android.util.Log.d("Timer", "Segundos restantes: " + secondsLeft);
            }

            public void onFinish() {
                // Executado após os 3 minutos terminarem
                mCameraAtivada = true;
                // The flag is set first; otherwise this call would do nothing.
                onCameraGerenciamento();
            }
        }.start();
    }

    /**
     * Does nothing if the tagged fragment is already visible; otherwise every added fragment is
     * removed before the new one is added.
     */
    public void showFragment(String tag, Fragment fragment, int containerViewId) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        Fragment foundFragment = fragmentManager.findFragmentByTag(tag);
        if (foundFragment != null && foundFragment.isVisible()) {
            // Já está visível, não fazer nada
            return;
        }

        // Remover todos os fragmentos adicionados
        for (Fragment addedFragment : fragmentManager.getFragments()) {
            if (addedFragment != null && addedFragment.isAdded()) {
                transaction.remove(addedFragment);
            }
        }

        // Adicionar o fragmento desejado
        transaction.add(containerViewId, fragment, tag);
        // Applied at once, so the next findFragmentByTag call sees the result; a change that lands
        // while the screen is stopped is applied too (onResume shows the keypad again anyway).
        transaction.commitNowAllowingStateLoss();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState);

        String novaVersao = formatarVersao( "2025.07.07.160010883", 3 );
        int iversao = Integer.parseInt( novaVersao.substring(0,4) );

        //iniciando a barra de trabalho...
        startToolBar();

        // Both fragments are created once per onCreate and reused by every showFragment call.
        mFragment = new RegistroManualFragment();
        mFragmentReconhecimento = new ReconhecimentoFacialFragment();

        mRepn = new Repn();
        // If loading fails, the flags below are read from an unloaded Repn.
        try {
            mRepn.LoadDB( "SELECT * FROM REPN LIMIT 1", new String[]{});
        } catch (Exception ignored) { }

        ObjectBoxStore.INSTANCE.init(getApplicationContext());

        if (mRepn.getMobileBatidaReconFacial()) {
            //solicitando usar a câmera...
            if (ContextCompat.checkSelfPermission(
                    this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

                // Registered during onCreate, as the AndroidX result API requires. A denial only
                // shows a message.
                registerForActivityResult(new ActivityResultContracts.RequestPermission(), result -> {
                            if (!result) {
                                Snackbar.make(findViewById(android.R.id.content), "Permissão para a câmera negada", Snackbar.LENGTH_LONG).show();
                            }
                        })
                        .launch(Manifest.permission.CAMERA);
            }
        }

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        onStartEvent();

    }

    /**
     * Formata uma string de versão separada por pontos, removendo os zeros à esquerda
     * das partes iniciais.
     * @param version A string de versão original (ex: "01.01.07.160001813").
     * @param partsToJoin O número de partes iniciais a serem juntadas (ex: 3).
     * @return A string de versão formatada (ex: "1.1.7").
     */
    public String formatarVersao(String version, int partsToJoin) {
        // Divide a versão pelos pontos
        String[] parts = version.split("\\.");

        // Define quantas partes pegar ( o mínimo entre o solicitado e o total de partes)
        int limit = Math.min( parts.length, partsToJoin );

        List<String> processedParts = new ArrayList<>();

        // Itera sobre as partes selecionadas e remove zeros à esquerda
        for( int i=0 ; i<limit ; i++ ){
            int numero = Integer.parseInt(parts[i] );
            processedParts.add( String.valueOf(numero) );
        }
        return String.join(".", processedParts);
        }

    public void onStopCamera(){
        if (mRepn.getMobileBatidaReconFacial()) {
            // Clearing the reference lets the next onCameraGerenciamento call create a new
            // manager.
            faceDetectionManager = null;
        }
    }
    @Override
    public void onModoAdmin() {
        super.onModoAdmin();
        mFragment.onModoAdmin();
    }

    @Override
    public void onModoComprovante() {
        super.onModoComprovante();
        mFragment.onModoComprovante();
    }

    public void exibirInfoEmpresa(boolean pSolicitarConfiguracaoObrigatoria) {
        /**
         * Verificar se a empresa está definida
         * e chamada a tela para definir
         */
        try {
            if (mRepn.LoadDB("SELECT * FROM REPN LIMIT 1", new String[]{})) {
                // Only a null or 0 company opens the configuration screen, and only when asked to.
                if ((mRepn.getEmpresaInteger() == null) || (mRepn.getEmpresaInteger() == 0)) {
                    if (pSolicitarConfiguracaoObrigatoria) {
                        Intent menuConfigEmpresa = new Intent(MainActivity.this, ConfigEmpresaActivity.class);
                        startActivityForResult(menuConfigEmpresa, ConstantesPonto.REQUEST_ENVIO_CONFIG_EMPRESA);
                    }
                }
            }
        } catch (Exception e) {
            Toast.makeText(MainActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    public void onCameraGerenciamento() {
        // The null check keeps repeated calls from creating a second manager.
        if (mCameraAtivada && faceDetectionManager == null) {
            faceDetectionManager = new FaceDetectionManager(this, this, reconhecido -> {
                if (reconhecido) {
                    // A recognised face switches to the recognition fragment only outside admin
                    // and receipt modes.
                    if (!isModoAdmin() && !isModoComprovante()) {
                        onExibeCamera();
                    }
                }
                return null;
            });

            // Without permission the manager is kept but not started, and later calls will not
            // retry while it exists.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                faceDetectionManager.startCamera();
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        /**
         * Inicia o controle de reconhecimento facial
         * quando a batida por reconhecimento facial está habilitada
         */
        try {
            if (mRepn.getMobileBatidaReconFacial()) {
                // The use case is created only for its side effects and is not kept.
                ControleReconhecimentoFacialUseCase controleFacial = new ControleReconhecimentoFacialUseCase( MainActivity.this );
            }
        }catch( Exception ignored ){

        }
        // Each resume goes back to the manual fragment.
        onEscondeCamera();



        //ocultando o teclado...
        InputMethodManager imm = (InputMethodManager) getSystemService( Context.INPUT_METHOD_SERVICE);

        //verifica se possui a view
        View view = this.getCurrentFocus();
        if(view != null) {
            imm.hideSoftInputFromWindow( view.getWindowToken(), 0);
        }
    }

    @Override
    protected void onPause(){
        super.onPause();
        if (mRepn.getMobileBatidaReconFacial()) {
            // Stopped and cleared so a later onCameraGerenciamento call can start a fresh manager.
            if (faceDetectionManager != null) {
                faceDetectionManager.stopCamera(null);
                faceDetectionManager = null;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The camera is not started again for a screen that is gone.
        if (mTimerCamera != null) mTimerCamera.cancel();
        super.onDestroy();
    }

    @Override
    public int getLayoutId() { return R.layout.main_activity; }
}
