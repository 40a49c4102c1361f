package futura.android.util.br.validador;

/**
 * CPF check digits (modulo 11).
 */
public class CPFValidator
{
   private static final CPFValidator sInstance = new CPFValidator();

   public static CPFValidator getInstance()
   {
      return sInstance;
   }

   /** True for 11 digits, not all the same, whose last two are the check digits of the first nine. */
   public boolean validaCpf(String cpf)
   {
      if (cpf == null || !cpf.matches("\\d{11}") || cpf.matches("(\\d)\\1{10}"))
         return false;

      return digito(cpf, 9) == cpf.charAt(9) - '0' && digito(cpf, 10) == cpf.charAt(10) - '0';
   }

   /** The check digit of the first n digits, weighted n+1 down to 2. */
   private static int digito(String cpf, int n)
   {
      int soma = 0;
      for (int i = 0; i < n; i++)
         soma += (cpf.charAt(i) - '0') * (n + 1 - i);
      int resto = soma % 11;
      return resto < 2 ? 0 : 11 - resto;
   }
}
