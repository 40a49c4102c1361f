package melbeTec.replicador.consulta;

import android.app.Activity;

import futura.android.replicador.br.base.ReplicadorBaseCmd;

import melbeTec.replicador.core.ControleReplicacaoCnsFmt;
import melbeTec.replicador.core.ReplicadorSincronoRunnable;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A list query run on the server: its SELECT plus the filter, grouping and order its subclass
 * gives, through the formatted-query controller; the rows come back as column -> text.
 */
public abstract class BaseConsultaServidor
{
   protected final ControleReplicacaoCnsFmt mConsulta = new ControleReplicacaoCnsFmt();
   private Activity mActivity;

   protected abstract String getSQL();

   protected abstract String getFiltro();

   /** No order unless the query gives one; the same for grouping and having. */
   protected String getOrdem()
   {
      return null;
   }

   protected String getGroupBy()
   {
      return null;
   }

   protected String getHaving()
   {
      return null;
   }

   public abstract void limparFiltro();

   protected void addCampo(String pCampo, ReplicadorBaseCmd.FormatTipo pTipo)
   {
      mConsulta.addCampo(pCampo, pTipo);
   }

   public void setActivity(Activity pActivity)
   {
      mActivity = pActivity;
   }

   public void setOnFinalizada(ReplicadorSincronoRunnable.ReplicacaoFinalizada pOnFinalizada)
   {
      mConsulta.setOnFinalizada(pOnFinalizada);
   }

   public ArrayList<HashMap<String, String>> getResultado()
   {
      return mConsulta.getResultado();
   }

   /** Runs the query (with a progress dialog when an activity was given). */
   public void consultar()
   {
      StringBuilder sql = new StringBuilder(getSQL());
      if (!vazio(getFiltro()))
         sql.append(" WHERE ").append(getFiltro());
      if (!vazio(getGroupBy()))
         sql.append(" GROUP BY ").append(getGroupBy());
      if (!vazio(getHaving()))
         sql.append(" HAVING ").append(getHaving());
      if (!vazio(getOrdem()))
         sql.append(" ORDER BY ").append(getOrdem());
      mConsulta.setSQL(sql.toString());
      if (mActivity != null)
         mConsulta.execute(mActivity);
      else
         mConsulta.execute();
   }

   private static boolean vazio(String texto)
   {
      return texto == null || texto.trim().isEmpty();
   }
}
