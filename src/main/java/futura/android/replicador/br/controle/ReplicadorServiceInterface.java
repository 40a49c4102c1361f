package futura.android.replicador.br.controle;

import java.util.ArrayList;

/**
 * What a bound client sees of the replication service.
 */
public interface ReplicadorServiceInterface
{
   void AtualizarConfiguracoes();

   ArrayList<ReplicadorStatus> getReceberStatus();

   ArrayList<ReplicadorStatus> getEnvioStatus();

   ArrayList<String> getNotificacoes();

   void stop();
}
