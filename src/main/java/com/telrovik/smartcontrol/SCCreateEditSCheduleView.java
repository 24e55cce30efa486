/*
 * Shows and edits the timing part of a smart-control object inside a create/edit flow driven by
 * SCCreateSelectNameIconActivity. initView inflates the layout and wires the listeners. refresh
 * then rebuilds a list of RowBean rows from the object's start times, stop times and day string,
 * according to its scheduleType, and RowAdapter renders those rows. The three type buttons change
 * scheduleType and call refresh, and the Next button is enabled only when refresh finds the times
 * and days it needs. setDelegate must run before show or any click, because those read the object
 * through the delegate.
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
import android.widget.TextView;

import com.telrovik.R;
import com.telrovik.bean.RowBean;
import com.telrovik.bean.SmartControlObject;
import com.telrovik.util.Utils;
import com.telrovik.constant.Common;

import java.util.ArrayList;

/**
 * Row clicks, the three type buttons and Back, Cancel and Next all go through the single onClick,
 * and the list's key events go through onKey.
 */
public class SCCreateEditSCheduleView extends LinearLayout implements View.OnClickListener, View.OnKeyListener {

	/**
	 * Set by refresh when the times needed by the current scheduleType are present, and combined
	 * with daysOfWeekReady to enable Next.
	 */
	private boolean scheduleReady = false;
	/**
	 * Set by refresh when the delegate's every string is non-empty; refresh only ever sets it to
	 * true.
	 */
	private boolean daysOfWeekReady = false;
	private SCCreateSelectNameIconActivity delegate;
	private ListView scheduleListView;
	private Button backBtn;
	private Button cancelBtn;
	private Button nextBtn;
	/**
	 * RowAdapter reads this field directly, not a copy, so replacing the list changes what any
	 * attached adapter reports.
	 */
	private ArrayList<RowBean> rows;
	private Button buttonOnOff;
	private Button buttonOn;
	private Button buttonOff;
	private LinearLayout buttonLayout;
	/**
	 * Row position taken from the tapped row's tag in onClick.
	 */
	private int selectedIndex;
	/**
	 * The object reference the delegate exposed when setDelegate ran; refresh and buttonPressed
	 * change it in place.
	 */
	private SmartControlObject smartControlObj;
	
