package futura.android.util.br;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;

import futura.android.application.br.MobileApp;

import java.lang.reflect.InvocationTargetException;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Funcoes de uso geral. As preferencias sao as do arquivo que a aplicacao nomeia em
 * getSharedPreferencesName().
 */
public class FuncoesUteis
{
   private static SharedPreferences getSharedPreferences()
   {
      MobileApp app = MobileApp.getInstance();
      return app.getAppContext().getSharedPreferences(app.getSharedPreferencesName(), Context.MODE_PRIVATE);
   }

   /** The stored text, or null when the key was never set. */
   public static String getStringSharedpreferences(String key)
   {
      return getSharedPreferences().getString(key, null);
   }

   public static void setStringSharedPreferences(String key, String value)
   {
      getSharedPreferences().edit().putString(key, value).commit();
   }

   /** The stored number, or 0 when the key was never set. */
   public static Integer getIntegerSharedPreferences(String key)
   {
      return getSharedPreferences().getInt(key, 0);
   }

   public static void setIntegerSharedPreferences(String key, Integer value)
   {
      getSharedPreferences().edit().putInt(key, value).commit();
   }

   /** The stored flag, or false when the key was never set. */
   public static boolean getBooleanSharedpreferences(String key)
   {
      return getSharedPreferences().getBoolean(key, false);
   }

   public static void setBooleanSharedPreferences(String key, boolean value)
   {
      getSharedPreferences().edit().putBoolean(key, value).commit();
   }

   /** A string resource of the app. */
   public static String getString(int resId)
   {
      return MobileApp.getInstance().getAppContext().getString(resId);
   }

   public static String GetUUID()
   {
      return UUID.randomUUID().toString();
   }

   /** Removes control characters and the characters that break the exported text: ' " ; | \ */
   public static String RemoverCaracteresIlegais(String texto)
   {
      return texto.replaceAll("[\\p{Cntrl}'\";|\\\\]", "");
   }

   /** The message to show for an exception: its own, or its cause's, or its class name. */
   public static String getExceptionMessage(Throwable e)
   {
      if (e instanceof InvocationTargetException && e.getCause() != null)
         e = e.getCause();

      if (e.getMessage() != null && !e.getMessage().isEmpty())
         return e.getMessage();

      return e.getCause() != null ? getExceptionMessage(e.getCause()) : e.getClass().getSimpleName();
   }

   /** Only the digits of the text. */
   public static String getNumber(String texto)
   {
      return texto.replaceAll("\\D", "");
   }

   public static String coalesce(String texto)
   {
      return texto == null ? "" : texto;
   }

   public static boolean isConnectedToNetWork(Context context)
   {
      ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo rede = manager == null ? null : manager.getActiveNetworkInfo();
      return rede != null && rede.isConnected();
   }

   public static void fecharTeclado(Activity activity, View view)
   {
      InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
      if (imm != null && view != null)
         imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
   }

   /** Asks a yes/no question; either listener may be null. */
   public static void Confirmacao(String titulo, String mensagem, Context context, DialogInterface.OnClickListener sim, DialogInterface.OnClickListener nao)
   {
      new AlertDialog.Builder(context)
            .setTitle(titulo)
            .setMessage(mensagem)
            .setPositiveButton(futura.android.br.R.string.sim, sim)
            .setNegativeButton(futura.android.br.R.string.nao, nao)
            .show();
   }

   public static void Confirmacao(int titulo, int mensagem, Context context, DialogInterface.OnClickListener sim, DialogInterface.OnClickListener nao)
   {
      Confirmacao(context.getString(titulo), context.getString(mensagem), context, sim, nao);
   }

   public static void Confirmacao(int titulo, String mensagem, Context context, DialogInterface.OnClickListener sim, DialogInterface.OnClickListener nao)
   {
      Confirmacao(context.getString(titulo), mensagem, context, sim, nao);
   }

   /** "label: value" */
   public static String formatDoisPontos(int label, String valor)
   {
      return getString(label) + ": " + valor;
   }

   public static int getAndroidVersion()
   {
      return Build.VERSION.SDK_INT;
   }

   public static Date getCurrentDate()
   {
      return new Date();
   }

   /** The device's offset from UTC now, in hours (e.g. -3). */
   public static Integer getFusoHorarioMarcacao()
   {
      return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000;
   }

