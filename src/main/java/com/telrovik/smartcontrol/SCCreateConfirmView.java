/*
 * Shows a confirmation screen for a smart control being created or edited, using the model in the
 * delegate activity's smartControlObj, and sends the save or delete request to the gateway server.
 * setDelegate must come first: it inflates the layout, builds the summary rows through refresh and
 * hides the view, and show() later rebuilds the rows from the current model. Tapping the icon or
 * devices row hands control to another view of the delegate. The confirm button serializes
 * schedule times and the selected rooms or devices into an XML device list for sceneCreateEdit.
 * The cancel button either finishes the activity or, for sids above 3, asks before deleting.
 * Server replies arrive in requestCompleted, which closes the progress dialog and then reports the
 * error or finishes with SMARTCONTROL_COMPLETE.
 */
package com.telrovik.smartcontrol;

import android.app.AlertDialog;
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telrovik.GOPLib.GWRequest;
import com.telrovik.GOPLib.GWSceneCreateEdit;
import com.telrovik.GOPLib.GWSceneDelete;
import com.telrovik.GOPLib.GWServer;
import com.telrovik.GaTracker;
import com.telrovik.R;
import com.telrovik.bean.Device;
import com.telrovik.bean.RowBean;
import com.telrovik.util.Utils;
import com.telrovik.view.UrlImageView;
import com.telrovik.constant.Common;

import java.util.ArrayList;

public class SCCreateConfirmView extends LinearLayout implements View.OnClickListener, View.OnKeyListener, GWRequest.GWRequestEvent {

	/**
	 * Shows one row per summary entry; refresh detaches the adapter while it rebuilds rows and
	 * then attaches a new RowAdapter.
	 */
	private ListView confirmListView;
	private Button backBtn;
	private Button cancelBtn;
	private Button confirmBtn;
	
	/**
	 * Owning activity, which supplies the model, the progress dialog, the sibling views and result
	 * handling; nearly every method dereferences it, so setDelegate must run before show, refresh
	 * or any click.
	 */
	private SCCreateSelectNameIconActivity delegate;
	
	/**
	 * Summary rows in display order, replaced wholesale on each refresh; the adapter and onClick
	 * both index into this list by position.
	 */
	private ArrayList<RowBean> rows;
	/**
	 * Position of the last tapped row, read from the tag that getView stores on the row layout.
	 */
	private int selectedIndex;
	
	public boolean backButtonPressWillExitEditingOfSmartControl;
	
	/**
	 * Renders rows as tappable cells: each cell is the row layout inflated into a wrapper
	 * LinearLayout, and its inner rowLinearLayout carries the position tag and sends clicks to the
	 * enclosing view's onClick.
	 */
	public class RowAdapter extends BaseAdapter {
		
		private Context mContext;
		private int resourceId;
		
