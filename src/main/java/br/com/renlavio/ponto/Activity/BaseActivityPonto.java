/*
 * Common base for the app's screens. onCreate applies the theme, inflates the subclass layout from
 * getLayoutId, installs the toolbar, starts a once-per-second network check and finally calls the
 * startTimer hook. From each onResume until onDestroy the screen listens to
 * ControleReplicacaoEnvioRegistro, and its onStartEvent, onSucess and onError callbacks drive the
 * sync menu item: a rotating spinner while sending, an error icon carrying the message on failure,
 * and a fresh menu on success. mImageView is the state shared by these callbacks and startAnim,
 * and mMenu must exist before any item can change. Admin and receipt modes are flags whose changes
 * reach subclasses through onModoAdmin and onModoComprovante.
 */
package br.com.renlavio.ponto.Activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import br.com.renlavio.ponto.R;
import br.com.renlavio.ponto.replicador.core.ControleReplicacaoEnvioRegistro;
import br.com.renlavio.ponto.replicador.core.ReplicadorSincronoDialogPadrao;

import futura.android.util.br.FuncoesUteis;

public abstract class BaseActivityPonto extends AppCompatActivity implements ReplicadorSincronoDialogPadrao.IOnActivityStatus {

    protected boolean mMenuCreated = false;
    protected Menu mMenu;
    /**
     * Holds the view attached to the sync menu item: the rotating spinner after startAnim or the
     * error icon after onError. Null means neither is shown, and onError and onSucess then do
     * nothing.
     */
    protected ImageView mImageView;
    //Para reportar quando executa a sincronização de dados.
    protected Boolean mIsSync = false;
    public void setSync(Boolean pIsSync){
        mIsSync = pIsSync;
    }
    //Rotina chamada ao final do onCreate; subclasses podem sobrescrever.
    public void startTimer() {

    }

    //Definimos o modo com menu de administração está ativo.
    public boolean mModoAdmin = false;
    //Definimos o modo com menu de comprovante esta ativo.
    public boolean mModoComprovante = false;
    public boolean isModoAdmin() {
        return mModoAdmin;
    }
    /**
     * The setters notify the subclass hook at once, whereas onOptionsItemSelected changes both
     * flags directly and then calls both hooks.
     */
    public void setModoAdmin(boolean pIsModoAdmin) {
        mModoAdmin = pIsModoAdmin;
        onModoAdmin();
    }
    public boolean isModoComprovante() {
        return mModoComprovante;
    }
    public void setModoComprovante(boolean pModoComprovante) {
        this.mModoComprovante = pModoComprovante;
        onModoComprovante();
    }
    public void onModoAdmin() { }
    public void onModoComprovante() { }
    public abstract int getLayoutId();
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The plain immersive flag is cleared when the user swipes the bars into view, so the
        // flags are set again each time the window regains focus.
        if (hasFocus) {
            hideSystemUI();
        }
    }
    private void showSystemUI() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_VISIBLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }
    private void hideSystemUI() {
        // Enables regular immersive mode.
        // For "lean back" mode, remove SYSTEM_UI_FLAG_IMMERSIVE.
        // Or for "sticky immersive," replace it with SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // Hide navigation bar
                        | View.SYSTEM_UI_FLAG_FULLSCREEN); // Hide status bar
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set first, so the layout is inflated with it.
        FuncoesUteis.setTheme(this);
        setContentView(getLayoutId());
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setInternetFinder();
        // startTimer runs last, after the layout and toolbar exist.
        startTimer();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Registration happens on every resume and is undone only in onDestroy.
        ControleReplicacaoEnvioRegistro.getInstance().addListener(this);
    }

    @Override
    protected void onDestroy() {
        ControleReplicacaoEnvioRegistro.getInstance().removeListener(this);
        super.onDestroy();

    }

    /**
     * Polls network state once per second, starting 1 s after onCreate, until the screen is
     * destroyed. Until the menu exists, setWithoutConnection does nothing.
     */
    private void setInternetFinder() {
        // The Handler binds to the thread running onCreate, which is the main thread. Later ticks
        // repost the inner runnable itself, so each second setWithoutConnection runs on the UI
        // thread.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The polling ends with the screen.
                        if (isDestroyed()) return;
                        setWithoutConnection();
                        handler.postDelayed(this, 1000);
                    }
                });
            }
        }, 1000);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        mMenu = menu;
        mMenuCreated = true;
        return true;
    }
    public void startAnim(MenuItem item) {
        // An attached spinner or error icon blocks a new spinner, so repeated start events do not
        // stack animations.
        if (mImageView==null) {
            item.setVisible(true);
            mImageView = (ImageView) ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.anim_rotate_menu, null);
            Animation rotation = AnimationUtils
                    .loadAnimation(BaseActivityPonto.this, R.anim.anim_rotate);
            rotation.setRepeatCount(Animation.INFINITE);
            mImageView.startAnimation(rotation);
            item.setActionView(mImageView);
        }
    }
    public void startToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    public void setWithoutConnection(){
        if (mMenu!=null){
            // The no-connection item is shown exactly when the device reports no network.
            mMenu.findItem(R.id.menu_sem_conexao).setVisible(!FuncoesUteis.isConnectedToNetWork(this));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_configuracoes) {
            // Example: admin off with receipt on becomes admin on and receipt off; a second tap
            // turns admin off and leaves receipt off.
            mModoAdmin = !mModoAdmin;
            mModoComprovante = false;
            onModoAdmin();
            onModoComprovante();
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onError(final String pError) {
        // An error with no spinner or icon shown is ignored.
        if (mImageView == null){
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setSync(false);
                mImageView.clearAnimation();
                mImageView = null;
                mMenu.findItem(R.id.menu_sincronizando).setVisible(true);
                mMenu.findItem(R.id.menu_sincronizando).setTitle(pError);
                LayoutInflater inflater = (LayoutInflater) BaseActivityPonto.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // The spinner is replaced by the error icon, which stays in mImageView; startAnim
                // therefore adds no new spinner until onSucess clears it.
                mImageView = (ImageView) inflater.inflate(R.layout.error_menu,null);
                mImageView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        Toast.makeText(BaseActivityPonto.this, "" + pError, Toast.LENGTH_SHORT).show();
                            return true;
                    }
                });
                mMenu.findItem(R.id.menu_sincronizando).setActionView(mImageView);
                Log.d("EVENTS", "PAssei onError "+this.getClass().toString());
            }
        });

    }
    @Override
    public void onSucess() {
        if (mImageView == null){
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setSync(false);
                // Invalidating the menu makes onCreateOptionsMenu inflate it again, resetting item
                // visibility. mImageView is released so that the next send shows the spinner again.
                invalidateOptionsMenu();
                mImageView.clearAnimation();
                mImageView = null;
                Log.d("EVENTS", "PAssei onSucess "+this.getClass().toString());
            }
        });
    }
    @Override
    public void onStartEvent() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The sync flag is set even when the menu is not yet created; in that case no
                // spinner is shown.
                setSync(true);
                if (mMenu!=null) {
                    startAnim(mMenu.findItem(R.id.menu_sincronizando));
                }
                Log.d("EVENTS", "PAssei onStartEvent "+this.getClass().toString());
            }
        });
    }
    /**
     * Reports the flag set by onStartEvent and cleared by onSucess or onError.
     */
    public boolean InSync(){
        return(mIsSync);
    }
}
