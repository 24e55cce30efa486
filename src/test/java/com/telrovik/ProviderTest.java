/*
 * Runs the app's content providers on real gateway replies, under Robolectric. setUp starts the
 * gateway server from StandIn, points GWServer at the configured URL and logs in with this class
 * as the callback. loginSucess fires the first of five requests, and each requestCompleted stores
 * the reply under its request class and fires the next one. setUp waits until all five replies are
 * in. The tests then load those replies into SCDatas, MHDatas or GWRDataBaseSvc and read the rows
 * back through the ContentResolver, so the tests only work once the whole chain has finished.
 */
package com.telrovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.telrovik.GOPLib.GWAccountGetDetails;
import com.telrovik.GOPLib.GWAccountGetPreferences;
import com.telrovik.GOPLib.GWGatewayGetInfo;
import com.telrovik.GOPLib.GWRequest;
import com.telrovik.GOPLib.GWRoomGetCarousel;
import com.telrovik.GOPLib.GWSceneGetList;
import com.telrovik.GOPLib.GWServer;
import com.telrovik.GOPLib.GWUserGetSmartMeterList;
import com.telrovik.GOPLib.GWUserGetWeather;
import com.telrovik.contentprovider.MHDatas;
import com.telrovik.contentprovider.MHDeviceData;
import com.telrovik.contentprovider.SCDatas;
import com.telrovik.db.GWRDataBaseSvc;
import com.telrovik.lightingapplib.Config;
import com.telrovik.receiver.ConvenientLogin;

