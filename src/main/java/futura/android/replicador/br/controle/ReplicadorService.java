/*
 * Runs replication as a bound and started Android service that drives one send runnable and one
 * receive runnable. Each runnable reports back through a Handler created in onCreate. The
 * Handler's callback rebuilds a ReplicadorStatus from the message Bundle and appends it to the
 * matching bounded history, or, for NOTIFICACAO, to the timestamped notification list.
 * onStartCommand reloads the database handle and configuration, then either reports a
 * not-configured error through the handlers or starts the runnables. Clients bound through
 * ReplicadorBinder read those lists and can reload the configuration or stop the service.
 */
package futura.android.replicador.br.controle;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import futura.android.application.br.MobileApp;
import futura.android.basedados.br.BaseDados;
import futura.android.br.R;
import futura.android.interfaces.br.InterfacesGerais;
import futura.android.replicador.br.runnable.ReplicadorEnvioRunnable;
import futura.android.replicador.br.runnable.ReplicadorReceberRunnable;
import futura.android.util.br.Formatadores;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ReplicadorService extends Service implements ReplicadorServiceInterface {

    /**
     * Size cap shared by the three histories: a list is cleared once it holds more than 20
     * entries, so it never holds more than 21.
     */
    protected final int LogCount = 20;
    protected final IBinder BinderReplicador = new ReplicadorBinder();
    /**
     * Stays null until a configuration is read from the database; onStartCommand checks it to
     * decide whether replication can start.
     */
    protected ReplicadorConfig Config = null;
    protected BaseDados bd = null;

    protected ReplicadorEnvioRunnable EnvioRpl = null;
    protected Handler EnvioHandler = null;
    protected ReplicadorReceberRunnable ReceberRpl = null;
    protected Handler ReceberHandler = null;
    /**
     * These lists are changed in the handler callbacks and are returned as they are by the
     * getters.
     */
    protected ArrayList<ReplicadorStatus> ReceberStatus = new ArrayList<ReplicadorStatus>();
    protected ArrayList<ReplicadorStatus> EnvioStatus = new ArrayList<ReplicadorStatus>();
    protected ArrayList<String> Notificacoes = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();

        PowerManager powerManager = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
        // Replication is switched off on this database instance; onStartCommand repeats the same
        // setup on each start.
        bd = BaseDados.getNewInstance(this, MobileApp.getInstance().getBaseDadosConstante());
        bd.setReplicacao(false);

        // Created during onCreate on the service's main thread, so this callback runs on the main
        // looper whichever thread sends the message.
        ReceberHandler = new Handler((new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {

                // Clearing before adding keeps the history bounded; e.g. with 21 entries the list
                // is emptied and this status becomes its only entry.
                if (ReceberStatus.size() > LogCount)
                    ReceberStatus.clear();

                ReplicadorStatus status = new ReplicadorStatus();
                status.ChaveID = msg.getData().getInt("ChaveID");
                // Status and Servidor travel as enum ordinals and are turned back by indexing
                // values(), so sender and enum order must agree; a missing Servidor defaults to
                // LOCAL.
                status.Status = ReplicadorStatus.ReplicadorStatusTipos.values()[msg.getData().getInt("Status")];
                status.Mensagem = msg.getData().getString("Mensagem");
                status.Servidor = ReplicadorConfig.ServidorTipo.values()[msg.getData().getInt("Servidor", ReplicadorConfig.ServidorTipo.LOCAL.ordinal())];

                if (status.Status == ReplicadorStatus.ReplicadorStatusTipos.NOTIFICACAO)
                    addNotificacao(status.Mensagem);
                else
                    ReceberStatus.add(status);

                // A disconnection triggers a connectivity check, which may post the no-network
                // notification.
                if (status.Status == ReplicadorStatus.ReplicadorStatusTipos.DESCONECTADO)
                    isNetworkAvailable();

                return true;
            }
        }));
        // The runnable gets the handler so it can report back; it is only built here and is
        // started from onStartCommand.
        ReceberRpl = new ReplicadorReceberRunnable(ReceberHandler);

        // Decodes messages the same way as the receive handler, but statuses other than
        // notifications go to EnvioStatus.
        EnvioHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {

                if (EnvioStatus.size() > LogCount)
                    EnvioStatus.clear();

                ReplicadorStatus status = new ReplicadorStatus();
                status.ChaveID = msg.getData().getInt("ChaveID");
                status.Status = ReplicadorStatus.ReplicadorStatusTipos.values()[msg.getData().getInt("Status")];
                status.Mensagem = msg.getData().getString("Mensagem");
                status.Servidor = ReplicadorConfig.ServidorTipo.values()[msg.getData().getInt("Servidor", ReplicadorConfig.ServidorTipo.LOCAL.ordinal())];

                if (status.Status == ReplicadorStatus.ReplicadorStatusTipos.NOTIFICACAO)
                    addNotificacao(status.Mensagem);
                else
                    EnvioStatus.add(status);

                if (status.Status == ReplicadorStatus.ReplicadorStatusTipos.DESCONECTADO)
                    isNetworkAvailable();

                return true;
            }
        });
        EnvioRpl = new ReplicadorEnvioRunnable(EnvioHandler);

        Log.d("REPLICACAO_SERVICE", "Create");
    }


    @Override
    public void onDestroy() {
        // Asks both runnables to cancel before the service is torn down.
        EnvioRpl.setCancelar(true);
        ReceberRpl.setCancelar(true);
        super.onDestroy();

        Log.d("REPLICACAO_SERVICE", "Destroy");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        isNetworkAvailable();
        // A new database instance is obtained on every start and replaces the one from onCreate.
        bd = BaseDados.getNewInstance(this, MobileApp.getInstance().getBaseDadosConstante());
        bd.setReplicacao(false);
        // sameConfig compares references, so the configuration is reloaded whenever
        // getConfigParametros returns a different object.
        if (!sameConfig()) {
            getConfig();
        }

        // With no configuration, an ERRO status carrying the not-configured text goes to the send
        // history, and also to the receive history when the class type is PADRAO.
        if (Config == null) {
            Bundle bu = new Bundle();
            bu.putString("Mensagem", getString(R.string.replicacao_nao_configurada));
            bu.putInt("ChaveID", 0);
            bu.putInt("Status", ReplicadorStatus.ReplicadorStatusTipos.ERRO.ordinal());
            Message m = new Message();
            m.what = ReplicadorStatus.ReplicadorStatusTipos.ERRO.ordinal();
            m.setData(bu);
            if (MobileApp.getInstance().getReplicadorClasseTipo() == InterfacesGerais.ReplicadorClasseTipo.PADRAO) {
                ReceberHandler.sendMessage(m);
            }

            // A second Bundle and Message are built because one Message instance cannot be queued
            // on two handlers.
            Bundle bu2 = new Bundle();
            bu2.putString("Mensagem", getString(R.string.replicacao_nao_configurada));
            bu2.putInt("ChaveID", 0);
            bu2.putInt("Status", ReplicadorStatus.ReplicadorStatusTipos.ERRO.ordinal());
            Message m2 = new Message();
            m2.what = ReplicadorStatus.ReplicadorStatusTipos.ERRO.ordinal();
            m2.setData(bu2);
            EnvioHandler.sendMessage(m2);
            Log.d("REPLICACAO_SERVICE", "Não Configurada!");
        } else {
            // Receiving runs only for the PADRAO class type; sending runs for every type.
            if (MobileApp.getInstance().getReplicadorClasseTipo() == InterfacesGerais.ReplicadorClasseTipo.PADRAO) {
                ReceberRpl.setRestConfig(Config);
                if (!ReceberRpl.isExecutando()){
                    Log.d("debugServico", "Iniciando nova thread");
                    ReceberRpl.StartOnNewThead();
                }
            }

            EnvioRpl.setRestConfig(Config);
            // In SINCRONO mode a running send is told to cancel; a new send thread starts only if
            // isExecutando then reports false.
            if (Config.TipoEnvio == ReplicadorConfig.ReplicadorTipo.SINCRONO && EnvioRpl.isExecutando()) {
                EnvioRpl.setCancelar(true);
            }
            if (!EnvioRpl.isExecutando()) {
                EnvioRpl.StartOnNewThead();
            }
        }


        Log.d("REPLICACAO_SERVICE", "Start");
        // START_NOT_STICKY means that if the system kills the process, the service is not
        // recreated until something starts it again.
        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every client gets the same binder, whose getInterface returns this service.
        return BinderReplicador;
    }

    /**
     * Pega as configurações de Replicação do banco de dados
     */
    public ReplicadorConfig getConfig() {
        // Replaces Config with whatever getConfigParametros returns; callers check it for null.
        Config = ReplicadorConfig.getConfigParametros(bd);
        return Config;
    }

    /**
     * Uses ==, so this is true only when getConfigParametros returns the very object already
     * stored in Config.
     */
    public boolean sameConfig() {
        return (Config == ReplicadorConfig.getConfigParametros(bd));
    }

    /**
     * Faz uma nova atualização da configuração, que pode ter sido mudada
     */
    @Override
    public void AtualizarConfiguracoes() {
        // Only the receive runnable gets the reloaded configuration here; the send runnable
        // receives it on the next onStartCommand.
        getConfig();

        if (Config != null) {
            ReceberRpl.setRestConfig(Config);
        }
    }

    @Override
    public ArrayList<ReplicadorStatus> getReceberStatus() {
        return ReceberStatus;
    }

    @Override
    public ArrayList<ReplicadorStatus> getEnvioStatus() {
        return EnvioStatus;
    }

    @Override
    public ArrayList<String> getNotificacoes() {
        return Notificacoes;
    }

    @Override
    public void stop() {
        // Cancels both runnables before stopSelf; onDestroy then repeats the cancellation.
        EnvioRpl.setCancelar(true);
        ReceberRpl.setCancelar(true);
        stopSelf();
        Log.d("REPLICADOR_SERVICE", "PARANDO ESSE DEMONIO");
    }

    /**
     * synchronized serialises calls to this method. Each entry is the current date and time,
     * formatted by Formatadores, followed by " : " and the message, and it uses the same 21-entry
     * cap as the histories.
     */
    synchronized public void addNotificacao(String mensagem) {
        if (Notificacoes.size() > LogCount)
            Notificacoes.clear();
        SimpleDateFormat sdf = Formatadores.getInstance().formatadorDataHora();
        Date data = new Date(System.currentTimeMillis());
        Notificacoes.add(sdf.format(data) + " : " + mensagem);
    }

    /**
     * Dispara uma notificação que não há internet
     */
    public void NotificacaoSemRede() {
        NotificationCompat.Builder NotificatioBuiwder = new NotificationCompat.Builder(this);
        NotificatioBuiwder.setSmallIcon(R.drawable.ic_notificacao);
        NotificatioBuiwder.setContentTitle(getResources().getString(R.string.app_name));
        NotificatioBuiwder.setContentText(getResources().getString(R.string.SemConexao));
        NotificatioBuiwder.setVibrate(new long[]{100, 250, 100, 500});
        NotificatioBuiwder.setPriority(NotificationCompat.PRIORITY_HIGH);
        NotificatioBuiwder.setAutoCancel(true);

        // Tapping the notification opens the system Wi-Fi settings screen.
        Intent it = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
        PendingIntent pI = PendingIntent.getActivity(this, 0, it, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificatioBuiwder.setContentIntent(pI);
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 1 makes a newer no-network notice replace the previous one instead of
        // stacking.
        mNotificationManager.notify(1, NotificatioBuiwder.build());
    }

    /**
     * Verifica se existe internet
     */
    public boolean isNetworkAvailable() {
        try {
            // The network counts as available only when an active network exists and reports
            // itself connected.
            ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            Boolean Rede = (activeNetworkInfo != null && activeNetworkInfo.isConnected());
            // The warning is posted only when the loaded configuration enables Notificacao.
            if (!Rede && Config.Notificacao) {
                NotificacaoSemRede();
            }
            return Rede;
        } catch (Exception e) {
            Log.e("[ReplicadorService]", "[isNetworkAvailable]", e);
        }
        return false;
    }

    /**
     * Lets bound clients reach the status lists and control methods through
     * ReplicadorServiceInterface.
     */
    public class ReplicadorBinder extends Binder {
        public ReplicadorServiceInterface getInterface() {
            return ReplicadorService.this;
        }
    }
}
