/*
 * Builds the export text of one REP's punches from repn_batida, left-joined to the employee table
 * for the PIS and name. The three public overloads differ only in the filters they pass to the
 * private exportar. exportar appends one SQL condition and one bound argument for each non-null
 * filter, so the "?" marks and the argument list stay in the same order. It then walks the cursor,
 * writing one line per row, with the stored date turned back into day/month/year.
 */
package br.com.renlavio.ponto.CadastrosDB;

import android.database.Cursor;

import br.com.renlavio.ponto.Cadastro.Repn;

import futura.android.basedados.br.BaseDados;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The REP's punches as export text: one line per punch, "NSR;date;time;PIS;employee", in date and
 * time order. Empty when there is none.
 */
public class RepnBatidaDB
{
   /**
    * Created eagerly once; the class keeps no state, so every caller shares this instance.
    */
   private static final RepnBatidaDB sInstance = new RepnBatidaDB();

   public static RepnBatidaDB getInstance()
   {
      return sInstance;
   }

   /** Every punch of the REP. */
   public String exportBatida(Repn pRepn) throws Exception
   {
      // Null dates and employee add no condition, so only the REP filters.
      return exportar(pRepn, null, null, null);
   }

   /** The REP's punches between the two days, inclusive. */
   public String exportBatida(Repn pRepn, Date pDataIni, Date pDataFim) throws Exception
   {
      // Either date may be null, which leaves that end of the range open.
      return exportar(pRepn, pDataIni, pDataFim, null);
   }

   /** One employee's punches on the REP between the two days. */
   public String exportBatida(Repn pRepn, Date pDataIni, Date pDataFim, Integer pFuncionario) throws Exception
   {
      return exportar(pRepn, pDataIni, pDataFim, pFuncionario);
   }

   private String exportar(Repn pRepn, Date pDataIni, Date pDataFim, Integer pFuncionario) throws Exception
   {
      // dates are stored as yyyy\MM\dd (BaseDados' ORM), so they compare as text
      SimpleDateFormat dataBase = new SimpleDateFormat("yyyy\\MM\\dd", Locale.US);
      // A left join keeps punches whose employee row is missing; their PIS and name come back null
      // and are written as empty fields.
      StringBuilder sql = new StringBuilder("select b.nsr_mobile, b.data, b.hora, f.pis, f.razao_social from repn_batida b "
            + "left join cadastro_funcionario_ponto f on f._id = b.fk_funcionario where b.fk_rep = ?");
      ArrayList<String> args = new ArrayList<>();
      // The REP id is always the first argument, matching the first "?" in the base query.
      args.add(String.valueOf(pRepn.getId()));
      if (pDataIni != null)
      {
         sql.append(" and b.data >= ?");
         // The bound value uses the same stored date form, so the text comparison keeps date
         // order; both bounds are inclusive.
         args.add(dataBase.format(pDataIni));
      }
      if (pDataFim != null)
      {
         sql.append(" and b.data <= ?");
         args.add(dataBase.format(pDataFim));
      }
      if (pFuncionario != null)
      {
         sql.append(" and b.fk_funcionario = ?");
         args.add(String.valueOf(pFuncionario));
      }
      // Stored dates and times sort as text in time order, so lines come out in the order the
      // punches happened.
      sql.append(" order by b.data, b.hora");

      StringBuilder texto = new StringBuilder();
      SimpleDateFormat dataTexto = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
      Cursor cursor = BaseDados.getInstance().select(sql.toString(), args.toArray(new String[0]));
      // A null cursor stands for no rows, giving an empty export; otherwise the loop reads the
      // first row before moving, so the cursor is taken to be on a row already.
      if (cursor == null)
         return "";
      do
      {
         // The stored date is parsed with the same pattern and written as dd/MM/yyyy, while the
         // time in column 2 is copied as stored.
         String data = cursor.getString(1);
         texto.append(cursor.getString(0)).append(';')
               .append(data == null ? "" : dataTexto.format(dataBase.parse(data))).append(';')
               .append(cursor.getString(2)).append(';')
               .append(cursor.getString(3) == null ? "" : cursor.getString(3)).append(';')
               .append(cursor.getString(4) == null ? "" : cursor.getString(4)).append("\r\n");
      }
      while (cursor.moveToNext());
      cursor.close();
      return texto.toString();
   }
}
