/*
 * Shows a summary of the smart control held in the delegate activity's smartControlObj (name,
 * icon, selected rooms and devices, schedule) as a four-row list, and lets the user edit each
 * part, pause or start it, save it or delete it. setDelegate must be called first: it inflates the
 * layout, wires the listeners, builds the rows and leaves the view hidden, and show() rebuilds the
 * rows from the shared model each time. Tapping a row either opens a name dialog or hands control
 * to another view of the delegate. Save and pause turn the rooms and devices into XML device
 * elements and send a scene create/edit request, and delete sends a scene delete request.
 * requestCompleted then closes the progress dialog and either reports the error or finishes the
 * activity.
 */
package com.telrovik.smartcontrol;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telrovik.GOPLib.GWRequest;
import com.telrovik.GOPLib.GWSceneCreateEdit;
import com.telrovik.GOPLib.GWSceneDelete;
import com.telrovik.GOPLib.GWServer;
import com.telrovik.GaTracker;
import com.telrovik.R;
import com.telrovik.bean.Device;
import com.telrovik.bean.RowBean;
import com.telrovik.util.Utils;
import com.telrovik.view.UrlImageView;
import com.telrovik.constant.Common;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Acts as its own click, key and request-completion listener, so each button, each list row and
 * each server request reports back to this one object.
 */
public class SCSummaryEditView extends LinearLayout implements View.OnClickListener, View.OnKeyListener, GWRequest.GWRequestEvent {
	/**
	 * Owning activity; it holds the shared smartControlObj, the sibling views, the progress dialog
	 * and the error handler. It stays null until setDelegate, and nearly every method reads it.
	 */
	private SCCreateSelectNameIconActivity delegate;
	private Button backBtn, pauseBtn, saveBtn;
	private ImageButton deleteBtn;
	private ListView confirmListView;
	/**
	 * Position of the last tapped row, read from the row's tag in onClick and used to index rows.
	 */
	private int selectedIndex;

	public boolean backButtonPressWillExitEditingOfSmartControl;

	/**
	 * Neither constructor builds the UI; the layout is inflated only when setDelegate runs.
	 */
	public SCSummaryEditView(Context context) {
		super(context);
	}

	public SCSummaryEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// Touch events are not handled by this view.
	public boolean processTouchEvent(MotionEvent event) {
		return false;
	}
	
	// list of rows to display in the confirm listview
	private ArrayList<RowBean> rows;

	// This property is used to pass a reference of this controller to this view.
	public void setDelegate(SCCreateSelectNameIconActivity del) {
		delegate = del;

		// Must come after the assignment, because initView calls refresh, which reads
		// delegate.smartControlObj.
		initView();
	}

	private void initView() {
		Log.d("GreenWave", "SCSummaryEditView::initView");

		LayoutInflater inflater = LayoutInflater.from(getContext());
		// Attaching to this view (true) lets the findViewById calls below search this view's own
		// children.
		inflater.inflate(R.layout.scsummaryedit, this, true);

		backBtn = (Button) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);

		pauseBtn = (Button) findViewById(R.id.pauseBtn);
		pauseBtn.setOnClickListener(this);

		saveBtn = (Button) findViewById(R.id.saveBtn);
		saveBtn.setOnClickListener(this);

		deleteBtn = (ImageButton) findViewById(R.id.deleteBtn);
		deleteBtn.setOnClickListener(this);
		
		confirmListView = (ListView) findViewById(R.id.confirmListView);
		confirmListView.setOnKeyListener(this);

		refresh();

