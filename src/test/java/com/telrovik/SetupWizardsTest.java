/*
 * Robolectric tests that drive the setup wizard, the add-new-lights screen, the smart-control
 * wizard and the thermostat wizard against the GatewayServer returned by StandIn.start. Each test
 * first rigs gateway state, then opens screens by hand. It pops each started activity or service
 * from the starting screen's shadow, builds it with that same intent, and hands finished
 * children's results back up the stack. Tests then check what the screens sent by reading
 * gateway.state(). Because the screens poll on timers, waiting goes through poll, which advances
 * the main looper by one simulated second per check.
 */
package com.telrovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.telrovik.lightingapplib.Config;
import com.telrovik.lightingapplib.GreenWaveActivity;
import com.telrovik.setup.oobe.SettingsOOBEActivity;
import com.telrovik.smartcontrol.oobe.OOBESmartControlConfirmActivity;
import com.telrovik.smartcontrol.oobe.OOBESmartControlOccurActivity;
import com.telrovik.smartcontrol.oobe.OOBESmartControlRoomsAndDeviceActivity;
import com.telrovik.smartcontrol.oobe.OOBESmartControlScheduleActivity;
import com.telrovik.smartcontrol.oobe.OOBESmartControlService;
import com.telrovik.smartcontrol.oobe.OOBESmartControlWizardActivity;
import com.telrovik.thermostat.oobe.OOBEThermostatCreateRoom;
import com.telrovik.thermostat.oobe.OOBEThermostatLocateActivity;
import com.telrovik.thermostat.oobe.OOBEThermostatService;
import com.telrovik.thermostat.oobe.OOBEThermostatWizardActivity;

import gateway.GatewayServer;
import gateway.Node;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Adding new lights, the setup wizard, and the thermostat and smart-control wizards. */
@RunWith(RobolectricTestRunner.class)
public class SetupWizardsTest {
    /**
     * Started in setUp and stopped in tearDown; tests both arrange scenarios by editing its state
     * and verify the screens' requests by reading it back.
     */
    private GatewayServer gateway;
    /**
     * The logged-in main activity; it is the parent that starts the setup wizard and the
     * add-new-lights screen for a result.
     */
    private GreenWaveActivity main;

    @Before
    public void setUp() throws Exception {
        gateway = StandIn.start();
        main = StandIn.login();
    }

    @After
    public void tearDown() {
        // Runs after every test, including failing ones, so the next test's StandIn.start does not
        // meet a server that is still running.
        gateway.stop();
    }

    /** Waits like Wait.until, letting the screens' timed polls come due. */
    private static void poll(BooleanSupplier condition) {
        Wait.until(() -> {
            // Each check first runs whatever the main looper has due within the next simulated
            // second, so a screen's delayed repost gets to run between checks instead of never
            // coming due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return condition.getAsBoolean();
        });
    }

    /**
     * getNextStartedActivity removes the intent from the queue, so successive calls see successive
     * starts. The assert fails fast on the wrong screen. Building with the caller's own intent
     * keeps its extras and lets returnTo match the result to the request later.
     */
    private static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private static void click(Activity a, int id) {
        // performClick returns true only when a click listener is attached, so this also catches a
        // view the screen never wired.
        assertTrue(a.findViewById(id).performClick());
    }

