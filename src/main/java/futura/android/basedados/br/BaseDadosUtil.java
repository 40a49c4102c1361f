package futura.android.basedados.br;

/**
 * Montagem de clausulas WHERE: cada funcao junta uma condicao ao filtro que ja existe, com "and".
 */
public class BaseDadosUtil
{
   public enum FiltroIntegerTipo
   {
      IGUAL("="), MAIOR(">"), MENOR("<");

      private final String mOperador;

      FiltroIntegerTipo(String operador)
      {
         mOperador = operador;
      }
   }

   public enum FiltroDataTipo
   {
      IGUAL("="), MENOR("<"), MENOR_OU_IGUAL("<="), MAIOR(">"), MAIOR_OU_IGUAL(">=");

      private final String mOperador;

      FiltroDataTipo(String operador)
      {
         mOperador = operador;
      }
   }

   public enum FiltroStringTipo
   {
      IGUAL
   }

   /** The condition joined to the existing filter with "and" (an empty filter gives the condition alone). */
   public static String SetFiltro(String pCondicao, String pFiltro)
   {
      if (pFiltro == null || pFiltro.trim().isEmpty())
         return pCondicao;
      return pFiltro + " and " + pCondicao;
   }

   public static String SetFiltroInteger(String pCampo, String pFiltro, int pValor, FiltroIntegerTipo pTipo)
   {
      return SetFiltro("(" + pCampo + " " + pTipo.mOperador + " " + pValor + ")", pFiltro);
   }

   public static String SetFiltroString(String pCampo, String pFiltro, String pValor, FiltroStringTipo pTipo)
   {
      return SetFiltro("(" + pCampo + " = '" + pValor.replace("'", "''") + "')", pFiltro);
   }

   /** The field compared with the date as the ORM stores dates (yyyy\MM\dd). */
   public static String SetFiltroData(String pCampo, String pFiltro, java.util.Date pData, FiltroDataTipo pTipo)
   {
      return SetFiltro("(" + pCampo + " " + pTipo.mOperador + " '" + futura.android.util.br.Formatadores.getInstance().formataDataSqlite(pData) + "')", pFiltro);
   }
}
