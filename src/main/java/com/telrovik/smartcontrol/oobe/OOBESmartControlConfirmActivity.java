/*
 * Shows a summary of the away or night smart control being set up during first-run setup, and lets
 * the user confirm it or back out. onCreate binds the buttons and list and reads the setup code
 * from the intent. refresh then takes the shared object held in a static field of
 * OOBESmartControlService and turns it into label/value rows. The inner RowAdapter draws those
 * rows straight from the activity's rows field. Confirm stores the object back in its static field
 * and finishes with RESULT_OK, while back or cancel finish with RESULT_CANCELED.
 */
package com.telrovik.smartcontrol.oobe;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.telrovik.BaseActivity;
import com.telrovik.GOPLib.GWServer;
import com.telrovik.R;
import com.telrovik.bean.RowBean;
import com.telrovik.bean.SmartControlObject;
import com.telrovik.util.Utils;
import com.telrovik.view.UrlImageView;

import java.util.ArrayList;

public class OOBESmartControlConfirmActivity extends BaseActivity  implements View.OnClickListener, View.OnKeyListener{
	private SmartControlObject smartControlObj;
	private Button backBtn;
	private Button cancelBtn;
	private Button confirmBtn;
	private ListView confirmListView;
	private ArrayList<RowBean> rows;

