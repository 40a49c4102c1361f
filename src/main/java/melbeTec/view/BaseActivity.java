/*
 * Base activity that keeps per-activity objects in an in-memory store across recreation, remembers
 * the intent that started it, re-shows a pending message dialog and applies the app locale to
 * every screen. Each activity class reads and writes its own store item through putObject and
 * popObject. onSaveInstanceState writes the process id and then the stored objects, and onCreate
 * trusts them only when that id matches the current process. Subclasses add their own objects by
 * overriding onSaveObjects, which is called before the starting intent is stored.
 */
package melbeTec.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import futura.android.application.br.MobileApp;
import futura.android.consulta.dinamica.br.DinamicaConsultaView;
import futura.android.controle.ControleActivity;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import java.util.Locale;

public class BaseActivity extends AppCompatActivity implements MensagemView.OnMensagemListener {

    private static final String PID = "saved_instance_state_pid";
    private static final String OBJECT_START_INTENT = "object_starting_intent";
    private static final String OBJECT_MESSAGEVIEW_DADOS = "object_messageview_dados";

    private boolean mSavedInstance;
    private Intent mStartingIntent;
    private MensagemView.MensagemDados mMensagemViewDados;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The crash-reporting setup runs only when this is neither a debug build nor a development
        // version.
        if (!FuncoesUteis.isDebugBuild() && !FuncoesUteis.isVersaoDesenvolvimento())
            MobileApp.getInstance().onSetCrashlytics(this);

        setSavedInstance(savedInstanceState);
        // Stored objects are only trusted when the bundle came from this same process. Otherwise
        // super.onCreate gets null, so the framework restores nothing from a bundle whose stored
        // objects may no longer exist.
        if (hasSavedInstance()) {
            super.onCreate(savedInstanceState);
            // After recreation the starting intent is read back from the store rather than taken
            // from getIntent().
            mStartingIntent = (Intent) popObject(OBJECT_START_INTENT);
        } else {
            mStartingIntent = getIntent();
            super.onCreate(null);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // setSavedInstance compares this pid on the next onCreate. A bundle restored in a new
        // process carries an old pid and is ignored.
        outState.putInt(PID, android.os.Process.myPid());
        // Subclass objects are stored first, then the starting intent, and only then does the
        // framework save its own state.
        onSaveObjects();
        putObject(OBJECT_START_INTENT, mStartingIntent);
        DinamicaConsultaView.getInstance().fechar(this);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void OnMensagemViewShow(MensagemView.MensagemDados pMensagemDados) {
        // While a message is shown, its data sits in the store, so onStart can show it again if
        // the activity is recreated before the user closes it.
        mMensagemViewDados = pMensagemDados;
        putObject(OBJECT_MESSAGEVIEW_DADOS, mMensagemViewDados);
    }

    @Override
    public void OnMensagemViewClose() {
        mMensagemViewDados = null;
        popObject(OBJECT_MESSAGEVIEW_DADOS);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A message that was still open when the activity was destroyed is shown again here. The
        // field is then cleared, because the new dialog reports again through OnMensagemViewShow.
        mMensagemViewDados = (MensagemView.MensagemDados) popObject(OBJECT_MESSAGEVIEW_DADOS);
        if (mMensagemViewDados != null) {
            MensagemView.show(this, mMensagemViewDados.mTexto, mMensagemViewDados.mTipo, mMensagemViewDados.mOnClickOK);
            mMensagemViewDados = null;
        }
    }

    // Saved objects live in memory, so they are only valid if the process is still the same one
    private void setSavedInstance(Bundle savedInstanceState) {
        mSavedInstance = savedInstanceState != null && savedInstanceState.getInt(PID, 0) == android.os.Process.myPid();
    }

    protected boolean hasSavedInstance() {
        return mSavedInstance;
    }

    protected void putObject(String pKey, Object pObject) {
        getControleActivity().putObject(pKey, pObject);
    }

    protected Object popObject(String pKey) {
        return getControleActivity().popObject(pKey);
    }

    /**
     * The store item is chosen by the runtime class, so each subclass gets its own item. The
     * overload takes a class explicitly and can read another activity's item.
     */
    protected ControleActivity.ActivityItem getControleActivity() {
        return getControleActivity(this.getClass());
    }

    protected ControleActivity.ActivityItem getControleActivity(Class pClass) {
        return MobileApp.getInstance().getControleActivity().getItem(pClass);
    }

    protected void putFragment(String pKey, Fragment pFragment) {
        // Only the fragment tag is stored, not the instance. popFragment finds the live fragment
        // by that tag in the current fragment manager.
        putObject(pKey, pFragment.getTag());
    }

    protected Fragment popFragment(String pKey) {
        return getSupportFragmentManager().findFragmentByTag((String)popObject(pKey));
    }

    /**
     * Hook for subclasses to putObject their state. It is called from onSaveInstanceState.
     */
    protected void onSaveObjects() {

    }

    public Intent getStartingIntent() {
        return mStartingIntent;
    }

    public void setStartingIntent(Intent pStartingIntent) {
        mStartingIntent = pStartingIntent;
    }

    public void clearFocus() {
        if (getCurrentFocus() != null)
            getCurrentFocus().clearFocus();
    }

    public void exibirErroFinishActivity(Exception pException) {
        // Shows the exception text as an error. The activity finishes only once the user presses
        // OK.
        MensagemView.show(this, FuncoesUteis.getExceptionMessage(pException), MensagemView.MensageTipo.ERRO, new MensagemView.OnMensageClickOK() {
            @Override
            public void OnClickOK() {
                finish();
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The locale is applied before the base context is attached, so this activity's resources
        // resolve in the app's locale.
        super.attachBaseContext(updateBaseContextLocale(newBase));
    }

    private Context updateBaseContextLocale(Context context) {
        Locale locale = FuncoesUteis.getLocale();
        // Also changes the process-wide default locale, which affects formatting outside this
        // activity.
        Locale.setDefault(locale);

        return updateResourcesLocale(context, locale);
    }

    private Context updateResourcesLocale(Context context, Locale locale) {
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        // Returns a new context built with the changed configuration. This new context, not the
        // one passed in, is handed to attachBaseContext.
        return context.createConfigurationContext(configuration);
    }

    @SuppressWarnings("deprecation")
    private Context updateResourcesLocaleLegacy(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }
}
