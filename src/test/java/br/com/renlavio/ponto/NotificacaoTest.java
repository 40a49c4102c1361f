/*
 * Feeds FCM data messages straight to MessagingServicePonto and inspects the notification it
 * posts: its title and text, and the Intent that its content PendingIntent wraps. receber builds
 * the message from key/value pairs, cancels earlier notifications so that index 0 is the new one,
 * creates the service and calls onMessageReceived on it. The second test goes through the click
 * actions: a link, which opens only when the SDK level or QUERY_ALL_PACKAGES allows it, a named
 * activity, and the fallback to MainActivity.
 */
package br.com.renlavio.ponto;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;


import br.com.renlavio.ponto.View.EnviarRegistrosPendentesActivity;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NotificacaoTest
{
   private static Notification receber(String... dados)
   {
      RemoteMessage.Builder mensagem = new RemoteMessage.Builder("ponto@fcm");
      // Arguments come in key, value pairs. An odd count throws ArrayIndexOutOfBoundsException on
      // the last key.
      for (int i = 0; i < dados.length; i += 2)
         mensagem.addData(dados[i], dados[i + 1]);
      NotificationManager avisos = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Application.NOTIFICATION_SERVICE);
      avisos.cancelAll();
      // The service is built by Robolectric so that its create() runs before the message is
      // delivered on this thread.
      Robolectric.buildService(MessagingServicePonto.class).create().get().onMessageReceived(mensagem.build());
      return shadowOf(avisos).getAllNotifications().get(0);
   }

   private static Intent destino(Notification aviso)
   {
      // The shadow returns the Intent the PendingIntent was made from, that is, where a tap would
      // lead.
      return shadowOf(aviso.contentIntent).getSavedIntent();
   }

   @Test
   public void aPushMessageShowsANotificationThatOpensTheApp()
   {
      Application app = RuntimeEnvironment.getApplication();
      Intent entrega = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
      // The manifest must route the MESSAGING_EVENT action in this package to this service, or
      // pushes would never reach it.
      assertEquals(MessagingServicePonto.class.getName(), app.getPackageManager().queryIntentServices(entrega, 0).get(0).serviceInfo.name);
      Notification aviso = receber("android_titulo", "Aviso", "android_conteudo", "Registre o ponto");
      assertEquals("Aviso", aviso.extras.getString(Notification.EXTRA_TITLE));
      assertEquals("Registre o ponto", aviso.extras.getString(Notification.EXTRA_TEXT));
      assertEquals(MainActivity.class.getName(), destino(aviso).getComponent().getClassName());
   }

   @Test
   public void theClickActionChoosesTheScreenOrFallsBackToTheApp()
   {
      Application app = RuntimeEnvironment.getApplication();
      String link = "https://exemplo.com.br/aviso";
      ResolveInfo navegador = new ResolveInfo();
      navegador.activityInfo = new ActivityInfo();
      navegador.activityInfo.packageName = "navegador";
      navegador.activityInfo.name = "navegador.Abrir";
      navegador.activityInfo.applicationInfo = new ApplicationInfo();
      navegador.activityInfo.applicationInfo.packageName = "navegador";
      shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)), navegador);
      // A browser resolves the link, but at the default SDK without QUERY_ALL_PACKAGES, the
      // notification still opens MainActivity.
      assertEquals(MainActivity.class.getName(), destino(receber("android_acao_click", "click_action_open_link", "android_link", link)).getComponent().getClassName());

      // Android 10 has no QUERY_ALL_PACKAGES: there the link opens when an app takes it
      int sdk = Build.VERSION.SDK_INT;
      // SDK_INT is a static that later tests also read, so it is restored in finally.
      ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.Q);
      try
      {
         assertEquals(link, destino(receber("android_acao_click", "click_action_open_link", "android_link", link)).getDataString());
      }
      finally
      {
         ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
      }

      shadowOf(app).grantPermissions(Manifest.permission.QUERY_ALL_PACKAGES);
      // With the permission granted, an upper-case action name still opens the link, so the action
      // is matched without regard to case.
      Intent aberto = destino(receber("android_acao_click", "CLICK_ACTION_OPEN_LINK", "android_link", link));
      assertEquals(Intent.ACTION_VIEW, aberto.getAction());
      assertEquals(link, aberto.getDataString());

      String tela = EnviarRegistrosPendentesActivity.class.getName();
      assertEquals(tela, destino(receber("android_acao_click", "click_action_open_activity", "android_tela", tela)).getComponent().getClassName());
      // String is not one of the app's screens, so the app falls back to MainActivity, as it does
      // for an unknown action below.
      assertEquals(MainActivity.class.getName(), destino(receber("android_acao_click", "click_action_open_activity", "android_tela", String.class.getName())).getComponent().getClassName());
      assertEquals(MainActivity.class.getName(), destino(receber("android_acao_click", "abrir_outra_coisa")).getComponent().getClassName());
   }
}