import gateway.GatewayServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/** The app's two content providers, filled with the gateway stand-in's replies. */
@RunWith(RobolectricTestRunner.class)
public class ProviderTest implements GWRequest.GWRequestEvent, ConvenientLogin.LoginCallback {
    /**
     * A new server per test, stopped in tearDown, so no test sees another's changes to gateway
     * state.
     */
    private GatewayServer gateway;
    private Application app;
    /**
     * Holds one reply per request class. Its size also serves as the index of the next request, so
     * the five requests must be of distinct classes or the chain would stall.
     */
    private final Map<Class<?>, Object> replies = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        gateway = StandIn.start();
        app = RuntimeEnvironment.getApplication();
        // GWServer must know the app and the server URL before login or any request goes out.
        GWServer.instance().init(app, Config.instance().getServerUrl());
        // Login is asynchronous; the request chain starts from loginSucess.
        ConvenientLogin.instance().login(this);
        // Five is asks.length. The wait ends only when every request in the chain has returned
        // 200.
        Wait.until(() -> replies.size() == 5);
    }

    @After
    public void tearDown() {
        gateway.stop();
    }

    /** The requests whose replies the tests store, asked one after another. */
    private final Runnable[] asks = {
        () -> GWServer.instance().sceneGetList(this, null, "1", "detail,imageurl,bigicon", false),
        () -> GWServer.instance().roomGetCarousel(this, "name,power,product,class,image,imageurl,control"),
        () -> GWServer.instance().accountGetDetails(this),
        () -> GWServer.instance().accountGetPreferences(this),
        () -> GWServer.instance().gatewayGetInfo(this, null)};

    public void loginSucess() {
        // Only the first request is started here; requestCompleted starts the rest one at a time.
        asks[0].run();
    }

    /**
     * Does nothing, so a failed login asks no requests and setUp's wait never sees five replies.
     */
    public void loginError() {
    }

    public void loginRequestDeviceRegistration() {
    }

    /**
     * Gives ConvenientLogin the Robolectric application as its context.
     */
    public Context getContext() {
        return app;
    }

    @Override
    public void requestCompleted(GWRequest request) {
        // A non-200 reply fails the test here, inside the callback, before the reply is stored.
        assertEquals(200, request.resultCode);
        replies.put(request.getClass(), request.response);
        // Example: after the scene list returns, size is 1, so asks[1] (room carousel) runs. After
        // the fifth reply, size 5 equals asks.length and nothing more is asked.
        if (replies.size() < asks.length) asks[replies.size()].run();
    }

    @SuppressWarnings("unchecked")
    private <T> T reply(Class<?> request) {
        // The cast is unchecked, so T comes from the caller's variable. Asking for the wrong class
        // fails with a ClassCastException at the assignment, not here.
        return (T) replies.get(request);
    }

    private static String first(Cursor c, String column) {
        c.moveToFirst();
        String v = c.getString(c.getColumnIndexOrThrow(column));
        // Closes the cursor itself, so callers can pass a query result straight in.
        c.close();
        return v;
    }

    @Test
    public void smartControlProviderKeepsScenesRoomsAndDevices() {
        GWSceneGetList.Response scenes = reply(GWSceneGetList.class);
        GWRoomGetCarousel.Response rooms = reply(GWRoomGetCarousel.class);
        // Both loads write through the providers that the resolver calls below read.
        SCDatas.addAllItems(app, scenes.scenes);
        MHDatas.addAllItems(app, rooms.rooms);
        ContentResolver cr = app.getContentResolver();
        // Base of the app's own provider, from Config; the paths MyHome and SmartControl are
        // appended to it.
        Uri base = Config.instance().getContentUri(app);

        assertEquals(4, SCDatas.size(app));
        assertEquals("Away", SCDatas.getItemAt(app, 2).name);
        assertTrue(MHDatas.getAllData(app).stream().anyMatch(r -> r.name.equals("Kitchen")));
        // The room id comes from the live gateway state for room "2", so the check follows
        // whatever rid the server assigned.
        assertEquals("Pendant", MHDeviceData.getItemsInRoom(app, gateway.state().room("2").get("rid")).get(0).name);

        MHDeviceData.updateLevel(app, "13", 30);
        // The level is stored as a string, so 30 reads back as "30".
        assertEquals("30", MHDeviceData.getDevice(app, "13").level);
        ContentValues name = new ContentValues();
        name.put(MHDatas.FIELD_ROOM_NAME, "Lounge");
        // Updating a single row through the MyHome/2 URI must report one row changed. The next two
        // lines read it back through MHDatas and through a plain query on _id.
        assertEquals(1, cr.update(Uri.withAppendedPath(base, "MyHome/2"), name, null, null));
        assertEquals("Lounge", MHDatas.getItemAt(app, 2).name);
        assertEquals("Lounge", first(cr.query(Uri.withAppendedPath(base, "MyHome"), new String[] {"room_name"}, "_id = ?", new String[] {"2"}, null), "room_name"));

        // Deleting SmartControl/1 takes one of the four scenes counted above, leaving three.
        assertEquals(1, cr.delete(Uri.withAppendedPath(base, "SmartControl/1"), null, null));
        assertEquals(3, SCDatas.size(app));
        MHDatas.clearItems(app);
        assertEquals(0, MHDatas.size(app));
        // Clearing the rooms also empties the device lookup for a room that used to exist.
        assertTrue(MHDeviceData.getItemsInRoom(app, gateway.state().room("2").get("rid")).isEmpty());
    }

    @Test
    public void gatewayRepliesAreSavedAndReadBackThroughTheDbProvider() {
        GWRDataBaseSvc svc = new GWRDataBaseSvc(app);
        GWSceneGetList.Response scenes = reply(GWSceneGetList.class);
        // Only the first scene is saved; the query below reads its name and its first command.
        svc.saveGWRUserSceneGetList(scenes.scenes.get(0));
        svc.saveGWRRoomGetCarousel(reply(GWRoomGetCarousel.class));
        svc.saveGWRAccountGetDetails(reply(GWAccountGetDetails.class));
        svc.saveGWRAccountGetPreferences(reply(GWAccountGetPreferences.class));
        svc.saveGWRGatewayGetInfo(reply(GWGatewayGetInfo.class));
        // The stand-in keeps no smart meters or weather: replies as the parsers would build them.
        GWUserGetSmartMeterList.Response meters = new GWUserGetSmartMeterList.Response();
        GWUserGetSmartMeterList.Response.SmartMeter meter = new GWUserGetSmartMeterList.Response.SmartMeter();
        meter.did = "30";
        meter.name = "Main meter";
        meters.smartMeters.add(meter);
        svc.saveGWRUserGetSmartMeterList(meters);
        GWUserGetWeather.Response weather = new GWUserGetWeather.Response();
        weather.loc = "Springfield";
        GWUserGetWeather.Response.Forecast day = new GWUserGetWeather.Response.Forecast();
        day.day = "Mon";
        weather.forecasts.add(day);
        svc.saveGWRUserGetWeather(weather);

        ContentResolver cr = app.getContentResolver();
        // The database provider's authority; each table is a path under it, and the columns carry
        // a leading underscore.
        String db = "content://com.telrovik.db/";
        assertEquals("Home", first(cr.query(Uri.parse(db + "GWRUserSceneGetList_Scene"), null, null, null, null), "_name"));
        assertEquals("power", first(cr.query(Uri.parse(db + "GWRUserSceneGetList_Scene_Devices_CMDS"), null, null, null, null), "_type"));
        assertEquals("Pendant", first(cr.query(Uri.parse(db + "GWRRoomGetCarousel_Devices"), null, "_did = ?", new String[] {"13"}, null), "_name"));
        assertEquals("Springfield", first(cr.query(Uri.parse(db + "GWRAccountGetDetails_Address"), null, null, null, null), "_city"));
        assertEquals("1", first(cr.query(Uri.parse(db + "GWRAccountGetPreferences"), null, null, null, null), "_doneoobe"));
        assertEquals("TG100-000123", first(cr.query(Uri.parse(db + "GWRGatewayGetInfo"), null, null, null, null), "_serial"));
        assertEquals("Main meter", first(cr.query(Uri.parse(db + "GWRUserGetSmartMeterList"), null, null, null, null), "_name"));
        // Forecast rows are matched by the _loc column, which holds the location saved with the
        // weather reply.
        assertEquals("Mon", first(cr.query(Uri.parse(db + "GWRUserGetWeather_Forecast"), null, "_loc = ?", new String[] {"Springfield"}, null), "_day"));
    }
}
