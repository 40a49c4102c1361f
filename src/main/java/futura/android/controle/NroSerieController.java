package futura.android.controle;

/**
 * Controle de acesso por numero de serie.
 */
public class NroSerieController
{
   /** The kind of device access an app registers. */
   public enum CadastroControleAcessoTipo
   {
      REP_MOBILE
   }
}
