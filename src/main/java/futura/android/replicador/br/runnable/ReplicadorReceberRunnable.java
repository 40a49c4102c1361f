package futura.android.replicador.br.runnable;

import android.os.Handler;

import futura.android.replicador.br.base.ReplicadorReceber;

/**
 * The receive, run by the replication service on its own thread.
 */
public class ReplicadorReceberRunnable extends ReplicadorReceber
{
   public ReplicadorReceberRunnable(Handler handler)
   {
      super(handler);
   }
}
