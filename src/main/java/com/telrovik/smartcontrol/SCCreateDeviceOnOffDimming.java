/*
 * A wizard step, built as an Android view, that lists the rooms and devices picked for a smart
 * control. The user can switch each one on or off and set its dim level, and can then save the
 * result as a gateway scene. All state lives in the delegate's smartControlObj, which refresh
 * flattens into two lists. rows holds the row data and listIndex holds position codes, and both
 * share the same order. Taps and seek-bar releases change the model and call refresh again. While
 * live preview is on, each change is also sent to the gateway. Gateway replies come back through
 * requestCompleted, which can flush a command batch, report an error, or finish the activity once
 * the scene is saved.
 */
package com.telrovik.smartcontrol;

import android.annotation.SuppressLint;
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
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telrovik.GOPLib.GWDeviceSendCommand;
import com.telrovik.GOPLib.GWRBatch;
import com.telrovik.GOPLib.GWRequest;
import com.telrovik.GOPLib.GWRoomSendCommand;
import com.telrovik.GOPLib.GWSceneCreateEdit;
import com.telrovik.GOPLib.GWServer;
import com.telrovik.R;
import com.telrovik.bean.Device;
import com.telrovik.bean.Room;
import com.telrovik.bean.RowBean;
import com.telrovik.bean.SmartControlObject;
import com.telrovik.constant.Common;
import com.telrovik.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("DefaultLocale")
public class SCCreateDeviceOnOffDimming extends LinearLayout implements OnClickListener, OnKeyListener, GWRequest.GWRequestEvent {

	/**
	 * Owning activity. It supplies smartControlObj, navigation, the progress dialog and error
	 * reporting. It stays null until setDelegate, yet the back, cancel and save handlers use it
	 * directly.
	 */
	private SCCreateSelectNameIconActivity delegate;

	private Button backBtn;
	private Button cancelBtn;
	private Button saveBtn;
	private ImageButton livePreviewBtn;
	/**
	 * Gathers command dictionaries from batch preprocessing until noOfCmdsBatch of them exist,
	 * then sends them all as one gwrBatch request.
	 */
	private ArrayList<HashMap<String, Object>> gcmdDictionaries;
	private int noOfCmdsBatch;

	/**
	 * rows and listIndex are rebuilt together in refresh, so the same position refers to one row
	 * in both.
	 */
	private ArrayList<RowBean> rows;
	private ArrayList<String> listIndex;
	private ListView roomDeviceListView;

	/**
	 * List position of the power icon tapped last, taken from the icon's tag.
	 */
	private int selectedIndex;
	private SmartControlObject smartControlObj;

	private final String DIM_MAX = "100";
	/**
	 * Compared against the cmdpower strings of rooms and devices to choose the power icon and
	 * whether the seek bar is shown.
	 */
	private final String POWER_OFF = "0";
	private final String POWER_ON = "1";

	public SCCreateDeviceOnOffDimming(Context context) {
		super(context);
		this.initView();
	}

	public SCCreateDeviceOnOffDimming(Context context, AttributeSet attr) {
		super(context, attr);
		this.initView();
	}

	/**
	 * Only copies the model reference and does not rebuild the list. The rows appear on the next
	 * refresh, for example the one inside show().
	 */
	public void setDelegate(SCCreateSelectNameIconActivity del) {
		this.delegate = del;
		if(delegate!=null)
		{
			smartControlObj = delegate.smartControlObj;
		}

	}

