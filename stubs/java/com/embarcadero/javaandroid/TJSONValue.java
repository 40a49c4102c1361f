// Replacement for Embarcadero's DataSnap client library: a JSON value, parsed and printed by
// org.json.
package com.embarcadero.javaandroid;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public abstract class TJSONValue
{
   public abstract JSONValueType getJsonValueType();

   /** The org.json form of this value. */
   protected abstract Object asJSON();

   @Override
   public String toString()
   {
      Object json = asJSON();
      return json == JSONObject.NULL ? "null" : (json instanceof String ? JSONObject.quote((String) json) : json.toString());
   }

   static TJSONValue fromJSON(Object json)
   {
      if (json == null || json == JSONObject.NULL)
         return new TJSONNull();
      if (json instanceof JSONObject)
         return TJSONObject.from((JSONObject) json);
      if (json instanceof JSONArray)
         return TJSONArray.from((JSONArray) json);
      if (json instanceof Boolean)
         return ((Boolean) json) ? new TJSONTrue() : new TJSONFalse();
      if (json instanceof Number)
         return new TJSONNumber(((Number) json).doubleValue());
      return new TJSONString(json.toString());
   }

   static Object parse(String text)
   {
      try
      {
         return new JSONTokener(text).nextValue();
      }
      catch (JSONException e)
      {
         throw new IllegalArgumentException(e.getMessage(), e);
      }
   }
}
