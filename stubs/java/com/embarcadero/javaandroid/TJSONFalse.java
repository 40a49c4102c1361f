// Replacement for Embarcadero's DataSnap client library: JSON false.
package com.embarcadero.javaandroid;

public class TJSONFalse extends TJSONValue
{
   @Override
   public JSONValueType getJsonValueType()
   {
      return JSONValueType.JSONFalse;
   }

   @Override
   protected Object asJSON()
   {
      return Boolean.FALSE;
   }
}
