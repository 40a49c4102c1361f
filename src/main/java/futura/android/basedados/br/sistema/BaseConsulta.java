package futura.android.basedados.br.sistema;

import android.database.Cursor;

import futura.android.basedados.br.BaseDados;

/**
 * A list query: its SELECT plus the filter, grouping and order its subclass gives.
 */
public abstract class BaseConsulta
{
   protected abstract String getSQL();

   protected abstract String getFiltro();

   protected abstract String getOrdem();

   protected abstract String getGroupBy();

   protected abstract String getHaving();

   public abstract void limpaFiltro();

   /** The rows of the query, or null when there are none. */
   public Cursor Consulta() throws Exception
   {
      StringBuilder sql = new StringBuilder(getSQL());
      if (!vazio(getFiltro()))
         sql.append(sql.toString().toLowerCase().contains(" where ") ? " and " : " where ").append(getFiltro());
      if (!vazio(getGroupBy()))
         sql.append(" group by ").append(getGroupBy());
      if (!vazio(getHaving()))
         sql.append(" having ").append(getHaving());
      if (!vazio(getOrdem()))
         sql.append(" order by ").append(getOrdem());
      return BaseDados.getInstance().select(sql.toString(), null);
   }

   private static boolean vazio(String texto)
   {
      return texto == null || texto.trim().isEmpty();
   }
}
