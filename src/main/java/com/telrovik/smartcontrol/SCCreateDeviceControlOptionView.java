/*
 * Presents a hidden panel for setting one room's power and dimming inside the shared smart-control
 * object. Ticking the power box enables an on/off toggle, and ticking the dimming box enables a
 * 0–100 slider whose value is echoed as a percentage. Confirm writes the chosen values into the
 * room at selectedIndex and its devices, asks the device view to refresh, and hides the panel;
 * cancel only resets and hides. setDelegate must run first so smartControlObj is available, and
 * setDeviceDelegate must run before confirm, since both are dereferenced there.
 */
package com.telrovik.smartcontrol;

import android.content.Context;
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
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.telrovik.R;
import com.telrovik.bean.Device;
import com.telrovik.bean.Room;
import com.telrovik.bean.RowBean;
import com.telrovik.bean.SmartControlObject;
import com.telrovik.util.Utils;

import java.util.ArrayList;

public class SCCreateDeviceControlOptionView extends LinearLayout implements View.OnClickListener, View.OnKeyListener {
	private Button cancelBtn;
	private Button confirmBtn;
	private CheckBox cBoxPower;
	private CheckBox cBoxDimming;
	private ToggleButton tgButton;
	private SeekBar seekBar;
	private TextView dimmingValueTxtView;
	private ArrayList<RowBean> rows;
	/**
	 * Index into smartControlObj.rooms of the room that confirm writes to; set by the caller
	 * before the panel is used.
	 */
	private int selectedIndex;
	private SmartControlObject smartControlObj;
	private SCCreateSelectNameIconActivity delegate;
	private SCCreateDeviceView deviceDelegate;
	/**
	 * Chooses the reset state in refresh: true shows the toggle on with the slider at 100, false
	 * shows it off with the slider at 0.
	 */
	public boolean onFlag;
	/**
	 * Room background shapes indexed by a colour id from 0 to 9, as parsed from RowBean.iconId in
	 * the adapter.
	 */
	private Integer[] mroomBgImgIds = {
			R.drawable.room0roundedcellshape ,
			R.drawable.room1roundedcellshape ,
			R.drawable.room2roundedcellshape ,
			R.drawable.room3roundedcellshape ,
			R.drawable.room4roundedcellshape ,
			R.drawable.room5roundedcellshape ,
			R.drawable.room6roundedcellshape ,
			R.drawable.room7roundedcellshape ,
			R.drawable.room8roundedcellshape,
			R.drawable.room9roundedcellshape
	};
	private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,boolean fromTouch) {
				// Runs on every progress change, including those made by refresh's setProgress, so
				// the label always matches the slider and not only after user drags.
				updateText();
		}
	};
	public SCCreateDeviceControlOptionView(Context context) {
		super(context);
		initView();
	}

	public SCCreateDeviceControlOptionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	public void setDeviceDelegate(SCCreateDeviceView del) {
		deviceDelegate = del;
	}
	public void setSelectedIndex(int index) {
		selectedIndex = index;
	}
	public void setDelegate(SCCreateSelectNameIconActivity del) {
		delegate = del;
		if(delegate!= null) {
			smartControlObj=delegate.smartControlObj;
		}
	}
	/**
	 * Wires the buttons and check boxes to this view's onClick, then runs refresh and hide so the
	 * panel starts reset and invisible until show is called.
	 */
	private void initView() {
		Log.d("GreenWave","SCCreateRoomDeviceView::initView");
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.sccreatedevicecontroloption, this, true);

		cancelBtn = (Button)findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(this);
		confirmBtn = (Button)findViewById(R.id.confirmBtn);
		confirmBtn.setOnClickListener(this);

		tgButton = (ToggleButton)findViewById(R.id.tgButton);
		seekBar = (SeekBar)findViewById(R.id.seekBar);
		seekBar.setOnSeekBarChangeListener(seekBarChangeListener);
		cBoxPower = (CheckBox)findViewById(R.id.cBoxPower);
		cBoxPower.setOnClickListener(this);
		cBoxDimming = (CheckBox)findViewById(R.id.cBoxDimming);
		cBoxDimming.setOnClickListener(this);
		dimmingValueTxtView = (TextView)findViewById(R.id.dimmingValueTxtView);
		refresh();
		hide();
	}
	/**
	 * Formats the slider progress as a percentage; for example, progress 42 gives "42%".
	 */
	private void updateText() {
		dimmingValueTxtView.setText(new StringBuilder().append(seekBar.getProgress()).append("%").toString());
	}
	/**
	 * Both branches leave both check boxes unchecked and both controls disabled, so confirm writes
	 * nothing until a box is ticked again; only the toggle state and slider position depend on
	 * onFlag.
	 */
	public void refresh() {
		if (!onFlag) {
			cBoxPower.setChecked(false);
			tgButton.setChecked(false);
			tgButton.setEnabled(false);
			cBoxDimming.setChecked(false);
			seekBar.setProgress(0);
			seekBar.setEnabled(false);

		} else {
			cBoxPower.setChecked(false);
			tgButton.setChecked(true);
			tgButton.setEnabled(false);
			cBoxDimming.setChecked(false);
			seekBar.setProgress(100);
			seekBar.setEnabled(false);
		}
	}
	/**
	 * Never consumes touch events; returns false for every event.
	 */
	public boolean processTouchEvent(MotionEvent event){
		return false;
	}
	public void onClick(View v) {
    	// Every click plays the button sound before dispatching on the clicked view's id.
    	Utils.playButtonClick(getContext());
		int buttonId = v.getId();
		if (buttonId == R.id.cancelBtn) {
			refresh();
			hide();
		} else if (buttonId == R.id.confirmBtn) {
			// The room's power value is written only when the power box is ticked: "1" when the
			// toggle is on, "0" when it is off.
			if(cBoxPower.isChecked()) {
				if(tgButton.isChecked()) {
					smartControlObj.rooms.get(selectedIndex).value="1";
				} else { 
					smartControlObj.rooms.get(selectedIndex).value="0";
				}
			}
			// Dimming writes the slider progress, as a decimal string, to every device of the
			// selected room and not to the room itself; a room with no devices is left unchanged.
			if(cBoxDimming.isChecked()) {
				Room tempRoom = smartControlObj.rooms.get(selectedIndex);
				for(int j = 0 ; j < tempRoom.devices.size();j++){
					Device tempDevice = tempRoom.devices.get(j);
					tempDevice.value=new StringBuilder().append(seekBar.getProgress()).toString();
				}
			}
			// Resets before hiding so the next use starts from the onFlag defaults; the device
			// view's refresh then re-reads the updated values.
			refresh();
			deviceDelegate.refresh();
			hide();
		} else if (buttonId == R.id.cBoxPower) {
			// Each box gates its control: ticking enables it, and unticking disables it without
			// changing its value.
			if(cBoxPower.isChecked()) {
				tgButton.setEnabled(true);
			} else {
				tgButton.setEnabled(false);
			}
		} else if (buttonId == R.id.cBoxDimming) {
			if(cBoxDimming.isChecked()) {
				seekBar.setEnabled(true);
			} else {
				seekBar.setEnabled(false);
			}
		}
	}
	/**
	 * Resets the controls before becoming visible, so edits left unconfirmed from an earlier
	 * opening are discarded.
	 */
	public void show() {
		refresh();
		this.setVisibility(this.VISIBLE);
	}
	public void hide() {
		this.setVisibility(this.INVISIBLE);
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean intercept = false;

		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
		{
			intercept = true;
		}
		break;
		}
		return intercept;
	}

	/**
	 * List adapter over the rows field that inflates a fresh row view on every call and ignores
	 * convertView.
	 */
	public class RowAdapter extends BaseAdapter {
		private Context mContext;
		private int resourceId;

		public RowAdapter(Context context, int id) {
			this.mContext = context;
			this.resourceId = id;
		}
		@Override
		public int getCount() {
			return rows.size();
		}
		@Override
		public RowBean getItem(int position) {
			return rows.get(position);
		}
		@Override
		public long getItemId(int id) {
			// Every item reports id 0.
			return 0;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final LinearLayout rowView = new LinearLayout(mContext);
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			inflater.inflate(this.resourceId, rowView, true);

			LinearLayout rowLinearLayout = (LinearLayout) rowView.findViewById(R.id.rowLinearLayout);
			TextView titleTextView = (TextView) rowView.findViewById(R.id.titleTextView);
			ToggleButton toggle = (ToggleButton)rowView.findViewById(R.id.btnToggle);
			toggle.setOnClickListener(SCCreateDeviceControlOptionView.this);
			toggle.setTag(new Integer(position));
			SeekBar seekBar = (SeekBar)rowView.findViewById(R.id.valueSeekBar);

			RowBean item = getItem(position);

			titleTextView.setText(item.name);
			// A missing or non-numeric value leaves the slider at 0, because the parse failure is
			// swallowed.
			int tempValue = 0;
			try {
				tempValue = Integer.parseInt(item.value);
			} catch(Exception e) {
			}
			seekBar.setProgress(tempValue); 

			// Only "multilevel" rows show the slider; every other type, including null, shows the
			// toggle instead.
			if (item.type != null && item.type.compareTo("multilevel") == 0) {
				seekBar.setVisibility(View.VISIBLE);
				toggle.setVisibility(View.INVISIBLE);
			} else {
				seekBar.setVisibility(View.INVISIBLE);
				toggle.setVisibility(View.VISIBLE);
			}

			// The toggle is checked only for "power" or "binary" rows whose value is exactly "1";
			// every other combination leaves it unchecked.
			if (item.type != null && item.type.compareTo("power") == 0 && item.value != null && item.value.compareTo("1") == 0) {
				toggle.setChecked(true);
			} else if (item.type != null && item.type.compareTo("power") == 0 && item.value != null && item.value.compareTo("0") == 0) {
				toggle.setChecked(false);
			} else if (item.type != null && item.type.compareTo("binary") == 0 && item.value != null && item.value.compareTo("1") == 0) {
				toggle.setChecked(true);
			} else if (item.type != null && item.type.compareTo("binary") == 0 && item.value != null && item.value.compareTo("0") == 0) {
				toggle.setChecked(false);
			} else {
				toggle.setChecked(false);
			}

			// Room rows take a coloured background from iconId, with null meaning colour 0, and
			// get black text only for colour 9 and white otherwise; device rows get the plain
			// middle-cell background and black text.
			if (item.desc.compareTo("room") == 0) {
				int colorid = 0;
				if (item.iconId != null) {
					colorid = Integer.parseInt(item.iconId);
				}
				if(colorid == 9) {
					titleTextView.setTextColor(0xFF000000);
				} else {
					titleTextView.setTextColor(0xFFFFFFFF);
				}
				Drawable bgDrawable = getResources().getDrawable(mroomBgImgIds[colorid].intValue());
				rowLinearLayout.setBackgroundDrawable(bgDrawable);
				rowLinearLayout.setOnClickListener(SCCreateDeviceControlOptionView.this);
			} else if (item.desc.compareTo("device") == 0) {
				titleTextView.setTextColor(0xFF000000);
				Drawable bgDrawable = getResources().getDrawable(R.drawable.middlecellshape);
				rowLinearLayout.setBackgroundDrawable(bgDrawable);
			}
			// The row's position is stored as its tag, matching the tag set on its toggle.
			rowLinearLayout.setTag(new Integer(position));
			return rowView;
		}
	}	
}
