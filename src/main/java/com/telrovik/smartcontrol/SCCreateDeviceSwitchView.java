/*
 * Shows the rooms and devices picked for a smart control as a list of rows, each with a power-on
 * and a power-off check box, and writes the user's choices back into the shared
 * SmartControlObject. refresh turns the object's rooms and devices into RowBean rows plus a
 * parallel listIndex of position codes, and RowAdapter draws those rows. A check box click decodes
 * its row's code, updates the room or device, and calls refresh again so the list redraws. The
 * object comes from the delegate, so setDelegate must be called before show for any rows to
 * appear; until then the list has no adapter. Back and cancel hand control back to the delegate
 * activity.
 */
package com.telrovik.smartcontrol;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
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
import com.telrovik.view.UrlImageView;
import com.telrovik.constant.Common;

import java.util.ArrayList;

public class SCCreateDeviceSwitchView extends LinearLayout implements View.OnClickListener,View.OnKeyListener,SeekBar.OnSeekBarChangeListener  {
	private Button backBtn;
	private Button cancelBtn;
	private Button nextBtn;
    private ListView roomDeviceListView;
    /**
     * Rows currently shown; replaced by a new list on each refresh and read through this field by
     * RowAdapter, so the adapter always sees the latest list.
     */
    private ArrayList<RowBean> rows;
	/**
	 * Row position of the last power check box clicked, set in onClick from the box's tag.
	 */
	private int selectedIndex;
	private SCCreateSelectNameIconActivity delegate;
	/**
	 * The same object the delegate holds, so changes made here are seen by the delegate; null
	 * until setDelegate gets a non-null delegate.
	 */
	private SmartControlObject smartControlObj;
	/**
	 * Position codes parallel to rows: entry n belongs to row n and holds (room index + 1) * 100
	 * for a room row, or that plus (device index + 1) for a device row, as decimal text. Example:
	 * the third room is "300" and its second device "302". The scheme holds only while a room has
	 * fewer than 100 devices.
	 */
	private ArrayList<String> listIndex;
	
	/**
	 * Room row backgrounds indexed by the room's colour id, so that id must parse to 0 through 9.
	 */
	private Integer[] mroomBgImgIds = { R.drawable.room0roundedcellshape, R.drawable.room1roundedcellshape, R.drawable.room2roundedcellshape, R.drawable.room3roundedcellshape, R.drawable.room4roundedcellshape,
	        R.drawable.room5roundedcellshape, R.drawable.room6roundedcellshape, R.drawable.room7roundedcellshape, R.drawable.room8roundedcellshape, R.drawable.room9roundedcellshape, };

	public SCCreateDeviceSwitchView(Context context) {
		super(context);
		initView();
	}

	public SCCreateDeviceSwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	/**
	 * Does not refresh the list; show or a later click must follow for the object's rooms to
	 * appear.
	 */
	public void setDelegate(SCCreateSelectNameIconActivity del) {
		delegate = del;
		if (delegate != null) {
			smartControlObj = delegate.smartControlObj;
		}
	}

	/**
	 * Adapter over the outer rows field; resourceId is the row layout inflated into a new
	 * LinearLayout when no view is recycled.
	 */
	public class RowAdapter extends BaseAdapter {

		private Context mContext;
		private int resourceId;

		public RowAdapter(Context c,int id) {
			mContext = c;
			resourceId = id;
		}

		public int getCount() {
			return rows.size();
		}

		public RowBean getItem(int position) {
			return rows.get(position);
		}

		/**
		 * Every row reports id 0, so ids cannot tell rows apart.
		 */
		public long getItemId(int position) {
			return 0;
		}
		
		public void refreshAdapter(){
			notifyDataSetChanged();
		}
		
