// Replacement for Embarcadero's DataSnap client library: the connection settings, and the call of
// one server method as plain JSON over HTTP. POST <protocol>://<host>:<port>/datasnap/rest/<class>/<method>
// with the parameters as a JSON array and the user and password as Basic authentication; the
// server answers {"result": {...}} or, for an error, {"error": "..."}. The stand-in server in
// stubs/server answers this form.
package com.embarcadero.javaandroid;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class DSRESTConnection
{
   private String host;
   private int port;
   private String userName;
   private String password;
   private int connectionTimeout;
   private int communicationTimeout;
   private String protocol = "http";

   public void setHost(String host)
   {
      this.host = host;
   }

   public void setPort(int port)
   {
      this.port = port;
   }

   public void setUserName(String userName)
   {
      this.userName = userName;
   }

   public void setPassword(String password)
   {
      this.password = password;
   }

   public void setConnectionTimeout(int connectionTimeout)
   {
      this.connectionTimeout = connectionTimeout;
   }

   public void setCommunicationTimeout(int communicationTimeout)
   {
      this.communicationTimeout = communicationTimeout;
   }

   public void setProtocol(String protocol)
   {
      this.protocol = protocol;
   }

   /** Each call is its own HTTP request, so there is no session to close. */
   public void CloseSession()
   {
   }

   /** Calls the server method and answers its result object. */
   TJSONObject execute(String className, String method, TJSONValue... params) throws DBXException
   {
      TJSONArray body = new TJSONArray();
      for (TJSONValue param : params)
         body.add(param);

      HttpURLConnection http = null;
      try
      {
         http = (HttpURLConnection) new URL(protocol + "://" + host + ":" + port + "/datasnap/rest/" + className + "/" + method).openConnection();
         http.setConnectTimeout(connectionTimeout);
         http.setReadTimeout(communicationTimeout);
         http.setRequestMethod("POST");
         http.setDoOutput(true);
         http.setRequestProperty("Content-Type", "application/json; charset=utf-8");
         http.setRequestProperty("Authorization", "Basic " + java.util.Base64.getEncoder()
               .encodeToString((userName + ":" + password).getBytes(StandardCharsets.UTF_8)));
         try (OutputStream out = http.getOutputStream())
         {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
         }

         int status = http.getResponseCode();
         InputStream in = status < 400 ? http.getInputStream() : http.getErrorStream();
         ByteArrayOutputStream text = new ByteArrayOutputStream();
         if (in != null)
            try (InputStream stream = in)
            {
               stream.transferTo(text);
            }
         String answer = text.toString("UTF-8");

         TJSONObject reply = answer.isEmpty() ? new TJSONObject() : TJSONObject.Parse(answer);
         if (reply.get("error") != null)
            throw new DBXException(reply.getString("error"));
         if (status >= 400 || reply.get("result") == null)
            throw new DBXException("HTTP " + status + " " + method);
         return reply.getJSONObject("result");
      }
      catch (DBXException e)
      {
         throw e;
      }
      catch (Exception e)
      {
         throw new DBXException(e.getClass().getSimpleName() + ": " + e.getMessage());
      }
      finally
      {
         if (http != null)
            http.disconnect();
      }
   }
}
