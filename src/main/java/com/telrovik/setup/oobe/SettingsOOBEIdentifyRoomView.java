/*
 * Walks the user through each discovered room one at a time, letting them pick a room type from a
 * server-supplied list of default rooms and then confirm a name, and saves each choice to the
 * server. show() fetches the default room types, and their arrival fills the picker and calls
 * loadViewForRoom(), which renders the room at roomIndex. Select moves from the type step to the
 * name step in customNameView. The done action writes the name and type into the shared room list
 * and sends roomSetInfo. A successful save renders the next room, and running off either end of
 * the list hands control back to the activity's steps view.
 */
package com.telrovik.setup.oobe;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telrovik.lightingapplib.Config;
import com.telrovik.GOPLib.GWRequest;
import com.telrovik.GOPLib.GWRoomGetCarousel;
import com.telrovik.GOPLib.GWRoomSetInfo;
import com.telrovik.GOPLib.GWServer;
import com.telrovik.GOPLib.GWUserGetListDefaultRooms;
import com.telrovik.R;
import com.telrovik.util.Utils;
import com.telrovik.lightingapplib.GreenWaveApp;

import java.util.ArrayList;
import java.util.List;

public class SettingsOOBEIdentifyRoomView extends LinearLayout implements View.OnClickListener, GWRequest.GWRequestEvent, View.OnKeyListener {
    private ImageView topBarImageView;
    private ImageView dialImageView;
    private TextView titleTextView;
    private TextView subtitleTextView;
    private TextView pickerTextView;
    private ListView pickerListView;
    private Button closeButton;
    private Button backButton;
    private Button skipButton;
    private Button selectButton;
    private ProgressBar waitProgressBar;
    private SettingsOOBECustomNameView customNameView;
    /**
     * This is the same list object the activity holds in roomsArray, so names and types written
     * here are also seen by the activity.
     */
    private ArrayList<GWRoomGetCarousel.Response.Room> roomsArray;
    /**
     * Default room types from the server, null until the request completes. Its positions match
     * the picker rows because the adapter wraps the same list.
     */
    private ArrayList<GWUserGetListDefaultRooms.Response.Room> defaultRoomsArray;
    /**
     * Position in roomsArray of the room on screen. Back can move it to -1, and skip or a
     * successful save can move it to roomsArray.size(); loadViewForRoom treats either value as
     * leaving this screen.
     */
    private int roomIndex;
    /**
     * STEP_TYPE while a type is being picked, STEP_NAME once select has opened the name editor;
     * loadViewForRoom always resets it to STEP_TYPE.
     */
    private int step;
    /**
     * Type id chosen at select, held until the done action writes it into the room.
     */
    private String selRoomType;
    private String selRoomName;
    /**
     * Set through fromThermostatOOBE. When true, a save also updates the device, and a successful
     * room save closes the activity instead of moving on.
     */
    private boolean isFromThermostatOOBE = false;
    private String deviceId = null;
    private final static int STEP_TYPE = 1;
    private final static int STEP_NAME = 2;

    /**
     * Indexed by a room's numeric colorid; loadViewForRoom falls back to the first entry for ids
     * outside 0 to 9.
     */
    private Integer[] dialImageIds = {
            R.drawable.bgdialroom0,
            R.drawable.bgdialroom1,
            R.drawable.bgdialroom2,
            R.drawable.bgdialroom3,
            R.drawable.bgdialroom4,
            R.drawable.bgdialroom5,
            R.drawable.bgdialroom6,
            R.drawable.bgdialroom7,
            R.drawable.bgdialroom8,
            R.drawable.bgdialroom9,
    };

    /**
     * Parallel to dialImageIds, with the same colorid indexing and fallback.
     */
    private Integer[] topBarImageIds = {
            R.drawable.bgtopbar0,
            R.drawable.bgtopbar1,
            R.drawable.bgtopbar2,
            R.drawable.bgtopbar3,
            R.drawable.bgtopbar4,
            R.drawable.bgtopbar5,
            R.drawable.bgtopbar6,
            R.drawable.bgtopbar7,
            R.drawable.bgtopbar8,
            R.drawable.bgtopbar9,
    };

