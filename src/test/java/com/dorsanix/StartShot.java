/*
 * For each of three launchers, builds the activity under Robolectric with native graphics and a
 * 360×640 dp xhdpi screen, then drains the main looper. It renders the latest shown dialog, or the
 * activity window when no dialog shows, into a PNG under target. The shared StubServer is started
 * once before the tests.
 */
package com.dorsanix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.dorsanix.stubserver.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * Start commands: each app's launcher under the server stand-in, its first screen (on a phone: the privacy dialog;
 * the screen itself when no dialog shows) written to target/&lt;app&gt;-start.png. Not part of the default suite (the
 * name doesn't end in Test).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartShot {

    @BeforeClass
    public static void server() {
        StubServer.shared();
    }

    @Test
    public void union() throws Exception {
        shot(com.dorsanix.union.activity.WelcomeActivity.class, "target/union-start.png");
    }

    @Test
    public void telescreen() throws Exception {
        shot(com.dorsanix.telescreen.activity.WelcomeActivity.class, "target/telescreen-start.png");
    }

    @Test
    public void cloudbutler() throws Exception {
        shot(com.dorsanix.cloudbutler.activity.LoginActivity.class, "target/cloudbutler-start.png");
    }

    private static void shot(Class<? extends Activity> launcher, String png) throws Exception {
        Activity a = Robolectric.buildActivity(launcher).setup().get();
        // Runs work posted during startup, such as showing the dialog, before the capture.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        View v = (d != null ? d.getWindow() : a.getWindow()).getDecorView();
        // A dialog's decor view may be smaller than the screen, which is 720×1280 pixels: 360×640
        // dp at xhdpi's 2× density.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        // The target directory must already exist, or FileOutputStream throws. try-with-resources
        // closes the file, and PNG ignores the quality argument 100.
        try (FileOutputStream o = new FileOutputStream(png)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }
}
