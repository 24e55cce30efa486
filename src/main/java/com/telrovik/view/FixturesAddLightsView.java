/*
 * Lists the light devices that can still be added to a fixture and moves a tapped one into the
 * fixture edit view's device list. refresh() clears the list, shows a wait dialog and asks the
 * gateway for its room carousel. requestCompleted keeps the known light devices, adds back devices
 * removed from the fixture, drops those already in it, sorts by room color and rebuilds the
 * adapter through refreshCharts. The view shares deviceList and deviceRemovedList with the
 * delegate's fixtureEditView, so setDelegate must be called before refresh or any click.
 */
package com.telrovik.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telrovik.GOPLib.GWRequest;
import com.telrovik.GOPLib.GWRoomGetCarousel;
import com.telrovik.GOPLib.GWServer;
import com.telrovik.LightsAndFixturesActivity;
import com.telrovik.R;
import com.telrovik.bean.Device;
import com.telrovik.constant.DeviceType;
import com.telrovik.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.ListIterator;

public class FixturesAddLightsView extends LinearLayout implements MainTabView, View.OnClickListener, GWRequest.GWRequestEvent, View.OnKeyListener {

    private LightsAndFixturesActivity delegate;
    private Button headerTitleButton;
    private ListView devicesListView;
    private Button backBtn;
    private OnClickListener clickListener;
    /**
     * Devices currently offered as rows; the adapter reads this same list by position, so row tags
     * stay valid only until it changes and refreshCharts runs.
     */
    public ArrayList<Device> devicesArray;
    private ArrayList<Device> filterDevicesArray;
    /**
     * Position of the last tapped row, read from that row's tag.
     */
    private int selectedIndex;
    /**
     * Read from a boolean resource in initView; it picks which form of the carousel request
     * refresh sends.
     */
    private boolean isLightingGateway = false;

    /**
     * Room icons indexed by a device's color id parsed as an integer, so a color outside 0 to 9
     * throws in getView.
     */
    private Integer[] roomHeaderImageIds = {
            R.drawable.roomicon0,
            R.drawable.roomicon1,
            R.drawable.roomicon2,
            R.drawable.roomicon3,
            R.drawable.roomicon4,
            R.drawable.roomicon5,
            R.drawable.roomicon6,
            R.drawable.roomicon7,
            R.drawable.roomicon8,
            R.drawable.roomicon9
    };

    // --------------------------------------------------------------------------------
    // Lifecycle
    // --------------------------------------------------------------------------------

    public FixturesAddLightsView(Context context) {
        super(context);
        initView();
    }

    public FixturesAddLightsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public void setDelegate(LightsAndFixturesActivity lightsActivity) {
        this.delegate = lightsActivity;
    }

    public void show() {
        this.setVisibility(VISIBLE);
    }

    public void hide() {
        this.setVisibility(INVISIBLE);
    }

    // --------------------------------------------------------------------------------
    // Lifecycle (private)
    // --------------------------------------------------------------------------------

    /**
     * Initializes the layout of this view
     * must be called inside of the constructor
     */
    private void initView() {
        Log.d("GreenWave", "LightsAndFixturesView::initView");

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Attaches the layout's children to this view, so the findViewById lookups below must come
        // after it.
        inflater.inflate(R.layout.fixtureaddlights, this, true);

        headerTitleButton = (Button) findViewById(R.id.headerTitleButton);
        backBtn = (Button) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        devicesListView = (ListView) findViewById(R.id.devicesListView);
        devicesListView.setOnKeyListener(this);
        devicesListView.setAdapter(null); // clear contents
        headerTitleButton.setOnClickListener(this);
        clickListener = this;

        devicesArray = new ArrayList<Device>();
        // Read once here; later resource changes are not picked up.
        isLightingGateway = this.getContext().getResources().getBoolean(R.bool.isLightingApp);
    }

    // --------------------------------------------------------------------------------
    // Methods
    // --------------------------------------------------------------------------------

    public void refresh() {
        this.devicesListView.setAdapter(null); // clear contents
        // The response handler appends to this list, so it is emptied first to keep the rows of an
        // earlier load from doubling.
        this.devicesArray.clear();
        this.delegate.showWaitDialog();
        if (isLightingGateway) {
            // The lighting build sends only the field list; the other form also passes "bycolor"
            // and false.
            GWServer.instance().roomGetCarousel(this,
                    "name,product,class,image,imageurl,control,realtype");
        } else {
            GWServer.instance().roomGetCarousel(this,
                    "name,product,class,image,imageurl,control,realtype", "bycolor", false);
        }
    }

