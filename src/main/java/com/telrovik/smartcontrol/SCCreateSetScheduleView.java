/*
 * Edits one start or stop time of the smart control held by the delegate activity. mode chooses
 * startTimeArray (0) or stopTimeArray (1), and type chooses between appending (0) and replacing
 * entry sIndex (1); the caller sets these before show(). The first row opens an in-panel
 * sunrise/sunset picker, and its Done button stores "sunrise" or "sunset". The second row opens a
 * time-picker dialog, and onTimeSet stores a zero-padded "HH:mm" string, passed through
 * Utils.formatDateTo12Hour when the device is not in 24-hour mode. The fired and isTimeSet flags
 * make onTimeSet ignore a repeat call and a cancelled dialog. The delete button is shown only in
 * edit mode and removes entry sIndex.
 */
package com.telrovik.smartcontrol;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.telrovik.util.Utils;
import com.telrovik.view.CustomTimePickerDialog;
import com.telrovik.constant.Common;

import java.util.ArrayList;
import java.util.Calendar;

public class SCCreateSetScheduleView extends LinearLayout implements View.OnClickListener, View.OnKeyListener, TimePickerDialog.OnTimeSetListener {

	/**
	 * Overlay holding the sunrise/sunset picker; it is shown over the panel and hidden on cancel,
	 * done, back and when the time dialog opens.
	 */
	private LinearLayout setSunLayout;
	private ListView pickerListView;
	private Button setSunCancelBtn;
	private Button setSunDoneBtn;
	private LinearLayout bottomPanelLayout;
	private Button deleteBtn;
	
	private ListView scenesListView;
	private Button backBtn;
	private LinearLayout setTimeLayout;
	private Button setTimeCancelBtn;
	private Button setTimeDoneBtn;
	private TimePicker setTimePicker;
	
	private ArrayList<RowBean> rows;
	private int selectedIndex;

	private SCCreateSelectNameIconActivity delegate;
	
	public int type = 0; //0 - add, 1 - edit
	
	public int mode = 0; //0 - start, 1 - stop
	
	/**
	 * Working values used only inside onTimeSet to build the padded time string.
	 */
	private int hour;
	private int minute;
	private String _hour;
	private String _min;
	/**
	 * In edit mode this must be a valid index into the array that mode selects; set(), get() and
	 * remove() on it are unchecked here.
	 */
	public int sIndex; //index of the time being edited
	/**
	 * Set by the first accepted onTimeSet and cleared by refresh and show; while it is true,
	 * further onTimeSet calls are ignored.
	 */
	private boolean fired;
	/**
	 * Set to true when the time dialog opens and false when its cancel button is pressed;
	 * onTimeSet does nothing while it is false.
	 */
	private boolean isTimeSet;
	
	public SCCreateSetScheduleView(Context context) {
		super(context);
		initView();
	}

	public SCCreateSetScheduleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public void setDelegate(SCCreateSelectNameIconActivity del) {
		delegate = del;
	}

	private void initView() {
		Log.d("GreenWave", "SCCreateSelectTypeView::initView");
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.sccreatesetschedule, this, true);