		public RowAdapter(Context c, int id) {
			mContext = c;
			resourceId = id;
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
			// Ids are not used to identify rows; onClick relies on the position tag instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout rowView;
			TextView titleTextView;
			TextView subtitleTextView; 
			LinearLayout rowLinearLayout;
			
			// A new wrapper is built only when no recycled view is offered; recycled views were
			// created by this branch, so the cast back to LinearLayout holds.
			if (convertView == null) {
				rowView = new LinearLayout(mContext);
				LayoutInflater li = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				li.inflate(resourceId, rowView, true);
			} else {
				rowView = (LinearLayout) convertView;
			}
			
			rowLinearLayout = (LinearLayout) rowView.findViewById(R.id.rowLinearLayout);
			titleTextView = (TextView) rowView.findViewById(R.id.titleTextView);
			subtitleTextView = (TextView) rowView.findViewById(R.id.subtitleTextView);
			UrlImageView iconImageView = (UrlImageView) rowView.findViewById(R.id.iconImageView);
			
			RowBean item = getItem(position);	
			
			titleTextView.setText(item.name);
			subtitleTextView.setText(item.desc);
			// The position is set on every bind because a recycled cell may still carry the tag of
			// another row.
			rowLinearLayout.setTag(new Integer(position));
			
			rowLinearLayout.setOnClickListener(SCCreateConfirmView.this);
			
			titleTextView.setTextColor(Color.BLACK);
			subtitleTextView.setTextColor(Color.BLACK);
			
			Drawable bgDrawable;
			// The first row gets the top-rounded shape and the last the bottom-rounded one;
			// refresh always adds at least name, icon, type and devices rows, so there are always
			// distinct first and last rows.
			if (position == 0) {
				bgDrawable = getResources().getDrawable(R.drawable.roundedtopcellshape);

				rowLinearLayout.setBackgroundDrawable(bgDrawable);
			} else if (position == rows.size()-1) {
				bgDrawable = getResources().getDrawable(R.drawable.roundedbottomcellshape);
				rowLinearLayout.setBackgroundDrawable(bgDrawable);
			} else {
				bgDrawable = getResources().getDrawable(R.drawable.middlecellshape);
				rowLinearLayout.setBackgroundDrawable(bgDrawable);
			}	
			
			// Only the icon row has a non-null iconId, so only it shows an image; INVISIBLE rather
			// than GONE keeps the image's space, so text lines up across rows.
			if (item.iconId != null) {
				// A newimageflag of "true" means a bundled drawable whose field name is iconname,
				// resolved by reflection on R.drawable; any lookup failure is swallowed and leaves
				// the view's current image.
				if (delegate.smartControlObj.newimageflag.equalsIgnoreCase("true")) {
					try {
						// resolve the bundled icon by its resource name
		                Class<R.drawable> res = R.drawable.class;
		                java.lang.reflect.Field field = res.getField(delegate.smartControlObj.iconname);
		                int drawableId = field.getInt(null);
						iconImageView.setImageResource(drawableId);
		            }
		            catch (Exception e) {}	        
				} else {
					// Otherwise an image value of exactly the single character "1" loads the
					// scene's uploaded image by sid; failing that, a non-null icon is loaded from
					// serverUrl followed by "gwr/" and the icon path; with neither, the blank icon
					// is used.
					if(delegate.smartControlObj.image != null && delegate.smartControlObj.image != "" && delegate.smartControlObj.image.length() == 1 && Integer.parseInt(delegate.smartControlObj.image) == 1) {
						String imageUrl = UrlImageView.downloadSceneImageUrl(GWServer.instance().serverUrl, GWServer.instance().token, delegate.smartControlObj.sid);
					
						iconImageView.setImageUrl(imageUrl);
					} else if (delegate.smartControlObj.icon != null) {
						String imageUrl =  String.format("%sgwr/%s", GWServer.instance().serverUrl, delegate.smartControlObj.icon);
						iconImageView.setImageUrl(imageUrl);
					} else {
						iconImageView.setImageResource(R.drawable.blankicon);
					}
				}			
				iconImageView.setVisibility(View.VISIBLE);
			} else {
				iconImageView.setVisibility(View.INVISIBLE);				
			}
			
			return rowView;
		}
		
	}
	
	/**
	 * Stores the activity and only then builds the layout, because initView and refresh read the
	 * delegate's model.
	 */
	public void setDelegate(SCCreateSelectNameIconActivity del) {
		this.delegate = del;
		initView();
	}
	
	/**
	 * Never consumes touch events; it always reports them as unhandled.
	 */
	public boolean processTouchEvent(MotionEvent event) {
		return false;
	}

	/**
	 * Layout-inflation constructor; child views are not built here but in setDelegate, since their
	 * content depends on the delegate.
	 */
	public SCCreateConfirmView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SCCreateConfirmView(Context context) {
		super(context);
	}

	/**
	 * Inflates the confirmation layout into this view, wires the three buttons to onClick and the
	 * list to onKey, fills the rows, and leaves the view INVISIBLE until show() is called.
	 */
	private void initView() {
		Log.d("GreenWave", "SCCreateConfirmView::initView");
		LayoutInflater inflater = LayoutInflater.from(this.getContext());
		inflater.inflate(R.layout.sccreateconfirm, this, true);
		
		backBtn = (Button) this.findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);
		
		cancelBtn = (Button) this.findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(this);
		
		confirmBtn = (Button) this.findViewById(R.id.confirmBtn);
		confirmBtn.setOnClickListener(this);
		
