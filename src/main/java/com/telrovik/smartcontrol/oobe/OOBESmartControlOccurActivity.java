/*
 * Lets the user pick the days of the week on which the away or night smart control object held by
 * OOBESmartControlService applies, and writes the choice back as a comma-separated day list.
 * refresh reads that object's every string into listIndex, a seven-slot yes/no array indexed from
 * Sunday (0) to Saturday (6). It also builds rows ordered Monday to Sunday, each tagged with its
 * slot. RowAdapter draws each check box from listIndex and onClick updates the same array, so
 * listIndex, not each row's selected field, holds the live choice. Next is enabled only while at
 * least one day is yes; pressing it stores the list on the object and finishes with RESULT_OK.
 */
package com.telrovik.smartcontrol.oobe;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telrovik.BaseActivity;
import com.telrovik.R;
import com.telrovik.bean.RowBean;
import com.telrovik.bean.SmartControlObject;
import com.telrovik.util.Utils;

import java.util.ArrayList;

public class OOBESmartControlOccurActivity extends BaseActivity implements View.OnClickListener, View.OnKeyListener {
	
	private ListView scenesListView;
	private ArrayList<RowBean> rows;
	private Button backBtn, cancelBtn, nextBtn;
	/**
	 * Slot of listIndex changed by the last check box click.
	 */
	private int selectedIndex;
	private SmartControlObject smartControlObj;
	/**
	 * Seven yes/no flags indexed by day number, 0 for Sunday through 6 for Saturday; both the
	 * adapter and onClick read and write it.
	 */
	private String[] listIndex;
	/**
	 * Copied from the REQUEST_SMART_CONTROL_AWAY_SETUP extra: 65280 selects the away object and
	 * 65281 the night object.
	 */
	private int scType;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        scType = this.getIntent().getIntExtra("REQUEST_SMART_CONTROL_AWAY_SETUP", 0);
        setContentView(R.layout.sccreateselectdaysofweek);
		
