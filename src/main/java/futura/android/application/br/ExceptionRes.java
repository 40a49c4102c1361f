package futura.android.application.br;

/**
 * Exception whose message is a string resource, formatted with the given arguments.
 */
public class ExceptionRes extends Exception
{
   public ExceptionRes(int resId, Object... args)
   {
      super(ApplicationContext.get().getString(resId, args));
   }
}