    public SettingsOOBEIdentifyRoomView(Context context)
    {
        super(context);
        initView();
    }

    public SettingsOOBEIdentifyRoomView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView();
    }

    /**
     * Inflates the layout into this view and wires the buttons, the name editor and the picker's
     * key listener to this object. It ends hidden, so nothing shows until show() is called.
     */
    private void initView()
    {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.settingsoobeidentifyroom, this, true);

        topBarImageView = (ImageView) findViewById(R.id.topBarImageView);
        topBarImageView.willNotCacheDrawing();

        dialImageView = (ImageView) findViewById(R.id.dialImageView);
        dialImageView.willNotCacheDrawing();

        titleTextView = (TextView) findViewById(R.id.titleTextView);
        subtitleTextView = (TextView) findViewById(R.id.subtitleTextView);
        pickerTextView = (TextView) findViewById(R.id.pickerTextView);

        pickerListView = (ListView) findViewById(R.id.pickerListView);
        pickerListView.setOnKeyListener(this);

        closeButton = (Button) findViewById(R.id.closeButton);
        backButton = (Button) findViewById(R.id.backButton);
        skipButton = (Button) findViewById(R.id.skipButton);
        selectButton = (Button) findViewById(R.id.selectButton);
        waitProgressBar = (ProgressBar) findViewById(R.id.waitProgressBar);
        customNameView = (SettingsOOBECustomNameView) findViewById(R.id.customNameView);
        customNameView.willNotCacheDrawing();

        closeButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        skipButton.setOnClickListener(this);
        selectButton.setOnClickListener(this);
        customNameView.setOnClickListener(this);

        hide();
    }

    /**
     * Resets the screen, resumes at the room saved under oobeStep1RoomId if one matches, and
     * starts the default rooms request; rendering waits for requestCompleted.
     */
    public void show()
    {
        titleTextView.setText("");
        subtitleTextView.setText("");
        pickerTextView.setText("");
        dialImageView.setImageResource(R.drawable.bgdialroom0);
        topBarImageView.setImageResource(R.drawable.bgtopbar0);

        pickerListView.setAdapter(null);

        // The activity must already have filled its roomsArray; if it is null, the request result
        // sends loadViewForRoom straight to its exit branch.
        roomsArray = ((SettingsOOBEActivity) getContext()).roomsArray;
        defaultRoomsArray = null;
        roomIndex = 0;
        String roomIdSetting = Config.instance().getOOBESetting(getContext(), "oobeStep1RoomId");

        // The room id match ignores case. If the saved id equals the third room's rid, roomIndex
        // becomes 2; with no match it stays 0.
        if (roomIdSetting != null && roomsArray != null) {
            for (int i = 0; i < roomsArray.size(); ++i) {
                String currId = roomsArray.get(i).rid;

                if (currId.compareToIgnoreCase(roomIdSetting) == 0) {
                    roomIndex = i;
                    break;
                }
            }
        }

        // Buttons stay disabled until the default room types arrive, because select reads
        // defaultRoomsArray and loadViewForRoom is what enables them again.
        backButton.setEnabled(false);
        skipButton.setEnabled(false);
        selectButton.setEnabled(false);

        setVisibility(View.VISIBLE);
        waitProgressBar.setVisibility(View.VISIBLE);

        GWServer.instance().userGetListDefaultRooms(this);
    }

    public void hide()
    {
        setVisibility(View.INVISIBLE);
    }

    /**
     * Dispatches on the clicked view's id, including picker rows, whose click listener the adapter
     * sets to this view.
     */
    public void onClick(View v)
    {
        Utils.playButtonClick(getContext());
        int viewId = v.getId();

        if (viewId == R.id.closeButton) {
            // Saves the current room's id so the next show() can resume at it; with an empty list
            // nothing is saved.
            if (roomsArray != null && roomsArray.size() > 0) {
                String rid = roomsArray.get(roomIndex).rid;
                Config.instance().setOOBESetting(getContext(), "oobeStep1RoomId", rid);
            }

            ((SettingsOOBEActivity) getContext()).close();
        }
        else if (viewId == R.id.backButton) {
            // Back only acts during the type step. From index 0 it drops to -1, and
            // loadViewForRoom then leaves without advancing the activity step.
            if (step == STEP_TYPE) {
                --roomIndex;
                loadViewForRoom();
            }
        }
        else if (viewId == R.id.skipButton) {
            // Moves on without saving the current room; past the last room, loadViewForRoom
            // finishes the screen.
            ++roomIndex;
            loadViewForRoom();
        }
        else if (viewId == R.id.selectButton) {
            int sel = pickerListView.getCheckedItemPosition();

            // -1 means no row is checked, so the user is asked to pick one. When a row is checked
            // during the name step, select does nothing.
            if (sel == -1) {
                AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
                alert.setCancelable(false);
                alert.setTitle(getResources().getString(R.string.alert_error_user_title));
                alert.setMessage(getResources().getString(R.string.alert_error_user_make_selection_message));
                alert.setNeutralButton(getResources().getString(R.string.alert_ok), null);
                alert.show();
            }
            else if (step == STEP_TYPE) {
                selRoomType = defaultRoomsArray.get(sel).id;

                // known is parsed as an integer. A positive value suggests the room's existing
                // name; otherwise the chosen type's default name is offered.
                int known = Integer.parseInt(roomsArray.get(roomIndex).known);
                String name = known > 0 ? roomsArray.get(roomIndex).name : defaultRoomsArray.get(sel).name;

                // From here back is ignored until loadViewForRoom resets the step.
                step = STEP_NAME;
                customNameView.show(String.format("%s:", getResources().getString(R.string.settings_room_name)), name);
            }
        }
        else if (viewId == R.id.doneButton) {
            // Done action of the name step: the edited name and the type chosen at select are
            // stored in the shared room entry before the save. The buttons stay disabled until the
            // result arrives.
            selRoomName = customNameView.getName();

            customNameView.hide();
            roomsArray.get(roomIndex).name = selRoomName;
            roomsArray.get(roomIndex).type = selRoomType;

            backButton.setEnabled(false);
            skipButton.setEnabled(false);
            selectButton.setEnabled(false);

            String colorid = roomsArray.get(roomIndex).colorid;

            waitProgressBar.setVisibility(View.VISIBLE);

            // In thermostat mode the device is first given the same name and colorid; both paths
            // then send the same roomSetInfo call.
            if (isFromThermostatOOBE) {
                GWServer.instance().deviceSetInfo(this, deviceId, selRoomName, null,
                                                  colorid, null, null, null,
                                                  null, null, null, null,
                                                  false);
                GWServer.instance().roomSetInfo(this, colorid, selRoomName, selRoomType,
                                                "bycolor", false);
            }
            else {
                GWServer.instance().roomSetInfo(this, colorid, selRoomName, selRoomType,
                                                "bycolor", false);
            }
        }
        else if (viewId == R.id.rowFrameLayout) {
            // The tag holds the row position set in getView. Redrawing afterwards lets getView
            // move the highlight to the newly checked row.
            int selectedIndex = (Integer) v.getTag();
            pickerListView.setItemChecked(selectedIndex, true);
            ((ViewAdapter) pickerListView.getAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * Handles both server calls of this screen; the progress bar is hidden first whatever the
     * outcome.
     */
    public void requestCompleted(GWRequest request)
    {
        waitProgressBar.setVisibility(View.INVISIBLE);

        if (request instanceof GWUserGetListDefaultRooms) {
            // On failure an error is shown and the buttons stay disabled, leaving close as the way
            // out.
            if (request.resultCode != 200) {
                String alertTitle = getResources().getString(R.string.alert_error_user_title);
                String message = getResources().getString(R.string.alert_error_usergetlistdefaultrooms_message);
                Utils.gwServerRequestHasEncounteredError(request.resultCode, alertTitle, message, getContext());
            }
            else {
                GWUserGetListDefaultRooms.Response resp = (GWUserGetListDefaultRooms.Response) request.response;
                defaultRoomsArray = resp.rooms;
                pickerListView.setAdapter(new ViewAdapter(getContext(), R.layout.settingsoobeidentifyrow, resp.rooms));

                loadViewForRoom();
            }
        }
        else if (request instanceof GWRoomSetInfo) {
            if (request.resultCode != 200) {
                String alertTitle = getResources().getString(R.string.alert_error_room_title);
                String message = getResources().getString(R.string.alert_error_roomsetinfo_message);
                Utils.gwServerRequestHasEncounteredError(request.resultCode, alertTitle, message, getContext());
            }
            else {
                // Thermostat mode clears the saved oobeStep setting and closes with the completion
                // result; otherwise the next room is shown. On failure the current room stays with
                // its buttons disabled.
                if (isFromThermostatOOBE) {
                    Config.instance().setOOBESetting(getContext(), "oobeStep", null);

                    ((SettingsOOBEActivity) getContext()).setResult(GreenWaveApp.SETTINGSOOBE_COMPLETE);
                    ((SettingsOOBEActivity) getContext()).close();
                }
                else {
                    ++roomIndex;
                    loadViewForRoom();
                }
            }
        }
    }

    /**
     * Renders the room at roomIndex with its color name, device count, dial and top bar images,
     * and preselects its current type. When the index is out of range, it finishes this screen
     * instead.
     */
    private void loadViewForRoom()
    {
        titleTextView.setText("");
        subtitleTextView.setText("");
        pickerTextView.setText("");
        dialImageView.setImageResource(0);
        topBarImageView.setImageResource(0);
        titleTextView.setTextColor(Color.WHITE);
        subtitleTextView.setTextColor(Color.WHITE);

        // Every render starts in the type step with back, skip and select enabled.
        step = STEP_TYPE;

        backButton.setEnabled(true);
        skipButton.setEnabled(true);
        selectButton.setEnabled(true);

        if (roomsArray != null && roomIndex >= 0 && roomIndex < roomsArray.size()) {
            // The parsed colorid picks the images. Colorid "3" shows bgdialroom3 and bgtopbar3,
            // while "12" falls back to the first entries.
            int colorId = Integer.parseInt(roomsArray.get(roomIndex).colorid);
            String roomName = roomsArray.get(roomIndex).name;
            titleTextView.setText(String.format("%s: %s", Utils.colorNameFromRoomId(getContext(), colorId), roomName));

            // A count of 1 uses the singular format string; any other count, including 0, uses the
            // plural one.
            int count = roomsArray.get(roomIndex).devices.size();

            if (count == 1)
                subtitleTextView.setText(String.format(getResources().getString(R.string.settings_device_found), count));
            else
                subtitleTextView.setText(String.format(getResources().getString(R.string.settings_devices_found), count));

            pickerTextView.setText(getResources().getString(R.string.settings_what_type_of_room));

            dialImageView.setImageResource(colorId >= 0 && colorId < dialImageIds.length ?
                dialImageIds[colorId].intValue() : R.drawable.bgdialroom0);

            topBarImageView.setImageResource(colorId >= 0 && colorId < topBarImageIds.length ?
                topBarImageIds[colorId].intValue() : R.drawable.bgtopbar0);

            if (colorId == 4 || colorId == 7 || colorId == 9) {
                titleTextView.setTextColor(Color.BLACK);
                subtitleTextView.setTextColor(Color.BLACK);
            }

            if (roomsArray != null && roomIndex < roomsArray.size()) {
                String type = roomsArray.get(roomIndex).type;

                // Clears the previous room's check and redraws before looking for a match, so an
                // unmatched type leaves no row highlighted.
                pickerListView.clearChoices();
                ((ViewAdapter) pickerListView.getAdapter()).notifyDataSetChanged();

                for (int i = 0; i < defaultRoomsArray.size(); ++i) {
                    String defaultType = defaultRoomsArray.get(i).id;

                    // Type ids are compared ignoring case. The matching row is checked and
                    // scrolled to about a third of the list's height from the top.
                    if (type.compareToIgnoreCase(defaultType) == 0) {
                        pickerListView.setItemChecked(i, true);
                        pickerListView.setSelectionFromTop(i, pickerListView.getHeight() / 3);
                        break;
                    }
                }
            }
        }
        else {
            // Exit branch. The saved resume id is cleared in both directions. Only leaving forward
            // (index at or past the end, such as 3 with three rooms) advances the activity's step
            // and records oobeStep1RunOnce; backing out to -1 just returns to the steps view.
            Config.instance().setOOBESetting(getContext(), "oobeStep1RoomId", null);

            if (roomIndex >= 0) {
                ++((SettingsOOBEActivity)getContext()).step;
                Config.instance().setOOBESetting(getContext(), "oobeStep1RunOnce", "1");
            }

            hide();
            ((SettingsOOBEActivity)getContext()).stepsView.show();
        }
    }

    /**
     * Picker adapter over default room types; each row's highlight follows the list's checked
     * state rather than any state in the item.
     */
    public class ViewAdapter extends ArrayAdapter<GWUserGetListDefaultRooms.Response.Room>
    {
        private int resourceId;

        public ViewAdapter(Context context, int resourceId, List<GWUserGetListDefaultRooms.Response.Room> items) {
            super(context, resourceId, items);
            this.resourceId = resourceId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            LinearLayout rowView;

            // Reuses a recycled row when one is given; otherwise a new LinearLayout holds the
            // inflated row layout.
            if (convertView == null) {
                rowView = new LinearLayout(getContext());

                String inflater = Context.LAYOUT_INFLATER_SERVICE;
                LayoutInflater li = (LayoutInflater)getContext().getSystemService(inflater);
                li.inflate(resourceId, rowView, true);
            }
            else {
                rowView = (LinearLayout) convertView;
            }

            ImageView bgImageView = (ImageView)rowView.findViewById(R.id.bgImageView);
            TextView nameTextView = (TextView)rowView.findViewById(R.id.nameTextView);
            TextView percentTextView = (TextView)rowView.findViewById(R.id.percentTextView);
            FrameLayout customRow = (FrameLayout)rowView.findViewById(R.id.rowFrameLayout);

            // Listener and tag are reset on every call because a recycled row may now stand for a
            // different position.
            customRow.setOnClickListener(SettingsOOBEIdentifyRoomView.this);
            customRow.setTag(new Integer(position));

            GWUserGetListDefaultRooms.Response.Room item = getItem(position);
            bgImageView.setImageResource(pickerListView.isItemChecked(position) ? R.drawable.bgpickerselected : 0);
            nameTextView.setText(item.name);
            percentTextView.setText("");

            return rowView;
        }

        public void notifyDataSetChanged()
        {
            super.notifyDataSetChanged();
        }
    }

    /**
     * Must be called before the done action, since onClick and requestCompleted read these fields
     * at that point.
     */
    public void fromThermostatOOBE(boolean isFromThermostat, String id)
    {
        isFromThermostatOOBE = isFromThermostat;
        deviceId = id;
    }

    public boolean onKey(View v, int keyCode, KeyEvent event)
    {
        // Consume D-pad keys so the picker list does not handle them
        boolean handled;

        switch (keyCode)
        {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_CENTER:

                handled = true;
                break;

            default:

                handled = false;
                break;
        }

        return handled;
    }
}
