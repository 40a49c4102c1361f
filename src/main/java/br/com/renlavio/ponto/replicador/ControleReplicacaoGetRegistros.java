/*
 * One server query. The caller sets the SELECT text, the runnable's GET_REGISTROS branch passes it
 * to GetRegistros, and the returned rows are stored here for the caller to read after OnSucesso.
 */
package br.com.renlavio.ponto.replicador;

import br.com.renlavio.ponto.R;
import br.com.renlavio.ponto.replicador.core.ControleReplicacao;
import br.com.renlavio.ponto.replicador.core.ReplicadorSincronoRunnable;

import com.embarcadero.javaandroid.DSProxy;

import futura.android.util.br.FuncoesUteis;

/**
 * Runs a SELECT on the server; getRegistros answers its rows.
 */
public class ControleReplicacaoGetRegistros extends ControleReplicacao
{
   /**
    * Passed to the server exactly as set.
    */
   private String SQL;
   /**
    * Filled on the worker thread; read it in the completion callback.
    */
   private DSProxy.TfOtr_ServerMethodsUnit.GetRegistrosReturns Registros;

   public ControleReplicacaoGetRegistros()
   {
      super();
      setMensagem(FuncoesUteis.getString(R.string.consultando));
      setTipo(ReplicadorSincronoRunnable.OperacaoTipo.GET_REGISTROS);
   }

   public String getSQL()
   {
      return SQL;
   }

   public void setSQL(String SQL)
   {
      this.SQL = SQL;
   }

   public DSProxy.TfOtr_ServerMethodsUnit.GetRegistrosReturns getRegistros()
   {
      return Registros;
   }

   public void setRegistros(DSProxy.TfOtr_ServerMethodsUnit.GetRegistrosReturns registros)
   {
      Registros = registros;
   }
}