    private static String alertMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null both when no alert was ever shown and when the latest one is already
        // dismissed, so a comparison with an expected message fails in either case.
        return d == null || !d.isShowing() ? null : shadowOf(d).getMessage().toString();
    }

    /** Taps a row of a picker list the way its adapter wires it. */
    private static void tapRow(ListView list, int position) {
        // The list is not laid out in the test, so a row is built fresh from the adapter, and the
        // click goes to the listener the adapter put on that row's frame layout; the position is
        // the adapter position.
        list.getAdapter().getView(position, null, list).findViewById(R.id.rowFrameLayout).performClick();
    }

    @Test
    public void setupWizardNamesRoomsAndDevicesThenReturnsResult3() {
        // The desk lamp hangs on a plug (a binary switch), the one non-light the wizard identifies;
        // the living room's type is none the default list knows, so nothing is preselected.
        gateway.state().device("20").set("nodetype", "16624");
        // Device 13 is marked offline here so that the recovery step can be seen to clear it at
        // the first assert after the scan.
        gateway.state().room("1").set("type", "other");
        gateway.state().device("13").set("offline", "1");
        // Started for a result so that Close can hand its result code back to main.
        main.startActivityForResult(new Intent(main, SettingsOOBEActivity.class), 1);
        SettingsOOBEActivity wizard = open(main, SettingsOOBEActivity.class);
        TextView roomCount = wizard.findViewById(R.id.roomsTextView);
        // network recovery runs first (the lost pendant comes back), then the scan counts rooms and devices
        poll(() -> !"0".equals(roomCount.getText().toString()));
        assertEquals("0", gateway.state().device("13").get("offline"));
        // Four rooms and one device: only the plug counts, as the note above explains.
        assertEquals("4", roomCount.getText().toString());
        assertEquals("1", ((TextView) wizard.findViewById(R.id.devicesTextView)).getText().toString());
        click(wizard, R.id.getStartedButton);
        assertTrue(GaTracker.instance().getTracker().getSentViews().contains("/mobile/Settings_Page/Setup_Wizard/Get_Started"));
        View steps = wizard.findViewById(R.id.stepsView);
        // Continue on the steps view moves on to naming rooms.
        steps.findViewById(R.id.continueButton).performClick();

        // identify rooms: Select with nothing picked asks for a selection
        View rooms = wizard.findViewById(R.id.identifyRoomView);
        ListView roomTypes = rooms.findViewById(R.id.pickerListView);
        // Select stays disabled until the room-type list has loaded.
        poll(() -> rooms.findViewById(R.id.selectButton).isEnabled());
        rooms.findViewById(R.id.selectButton).performClick();
        assertEquals(wizard.getString(R.string.alert_error_user_make_selection_message), alertMessage());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // Row 1 is the type saved as "kitchen", as the assert after Done shows.
        tapRow(roomTypes, 1);
        rooms.findViewById(R.id.selectButton).performClick();
        ((TextView) rooms.findViewById(R.id.nameEditText)).setText("Den");
        rooms.findViewById(R.id.doneButton).performClick();
        poll(() -> "Den".equals(gateway.state().room("1").get("name")));
        assertEquals("kitchen", gateway.state().room("1").get("type"));
        // One of the four rooms was named, so the other three are skipped one by one. Each skip
        // waits for the button to come back on before the next click.
        for (int i = 0; i < 3; i++) {
            poll(() -> rooms.findViewById(R.id.skipButton).isEnabled());
            rooms.findViewById(R.id.skipButton).performClick();
        }

        // identify devices: the plug is switched to find it, then typed from its PowerDNA and named
        assertEquals(View.VISIBLE, steps.getVisibility());
        steps.findViewById(R.id.continueButton).performClick();
        View devices = wizard.findViewById(R.id.identifyDeviceView);
        poll(() -> devices.findViewById(R.id.selectButton).isEnabled());
        devices.findViewById(R.id.identifyButton).performClick();
        devices.findViewById(R.id.switchImageView).performClick();
        // Switching the plug from the wizard must reach the gateway as state 1 before it is typed.
        poll(() -> "1".equals(gateway.state().device("20").get("state")));
        tapRow(devices.findViewById(R.id.pickerListView), 0);
        devices.findViewById(R.id.selectButton).performClick();
        ((TextView) devices.findViewById(R.id.nameEditText)).setText("Reading lamp");
        devices.findViewById(R.id.doneButton).performClick();
        poll(() -> "Reading lamp".equals(gateway.state().device("20").get("name")));

        // all done (the steps view offers Close once the rename's reply is in): Close hands result 3 back
        Button close = steps.findViewById(R.id.continueButton);
        // Close is the same continue button relabelled, so the wait compares its text with the
        // settings_close string.
        poll(() -> wizard.getString(R.string.settings_close).contentEquals(close.getText()));
        close.performClick();
        assertTrue(wizard.isFinishing());
        assertEquals(3, shadowOf(wizard).getResultCode());
    }

    /** Opens the add-new-lights screen as the Settings tab does. */
    private SettingsSearchNewLightsActivity searchNewLights() {
        // Carries the extras the screen reads: the server URL, and a flag that does not skip the
        // search.
        Intent intent = new Intent(main, SettingsSearchNewLightsActivity.class);
        intent.putExtra("intent_extra_server_url", Config.instance().getServerUrl());
        intent.putExtra("intent_skip_search_lights", false);
        // Request code 4001 comes back as the result code once the last light is saved.
        main.startActivityForResult(intent, 4001);
        return open(main, SettingsSearchNewLightsActivity.class);
    }

    @Test
    public void addNewLightsFindsThemOneByOneThenConfiguresEach() {
        SettingsSearchNewLightsActivity search = searchNewLights();
        // Waits for both pending lights and for Next to be enabled; the count label then shows
        // "2".
        poll(() -> search.lightsNew.size() == 2 && search.findViewById(R.id.nextBtn).isEnabled());
        assertEquals("2", ((TextView) search.findViewById(R.id.bulbCount)).getText().toString());
        click(search, R.id.nextBtn);
        // the first light blinks while it is configured (the wait dialog closes with the room list): new name and a room
        poll(() -> "1".equals(gateway.state().device("21").get("identify")) && !ShadowDialog.getLatestDialog().isShowing());
        View info = search.findViewById(R.id.infoRow);
        ((TextView) info.findViewById(R.id.titleTextView)).setText("Hall light");
        assertTrue(search.findViewById(R.id.roomIconPickerView).performClick());
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.roomGridView);
        // Grid position 2 picks the room whose colorid ends up "2" on device 21.
        grid.getAdapter().getView(2, null, grid).findViewById(R.id.rowLinearLayout).performClick();
        click(search, R.id.saveBtn);
        // Saving moves selectedLight on to device 22, which is how the wait knows device 21's save
        // went through.
        poll(() -> "22".equals(search.selectedLight.did));
        assertEquals("Hall light", gateway.state().device("21").get("name"));
        assertEquals("2", gateway.state().device("21").get("colorid"));
        assertEquals("1", gateway.state().device("21").get("known"));
        // Done on the last light saves it and reports 4001 to Settings
        click(search, R.id.saveBtn);
        poll(search::isFinishing);
        assertEquals(4001, shadowOf(search).getResultCode());
        assertEquals("1", gateway.state().device("22").get("known"));
    }

    @Test
    public void searchEndingWithNoNewLightsSaysSo() {
        // With nothing pending, the search finishes empty and Next leads to the no-new-lights
        // alert.
        gateway.state().pending.clear();
        SettingsSearchNewLightsActivity search = searchNewLights();
        poll(() -> search.findViewById(R.id.nextBtn).isEnabled());
        click(search, R.id.nextBtn);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(search.getString(R.string.alert_error_no_new_lights_title), shadowOf(alert).getTitle().toString());
        alert.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        poll(search::isFinishing);
        // The alert's neutral button finishes with result code 40, not 4001.
        assertEquals(40, shadowOf(search).getResultCode());
    }

    /** Runs the service the activity just started, as Android would. */
    private static <S extends Service> S runService(Activity from, Class<S> type) {
        Intent intent = shadowOf(from).getNextStartedService();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Like open, this pops the next started service. It then creates it and calls
        // onStartCommand with flags 0 and start id 1, so the service's work begins just as a real
        // start would.
        return Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
    }

    /** Hands a finished child screen's result back to the screen that started it. */
    private static void returnTo(Activity parent, Activity child) {
        assertTrue(child.isFinishing());
        // Passing the child's own intent lets the parent's shadow find the matching
        // startActivityForResult request. It fails if the child has not finished.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Clicks the view with the given id inside a list row, the way the row's adapter wires it. */
    private static void clickInRow(Activity a, int listId, int position, int id) {
        ListView list = a.findViewById(listId);
        assertTrue(list.getAdapter().getView(position, null, list).findViewById(id).performClick());
    }

    @Test
    public void smartControlWizardSavesTheAwayScheduleOnTheGateway() {
        OOBESmartControlWizardActivity wizard = Robolectric.buildActivity(OOBESmartControlWizardActivity.class,
                new Intent(main, OOBESmartControlWizardActivity.class)).setup().get();
        // The service loads both the away and the night objects into static fields, and the wait
        // needs rooms in both before the wizard can go on.
        runService(wizard, OOBESmartControlService.class);
        poll(() -> OOBESmartControlService.smartControlObjNight.rooms.size() > 0
                && OOBESmartControlService.smartControlObjAway.rooms.size() > 0);
        click(wizard, R.id.nextBtn);
        // rooms and devices: the living room (first row) goes off when away
        OOBESmartControlRoomsAndDeviceActivity rooms = open(wizard, OOBESmartControlRoomsAndDeviceActivity.class);
        // Next stays off until a room or device is checked.
        assertFalse(rooms.findViewById(R.id.nextBtn).isEnabled());
        clickInRow(rooms, R.id.roomDeviceListView, 0, R.id.cBox);
        click(rooms, R.id.nextBtn);
        // schedule: the days it occurs, Monday and Friday
        OOBESmartControlScheduleActivity schedule = open(rooms, OOBESmartControlScheduleActivity.class);
        // Schedule row 1 opens the screen for the days it occurs.
        clickInRow(schedule, R.id.scheduleListView, 1, R.id.rowLinearLayout);
        OOBESmartControlOccurActivity occur = open(schedule, OOBESmartControlOccurActivity.class);
        assertFalse(occur.findViewById(R.id.nextBtn).isEnabled());
        // Rows 0 and 4 are Monday and Friday, which the scene stores as "1,5".
        clickInRow(occur, R.id.scenesListView, 0, R.id.cBox);
        clickInRow(occur, R.id.scenesListView, 4, R.id.cBox);
        click(occur, R.id.nextBtn);
        // Results go back down the stack in reverse order of opening (occur, confirm, schedule,
        // rooms), each child finishing before its parent gets the result.
        returnTo(schedule, occur);
        click(schedule, R.id.nextBtn);
        OOBESmartControlConfirmActivity confirm = open(schedule, OOBESmartControlConfirmActivity.class);
        click(confirm, R.id.confirmBtn);
        returnTo(schedule, confirm);
        returnTo(rooms, schedule);
        returnTo(wizard, rooms);
        // the away scene is committed; the night step follows and is cancelled
        runService(wizard, OOBESmartControlService.class);
        String sid = OOBESmartControlService.smartControlObjAway.sid;
        // Read under the state's lock, so the check sees the update as a whole.
        poll(() -> { synchronized (gateway.state()) { return "1,5".equals(gateway.state().scene(sid).get("every")); } });
        Node scene = gateway.state().scene(sid);
        assertEquals(1, scene.all("device").size());
        // Only the checked first room's device, id 1, is in the away scene.
        assertEquals("1", scene.all("device").get(0).get("id"));
        OOBESmartControlRoomsAndDeviceActivity night = open(wizard, OOBESmartControlRoomsAndDeviceActivity.class);
        click(night, R.id.cancelBtn);
        returnTo(wizard, night);
        assertTrue(wizard.isFinishing());
    }

    /** Opens the thermostat wizard as Android does from its manifest entry; it finds thermostat 19. */
    private OOBEThermostatLocateActivity locateThermostat(OOBEThermostatWizardActivity[] wizardOut) {
        // The wizard is handed back through a one-slot array, since the helper returns the locate
        // screen.
        OOBEThermostatWizardActivity wizard = Robolectric.buildActivity(OOBEThermostatWizardActivity.class,
                new Intent(main, OOBEThermostatWizardActivity.class)).setup().get();
        wizardOut[0] = wizard;
        runService(wizard, OOBEThermostatService.class);
        TextView title = wizard.findViewById(R.id.oobe_thermostat_page_title);
        // The page title switches to the found-thermostat text once the service reports thermostat
        // 19.
        poll(() -> wizard.getString(R.string.oobe_thermostat_found_page_title).equals(title.getText().toString()));
        click(wizard, R.id.nextBtn);
        OOBEThermostatLocateActivity locate = open(wizard, OOBEThermostatLocateActivity.class);
        runService(locate, OOBEThermostatService.class);
        // The room list is ready when it shows all four rooms.
        poll(() -> ((ListView) locate.findViewById(R.id.oobe_thermostat_locate_room_list)).getAdapter().getCount() == 4);
        return locate;
    }

    @Test
    public void thermostatWizardPlacesTheThermostatThenGoesOnToSmartControls() {
        OOBEThermostatWizardActivity[] wizard = new OOBEThermostatWizardActivity[1];
        OOBEThermostatLocateActivity locate = locateThermostat(wizard);
        assertFalse(locate.findViewById(R.id.nextBtn).isEnabled());
        // Next stays disabled until a room is picked. Row 1 places the thermostat in the room with
        // colorid "2".
        clickInRow(locate, R.id.oobe_thermostat_locate_room_list, 1, R.id.cellButton);
        click(locate, R.id.nextBtn);
        runService(locate, OOBEThermostatService.class);
        poll(() -> "2".equals(gateway.state().device("19").get("colorid")));
        returnTo(wizard[0], locate);
        assertTrue(wizard[0].isFinishing());
        // When locate finishes, the wizard closes itself and goes on to the smart-control wizard.
        assertEquals(OOBESmartControlWizardActivity.class.getName(),
                shadowOf(wizard[0]).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void thermostatInANewRoomIsNamedThroughTheSetupWizard() {
        OOBEThermostatWizardActivity[] wizard = new OOBEThermostatWizardActivity[1];
        OOBEThermostatLocateActivity locate = locateThermostat(wizard);
        click(locate, R.id.btnCreateNewRoom);
        OOBEThermostatCreateRoom create = open(locate, OOBEThermostatCreateRoom.class);
        // colours 1 to 4 are taken, so the first offered after black is purple (5)
        clickInRow(create, R.id.oobe_thermostat_avail_room_list, 1, R.id.cellButton);
        click(create, R.id.nextBtn);
        // A new room is named through the same setup wizard, which then finishes with result 3.
        SettingsOOBEActivity naming = open(create, SettingsOOBEActivity.class);
        View rooms = naming.findViewById(R.id.identifyRoomView);
        poll(() -> rooms.findViewById(R.id.selectButton).isEnabled());
        // Row 3 is the type saved as "bathroom".
        tapRow(rooms.findViewById(R.id.pickerListView), 3);
        rooms.findViewById(R.id.selectButton).performClick();
        ((TextView) rooms.findViewById(R.id.nameEditText)).setText("Hallway");
        rooms.findViewById(R.id.doneButton).performClick();
        poll(naming::isFinishing);
        assertEquals(3, shadowOf(naming).getResultCode());
        assertEquals("Hallway", gateway.state().room("5").get("name"));
        assertEquals("bathroom", gateway.state().room("5").get("type"));
        // The thermostat is moved into the new room 5 after the naming.
        poll(() -> "5".equals(gateway.state().device("19").get("colorid")));
    }
}
