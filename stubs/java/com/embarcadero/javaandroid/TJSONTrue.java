// Replacement for Embarcadero's DataSnap client library: JSON true.
package com.embarcadero.javaandroid;

public class TJSONTrue extends TJSONValue
{
   @Override
   public JSONValueType getJsonValueType()
   {
      return JSONValueType.JSONTrue;
   }

   @Override
   protected Object asJSON()
   {
      return Boolean.TRUE;
   }
}