		confirmListView = (ListView) this.findViewById(R.id.confirmListView);
		confirmListView.setOnKeyListener(this);
		refresh();
		hide();
	}
	
	/**
	 * Rebuilds all rows from the model. A null sid counts as "0". A sid above 3 relabels the
	 * cancel button as Delete, so "7" gives Delete, while null or "2" gives Cancel; the button is
	 * visible either way.
	 */
	public void refresh() {
		String sid = "0";
		if (delegate.smartControlObj.sid == null) {
			sid = "0";
		} else {
			sid = delegate.smartControlObj.sid;
		}
		
		if (Integer.parseInt(sid) > 3) {		
			cancelBtn.setText(R.string.button_delete);
			cancelBtn.setVisibility(View.VISIBLE);
		} else {
			cancelBtn.setText(R.string.button_cancel);
			cancelBtn.setVisibility(View.VISIBLE);
		}
		
		// Detaches the list before rows is replaced, so the list is not bound to the list being
		// rebuilt.
		confirmListView.setAdapter(null);

		// Row order is name, icon, the time rows for schedule types, type, devices, and then
		// occurs for schedule types.
		rows = new ArrayList<RowBean>();

		// name
		RowBean row = new RowBean();			
		row.name = this.getResources().getString(R.string.settings_name);
		row.desc = "";
		if (delegate.smartControlObj.name != null) {
			row.desc = delegate.smartControlObj.name;
		}
		row.iconId = null;
		rows.add(row);
		
		// icon
		row = new RowBean();			
		row.name = this.getResources().getString(R.string.settings_icon);
		row.desc = "";
		row.iconId = "icon";
		rows.add(row);
		
		// type
		String typeStr = delegate.smartControlObj.type;
		
		//time on && off
		if (typeStr != null && (typeStr.compareTo("schedule") == 0 || typeStr.compareTo("schedulecustom") == 0)) {
			// For schedule types, scheduleType 0 shows both a time-on and a time-off row, 1 shows
			// only time-on, and 2 shows only time-off.
			if (delegate.smartControlObj.scheduleType == 0) {
				//time on
				String startTimeStr = "";
				if(delegate.smartControlObj.startTimeArray != null)
				{
					for (int i = 0; i < delegate.smartControlObj.startTimeArray.size(); i++) {
						String startTimeTemp = delegate.smartControlObj.startTimeArray.get(i);
						// Start times are converted to 12-hour form only when the device is not
						// set to 24-hour; in this branch the stop times are shown as stored apart
						// from the sunrise and sunset labels.
						if (Utils.isDevice24HourFormat(getContext()) == false) {
							startTimeTemp = Utils.formatDateTo12Hour(startTimeTemp);
						}
						if (startTimeTemp!=null && startTimeTemp.length() > 0) {
							if (startTimeTemp.compareTo("sunsetc") == 0 || startTimeTemp.compareTo("sunset") == 0) {
								startTimeTemp = this.getResources().getString(R.string.smart_control_type_sunset);
							} else if (startTimeTemp.compareTo("sunrisec") == 0 || startTimeTemp.compareTo("sunrise") == 0) {
								startTimeTemp = this.getResources().getString(R.string.smart_control_type_sunrise);
							}
						}
						// Entries are joined with a comma between them but none after the last, so
						// ["08:00","sunset"] becomes "08:00," followed by the localized sunset
						// label.
						if (i < delegate.smartControlObj.startTimeArray.size() - 1) {
							startTimeStr = startTimeStr + startTimeTemp + ",";
						} else {
							startTimeStr = startTimeStr + startTimeTemp;
						}
					}
				}
				// A row is added only when the joined text is non-empty, so a null or empty time
				// list produces no row.
				if (startTimeStr != null && startTimeStr.length() > 0) {
					row = new RowBean();
					row.iconId = null;
					row.name = this.getResources().getString(R.string.settings_time_on);
					row.desc = "";
					row.desc = startTimeStr;
					rows.add(row);
				}
				
				//time off
				String stoptimeStr = "";
				if(delegate.smartControlObj.stopTimeArray != null)
				{
					for (int i = 0; i < delegate.smartControlObj.stopTimeArray.size(); i++) {
						String stoptimeTemp = delegate.smartControlObj.stopTimeArray.get(i);
						if (stoptimeTemp!=null && stoptimeTemp.length() > 0) {
							if (stoptimeTemp.compareTo("sunsetc") == 0 || stoptimeTemp.compareTo("sunset") == 0) {
								stoptimeTemp = this.getResources().getString(R.string.smart_control_type_sunset);
							} else if (stoptimeTemp.compareTo("sunrisec") == 0 || stoptimeTemp.compareTo("sunrise") == 0) {
								stoptimeTemp = this.getResources().getString(R.string.smart_control_type_sunrise);
							}
						}
						if (i < delegate.smartControlObj.stopTimeArray.size() - 1) {
							stoptimeStr = stoptimeStr + stoptimeTemp + ",";
						} else {
							stoptimeStr = stoptimeStr + stoptimeTemp;
						}
					}
				}
				if (stoptimeStr != null && stoptimeStr.length() > 0) {
					row = new RowBean();
					row.iconId = null;
					row.name = this.getResources().getString(R.string.settings_time_off);
					row.desc = "";
					row.desc = stoptimeStr;
					rows.add(row);
				}
			} else if (delegate.smartControlObj.scheduleType == 1) {
				//time on
				delegate.smartControlObj.stoptime = null;
				String startTimeStr = "";
				if(delegate.smartControlObj.startTimeArray != null)
				{
					for (int i = 0; i < delegate.smartControlObj.startTimeArray.size(); i++) {
						String startTimeTemp = delegate.smartControlObj.startTimeArray.get(i);
						// Unlike scheduleType 0, this branch does no sunrise or sunset
						// substitution on the start times.
						if (Utils.isDevice24HourFormat(getContext()) == false) {
							startTimeTemp = Utils.formatDateTo12Hour(startTimeTemp);
						}				
						if (i < delegate.smartControlObj.startTimeArray.size() - 1) {
							startTimeStr = startTimeStr + startTimeTemp + ",";
						} else {
							startTimeStr = startTimeStr + startTimeTemp;
						}
					}
				}
				if (startTimeStr != null && startTimeStr.length() > 0) {
					row = new RowBean();
					row.iconId = null;
					row.name = this.getResources().getString(R.string.settings_time_on);
					// In the lighting build, a schedulecustom control labels its start row
					// "activate"; onClick treats that label like the other time rows and does
					// nothing.
					if (getResources().getBoolean(R.bool.isLightingApp)) {
						if (delegate.smartControlObj.type.equalsIgnoreCase("schedulecustom")) {
							row.name = this.getResources().getString(R.string.smart_control_activate);
						}
					}
					row.desc = "";
					row.desc = startTimeStr;
					rows.add(row);
				}
			} else if (delegate.smartControlObj.scheduleType == 2) {
				//time off
				delegate.smartControlObj.starttime = null;
				String stoptimeStr = "";
				if(delegate.smartControlObj.stopTimeArray != null)
				{
					for (int i = 0; i < delegate.smartControlObj.stopTimeArray.size(); i++) {
						if (i < delegate.smartControlObj.stopTimeArray.size() - 1) {
							stoptimeStr = stoptimeStr + delegate.smartControlObj.stopTimeArray.get(i) + ",";
						} else {
							stoptimeStr = stoptimeStr + delegate.smartControlObj.stopTimeArray.get(i);
						}
					}
				}
				if (stoptimeStr != null && stoptimeStr.length() > 0) {
					row = new RowBean();
					row.iconId = null;
					row.name = this.getResources().getString(R.string.settings_time_off);
					row.desc = "";
					row.desc = stoptimeStr;
					rows.add(row);
				}
			}
		}
		
		// type
		row = new RowBean();			
		row.name = this.getResources().getString(R.string.settings_type);
		row.desc = "";
		if (delegate.smartControlObj.type != null) {
			if (typeStr.compareTo("schedule") == 0) {
				row.desc = this.getResources().getString(R.string.smart_control_type_schedule);
			} else if (typeStr.compareTo("master") == 0) {
				row.desc = this.getResources().getString(R.string.smart_control_type_master);
			} else if (typeStr.compareTo("manual") == 0) {
				row.desc = this.getResources().getString(R.string.smart_control_select_type_lighting_title);
			} else if (typeStr.compareTo("schedulecustom") == 0 || typeStr.compareTo("manualcustom") == 0) {
				row.desc = this.getResources().getString(R.string.smart_control_type_customscene);
			}
		}
		row.iconId = null;
		rows.add(row);
		
		row = new RowBean();			
		row.name = this.getResources().getString(R.string.settings_devices);
		
		// A selected room counts once and its devices are skipped; in unselected rooms each
		// selected device counts. For example, room A selected with three devices and room B
		// unselected with two of four selected give roomCount 1 and deviceCount 2.
		String tempStr = "";
		int roomCount = 0;
		int deviceCount = 0;
		for (int i = 0; i < delegate.smartControlObj.rooms.size(); i++) {
			if (delegate.smartControlObj.rooms.get(i).selected.compareTo("yes") == 0) {
				roomCount++;
			} else {
				for (int j = 0; j < delegate.smartControlObj.rooms.get(i).devices.size(); j++) {
					if (delegate.smartControlObj.rooms.get(i).devices.get(j).selected.compareTo("yes") == 0) {
						deviceCount++;
					}
				}
			}
		}
		
		if (roomCount > 0) {
			tempStr = roomCount + " " + this.getResources().getString(R.string.smart_control_room_s);
		}
		
		if (deviceCount > 0) {
			// The device text is appended directly after the room text, with no separator added
			// here, for example "1 " plus the rooms label, followed by "2 " plus the devices
			// label.
			tempStr = tempStr + deviceCount + " " + this.getResources().getString(R.string.smart_control_device_s);
		}
		
		row.desc = tempStr;
		
		row.iconId = null;
		rows.add(row);
		
		// occurs
		if (typeStr != null && (typeStr.compareTo("schedule") == 0 || typeStr.compareTo("schedulecustom") == 0)) {
			row = new RowBean();			
			row.name = this.getResources().getString(R.string.settings_occurs);
			
			// Each day digit in the every string is replaced in turn, 1 to 6 for Monday to
			// Saturday and 0 for Sunday; any other characters, such as commas, stay as they are,
			// so "1,3" becomes the Monday label, a comma and the Wednesday label.
			String occurStr = delegate.smartControlObj.every;
			if (occurStr != null) {
				occurStr = occurStr.replaceAll("1", this.getResources().getString(R.string.smart_control_days_of_week_mo));
				occurStr = occurStr.replaceAll("2", this.getResources().getString(R.string.smart_control_days_of_week_tu));
				occurStr = occurStr.replaceAll("3", this.getResources().getString(R.string.smart_control_days_of_week_we));
				occurStr = occurStr.replaceAll("4", this.getResources().getString(R.string.smart_control_days_of_week_th));
				occurStr = occurStr.replaceAll("5", this.getResources().getString(R.string.smart_control_days_of_week_fr));
				occurStr = occurStr.replaceAll("6", this.getResources().getString(R.string.smart_control_days_of_week_sa));
				occurStr = occurStr.replaceAll("0", this.getResources().getString(R.string.smart_control_days_of_week_su));
			} else {
				occurStr = "";
			}
			
			row.desc = occurStr;
			row.iconId = null;
			rows.add(row);
		}

		// A fresh adapter is attached on each refresh so the list redraws from the rebuilt rows.
		confirmListView.setAdapter(new RowAdapter(this.getContext(), R.layout.smartcontrolconfirmrow));
	}
	
	@Override
	public void onClick(View v) {
		// The click sound plays for every handled click, including row taps.
		Utils.playButtonClick(this.getContext());
		switch (v.getId()) {
		case R.id.backBtn:
			// go back to the previous view
			delegate.showPreviousView();
			break;
			
		case R.id.cancelBtn:
			// cancel/delete
			String sid;
			if (delegate.smartControlObj.sid == null) {
				sid = "0";
			} else {
				sid = delegate.smartControlObj.sid;
			}
			if (Integer.parseInt(sid) > 3) {
				AlertDialog alertDialog = new AlertDialog.Builder(this.getContext()).create();
				alertDialog.setTitle(this.getResources().getString(R.string.settings_delete_smart_control));
				alertDialog.setMessage(this.getResources().getString(R.string.settings_delete_smart_control_message));
				// Yes is placed in the negative button slot and No in the positive slot; Yes
				// starts deleteSmartControl, and No only dismisses the dialog.
				alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, this.getResources().getString(R.string.alert_yes), new DialogInterface.OnClickListener() {
		  	  		public void onClick(DialogInterface dialog, int which) {
		  	  			deleteSmartControl();
		  	  		}
				});
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, this.getResources()
						.getString(R.string.alert_no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}});
				alertDialog.show();
			} else {
				delegate.setResult(Common.SMARTCONTROL_COMPLETE);
				delegate.finish();
			}
			break;
			
		case R.id.confirmBtn:
			// confirm/save
			confirmButtonPressed();
			break;

		case R.id.rowLinearLayout:
			// Tapping any row, even a non-editable one, puts the model in edit mode; this view is
			// hidden only when another view is shown.
			delegate.smartControlObj.mode = "edit";
			// The tag holds the row's position as set in getView.
			selectedIndex = ((Integer) v.getTag()).intValue();
			
			RowBean item = rows.get(selectedIndex);
			Log.d("SCCreateConfirmView", "Item name: "+item.name);
			// Rows are matched by comparing their label with localized strings, ignoring case. The
			// name row does nothing, and only the icon and devices rows hide this view and open
			// another one.
			if (!item.name.equalsIgnoreCase(this.getResources().getString(R.string.settings_name))) {
			
			if (item.name.equalsIgnoreCase(this.getResources().getString(R.string.settings_icon))) {
				hide();
				delegate.showView(this, delegate.selectIconView);
			} else if (item.name.equalsIgnoreCase(this.getResources().getString(R.string.settings_time_on)) || 
					item.name.equalsIgnoreCase(this.getResources().getString(R.string.settings_time_off))||
					item.name.equalsIgnoreCase(this.getResources().getString(R.string.smart_control_activate))) {
				// do nothing
			} else if (item.name.equalsIgnoreCase(this.getResources().getString(R.string.settings_occurs))) {
				// do nothing
			} else if (item.name.equalsIgnoreCase(this.getResources().getString(R.string.settings_type))) {
				// do nothing
			} else if (item.name.equalsIgnoreCase(this.getResources().getString(R.string.settings_devices))) {
				// show room and device picker
				hide();
				delegate.showView(this, delegate.roomDeviceView);
			}}
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Builds and sends the save request. It joins the time lists in 24-hour form into the model,
	 * drops the unused time for scheduleType 1 or 2, serializes the device XML, and then calls
	 * sceneCreateEdit with this view as listener, so the outcome arrives in requestCompleted.
	 */
	private void confirmButtonPressed() {
		String sid = "0";
		if (delegate.smartControlObj.sid == null) {
			sid = "0";
		} else {
			sid = delegate.smartControlObj.sid;
		}
		
		// starttime
		if (delegate.smartControlObj.type.equalsIgnoreCase("schedule") || delegate.smartControlObj.type.equalsIgnoreCase("schedulecustom")) {
			String startTimeStr = "";
			String stopTimeStr = "";
			// starttime and stoptime are overwritten only when their list is non-empty; otherwise
			// the model keeps its earlier values.
			if (delegate.smartControlObj.startTimeArray != null && delegate.smartControlObj.startTimeArray.size() > 0) {
				for (int i = 0; i < delegate.smartControlObj.startTimeArray.size(); i++) {
					String startTimeTemp = Utils.formatDateTo24Hour(delegate.smartControlObj.startTimeArray.get(i));
					if (i < delegate.smartControlObj.startTimeArray.size() - 1) {
						startTimeStr = startTimeStr + startTimeTemp + ",";
					} else {
						startTimeStr = startTimeStr + startTimeTemp;
					}
				}
				
				delegate.smartControlObj.starttime = startTimeStr;
			}
		
			// stoptime
			if (delegate.smartControlObj.stopTimeArray != null && delegate.smartControlObj.stopTimeArray.size() > 0) {
				for (int i = 0; i < delegate.smartControlObj.stopTimeArray.size(); i++) {
					String stopTimeTemp = Utils.formatDateTo24Hour(delegate.smartControlObj.stopTimeArray.get(i));
					if (i < delegate.smartControlObj.stopTimeArray.size() - 1) {
						stopTimeStr = stopTimeStr + stopTimeTemp + ",";
					} else {
						stopTimeStr = stopTimeStr + stopTimeTemp;
					}
				}
				
				delegate.smartControlObj.stoptime = stopTimeStr;
			}
		}
		
		// This clearing applies to every type, not only to the schedule types handled above.
		if (delegate.smartControlObj.scheduleType == 1) {
			delegate.smartControlObj.stoptime = null;
		} else if (delegate.smartControlObj.scheduleType == 2) {
			delegate.smartControlObj.starttime = null;
		}
			
		// devicelist
		StringBuilder deviceString = new StringBuilder(String.format(""));
		// For each room, a selected room becomes one device element; otherwise each of its
		// selected devices becomes an element of type D.
		for (int i = 0; i < delegate.smartControlObj.rooms.size(); i++) {
			ArrayList<Device> devices = delegate.smartControlObj.rooms.get(i).devices;
			if (!delegate.smartControlObj.type.equalsIgnoreCase("schedulecustom") && !delegate.smartControlObj.type.equalsIgnoreCase("manualcustom")) {
				String roomSelected = delegate.smartControlObj.rooms.get(i).selected;
				String roomCmdPower = delegate.smartControlObj.rooms.get(i).cmdpower;
				String roomValue = delegate.smartControlObj.rooms.get(i).value;
				if (roomSelected != null && roomSelected.compareTo("yes") == 0) {
					// A null power, one containing "null", or "0" are all normalized to "0", and
					// the level value follows the same rule; these are local copies, so the room
					// model is not changed.
					if(	(roomCmdPower == null) || 
						(roomCmdPower != null && roomCmdPower.contains("null")) || 
						(roomCmdPower != null && roomCmdPower.equalsIgnoreCase("0"))
						) { 
						roomCmdPower = "0";
					}
					
					if(	(roomValue == null) || 
						(roomValue != null && roomValue.contains("null")) || 
						(roomValue != null && roomValue.equalsIgnoreCase("0"))
						) {
						roomValue = "0";
					}
					
					// A room is addressed by rid with type "R", or by colorid with type "C" when
					// the delegate accepts room color ids.
					String room_type = "R";
        			String room_id = delegate.smartControlObj.rooms.get(i).rid; 
        			if (delegate.acceptRoomColorId == true) {
        				room_type = "C";
        				room_id = delegate.smartControlObj.rooms.get(i).colorid;
        			}
        			
        			//dim-to
					if (delegate.smartControlObj.isDefaultManualType.equalsIgnoreCase("true")) {
						deviceString.append(String.format("<device><id>%s</id><type>%s</type><cmd><type>power</type><value>%s</value></cmd><cmd><type>level</type><value>%s</value></cmd></device>", 
	        					room_id, room_type, roomCmdPower, roomValue));
					}
					else {
						if (roomCmdPower.equalsIgnoreCase("0") == false && roomValue.equalsIgnoreCase("0") == false) {
							roomValue = "100";
							deviceString.append(String.format("<device><id>%s</id><type>%s</type><cmd><type>power</type><value>%s</value></cmd><cmd><type>level</type><value>%s</value></cmd></device>", 
		        					room_id, room_type, roomCmdPower, roomValue));
						}
					}	
				} else {
					for (int j = 0; j < devices.size(); j++) {
						String selected = devices.get(j).selected;
						if (selected != null && selected.compareTo("yes") == 0) {
							Device d = devices.get(j);
							
							if(	(d.cmdpower == null) || 
								(d.cmdpower != null && d.cmdpower.contains("null")) || 
								(d.cmdpower != null && d.cmdpower.equalsIgnoreCase("0"))
								) {
								// For devices the normalized values are written back into the
								// Device objects held by the model.
								d.cmdpower = "0";
							}
							
							if(	(d.value == null) || 
								(d.value != null && d.value.contains("null")) || 
								(d.value != null && d.value.equalsIgnoreCase("0"))
								) {
								d.value = "0";
							}
							
							//dim-to
							if (delegate.smartControlObj.isDefaultManualType.equalsIgnoreCase("true")) {
								deviceString.append(String.format("<device><id>%s</id><type>D</type><cmd><type>power</type><value>%s</value></cmd><cmd><type>level</type><value>%s</value></cmd></device>", 
			        					d.did, d.cmdpower, d.value));
							}
							else {	    				
			    				// For devices, only a non-zero power is required; the level is
			    				// forced to "100" and stored back into the device, even when it
			    				// was "0".
			    				if (d.cmdpower.equalsIgnoreCase("0") == false) {
			    					d.value = "100";
			    					deviceString.append(String.format("<device><id>%s</id><type>D</type><cmd><type>power</type><value>%s</value></cmd><cmd><type>level</type><value>%s</value></cmd></device>", 
				        					d.did, d.cmdpower, d.value));
			    				}
							}
						}
					}
				}
			} else {
				// Custom types keep the stored level except values containing "null", which become
				// "0"; a power of "0" sends a power-only command with no level element.
				String roomSelected = delegate.smartControlObj.rooms.get(i).selected;
				String roomCmdPower = delegate.smartControlObj.rooms.get(i).cmdpower;
				String roomValue = delegate.smartControlObj.rooms.get(i).value;
				if (roomSelected != null && roomSelected.compareTo("yes") == 0) {
					if (roomValue != null && roomValue.contains("null")) {
						roomValue = "0";
					}
					
					String room_type = "R";
        			String room_id = delegate.smartControlObj.rooms.get(i).rid; 
        			if (delegate.acceptRoomColorId == true) {
        				room_type = "C";
        				room_id = delegate.smartControlObj.rooms.get(i).colorid;
        			}
        			
        			// Custom types treat a null power as "0".
        			if (roomCmdPower == null) {
        				roomCmdPower = "0";
        			}
        			if (roomCmdPower.equalsIgnoreCase("0") == false) {
	        			deviceString.append(String.format("<device><id>%s</id><type>%s</type><cmd><type>power</type><value>%s</value></cmd><cmd><type>level</type><value>%s</value></cmd></device>", 
	        					room_id, room_type, roomCmdPower, roomValue));
        			}
        			else {
        				deviceString.append(String.format("<device><id>%s</id><type>%s</type><cmd><type>power</type><value>%s</value></cmd></device>", 
	        					room_id, room_type, roomCmdPower));
        			}
				} else {
					for (int j = 0; j < devices.size(); j++) {
						String selected = devices.get(j).selected;
						if (selected != null && selected.compareTo("yes") == 0) {
							Device d = devices.get(j);
							// As with rooms, only a level containing "null" is reset; these
							// changes are written back into the device model.
							if (d.value != null && d.value.contains("null")) {
								d.value = "0";
							}
							if (d.cmdpower == null) {
								d.cmdpower = "0";
							}
							if (d.cmdpower.equalsIgnoreCase("0") == false) {
								deviceString.append(String.format("<device><id>%s</id><type>D</type><cmd><type>power</type><value>%s</value></cmd><cmd><type>level</type><value>%s</value></cmd></device>", 
		        					d.did, d.cmdpower, d.value));
							}
							else {
								deviceString.append(String.format("<device><id>%s</id><type>D</type><cmd><type>power</type><value>%s</value></cmd></device>", 
		        					d.did, d.cmdpower));
							}
						}
					}
				}
			}
		}
 		// An icon name is sent only for a bundled icon, as the resource name plus ".png", for
 		// example "lamp" becomes "lamp.png"; otherwise it is empty.
 		String iconname = "";
		if (delegate.smartControlObj.newimageflag.equalsIgnoreCase("true")) {
			iconname = delegate.smartControlObj.iconname+".png";
		}
		// The progress dialog stays up until requestCompleted cancels it.
		delegate.mProgressDialog.show(this.getContext(), "", "", true, false, null);
		
		GWServer.instance().sceneCreateEdit(this, sid, delegate.smartControlObj.active,
				delegate.smartControlObj.name,
				delegate.smartControlObj.type, 
				delegate.smartControlObj.every, 
				delegate.smartControlObj.starttime, 
				delegate.smartControlObj.stoptime, 
				"1",
				delegate.smartControlObj.masterid, 
				iconname,
				deviceString.toString());
	}
	
	/**
	 * Logs a page view when the tracker is available, shows the progress dialog, and requests
	 * deletion by sid; the result is handled in requestCompleted.
	 */
	private void deleteSmartControl() {
		if(GaTracker.isTrackerAvailable()) {
        	GaTracker.instance().getTracker().sendView("/mobile/Smart_Control_Page/Delete_Smart_Control");
        }
		delegate.mProgressDialog.show(this.getContext(), "", "", true, false, null);
		GWServer.instance().sceneDelete(this, delegate.smartControlObj.sid);
	}
	
	/**
	 * Rows are rebuilt before the view is made visible, so changes made in the icon or device
	 * views appear.
	 */
	public void show() {
		refresh();
		setVisibility(VISIBLE);
	}
	
	/**
	 * INVISIBLE keeps the view's layout space while it is hidden.
	 */
	public void hide() {
		setVisibility(INVISIBLE);
	}

	/**
	 * Both request kinds cancel the progress dialog. A result code of 200 finishes the activity
	 * with SMARTCONTROL_COMPLETE, and any other code goes to the delegate's error handler with a
	 * create/edit or delete title and message. Other request types are ignored.
	 */
	@Override
	public void requestCompleted(GWRequest request) {
		if(request instanceof GWSceneCreateEdit) {
			delegate.mProgressDialog.cancel();
		
			if(request.resultCode != 200) {
                    String alertTitle = getResources().getString(R.string.alert_error_scene_title);
                    String message;
                    message = getResources().getString(R.string.alert_error_scene_create_edit_message);
                    delegate.gwServerRequestHasEncounteredError(request.resultCode, alertTitle, message, this.getContext());
            } else {			
				delegate.setResult(Common.SMARTCONTROL_COMPLETE);
				delegate.finish();
            }
		} else if (request instanceof GWSceneDelete)
        {   // remove scene
            delegate.mProgressDialog.cancel();
            if(request.resultCode != 200) 
            {               
                String alertTitle = getResources().getString(R.string.alert_error_scene_delete_title);
                String message = getResources().getString(R.string.alert_error_scene_delete_message);
                                                
                delegate.gwServerRequestHasEncounteredError(request.resultCode, alertTitle, message, this.getContext());   
            } else {
				delegate.setResult(Common.SMARTCONTROL_COMPLETE);
				delegate.finish();
            }
        }
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Returns the time unchanged; concatenating onto an empty string turns a null argument into
	 * "null".
	 */
	private String getUTCvalue(String time) {
       String utcTimeInStringFormat = "" + time; 

       return utcTimeInStringFormat;
	}
}
