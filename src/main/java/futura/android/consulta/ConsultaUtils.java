package futura.android.consulta;

import com.embarcadero.javaandroid.JSONValueType;
import com.embarcadero.javaandroid.TJSONObject;
import com.embarcadero.javaandroid.TJSONPair;

/**
 * Helpers to read the server's query rows.
 */
public class ConsultaUtils
{
   /** The enum constant whose ordinal the column holds; null when the column is null or absent. */
   public static <E extends Enum<E>> E getEnumFromJson(TJSONObject pJson, String pCampo, Class<E> pTipo)
   {
      TJSONPair campo = pJson.get(pCampo);
      if (campo == null || campo.value.getJsonValueType() != JSONValueType.JSONNumber)
         return null;
      return pTipo.getEnumConstants()[pJson.getInt(pCampo)];
   }
}
