/*
 * Calls GWServer request methods directly against a GatewayServer that StandIn starts for each
 * test, then checks each reply's fields against that server's state. setUp points the GWServer
 * instance at the new server and gives it a token. send turns the callback style into
 * straight-line code: it hands one callback to a request method, waits for the result code,
 * asserts 200 and returns the response, which the test casts to that request's Response type. Set
 * requests are followed by the matching get.
 */
package com.telrovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telrovik.GOPLib.GWAccountEVGetPreferences;
import com.telrovik.GOPLib.GWAccountHPGetPreferences;
import com.telrovik.GOPLib.GWAccountMessageGet;
import com.telrovik.GOPLib.GWDeviceGetChart;
import com.telrovik.GOPLib.GWDeviceVirtualGetList;
import com.telrovik.GOPLib.GWGetAccounts;
import com.telrovik.GOPLib.GWRequest;
import com.telrovik.GOPLib.GWRoomGetChart;
import com.telrovik.GOPLib.GWRoomGetInfoAll;
import com.telrovik.GOPLib.GWSceneGetCarouselRoom;
import com.telrovik.GOPLib.GWSceneGetListDetails;
import com.telrovik.GOPLib.GWServer;
import com.telrovik.GOPLib.GWUserGetChart;
import com.telrovik.GOPLib.GWUserGetChartCompareByRoom;
import com.telrovik.GOPLib.GWUserGetChartCompareByTypeRoom;
import com.telrovik.GOPLib.GWUserHPGetData;
import com.telrovik.GOPLib.GWUserThermostatGetData;
import com.telrovik.GOPLib.GWUserThermostatGetSchedule;

import gateway.GatewayServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.Consumer;

/** The gateway requests that no screen of this build sends, through GWServer as the screens call it. */
@RunWith(RobolectricTestRunner.class)
public class GatewayRequestsTest {
    private GatewayServer gateway;
    private final GWServer server = GWServer.instance();

    @Before
    public void setUp() throws Exception {
        gateway = StandIn.start();
        // init is repeated in every setUp because the URL is read from the server started for this
        // test.
        server.init(RuntimeEnvironment.getApplication(), gateway.url());
        server.token = "1234567890";
    }

    @After
    public void tearDown() {
        gateway.stop();
    }

    /** Sends one request and waits for its reply (a request clears its fields once its callback returns). */
    private Object send(Consumer<GWRequest.GWRequestEvent> call) {
        // An array because the lambda below may only capture effectively final locals, though it
        // can write into their slots: slot 0 holds the result code, slot 1 the response.
        Object[] reply = new Object[2];
        // The copy is made inside the callback, while the request still holds its fields.
        call.accept(request -> {
            reply[0] = request.resultCode;
            reply[1] = request.response;
        });
        // The result code serves as the done flag, since the callback writes it first.
        Wait.until(() -> reply[0] != null);
        // The boxed code must equal Integer 200; any other code fails here, before the caller
        // casts the response.
        assertEquals(200, reply[0]);
        return reply[1];
    }

    @Test
    public void energyAndChartsFollowTheLightsThatAreOn() {
        int livingRoom = gateway.state().roomPower("1");
        // At least one light must be on in room 1, so that the power-off below changes the
        // figures.
        assertTrue(livingRoom > 0);
        GWUserGetChartCompareByRoom.Response byRoom = (GWUserGetChartCompareByRoom.Response) send(c -> server.userGetChartCompareByRoom(c));
        assertTrue(byRoom.rooms.stream().anyMatch(r -> r.colorid.equals("1") && r.power.equals(String.valueOf(livingRoom))));
        GWRoomGetChart.Response room = (GWRoomGetChart.Response) send(c -> server.roomGetChart(c, "1", "1"));
        assertEquals(String.valueOf(livingRoom), room.chart.power);
        GWUserGetChartCompareByTypeRoom.Response byType = (GWUserGetChartCompareByTypeRoom.Response) send(c -> server.userGetChartCompareByTypeRoom(c));
        assertTrue(!byType.types.isEmpty());

        // Turns room 1's power to "0"; only the 200 reply is checked here, and the chart of lamp
        // 11 then shows power "0".
        send(c -> server.roomSendCommand(c, "1", "power", "0", "1", false));
        GWDeviceGetChart.Response lamp = (GWDeviceGetChart.Response) send(c -> server.deviceGetChart(c, "11"));
        assertEquals("0", lamp.chart.power);
        GWUserGetChart.Response house = (GWUserGetChart.Response) send(c -> server.userGetChart(c, null, null, "day", "1"));
        // The expected total is recomputed from server state after the power-off, as the sum of
        // roomPower over every room key, so lights still on in other rooms are counted.
        assertEquals(String.valueOf(gateway.state().rooms.keySet().stream().mapToInt(gateway.state()::roomPower).sum()), house.chart.power);
    }

