/*
 * Sends one HTML mail through the SMTP account held in the Email settings object given to the
 * constructor. sendMail builds the JavaMail properties from those settings, opens a session whose
 * Authenticator supplies the account's user and password, and assembles a multipart body. The body
 * holds the HTML part, then an optional JPEG decoded from Base64, then an optional file
 * attachment. Transport.send then delivers it on the calling thread.
 */
package br.com.renlavio.ponto.Funcoes;

import android.util.Base64;

import br.com.renlavio.ponto.Cadastro.Email;

import java.io.File;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

/**
 * Sends mail through the REP's mail account (SMTP host, port, user, password, SSL or STARTTLS).
 */
public class EmailEnvio
{
   private final Email mConfig;

   public EmailEnvio(Email config)
   {
      mConfig = config;
   }

   /**
    * An HTML message; pImagemBase64 (a JPEG in Base64) and pArquivo (a file's path) are attached
    * when given.
    */
   public void sendMail(String pAssunto, String pHtml, String pDe, String pPara, String pImagemBase64, String pArquivo) throws Exception
   {
      Properties props = new Properties();
      props.put("mail.smtp.host", mConfig.getProvedor());
      props.put("mail.smtp.port", String.valueOf(mConfig.getPorta()));
      // JavaMail asks the Authenticator for credentials only when this flag is "true".
      props.put("mail.smtp.auth", String.valueOf(mConfig.getComAutenticacao()));
      // Authentication type 1 turns on SSL from the start and 2 turns on STARTTLS; null or any
      // other value leaves the connection plain.
      if (mConfig.getTipoAutenticacao() != null && mConfig.getTipoAutenticacao() == 1)
         props.put("mail.smtp.ssl.enable", "true");
      if (mConfig.getTipoAutenticacao() != null && mConfig.getTipoAutenticacao() == 2)
         props.put("mail.smtp.starttls.enable", "true");

      Session session = Session.getInstance(props, new Authenticator()
      {
         @Override
         protected PasswordAuthentication getPasswordAuthentication()
         {
            return new PasswordAuthentication(mConfig.getUsuario(), mConfig.getSenha());
         }
      });

      MimeMessage message = new MimeMessage(session);
      message.setFrom(new InternetAddress(pDe));
      // parse accepts a comma-separated list, so pPara may name several recipients.
      message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(pPara));
      message.setSubject(pAssunto, "UTF-8");

      MimeMultipart corpo = new MimeMultipart();
      MimeBodyPart html = new MimeBodyPart();
      // The charset is set so accented text in the HTML is sent correctly.
      html.setContent(pHtml, "text/html; charset=utf-8");
      corpo.addBodyPart(html);
      if (pImagemBase64 != null && !pImagemBase64.isEmpty())
      {
         MimeBodyPart imagem = new MimeBodyPart();
         // Decoding invalid Base64 throws IllegalArgumentException, which stops the send.
         imagem.setDataHandler(new DataHandler(new ByteArrayDataSource(Base64.decode(pImagemBase64, Base64.DEFAULT), "image/jpeg")));
         imagem.setFileName("foto.jpg");
         corpo.addBodyPart(imagem);
      }
      // A path to a missing file is skipped silently and the mail goes without it.
      if (pArquivo != null && !pArquivo.isEmpty() && new File(pArquivo).exists())
      {
         MimeBodyPart anexo = new MimeBodyPart();
         anexo.setDataHandler(new DataHandler(new FileDataSource(pArquivo)));
         anexo.setFileName(new File(pArquivo).getName());
         corpo.addBodyPart(anexo);
      }
      message.setContent(corpo);
      // Blocks on the network and throws on failure; on Android it cannot run on the main thread.
      Transport.send(message);
   }
}
