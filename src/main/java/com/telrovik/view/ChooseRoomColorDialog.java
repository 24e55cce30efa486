/*
 * Offers the room colors that are not yet taken and reports the tapped color's id to an
 * OnSelectColorListener. On each show, refresh builds one row per color id from 0 to 8, drops
 * every id found in the list given to setRoomColors, and binds the remaining rows to the list
 * view. Row taps and back share onClick, which tells them apart by view id. Each row carries its
 * position in the filtered list as a tag. setRoomColors and the listener must be set before show
 * and before any tap.
 */
package com.telrovik.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telrovik.R;
import com.telrovik.bean.LocalRowObject;
import com.telrovik.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class ChooseRoomColorDialog extends Dialog implements android.view.View.OnClickListener {

	/**
	 * Kept so that getRoomColorName can resolve the localized color names.
	 */
	private Context mContext;
	private LinearLayout mainLinearLayout;
	private ListView roomColorsListView;
	private List<String> mRoomColors;
	public Integer selectedIndex;
	private ArrayList<LocalRowObject> roomColorDetails;
	private Button backBtn;
	private OnSelectColorListener mOnSelectColorListener;
	
	public interface OnSelectColorListener {
		public void onSelectColor(String pColorId);
		public void onCancelSelectColor();
	}
	
	public ChooseRoomColorDialog(Context context, int pLayout) {
		super(context, R.style.fullScreenDialog);
		setContentView(pLayout);
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		
		mContext = context;
		
		mainLinearLayout = (LinearLayout) findViewById(R.id.LinearLayout01);
		mainLinearLayout.setOnClickListener(this);
		roomColorsListView = (ListView) findViewById(R.id.roomColorsListView);
		backBtn = (Button) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		Utils.playButtonClick(getContext());
		final int id = v.getId();
		// Back closes the dialog without telling the listener, and onCancelSelectColor is not
		// called here.
		if (id == R.id.backBtn) {
			cancel();
		} else if (id == R.id.rowLinearLayout) {
			selectedIndex = (Integer) v.getTag();
			// The tag is a position in the filtered list, not a color id: with "0" and "1"
			// excluded, position 0 yields colorId "2".
			String colid = roomColorDetails.get(selectedIndex).colorId;
			//Color parameter
			mOnSelectColorListener.onSelectColor(colid);
			cancel();
		}
	}
	
	public void setOnSelectColorListener(OnSelectColorListener pOnSelectColorListener) {
		mOnSelectColorListener = pOnSelectColorListener;
	}
	
	public void setRoomColors(List<String> pRoomColors) {
		mRoomColors = pRoomColors;
	}
	
	public void show() {
        super.show();
        refresh();  
    }
	
	public void refresh() {
		roomColorsListView.setAdapter(null);
		roomColorDetails = new ArrayList<LocalRowObject>();
		// The bound is 9, so the rows cover ids 0 through 8, and each id is the counter written as
		// a decimal string.
		for (int counter = 0; counter < 9; counter++) {
			LocalRowObject row = new LocalRowObject();
			row.title = getRoomColorName(counter);
			row.colorId = String.valueOf(counter);
			roomColorDetails.add(row);
		}
		
		// Exclude the colors sent in, so they can't be reused
		boolean excludeThisColor = false;
		// Walking from the end lets rows be removed through the iterator while the walk continues.
		// Each row is checked against every excluded color by comparing parsed ints, so "05"
		// matches row 5, and a non-numeric entry throws NumberFormatException. Example: excluding
		// ["2", "5"] leaves seven rows: 0, 1, 3, 4, 6, 7 and 8.
		ListIterator<LocalRowObject> iterRoom = roomColorDetails.listIterator(roomColorDetails.size());
		while (iterRoom.hasPrevious()) {
			// The flag is reset for each row so that one match does not carry over to the next
			// row.
			excludeThisColor = false;
			LocalRowObject room = iterRoom.previous();
			ListIterator<String> iter = mRoomColors.listIterator(mRoomColors.size());
			while (iter.hasPrevious()) {
				String skipColor = iter.previous();
				if (Integer.parseInt(room.colorId) == Integer.parseInt(skipColor)) {
					// color already in use, drop it from the list
					excludeThisColor = true;
				}
			}
			if (excludeThisColor) {
				iterRoom.remove();
			}
		}
		RoomDetailsViewAdapter listAdapter = new RoomDetailsViewAdapter(getContext(), R.layout.settingsmanageroomsrow2, roomColorDetails);
		roomColorsListView.setAdapter(listAdapter);
	}
	
	/**
	 * Maps 0 to 9 onto localized names; any other value falls back to the black name, the same as
	 * 0.
	 */
	public String getRoomColorName(int colorName) {
		String roomColorName = "";

		switch (colorName) {
		case 0:
			roomColorName = mContext.getResources().getString(R.string.settings_roomname_black);
			break;
		case 1:
			roomColorName = mContext.getResources().getString(R.string.settings_roomname_green);
			break;
		case 2:
			roomColorName = mContext.getResources().getString(R.string.settings_roomname_blue);
			break;
		case 3:
			roomColorName = mContext.getResources().getString(R.string.settings_roomname_red);
			break;
		case 4:
			roomColorName = mContext.getResources().getString(R.string.settings_roomname_yellow);
			break;
		case 5:
			roomColorName = mContext.getResources().getString(R.string.settings_roomname_purple);
			break;
		case 6:
			roomColorName = mContext.getResources().getString(R.string.settings_roomname_orange);
			break;
		case 7:
			roomColorName = mContext.getResources().getString(R.string.settings_roomname_aqua);
			break;
		case 8:
			roomColorName = mContext.getResources().getString(R.string.settings_roomname_pink);
			break;
		case 9:
			roomColorName = mContext.getResources().getString(R.string.settings_roomname_white);
			break;
		default:
			roomColorName = mContext.getResources().getString(R.string.settings_roomname_black);
			break;
		}
		return roomColorName;
	}
	
	public class RoomDetailsViewAdapter extends ArrayAdapter<LocalRowObject> {
		private int resourceId = 0;
		private Context mContext;
		private final LayoutInflater inflater;

		public RoomDetailsViewAdapter(Context context, int resource, List<LocalRowObject> objects) {
			super(context, resource, objects);
			resourceId = resource;
			mContext = context;
			// The inflater is fetched once per adapter so that getView can inflate rows without a
			// lookup each time.
			inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		/** 
	     * ViewHolder
	     *  
	     */
	    private class ViewHolder {
	        public LinearLayout rowLinearLayout;
	        public UrlImageView iconImageView;
	        public TextView titleTextView;
	    }

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			
			// A new row is inflated into a LinearLayout wrapper with attachToRoot true. The holder
			// is tagged on that wrapper, so recycled rows skip the findViewById calls.
			if (convertView == null) {
	            LinearLayout layout = new LinearLayout(getContext());
	            convertView = inflater.inflate(resourceId, layout, true);

	            holder = new ViewHolder();
	            holder.rowLinearLayout = (LinearLayout) convertView.findViewById(R.id.rowLinearLayout);
	            holder.iconImageView = (UrlImageView) convertView.findViewById(R.id.iconImageView);
	            holder.titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
	            convertView.setTag(holder);
	        }else {
	            holder = (ViewHolder) convertView.getTag();
	        }

			LocalRowObject item = getItem(position);

			// The tag is reset on every bind, since a recycled row may have shown a different
			// position, and onClick reads this tag.
			holder.rowLinearLayout.setTag(position);
			holder.rowLinearLayout.setOnClickListener(ChooseRoomColorDialog.this);

			holder.titleTextView.setGravity(Gravity.CENTER_VERTICAL);
			holder.titleTextView.setText(item.title);

			Drawable bgDrawable = mContext.getResources().getDrawable(R.drawable.roundedcellshape);
			holder.rowLinearLayout.setBackgroundDrawable(bgDrawable);

			// The icon drawable is looked up by name from the color id; for example, "4" gives
			// roomicon4.
			int id = Utils.getDrawableResourceId(getContext(),
					"roomicon" + item.colorId);
			// If the lookup yields no positive id, a recycled row keeps its previous icon.
			if (id > 0) {
				holder.iconImageView.setImageResource(id);
			}

			return convertView;
		}
	}
}
