/*
 * Shows a two-row summary of the smart control schedule being set up: its turn-off times and its
 * days of the week. refresh() takes the Away or Night SmartControlObject from
 * OOBESmartControlService's static fields, picked by the integer intent extra, and rebuilds the
 * rows from it. Tapping a row opens the on/off time editor or the occurrence editor, and refresh()
 * runs again when that editor returns. Next writes the object back to the same static field and
 * opens the confirm activity; whatever result that activity returns is passed up, and this screen
 * closes.
 */
package com.telrovik.smartcontrol.oobe;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telrovik.BaseActivity;
import com.telrovik.R;
import com.telrovik.bean.RowBean;
import com.telrovik.bean.SmartControlObject;
import com.telrovik.util.Utils;

import java.util.ArrayList;

public class OOBESmartControlScheduleActivity extends BaseActivity implements View.OnClickListener {
	
	// listview components
	private ListView scheduleListView;
	/**
	 * Replaced with a new list on every refresh(); RowAdapter keeps its own reference to the list
	 * it was given.
	 */
	private ArrayList<RowBean> rows;
	/**
	 * Read from the intent extra in onCreate; 65280 selects the Away object in refresh(), and any
	 * other value selects the Night object.
	 */
	private int oobeScType;
	
	// buttons
	private Button buttonOnOff;
	private Button buttonOn;
	private Button buttonOff;
	
	private Button nextBtn;
	
	/**
	 * Holds the same object as the static service field, so edits made there by the child screens
	 * show up after refresh().
	 */
	private SmartControlObject smartControlObj;
	
