/*
 * Drives LightsAndFixturesListActivity against a GatewayServer from StandIn, after StandIn.login
 * has brought up the main screen, and checks the outcome on the server through its Node records
 * rather than only on screen. Robolectric records started activities instead of launching them, so
 * openList builds the recorded intent into a live activity itself. open taps a named row and waits
 * for the matching edit fragment in container 3000; dialogs are then reached as the latest one
 * shown. A rejected session ends the screen with result 2000, which the main screen answers by
 * starting LoginActivity.
 */
package com.telrovik;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.telrovik.bean.Device;
import com.telrovik.fragment.FixtureEditFragment;
import com.telrovik.fragment.LightEditFragment;
import com.telrovik.lightingapplib.Config;
import com.telrovik.lightingapplib.GreenWaveActivity;
import com.telrovik.lightingapplib.GreenWaveApp;
import com.telrovik.lightingapplib.LoginActivity;

import gateway.GatewayServer;
import gateway.Node;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Lights and fixtures (Settings, request 4000): the list, editing a light, fixtures, and a lost session. */
@RunWith(RobolectricTestRunner.class)
public class LightsTest {
    private GatewayServer gateway;
    private GreenWaveActivity main;
    private LightsAndFixturesListActivity screen;
    /**
     * Kept so the lost-session test can pass the same intent back to the main screen together with
     * its result.
     */
    private Intent started;

    @Before
    public void setUp() throws Exception {
        gateway = StandIn.start();
        main = StandIn.login();
    }

    @After
    public void tearDown() {
        gateway.stop();
    }

    /** Opens the screen as SettingsView does and waits for the carousel. */
    private ListView openList() {
        Intent intent = new Intent(main, LightsAndFixturesListActivity.class);
        // The screen is started with these two extras: the configured server URL and whether the
        // gateway is connected locally.
        intent.putExtra("intent_extra_server_url", Config.instance().getServerUrl());
        intent.putExtra("intent_locally_connected", GreenWaveApp.instance().isGatewayLocallyConnected());
        main.startActivityForResult(intent, 4000);
        // The intent is taken from the main activity's shadow, so it carries the extras above into
        // the built screen.
        started = tabs().getNextStartedActivity();
        screen = Robolectric.buildActivity(LightsAndFixturesListActivity.class, started).setup().get();
        ListView list = screen.findViewById(R.id.devicesListView);
        // The screen either gets its adapter once the carousel arrives or finishes when the
        // gateway refuses it; aLostSessionReturnsToLogin relies on the second case.
        Wait.until(() -> list.getAdapter() != null || screen.isFinishing());
        return list;
    }