		// Initializes global classes and data
		backBtn = (Button)findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);
		cancelBtn = (Button)findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(this);
		nextBtn = (Button)findViewById(R.id.nextBtn);
		nextBtn.setOnClickListener(this);
		
		scenesListView = (ListView) findViewById(R.id.scenesListView);
		scenesListView.setOnKeyListener(this);
		
		// refresh uses nextBtn and scenesListView, so it runs only after both are looked up.
		refresh();
    }
        
	/**
	 * Rebuilds rows and listIndex from the chosen object's every string and installs a fresh
	 * adapter. A null every counts as all seven days selected; otherwise a day is selected when
	 * its digit appears anywhere in the string, so "1,3" selects Monday and Wednesday.
	 */
	public void refresh()
	{
		// Get smart control obj (away or night)
		if (scType == 65280) {
			smartControlObj = OOBESmartControlService.smartControlObjAway;
		}
		else if (scType == 65281) {
			smartControlObj = OOBESmartControlService.smartControlObjNight;
		}
		
		scenesListView.setAdapter(null);
		rows= new ArrayList<RowBean>();
		listIndex= new String[7];
		
		// Fill in each rows
		RowBean row = new RowBean();
		row.name=getResources().getString(R.string.smart_control_days_of_week_mon);
		if (smartControlObj.every == null) {
			row.selected = "yes";
			listIndex[1] = "yes";
		}
		else if (smartControlObj.every != null && smartControlObj.every.contains("1")) {
			row.selected = "yes";
			listIndex[1] = "yes";
		}
		else {
			row.selected = "no";
			listIndex[1] = "no";
		}
		// tag is the listIndex slot for this day: rows run Monday to Sunday while slots run Sunday
		// (0) to Saturday (6), so Monday gets 1 and Sunday, the last row, gets 0.
		row.tag = 1;
		rows.add(row);
		
		row = new RowBean();
		row.name=getResources().getString(R.string.smart_control_days_of_week_tue);
		if (smartControlObj.every == null) {
			row.selected = "yes";
			listIndex[2] = "yes";
		}
		else if (smartControlObj.every != null && smartControlObj.every.contains("2")) {
			row.selected = "yes";
			listIndex[2] = "yes";
		}
		else {
			row.selected = "no";
			listIndex[2] = "no";
		}
		row.tag = 2;
		rows.add(row);
		
		row = new RowBean();
		row.name=getResources().getString(R.string.smart_control_days_of_week_wed);
		if (smartControlObj.every == null) {
			row.selected = "yes";
			listIndex[3] = "yes";
		}
		else if (smartControlObj.every != null && smartControlObj.every.contains("3")) {
			row.selected = "yes";
			listIndex[3] = "yes";
		}
		else {
			row.selected = "no";
			listIndex[3] = "no";
		}
		row.tag = 3;
		rows.add(row);
		
		row = new RowBean();
		row.name=getResources().getString(R.string.smart_control_days_of_week_thu);
		if (smartControlObj.every == null) {
			row.selected = "yes";
			listIndex[4] = "yes";
		}
		else if (smartControlObj.every != null && smartControlObj.every.contains("4")) {
			row.selected = "yes";
			listIndex[4] = "yes";
		}
		else {
			row.selected = "no";
			listIndex[4] = "no";
		}
		row.tag = 4;
		rows.add(row);
		
		row = new RowBean();
		row.name=getResources().getString(R.string.smart_control_days_of_week_fri);
		if (smartControlObj.every == null) {
			row.selected = "yes";
			listIndex[5] = "yes";
		}
		else if (smartControlObj.every != null && smartControlObj.every.contains("5")) {
			row.selected = "yes";
			listIndex[5] = "yes";
		}
		else {
			row.selected = "no";
			listIndex[5] = "no";
		}
		row.tag = 5;
		rows.add(row);
		
		row = new RowBean();
		row.name=getResources().getString(R.string.smart_control_days_of_week_sat);
		if (smartControlObj.every == null) {
			row.selected = "yes";
			listIndex[6] = "yes";
		}
		else if (smartControlObj.every != null && smartControlObj.every.contains("6")) {
			row.selected = "yes";
			listIndex[6] = "yes";
		}
		else {
			row.selected = "no";
			listIndex[6] = "no";
		}
		row.tag = 6;
		rows.add(row);
		
		row = new RowBean();
		row.name=getResources().getString(R.string.smart_control_days_of_week_sun);
		if (smartControlObj.every == null) {
			row.selected = "yes";
			listIndex[0] = "yes";
		}
		else if (smartControlObj.every != null && smartControlObj.every.contains("0")) {
			row.selected = "yes";
			listIndex[0] = "yes";
		}
		else {
			row.selected = "no";
			listIndex[0] = "no";
		}
		row.tag = 0;
		rows.add(row);
		
		// Next starts disabled and is enabled as soon as any slot is yes, so a selection with no
		// day can't be confirmed.
		nextBtn.setEnabled(false);
		for (int i=0; i < listIndex.length; i++) {
			if (listIndex[i].compareTo("yes")==0) {
				nextBtn.setEnabled(true);
				break;
			}
		}
		
		// The adapter reads rows and listIndex through the outer instance, so both must be filled
		// before it is attached.
		scenesListView.setAdapter(new RowAdapter(this, R.layout.smartcontrolcboxrow, this));
	}
    
	// Listener for the buttons and day check boxes.
	public void onClick(View v) {
		// Every click, check box toggles included, plays the click sound before being dispatched.
		Utils.playButtonClick(this);
		
		// Check boxes carry their listIndex slot as tag, set in RowAdapter.getView; unchecking the
		// last checked day leaves every slot no and Next disabled.
		if (v.getId() == R.id.cBox) {			
			selectedIndex = (Integer) v.getTag();
			CheckBox tBox = (CheckBox)v;
			if(tBox.isChecked() ) {
				listIndex[selectedIndex] = "yes";
			} else {
				listIndex[selectedIndex] = "no";
			}
			
			nextBtn.setEnabled(false);
			for (int i=0; i < listIndex.length; i++) {
				if (listIndex[i].compareTo("yes")==0) {
					nextBtn.setEnabled(true);
					return;
				}
			}
		}
		
		else if (v.getId() == R.id.backBtn || v.getId() == R.id.cancelBtn) {
			// Back and Cancel leave the object's every string untouched.
			setResult(RESULT_CANCELED);
			finish();
		}
		else if (v.getId() == R.id.nextBtn) {
			String everyStr = "";
			// Slots are scanned from Sunday upward, so with Monday, Wednesday and Sunday checked
			// the string grows to "0,1,3," and the trim below turns it into "0,1,3".
			for (int i=0; i < listIndex.length; i++) 
			{
				if (listIndex[i].compareTo("yes")==0) 
				{
					everyStr = everyStr + i +",";
				}
			}
			
			if (everyStr.endsWith(",")) {
				everyStr = everyStr.substring(0, everyStr.length()-1);
			}
			
			// Store data
			smartControlObj.every = everyStr;
			
			// Go to next page
			setResult(RESULT_OK);
			// The day list is written directly onto the service's object, which is how the calling
			// screen sees it; no extras are returned with the result.
			finish();
		}
	}
	
    /**
     * Binds rows to check box rows, taking each checked state from listIndex so toggles survive
     * view recycling.
     */
    public class RowAdapter extends BaseAdapter {
    	private Context mContext;
    	private int resourceId;
    	private View.OnClickListener listener;
    	
    	public RowAdapter(Context c, int id, View.OnClickListener clistener) {
    		mContext = c;
    		resourceId = id;
    		listener = clistener;
    	}
    	
		public int getCount() {
			
			return rows.size();
		}

		public RowBean getItem(int position) {
			
			return rows.get(position);
		}

		public long getItemId(int position) {
			
			// Every item reports id 0.
			return 0;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout rowView; 
			if (convertView == null) {
				// if it's not recycled, initialize some attributes
				rowView = new LinearLayout(mContext);
				// Gets the layout inflater
				LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Instantiate a new inflater class using the layout resource
				inflater.inflate(resourceId, rowView, true);
			}
			else 
			{
	            rowView = (LinearLayout) convertView;
	        }
	        			
	        final LinearLayout rowLinearLayout = (LinearLayout) rowView.findViewById(R.id.rowLinearLayout);
			final TextView titleTextView = (TextView) rowView.findViewById(R.id.titleTextView);
			titleTextView.setTextColor(Color.BLACK);
			final CheckBox cbox = (CheckBox)rowView.findViewById(R.id.cBox);
			// Listener and tag are set on every bind because a recycled row view may last have
			// shown a different day.
			cbox.setOnClickListener(listener);

			RowBean item = rows.get(position);
			
			titleTextView.setText(item.name);	

			cbox.setTag(new Integer(item.tag));
			
			// Rows start on Monday; listIndex starts on Sunday
			int convertedIndex = 0;
			// Maps row position to day slot: positions 0 to 5 are Monday to Saturday (slots 1 to
			// 6) and position 6 is Sunday (slot 0), the same value the row carries as tag.
			if (position==0) {
				convertedIndex = 1;
			}
			else if (position==1) {
				convertedIndex = 2;
			}
			else if (position==2) {
				convertedIndex = 3;
			}
			else if (position==3) {
				convertedIndex = 4;
			}
			else if (position==4) {
				convertedIndex = 5;
			}
			else if (position==5) {
				convertedIndex = 6;
			}
			else if (position==6) {
				convertedIndex = 0;
			}
			if (listIndex[convertedIndex].equalsIgnoreCase("yes")) {
				cbox.setChecked(true);
			}
			else {
				cbox.setChecked(false);
			}
			
			//set the background image
			Drawable bgDrawable = getResources().getDrawable(R.drawable.middlecellshape);
            rowLinearLayout.setBackgroundDrawable(bgDrawable);
						
			return rowView;
		}
    }

	/**
	 * Consumes the five D-pad keys without acting on them, returning true so the list view's own
	 * handling of those keys is skipped; any other key returns false and gets default handling.
	 */
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		 boolean eventHandled = true;
		 switch (keyCode) {
		   case KeyEvent.KEYCODE_DPAD_LEFT:
		     break;

		   case KeyEvent.KEYCODE_DPAD_RIGHT:
		     break;

		   case KeyEvent.KEYCODE_DPAD_UP:
		     break;

		   case KeyEvent.KEYCODE_DPAD_DOWN:
		     break;

		   case KeyEvent.KEYCODE_DPAD_CENTER:
		     break;

		   default:
		     eventHandled = false;
		     break;
		  }
		 
		 return eventHandled;
	}
}
