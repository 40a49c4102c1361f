// Replacement for Embarcadero's DataSnap client library: an error the server reported, or the
// call could not be made.
package com.embarcadero.javaandroid;

public class DBXException extends Exception
{
   public DBXException(String message)
   {
      super(message);
   }
}
