// Replacement for Embarcadero's DataSnap client library: a JSON object whose members keep their
// order; parsing and printing are handed to org.json.
package com.embarcadero.javaandroid;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TJSONObject extends TJSONValue
{
   private final List<TJSONPair> pairs = new ArrayList<>();

   public static TJSONObject Parse(String text)
   {
      Object json = parse(text);
      if (!(json instanceof JSONObject))
         throw new IllegalArgumentException("JSON object expected: " + text);
      return from((JSONObject) json);
   }

   static TJSONObject from(JSONObject json)
   {
      TJSONObject result = new TJSONObject();
      Iterator<String> keys = json.keys();
      while (keys.hasNext())
      {
         String key = keys.next();
         result.addPairs(key, fromJSON(json.opt(key)));
      }
      return result;
   }

   public TJSONObject addPairs(String name, TJSONValue value)
   {
      pairs.add(new TJSONPair(name, value));
      return this;
   }

   public TJSONObject addPairs(String name, int value)
   {
      return addPairs(name, new TJSONNumber(value));
   }

   public List<TJSONPair> values()
   {
      return pairs;
   }

   /** The member of that name, case ignored as DataSnap field names come in upper case; null when absent. */
   public TJSONPair get(String name)
   {
      for (TJSONPair pair : pairs)
         if (pair.name.equalsIgnoreCase(name))
            return pair;
      return null;
   }

   public boolean has(String name)
   {
      return get(name) != null;
   }

   public String getString(String name)
   {
      TJSONValue value = get(name).value;
      return value instanceof TJSONString ? ((TJSONString) value).getValue() : value.toString();
   }

   public Integer getInt(String name)
   {
      TJSONValue value = get(name).value;
      return value instanceof TJSONNumber ? ((TJSONNumber) value).getValue().intValue() : Integer.valueOf(getString(name));
   }

   public Double getDouble(String name)
   {
      TJSONValue value = get(name).value;
      return value instanceof TJSONNumber ? ((TJSONNumber) value).getValue() : Double.valueOf(getString(name));
   }

   public Boolean getBoolean(String name)
   {
      return get(name).value.getJsonValueType() == JSONValueType.JSONTrue;
   }

   public TJSONObject getJSONObject(String name)
   {
      return (TJSONObject) get(name).value;
   }

   public TJSONArray getJSONArray(String name)
   {
      return (TJSONArray) get(name).value;
   }

   @Override
   public JSONValueType getJsonValueType()
   {
      return JSONValueType.JSONObject;
   }

   @Override
   protected Object asJSON()
   {
      JSONObject json = new JSONObject();
      try
      {
         for (TJSONPair pair : pairs)
            json.put(pair.name, pair.value == null ? JSONObject.NULL : pair.value.asJSON());
      }
      catch (org.json.JSONException e)
      {
         throw new IllegalStateException(e);
      }
      return json;
   }
}
