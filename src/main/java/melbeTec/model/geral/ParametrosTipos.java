package melbeTec.model.geral;

import br.com.futura.genericmodel.R;

/**
 * Tipos dos parametros do sistema.
 */
public class ParametrosTipos
{
   /** Leitor de codigo de barras da camera: o do Google (Mobile Vision) ou o ZXing. */
   public enum TipoLeitorCodigoBarras
   {
      GOOGLE, BARCODE
   }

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
