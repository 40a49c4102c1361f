/*
 * Collects the ids of local change rows through the busca methods, then sends them to MobileApp's
 * server in one synchronous pass of ReplicadorEnvio. Envio turns that class's errors into
 * exceptions: a failed connection throws ConnectException and a row error throws Exception. When
 * neither happens, getResultado holds the send log. Each busca call must come before execution,
 * since executar sends whatever mRegistros holds at that point.
 */
package melbeTec.replicador.controle;

import android.database.Cursor;

import br.com.futura.genericmodel.R;

import com.embarcadero.javaandroid.DSProxy;

import futura.android.application.br.MobileApp;
import futura.android.basedados.br.BaseDados;
import futura.android.replicador.br.base.ReplicadorEnvio;
import futura.android.replicador.br.controle.ReplicadorConfig;
import futura.android.replicador.br.controle.ReplicadorLogEnvio;
import futura.android.replicador.br.controle.ReplicadorStatus.ReplicadorStatusTipos;
import futura.android.util.br.FuncoesUteis;

import melbeTec.replicador.core.ControleReplicacao;

import java.net.ConnectException;
import java.util.ArrayList;

/**
 * Sends chosen change rows of the sales base to the app's server (the terminal, one register or
 * every register) through the base library's ReplicadorEnvio; getResultado answers what was
 * sent, with the server's new ids.
 */
public class ControleReplicacaoEnvioRegistro extends ControleReplicacao
{
   /**
    * Each busca call appends to this list, so mixing calls sends both sets in call order; nothing
    * removes duplicates or clears the list.
    */
   private final ArrayList<Integer> mRegistros = new ArrayList<>();
   private ArrayList<ReplicadorLogEnvio> mResultado = new ArrayList<>();

   public ControleReplicacaoEnvioRegistro()
   {
      setMensagem(FuncoesUteis.getString(R.string.enviando_registros));
   }

   public void buscaTerminal(int pTerminalId)
   {
      buscar("select _id from change where table_name = 'terminal' and pk_value = ? order by _id", String.valueOf(pTerminalId));
   }

   /** The register's change rows and those of its items. */
   public void buscaCaixa(int pCaixaId)
   {
      // The same id fills both placeholders; items are matched by their master key, not by their
      // own key.
      buscar("select _id from change where (table_name = 'caixa' and pk_value = ?) or (table_name = 'caixa_item' and pk_master_value = ?) order by _id",
            String.valueOf(pCaixaId), String.valueOf(pCaixaId));
   }

   public void buscaCaixas()
   {
      buscar("select _id from change where table_name in ('caixa', 'caixa_item') order by _id");
   }

   private void buscar(String pSQL, String... pParametros)
   {
      Cursor cursor;
      try
      {
         cursor = BaseDados.getInstance().select(pSQL, pParametros);
      }
      catch (Exception e)
      {
         throw new RuntimeException(e.getMessage(), e);
      }
      // Reads the row the cursor is on, then each next row until moveToNext returns false; a null
      // cursor adds nothing.
      for (boolean linha = cursor != null; linha; linha = cursor.moveToNext())
         mRegistros.add(cursor.getInt(0));
      if (cursor != null)
         cursor.close();
   }

   public ArrayList<ReplicadorLogEnvio> getResultado()
   {
      return mResultado;
   }

   @Override
   protected void executar(DSProxy.TfOtr_ServerMethodsUnit pMetodos) throws Exception
   {
      Envio envio = new Envio();
      ReplicadorConfig config = new ReplicadorConfig();
      // Builds a one-server list from MobileApp's settings and asks for a synchronous send, so
      // enviar returns only when the send is over.
      config.IPDataCenterList.add(MobileApp.getInstance().getServidorIP());
      config.PortaDataCenter = MobileApp.getInstance().getServidorPort();
      config.TipoEnvio = ReplicadorConfig.ReplicadorTipo.SINCRONO;
      envio.setRestConfig(config);
      envio.enviar(mRegistros);
      // Replaced only when enviar returns without throwing; on failure the earlier list stays.
      mResultado = new ArrayList<>(envio.getLogEnvio());
   }

   /** One synchronous send, its error kept instead of posted to a handler. */
   private static class Envio extends ReplicadorEnvio
   {
      private String mErro;
      /**
       * Starts true, so a send that never reaches Conectar is not taken for a connection failure.
       */
      private boolean mConectou = true;

      Envio()
      {
         super(null);
      }

      @Override
      protected boolean Conectar()
      {
         mConectou = super.Conectar();
         return mConectou;
      }

      @Override
      protected void SetErro(int pChaveID, String pMensagem, ReplicadorStatusTipos pStatus)
      {
         super.SetErro(pChaveID, pMensagem, pStatus);
         // Only ERRO-status messages are kept, and a later one overwrites an earlier one.
         if (pStatus == ReplicadorStatusTipos.ERRO)
            mErro = pMensagem;
      }

      void enviar(ArrayList<Integer> pRegistros) throws Exception
      {
         try
         {
            Execute(pRegistros, null);
         }
         finally
         {
            // Disconnects even when Execute throws, so the connection is released before the
            // checks below.
            Desconectar();
         }
         // The connection check comes first, so it wins over a row error; its message is null when
         // no ERRO message was set.
         if (!mConectou)
            throw new ConnectException(mErro);
         if (mErro != null)
            throw new Exception(mErro);
      }

      ArrayList<ReplicadorLogEnvio> getLogEnvio()
      {
         return LogEnvio;
      }
   }
}