    public void refreshCharts() {
        // The adapter wraps devicesArray itself, so every change to that list needs this call to
        // rebuild the rows and their position tags.
        this.devicesListView.setAdapter(
                new ViewAdapter(this.getContext(), R.layout.lightsandfixturesrow,
                devicesArray, clickListener));
    }

    public boolean processTouchEvent(MotionEvent event) {
        return false;
    }

    // --------------------------------------------------------------------------------
    // Events
    // --------------------------------------------------------------------------------

    @Override
    public void onClick(View view) {
        Utils.playButtonClick(getContext());

        switch (view.getId()) {
            case R.id.backBtn:
                // Returns to the fixture editor and redraws its rows so that devices added here
                // show there.
                this.delegate.showViewOnly(this.delegate.fixtureEditView);
                this.delegate.fixtureEditView.refreshCharts();
                break;
            case R.id.rowLinearLayout:
                // getView stores each row's position as an Integer tag.
                selectedIndex = (Integer)view.getTag();
                // A device removed from the fixture earlier and picked again leaves the removed
                // list, so it is not held in both lists.
                if (delegate.fixtureEditView.deviceRemovedList.contains(this.devicesArray.get(selectedIndex)))
                    delegate.fixtureEditView.deviceRemovedList.remove(this.devicesArray.get(selectedIndex));

                if (!this.delegate.fixtureEditView.deviceList.contains(this.devicesArray.get(selectedIndex))) {
                    // Adding at index size appends the device at the end of the fixture's list,
                    // once only, as judged by contains.
                    this.delegate.fixtureEditView.deviceList.add(this.delegate.fixtureEditView.deviceList.size(), this.devicesArray.get(selectedIndex));
                }
                // Removes by index; for example, tapping row 2 of 5 leaves 4 rows, and after
                // refreshCharts the old row 3 carries tag 2.
                this.devicesArray.remove(selectedIndex);
                this.refreshCharts();
                break;
        }
    }

    @Override
    public void onTabChange() {

    }

    @Override
    public void refreshHeader() {
    }

