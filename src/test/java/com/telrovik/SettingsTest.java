/*
 * Tests the Settings tab and the screens it opens, against the gateway server from StandIn. setUp
 * only starts the server. Tests that change the gateway first, such as its clock or account, make
 * the change before they log in. Otherwise settings() logs in on first use and shows the Settings
 * tab. clickRow finds a row by its title, taps it and returns the intent recorded on the main
 * activity, and open builds that activity. Alerts are read and pressed through the newest
 * AlertDialog that Robolectric tracks. The assertions check both what the screens show and the
 * gateway state left behind.
 */
package com.telrovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telrovik.GOPLib.GWServer;
import com.telrovik.lightingapplib.Config;
import com.telrovik.lightingapplib.GreenWaveActivity;
import com.telrovik.lightingapplib.Licenses;
import com.telrovik.lightingapplib.LoginActivity;
import com.telrovik.lightingapplib.R;
import com.telrovik.lightingapplib.SettingsSetupRemoteAccessActivity;
import com.telrovik.lightingapplib.SettingsView;
import com.telrovik.lightingapplib.SystemInformationActivity;

import gateway.GatewayServer;
import gateway.Node;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private GatewayServer gateway;
    /**
     * Null until a test or settings() logs in; settings() reuses it once set.
     */
    private GreenWaveActivity main;

    @Before
    public void setUp() throws Exception {
        // No login here, so the clock tests can set the gateway's offset before the app connects.
        gateway = StandIn.start();
    }

    @After
    public void tearDown() {
        gateway.stop();
    }

    @Test
    public void systemInformationListsTheGatewayAndItsNetworks() {
        Activity info = open(SystemInformationActivity.class, clickRow(R.string.settings_system_information));
        ListView list = info.findViewById(R.id.systemListView);
        Wait.until(() -> list.getAdapter() != null);
        // texts puts a bar after each text and wraps each list row in bars, so looking for "|" +
        // value + "|" matches a whole text, not part of one.
        String shown = texts(list);
        Node gw = gateway.state().gateway, jennet = gw.child("jennet");
        // Values from the gateway node and its jennet child, plus two literal values the list must
        // show.
        for (String value : new String[]{gw.get("modelno"), gw.get("gid"), gw.get("mac"), gw.get("fwversion"), gw.get("serial"),
                gw.get("lanip"), jennet.get("brversion"), jennet.get("panid"), jennet.get("jennetid"), "HomeNet", "82"}) {
            assertTrue(value + " in " + shown, shown.contains("|" + value + "|"));
        }
        // This network name must not appear in the list.
        assertFalse(shown.contains("CoffeeShop"));
    }

    @Test
    public void remoteAccessCreatesAnAccountThatLogsInRemotely() {
        // Emptying the account node's children makes the screen report remote access as inactive,
        // as asserted next.
        gateway.state().account.kids.clear();
        Activity remote = openRemoteAccess();
        assertEquals(remote.getString(R.string.settings_remote_access_inactive), text(remote, R.id.txtRemoteAccessStatus));
        // Rows 0 to 4 are the first name, last name, email, password and password confirmation.
        enter(remote, 0, "Ada");
        enter(remote, 1, "Lovelace");
        enter(remote, 2, "ada@example.com");
        enter(remote, 3, "secret1");
        enter(remote, 4, "secret1");
        remote.findViewById(R.id.saveBtn).performClick();
        // alertTitle may be null before any alert exists, so that is checked before comparing.
        Wait.until(() -> alertTitle() != null && alertTitle().equals(remote.getString(R.string.alert_account_successfully_created_title)));
        assertEquals("ada@example.com", gateway.state().account.get("email"));
        assertEquals("Lovelace", gateway.state().account.get("lastname"));

        // A one-element array lets the lambda store the result code; 0 means no reply yet.
        int[] rc = {0};
        // A real login with the new credentials proves the account the screen created works.
        GWServer.instance().login(r -> rc[0] = r.resultCode, "ada@example.com", "secret1");
        Wait.until(() -> rc[0] != 0);
        assertEquals(200, rc[0]);
    }

    @Test
    public void remoteAccessChecksItsFieldsAndOffersAResetForAnEmailInUse() {
        Activity remote = openRemoteAccess();
        View save = remote.findViewById(R.id.saveBtn);
        // Name and email come from the account; an empty password keeps Save off.
        assertEquals(remote.getString(R.string.settings_remote_access_active), text(remote, R.id.txtRemoteAccessStatus));
        assertFalse(save.isEnabled());
        enter(remote, 3, "new1");
        enter(remote, 4, "new1");
        assertTrue(save.isEnabled());

        ConnectivityManager cm = (ConnectivityManager) remote.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, Save shows no alert at all; the saved NetworkInfo is put back so
        // the later saves go through.
        shadowOf(cm).setActiveNetworkInfo(null);
        save.performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        shadowOf(cm).setActiveNetworkInfo(network);

        // An email without "@" gets the invalid-email alert.
        enter(remote, 2, "owner.example.com");
        save.performClick();
        assertEquals(remote.getString(R.string.alert_account_email_invalid_message), alertMessage());

        enter(remote, 2, "neighbour@example.com");
        // A confirmation that differs from the password gets the mismatch alert.
        enter(remote, 4, "new2");
        save.performClick();
        assertEquals(remote.getString(R.string.alert_password_not_match_message), alertMessage());

        enter(remote, 4, "new1");
        save.performClick();
        assertEquals(remote.getString(R.string.settings_remote_access_save_title), alertTitle());
        // Confirming sends the request; the gateway answers that the email is already in use.
        press(AlertDialog.BUTTON_POSITIVE);
        Wait.until(() -> remote.getString(R.string.alert_error_account_in_use_message).equals(alertMessage()));
        // The negative button on the in-use alert asks for a password reset for the email just
        // entered.
        press(AlertDialog.BUTTON_NEGATIVE);
        Wait.until(() -> remote.getString(R.string.alert_password_reset_title).equals(alertTitle()));
        assertTrue(alertMessage().endsWith("neighbour@example.com"));
        // The account keeps its original email.
        assertEquals("owner@example.com", gateway.state().account.get("email"));
    }

    @Test
    public void deletingRemoteAccessLogsOut() {
        Activity remote = openRemoteAccess();
        remote.findViewById(R.id.deleteBtn).performClick();
        // Confirms the delete; the success alert appears only after the gateway has emptied the
        // account.
        press(AlertDialog.BUTTON_POSITIVE);
        Wait.until(() -> remote.getString(R.string.settings_reset_account_success_title).equals(alertTitle()));
        assertTrue(gateway.state().account.kids.isEmpty());
        // Dismissing the success alert is what logs the user out.
        press(AlertDialog.BUTTON_POSITIVE);
        assertLoggedOut(remote);
    }

    @Test
    public void licencesOpenFromSettings() {
        SettingsView settings = settings();
        settings.findViewById(R.id.tvLicenses).performClick();
        // The settings view lives in main, so the licences screen is recorded as started from
        // main.
        Activity licences = open(Licenses.class, shadowOf((Activity) main).getNextStartedActivity());
        String shown = texts(licences.getWindow().getDecorView());
        for (String library : new String[]{"Support Library", "Universal Image Loader", "Crouton", "JmDNS", "HttpClient", "HttpCore",
                "Commons Logging", "Commons Codec", "Apache License, Version 2.0"}) {
            assertTrue(library, shown.contains(library));
        }
    }

    @Test
    public void clockSyncSendsThePhonesTimeAndPlaceWhenTheGatewayIsADayBehind() {
        // Sets the gateway clock two days behind the phone before login.
        gateway.state().clockOffset = -Duration.ofDays(2).toMillis();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(51.5);
        here.setLongitude(-0.125);
        here.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The last known GPS fix is what the sync is expected to send as the gateway's position.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        main = StandIn.login();
        Wait.until(() -> main.getString(R.string.date_sync_dialog_title).equals(alertTitle()));
        // Here the negative button accepts the sync.
        press(AlertDialog.BUTTON_NEGATIVE);
        Wait.until(() -> main.getString(R.string.alert_success_date_sync_title).equals(alertTitle()));
        // After the sync, the gateway clock must be within a minute of the phone.
        assertTrue(Math.abs(gateway.state().clockOffset) < 60000);
        assertEquals("51.5", gateway.state().gateway.get("lat"));
        assertEquals("-0.125", gateway.state().gateway.get("lon"));
    }

    @Test
    public void clockSyncDeclinedSendsNothing() {
        long behind = -Duration.ofDays(2).toMillis();
        gateway.state().clockOffset = behind;
        main = StandIn.login();
        Wait.until(() -> main.getString(R.string.date_sync_dialog_title).equals(alertTitle()));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button declines the sync.
        press(AlertDialog.BUTTON_POSITIVE);
        Wait.until(() -> !ask.isShowing());
        // No new alert follows and the offset stays as it was, so nothing was sent.
        assertSame(ask, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(behind, gateway.state().clockOffset);
    }

    @Test
    public void logoutFromTheFooterAfterConfirming() {
        ListView list = settings().findViewById(R.id.settingsListView);
        Adapter adapter = list.getAdapter();
        // The last adapter row is the log-out footer.
        adapter.getView(adapter.getCount() - 1, null, list).findViewById(R.id.footerItemLayout).performClick();
        assertEquals(main.getString(R.string.settings_confirm_log_out), alertMessage());
        // The negative button confirms the log out.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertLoggedOut(main);
    }

    @Test
    public void backTwiceWithinThreeSecondsExits() {
        main = StandIn.login();
        main.onBackPressed();
        // Waiting the full three seconds lets the first press lapse. Example: presses at 0 s and 3
        // s do not exit, but the third press, made right after the second, does.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void otherEntriesStartTheirScreens() {
        String url = Config.instance().getServerUrl();
        ShadowActivity.IntentForResult started = startedFor(R.string.settings_your_lights);
        assertEquals(4000, started.requestCode);
        assertEquals(LightsAndFixturesListActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(url, started.intent.getStringExtra("intent_extra_server_url"));
        // The lights screen is told the phone is connected locally.
        assertTrue(started.intent.getBooleanExtra("intent_locally_connected", false));

        started = startedFor(R.string.settings_manage_rooms);
        assertEquals(4002, started.requestCode);
        assertEquals(ManageRoomListActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(url, started.intent.getStringExtra("intent_extra_server_url"));

        started = startedFor(R.string.settings_add_new_lights);
        assertEquals(4001, started.requestCode);
        assertEquals(SettingsSearchNewLightsActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(url, started.intent.getStringExtra("intent_extra_server_url"));
        // The default passed here is true, so a missing extra would fail this check.
        assertFalse(started.intent.getBooleanExtra("intent_skip_search_lights", true));
    }

    // ---- helpers

    /** Logs in and shows the Settings tab. */
    private SettingsView settings() {
        if (main == null) {
            main = StandIn.login();
        }
        // Login builds the tabs asynchronously; tab index 2 is Settings.
        Wait.until(() -> main.getTabHost().getTabWidget().getTabCount() == 3);
        main.getTabHost().setCurrentTab(2);
        return main.findViewById(R.id.settingsView);
    }

    /** Clicks the Settings row with this title and returns what it started. */
    private Intent clickRow(int title) {
        ListView list = settings().findViewById(R.id.settingsListView);
        Adapter adapter = list.getAdapter();
        // Stops before the last item, the log-out footer, which is not a SettingsRow.
        for (int i = 0; i < adapter.getCount() - 1; i++) {
            if (((SettingsView.SettingsRow) adapter.getItem(i)).title.equals(main.getString(title))) {
                adapter.getView(i, null, list).findViewById(R.id.rowLinearLayout).performClick();
                return shadowOf((Activity) main).getNextStartedActivity();
            }
        }
        // A title that matches no row fails the test here instead of returning null.
        throw new AssertionError("no row " + main.getString(title));
    }

    private ShadowActivity.IntentForResult startedFor(int title) {
        clickRow(title);
        // The intent clickRow returns is dropped; this reads the start again so the request code
        // can be checked too.
        return shadowOf((Activity) main).getNextStartedActivityForResult();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Checks that the intent targets the expected screen before building it from that intent.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens remote access from Settings once its gateway info has come back. */
    private Activity openRemoteAccess() {
        Activity remote = open(SettingsSetupRemoteAccessActivity.class, clickRow(R.string.settings_remote_access));
        // The latest dialog must exist here, or the wait throws; it is expected to close once
        // loading is done.
        Wait.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        return remote;
    }

    /** Fills one remote access field through its row and the name editor. */
    private static void enter(Activity remote, int row, String value) {
        ListView list = remote.findViewById(R.id.rowsListView);
        list.getAdapter().getView(row, null, list).findViewById(R.id.rowLinearLayout).performClick();
        // Tapping a row shows a shared editor view, so the same editor serves every field.
        View editor = remote.findViewById(R.id.editNameView);
        assertEquals(View.VISIBLE, editor.getVisibility());
        ((EditText) editor.findViewById(R.id.nameTxtField)).setText(value);
        // Clicking the editor's main layout ends the edit of that field.
        editor.findViewById(R.id.mainLinearLayout).performClick();
    }

    private void assertLoggedOut(Activity from) {
        assertTrue(from.isFinishing());
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The login screen is started with the logout action, so it knows the user logged out.
        assertEquals("action_logout", next.getAction());
    }

    /** Presses a button of the newest alert. */
    private static void press(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        // Runs work that the button handler posted to the main looper before the test reads the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String alertTitle() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // String.valueOf turns the CharSequence title into a String; null means no alert has been
        // shown yet.
        return d == null ? null : String.valueOf(shadowOf(d).getTitle());
    }

    private static String alertMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null ? null : String.valueOf(shadowOf(d).getMessage());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The texts of a list's rows, or of a view tree, each between bars. */
    private static String texts(View v) {
        // Every view adds a leading bar, and a TextView also adds its text and a closing bar.
        // Example: a group holding TextViews "A" and "B" gives "||A||B|", which contains both
        // "|A|" and "|B|".
        StringBuilder b = new StringBuilder("|");
        if (v instanceof ListView) {
            ListView list = (ListView) v;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                // List rows are built from the adapter, so every row counts, not just the laid-out
                // ones.
                b.append(texts(list.getAdapter().getView(i, null, list)));
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                b.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        } else if (v instanceof TextView) {
            b.append(((TextView) v).getText()).append("|");
        }
        return b.toString();
    }
}
