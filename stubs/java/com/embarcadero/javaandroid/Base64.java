// Replacement for Embarcadero's DataSnap client library: Base64 of a text's UTF-8 bytes.
package com.embarcadero.javaandroid;

import java.nio.charset.StandardCharsets;

public class Base64
{
   public static String encode(String text)
   {
      return java.util.Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
   }
}
