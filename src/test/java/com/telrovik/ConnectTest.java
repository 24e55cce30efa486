package com.telrovik;

import static org.junit.Assert.assertTrue;

import com.telrovik.lightingapplib.GreenWaveActivity;
import com.telrovik.lightingapplib.GreenWaveApp;

import gateway.GatewayServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    private GatewayServer gateway;

    @Before
    public void setUp() throws Exception {
        gateway = StandIn.start();
    }

    @After
    public void tearDown() {
        gateway.stop();
    }

    @Test
    public void connectsDirectlyToALocalGateway() {
        GreenWaveActivity main = StandIn.login();
        assertTrue(GreenWaveApp.instance().isLoggedIn());
        assertTrue(GreenWaveApp.instance().isGatewayLocallyConnected());
        // The tabs are built once the account preferences arrive.
        Wait.until(() -> main.getTabHost().getTabWidget().getTabCount() == 3);
    }
}
