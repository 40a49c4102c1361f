package futura.android.replicador.br.runnable;

import android.os.Handler;

import futura.android.replicador.br.base.ReplicadorEnvio;

/**
 * The send, run by the replication service on its own thread.
 */
public class ReplicadorEnvioRunnable extends ReplicadorEnvio
{
   public ReplicadorEnvioRunnable(Handler handler)
   {
      super(handler);
   }
}
