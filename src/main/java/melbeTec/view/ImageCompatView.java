/*
 * Forwards the "uri" extra to whatever app the user picks for viewing images, granting it read
 * access to that URI, then closes itself at once without showing a layout.
 */
package melbeTec.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import br.com.futura.genericmodel.R;

public class ImageCompatView extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle vExtras = getIntent().getExtras();

        Intent vIntent = new Intent();
        vIntent.setAction(Intent.ACTION_VIEW);
        vIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        vIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        vIntent.setDataAndType(Uri.parse(vExtras.getString("uri")), "image/*");
        startActivity(Intent.createChooser(vIntent, getString(R.string.abrir_com)));

        finish();
    }
}
