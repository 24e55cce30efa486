package com.telrovik;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.telrovik.lightingapplib.GreenWaveActivity;
import com.telrovik.lightingapplib.LoginActivity;

import gateway.GatewayServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The gateway stand-in for tests: each start takes port 80 on a loopback address of its own
 * (127.0.x.y), since the app's direct address carries no port, and points the app's settings at it.
 */
public final class StandIn {
    /**
     * Seeded from the process id so that test JVMs running at the same time tend to use different
     * addresses.
     */
    private static final AtomicInteger next = new AtomicInteger((int) (ProcessHandle.current().pid() % 50000));

    private StandIn() {
    }

    public static GatewayServer start() throws IOException {
        int n = next.getAndIncrement() % 50000;
        GatewayServer server = GatewayServer.start("127.0." + (n / 250 + 1) + "." + (n % 250 + 2), 80, -1, -1, null);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("serverUrl", server.url()).putBoolean("gatewayDiscovery", false).commit();
        return server;
    }

    /** Opens the app at its launcher and lets the auto-connect log in to the stand-in. */
    public static GreenWaveActivity login() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Waits for the auto-connect to start the next activity.
        Wait.until(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        ActivityController<GreenWaveActivity> main = Robolectric.buildActivity(GreenWaveActivity.class, next).setup();
        return main.get();
    }
}
