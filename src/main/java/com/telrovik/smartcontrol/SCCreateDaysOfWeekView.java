/*
 * Shows a checklist of the seven weekdays as one step of a wizard run by the delegate activity,
 * and saves the checked days into the delegate's smartControlObj.every as comma-separated day
 * numbers. refresh rebuilds the rows and the shared listIndex array from that string, RowAdapter
 * draws each checkbox from listIndex, and onClick updates listIndex on each tap. Next stays
 * enabled only while at least one day is checked. The constructor runs refresh before any delegate
 * exists, so setDelegate must come before show for the saved days to appear.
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
import com.telrovik.bean.RowBean;
import com.telrovik.util.Utils;
import com.telrovik.constant.Common;

import java.util.ArrayList;

public class SCCreateDaysOfWeekView extends LinearLayout implements View.OnClickListener, View.OnKeyListener {

	/**
	 * Host activity that owns smartControlObj; refresh reads its every string and the Next button
	 * writes it back, so it must be set before show or any button press.
	 */
	private SCCreateSelectNameIconActivity delegate;
	private ArrayList<RowBean> rows;
	private ListView scenesListView;
	/**
	 * Day number (Sunday 0 to Saturday 6) of the checkbox tapped last, taken from the checkbox
	 * tag.
	 */
	private int selectedIndex;
	/**
	 * Holds this view, so the adapter wires every row checkbox back to onClick.
	 */
	private OnClickListener clickListener;
	private Button backBtn;
	private Button cancelBtn;
	private Button nextBtn;
	/**
	 * One "yes"/"no" per day, indexed by day number with Sunday at 0; it drives both the checkbox
	 * states and the string saved on Next.
	 */
	private String[] listIndex;

	public SCCreateDaysOfWeekView(Context context) {
		super(context);
		initView();
	}
	public SCCreateDaysOfWeekView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	public void setDelegate(SCCreateSelectNameIconActivity del) {
		delegate = del;
	}
	
	/**
	 * Inflates the layout into this view and wires the buttons; the final refresh runs with a null
	 * delegate, so all seven days start as "no" and Next starts disabled.
	 */
	private void initView() {		
		Log.d("GreenWave", "SCCreateDaysOfWeekView::initView");
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.sccreateselectdaysofweek, this, true);
		
		backBtn = (Button) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);
		
		cancelBtn = (Button) findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(this);
	
		nextBtn = (Button) findViewById(R.id.nextBtn);
		nextBtn.setOnClickListener(this);

		scenesListView = (ListView) findViewById(R.id.scenesListView);
		scenesListView.setOnKeyListener(this);
				
		clickListener = this;

		refresh();
		hide();
	}
	
	public void refresh() {	
		// Detaches the old adapter first, because it reads rows and listIndex, which are replaced
		// below.
		scenesListView.setAdapter(null);
		rows = new ArrayList<RowBean>();	
		listIndex = new String[7];
		
		RowBean row = new RowBean();	
		row.name = getResources().getString(R.string.smart_control_days_of_week_mon);
		// Rows go Monday to Sunday; a null every counts as every day, so all rows start checked,
		// otherwise a day is checked when its digit appears in the string, e.g. "1,3" checks
		// Monday and Wednesday.
		if(delegate != null && delegate.smartControlObj.every == null) {
			row.selected = "yes";
			listIndex[1] = "yes";
		}
		else if(delegate != null && delegate.smartControlObj.every != null && delegate.smartControlObj.every.contains("1")) {
			row.selected = "yes";
			listIndex[1] = "yes";
		}
		else {
			row.selected = "no";
			listIndex[1] = "no";
		}
		// The tag is the day number, which onClick uses directly as the listIndex slot.
		row.tag = 1;
		rows.add(row);		
		
		row = new RowBean();
		row.name = getResources().getString(R.string.smart_control_days_of_week_tue);
		if(delegate != null && delegate.smartControlObj.every == null) {
			row.selected = "yes";
			listIndex[2] = "yes";
		}
		else if(delegate != null && delegate.smartControlObj.every != null && delegate.smartControlObj.every.contains("2")) {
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
		row.name = getResources().getString(R.string.smart_control_days_of_week_wed);
		if(delegate != null && delegate.smartControlObj.every == null) {
			row.selected = "yes";
			listIndex[3] = "yes";
		}
		else if(delegate != null && delegate.smartControlObj.every != null && delegate.smartControlObj.every.contains("3")) {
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
		row.name = getResources().getString(R.string.smart_control_days_of_week_thu);
		if(delegate != null && delegate.smartControlObj.every == null) {
			row.selected = "yes";
			listIndex[4] = "yes";
		}
		else if(delegate != null && delegate.smartControlObj.every != null && delegate.smartControlObj.every.contains("4")) {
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
		row.name = getResources().getString(R.string.smart_control_days_of_week_fri);
		if(delegate != null && delegate.smartControlObj.every == null) {
			row.selected = "yes";
			listIndex[5] = "yes";
		}
		else if(delegate != null && delegate.smartControlObj.every != null && delegate.smartControlObj.every.contains("5")) {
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
		row.name = getResources().getString(R.string.smart_control_days_of_week_sat);
		if(delegate != null && delegate.smartControlObj.every == null) {
			row.selected = "yes";
			listIndex[6] = "yes";
		}
		else if(delegate != null && delegate.smartControlObj.every != null && delegate.smartControlObj.every.contains("6")) {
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
		row.name = getResources().getString(R.string.smart_control_days_of_week_sun);
		if(delegate != null && delegate.smartControlObj.every == null) {
			row.selected = "yes";
			listIndex[0] = "yes";
		}
		else if(delegate != null && delegate.smartControlObj.every != null && delegate.smartControlObj.every.contains("0")) {
			row.selected = "yes";
			listIndex[0] = "yes";
		}
		else {
			row.selected = "no";
			listIndex[0] = "no";
		}
		row.tag = 0;
		rows.add(row);
		
		// Enables Next only if some day is "yes"; with all seven "no" it stays disabled.
		nextBtn.setEnabled(false);
		for(int i = 0; i < listIndex.length; i++ ) {
			if(listIndex[i].compareTo("yes") == 0) {
				nextBtn.setEnabled(true);
				break;
			}
		}
				
		scenesListView.setAdapter(new RowAdapter(getContext(), R.layout.smartcontrolcboxrow, clickListener));		
	}
	
	public boolean processTouchEvent(MotionEvent event) {
		return false;
	}
	
    /**
     * Reads the outer rows and listIndex fields directly, so refresh must rebuild both before
     * installing a new adapter.
     */
    public class RowAdapter extends BaseAdapter {

        private Context mContext;
        private int resourceId;
        private OnClickListener listener;
        
        public RowAdapter(Context context, int layoutId, OnClickListener clistener) { 
            mContext = context;
            resourceId = layoutId;
            listener = clistener;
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

        /**
         * Recycled rows are re-bound in full (listener, tag, text, checked state), so a reused
         * view never keeps the previous day's state.
         */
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
            titleTextView.setTextColor(Color.BLACK);
            
            CheckBox cbox = (CheckBox) rowView.findViewById(R.id.cBox);
            cbox.setOnClickListener(listener);
            
            RowBean item = rows.get(position);
            
            titleTextView.setText(item.name);
            cbox.setTag(new Integer(item.tag));
            
            // rows are listed Monday..Sunday, listIndex is indexed Sunday(0)..Saturday(6)
            int convertedIndex = 0;

            if(position == 0)
            	convertedIndex = 1;
            else if(position == 1)
            	convertedIndex = 2;
            else if(position == 2)
            	convertedIndex = 3;
            else if(position == 3)
            	convertedIndex = 4;
            else if(position == 4)
            	convertedIndex = 5;
            else if(position == 5)
            	convertedIndex = 6;
            else if(position == 6)
            	convertedIndex = 0;  
            
            // The checked state comes from listIndex rather than row.selected, so taps made since
            // the last refresh survive scrolling and view reuse.
            if(listIndex[convertedIndex].equalsIgnoreCase("yes"))
            	cbox.setChecked(true);
            else
            	cbox.setChecked(false);
            
    		Drawable bgDrawable = getResources().getDrawable(R.drawable.middlecellshape);
    		rowLinearLayout.setBackgroundDrawable(bgDrawable);
         
            return rowView;
        }

    }
    
    @Override
	public void onClick(View v) {
		Utils.playButtonClick(getContext());
		int viewId = v.getId();
		if(viewId == R.id.cBox) {			
			// The tag is the day number set in getView, so no position conversion is needed here.
			selectedIndex = (Integer)v.getTag();
			
			CheckBox tBox = (CheckBox) v;
			if(tBox.isChecked()) {
				listIndex[selectedIndex] = "yes";
			}
			else {
				listIndex[selectedIndex] = "no";
			}
			
			// Rechecks all seven days after each tap; unchecking the last checked day disables
			// Next.
			nextBtn.setEnabled(false);
			for(int i = 0; i < listIndex.length; i++ ) {
				if(listIndex[i].compareTo("yes") == 0) {
					nextBtn.setEnabled(true);
					break;
				}
			}
		}
		else if(viewId == R.id.backBtn) {
			// Back leaves every unchanged; only Next saves.
			delegate.showPreviousView();
		}
		else if(viewId == R.id.cancelBtn) {
			// Cancel ends the whole wizard, reporting SMARTCONTROL_COMPLETE to the caller.
			delegate.setResult(Common.SMARTCONTROL_COMPLETE);
			delegate.finish();
		}
		else if(viewId == R.id.nextBtn) {
			// Days are joined in Sunday-first order, e.g. Monday and Friday give "1,5," and Sunday
			// plus Saturday give "0,6,", then the trailing comma is cut.
			String everyStr = "";
			
			for(int i = 0; i < listIndex.length; i++ ) {
				if(listIndex[i].compareTo("yes") == 0) {
					everyStr = everyStr + i + ",";
				}
			}
			
			if(everyStr.endsWith(","))
				everyStr = everyStr.substring(0,everyStr.length() - 1);
			
			delegate.smartControlObj.every = everyStr;
			
			// After saving, returns to the previous wizard view, which reads the new every value.
			delegate.showPreviousView();

		}
	}
    
    /**
     * Refreshes first so the list matches the delegate's current every string each time it is
     * shown.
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
