package futura.android.util.br.validador;

/**
 * CNPJ check digits (modulo 11).
 */
public class CNPJValidator
{
   private static final CNPJValidator sInstance = new CNPJValidator();

   public static CNPJValidator getInstance()
   {
      return sInstance;
   }

   /** True for 14 digits, not all the same, whose last two are the check digits of the first twelve. */
   public boolean validaCnpj(String cnpj)
   {
      if (cnpj == null || !cnpj.matches("\\d{14}") || cnpj.matches("(\\d)\\1{13}"))
         return false;

      return digito(cnpj, 12) == cnpj.charAt(12) - '0' && digito(cnpj, 13) == cnpj.charAt(13) - '0';
   }

   /** The check digit of the first n digits, weighted 2 to 9 from the right, cycling. */
   private static int digito(String cnpj, int n)
   {
      int soma = 0;
      int peso = 2;
      for (int i = n - 1; i >= 0; i--)
      {
         soma += (cnpj.charAt(i) - '0') * peso;
         peso = peso == 9 ? 2 : peso + 1;
      }
      int resto = soma % 11;
      return resto < 2 ? 0 : 11 - resto;
   }
}
