package futura.android.replicador.br.controle;

import futura.android.basedados.br.BaseDados;

import java.util.ArrayList;

/**
 * Where and how the replication reaches the server.
 */
public class ReplicadorConfig
{
   /** SINCRONO: the send runs in the caller's flow; ASSINCRONO: in the background service. */
   public enum ReplicadorTipo
   {
      SINCRONO, ASSINCRONO
   }

   /** Which servers to try: the local one first, the remote one first, or only one of them. */
   public enum ServidorPreferencial
   {
      LOCAL, REMOTO, SOMENTE_LOCAL, SOMENTE_REMOTO
   }

   /** Paper of a receipt printer: wide (80 mm) or narrow (58 mm). */
   public enum ReplicadorTipoPapel
   {
      LARGO, ESTREITO
   }

   /** The server a status message came from. */
   public enum ServidorTipo
   {
      LOCAL, REMOTO
   }

   /**
    * The replication settings kept in the base itself, for the apps that store them in a
    * parametros table; null in a base without it, whose app hands its service the config.
    */
   public static ReplicadorConfig getConfigParametros(BaseDados bd)
   {
      // the sales apps' parametros settings come with ParametrosDB (sales library import)
      return null;
   }

   public boolean AutenticacaoLocal = false;
   public ArrayList<String> IPDataCenterList = new ArrayList<>();
   public Integer PortaDataCenter;
   public String Usuario;
   public String Senha;
   public ServidorPreferencial Preferencial = ServidorPreferencial.SOMENTE_REMOTO;
   public boolean Notificacao = false;
   public Integer ClienteID;
   public ReplicadorTipo TipoEnvio = ReplicadorTipo.SINCRONO;
}
