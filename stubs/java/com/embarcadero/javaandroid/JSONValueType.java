// Replacement for Embarcadero's DataSnap client library (not served by any registry): the JSON
// value kinds, called members only.
package com.embarcadero.javaandroid;

public enum JSONValueType
{
   JSONObject, JSONArray, JSONString, JSONNumber, JSONTrue, JSONFalse, JSONNull
}
