package melbeTec.model.geral;

import br.com.futura.genericmodel.R;

/**
 * Tipos dos parametros do sistema.
 */
public class ParametrosTipos
{
   /** Tema visual das aplicacoes. */
   public enum TemaTipo
   {
      FUTURA_BLUE(R.style.TemaFuturaBlue);

      private final int mResId;

      TemaTipo(int resId)
      {
         mResId = resId;
      }

      public int getResId()
      {
         return mResId;
      }
   }
}
