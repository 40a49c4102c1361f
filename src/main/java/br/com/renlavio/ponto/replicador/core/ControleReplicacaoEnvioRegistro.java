package br.com.renlavio.ponto.replicador.core;

import android.database.Cursor;

import br.com.renlavio.ponto.Application.FuturaMobilePontoApplication;
import br.com.renlavio.ponto.R;

import futura.android.application.br.MobileApp;
import futura.android.replicador.br.controle.ReplicadorLogEnvio;
import futura.android.util.br.FuncoesUteis;

import java.util.ArrayList;

/**
 * Sends pending change rows to the server: all of them, or those of one REP or one employee.
 * Uses the app's replication config.
 */
public class ControleReplicacaoEnvioRegistro extends ControleReplicacao
{
   private final ArrayList<Integer> Registros = new ArrayList<>();
   private final ArrayList<Integer> RegistrosRecalculo = new ArrayList<>();
   private ArrayList<ReplicadorLogEnvio> Resultado = new ArrayList<>();

   public ControleReplicacaoEnvioRegistro()
   {
      super();
      setMensagem(FuncoesUteis.getString(R.string.enviando_registros));
      setTipo(ReplicadorSincronoRunnable.OperacaoTipo.ENVIO_REGISTROS);
      setConfig(((FuturaMobilePontoApplication) MobileApp.getInstance()).getConfig());
   }

   /** Every pending change row. */
   public void BuscaRegistros()
   {
      buscar("select _id from change order by _id", null);
   }

   /** The pending change rows of the REP with this id. */
   public void BuscaREPN(int pId)
   {
      buscar("select _id from change where table_name = 'repn' and pk_value = ? order by _id", new String[]{String.valueOf(pId)});
   }

   /** The pending change rows of the employee with this id. */
   public void BuscaCadastroFuncionario(int pId)
   {
      buscar("select _id from change where table_name = 'cadastro_funcionario_ponto' and pk_value = ? order by _id", new String[]{String.valueOf(pId)});
   }

   private void buscar(String pSQL, String[] pParametros)
   {
      Cursor cursor = Bd.select(pSQL, pParametros);
      if (cursor == null)
         return;
      do
         if (!Registros.contains(cursor.getInt(0)))
            Registros.add(cursor.getInt(0));
      while (cursor.moveToNext());
      cursor.close();
   }

   public ArrayList<Integer> getRegistros()
   {
      return Registros;
   }

   public void clearRegistros()
   {
      Registros.clear();
   }

   /** Orders to recalculate on the server after the send. */
   public void clearRegistrosRecalculo()
   {
      RegistrosRecalculo.clear();
   }

   /** What the last send delivered. */
   public ArrayList<ReplicadorLogEnvio> getResultado()
   {
      return Resultado;
   }

   public void setResultado(ArrayList<ReplicadorLogEnvio> resultado)
   {
      Resultado = new ArrayList<>(resultado);
   }
}