    @Override
    public void requestCompleted(GWRequest request) {
        try {
            if (request instanceof GWRoomGetCarousel) {

                // The view is shown before the result is checked, so it appears on failure as
                // well.
                this.delegate.showViewOnly(this.delegate.fixturesAddLightsView);
                // On any status but 200 the delegate shows an error alert and the list stays
                // empty.
                if (request.resultCode != 200) {
                    String alertTitle = getResources().getString(R.string.alert_error_room_title);
                    String message = getResources().getString(R.string.alert_error_roomgetcarousel_message);
                    this.delegate.gwServerRequestHasEncounteredError(request.resultCode, alertTitle, message, getContext());
                    return;
                }

                GWRoomGetCarousel.Response resp  = (GWRoomGetCarousel.Response)request.response;

                if (resp.rooms != null) {
                    Collections.sort(resp.rooms, new GWRoomGetCarousel.RoomComparator());

                    for (int i = 0; i < resp.rooms.size(); i++) {
                        GWRoomGetCarousel.Response.Room aRoom = resp.rooms.get(i);

                        for (int j = 0; j < aRoom.devices.size(); j++) {
                            Device row = new Device();

                            GWRoomGetCarousel.Response.Device aDevice = aRoom.devices.get(j);

                            // Keeps devices whose known value parses to zero or more and whose
                            // node type is a light; a non-numeric known throws, and the catch
                            // below ends the whole load without redrawing.
                            if ((Integer.parseInt(aDevice.known) >= 0) && (DeviceType.nodeTypeIsLight(aDevice.nodetype))) {
                                row.did = aDevice.did;
                                row.name = aDevice.name;
                                row.imgs = aDevice.imgs;
                                row.image = aDevice.image;
                                // The room's color id becomes the device color that picks the row
                                // icon and sets the sort order.
                                row.color = aRoom.colorid;
                                row.room = aRoom.name;
                                this.devicesArray.add(row);
                            }
                        }
                    }

                    // Walks the removed list from its end and adds each device whose did is not
                    // already offered, so devices taken out of the fixture can be picked again.
                    ListIterator<Device> iterDevice = delegate.fixtureEditView.deviceRemovedList.listIterator(delegate.fixtureEditView.deviceRemovedList.size());
                    while (iterDevice.hasPrevious()) {
                        Device aRemovedDevice = iterDevice.previous();
                        boolean existed = false;
                        for (Device aSelectableDevice : this.devicesArray) {
                            if (aSelectableDevice.did.equals(aRemovedDevice.did)) {
                                existed = true;
                                break;
                            }
                        }
                        if (!existed)
                            this.devicesArray.add(aRemovedDevice);
                    }

                    // Then drops every offered device whose did matches one already in the
                    // fixture.
                    iterDevice = this.delegate.fixtureEditView.deviceList.listIterator(this.delegate.fixtureEditView.deviceList.size());

                    while (iterDevice.hasPrevious()) {
                        Device aExistingDevice = iterDevice.previous();
                        for (Device aSelectableDevice : this.devicesArray) {
                            if (aSelectableDevice.did.equals(aExistingDevice.did)) {
                                // Breaking right after the removal stops the for-each from moving
                                // on over a changed list, which would throw
                                // ConcurrentModificationException; only the first match is
                                // removed.
                                this.devicesArray.remove(aSelectableDevice);
                                break;
                            }
                        }
                    }

                    // Collections.sort is stable, so devices with the same color keep the order
                    // built above.
                    Collections.sort(this.devicesArray, new RoomComparator());

                    this.refreshCharts();
                }
            }
        } catch (Exception e) {
            // Any parse, cast or null error is only printed; the list may hold part of the rows
            // and is not redrawn.
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean ret_code = false;
        // D-pad keys are consumed, both press and release, so they do not move focus in the list;
        // every other key is passed on.
        switch(keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                ret_code = true;
                break;
            default:
                ret_code = false;
                break;
        }
        return ret_code;
    }

    /**
     * Builds one row per device from the row layout, tagging each row with its position and wiring
     * its click to the enclosing view.
     */
    public class ViewAdapter extends ArrayAdapter<Device> {
        private int resourceId;

        public ViewAdapter(Context context, int textViewResourceId,
                           ArrayList<Device> items, OnClickListener clistener) {
            super(context, textViewResourceId, items);
            this.resourceId = textViewResourceId;
        }

        public View getView(int pos, View convertView, ViewGroup parent) {
            View v = convertView;

            // A new row gets a LinearLayout wrapper with the row layout inflated into it; a
            // recycled row is reused and only refilled below.
            if (convertView == null) {
                v = new LinearLayout(this.getContext());
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                inflater.inflate(this.resourceId, (LinearLayout) v, true);
            } else {
                v = (LinearLayout) convertView;
            }

            // We assume the convertView has all the UI components in it.
            LinearLayout rowLinearLayout = (LinearLayout) v.findViewById(R.id.rowLinearLayout);
            UrlImageView iconImageView = (UrlImageView) v.findViewById(R.id.iconImageView);
            TextView titleTextView = (TextView) v.findViewById(R.id.titleTextView);
            ImageView roomImageView = (ImageView) v.findViewById(R.id.roomImageView);
            TextView subtitleTextView = (TextView) v.findViewById(R.id.subtitleTextView);

            // Reads devicesArray directly, the same list the adapter was built over.
            Device item = devicesArray.get(pos);

            titleTextView.setText(item.name);
            subtitleTextView.setText(item.room);
            roomImageView.setImageResource(roomHeaderImageIds[Integer.parseInt((item.color))]);

            // onClick reads this tag back to find the device in devicesArray.
            rowLinearLayout.setTag(new Integer(pos));
            rowLinearLayout.setOnClickListener(FixturesAddLightsView.this);

            // image "1" means the picture is downloaded from the server by device id
            if ((item.image != null) && (item.image != "") && item.image.length() == 1 && Integer.parseInt(item.image) == 1) {
                String imageUrl = UrlImageView.downloadImageUrl(GWServer.instance().serverUrl, GWServer.instance().token, item.did);
                iconImageView.setImageUrl(imageUrl);
            } else if ((item.image != null) && (item.image.length() > 0)) {
                Bitmap bm = Utils.convertStringToBitmap(item.image);
                iconImageView.setImageBitmap(bm);
            } else if (item.imgs != null) {
                String imageUrl = String.format("%sgwr/%s", GWServer.instance().serverUrl, item.imgs);
                iconImageView.setImageUrl(imageUrl);
            }
            return v;
        }
    }

    /**
     * Orders devices by color compared as integers, so "2" sorts before "10", which a string
     * comparison would reverse; equal colors give 0.
     */
    public static class RoomComparator implements Comparator<Device>
    {
        public int compare(Device obj1, Device obj2) {
            return (Integer.parseInt(obj1.color) > Integer.parseInt(obj2.color) ? 1 : (Integer.parseInt(obj1.color) == Integer.parseInt(obj2.color) ? 0 : -1));
        }
    }
}
