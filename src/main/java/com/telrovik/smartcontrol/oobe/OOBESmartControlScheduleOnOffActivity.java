/*
 * Lists the turn-off times of the shared Away or Night SmartControlObject, one row per entry,
 * under a footer row that opens SCSetScheduleDialog to add a time. When the dialog is dismissed,
 * refresh() rebuilds the list from the static service object. Next stores the object back and
 * returns RESULT_OK; Cancel returns RESULT_CANCELED.
 */
package com.telrovik.smartcontrol.oobe;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrovik.BaseActivity;
import com.telrovik.R;
import com.telrovik.bean.RowBean;
import com.telrovik.bean.SmartControlObject;
import com.telrovik.smartcontrol.SCSetScheduleDialog;
import com.telrovik.util.Utils;
import com.telrovik.view.AutoResizeTextView;
import com.telrovik.view.UrlImageView;

import java.util.ArrayList;

public class OOBESmartControlScheduleOnOffActivity extends  BaseActivity implements View.OnClickListener, View.OnKeyListener, DialogInterface.OnDismissListener {
	// boolean
	private boolean scheduleReady = false;
	// listview component
	private ListView scheduleListView;
	private ArrayList<RowBean> rows;
	/**
	 * Also used by RowAdapter.getView to inflate each row.
	 */
	private LayoutInflater inflater;
	private SCSetScheduleDialog setScheduleDialog;
	
	// header widgets
	private Button headerButton;
	private SmartControlObject smartControlObj;
	private Button cancelBtn;
	private Button nextBtn;
	private View footerView;
	
