/*
 * Lists the rooms of the shared smart-control object as checkbox rows, with each room followed by
 * its devices, and writes the user's ticks back into that object. setDelegate must run before show
 * so that refresh has an object to read. refresh flattens rooms and devices into the rows list and
 * a parallel listIndex of encoded positions, and the inner RowAdapter draws each row directly from
 * rows. A checkbox click decodes its row's code to find the room or device to change, then
 * rebuilds the rows. Back, cancel and next hand control to the hosting activity, and next is
 * enabled only while some room or device is marked "yes".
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
import android.widget.TextView;

import com.telrovik.R;
import com.telrovik.bean.Device;
import com.telrovik.bean.Room;
import com.telrovik.bean.RowBean;
import com.telrovik.bean.SmartControlObject;
import com.telrovik.constant.Common;
import com.telrovik.util.Utils;

import java.util.ArrayList;

/* 
 * Class SCCreateRoomDeviceView
 * 
 * View: it is for choose whether selected the device.
 * 
 * */

public class SCCreateRoomDeviceView extends LinearLayout implements View.OnClickListener, View.OnKeyListener{
	
	/**
	 * Hosting activity; it supplies the shared smart-control object and performs all navigation
	 * and finishing.
	 */
	private SCCreateSelectNameIconActivity delegate;
	private ListView roomDeviceListView;
	
	/**
	 * Runs parallel to rows: entry k holds row k's encoded position as a decimal string,
	 * (room+1)*100 for a room and (room+1)*100+(device+1) for a device.
	 */
	private ArrayList<String> listIndex;
	/**
	 * Flattened rows shown by the list; refresh builds a new list each time, and RowAdapter reads
	 * this field directly.
	 */
	private ArrayList<RowBean> rows;
	/**
	 * Same object reference the activity holds, so selection changes made here are seen by later
	 * views.
	 */
	private SmartControlObject smartControlObj;
	
	private Button backBtn, cancelBtn, nextBtn;
	private View.OnClickListener clickListener;
	
	/**
	 * Position of the last tapped checkbox row, taken from its tag.
	 */
	private int selectedIndex;
	
	/* 
	 * Call the method initView()
	 */
	public SCCreateRoomDeviceView(Context context) {
		super(context);		
		initView();		
	}

	public SCCreateRoomDeviceView(Context context, AttributeSet attrs) {
		super(context, attrs);		
		initView();
	}
	

	/**
	 * Must be called before show(); with a null delegate the previous object reference is kept.
	 */
	public void setDelegate(SCCreateSelectNameIconActivity del){
		this.delegate = del;
		if(this.delegate != null){
			this.smartControlObj = this.delegate.smartControlObj;			
		}
	}
	
	
	/*
	 * Method initView
	 * 
	 * - Reference to sccreateroomdevice layout resource.
	 * - Reference to view items. 
	 * - Set button click event
	 * - Call the method refresh()
	 * - Call the method hide()
	 *   
	 * */
	
	private void initView(){
		Log.d("GreenWave", "SCCreateRoomDeviceView::initView");
		LayoutInflater inflater = LayoutInflater.from(getContext());		
    	// Attaches the inflated layout to this view, so the findViewById calls below search inside
    	// it.
    	inflater.inflate(R.layout.sccreateroomdevice, this, true);
    	
    	// reference to view items..
    	
    	this.backBtn = (Button)this.findViewById(R.id.backBtn);
    	this.backBtn.setOnClickListener(this);
    	
    	this.cancelBtn = (Button)this.findViewById(R.id.cancelBtn);
    	this.cancelBtn.setOnClickListener(this);
    	
    	this.nextBtn = (Button)this.findViewById(R.id.nextBtn);
    	this.nextBtn.setOnClickListener(this);
    	    
    	this.roomDeviceListView = (ListView)this.findViewById(R.id.roomDeviceListView);
    	// Registers onKey so the list consumes the directional keys.
    	this.roomDeviceListView.setOnKeyListener(this);
    	
    	this.clickListener = this;	
    	
    	// No delegate is set yet at construction, so smartControlObj is null and this only clears
    	// the adapter; rows appear once show() refreshes after setDelegate.
    	this.refresh();
    	
		this.hide();
	}
	

