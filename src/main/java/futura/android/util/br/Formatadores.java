package futura.android.util.br;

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

   /** Removes a document or phone mask: the separators . - / ( ) and spaces. */
   public String removeMascara(String texto)
   {
      return texto.replaceAll("[.\\-/() ]", "");
   }
}
