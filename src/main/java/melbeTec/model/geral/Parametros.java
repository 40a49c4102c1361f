package melbeTec.model.geral;

/**
 * Os parametros do sistema, lidos uma vez e compartilhados.
 */
public class Parametros
{
   private static final Parametros sInstance = new Parametros();

   private ParametrosTipos.TipoLeitorCodigoBarras mTipoLeitorCodigoBarras = ParametrosTipos.TipoLeitorCodigoBarras.GOOGLE;

   public static Parametros getInstace()
   {
      return sInstance;
   }

   public ParametrosTipos.TipoLeitorCodigoBarras getTipoLeitorCodigoBarras()
   {
      return mTipoLeitorCodigoBarras;
   }
}