	/*
	 * Method refresh()
	 * 
	 * logic:
	 * - Enables or disables next button
	 * - Create a new adapter for show information
	 * - Set the adapter to roomDeviceListView(listview)
	 * 
	 * 
	 */
	
	public void refresh(){ 
		
		// Fresh lists are created each time; RowAdapter sees them because it reads the outer
		// fields on every call.
		this.rows = new ArrayList<RowBean>();
		this.listIndex = new ArrayList<String>();
		
		
		if(this.smartControlObj!=null){
			
			// rooms.size()
			
			for (int i =0; i< this.smartControlObj.rooms.size(); i++) {
				RowBean row = new RowBean();
				Room tempRoom = this.smartControlObj.rooms.get(i);
				row.rid = tempRoom.rid;
				row.name = tempRoom.name;
				row.desc = "room";
				row.iconId = tempRoom.colorid;
				row.selected= tempRoom.selected;				
				row.cmdpower = tempRoom.cmdpower;
				row.value = tempRoom.value;
									
				// Example: the second room (i = 1) is coded 200.
				listIndex.add(( ((i+1)*100) + "" ));
				this.rows.add(row);
			
				// devices.size()
				
				for (int j =0; j< tempRoom.devices.size(); j++) {
					Device tempDevice = tempRoom.devices.get(j);
					RowBean row1 = new RowBean();									
					row1.name = tempDevice.name;
					// Device rows get no rid or iconId; getView uses desc to skip the colour
					// lookup for them.
					row1.desc = "device";					
					row1.selected = tempDevice.selected;
					row1.value = tempDevice.value;

					// Example: the third device (j = 2) of the second room is coded 203.
					listIndex.add(( ((i+1)*100 +(j+1)) + "" ));
					this.rows.add(row1);				
				}				
			}
			
			//check next button enable or disable..
			
			this.nextBtn.setEnabled(false);
			for (int i =0; i< this.smartControlObj.rooms.size(); i++) {													
				if( this.smartControlObj.rooms.get(i).selected.compareTo("yes") ==0   ){
					this.nextBtn.setEnabled(true);
					break;
				}else{
					for (int j =0; j< this.smartControlObj.rooms.get(i).devices.size(); j++) {
						if( this.smartControlObj.rooms.get(i).devices.get(j).selected.compareTo("yes") ==0 ){
							this.nextBtn.setEnabled(true);
							break;
						}
					}					
				}
			}
			
			// The adapter is created once and afterwards only notified of changes; its listener is
			// this view, so checkbox clicks arrive in onClick.
			if(this.roomDeviceListView.getAdapter()==null){			
				this.roomDeviceListView.setAdapter( new RowAdapter(this.getContext(), R.layout.smartcontrolcboxrow,this.clickListener));				
			}else{
				RowAdapter rAdapter = (RowAdapter) this.roomDeviceListView.getAdapter();
				rAdapter.refreshAdapter();
			}
		}else{
			// With no object, the list shows nothing.
			this.roomDeviceListView.setAdapter(null);
		}		
	}

	
	
