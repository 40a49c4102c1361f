package br.com.renlavio.ponto;

import android.app.Activity;

import futura.android.firebase.FirebaseMessagingServiceImpl;

/**
 * The app's push messages: they open MainActivity unless the message asks for something else.
 */
public class MessagingServicePonto extends FirebaseMessagingServiceImpl
{
   @Override
   public Class<? extends Activity> getMainActivityClass()
   {
      return MainActivity.class;
   }
}
