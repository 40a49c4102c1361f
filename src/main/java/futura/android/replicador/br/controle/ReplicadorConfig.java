package futura.android.replicador.br.controle;

import android.database.Cursor;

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
    * parametros table (the token's server, saved by the sales library's import); null in a base
    * without it, whose app hands its service the config.
    */
   public static ReplicadorConfig getConfigParametros(BaseDados bd)
   {
      Cursor cursor = bd.select("select servidor_ip, servidor_porta, servidor_user, servidor_password, servidor_preferencial, servidor_id_cliente, "
            + "servidor_usa_aut_local from parametros", null);
      if (cursor == null)
         return null;
      ReplicadorConfig config = new ReplicadorConfig();
      config.IPDataCenterList.add(cursor.getString(0));
      config.PortaDataCenter = cursor.getInt(1);
      config.Usuario = cursor.getString(2);
      config.Senha = cursor.getString(3);
      config.Preferencial = ServidorPreferencial.values()[cursor.getInt(4)];
      config.ClienteID = cursor.getInt(5);
      config.AutenticacaoLocal = "S".equals(cursor.getString(6));
      cursor.close();
      return config;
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
