/*
 * Blocks the app while the device clock and an NTP time are compared. It shows both clocks,
 * refreshed every second, and lets the user leave only through the retry button. Each tick stores
 * the device time in mDeviceTime and starts a background NTP query whose result goes into
 * mNtpTime; tentarNovamente reads both fields to decide. The retry button closes the screen with
 * RESULT_OK when the difference is under one minute, or when no NTP time is currently held. Back
 * presses are ignored and the settings menu item is hidden.
 */
package br.com.renlavio.ponto.View;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import br.com.renlavio.ponto.Activity.BaseActivityPonto;
import br.com.renlavio.ponto.Funcoes.AppBanner;
import br.com.renlavio.ponto.Funcoes.NTPServer;
import br.com.renlavio.ponto.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class PontoBloqueioNtpActivity  extends BaseActivityPonto implements View.OnClickListener{

    Date mNtpTime;
    Date mDeviceTime;
    /**
     * This formatter is shared by both clocks and is only used from the main thread (the timer
     * runnable and onPostExecute).
     */
    SimpleDateFormat mSimpleDataFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        iniciaComponentes();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_bloqueio_ntp;
    }



    private void iniciaComponentes() {

        AppBanner.exibirBannerDev(this);

        findViewById(R.id.PontoBloqueioNtpActivity_TentarNovamente).setOnClickListener(this);

    }

    /**
     * The first tick runs one second after startTimer. The inner runnable then reposts itself on
     * the same handler every 1000 ms, so later ticks run it directly.
     */
    @Override
    public void startTimer() {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // This runnable reposts itself; the clocks are shown until the screen is destroyed.
                        if (isDestroyed()) return;
                        showDataAtualDispositivo();
                        showDataServidorNTP();

                        handler.postDelayed(this, 1000);
                    }
                });
            }
        }, 1000);
    }

    private void showDataAtualDispositivo(){

        // Captured on each tick, so tentarNovamente compares against the device time from the
        // latest tick, not the moment of the click.
        mDeviceTime = Calendar.getInstance().getTime();
        String deviceTime = mSimpleDataFormat.format(mDeviceTime);
        ((TextView)findViewById(R.id.PontoBloqueioNtpActivity_HorarioDispositivo)).setText(deviceTime);

        setWithoutConnection();
    }

    private void showDataServidorNTP(){

         // Each tick starts a separate query on the thread pool, so a slow NTP response never
         // blocks the UI thread. Whichever result is delivered last sets mNtpTime.
         new AsyncTask<Void, Void, Date>() {

             @Override
             protected Date doInBackground(Void... params) {
                 return NTPServer.Now();
             }

             @Override
             protected void onPostExecute(Date result) {

                 if (result != null) {
                     mNtpTime = result;
                     String ntpTime = mSimpleDataFormat.format(mNtpTime);
                     ((TextView) findViewById(R.id.PontoBloqueioNtpActivity_HorarioNtp)).setText(ntpTime);
                 }else{
                     // A failed query clears any earlier NTP time. A click on retry while this
                     // holds closes the screen without comparing.
                     mNtpTime = null;
                     ((TextView) findViewById(R.id.PontoBloqueioNtpActivity_HorarioNtp)).setText(R.string.carregando_horario);
                 }

             }
         }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


    }

    private void tentarNovamente(){

        // Without an NTP time there is nothing to compare against, so the screen is closed
        // directly.
        if(mNtpTime == null){
            finishAndReturn();
            return;
        }

        // limite para liberar click em minutos
        Long limite = 1L;
        // The comparison is strict. If the helper reports 0 minutes, the screen closes; 1 or more
        // keeps it open and shows the toast.
        boolean permiteLiberacao = NTPServer.getDiferencaInMinutes(mNtpTime, mDeviceTime) < limite;

        if(permiteLiberacao){
            finishAndReturn();
        }else{
            Toast.makeText(this, "Ainda h\u00e1 diverg\u00eancia entre os hor\u00e1rios!", Toast.LENGTH_LONG).show();
        }


    }

    public void finishAndReturn() {

        Intent result = new Intent();
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Back is swallowed, so the retry button is the only way off this screen.
     */
    @Override
    public void onBackPressed() {
        return;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.PontoBloqueioNtpActivity_TentarNovamente) {
            tentarNovamente();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // mMenu is filled by the superclass call above; the settings entry is hidden so it cannot
        // be reached from this screen.
        MenuItem config = mMenu.findItem(R.id.menu_configuracoes);
        config.setVisible(false);

        return true;
    }


}
