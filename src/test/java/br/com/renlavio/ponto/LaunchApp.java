/*
 * Opt-in screenshot: the test is skipped unless -Dscreenshot names a file. It asks the package
 * manager for the launcher Intent, builds that Activity through its whole setup, and can click one
 * view by its resource name. It then runs the looper and draws the window's decor view into an
 * ARGB bitmap written as PNG. The qualifiers fix the screen at 360x640 dp at xhdpi (2 px per dp),
 * and native graphics mode does the drawing.
 */
package br.com.renlavio.ponto;

import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import org.robolectric.RuntimeEnvironment;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the launcher activity the way a device would and writes a PNG of its window.
 * Opt-in: mvn test -Dtest=LaunchApp -Dscreenshot=target/screenshots/launch.png [-Dclick=add_button]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {
    @Test public void launch() throws Exception {
        String out = System.getProperty("screenshot");
        // assumeTrue marks the test skipped, not failed, when the property is absent.
        assumeTrue("set -Dscreenshot=<file.png>", out != null);
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launcher component must be an Activity, or asSubclass throws ClassCastException.
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
        String click = System.getProperty("click");
        if (click != null && !click.isEmpty()) {
            // The id is looked up by its resource name in the app package, for example add_button.
            activity.findViewById(context.getResources().getIdentifier(click, "id", context.getPackageName())).performClick();
        }
        // Twenty steps of 50 ms move the looper's clock 1 s in all, running delayed posts as well
        // as those due now.
        for (int i = 0; i < 20; i++) shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50)); // let posted work finish
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which is also printed below.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(out);
        // Missing parent directories are created, so a path such as target/screenshots/launch.png
        // works.
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(file)) { bitmap.compress(Bitmap.CompressFormat.PNG, 100, os); }
        System.out.println("screenshot " + root.getWidth() + "x" + root.getHeight() + " -> " + file.getAbsolutePath());
    }
}