		backBtn = (Button)this.findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);

		scenesListView = (ListView)this.findViewById(R.id.scenesListView);
		scenesListView.setOnKeyListener(this);
		
		setSunLayout = (LinearLayout)this.findViewById(R.id.setSunLayout);
		pickerListView = (ListView)this.findViewById(R.id.pickerListView);
		pickerListView.setOnKeyListener(this);
		pickerListView.setAdapter(null);
		 
		// Picker positions are fixed at 0 = sunrise and 1 = sunset; setSunDoneBtn treats only
		// checked position 1 as sunset.
		ArrayList<String> strings = new ArrayList<String>();
		strings.add(this.getResources().getString(R.string.smart_control_edit_schedule_sunrise));
		strings.add(this.getResources().getString(R.string.smart_control_edit_schedule_sunset));
		pickerListView.setAdapter(new ViewAdapter(this.getContext(), R.layout.sccreatesetsunrow, strings));
		// Preselects sunrise so Done stores sunrise unless another row is tapped.
		pickerListView.setItemChecked(0, true);
		
		setSunCancelBtn = (Button)this.findViewById(R.id.setSunCancelBtn);
		setSunDoneBtn = (Button)this.findViewById(R.id.setSunDoneBtn);
		setSunCancelBtn.setOnClickListener(this);
		setSunDoneBtn.setOnClickListener(this);
		
		// Holds the delete button; show() makes it visible only when type is 1.
		bottomPanelLayout = (LinearLayout)this.findViewById(R.id.bot_panelLayout);
		deleteBtn = (Button)this.findViewById(R.id.deleteBtn);
		deleteBtn.setOnClickListener(this);

		this.refresh();

		hide();


	}
	
	public void resetFired() {
		fired = false;
	}
	
	public void refresh() {
		scenesListView.setAdapter(null);
		
		// Rebuilding the rows also re-arms onTimeSet.
		this.resetFired();

		// Row 0 opens the sun picker and row 1 opens the time dialog; onClick depends on this
		// order.
		rows = new ArrayList<RowBean>();
		RowBean rowBean = new RowBean();
		rowBean.name = this.getResources().getString(R.string.smart_control_select_schedule_sunrise_sunset);
		rowBean.iconId = "top";
		rows.add(rowBean);

		rowBean = new RowBean();
		rowBean.name = this.getResources().getString(R.string.smart_control_select_schedule_time);
		rowBean.iconId = "bottom";
		rows.add(rowBean);
		
		scenesListView.setAdapter(new RowAdapter(getContext(), R.layout.sccreatesetschedulerow));

	}
	
	public boolean processTouchEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public void onClick(View v) {
		Utils.playButtonClick(this.getContext());
		int id = v.getId();
		if (id == R.id.rowLinearLayout) {
			selectedIndex = (Integer)v.getTag();
			
			if( selectedIndex == 0 ) {
				
				// Preselects the picker from the current value. In edit mode that value is entry
				// sIndex. In add mode it is all entries joined with commas, each reformatted on
				// 12-hour devices. On a 24-hour device, ["sunset"] gives "sunset" and checks
				// sunset, while ["sunrise","sunset"] gives "sunrise,sunset" and checks sunrise. An
				// empty array leaves the current check unchanged.
				switch (mode) {
				case 0:
  					String sunOnTimeArrayStr = "";
  					if (type == 1)
  						sunOnTimeArrayStr = delegate.smartControlObj.startTimeArray.get(sIndex);
  					else
  					for (int i = 0; i < delegate.smartControlObj.startTimeArray.size(); i++) {
  						String tempStr = delegate.smartControlObj.startTimeArray.get(i);
  						if (!Utils.isDevice24HourFormat(getContext()))
  							tempStr = Utils.formatDateTo12Hour(tempStr);
  						if (i < (delegate.smartControlObj.startTimeArray.size() -1))
  							sunOnTimeArrayStr = sunOnTimeArrayStr + tempStr + ",";
  						else
  							sunOnTimeArrayStr = sunOnTimeArrayStr + tempStr;
  					}
  					
  					// In edit mode the string comes straight from the list, so it is checked for
  					// null before comparing.
  					if (sunOnTimeArrayStr != null && sunOnTimeArrayStr.length() > 0) {
  						if (sunOnTimeArrayStr.compareTo("sunset") == 0) {
  							pickerListView.setItemChecked(0, false);
  							pickerListView.setItemChecked(1, true);
  	  					} else {
  	  						pickerListView.setItemChecked(0, true);
  							pickerListView.setItemChecked(1, false);
  	  					}
  					}
					
					break;
				case 1:
  					String sunOffTimeArrayStr = "";
  					if (type == 1)
  						sunOffTimeArrayStr = delegate.smartControlObj.stopTimeArray.get(sIndex);
  					else
  					for (int i = 0; i < delegate.smartControlObj.stopTimeArray.size(); i++) {
  						String tempStr = delegate.smartControlObj.stopTimeArray.get(i);
  						if (!Utils.isDevice24HourFormat(getContext()))
  							tempStr = Utils.formatDateTo12Hour(tempStr);
  						if (i < (delegate.smartControlObj.stopTimeArray.size() -1))
  							sunOffTimeArrayStr = sunOffTimeArrayStr + tempStr + ",";
  						else
  							sunOffTimeArrayStr = sunOffTimeArrayStr + tempStr;
  					}
  					
  					if (sunOffTimeArrayStr != null && sunOffTimeArrayStr.length() > 0) {
  						if (sunOffTimeArrayStr.compareTo("sunset") == 0) {
  							pickerListView.setItemChecked(0, false);
  							pickerListView.setItemChecked(1, true);
  	  					} else {
  	  						pickerListView.setItemChecked(0, true);
  							pickerListView.setItemChecked(1, false);
  	  					}
  					}
					
					break;
				}
				
				setSunLayout.setVisibility(View.VISIBLE);
			}else if( selectedIndex == 1 ) {
  				
				// The minute step is 1 in lighting-app builds and 5 otherwise. The dialog opens at
				// the current hour and at the current minute plus the step, passed through
				// getRoundedMinute.
				int interval = 1;
				if(this.getContext().getResources().getBoolean(R.bool.isLightingApp))
					interval= 1;
				else
					interval= 5;
				
				// Must be set before the dialog shows, or onTimeSet would discard the chosen time.
				isTimeSet = true;
				CustomTimePickerDialog.setMinuteInterval(interval);
				CustomTimePickerDialog dialog = new CustomTimePickerDialog(getContext(),
						this, /* onTimeSet listener */
						Calendar.getInstance().get(Calendar.HOUR_OF_DAY),
						CustomTimePickerDialog.getRoundedMinute(Calendar
								.getInstance().get(Calendar.MINUTE)
								+ interval), Utils
								.isDevice24HourFormat(getContext()));

				// Done uses the dialog itself as its click listener. The two negative-button calls
				// use the same button id, so the later one replaces the earlier one and the
				// anonymous listener handles cancel.
				dialog.setButton(DialogInterface.BUTTON_POSITIVE, getContext()
						.getString(R.string.button_done), dialog);
				dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getContext()
						.getString(R.string.button_cancel), dialog);
				dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getContext()
						.getString(R.string.button_cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								if (which == DialogInterface.BUTTON_NEGATIVE) {

									// Makes any onTimeSet call that follows a cancel return early.
									isTimeSet = false;
								}
							}
						});
				
				
				
				dialog.show();
  				
  				// The sun overlay is hidden so only the dialog is in use.
  				setSunLayout.setVisibility(View.INVISIBLE);
			}
			
		} else if(id == R.id.deleteBtn) {
			
			// Removes entry sIndex from the array chosen by mode; later entries shift down one
			// place.
			switch (mode) {
			case 0:
				delegate.smartControlObj.startTimeArray.remove(sIndex);
				break;
			case 1:
				delegate.smartControlObj.stopTimeArray.remove(sIndex);
				break;
			}//end switch
			
  			this.hide();
		} else if (id == R.id.backBtn) {
			// Back closes the panel and overlay without touching either array.
			this.hide();
			setSunLayout.setVisibility(View.INVISIBLE);
		} else if (id == R.id.cancelBtn) {
			// cancel
			delegate.setResult(Common.SMARTCONTROL_COMPLETE);
			delegate.finish();
		} else if (id == R.id.setSunCancelBtn) {
			
			setSunLayout.setVisibility(View.INVISIBLE);
		} else if (id == R.id.setSunDoneBtn) {
			
			// Adds a new entry when type is 0 and replaces entry sIndex when type is 1.
			switch (mode) {
			// A checked position of 1 stores sunset; 0 or no selection (-1) stores sunrise. In
			// edit mode entry sIndex is replaced, otherwise the value is appended.
			case 0:
				if( pickerListView.getCheckedItemPosition() == 1 ) {
  					if (type == 1) {
  						
						delegate.smartControlObj.startTimeArray.set(sIndex, "sunset");
						
  					} else {
  						delegate.smartControlObj.startTimeArray.add("sunset");
  					}
	  			} else {
	  				if (type == 1) {
  						
  						delegate.smartControlObj.startTimeArray.set(sIndex, "sunrise");
  						
  					} else {
  						delegate.smartControlObj.startTimeArray.add("sunrise");
  					}
	  			}//end else
				
				break;
			case 1:
				if( pickerListView.getCheckedItemPosition() == 1 ) {
  					if (type == 1) {
  						
  						
  						delegate.smartControlObj.stopTimeArray.set(sIndex, "sunset");
  					} else {
  						delegate.smartControlObj.stopTimeArray.add("sunset");
  					}
	  			} else {
	  				if (type == 1) {
  						
  						
  						delegate.smartControlObj.stopTimeArray.set(sIndex, "sunrise");
  					} else {
  						delegate.smartControlObj.stopTimeArray.add("sunrise");
  					}
	  			}//end else
				
				break;
			}
			
  			// After writing, both the panel and the overlay close.
  			this.hide();
  			setSunLayout.setVisibility(View.INVISIBLE);
		} else if (id == R.id.linearLayout1) {
			// The tapped picker row's position comes from its tag. Redrawing afterwards lets
			// getView move the highlight to the newly checked row.
			selectedIndex = (Integer)v.getTag();
			pickerListView.setItemChecked(selectedIndex, true);
			
			((ViewAdapter)pickerListView.getAdapter()).notifyDataSetChanged();
		}
	}

	public void show() {
		Log.d("SCCreateSetScheduleView", "showing");
		
		// Re-arms onTimeSet for this showing so a new time can be stored.
		this.resetFired();
		
		// Delete is offered only in edit mode, where an existing entry sIndex exists to remove.
		if (type == 1) {
			bottomPanelLayout.setVisibility(View.VISIBLE);
		} else {
			bottomPanelLayout.setVisibility(View.INVISIBLE);
		}
		
		this.setVisibility(View.VISIBLE);
	}

	public void hide() {
		Log.d("SCCreateSetScheduleView", "hiding");
		this.setVisibility(View.INVISIBLE);
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Same D-pad swallowing as the other panel; this listener is attached to both lists.
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_DPAD_CENTER:
			return true;
		}
		return false;
	}
	
	public class ViewAdapter extends ArrayAdapter<String> {
        
        private ArrayList<String> items;
        private int resourceId;
        
        public ViewAdapter(Context context, int textViewResourceId, ArrayList<String> items) {
            super(context, textViewResourceId, items);
            resourceId = textViewResourceId;
            this.items = items;
        }
        
        public void notifyDataSetChanged() {
        	super.notifyDataSetChanged();
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView;
            
            if (convertView == null) { // if it's not recycled, initialize some attributes
            	rowView = new LinearLayout(this.getContext());
            	LayoutInflater li = (LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                li.inflate(resourceId, (LinearLayout)rowView, true);
            } else {
            	rowView = (LinearLayout) convertView;
            }
            
            LinearLayout rowViewLinearLayout = (LinearLayout)rowView.findViewById(R.id.linearLayout1);
            rowViewLinearLayout.setOnClickListener(SCCreateSetScheduleView.this);
    		rowViewLinearLayout.setTag(new Integer(position));
    		
            ImageView bgImageView = (ImageView)rowView.findViewById(R.id.bgImageView);
            
            TextView nameTextView = (TextView)rowView.findViewById(R.id.nameTextView);

            nameTextView.setText(items.get(position));
            
            // The highlight follows the list's checked state; resource 0 clears the image on
            // unchecked or recycled rows.
            bgImageView.setImageResource(pickerListView.isItemChecked(position) ? R.drawable.bgpickerselected : 0);

            return rowView;
        }
        
    }

	public class RowAdapter extends BaseAdapter {
		private Context mContext;
		private int resourceId;

		public RowAdapter(Context c, int r) {
			mContext = c;
			resourceId = r;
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

		// create a row view for each item referenced by the Adapter
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout rowView;

			if (convertView == null) { // if it's not recycled, initialize some
										// attributes
				rowView = new LinearLayout(mContext);
				LayoutInflater li = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				li.inflate(resourceId, rowView, true);
			} else {
				rowView = (LinearLayout) convertView;
			}

			LinearLayout rowLinearLayout = (LinearLayout) rowView
					.findViewById(R.id.rowLinearLayout);
			TextView titleTextView = (TextView) rowView
					.findViewById(R.id.titleTextView);
			RowBean rowBean = this.getItem(position);
			titleTextView.setText(rowBean.name);

			rowLinearLayout.setTag(new Integer(position));
			rowLinearLayout.setOnClickListener(SCCreateSetScheduleView.this);
			titleTextView.setTextColor(Color.BLACK);
			
			// Only two rows exist, so they get a rounded top and a rounded bottom; any later
			// position would keep its previous background.
			if (position == 0) {
				Drawable d;
				d = SCCreateSetScheduleView.this.getResources().getDrawable(R.drawable.roundedtopcellshape);
				rowLinearLayout.setBackgroundDrawable(d);
			} else if (position == 1) {
				Drawable d;
				d = SCCreateSetScheduleView.this.getResources().getDrawable(R.drawable.roundedbottomcellshape);
				rowLinearLayout.setBackgroundDrawable(d);
			}

			return rowView;
		}
		
		

	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
		
		// Repeat calls after an accepted time are logged and dropped until show or refresh clears
		// fired.
		if (fired) {
			Log.i("SCCreateSetScheduleView", "Double fire occured!");
			return;
		}
		if (!isTimeSet) {
			return;
		}
		fired = true;
		
		hour = hourOfDay;
		minute = minuteOfHour;

		// Each field is zero-padded to two digits: 7 and 5 become "07:05", and 14 and 30 become
		// "14:30".
		if (hour >= 10) {
			_hour = String.valueOf(hour);
		} else {
			_hour = "0".concat(String.valueOf(hour));
		}
		if (minute >= 10) {
			_min = String.valueOf(minute);
		} else {
			_min = "0".concat(String.valueOf(minute));
		}

		String timeStr = _hour + ":" + _min;

		// if time is not 24 Hours format then format it into 12-Hours
		if (!Utils.isDevice24HourFormat(getContext()))
			timeStr = Utils.formatDateTo12Hour(timeStr);

		// Edit mode replaces entry sIndex and add mode appends; an unknown mode stores nothing.
		switch (mode) {
		case 0:
			if (type == 1) {
				
				delegate.smartControlObj.startTimeArray.set(sIndex, timeStr);
				
			} else {
				delegate.smartControlObj.startTimeArray.add(timeStr);
			}
			break;
		case 1:
			if (type == 1) {
				
				delegate.smartControlObj.stopTimeArray.set(sIndex, timeStr);
				
			} else {
				delegate.smartControlObj.stopTimeArray.add(timeStr);
			}
			break;
		}
		
		// Only the panel needs hiding here, because the sun overlay was already hidden when the
		// dialog opened.
		this.hide();

		
	}
}
