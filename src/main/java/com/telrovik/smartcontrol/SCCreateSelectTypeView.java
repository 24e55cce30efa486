/*
 * Shows a hidden-by-default panel listing three kinds of smart control: schedule, manual and
 * custom scene. When a row or its edit button is tapped, it writes the matching type string into
 * the delegate activity's smartControlObj and asks the activity to switch to its roomDeviceView.
 * The layout is inflated and the rows are built during construction. setDelegate must be called
 * before any click, because every click path goes through delegate. The inner RowAdapter reads the
 * outer rows list and stores each row's position as a view tag, which onClick reads back to decide
 * the type.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrovik.R;
import com.telrovik.bean.RowBean;
import com.telrovik.util.Utils;
import com.telrovik.view.UrlImageView;
import com.telrovik.constant.Common;

import java.util.ArrayList;

public class SCCreateSelectTypeView extends LinearLayout implements View.OnClickListener, View.OnKeyListener {

	private ListView scenesListView;
	private Button backBtn;
	private Button cancelBtn;
	private Button nextBtn;
	
	private ArrayList<RowBean> rows;
	/**
	 * Position read from the tapped view's tag; 0, 1 and 2 follow the row order built in refresh.
	 */
	private int selectedIndex;

	private SCCreateSelectNameIconActivity delegate;
	
	public SCCreateSelectTypeView(Context context) {
		super(context);
		initView();
	}

	public SCCreateSelectTypeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public void setDelegate(SCCreateSelectNameIconActivity del) {
		delegate = del;
	}

	private void initView() {
		Log.d("GreenWave", "SCCreateSelectTypeView::initView");
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// Attaching to this view makes the inflated children its own, so the findViewById calls
		// below can find them.
		inflater.inflate(R.layout.sccreateselecttype, this, true);

		backBtn = (Button)this.findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);
		
		cancelBtn = (Button)this.findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(this);
		
		nextBtn = (Button)this.findViewById(R.id.nextBtn);
		nextBtn.setOnClickListener(this);

		scenesListView = (ListView)this.findViewById(R.id.scenesListView);
		scenesListView.setOnKeyListener(this);

		// refresh uses scenesListView, so it must run after the lookups above.
		this.refresh();

		// The panel starts invisible; the activity brings it up through show().
		hide();


	}
	
	public void refresh() {
		// RowAdapter reads the outer rows field directly, so the list is left without an adapter
		// while rows is replaced.
		scenesListView.setAdapter(null);

		rows = new ArrayList<RowBean>();
		// Row order is fixed at schedule, manual, customscene; onClick maps indices to types and
		// getView picks backgrounds by this order.
		RowBean rowBean = new RowBean();
		rowBean.name = this.getResources().getString(R.string.smart_control_select_type_schedule_title);
		rowBean.desc = this.getResources().getString(R.string.smart_control_select_type_schedule_subtitle);
		rowBean.iconId = "schedule";
		rows.add(rowBean);

		rowBean = new RowBean();
		rowBean.name = this.getResources().getString(R.string.smart_control_select_type_lighting_title);
		rowBean.desc = this.getResources().getString(R.string.smart_control_select_type_lighting_subtitle);
		rowBean.iconId = "manual";
		rows.add(rowBean);
		
		rowBean = new RowBean();
		rowBean.name = this.getResources().getString(R.string.smart_control_select_type_customscene_title);
		rowBean.desc = this.getResources().getString(R.string.smart_control_select_type_customscene_subtitle);
		rowBean.iconId = "customscene";
		rows.add(rowBean);
		
		scenesListView.setAdapter(new RowAdapter(getContext(), R.layout.smartcontrolselectrow));

	}
	
	/**
	 * Never consumes touch events.
	 */
	public boolean processTouchEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public void onClick(View v) {
		Utils.playButtonClick(this.getContext());
		int id = v.getId();
		if (id == R.id.rowLinearLayout || id == R.id.editBtn) {

			selectedIndex = (Integer)v.getTag();
			
			// All three branches lead to roomDeviceView and differ only in the stored type string;
			// any other index changes nothing.
			if( selectedIndex == 0 ) {
				
				// schedule type
  				delegate.smartControlObj.type = "schedule";
  				
				delegate.showView(this, delegate.roomDeviceView);
  				
			}else if( selectedIndex == 1 ) {

  				// manual type
  				delegate.smartControlObj.type = "manual";
  				
				delegate.showView(this, delegate.roomDeviceView);
  				
			} else if( selectedIndex == 2 ) {
				
				// custom scene type
				delegate.smartControlObj.type = "customscene";
				
				delegate.showView(this, delegate.roomDeviceView);
				
			}
			
			
		} else if (id == R.id.backBtn) {
			delegate.showPreviousView();
		} else if (id == R.id.cancelBtn) {
			// cancel
			delegate.setResult(Common.SMARTCONTROL_COMPLETE);
			delegate.finish();
		}
	}

	public void show() {
		this.setVisibility(View.VISIBLE);
	}

	public void hide() {
		// INVISIBLE keeps the panel's layout space, unlike GONE.
		this.setVisibility(View.INVISIBLE);
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Returning true for D-pad keys swallows them, so the list gets no key navigation or
		// centre-key selection.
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
			// Every item reports id 0; nothing here reads item ids.
			return 0;
		}

		// create a row view for each item referenced by the Adapter
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout rowView;

			// A recycled row already holds the inflated layout, so only new rows are inflated.
			if (convertView == null) { // if it's not recycled, initialize some
										// attributes
				rowView = new LinearLayout(mContext);
				LayoutInflater li = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				li.inflate(resourceId, rowView, true);
			} else {
				rowView = (LinearLayout) convertView;
			}

			RelativeLayout rowLinearLayout = (RelativeLayout) rowView
					.findViewById(R.id.rowLinearLayout);
			UrlImageView iconImageView = (UrlImageView) rowView
					.findViewById(R.id.iconImageView);
			TextView titleTextView = (TextView) rowView
					.findViewById(R.id.titleTextView);
			TextView subtitleTextView = (TextView) rowView
					.findViewById(R.id.subtitleTextView);
			// Set on every bind so a recycled row always shows a three-line subtitle.
			subtitleTextView.setLines(3);
			subtitleTextView.setVisibility(View.VISIBLE);
			RowBean rowBean = this.getItem(position);
			titleTextView.setText(rowBean.name);
			subtitleTextView.setText(rowBean.desc);

			// onClick unboxes this tag as selectedIndex; the edit button below carries the same
			// tag.
			rowLinearLayout.setTag(new Integer(position));
			rowLinearLayout.setOnClickListener(SCCreateSelectTypeView.this);

			Button editButton = (Button) rowView.findViewById(R.id.editBtn);
			editButton.setOnClickListener(SCCreateSelectTypeView.this);
			editButton.setTag(new Integer(position));
			
			// The icon is chosen by iconId; an unmatched iconId would leave the icon and colour
			// from a recycled row unchanged.
			if (rowBean.iconId.compareTo("schedule") == 0) {
				titleTextView.setTextColor(Color.BLACK);
				iconImageView.setImageResource(R.drawable.smartcontrolschedule);
			} else if (rowBean.iconId.compareTo("manual") == 0) {
				titleTextView.setTextColor(Color.BLACK);
				iconImageView.setImageResource(R.drawable.smartcontrolmanual);
			} else if (rowBean.iconId.compareTo("customscene") == 0) {
				titleTextView.setTextColor(Color.BLACK);
				iconImageView.setImageResource(R.drawable.smartcontrolcustom);
			}
			
			// With three rows this gives a rounded top, a middle cell and a rounded bottom; any
			// position above 1 gets the bottom shape.
			if (position == 0) {
				Drawable d;
				d = SCCreateSelectTypeView.this.getResources().getDrawable(R.drawable.roundedtopcellshape);
				rowLinearLayout.setBackgroundDrawable(d);
			} else if (position == 1) {
				Drawable d;
				d = SCCreateSelectTypeView.this.getResources().getDrawable(R.drawable.middlecellshape);
				rowLinearLayout.setBackgroundDrawable(d);
			} else {
				Drawable d;
				d = SCCreateSelectTypeView.this.getResources().getDrawable(R.drawable.roundedbottomcellshape);
				rowLinearLayout.setBackgroundDrawable(d);
			}

			return rowView;
		}
	}
}
