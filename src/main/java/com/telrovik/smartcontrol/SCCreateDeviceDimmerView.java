/*
 * Shows the rooms and devices selected in the shared smart-control object as a list of sliders,
 * lets the user set room and device levels, and handles back, cancel and next for the creation
 * flow. refresh flattens the object into rows plus a parallel listIndex that encodes each row's
 * position as (room+1)*100 + (device+1), with 0 as the device part on room rows. When a slider is
 * released, the adapter decodes that code, writes the level into the room or device, and calls
 * refresh to rebuild the list. setDelegate must be called before show so the object is present;
 * until then refresh leaves the list without an adapter.
 */
package com.telrovik.smartcontrol;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.telrovik.R;
import com.telrovik.bean.Device;
import com.telrovik.bean.Room;
import com.telrovik.bean.RowBean;
import com.telrovik.bean.SmartControlObject;
import com.telrovik.util.Utils;
import com.telrovik.constant.Common;

import java.util.ArrayList;

public class SCCreateDeviceDimmerView extends LinearLayout implements View.OnClickListener, View.OnKeyListener {
    private SCCreateSelectNameIconActivity delegate;
    private ListView roomDeviceListView;
    private Button backBtn;
    private Button cancelBtn;
    private Button nextBtn;
    private ArrayList<RowBean> rows;
    /**
     * Parallel to rows: entry k holds row k's position code as a decimal string; for example,
     * "203" is the third device of the second room.
     */
    private ArrayList<String> listIndex;
    /**
     * Row position of the last toggled row, read from the toggle's tag.
     */
    private int selectedIndex;
    private SCCreateDeviceControlOptionView controlOptionView;
    private SmartControlObject smartControlObj;
    /**
     * Room background shapes indexed by a colour id from 0 to 9.
     */
    private Integer[] mroomBgImgIds = {
            R.drawable.room0roundedcellshape,
            R.drawable.room1roundedcellshape,
            R.drawable.room2roundedcellshape,
            R.drawable.room3roundedcellshape,
            R.drawable.room4roundedcellshape,
            R.drawable.room5roundedcellshape,
            R.drawable.room6roundedcellshape,
            R.drawable.room7roundedcellshape,
            R.drawable.room8roundedcellshape,
            R.drawable.room9roundedcellshape
    };

    public SCCreateDeviceDimmerView(Context context) {
        super(context);
        initView();
    }

    public SCCreateDeviceDimmerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public void setDelegate(SCCreateSelectNameIconActivity del) {
        delegate = del;
        if (delegate != null) {
            smartControlObj = delegate.smartControlObj;
        }
    }

    /**
     * Runs before any delegate is set, so the first refresh finds no object and clears the
     * adapter; the view then starts hidden.
     */
    private void initView() {
        Log.d("GreenWave", "SCCreateDeviceDimmerView::initView");
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.sccreatedevice, this, true);

        backBtn = (Button) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        cancelBtn = (Button) findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(this);
        nextBtn = (Button) findViewById(R.id.nextBtn);
        nextBtn.setOnClickListener(this);