	// request code
	private final int REQUEST_SET_TIME_OFF = 0xFF00;
	/**
	 * onActivityResult treats only these two codes as editor returns; any other code, such as the
	 * 0 used for the confirm screen, closes this screen.
	 */
	private final int REQUEST_OCCURS = 0xFF10;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sccreateeditschedule);
		
		// list
		scheduleListView = (ListView) findViewById(R.id.scheduleListView);
		
		// buttons
		
		nextBtn = (Button) findViewById(R.id.nextBtn);
		nextBtn.setOnClickListener(this);

		findViewById(R.id.cancelBtn).setOnClickListener(this);
		
		findViewById(R.id.backBtn).setVisibility(View.GONE);
		
		buttonOnOff = (Button) findViewById(R.id.button1);
		buttonOn = (Button) findViewById(R.id.button2);
		buttonOff = (Button) findViewById(R.id.button3);
		
		buttonOnOff.setOnClickListener(this);
		buttonOn.setOnClickListener(this);
		buttonOff.setOnClickListener(this);
		// Only the Off button stays enabled, and refresh() marks it as selected every time it
		// runs.
		buttonOn.setEnabled(false);
		buttonOnOff.setEnabled(false);
		
		// The extra defaults to 0 when it is missing, which makes refresh() read the Night object,
		// while Next then writes back to neither field.
		oobeScType = getIntent().getIntExtra("REQUEST_SMART_CONTROL_AWAY_SETUP", 0);
		refresh();
	}
	
	@Override
	public void onClick(View v) {
		//--button sound effect
		Utils.playButtonClick(this);
		
		int id = v.getId();
		
		if (id == R.id.nextBtn) { // next
			// Stores the shown object back before the confirm screen reads the service fields.
			if (oobeScType == 65280) {
				OOBESmartControlService.smartControlObjAway = smartControlObj;
			} else if (oobeScType == 65281) {
				OOBESmartControlService.smartControlObjNight = smartControlObj;
			}

			
			Intent intent = new Intent(this, OOBESmartControlConfirmActivity.class);
			intent.putExtra("REQUEST_SMART_CONTROL_AWAY_SETUP", oobeScType);
			// Request code 0 falls into the else branch of onActivityResult, which forwards the
			// confirm screen's result and finishes.
			startActivityForResult(intent, 0);
		} else if (id == R.id.cancelBtn) { // cancel
			setResult(RESULT_CANCELED);
			finish();
		} else if (id == R.id.button3) { // off
			buttonPressed(3);
		} else if (id == R.id.rowLinearLayout) { // row layout
			// The view's tag is the row position that RowAdapter.getView set.
			rowPressed(v);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_OCCURS || requestCode == REQUEST_SET_TIME_OFF) {
			refresh();
		} else {
			setResult(resultCode, data);
			finish();
		}
	}
	
	private void rowPressed(View v) {
		// Position 0 is the turn-off row and 1 is the days row; any index other than 0 opens the
		// occurrence editor.
		int selectedIndex = ((Integer) v.getTag()).intValue();
		
		if (selectedIndex == 0) { 
			Intent intent = new Intent(this, OOBESmartControlScheduleOnOffActivity.class);
			intent.putExtra("REQUEST_SMART_CONTROL_AWAY_SETUP", oobeScType);
			startActivityForResult(intent, REQUEST_SET_TIME_OFF);
		} else { 
			Intent intent = new Intent(this, OOBESmartControlOccurActivity.class);
			intent.putExtra("REQUEST_SMART_CONTROL_AWAY_SETUP", oobeScType);
			startActivityForResult(intent, REQUEST_OCCURS);
		}
	}
	
	/**
	 * selectedIndex is not read; the selection always falls to Off, and refresh() sets that again
	 * anyway.
	 */
	private void buttonPressed(int selectedIndex) {
		buttonOnOff.setSelected(false);
		buttonOn.setSelected(false);
		buttonOff.setSelected(true);
		
		refresh();
	}
	
	// refresh layout
	public void refresh() {
		if (oobeScType == 65280) {
			smartControlObj = OOBESmartControlService.smartControlObjAway;
		} else {
			smartControlObj = OOBESmartControlService.smartControlObjNight;
		}
		
		// Makes sure both lists exist so the size() loop below can run on a fresh object.
		if (smartControlObj.startTimeArray == null) {
			smartControlObj.startTimeArray = new ArrayList<String>();
		}
		
		if (smartControlObj.stopTimeArray == null) {
			smartControlObj.stopTimeArray = new ArrayList<String>();
		}
		
		// Next starts disabled and is enabled only when a stop time exists or the day string is
		// non-null.
		nextBtn.setEnabled(false);
		// The old adapter is detached before rows is replaced.
		scheduleListView.setAdapter(null);
		rows = new ArrayList<RowBean>();
		buttonOnOff.setSelected(false);
		buttonOn.setSelected(false);
		buttonOff.setSelected(true);
		
		RowBean rowBean = new RowBean();
		
		RowBean row1 = new RowBean();
		row1.name = getResources().getString(R.string.smart_control_edit_schedule_turn_off);
		row1.iconId = "top";
		row1.desc = "";
		if (smartControlObj != null) {
			String stopTime = "";
			// Joins the stop times with commas, showing sunset and sunrise keywords as localized
			// labels; for example ["sunset","22:00"] becomes "<sunset label>,22:00".
			for (int i = 0; i < smartControlObj.stopTimeArray.size(); i++) {
				String stopTimeTemp = smartControlObj.stopTimeArray.get(i);
				if (stopTimeTemp != null && stopTimeTemp.length() > 0) {
					if (stopTimeTemp.compareTo("sunsetc") == 0 || stopTimeTemp.compareTo("sunset") == 0) {
						stopTimeTemp = getResources().getString(R.string.smart_control_type_sunset);
					} else if (stopTimeTemp.compareTo("sunrisec") == 0 || stopTimeTemp.compareTo("sunrise") == 0) {
						stopTimeTemp = getResources().getString(R.string.smart_control_type_sunrise);		
					}
				}
				
				// A comma is added only after entries that are not the last, so there is no
				// trailing separator.
				if (i < (smartControlObj.stopTimeArray.size()-1)) {
					stopTime = stopTime + stopTimeTemp + ",";
				} else {
					stopTime = stopTime + stopTimeTemp;
				}
				nextBtn.setEnabled(true);
			}
			row1.desc = stopTime;
		}
		rows.add(row1);
		
		RowBean row2 = new RowBean();
		row2.name = getResources().getString(R.string.smart_control_edit_schedule_turn_days_of_week);
		row2.desc = "";
		row2.iconId = "bottom";
		
		if (smartControlObj != null) {
			// every holds day digits; each digit is replaced by a weekday label, with 1 as Monday
			// through 6 as Saturday and 0 as Sunday, so "15" becomes the Monday label followed by
			// the Friday label.
			String every = smartControlObj.every;
			if (every != null) {
				every = every.replaceAll("1", getResources().getString(R.string.smart_control_days_of_week_mo));
				every = every.replaceAll("2", getResources().getString(R.string.smart_control_days_of_week_tu));
				every = every.replaceAll("3", getResources().getString(R.string.smart_control_days_of_week_we));
				every = every.replaceAll("4", getResources().getString(R.string.smart_control_days_of_week_th));
				every = every.replaceAll("5", getResources().getString(R.string.smart_control_days_of_week_fr));
				every = every.replaceAll("6", getResources().getString(R.string.smart_control_days_of_week_sa));
				every = every.replaceAll("0", getResources().getString(R.string.smart_control_days_of_week_su));
				// Any non-null day string, even an empty one, enables Next.
				nextBtn.setEnabled(true);
			}
			row2.desc = every;
		}
		
		rows.add(row2);
		// Passing this activity as the listener sends row taps to onClick under
		// R.id.rowLinearLayout.
		scheduleListView.setAdapter(new RowAdapter(this, R.layout.smartcontrolschedulerow, rows, this));
	}
	
	/**
	 * Draws each RowBean as a titled row, tags it with its position for rowPressed, and picks its
	 * background from iconId.
	 */
	public class RowAdapter extends BaseAdapter {
		private Context mContext;
		private int resourceId;
		private ArrayList<RowBean> rows;
		private View.OnClickListener onClickListener;
		
		public RowAdapter(Context context, int resourceId, ArrayList<RowBean> rows, View.OnClickListener onClickListener) {
			mContext = context;
			this.resourceId = resourceId;
			this.rows = rows;
			this.onClickListener = onClickListener;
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
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout rowView;
			// A new row wraps a freshly inflated layout; a recycled row is reused as it is, since
			// both rows use the same layout.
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
			// set row data
			RowBean row = getItem(position);
			titleTextView.setText(row.name);
			subtitleTextView.setText(row.desc);
			rowLinearLayout.setTag(new Integer(position));
			rowLinearLayout.setOnClickListener(onClickListener);
			
			// set row background
			if (row.iconId.compareTo("top") == 0) {
				Drawable drawable = mContext.getResources().getDrawable(R.drawable.roundedtopcellshape);
				rowLinearLayout.setBackgroundDrawable(drawable);
			} else if (row.iconId.compareTo("middle") == 0) {
				Drawable drawable = mContext.getResources().getDrawable(R.drawable.middlecellshape);
				rowLinearLayout.setBackgroundDrawable(drawable);
			} else {
				Drawable drawable = mContext.getResources().getDrawable(R.drawable.roundedbottomcellshape);
				rowLinearLayout.setBackgroundDrawable(drawable);
			}
			return rowView;
		}
	}
}
