/*
 * Drives the app in a Robolectric test the way a person would start it. The stub server starts
 * first, the manifest's launch intent chooses the first activity, and the next intent that
 * activity starts chooses the second. Each activity is built with setup(), which takes it through
 * the lifecycle to resumed. The main looper is idled for one second so that work the first screen
 * posted in that time runs before its next intent is read. The test blocks until Home's
 * nearbyComune text is non-empty, and only then reads the views. Native graphics mode makes the
 * decor view draw real pixels into the bitmap.
 */
package net.ixroto.meteoindiretta;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Does the host's part for a person trying the app: starts the stub server, launches the
 * manifest's launcher activity, lets it hand over to the next screen, waits for Home's data,
 * prints Home's header and saves the screen as target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class is loaded by the name the launch intent carries, so the test never hard-codes
        // which activity is the launcher; asSubclass throws ClassCastException if that class is
        // not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("Started " + launcher.getSimpleName());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // getNextStartedActivity returns null if the first screen has not started anything by now,
        // and next.getComponent() would then throw, so the hand-over has to happen within the
        // idled second.
        Intent next = shadowOf(splash).getNextStartedActivity();
        final Activity home = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        // Polls until the header view has text, meaning Home's data has arrived and been shown;
        // the three printed fields are read only after that.
        StubServer.waitUntil(() -> text(home, R.id.nearbyComune).length() > 0);
        System.out.println(home.getClass().getSimpleName() + ": " + text(home, R.id.nearbyComune) + " | "
                + text(home, R.id.generalWeather) + " | " + text(home, R.id.generalTemp));

        View screen = home.getWindow().getDecorView();
        // ARGB_8888 keeps full colour and alpha for the PNG; the size is whatever the decor view
        // has been laid out to.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        try (FileOutputStream png = new FileOutputStream("target/home.png")) {
            // The quality argument has no effect for lossless PNG; the target directory must
            // already exist, or the FileOutputStream constructor throws FileNotFoundException.
            shot.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("Screen saved to target/home.png");
    }

    /**
     * Expects the id to name a TextView in the activity's current layout; a missing view gives a
     * NullPointerException here.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