        roomDeviceListView = (ListView) findViewById(R.id.roomDeviceListView);
        roomDeviceListView.setOnKeyListener(this);
        refresh();
        hide();
    }

    /**
     * Rows and listIndex are rebuilt from scratch on every call, so values written into
     * smartControlObj appear after the next refresh.
     */
    public void refresh() {
        rows = new ArrayList<RowBean>();
        listIndex = new ArrayList<String>();
        if (smartControlObj != null) {
            // listFlag[i] records whether room i already has a row, so a room with several
            // selected devices gets a single header row.
            boolean[] listFlag = new boolean[smartControlObj.rooms.size()];
            for (int i = 0; i < smartControlObj.rooms.size(); i++) {
                RowBean row = new RowBean();
                Room tempRoom = smartControlObj.rooms.get(i);
                row.name = tempRoom.name;
                row.desc = "room";
                row.iconId = tempRoom.colorid;
                row.selected = tempRoom.selected;
                row.cmdpower = tempRoom.cmdpower;
                row.value = tempRoom.value;
                // A selected room always gets its own row with code (i+1)*100; for example, room
                // index 1 gives 200.
                if (row.selected.compareTo("yes") == 0) {
                    listIndex.add(new StringBuilder().append((i + 1) * 100).toString());
                    row.tag = (i + 1) * 100;
                    rows.add(row);
                    listFlag[i] = true;
                } else {
                    listFlag[i] = false;
                }

                boolean roomAddedFlag = false;
                // Device tableIndex = ((i+1)*100) + (j+1)
                for (int j = 0; j < tempRoom.devices.size(); j++) {
                    Device tempDevice = tempRoom.devices.get(j);
                    RowBean row1 = new RowBean();
                    row1.name = tempDevice.name;
                    // Devices of a selected room are marked device_disabled, which getView shows
                    // locked at their stored value; devices of an unselected room stay
                    // device_enabled.
                    row1.desc = "device_enabled";
                    if (tempRoom.selected.equalsIgnoreCase("yes")) {
                        row1.desc = "device_disabled";
                    }
                    row1.selected = tempDevice.selected;
                    row1.value = tempDevice.value;
                    row1.type = tempDevice.type;
                    row1.cmdpower = tempDevice.cmdpower;
                    // Only selected devices are listed, so an unselected room with no selected
                    // device produces no rows at all.
                    if (row1.selected.compareTo("yes") == 0) {
                        // An unselected room still needs a header row above its first selected
                        // device; getView shows that header's slider at 100 and locked, because
                        // the room is not selected.
                        if (!listFlag[i]) {
                            // we need to add the room row
                            RowBean tempRow = new RowBean();
                            tempRow.name = tempRoom.name;
                            tempRow.desc = "room";
                            tempRow.iconId = tempRoom.colorid;
                            tempRow.selected = tempRoom.selected;
                            tempRow.cmdpower = tempRoom.cmdpower;
                            tempRow.value = tempRoom.value;
                            tempRow.type = "power";

                            if (!roomAddedFlag) {
                                listIndex.add(new StringBuilder().append((i + 1) * 100).toString());
                                row1.tag = (i + 1) * 100;
                                roomAddedFlag = true;
                                rows.add(tempRow);
                            }
                            listFlag[i] = true;
                        }

                        // The device code adds j+1 to the room code; for example, room index 1 and
                        // device index 2 give 203. Decoding by /100 and %100 splits correctly only
                        // while j+1 stays below 100.
                        listIndex.add(new StringBuilder().append((i + 1) * 100 + (j + 1)).toString());
                        row1.tag = (i + 1) * 100 + (j + 1);
                        rows.add(row1);
                    }
                }
            }

            // The adapter is created once and reads the rows and listIndex fields live, so later
            // refreshes only need notifyDataSetChanged.
            if (roomDeviceListView.getAdapter() == null){
                roomDeviceListView.setAdapter(new RowAdapter(getContext(), R.layout.smartcontrolbtntogglerow));
            } else {
                ((RowAdapter) roomDeviceListView.getAdapter()).refreshAdapter();
            }
        } else {
            // Without an object, the list is emptied.
            roomDeviceListView.setAdapter(null);
        }
    }

    /**
     * Never consumes touch events.
     */
    public boolean processTouchEvent(MotionEvent event) {
        return false;
    }

    public void onClick(View v) {
        Utils.playButtonClick(getContext());
        int buttonId = v.getId();
        if (buttonId == R.id.rowLinearLayout) {
            // Row taps are ignored here
        } else if (buttonId == R.id.backBtn) {
            // Back and cancel dereference delegate, so setDelegate must have been called with a
            // non-null activity.
            delegate.showPreviousView();
        } else if (buttonId == R.id.cancelBtn) {
            // Cancel closes the activity with the SMARTCONTROL_COMPLETE result code.
            delegate.setResult(Common.SMARTCONTROL_COMPLETE);
            delegate.finish();
        } else if (buttonId == R.id.nextBtn) {
            // Next asks whether to make a schedule; the answer only sets the object's type and
            // does not change the view.
            AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
            alertDialog.setTitle(getResources().getString(R.string.smartcontrol_make_schedule_title));
            alertDialog.setMessage(getResources().getString(R.string.smartcontrol_make_schedule_message));
            // The yes label sits on the negative button; choosing it sets type to schedulecustom
            // 2000 ms later, via a handler on the current thread's looper.
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.alert_yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Handler mHandler = new Handler();
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            delegate.smartControlObj.type = "schedulecustom";
                        }
                    }, 2000);
                }
            });
            // The no label sits on the positive button; choosing it dismisses the dialog and sets
            // type to manualcustom at once.
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.alert_no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    delegate.smartControlObj.type = "manualcustom";
                }
            });
            alertDialog.show();
        } else if (buttonId == R.id.btnToggle) {
            // Decodes the toggled row's code. A device part of -1 marks a room row, whose value
            // becomes "1" or "0" from the toggle's checked state; device rows are left unchanged.
            selectedIndex = (Integer) v.getTag();
            int temp = Integer.parseInt(listIndex.get(selectedIndex));
            int selectedRoomIndex = (temp / 100) - 1;
            int selectedDeviceIndex = (temp % 100) - 1;
            ToggleButton tButton = (ToggleButton) v;
            if (selectedDeviceIndex == -1) {
                if (tButton.isChecked()) {
                    smartControlObj.rooms.get(selectedRoomIndex).value = "1";
                } else {
                    smartControlObj.rooms.get(selectedRoomIndex).value = "0";
                }
            }
        }
    }

    /**
     * Rebuilds the list before showing, so it reflects values changed by other views.
     */
    public void show() {
        Log.d("SCCreateDeviceDimmerView", "Showing");
        refresh();
        this.setVisibility(this.VISIBLE);
    }

    public void hide() {
        this.setVisibility(this.INVISIBLE);
    }

    /**
     * Registered on the list view: consumes the five D-pad keys so the list ignores them, and
     * passes every other key on.
     */
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean intercept = false;

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN: {
                intercept = true;
            }
            break;
        }
        return intercept;
    }

    /**
     * Binds rows to recycled row views and listens to every row slider, writing released values
     * back to the object.
     */
    public class RowAdapter extends BaseAdapter implements SeekBar.OnSeekBarChangeListener {
        private Context mContext;
        private int resourceId;
        private LayoutInflater inflater;

        public RowAdapter(Context context, int id) {
            this.mContext = context;
            this.resourceId = id;
            this.inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return rows.size();
        }

        public RowBean getItem(int position) {
            return rows.get(position);
        }

        /**
         * Every item reports id 0.
         */
        public long getItemId(int id) {
            return 0;
        }

        /**
         * Called by refresh after rows and listIndex have been replaced.
         */
        public void refreshAdapter() {
            notifyDataSetChanged();
        }

        /**
         * Reuses convertView when one is given, so each per-row property, including listener, tag,
         * max and enabled state, is set again on every bind and not only on inflation.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout rowView = null;
            if (convertView == null) {
                rowView = new LinearLayout(mContext);
                inflater.inflate(this.resourceId, rowView, true);
            } else {
                rowView = (LinearLayout) convertView;
            }

            LinearLayout rowLinearLayout = (LinearLayout) rowView.findViewById(R.id.rowLinearLayout);
            TextView titleTextView = (TextView) rowView.findViewById(R.id.titleTextView);
            ToggleButton toggle = (ToggleButton) rowView.findViewById(R.id.btnToggle);
            // Toggles route clicks to the outer view's onClick, but both row kinds below set the
            // toggle to GONE.
            toggle.setOnClickListener(SCCreateDeviceDimmerView.this);
            SeekBar seekBar = (SeekBar) rowView.findViewById(R.id.valueSeekBar);
            seekBar.setMax(100);
            // The tag carries the row position so onStopTrackingTouch can look up the code in
            // listIndex.
            seekBar.setTag(Integer.valueOf(position));
            seekBar.setOnSeekBarChangeListener(this);
            // Re-enabled here because a recycled view may have been disabled for an earlier row;
            // the branches below disable it again where needed.
            seekBar.setEnabled(true);

            RowBean item = getItem(position);

            titleTextView.setText(item.name);
            if (item.desc.equalsIgnoreCase("room")) {
                toggle.setVisibility(View.GONE);
                seekBar.setVisibility(View.VISIBLE);
                int colorid = 0;
                // A null iconId falls back to colour 0; colour 9 gets black text and the others
                // white.
                if (item.iconId != null) {
                    colorid = Integer.parseInt(item.iconId);
                }
                if (colorid == 9) {
                    titleTextView.setTextColor(0xFF000000);
                } else {
                    titleTextView.setTextColor(0xFFFFFFFF);
                }
                Drawable bgDrawable = getResources().getDrawable(mroomBgImgIds[colorid]);
                rowLinearLayout.setBackgroundDrawable(bgDrawable);

                // A room that is not itself selected shows 100 and is locked; a selected room with
                // cmdpower "0" shows 0 and is locked; any other selected room shows its stored
                // value and stays movable.
                if (!item.selected.equalsIgnoreCase("yes")) {
                    seekBar.setProgress(100);
                    seekBar.setEnabled(false);
                } else {
                    if (item.selected.equalsIgnoreCase("yes") && item.cmdpower.equalsIgnoreCase("0")) {
                        seekBar.setProgress(0);
                        seekBar.setEnabled(false);
                    } else {
                        seekBar.setProgress(Integer.parseInt(item.value));
                    }
                }
            } else if (item.desc.equalsIgnoreCase("device") || item.desc.equalsIgnoreCase("device_enabled") || item.desc.equalsIgnoreCase("device_disabled")) {
                toggle.setVisibility(View.GONE);
                seekBar.setVisibility(View.VISIBLE);

                // Under a selected room, a device shows its stored value locked. Otherwise,
                // cmdpower "0" shows 0 locked; cmdpower "1" on a multilevel device shows the value
                // and stays movable; cmdpower "1" on any other type shows 100 locked; any other
                // cmdpower shows 0 locked.
                if (item.desc.equalsIgnoreCase("device_disabled")) {
                    seekBar.setProgress(Integer.parseInt(item.value));
                    seekBar.setEnabled(false);
                } else if (item.cmdpower.equals("0")) {
                    seekBar.setProgress(0);
                    seekBar.setEnabled(false);
                } else if (item.cmdpower.equals("1") && item.type.equalsIgnoreCase("multilevel")) {
                    seekBar.setProgress(Integer.parseInt(item.value));
                    seekBar.setEnabled(true);
                } else if (item.cmdpower.equals("1")) {
                    seekBar.setProgress(100);
                    seekBar.setEnabled(false);
                } else {
                    seekBar.setProgress(0);
                    seekBar.setEnabled(false);
                }
                titleTextView.setTextColor(0xFF000000);
                Drawable bgDrawable = getResources().getDrawable(R.drawable.middlecellshape);
                rowLinearLayout.setBackgroundDrawable(bgDrawable);
            }

            // Tags are set on every bind because recycled views still carry the previous position.
            toggle.setTag(Integer.valueOf(position));
            rowLinearLayout.setTag(Integer.valueOf(position));
            return rowView;
        }

        /**
         * Intermediate drag values are ignored; only the release writes to the object.
         */
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        /**
         * Decodes the released slider's code from listIndex. Code 200 gives room index 1 and
         * device index -1, so the room value and every device value in that room become the
         * progress; code 203 sets only device index 2 of room 1.
         */
        public void onStopTrackingTouch(SeekBar seekBar) {
            Integer selectedIndex = (Integer) seekBar.getTag();
            int temp = Integer.parseInt(listIndex.get(selectedIndex));
            int selectedRoomIndex = (temp / 100) - 1;
            int selectedDeviceIndex = (temp % 100) - 1;
            if (selectedDeviceIndex < 0) {
                smartControlObj.rooms.get(selectedRoomIndex).value = String.valueOf(seekBar.getProgress());
                for (Device aDevice : smartControlObj.rooms.get(selectedRoomIndex).devices) {
                    aDevice.value = String.valueOf(seekBar.getProgress());
                }
            } else {
                if (selectedRoomIndex >= 0 && selectedDeviceIndex >= 0) {
                    smartControlObj.rooms.get(selectedRoomIndex).devices.get(selectedDeviceIndex).value = String.valueOf(seekBar.getProgress());
                }
            }
            // Rebuilding afterwards lets the room's device rows show the value just written.
            refresh();
        }
    }
}
