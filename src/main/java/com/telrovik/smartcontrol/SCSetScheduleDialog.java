/*
 * A dialog for adding or replacing one entry in the start or stop list of a shared smart-control
 * schedule, as either a sunrise/sunset marker or a clock time. The constructor picks the schedule
 * object by scType, builds a two-row choice list through refresh and RowAdapter, and prepares a
 * sunrise/sunset picker backed by ViewAdapter. A tap on row 0 opens that picker, whose listener
 * stores "sunrise" or "sunset". A tap on row 1 opens a time picker whose result arrives in
 * onTimeSet. In every path, mode picks the start or stop list, and type with sIndex decides
 * between replace and append. Closing through dismiss copies the stop list back onto the shared
 * object as one string.
 */
package com.telrovik.smartcontrol;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.telrovik.R;
import com.telrovik.bean.RowBean;
import com.telrovik.bean.SmartControlObject;
import com.telrovik.smartcontrol.oobe.OOBESmartControlService;
import com.telrovik.util.Utils;
import com.telrovik.view.CustomTimePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;

public class SCSetScheduleDialog extends Dialog implements View.OnClickListener, View.OnKeyListener, TimePickerDialog.OnTimeSetListener{

	private Button backBtn;
	private Button deleteBtn;	
	private ListView scenesListView;
	
	private ArrayList<RowBean> rows;
	private SmartControlObject smartControlObj;
	/**
	 * Value 1 means the entry at sIndex is overwritten; any other value appends a new entry
	 * instead.
	 */
	public int type = 0;
	/**
	 * Set when the time picker opens and cleared by its cancel button; onTimeSet stores nothing
	 * while it is false.
	 */
	private boolean isTimeSet;
	
	// Selection Index
	private int selectedIndex;
	
	// Select Index of a Row
	public int sIndex;
	
	public int mode; // 0 - Start Time; 1 - Stop Time
	
	private int scType; // 65280 - Away Mode; 65281 - Night Mode
	
	private int hour;
	private int minute;
	private String _hour;
	private String _min;
	
	private LinearLayout bottomPanelLayout;
	private AlertDialog setSunDialog;
	
	public SCSetScheduleDialog(Context c, int startOrStop, int mode) {
		super(c);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.scType = startOrStop;
		this.mode = mode;
		// Only these two codes bind to the shared away or night objects; any other code edits a
		// fresh SmartControlObject.
		if (startOrStop == 65280) {
			this.smartControlObj = OOBESmartControlService.smartControlObjAway;
		} else if (startOrStop == 65281) {
			this.smartControlObj = OOBESmartControlService.smartControlObjNight;
		} else {
			this.smartControlObj = new SmartControlObject();
		}
		
		this.isTimeSet = false;
		
		//initialize
		this.setContentView(R.layout.sccreatesetschedule);		
		this.backBtn = (Button)findViewById(R.id.backBtn);
		this.backBtn.setOnClickListener(this);
		
		this.scenesListView = (ListView)findViewById(R.id.scenesListView);
		this.scenesListView.setOnKeyListener(this);
		
		// Set Sun Time Pop Up
		ArrayList<String> items = new ArrayList<String>();
		// List order matters: the sun listener treats index 1 as sunset and anything else as
		// sunrise.
		items.add(this.getContext().getResources().getString(R.string.smart_control_edit_schedule_sunrise));
		items.add(this.getContext().getResources().getString(R.string.smart_control_edit_schedule_sunset));
		this.setSunDialog = new AlertDialog.Builder(c)
		.setAdapter(new ViewAdapter(this.getContext(), R.layout.sccreatesetsunrow, items), this.onSetSunItemClickListener)
		.create();
		this.setSunDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);					
		
