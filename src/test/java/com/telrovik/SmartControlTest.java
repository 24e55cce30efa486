/*
 * Robolectric tests of the smart-control tab in the main activity: listing and running scenes,
 * creating one through SCCreateSelectNameIconActivity, renaming, scheduling and deleting. setUp
 * starts the GatewayServer, logs in, selects tab 1 and waits until the scene list has more than
 * its "+" footer and roomDict is loaded. Helpers build row views from list adapters and click
 * views inside them. The wizard is built from the intent main started for a result, and its result
 * code is handed back to main so the list reloads. Results are checked on gateway.state() nodes,
 * with explicit main-looper idles where dialogs need their posted work run.
 */
package com.telrovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telrovik.lightingapplib.GreenWaveActivity;
import com.telrovik.lightingapplib.SmartControlView;
import com.telrovik.smartcontrol.SCCreateSelectNameIconActivity;
import com.telrovik.smartcontrol.SCSetScheduleView;

import gateway.GatewayServer;
import gateway.Node;
import gateway.State;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SmartControlTest {
    /**
     * Started in setUp and stopped in tearDown; tests edit its state to arrange scenes and devices
     * and read it back to see what the app sent.
     */
    private GatewayServer gateway;
    private GreenWaveActivity main;
    /**
     * The smart-control view inside main's second tab; roomDict and refresh are used directly from
     * it.
     */
    private SmartControlView tab;

    @Before
    public void setUp() throws Exception {
        gateway = StandIn.start();
        main = StandIn.login();
        // The tab is switched only once all three tabs exist.
        Wait.until(() -> main.getTabHost().getTabWidget().getTabCount() == 3);
        main.getTabHost().setCurrentTab(1);
        tab = main.findViewById(com.telrovik.lightingapplib.R.id.smartControlView);
        // The "+" footer row is there from the start; the scenes come with the reply.
        Wait.until(() -> list().getAdapter().getCount() > 1 && tab.roomDict != null);
    }

    @After
    public void tearDown() {
        gateway.stop();
    }

    private ListView list() {
        return tab.findViewById(R.id.scenesListView);
    }

    /** The scene rows' titles as the list shows them. */
    private List<String> titles() {
        List<String> l = new ArrayList<>();
        ListView lv = list();
        // Footer rows are excluded so only scene titles are collected; the "+" footer is the last
        // adapter item.
        for (int i = 0; i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            l.add(((TextView) row.findViewById(R.id.titleTextView)).getText().toString());
        }
        return l;
    }

    /** Clicks the view with the given id in the scene list's row at a position. */
    private void clickRow(int position, int id) {
        ListView lv = list();
        // The row is built fresh from the adapter, so the click goes to the listener the adapter
        // attached to that view.
        lv.getAdapter().getView(position, null, lv).findViewById(id).performClick();
    }

    @Test
    public void listsTheBuiltInAndCustomScenes() {
        assertEquals(List.of("Home", "Away", "Night", "Reading"), titles());
    }

    @Test
    public void runsASceneOnAndAnotherOffThroughThePowerDialog() {
        State s = gateway.state();
        // Every device is zeroed first, so any state or level seen afterwards comes from the
        // scene.
        s.devices.values().forEach(d -> d.set("state", 0).set("level", 0));
        clickRow(0, R.id.rowLinearLayout); // Home
        // Running Home turns device 12 on and sets device 14 to level 80 and device 11 to 100.
        Wait.until(() -> s.device("12").num("state") == 1 && s.device("14").num("level") == 80);
        assertEquals(100, s.device("11").num("level"));

        // A scheduled scene (as the set-up wizard makes) asks on or off first.
        Node evening = new Node("scene").set("sid", "5").set("order", "5").set("name", "Evening").set("type", "schedule")
                .set("active", "1").set("icon", "icons/night.png");
        evening.add(new Node("device").set("id", "2").set("type", "C"));
        s.scenes.put("5", evening);
        // refresh reloads the scene list from the gateway; the fifth title shows that the reply
        // arrived.
        tab.refresh();
        Wait.until(() -> titles().size() == 5);
        clickRow(4, R.id.rowLinearLayout);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Evening", ((TextView) dialog.findViewById(R.id.titleTextView)).getText().toString());
        dialog.findViewById(R.id.powerOffButton).performClick();
        // Powering Evening off turns devices 13 and 14 off but leaves device 12 on.
        Wait.until(() -> s.device("12").num("state") == 1 && s.device("14").num("state") == 0);
        assertEquals(0, s.device("13").num("state"));
    }

    /** Clicks the footer "+" row, as the user starts a new smart control. */
    private void clickCreate() {
        ListView lv = list();
        // The footer is the last adapter item, at getCount() - 1.
        lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).findViewById(R.id.footerItemLayout).performClick();
    }

    /** Opens the activity the tab started, as the system would. */
    private SCCreateSelectNameIconActivity openWizard() {
        // Pops the intent main started for a result and builds the wizard with it, so finishWizard
        // can hand the result back against the same intent.
        Intent intent = shadowOf((Activity) main).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(SCCreateSelectNameIconActivity.class, intent).setup().get();
    }

    /** A row view of a list, by position; clicks on it reach the list's owner. */
    private static View row(ListView lv, int position) {
        return lv.getAdapter().getView(position, null, lv);
    }

    /** The position of the row titled so in a list. */
    private static int position(ListView lv, String title) {
        // Scans from the top and returns the first row whose title matches exactly; it throws
        // AssertionError when none does.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (((TextView) row(lv, i).findViewById(R.id.titleTextView)).getText().toString().equals(title)) {
                return i;
            }
        }
        throw new AssertionError(title + " not listed");
    }

    /** Passes the wizard's result back to the tab's activity and waits for the list to show it. */
    private void finishWizard(SCCreateSelectNameIconActivity wizard) {
        Wait.until(wizard::isFinishing);
        // Only the result code is passed back, with no data intent.
        shadowOf((Activity) main).receiveResult(wizard.getIntent(), shadowOf(wizard).getResultCode(), null);
    }

    @Test
    public void createsASmartControlFromNameIconRoomsAndDevices() {
        State s = gateway.state();
        clickCreate();
        SCCreateSelectNameIconActivity wizard = openWizard();
        ListView rows = wizard.findViewById(R.id.selectNameIconView).findViewById(R.id.scenesListView);
        View next = wizard.findViewById(R.id.selectNameIconView).findViewById(R.id.nextBtn);
        // The wizard is ready when its adapter is set and all four rooms are loaded. Next stays
        // off until both a name and an icon are chosen.
        Wait.until(() -> rows.getAdapter() != null && wizard.smartControlObj.rooms.size() == 4);
        assertFalse(next.isEnabled());

        row(rows, 0).findViewById(R.id.rowLinearLayout).performClick(); // name
        AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(name).getView()).setText("Movie");
        name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Running the main looper lets the name dialog's posted work finish before Next is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(next.isEnabled());

        row(rows, 1).findViewById(R.id.rowLinearLayout).performClick(); // icon
        GridView icons = wizard.findViewById(R.id.iconsGridView);
        assertEquals(View.VISIBLE, wizard.selectIconView.getVisibility());
        // Item 13 of the icon grid is the star, saved as icons/star.png.
        icons.performItemClick(icons.getAdapter().getView(13, null, icons), 13, 0); // "star"
        assertTrue(next.isEnabled());
        next.performClick();

        // Rooms and devices: the whole office and one bedside lamp.
        ListView devices = wizard.roomDeviceView.findViewById(R.id.roomDeviceListView);
        // Rows are found by title, so the test does not depend on list order.
        row(devices, position(devices, "Office")).findViewById(R.id.cBox).performClick();
        row(devices, position(devices, "Bedside Left")).findViewById(R.id.cBox).performClick();
        wizard.roomDeviceView.findViewById(R.id.nextBtn).performClick();

        // On/off and dimming, previewed on the lights as they are set.
        ListView dimming = wizard.deviceOnOffDimingView.findViewById(R.id.roomDeviceListView);
        // Device 16 is set off first, so the power tap's preview shows up as state 1.
        s.device("16").set("state", 0);
        row(dimming, position(dimming, "Bedside Left")).findViewById(R.id.powerOnOffImageview).performClick();
        Wait.until(() -> s.device("16").num("state") == 1);
        SeekBar level = row(dimming, position(dimming, "Bedside Left")).findViewById(R.id.valueSeekBar);
        level.setProgress(40);
        // setProgress does not end a drag, so the listener's stop-tracking call, which sends the
        // level preview, is invoked by hand.
        shadowOf(level).getOnSeekBarChangeListener().onStopTrackingTouch(level);
        Wait.until(() -> s.device("16").num("level") == 40);

        wizard.deviceOnOffDimingView.findViewById(R.id.saveBtn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // no schedule
        // The new scene is the fifth, with sid 5.
        Wait.until(() -> s.scenes.size() == 5);
        Node created = s.scene("5");
        assertEquals("Movie", created.get("name"));
        assertEquals("manualcustom", created.get("type"));
        assertEquals("icons/star.png", created.get("icon"));
        // Bedside Left (16, type D) keeps the previewed power 1 and level 40, and the whole Office
        // is saved as room 104 (type R) at power 1 and level 100.
        assertEquals("<device><id>16</id><type>D</type><cmd><type>power</type><value>1</value></cmd><cmd><type>level</type>"
                + "<value>40</value></cmd></device><device><id>104</id><type>R</type><cmd><type>power</type><value>1</value>"
                + "</cmd><cmd><type>level</type><value>100</value></cmd></device>",
                String.join("", created.all("device").stream().map(Node::toString).toList()));

        finishWizard(wizard);
        // After the result comes back, the list reloads and shows the new scene.
        Wait.until(() -> titles().contains("Movie"));
    }

    @Test
    public void withNoRoomsCreatingShowsTheAlert() {
        gateway.state().rooms.clear();
        tab.refresh();
        // roomDict is reloaded empty, so creating has no rooms to offer.
        Wait.until(() -> tab.roomDict != null && tab.roomDict.rooms.isEmpty());
        clickCreate();
        Intent started;
        // Drains every started intent, and none of them may be the wizard.
        while ((started = shadowOf((Activity) main).getNextStartedActivity()) != null) {
            assertNotEquals(SCCreateSelectNameIconActivity.class.getName(), started.getComponent().getClassName());
        }
        assertEquals(main.getString(R.string.smart_control_add_error_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** Opens a scene's summary through its Edit button. */
    private SCCreateSelectNameIconActivity edit(int position) {
        clickRow(position, R.id.editBtn);
        SCCreateSelectNameIconActivity wizard = openWizard();
        // Edit opens the wizard at its summary page; waiting for that page to become visible means
        // the scene has loaded.
        Wait.until(() -> wizard.summaryEditView.getVisibility() == View.VISIBLE);
        return wizard;
    }

    /** Opens the schedule screen of the Reading scene from its summary, renamed first when a name is given. */
    private SCSetScheduleView schedule(String name) {
        // Position 3 is the Reading scene, sid 4.
        SCCreateSelectNameIconActivity wizard = edit(3);
        ListView summary = wizard.summaryEditView.findViewById(R.id.confirmListView);
        if (name != null) {
            // Summary rows are found by their localised labels rather than by position.
            row(summary, position(summary, main.getString(R.string.settings_name))).findViewById(R.id.rowLinearLayout).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) shadowOf(dialog).getView()).setText(name);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        row(summary, position(summary, main.getString(R.string.smart_control_select_type_schedule_title)))
                .findViewById(R.id.rowLinearLayout).performClick();
        assertEquals(View.VISIBLE, wizard.setScheduleView.getVisibility());
        return wizard.setScheduleView;
    }

    /** Picks a time in the picker that the given button opens. */
    private void pickTime(SCSetScheduleView view, int button, int hour, int minute) {
        view.findViewById(button).performClick();
        // Idling the main looper shows the picker; the second idle runs the work that follows the
        // OK click.
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void renamesAndSchedulesASmartControl() {
        SCSetScheduleView view = schedule("Reading lamp");
        pickTime(view, R.id.btnOnSelectTime, 18, 30);
        pickTime(view, R.id.btnOffSelectTime, 23, 0);
        view.findViewById(R.id.btnSunday).performClick();
        // Toggling Sunday and Saturday leaves the scene on days "1,2,3,4,5".
        view.findViewById(R.id.btnSaturday).performClick();
        view.findViewById(R.id.saveBtn).performClick();
        Node reading = gateway.state().scene("4");
        // read under the stand-in's lock, so the whole SceneCreateEdit is in
        Wait.until(() -> { synchronized (gateway.state()) { return "schedulecustom".equals(reading.get("type")); } });
        assertEquals("Reading lamp", reading.get("name"));
        assertEquals("18:30", reading.get("starttime"));
        assertEquals("23:00", reading.get("stoptime"));
        assertEquals("1,2,3,4,5", reading.get("every"));
        // Both of Reading's devices are kept through the edit.
        assertEquals(2, reading.all("device").size());
    }

    @Test
    public void aCancelledTimeKeepsTheSunsetChosenBefore() {
        SCSetScheduleView view = schedule(null);
        pickTime(view, R.id.btnOnSelectTime, 18, 30);
        pickTime(view, R.id.btnOffSelectTime, 23, 0);
        // Sunset is chosen after a set time, and the next time picker is then cancelled; the start
        // time saved must still be sunset.
        view.findViewById(R.id.btnOnSunset).performClick();
        view.findViewById(R.id.btnOnSelectTime).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        view.findViewById(R.id.saveBtn).performClick();
        Node reading = gateway.state().scene("4");
        Wait.until(() -> { synchronized (gateway.state()) { return "schedulecustom".equals(reading.get("type")); } });
        assertEquals("sunset", reading.get("starttime"));
    }

    @Test
    public void refusesAScheduleWithEqualTimesOrNoDay() {
        SCSetScheduleView view = schedule(null);
        view.findViewById(R.id.turnOnCheckBox).performClick(); // at sunset
        view.findViewById(R.id.btnOffSunset).performClick();
        // On at sunset and off at sunset are the same time, so saving is refused with a toast.
        view.findViewById(R.id.saveBtn).performClick();
        assertEquals(main.getString(R.string.alert_error_smartcontrol_schedule_same_message), ShadowToast.getTextOfLatestToast());

        // Off moves to sunrise to clear the equal-times error; then all seven day buttons are
        // toggled, leaving no day chosen.
        view.findViewById(R.id.btnOffSunrise).performClick();
        for (int day : new int[]{R.id.btnSunday, R.id.btnMonday, R.id.btnTuesday, R.id.btnWednesday, R.id.btnThursday,
                R.id.btnFriday, R.id.btnSaturday}) {
            view.findViewById(day).performClick();
        }
        view.findViewById(R.id.saveBtn).performClick();
        assertEquals(main.getString(R.string.alert_error_smartcontrol_select_day_message), ShadowToast.getTextOfLatestToast());
        // The looper is idled before reading the gateway, so any save that had been posted would
        // already show; the type stays manualcustom.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("manualcustom", gateway.state().scene("4").get("type"));
    }

    @Test
    public void deletesACustomSmartControlAfterTheConfirm() {
        // Home, at position 0, hides Delete.
        assertEquals(View.GONE, edit(0).summaryEditView.findViewById(R.id.deleteBtn).getVisibility()); // Home stays
        SCCreateSelectNameIconActivity wizard = edit(3);
        wizard.summaryEditView.findViewById(R.id.deleteBtn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // Yes
        // The scene is gone from the gateway before the result is passed back.
        Wait.until(() -> gateway.state().scene("4") == null);
        finishWizard(wizard);
        // Only the three built-in scenes are left.
        Wait.until(() -> titles().equals(List.of("Home", "Away", "Night")));
    }
}
