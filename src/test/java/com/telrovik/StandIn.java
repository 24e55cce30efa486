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

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.KeyStore;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The gateway stand-in for tests: each start takes port 80 on a loopback address of its own
 * (127.0.x.y), since the app's direct address carries no port, and points the app's settings at it.
 */
public final class StandIn {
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

    /** Has the platform trust the stand-in's https certificate, as a device trusts a real server's. */
    public static void trust(GatewayServer server) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setCertificateEntry("gateway", server.certificate());
        File file = File.createTempFile("trust", ".p12");
        file.deleteOnExit();
        try (OutputStream out = new FileOutputStream(file)) {
            store.store(out, "changeit".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", file.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    /** Opens the app at its launcher and lets the auto-connect log in to the stand-in. */
    public static GreenWaveActivity login() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Wait.until(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        ActivityController<GreenWaveActivity> main = Robolectric.buildActivity(GreenWaveActivity.class, next).setup();
        return main.get();
    }
}
