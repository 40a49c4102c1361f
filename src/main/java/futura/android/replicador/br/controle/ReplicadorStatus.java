package futura.android.replicador.br.controle;

/**
 * One status message of a replication run, as the service keeps them.
 */
public class ReplicadorStatus
{
   /** Gravado pelo ordinal na mensagem do Handler: uma mensagem sem status e INFORMACAO. */
   public enum ReplicadorStatusTipos
   {
      INFORMACAO, SUCESSO, ERRO, NOTIFICACAO, AUTO_CORRECAO, DESCONECTADO
   }

   public int ChaveID;
   public ReplicadorStatusTipos Status;
   public String Mensagem;
   public ReplicadorConfig.ServidorTipo Servidor;
}
