package com.telrovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telrovik.lightingapplib.GreenWaveActivity;
import com.telrovik.lightingapplib.SmartControlView;

import gateway.GatewayServer;
import gateway.Node;
import gateway.State;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SmartControlTest {
    private GatewayServer gateway;
    private GreenWaveActivity main;
    private SmartControlView tab;

    @Before
    public void setUp() throws Exception {
        gateway = StandIn.start();
        main = StandIn.login();
        Wait.until(() -> main.getTabHost().getTabWidget().getTabCount() == 3);
        main.getTabHost().setCurrentTab(1);
        tab = main.findViewById(com.telrovik.lightingapplib.R.id.smartControlView);
        Wait.until(() -> list().getAdapter() != null && tab.roomDict != null);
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
        for (int i = 0; i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            l.add(((TextView) row.findViewById(R.id.titleTextView)).getText().toString());
        }
        return l;
    }

    /** Clicks the view with the given id in the scene list's row at a position. */
    private void clickRow(int position, int id) {
        ListView lv = list();
        lv.getAdapter().getView(position, null, lv).findViewById(id).performClick();
    }

    @Test
    public void listsTheBuiltInAndCustomScenes() {
        assertEquals(List.of("Home", "Away", "Night", "Reading"), titles());
    }

    @Test
    public void runsASceneOnAndAnotherOffThroughThePowerDialog() {
        State s = gateway.state();
        s.devices.values().forEach(d -> d.set("state", 0).set("level", 0));
        clickRow(0, R.id.rowLinearLayout); // Home
        Wait.until(() -> s.device("12").num("state") == 1 && s.device("14").num("level") == 80);
        assertEquals(100, s.device("11").num("level"));

        // A scheduled scene (as the set-up wizard makes) asks on or off first.
        Node evening = new Node("scene").set("sid", "5").set("order", "5").set("name", "Evening").set("type", "schedule")
                .set("active", "1").set("icon", "night.png");
        evening.add(new Node("device").set("id", "2").set("type", "C"));
        s.scenes.put("5", evening);
        tab.refresh();
        Wait.until(() -> list().getAdapter() != null && titles().size() == 5);
        clickRow(4, R.id.rowLinearLayout);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Evening", ((TextView) dialog.findViewById(R.id.titleTextView)).getText().toString());
        dialog.findViewById(R.id.powerOffButton).performClick();
        Wait.until(() -> s.device("12").num("state") == 1 && s.device("14").num("state") == 0);
        assertEquals(0, s.device("13").num("state"));
    }
}
