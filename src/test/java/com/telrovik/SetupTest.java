/*
 * Robolectric tests that walk the app's setup flows screen by screen: choosing wired or wireless
 * setup, wired troubleshooting, the wireless bridge setup that joins a home network, bridge login
 * failures, and secure pairing. Each screen is built from the intent the previous one started, as
 * Android would launch it, with Wi-Fi state faked through shadows so each step sees the network it
 * expects. A GatewayServer plays gateway and bridge; bridgeUrl and, where needed, SSDP discovery
 * point the app at it, and tests read its state under its monitor to check what the app sent.
 * setUp resets the token store singleton before starting the server, and tearDown stops the server
 * and clears the SSDP property.
 */
package com.telrovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telrovik.GOPLib.GWServer;
import com.telrovik.lightingapplib.BridgeConnectActivity;
import com.telrovik.lightingapplib.BridgeNetworkSelectActivity;
import com.telrovik.lightingapplib.BridgeSetupActivity;
import com.telrovik.lightingapplib.BridgeSetupLightingBridgeActivity;
import com.telrovik.lightingapplib.BridgeSetupNetworkActivity;
import com.telrovik.lightingapplib.BridgeWirelessLoadingActivity;
import com.telrovik.lightingapplib.BridgeWirelessTroubleshootActivity;
import com.telrovik.lightingapplib.GreenWaveActivity;
import com.telrovik.lightingapplib.GreenWaveApp;
import com.telrovik.lightingapplib.LoginActivity;
import com.telrovik.lightingapplib.R;
import com.telrovik.lightingapplib.SecuritySecureNetworkActivity;
import com.telrovik.lightingapplib.SecuritySyncGatewayActivity;
import com.telrovik.lightingapplib.SetupSelectActionActivity;
import com.telrovik.lightingapplib.SetupSelectGatewayActivity;
import com.telrovik.lightingapplib.WiredTroubleshootEthernetAcAdapterActivity;
import com.telrovik.lightingapplib.WiredTroubleshootEthernetRouterActivity;
import com.telrovik.network.GatewayDiscoverySSDP.GatewayDiscoverySSDPService;
import com.telrovik.network.TokenManager.TokenRepository;

import gateway.GatewayServer;
import gateway.Node;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.DatagramSocket;
import java.time.Duration;

/** Setup flows: pick a setup, wired troubleshooting, wireless bridge setup, secure pairing. */
@RunWith(RobolectricTestRunner.class)
public class SetupTest {
    /**
     * The running server; restartWithSsdpAndHttps replaces it, and tearDown stops whatever is here
     * at the end.
     */
    private GatewayServer gateway;
    /**
     * The server's URL without scheme and trailing slash; restarts bind to it again and tests
     * build http, https and port variants from it.
     */
    private String host;

    @Before
    public void setUp() throws Exception {
        // The token store keeps the first Application it saw; each test has a new one.
        java.lang.reflect.Field tokens = TokenRepository.class.getDeclaredField("instance");
        // The static field is private, so it is made writable by reflection and set to null,
        // letting the next use rebuild the store with this test's Application.
        tokens.setAccessible(true);
        tokens.set(null, null);
        gateway = StandIn.start();
        host = gateway.url().replace("http://", "").replace("/", "");
        // The bridge's address points at the stand-in, never at the bridge's fixed address.
        prefs().putString("bridgeUrl", gateway.url()).commit();
    }

    @After
    public void tearDown() {
        gateway.stop();
        System.clearProperty("ssdp.address");
    }

