/*
 * Turns each incoming Firebase Cloud Messaging message into a system notification built from its
 * data map, and decides what a tap on that notification opens. onMessageReceived only logs the
 * message and hands it to sendNotification. sendNotification reads the title, the text and an
 * optional image URL from the data keys, and asks getContentIntent for the tap target.
 * getContentIntent first offers a subclass hook, then maps the android_acao_click value to a
 * ClickAction and builds a link, named-activity or main-activity intent, falling back to the main
 * activity when a step fails. Subclasses must supply getMainActivityClass and may override the
 * public hooks.
 */
package futura.android.firebase;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.webkit.URLUtil;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import futura.android.br.R;

import java.io.InputStream;
import java.net.URL;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class FirebaseMessagingServiceImpl extends FirebaseMessagingService {

    public static final String PROMOCAO_ID = "promocao_id";
    public static final String PRODUTO_ID = "produto_id";

    private static final String TAG = "FCM";
    private static final Log log = LogFactory.getLog(FirebaseMessagingServiceImpl.class);

    /**
     * Data-map keys read when building the notification: the title, the body text and an image URL
     * to download.
     */
    public static final String ANDROID_TITULO = "android_titulo";
    public static final String ANDROID_CONTEUDO = "android_conteudo";
    public static final String ANDROID_IMAGEM = "android_imagem";

    /**
     * Data-map keys for tap behaviour: the activity class name used by CLICK_ACTION_OPEN_ACTIVITY,
     * the click action name, and the URL used by CLICK_ACTION_OPEN_LINK.
     */
    public static final String ANDROID_TELA = "android_tela";
    public static final String ANDROID_ACAO_CLICK = "android_acao_click";
    public static final String ANDROID_LINK = "android_link";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // The notification block's title and body are only logged; the notification that is shown
        // is built from the data map instead.
        if (remoteMessage.getNotification() != null) {
            android.util.Log.d(TAG, "Titulooo: " + remoteMessage.getNotification().getTitle());
            android.util.Log.d(TAG, "Conteudooo: " + remoteMessage.getNotification().getBody());
        }

        if (!remoteMessage.getData().isEmpty()) {
            android.util.Log.d(TAG, "Payload: " + remoteMessage.getData());
        }
        if (remoteMessage.getData() != null) {
            // Also reached when the data map is empty, so a message with no data keys still posts
            // a notification whose title and text are null.
            sendNotification(remoteMessage);
        }
    }

    private void sendNotification(RemoteMessage remoteMessage) {
        Map<String, String> dados = remoteMessage.getData();

        // The same channel id feeds the builder and, on Android 8.0 and later, the channel created
        // below, so both must keep one value.
        String channelId = getString(R.string.default_notification_channel_id);
        String channelName = getString(R.string.default_notification_channel_name);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setContentTitle(dados.get(ANDROID_TITULO))
                        .setContentText(dados.get(ANDROID_CONTEUDO))
                        .setContentIntent(getContentIntent(remoteMessage.getData()))
                        .setColor(getResources().getColor(R.color.default_notification_color))
                        .setSmallIcon(R.drawable.default_notification_icon)
                        .setSound(defaultSoundUri)
                        .setAutoCancel(true)
                        .setVibrate(new long[]{0L})
                        .setDefaults(NotificationCompat.DEFAULT_ALL);

        // Downloaded before posting; a missing, empty or unreadable URL yields null and the
        // notification keeps the plain style.
        Bitmap imagem = downloadBitmap(dados.get(ANDROID_IMAGEM));
        if (imagem != null) {
            notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(imagem));
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not add a second one, so repeating
            // this for every message keeps a single channel.
            NotificationChannel channel = new NotificationChannel(channelId,
                    channelName,
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // The cast keeps only the low 32 bits of the current time, so messages posted in different
        // milliseconds normally get different ids and do not replace one another.
        notificationManager.notify((int) System.currentTimeMillis() /* ID of notification */, notificationBuilder.build());
    }

    /**
     * Returns null instead of throwing: null or empty URLs are skipped, and any network, cast or
     * decoding error is logged. BitmapFactory.decodeStream also returns null when the bytes are
     * not an image.
     */
    private Bitmap downloadBitmap(String url) {
        try {
            if (url != null && !url.equals("")) {
                // try-with-resources closes the stream once decoding ends, including when decoding
                // fails.
                try (InputStream lImagem = (InputStream) new URL(url).getContent()) {
                    return BitmapFactory.decodeStream(lImagem);
                }
            }
        } catch (Exception e) {
            android.util.Log.e(TAG, "downloadBitmap", e);
        }

        return null;
    }

    /**
     * Supplies the fallback target for every path that cannot build a more specific intent.
     */
    public abstract Class<? extends Activity> getMainActivityClass();

    /**
     * Returns null only when an exception reaches the outer catch. Example:
     * "click_action_open_link" is upper-cased to CLICK_ACTION_OPEN_LINK, while "foo" is logged and
     * leaves CLICK_ACTION_OPEN_APP.
     */
    public PendingIntent getContentIntent(Map<String, String> extras) {
        final String clickAction = extras.get(ANDROID_ACAO_CLICK);
        Intent intent = null;

        try {
            // A non-null intent from the subclass hook skips the built-in click actions, but it
            // still passes through beforeCreatePendingIntent.
            intent = onGetClickActionIntent(clickAction, extras);
            if (intent == null) {
                ClickAction action = ClickAction.CLICK_ACTION_OPEN_APP;
                if (clickAction != null) {
                    try {
                        // Locale.ROOT keeps upper-casing independent of the device language, so
                        // lower-case names match the enum constants on every device.
                        action = ClickAction.valueOf(clickAction.toUpperCase(Locale.ROOT));
                    } catch (IllegalArgumentException e) {
                        android.util.Log.e(TAG, "getContentIntent", e);
                    }
                }

                try {
                    switch (action) {
                        case CLICK_ACTION_OPEN_LINK:
                            intent = getOpenLinkIntent(extras);
                            break;
                        case CLICK_ACTION_OPEN_ACTIVITY:
                            intent = getOpenActivityIntent(extras);
                            break;
                        case CLICK_ACTION_OPEN_MAIN_ACTIVITY:
                        case CLICK_ACTION_OPEN_APP:
                            intent = getMainActivityIntent();
                            break;
                        default:
                            intent = getMainActivityIntent();
                    }
                } catch (Exception e) {
                    intent = getMainActivityIntent();
                }
            }

            beforeCreatePendingIntent(intent);
            // Request code 0 with FLAG_UPDATE_CURRENT makes notifications with matching intents
            // share one PendingIntent; FLAG_IMMUTABLE keeps the receiver from filling in the
            // wrapped intent.
            return PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } catch (Exception e) {
            android.util.Log.e(TAG, "getContentIntent", e);
            return null;
        }
    }

    /**
     * Opens the activity named in android_tela, or the main activity when that name does not
     * resolve to an Activity subclass.
     */
    private Intent getOpenActivityIntent(Map<String, String> extras) {
        Intent intent;
        Class<? extends Activity> activity = getActivityClass(extras);

        if (activity == null) {
            intent = getMainActivityIntent();
        } else {
            intent = getActivityIntent(activity);
        }

        return intent;
    }

    /**
     * Throws rather than returning null, so the catch in getContentIntent routes the tap to the
     * main activity.
     */
    private Intent getOpenLinkIntent(Map<String, String> dados) throws Exception {
        String link = dados.get(ANDROID_LINK);

        if (link == null) {
            throw new Exception("Link vazio.");
        }

        // A link that fails URLUtil's format check throws before any intent is built.
        if (!URLUtil.isValidUrl(link)) {
            throw new Exception("Link inválido: " + link);
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));

        // From Android R on (where QUERY_ALL_PACKAGES exists), a link opens only when it is
        // granted. Otherwise this throws and the tap opens the main activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (checkSelfPermission(Manifest.permission.QUERY_ALL_PACKAGES) != PackageManager.PERMISSION_GRANTED) {
                throw new Exception("Abrir Link: nenhum aplicativo foi encontrado para executar esta operação.");
            } else {
                // resolveActivity returns null when no installed app handles ACTION_VIEW for this
                // URI.
                if (intent.resolveActivity(getPackageManager()) == null) {
                    throw new Exception("Abrir Link: nenhum aplicativo foi encontrado para executar esta operação.");
                }
            }
        } else if (intent.resolveActivity(getPackageManager()) == null) {
            throw new Exception("Abrir Link: nenhum aplicativo foi encontrado para executar esta operação.");
        }

        return intent;
    }

    public Intent getMainActivityIntent() {
        return new Intent(this, getMainActivityClass());
    }

    public Intent getActivityIntent(Class<? extends Activity> pClass) {
        return new Intent(this, pClass);
    }

    private Class<? extends Activity> getActivityClass(Map<String, String> dados) {
        String tela = dados.get(ANDROID_TELA);
        Class<? extends Activity> classe;

        try {
            // A missing android_tela value makes forName throw, so the catch logs it and returns
            // null.
            Class<?> tmp = Class.forName(tela);
            if (Activity.class.isAssignableFrom(tmp)) {
                classe = (Class<? extends Activity>) tmp;
            } else {
                throw new Exception("Classe informada não é uma Activity.");
            }

            return classe;
        } catch (Exception e) {
            android.util.Log.e(TAG, "getActivityClass", e);
            return null;
        }
    }

    /**
     * Gives subclasses a last chance to adjust the intent before it is wrapped; the default only
     * adds FLAG_ACTIVITY_CLEAR_TASK.
     */
    public void beforeCreatePendingIntent(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }

    /**
     * Returns null by default; a subclass can return an intent here to handle click actions that
     * the enum does not know.
     */
    public Intent onGetClickActionIntent(String clickAction, Map<String, String> extras) {
        return null;
    }

    /**
     * Names accepted in android_acao_click, matched without regard to case; OPEN_APP and
     * OPEN_MAIN_ACTIVITY both open the main activity.
     */
    private enum ClickAction {
        CLICK_ACTION_OPEN_APP,
        CLICK_ACTION_OPEN_MAIN_ACTIVITY,
        CLICK_ACTION_OPEN_LINK,
        CLICK_ACTION_OPEN_ACTIVITY
    }
}
