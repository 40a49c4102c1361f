package futura.android.replicador.br.base;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSProxyPonto;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONNull;
import com.embarcadero.javaandroid.TJSONNumber;
import com.embarcadero.javaandroid.TJSONObject;
import com.embarcadero.javaandroid.TJSONPair;
import com.embarcadero.javaandroid.TJSONString;

import futura.android.application.br.ApplicationContext;
import futura.android.application.br.MobileApp;
import futura.android.basedados.br.BaseDados;
import futura.android.interfaces.br.InterfacesGerais;
import futura.android.replicador.br.controle.ReplicadorConfig;
import futura.android.replicador.br.controle.ReplicadorStatus.ReplicadorStatusTipos;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;

/**
 * Base of the replication commands: the connection to the server built from RestConfig, the
 * status messages posted to the Handler, and the helpers that move rows between the local base
 * and the server.
 */
public abstract class ReplicadorBaseCmd implements Runnable
{
   /** How a formatted query reads each column. */
   public enum FormatTipo
   {
      STRING, INTEGER, FLOAT, DATE, DATETIME
   }

   protected final Handler mHandler;
   protected ReplicadorConfig RestConfig;
   protected DSProxy.TfOtr_ServerMethodsUnit RestMethods;
   protected DSRESTConnection mConexao;
   protected ReplicadorConfig.ServidorTipo mServidor = ReplicadorConfig.ServidorTipo.REMOTO;
   protected BaseDados bd;

   private volatile boolean mCancelar = false;
   private volatile boolean mExecutando = false;

   public ReplicadorBaseCmd(Handler handler)
   {
      mHandler = handler;
      bd = BaseDados.getNewInstance(MobileApp.getInstance().getAppContext(), MobileApp.getInstance().getBaseDadosConstante());
   }

   protected abstract void Execute();

   @Override
   public void run()
   {
      mExecutando = true;
      setCancelar(false);
      try
      {
         Execute();
      }
      finally
      {
         Desconectar();
         mExecutando = false;
      }
   }

   public void StartOnNewThead()
   {
      new Thread(this, getClass().getSimpleName()).start();
   }

   public boolean isExecutando()
   {
      return mExecutando;
   }

   public boolean getCancelar()
   {
      return mCancelar;
   }

   public void setCancelar(boolean cancelar)
   {
      mCancelar = cancelar;
   }

   public void setRestConfig(ReplicadorConfig config)
   {
      RestConfig = config;
   }

   // ===============================================
   // ==== Conexao
   // ===============================================

   /** True while a connection to a server is open. */
   protected boolean TestConexao()
   {
      return mConexao != null && RestMethods != null;
   }

   /** Opens the connection to the first server of the config that answers on its port. */
   protected boolean Conectar()
   {
      Desconectar();
      if (RestConfig == null)
         return false;

      for (String host : RestConfig.IPDataCenterList)
      {
         if (host == null || host.trim().isEmpty() || RestConfig.PortaDataCenter == null)
            continue;
         try (Socket socket = new Socket())
         {
            socket.connect(new InetSocketAddress(host, RestConfig.PortaDataCenter), 5000);
         }
         catch (Exception e)
         {
            Log.d("[ReplicadorBaseCmd]", "[Conectar] " + host + ":" + RestConfig.PortaDataCenter + " - " + e.getMessage());
            continue;
         }

         DSRESTConnection conexao = new DSRESTConnection();
         conexao.setHost(host);
         conexao.setPort(RestConfig.PortaDataCenter);
         conexao.setUserName(RestConfig.ClienteID + "@" + RestConfig.Usuario);
         conexao.setPassword(RestConfig.Senha);
         conexao.setConnectionTimeout(15000);
         conexao.setCommunicationTimeout(60000);
         if (!MobileApp.getInstance().isDevBuild())
            conexao.setProtocol("https");

         mConexao = conexao;
         mServidor = ReplicadorConfig.ServidorTipo.REMOTO;
         RestMethods = MobileApp.getInstance().getReplicadorClasseTipo() == InterfacesGerais.ReplicadorClasseTipo.REPLICADOR_PONTO
               ? new DSProxyPonto.TfOtr_ServerMethodsPonto(conexao)
               : new DSProxy.TfOtr_ServerMethodsUnit(conexao);
         return true;
      }
      return false;
   }

   protected void Desconectar()
   {
      if (mConexao != null)
         mConexao.CloseSession();
      mConexao = null;
      RestMethods = null;
   }

