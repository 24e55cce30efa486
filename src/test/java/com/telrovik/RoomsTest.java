/*
 * Drives the manage-rooms screens against the gateway server from StandIn. setUp changes the
 * gateway state, then logs in to get the main activity. openList starts the room list from it with
 * request 4002, builds that activity from the recorded intent, and waits for its adapter. openRoom
 * taps a row, builds the room screen from the intent the list recorded, and returns the view of
 * fragment 3000. The rename, colour and add-light helpers work on that view through the dialogs it
 * opens. Each test checks the result in the gateway's device and room nodes, not in the UI.
 */
package com.telrovik;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.telrovik.bean.LocalRowObject;
import com.telrovik.bean.Room;
import com.telrovik.lightingapplib.Config;
import com.telrovik.lightingapplib.GreenWaveActivity;
import com.telrovik.lightingapplib.LoginActivity;

import gateway.GatewayServer;
import gateway.Node;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Manage rooms (Settings, request 4002): the room list, editing and creating a room, and a lost session. */
@RunWith(RobolectricTestRunner.class)
public class RoomsTest {
    private GatewayServer gateway;
    private GreenWaveActivity main;
    private ManageRoomListActivity rooms;
    /**
     * The intent that started the list, kept so the lost-session test can hand the list's result
     * back to main.
     */
    private Intent started;
    /**
     * The intent the list used to start the room screen, needed to deliver the room screen's
     * result to the list.
     */
    private Intent roomIntent;
    private ManageRoomActivity roomScreen;
    private ActivityController<ManageRoomListActivity> listController;
    private ActivityController<ManageRoomActivity> roomController;

    @Before
    public void setUp() throws Exception {
        gateway = StandIn.start();
        // The desk lamp waits unassigned in the black room "0", so it can be added to a room.
        gateway.state().device("20").set("colorid", gateway.state().ensureRoom("0").get("colorid"));
        main = StandIn.login();
    }

    @After
    public void tearDown() {
        gateway.stop();
    }

    private ListView openList() {
        Intent intent = new Intent(main, ManageRoomListActivity.class);
        intent.putExtra("intent_extra_server_url", Config.instance().getServerUrl());
        // Robolectric only records this start; the recorded intent is then used to build the real
        // list activity, so its extras reach the screen.
        main.startActivityForResult(intent, 4002);
        started = ((ShadowActivity) Shadow.extract(main)).getNextStartedActivity();
        listController = Robolectric.buildActivity(ManageRoomListActivity.class, started).setup();
        rooms = listController.get();
        ListView list = rooms.findViewById(R.id.roomsListView);
        // The lost-session case finishes the list without ever setting an adapter, so finishing
        // also ends the wait.
        Wait.until(() -> list.getAdapter() != null || rooms.isFinishing());
        return list;
    }

