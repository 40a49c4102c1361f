/*
 * Carries one punch-code change to the server. The caller sets the employee id and the new code.
 * The runnable's ALTERAR_SENHA_FUNCIONARIO branch passes both to AlterarSenhaMobileBatida and
 * stores the server's reply with setRegistros, to be read once OnSucesso fires. The progress
 * dialog shows the message set here.
 */
package br.com.renlavio.ponto.replicador;

import br.com.renlavio.ponto.R;
import br.com.renlavio.ponto.replicador.core.ControleReplicacao;
import br.com.renlavio.ponto.replicador.core.ReplicadorSincronoRunnable;

import com.embarcadero.javaandroid.DSProxyPonto;

import futura.android.util.br.FuncoesUteis;

/**
 * Sets the employee's punch code on the server (AlterarSenhaMobileBatida).
 */
public class ControleReplicacaoAlterarSenhaFuncionario extends ControleReplicacao
{
   private String FuncionarioId;
   /**
    * The new punch code, sent as the second argument of AlterarSenhaMobileBatida.
    */
   private String CodigoBatida;
   /**
    * Written by the worker thread during the run; it is meaningful only after the completion
    * callback.
    */
   private DSProxyPonto.TfOtr_ServerMethodsPonto.AlterarSenhaMobileBatidaReturns Registros;

   public ControleReplicacaoAlterarSenhaFuncionario()
   {
      super();
      setMensagem(FuncoesUteis.getString(R.string.alterando_codigo_batida));
      // This type makes Execute cast to this class, so it must not be changed on its own.
      setTipo(ReplicadorSincronoRunnable.OperacaoTipo.ALTERAR_SENHA_FUNCIONARIO);
   }

   public String getFuncionarioId()
   {
      return FuncionarioId;
   }

   public void setFuncionarioId(String funcionarioId)
   {
      FuncionarioId = funcionarioId;
   }

   public String getCodigoBatida()
   {
      return CodigoBatida;
   }

   public void setCodigoBatida(String codigoBatida)
   {
      CodigoBatida = codigoBatida;
   }

   public DSProxyPonto.TfOtr_ServerMethodsPonto.AlterarSenhaMobileBatidaReturns getRegistros()
   {
      return Registros;
   }

   public void setRegistros(DSProxyPonto.TfOtr_ServerMethodsPonto.AlterarSenhaMobileBatidaReturns registros)
   {
      Registros = registros;
   }
}
