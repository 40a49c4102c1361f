/*
 * Connects a controller to the server and reports the result. The constructor copies the
 * controller's config. Execute switches on the controller's type, casts the controller to its
 * class, calls the matching server method and stores the answer back on the controller. SetErro
 * keeps the last ERRO message. After the parent's run returns, run() posts one callback to the
 * main looper: OnSucesso when no error was kept, otherwise OnErro with that message.
 */
package br.com.renlavio.ponto.replicador.core;

import android.os.Handler;
import android.os.Looper;

import br.com.renlavio.ponto.replicador.ControleReplicacaoAlterarCodigoCartao;
import br.com.renlavio.ponto.replicador.ControleReplicacaoAlterarSenhaFuncionario;
import br.com.renlavio.ponto.replicador.ControleReplicacaoGetRegistros;
import br.com.renlavio.ponto.replicador.ControleReplicacaoTokenPonto;

import futura.android.replicador.br.controle.ReplicadorStatus;

/**
 * Runs the controller's operation against the server on a worker thread, then reports the outcome
 * on the UI thread: OnSucesso, or OnErro with the last error the run posted.
 */
public class ReplicadorSincronoRunnable extends ReplicadorSincrono
{
   /**
    * Each value maps to one controller class in Execute, which casts on it. A controller whose
    * type names another class fails the cast.
    */
   public enum OperacaoTipo
   {
      ENVIO_REGISTROS, CONSULTA_FORMATADA_JSON, GET_REGISTROS, TOKEN_PONTO, ALTERAR_SENHA_FUNCIONARIO,
      ALTERAR_CODIGO_CARTAO, ENVIAR_AFD, ENVIAR_MEUS_COMPROVANTES
   }

   public interface ReplicacaoFinalizada
   {
      void OnSucesso();

      void OnErro(String pMensagem);
   }

   private final ControleReplicacao mEnvio;
   private final ReplicacaoFinalizada mFinalizada;
   /**
    * Null means no ERRO status was posted during the run. volatile because it is written during
    * the run and read when run() ends.
    */
   private volatile String mErro = null;

   public ReplicadorSincronoRunnable(ControleReplicacao pEnvio, ReplicacaoFinalizada pFinalizada)
   {
      super(null);
      mEnvio = pEnvio;
      mFinalizada = pFinalizada;
      // A null config here makes Execute stop at its first check.
      setRestConfig(pEnvio.getConfig());
   }

   @Override
   protected void Execute()
   {
      // The missing config ends the run as an error before any server call.
      if (RestConfig == null)
      {
         SetErro(0, "Replicação não configurada", ReplicadorStatus.ReplicadorStatusTipos.ERRO);
         return;
      }
      switch (mEnvio.getTipo())
      {
         case ENVIO_REGISTROS:
            ControleReplicacaoEnvioRegistro registro = (ControleReplicacaoEnvioRegistro) mEnvio;
            EnviarRegistros(registro);
            // LogEnvio, which EnviarRegistros fills, is copied into a new list on the controller.
            registro.setResultado(LogEnvio);
            break;
         case CONSULTA_FORMATADA_JSON:
            ControleReplicacaoCnsFmt consulta = (ControleReplicacaoCnsFmt) mEnvio;
            // The controller supplies query, fields and types, and the formatted result is stored
            // back on it.
            consulta.setResultado(ConsultaFormatada(consulta.getSQL(), consulta.getCampos(), consulta.getTipos()));
            break;
         case GET_REGISTROS:
            ControleReplicacaoGetRegistros registros = (ControleReplicacaoGetRegistros) mEnvio;
            // The rows returned for the controller's SELECT replace its previous result.
            registros.setRegistros(GetRegistros(registros.getSQL()));
            break;
         case TOKEN_PONTO:
            ControleReplicacaoTokenPonto token = (ControleReplicacaoTokenPonto) mEnvio;
            token.setRegistros(ValidaTokenPonto(token.getToken()));
            break;
         case ALTERAR_SENHA_FUNCIONARIO:
            ControleReplicacaoAlterarSenhaFuncionario senha = (ControleReplicacaoAlterarSenhaFuncionario) mEnvio;
            // Employee id first, new code second, as the server method takes them.
            senha.setRegistros(AlterarSenhaMobileBatida(senha.getFuncionarioId(), senha.getCodigoBatida()));
            break;
         case ALTERAR_CODIGO_CARTAO:
            ControleReplicacaoAlterarCodigoCartao cartao = (ControleReplicacaoAlterarCodigoCartao) mEnvio;
            cartao.setRegistros(AlterarCodigoCartao(cartao.getFuncionarioId(), cartao.getCodigoBatida()));
            break;
         case ENVIAR_AFD:
            ControleReplicacaoEnviarAFD afd = (ControleReplicacaoEnviarAFD) mEnvio;
            // getDados runs here on the worker thread, so any database read it does happens during
            // the send.
            afd.setRegistros(EnviarAFD(afd.getDados()));
            break;
         case ENVIAR_MEUS_COMPROVANTES:
            ControleReplicacaoEnviarMeusComprovantes comprovantes = (ControleReplicacaoEnviarMeusComprovantes) mEnvio;
            comprovantes.setRegistros(EnviarMeusComprovantes(comprovantes.getDados()));
            break;
      }
   }

   @Override
   protected void SetErro(int pChaveID, String pMensagem, ReplicadorStatus.ReplicadorStatusTipos pStatus)
   {
      // Only ERRO is remembered, and a later error overwrites an earlier one, so OnErro reports
      // the last. Other statuses only reach the parent.
      if (pStatus == ReplicadorStatus.ReplicadorStatusTipos.ERRO)
         mErro = pMensagem;
      super.SetErro(pChaveID, pMensagem, pStatus);
   }

   @Override
   public void run()
   {
      super.run();
      // Captured once the parent's run has returned, so the posted callback sees the final value.
      final String erro = mErro;
      // Posting to the main looper lets callers touch views in their callbacks. Each run posts
      // exactly one callback.
      new Handler(Looper.getMainLooper()).post(new Runnable()
      {
         @Override
         public void run()
         {
            if (erro == null)
               mFinalizada.OnSucesso();
            else
               mFinalizada.OnErro(erro);
         }
      });
   }
}