    private static View row(AdapterView<?> list, int position) {
        // Builds a fresh row from the adapter instead of reading a laid-out child, so any position
        // can be tapped without layout.
        return list.getAdapter().getView(position, null, list);
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        // When footers are present, ListView wraps the adapter in a HeaderViewListAdapter, whose
        // count includes them. Example: 4 rooms plus the create footer give a count of 5, so 4
        // names are read.
        for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++)
            names.add(((Room) list.getAdapter().getItem(i)).name);
        return names;
    }

    /** Taps a row (or the create footer) and opens the room screen the list starts for it. */
    private View openRoom(ListView list, View tapped) {
        tapped.performClick();
        roomIntent = shadowOf(rooms).getNextStartedActivity();
        roomController = Robolectric.buildActivity(ManageRoomActivity.class, roomIntent).setup();
        roomScreen = roomController.get();
        // Runs work the room screen posted, such as its fragment transaction, so the fragment
        // exists before the lookup.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return roomScreen.getSupportFragmentManager().findFragmentById(3000).getView();
    }

    private static void rename(View room, String name) {
        // Row 0 of the details list is the name and row 1 is the colour; tapping the name opens an
        // alert whose view is the text field.
        row(room.findViewById(R.id.roomDetailsListView), 0).findViewById(R.id.rowRoomDetailsLinearLayout).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static void colour(View room, String colourName) {
        row(room.findViewById(R.id.roomDetailsListView), 1).findViewById(R.id.rowRoomDetailsLinearLayout).performClick();
        AdapterView<?> colours = ShadowDialog.getLatestDialog().findViewById(R.id.roomColorsListView);
        // Matches by title rather than position, so the test does not depend on the order of the
        // colours.
        for (int i = 0; ; i++)
            if (((LocalRowObject) colours.getAdapter().getItem(i)).title.equals(colourName)) {
                row(colours, i).findViewById(R.id.rowLinearLayout).performClick();
                return;
            }
    }

    private static void addFirstUnassignedLight(View room) {
        ListView lights = room.findViewById(R.id.lightsDetailsListView);
        // The last row of the lights list is the add footer; it opens a dialog of unassigned
        // lights, and the first of them is taken.
        row(lights, lights.getAdapter().getCount() - 1).findViewById(R.id.footerItemLayout).performClick();
        AdapterView<?> unassigned = ShadowDialog.getLatestDialog().findViewById(R.id.addMoreLightsListView);
        row(unassigned, 0).findViewById(R.id.rowRoomDetailsLinearLayout).performClick();
    }

    private Node device(String did) {
        return gateway.state().device(did);
    }

    @Test
    public void aTurnedRoomScreenKeepsItsEditsAndFinishes() {
        ListView list = openList();
        View room = openRoom(list, row(list, 2).findViewById(R.id.rowLinearLayout));
        addFirstUnassignedLight(room);

        // recreate() replaces the activity, so the new instance and its fragment must be fetched
        // again before Save is pressed.
        roomController.recreate();
        roomScreen = roomController.get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        roomScreen.getSupportFragmentManager().findFragmentById(3000).getView().findViewById(R.id.saveBtn).performClick();
        Wait.until(roomScreen::isFinishing);
        // The light added before recreate() must still be saved, with colorid "2".
        assertEquals("2", device("20").get("colorid"));
    }

    @Test
    public void editsARoom() {
        ListView list = openList();
        // Rooms holding lights, the black room first.
        assertEquals(List.of("Unassigned", "Living Room", "Kitchen", "Bedroom"), names(list));
        View room = openRoom(list, row(list, 2).findViewById(R.id.rowLinearLayout));
        rename(room, "Cooking");
        colour(room, rooms.getString(R.string.settings_roomname_purple));
        ListView lights = room.findViewById(R.id.lightsDetailsListView);
        row(lights, 0).findViewById(R.id.deletebutton).performClick();
        // The negative button carries out the removal; the check below that device 13 is back in
        // "0" shows it took effect.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        addFirstUnassignedLight(room);
        room.findViewById(R.id.saveBtn).performClick();

        // Room "5" may not exist until the save is processed, hence the null check before reading
        // its name.
        Wait.until(() -> "Cooking".equals(gateway.state().room("5") == null ? null : gateway.state().room("5").get("name")));
        // The removed light goes back to room "0", and the kept light and the added one move to
        // "5" along with the room's new colour.
        assertEquals("0", device("13").get("colorid"));
        assertEquals("5", device("18").get("colorid"));
        assertEquals("5", device("20").get("colorid"));
    }

    @Test
    public void lightsCannotBeRemovedFromTheBlackRoom() {
        ListView list = openList();
        View room = openRoom(list, row(list, 0).findViewById(R.id.rowLinearLayout));
        ListView lights = room.findViewById(R.id.lightsDetailsListView);
        // No add footer in the black room.
        assertEquals(0, lights.getFooterViewsCount());
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        row(lights, 0).findViewById(R.id.deletebutton).performClick();
        // The same dialog is still the latest, so pressing delete opened no confirmation.
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void createsARoomOnceItHasANameAndALight() {
        ListView list = openList();
        // The create footer is the last row of the room list.
        View room = openRoom(list, row(list, list.getAdapter().getCount() - 1).findViewById(R.id.footerItemLayout));
        Button save = room.findViewById(R.id.saveBtn);
        assertFalse(save.isEnabled());
        // A new room starts black; lights can be added once it has a colour.
        colour(room, rooms.getString(R.string.settings_roomname_purple));
        addFirstUnassignedLight(room);
        // A colour and a light are not enough; Save stays off until the room also has a name.
        assertFalse(save.isEnabled());
        rename(room, "Study");
        assertTrue(save.isEnabled());
        save.performClick();

        Wait.until(() -> "5".equals(device("20").get("colorid")) && gateway.state().room("5") != null
                && "Study".equals(gateway.state().room("5").get("name")));
    }

    /** A 401 while saving a room, or while listing rooms, ends with result 2000 and the login screen. */
    @Test
    public void aLostSessionReturnsToLogin() {
        ListView list = openList();
        View room = openRoom(list, row(list, 2).findViewById(R.id.rowLinearLayout));
        // Clearing the gateway's tokens makes the next request fail with a 401.
        gateway.state().tokens.clear();
        room.findViewById(R.id.saveBtn).performClick();
        Wait.until(() -> roomScreen.isFinishing());
        assertEquals(2000, shadowOf(roomScreen).getResultCode());
        // The list and the room screen were built separately, so the room screen's result is
        // handed to the list by hand.
        shadowOf(rooms).receiveResult(roomIntent, 2000, null);
        assertTrue(rooms.isFinishing());
        assertEquals(2000, shadowOf(rooms).getResultCode());
        ShadowActivity tabs = Shadow.extract(main);
        // Main gets the list's 2000 in the same way, and answers it by starting the login screen.
        tabs.receiveResult(started, 2000, null);
        assertEquals(LoginActivity.class.getName(), tabs.getNextStartedActivity().getComponent().getClassName());

        // The tokens are still cleared, so a new list fails while loading rooms and finishes with
        // 2000 before any adapter is set.
        openList();
        Wait.until(() -> rooms.isFinishing());
        assertEquals(2000, shadowOf(rooms).getResultCode());
    }
}
