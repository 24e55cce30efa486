/*
 * Runs the My Lights tab of GreenWaveActivity against a GatewayServer from StandIn and checks both
 * the screen and the server's Node records. Tests change server state first and log in through
 * myLights() afterwards, so the first load already shows those changes. shown finds the room page
 * the pager displays and waits for its grid, bulb looks up a light's cell by the name under it,
 * and slide imitates a tap on a vertical slider, then idles the main looper so delayed sends reach
 * the server. Results on the server are read back through device and scene.
 */
package com.telrovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telrovik.GOPLib.GWSceneGetList;
import com.telrovik.GOPLib.GWServer;
import com.telrovik.lightingapplib.GreenWaveActivity;
import com.telrovik.lightingapplib.GuideActivity;
import com.telrovik.lightingapplib.MyLightsRoomView;
import com.telrovik.lightingapplib.MyLightsView;
import com.telrovik.lightingapplib.R;
import com.telrovik.lightingapplib.Controls.BulbView;

import gateway.GatewayServer;
import gateway.Node;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

/** The My Lights tab of the main screen against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MyLightsTest {
    private GatewayServer gateway;
    private GreenWaveActivity main;

    @Before
    public void setUp() throws Exception {
        gateway = StandIn.start();
    }

    @After
    public void tearDown() {
        gateway.stop();
    }

    /** Logs in and waits until the My Lights tab has built its room pages. */
    private MyLightsView myLights() {
        // Login happens here rather than in setUp so a test can change the server before the first
        // load.
        main = StandIn.login();
        Wait.until(() -> main.findViewById(R.id.myLightsView) != null);
        MyLightsView view = main.findViewById(R.id.myLightsView);
        // The pager gets its adapter once the room list has arrived.
        Wait.until(() -> view.getViewPager().getAdapter() != null);
        return view;
    }

    /** The room page the pager shows, once its lights are on screen. */
    private MyLightsRoomView shown(MyLightsView view) {
        // Children are not matched by position: the page shown is the child whose roomIndex equals
        // the pager's current item.
        for (int i = 0; i < view.getViewPager().getChildCount(); i++) {
            MyLightsRoomView room = (MyLightsRoomView) view.getViewPager().getChildAt(i);
            if (room.roomIndex == view.getViewPager().getCurrentItem()) {
                // A page can be attached before its grid has cells.
                Wait.until(() -> room.devicesGridView.getChildCount() > 0);
                return room;
            }
        }
        throw new AssertionError("no page shown");
    }

    /** The bulb of the named light, or null while the grid does not show it. */
    private static BulbView bulb(MyLightsRoomView room, String name) {
        GridView grid = room.devicesGridView;
        // Only cells the grid has laid out are searched.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            if (name.equals(((TextView) cell.findViewById(R.id.nameTxtView)).getText().toString())) {
                return cell.findViewById(R.id.bulbView);
            }
        }
        return null;
    }

    private static String label(MyLightsRoomView room) {
        return ((TextView) room.findViewById(R.id.roomLabelTextView)).getText().toString();
    }

    /** A finger put on a vertical slider at the given share of its height from the top, then lifted. */
    private static void slide(SeekBar bar, float fromTop) {
        Wait.until(() -> bar.getHeight() > 0);
        // fromTop counts down from the top, where the level is high: the tests below assert above
        // 80 for 0.1 and between 1 and 49 for 0.75.
        float y = bar.getHeight() * fromTop;
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point and time make a tap at y, with x fixed at 1.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, y, 0));
        // the bulb sends its final level a moment after the finger lifts
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private Node scene(String name) {
        // Gives the first scene with this name, or null while none exists, which lets waits poll
        // for a new scene.
        return gateway.state().scenes.values().stream().filter(s -> name.equals(s.get("name"))).findFirst().orElse(null);
    }

    private Node device(String did) {
        return gateway.state().device(did);
    }

    @Test
    public void pagesThroughTheRoomsWithTheIndicator() {
        MyLightsView view = myLights();
        // The server starts with four rooms, one page each.
        assertEquals(4, view.getViewPager().getAdapter().getCount());
        MyLightsRoomView first = shown(view);
        assertEquals("Living Room", label(first));
        assertFalse(view.findViewById(R.id.prevRoomBtn).isEnabled());
        assertTrue(view.findViewById(R.id.nextRoomBtn).isEnabled());

        // Jumping to index 3, the last page, reverses which buttons are enabled.
        view.getViewPager().setCurrentItem(3);
        MyLightsRoomView last = shown(view);
        // The label is waited on because it can change after the page is found.
        Wait.until(() -> label(last).equals("Office"));
        assertTrue(view.findViewById(R.id.prevRoomBtn).isEnabled());
        assertFalse(view.findViewById(R.id.nextRoomBtn).isEnabled());
        assertEquals(View.VISIBLE, bulb(last, "Desk Lamp").getVisibility());
    }

    @Test
    public void withoutRoomsShowsTheNoRoomsStateUntilRefreshFindsOne() {
        // Both maps are emptied before login, so the first load finds no rooms.
        gateway.state().devices.clear();
        gateway.state().rooms.clear();
        main = StandIn.login();
        Wait.until(() -> main.findViewById(R.id.noRoomsLayout) != null
                && main.findViewById(R.id.noRoomsLayout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.roomsLayout).getVisibility());

        // Once a room holds a light, the refresh button brings its page.
        gateway.state().ensureRoom("5").set("name", "Hall");
        // colorid "5" puts the new light in the Hall room made just above.
        gateway.state().addDevice(new Node("device").set("name", "Hall Light").set("colorid", "5"));
        main.findViewById(R.id.myLightsrefreshButton).performClick();
        MyLightsView view = main.findViewById(R.id.myLightsView);
        Wait.until(() -> view.getViewPager().getAdapter() != null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.roomsLayout).getVisibility());
        // Hall is the only room, so its page is the one shown.
        assertEquals("Hall", label(shown(view)));
    }

    @Test
    public void switchesALightAndARoom() {
        MyLightsRoomView room = shown(myLights());
        BulbView ceiling = bulb(room, "Ceiling Light");
        assertFalse(ceiling.getPower());
        ceiling.performClick();
        // A tap on the bulb switches device 12 on at the server.
        Wait.until(() -> device("12").num("state") == 1);

        // The reload keeps the power buttons disabled until its reply has redrawn the bulbs.
        room.refresh();
        Wait.until(() -> room.findViewById(R.id.powerOffButton).isEnabled());
        // The bulb is looked up again, as the reload may have replaced the grid's cells.
        assertTrue(bulb(room, "Ceiling Light").getPower());

        room.findViewById(R.id.powerOffButton).performClick();
        Wait.until(() -> device("11").num("state") == 0 && device("12").num("state") == 0
                && !bulb(room, "Floor Lamp").getPower() && !bulb(room, "Ceiling Light").getPower());
        // Device 13 is not on this page, so the room power-off leaves it on.
        assertEquals(1, device("13").num("state"));
    }

    @Test
    public void openingTheDimmerLeavesTheLevels() {
        // Levels are set before login: device 11 at 30, device 12 on at 60.
        device("11").set("level", "30");
        device("12").set("state", "1").set("level", "60");
        MyLightsRoomView room = shown(myLights());
        room.findViewById(R.id.dimmerButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.closeButton).performClick();
        // the ceiling light's own level goes through after anything the dimmer sent on opening
        slide(bulb(room, "Ceiling Light").findViewById(R.id.vSeekBar), 0.1f);
        Wait.until(() -> device("12").num("level") > 80);
        // Device 11's level is still 30, so opening and closing the dimmer sent no level for it.
        assertEquals(30, device("11").num("level"));
    }

    @Test
    public void dimsARoomAndALight() {
        MyLightsRoomView room = shown(myLights());
        room.findViewById(R.id.dimmerButton).performClick();
        Dialog dimmer = ShadowDialog.getLatestDialog();
        assertTrue(dimmer.isShowing());
        SeekBar roomSlider = dimmer.findViewById(R.id.vSeekBar);
        slide(roomSlider, 0.75f);
        // The room level is read back from the slider after the tap rather than fixed in advance.
        int roomLevel = roomSlider.getProgress();
        assertTrue(roomLevel > 0 && roomLevel < 50);
        // The room slider sets both lights of the page to that same level.
        Wait.until(() -> device("11").num("level") == roomLevel && device("12").num("level") == roomLevel);
        dimmer.findViewById(R.id.closeButton).performClick();
        assertFalse(dimmer.isShowing());

        BulbView lamp = bulb(room, "Floor Lamp");
        SeekBar lampSlider = lamp.findViewById(R.id.vSeekBar);
        assertEquals(View.VISIBLE, lampSlider.getVisibility());
        slide(lampSlider, 0.1f);
        int lampLevel = lampSlider.getProgress();
        assertTrue(lampLevel > 80);
        Wait.until(() -> device("11").num("level") == lampLevel);
        // The lamp's own slider changed only device 11; device 12 keeps the room level.
        assertEquals(roomLevel, device("12").num("level"));
    }

    @Test
    public void savesAQuickSceneOfAllRooms() {
        MyLightsRoomView room = shown(myLights());
        room.findViewById(R.id.saveSceneButton).performClick();
        AlertDialog save = (AlertDialog) ShadowDialog.getLatestDialog();

        // Saving without a name keeps the dialog open and says why.
        save.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Please input a name", ShadowToast.getTextOfLatestToast());
        assertTrue(save.isShowing());

        ((EditText) save.findViewById(R.id.et_scene)).setText("Evening");
        View allRooms = save.findViewById(R.id.btn_all_room);
        long t = SystemClock.uptimeMillis();
        // Only a down event is sent; it is enough to pick all rooms, as the seven-light scene
        // below shows.
        allRooms.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        save.findViewById(R.id.imgbtn_scene).performClick();
        Dialog icons = ShadowDialog.getLatestDialog();
        GridView grid = icons.findViewById(R.id.iconsGridView);
        Wait.until(() -> grid.getChildCount() > 1);
        // The item at position 1 is the icon saved as icons/heart.png; picking it closes the icon
        // dialog.
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        assertFalse(icons.isShowing());
        save.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Wait.until(() -> scene("Evening") != null);
        Node scene = scene("Evening");
        // A scene saved from this dialog gets type manualcustom.
        assertEquals("manualcustom", scene.get("type"));
        assertEquals("icons/heart.png", scene.get("icon"));
        // every light of every room, the Kitchen's fixture members (known -1) left out
        assertEquals(7, scene.all("device").size());

        // "This room", the dialog's first choice, takes only the Living Room's lights.
        room.findViewById(R.id.saveSceneButton).performClick();
        AlertDialog cosy = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) cosy.findViewById(R.id.et_scene)).setText("Cosy");
        cosy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.until(() -> scene("Cosy") != null);
        // The Living Room has two lights, with 11 listed first.
        assertEquals("11", scene("Cosy").all("device").get(0).get("id"));
        assertEquals(2, scene("Cosy").all("device").size());

        AtomicReference<GWSceneGetList.Response> list = new AtomicReference<>();
        // The second argument of sceneGetList is null; the callback stores the response in an
        // AtomicReference, which the lambda can write to.
        GWServer.instance().sceneGetList(request -> list.set((GWSceneGetList.Response) request.response), null);
        Wait.until(() -> list.get() != null);
        // The list reply carries the name and icon the save sent.
        assertTrue(list.get().scenes.stream().anyMatch(s -> s.name.equals("Evening") && s.icon.equals("icons/heart.png")));
    }

    @Test
    public void offlineLightShowsOfflineAndCannotBeSwitched() {
        device("12").set("offline", "1");
        MyLightsRoomView room = shown(myLights());
        BulbView ceiling = bulb(room, "Ceiling Light");
        // The offline symbol lives in the bulb's parent cell, not in the BulbView.
        View cell = (View) ceiling.getParent();
        assertEquals(View.VISIBLE, cell.findViewById(R.id.bulbofflinesymbol).getVisibility());
        // An online light's symbol is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, ((View) bulb(room, "Floor Lamp").getParent()).findViewById(R.id.bulbofflinesymbol).getVisibility());
        assertTrue(ceiling.getOffLineStatus());
        assertFalse(ceiling.isEnabled());
        // An offline bulb hides its slider completely and takes no clicks.
        assertEquals(View.GONE, ceiling.findViewById(R.id.vSeekBar).getVisibility());
    }

    @Test
    public void guideOpensFromMyLightsAndClosesOnATouch() {
        myLights();
        // Moving to tab 1 and back to tab 0 starts GuideActivity on the first return.
        main.getTabHost().setCurrentTab(1);
        main.getTabHost().setCurrentTab(0);
        Intent started = shadowOf((Activity) main).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), started.getComponent().getClassName());

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, started).setup().get();
        View overlay = guide.findViewById(R.id.rl_guide);
        long t = SystemClock.uptimeMillis();
        // A single down event on the overlay finishes the guide.
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertTrue(guide.isFinishing());

        // only the first visit shows it
        main.getTabHost().setCurrentTab(1);
        main.getTabHost().setCurrentTab(0);
        assertNull(shadowOf((Activity) main).getNextStartedActivity());
    }
}
