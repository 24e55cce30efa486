package com.telrovik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.telrovik.lightingapplib.GreenWaveActivity;

import gateway.GatewayServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (not a test; surefire's default includes skip it): starts the gateway
 * stand-in, points the app's settings at it, launches the manifest's launcher activity, lets the
 * auto-connect run and writes the screens it reaches to target/start-login.png and target/start.png.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        GatewayServer gateway = StandIn.start();
        try {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            // resolveActivity gives null when nothing in the package matches MAIN and LAUNCHER,
            // and then the next line fails at once.
            ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
            Activity first = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch)
                    .setup().get();
            shot(first, "target/start-login.png");
            // The first screen queues the next activity only after its connect completes on
            // another thread, so the looper is pumped until something is queued.
            Wait.until(() -> shadowOf(first).peekNextStartedActivity() != null);
            Intent next = shadowOf(first).getNextStartedActivity();
            Activity reached = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
            if (reached instanceof GreenWaveActivity) {
                // Three tabs mark the main screen as filled in; any other reached activity skips
                // straight to the settle wait.
                Wait.until(() -> ((GreenWaveActivity) reached).getTabHost().getTabWidget().getTabCount() == 3);
            }
            // Two fixed seconds, spent inside Wait so the looper keeps running late callbacks
            // before the shot.
            long settle = System.currentTimeMillis() + 2000;
            Wait.until(() -> System.currentTimeMillis() > settle);
            shot(reached, "target/start.png");
            System.out.println("Reached " + reached.getClass().getSimpleName() + " at " + gateway.url() + "; screen in target/start.png");
        } finally {
            gateway.stop();
        }
    }

    private static void shot(Activity activity, String file) throws Exception {
        View v = activity.getWindow().getDecorView();
        // The size comes from the layout that setup() ran; PNG is lossless, so the quality of 100
        // has no effect.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }
}