	/**
	 * Both constructors call this before any delegate is set, so the refresh below finds
	 * smartControlObj null and clears the list adapter. Live preview starts out selected and
	 * pressed, so changes are sent to the gateway until the user turns it off.
	 */
	private void initView() {

		Log.d("GreenWave", "SCCreateDeviceDimmerView::initView");

		LayoutInflater layoutInflater = LayoutInflater.from(this.getContext());
		layoutInflater.inflate(R.layout.scdeviceonoffdimming, this, true);

		// set buttons

		this.backBtn = (Button) findViewById(R.id.backBtn);
		this.backBtn.setOnClickListener(this);
		this.cancelBtn = (Button) findViewById(R.id.cancelBtn);
		this.cancelBtn.setOnClickListener(this);
		this.saveBtn = (Button) findViewById(R.id.saveBtn);
		this.saveBtn.setOnClickListener(this);
		this.livePreviewBtn = (ImageButton)findViewById(R.id.livePreview);
		this.livePreviewBtn.setOnClickListener(this);
		livePreviewBtn.setSelected(true);
		livePreviewBtn.setPressed(true);
		gcmdDictionaries = new ArrayList<HashMap<String, Object>>();

		// The preview button is only made visible here. Its selected state, which decides whether
		// commands are sent, is set above either way.
		boolean isLighting = getResources().getBoolean(R.bool.isLightingApp);
		if(isLighting)
		{
			livePreviewBtn.setVisibility(View.VISIBLE);
		}

		roomDeviceListView = (ListView) findViewById(R.id.roomDeviceListView);
		roomDeviceListView.setOnKeyListener(this);

		this.refresh();

		this.hide();

	}


	@SuppressLint("UseValueOf")
	public void refresh() {

		this.rows = new ArrayList<RowBean>();
		this.listIndex = new ArrayList<String>();

		if (smartControlObj != null) {
			Room tempRoom = null;
			int i = 0, j = 0;

			//Scan Selected Rooms and those devices inside them
			boolean listFlag[] = new boolean[smartControlObj.rooms.size()]; // true if already inserted room and all the child devices
			for (i = 0; i < smartControlObj.rooms.size(); i++) {
				RowBean row = new RowBean();

				tempRoom = smartControlObj.rooms.get(i);

				row.name = tempRoom.name;
				row.desc = "room";
				row.iconId = tempRoom.colorid;
				row.selected = tempRoom.selected;
				row.cmdpower = tempRoom.cmdpower;
				row.value = tempRoom.value;
				// A room holding any multilevel device gets a different desc, which lets the
				// adapter show a dim bar on that room's row.
				for(j = 0 ;j<tempRoom.devices.size();j++)
				{
					Device tempDevice = tempRoom.devices.get(j);
					if((tempDevice.type.equalsIgnoreCase("multilevel")))
					{
						row.desc = "room_with_mulitlevel_device";
					}
				}
				// A selected room is listed as a single row, and its devices are hidden below. The
				// check is an exact, case-sensitive match on "yes".
				if (row.selected.compareTo("yes") == 0) {
					this.listIndex.add((((i + 1) * 100)+""));
					row.tag = (((i + 1) * 100));
					this.rows.add(row);
					listFlag[i] = true;
				}
				else {
					listFlag[i] = false; // Mark as not inserted or not having devices
				}


				boolean roomAddedFlag = false;

				//Scan Devices inside a selected Room
				for (j = 0; j < tempRoom.devices.size(); j++) {

					Device tempDevice = tempRoom.devices.get(j);
					RowBean row1 = new RowBean();
					row1.name = tempDevice.name;
					row1.desc = "device_enabled";
					row1.selected = tempDevice.selected;
					// Devices inside a selected room are marked hidden and not selected, so the
					// check below never adds them as rows.
					if(tempRoom.selected.equalsIgnoreCase("yes"))
					{
						row1.desc = "device_hidden";
						row1.selected = "false";
					}
					row1.value = tempDevice.value;
					row1.type = tempDevice.type;
					row1.cmdpower = tempDevice.cmdpower;
					// Only the row shows 0 for a device that is not multilevel. The Device object
					// keeps its value.
					if (!row1.type.equalsIgnoreCase("multilevel")) {
						row1.value = "0";
					}

					if (row1.selected.compareTo("yes") == 0) {

						// The room is not selected but one of its devices is. A header row is
						// inserted once, before that room's first selected device, so every device
						// row follows its room.
						if (listFlag[i] == false) {

							RowBean tempRow = new RowBean();

							tempRow.name = tempRoom.name;
							tempRow.desc = "room";
							tempRow.iconId = tempRoom.colorid;
							tempRow.selected = tempRoom.selected;
							tempRow.cmdpower = tempRoom.cmdpower;
							tempRow.value = tempRoom.value;
							tempRow.type = "power";

							if(roomAddedFlag == false)
							{
								this.listIndex.add((((i + 1) * 100)+""));
								row1.tag = (((i + 1) * 100));
								roomAddedFlag = true;
								this.rows.add(tempRow);
							}
							listFlag[i] = true; // The Room is now inserted
						}
						this.listIndex.add((((i + 1) * 100 + (j + 1))+""));
						row1.tag = (((i + 1) * 100 + (j + 1)));
						this.rows.add(row1);
					}
				}
			}

			// The adapter reads the rows field each time it is asked, so telling it the data
			// changed is enough after rows is replaced.
			if (roomDeviceListView.getAdapter() == null) {
				roomDeviceListView.setAdapter(new RowAdapter(getContext(),
						R.layout.scdeviceonoffdimmingrow));
			} else {
				((RowAdapter) roomDeviceListView.getAdapter()).refreshAdapter();
			}
		}
		else
		{
			this.roomDeviceListView.setAdapter(null);
		}

	}

