package melbeTec.bd.pedido;

import android.app.Activity;

import br.com.futura.genericmodel.R;

import futura.android.basedados.br.BaseDados;
import futura.android.replicador.br.controle.ReplicadorLogEnvio;
import futura.android.util.br.FuncoesUteis;

import melbeTec.model.geral.Caixa;
import melbeTec.model.pedido.CaixaItem;
import melbeTec.replicador.controle.ControleReplicacaoEnvioRegistro;
import melbeTec.replicador.core.ReplicadorSincronoRunnable;

import java.util.ArrayList;
import java.util.function.Consumer;

/**
 * Gravacao do caixa com os seus lancamentos novos, numa transacao, e o seu envio ao servidor.
 */
public class CaixaDB
{
   /** The outcome of a register's send: sent (and whether to print it), refused, or no server. */
   public interface EnvioListener
   {
      void onSucesso(boolean pImprimir);

      void onErro(Exception pException);

      void onErroConexao();
   }

   public static void save(Caixa caixa) throws Exception
   {
      BaseDados bd = BaseDados.getInstance();
      bd.StartTransaction();
      try
      {
         caixa.Save();
         for (CaixaItem item : caixa.getCaixaItens())
         {
            item.setCaixaInteger(caixa.getId());
            item.Save();
         }
         caixa.getCaixaItens().clear();
         bd.CommitTransaction();
      }
      catch (Exception e)
      {
         bd.RollbackTransaction();
         throw e;
      }
   }

   /**
    * Sends the register's pending changes (offline, a connection error at once); once sent,
    * pEnviado sees what went and the user is asked (pPergunta) whether to print.
    */
   public static void enviar(final Activity pActivity, int pCaixaId, final int pPergunta, final Consumer<ArrayList<ReplicadorLogEnvio>> pEnviado,
         final EnvioListener pListener)
   {
      if (!FuncoesUteis.isConnectedToNetWork(pActivity))
      {
         pListener.onErroConexao();
         return;
      }
      final ControleReplicacaoEnvioRegistro envio = new ControleReplicacaoEnvioRegistro();
      envio.buscaCaixa(pCaixaId);
      envio.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizadaExtended()
      {
         @Override
         public void OnSucesso()
         {
            pEnviado.accept(envio.getResultado());
            FuncoesUteis.Confirmacao(R.string.imprimir, pPergunta, pActivity,
                  (dialog, which) -> pListener.onSucesso(true), (dialog, which) -> pListener.onSucesso(false));
         }

         @Override
         public void OnErro(String pMensagem)
         {
            pListener.onErro(new Exception(pMensagem));
         }

         @Override
         public void OnErroConexao()
         {
            pListener.onErroConexao();
         }
      });
      envio.execute(pActivity);
   }
}
