// Stand-in for the maker's DataSnap server (stubs/): sends its mails over SMTP (jakarta.mail) to
// the mail host it is given (GreenMail in the tests).
package standin.server;

import jakarta.activation.CommandMap;
import jakarta.activation.DataHandler;
import jakarta.activation.MailcapCommandMap;
import jakarta.mail.Message;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import jakarta.mail.util.ByteArrayDataSource;

import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class ServerMail
{
   static
   {
      // The app's javax mail jar also lists its handlers in META-INF/mailcap; the server's come first.
      MailcapCommandMap handlers = new MailcapCommandMap();
      handlers.addMailcap("text/plain;; x-java-content-handler=org.eclipse.angus.mail.handlers.text_plain");
      handlers.addMailcap("multipart/*;; x-java-content-handler=org.eclipse.angus.mail.handlers.multipart_mixed");
      CommandMap.setDefaultCommandMap(handlers);
   }

   private final String mHost;
   private final int mPort;
   private final String mFrom;

   public ServerMail(String host, int port, String from)
   {
      mHost = host;
      mPort = port;
      mFrom = from;
   }

   /** Mails the text to the address, with the attachment when a name is given. */
   public void send(String to, String subject, String text, String attachmentName, String attachment) throws Exception
   {
      Properties props = new Properties();
      props.put("mail.smtp.host", mHost);
      props.put("mail.smtp.port", String.valueOf(mPort));
      Session session = Session.getInstance(props);

      MimeMessage message = new MimeMessage(session);
      message.setFrom(new InternetAddress(mFrom));
      message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
      message.setSubject(subject, "UTF-8");

      MimeMultipart body = new MimeMultipart();
      MimeBodyPart texto = new MimeBodyPart();
      texto.setText(text, "UTF-8");
      body.addBodyPart(texto);
      if (attachmentName != null)
      {
         MimeBodyPart anexo = new MimeBodyPart();
         anexo.setDataHandler(new DataHandler(new ByteArrayDataSource(attachment.getBytes(StandardCharsets.ISO_8859_1), "text/plain")));
         anexo.setFileName(attachmentName);
         body.addBodyPart(anexo);
      }
      message.setContent(body);
      Transport.send(message);
   }
}