		// build the row view for each item referenced by the Adapter
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call resets the toggle, seek bar, check box listeners, tags and enabled state,
			// because a recycled view may still carry another row's settings. Each check box's tag
			// is its row position, which onClick uses to look up the listIndex code.
			LinearLayout rowView;
			if (convertView == null) { // if it's not recycled, inflate the row layout
				rowView = new LinearLayout(mContext);
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				inflater.inflate(resourceId, rowView, true);
			} else {
				rowView = (LinearLayout) convertView;
			}
			LinearLayout rowLinearLayout = (LinearLayout) rowView.findViewById(R.id.rowLinearLayout);
			TextView titleTextView = (TextView) rowView.findViewById(R.id.titleTextView);
			ToggleButton onOffToggleButton = (ToggleButton)rowView.findViewById(R.id.btnToggle);
			onOffToggleButton.setVisibility(View.GONE);
			SeekBar valueSeekBar = (SeekBar)rowView.findViewById(R.id.valueSeekBar);
			valueSeekBar.setVisibility(View.GONE);
			LinearLayout selectionCheckBox= (LinearLayout)rowView.findViewById(R.id.selectionCheckBox);
			selectionCheckBox.setVisibility(View.VISIBLE);
			CheckBox powerOnCBox = (CheckBox) rowView.findViewById(R.id.powerOnCBox);
			CheckBox powerOffCBox = (CheckBox) rowView.findViewById(R.id.powerOffCBox);
			powerOffCBox.setOnClickListener(SCCreateDeviceSwitchView.this);
			powerOnCBox.setOnClickListener(SCCreateDeviceSwitchView.this);
			powerOffCBox.setTag(new Integer(position));
			powerOnCBox.setTag(new Integer(position));
			
			
			UrlImageView powerOnImageview = (UrlImageView) rowView.findViewById(R.id.powerOnImageview);
			UrlImageView powerOffImageview = (UrlImageView) rowView.findViewById(R.id.powerOffImageview);
			powerOnImageview.setImageResource(R.drawable.bgpoweron);
			powerOffImageview.setImageResource(R.drawable.bgpoweroff);
			powerOnCBox.setEnabled(true);
			powerOffCBox.setEnabled(true);
			