    @Test
    public void heatPumpEvAndThermostatKeepWhatIsSet() {
        // Each set is followed by its get, so the check covers the value the server stored, not
        // merely what was sent.
        send(c -> server.accountHPSetPreferences(c, "1", "90"));
        GWAccountHPGetPreferences.Response hp = (GWAccountHPGetPreferences.Response) send(c -> server.accountHPGetPreferences(c));
        assertEquals("90", hp.overrideperiod);

        send(c -> server.userHPSetData(c, "0", "1", null, null, null, null, "19"));
        GWUserHPGetData.Response hpData = (GWUserHPGetData.Response) send(c -> server.userHPGetData(c));
        assertEquals("19", hpData.temperature);

        // The last argument, "80", is what comes back as reqchargepct for device "30".
        send(c -> server.accountEVSetPreferences(c, "30", "1", "40", "1200", "07:00", "80"));
        GWAccountEVGetPreferences.Response ev = (GWAccountEVGetPreferences.Response) send(c -> server.accountEVGetPreferences(c));
        assertTrue(ev.evs.stream().anyMatch(e -> e.did.equals("30") && e.reqchargepct.equals("80")));

        send(c -> server.userThermostatSetData(c, "19", "heat", "auto", "22", "26"));
        GWUserThermostatGetData.Response thermostat = (GWUserThermostatGetData.Response) send(c -> server.userThermostatGetData(c, "19"));
        // The "22" sent as the fourth argument comes back as tempsetheat of the first thermostat
        // listed for "19".
        assertEquals("22", thermostat.thermostats.get(0).tempsetheat);

        // The schedule is built locally with a single profile and sent whole; the reply's first
        // profile must be that one.
        GWUserThermostatGetSchedule.Response schedule = new GWUserThermostatGetSchedule.Response();
        GWUserThermostatGetSchedule.Response.Profile winter = new GWUserThermostatGetSchedule.Response.Profile();
        winter.name = "Winter";
        schedule.profiles.add(winter);
        send(c -> server.userThermostatSetSchedule(c, schedule));
        GWUserThermostatGetSchedule.Response again = (GWUserThermostatGetSchedule.Response) send(c -> server.userThermostatGetSchedule(c));
        assertEquals("Winter", again.profiles.get(0).name);
    }

    @Test
    public void messagesScenesAccountsAndFixtures() {
        GWAccountMessageGet.Response messages = (GWAccountMessageGet.Response) send(c -> server.accountMessageGet(c));
        // The first message's id is taken from the reply; after it is deleted the list is empty,
        // so the server starts with just one message.
        String id = messages.messages.get(0).id;
        send(c -> server.accountMessageDelete(c, id));
        assertTrue(((GWAccountMessageGet.Response) send(c -> server.accountMessageGet(c))).messages.isEmpty());

        send(c -> server.sceneEnable(c, "0"));
        GWSceneGetListDetails.Response scenes = (GWSceneGetListDetails.Response) send(c -> server.sceneGetListDetails(c, null));
        // enable "0" reflects the sceneEnable call above, and the count must match every scene the
        // server holds.
        assertEquals("0", scenes.enable);
        assertEquals(gateway.state().scenes.size(), scenes.scenes.size());
        GWSceneGetCarouselRoom.Response carousel = (GWSceneGetCarouselRoom.Response) send(c -> server.sceneGetCarouselRoom(c, null, "1", false));
        assertTrue(!carousel.rooms.isEmpty());

        GWGetAccounts.Response accounts = (GWGetAccounts.Response) send(c -> server.getAccounts(c));
        assertEquals(1, accounts.accounts.size());

        GWDeviceVirtualGetList.Response fixtures = (GWDeviceVirtualGetList.Response) send(c -> server.deviceVirtualGetList(c, "18", "name"));
        assertEquals(2, fixtures.virtuals.get(0).devices.size());
        GWRoomGetInfoAll.Response kitchen = (GWRoomGetInfoAll.Response) send(c -> server.roomGetInfoAll(c, "2", "1", false));
        assertEquals(gateway.state().room("2").get("name"), kitchen.name);
    }
}
