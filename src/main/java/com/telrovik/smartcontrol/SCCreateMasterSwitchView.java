/*
 * Shows each room of the shared smart-control object followed by its devices in a checkbox list,
 * and lets the user pick one device as the master switch. setDelegate must run before show(): it
 * hands over the activity and its smartControlObj, and show() rebuilds the rows from that object.
 * Checking a device writes its did into smartControlObj.masterid, and the list then redraws so the
 * checkbox of the device whose did matches masterid is the one checked. The Next button stays
 * hidden until a master id exists and then opens the activity's roomDeviceView; Cancel ends the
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
import android.widget.TextView;

import com.telrovik.R;
import com.telrovik.bean.Device;
import com.telrovik.bean.Room;
import com.telrovik.bean.RowBean;
import com.telrovik.bean.SmartControlObject;
import com.telrovik.util.Utils;
import com.telrovik.constant.Common;

import java.util.ArrayList;

public class SCCreateMasterSwitchView extends LinearLayout implements View.OnClickListener,  View.OnKeyListener {

	private View.OnClickListener 	clickListener;
	private Button backBtn;
	private Button cancelBtn;
	private Button nextBtn;
	private ListView roomDeviceListView;

	/**
	 * Adapter position of the last clicked row or checkbox, read from the tag that getView sets.
	 */
	private int selectedIndex;
	/**
	 * Display rows built by refresh, each room row followed directly by the rows of its devices.
	 */
	private ArrayList<RowBean> rows;
	/**
	 * Parallel to rows: entry k holds the code for row k, (room+1)*100 for a room and
	 * (room+1)*100+(device+1) for a device, so onClick can map a list position back to the model.
	 */
	private 	 ArrayList<String> listIndex; // room/device index code for each row
	private SCCreateSelectNameIconActivity delegate;
	/**
	 * Same object as the activity's smartControlObj, so selection changes made here are visible to
	 * the activity.
	 */
	private SmartControlObject roomDict;
	
	// Room row backgrounds, indexed by room color id
	private Integer[] mroomBgImgIds = {R.drawable.room0roundedcellshape,
    		R.drawable.room1roundedcellshape,
    		R.drawable.room2roundedcellshape,
    		R.drawable.room3roundedcellshape,
    		R.drawable.room4roundedcellshape,
    		R.drawable.room5roundedcellshape,
    		R.drawable.room6roundedcellshape,
    		R.drawable.room7roundedcellshape,
    		R.drawable.room8roundedcellshape,
    		R.drawable.room9roundedcellshape};
	
	
	public SCCreateMasterSwitchView(Context context) {
        super(context);
        initView();
    }

    public SCCreateMasterSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }
    
	/**
	 * Must be called before show(); until then roomDict stays null and refresh leaves the list
	 * without an adapter.
	 */
	public void setDelegate(SCCreateSelectNameIconActivity del) {
		delegate = del;
		if (delegate != null) {
			roomDict = delegate.smartControlObj;
		}
	}
	
    /**
     * The refresh below runs before any delegate is set, so it installs no adapter and leaves Next
     * visible; the view then starts hidden until show() is called.
     */
    private void initView() {
    	Log.d("GreenWave", "SCCreateMasterSwitchView::initView");
    	LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.sccreatemasterswitch, this, true);
  
        backBtn = (Button) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        
        cancelBtn = (Button) findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(this);
        
        nextBtn = (Button) findViewById(R.id.nextBtn);
        nextBtn.setOnClickListener(this);
        
        roomDeviceListView = (ListView) findViewById(R.id.roomDeviceListView);
        roomDeviceListView.setOnKeyListener(this);
        
        // event listener for checkbox button
        clickListener = this;
        
        refresh();
        
        hide();
    }
    
    
    /**
     * Rebuilds rows and listIndex from scratch on each call and installs a fresh adapter, so it
     * can be called after any change to the model.
     */
    public void refresh() {
    	roomDeviceListView.setAdapter(null);
    	
    	// Next is hidden only when a delegate exists and its masterid is null or empty; with no
    	// delegate it stays visible.
    	if ((delegate != null && delegate.smartControlObj.masterid == null) || 
    			(delegate != null && delegate.smartControlObj.masterid != null && delegate.smartControlObj.masterid.length() == 0)) {
    		nextBtn.setVisibility(View.INVISIBLE);
    	}
    	else {
    		nextBtn.setVisibility(View.VISIBLE);
    	}

    	rows = new ArrayList<RowBean>();
    	listIndex = new ArrayList<String>();
    
    	if (roomDict !=null) {// walk through rooms and their devices
    		for (int i = 0; i < roomDict.rooms.size(); i++) {
    			RowBean 	row = new RowBean();
    			Room 		tempRoom = roomDict.rooms.get(i);
    			row.name = tempRoom.name;
    			row.desc = "room";
    			row.iconId = tempRoom.colorid;
    			row.selected = tempRoom.selected;
    			row.value = tempRoom.value;
    			
    			// Example: the second room (i = 1) gets code 200, and its third device (j = 2)
    			// gets 203.
    			listIndex.add(""+((i+1)*100));
    			rows.add(row);

    			// walk through devices
    			for (int j = 0; j < tempRoom.devices.size(); j++) {
    				Device tempDevice = tempRoom.devices.get(j);
    				RowBean row1 = new RowBean();
    				row1.name = tempDevice.name;
    				row1.desc = "device";
    				row1.selected = tempDevice.selected;
    				row1.value = tempDevice.value;
    				row1.did = tempDevice.did;
    				listIndex.add(""+((i+1)*100+(j+1))); 
    				rows.add(row1);
				
    			}
			
    		}
	
    		// load adapter
    		roomDeviceListView.setAdapter(new RowAdapter(getContext(), R.layout.smartcontrolcboxrow,clickListener));
    	}
    }
    
    
    /**
     * Always returns false, so touch events passed here are never marked as handled.
     */
    public boolean processTouchEvent(MotionEvent m)
    {
 
    	
		return false;
    	
    }
    
    public void onClick(View v) {
    	Utils.playButtonClick(getContext());
    	int id = v.getId();
    	if (id == R.id.rowLinearLayout) {
    			
    			selectedIndex = (Integer)v.getTag();
    			if (selectedIndex == 0)
    			{
    			} else if (selectedIndex == 1)
    			{
    				
    			} else {
    			}
    			
    	} else if (id == R.id.backBtn) {
    			
    			hide();
    		
    	} else if (id == R.id.cancelBtn) {
    			// Reports SMARTCONTROL_COMPLETE to the calling activity before closing it.
    			delegate.setResult(Common.SMARTCONTROL_COMPLETE);
				delegate.finish();
    			
    	} else if (id == R.id.nextBtn) {
    			
    			delegate.roomDeviceView.setDelegate(delegate);
    			delegate.roomDeviceView.show();
    	} else if (id == R.id.cBox) {
        		selectedIndex = (Integer)v.getTag();
        		
            	// Decodes the row's code: 203 gives room 203/100-1 = 1 and device 203%100-1 = 2,
            	// while a room code such as 200 gives device -1.
            	int temp = Integer.parseInt(listIndex.get(selectedIndex));
            	int selectedRoomIndex = (temp/(100))-1;
            	int selectedDeviceIndex =(temp % 100)-1;
        		
    			// processing CheckBox event
        		CheckBox tBox = (CheckBox)v;
    			
        		// Room rows decode to device -1 and change nothing; their checkbox is hidden
        		// anyway.
        		if (selectedDeviceIndex != -1) {
        			Device tempDevice = roomDict.rooms.get(selectedRoomIndex).devices.get(selectedDeviceIndex);
            		if (tBox.isChecked()) {

            			tempDevice.selected = "yes"; // mark selected
            			// Only checking sets masterid; unchecking clears just the device's
            			// selected flag, and getView draws each checkbox from masterid, not from
            			// that flag.
            			delegate.smartControlObj.masterid = tempDevice.did;
            			refresh();
            		} else {
            			tempDevice.selected = "no";
            		}
            	}
        	
        		// Rebuilding the list redraws every checkbox from masterid, so a previous master
        		// device shows unchecked once a new one is picked.
        		refresh();
    	}
    	
    }
    
    /**
     * Refreshes before becoming visible so the list reflects the current model.
     */
    public void show() {
    	refresh();
    	setVisibility(View.VISIBLE);
    	
    }
    
    public void hide() {
    	setVisibility(View.INVISIBLE);
    }
    
    /**
     * Consumes the five D-pad keys without acting on them and returns false for any other key so
     * the ListView handles it normally.
     */
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean ret = true;
        switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_UP:
            break;

        case KeyEvent.KEYCODE_DPAD_DOWN:
        	break;

        case KeyEvent.KEYCODE_DPAD_LEFT:
        	break;
        case KeyEvent.KEYCODE_DPAD_RIGHT:
        	break;

        case KeyEvent.KEYCODE_DPAD_CENTER:
            break;
        default:
            ret = false;
            break;
        }
        return ret;
    }
    

    
    /**
     * Reads the outer rows list directly, so refresh installs a new adapter each time it rebuilds
     * rows.
     */
    public class RowAdapter extends BaseAdapter {

    	private int resourceId;
    	private View.OnClickListener listener;
		/** The parent context */
    	private Context mContext;

	    public RowAdapter(Context c, int id, View.OnClickListener clistener) {
	    	mContext = c;
	    	resourceId = id;
	    	listener = clistener;
	    	
	    }

	    /** Returns the number of rows. */
	    public int getCount() 
	    {
	    	return rows.size();
	    }

	    public RowBean getItem(int position) {
	    	return rows.get(position);
	    }

	    /**
	     * Every row reports id 0; rows are addressed by position instead.
	     */
	    public long getItemId(int position) {
			return 0;
	    }
    	/**
    	 * A recycled row is reused with its old state, so every per-row property (tags, checked
    	 * state, visibility, colors, background) is set again on each call.
    	 */
    	public View getView(int position, View convertView, ViewGroup parent) {
    		
	    	
    		LinearLayout rowView;

			// A new row inflates the layout here; a recycled row reuses the views it already holds.
			if (convertView == null) {
				rowView = new LinearLayout(mContext);
                String inflater = Context.LAYOUT_INFLATER_SERVICE;
                LayoutInflater li = (LayoutInflater) mContext.getSystemService(inflater);
                li.inflate(resourceId, rowView, true);
           
			} else {
					rowView = (LinearLayout) convertView;
            }
           
            
            LinearLayout rowLinearLayout = (LinearLayout) rowView.findViewById(R.id.rowLinearLayout);
 
            TextView titleTextView = (TextView) rowView.findViewById(R.id.titleTextView);
     
            CheckBox cbox = (CheckBox) rowView.findViewById(R.id.cBox);
            cbox.setOnClickListener(listener);
            // The position tag lets onClick find this row's code in listIndex.
            cbox.setTag(new Integer(position));
            
            RowBean item = getItem(position);
            titleTextView.setText(item.name);

            
            // The box is checked only for the device whose did equals masterid, whatever the
            // device's selected flag says.
            if (item.did != null && delegate.smartControlObj.masterid != null && 
            		item.did.compareTo(delegate.smartControlObj.masterid) == 0) 
            {
            	cbox.setChecked(true);
            } else 
            {
            	cbox.setChecked(false);
            }
            
            if (item.desc.compareTo("room") == 0) {
            	
            	cbox.setVisibility(View.INVISIBLE);
            	// A missing color id falls back to 0; the value indexes mroomBgImgIds, so it has
            	// to lie between 0 and 9.
            	int colorid = 0;
            	if (item.iconId != null)
            		colorid = Integer.parseInt(item.iconId);
            	
            	// Color 9 gets black text, every other room color white.
            	if (colorid == 9)
            		titleTextView.setTextColor(Color.BLACK);
            	else
            		titleTextView.setTextColor(Color.WHITE);
            	
            	Drawable bgDrawable = getResources().getDrawable(mroomBgImgIds[colorid]);
            	rowLinearLayout.setBackgroundDrawable(bgDrawable);
            	
            } else if (item.desc.compareTo("device") == 0) {
            	cbox.setVisibility(View.VISIBLE);
    
            	titleTextView.setTextColor(Color.BLACK);
             
            	Drawable bgDrawable = getResources().getDrawable(R.drawable.middlecellshape);
            	rowLinearLayout.setBackgroundDrawable(bgDrawable);
            	// Only device rows get the row click listener here.
            	rowLinearLayout.setOnClickListener(SCCreateMasterSwitchView.this);
            }

    		rowLinearLayout.setTag(new Integer(position));

            
            return rowView;
    	}
	}
    
    

}
