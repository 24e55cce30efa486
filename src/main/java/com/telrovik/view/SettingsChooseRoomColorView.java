/*
 * Overlay panel that lets the user pick a color for the room being edited on the owning rooms
 * screen, offering only color ids not listed in the delegate's skip list. refresh builds rows for
 * color ids 0 to 8, adds "9" to the skip list and drops every row whose id matches a skipped id. A
 * tap on a row swaps the room's old color for the chosen one in the skip list, stores it on
 * delegate.roomInfoNew, hides the panel and asks the delegate to redraw. setDelegate must be
 * called before show or any row tap.
 */
package com.telrovik.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telrovik.R;
import com.telrovik.SettingsManageRoomsActivity;
import com.telrovik.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class SettingsChooseRoomColorView extends LinearLayout implements OnClickListener,OnKeyListener {

	/**
	 * Rows for the offered colors, indexed by the position stored in each row's tag.
	 */
	private ArrayList<LocalRowObj> roomColorDetails;

	private ListView roomColorsListView;

	private LinearLayout mainLinearLayout;
	
	private OnClickListener clickListener;

	private SettingsManageRoomsActivity delegate;
	
	private Button backBtn;
	
	/**
	 * Position of the last tapped row; null until a row is tapped.
	 */
	public Integer selectedIndex;
	
	public SettingsChooseRoomColorView(Context context) {
		super(context);
		initView();
	}

	public void setDelegate (SettingsManageRoomsActivity del) {
		delegate = del;
	}
	
	public SettingsChooseRoomColorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {

		Log.d("GreenWave", "SettingsChooseRoomColorView::initView");
		
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.settingschooseroomcolor, this,true);

		mainLinearLayout = (LinearLayout) findViewById(R.id.LinearLayout01);
		mainLinearLayout.setOnClickListener(this);

		
	
		roomColorsListView = (ListView) findViewById(R.id.roomColorsListView);
		
		backBtn = (Button) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);
		
		clickListener = this;
		hide();
	}

	public void onClick(View v) {
		Utils.playButtonClick(getContext());

		int id = v.getId();
		
		if (id == R.id.backBtn) {
			hide();
		} else if (id == R.id.rowLinearLayout) {

			// The tag holds the row position from getView, which is an index into roomColorDetails
			// as filtered by the last refresh.
			selectedIndex= (Integer) v.getTag();

			// Frees the room's previous color before claiming the new one, so the old color is
			// offered again on the next refresh; remove drops only the first matching entry.
			// Example: colorid "4" and a tap on the row with id "6" turn a skip list holding "4"
			// into one holding "6".
			delegate.skipThisColorId.remove(delegate.roomInfoNew.colorid);

			delegate.skipThisColorId.add(roomColorDetails.get(selectedIndex).colorId);
			
			delegate.roomInfoNew.colorid = roomColorDetails.get(selectedIndex).colorId;

			hide();
			delegate.refresh();

		}
	}

	
	
	public void refresh() {

		roomColorsListView.setAdapter(null);
				
		roomColorDetails = new ArrayList<LocalRowObj>();
		// Only ids 0 to 8 get rows; 9 has a name in getRoomColorName but is never offered.
		for (Integer i = 0; i<9 ; i++) {
			LocalRowObj row = new LocalRowObj();
			row.title = getRoomColorName(i);
			row.colorId = i.toString();
			roomColorDetails.add(row);
			
		}

		// Adds another "9" on every refresh; the filter below treats one match the same as many,
		// so repeated entries don't change which rows remain.
		delegate.skipThisColorId.add("9");
		
		// Removal goes through the iterator itself, which lets rows be dropped during the walk.
		ListIterator<LocalRowObj> iterRoom = roomColorDetails.listIterator(roomColorDetails.size());

		while (iterRoom.hasPrevious()) {
			
			 boolean removeThis = false;
			
			LocalRowObj room = iterRoom.previous();
			
			ListIterator<String> iter = delegate.skipThisColorId.listIterator(delegate.skipThisColorId.size());

			while (iter.hasPrevious()) {
				String skipColor = iter.previous();

				// Ids are compared as integers, so "03" matches "3", and any skip entry that is
				// not a decimal integer makes parseInt throw NumberFormatException. Example: a
				// skip list of ["2", "9"] leaves rows 0, 1 and 3 to 8.
				if (Integer.parseInt(room.colorId) == Integer.parseInt(skipColor)) {
					
					removeThis = true;
					
				}

			}

			if (removeThis == true) {
				iterRoom.remove();
			}
			
		}
	
			
		
		ViewAdapter viewAdapter = new ViewAdapter(getContext(),R.layout.settingsmanageroomsrow2, roomColorDetails, clickListener);
		roomColorsListView.setAdapter(viewAdapter);
		
	}
	/**
	 * Rebuilds the rows on every show so the list reflects the current skip list.
	 */
	public void show() {
		refresh();
		setVisibility(View.VISIBLE);
	}
	

	public void hide() {
		setVisibility(View.INVISIBLE);
	}

	public static class LocalRowObj {
		public String title;
		public String colorId;
		public int tag;
	}
	
	private static class ViewHolder {
		public LinearLayout rowLinearLayout;
		public UrlImageView iconImageView;
		public TextView titleTextView;
		public Button deleteButton;
	}
	
	public class ViewAdapter extends ArrayAdapter<LocalRowObj> {

		private int resourceId;

		private final LayoutInflater inflater;

		private View.OnClickListener listener;

		private Context mContext;

		public ViewAdapter(Context context, int textViewResourceId, List<LocalRowObj> objects,
				View.OnClickListener clistener) {
			super(context, textViewResourceId, objects);
			resourceId = textViewResourceId;
			setListener(clistener);
			mContext = context;
			inflater = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder;

			// A new row inflates the layout and caches its views in a ViewHolder kept as the row's
			// tag; a recycled row reuses that holder.
			if (convertView == null) {

				LinearLayout rowView = new LinearLayout(getContext());
				convertView = inflater.inflate(resourceId, rowView, true);

				viewHolder = new ViewHolder();

				viewHolder.rowLinearLayout = (LinearLayout) convertView.findViewById(R.id.rowLinearLayout);
				viewHolder.iconImageView = (UrlImageView) convertView.findViewById(R.id.iconImageView);
				viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
				viewHolder.deleteButton = (Button) convertView.findViewById(R.id.deletebutton);
				
				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			LocalRowObj item = getItem(position);
			// Position and click listener are rebound on every call, because a recycled row may
			// have shown another position.
			viewHolder.rowLinearLayout.setTag(new Integer(position));
			viewHolder.rowLinearLayout.setOnClickListener(SettingsChooseRoomColorView.this);

			viewHolder.titleTextView.setGravity(Gravity.CENTER_VERTICAL);
			viewHolder.titleTextView.setText(item.title);
			Drawable bgDrawable =  getResources().getDrawable(R.drawable.roundedcellshape);
			viewHolder.rowLinearLayout.setBackgroundDrawable(bgDrawable);
			// Looks up a drawable named "roomicon" plus the id, for example "roomicon5"; a result
			// of 0 or less leaves the icon as it was.
			int colorId = Utils.getDrawableResourceId(getContext(), "roomicon" + item.colorId);
			
			if (colorId > 0) {
				viewHolder.iconImageView.setImageResource(colorId);
			}
			
			return convertView;
		}

		public OnClickListener getListener() {
			return listener;
		}

		public void setListener(OnClickListener listener) {
			this.listener = listener;
		}

	}
	
	/**
	 * Maps ids 0 to 9 to localized color names; any other id falls back to the name used for 0.
	 */
	public String getRoomColorName (int colorId) {

		String roomColorName;
		
		switch (colorId) {
		
		case 0:
			roomColorName = this.getResources().getString(R.string.settings_roomname_black);
			break;
		case 1:
			roomColorName = this.getResources().getString(R.string.settings_roomname_green);
			break;
		case 2:
			roomColorName = this.getResources().getString(R.string.settings_roomname_blue);
			break;
		case 3:
			roomColorName = this.getResources().getString(R.string.settings_roomname_red);
			break;
		case 4:
			roomColorName = this.getResources().getString(R.string.settings_roomname_yellow);
			break;
		case 5:
			roomColorName = this.getResources().getString(R.string.settings_roomname_purple);
			break;
		case 6:
			roomColorName = this.getResources().getString(R.string.settings_roomname_orange);
			break;
		case 7:
			roomColorName = this.getResources().getString(R.string.settings_roomname_aqua);
			break;
		case 8:
			roomColorName = this.getResources().getString(R.string.settings_roomname_pink);
			break;
		case 9:
			roomColorName = this.getResources().getString(R.string.settings_roomname_white);
			break;
			
		default:
			roomColorName = this.getResources().getString(R.string.settings_roomname_black);
			
		}
		
		return roomColorName;
	}			
	
	/**
	 * Swallows the five D-pad keys and lets every other key through by returning false.
	 */
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean handled = false;
		
		switch (keyCode) {
		
			
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_DPAD_DOWN:
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
			case KeyEvent.KEYCODE_DPAD_CENTER:
				handled = true;
				break;
		}
		
		return handled;
	}

	
}
