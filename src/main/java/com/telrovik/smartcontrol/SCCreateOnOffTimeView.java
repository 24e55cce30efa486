/*
 * Lists the on times or the off times of the shared smart-control object, depending on type, with
 * an add-time footer row, as one step of the smart-control creation flow. The activity calls
 * setDelegate, sets type and then show(); refresh rebuilds the rows from startTimeArray or
 * stopTimeArray and enables Next only when that list has entries. Tapping a row, its edit button
 * or the footer opens the activity's setScheduleView. Next joins both arrays back into the
 * comma-separated starttime and stoptime strings, while Back rebuilds the arrays from those
 * strings, and both then return to the previous view.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrovik.R;
import com.telrovik.bean.RowBean;
import com.telrovik.bean.SmartControlObject;
import com.telrovik.util.Utils;
import com.telrovik.view.AutoResizeTextView;
import com.telrovik.view.UrlImageView;
import com.telrovik.constant.Common;

import java.util.ArrayList;

public class SCCreateOnOffTimeView extends LinearLayout implements View.OnClickListener,  View.OnKeyListener {

	private Button backBtn;
	private Button cancelBtn;
	private Button nextBtn;
	private Button headerButton;
	private ListView scheduleListView;
	private View footerView;
	/**
	 * Position of the last tapped row or edit button, taken from the tag set in getView.
	 */
	private int selectedIndex;
	private ArrayList<RowBean> rows;
	/**
	 * True when the list for the current type has at least one time; refresh uses it to enable
	 * Next.
	 */
	private  boolean scheduleReady = false;
	private SCCreateSelectNameIconActivity delegate;
	/**
	 * Same object as the delegate's smartControlObj; refresh and onClick change it in place.
	 */
	private SmartControlObject smartControlObj;
	/**
	 * Read by refresh; a value other than 0 or 1 builds no rows and leaves the header text
	 * unchanged.
	 */
	public int  type =0;  // 0 -- ontime, 1 -- offtime



	public SCCreateOnOffTimeView(Context context) {
        super(context);
        initView();
    }


    public SCCreateOnOffTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }
    
	/**
	 * Must be called before show(); until then smartControlObj is null and refresh builds no rows.
	 */
	public void setDelegate(SCCreateSelectNameIconActivity del) {
		      delegate = del;
		if (delegate != null) {
			smartControlObj = delegate.smartControlObj;
		}
	}
	
    private void initView() {
    	Log.d("GreenWave", "SCCreateOnOffTimeView::initView");
    	LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.sccreateonofftimeview, this, true);
        
        backBtn = (Button) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        
        cancelBtn = (Button) findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(this);
        
        nextBtn = (Button) findViewById(R.id.nextBtn);
        nextBtn.setOnClickListener(this);

        scheduleListView = (ListView) findViewById(R.id.scheduleListView);
        scheduleListView.setOnKeyListener(this);
        
        footerView = inflater.inflate(R.layout.last_cell_item_row,scheduleListView,false); // "add time" footer row
        UrlImageView iconImage = (UrlImageView) footerView.findViewById(R.id.iconImageView);
        iconImage.setImageResource(R.drawable.addicon);
        LinearLayout rowFooter = (LinearLayout) footerView.findViewById(R.id.footerItemLayout);
        // The footer sits outside rows and getCount; its clicks reach onClick through the
        // footerItemLayout id.
        rowFooter.setOnClickListener(this);
        scheduleListView.addFooterView(footerView);
        
        
        headerButton = (Button) findViewById(R.id.headerTitleButton);
        
        
        // Runs before any delegate is set, so it only disables Next and installs an empty adapter;
        // the view then starts hidden.
        refresh();
        
        hide();
    }
    
    
    /**
     * Each call disables Next and drops the adapter first, then rebuilds rows for the current
     * type, so Next comes back only if the rebuilt list has entries.
     */
    public void refresh() {
    	
    	nextBtn.setEnabled(false);
    	scheduleReady = false;
    	scheduleListView.setAdapter(null);

    	rows = new ArrayList<RowBean>();
    	if (smartControlObj != null) {
    		// Null time arrays are replaced with empty lists so the size checks here and in
    		// onClick's Next branch have a list to read.
    		if (smartControlObj.stopTimeArray == null) {
    			smartControlObj.stopTimeArray = new ArrayList<String>();
    		}
    		if (smartControlObj.startTimeArray == null) {
    			smartControlObj.startTimeArray = new ArrayList<String>();
    		}
    		switch (type) {
    		case 0:
    			headerButton.setText(getResources().getString(R.string.smart_control_edit_on_time));
    			// In the lighting app a schedulecustom control has the word On in the header
    			// replaced by the activate string; the footer label below gets the same
    			// replacement.
    			if (getResources().getBoolean(R.bool.isLightingApp) && delegate.smartControlObj.type.equalsIgnoreCase("schedulecustom") ) {
    				headerButton.setText(getResources().getString(R.string.smart_control_edit_on_time).replace("On", getResources().getString(R.string.smart_control_activate)));
    			}
    			if (smartControlObj.startTimeArray != null && smartControlObj.startTimeArray.size() > 0) {
        			scheduleReady = true;
        			for (int i = 0; i < smartControlObj.startTimeArray.size(); i++) {
        				RowBean row = new RowBean();
        				row.name = getResources().getString(R.string.smart_control_edit_schedule_turn_on);
        				row.iconId = "middle";
        				row.desc = "";
        				// Reads through delegate.smartControlObj, which is the same object as
        				// smartControlObj once setDelegate has run.
        				String startTime = delegate.smartControlObj.startTimeArray.get(i);
        				Log.d("SCCreateOnOffTimeView", "No need to format - startTime: " + startTime);
        				// Stored times pass through Utils.formatDateTo12Hour when the device is
        				// not set to 24-hour time.
        				if (!Utils.isDevice24HourFormat(getContext())) {
        					startTime = Utils.formatDateTo12Hour(startTime);
	    		        }
        				if (startTime != null && startTime.length() > 0) {
        					// The sunset and sunrise keywords, with or without a trailing c, show
        					// as localized labels; any other non-empty value is shown as it is,
        					// and an empty one leaves the description blank.
        					if (startTime.compareTo("sunsetc") == 0 || startTime.compareTo("sunset")==0) {
        						row.desc = getResources().getString(R.string.smart_control_type_sunset);
        					} else if (startTime.compareTo("sunrisec") == 0 || startTime.compareTo("sunrise") == 0) {
        						row.desc = getResources().getString(R.string.smart_control_type_sunrise);
        					} else {
        						row.desc = startTime;
        					}
        				}
	        			rows.add(row);
        			}
        		}
    			TextView titleText = (TextView) footerView.findViewById(R.id.titleTextView);
    			titleText.setText(R.string.smart_control_add_on_time);
    			if (getResources().getBoolean(R.bool.isLightingApp) && delegate.smartControlObj.type.equalsIgnoreCase("schedulecustom")) {
    				titleText.setText(getResources().getString(R.string.smart_control_add_on_time).replace("On", getResources().getString(R.string.smart_control_activate)));
    			}
    			break;
    		case 1:
    			headerButton.setText(getResources().getString(R.string.smart_control_edit_off_time));
    			if (smartControlObj.stopTimeArray != null && smartControlObj.stopTimeArray.size() > 0) {
        			scheduleReady = true;
        			for (int i = 0; i < smartControlObj.stopTimeArray.size(); i++) {
        				RowBean row = new RowBean();
        				row.name = getResources().getString(R.string.smart_control_edit_schedule_turn_off);
        				row.iconId = "middle";
        				row.desc = "";
        				String stopTime = delegate.smartControlObj.stopTimeArray.get(i);
        				if (!Utils.isDevice24HourFormat(getContext())) {
        					stopTime = Utils.formatDateTo12Hour(stopTime);
	    		        }
        				if (stopTime != null && stopTime.length() > 0) {
        					// Same keyword mapping as for start times.
        					if (stopTime.compareTo("sunsetc") == 0 || stopTime.compareTo("sunset")==0) {
        						row.desc = getResources().getString(R.string.smart_control_type_sunset);
        					} else if (stopTime.compareTo("sunrisec") == 0 || stopTime.compareTo("sunrise") == 0) {
        						row.desc = getResources().getString(R.string.smart_control_type_sunrise);
        					} else {
        						row.desc = stopTime;
        					}
        				}
	        			rows.add(row);
        			}
        		}
    			// Off times keep the plain add-off-time label, with no lighting-app variant.
    			TextView titleText1 = (TextView) footerView.findViewById(R.id.titleTextView);
    			titleText1.setText(R.string.smart_control_add_off_time);
    			break;
    		}

    	}
    	
    	if (scheduleReady) nextBtn.setEnabled(true);
    	// The adapter is installed even when rows is empty, so the add-time footer still appears.
    	scheduleListView.setAdapter(new RowAdapter(getContext(), R.layout.smartcontrolcreaterow,this));
    	 
    }
    
    
    /**
     * Always returns false, leaving touch events unhandled.
     */
    public boolean processTouchEvent(MotionEvent m)
    {
 
    	
		return false;
    	
    }
    
    public void onClick(View v) {
    	Utils.playButtonClick(getContext());
    	int id = v.getId();
    	if (id == R.id.rowLinearLayout || id == R.id.editBtn) {
    			// The index is kept, but a row tap, an edit tap and a footer tap all open the same
    			// schedule view.
    			selectedIndex = (Integer)v.getTag();
    			delegate.setScheduleView.setDelegate(delegate);
    			delegate.setScheduleView.show();
    			
    	} else if (id == R.id.footerItemLayout) {
    			delegate.setScheduleView.setDelegate(delegate);
    			delegate.setScheduleView.show();
   		
    	} else if (id == R.id.button1) {
    			// These three buttons set scheduleType to 0, 1 or 2 and redraw the list.
    			smartControlObj.scheduleType = 0;
    			refresh();

    	} else if (id == R.id.button2) {
    			smartControlObj.scheduleType = 1;
				refresh();

    	} else if (id == R.id.button3) {
    			smartControlObj.scheduleType = 2;
				refresh();

    	} else if (id == R.id.backBtn) {
    			// Back discards the edited arrays: both are rebuilt from the stored
    			// comma-separated strings, so starttime "07:00,sunset" becomes the entries 07:00
    			// and sunset, each passed through the 12-hour formatter when the device is not in
    			// 24-hour mode; a null or empty string gives an empty list.
    			if (smartControlObj.starttime != null && smartControlObj.starttime.length() > 0) {
    		        String[] list = smartControlObj.starttime.split(",");
    		        smartControlObj.startTimeArray = new ArrayList<String>();
    		        for (int i = 0; i < list.length; i++) {
    		        	String startTimeTemp = list[i];
    		        	if (!Utils.isDevice24HourFormat(getContext())) {
    		        		startTimeTemp = Utils.formatDateTo12Hour(startTimeTemp);
    		        	}
    		        	smartControlObj.startTimeArray.add(startTimeTemp);
    		        }
    			} 
    			else {
    				smartControlObj.startTimeArray = new ArrayList<String>();
    			}
    	    	// Stop times are rebuilt from stoptime the same way.
    	    	if (smartControlObj.stoptime != null && smartControlObj.stoptime.length() > 0) {
    	    		String[] list = smartControlObj.stoptime.split(",");
    		        smartControlObj.stopTimeArray = new ArrayList<String>();
    		        for (int i = 0; i < list.length; i++) {
    		        	String stopTimeTemp = list[i];
    		        	if (!Utils.isDevice24HourFormat(getContext())) {
    		        		stopTimeTemp = Utils.formatDateTo12Hour(stopTimeTemp);
    		        	}
    		        	smartControlObj.stopTimeArray.add(stopTimeTemp);
    		        }
    			} 
    	    	else {
    	    		smartControlObj.stopTimeArray = new ArrayList<String>();
    			}

    			delegate.showPreviousView();
    	} else if (id == R.id.cancelBtn) {
    			// Reports SMARTCONTROL_COMPLETE to the calling activity before closing it.
    			delegate.setResult(Common.SMARTCONTROL_COMPLETE);
				delegate.finish();
    			
    	} else if (id == R.id.nextBtn) {
    			// Next writes the arrays back as comma-separated strings, so entries 07:00 and
    			// 19:30 become "07:00,19:30"; an empty array leaves the stored string as it was.
    			String tempstarttime = "";
    			if (delegate.smartControlObj.startTimeArray.size() > 0) {
    				for (int i = 0; i < delegate.smartControlObj.startTimeArray.size(); i++) { 
        				String startTimeTemp = delegate.smartControlObj.startTimeArray.get(i);
        				// Start times go through the 12-hour formatter again when the device is
        				// not in 24-hour mode; stop times below are joined without formatting.
        				if (!Utils.isDevice24HourFormat(getContext())) {
        					startTimeTemp = Utils.formatDateTo12Hour(startTimeTemp);
        					
        				}
        				if (i < delegate.smartControlObj.startTimeArray.size() - 1)
        					tempstarttime+=startTimeTemp+",";
        				else 
        					tempstarttime+=startTimeTemp;
        			}
    				delegate.smartControlObj.starttime = tempstarttime;
    			}
    			
    			String tempstoptime = "";
    			if (delegate.smartControlObj.stopTimeArray.size() > 0) {
    				for (int i = 0; i < delegate.smartControlObj.stopTimeArray.size(); i++) { 
        				if (i < delegate.smartControlObj.stopTimeArray.size() -1)
            				tempstoptime+=delegate.smartControlObj.stopTimeArray.get(i)+",";
            			else 
            				tempstoptime+=delegate.smartControlObj.stopTimeArray.get(i);
        			}
    				delegate.smartControlObj.stoptime = tempstoptime;
    			}
    			
    			
    			delegate.showPreviousView();

    	}
    	
    }
    
    /**
     * Refreshes first so the header, rows and Next state match the current type and model.
     */
    public void show() {
    	Log.d("SCCreateOnOffTimeView", "showing");
    	refresh();
    	setVisibility(View.VISIBLE);
    	
    }
    
    public void hide() {
    	Log.d("SCCreateOnOffTimeView", "hidden");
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
     * Reads the outer rows list, so refresh installs a new adapter each time it rebuilds rows.
     */
    public class RowAdapter extends BaseAdapter {

		/** The parent context */
		private Context mContext;
    	private int resourceId;
    	private View.OnClickListener listener;
    	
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
	     * Every row reports id 0; rows are addressed by position.
	     */
	    public long getItemId(int position) {
			return 0;
	    }
	    
    	/**
    	 * The row and its edit button both carry the position as tag and send clicks to the outer
    	 * onClick, which opens the schedule view.
    	 */
    	public View getView(int position, View convertView, ViewGroup parent) {
           
    		RowBean item = getItem(position);
            
    		LinearLayout rowView;
			// A new or recycled row is emptied here and its layout is inflated once below.
			if (convertView == null) {
				rowView = new LinearLayout(mContext);
			} else {
				rowView = (LinearLayout) convertView;
				rowView.removeAllViews();
            }
           
            
            String inflater = Context.LAYOUT_INFLATER_SERVICE;
            LayoutInflater li = (LayoutInflater) mContext.getSystemService(inflater);
           
            // Rows built by refresh always have iconId middle, so they take resourceId; the
            // select-row layout is used only for an addicon row.
            if(item.iconId.compareTo("addicon") != 0 )
            {
            	li.inflate(resourceId, rowView, true);
            }
            else
            {
            	li.inflate(SCCreateOnOffTimeView.this.getResources().getLayout(R.layout.smartcontrolselectrow), rowView, true);
            }
            
            RelativeLayout rowLinearLayout = (RelativeLayout) rowView.findViewById(R.id.rowLinearLayout);
 
            AutoResizeTextView titleTextView = (AutoResizeTextView) rowView.findViewById(R.id.titleTextView);
            titleTextView.setText(item.desc);
            // resizeText runs after setText so it works on the new text.
            titleTextView.resizeText();
            
            Button editButton = (Button) rowView.findViewById(R.id.editBtn);
            editButton.setOnClickListener(listener);
            editButton.setTag(new Integer(position));
            
            UrlImageView view = (UrlImageView) rowView.findViewById(R.id.iconImageView);

    		rowLinearLayout.setTag(new Integer(position));
    		rowLinearLayout.setOnClickListener(SCCreateOnOffTimeView.this);
            
            // Middle rows get the middle-cell background; other iconId values keep what the
            // inflated layout sets.
            if (item.iconId.compareTo("middle") == 0) {
            	Drawable bgDrawable = getResources().getDrawable(R.drawable.middlecellshape);
            	rowLinearLayout.setBackgroundDrawable(bgDrawable);
            }
            return rowView;
    	}
	}

}