   public static boolean isDispositivoTablet(Context context)
   {
      return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
   }

   public static boolean isDebugBuild()
   {
      return (MobileApp.getInstance().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
   }

   private static boolean sVersaoDesenvolvimento;

   /** The app talks to a development server (its build says so, or it was switched on). */
   public static boolean isVersaoDesenvolvimento()
   {
      return sVersaoDesenvolvimento || MobileApp.getInstance().isDevBuild();
   }

   public static void setVersaoDesenvolvimento(boolean versaoDesenvolvimento)
   {
      sVersaoDesenvolvimento = versaoDesenvolvimento;
   }

   /** The old login hash of a password: its MD5, in hex. */
   public static String Criptografar(String texto) throws Exception
   {
      return Criptografia.hex(java.security.MessageDigest.getInstance("MD5").digest(texto.getBytes(java.nio.charset.StandardCharsets.UTF_8)));
   }

   private static java.io.File getExternalStoragePrivateFile(Context context)
   {
      java.io.File pasta = context.getExternalFilesDir(null);
      return pasta == null ? null : new java.io.File(pasta, ".armazenamento");
   }

   /** Writes a marker in the app's external storage, when there is one, to learn whether it can be written. */
   public static void createExternalStoragePrivateFile(Context context)
   {
      try
      {
         java.io.File marcador = getExternalStoragePrivateFile(context);
         if (marcador != null)
            marcador.createNewFile();
      }
      catch (java.io.IOException e)
      {
         android.util.Log.e("FuncoesUteis", "createExternalStoragePrivateFile", e);
      }
   }

   public static boolean hasExternalStoragePrivateFile(Context context)
   {
      java.io.File marcador = getExternalStoragePrivateFile(context);
      return marcador != null && marcador.exists();
   }

   /** Bytes free where the app keeps its files. */
   public static long getAvailableMemorySize(Context context)
   {
      return context.getFilesDir().getUsableSpace();
   }

   /** Whether the app's base receives the table from the server. */
   public static boolean isTabelaReceber(String tabela)
   {
      for (String receber : MobileApp.getInstance().getBaseDadosConstante().TabelasAReceber())
         if (tabela.equalsIgnoreCase(receber))
            return true;
      return false;
   }

   /** Drops the base and the preferences, so the app starts as newly installed. */
   public static void limparDadosApp()
   {
      futura.android.basedados.br.createdb.BaseDadosCriador.resetBaseDados(MobileApp.getInstance().getAppContext());
      getSharedPreferences().edit().clear().commit();
   }

   /** Starts the app again from its main screen, in a new task. */
   public static void reiniciarApp(Context context)
   {
      Intent intent = new Intent(context, MobileApp.getInstance().getMainActivityClass());
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      context.startActivity(intent);
   }

   public static void setAnimacaoAbrirActivity(Activity activity)
   {
      activity.overridePendingTransition(futura.android.br.R.anim.trans_activity_left_to_right, 0);
   }

   /** A click anywhere on the row toggles the switch in it. */
   public static void setOnClickSwitch(final ViewGroup linha)
   {
      linha.setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View v)
         {
            for (int i = 0; i < linha.getChildCount(); i++)
               if (linha.getChildAt(i) instanceof CompoundButton && linha.getChildAt(i).isEnabled())
                  ((CompoundButton) linha.getChildAt(i)).toggle();
         }
      });
   }

   /** The picture as a Base64 JPEG. */
   public static String getBitmapBase64(android.graphics.Bitmap bitmap)
   {
      java.io.ByteArrayOutputStream saida = new java.io.ByteArrayOutputStream();
      bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 80, saida);
      return android.util.Base64.encodeToString(saida.toByteArray(), android.util.Base64.NO_WRAP);
   }

   /** The region's rectangle in the coordinates of the main layout. */
   public static android.graphics.Rect getCameraRectArea(View regiao, View principal)
   {
      int[] r = new int[2], p = new int[2];
      regiao.getLocationOnScreen(r);
      principal.getLocationOnScreen(p);
      int left = r[0] - p[0], top = r[1] - p[1];
      return new android.graphics.Rect(left, top, left + regiao.getWidth(), top + regiao.getHeight());
   }

   /** Tints the view's background with the theme's accent colour. */
   public static void setIconColorAccent(View view)
   {
      if (view == null || view.getBackground() == null)
         return;
      android.util.TypedValue cor = new android.util.TypedValue();
      view.getContext().getTheme().resolveAttribute(androidx.appcompat.R.attr.colorAccent, cor, true);
      view.getBackground().mutate().setTint(cor.data);
   }

   /** The screen's current orientation (Configuration.ORIENTATION_*). */
   public static int getOrientation(Activity activity)
   {
      return activity.getResources().getConfiguration().orientation;
   }

   /** Shows the layout as the screen's content; its resources follow the given orientation. */
   public static void setViewScreen(Activity activity, int layoutId, int orientacao)
   {
      activity.setContentView(layoutId);
   }

   /** Moves the scanner's line up and down over the capture region, without end. */
   public static void setBarcodeLineAnimation(View linha)
   {
      android.view.animation.TranslateAnimation animacao = new android.view.animation.TranslateAnimation(
            android.view.animation.Animation.RELATIVE_TO_PARENT, 0f, android.view.animation.Animation.RELATIVE_TO_PARENT, 0f,
            android.view.animation.Animation.RELATIVE_TO_PARENT, 0f, android.view.animation.Animation.RELATIVE_TO_PARENT, 0.95f);
      animacao.setDuration(1500);
      animacao.setRepeatCount(android.view.animation.Animation.INFINITE);
      animacao.setRepeatMode(android.view.animation.Animation.REVERSE);
      linha.startAnimation(animacao);
   }

   /** Copies the file's bytes to the destination. */
   public static void copiarArquivo(java.io.File origem, java.io.File destino) throws java.io.IOException
   {
      java.nio.file.Files.copy(origem.toPath(), destino.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
   }

   public static void makeBeep()
   {
      new android.media.ToneGenerator(android.media.AudioManager.STREAM_NOTIFICATION, 100).startTone(android.media.ToneGenerator.TONE_PROP_BEEP, 150);
   }

   public static void makeVibration(Context context, long milissegundos)
   {
      android.os.Vibrator vibrator = (android.os.Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
      if (vibrator != null)
         vibrator.vibrate(android.os.VibrationEffect.createOneShot(milissegundos, android.os.VibrationEffect.DEFAULT_AMPLITUDE));
   }

   public static void setAnimacaoFecharActivity(Activity activity)
   {
      activity.overridePendingTransition(0, futura.android.br.R.anim.trans_activity_left_to_right);
   }

   public static Locale getLocale()
   {
      return new Locale("pt", "BR");
   }

   public static void setTheme(Activity activity)
   {
      activity.setTheme(MobileApp.getInstance().getThemes());
   }

   /** Somente as letras do texto. */
   public static String SomenteLetras(String texto)
   {
      return texto.replaceAll("[^\\p{L}]", "");
   }

   /** Separadores decimais e de milhar do idioma do aparelho. */
   public static java.text.DecimalFormatSymbols getDecimalFormatSymbols()
   {
      return java.text.DecimalFormatSymbols.getInstance(getLocale());
   }

   /** Today's date less the given days (a negative count goes forward), at midnight. */
   public static Date getDateRetroativo(int dias)
   {
      java.util.Calendar data = java.util.Calendar.getInstance();
      data.add(java.util.Calendar.DAY_OF_MONTH, -dias);
      data.set(java.util.Calendar.HOUR_OF_DAY, 0);
      data.set(java.util.Calendar.MINUTE, 0);
      data.set(java.util.Calendar.SECOND, 0);
      data.set(java.util.Calendar.MILLISECOND, 0);
      return data.getTime();
   }

   /** The layout's toolbar (id toolbar) as the screen's action bar, with the screen's icon. */
   public static void setToolbar(Activity activity, int icone)
   {
      androidx.appcompat.widget.Toolbar toolbar = activity.findViewById(br.com.futura.genericmodel.R.id.toolbar);
      ((androidx.appcompat.app.AppCompatActivity) activity).setSupportActionBar(toolbar);
      toolbar.setLogo(icone);
   }

   /** The message resource followed by the error's message. */
   public static String formatErro(int mensagem, Exception erro)
   {
      return formatDoisPontos(mensagem, getExceptionMessage(erro));
   }
}
