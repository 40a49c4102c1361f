package futura.android.basedados.br.exception;

import futura.android.application.br.ExceptionRes;

/**
 * Erro de regra de negocio com a mensagem de um recurso de texto.
 */
public class FuturaException extends ExceptionRes
{
   public FuturaException(int resId, Object... args)
   {
      super(resId, args);
   }
}
