// Replacement for Embarcadero's DataSnap client library: a JSON number.
package com.embarcadero.javaandroid;

public class TJSONNumber extends TJSONValue
{
   private final Double value;

   public TJSONNumber(double value)
   {
      this.value = value;
   }

   public Double getValue()
   {
      return value;
   }

   @Override
   public JSONValueType getJsonValueType()
   {
      return JSONValueType.JSONNumber;
   }

   @Override
   protected Object asJSON()
   {
      // whole numbers print without a fraction, as ids and counts are read back as integers
      if (value == Math.rint(value) && !Double.isInfinite(value) && Math.abs(value) < 1e15)
         return value.longValue();
      return value;
   }
}