   /** Waits, unless the run is cancelled meanwhile. */
   protected void TempoEspera(long milissegundos)
   {
      long fim = System.currentTimeMillis() + milissegundos;
      try
      {
         while (!getCancelar() && System.currentTimeMillis() < fim)
            Thread.sleep(Math.min(100, Math.max(1, fim - System.currentTimeMillis())));
      }
      catch (InterruptedException e)
      {
         setCancelar(true);
      }
   }

   // ===============================================
   // ==== Status
   // ===============================================

   /** Posts a status message to the Handler: the change it concerns, the text and its kind. */
   protected void SetErro(int pChaveID, String pMensagem, ReplicadorStatusTipos pStatus)
   {
      Log.d("[Replicador]", pStatus + ": " + pMensagem);
      if (mHandler == null)
         return;

      Bundle dados = new Bundle();
      dados.putInt("ChaveID", pChaveID);
      dados.putInt("Status", pStatus.ordinal());
      dados.putString("Mensagem", pMensagem);
      dados.putInt("Servidor", mServidor.ordinal());
      Message msg = mHandler.obtainMessage(pStatus.ordinal());
      msg.setData(dados);
      mHandler.sendMessage(msg);
   }

   /** As SetErro; pDesconectar also drops the connection, so the next pass connects again. */
   protected void SetErro(int pChaveID, String pMensagem, ReplicadorStatusTipos pStatus, boolean pDesconectar)
   {
      SetErro(pChaveID, pMensagem, pStatus);
      if (pDesconectar)
         Desconectar();
   }

   protected void SetErro(int pChaveID, int pMensagem, ReplicadorStatusTipos pStatus)
   {
      SetErro(pChaveID, ApplicationContext.get().getString(pMensagem), pStatus);
   }

   protected void SetErro(int pChaveID, int pMensagem, ReplicadorStatusTipos pStatus, boolean pDesconectar)
   {
      SetErro(pChaveID, ApplicationContext.get().getString(pMensagem), pStatus, pDesconectar);
   }

   // ===============================================
   // ==== Change
   // ===============================================

   /** Drops change rows that name no table or no key: they can never be sent. */
   protected void Correcao()
   {
      bd.delete("change", "(table_name is null) or (pk_value is null)", null);
   }

   /** Drops the inserts and updates whose local row no longer exists: nothing is left to send. */
   protected void VerificandoChangeResiduais()
   {
      Cursor tabelas = bd.select("select distinct table_name, pk_field from change where type_operation <> 'D'", null);
      if (tabelas == null)
         return;
      ArrayList<String[]> lista = new ArrayList<>();
      do
         lista.add(new String[]{tabelas.getString(0), tabelas.getString(1)});
      while (tabelas.moveToNext());
      tabelas.close();

      for (String[] tabela : lista)
         bd.delete("change", "(table_name = ?) and (type_operation <> 'D') and not exists (select 1 from " + tabela[0]
               + " where " + tabela[0] + "." + tabela[1] + " = change.pk_value)", new String[]{tabela[0]});
   }

   /** The local row as a JSON object, with the key column _id named ID; null when the row is gone. */
   protected TJSONObject CursorToJSonObject(String pTabela, String pPkNome, String pPkValor)
   {
      Cursor cursor = bd.select("select * from " + pTabela + " where " + pPkNome + " = ?", new String[]{pPkValor});
      if (cursor == null)
         return null;

      TJSONObject result = new TJSONObject();
      for (int i = 0; i < cursor.getColumnCount(); i++)
      {
         String nome = cursor.getColumnName(i).equalsIgnoreCase("_id") ? "ID" : cursor.getColumnName(i).toUpperCase();
         switch (cursor.getType(i))
         {
            case Cursor.FIELD_TYPE_NULL:
               result.addPairs(nome, new TJSONNull());
               break;
            case Cursor.FIELD_TYPE_INTEGER:
               result.addPairs(nome, new TJSONNumber(cursor.getLong(i)));
               break;
            case Cursor.FIELD_TYPE_FLOAT:
               result.addPairs(nome, new TJSONNumber(cursor.getDouble(i)));
               break;
            default:
               result.addPairs(nome, new TJSONString(cursor.getString(i)));
         }
      }
      cursor.close();
      return result;
   }

