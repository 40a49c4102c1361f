package futura.android.util.br.validador;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * The file path behind a picked document's Uri.
 */
public class UriUtils
{
   /** A file Uri is its path; a content Uri answers the path its provider keeps (null when it keeps none). */
   public static String getPathFromUri(Context context, Uri uri)
   {
      if ("file".equalsIgnoreCase(uri.getScheme()))
         return uri.getPath();
      try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null))
      {
         return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
      }
   }
}