	private ArrayList<String> listIndex;
	private int selectedIndex;
    /**
     * Setup code from the intent: 65280 selects the away object, 65281 the night object, and the
     * default 0 also shows the night object.
     */
    private int scType = 0;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sccreateconfirm);

		this.backBtn = (Button)findViewById(R.id.backBtn);
		this.backBtn.setOnClickListener(this);
		this.cancelBtn = (Button)findViewById(R.id.cancelBtn);
		this.cancelBtn.setOnClickListener(this);
		this.confirmBtn = (Button)findViewById(R.id.confirmBtn);
		this.confirmBtn.setOnClickListener(this);
		this.confirmListView = (ListView)findViewById(R.id.confirmListView);
		this.confirmListView.setOnKeyListener(this);
		// If the extra is missing, scType stays 0 and refresh shows the night object.
		this.scType = getIntent().getIntExtra("REQUEST_SMART_CONTROL_AWAY_SETUP", 0);
		
		this.refresh();
	}

	public void refresh() {
		String tempStr;
		String startTimeTemp;
        int i, j;

		// 65280: away setup, otherwise night setup
		if(scType == 65280)
            smartControlObj = OOBESmartControlService.smartControlObjAway;
        else
            smartControlObj = OOBESmartControlService.smartControlObjNight;
		
		// A null sid counts as 0, and a sid above 3 relabels the button Delete. Either way the
		// button stays visible. A non-numeric sid throws NumberFormatException here.
		if(Integer.parseInt(smartControlObj.sid == null ? "0" : smartControlObj.sid) > 3){
			cancelBtn.setText(R.string.button_delete);
			cancelBtn.setVisibility(View.VISIBLE);
		}
		else{
			cancelBtn.setText(R.string.button_cancel);
			cancelBtn.setVisibility(View.VISIBLE);
		}

		// The old adapter reads the rows field directly, so it is detached before that field is
		// replaced and rebuilt.
		confirmListView.setAdapter(null);
		
		rows = new ArrayList<RowBean>();

		// Name
		RowBean row = new RowBean();
		row.name = this.getResources().getString(R.string.settings_name);
		row.desc = "";
		if(this.smartControlObj.name != null)
			row.desc = this.smartControlObj.name;
		row.iconId = null;
		rows.add(row);
		
		// Icon
		row = new RowBean();
		row.name = this.getResources().getString(R.string.settings_icon);
		row.desc = "";
		// getView only checks iconId for null, so any non-null value marks this as the row that
		// shows the control's image.
		row.iconId = "icon";
		rows.add(row);
		
		
		// Time rows appear only for schedule types: scheduleType 0 lists start and stop times, 1
		// only start times, 2 only stop times.
		if(smartControlObj.type != null && (smartControlObj.type.compareTo("schedule") == 0 || smartControlObj.type.compareTo("schedulecustom") == 0)) {
			if(smartControlObj.scheduleType == 0)
			{
				tempStr = "";
				if(smartControlObj.startTimeArray != null) {
					for(i = 0; i < smartControlObj.startTimeArray.size(); i++) {
						startTimeTemp = smartControlObj.startTimeArray.get(i);
						if(startTimeTemp != null && startTimeTemp.length() > 0) {
							// Entries of "sunset"/"sunsetc" or "sunrise"/"sunrisec" become
							// localized labels, and other entries are shown as stored.
							if(startTimeTemp.compareTo("sunsetc") == 0 || startTimeTemp.compareTo("sunset") == 0)
								startTimeTemp = this.getResources().getString(R.string.smart_control_type_sunset);
							else if(startTimeTemp.compareTo("sunrisec") == 0 || startTimeTemp.compareTo("sunrise") == 0)
								startTimeTemp = this.getResources().getString(R.string.smart_control_type_sunrise);
						}
						// Entries are comma-joined with no trailing comma, e.g. ["sunset",
						// "22:00"] gives "<sunset label>,22:00".
						if(i < smartControlObj.startTimeArray.size() - 1)
							tempStr += startTimeTemp + ",";
						else
							tempStr += startTimeTemp;
					}//for
				}//if
				// A null or empty array leaves tempStr empty, so no row is added.
				if(tempStr != null && tempStr.length() > 0) {
					row = new RowBean();
					row.iconId = null;
					row.name = this.getResources().getString(R.string.settings_time_on);
					row.desc = "";
					row.desc = tempStr;
					rows.add(row);
				}

				tempStr = "";
				if(smartControlObj.stopTimeArray != null) {
					for(i = 0; i < smartControlObj.stopTimeArray.size();i++) {
						startTimeTemp = smartControlObj.stopTimeArray.get(i);
						if(startTimeTemp != null && startTimeTemp.length() > 0) {
							if(startTimeTemp.compareTo("sunsetc") == 0 || startTimeTemp.compareTo("sunset") == 0)
								startTimeTemp = this.getResources().getString(R.string.smart_control_type_sunset);
							else if(startTimeTemp.compareTo("sunrisec") == 0 || startTimeTemp.compareTo("sunrise") == 0)
								startTimeTemp = this.getResources().getString(R.string.smart_control_type_sunrise);
						}
						if( i< smartControlObj.stopTimeArray.size() -1)
							tempStr += startTimeTemp + ",";
						else
							tempStr += startTimeTemp;
					}//for
				}//if

				if(tempStr != null && tempStr.length() > 0 ) {
					row = new RowBean();
					row.iconId = null;
					row.name = this.getResources().getString(R.string.settings_time_off);
					row.desc = "";
					row.desc = tempStr;
					rows.add(row);
				}
			}//schedule
			else if(smartControlObj.scheduleType == 1) {
				// This clears stoptime on the shared static object itself, so the change remains
				// even if the user then cancels.
				smartControlObj.stoptime = null;

				tempStr = "";
				if(smartControlObj.startTimeArray != null) {
					for(i = 0; i < smartControlObj.startTimeArray.size(); i++) {
						// Unlike scheduleType 0, these entries are joined raw, without
						// sunset/sunrise translation.
						if(i < smartControlObj.startTimeArray.size() - 1)
							tempStr += smartControlObj.startTimeArray.get(i) + ",";
						else
							tempStr += smartControlObj.startTimeArray.get(i);
					}//for
				}//if

				if(tempStr != null && tempStr.length() > 0) {
					row = new RowBean();
					row.iconId = null;
					row.name = this.getResources().getString(R.string.settings_time_on);
					row.desc = "";
					row.desc = tempStr;
					rows.add(row);
				}
			}//schedule
			else if(smartControlObj.scheduleType == 2) {
				// This clears starttime on the shared static object, mirroring the start-only case
				// above.
				smartControlObj.starttime = null;

				tempStr = "";
				if(smartControlObj.stopTimeArray != null) {
					for(i = 0; i < smartControlObj.stopTimeArray.size(); i++) {
						if(i < smartControlObj.stopTimeArray.size() -1 )
							tempStr += smartControlObj.stopTimeArray.get(i) + ",";
						else
							tempStr += smartControlObj.stopTimeArray.get(i);
					}//for
				}//if
				if(tempStr != null && tempStr.length() > 0 ) {
					row = new RowBean();
					row.iconId = null;
					row.name = this.getResources().getString(R.string.settings_time_off);
					row.desc = "";
					row.desc = tempStr;
					rows.add(row);
				}
			}//schedule
		}//for schedule

		// Type
		row = new RowBean();
		row.name = this.getResources().getString(R.string.settings_type);
		row.desc = "";
		// A null or unrecognized type leaves the description empty, and both custom types share
		// the custom-scene label.
		if(smartControlObj.type != null) {
			if(smartControlObj.type.compareTo("schedule") == 0){
				row.desc = this.getResources().getString(R.string.smart_control_type_schedule);
			}
			else if(smartControlObj.type.compareTo("master") == 0) {
				row.desc = this.getResources().getString(R.string.smart_control_type_master);
			}
			else if(smartControlObj.type.compareTo("manual") == 0) {
				row.desc = this.getResources().getString(R.string.smart_control_select_type_lighting_title);
			}
			else if(smartControlObj.type.compareTo("schedulecustom") == 0 || smartControlObj.type.compareTo("manualcustom") == 0) {
				row.desc = this.getResources().getString(R.string.smart_control_type_customscene);
			}
		}
		row.iconId = null;
		rows.add(row);
		
		// Device
		int tempRoomCount = 0;
		int tempDeviceCount = 0;
		row = new RowBean();
		row.name = getResources().getString(R.string.settings_devices);
		tempStr = "";
		// A selected room counts as one room and its devices are not counted. Devices are counted
		// only inside unselected rooms. For example, room A selected plus room B unselected with 2
		// devices selected gives 1 room and 2 devices. rooms, devices and every selected value
		// must be non-null.
		for(i=0; i<smartControlObj.rooms.size();i++) {
			if(smartControlObj.rooms.get(i).selected.compareTo("yes") == 0) {
				tempRoomCount ++;
			}
			else {
				for(j=0; j<smartControlObj.rooms.get(i).devices.size(); j++) {
					if(smartControlObj.rooms.get(i).devices.get(j).selected.compareTo("yes") == 0)
						tempDeviceCount++;
				}
			}
		}//for
		if(tempRoomCount > 0)
			tempStr = tempRoomCount + " " + getResources().getString(R.string.smart_control_room_s);
		if(tempDeviceCount > 0)
			tempStr += tempDeviceCount + " " + getResources().getString(R.string.smart_control_device_s);
		
		row.desc = tempStr;
		row.iconId = null;
		rows.add(row);
		

		if(smartControlObj.type != null && (smartControlObj.type.compareTo("schedule") == 0 || smartControlObj.type.compareTo("schedulecustom") == 0)) {
			// Occurs (Every)
			row = new RowBean();
			row.name = getResources().getString(R.string.settings_occurs);
			String everyTemp = smartControlObj.every;
			// Each digit 0–6 in every becomes a day abbreviation (1 Monday … 6 Saturday, 0
			// Sunday), e.g. "135" becomes Mo, We, Fr labels in that order. A null every shows as
			// empty.
			if (everyTemp != null) {
				everyTemp = everyTemp.replaceAll("1", getResources().getString(R.string.smart_control_days_of_week_mo));
				everyTemp = everyTemp.replaceAll("2", getResources().getString(R.string.smart_control_days_of_week_tu));
				everyTemp = everyTemp.replaceAll("3", getResources().getString(R.string.smart_control_days_of_week_we));
				everyTemp = everyTemp.replaceAll("4", getResources().getString(R.string.smart_control_days_of_week_th));
				everyTemp = everyTemp.replaceAll("5",getResources().getString(R.string.smart_control_days_of_week_fr));
				everyTemp = everyTemp.replaceAll("6",getResources().getString(R.string.smart_control_days_of_week_sa));
				everyTemp = everyTemp.replaceAll("0",getResources().getString(R.string.smart_control_days_of_week_su));
			} else {
				everyTemp = "";
			}
			row.desc = everyTemp;
			row.iconId = null;
			rows.add(row);
		}
		// Each refresh installs a fresh adapter over the newly built rows.
		this.confirmListView.setAdapter(new RowAdapter(this,
                R.layout.smartcontrolconfirmrow));
	}

	public void onClick(View v) {

		// Row layouts also use this listener, and their id matches no case, so a row click only
		// plays the sound.
		Utils.playButtonClick(this);
		
		switch(v.getId()) {
		case R.id.backBtn:
		case R.id.cancelBtn:
			setResult(RESULT_CANCELED);
			this.finish();
			break;
		case R.id.confirmBtn:
		case R.id.nextBtn:
			// The object goes back into the field it came from. For any scType other than the two
			// codes nothing is written, although refresh showed the night object.
			if(scType == 65280)
	            OOBESmartControlService.smartControlObjAway = smartControlObj;
	        else if(scType == 65281)
	            OOBESmartControlService.smartControlObjNight = smartControlObj;

			setResult(RESULT_OK);
			this.finish();
			break;
		// The tag holds a position in listIndex, and each entry encodes (room+1)*100 + (device+1).
		// For example, "203" gives room 1, device 2, and "300" gives room 2, device -1, which sets
		// the room's own value.
		case R.id.btnToggle:
            selectedIndex = (Integer)v.getTag();

            int temp = Integer.parseInt(listIndex.get(selectedIndex));
            int selectedRoomIndex = (temp / 100) - 1;
            int selectedDeviceIndex = (temp % 100) - 1;

            ToggleButton tButton = (ToggleButton)v;

            if(selectedDeviceIndex == -1) {
                if(tButton.isChecked())
                    smartControlObj.rooms.get(selectedRoomIndex).value = "1";
                else
                    smartControlObj.rooms.get(selectedRoomIndex).value = "0";

            }
            else {
                if(tButton.isChecked())
                    smartControlObj.rooms.get(selectedRoomIndex).devices.get(selectedDeviceIndex).value = "1";
                else
                    smartControlObj.rooms.get(selectedRoomIndex).devices.get(selectedDeviceIndex).value = "0";
                // Device toggles also mark the command type as power, while room toggles only set
                // the value.
                smartControlObj.rooms.get(selectedRoomIndex).devices.get(selectedDeviceIndex).cmdtype = "power";
            }
			break;
		}
	}


	/**
	 * Consumes D-pad keys on the list so the ListView does not move focus or select. Other keys
	 * return false and pass on. This runs for both key down and key up.
	 */
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean bRet = false;
		switch(keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_DPAD_CENTER:
			bRet = true;
			break;
		}
		return bRet;
	}

	/**
	 * Reads the outer rows field on each call, so it always reflects the latest refresh. All item
	 * ids are 0.
	 */
	public class RowAdapter extends BaseAdapter {
		private Context mContext;
		private int resourceId;

		public RowAdapter(Context c, int id) {
			mContext = c;
			resourceId = id;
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

		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout rowView;

			// A new row wraps the inflated layout in a fresh LinearLayout, and recycled views are
			// cast back to that type.
			if (convertView == null) {
				rowView = new LinearLayout(mContext);

				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				inflater.inflate(resourceId, rowView, true);
			} else {
				rowView = (LinearLayout) convertView;
			}

			LinearLayout rowLinearLayout = (LinearLayout) rowView.findViewById(R.id.rowLinearLayout);
			TextView titleTextView = (TextView) rowView.findViewById(R.id.titleTextView);
			TextView subtitleTextView = (TextView) rowView.findViewById(R.id.subtitleTextView);
			UrlImageView iconImageView = (UrlImageView) rowView.findViewById(R.id.iconImageView);

			RowBean rb = getItem(position);
			titleTextView.setText(rb.name);
			subtitleTextView.setText(rb.desc);
			// Set its listener and position as tag.
			rowLinearLayout.setTag(new Integer(position));
			rowLinearLayout.setOnClickListener(OOBESmartControlConfirmActivity.this);

			titleTextView.setTextColor(Color.BLACK);
			subtitleTextView.setTextColor(Color.BLACK);
			// The first row gets the rounded top, the last gets the rounded bottom, and the rest
			// get the middle shape. A single row matches position 0 first and gets only the top
			// shape.
			if (position == 0) {
				Drawable bgDrawable = getResources().getDrawable(R.drawable.roundedtopcellshape);
				rowLinearLayout.setBackgroundDrawable(bgDrawable);
			} else if (position == rows.size() - 1) {
				Drawable bgDrawable = getResources().getDrawable(R.drawable.roundedbottomcellshape);
				rowLinearLayout.setBackgroundDrawable(bgDrawable);
			} else {
				Drawable bgDrawable = getResources().getDrawable(R.drawable.middlecellshape);
				rowLinearLayout.setBackgroundDrawable(bgDrawable);
			}
			
			// INVISIBLE rather than GONE keeps the icon's space, so text stays aligned across
			// rows.
			if (rb.iconId == null) {
				iconImageView.setVisibility(View.INVISIBLE);
			} else {
				// Icon source in order of priority: a named drawable when newimageflag is "true"
				// (which must be non-null), then a downloaded scene image when image is "1", then
				// "<serverUrl>gwr/<icon>", otherwise a blank icon.
				if (smartControlObj.newimageflag.equalsIgnoreCase("true")) {
					try {
						// The drawable id is looked up by reflection on R.drawable using iconname.
						// Any failure is ignored and no image is set.
						int newImageId = R.drawable.class.getField(smartControlObj.iconname).getInt(null);
						iconImageView.setImageResource(newImageId);
					}
					catch (Exception ex) {
					}					
				} else if (smartControlObj.image != null && smartControlObj.image != "" 
						  && smartControlObj.image.length() == 1 &&(Integer.parseInt(smartControlObj.image) == 1)) {
					String temp = UrlImageView.downloadSceneImageUrl(GWServer.instance().serverUrl, GWServer.instance().token, smartControlObj.sid);
					iconImageView.setImageUrl(temp);
				} else if (smartControlObj.icon != null) {
					String temp = String.format("%sgwr/%s", GWServer.instance().serverUrl, smartControlObj.icon);
					iconImageView.setImageUrl(temp);
				} else {
					iconImageView.setImageResource(R.drawable.blankicon);
				}
				iconImageView.setVisibility(View.VISIBLE);
			}
			return rowView;
		}
	}
}
