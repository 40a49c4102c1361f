// Replacement for Embarcadero's DataSnap client library: JSON null.
package com.embarcadero.javaandroid;

import org.json.JSONObject;

public class TJSONNull extends TJSONValue
{
   @Override
   public JSONValueType getJsonValueType()
   {
      return JSONValueType.JSONNull;
   }

   @Override
   protected Object asJSON()
   {
      return JSONObject.NULL;
   }
}