    private static View row(AdapterView<?> list, int position) {
        // A null convertView makes the adapter build a fresh row rather than return the one the
        // list shows; clicking its views runs whatever listeners the adapter set on it.
        return list.getAdapter().getView(position, null, list);
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        // Footer rows sit after the devices and are not Device items, so they are left out; with
        // seven lights and one footer, getCount is 8 and i runs from 0 to 6.
        for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++)
            names.add(((Device) list.getAdapter().getItem(i)).name);
        return names;
    }

    private <T extends Fragment> T open(ListView list, String name, Class<T> type) {
        row(list, names(list).indexOf(name)).findViewById(R.id.rowLinearLayout).performClick();
        // 3000 is the container the screen puts its edit fragments in; the wait ends when the
        // fragment there is of the requested class.
        Wait.until(() -> type.isInstance(screen.getSupportFragmentManager().findFragmentById(3000)));
        return type.cast(screen.getSupportFragmentManager().findFragmentById(3000));
    }

    /** The main screen is a TabActivity, whose shadow is the project's RealTabs one. */
    private ShadowActivity tabs() {
        return Shadow.extract(main);
    }

    private Node device(String did) {
        return gateway.state().device(did);
    }

    /**
     * Confirms the latest alert dialog by its negative button, which the delete test shows is the
     * button that goes ahead.
     */
    private static void yes() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    }

    @Test
    public void listsLightsAndFixturesWithTheirRooms() {
        ListView list = openList();
        // Fixture members and the thermostat are left out; the fixture is listed as one.
        assertEquals(List.of("Floor Lamp", "Ceiling Light", "Pendant", "Spots", "Bedside Left", "Bedside Right", "Desk Lamp"), names(list));
        Device spots = (Device) list.getAdapter().getItem(3);
        assertEquals("Fixture", spots.type);
        assertEquals("Kitchen", spots.room);
    }

    @Test
    public void editsALight() {
        LightEditFragment edit = open(openList(), "Desk Lamp", LightEditFragment.class);
        View view = edit.getView();
        EditText name = view.findViewById(R.id.infoRow).findViewById(R.id.titleTextView);
        // The wait needs the loaded name and identify "1" on device 20; after the save, identify
        // reads "0".
        Wait.until(() -> "Desk Lamp".equals(name.getText().toString()) && "1".equals(device("20").get("identify")));

        name.setText("Reading Lamp");
        view.findViewById(R.id.roomIconPickerView).performClick();
        AdapterView<?> rooms = ShadowDialog.getLatestDialog().findViewById(R.id.roomGridView);
        // Room grid position 3 becomes colorid "3", the room the server names Bedroom.
        row(rooms, 3).findViewById(R.id.rowLinearLayout).performClick();
        view.findViewById(R.id.remoteControlRow).performClick();
        // The group 2 choice in the remote control dialog ends up in rcgroup as "2,5".
        ShadowDialog.getLatestDialog().findViewById(R.id.group2Layout).performClick();
        view.findViewById(R.id.motionSensorRow).performClick();
        view.findViewById(R.id.saveBtn).performClick();

        // The save is over when the fragment in 3000 is no longer this editor.
        Wait.until(() -> screen.getSupportFragmentManager().findFragmentById(3000) != edit);
        Node lamp = device("20");
        assertEquals("Reading Lamp", lamp.get("name"));
        assertEquals("3", lamp.get("colorid"));
        assertEquals("2,5", lamp.get("rcgroup"));
        assertEquals("0", lamp.get("identify"));
        assertEquals("Bedroom", gateway.state().room("3").get("name"));
    }

    /** A bad gallery file gives settings_invalid_image; a good picture is uploaded on save. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void takesAPictureAsTheIconAndRefusesABadOne() throws Exception {
        LightEditFragment edit = open(openList(), "Pendant", LightEditFragment.class);
        View icon = edit.getView().findViewById(R.id.infoRow).findViewById(R.id.iconImageView);
        // The wait ends once the icon has a click listener; a tap before that would open nothing.
        Wait.until(() -> icon.hasOnClickListeners());

        File bad = File.createTempFile("pick", ".png");
        write(bad, new byte[] {1, 2, 3});
        // The intent from the first picture source entry is answered with this file, as if the
        // picker had returned it.
        shadowOf(screen).receiveResult(choose(icon, 0), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(bad)));
        assertEquals(screen.getString(R.string.settings_invalid_image), ShadowToast.getTextOfLatestToast());

        File good = File.createTempFile("pick", ".png");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 80 by 80 bitmap encoded as a real PNG; the NATIVE graphics mode is what makes
        // compress produce decodable bytes.
        Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        write(good, png.toByteArray());
        shadowOf(screen).receiveResult(choose(icon, 0), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(good)));
        edit.getView().findViewById(R.id.saveBtn).performClick();
        // After the save the server sets device 13's image flag to "1" and stores the upload under
        // "d13".
        Wait.until(() -> "1".equals(device("13").get("image")));
        assertNotNull(gateway.state().images.get("d13"));
    }

    private static void write(File file, byte[] content) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
    }

    /** Taps the icon, picks an entry of the picture source dialog, and returns the intent it starts. */
    private Intent choose(View icon, int item) {
        icon.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        // The returned intent is the one receiveResult needs in order to match the result with the
        // screen's request.
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void deletesALight() {
        LightEditFragment edit = open(openList(), "Floor Lamp", LightEditFragment.class);
        Button delete = edit.getView().findViewById(R.id.deleteBtn);
        Wait.until(() -> delete.getVisibility() == View.VISIBLE && "1".equals(device("11").get("identify")));
        delete.performClick();
        yes();
        // The delete goes out two seconds after the confirmation.
        Wait.until(() -> {
            // Each poll advances the main looper by half a second, so the delayed delete can run;
            // device 11 is then gone from the server.
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            return device("11") == null;
        });
    }

    @Test
    public void createsAFixtureWithTheDefaultName() {
        ListView list = openList();
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.footerItemLayout).performClick();
        Wait.until(() -> screen.getSupportFragmentManager().findFragmentById(3000) instanceof FixtureEditFragment);
        View view = screen.getSupportFragmentManager().findFragmentById(3000).getView();
        Button save = view.findViewById(R.id.saveBtn);
        // Save stays disabled until the fixture has at least one light.
        assertFalse(save.isEnabled());

        view.findViewById(R.id.addLightBtn).performClick();
        AdapterView<?> lights = ShadowDialog.getLatestDialog().findViewById(R.id.addMoreLightsListView);
        Wait.until(() -> lights.getAdapter() != null && lights.getAdapter().getCount() > 0);
        // The first light offered is device 11, as the vid check at the end shows.
        row(lights, 0).findViewById(R.id.rowRoomDetailsLinearLayout).performClick();
        assertTrue(save.isEnabled());
        save.performClick();

        Wait.until(() -> gateway.state().devices.values().stream().anyMatch(d -> "New fixture".equals(d.get("name"))));
        Node fixture = gateway.state().devices.values().stream().filter(d -> "New fixture".equals(d.get("name"))).findFirst().get();
        // Membership is stored on the member: device 11's vid is the new fixture's did.
        assertEquals(fixture.get("did"), device("11").get("vid"));
    }

    @Test
    public void editsAFixtureInOneBatch() {
        FixtureEditFragment edit = open(openList(), "Spots", FixtureEditFragment.class);
        View view = edit.getView();
        ListView members = view.findViewById(R.id.deviceList);
        // DeviceVirtualGetList fills the member list.
        Wait.until(() -> members.getAdapter() != null && members.getAdapter().getCount() == 2 + 3);
        // The first member row is device 14; tapping it takes it out of the fixture, which shows
        // after the save as no vid on 14.
        row(members, 0).findViewById(R.id.rowLinearLayout).performClick();
        // RoomGetCarousel, a request of its own, fills the lights the dialog offers.
        Wait.until(() -> edit.mDeviceAvailableList.stream().anyMatch(d -> "13".equals(d.did)));
        view.findViewById(R.id.addLightBtn).performClick();
        AdapterView<?> lights = ShadowDialog.getLatestDialog().findViewById(R.id.addMoreLightsListView);
        for (int i = 0; ; i++) {
            if (((Device) lights.getAdapter().getItem(i)).did.equals("13")) {
                row(lights, i).findViewById(R.id.rowRoomDetailsLinearLayout).performClick();
                break;
            }
        }
        ((EditText) view.findViewById(R.id.infoRow).findViewById(R.id.titleTextView)).setText("Kitchen spots");
        // One save sends the new name, the removal and the addition together.
        view.findViewById(R.id.saveBtn).performClick();

        Wait.until(() -> "Kitchen spots".equals(device("18").get("name")));
        // Once the name is in, 14 has no vid, 13 has joined fixture 18, and 15 is still a member.
        assertNull(device("14").get("vid"));
        assertEquals("18", device("13").get("vid"));
        assertEquals("18", device("15").get("vid"));
    }

    @Test
    public void aLostSessionReturnsToLogin() {
        // Emptying the server's tokens makes the token the app logged in with invalid.
        gateway.state().tokens.clear();
        openList();
        Wait.until(() -> screen.isFinishing());
        assertEquals(2000, shadowOf(screen).getResultCode());
        // Passing 2000 back to the main screen with the original intent makes it start
        // LoginActivity next.
        tabs().receiveResult(started, 2000, null);
        assertEquals(LoginActivity.class.getName(), tabs().getNextStartedActivity().getComponent().getClassName());
    }
}