	/**
	 * Returns false, so touch events are never reported as consumed here.
	 */
	public boolean processTouchEvent(MotionEvent event){
		return false;
	}
	
	
	@Override
	public void onClick(View v) {		
		Utils.playButtonClick(this.getContext());
		
		int id = v.getId();
		if (id == R.id.backBtn) {
			delegate.showPreviousView();
		} else if (id == R.id.cancelBtn) {
			// Cancel finishes the activity with the same completion result that popping an empty
			// stack uses.
			delegate.setResult(Common.SMARTCONTROL_COMPLETE);
			delegate.finish();
			
		} else if (id == R.id.nextBtn) {
			
			//call and show the view "SCCreateDeviceOnOffDimming".
		
			delegate.showView(this, delegate.deviceOnOffDimingView);
		
		} else if (id == R.id.cBox) {
			
			// get the position index from listIndex array
			selectedIndex= (Integer) v.getTag();
			
			String tempStr = (this.listIndex.get(selectedIndex));
			int temp = Integer.parseInt(tempStr);
			
			// Decodes the row code: 203 gives room 203/100-1 = 1 and device 203%100-1 = 2, while a
			// room code such as 200 gives device 0-1 = -1.
			int selectedRoomIndex = temp/100 -1;
			int selectedDeviceIndex = temp%100 -1;
			CheckBox tBox = (CheckBox) v;
			
			// Device index -1 means a room row was tapped.
			if( selectedDeviceIndex == -1){			
				if(tBox.isChecked()){
					this.smartControlObj.rooms.get(selectedRoomIndex).selected= "yes"; 
					// Checking a room also sets cmdpower to "1" and value to "100", and marks
					// every device of that room as selected.
					this.smartControlObj.rooms.get(selectedRoomIndex).cmdpower ="1";
									
					this.smartControlObj.rooms.get(selectedRoomIndex).value= "100";	

					for (int j =0; j< this.smartControlObj.rooms.get(selectedRoomIndex).devices.size(); j++) {
						this.smartControlObj.rooms.get(selectedRoomIndex).devices.get(j).selected = "yes";
					}
					this.refresh();
				}else{
					// Unchecking a room clears the room and all its devices.
					this.smartControlObj.rooms.get(selectedRoomIndex).selected= "no";
					for (int j =0; j< this.smartControlObj.rooms.get(selectedRoomIndex).devices.size(); j++) {
						this.smartControlObj.rooms.get(selectedRoomIndex).devices.get(j).selected = "no";
					}
					this.refresh();
				}
			}else{
				if(tBox.isChecked()){
					this.smartControlObj.rooms.get(selectedRoomIndex).devices.get(selectedDeviceIndex).selected = "yes";
				}else{
					this.smartControlObj.rooms.get(selectedRoomIndex).devices.get(selectedDeviceIndex).selected = "no";
					// Unchecking one device also clears its room's flag, so a room never stays
					// marked while one of its devices is off; checking a device leaves the room
					// flag as it was.
					this.smartControlObj.rooms.get(selectedRoomIndex).selected = "no";
				}
			}
			

			//check next button enable or disable..
			
			this.nextBtn.setEnabled(false);
			for (int i =0; i< this.smartControlObj.rooms.size(); i++) {													
				if( this.smartControlObj.rooms.get(i).selected.compareTo("yes") ==0   ){
					this.nextBtn.setEnabled(true);
					break;
				}else{
					for (int j =0; j< this.smartControlObj.rooms.get(i).devices.size(); j++) {
						if( this.smartControlObj.rooms.get(i).devices.get(j).selected.compareTo("yes") ==0 ){
							this.nextBtn.setEnabled(true);
							break;
						}
					}					
				}
			}			
			// Rebuilds the rows so the device checkboxes follow a room tick.
			this.refresh();
		}
	}
	