			RowBean item = getItem(position);
			titleTextView.setText(item.name);
			// colorid stays 0 when the room has no icon id, giving the first background; id 9
			// switches the title to black text and every other id uses white.
			int colorid = 0;
			if (item.desc.equalsIgnoreCase("room")) {
				if(item.iconId != null){
					colorid = Integer.parseInt(item.iconId);
				}
				if(colorid == 9){
					titleTextView.setTextColor(Color.BLACK);
				}
				else{
					titleTextView.setTextColor(Color.WHITE);
				}
				// A selected room shows its value: null or 0 checks power off, above 0 checks
				// power on. A room row that is not selected, which refresh adds only as a header
				// for its selected devices, gets both boxes disabled and cleared.
				if (item.selected.compareTo("yes") == 0) {
					if((item.value == null) || Integer.parseInt(item.value) == 0){
						powerOnCBox.setChecked(false);
						powerOffCBox.setChecked(true);
					}
					else if((Integer.parseInt(item.value) > 0)){
						powerOnCBox.setChecked(true);
						powerOffCBox.setChecked(false);
					}
				}
				else{
					powerOnCBox.setEnabled(false);
					powerOffCBox.setEnabled(false);
					powerOnCBox.setChecked(false);
					powerOffCBox.setChecked(false);
				}
				Drawable bgDrawable = getResources().getDrawable(mroomBgImgIds[colorid]);
				rowLinearLayout.setBackgroundDrawable(bgDrawable);
				rowLinearLayout.setOnClickListener(SCCreateDeviceSwitchView.this);
			}
			else if(item.desc.equalsIgnoreCase("device_enabled") || item.desc.equalsIgnoreCase("device_disabled")) {
				titleTextView.setTextColor(Color.BLACK);
				// Device rows follow cmdpower: null or "0" checks off, "1" checks on.
				// device_disabled marks devices whose room is itself selected, so only that room's
				// boxes can be changed.
				if (item.cmdpower == null||(item.cmdpower != null && item.cmdpower.equals("0"))) {
					powerOnCBox.setChecked(false);
					powerOffCBox.setChecked(true);
					}
				else if (item.cmdpower != null && item.cmdpower.equals("1")) {
					powerOnCBox.setChecked(true);
					powerOffCBox.setChecked(false);
					}
				Drawable bgDrawable = getResources().getDrawable(R.drawable.middlecellshape);
				rowLinearLayout.setBackgroundDrawable(bgDrawable);
				if(item.desc.equalsIgnoreCase("device_disabled")){
					powerOnCBox.setEnabled(false);
					powerOffCBox.setEnabled(false);

				}
				else{
					powerOnCBox.setEnabled(true);
					powerOffCBox.setEnabled(true);
				}
			}
			// The row tag holds the position too; row clicks reach onClick but match none of its
			// ids, so they do nothing.
			rowLinearLayout.setTag(new Integer(position));
			return rowView;
		}
	}

	/**
	 * Runs refresh before any delegate is set, so smartControlObj is null and the list starts with
	 * no adapter; the view also starts hidden.
	 */
	private void initView() {
		Log.d("GreenWave", "SCCreateRoomDeviceView::initView");
		// Initialize the LayoutInflater
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.sccreatedeviceswitch, this, true);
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

	public void refresh() {
		// Rebuilds rows and listIndex together so both always have the same length. A selected
		// room adds its own row; a selected device in an unselected room first adds one header row
		// for that room, tracked by roomAddedFlag, then its own row. Example: room A unselected
		// with devices 1 and 2 selected, and room B selected with none, give rows A, A1, A2, B
		// with codes 100, 101, 102, 200.
		rows = new ArrayList<RowBean>();
		listIndex = new ArrayList<String>();
		if (smartControlObj != null) {
			boolean roomAddedFlag = false;
			// listFlag[i] becomes true once room i has a row in the list, whether from its own
			// selection or as a header.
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
				row.type = "power";
				if (row.selected.compareTo("yes") == 0) {
					listIndex.add(String.valueOf((i + 1) * 100));
					row.tag = (i + 1) * 100;
					rows.add(row);
					listFlag[i] = true;
				}
				else{
					listFlag[i] = false ;	
				}
				roomAddedFlag = false;
				for (int j = 0; j < tempRoom.devices.size(); j++) {
					Device tempDevice = tempRoom.devices.get(j);
					RowBean row1 = new RowBean();
					row1.name = tempDevice.name;
					row1.desc = "device_enabled";
					// Devices of a selected room are drawn with disabled check boxes.
					if(tempRoom.selected.equalsIgnoreCase("yes")){
						row1.desc = "device_disabled";
					}
					row1.selected = tempDevice.selected;
					row1.value = tempDevice.value;
					row1.type = tempDevice.type ;
					row1.cmdpower = tempDevice.cmdpower;
					if (row1.selected.compareTo("yes") == 0) {
						if(!listFlag[i]){
							RowBean tempRow = new RowBean();
							tempRow.name = tempRoom.name;
							tempRow.desc = "room";
							tempRow.iconId = tempRoom.colorid;
							tempRow.selected = tempRoom.selected;
							tempRow.value = tempRoom.value;
							tempRow.type = "power";
							if(!roomAddedFlag){
								listIndex.add(String.valueOf((i + 1) * 100));
								row1.tag = (i + 1) * 100;
								roomAddedFlag = true;
								rows.add(tempRow);
							}
							 listFlag[i] = true;
						}
						listIndex.add(String.valueOf((i + 1) * 100 + (j + 1)));
						row1.tag = (i + 1) * 100 + (j + 1);
						rows.add(row1);
					}
				}
			}
			// The first call with an object creates the adapter; later calls only notify it, since
			// it reads the new rows list through the field.
			if (roomDeviceListView.getAdapter() == null) {
				roomDeviceListView.setAdapter(new RowAdapter(getContext(),R.layout.smartcontrolbtntogglerow));
			} else {
				((RowAdapter) roomDeviceListView.getAdapter()).refreshAdapter();
			}
		} else {
			// With no object the list is emptied.
			roomDeviceListView.setAdapter(null);
		}
	}

	/**
	 * Always returns false, leaving touch events unhandled.
	 */
	public boolean processTouchEvent(MotionEvent event) {
		return false;
	}

    // seekbar events
  	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch)
  	{
  		// Decodes the seek bar's row code the same way as onClick and stores the progress as that
  		// device's value; the code must name a device, not a room.
  		int selectedIndex = ((Integer)seekBar.getTag()).intValue();
  		int temp = Integer.parseInt(listIndex.get(selectedIndex));
		int selectedRoomIndex = (temp / 100) - 1;
		int selectedDeviceIndex = (temp % 100) - 1;
		smartControlObj.rooms.get(selectedRoomIndex).devices.get(selectedDeviceIndex).value = String.valueOf(progress);
  		  		
  	}

  	public void onStartTrackingTouch(SeekBar seekBar){}
  	public void onStopTrackingTouch(SeekBar seekBar){}

	public void onClick(View v) {
		Utils.playButtonClick(getContext());
		// Next has no action here. Back asks the delegate for its previous view; cancel sets the
		// result Common.SMARTCONTROL_COMPLETE and finishes the activity.
		int id = v.getId();
		if (id == R.id.backBtn) {
			delegate.showPreviousView();
		}
		else if (id == R.id.cancelBtn) {
			delegate.setResult(Common.SMARTCONTROL_COMPLETE);
			delegate.finish();
		}
		else if (id == R.id.nextBtn) {
			// no action on this view
		}
		else if(id == R.id.powerOffCBox){
			// Example: a tag whose listIndex entry is "300" gives room index 2 and device index
			// -1, so the whole room is switched; "302" gives device index 1 of room 2.
			selectedIndex = ((Integer)v.getTag()).intValue();
			int temp = Integer.parseInt(listIndex.get(selectedIndex));
			int selectedRoomIndex = (temp / 100) - 1;
			int selectedDeviceIndex = (temp % 100) - 1;
			if (selectedDeviceIndex == -1) // rooms			                        	
				{
				// Switching a room off also writes "0" into cmdpower and value of every device in
				// it.
				smartControlObj.rooms.get(selectedRoomIndex).cmdpower = "0";
				smartControlObj.rooms.get(selectedRoomIndex).value = "0";
				for(int j=0; j<smartControlObj.rooms.get(selectedRoomIndex).devices.size(); j++){
					smartControlObj.rooms.get(selectedRoomIndex).devices.get(j).cmdpower = "0";
					smartControlObj.rooms.get(selectedRoomIndex).devices.get(j).value = "0";					
				}	
				}
			else if(selectedDeviceIndex >= 0){
				smartControlObj.rooms.get(selectedRoomIndex).devices.get(selectedDeviceIndex).cmdpower = "0";
				smartControlObj.rooms.get(selectedRoomIndex).devices.get(selectedDeviceIndex).value = "0";
			}
			// Rebuild so the check boxes reflect the new states.
			refresh();
		}
		else if(id == R.id.powerOnCBox){
			selectedIndex = ((Integer)v.getTag()).intValue();
			int temp = Integer.parseInt(listIndex.get(selectedIndex));
			int selectedRoomIndex = (temp / 100) - 1;
			int selectedDeviceIndex = (temp % 100) - 1;
			if (selectedDeviceIndex == -1) // rooms			                        	
			{
				// Powering a room on sets every device in it on; multilevel devices get value 100,
				// all others 1.
				smartControlObj.rooms.get(selectedRoomIndex).cmdpower = "1";
				smartControlObj.rooms.get(selectedRoomIndex).value = "1";
				for(int j=0; j<smartControlObj.rooms.get(selectedRoomIndex).devices.size(); j++){
					smartControlObj.rooms.get(selectedRoomIndex).devices.get(j).cmdpower = "1";
					if((smartControlObj.rooms.get(selectedRoomIndex).devices.get(j).type).equalsIgnoreCase("multilevel"))
						smartControlObj.rooms.get(selectedRoomIndex).devices.get(j).value = "100";
					else
						smartControlObj.rooms.get(selectedRoomIndex).devices.get(j).value = "1";					
				}
			}	
			else if(selectedDeviceIndex >= 0)
			{
				// A single device follows the same rule: 100 for multilevel, 1 otherwise.
				smartControlObj.rooms.get(selectedRoomIndex).devices.get(selectedDeviceIndex).cmdpower = "1";	
				if((smartControlObj.rooms.get(selectedRoomIndex).devices.get(selectedDeviceIndex).type).equalsIgnoreCase("multilevel"))
					smartControlObj.rooms.get(selectedRoomIndex).devices.get(selectedDeviceIndex).value = "100";
				else
					smartControlObj.rooms.get(selectedRoomIndex).devices.get(selectedDeviceIndex).value = "1";
			}
			refresh();
		}
	}

	public void show() {
		// Refreshes first so the list reflects the latest object before it becomes visible.
		refresh();
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		// INVISIBLE keeps the view's space in the layout.
		setVisibility(View.INVISIBLE);
	}

	/**
	 * Reports the five D-pad keys as handled so the list does not act on them; all other keys
	 * return false and pass on.
	 */
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_DPAD_CENTER:
			handled = true;
			break;
		}
		return handled;
	}
}
