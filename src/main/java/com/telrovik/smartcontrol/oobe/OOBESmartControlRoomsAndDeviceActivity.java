/*
 * Lets the user choose which rooms and devices the away or night smart control object from
 * OOBESmartControlService will switch, then opens the schedule screen. refresh flattens the
 * object's rooms into rows, each room followed by its devices. It also records in listIndex a code
 * per row, which onClick decodes to find the room or device behind a clicked check box. Clicks
 * edit selected, cmdpower and value on the object directly and then call refresh, which rebuilds
 * the rows; an ACTION_FINISH_GOP_CALL broadcast triggers the same rebuild. Next is enabled only
 * while some room or device is yes, and the schedule screen's result is passed back unchanged.
 */
package com.telrovik.smartcontrol.oobe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telrovik.BaseActivity;
import com.telrovik.R;
import com.telrovik.bean.Device;
import com.telrovik.bean.Room;
import com.telrovik.bean.RowBean;
import com.telrovik.bean.SmartControlObject;

import java.util.ArrayList;

public class OOBESmartControlRoomsAndDeviceActivity extends BaseActivity implements View.OnClickListener  {
	
	private TextView headerTitle, pageDesc;
	private ImageView pageIcon;
	private Button btnCancel, btnNext;
	private ListView roomDeviceListView;
	private ArrayList<RowBean> rows;
	/**
	 * Row position of the last clicked check box, used to look up its code in listIndex.
	 */
	private int selectedIndex = -1;
	private SmartControlObject smartControlObj;
	/**
	 * One code per row, parallel to rows: 100*(room index+1) for a room row, plus device index+1
	 * for a device row.
	 */
	private ArrayList<String> listIndex;
	/**
	 * 65280 means the away object; any other value, the default 0 included, means the night
	 * object.
	 */
	private int oobeScType = 0;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		setContentView(R.layout.oobe_smart_control_createroomdevice);
		
		//Initialize header title
		headerTitle = (TextView)findViewById(R.id.headerTitle);
		int titleId = this.getIntent().getIntExtra("EXTRA_OOBE_SMART_CONTROL_SCNAME_RESOURCE",0);
		// Each header resource is applied only when a positive id was passed, otherwise the
		// layout's own text or image stays.
		if (titleId > 0) {
			headerTitle.setText(titleId);
		}
		pageDesc = (TextView)findViewById(R.id.page_desc);
		int descId = this.getIntent().getIntExtra("EXTRA_OOBE_SMART_CONTROL_SCDESC_RESOURCE",0);
		if (descId > 0) {
			pageDesc.setText(descId);
		}
		pageIcon = (ImageView)findViewById(R.id.page_icon);
		int iconId = this.getIntent().getIntExtra("EXTRA_OOBE_SMART_CONTROL_SCDESC_ICON_RESOURCES",0);
		if (iconId > 0) {
			pageIcon.setImageResource(iconId);
		}

		// Initializes global classes and data
		btnCancel = (Button)findViewById(R.id.cancelBtn);
		btnNext = (Button)findViewById(R.id.nextBtn);
		btnCancel.setOnClickListener(this);
		btnNext.setOnClickListener(this);
		roomDeviceListView = (ListView)findViewById(R.id.roomDeviceListView);
		
		oobeScType = this.getIntent().getIntExtra("REQUEST_SMART_CONTROL_AWAY_SETUP", 0);
		
		// Register intent filter
		IntentFilter filter = new IntentFilter("ACTION_FINISH_GOP_CALL");
		// Registered here and unregistered in onDestroy; each matching broadcast re-runs refresh.
		registerReceiver(serviceReceiver, filter);
		