	public boolean processTouchEvent(MotionEvent event) {
		return false;

	}

	@Override
	public void onClick(View sender) {
		Utils.playButtonClick(this.getContext());
		int id = sender.getId();

		if (id == R.id.rowLinearLayout) {
			return;
		}

		if (id == R.id.backBtn) {

			delegate.showPreviousView();

		} else if (id == R.id.cancelBtn) {

			// activity cancel
			delegate.setResult(Common.SMARTCONTROL_COMPLETE);
			delegate.finish();

		} else if (id == R.id.saveBtn) {

			// "Yes" sits on the negative button and "no" on the positive one. "Yes" moves on to
			// the schedule view after 100 ms as a schedulecustom. "No" saves straight away as a
			// manualcustom.
			AlertDialog alertDialog = new AlertDialog.Builder(this.getContext()).create();
			alertDialog.setTitle(getResources().getString(R.string.smartcontrol_make_schedule_title));
			alertDialog.setMessage(getResources().getString(R.string.smartcontrol_make_schedule_message));
			alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.alert_yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Handler mHandler = new Handler();
					mHandler.postDelayed(new Runnable() {						
						@Override
						public void run() {
							delegate.smartControlObj.type="schedulecustom";
							delegate.showView(SCCreateDeviceOnOffDimming.this, delegate.setScheduleView);
						}
					}, 100);

				}});
			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.alert_no),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Save as a manual smart control without a schedule
					dialog.dismiss();
					delegate.smartControlObj.type="manualcustom";
					saveSmartControl();
				}
			});

			alertDialog.show();

		} else if (id == R.id.powerOnOffImageview) {

			// The icon's tag is its list position, and listIndex turns it into a code. For code
			// 203 that gives room 1 and device 2. For code 200 the device part is -1, which means
			// the room header.
			selectedIndex = (Integer) sender.getTag();
			int temp = Integer.parseInt(listIndex.get(selectedIndex));
			int selectedRoomIndex = temp / 100 - 1;
			int selectedDeviceIndex = temp % 100 - 1;

			if (selectedDeviceIndex == -1)
			{


				// Switching a room flips its power ("0" becomes "1", anything else becomes "0")
				// and pushes the same power to every device in it. Devices that are not multilevel
				// get value "0", and the others take the room's value.
				String roomPower = smartControlObj.rooms
						.get(selectedRoomIndex).cmdpower;
				String roomValue = smartControlObj.rooms
						.get(selectedRoomIndex).value;

				smartControlObj.rooms.get(selectedRoomIndex).cmdpower = (roomPower
						.equals("0") ? "1" : "0");
				smartControlObj.rooms.get(selectedRoomIndex).value =  roomValue;

				for (int j = 0; j < smartControlObj.rooms
						.get(selectedRoomIndex).devices.size(); j++) {
					smartControlObj.rooms.get(selectedRoomIndex).devices
					.get(j).cmdpower = (roomPower
							.equals("0") ? "1" : "0");
					smartControlObj.rooms.get(selectedRoomIndex).devices
					.get(j).value = roomValue;
					if (!smartControlObj.rooms
							.get(selectedRoomIndex).devices
							.get(j).type
							.equalsIgnoreCase("multilevel")) {
						smartControlObj.rooms
						.get(selectedRoomIndex).devices
						.get(j).value = "0";

					}
				}
				// With preview on, the room gets the new power value at once, with the batch flag
				// false.
				if(this.livePreviewBtn.isSelected()) {
					GWServer.instance().roomSendCommand(this,smartControlObj.rooms
							.get(selectedRoomIndex).rid, null,(roomPower
									.equals("0") ? "1" : "0"), false);
				}
			}
			else if (selectedDeviceIndex >= 0)
			{
				// Only the tapped device changes. Its value is written back as it was, and only
				// cmdpower flips.
				Device device = smartControlObj.rooms
						.get(selectedRoomIndex).devices
						.get(selectedDeviceIndex);
				String devicePower = device.cmdpower;
				String deviceValue = device.value;


				device.cmdpower = (devicePower.equals("0") ? "1" : "0");
				device.value = deviceValue;

				if(this.livePreviewBtn.isSelected()) {
					GWServer.instance().deviceSendCommand(this, device.did,null, (devicePower.equals("0") ? "1" : "0"));
				}
			}
			// Rebuilds the rows so the icon and dim bar match the new power state.
			refresh();

		} else if (id == R.id.livePreview) {
			// Turning preview back on resends the power and level of every listed row, so the
			// gateway matches the model again.
			if(this.livePreviewBtn.isSelected() && this.livePreviewBtn.isPressed())
			{
				this.livePreviewBtn.setSelected(false);
				this.livePreviewBtn.setPressed(false);
			}
			else
			{
				this.livePreviewBtn.setSelected(true);
				this.livePreviewBtn.setPressed(true);
				this.resetValues(false);

			}
		}

	}

	/**
	 * refresh must run first, because resetValues walks listIndex and the model rows it points to.
	 */
	public void show() {
		Log.d("SCCreateDeviceDimmerView", "Showing");

		refresh();
		this.setVisibility(View.VISIBLE);
		this.resetValues(true);
	}
	/**
	 * For each listed room or device, sends its stored power and then its level as
	 * batch-preprocessed commands, but only while live preview is selected. A room header counts
	 * only if the room itself is selected. Headers added just for their devices send nothing.
	 */
	private void resetValues(boolean isMax)
	{
		for (int i = 0; i < listIndex.size(); i++) {
			int temp = Integer.parseInt(listIndex.get(i));
			int selectedRoomIndex = temp / 100 - 1;
			int selectedDeviceIndex = temp % 100 - 1;
			if (selectedDeviceIndex == -1) {
				Room room = smartControlObj.rooms.get(selectedRoomIndex);
				if(room.selected.equals("yes"))
				{
					for(int j = 0 ; j<room.devices.size();j++)
					{
						room.devices.get(j).type.equalsIgnoreCase("multilevel");
					}

					if(this.livePreviewBtn.isSelected()) {
						// Set to 2 so that preprocessForBatchComplete flushes each power-and-level
						// pair as one batch.
						noOfCmdsBatch = 2;					
						GWServer.instance().roomSendCommand(this,
								smartControlObj.rooms.get(selectedRoomIndex).rid,
								null, room.cmdpower,true);

						GWServer.instance().roomSendCommand(this,
								smartControlObj.rooms.get(selectedRoomIndex).rid,
								"level", room.value,true);
					}
				}
			} else if (selectedDeviceIndex >= 0) {
				Device device = smartControlObj.rooms.get(selectedRoomIndex).devices
						.get(selectedDeviceIndex);
				String devicePower = device.cmdpower;

				if(this.livePreviewBtn.isSelected()) {
					noOfCmdsBatch = 2;
					GWServer.instance().deviceSendCommand(this, device.did ,null, devicePower,true);
					GWServer.instance().deviceSendCommand(this, device.did,"level", device.value,true);
				}

			}
		}
		refresh();
	}
	public void hide() {
		this.setVisibility(View.INVISIBLE);
	}

	// ////////////////////////////////////////////////////// //
	// Start of Keyboard Event Handling Section
	// ////////////////////////////////////////////////////// //

	// -----------------------------------------------------------------------
	// OnKeyListener Implementation
	// -----------------------------------------------------------------------

	public boolean onKey(View view, int keyCode, KeyEvent event) {

		// Consumes D-pad keys so the list cannot be moved or activated with them. All other keys
		// are left to default handling.
		switch (keyCode) {

		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_DPAD_CENTER:

			return true;
		}

		return false;
	}

	// ////////////////////////////////////////////////////// //
	// End of Keyboard Event Handling Section
	// ////////////////////////////////////////////////////// //

	// ////////////////////////////////////////////////////// //
	// List Adapter
	// ////////////////////////////////////////////////////// //

	public class RowAdapter extends BaseAdapter implements SeekBar.OnSeekBarChangeListener {

		/**
		 * Builds each row from rows and listIndex in the outer view, so it always shows what the
		 * last refresh produced.
		 */
		private Context mContext;
		private int resourceId;


		private LayoutInflater inflater;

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

		/**
		 * Each item returns 0 here. Rows are mapped back to the model through view tags and
		 * listIndex, not through item ids.
		 */
		public long getItemId(int position) {
			return 0;
		}

		public void refreshAdapter() {
			notifyDataSetChanged();
		}

		/**
		 * Recycled row views may still carry hidden or invisible states from an earlier row. Every
		 * control is therefore reset to visible and enabled before the row type decides what to
		 * hide.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout rowView;
			if (convertView == null) {

				rowView = new LinearLayout(mContext);
				inflater.inflate(resourceId, rowView, true);

			} else {
				rowView = (LinearLayout) convertView;
			}

			LinearLayout rowLinearLayout = (LinearLayout) rowView
					.findViewById(R.id.rowLinearLayout);
			TextView titleTextView = (TextView) rowView
					.findViewById(R.id.titleTextView);
			SeekBar valueSeekBar = (SeekBar) rowView.findViewById(R.id.valueSeekBar);
			ImageView onOffImageView = (ImageView) rowView.findViewById(R.id.powerOnOffImageview);

			valueSeekBar.setMax(100);
			valueSeekBar.setTag(Integer.valueOf(position));
			valueSeekBar.setOnSeekBarChangeListener(this);
			valueSeekBar.setEnabled(true);
			valueSeekBar.setVisibility(View.VISIBLE);

			onOffImageView.setOnClickListener(SCCreateDeviceOnOffDimming.this);
			onOffImageView.setTag(Integer.valueOf(position));
			onOffImageView.setVisibility(View.VISIBLE);
			onOffImageView.setEnabled(true);

			RowBean item = getItem(position);

			titleTextView.setText(item.name);
			// Room rows use the room's color entry as their background. Color ids 9 and 4 get
			// black text and all others white. A null iconId falls back to entry 0.
			if (item.desc.equalsIgnoreCase("room") || item.desc.equalsIgnoreCase("room_with_mulitlevel_device")) {

				int colorid = 0;
				if (item.iconId != null) {
					colorid = Integer.parseInt(item.iconId);
				}

				if (colorid == 9 || colorid == 4) {
					titleTextView.setTextColor(Color.BLACK);

				} else {
					titleTextView.setTextColor(Color.WHITE);
				}
				Drawable bgDrawable = getResources().getDrawable(
						Common.ROOM_SHAPE_COLOR_ARRAY[colorid]);
				rowLinearLayout.setBackgroundDrawable(bgDrawable);

				// An unselected room here is a header added for its devices, so it shows neither
				// controls nor a dim bar.
				if (!item.selected.equalsIgnoreCase("yes")) {
					valueSeekBar.setVisibility(View.INVISIBLE);
					onOffImageView.setVisibility(View.INVISIBLE);

				} 
				else {

					// A selected room shows a dim bar only when powered on and holding a
					// multilevel device. The bar starts at 100 and then takes the room value if
					// one is set.
					if(item.selected.equalsIgnoreCase("yes") && item.cmdpower.equalsIgnoreCase("0"))
					{
						valueSeekBar.setVisibility(View.INVISIBLE);
					}
					else if(item.desc.equalsIgnoreCase("room"))
					{
						valueSeekBar.setVisibility(View.INVISIBLE);
					}
					else
					{
						valueSeekBar.setProgress(100);

						if (item.value != null
								&& !item.value.equals("")) {
							valueSeekBar.setProgress(Integer
									.parseInt(item.value));
						}
					}


				}

				// A null or "0" power shows the off icon and "1" the on icon. Any other value
				// keeps whatever image the recycled view had.
				if (item.cmdpower != null) {
					if (item.cmdpower.equals(POWER_OFF)) {
						onOffImageView
						.setImageResource(R.drawable.bgpoweroff);

					} else if (item.cmdpower.equals(POWER_ON)) {
						onOffImageView
						.setImageResource(R.drawable.bgpoweron);
					}
				} else {

					onOffImageView
					.setImageResource(R.drawable.bgpoweroff);
				}

			} 
			else {

				// Device rows show a dim bar only when powered on and multilevel. Every other
				// power or type hides it.
				if (item.desc.equalsIgnoreCase("device")
						|| (item.desc.equalsIgnoreCase("device_enabled"))
						|| (item.desc.equalsIgnoreCase("device_disabled")))

				{

					if (item.desc.equalsIgnoreCase("device_disabled")) {
						valueSeekBar.setVisibility(View.INVISIBLE);
						onOffImageView.setVisibility(View.INVISIBLE);


					} else {
						//Power Command
						if (item.cmdpower.equals(POWER_OFF)) {
							valueSeekBar.setVisibility(View.INVISIBLE);

						} else if (item.cmdpower.equals(POWER_ON)
								&& item.type
								.equalsIgnoreCase("multilevel")) {
							valueSeekBar.setProgress(100);

							if (item.value != null
									&& !item.value.equals("")) {
								valueSeekBar.setProgress(Integer
										.parseInt(item.value));
							}

						}

						else if (item.cmdpower.equals(POWER_ON)
								&& !item.type
								.equalsIgnoreCase("multilevel")) {

							valueSeekBar.setVisibility(View.INVISIBLE);
						}

						else if (item.cmdpower.equals(POWER_ON)) {
							valueSeekBar.setVisibility(View.INVISIBLE);


						}

						else {
							valueSeekBar.setVisibility(View.INVISIBLE);
						}

					}	
					if (item.cmdpower != null) {
						if (item.cmdpower.equals(POWER_OFF)) {
							onOffImageView
							.setImageResource(R.drawable.bgpoweroff);

						} else if (item.cmdpower.equals(POWER_ON)) {
							onOffImageView
							.setImageResource(R.drawable.bgpoweron);
						}
					} else {

						onOffImageView
						.setImageResource(R.drawable.bgpoweroff);
					}


					titleTextView.setTextColor(Color.BLACK);
					Drawable bgDrawable = getResources().getDrawable(
							R.drawable.middlecellshape);
					rowLinearLayout.setBackgroundDrawable(bgDrawable);


				}

			}

			// Re-tags with the position so click and seek handlers can find this row's code in
			// listIndex.
			onOffImageView.setTag(Integer.valueOf(position));
			rowLinearLayout.setTag(Integer.valueOf(position));

			return rowView;

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		/**
		 * The model changes only when the thumb is released, not on every progress step.
		 */
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

			Integer selectedIndex = (Integer) seekBar.getTag();

			int temp = Integer.parseInt(listIndex
					.get(selectedIndex.intValue()));

			int selectedRoomIndex = temp / 100 - 1;
			int selectedDeviceIndex = temp % 100 - 1;

			if (selectedDeviceIndex < 0) {

				// Dimming a room sets the room and its multilevel devices to the new level and
				// sets its other devices to "0". With preview on, one room level command is sent
				// without batching.
				smartControlObj.rooms.get(selectedRoomIndex).value = String
						.valueOf(seekBar.getProgress());
				for (Device aDevice : smartControlObj.rooms
						.get(selectedRoomIndex).devices) {

					if (aDevice.type.equalsIgnoreCase("multilevel")) {

						aDevice.value = String.valueOf(seekBar.getProgress());
					}

					else {
						aDevice.value = String.valueOf(0);
					}
				}

				if(livePreviewBtn.isSelected()) {
					GWServer.instance().roomSendCommand(
							SCCreateDeviceOnOffDimming.this,
							smartControlObj.rooms.get(selectedRoomIndex).rid,
							"level", String.valueOf(seekBar.getProgress()),false);
				}

			} else if (selectedRoomIndex >= 0 && selectedDeviceIndex >= 0) {

				// Dimming a device changes only that device's value. With preview on, it is sent
				// through the four-argument deviceSendCommand.
				Device device = smartControlObj.rooms.get(selectedRoomIndex).devices
						.get(selectedDeviceIndex);
				device.value = String.valueOf(seekBar.getProgress());

				if(livePreviewBtn.isSelected()) {
					GWServer.instance().deviceSendCommand(
							SCCreateDeviceOnOffDimming.this, device.did,
							"level", device.value);	
				}
			}

			refresh();

		}

	}

	@Override
	public void requestCompleted(GWRequest request) {
		if (request.preprocessForBatch) {

			this.preprocessForBatchComplete(request);
			request.preprocessForBatch = false;
		} else if (request instanceof GWRBatch) {
			this.batchComplete(request);
		} else if (request instanceof GWDeviceSendCommand
				|| (request instanceof GWRoomSendCommand)) {

			if (request.resultCode != 200) {
				if (request.resultCode == 401) {
					this.delegate.gwServerRequestHasEncounteredError(request.resultCode,null, null, this.getContext());
				}
			}
		}
		else if (request instanceof GWSceneCreateEdit) {
			this.delegate.mProgressDialog.cancel();
			if (request.resultCode != 200) {

				String alertTitle = this.getResources().getString(
						R.string.alert_error_scene_create_edit_title);
				String message = this.getResources().getString(
						R.string.alert_error_scene_create_edit_message);
				this.delegate.gwServerRequestHasEncounteredError(request.resultCode,alertTitle, message, this.getContext());

			} else {

				this.delegate.setResult(Common.SMARTCONTROL_COMPLETE);
				this.delegate.finish();
			}
		}
	}

	/**
	 * Flushes once the count equals noOfCmdsBatch. With the value 2 from resetValues, every second
	 * dictionary sends a batch of two, and then the count and the list start over.
	 */
	public void preprocessForBatchComplete(GWRequest request) {
		this.gcmdDictionaries.add(request.gcmdDictionary);
		if (this.gcmdDictionaries.size() == this.noOfCmdsBatch) {
			this.noOfCmdsBatch = 0;
			GWServer.instance().gwrBatch(this, this.gcmdDictionaries);
			this.gcmdDictionaries.clear();
		}

	}

	public void batchComplete(GWRequest request) {

	}
	/**
	 * Turns the model into the XML device list for sceneCreateEdit. A selected room becomes one
	 * entry of type R with its rid, or of type C with its colorid when acceptRoomColorId is set.
	 * In rooms that are not selected, each selected device becomes its own entry of type D.
	 */
	private void saveSmartControl() {
		StringBuilder deviceString=new StringBuilder(String.format(""));

		for (int i=0; i<delegate.smartControlObj.rooms.size(); i++) {
			ArrayList<Device> devices=delegate.smartControlObj.rooms.get(i).devices;
			String roomSelected=delegate.smartControlObj.rooms.get(i).selected;
			String roomCmdPower=delegate.smartControlObj.rooms.get(i).cmdpower;
			String roomValue=delegate.smartControlObj.rooms.get(i).value;

			if ( roomSelected!=null && (roomSelected.compareTo("yes")==0)) {

				// Any value text containing "null" is sent as "0", and a null power counts as off.
				if(roomValue!=null)
				{
					if(roomValue.contains("null"))
					{
						roomValue ="0";
					}

				}
				String room_type="R";
				String room_id=delegate.smartControlObj.rooms.get(i).rid;

				if(delegate.acceptRoomColorId)
				{
					room_type="C";
					room_id=delegate.smartControlObj.rooms.get(i).colorid;

				}

				if (roomCmdPower == null) {
					roomCmdPower = "0";
				}
				// Only a powered entry carries a level command. For example, a room with rid 5,
				// power "1" and value "60" gives a power cmd of 1 followed by a level cmd of 60.
				if(!(roomCmdPower.equalsIgnoreCase("0")))
				{
					deviceString.append(String.format("<device><id>%s</id><type>%s</type><cmd><type>power</type><value>%s</value></cmd><cmd><type>level</type><value>%s</value></cmd></device>",room_id,room_type, roomCmdPower,roomValue));
				}

				else
				{
					deviceString.append(String.format("<device><id>%s</id><type>%s</type><cmd><type>power</type><value>%s</value></cmd></device>",room_id,room_type, roomCmdPower));
				}	


			}
			else {

				for (int j=0; j<devices.size(); j++) {

					String selected=devices.get(j).selected;
					if (selected!=null && (selected.compareTo("yes")==0)) {

						Device d = devices.get(j);

						if(d.value!=null)
						{
							if(d.value.contains("null"))
							{
								d.value ="0";
							}

						}

						// Unlike the room branch, the device default is written back into the
						// Device object.
						if (d.cmdpower == null) {
							d.cmdpower = "0";
						}
						if(!(d.cmdpower.equalsIgnoreCase("0")))
						{
							deviceString.append(String.format("<device><id>%s</id><type>D</type><cmd><type>power</type><value>%s</value></cmd><cmd><type>level</type><value>%s</value></cmd></device>",d.did, d.cmdpower,d.value));
						}	

						else
						{
							deviceString.append(String.format("<device><id>%s</id><type>D</type><cmd><type>power</type><value>%s</value></cmd></device>",d.did, d.cmdpower));


						}
					}
				}
			}
		}

		// An icon file name is sent only when a new image was chosen, and is empty otherwise.
		String iconname="";
		if (delegate.smartControlObj.newimageflag.equalsIgnoreCase("true")) {
			iconname=delegate.smartControlObj.iconname+".png";
		}

		delegate.smartControlObj.type="manualcustom";
		// The dialog stays up until requestCompleted receives the GWSceneCreateEdit reply.
		delegate.mProgressDialog.show(this.getContext(), "", "", true, false, null);        	

		GWServer.instance().sceneCreateEdit(this,
				delegate.smartControlObj.sid,
				delegate.smartControlObj.active, delegate.smartControlObj.name,
				delegate.smartControlObj.type, delegate.smartControlObj.every,
				delegate.smartControlObj.starttime,
				delegate.smartControlObj.stoptime, "1",
				delegate.smartControlObj.masterid, iconname, deviceString.toString());	

	}
}
