/*
 * Shows a read-only confirmation list of the rooms and devices marked selected in the delegate's
 * smart-control object, with each room row placed before its selected devices. refresh flattens
 * the rooms and devices into rows plus a parallel listIndex of encoded ids, where (room + 1) * 100
 * + (device + 1) identifies an entry. RowAdapter draws every row with a disabled checkbox and a
 * power icon chosen from cmdpower. The toggle and seek-bar handlers decode a row's id to write
 * values back into the shared object. setDelegate must run before show; otherwise smartControlObj
 * stays null and refresh clears the list.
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

import java.util.ArrayList;

public class SCCreateDeviceConfirmView extends LinearLayout implements View.OnClickListener, View.OnKeyListener {

	private SCCreateSelectNameIconActivity delegate;
	private ArrayList<RowBean> rows;
	/**
	 * Parallel to rows: entry k holds the encoded id of row k as a string, so a row position maps
	 * back to room and device indexes.
	 */
	private ArrayList<String> listIndex;
	private ListView roomDeviceListView;
	private int selectedIndex;
	private Button nextBtn;
	private Button backBtn;
	private Button cancelBtn;
	/**
	 * Cached from the delegate in setDelegate and shared with it, so value edits here change the
	 * delegate's object directly.
	 */
	private SmartControlObject smartControlObj;
	
	public SCCreateDeviceConfirmView(Context context) {
		super(context);
		initView();
	}
	public SCCreateDeviceConfirmView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	public void setDelegate(SCCreateSelectNameIconActivity del) {
		delegate = del;
		if(delegate != null) {
			smartControlObj = delegate.smartControlObj;
		}
	}
	/**
	 * The refresh here runs before setDelegate, with smartControlObj still null, so the list
	 * starts empty.
	 */
	private void initView() {		
		Log.d("GreenWave", "SCCreateRoomDeviceView::initView");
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
	
	/**
	 * Rebuilds rows and listIndex together, keeping each pair added at the same time so positions
	 * match.
	 */
	public void refresh() {
		roomDeviceListView.setAdapter(null);
		rows = new ArrayList<RowBean>();	
		listIndex = new ArrayList<String>();
		
		if(smartControlObj != null) {
			// listFlag[i] records whether a row for room i is already in the list, so the room is
			// never added twice.
			boolean listFlag[] = new boolean[smartControlObj.rooms.size()]; 

			for(int i = 0; i < smartControlObj.rooms.size(); i++) {
				RowBean row = new RowBean();
				Room tempRoom = smartControlObj.rooms.get(i);
				row.name = tempRoom.name;
				row.desc = "room";
				row.iconId = tempRoom.colorid;
				row.selected = tempRoom.selected;
				row.value = tempRoom.value;
				row.cmdpower = tempRoom.cmdpower;
				
				// tags encode (room + 1) * 100 + (device + 1); device part 0 means the room itself
				if(row.selected.compareTo("yes") == 0) {
					listIndex.add(new String((i+1)*100+""));
					row.tag = (i+1)*100;
					rows.add(row);
					listFlag[i] = true;
				}
				else {
					listFlag[i] = false;
				}
				
				boolean roomAddedFlag = false;
				
				for(int j = 0; j < tempRoom.devices.size(); j++) {
					Device tempDevice = tempRoom.devices.get(j);
					RowBean row1 = new RowBean();
					row1.name = tempDevice.name;
					row1.desc = "device";
					row1.selected = tempDevice.selected;
					row1.value = tempDevice.value;
					row1.type = tempDevice.type;
					row1.cmdpower = tempDevice.cmdpower;
					
					if(row1.selected.compareTo("yes") == 0) {
						
						// A selected device under an unselected room still needs its room as a
						// header, so the room row is added once before the first such device.
						if(listFlag[i] == false) {
							//add the room to the list as well.
							RowBean tempRow = new RowBean();
							tempRow.name = tempRoom.name;
							tempRow.desc = "room";
							tempRow.iconId = tempRoom.colorid;	
							tempRow.selected = tempRoom.selected;	
							tempRow.value = tempRoom.value;	
							tempRow.cmdpower = tempRoom.cmdpower;
							
							if(roomAddedFlag == false) {
								listIndex.add(new String((i+1)*100+""));
								row1.tag = (i+1)*100;								
								roomAddedFlag = true;
								
								rows.add(tempRow);
							}
							
							listFlag[i] = true;
						}
					
						// Device j of room i gets id (i + 1) * 100 + (j + 1), e.g. room 1, device
						// 2 gives 203.
						listIndex.add(new String((i+1)*100+(j+1)+""));
						row1.tag = (i+1)*100+(j+1);
						
						rows.add(row1);
					}
				}
			}
			
			// The first call installs an adapter; later calls keep it and only notify it, because
			// it already reads the new rows field.
			if(roomDeviceListView.getAdapter() == null) {
				roomDeviceListView.setAdapter(new RowAdapter(getContext(), R.layout.smartcontrolbtntogglerow));
			}
			else {
				RowAdapter tempAdapter = (RowAdapter)roomDeviceListView.getAdapter();
				tempAdapter.refreshAdapter();
			}	
		}
		else {
			roomDeviceListView.setAdapter(null);
		}
	}
	
	public boolean processTouchEvent(MotionEvent event) {
		return false;
	}
	
	/**
	 * Room row backgrounds indexed by the room's colorid, so colorid must lie in 0 to 9.
	 */
	private Integer[] mroomBgImgIds = { 	
	        R.drawable.room0roundedcellshape, R.drawable.room1roundedcellshape,
			R.drawable.room2roundedcellshape, R.drawable.room3roundedcellshape,
			R.drawable.room4roundedcellshape, R.drawable.room5roundedcellshape,
			R.drawable.room6roundedcellshape, R.drawable.room7roundedcellshape,
			R.drawable.room8roundedcellshape, R.drawable.room9roundedcellshape, };
	
    public class RowAdapter extends BaseAdapter {

        private Context mContext;
        private int resourceId;
        
        public RowAdapter(Context context, int layoutId) { 
            mContext = context;
            resourceId = layoutId;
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
        
		public void refreshAdapter() {
			this.notifyDataSetChanged();
		}

        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout rowView;
            if(convertView == null) {
            	
            	rowView = new LinearLayout(mContext);
            	
                LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                inflater.inflate(resourceId, rowView, true);
            }
            else {
            	rowView = (LinearLayout)convertView;
            }

            LinearLayout rowLinearLayout = (LinearLayout) rowView.findViewById(R.id.rowLinearLayout);
            
            TextView titleTextView = (TextView) rowView.findViewById(R.id.titleTextView);
            
            ToggleButton tButton = (ToggleButton) rowView.findViewById(R.id.btnToggle);
            // Toggle and seek bar are hidden and the power checkbox disabled, making each row
            // display-only here.
            tButton.setVisibility(View.GONE);
            
            SeekBar progressBar = (SeekBar) rowView.findViewById(R.id.valueSeekBar);
            progressBar.setVisibility(View.GONE);
            
            LinearLayout selectionCheckBox = (LinearLayout) rowView.findViewById(R.id.selectionCheckBox);
            selectionCheckBox.setVisibility(View.VISIBLE);
            
            CheckBox powerOnCBox = (CheckBox) rowView.findViewById(R.id.powerOnCBox);
            CheckBox powerOffCBox = (CheckBox) rowView.findViewById(R.id.powerOffCBox);
            powerOnCBox.setChecked(false);
            powerOnCBox.setEnabled(false);
            
            UrlImageView powerOnImageview = (UrlImageView) rowView.findViewById(R.id.powerOnImageview);
            UrlImageView powerOffImageview = (UrlImageView) rowView.findViewById(R.id.powerOffImageview);
            powerOffImageview.setVisibility(View.GONE);
            powerOffCBox.setVisibility(View.GONE);
            
            RowBean item = getItem(position);

            titleTextView.setText(item.name);
            
            if(item.selected.equalsIgnoreCase("yes"))
            	powerOnCBox.setChecked(true);
            	

            if(item.desc.equalsIgnoreCase("room")) {
            	int colorid = 0;
            	if(item.iconId != null) {
            		// A null iconId falls back to colorid 0, the first background.
            		colorid = Integer.parseInt(item.iconId);
            	}
            	
            	// Only colorid 9 gets black text; every other room color gets white.
            	if(colorid == 9)
            		titleTextView.setTextColor(Color.BLACK);
            	else
            		titleTextView.setTextColor(Color.WHITE);
            	
            	// A selected room shows power-on only when value is non-null and cmdpower is
            	// non-null and not "0".
            	if(item.selected.compareTo("yes") == 0) {
            		if(item.value != null && item.cmdpower != null && !item.cmdpower.equals("0")) {
            			powerOnImageview.setImageResource(R.drawable.bgpoweron);
            		}
            		else {
            			powerOnImageview.setImageResource(R.drawable.bgpoweroff);
            		}
            	}
            	else {
            		// An unselected room is in the list only as the header for a selected device,
            		// and is drawn checked with the power-on icon.
            		powerOnCBox.setChecked(true);
            		powerOnImageview.setImageResource(R.drawable.bgpoweron);
            	}
            	
        		Drawable bgDrawable = getResources().getDrawable(mroomBgImgIds[colorid]);
        		rowLinearLayout.setBackgroundDrawable(bgDrawable);

        		rowLinearLayout.setOnClickListener(SCCreateDeviceConfirmView.this);
            }
            else if(item.desc.equalsIgnoreCase("device")) {
            	titleTextView.setTextColor(Color.BLACK);
            	
            	// Device icons depend only on cmdpower: null or "0" shows power-off.
            	if(item.cmdpower != null && !item.cmdpower.equals("0")) {
            		powerOnImageview.setImageResource(R.drawable.bgpoweron);
        		}
        		else {
        			powerOnImageview.setImageResource(R.drawable.bgpoweroff);
        		}
            	
        		Drawable bgDrawable = getResources().getDrawable(R.drawable.middlecellshape);
        		rowLinearLayout.setBackgroundDrawable(bgDrawable);
            }
            // The tag is the row position, the same index used for rows and listIndex.
            rowLinearLayout.setTag(new Integer(position));
         
            return rowView;
        }

    }
    
	/**
	 * The seek bar tag is a row position; its id is split into room and device, e.g. 203 gives
	 * room 1, device 2, and the progress is stored as that device's value.
	 */
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch)
	{
		Integer selectedIndex = (Integer)seekBar.getTag();
		
		int temp = Integer.parseInt(listIndex.get(selectedIndex.intValue()));
		int selectedRoomIndex = temp / 100 - 1;
		int selectedDeviceIndex = temp % 100 - 1;
	
		smartControlObj.rooms.get(selectedRoomIndex).devices.get(selectedDeviceIndex).value = String.valueOf(progress);
	}

    @Override
    public void onClick(View v) {
		Utils.playButtonClick(getContext());
		int viewId = v.getId();
		if(viewId == R.id.backBtn) {
			delegate.showPreviousView();
		}		
		else if(viewId == R.id.cancelBtn) {
			// Cancel only closes the activity, without setting a result code.
			delegate.finish();
		}
		else if(viewId == R.id.nextBtn) {			
			smartControlObj.isDefaultManualType.equalsIgnoreCase("true");
		}
		else if(viewId == R.id.btnToggle) {
			// The toggle tag is a row position; its id from listIndex is split with / 100 and %
			// 100, minus one each.
			selectedIndex = (Integer)v.getTag();

	       	int temp = Integer.parseInt(listIndex.get(selectedIndex));
	    	int selectedRoomIndex = temp / 100 - 1;
	    	int selectedDeviceIndex = temp % 100 - 1;	
	    	
	    	ToggleButton tButton = (ToggleButton) v;
	    	// A device index of -1 marks a room row, e.g. id 200 gives room 1, device -1.
	    	if(selectedDeviceIndex == -1) { // if room
	    		if(tButton.isChecked()) {
	    			smartControlObj.rooms.get(selectedRoomIndex).value = "1";
	    		}
	    		else {
	    			smartControlObj.rooms.get(selectedRoomIndex).value = "0";
	    		}
	    	}
	    	else { // if device
	    		if(tButton.isChecked()) {
	    			smartControlObj.rooms.get(selectedRoomIndex).devices.get(selectedDeviceIndex).value = "1";
	    		}
	    		else {
	    			smartControlObj.rooms.get(selectedRoomIndex).devices.get(selectedDeviceIndex).value = "0";
	    		}
	    		// Only device toggles set cmdtype to "power"; room toggles change value alone.
	    		smartControlObj.rooms.get(selectedRoomIndex).devices.get(selectedDeviceIndex).cmdtype = "power";
	    	}
		}
	}
    
    /**
     * Refreshes first so the list matches the delegate's current selections each time it is shown.
     */
    public void show() {
    	refresh();
		setVisibility(View.VISIBLE);
	}
	
	public void hide() {
		setVisibility(View.INVISIBLE);
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {		
		boolean handled = false;
		
		switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_UP:
        	handled = true;
			break;
        case KeyEvent.KEYCODE_DPAD_DOWN:
        	handled = true;
			break;
        case KeyEvent.KEYCODE_DPAD_LEFT:
        	handled = true;
			break;
        case KeyEvent.KEYCODE_DPAD_RIGHT:
        	handled = true;
			break;
        case KeyEvent.KEYCODE_DPAD_CENTER:
        	handled = true;
			break;
        default:
        	handled = false;
        	break;
		}
		
		return handled;
	}
}