	// Constructor
	public SCCreateEditSCheduleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Both constructors run the same setup, so the view works whether it is inflated from XML
		// or created in code.
		initView();
	}

	// Constructor
	public SCCreateEditSCheduleView(Context context) {
		super(context);
		
		initView();
	}

	// Set the delegate
	public void setDelegate(SCCreateSelectNameIconActivity del) {
		delegate = del;
		
		if (delegate != null) {
			// Copies the reference only when a delegate is given; passing null leaves the previous
			// object in place.
			smartControlObj = delegate.smartControlObj;
		}
	}

	// Initialize the view
	private void initView() {
		Log.d("GreenWave", "SCCreateEditSCheduleView::initView");
		
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// Attaching to this LinearLayout makes the inflated children descendants of this view, so
		// the findViewById calls below find them.
		inflater.inflate(R.layout.sccreateeditschedule, this, true);
		
		backBtn = (Button) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);
		cancelBtn = (Button) findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(this);
		nextBtn = (Button) findViewById(R.id.nextBtn);
		nextBtn.setOnClickListener(this);
		
		scheduleListView = (ListView) findViewById(R.id.scheduleListView);
		scheduleListView.setOnKeyListener(this);
		
		// Initialize buttons
		buttonOnOff = (Button) findViewById(R.id.button1);
		buttonOn = (Button) findViewById(R.id.button2);
		buttonOff = (Button) findViewById(R.id.button3);
		buttonOnOff.setOnClickListener(this);
		buttonOn.setOnClickListener(this);
		buttonOff.setOnClickListener(this);
		buttonLayout = (LinearLayout) findViewById(R.id.linearLayout2);
		
		// At construction no object is set yet, so refresh only disables Next and installs an
		// adapter over an empty list, and hide keeps the view invisible until show.
		refresh();
		hide();
	}

	// Refresh the view
	public void refresh() {
		// Next starts disabled and the flag is cleared on every rebuild, so Next is re-enabled
		// only if the checks below pass for the current data.
		nextBtn.setEnabled(false);
		scheduleReady = false;
		// Detaches the old adapter before rows is replaced; a new adapter is attached at the end
		// of the method.
		scheduleListView.setAdapter(null);
		rows = new ArrayList<RowBean>();
		
		// Schedule can be one of the following types:
		// 0 = schedule (on-off), 1 = schedule on, 2 = schedule off
		
		if (smartControlObj != null) {
			// Creating empty lists here lets the loops below and the Next handler call size()
			// without null checks.
			if (smartControlObj.stopTimeArray == null) {
				smartControlObj.stopTimeArray = new ArrayList<String>();
			}
			
			if (smartControlObj.startTimeArray == null) {
				smartControlObj.startTimeArray = new ArrayList<String>();
			}
			
			// Case 0 builds three rows (on, off, days) and cases 1 and 2 build two (on or off,
			// then days); any other value builds no rows and leaves scheduleReady false.
			switch (smartControlObj.scheduleType) {
			case 0:
				buttonOnOff.setSelected(true);
				buttonOn.setSelected(false);
				buttonOff.setSelected(false);
				
				// The on-off type needs at least one start time and one stop time to count as
				// ready.
				if (smartControlObj.startTimeArray != null && smartControlObj.startTimeArray.size() > 0 &&
					smartControlObj.stopTimeArray != null && smartControlObj.stopTimeArray.size() > 0) {
					scheduleReady = true;
				}
				
				// first row
				RowBean row = new RowBean();
				row.name = getResources().getString(R.string.smart_control_edit_schedule_turn_on);
				row.iconId = "top";
				row.desc = "";
				
				if (smartControlObj != null) {
					String startTime = "";
					
					// Joins the entries with commas. On a 24-hour device ["07:00","19:30"] gives
					// "07:00,19:30"; on other devices each entry first goes through
					// Utils.formatDateTo12Hour.
					for (int i = 0; i < delegate.smartControlObj.startTimeArray.size(); i++) {
						String startTimeTemp = delegate.smartControlObj.startTimeArray.get(i);
						
						if (!Utils.isDevice24HourFormat(getContext())) {
							startTimeTemp = Utils.formatDateTo12Hour(startTimeTemp);
						}
						
						if (startTimeTemp != null && startTimeTemp.length() > 0) {
							// Sun keywords are swapped for localized text one entry at a time,
							// after the 12-hour conversion. On a 24-hour device ["sunset","22:00"]
							// shows the sunset string followed by ",22:00".
							if (startTimeTemp.compareTo("sunsetc") == 0 || startTimeTemp.compareTo("sunset") == 0) {
								startTimeTemp = getResources().getString(R.string.smart_control_type_sunset);
							}
							else if (startTimeTemp.compareTo("sunrisec") == 0 || startTimeTemp.compareTo("sunrise") == 0) {
								startTimeTemp = getResources().getString(R.string.smart_control_type_sunrise);
							}
						}
						
						if (i < delegate.smartControlObj.startTimeArray.size() - 1) {
							startTime = startTime + startTimeTemp + ",";
						}
						else {
							startTime = startTime + startTimeTemp;
						}
					}
					row.desc = startTime;
				}
				
				rows.add(row);
				
				// second row
				row = new RowBean();
				row.name = getResources().getString(R.string.smart_control_edit_schedule_turn_off);
				row.iconId = "middle";
				row.desc = "";
				
				if (smartControlObj != null) {
					String stopTime = "";
					
					// Same join and keyword swap as the start row, applied to the stop times.
					for (int i = 0; i < delegate.smartControlObj.stopTimeArray.size(); i++) {
						String stopTimeTemp = delegate.smartControlObj.stopTimeArray.get(i);
						
						if (!Utils.isDevice24HourFormat(getContext())) {
							stopTimeTemp = Utils.formatDateTo12Hour(stopTimeTemp);
						}
						
						if (stopTimeTemp != null && stopTimeTemp.length() > 0) {
							if (stopTimeTemp.compareTo("sunsetc") == 0 || stopTimeTemp.compareTo("sunset") == 0) {
								stopTimeTemp = getResources().getString(R.string.smart_control_type_sunset);
							}
							else if (stopTimeTemp.compareTo("sunrisec") == 0 || stopTimeTemp.compareTo("sunrise") == 0) {
								stopTimeTemp = getResources().getString(R.string.smart_control_type_sunrise);
							}
						}
						
						if (i < delegate.smartControlObj.stopTimeArray.size() - 1) {
							stopTime = stopTime + stopTimeTemp + ",";
						}
						else {
							stopTime = stopTime + stopTimeTemp;
						}
					}
					
					row.desc = stopTime;
				}
				
				rows.add(row);
				
				// third row
				row = new RowBean();
				row.name = getResources().getString(R.string.smart_control_edit_schedule_turn_days_of_week);
				String occurStr = "";
				
				if (smartControlObj != null) {
					occurStr = delegate.smartControlObj.every;
					
					if (occurStr != null) {
						// Each digit in every becomes a localized day name, with 1 to 6 for Monday
						// to Saturday and 0 for Sunday. "135" becomes the Monday, Wednesday and
						// Friday strings run together with nothing between them.
						occurStr = occurStr.replaceAll("1", getResources().getString(R.string.smart_control_days_of_week_mo));
						occurStr = occurStr.replaceAll("2", getResources().getString(R.string.smart_control_days_of_week_tu));
						occurStr = occurStr.replaceAll("3", getResources().getString(R.string.smart_control_days_of_week_we));
						occurStr = occurStr.replaceAll("4", getResources().getString(R.string.smart_control_days_of_week_th));
						occurStr = occurStr.replaceAll("5", getResources().getString(R.string.smart_control_days_of_week_fr));
						occurStr = occurStr.replaceAll("6", getResources().getString(R.string.smart_control_days_of_week_sa));
						occurStr = occurStr.replaceAll("0", getResources().getString(R.string.smart_control_days_of_week_su));
					}
				}
				
				// RowAdapter matches only "top" and "middle", so this value falls to its last
				// branch and gets the rounded bottom shape.
				row.iconId = " bottom";
				row.desc = occurStr;
				rows.add(row);
				break;
			case 1:
				buttonOnOff.setSelected(false);
				buttonOn.setSelected(true);
				buttonOff.setSelected(false);
				
				if (smartControlObj.startTimeArray != null && smartControlObj.startTimeArray.size() > 0) {
					scheduleReady = true;
				}
				
				// first row
				row = new RowBean();
				row.name = getResources().getString(R.string.smart_control_edit_schedule_turn_on);
				
				// Reads a build-level boolean resource, so the label change below depends on the
				// app variant and not on runtime state.
				boolean isLightingGateway = getResources().getBoolean(R.bool.isLightingApp);
				
				if (isLightingGateway) {
					// In the lighting build, a schedulecustom object shows the activate label
					// instead of the turn-on label.
					if (delegate.smartControlObj.type.equalsIgnoreCase("schedulecustom")) {
						row.name = getResources().getString(R.string.smart_control_activate);
					}
				}
				
				row.iconId = "top";
				row.desc = "";
				
				if (smartControlObj != null) {
					String startTime = "";
					
					for (int i = 0; i < delegate.smartControlObj.startTimeArray.size(); i++) {
						String startTimeTemp = delegate.smartControlObj.startTimeArray.get(i);
						
						if (!Utils.isDevice24HourFormat(getContext())) {
							startTimeTemp = Utils.formatDateTo12Hour(startTimeTemp);
						}
						
						if (i < delegate.smartControlObj.startTimeArray.size() - 1) {
							startTime = startTime + startTimeTemp + ",";
						}
						else {
							startTime = startTime + startTimeTemp;
						}
					}
					
					// Here the keyword check runs on the joined string, so it matches only when
					// the whole text equals a keyword, for example a list holding just "sunrise".
					if (startTime != null && startTime.length() > 0) {
						if (startTime.compareTo("sunsetc") == 0 || startTime.compareTo("sunset") == 0) {
							startTime = getResources().getString(R.string.smart_control_type_sunset);
						}
						else if (startTime.compareTo("sunrisec") == 0 || startTime.compareTo("sunrise") == 0) {
							startTime = getResources().getString(R.string.smart_control_type_sunrise);
						}
					}
					
					row.desc = startTime;
				}
				
				rows.add(row);
				
				// second row
				row = new RowBean();
				row.name = getResources().getString(R.string.smart_control_edit_schedule_turn_days_of_week);
				occurStr = "";
				
				if (smartControlObj != null) {
					occurStr = delegate.smartControlObj.every;
					
					if (occurStr != null) {
						occurStr = occurStr.replaceAll("1", getResources().getString(R.string.smart_control_days_of_week_mo));
						occurStr = occurStr.replaceAll("2", getResources().getString(R.string.smart_control_days_of_week_tu));
						occurStr = occurStr.replaceAll("3", getResources().getString(R.string.smart_control_days_of_week_we));
						occurStr = occurStr.replaceAll("4", getResources().getString(R.string.smart_control_days_of_week_th));
						occurStr = occurStr.replaceAll("5", getResources().getString(R.string.smart_control_days_of_week_fr));
						occurStr = occurStr.replaceAll("6", getResources().getString(R.string.smart_control_days_of_week_sa));
						occurStr = occurStr.replaceAll("0", getResources().getString(R.string.smart_control_days_of_week_su));
					}
				}
				
				row.iconId = "bottom";
				row.desc = occurStr;
				rows.add(row);
				break;
			case 2:
				buttonOnOff.setSelected(false);
				buttonOn.setSelected(false);
				buttonOff.setSelected(true);
				
				// The off-only type needs at least one stop time; start times are not checked.
				if (smartControlObj.stopTimeArray != null && smartControlObj.stopTimeArray.size() > 0) {
					scheduleReady = true;
				}
				
				// first row
				row = new RowBean();
				row = new RowBean();
				row.name = getResources().getString(R.string.smart_control_edit_schedule_turn_off);
				row.iconId = "top";
				row.desc = "";
				
				if (smartControlObj != null) {
					String stopTime = "";
					
					// Joins the stop times with commas, converting each to 12-hour form first on
					// devices not set to 24-hour time.
					for (int i = 0; i < delegate.smartControlObj.stopTimeArray.size(); i++) {
						String stopTimeTemp = delegate.smartControlObj.stopTimeArray.get(i);
						
						if (!Utils.isDevice24HourFormat(getContext())) {
							stopTimeTemp = Utils.formatDateTo12Hour(stopTimeTemp);
						}
						
						if (i < delegate.smartControlObj.stopTimeArray.size() - 1) {
							stopTime = stopTime + stopTimeTemp + ",";
						}
						else {
							stopTime = stopTime + stopTimeTemp;
						}
					}
					
					if (stopTime != null && stopTime.length() > 0) {
						if (stopTime.compareTo("sunsetc") == 0 || stopTime.compareTo("sunset") == 0) {
							stopTime = getResources().getString(R.string.smart_control_type_sunset);
						}
						else if (stopTime.compareTo("sunrisec") == 0 || stopTime.compareTo("sunrise") == 0) {
							stopTime = getResources().getString(R.string.smart_control_type_sunrise);
						}
					}
					
					row.desc = stopTime;
				}
				
				rows.add(row);
				
				// second row
				row = new RowBean();
				row.name = getResources().getString(R.string.smart_control_edit_schedule_turn_days_of_week);
				occurStr = "";
				
				if (smartControlObj != null) {
					occurStr = delegate.smartControlObj.every;
					
					if (occurStr != null) {
						occurStr = occurStr.replaceAll("1", getResources().getString(R.string.smart_control_days_of_week_mo));
						occurStr = occurStr.replaceAll("2", getResources().getString(R.string.smart_control_days_of_week_tu));
						occurStr = occurStr.replaceAll("3", getResources().getString(R.string.smart_control_days_of_week_we));
						occurStr = occurStr.replaceAll("4", getResources().getString(R.string.smart_control_days_of_week_th));
						occurStr = occurStr.replaceAll("5", getResources().getString(R.string.smart_control_days_of_week_fr));
						occurStr = occurStr.replaceAll("6", getResources().getString(R.string.smart_control_days_of_week_sa));
						occurStr = occurStr.replaceAll("0", getResources().getString(R.string.smart_control_days_of_week_su));
					}
				}
				
				row.iconId = "bottom";
				row.desc = occurStr;
				rows.add(row);
				break;
			default:
				break;	
			}
			
			// Days are checked once for every scheduleType, inside the null guard on the object.
			if (delegate.smartControlObj.every != null && delegate.smartControlObj.every.length() > 0) {
				daysOfWeekReady = true;
			}
		}
		
		if (scheduleReady && daysOfWeekReady) {
			nextBtn.setEnabled(true);
		}
		
		// The new adapter shows whatever rows now holds, which may be empty.
		scheduleListView.setAdapter(new RowAdapter(getContext(), R.layout.smartcontrolschedulerow));
	}
	
	// Process touch events
	public boolean processTouchEvent(MotionEvent event) {
		// No touch handling here; the method always reports the event as unhandled.
		return false;
	}

	@Override
	public void onClick(View v) {
		Utils.playButtonClick(getContext());
		int id = v.getId();
		
		// Each row container carries its list position as a tag, set in RowAdapter.getView.
		if (id == R.id.rowLinearLayout) {
			selectedIndex = (Integer) v.getTag();
			
			if (selectedIndex == 0) {
				// 0 = schedule (on-off), 1 = schedule on, 2 = schedule off
				if (smartControlObj.scheduleType == 0 || smartControlObj.scheduleType == 1) {
				}
				else if (smartControlObj.scheduleType == 2) {
				}
			}
			else if (selectedIndex == 1) {
				// 0 = schedule (on-off), 1 = schedule on, 2 = schedule off
				if (smartControlObj.scheduleType == 0 || smartControlObj.scheduleType == 1) {
				}
				else if (smartControlObj.scheduleType ==2) {
				}
			}
		} else if (id == R.id.button1) {
			// Layout ids button1 to button3 map to indexes 1 to 3, which buttonPressed turns into
			// scheduleType 0 to 2.
			buttonPressed(1);
		} else if (id == R.id.button2) {
			buttonPressed(2);
		} else if (id == R.id.button3) {
			buttonPressed(3);
		} else if (id == R.id.backBtn) {
			// Back and Cancel call the delegate directly, so a delegate must already be set.
			delegate.showPreviousView();
		} else if (id == R.id.cancelBtn) {
			// Cancel ends the activity after setting the result code from Common.
			delegate.setResult(Common.SMARTCONTROL_COMPLETE);
			delegate.finish();
		} else if (id == R.id.nextBtn) {
			// Next writes the same comma-joined, device-formatted text shown in the rows into
			// starttime and stoptime. An empty list leaves the earlier value untouched.
			String startTime = "";
			
			// Relies on refresh having created the lists.
			if (delegate.smartControlObj.startTimeArray.size() > 0) {
				for (int i = 0; i < delegate.smartControlObj.startTimeArray.size(); i++) {
					String startTimeTemp = delegate.smartControlObj.startTimeArray.get(i);
					
					if (!Utils.isDevice24HourFormat(getContext())) {
						startTimeTemp = Utils.formatDateTo12Hour(startTimeTemp);
					}
					
					if (i < delegate.smartControlObj.startTimeArray.size() - 1) {
						startTime = startTime + startTimeTemp + ",";
					}
					else {
						startTime = startTime + startTimeTemp;
					}
				}
				
				delegate.smartControlObj.starttime = startTime;
			}
			
			String stopTime = "";
			
			if (delegate.smartControlObj.stopTimeArray.size() > 0) {
				for (int i = 0; i <  delegate.smartControlObj.stopTimeArray.size(); i++) {
					String stopTimeTemp = delegate.smartControlObj.stopTimeArray.get(i);
					
					if (!Utils.isDevice24HourFormat(getContext())) {
						stopTimeTemp = Utils.formatDateTo12Hour(stopTimeTemp);
					}
					
					if (i < delegate.smartControlObj.stopTimeArray.size() - 1) {
						stopTime = stopTime + stopTimeTemp + ",";
					}
					else {
						stopTime = stopTime + stopTimeTemp;
					}
				}
				
				delegate.smartControlObj.stoptime = stopTime;
			}
		}
	}

	// Button pressed
	private void buttonPressed(int index) {
		// The selection state is set here and again by refresh from the new scheduleType; refresh
		// also rebuilds the rows and the Next state.
		if (index == 1) {
			buttonOnOff.setSelected(true);
			buttonOn.setSelected(false);
			buttonOff.setSelected(false);
			smartControlObj.scheduleType = 0;
			refresh();
		} else if (index == 2) {
			buttonOnOff.setSelected(false);
			buttonOn.setSelected(true);
			buttonOff.setSelected(false);
			smartControlObj.scheduleType = 1;
			refresh();
		} else if (index == 3) {
			buttonOnOff.setSelected(false);
			buttonOn.setSelected(false);
			buttonOff.setSelected(true);
			smartControlObj.scheduleType = 2;
			refresh();
		}
	}

	// Set buttons' state
	private void buttonsEnabled(boolean enabled) {
		// Used by show to lock the type buttons for schedulecustom objects.
		if (enabled) {
			buttonOnOff.setEnabled(true);
			buttonOn.setEnabled(true);
			buttonOff.setEnabled(true);
		} else {
			buttonOnOff.setEnabled(false);
			buttonOn.setEnabled(false);
			buttonOff.setEnabled(false);
		}
	}

	// Show the view
	public void show() {
		Log.d("SCCreateEditScheduleView", "showing");
		
		// A schedulecustom object is forced to the on-only type (scheduleType 1), and the type
		// buttons are disabled so the user cannot change it.
		if (delegate.smartControlObj.type.equalsIgnoreCase("schedulecustom")) {
			buttonPressed(2);
			buttonsEnabled(false);
		} else {
			buttonsEnabled(true);
		}
		
		boolean isLightingGateway = getResources().getBoolean(R.bool.isLightingApp);
		
		if (isLightingGateway) {
			if (delegate.smartControlObj.type.equalsIgnoreCase("schedulecustom")) {
				// In the lighting build, the button bar is removed from the layout for
				// schedulecustom objects.
				buttonLayout.setVisibility(View.GONE);
			}
		}
		
		// Rebuilds the rows after the type may have changed, so the list is current before the
		// view appears.
		refresh();
		setVisibility(View.VISIBLE);
	}

	// Hide the view
	public void hide() {
		Log.d("SCCreateEditScheduleView", "hiding");
		// INVISIBLE keeps the view's space in the layout, unlike GONE.
		setVisibility(View.INVISIBLE);
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean consumed = false;

		switch (keyCode) {
		// event consumption
		case 19:
		case 20:
		case 21:
		case 22:
		case 23:
			consumed = true;
			break;
		default:
			break;
		}

		return consumed;
	}
	
	/* ----------------- Adapter for schedule list -------------------- */
	public class RowAdapter extends BaseAdapter {
		private Context mContext;
		private int resourceId;

		public RowAdapter(Context context, int resource) {
			mContext = context;
			resourceId = resource;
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
		public long getItemId(int position) {
			// Every row reports id 0; rows are told apart by position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout rowView;
			
			// A new row view is inflated only when the list has none to reuse; recycled rows get
			// every field set again below.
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
			
			// Looks up the row in the current rows list by position, so the list must not shrink
			// while it is attached.
			RowBean item = getItem(position);
			titleTextView.setText(item.name);
			subtitleTextView.setText(item.desc);
			
			// This position tag is how onClick learns which row was tapped.
			rowLinearLayout.setTag(new Integer(position));
			rowLinearLayout.setOnClickListener(SCCreateEditSCheduleView.this);
			
			// iconId picks the background: "top" gives the rounded top cell, "middle" the plain
			// middle cell, and anything else the rounded bottom cell.
			if (item.iconId.compareTo("top") == 0) {
				Drawable bgDrawable = getResources().getDrawable(R.drawable.roundedtopcellshape);
				rowLinearLayout.setBackgroundDrawable(bgDrawable);
			} else if (item.iconId.compareTo("middle") == 0) {
				Drawable bgDrawable = getResources().getDrawable(R.drawable.middlecellshape);
				rowLinearLayout.setBackgroundDrawable(bgDrawable);
			} else {
				Drawable bgDrawable = getResources().getDrawable(R.drawable.roundedbottomcellshape);
				rowLinearLayout.setBackgroundDrawable(bgDrawable);
			}
			
			return rowView;
		}
	}
}
