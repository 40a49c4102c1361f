/*
 * On creation it shows the pending count, starts a send, and on success or error alike finishes
 * with RESULT_OK. The result carries a boolean extra from a fresh recount, so the caller acts on
 * what is still pending, not on whether the send succeeded.
 */
package br.com.renlavio.ponto.View;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.renlavio.ponto.R;
import br.com.renlavio.ponto.replicador.core.ControleReplicacaoEnvioRegistro;
import br.com.renlavio.ponto.replicador.core.ReplicadorSincronoRunnable;

import futura.android.basedados.br.BaseDados;
import futura.android.util.br.FuncoesUteis;

/**
 * While punches are locked for pending records: sends the pending change rows to the server and
 * answers, as trava_ponto_registros_pendentes, whether any is still pending.
 */
public class EnviarRegistrosPendentesActivity extends AppCompatActivity
{
   /**
    * Key of the boolean extra the caller reads from the result.
    */
   public static final String TRAVA_PONTO_REGISTROS_PENDENTES = "trava_ponto_registros_pendentes";

   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_enviar_registros_pendentes);
      mostrarPendentes();

      final ControleReplicacaoEnvioRegistro envio = new ControleReplicacaoEnvioRegistro();
      envio.BuscaRegistros();
      // The callback is registered before execute, so it is in place when the send completes.
      envio.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada()
      {
         @Override
         public void OnSucesso()
         {
            finalizar();
         }

         @Override
         public void OnErro(String pMensagem)
         {
            finalizar();
         }
      });
      envio.execute(this);
   }

   private int pendentes()
   {
      try
      {
         return BaseDados.getInstance().getRegistrosPendentes();
      }
      catch (Exception e)
      {
         // A failing count reads as 0, so finalizar then reports nothing pending.
         return 0;
      }
   }

   private void mostrarPendentes()
   {
      ((TextView) findViewById(R.id.EnviarRegistrosPendentes_Quantidade))
            .setText(FuncoesUteis.formatDoisPontos(R.string.registros_pendentes, String.valueOf(pendentes())));
   }

   private void finalizar()
   {
      Intent result = new Intent();
      // e.g. three records still pending puts true.
      result.putExtra(TRAVA_PONTO_REGISTROS_PENDENTES, pendentes() > 0);
      setResult(RESULT_OK, result);
      finish();
   }
}
