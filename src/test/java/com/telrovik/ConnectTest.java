/*
 * Robolectric tests that drive the app's login screen, settings and main screen against a
 * GatewayServer started for each test, then check the app's singletons (GreenWaveApp, GWServer,
 * Config) and the server's recorded state. Discovery tests point the app's SSDP search at a chosen
 * UDP port through the "ssdp.address" system property and report Wi-Fi with the discovery
 * service's binder ready for bindService. Work that finishes asynchronously, such as a started
 * activity or a shown alert, is awaited with Wait.until before any assertion. tearDown stops
 * whichever server the test left running and clears the property.
 */
package com.telrovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.telrovik.GOPLib.GWServer;
import com.telrovik.lightingapplib.AppSettingsActivity;
import com.telrovik.lightingapplib.Config;
import com.telrovik.lightingapplib.GreenWaveActivity;
import com.telrovik.lightingapplib.GreenWaveApp;
import com.telrovik.lightingapplib.LoginActivity;
import com.telrovik.lightingapplib.R;
import com.telrovik.lightingapplib.SetupSelectActionActivity;
import com.telrovik.network.GatewayDiscoverySSDP.GatewayDiscoverySSDPService;

import gateway.GatewayServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    private GatewayServer gateway;

    @Before
    public void setUp() throws Exception {
        // Tests that need other ports stop this server and assign their own to the field, so
        // tearDown always stops the one that is running.
        gateway = StandIn.start();
    }

    @After
    public void tearDown() {
        gateway.stop();
        // System properties are shared by the whole JVM, so a discovery address left here would
        // redirect the next test's search.
        System.clearProperty("ssdp.address");
    }

    @Test
    public void connectsDirectlyToALocalGateway() {
        GreenWaveActivity main = StandIn.login();
        assertTrue(GreenWaveApp.instance().isLoggedIn());
        assertTrue(GreenWaveApp.instance().isGatewayLocallyConnected());
        // The tabs are built once the account preferences arrive.
        Wait.until(() -> main.getTabHost().getTabWidget().getTabCount() == 3);
    }

    @Test
    public void discoveryFindsTheGatewayBySsdpAndLogsInAtItsLocation() throws Exception {
        gateway.stop();
        // The port was free when probed and its socket is closed again, so the server can bind it
        // for SSDP.
        int ssdp = freeUdpPort();
        gateway = GatewayServer.start("127.0.0.1", 0, -1, ssdp, null);
        System.setProperty("ssdp.address", "127.0.0.1:" + ssdp);
        // serverUrl points where nothing listens, so a successful login can only come from
        // discovery; the asserts below check the found URL replaced it.
        prefs().putBoolean("gatewayDiscovery", true).putString("serverUrl", deadUrl()).commit();
        // Reports Wi-Fi to the app and routes its bindService call to a real discovery service.
        onWifi("Home");

        StandIn.login();
        assertTrue(GreenWaveApp.instance().isGatewayLocallyConnected());
        assertEquals(gateway.url(), GWServer.instance().serverUrl);
        // Discovery also writes the found URL to the local URL cache, the same preference the next
        // test fills in by hand.
        assertEquals(gateway.url(), Config.instance().getLocalUrlCache());
        assertEquals("0", GWServer.instance().token);
        assertEquals(gateway.state().gateway.get("gid", ""), GreenWaveApp.instance().getGatewayInfo().gateways.get(0).gid);
    }

    @Test
    public void discoveryLogsInAtTheCachedLocalUrl() throws Exception {
        // Nothing answers on this port, so the SSDP search finds no gateway and login has to use
        // the cached local URL.
        System.setProperty("ssdp.address", "127.0.0.1:" + freeUdpPort());
        prefs().putBoolean("gatewayDiscovery", true).putString("localUrlCache", gateway.url())
                .putString("serverUrl", deadUrl()).commit();
        onWifi("Home");

        StandIn.login();
        assertTrue(GreenWaveApp.instance().isGatewayLocallyConnected());
        assertEquals(gateway.url(), GWServer.instance().serverUrl);
        assertEquals("0", GWServer.instance().token);
    }

    @Test
    public void logsInRemotelyOverHttpsAndReportsABadPassword() throws Exception {
        gateway.stop();
        // This server gets both an http and an https port, and the URL below uses the https one.
        gateway = GatewayServer.start("127.0.0.1", 0, 0, -1, null);
        StandIn.trust(gateway);
        String url = "https://localhost:" + gateway.httpsPort() + "/";
        prefs().putString("serverUrl", url).commit();

        // No action is set on this intent, so the screen tries to connect by itself.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Without saved credentials the auto-connect offers the setup screen.
        Wait.until(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(SetupSelectActionActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        // Both a wrong and an empty password must raise the login error alert; pressing its
        // neutral button dismisses it, and alertTitled only matches a showing dialog, so the
        // second round cannot pass on the first round's alert.
        for (String bad : new String[] {"wrong", ""}) {
            loginRemotely(login, "owner@example.com", bad);
            Wait.until(() -> alertTitled(login.getString(R.string.alert_error_login_title)));
            ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        }
        // Neither failed attempt may leave the app logged in.
        assertFalse(GreenWaveApp.instance().isLoggedIn());

        loginRemotely(login, "owner@example.com", "lights123");
        Wait.until(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(GreenWaveActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(GreenWaveApp.instance().isLoggedIn());
        // An https login to a URL the app does not treat as local is a remote connection.
        assertFalse(GreenWaveApp.instance().isGatewayLocallyConnected());
        assertEquals(url, GWServer.instance().serverUrl);
        assertEquals("owner@example.com", Config.instance().getUsername());
        // The server holds the token the app now uses, so the token came from this login.
        assertTrue(gateway.state().tokens.containsKey(GWServer.instance().token));
    }

    @Test
    public void resetPasswordSendsALinkOnlyToAKnownEmail() {
        // The "action_logout" action keeps the screen from connecting by itself (see the logout
        // test), so only the reset dialogs run.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).setAction("action_logout")).setup().get();

        resetPassword(login, "owner@example.com");
        Wait.until(() -> alertTitled(login.getString(R.string.alert_password_reset_title)));
        AlertDialog sent = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation message ends with the address the link went to.
        assertTrue(shadowOf(sent).getMessage().toString().endsWith("owner@example.com"));
        sent.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();

        // An address the server does not know gets the invalid-email alert instead of the reset
        // confirmation.
        resetPassword(login, "nobody@example.com");
        Wait.until(() -> alertTitled(login.getString(R.string.alert_invalid_email_title)));
    }

    @Test
    public void logoutReturnsToTheLoginScreenWithoutReconnecting() {
        ActivityController<GreenWaveActivity> controller = mainScreen();
        GreenWaveActivity main = controller.get();
        // In this dialog the negative button is the one that logs out, as the assertions below
        // show.
        main.showLogoutDialog();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Wait.until(main::isFinishing);
        // The finished activity is taken through the rest of its lifecycle before the app state is
        // checked.
        controller.pause().stop().destroy();
        assertFalse(GreenWaveApp.instance().isLoggedIn());
        Intent next = shadowOf((Activity) main).getNextStartedActivity();
        // This action is what the login screen reads to wait for a tap rather than reconnect.
        assertEquals("action_logout", next.getAction());

        // The login screen waits for a tap: no connection attempt sets a token.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        // An empty token shows that no login request was answered.
        assertEquals("", GWServer.instance().token);
        assertNull(shadowOf(login).peekNextStartedActivity());

        // A regained connection leaves it waiting too.
        GreenWaveApp.instance().onNetworkChange(true);
        // A network change callback while the login screen waits must neither close it nor start
        // another screen.
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void aForgottenTokenSendsTheAppBackToLogin() {
        GreenWaveActivity main = mainScreen().get();
        // The server state is read and changed under its own monitor, as in the other tests; with
        // all tokens gone the app's token is unknown.
        synchronized (gateway.state()) {
            gateway.state().tokens.clear();
        }
        // The refresh sends a request with the now unknown token, whose failure must lead to the
        // login screen.
        main.refreshMyLights();
        Wait.until(() -> shadowOf((Activity) main).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf((Activity) main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void appSettingsChooseTheServerAndDiscoveryForTheNextConnect() throws Exception {
        String dead = deadUrl();
        // With serverUrl unreachable, only the URL entered in settings can make the login below
        // succeed.
        prefs().putString("serverUrl", dead).commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).setAction("action_logout")).setup().get();

        // A custom server URL: the next connect reaches it directly.
        ActivityController<AppSettingsActivity> settings = openSettings(login);
        // Preference row 0 opens the server choice list, and item 1 in it opens the custom URL
        // dialog, as the following steps show.
        clickPreference(settings.get(), 0);
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Idling the main looper lets the click's posted work show the custom URL dialog.
        shadowOf(Looper.getMainLooper()).idle();
        // The custom URL dialog's field starts with the current URL.
        AlertDialog custom = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ArrayList<View> field = new ArrayList<>();
        // The search matches views by their text, so finding the field by the old dead URL also
        // proves the field was filled with it; get(0) throws if nothing matched.
        custom.getWindow().getDecorView().findViewsWithText(field, dead, View.FIND_VIEWS_WITH_TEXT);
        ((EditText) field.get(0)).setText(gateway.url());
        custom.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Settings is closed before the login tap, so the tap runs with the choice already made.
        settings.pause().stop().destroy();
        login.findViewById(R.id.loginButton).performClick();
        Wait.until(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(GreenWaveActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(gateway.url(), GWServer.instance().serverUrl);
        // A login through the custom URL must end with this exact token from the server, unlike
        // the "0" that the local logins in this class end with.
        assertEquals("1234567890", GWServer.instance().token);

        // Discovery on: the next connect searches the local network and finds the cached gateway.
        settings = openSettings(login);
        // Preference row 1 is the discovery switch; one click turns it on, which the next assert
        // checks.
        clickPreference(settings.get(), 1);
        settings.pause().stop().destroy();
        assertTrue(Config.instance().getConnectGateway());
        // Nothing answers SSDP here, so the login below can only reach the gateway through the
        // local URL cache.
        System.setProperty("ssdp.address", "127.0.0.1:" + freeUdpPort());
        onWifi("Home");
        StandIn.login();
        assertEquals(gateway.url(), GWServer.instance().serverUrl);
        assertEquals("0", GWServer.instance().token);
    }

    /**
     * Robolectric records the settings intent without launching it, so the settings activity is
     * built from that intent.
     */
    private static ActivityController<AppSettingsActivity> openSettings(LoginActivity login) {
        login.findViewById(R.id.settingsButton).performClick();
        return Robolectric.buildActivity(AppSettingsActivity.class, shadowOf(login).getNextStartedActivity()).setup();
    }

    private static void clickPreference(AppSettingsActivity settings, int position) {
        ListView list = settings.getListView();
        // The row's own view, position and id are passed as a real tap on that row would pass
        // them.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        // Dialogs or preference writes that the click posts run only once the main looper is
        // idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** As StandIn.login(), keeping the main screen's controller; waits for its tabs. */
    private static ActivityController<GreenWaveActivity> mainScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Wait.until(() -> shadowOf(login).peekNextStartedActivity() != null);
        ActivityController<GreenWaveActivity> main =
                Robolectric.buildActivity(GreenWaveActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        Wait.until(() -> main.get().getTabHost().getTabWidget().getTabCount() == 3);
        return main;
    }

    private static SharedPreferences.Editor prefs() {
        // Returns an editor; callers must commit for the app to see the values.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
    }

    private static boolean alertTitled(String title) {
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // False when no dialog exists, when it was dismissed or when its title differs;
        // String.valueOf turns a missing title into "null" instead of throwing.
        return d != null && d.isShowing() && title.equals(String.valueOf(shadowOf(d).getTitle()));
    }

    private static void loginRemotely(LoginActivity login, String user, String password) {
        // The "login remotely" link opens a dialog with name and password fields; its positive
        // button submits them.
        login.findViewById(R.id.tvLoginRemotely).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.login_name)).setText(user);
        ((EditText) dialog.findViewById(R.id.login_password)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void resetPassword(LoginActivity login, String email) {
        // The reset link opens a dialog with one address field; its positive button sends the
        // request.
        login.findViewById(R.id.resetPasswordTextView).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.login_name)).setText(email);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Reports Wi-Fi connected to that network, and hands bindService the discovery service's binder. */
    private static void onWifi(String ssid) {
        Context app = RuntimeEnvironment.getApplication();
        // The active network is reported as connected Wi-Fi.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        // setupService creates the service and runs its start; its binder is what the app will
        // receive.
        GatewayDiscoverySSDPService service = Robolectric.setupService(GatewayDiscoverySSDPService.class);
        // Without this mapping the app's bindService call would get no binder for the discovery
        // service.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, GatewayDiscoverySSDPService.class), service.onBind(null));
    }

    private static int freeUdpPort() throws IOException {
        // Port 0 lets the OS pick an unused port; try-with-resources closes the socket before the
        // number is used.
        try (DatagramSocket s = new DatagramSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** A local address where nothing listens. */
    private static String deadUrl() throws IOException {
        // The listening socket is closed on return, so connections to this port are refused and
        // logins to it fail.
        try (ServerSocket s = new ServerSocket(0)) {
            return "http://127.0.0.1:" + s.getLocalPort() + "/";
        }
    }
}
