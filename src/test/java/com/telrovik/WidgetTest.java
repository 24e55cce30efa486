package com.telrovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.Context;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.BaseAdapter;
import android.widget.SeekBar;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.telrovik.contentprovider.MHDeviceData;
import com.telrovik.lightingapplib.LoginActivity;
import com.telrovik.lightingapplib.R;
import com.telrovik.myhomewidget.MyHomeListviewWidgetProvider;
import com.telrovik.myhomewidget.MyHomeWidgetService;
import com.telrovik.smartcontrolwidget.SCListViewWidgetProvider;
import com.telrovik.smartcontrolwidget.SCWidgetService;

import gateway.GatewayServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

/** The home-screen widgets, placed as a launcher places them, against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private GatewayServer gateway;
    private Application app;
    /**
     * createWidget and getViewFor on this shadow play the part of the launcher's widget host.
     */
    private ShadowAppWidgetManager widgets;
    /**
     * Set by myHome, so that myHomeRows can rebuild the same widget's rows after a later refresh.
     */
    private int myHomeId;

    @Before
    public void setUp() throws Exception {
        gateway = StandIn.start();
        app = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        // A new process starts with no widget ids recorded; Robolectric keeps statics between tests.
        for (Class<?> c : new Class<?>[] {MyHomeListviewWidgetProvider.class, SCListViewWidgetProvider.class}) {
            java.lang.reflect.Field f = c.getDeclaredField("widgetIds");
            f.setAccessible(true);
            ((List<?>) f.get(null)).clear();
        }
        // Until a provider has recorded ids it also updates id -1, which the framework ignores and
        // the shadow cannot look up; give -1 a slot.
        widgets.bindAppWidgetId(-1, new ComponentName(app, SCListViewWidgetProvider.class));
        // The manifest's receivers, with their filters: this host does not register them itself.
        app.registerReceiver(new MyHomeListviewWidgetProvider(), filter(AppWidgetManager.ACTION_APPWIDGET_UPDATE,
                "UPDATE_MYHOME_WIDGET_AFTER_DATABASE_UPDATE", "com.telrovik.myhomewidget.REFRESH", "com.telrovik.myhomewidget.CLICK"));
        // Both filters take ACTION_APPWIDGET_UPDATE, so one update broadcast reaches both
        // providers. The other actions belong to one provider each.
        app.registerReceiver(new SCListViewWidgetProvider(), filter(AppWidgetManager.ACTION_APPWIDGET_UPDATE,
                "UPDATE_SMARTCONTROL_WIDGET_AFTER_DATABASE_UPDATE", "com.telrovik.smartcontrolwidget.REFRESH", "com.telrovik.smartcontrolwidget.CLICK"));
    }

    /**
     * Matches any of the given actions; an action not listed does not reach the receiver.
     */
    private static IntentFilter filter(String... actions) {
        IntentFilter f = new IntentFilter();
        for (String a : actions) f.addAction(a);
        return f;
    }

    @After
    public void tearDown() {
        gateway.stop();
    }

    /** Runs the services the app has started, as the system would, until none is left. */
    private List<Service> runServices() throws Exception {
        List<Service> started = new ArrayList<>();
        Intent i;
        // Services queued by services started here are taken by the same loop, so it returns only
        // once the queue is empty. A refresh that queues one service yields a list of one.
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            @SuppressWarnings("unchecked")
            Class<Service> c = (Class<Service>) Class.forName(i.getComponent().getClassName());
            // Flags 0 and start id 1. The service is left running, so finish can wait for it to
            // stop itself.
            started.add(Robolectric.buildService(c, i).create().startCommand(0, 1).get());
        }
        return started;
    }

    /**
     * The rows of a widget's list as the launcher shows them: built by the widget's RemoteViewsService
     * factory, marked as collection rows and placed in the widget's own list view.
     */
    private List<View> rows(int widgetId, int listId, RemoteViewsService.RemoteViewsFactory f) {
        // Called before any count or view is asked for, as a host does, so that getCount and
        // getViewAt read current data.
        f.onDataSetChanged();
        ListView list = widgets.getViewFor(widgetId).findViewById(listId);
        list.setAdapter(new BaseAdapter() {
            public int getCount() { return f.getCount(); }
            public Object getItem(int p) { return null; }
            public long getItemId(int p) { return f.getItemId(p); }
            public View getView(int p, View old, ViewGroup parent) {
                RemoteViews rv = f.getViewAt(p);
                // The flag is set through reflection so that click fill-in intents on the row
                // behave as they do in a launcher's list.
                ReflectionHelpers.callInstanceMethod(rv, "addFlags", ClassParameter.from(int.class, 2)); // FLAG_WIDGET_IS_COLLECTION_CHILD
                return rv.apply(app, parent);
            }
        });
        // 20000 pixels is tall enough for every row to become a child; a list only creates
        // children for rows that fit, so a shorter frame could drop rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<View> out = new ArrayList<>();
        for (int p = 0; p < list.getChildCount(); p++) out.add(list.getChildAt(p));
        return out;
    }

    /**
     * Fails with a cast or null error if id is not a TextView inside v.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Taps the widget's refresh button and lets the refresh run until the widget shows the result. */
    private void refresh(int id) throws Exception {
        // The tap only queues the refresh service; the wait lets the click's pending work reach
        // the queue, since runServices would otherwise find nothing.
        widgets.getViewFor(id).findViewById(R.id.refresh).performClick();
        Wait.until(() -> shadowOf(app).peekNextStartedService() != null);
        finish(runServices());
        // The progress bar turning GONE is the widget's own sign that the refresh has finished.
        Wait.until(() -> widgets.getViewFor(id).findViewById(R.id.progressBar).getVisibility() == View.GONE);
    }

    /** Waits until the services have done their work and stopped themselves. */
    private static void finish(List<Service> services) {
        // A service that never calls stopSelf makes Wait fail after its 20 seconds.
        for (Service s : services) Wait.until(() -> shadowOf(s).isStoppedBySelf());
    }

    /** Places the My Home widget and refreshes it; returns the rows its list shows. */
    private List<View> myHome() throws Exception {
        // The shadow inflates this layout as the widget's view, which is where refresh finds its
        // buttons.
        int id = widgets.createWidget(MyHomeListviewWidgetProvider.class, R.layout.widget_myhome_layout);
        myHomeId = id;
        refresh(id);
        return myHomeRows();
    }

    private List<View> myHomeRows() {
        // A fresh service and factory on each call, so rows built after a later refresh come from
        // new data.
        RemoteViewsService.RemoteViewsFactory f = Robolectric.setupService(MyHomeWidgetService.class)
                .onGetViewFactory(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, myHomeId));
        f.onCreate();
        return rows(myHomeId, R.id.myhome_list, f);
    }

    private static View row(List<View> rows, String room) {
        // The first row whose room name matches is returned.
        for (View r : rows) if (text(r, R.id.roomName).equals(room)) return r;
        throw new AssertionError("no row " + room);
    }

    private static View device(View room, int i) {
        // i counts device views within the row's holder, starting at 0.
        return ((ViewGroup) room.findViewById(R.id.roomDeviceHolder)).getChildAt(i);
    }

    /** Taps a view of a list row, as the launcher does, and waits for the service it starts. */
    private void click(View v) {
        v.performClick();
        // The tap only queues a service; the caller runs it with runServices.
        Wait.until(() -> shadowOf(app).peekNextStartedService() != null);
    }

    @Test
    public void myHomeWidgetDimsADeviceFromItsOverlay() throws Exception {
        click(device(row(myHome(), "Kitchen"), 0).findViewById(R.id.widget_myhome_device_name));
        // The device tap starts a single service, and that service adds the dimmer overlay through
        // its window manager.
        Service dimmer = runServices().get(0);
        ShadowWindowManagerImpl wm = Shadow.extract(dimmer.getSystemService(Context.WINDOW_SERVICE));
        View popup = wm.getViews().get(0);
        assertEquals("Pendant", text(popup, R.id.titleTextView));
        popup.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        popup.layout(0, 0, 1080, 1920);
        SeekBar bar = popup.findViewById(R.id.vSeekBar);
        assertEquals(100, bar.getProgress());
        // The track runs upward from the bottom padding over the height minus both paddings, so y
        // lies 40% up the track. Example: height 500 with paddings of 20 gives a track of 460, and
        // y = 500 - 20 - 184 = 296.
        float y = bar.getHeight() - bar.getPaddingBottom() - 0.4f * (bar.getHeight() - bar.getPaddingTop() - bar.getPaddingBottom());
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y, 0));
        Wait.until(() -> gateway.state().device("13").num("level") == 40);

        popup.findViewById(R.id.closeButton).performClick();
        // Closing the overlay removes its window, and the app's local copy of device 13 now holds
        // "40" as text.
        assertTrue(wm.getViews().isEmpty());
        assertEquals("40", MHDeviceData.getDevice(app, "13").level);
    }

    @Test
    public void myHomeWidgetListsRoomsAndDevicesAsTheGatewayHasThem() throws Exception {
        List<View> rows = myHome();
        View living = row(rows, "Living Room");
        assertEquals("Floor Lamp", text(device(living, 0), R.id.widget_myhome_device_name));
        assertEquals("Ceiling Light", text(device(living, 1), R.id.widget_myhome_device_name));
        assertEquals(View.VISIBLE, device(living, 1).findViewById(R.id.btnDeviceON).getVisibility());

        gateway.state().device("12").set("name", "Reading Lamp").set("offline", "1");
        refresh(myHomeId);
        View changed = device(row(myHomeRows(), "Living Room"), 1);
        assertEquals("Reading Lamp", text(changed, R.id.widget_myhome_device_name));
        assertEquals(View.GONE, changed.findViewById(R.id.btnDeviceON).getVisibility());
    }

    @Test
    public void myHomeWidgetSwitchesRoomsAndDevices() throws Exception {
        View kitchen = row(myHome(), "Kitchen");
        click(kitchen.findViewById(R.id.btnRoomOFF));
        finish(runServices());
        assertEquals("Kitchen turned off", ShadowToast.getTextOfLatestToast());
        assertEquals(0, gateway.state().device("13").num("state"));

        click(device(kitchen, 0).findViewById(R.id.btnDeviceON));
        finish(runServices());
        assertEquals("Pendant turned on", ShadowToast.getTextOfLatestToast());
        assertEquals(1, gateway.state().device("13").num("state"));

        click(device(kitchen, 0).findViewById(R.id.btnDeviceOFF));
        finish(runServices());
        assertEquals("Pendant turned off", ShadowToast.getTextOfLatestToast());
        assertEquals(0, gateway.state().device("13").num("state"));
    }

    private List<View> smartControls(int id) {
        RemoteViewsService.RemoteViewsFactory f = Robolectric.setupService(SCWidgetService.class)
                .onGetViewFactory(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        f.onCreate();
        return rows(id, R.id.weather_list, f);
    }

    /** Taps a row of a widget's list, as the launcher's list does. */
    private void tap(int id, int listId, List<View> rows, int p) throws Exception {
        // The tap goes through the widget's own list view, passing the position as the id too.
        ListView list = widgets.getViewFor(id).findViewById(listId);
        list.performItemClick(rows.get(p), p, p);
        Wait.until(() -> shadowOf(app).peekNextStartedService() != null);
    }

    @Test
    public void smartControlWidgetListsAndRunsScenes() throws Exception {
        // A fifth scene copied from scene 1, given a new id, order and name, so the list shows 5
        // rows with Evening at index 4.
        gateway.state().scenes.put("5", gateway.state().scene("1").copy().set("sid", "5").set("order", "5").set("name", "Evening"));
        int id = widgets.createWidget(SCListViewWidgetProvider.class, R.layout.listview_widget_layout);
        refresh(id);
        List<View> rows = smartControls(id);
        assertEquals(5, rows.size());
        assertEquals("Home", text(rows.get(0), R.id.widget_item_title));
        assertEquals("Reading", text(rows.get(3), R.id.widget_item_title));

        // The first three run at once.
        tap(id, R.id.weather_list, rows, 0);
        finish(runServices());
        assertEquals("Ran Home", ShadowToast.getTextOfLatestToast());
        assertEquals(1, gateway.state().device("12").num("state"));

        // Others ask whether to switch on or off.
        tap(id, R.id.weather_list, smartControls(id), 4);
        // This scene does not run straight away: its service shows a popup and keeps running until
        // a button is chosen.
        Service click = runServices().get(0);
        ShadowWindowManagerImpl wm = Shadow.extract(click.getSystemService(Context.WINDOW_SERVICE));
        View popup = wm.getViews().get(0);
        assertEquals("Evening", text(popup, R.id.titleTextView));
        popup.findViewById(R.id.powerOffButton).performClick();
        // The power-off choice queues the service that runs the scene; that one is finished first,
        // then the popup's own service.
        finish(runServices());
        finish(List.of(click));
        assertEquals("Ran Evening", ShadowToast.getTextOfLatestToast());
        assertEquals(0, gateway.state().device("12").num("state"));
    }

    @Test
    public void myHomeWidgetTellsWhenItCannotLogInOrReachTheGateway() throws Exception {
        // Not logged in: with discovery on, the background login finds no gateway.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("gatewayDiscovery", true).commit();
        int id = widgets.createWidget(MyHomeListviewWidgetProvider.class, R.layout.widget_myhome_layout);
        refresh(id);
        // The failed background login shows the login message and queues LoginActivity, which is
        // read from the shadow's queue of started activities.
        assertEquals(app.getString(R.string.alert_error_login_message), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Logged in directly, but the gateway does not answer.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("gatewayDiscovery", false).commit();
        // With nothing answering, the next refresh fails on the room request and shows that
        // message instead.
        gateway.stop();
        refresh(id);
        assertEquals(app.getString(R.string.alert_error_roomgetcarousel_message), ShadowToast.getTextOfLatestToast());
    }
}
