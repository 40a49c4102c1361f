// Replacement for Embarcadero's DataSnap client library: a JSON string.
package com.embarcadero.javaandroid;

public class TJSONString extends TJSONValue
{
   private final String value;

   public TJSONString(String value)
   {
      this.value = value;
   }

   public String getValue()
   {
      return value;
   }

   @Override
   public JSONValueType getJsonValueType()
   {
      return value == null ? JSONValueType.JSONNull : JSONValueType.JSONString;
   }

   /** The text itself (the JSON form is what the containers print). */
   @Override
   public String toString()
   {
      return value;
   }

   @Override
   protected Object asJSON()
   {
      return value == null ? org.json.JSONObject.NULL : value;
   }
}
