package br.com.renlavio.ponto.Funcoes;

/**
 * Whether a punch mail is being sent, so that only one send runs at a time.
 */
public class EnvioEmailBatidaControle
{
   private static final EnvioEmailBatidaControle sInstance = new EnvioEmailBatidaControle();
   private volatile boolean mSendingMail = false;

   public static EnvioEmailBatidaControle getInstance()
   {
      return sInstance;
   }

   public boolean getSendingMail()
   {
      return mSendingMail;
   }

   public void setSendingMail(boolean sendingMail)
   {
      mSendingMail = sendingMail;
   }
}