    private static android.content.SharedPreferences.Editor prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
    }

    /** Restarts the stand-in on its address with http on httpPort, https on 443 and SSDP answering the app's search. */
    private void restartWithSsdpAndHttps(int httpPort) throws Exception {
        // The old server is stopped first, as the new one binds to the same address.
        gateway.stop();
        int ssdp;
        // The UDP port is only probed here and freed again so the new server can listen on it for
        // SSDP.
        try (DatagramSocket d = new DatagramSocket(0)) {
            ssdp = d.getLocalPort();
        }
        // http on the given port and https on 443 on the same address; a caller that passes 0
        // leaves nothing on port 80.
        gateway = GatewayServer.start(host, httpPort, 443, ssdp, null);
        // Called once the new server is up, before any https request from the app reaches it.
        StandIn.trust(gateway);
        // Sends the app's SSDP search to the new server's port on this address.
        System.setProperty("ssdp.address", host + ":" + ssdp);
        Context app = RuntimeEnvironment.getApplication();
        // The service is created without being started; only its binder is needed.
        GatewayDiscoverySSDPService service = Robolectric.buildService(GatewayDiscoverySSDPService.class).create().get();
        // The app's bindService calls for the discovery service then receive this binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, GatewayDiscoverySSDPService.class), service.onBind(new Intent()));
    }

    /** What Android reports: Wi-Fi joined to the given SSID, or (null) no network. */
    private static void wifi(String ssid) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the platform reports no connection at all.
        shadowOf(cm).setActiveNetworkInfo(ssid == null ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        // Android reports a joined network's SSID inside double quotes and "<unknown ssid>" when
        // there is none, so both cases look as on a device.
        shadowOf(info).setSSID(ssid == null ? "<unknown ssid>" : "\"" + ssid + "\"");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /** The bridge's last setup step, started with the phone on no network, so that its logins fail. */
    private static BridgeSetupLightingBridgeActivity bridgeWithoutNetwork() {
        // Losing the network before the screen is built makes its very first login attempt fail.
        wifi(null);
        // The extras name the home network the bridge is to join; the empty password is still
        // passed as a value.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BridgeSetupLightingBridgeActivity.class)
                .putExtra("WIFI_SSID", "HomeNet").putExtra("WIFI_CHANNEL", "6")
                .putExtra("WIFI_PASSWORD", "").putExtra("WIFI_SECURITY_TYPE", "wpa2");
        return Robolectric.buildActivity(BridgeSetupLightingBridgeActivity.class, intent).setup().get();
    }

    /** Waits for the activity to start another and opens that one, as Android would. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so each call waits for a new
        // start.
        Wait.until(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails at once if the flow went to a different screen than expected.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return (T) Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Intent nextIntent(Activity from) {
        // For tests that only check where the flow went, or that change the network before
        // building the next screen themselves.
        Wait.until(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    @Test
    public void wiredGatewayIsFoundAndOpensTheMainScreenWirelessOpensBridgeConnect() throws Exception {
        // Port 80 means the app finds the gateway on http at its plain address, with https and
        // SSDP also answering.
        restartWithSsdpAndHttps(80);
        wifi("HomeNet");
        SetupSelectActionActivity action = Robolectric.buildActivity(SetupSelectActionActivity.class).setup().get();
        action.findViewById(R.id.txtSetupNewDevice).performClick();
        SetupSelectGatewayActivity select = next(action, SetupSelectGatewayActivity.class);

        // The wireless option leads to the bridge connect screen without any network check.
        select.findViewById(R.id.wirelessGatewayConnectionLayout).performClick();
        assertEquals(BridgeConnectActivity.class.getName(), nextIntent(select).getComponent().getClassName());

        // The wired option searches over SSDP, logs in to the gateway it found and opens the main
        // screen.
        select.findViewById(R.id.gatewayConnnectionLayout).performClick();
        assertEquals(GreenWaveActivity.class.getName(), nextIntent(select).getComponent().getClassName());
        assertEquals(gateway.url(), GWServer.instance().serverUrl);
        assertTrue(GreenWaveApp.instance().isLoggedIn());
    }

    @Test
    public void wiredGatewayNotFoundLeadsThroughTroubleshootingBackToLogin() {
        // With no network the wired search cannot find a gateway.
        wifi(null);
        SetupSelectGatewayActivity select = Robolectric.buildActivity(SetupSelectGatewayActivity.class).setup().get();
        select.findViewById(R.id.txtGatewayConnection).performClick();
        WiredTroubleshootEthernetRouterActivity router = next(select, WiredTroubleshootEthernetRouterActivity.class);
        // The select screen closes itself when handing over to troubleshooting.
        assertTrue(select.isFinishing());
        router.findViewById(R.id.nextBtn).performClick();
        WiredTroubleshootEthernetAcAdapterActivity adapter = next(router, WiredTroubleshootEthernetAcAdapterActivity.class);
        adapter.findViewById(R.id.nextBtn).performClick();
        Intent login = nextIntent(adapter);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The logout action makes the login screen wait for a tap instead of reconnecting.
        assertEquals("action_logout", login.getAction());
    }

    @Test
    public void wirelessBridgeSetupJoinsTheHomeNetworkAndEndsOnTheMainScreen() throws Exception {
        restartWithSsdpAndHttps(80);
        wifi("HomeNet");
        ActivityController<BridgeConnectActivity> controller = Robolectric.buildActivity(BridgeConnectActivity.class).setup();
        BridgeConnectActivity connect = controller.get();
        // While the phone is on the home network the screen shows its instructions and starts
        // nothing.
        assertEquals(View.VISIBLE, connect.findViewById(R.id.mainLinearLayout).getVisibility());
        assertNull(shadowOf(connect).peekNextStartedActivity());
        wifi("LIGHTS-4F2A"); // the user joins the bridge's network and comes back
        // Pausing and resuming makes the screen check the network again, now the bridge's, and
        // move on.
        controller.pause().resume();
        BridgeSetupActivity setup = next(connect, BridgeSetupActivity.class);
        // The Next button becomes enabled once the setup screen has reached the bridge.
        Wait.until(() -> setup.findViewById(R.id.nextBtn).isEnabled());
        setup.findViewById(R.id.nextBtn).performClick();

        BridgeNetworkSelectActivity select = next(setup, BridgeNetworkSelectActivity.class);
        ListView list = select.findViewById(R.id.networkListView);
        Wait.until(() -> list.getAdapter() != null);
        // The server lists three networks; the row at index 1 is the one chosen below.
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Neighbour-5G", ((TextView) row.findViewById(R.id.titleTextView)).getText().toString());
        // The tap goes to the row's own layout, which is what handles it rather than the list.
        row.findViewById(R.id.rowWifiLayout).performClick();

        BridgeSetupNetworkActivity network = next(select, BridgeSetupNetworkActivity.class);
        ((EditText) network.findViewById(R.id.txtPassword)).setText("s3cret");
        network.findViewById(R.id.setUpButton).performClick();
        // The intent is taken before the network change so the bridge screen is built only after
        // the phone is on the home network.
        Intent bridgeIntent = nextIntent(network);
        wifi("Neighbour-5G"); // the phone follows the bridge onto the home network
        BridgeSetupLightingBridgeActivity bridge = Robolectric.buildActivity(BridgeSetupLightingBridgeActivity.class, bridgeIntent).setup().get();
        TextView header = bridge.findViewById(R.id.headerTitleButton);
        // The header reads "Congratulations" once the bridge's logins succeed after the join.
        Wait.until(() -> header.getText().toString().equals("Congratulations"));
        synchronized (gateway.state()) {
            // The network the server marks as connected must carry the SSID, password and infra
            // mode that the setup sent.
            Node joined = gateway.state().networks.stream().filter(n -> n.num("connected") == 1).findFirst().get();
            assertEquals("Neighbour-5G", joined.get("ssid"));
            assertEquals("s3cret", joined.get("password"));
            assertEquals("infra", joined.get("mode"));
        }

        // Back asks before leaving; No stays.
        bridge.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        // In this dialog the positive button is No, so the screen must stay open.
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the click's posted work before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(bridge.isFinishing());

        // Tapping the bridge image opens the main screen.
        bridge.findViewById(R.id.imageLightingBridge).performClick();
        assertEquals(GreenWaveActivity.class.getName(), nextIntent(bridge).getComponent().getClassName());
    }

    @Test
    public void bridgeNotReachedLeadsToTroubleshootingThenLoadingLogsIn() throws Exception {
        BridgeSetupLightingBridgeActivity bridge = bridgeWithoutNetwork();
        // Each failed login retries 5 s later; the twelfth failure gives up.
        long end = System.currentTimeMillis() + 20000;
        // Each pass moves the looper clock 5 s, one retry delay, and sleeps 20 ms so the failing
        // logins on other threads can finish; twelve failures 5 s apart need about 55 s of looper
        // time, at least eleven passes, and the loop stops at 20 s of real time.
        while (shadowOf(bridge).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            Thread.sleep(20);
        }
        BridgeWirelessTroubleshootActivity trouble = next(bridge, BridgeWirelessTroubleshootActivity.class);

        // The network and the gateway come back before leaving troubleshooting, so the loading
        // screen can log in.
        restartWithSsdpAndHttps(80);
        wifi("HomeNet");
        trouble.onBackPressed();
        BridgeWirelessLoadingActivity loading = next(trouble, BridgeWirelessLoadingActivity.class);
        // The loading screen logs in to the found gateway and opens the main screen.
        assertEquals(GreenWaveActivity.class.getName(), nextIntent(loading).getComponent().getClassName());
        assertEquals(gateway.url(), GWServer.instance().serverUrl);
    }

    @Test
    public void leavingTheBridgeSetupStopsItsLoginAttempts() throws Exception {
        BridgeSetupLightingBridgeActivity bridge = bridgeWithoutNetwork();
        bridge.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(LoginActivity.class.getName(), nextIntent(bridge).getComponent().getClassName());

        // The failing logins, had they gone on, would reach troubleshooting well within this time.
        long end = System.currentTimeMillis() + 10000;
        // Each pass moves the looper clock another 5 s while real time passes, so any retry still
        // scheduled would run.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            Thread.sleep(20);
        }
        // Nothing further, such as troubleshooting, may start after the screen was left.
        assertNull(shadowOf(bridge).peekNextStartedActivity());
    }

    @Test
    public void securedBridgeIsPairedOverHttps() throws Exception {
        restartWithSsdpAndHttps(0); // nothing answers http on port 80: the bridge is secured
        BridgeSetupActivity setup = Robolectric.buildActivity(BridgeSetupActivity.class).setup().get();
        // The Next button becomes enabled once setup has reached the bridge, here only possible
        // over https.
        Wait.until(() -> setup.findViewById(R.id.nextBtn).isEnabled());
        setup.findViewById(R.id.nextBtn).performClick();
        next(setup, BridgeNetworkSelectActivity.class);

        String token = GWServer.instance().token;
        // With https on port 443 the URL carries no port.
        assertEquals("https://" + host + "/", GWServer.instance().serverUrl);
        synchronized (gateway.state()) {
            // The server stored the token as a pairing for this installation's id.
            assertEquals("pair:" + Installation.id(setup), gateway.state().tokens.get(token));
        }
        String gid;
        synchronized (gateway.state()) {
            gid = gateway.state().gateway.get("gid");
        }
        // The same token is saved under a preference key that ends with the gateway's gid.
        assertEquals(token, PreferenceManager.getDefaultSharedPreferences(setup).getString("nonExpiringToken_gatewayId_" + gid, null));
    }

    @Test
    public void securePairingStoresTheTokenAndOpensTheMainScreen() {
        String gid;
        synchronized (gateway.state()) {
            gid = gateway.state().gateway.get("gid");
        }
        // The extras name the server's own gateway and its type.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SecuritySecureNetworkActivity.class)
                .putExtra("gatewayId", gid).putExtra("gatewayType", "APOLLO");
        // Set directly so pairing goes to the server over http without any login.
        GWServer.instance().serverUrl = gateway.url();
        SecuritySecureNetworkActivity secure = Robolectric.buildActivity(SecuritySecureNetworkActivity.class, intent).setup().get();
        secure.findViewById(R.id.nextBtn).performClick();
        SecuritySyncGatewayActivity sync = next(secure, SecuritySyncGatewayActivity.class);
        sync.findViewById(R.id.nextBtn).performClick();

        assertEquals(GreenWaveActivity.class.getName(), nextIntent(sync).getComponent().getClassName());
        // The token the pairing stored is read back from the app's preferences.
        String token = PreferenceManager.getDefaultSharedPreferences(sync).getString("nonExpiringTokenCache", "");
        synchronized (gateway.state()) {
            assertEquals("pair:" + Installation.id(sync), gateway.state().tokens.get(token));
        }
        // The token is also saved under the gateway-specific key.
        assertEquals(token, PreferenceManager.getDefaultSharedPreferences(sync).getString("nonExpiringToken_gatewayId_" + gid, null));
    }

    @Test
    public void pairingWithAnUnreachableGatewayShowsUnableToSync() {
        GWServer.instance().serverUrl = "http://" + host + ":1/"; // no gateway answers there
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SecuritySyncGatewayActivity.class)
                .putExtra("gatewayId", "g").putExtra("gatewayType", "GODIVA");
        SecuritySyncGatewayActivity sync = Robolectric.buildActivity(SecuritySyncGatewayActivity.class, intent).setup().get();
        sync.findViewById(R.id.nextBtn).performClick();
        // The failed sync shows an AlertDialog, awaited here.
        Wait.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(sync.getString(R.string.error_unable_to_sync_with_gateway),
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        // Dismissing the alert must lead on to another screen; only that some screen starts is
        // checked.
        alert.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertNotNull(nextIntent(sync));
    }
}
