/*
 * Builds a list screen where the user picks which rooms and lights a smart-control object will
 * drive, and sets their power and level. refresh flattens the object's rooms and devices into rows
 * plus a parallel listIndex of numeric codes. The inner RowAdapter draws those rows and tags each
 * checkbox, power icon and seek bar with its row position. Clicks and seek-bar releases turn that
 * position back into room and device indexes through listIndex, write selected, cmdpower and value
 * straight into the SmartControlObject, then call refresh again so the list redraws from the
 * model. setDelegate must run before rows can appear or a button is pressed, since the model and
 * the back, cancel and next actions come from the delegate activity.
 */
package com.telrovik.smartcontrol;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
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
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telrovik.R;
import com.telrovik.bean.Device;
import com.telrovik.bean.Room;
import com.telrovik.bean.RowBean;
import com.telrovik.bean.SmartControlObject;
import com.telrovik.util.Utils;
import com.telrovik.view.UrlImageView;
import com.telrovik.constant.Common;

import java.util.ArrayList;

/**
 * View for allowing user to select the actual lights/rooms for a SmartControlObject
 */
public class SCCreateDeviceControl extends LinearLayout implements
		View.OnClickListener, View.OnKeyListener {

	/**
	 * Activity that owns this step; the back, cancel and next dialog handlers all call into it, so
	 * it must be set before any button is pressed.
	 */
	private SCCreateSelectNameIconActivity delegate;
	private Button backBtn;
	private Button cancelBtn;
	private Button nextBtn;
	private ListView roomDeviceListView;

	/**
	 * Model being edited; taken from the delegate in setDelegate and changed in place by every
	 * click and seek-bar handler, so the delegate holds the same changed object.
	 */
	private SmartControlObject smartControlObj;
	/**
	 * Flattened rows read by RowAdapter on each getCount and getView; refresh replaces this list
	 * rather than clearing it, which works because the adapter reads the field every time.
	 */
	private ArrayList<RowBean> rows;

	// List containing a tag for each row
	private ArrayList<String> listIndex; // This is a string uniquely identifies each row/cell
	
	/**
	 * Row position of the last checkbox or power icon clicked, taken from the view tag set in
	 * getView.
	 */
	private int selectedIndex;

	/**
	 * Room backgrounds indexed by the room's colorid, so colorid must parse to 0 to 9; getView
	 * uses index 0 when a room has no colorid.
	 */
	private Integer[] mroomBgImgIds = { R.drawable.room0roundedcellshape,
			R.drawable.room1roundedcellshape, R.drawable.room2roundedcellshape,
			R.drawable.room3roundedcellshape, R.drawable.room4roundedcellshape,
			R.drawable.room5roundedcellshape, R.drawable.room6roundedcellshape,
			R.drawable.room7roundedcellshape, R.drawable.room8roundedcellshape,
			R.drawable.room9roundedcellshape, };

	/**
	 * Construction from code and from XML both go through initView.
	 */
	public SCCreateDeviceControl(Context context) {
		super(context);
		initView();
	}

	public SCCreateDeviceControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	/**
	 * Only copies the model reference and does not call refresh, so rows appear once show or
	 * refresh runs afterwards.
	 */
	public void setDelegate(SCCreateSelectNameIconActivity del) {
		delegate = del;

		if (null != delegate) {
			smartControlObj = delegate.smartControlObj;
		}

	}

	/**
	 * Runs from both constructors, before any delegate exists, so the refresh here finds a null
	 * model and leaves the list without an adapter; the view then starts hidden until show is
	 * called.
	 */
	private void initView() {
		Log.d("GreenWave", "SCCreateDeviceDimmerView::initView");

		LayoutInflater inflater = LayoutInflater.from(getContext());
		// Inflates the layout into this LinearLayout itself, so the findViewById calls below
		// search its children.
		inflater.inflate(R.layout.scdevicecontrol, this, true);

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
	 * Given a SmartControlObject instance
	 * loop through all of the rooms and devices
	 * and add an entry into the list
	 * 
	 * Room entries have RowBean.desc = "room"
	 * Light entries have RowBean.desc = "device_enabled"
	 */
	public void refresh() {
		
		// Both lists are rebuilt from scratch on every call, and position k in rows and position k
		// in listIndex describe the same entry.
		rows = new ArrayList<RowBean>();
		listIndex = new ArrayList<String>();
		
		if (null != smartControlObj) {
					
			// Keeps track if the room has been added
			boolean listFlag[] = new boolean[smartControlObj.rooms.size()];

			//Loop through the rooms
			for(int i=0;i<smartControlObj.rooms.size();i++) {
		
				// Get the room
				RowBean row = new RowBean();
				Room tempRoom = smartControlObj.rooms.get(i);
				
				//Set the attributes
				row.name = tempRoom.name;
				// Room rows carry the room's own selected, power and value so its checkbox, icon
				// and seek bar can be drawn; colorid later picks the background from
				// mroomBgImgIds.
				row.desc = "room";
				row.iconId = tempRoom.colorid;
				row.selected = tempRoom.selected;
				row.cmdpower = tempRoom.cmdpower;
				row.value = tempRoom.value;
				// Row code is (room index+1)*100 for a room and (room index+1)*100+(device
				// index+1) for a device, e.g. the fifth device of the third room gives 3*100+5 =
				// 305. Handlers decode it with /100-1 and %100-1, so 305 gives room 2, device 4,
				// and a room code such as 300 gives device -1. The scheme holds only while a room
				// has fewer than 100 devices.
				listIndex.add((i+1)*100+"");
				row.tag = (i+1)*100;
				rows.add(row);
								
				listFlag[i] = true;
				
				boolean roomAddedFlag = false;
				
				// Loop through all of the devices in the room
				for(int j=0;j<tempRoom.devices.size();j++) {
					
					Device tempDevice = tempRoom.devices.get(j);
		
					RowBean row1 = new RowBean();
					row1.name = tempDevice.name;
					row1.desc = "device_enabled";
					row1.selected = tempDevice.selected;
					row1.value = tempDevice.value;
					// Device rows copy type so getView can tell multilevel bulbs, whose seek bar
					// stays draggable when on, from other devices.
					row1.type = tempDevice.type;
					row1.cmdpower = tempDevice.cmdpower;
					
					if(!listFlag[i]) {
						RowBean tempRow = new RowBean();
						tempRow.name = tempRoom.name;
						tempRow.desc = "room";
						tempRow.iconId = tempRoom.colorid;
						tempRow.selected = tempRoom.selected;
						tempRow.cmdpower = tempRoom.cmdpower;
						tempRow.value = tempRoom.value;
						tempRow.type = "power";
						
						if(!roomAddedFlag) {	
							listIndex.add((i+1)*100+"");
							row1.tag = (i+1)*100;
							roomAddedFlag = true;
							rows.add(tempRow);
						}
						
						listFlag[i] = true;
					}
					
					listIndex.add(((i+1)*100+(j+1))+"");
					row1.tag = (i+1)*100+(j+1);
					rows.add(row1);
				}
			}

			// Check if adapter has already been added
			if (null == roomDeviceListView.getAdapter()) {
				// The adapter is created once and reads rows through the outer field, so later
				// calls only need notifyDataSetChanged to pick up the new list.
				roomDeviceListView.setAdapter(new RowAdapter(getContext(),
						R.layout.scdevicecontrolrow));
			} else {
				((RowAdapter) roomDeviceListView.getAdapter()).refreshAdapter();
			}
		} else {
			// A null model clears the adapter; the next refresh with a model then creates a new
			// RowAdapter.
			roomDeviceListView.setAdapter(null);
		}
	}

	/**
	 * Returns false for every event, so no touch is consumed here.
	 */
	public boolean processTouchEvent(MotionEvent event) {
		boolean handled = false;

		return (handled);
	}

	/**
	 * Shared click handler for the three buttons and for the checkbox and power icon of every row;
	 * row controls identify their row by the Integer tag set in getView.
	 */
	public void onClick(View v) {
		
		// Play button click sound
		Utils.playButtonClick(getContext());
		
		switch (v.getId()) {
		case R.id.backBtn: {
			delegate.showPreviousView();
			break;
		}
		case R.id.cancelBtn: {
			delegate.setResult(Common.SMARTCONTROL_COMPLETE);
			delegate.finish();
			break;
		}
		case R.id.nextBtn: {
			
			// Show an alert dialog
			AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
			alertDialog.setTitle(getResources().getString(R.string.smartcontrol_make_schedule_title));
			alertDialog.setMessage(getResources().getString(R.string.smartcontrol_make_schedule_message));
			// Yes sits on the negative button slot and No on the positive slot. Yes changes the
			// type only 2000 ms later through a Handler on the current thread, while No dismisses
			// and sets the type at once.
			alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,getResources().getString(R.string.alert_yes), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Handler mHandler = new Handler();
	     			 mHandler.postDelayed(new Runnable() { 	     				 
	     				 
	 	     				@Override 
	 	     				public void run() { 
	 	     					// Writes through delegate.smartControlObj rather than the local
	 	     					// field; both point to the object captured in setDelegate unless
	 	     					// the delegate has replaced it since.
	 	     					delegate.smartControlObj.type = "schedulecustom";
	 	     				}

	 	     			 }, 2000); 
				}
			});
			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,getResources().getString(R.string.alert_no), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					delegate.smartControlObj.type = "manualcustom";
				}
			});
			alertDialog.show();
			
			break;
		}
		case R.id.cBoxDeviceControl: {
			
			// Toggle the selected status
			selectedIndex = (Integer) v
					.getTag();
			int temp = Integer
					.parseInt(listIndex.get(selectedIndex));
			// Decode the row code: e.g. 202 gives room 1 and device 1, while 200 gives device -1,
			// meaning the room row itself.
			int selectedRoomIndex = (temp / 100) - 1;
			int selectedDeviceIndex = (temp % 100) - 1;
			 // The checkbox has already toggled by the time onClick runs, so isChecked gives the
			 // new state.
			 CheckBox tBox = (CheckBox)v;
			
			// Check if a room is being hit or a device
			if( selectedDeviceIndex == -1) {
				// Room is being hit
				if (tBox.isChecked()) {
					// Selected room
					smartControlObj.rooms
							.get(selectedRoomIndex).selected = "yes";
					// Checking a room turns it on at full level and cascades to each of its
					// devices: multilevel devices (compared case-insensitively) get 100, others
					// get 1 as a plain on value.
					smartControlObj.rooms
					.get(selectedRoomIndex).cmdpower = "1";
					smartControlObj.rooms
					.get(selectedRoomIndex).value = "100";

					// Select all devices in room
					for (int j = 0; j < smartControlObj.rooms
							.get(selectedRoomIndex).devices
							.size(); j++) {

						smartControlObj.rooms
								.get(selectedRoomIndex).devices
								.get(j).selected = "yes";
						
						smartControlObj.rooms
						.get(selectedRoomIndex).devices
						.get(j).cmdpower = "1";
						
						
						// Check if it a multilevel bulb
						if (smartControlObj.rooms
								.get(selectedRoomIndex).devices
								.get(j).type
								.equalsIgnoreCase("multilevel")) {

							// Set default value to 100
							smartControlObj.rooms
									.get(selectedRoomIndex).devices
									.get(j).value = "100";
						} else {

							// Set default value to 1
							smartControlObj.rooms
									.get(selectedRoomIndex).devices
									.get(j).value = "1";
						}
					}

					// Refresh
					refresh();

				} else {

					// Unselected room
					smartControlObj.rooms
							.get(selectedRoomIndex).selected = "no";
					// Unchecking a room clears selection, power and value on the room and on all
					// its devices.
					smartControlObj.rooms
					.get(selectedRoomIndex).cmdpower = "0";
					smartControlObj.rooms
					.get(selectedRoomIndex).value = "0";

					// Unselect all devices in room
					for (int j = 0; j < smartControlObj.rooms
							.get(selectedRoomIndex).devices
							.size(); j++) {

						smartControlObj.rooms
								.get(selectedRoomIndex).devices
								.get(j).selected = "no";

						smartControlObj.rooms
						.get(selectedRoomIndex).devices
						.get(j).cmdpower = "0";
						

						smartControlObj.rooms
						.get(selectedRoomIndex).devices
						.get(j).value = "0";


					}

					// Refresh
					refresh();
				}
			}
			else {
				// Device is being hit
				if (tBox.isChecked()) {
					// Enable device
					smartControlObj.rooms
							.get(selectedRoomIndex).devices
							.get(selectedDeviceIndex).selected = "yes";
					
					// Checking a single device does not mark its room selected; only the room
					// checkbox sets the room's selected to yes.
					smartControlObj.rooms
					.get(selectedRoomIndex).devices
					.get(selectedDeviceIndex).cmdpower = "1";
					
					
					// Check if it a multilevel bulb
					if (smartControlObj.rooms
							.get(selectedRoomIndex).devices
							.get(selectedDeviceIndex).type
							.equalsIgnoreCase("multilevel")) {

						// Set default value to 100
						smartControlObj.rooms
								.get(selectedRoomIndex).devices
								.get(selectedDeviceIndex).value = "100";
					} else {

						// Set default value to 1
						smartControlObj.rooms
								.get(selectedRoomIndex).devices
								.get(selectedDeviceIndex).value = "1";
					}
				} else {
					// Disable device
					smartControlObj.rooms
							.get(selectedRoomIndex).devices
							.get(selectedDeviceIndex).selected = "no";
					
					smartControlObj.rooms
					.get(selectedRoomIndex).devices
					.get(selectedDeviceIndex).cmdpower = "0";
					

					smartControlObj.rooms
					.get(selectedRoomIndex).devices
					.get(selectedDeviceIndex).value = "0";


					// Unchecking any device clears the room's selected flag, so the room checkbox
					// shows unchecked after refresh; the other devices keep their state.
					smartControlObj.rooms.get(selectedRoomIndex).selected = "no";
				}
			}
			
			// Check if any device is selected
			// If yes then enable the next button
			// If no then disable the next button
			
			// See if any room is selected
			nextBtn.setEnabled(false);
			// Next is enabled if any room is selected or any device in an unselected room is; the
			// inner break leaves only the device loop, but later rooms can only enable the button
			// again, never disable it.
			for(int i=0;i<smartControlObj.rooms.size();i++) {
				
				// Check if any room is selected
				if( smartControlObj.rooms.get(i).selected.compareTo("yes") == 0) {
				
					// We have a room which has been selected
					nextBtn.setEnabled(true);
					break;
				} else {
					
					// We have a room which has not been selected
					// Check inside the room and see if there is any light which has been selected
					for(int j=0;j<smartControlObj.rooms.get(i).devices.size();j++) {
						if( smartControlObj.rooms.get(i).devices.get(j).selected.compareTo("yes") == 0 ) {
							
							// We have a light which has been selected
							nextBtn.setEnabled(true);
							break;
						}
					}	
				}
			}
			// Redraw so room checkboxes, icons and seek bars reflect the cascaded changes.
			refresh();
			
			break;
		}
		case R.id.powerOnOffImageview: {
			// Toggle the power status
			
			selectedIndex = (Integer) v
					.getTag();
			int temp = Integer
					.parseInt(listIndex.get(selectedIndex));
			int selectedRoomIndex = (temp / 100) - 1;
			int selectedDeviceIndex = (temp % 100) - 1;
			
			// Found that the room has been hit
			// Toggle the power of the room and all devices in the room
			if( selectedDeviceIndex == -1) {
				
				// The old room power is read once before writing, so the room and every device are
				// set from the same original state: "0" becomes on at 100, anything else becomes
				// off at 0. Devices get 100 whatever their type.
				final String roomPower = smartControlObj.rooms.get(selectedRoomIndex).cmdpower;
				
				smartControlObj.rooms
						.get(selectedRoomIndex).cmdpower = roomPower.equals("0") ? "1":"0";
				
				smartControlObj.rooms
						.get(selectedRoomIndex).value = roomPower.equals("0") ? "100":"0";
				
				// Update all device in the room to the same value
				for (int j = 0; j < smartControlObj.rooms
						.get(selectedRoomIndex).devices.size(); j++) {
					
					smartControlObj.rooms
					.get(selectedRoomIndex).devices
					.get(j).cmdpower = roomPower.equals("0") ? "1":"0";

					smartControlObj.rooms
							.get(selectedRoomIndex).devices
							.get(j).value = roomPower.equals("0") ? "100":"0";
				}
			} else if(selectedDeviceIndex >= 0) {
				
				// Toggling one device clears the room's selected flag, as unchecking a device
				// does; its value becomes 100 when turned on and 0 when turned off.
				smartControlObj.rooms.get(selectedRoomIndex).selected = "no";
				final String devicePower = smartControlObj.rooms
				.get(selectedRoomIndex).devices
				.get(selectedDeviceIndex).cmdpower;

				smartControlObj.rooms
						.get(selectedRoomIndex).devices
						.get(selectedDeviceIndex).cmdpower = devicePower.equals("0") ? "1":"0";

				smartControlObj.rooms
				.get(selectedRoomIndex).devices
				.get(selectedDeviceIndex).value = devicePower.equals("0") ? "100":"0";

			}
			
			// Refresh list
			refresh();
			
			
			break;
		}
		default: {
			break;
		}
		}
	}

	/**
	 * Rebuilds rows from the current model before becoming visible, which is how rows first appear
	 * after setDelegate.
	 */
	public void show() {
		Log.d("SCCreateDeviceDimmerView", "Showing");

		refresh();

		setVisibility(View.VISIBLE);
	}

	public void hide() {
		// INVISIBLE keeps the view's layout space, unlike GONE.
		setVisibility(View.INVISIBLE);
	}

	/**
	 * Consumes every D-pad key event on the list, down and up alike, so the ListView does not act
	 * on them; other keys pass through.
	 */
	public boolean onKey(View v, int keyCode, KeyEvent event) {

		boolean result = false;

		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT: {
			result = true;
			break;
		}
		default:
			break;
		}

		return (result);
	}

	/**
	 * Draws the outer rows list and routes row controls back: checkbox and power icon clicks go to
	 * the outer onClick, seek-bar releases to onStopTrackingTouch here.
	 */
	public class RowAdapter extends BaseAdapter implements SeekBar.OnSeekBarChangeListener {

		private Context mContext;
		private LayoutInflater inflater;
		private int resourceId;

		public RowAdapter(Context c, int id) {
			mContext = c;
			resourceId = id;

			inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return rows.size();
		}

		public RowBean getItem(int position) {
			return rows.get(position);
		}

		public long getItemId(int position) {
			// Every item reports id 0; rows are identified by position, not by id.
			return 0;
		}

		public void refreshAdapter() {
			notifyDataSetChanged();
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {

			LinearLayout rowView;
			// Recycled rows keep the previous row's state, so each control state below is set on
			// every bind, not only on creation.
			if (convertView == null) {
				// if it's not recycled, initialize some attributes
				rowView = new LinearLayout(mContext);
				inflater.inflate(resourceId, rowView, true);

			} else {
				rowView = (LinearLayout) convertView;
			}
			// Get a reference to children
			LinearLayout rowLinearLayout = (LinearLayout) rowView
					.findViewById(R.id.rowLinearLayout);

			TextView titleTextView = (TextView) rowView
					.findViewById(R.id.titleTextView);

			CheckBox checkbox = (CheckBox) rowView
					.findViewById(R.id.cBoxDeviceControl);
			// Tags hold the row position, an index into rows and listIndex, which stays valid only
			// until the next refresh rebuilds those lists.
			checkbox.setTag((Integer) position);
			checkbox.setOnClickListener(SCCreateDeviceControl.this);
			
			UrlImageView onOffImageView = (UrlImageView) rowView
					.findViewById(R.id.powerOnOffImageview);
			onOffImageView.setOnClickListener(SCCreateDeviceControl.this);
			onOffImageView.setTag((Integer) position);
			
			SeekBar valueSeekBar = (SeekBar) rowView
					.findViewById(R.id.valueSeekBar);
			valueSeekBar.setMax(100);
			valueSeekBar.setTag((Integer) position);
			valueSeekBar.setOnSeekBarChangeListener(this);
			// Reset to enabled on every bind because a recycled seek bar may have been disabled
			// for an earlier row.
			valueSeekBar.setEnabled(true);
			
			
			RowBean item = getItem(position);

			titleTextView.setText(item.name);
			valueSeekBar.setVisibility(View.VISIBLE);

			if (item.selected.equalsIgnoreCase("yes")) {
				checkbox.setChecked(true);
			} else {
				checkbox.setChecked(false);
			}

			if (item.desc.equalsIgnoreCase("room")) {
				int colorid = 0;
				// A missing colorid falls back to index 0; colorid 9 gets black text, all others
				// white.
				if (item.iconId != null) {
					colorid = Integer.parseInt(item.iconId);
				}
				
				if( colorid == 9 ) {
					titleTextView.setTextColor(Color.BLACK);
				} else {
					titleTextView.setTextColor(Color.WHITE);
				}
				
				Drawable bgDrawable = SCCreateDeviceControl.this.getResources()
						.getDrawable(SCCreateDeviceControl.this.mroomBgImgIds[colorid]);
				
					
				rowLinearLayout.setBackgroundDrawable(bgDrawable);
				
				
				// Room seek bar: unselected gives 100 here but the block below resets it to 0 and
				// disabled; selected and off gives 0, disabled; selected and on shows the stored
				// value and stays enabled.
				if (!item.selected.equalsIgnoreCase("yes")) {
					valueSeekBar.setProgress(100);
					valueSeekBar.setEnabled(false);
				} else if(item.selected.equalsIgnoreCase("yes") && item.cmdpower.equalsIgnoreCase("0")) {
					valueSeekBar.setProgress(0);
					valueSeekBar.setEnabled(false);
				} else {
					valueSeekBar.setProgress(Integer.parseInt(item.value));
				}
				
				// Check the power status
				if (item.selected.equalsIgnoreCase("yes")) {
					
					if( (item.cmdpower == null || item.cmdpower.equals("0") ))  {
						// Light is off
						onOffImageView.setImageResource(R.drawable.bgpoweroff);
					} else if(item.cmdpower.equals("1")) {
						// Light is on
						onOffImageView.setImageResource(R.drawable.bgpoweron);
					}
					
				} else {
					// Light is not selected so set to off
					onOffImageView.setImageResource(R.drawable.bgpoweroff);
					
					valueSeekBar.setProgress(0);
					valueSeekBar.setEnabled(false);
					
				}

			} else if (item.desc.equalsIgnoreCase("device") || item.desc.equalsIgnoreCase("device_enabled") || item.desc.equalsIgnoreCase("device_disabled") ) {
				
				// Check if the light is disabled
				if( item.desc.equalsIgnoreCase("device_disabled")) {
					valueSeekBar.setProgress(Integer.parseInt(item.value));
					valueSeekBar.setEnabled(false);

					
				} else {
					
					// Device seek bar: off shows 0 disabled, on and multilevel shows the value and
					// can be dragged, on and any other type shows 100 locked; e.g. a switch with
					// cmdpower "1" shows a full, disabled bar.
					if( item.cmdpower.equals("0")) {
						// Check if the bulb is off
						valueSeekBar.setProgress(0);
						valueSeekBar.setEnabled(false);
					} else if( item.cmdpower.equals("1") && 
							item.type.equalsIgnoreCase("multilevel") ) {
						// Check of bulb is dimmable
						valueSeekBar.setProgress(Integer.parseInt(item.value));
						valueSeekBar.setEnabled(true);
					} else if( item.cmdpower.equals("1") ) {
						// Bulb is on but not a multilevel
						valueSeekBar.setProgress(100);
						valueSeekBar.setEnabled(false);
					} else {
						valueSeekBar.setProgress(0);
						valueSeekBar.setEnabled(false);
					}
					
				}

					// An unselected device is drawn off and its seek bar forced to 0 and disabled,
					// overriding the choice above.
					if (item.selected.equalsIgnoreCase("yes")) {
						
						if( (item.cmdpower == null || item.cmdpower.equals("0") ))  {
							// Light is off
							onOffImageView.setImageResource(R.drawable.bgpoweroff);
						} else if(item.cmdpower.equals("1")) {
							// Light is on
							onOffImageView.setImageResource(R.drawable.bgpoweron);
						}
						
					} else {
						// Light is not selected so set to off
						onOffImageView.setImageResource(R.drawable.bgpoweroff);
						
						valueSeekBar.setProgress(0);
						valueSeekBar.setEnabled(false);
						
					}
				

				// Only device_disabled rows lock the power icon.
				if( item.desc.equalsIgnoreCase("device_disabled") ) {
					onOffImageView.setEnabled(false);
				} else {
					onOffImageView.setEnabled(true);
				}
				
				titleTextView.setTextColor(Color.BLACK);

				Drawable bgDrawable = SCCreateDeviceControl.this.getResources()
						.getDrawable(R.drawable.cellmiddleselector);
					
				rowLinearLayout.setBackgroundDrawable(bgDrawable);

			}
			
			// Update the tag for each object
			onOffImageView.setTag((Integer) position);
			rowLinearLayout.setTag((Integer) position);

			return rowView;

		}

		/**
		 * Dragging changes nothing in the model; the value is written only when the touch ends.
		 */
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		/**
		 * On release the row code is decoded as in onClick. A room row copies the progress into
		 * the room and every device in it, whatever their type; a device row sets only that device
		 * and clears the room's selected flag. cmdpower is left as it is, so e.g. releasing a room
		 * bar at 40 stores "40" on all its devices while they stay on.
		 */
		public void onStopTrackingTouch(SeekBar seekBar) {
			Integer selectedIndex = (Integer) seekBar.getTag();
			
			int temp = Integer
					.parseInt(listIndex.get(selectedIndex));
			int selectedRoomIndex = (temp / 100) - 1;
			int selectedDeviceIndex = (temp % 100) - 1;
			
			if( selectedDeviceIndex < 0) {
				// This is a room
				smartControlObj.rooms.get(selectedRoomIndex).value = String.valueOf( seekBar.getProgress() );
				for(Device aDevice:smartControlObj.rooms.get(selectedRoomIndex).devices) {
					aDevice.value = String.valueOf( seekBar.getProgress() );
				}
				
			} else if( selectedRoomIndex >= 0 && selectedDeviceIndex >= 0) {
				// This is a device
				smartControlObj.rooms.get(selectedRoomIndex).selected = "no";
				smartControlObj.rooms.get(selectedRoomIndex).devices.get(selectedDeviceIndex).value = String.valueOf( seekBar.getProgress() );
			}
			
			// Refresh adapter
			refresh();
		}

	}

}
