package futura.android.application.br;

/**
 * Exception whose message is a string resource, formatted with the given arguments (as it stands
 * when there are none, so that a "%" in it is kept).
 */
public class ExceptionRes extends Exception
{
   public ExceptionRes(int resId, Object... args)
   {
      super(args.length == 0 ? ApplicationContext.get().getString(resId) : ApplicationContext.get().getString(resId, args));
   }
}
