/*
 * Lists the rooms and devices marked "yes" in the delegate's SmartControlObject as a step view,
 * and lets a room row open a control-option panel. setDelegate must run before refresh or show for
 * any rows to appear, because the refresh inside initView runs with no object and clears the
 * adapter. refresh rebuilds rows and listIndex side by side, so each list position maps to a
 * numeric code that onClick and onProgressChanged decode back into room and device indices. Seek
 * bar changes write a device value, recompute the room's on/off value, rebuild the list and
 * re-check whether Next is enabled.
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

import com.telrovik.R;
import com.telrovik.bean.Device;
import com.telrovik.bean.Room;
import com.telrovik.bean.RowBean;
import com.telrovik.bean.SmartControlObject;
import com.telrovik.util.Utils;

import java.util.ArrayList;

public class SCCreateDeviceView extends LinearLayout implements View.OnClickListener, View.OnKeyListener {
	private Button backBtn;
	private Button cancelBtn;
	private Button nextBtn;	
	
	private ListView 												roomDeviceListView;
	private SCCreateDeviceControlOptionView							controlOptionView;

	/**
	 * One entry per visible list row, rebuilt by refresh and read directly by RowAdapter; it
	 * always has the same length and order as listIndex.
	 */
	private ArrayList<RowBean> 										rows;
	
	/**
	 * Row codes as strings, (room index + 1) * 100 for a room plus (device index + 1) for a
	 * device; room index 2 gives "300" and its device index 4 gives "305", decoded as 305/100-1 =
	 * 2 and 305%100-1 = 4, while "300" decodes to device index -1. Decoding holds only while a
	 * room has fewer than 100 devices.
	 */
	private ArrayList<String>										listIndex;
	private	SmartControlObject										smartControlObj;
	private SCCreateSelectNameIconActivity							delegate;
	
	/**
	 * List position of the last clicked row, read from the row's tag.
	 */
	private int														selectedIndex;
	/**
	 * Room row backgrounds indexed by the room's colorid, which RowAdapter parses and uses
	 * directly, so colorid values must lie from 0 to 9.
	 */
	private Integer[]												mroomBgImgIds	= {R.drawable.room0roundedcellshape,
																						R.drawable.room1roundedcellshape,
																						R.drawable.room2roundedcellshape,
																						R.drawable.room3roundedcellshape,
																						R.drawable.room4roundedcellshape,
																						R.drawable.room5roundedcellshape,
																						R.drawable.room6roundedcellshape,
																						R.drawable.room7roundedcellshape,
																						R.drawable.room8roundedcellshape,
																						R.drawable.room9roundedcellshape,
																					  };	

	public SCCreateDeviceView(Context context) {
		super(context);
		initView();
	}
	public SCCreateDeviceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	public void setDelegate(SCCreateSelectNameIconActivity del) {
		// Shares the delegate's SmartControlObject by reference, so value changes made here land
		// in the activity's object; the list is not refreshed here.
		delegate = del;
		if (delegate != null) {
			smartControlObj = delegate.smartControlObj;
		}
	}
	
	/**
	 * Init views
	 */
	private void initView() {	
		Log.d("GreenWave", "SCCreateRoomDeviceView::initView");		
		LayoutInflater li = LayoutInflater.from(this.getContext());		
		// Attaches the inflated layout directly to this view, so the findViewById calls below
		// search it.
		li.inflate (R.layout.sccreatedevice, this, true);
		
		backBtn = (Button)findViewById (R.id.backBtn);		
		backBtn.setOnClickListener(this);
		cancelBtn = (Button)findViewById (R.id.cancelBtn);		
		cancelBtn.setOnClickListener(this);
		nextBtn = (Button)findViewById (R.id.nextBtn);		
		nextBtn.setOnClickListener(this);
				
		roomDeviceListView = (ListView)findViewById(R.id.roomDeviceListView);
		roomDeviceListView.setOnKeyListener(this);
		
		controlOptionView = (SCCreateDeviceControlOptionView)findViewById(R.id.controlOptionView);
		controlOptionView.setDeviceDelegate(this);

		// At this point smartControlObj is still null, so refresh clears the adapter and hide
		// keeps the view invisible until show is called.
		refresh();
		hide();
	}
	
	/**
	 * Refresh view.
	 */
	public void refresh() {
		// Fresh lists on each call; the adapter reads the rows field, so replacing it and
		// notifying is enough.
		rows 		= 	new ArrayList<RowBean>();
		listIndex = new ArrayList<String>();
		if (smartControlObj != null) {
			// listFlag[i] records whether room i's header row is already in the list, whether it
			// came from the room being selected or from one of its selected devices.
			boolean[] listFlag = new boolean[smartControlObj.rooms.size()];
			for (int i = 0; i < smartControlObj.rooms.size(); i++) {
				RowBean row = new RowBean();
				Room	tempRoom = smartControlObj.rooms.get (i);
				row.name = tempRoom.name;
				row.desc = "room";
				row.iconId = tempRoom.colorid;
				row.selected = tempRoom.selected;
				row.value = tempRoom.cmdpower;
				row.value = tempRoom.value;
				row.type = "power";
				
				// A selected room gets its header row first, ahead of its devices.
				if (row.selected.compareTo("yes") == 0) {
					listIndex.add(new StringBuilder().append((i + 1) * 100).toString());
					row.tag = (i + 1) * 100;
					rows.add (row);
					listFlag[i] = true;
				}
				else {
					listFlag[i] = false;
				}

				boolean roomAddedFlag = false;  // prevents the room from being added multiple times if there are multiple selected devices in one room.
				for (int j = 0; j < tempRoom.devices.size(); j++) {
					Device tempDevice = tempRoom.devices.get (j);
					RowBean row1 = new RowBean();
					row1.name = tempDevice.name;
					row1.desc = "device_enabled";
					if (tempRoom.selected.equalsIgnoreCase("yes"))
						row1.desc = "device_disabled";   // devices of a selected room can't be changed individually
					row1.selected = tempDevice.selected;
					row1.value = tempDevice.value;
					row1.type = tempDevice.type;
					
					if (row1.selected.compareTo("yes") == 0) {
						// For an unselected room, the first selected device inserts the room's
						// header row so that devices always appear beneath their room.
						if (listFlag[i] == false) {
							RowBean tempRow = new RowBean ();
							tempRow.name = tempRoom.name;
							tempRow.desc = "room";
							tempRow.iconId = tempRoom.colorid;
							tempRow.selected = tempRoom.selected;
							tempRow.value = tempRoom.value;
							tempRow.type = "power";
							
							if (roomAddedFlag == false) {
								listIndex.add(new StringBuilder().append((i + 1) * 100).toString());
								row1.tag = (i+1)*100;
								roomAddedFlag = true;
								rows.add (tempRow);
							}
							listFlag[i] = true;
						}
						// Device code, e.g. room index 0 and device index 0 give "101".
						listIndex.add(new StringBuilder().append(((i + 1) * 100) +(j + 1)).toString());
						row1.tag = ((i+1)*100) + (j+1);
						rows.add (row1);
					}
				}
			}

			// The first call creates the adapter; later calls reuse it and only signal that the
			// rows changed.
			if (roomDeviceListView.getAdapter() == null) {
				roomDeviceListView.setAdapter (new RowAdapter (getContext(), R.layout.smartcontrolcboxrow));
			}
			else {
				((RowAdapter)(roomDeviceListView.getAdapter())).refreshAdapter();
			}
		}
		else {
			// With no object the list is emptied.
			roomDeviceListView.setAdapter (null);
		}		
	}
	
	/**
	 * Process touch event.
	 */
	public boolean processTouchEvent (MotionEvent event) {
		// Always reports the touch as not handled.
		return false;
	}

	/**
	 * Seek bar change event listener
	 */
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// The seek bar's tag holds a list position, which is decoded through listIndex just like a
		// row click.
		Integer selectedIndex = (Integer)(seekBar.getTag());
		int temp = Integer.parseInt (listIndex.get(selectedIndex));
		int selectedRoomIndex = (temp/100) - 1;
		int selectedDeviceIndex = (temp%100) - 1;
		
		smartControlObj.rooms.get (selectedRoomIndex).devices.get (selectedDeviceIndex).value = String.valueOf(progress);
		
		// A room whose devices are all "0" gets value "0", and one whose devices are all "100"
		// gets "1"; any mix, such as "0" and "50", leaves the room value unchanged.
		boolean roomOffFlag = true;
		//check whether all devices in the room are off
		for(int i=0;i<smartControlObj.rooms.get (selectedRoomIndex).devices.size();i++){
			if(smartControlObj.rooms.get (selectedRoomIndex).devices.get (i).value.compareTo("0") == 0){
				roomOffFlag = true;
			}
			else{
				roomOffFlag = false;
				break;
			}
		}
		if(!roomOffFlag){
			boolean roomOnFlag = true;
			//check whether all devices in the room are fully on
			for(int i=0;i<smartControlObj.rooms.get (selectedRoomIndex).devices.size();i++){
				if(smartControlObj.rooms.get (selectedRoomIndex).devices.get (i).value.compareTo("100") == 0){
					roomOnFlag = true;
				}
				else{
					roomOnFlag = false;
					break;
				}
			}
			if(roomOnFlag){
				smartControlObj.rooms.get (selectedRoomIndex).value = "1";
			}
		}
		else{
			smartControlObj.rooms.get (selectedRoomIndex).value = "0";		
		}
		
		// Rebuilds the rows so the list shows the new values before Next is re-evaluated.
		refresh();
		
		//next button enable/disable refresh
		nextButtonEnableRefresh();
	}
		
	/**
	 * On click event.
	 */
	@Override
	public void onClick(View v) {		
		// Plays the click sound for every click, row clicks included.
		Utils.playButtonClick(getContext());
		
		int id = v.getId();
		if (id == R.id.rowLinearLayout) {
			selectedIndex 	= 	(Integer)(v.getTag());
			int temp = Integer.parseInt (listIndex.get(selectedIndex));
			int selectedRoomIndex = (temp/100) - 1;
			int selectedDeviceIndex = (temp%100) - 1;

			// Only room rows (device index -1) open the option panel, which is given the room
			// index and an on flag taken from the room value "1"; clicks on device rows go no
			// further.
			if(selectedDeviceIndex == -1) {
				controlOptionView.setDelegate(delegate);
				if(smartControlObj.rooms.get (selectedRoomIndex).value.compareTo("1") == 0)
					controlOptionView.onFlag = true;
				else
					controlOptionView.onFlag = false;
				controlOptionView.setSelectedIndex(selectedRoomIndex);
				controlOptionView.show();
			}
		}
		else if(id == R.id.backBtn){
			delegate.showPreviousView();
		}
		else if(id == R.id.cancelBtn){
			// Hands the value 8 back as the activity result before closing.
			delegate.setResult (8);
			delegate.finish();			
		}
		else if(id == R.id.nextBtn){
			//clear the device string
			if(delegate.smartControlObj.type.compareTo("master") == 0 || delegate.smartControlObj.type.compareTo("manual") == 0)
				delegate.smartControlObj.deviceStr = "";
		}
	}
	
	/**
	 * Enables Next when any selected device's value parses to an integer above 0; null or
	 * non-numeric values count as 0. With selected devices at "0" and "40", Next ends up enabled,
	 * and because this loop only ever sets it true, skipping the rest of a room cannot undo that.
	 */
	private void nextButtonEnableRefresh(){		
		//only enable the next button if a selected device has a value above 0
		nextBtn.setEnabled(false);
		for(int i=0;i<smartControlObj.rooms.size();i++)
		{
			for(int j=0;j<smartControlObj.rooms.get (i).devices.size();j++)
			{
				if(smartControlObj.rooms.get (i).devices.get (j).selected.compareTo("yes") == 0
						&& smartControlObj.rooms.get (i).devices.get (j).value != null){
					int cmdpower_int = 0;
					try {
						cmdpower_int = Integer.parseInt(smartControlObj.rooms.get (i).devices.get (j).value.toString());
					} catch (NumberFormatException e) {} 
					if(cmdpower_int > 0){
						nextBtn.setEnabled(true);
						break;
					}
						
				}
			}
			
		}
	}
	
	/**
	 * Device adapter.
	 */
	public class RowAdapter extends BaseAdapter {
		
		/**
		 * Reads the outer rows field, so the count and items follow the latest refresh.
		 */
		private Context mContext;
		private int 	resourceId;
		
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
	
	    public long getItemId(int position) {
	    	// Every row reports id 0.
	    	return 0;
	    }
	    
	    public void refreshAdapter() { 
	        notifyDataSetChanged(); 
	    } 
	    
	    public View getView(int position, View convertView, ViewGroup parent) {
	    	View rowView = null;
	    	// Reuses a recycled row when one is given; otherwise inflates the row layout into a
	    	// new LinearLayout.
	    	if(convertView == null){
	    		rowView = new LinearLayout (mContext);
	    		LayoutInflater li = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    		li.inflate (resourceId, (LinearLayout)rowView, true);
	    	}
	    	else{
	    		rowView = (LinearLayout)convertView;
	    	}
	    	
	        LinearLayout rowLinearLayout = (LinearLayout)rowView.findViewById(R.id.rowLinearLayout);
	        TextView titleTextView = (TextView)rowView.findViewById(R.id.titleTextView);        
	        CheckBox cbox = (CheckBox)rowView.findViewById(R.id.cBox);
	        // The checkbox only shows state; clicks go to the row layout, which carries the
	        // position tag.
	        cbox.setClickable (false);
	        cbox.setTag(new Integer (position));
	        
	        RowBean item = this.getItem(position);
	        titleTextView.setText(item.name);
	        if (item.selected.compareTo("yes") == 0) {
	        	cbox.setChecked (true);
	        }
	        else {
	        	cbox.setChecked (false);
	        }
	        // Room rows take their background from colorid (null counts as 0), with black text for
	        // colorid 9 and white text otherwise.
	        if (item.desc.compareTo("room") == 0) {
	        	int colorid = 0;
				if(item.iconId != null)
					colorid = Integer.parseInt(item.iconId);
				
				if(colorid == 9)
					titleTextView.setTextColor(Color.BLACK);
				else
					titleTextView.setTextColor(Color.WHITE);	
				
	        	Drawable bgDrawable = getResources().getDrawable(mroomBgImgIds[colorid]);
	        	rowLinearLayout.setBackgroundDrawable(bgDrawable);
	        }else if(item.desc.equalsIgnoreCase("device_enabled") || item.desc.equalsIgnoreCase("device_disabled")){
	        	titleTextView.setTextColor(Color.BLACK);
	        	Drawable bgDrawable = getResources().getDrawable(R.drawable.middlecellshape);
	        	rowLinearLayout.setBackgroundDrawable(bgDrawable);
	        	if(item.desc.equalsIgnoreCase("device_disabled")){
	        		cbox.setEnabled(false);
	        	}else{
		        	cbox.setEnabled(true);
		        }
	        }
	        // onClick reads this position to index listIndex.
	        rowLinearLayout.setTag(new Integer(position));
	        rowLinearLayout.setOnClickListener(SCCreateDeviceView.this);
	        
	        return rowView;
	    }
	}
	
	/**
	 * Show the view.
	 */
	public void show() {
		// Refreshes first so the rows match the current object when they become visible.
		refresh();
		this.setVisibility(VISIBLE);
	}
	
	/**
	 * Hide the view.
	 */
	public void hide() {
		// INVISIBLE keeps the view's layout space, unlike GONE.
		this.setVisibility(INVISIBLE);
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Consumes the D-pad keys by returning true, so the list does not act on them; all other
		// keys pass through.
		boolean ret = false;

		switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_DPAD_DOWN:
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
			case KeyEvent.KEYCODE_DPAD_CENTER:
				ret = true;
				break;
			default: 
				break;
		}
		return ret;
	}
}
