package melbeTec.geral;

/**
 * The client's data known to the running app: the replication id its data came from.
 */
public class DadosCliente
{
   private static int sIdReplicacao;

   public static void setIdReplicacao(int pIdReplicacao)
   {
      sIdReplicacao = pIdReplicacao;
   }
}
