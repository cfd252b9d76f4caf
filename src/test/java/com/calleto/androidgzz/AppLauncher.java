/*
 * Boots the real app once under Robolectric on a 360x640dp xhdpi screen with HTTP traffic routed
 * to a local stub server, and records what the first screen draws. The server is stopped in a
 * finally block whether launching or drawing fails or not.
 */
package com.calleto.androidgzz;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import server.StubServer;

/**
 * The app's start under its host, Robolectric: starts the stub server, points the JVM proxy at
 * it, launches the manifest's launcher activity and saves a screenshot to target/app-start.png.
 * Kept out of the default test run: mvn test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        StubServer server = StubServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        // JVM-wide proxy properties: plain-HTTP connections that honour them reach the stub server
        // whatever host the app names; the port is read back from getPort.
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        try {
            Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            // The class comes from the manifest's launch intent, so the test follows whatever
            // launcher the app declares; asSubclass fails fast if it isn't an Activity.
            Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
            View root = activity.getWindow().getDecorView();
            // setup has laid out the decor view, so at xhdpi (2x) it is about 720x1280 pixels and
            // is drawn whole into the bitmap.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/app-start.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("App started: " + launcher.getName() + " on " + RuntimeEnvironment.getApplication().getClass().getName()
                    + ", screenshot " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }
}
