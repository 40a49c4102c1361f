// Replacement for Embarcadero's DataSnap client library: a JSON array; parsing and printing are
// handed to org.json.
package com.embarcadero.javaandroid;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

public class TJSONArray extends TJSONValue
{
   private final List<TJSONValue> elements = new ArrayList<>();

   public static TJSONArray Parse(String text)
   {
      Object json = parse(text);
      if (!(json instanceof JSONArray))
         throw new IllegalArgumentException("JSON array expected: " + text);
      return from((JSONArray) json);
   }

   static TJSONArray from(JSONArray json)
   {
      TJSONArray result = new TJSONArray();
      for (int i = 0; i < json.length(); i++)
         result.add(fromJSON(json.opt(i)));
      return result;
   }

   public TJSONArray add(TJSONValue value)
   {
      elements.add(value);
      return this;
   }

   public TJSONValue get(int index)
   {
      return elements.get(index);
   }

   public TJSONObject getAsJsonObject(int index)
   {
      return (TJSONObject) elements.get(index);
   }

   public TJSONObject getJSONObject(int index)
   {
      return getAsJsonObject(index);
   }

   public String getString(int index)
   {
      return ((TJSONString) elements.get(index)).getValue();
   }

   public int size()
   {
      return elements.size();
   }

   @Override
   public JSONValueType getJsonValueType()
   {
      return JSONValueType.JSONArray;
   }

   @Override
   protected Object asJSON()
   {
      JSONArray json = new JSONArray();
      for (TJSONValue value : elements)
         json.put(value == null ? org.json.JSONObject.NULL : value.asJSON());
      return json;
   }
}