	private int oobeScType = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sccreateonofftimeview);
		
		inflater = LayoutInflater.from(this);
		
		findViewById(R.id.backBtn).setVisibility(View.GONE);
		
		cancelBtn = (Button) findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(this);
		
		nextBtn = (Button) findViewById(R.id.nextBtn);
		nextBtn.setOnClickListener(this);
		
		scheduleListView = (ListView) findViewById(R.id.scheduleListView);
		scheduleListView.setOnKeyListener(this);
		
		// Inflated with the list as parent for layout params but left unattached, since
		// addFooterView attaches it; it is added before refresh() first calls setAdapter, as older
		// ListView versions require.
		footerView = inflater.inflate(R.layout.last_cell_item_row, scheduleListView, false);
		UrlImageView iconImage = (UrlImageView)footerView.findViewById(R.id.iconImageView);
		iconImage.setImageResource(R.drawable.addicon);
		LinearLayout rowFooter = (LinearLayout)footerView.findViewById(R.id.footerItemLayout);
		rowFooter.setOnClickListener(this);
		scheduleListView.addFooterView(footerView);
	
		headerButton = (Button) findViewById(R.id.headerTitleButton);
		oobeScType = getIntent().getIntExtra("REQUEST_SMART_CONTROL_AWAY_SETUP", 0);
		// Built once and reused for each add; its dismiss listener drives refresh().
		setScheduleDialog = new SCSetScheduleDialog(this, oobeScType, 1);
		setScheduleDialog.setOnDismissListener(this);
		
		refresh();
	}
	
	public void refresh() {
		if (oobeScType == 65280) {
			smartControlObj = OOBESmartControlService.smartControlObjAway;
		} else {
			smartControlObj = OOBESmartControlService.smartControlObjNight;
		}
		
		// set init property
		nextBtn.setEnabled(false);
		scheduleReady = false;
		scheduleListView.setAdapter(null);
		rows = new ArrayList<RowBean>();
		
		// With no object, no rows are built, the footer title is not set, and Next stays disabled.
		if (smartControlObj != null) {
			if (smartControlObj.stopTimeArray == null) {
				smartControlObj.stopTimeArray = new ArrayList<String>();
			}
			
			if (smartControlObj.startTimeArray == null) {
				smartControlObj.startTimeArray = new ArrayList<String>();
			}
			
			headerButton.setText(getResources().getString(R.string.smart_control_edit_off_time));
			
			if ((smartControlObj.stopTimeArray != null) && (smartControlObj.stopTimeArray.size() > 0)) {
				scheduleReady = true;
				// Each stop time becomes a "middle" row whose text is the sunset or sunrise label
				// for those keywords, the raw value otherwise, and empty for null or empty
				// entries.
				for (int i = 0; i < smartControlObj.stopTimeArray.size(); i++) {
					RowBean row = new RowBean();
					row.name = getResources().getString(R.string.smart_control_edit_schedule_turn_off);
					row.iconId = "middle";
					row.desc = "";
					String stopTime = smartControlObj.stopTimeArray.get(i);
					if (stopTime != null && stopTime.length() > 0) {
						if ((stopTime.compareTo("sunsetc") == 0) || 
							(stopTime.compareTo("sunset") == 0)) {
							row.desc = getResources().getString(R.string.smart_control_type_sunset);
						}
						else if ((stopTime.compareTo("sunrisec") == 0) || 
								 (stopTime.compareTo("sunrise") == 0)) {
							row.desc = getResources().getString(R.string.smart_control_type_sunrise);
						} else {
							row.desc = stopTime;
						}
					}
					rows.add(row);
				}
			}
			TextView titleTextView = (TextView) footerView.findViewById(R.id.titleTextView);
			titleTextView.setText(R.string.smart_control_add_off_time);
		}
		
		//--check schedule ready
		if (scheduleReady) {
			nextBtn.setEnabled(true);
		}
		
		// RowAdapter reads the outer rows field directly, so it has to be created after rows is
		// rebuilt.
		scheduleListView.setAdapter(new RowAdapter(this, R.layout.smartcontrolcreaterow, this));
	}
	
	@Override
	public void onClick(View v) {
		Utils.playButtonClick(this);
		
		int id = v.getId();
		
		if (id == R.id.cancelBtn) {
			setResult(RESULT_CANCELED);
			finish();
		} else if (id == R.id.nextBtn) {
			// Any type other than 65280, including the default 0, writes the Night field.
			if (oobeScType == 65280) {
				OOBESmartControlService.smartControlObjAway = smartControlObj;
			} else {
				OOBESmartControlService.smartControlObjNight = smartControlObj;
			}
			setResult(RESULT_OK);
			finish();
		} else if (id == R.id.rowLinearLayout) {
		
		} else if (id == R.id.editBtn) {
			
		} else if (id == R.id.footerItemLayout) {
			// The dialog edits the shared object; closing it calls onDismiss, which reloads the
			// list.
			setScheduleDialog.show();
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Returns true for the five D-pad keys, on both key down and key up, so the list does not
		// act on them; all other keys are passed on.
		boolean isHandled = false;
		switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_DPAD_DOWN:
			case KeyEvent.KEYCODE_DPAD_LEFT: 
			case KeyEvent.KEYCODE_DPAD_RIGHT:
			case KeyEvent.KEYCODE_DPAD_CENTER:	
				isHandled = true;
				break;
		}
		return isHandled;
	}
	
	/**
	 * Reads rows and inflater from the enclosing activity rather than holding its own copies.
	 */
	public class RowAdapter extends BaseAdapter {
		private Context mContext;
		private int resourceId;
		private View.OnClickListener listener;
		
		public RowAdapter(Context context, int resourceId, View.OnClickListener listener) {
			this.mContext = context;
			this.resourceId = resourceId;
			this.listener = listener;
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
			RowBean row = getItem(position);
			LinearLayout rowView;
			if (convertView == null) {	
				rowView = new LinearLayout(mContext);
			} else {
				rowView = (LinearLayout) convertView;
				// Clears the recycled row so the inflation below does not stack a second layout
				// into it.
				rowView.removeAllViews();
			}
			
			// A new or recycled row is emptied above and its layout is inflated once here.
			if (row.iconId.compareTo("addicon") != 0) {
				inflater.inflate(resourceId, rowView, true);
			} else {
				// Only a row marked "addicon" uses the select-row layout; the rows refresh()
				// builds are all "middle".
				inflater.inflate(getResources().getLayout(R.layout.smartcontrolselectrow), rowView, true);	
			}
			
			RelativeLayout rowLinearLayout = (RelativeLayout) rowView.findViewById(R.id.rowLinearLayout);
			AutoResizeTextView titleTextView = (AutoResizeTextView) rowView.findViewById(R.id.titleTextView);
			titleTextView.setText(row.desc);
			// Resized after the text is set so the fit is based on the new desc.
			titleTextView.resizeText();
			
			Button settingBtn = (Button)  rowView.findViewById(R.id.editBtn);
			settingBtn.setOnClickListener(listener);
			settingBtn.setTag(new Integer(position));
			
			UrlImageView iconImage = (UrlImageView)rowView.findViewById(R.id.iconImageView);
			
			rowLinearLayout.setTag(new Integer(position));
			// Row taps go to the activity's onClick under R.id.rowLinearLayout.
			rowLinearLayout.setOnClickListener(OOBESmartControlScheduleOnOffActivity.this);
			
			// Only "middle" rows get an explicit background; others keep the one from their
			// layout.
			if (row.iconId.compareTo("middle") == 0) {
				Drawable drawable = getResources().getDrawable(R.drawable.middlecellshape);
				rowLinearLayout.setBackgroundDrawable(drawable);
			}
			
			return rowView;
		}
		
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Fired when SCSetScheduleDialog closes, so any added time shows up in the list.
		refresh();
	}
}
