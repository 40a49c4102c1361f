package futura.android.util.br;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * The login password hashes: OLD is FuncoesUteis.Criptografar (MD5), NEW the SHA-256 of the
 * user's salt followed by the password, both in upper-case hex.
 */
public class Criptografia
{
   public enum TipoCriptografiaLogin
   {
      OLD, NEW
   }

   public static String criptografarSenha(String senha, String salt) throws Exception
   {
      return hex(MessageDigest.getInstance("SHA-256").digest((salt + senha).getBytes(StandardCharsets.UTF_8)));
   }

   static String hex(byte[] bytes)
   {
      StringBuilder texto = new StringBuilder();
      for (byte b : bytes)
         texto.append(String.format("%02X", b));
      return texto.toString();
   }
}