   /**
    * The server stored the new row under its own key: the local row takes that key (its children
    * follow by cascade), pending changes of the row follow it, and the insert's change row goes.
    */
   protected void EnvioInsertSucefull(int pChangeID, String pTabela, String pPkNome, int pOldID, int pNewID) throws Exception
   {
      Boolean replicacao = bd.getReplicacao();
      bd.StartTransaction();
      try
      {
         bd.setReplicacao(false);
         if (pOldID != pNewID)
         {
            ContentValues chave = new ContentValues();
            chave.put(pPkNome, pNewID);
            if (bd.update(pTabela, chave, pPkNome + " = ?", new String[]{String.valueOf(pOldID)}) == bd.getCodigoErro())
               throw new DBXException(bd.getUltimoErro().Menssage);

            ContentValues valor = new ContentValues();
            valor.put("pk_value", String.valueOf(pNewID));
            bd.update("change", valor, "table_name = ? and pk_value = ?", new String[]{pTabela, String.valueOf(pOldID)});
            ContentValues mestre = new ContentValues();
            mestre.put("pk_master_value", String.valueOf(pNewID));
            bd.update("change", mestre, "pk_master_value = ?", new String[]{String.valueOf(pOldID)});
         }
         EnvioDeleteOrUpdateSucefull(pChangeID);
         bd.CommitTransaction();
      }
      catch (Exception e)
      {
         bd.RollbackTransaction();
         throw e;
      }
      finally
      {
         bd.setReplicacao(replicacao);
      }
   }

   /** The server has the change: its change row goes. */
   protected void EnvioDeleteOrUpdateSucefull(int pChangeID)
   {
      bd.delete("change", "_id = ?", new String[]{String.valueOf(pChangeID)});
   }

   // ===============================================
   // ==== Receber
   // ===============================================

   protected DSProxy.TfOtr_ServerMethodsUnit.GetRegistrosReturns GetRegistros(String pTabela, String pChave, String pValor) throws DBXException
   {
      String chave = pChave.equalsIgnoreCase("_id") ? "ID" : pChave;
      return RestMethods.GetRegistros("select * from " + pTabela + " where " + chave + " = '" + pValor.replace("'", "''") + "'");
   }

   /** The server's rows of the table whose column has the value. */
   protected TJSONArray ReceberGetItens(String pTabela, String pChave, String pValor) throws DBXException
   {
      DSProxy.TfOtr_ServerMethodsUnit.GetRegistrosReturns retorno = GetRegistros(pTabela, pChave, pValor);
      if (!retorno.returnValue)
         throw new DBXException(retorno.pErros);
      return retorno.pResult == null ? new TJSONArray() : retorno.pResult;
   }

   /** The server's row of the table with that key. */
   protected TJSONObject ReceberGetItem(String pTabela, String pChave, String pValor) throws DBXException
   {
      TJSONArray itens = ReceberGetItens(pTabela, pChave, pValor);
      if (itens.size() == 0)
         throw new DBXException(pTabela + " " + pValor + " não encontrado no servidor");
      return itens.getAsJsonObject(0);
   }

   /** Inserts (or replaces) the server's row in the local table, with no change row. */
   protected void ReceberInsertItem(String pTabela, TJSONObject pRegistro, String pChave, String pValor) throws DBXException
   {
      if (bd.insertReplaceCargaInicial(pTabela, toContentValues(bd, pTabela, pRegistro)) == bd.getCodigoErro())
         throw new DBXException(pTabela + " " + pValor + ": " + bd.getUltimoErro().Menssage);
   }

   /** Updates the local row with the server's values, with no change row. */
   protected void ReceberUpdateItem(String pTabela, TJSONObject pRegistro, String pChave, String pValor) throws DBXException
   {
      Boolean replicacao = bd.getReplicacao();
      bd.setReplicacao(false);
      try
      {
         if (bd.update(pTabela, toContentValues(bd, pTabela, pRegistro), pChave + " = ?", new String[]{pValor}) == bd.getCodigoErro())
            throw new DBXException(pTabela + " " + pValor + ": " + bd.getUltimoErro().Menssage);
      }
      finally
      {
         bd.setReplicacao(replicacao);
      }
   }

   /** The server's values for the local table's columns (ID is _id); other names are left out. */
   public static ContentValues toContentValues(BaseDados bd, String pTabela, TJSONObject pRegistro)
   {
      ArrayList<String> colunas = bd.fieldNames(pTabela);
      ContentValues values = new ContentValues();
      for (TJSONPair campo : pRegistro.values())
      {
         String nome = campo.name.equalsIgnoreCase("id") ? "_id" : campo.name.toLowerCase();
         if (!colunas.contains(nome))
            continue;
         if (campo.value instanceof TJSONNull)
            values.putNull(nome);
         else if (campo.value instanceof TJSONNumber)
         {
            double numero = ((TJSONNumber) campo.value).getValue();
            if (numero == Math.rint(numero))
               values.put(nome, (long) numero);
            else
               values.put(nome, numero);
         }
         else if (campo.value instanceof TJSONString)
            values.put(nome, ((TJSONString) campo.value).getValue());
         else
            values.put(nome, campo.value.toString());
      }
      return values;
   }
}
