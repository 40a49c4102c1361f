package br.com.renlavio.ponto.Admin;

import android.app.Activity;
import android.os.Build;

import br.com.renlavio.ponto.Cadastro.Repn;

import futura.android.application.br.ApplicationContext;
import futura.android.basedados.br.BaseDados;
import futura.android.util.br.InfoUtility;

import java.util.Date;

/**
 * What the admin dashboard shows: this device's REP, the pending records, the device and the last
 * replication; and the full reload from the server.
 */
public class AdminControl
{
   private Repn mRepn = new Repn();

   public AdminControl()
   {
      carregarRepn();
   }

   /** Loads into the same Repn, so the views bound to it show the REP as it now is. */
   private void carregarRepn()
   {
      try
      {
         mRepn.LoadDB("SELECT * FROM REPN LIMIT 1", new String[0]);
      }
      catch (Exception ignored)
      {
         // sem REP: os dados ficam vazios
      }
   }

   public Repn getRepn()
   {
      return mRepn;
   }

   /** Change rows not yet sent to the server. */
   public Integer getRegistrosPendentes()
   {
      try
      {
         return BaseDados.getInstance().getRegistrosPendentes();
      }
      catch (Exception e)
      {
         return 0;
      }
   }

   public String getDispositivoDescricao()
   {
      return Build.MANUFACTURER + " " + Build.MODEL + " - " + new InfoUtility(ApplicationContext.get()).getDeviceSerieNumber();
   }

   /** Up to when everything was sent: the oldest pending change, or now when none is pending. */
   public Date getUltimaReplicacao()
   {
      try
      {
         return BaseDados.getInstance().getDataUltimaReplicacao();
      }
      catch (Exception e)
      {
         return null;
      }
   }

   /** Pulls every table of the REP from the server again. */
   public void cargaTotal(Activity pActivity)
   {
      RegistroUpdater updater = new RegistroUpdater(pActivity);
      updater.setOnInfoEmpresa(this::carregarRepn);
      updater.getAllData();
   }
}
