package com.telrovik;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telrovik.lightingapplib.GreenWaveActivity;
import com.telrovik.lightingapplib.SmartControlView;

import gateway.GatewayServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

    @Test
    public void listsTheBuiltInAndCustomScenes() {
        assertEquals(List.of("Home", "Away", "Night", "Reading"), titles());
    }
}
