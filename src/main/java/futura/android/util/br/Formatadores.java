package futura.android.util.br;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formatacao e limpeza de textos.
 */
public class Formatadores
{
   private static final Formatadores sInstance = new Formatadores();

   public static Formatadores getInstance()
   {
      return sInstance;
   }

   /** dd/MM/yyyy HH:mm:ss */
   public SimpleDateFormat formatadorDataHora()
   {
      return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
   }

   /** dd/MM/yyyy */
   public String formataData(Date data)
   {
      return new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(data);
   }

   /** Removes a document or phone mask: the separators . - / ( ) and spaces. */
   public String removeMascara(String texto)
   {
      return texto.replaceAll("[.\\-/() ]", "");
   }

   /** Valor com duas casas, no formato do aparelho: 1.234,50. */
   public String formataMoeda(float valor)
   {
      return formataMoeda(valor, "#,##0.00");
   }

   public String formataMoeda(Float valor, String mascara)
   {
      return new DecimalFormat(mascara, FuncoesUteis.getDecimalFormatSymbols()).format(valor);
   }

   /** Le um numero escrito com virgula ou ponto decimal: "12,5" e "12.5" dao 12.5. */
   public float FloatValueOf(String texto)
   {
      return Float.parseFloat(texto.trim().replace(',', '.'));
   }

   /** A date as the ORM stores it in SQLite (yyyy\MM\dd), to compare with stored dates and times. */
   public String formataDataSqlite(Date data)
   {
      return new SimpleDateFormat("yyyy\\MM\\dd").format(data);
   }

   /** A date (and time) stored as yyyy\MM\dd [HH:mm:ss] rewritten as MM/dd/yyyy HH:mm:ss, the form Date.parse reads. */
   public String formataDataSqliteStringToDate(String data) throws java.text.ParseException
   {
      String formato = data.trim().length() > 10 ? "yyyy\\MM\\dd HH:mm:ss" : "yyyy\\MM\\dd";
      return new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(new SimpleDateFormat(formato).parse(data.trim()));
   }
}
