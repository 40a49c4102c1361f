package br.com.renlavio.ponto.replicador.core.service;

import br.com.renlavio.ponto.Application.FuturaMobilePontoApplication;

import futura.android.application.br.MobileApp;
import futura.android.replicador.br.controle.ReplicadorConfig;
import futura.android.replicador.br.controle.ReplicadorService;

/**
 * The time-clock app's replication service: the app's config, sent in the background, so the
 * service keeps sending whatever change rows are pending.
 */
public class ReplicadorServicePonto extends ReplicadorService
{
   @Override
   public ReplicadorConfig getConfig()
   {
      Config = ((FuturaMobilePontoApplication) MobileApp.getInstance()).getConfig();
      Config.TipoEnvio = ReplicadorConfig.ReplicadorTipo.ASSINCRONO;
      return Config;
   }

   /** The app's config is read afresh at every start (it lives in the settings, not the base). */
   @Override
   public boolean sameConfig()
   {
      return false;
   }
}