		this.bottomPanelLayout = (LinearLayout)this.findViewById(R.id.bot_panelLayout);
		// Set Delete Button		
		this.deleteBtn = (Button)findViewById(R.id.deleteBtn);
		this.deleteBtn.setOnClickListener(this);
		this.findViewById(R.id.FrameLayout02).setVisibility(View.GONE);
		// Populate the list
		this.refresh();
	}
	
	/**
	 * Rebuilds the two fixed rows, detaching the old adapter first. onClick relies on this order:
	 * position 0 is sunrise/sunset and position 1 is a clock time.
	 */
	public void refresh() {
		RowBean thisRow;
		this.scenesListView.setAdapter(null);
		this.rows = new ArrayList<RowBean>();		
		thisRow = new RowBean();
		thisRow.name = this.getContext().getResources().getString(R.string.smart_control_select_schedule_sunrise_sunset);
		thisRow.iconId = "top";			
		rows.add(thisRow);
		
		thisRow = new RowBean();
		thisRow.name = this.getContext().getResources().getString(R.string.smart_control_select_schedule_time);
		thisRow.iconId = "bottom";			
		rows.add(thisRow);			
					
		this.scenesListView.setAdapter(new RowAdapter(this.getContext(), R.layout.sccreatesetschedulerow));
	}
	
	@Override
	public void onClick(View view) {
		Utils.playButtonClick(this.getContext());
		int id = view.getId();
		if (id == R.id.rowLinearLayout) {
				// The tag is the row position set by RowAdapter.getView.
				this.selectedIndex = (Integer) view.getTag();
				if (this.selectedIndex==0) {
					this.setSunDialog.show();
				}
				else if (this.selectedIndex==1) {
					int mInterval; 
					
					// The lighting app steps minutes by 1; otherwise the picker steps by 5.
					if (this.getContext().getResources().getBoolean(R.bool.isLightingApp)) {
						mInterval = 1;
					} else {
						mInterval = 5;
					}
					this.isTimeSet = true;
					CustomTimePickerDialog.setMinuteInterval(mInterval);
					// Opens at the current hour, with the minute taken as now plus one interval,
					// passed through getRoundedMinute. For example, at 12:07 with 5-minute steps,
					// 12 is passed in.
					CustomTimePickerDialog mTimePicker = new CustomTimePickerDialog(this.getContext(),
							this, Calendar.getInstance().get(Calendar.HOUR_OF_DAY),
							CustomTimePickerDialog.getRoundedMinute(Calendar.getInstance().get(Calendar.MINUTE) + mInterval),
							Utils.isDevice24HourFormat(this.getContext()));
					mTimePicker.setButton(DialogInterface.BUTTON_POSITIVE, this.getContext().getString(R.string.button_done), mTimePicker);
	                mTimePicker.setButton(DialogInterface.BUTTON_NEGATIVE, this.getContext().getString(R.string.button_cancel), mTimePicker);
	                // Registering the negative button again replaces the listener set just above
	                // with one that clears isTimeSet, so a later onTimeSet call stores nothing.
	                mTimePicker.setButton(DialogInterface.BUTTON_NEGATIVE, this.getContext().getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface paramDialogInterface, int paramInt) {
							if (paramInt == DialogInterface.BUTTON_NEGATIVE) {
								isTimeSet = false;
							}
						}
	                });
	                mTimePicker.show();	                

					this.setSunDialog.dismiss();
				}
		}
		// Delete Button
		else if (id == R.id.deleteBtn) {
				// Removes the entry at sIndex from the list that mode selects; any other mode
				// removes nothing. dismiss then republishes the stop list.
				switch (this.mode) {
				case 0:
					smartControlObj.startTimeArray.remove(sIndex);
					break;
				case 1:
					smartControlObj.stopTimeArray.remove(sIndex);
					break;
				}				
				this.dismiss();
		}
		else if (id == R.id.backBtn) {
				this.dismiss();				
				this.setSunDialog.dismiss();
		}
		else if (id == R.id.cancelBtn) {
		}
		else if (id == R.id.setSunCancelBtn) {
				this.setSunDialog.dismiss();
		}
		else if (id == R.id.linearLayout1) {
				// The tag is the item position set by ViewAdapter.getView.
				this.selectedIndex = (Integer) view.getTag();
		}		
	}
	
	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		boolean ret = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
			ret = true;
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			ret = true;
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			ret = true;
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			ret = true;
			break;	
		case KeyEvent.KEYCODE_DPAD_CENTER:
			ret = true;
			break;		
		}
		return ret;
	}	
	
	@Override
	public void onTimeSet(TimePicker paramTimePicker, int paramInt1, int paramInt2) {
		if (this.isTimeSet) {
			this.hour = paramInt1;
			this.minute = paramInt2;
			
			if (this.hour >= 10) {
				this._hour = String.valueOf(this.hour);
			}
			else {
				this._hour = "0".concat(String.valueOf(this.hour));
			}
			
			if (this.minute >= 10) {
				this._min = String.valueOf(this.minute);
			}
			else {
				this._min = "0".concat(String.valueOf(this.minute));
			}
			String timeTemp = this._hour + ":" + this._min;
			
			if (!Utils.isDevice24HourFormat(this.getContext())) {
				timeTemp = Utils.formatDateTo12Hour(timeTemp);
			}
			
			// type 1 overwrites index sIndex, which must already exist in the list; any other type
			// appends. A mode other than 0 or 1 stores nothing, but the dialog still closes.
			switch (this.mode) {
			case 0:
				if (type == 1) {
					smartControlObj.startTimeArray.set(sIndex, timeTemp);
				}
				else {
					smartControlObj.startTimeArray.add(timeTemp);					
				}
				break;
			case 1:
				if (type == 1) {
					smartControlObj.stopTimeArray.set(sIndex, timeTemp);
				}
				else {
					smartControlObj.stopTimeArray.add(timeTemp);					
				}
				break;
			}				

			this.dismiss();
		}
	}
	
	@Override
	public void dismiss() {
		String newStopTime = null;
		if (this.smartControlObj.stopTimeArray.size()>0) {
	        newStopTime = "";
	        for (int i=0; i<this.smartControlObj.stopTimeArray.size(); i++) {
	        	newStopTime += this.smartControlObj.stopTimeArray.get(i) + ((i==this.smartControlObj.stopTimeArray.size()-1) ? "" : ",");
	        }
		}
        if (scType == 65280) {
        	OOBESmartControlService.smartControlObjAway.stoptime = newStopTime;
        }
        else {
        	OOBESmartControlService.smartControlObjNight.stoptime = newStopTime;
        }
		super.dismiss();
	}
	
	// This class is used to populate the schedule type list view
	public class RowAdapter extends BaseAdapter{
		private Context mContext;
		private int resourceId;
		
		public RowAdapter(Context c,int resourceId) {
			mContext = c;
			this.resourceId = resourceId;
		}
		public int getCount() {
			return rows.size();
		}
		public RowBean getItem(int position) {
			return rows.get(position);
		}
		public long getItemId(int position) {
			// Every row reports id 0; clicks are identified by the position tag instead.
			return 0;
		}
		
		// Create a new Row Item
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout rowView;
	
			// Inflates the row layout into a new wrapper only when no recycled view is offered.
			if (convertView == null) {
				rowView = new LinearLayout(mContext);
				final LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				inflater.inflate(this.resourceId, rowView, true);
			} else {
				rowView = (LinearLayout)convertView;
			}

			LinearLayout rowLinearLayout = (LinearLayout)rowView.findViewById(R.id.rowLinearLayout);
			TextView titleTextView = (TextView)rowView.findViewById(R.id.titleTextView);

			// Get the current row
			RowBean row = getItem(position);
			
			titleTextView.setText(row.name);			
			// onClick reads this tag back to tell the sunrise/sunset row from the clock-time row.
			rowLinearLayout.setTag(new Integer(position));
			rowLinearLayout.setOnClickListener(SCSetScheduleDialog.this);
			titleTextView.setTextColor(Color.BLACK);
			
			// The first and last rows get the rounded top and bottom cell backgrounds.
			if (position==0) {				
				Drawable bgDrawable = SCSetScheduleDialog.this.getContext().getResources().getDrawable(R.drawable.roundedtopcellshape);
				rowLinearLayout.setBackgroundDrawable(bgDrawable);
			}
			else if (position==1) {
				Drawable bgDrawable = SCSetScheduleDialog.this.getContext().getResources().getDrawable(R.drawable.roundedbottomcellshape);
				rowLinearLayout.setBackgroundDrawable(bgDrawable);
			}			
			
			return rowView;
		}
	}	
	
    /**
     * which is the picked item index, where 1 is sunset and any other value is treated as sunrise.
     * The branch writes to the list chosen by mode, overwriting at sIndex when type is 1 and
     * appending otherwise. Both dialogs are then closed, so the outer dismiss republishes the stop
     * list.
     */
    private DialogInterface.OnClickListener onSetSunItemClickListener = new DialogInterface.OnClickListener() {
  		public void onClick(DialogInterface dialog, int which) {
  			switch(mode) {
  			case 0:
  				if (which == 1) {
  					if (type == 1) {
  						smartControlObj.startTimeArray.set(sIndex, "sunset");
  					}
  					else {
  						smartControlObj.startTimeArray.add("sunset");
  					}
  				}
  				else {
  					if (type == 1) {
  						smartControlObj.startTimeArray.set(sIndex, "sunrise");
  					}
  					else {
  						smartControlObj.startTimeArray.add("sunrise");
  					}
  				}
  				break;
  			case 1:
  				if (which == 1) {
  					if (type == 1) {
  						smartControlObj.stopTimeArray.set(sIndex, "sunset");
  					}
  					else {
  						smartControlObj.stopTimeArray.add("sunset");
  					}
  				}
  				else {
  					if (type == 1) {
  						smartControlObj.stopTimeArray.set(sIndex, "sunrise");
  					}
  					else {
  						smartControlObj.stopTimeArray.add("sunrise");
  					}
  				}
  				break;
  			}
  			dialog.dismiss();
  			SCSetScheduleDialog.this.dismiss();
  		}       	
    };
  
  
  	// Class to handle Set Sunrise/Sunset
    public class ViewAdapter extends ArrayAdapter<String> {
  
  	    private int resourceId;
  	    private ArrayList<String> items;
  	    
  	    public ViewAdapter(Context context, int resourceId, ArrayList<String> items) {
  	        super(context, resourceId, items);
  	        this.resourceId = resourceId;
  	        this.items = items;
  	    }
  	    
  	    public void notifyDataSetChanged() {
  	    	super.notifyDataSetChanged();
  	    }
  	    
  		// Create a new Row Item
  		public View getView(int position, View convertView, ViewGroup parent) {
  			LinearLayout rowView;
  			if (convertView == null) {
  				rowView = new LinearLayout(getContext());
  				final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  				inflater.inflate(this.resourceId, rowView, true);
  			} else {
  				rowView = (LinearLayout)convertView;
  			}

  			LinearLayout rowViewLinearLayout = (LinearLayout)rowView.findViewById(R.id.linearLayout1);
  			rowViewLinearLayout.setTag(new Integer(position));
  			
  			ImageView iv = (ImageView)rowView.findViewById(R.id.bgImageView);
  			TextView nameTextView = (TextView)rowView.findViewById(R.id.nameTextView);
  			nameTextView.setText(items.get(position));
  			
  	    	return rowView;
  		}
  	}	  
}