	/*
	 * Method show()
	 * 
	 * - Call to refresh() method
	 * - Display visibility
	 * 
	 */
	public void show(){		
		// Refreshes first, so the list reflects changes made in other views before it becomes
		// visible.
		this.refresh();
		this.setVisibility(View.VISIBLE);
	}
	
	
	/*
	 * Method hide()
	 * 
	 * - Hide visibility
	 */
	public void hide(){		
		// INVISIBLE keeps the view's space in the layout, unlike GONE.
		this.setVisibility(View.INVISIBLE);		
	}
	
	
	// Disable the external buttons..
	
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Direction and centre keys are reported as handled, so the list neither moves nor selects
		// with them; menu and all other keys pass on as unhandled.
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_DOWN: {
			return true;
		}
		case KeyEvent.KEYCODE_DPAD_UP: {
			return true;
		}
		case KeyEvent.KEYCODE_DPAD_LEFT: {
			return true;
		}
		case KeyEvent.KEYCODE_DPAD_RIGHT: {
			return true;
		}
		case KeyEvent.KEYCODE_DPAD_CENTER: {
			return true;
		}
		case KeyEvent.KEYCODE_MENU: {	
			return false;
		}
		}
		return false;
	}
	
	
	/*************************************************************************************
	 * 
	 * INNER CLASS ROW ADAPTER
	 * 
	 *************************************************************************************
	 */	

	/*
	 * class RowAdapter
	 * 
	 * - Show Devices items with checkbox and print devices name.
	 * - Create a layout view and call the smartcontrolcboxrow resources. 
	 */
	
	public class RowAdapter extends BaseAdapter {

		private Context mContext;
		private int resourceId;
		private OnClickListener listener;

		// Constructor
		public RowAdapter(Context c, int id, OnClickListener clistener) {
			mContext = c;
			resourceId = id;
			listener = clistener;			
		}

		// get the count of rows
		public int getCount() {
			return rows.size();
		}

		// get the items		
		public RowBean getItem(int position) {
			return rows.get(position);
		}

		// return with 0 (default)
		public long getItemId(int position) {
			// Rows have no stable ids; positions travel in the checkbox tags instead.
			return 0;
		}

		// refresh the adapter
		public void refreshAdapter() {
			// Makes the list re-read rows, which refresh may have replaced with a new list.
			this.notifyDataSetChanged();			
		}

		// get the view of each row
		// Parameter:
		// position - <int> position index
		// Other parameters - not important, so don't care
		
		public View getView(int position, View convertView, ViewGroup parent) {
		
			// use the convertView
			
			LinearLayout rowView;

			// New rows wrap the inflated resource in a fresh LinearLayout, while recycled rows are
			// reused as they are, so every field below is reset on each call.
			if (convertView == null) {
				rowView = new LinearLayout(mContext);
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				inflater.inflate(resourceId, rowView, true);
								
			} else {	
				rowView = (LinearLayout) convertView;
			}

			// set the data for the view			
			LinearLayout rowLinearLayout = (LinearLayout) rowView.findViewById(R.id.rowLinearLayout);
			
			TextView titleTextView = (TextView) rowView.findViewById(R.id.titleTextView);		
			CheckBox cbox = (CheckBox) rowView.findViewById(R.id.cBox);		
			// The tag holds the position that onClick uses to find this row's code in listIndex.
			cbox.setOnClickListener(listener);
			cbox.setTag(Integer.valueOf(position));
						
			RowBean item = this.getItem(position);
		
			// set the value
			
			titleTextView.setText(item.name);
			
			// Only the exact string "yes" shows as checked.
			if(item.selected.compareTo("yes") ==0){
				cbox.setChecked(true);
			}else{
				cbox.setChecked(false);
			}
			
			// select the text color and background based on the row type (room or device)
			
			if( item.desc.compareTo("room")==0 ){
		
				int colorid =0;
				// A room without a colour id uses index 0 of the colour array.
				if( item.iconId != null){
					colorid = Integer.parseInt(item.iconId);
				}
				
				// Colour ids 9 and 4 get black text; all others get white.
				if(colorid==9 || colorid==4){
					titleTextView.setTextColor(Color.BLACK);
				}else{
					titleTextView.setTextColor(Color.WHITE);
				}
				// The room's colour id indexes Common.ROOM_SHAPE_COLOR_ARRAY directly.
				Drawable bgDrawable = getResources().getDrawable(Common.ROOM_SHAPE_COLOR_ARRAY[colorid]);
				rowLinearLayout.setBackgroundDrawable( bgDrawable);
				
			}else if( item.desc.compareTo("device")==0 ){
			
				// All device rows share one style: black text on the same background.
				titleTextView.setTextColor(Color.BLACK);
				Drawable bgDrawable = getResources().getDrawable(R.drawable.middlecellshape);
				rowLinearLayout.setBackgroundDrawable( bgDrawable);
			}
		
			rowLinearLayout.setTag( new Integer(position));	
			return rowView;
		}
	} //end of RowAdapter class
	
	

}