		// The view starts invisible; show() makes it visible later and refreshes the rows first.
		hide();
	}

	/**
	 * Rebuilds the button states and every row from smartControlObj, so it must run after other
	 * views or the name dialog change the model.
	 */
	public void refresh() {
		String sid = this.delegate.smartControlObj.sid;
		// sid must be a numeric string here: "4" shows the delete button and "3" hides it.
		if (Integer.parseInt(sid) > 3) {
			deleteBtn.setVisibility(VISIBLE);
		}
		else {
			deleteBtn.setVisibility(GONE);
		}
		// Only the exact value "0" gives the start label. Any other value, such as "1", gives the
		// pause label.
		if (this.delegate.smartControlObj.active.equals("0")) {
			pauseBtn.setText(R.string.btn_start_schedule);
		}
		else {
			pauseBtn.setText(R.string.btn_pause_schedule);
		}

		// The adapter reads the outer rows field directly, so it is detached before the field is
		// replaced, and a new adapter is attached at the end.
		confirmListView.setAdapter(null);

		rows = new ArrayList<RowBean>();

		// Add name row
		RowBean row = new RowBean();
		row.name = getResources().getString(R.string.settings_name);
		row.desc = "";
		if (this.delegate.smartControlObj.name != null) {
			row.desc = this.delegate.smartControlObj.name;
		}		
		row.iconId = null;
		rows.add(row);

		// Add icon row
		RowBean row1 = new RowBean();
		row1.name = getResources().getString(R.string.settings_icon);
		row1.desc = "";
		// Only whether iconId is null matters: getView shows an icon just for rows with a non-null
		// iconId, and the text "icon" itself is never read.
		row1.iconId = "icon";
		rows.add(row1);
		
		// Add devices row
		RowBean row2 = new RowBean();
		row2.name = getResources().getString(R.string.settings_devices);
		
		String tempStr =  "";
		int roomCount = 0, deviceCount = 0;
		
		// A selected room counts once and its devices are skipped. Otherwise each selected device
		// in that room counts. Example: room A selected, room B unselected with 2 of 4 devices
		// selected gives 1 room and 2 devices, shown on two lines.
		for (int i=0; i<delegate.smartControlObj.rooms.size(); i++) {
			if (this.delegate.smartControlObj.rooms.get(i).selected.compareTo("yes") == 0) {
				roomCount++;
			}
			else {
				for (int j=0; j<delegate.smartControlObj.rooms.get(i).devices.size(); j++) {
					if (delegate.smartControlObj.rooms.get(i).devices.get(j).selected.compareTo("yes") == 0) {
						deviceCount++;
					}
				}
			}
		}
		// When nothing is selected, both counts stay 0 and the description is empty.
		if (roomCount > 0) {
			// Show how many rooms were selected.
			tempStr = roomCount + " " + getResources().getString(R.string.smart_control_room_s);
			if (deviceCount > 0) {
				tempStr+="\n";
			}
		}
		if (deviceCount > 0) {
			// Show how many devices were selected.
			tempStr+= deviceCount + " " + getResources().getString(R.string.smart_control_device_s);
		}
		row2.desc = tempStr;
		// no icon
		row2.iconId = null;

		rows.add(row2);

		// Add schedule row
		String occurStr = "";
		String schedule = "";
		String timeOn = this.delegate.smartControlObj.starttime;
		String timeOff = this.delegate.smartControlObj.stoptime;
		String daysSelected = this.delegate.smartControlObj.every;

		if ((timeOn != null) && (!timeOn.equals(""))) {
			// Several times joined by commas are cut to the first one, and the shared starttime is
			// overwritten with it. For example "07:30,19:00" leaves "07:30" in the model as well
			// as on screen.
			if (timeOn.contains(",")) {
				String[] split = timeOn.split(",");
				this.delegate.smartControlObj.starttime = split[0];
				timeOn = split[0];
			}
			else {
				// A single time only has its first character upper-cased; no splitting takes
				// place.
				timeOn = Character.toUpperCase(timeOn.charAt(0)) + timeOn.substring(1);
			}

			// Show time in 12 hours format if necessary
			if (!Utils.isDevice24HourFormat(getContext())) {
				timeOn = Utils.formatDateTo12Hour(timeOn);
			}

			schedule += getResources().getString(R.string.smart_control_edit_schedule_turn_on) + " " + timeOn + "\n";
		}
		if ((timeOff != null) && (!timeOff.equals(""))) {
			if (timeOff.contains(",")) {
				String[] split = timeOff.split(",");
				this.delegate.smartControlObj.stoptime = split[0];
				timeOff = split[0];
			}
			else {
				timeOff = Character.toUpperCase(timeOff.charAt(0)) + timeOff.substring(1);
			}

			// Show time in 12 hours format if necessary
			if (!Utils.isDevice24HourFormat(getContext())) {
				timeOff = Utils.formatDateTo12Hour(timeOff);
			}

			schedule += getResources().getString(R.string.smart_control_edit_schedule_turn_off) + " " + timeOff + "\n";
		}

		// Exactly "1,2,3,4,5" and "0,6" become the fixed English words Weekdays and Weekend. Any
		// other list has each digit 0 to 6 replaced by its day-name resource and keeps its commas,
		// so "1,3" becomes the Monday and Wednesday abbreviations separated by a comma.
		if ((daysSelected != null) && (!daysSelected.equals(""))) {
			occurStr = this.delegate.smartControlObj.every;
			if (occurStr != null) {
				if (occurStr.equals("1,2,3,4,5")) {
					occurStr = "Weekdays";
				}
				else if (occurStr.equals("0,6")) {
					occurStr = "Weekend";
				}
				else {
					occurStr = occurStr.replaceAll("0", getResources().getString(R.string.smart_control_days_of_week_su));
					occurStr = occurStr.replaceAll("1", getResources().getString(R.string.smart_control_days_of_week_mo));
					occurStr = occurStr.replaceAll("2", getResources().getString(R.string.smart_control_days_of_week_tu));
					occurStr = occurStr.replaceAll("3", getResources().getString(R.string.smart_control_days_of_week_we));
					occurStr = occurStr.replaceAll("4", getResources().getString(R.string.smart_control_days_of_week_th));
					occurStr = occurStr.replaceAll("5", getResources().getString(R.string.smart_control_days_of_week_fr));
					occurStr = occurStr.replaceAll("6", getResources().getString(R.string.smart_control_days_of_week_sa));
				}
			}
			
			schedule += occurStr;
		}
		
		RowBean row3 = new RowBean();
		row3.name = getResources().getString(R.string.smart_control_select_type_schedule_title);
		row3.desc = schedule;
		
		// no icon
		row3.iconId = null;

		rows.add(row3);

		// Attaching the new adapter makes the list read the freshly built rows.
		confirmListView.setAdapter(new RowAdapter(getContext(), R.layout.smartcontrolconfirmrow));

	}

	/**
	 * Every click plays the click sound first, whatever the source.
	 */
	public void onClick(View v) {
		Utils.playButtonClick(getContext());

		switch (v.getId()) {
		// Rows are matched by comparing their title with the same resource strings refresh used,
		// ignoring case, so renaming a title resource changes both sides together.
		case R.id.rowLinearLayout:
			// Get the index of the row.
			selectedIndex = (Integer) v.getTag();

			// Get the row corresponding to the index.
			RowBean item = rows.get(selectedIndex);
			if (item.name.equalsIgnoreCase(getResources().getString(R.string.settings_name))) {
				this.showEditNameDialog(delegate.smartControlObj.name);
			}
			else if (item.name.equalsIgnoreCase(getResources().getString(R.string.settings_icon))) {
				// Each of the icon, devices and schedule rows puts the model in "edit" mode, hides
				// this view and asks the delegate to switch from this view to the matching editor.
				this.delegate.smartControlObj.mode = "edit";
				hide();
				this.delegate.showView(this, this.delegate.selectIconView);
			}
			else if (item.name.equalsIgnoreCase(getResources().getString(R.string.settings_devices))) {
				this.delegate.smartControlObj.mode = "edit";
				hide();
				this.delegate.showView(this, this.delegate.roomDeviceView);
			}
			else if (item.name.equalsIgnoreCase(getResources().getString(R.string.smart_control_select_type_schedule_title))) {
				this.delegate.smartControlObj.mode = "edit";
				hide();
				this.delegate.showView(this, this.delegate.setScheduleView);
			}
			break;
		case R.id.backBtn:
			this.delegate.showPreviousView();
			break;
		case R.id.pauseBtn:
			this.pauseSmartControl();
			break;
		case R.id.saveBtn:
			this.confirmButtonPressed();
			break;
		case R.id.deleteBtn:
			// The yes label is placed on the negative button and the no label on the positive
			// button; only the yes button calls deleteSmartControl.
			AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();		
			
			alertDialog.setTitle(getResources().getString(R.string.settings_delete_smart_control));
			alertDialog.setMessage(getResources().getString(R.string.settings_delete_smart_control_message));
			alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.alert_yes),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							deleteSmartControl();
						}
					});
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.alert_no), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			alertDialog.show();
			break;
		default: break;
		}
	}

	/**
	 * Writes the schedule times back into the model, serializes the selected rooms and devices,
	 * shows the progress dialog and sends the create/edit request. The reply arrives in
	 * requestCompleted.
	 */
	private void confirmButtonPressed() {
		String sid = "0";
		// A missing sid is sent as "0".
		if (this.delegate.smartControlObj.sid == null) {
			sid = "0";
		}
		else {
			sid = this.delegate.smartControlObj.sid;
		}

		if (this.delegate.smartControlObj.type.equalsIgnoreCase("schedule") || this.delegate.smartControlObj.type.equalsIgnoreCase("schedulecustom")) {
			String startTime = "";

			// Each entry is converted to 24-hour form and joined with commas, with none after the
			// last entry: three entries give "a,b,c". This overwrites starttime, and a null or
			// empty array leaves it unchanged.
			if ((this.delegate.smartControlObj.startTimeArray != null) && (this.delegate.smartControlObj.startTimeArray.size() > 0)) {
				for (int i=0; i<this.delegate.smartControlObj.startTimeArray.size(); i++) {
					String startTimeTemp = Utils.formatDateTo24Hour(this.delegate.smartControlObj.startTimeArray.get(i));
					if (i < this.delegate.smartControlObj.startTimeArray.size() - 1) {
						startTime = startTime + startTimeTemp + ",";
					}
					else {
						startTime = startTime + startTimeTemp;
					}
				}
				this.delegate.smartControlObj.starttime = startTime;
			}

			String stopTime = "";
			if ((this.delegate.smartControlObj.stopTimeArray != null) && (this.delegate.smartControlObj.stopTimeArray.size() > 0)) {
				for (int i=0; i<this.delegate.smartControlObj.stopTimeArray.size(); i++) {
					String stopTimeTemp = Utils.formatDateTo24Hour(this.delegate.smartControlObj.stopTimeArray.get(i));

					if (i < this.delegate.smartControlObj.stopTimeArray.size() - 1) {
						stopTime = stopTime + stopTimeTemp + ",";
					}
					else {
						stopTime = stopTime + stopTimeTemp;
					}
				}
				this.delegate.smartControlObj.stoptime = stopTime;
			}
		}

		// Runs after the joins, so it overrides them. scheduleType 1 sends no stop time, 2 sends
		// no start time, and any other value keeps both.
		if (this.delegate.smartControlObj.scheduleType == 1) {
			this.delegate.smartControlObj.stoptime = null;
		} 
		else if (this.delegate.smartControlObj.scheduleType == 2) {
			this.delegate.smartControlObj.starttime = null;
		}

		StringBuilder deviceString = new StringBuilder(String.format(""));


		// For each room, a selected room yields one room element, and an unselected room yields
		// one element per selected device. The custom types and the other types apply different
		// power and level rules.
		for (int i = 0; i < this.delegate.smartControlObj.rooms.size(); i++) {
			ArrayList<Device> devices = this.delegate.smartControlObj.rooms.get(i).devices;

			if ((this.delegate.smartControlObj.type.equalsIgnoreCase("schedulecustom"))|| 
					this.delegate.smartControlObj.type.equalsIgnoreCase("manualcustom")) 
			{
				String roomSelected = this.delegate.smartControlObj.rooms.get(i).selected;
				String roomCmdPower = this.delegate.smartControlObj.rooms.get(i).cmdpower;
				String roomValue = this.delegate.smartControlObj.rooms.get(i).value;

				if ((roomSelected != null) && (roomSelected.compareTo("yes") == 0)) {
					// A value containing the text "null" is sent as "0", for example "null"
					// becomes "0".
					if ((roomValue != null) && (roomValue.contains("null"))) {
						roomValue = "0";
					}

					// A room is sent by its rid with type R, or by its colorid with type C when
					// the delegate accepts room color ids.
					String room_type = "R";
					String room_id = this.delegate.smartControlObj.rooms.get(i).rid;

					if (this.delegate.acceptRoomColorId) {
						room_type = "C";
						room_id = this.delegate.smartControlObj.rooms.get(i).colorid;
					}

					// A power of "0" sends only the power command; any other power also sends the
					// level. A null power counts as "0".
					if (roomCmdPower == null) {
						roomCmdPower = "0";
					}
					if (!roomCmdPower.equalsIgnoreCase("0")) {
						deviceString.append(String.format("<device><id>%s</id><type>%s</type><cmd><type>power</type><value>%s</value></cmd><cmd><type>level</type><value>%s</value></cmd></device>", room_id, room_type, roomCmdPower, roomValue));
					}
					else {
						deviceString.append(String.format("<device><id>%s</id><type>%s</type><cmd><type>power</type><value>%s</value></cmd></device>", room_id, room_type, roomCmdPower));
					}
}
				else {
					// Device power and value are normalized in place on the Device objects, so the
					// shared model keeps the "0" substitutions after the request.
					for (int j = 0; j < devices.size(); j++) {
						String selected = devices.get(j).selected;
						if ((selected != null) && (selected.compareTo("yes") == 0)) {
							Device d = devices.get(j);

							if ((d.value != null) && (d.value.contains("null"))) {
								d.value = "0";
							}

							if (d.cmdpower == null) {
								d.cmdpower = "0";
							}
							if (!d.cmdpower.equalsIgnoreCase("0")) {
								deviceString.append(String.format("<device><id>%s</id><type>D</type><cmd><type>power</type><value>%s</value></cmd><cmd><type>level</type><value>%s</value></cmd></device>", d.did, d.cmdpower, d.value));
							}
							else {
								deviceString.append(String.format("<device><id>%s</id><type>D</type><cmd><type>power</type><value>%s</value></cmd></device>", d.did, d.cmdpower));
							}								
						}
					}
				}
			}
			else {
				String roomSelected = this.delegate.smartControlObj.rooms.get(i).selected;
				String roomCmdPower = this.delegate.smartControlObj.rooms.get(i).cmdpower;
				String roomValue = this.delegate.smartControlObj.rooms.get(i).value;

				if ((roomSelected != null) && (roomSelected.compareTo("yes") == 0)) {
					// A power that is null, contains "null" or equals "0" becomes "0". The value
					// below gets the same treatment.
					if ((roomCmdPower == null) || 
							((roomCmdPower != null)&&(roomCmdPower.contains("null"))) || 
							((roomCmdPower!=null)&&(roomCmdPower.equalsIgnoreCase("0"))))
					{
						roomCmdPower = "0";
					}

					if ((roomValue == null) || 
							((roomValue!=null)&&(roomValue.contains("null"))) || 
							((roomValue!=null)&&(roomValue.equalsIgnoreCase("0"))))
					{
						roomValue = "0";
					}

					String room_type = "R";
					String room_id = this.delegate.smartControlObj.rooms.get(i).rid;

					if (this.delegate.acceptRoomColorId) {
						room_type = "C";
						room_id = this.delegate.smartControlObj.rooms.get(i).colorid;
					}

					// In the default manual type, every selected room sends both power and level
					// as they stand.
					if (this.delegate.smartControlObj.isDefaultManualType.equalsIgnoreCase("true")){
						deviceString.append(String.format("<device><id>%s</id><type>%s</type><cmd><type>power</type><value>%s</value></cmd><cmd><type>level</type><value>%s</value></cmd></device>", room_id, room_type, roomCmdPower, roomValue));
					}
					else {
						// Otherwise a room is sent only when both power and value are non-zero,
						// and its level is forced to "100". Power "1" with value "40" sends level
						// 100, while power "1" with value "0" leaves the room out.
						if (!roomCmdPower.equalsIgnoreCase("0") && !roomValue.equalsIgnoreCase("0")) {
							roomValue = "100";
							deviceString.append(String.format("<device><id>%s</id><type>%s</type><cmd><type>power</type><value>%s</value></cmd><cmd><type>level</type><value>%s</value></cmd></device>", room_id, room_type, roomCmdPower, roomValue));
						}
					}
				}
				else {
					for (int j = 0; j < devices.size(); j++) {
						String selected = devices.get(j).selected;
						if ((selected != null) && (selected.compareTo("yes") == 0)) {
							Device d = devices.get(j);
							if ((d.cmdpower == null) || 
									((d.cmdpower != null)&&(d.cmdpower.contains("null"))) || 
									((d.cmdpower!=null)&&(d.cmdpower.equalsIgnoreCase("0"))))
									{
								d.cmdpower = "0";
									}

							if ((d.value == null) || 
									((d.value != null)&&(d.value.contains("null"))) || 
									((d.value!=null)&&(d.value.equalsIgnoreCase("0"))))
									{
								d.value = "0";
									}

							// Device elements always use type D with the device's did.
							if (this.delegate.smartControlObj.isDefaultManualType.equalsIgnoreCase("true")){
								deviceString.append(String.format("<device><id>%s</id><type>D</type><cmd><type>power</type><value>%s</value></cmd><cmd><type>level</type><value>%s</value></cmd></device>", d.did, d.cmdpower, d.value));
							}
							else {
								// Unlike the room branch, only the power is checked here. The
								// forced "100" is also written back into the device, so power "1"
								// with value "0" is sent with level 100.
								if (!d.cmdpower.equalsIgnoreCase("0")) {
									d.value = "100";
									deviceString.append(String.format("<device><id>%s</id><type>D</type><cmd><type>power</type><value>%s</value></cmd><cmd><type>level</type><value>%s</value></cmd></device>", d.did, d.cmdpower, d.value));
								}
							}
						}
					}
				}
			}
		}

		String iconname = "";
		// The icon file name is sent, with ".png" appended, only when a new image was chosen.
		// Otherwise an empty name is sent.
		if (this.delegate.smartControlObj.newimageflag.equalsIgnoreCase("true")) {
			iconname = this.delegate.smartControlObj.iconname + ".png";
		}

		// Shown before the request goes out; each branch of requestCompleted cancels it.
		this.delegate.mProgressDialog.show(getContext(), "", "", true, false, null);

		// Asynchronous; the outcome comes back through requestCompleted on this object.
		GWServer.instance().sceneCreateEdit(	this,
												sid,
												this.delegate.smartControlObj.active,
												this.delegate.smartControlObj.name,
												this.delegate.smartControlObj.type,
												this.delegate.smartControlObj.every,
												this.delegate.smartControlObj.starttime,
												this.delegate.smartControlObj.stoptime,
												"1",
												this.delegate.smartControlObj.masterid,
												iconname,
												deviceString.toString());
	}

	private void deleteSmartControl() {
		// The page view is recorded only when a tracker is available. The delete request is sent
		// either way.
		if (GaTracker.isTrackerAvailable()) {
			GaTracker.instance().getTracker().sendView("/mobile/Smart_Control_Page/Delete_Smart_Control");
		}

		this.delegate.mProgressDialog.show(getContext(), "", "", true, false, null);

		// The delete request uses the current sid, and its result is handled in requestCompleted.
		GWServer.instance().sceneDelete(this, this.delegate.smartControlObj.sid);
	}

	/**
	 * Flips active between "0" and "1", treating any value other than "0" as running. It then
	 * saves the whole control, so any pending edits go out together with the new state.
	 */
	private void pauseSmartControl() {
		if (this.delegate.smartControlObj.active.equals("0")) {
			this.delegate.smartControlObj.active = "1";
		}
		else {
			this.delegate.smartControlObj.active = "0";
		}

		this.confirmButtonPressed();
	}

	public void show() {
		// Refreshes before becoming visible, so changes made in the other editors or the name
		// dialog appear.
		refresh();
		setVisibility(VISIBLE);
	}

	public void hide() {
		// INVISIBLE rather than GONE, so the view keeps its place in the layout.
		setVisibility(INVISIBLE);
	}

	// This is the confirm adapter used to populate the confirm list view
	public class RowAdapter extends BaseAdapter {
		private Context mContext;
		private int resourceId;

		public RowAdapter(Context context, int _resourceId) {
			mContext = context;
			resourceId = _resourceId;
		}
				
		public int getCount() {
			return rows.size();
		}

		public RowBean getItem(int position) {
			return rows.get(position);
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * A recycled row is reused as it is. A new row wraps the inflated row layout in a fresh
		 * LinearLayout, which is the view returned.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout v;
			if (convertView == null) {									
				v = new LinearLayout(mContext);
				LayoutInflater inflater = (LayoutInflater) 
				mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				inflater.inflate(resourceId, v, true);
			} 
			else {
				v = (LinearLayout) convertView;
			}

			LinearLayout rowLinearLayout = (LinearLayout) v.findViewById(R.id.rowLinearLayout);
			TextView titleTextView = (TextView) v.findViewById(R.id.titleTextView);
			TextView subtitleTextView = (TextView) v.findViewById(R.id.subtitleTextView);
			UrlImageView iconImageView = (UrlImageView) v.findViewById(R.id.iconImageView);

			RowBean item = getItem(position);
			titleTextView.setText(item.name);  
			subtitleTextView.setText(item.desc);
			
			// Store the position in the tag
			rowLinearLayout.setTag(new Integer(position));
			// The outer view handles row clicks and reads this tag to find the tapped row.
			rowLinearLayout.setOnClickListener(SCSummaryEditView.this);

			titleTextView.setTextColor(Color.BLACK);
			subtitleTextView.setTextColor(Color.BLACK);

			// Set the background depending on whether it's the first item, the
			// last item or the inner items.
			if (position == 0) {
				// Rounded corner at top
				Drawable bgDrawable = getResources().getDrawable(R.drawable.roundedtopcellshape);
				rowLinearLayout.setBackgroundDrawable(bgDrawable);
			}
			else if (position == (rows.size() -1)) {
				// Rounded corner at the bottom
				Drawable bgDrawable = getResources().getDrawable(R.drawable.roundedbottomcellshape);
				rowLinearLayout.setBackgroundDrawable(bgDrawable);
			}
			else {
				// Regular cell
				Drawable bgDrawable = getResources().getDrawable(R.drawable.middlecellshape);
				rowLinearLayout.setBackgroundDrawable(bgDrawable);
			}

			if (item.iconId != null) {
				// Initial state
				int resourceId = 0;
				// A non-empty icon path is first looked up among the local drawables by its file
				// name; resourceId stays 0 if that lookup returns 0.
				boolean usePredefinedPNGIcon = (delegate.smartControlObj.icon != null) && !delegate.smartControlObj.icon.equals("");

				if (usePredefinedPNGIcon) {
					// Takes the file name between the last "/" and the last ".", for example
					// "icons/lamp.png" gives "lamp"; an icon with no "." after the "/" keeps the
					// whole last segment.
					int endIndex = delegate.smartControlObj.icon.lastIndexOf(".");
					if (endIndex <= delegate.smartControlObj.icon.lastIndexOf("/")) endIndex = delegate.smartControlObj.icon.length();
					String iconFileName = delegate.smartControlObj.icon.substring(
							(delegate.smartControlObj.icon.lastIndexOf("/") + 1), endIndex);

					resourceId = Utils.getDrawableResourceId(getContext(), iconFileName);
				}

				// A newly chosen icon is found by reading the R.drawable field whose name equals
				// iconname. If the lookup throws, the exception is dropped and the image view is
				// left as it was.
				if (delegate.smartControlObj.newimageflag.equalsIgnoreCase("true")) {
					/* look up the selected icon among the local drawables by name. */
					try {
						Class <R.drawable>drawablesClass = R.drawable.class;
						Field field = drawablesClass.getField(delegate.smartControlObj.iconname);
						int localResourceId = field.getInt(null);
						iconImageView.setImageResource(localResourceId);
					} 
					catch (Exception e) {
					}
				}
				else {
					// Order of choice: local drawable, then the scene's own image from the server
					// when image is the single character "1", then the icon path fetched as
					// serverUrl plus "gwr/" plus the icon, and finally the blank icon.
					if (resourceId != 0 ) {
						// load icon stored locally
						iconImageView.setImageResource(resourceId);
					}
					else if (delegate.smartControlObj.image != null && delegate.smartControlObj.image != "" 
						&& delegate.smartControlObj.image.length() == 1 && Integer.parseInt(delegate.smartControlObj.image) == 1) {
						// load icon from server
						String url = UrlImageView.downloadSceneImageUrl(	GWServer.instance().serverUrl, 
																		   GWServer.instance().token, 
																		   delegate.smartControlObj.sid);

						iconImageView.setImageUrl(url);
					}				
					else if (delegate.smartControlObj.icon != null) {
						// load predefined icon from server
						String url = String.format("%sgwr/%s", GWServer.instance().serverUrl, delegate.smartControlObj.icon);
						iconImageView.setImageUrl(url);
					}
					else {
						// default icon if nothing else works.
						iconImageView.setImageResource(R.drawable.blankicon);
					}
				}				
				iconImageView.setVisibility(VISIBLE);
			}
			else {
				// INVISIBLE keeps the icon's space, so rows with and without icons stay aligned.
				iconImageView.setVisibility(INVISIBLE);
			}

			return v;
		}
	}

	// This method is called when the user needs to update the Smart control name.
	private void showEditNameDialog(String pName) {
		// To show and hide a soft keyboard.
		final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  

		final EditText input = new EditText(getContext());
		String title = this.getResources().getString(R.string.settings_choose_name);
		// An empty name gives the choose-name title, and any other name gives the edit-name title.
		if (pName.equals("")==false) {
			title = this.getResources().getString(R.string.settings_edit_name);
		}

		AlertDialog dialog = new AlertDialog.Builder(getContext()).create();		

		dialog.setTitle(title);
		dialog.setView(input);
		input.setText(pName);

		// Cancel only hides the keyboard; the model stays unchanged.
		dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.new_room_cancel), 
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Hide the keyboard.
				imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
			}
		});

		dialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.new_room_positive_button), 
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Hide the keyboard.
				imm.hideSoftInputFromWindow(input.getWindowToken(), 0);

				// Only the local model changes here. The new name reaches the server on the next
				// save or pause.
				delegate.smartControlObj.name = input.getText().toString();

				refresh();
			}
		});

		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				// Open the keyboard.
				imm.showSoftInput(input, 0);
			}
		});

		dialog.show();
	}

	/**
	 * Both request types cancel the progress dialog. Any result code other than 200 goes to the
	 * delegate's error handler with a title and message for that operation, and 200 sets
	 * SMARTCONTROL_COMPLETE as the result and finishes the activity. Any other request type is
	 * ignored.
	 */
	public void requestCompleted(GWRequest request) {
		if(request instanceof GWSceneCreateEdit) {
			delegate.mProgressDialog.cancel();
			if (request.resultCode != 200) {				
				String alertTitle = getResources().getString(R.string.alert_error_scene_create_edit_title);
				String message = getResources().getString(R.string.alert_error_scene_create_edit_message);				
				delegate.gwServerRequestHasEncounteredError(request.resultCode, alertTitle, message, getContext());	
			}
			else {
				delegate.setResult(Common.SMARTCONTROL_COMPLETE);
				delegate.finish();
			}			
		}
		else if (request instanceof GWSceneDelete) {
			delegate.mProgressDialog.cancel();
			if (request.resultCode != 200) {				
				String alertTitle = getResources().getString(R.string.alert_error_scene_delete_title);
				String message = getResources().getString(R.string.alert_error_scene_delete_message);				
				delegate.gwServerRequestHasEncounteredError(request.resultCode, alertTitle, message, getContext());	
			}
			else {
				delegate.setResult(Common.SMARTCONTROL_COMPLETE);
				delegate.finish();
			}			
		}
	}

	/**
	 * Consumes the five D-pad keys on the confirm list, so they take no action there. Returning
	 * false for every other key leaves those keys to the default handling.
	 */
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean processed = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_DPAD_CENTER:
			processed = true;
			break;
		default:
			processed = false;
			break;
		}
		return processed;
	}
}