		// Runs after the buttons and list view are found, since refresh uses both.
		refresh();
    }
	
	/**
	 * Rebuilds rows and listIndex from scratch on every call; when the object is null the adapter
	 * is removed and Next keeps its previous state.
	 */
	public void refresh()
	{
		// Get smart control obj (away or night)
		if (oobeScType == 65280) {
			smartControlObj = OOBESmartControlService.smartControlObjAway;
		}
		else {
			smartControlObj = OOBESmartControlService.smartControlObjNight;
		}
		
		rows= new ArrayList<RowBean>();
		listIndex = new ArrayList<String>();
		
		// Create rows
		if (smartControlObj != null) 
		{
			for(int i = 0; i < smartControlObj.rooms.size(); i++) 
			{
				RowBean row = new RowBean();
				Room tempRoom = smartControlObj.rooms.get(i);
				row.rid = tempRoom.rid;
				row.name = tempRoom.name;		
				row.desc = "room";
				row.iconId = tempRoom.colorid;
				row.selected = tempRoom.selected;
				row.cmdpower = tempRoom.cmdpower;
				row.value = tempRoom.value;
				// Room codes keep the last two digits at zero, so the room at index 1 gets 200.
				listIndex.add(100*(i+1)+ "");
				rows.add(row);
				
				// Devices
				for(int j = 0; j < tempRoom.devices.size(); j++) 
				{
					Device tempDevice = tempRoom.devices.get(j);
					row = new RowBean();
					row.name = tempDevice.name;		
					row.desc = "device";
					row.selected = tempDevice.selected;
					row.value = tempDevice.value;
					// That room's third device (j = 2) gets 203; decoding in onClick relies on a
					// room having at most 99 devices so the device part stays below 100.
					listIndex.add(100*(i+1) + (j+1) + "");	
					rows.add(row);
				}
			}
			
			// Next is enabled when any room or device is yes; the inner break only leaves the
			// device loop, which changes nothing once the button is on.
			btnNext.setEnabled(false);
			for(int i = 0; i < smartControlObj.rooms.size(); i++) {
				if (smartControlObj.rooms.get(i).selected.compareTo("yes")==0) {
					btnNext.setEnabled(true);
					break;
				}
				for(int j = 0; j < smartControlObj.rooms.get(i).devices.size(); j++) {
					if (smartControlObj.rooms.get(i).devices.get(j).selected.compareTo("yes")==0) {
						btnNext.setEnabled(true);
						break;
					}
				}
			}
		
			// The adapter reads the outer rows field on every call, so notifying it is enough to
			// show the newly built list.
			if (roomDeviceListView.getAdapter() == null) {
				roomDeviceListView.setAdapter(new RowAdapter(this, R.layout.smartcontrolcboxrow, this));
			}
			else {
				((RowAdapter)roomDeviceListView.getAdapter()).notifyDataSetChanged();
			}
		}
		else {
			roomDeviceListView.setAdapter(null);
		}
	}
    
	
	// Listener for the buttons and room/device check boxes.
	public void onClick(View v) {
		if (v.getId() == R.id.cancelBtn) {	
			setResult(RESULT_CANCELED);
			finish();
		}
		else if (v.getId() == R.id.nextBtn) {	
			// Writes the edited object back to the service field it was read from in refresh.
			if (oobeScType == 65280) {
				OOBESmartControlService.smartControlObjAway = smartControlObj;
			}
			else {
				OOBESmartControlService.smartControlObjNight = smartControlObj;
			}
			
			// Go to next page
			Intent intent = new Intent(this, OOBESmartControlScheduleActivity.class);
			intent.putExtra("REQUEST_SMART_CONTROL_AWAY_SETUP", oobeScType);
			// The schedule screen's result arrives in onActivityResult, which then ends this
			// screen too.
			startActivityForResult(intent, 0);
		}
		else if (v.getId() == R.id.cBox) {
			// Decoding example: a row whose code is 203 gives room index 203/100-1 = 1 and device
			// index 203%100-1 = 2, while code 200 gives device index -1, meaning the room row
			// itself.
			selectedIndex = (Integer) v.getTag();
			int temp = Integer.parseInt(listIndex.get(selectedIndex));
			
			int selectedRoomIndex = temp / 100 - 1;
			int selectedDeviceIndex = temp % 100 - 1;	
			CheckBox tBox = (CheckBox)v;
						
			if (selectedDeviceIndex == -1) { // Room
			
				// Checking a room turns it and all its devices on, multilevel devices getting
				// value 100 and the rest 1; unchecking sets the room and every device to no with
				// power and value 0.
				if(tBox.isChecked() ) {
					smartControlObj.rooms.get(selectedRoomIndex).selected = "yes";
					smartControlObj.rooms.get(selectedRoomIndex).cmdpower = "1";
					smartControlObj.rooms.get(selectedRoomIndex).value = "100";
					for(int j = 0; j < smartControlObj.rooms.get(selectedRoomIndex).devices.size(); j++) {
						smartControlObj.rooms.get(selectedRoomIndex).devices.get(j).selected = "yes";
						smartControlObj.rooms.get(selectedRoomIndex).devices.get(j).cmdpower = "1";
						if (smartControlObj.rooms.get(selectedRoomIndex).devices.get(j).type.equalsIgnoreCase("multilevel")) {
							smartControlObj.rooms.get(selectedRoomIndex).devices.get(j).value = "100";
						}
						else {
							smartControlObj.rooms.get(selectedRoomIndex).devices.get(j).value = "1";
						}
					}
				} 
				else {
					smartControlObj.rooms.get(selectedRoomIndex).selected = "no";	
					smartControlObj.rooms.get(selectedRoomIndex).cmdpower = "0";
					smartControlObj.rooms.get(selectedRoomIndex).value = "0";
					for(int j = 0; j < smartControlObj.rooms.get(selectedRoomIndex).devices.size(); j++) {
						smartControlObj.rooms.get(selectedRoomIndex).devices.get(j).selected = "no";		
						smartControlObj.rooms.get(selectedRoomIndex).devices.get(j).cmdpower = "0";
						smartControlObj.rooms.get(selectedRoomIndex).devices.get(j).value = "0";		
					}
				}
			}
			else { // Device
				if(tBox.isChecked() ) {
					smartControlObj.rooms.get(selectedRoomIndex).devices.get(selectedDeviceIndex).selected = "yes";
					smartControlObj.rooms.get(selectedRoomIndex).devices.get(selectedDeviceIndex).cmdpower = "1";
					if (smartControlObj.rooms.get(selectedRoomIndex).devices.get(selectedDeviceIndex).type.equalsIgnoreCase("multilevel")) {
						smartControlObj.rooms.get(selectedRoomIndex).devices.get(selectedDeviceIndex).value = "100";
					}
					else {
						smartControlObj.rooms.get(selectedRoomIndex).devices.get(selectedDeviceIndex).value = "1";
					}
				}
				else {
					// Unchecking a device also marks its room no, while checking one leaves the
					// room's flag as it was.
					smartControlObj.rooms.get(selectedRoomIndex).devices.get(selectedDeviceIndex).selected = "no";
					smartControlObj.rooms.get(selectedRoomIndex).devices.get(selectedDeviceIndex).cmdpower = "0";
					smartControlObj.rooms.get(selectedRoomIndex).devices.get(selectedDeviceIndex).value = "0";
					smartControlObj.rooms.get(selectedRoomIndex).selected = "no";
				}
			}		
	
			// Rebuilding rows from the edited object updates the check boxes of the room and all
			// its devices at once.
			refresh();
		}
	}  
	
	// Return from sub-activity
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards the schedule screen's result code and data to this screen's caller and closes,
		// so finishing or cancelling the chain unwinds both screens.
		setResult(resultCode, data);
		finish();
	}
	
	@Override
	public void onDestroy()
	{
		unregisterReceiver(serviceReceiver);
		super.onDestroy();
	}
	
	// Receiver
	private BroadcastReceiver serviceReceiver = new BroadcastReceiver() {			
		@Override
		public void onReceive(Context context, Intent intent) {				
			refresh();
		}		
	};

    public class RowAdapter extends BaseAdapter {
    	private Context mContext;
    	private int resourceId;
    	private View.OnClickListener listener;
    	
		/**
		 * Room backgrounds for color ids 0 to 9; getView indexes this array with the room's parsed
		 * color id, so ids must stay in that range.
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
    	
    	public RowAdapter(Context c, int id, View.OnClickListener clistener) {
    		mContext = c;
    		resourceId = id;
    		listener = clistener;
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
		public long getItemId(int position) {
			
			return 0;
		}
		
		public void refreshAdapter() 
		{
			notifyDataSetChanged();
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout rowView; 
			if (convertView == null) {
				// if it's not recycled, initialize some attributes
				rowView = new LinearLayout(mContext);
				// Gets the layout inflater
				LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Instantiate a new inflater class using the layout resource
				inflater.inflate(resourceId, rowView, true);
			}
			else 
			{
	            rowView = (LinearLayout) convertView;
	        }
	        			
	        final LinearLayout rowLinearLayout = (LinearLayout) rowView.findViewById(R.id.rowLinearLayout);
			final TextView titleTextView = (TextView) rowView.findViewById(R.id.titleTextView);
			final CheckBox cbox = (CheckBox)rowView.findViewById(R.id.cBox);	
			cbox.setOnClickListener(listener);
			// The tag is the row position, which onClick maps to a room or device through
			// listIndex.
			cbox.setTag(position);
			
			RowBean item = getItem(position);
			titleTextView.setText(item.name);
			// The checked state comes from the row's copy of selected, so it reflects the object
			// as of the last refresh.
			if (item.selected.compareTo("yes")==0) {
				cbox.setChecked(true);
			}
			else {
				cbox.setChecked(false);
			}
			
			if (item.desc.compareTo("room")==0) {
				int colorid=0;
				// A room with no color id uses color 0; color 9 gets black text and every other
				// color white.
				if (item.iconId != null) {
					colorid = Integer.parseInt(item.iconId);
				}		
				if (colorid==9) {
					titleTextView.setTextColor(Color.BLACK);
				}
				else {
					titleTextView.setTextColor(Color.WHITE);
				}
				
		        Drawable bgDrawable = getResources().getDrawable(mroomBgImgIds[colorid]);
	            rowLinearLayout.setBackgroundDrawable(bgDrawable);
			}
		    else if (item.desc.compareTo("device")==0) {
		    	titleTextView.setTextColor(Color.BLACK);
				Drawable bgDrawable = getResources().getDrawable(R.drawable.middlecellshape);
	            rowLinearLayout.setBackgroundDrawable(bgDrawable);
		    }
			
		    rowLinearLayout.setTag(new Integer(position));		
			return rowView;
		}
    }
    
}
