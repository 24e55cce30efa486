/*
 * Presents nine fixed room slots in a grid for the user to pick from, each with a colour icon and
 * either the name of an existing room or a generic "new room" label. Callers hand in the current
 * rooms with setRooms and a listener with setOnSelectRoomListener before showing, because show
 * rebuilds the grid from that list every time. A tap on a slot plays the click sound, sends that
 * slot's Room to the listener and then cancels the dialog.
 */
package com.telrovik.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrovik.R;
import com.telrovik.bean.Room;
import com.telrovik.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class ChooseRoomDialog extends Dialog implements View.OnClickListener {
	private OnSelectRoomListener mOnSelectRoomListener;
	/**
	 * Nine slots built fresh by refresh; the list index equals the grid position stored in each
	 * row's tag, which is how onClick finds the chosen Room.
	 */
	private ArrayList<Room> mRoomsAvailable;
	/**
	 * Rooms supplied by setRooms; only their colorid and name are read, and the list must be
	 * non-null before show or refresh runs.
	 */
	private ArrayList<Room> mRoomsSelected;
	
	private GridView roomGridView;
	
	private LinearLayout mainLinearLayout;
	/**
	 * Grid position of the last tapped slot, read back from the row tag.
	 */
	public Integer selectedIndex;
	/**
	 * Icons indexed by a slot's parsed colorid; refresh only creates colorids 0 to 8, so those
	 * entries are the ones looked up.
	 */
	private Integer[] roomHeaderImageIds = new Integer[] { R.drawable.roomicon0,
			R.drawable.roomicon1, R.drawable.roomicon2, R.drawable.roomicon3,
			R.drawable.roomicon4, R.drawable.roomicon5, R.drawable.roomicon6,
			R.drawable.roomicon7, R.drawable.roomicon8, R.drawable.roomicon9 };

	
	public ChooseRoomDialog(Context context, int pLayout) {
		super(context, R.style.fullScreenDialog);
		
		setContentView(pLayout);
		
		getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        roomGridView = (GridView) findViewById(R.id.roomGridView);
	}
	
	@Override
	public void onClick(View v) {
		Utils.playButtonClick(getContext());
		// Only the row container is wired to this listener in getView, and its tag holds the
		// position.
		if (v.getId() == R.id.rowLinearLayout) {
			selectedIndex = (Integer)v.getTag();
			Room room = mRoomsAvailable.get(selectedIndex);
			mOnSelectRoomListener.onSelectRoom(room);
			cancel();
		}
	}
	
	public void setOnSelectRoomListener(OnSelectRoomListener pOnSelectRoomListener) {
		this.mOnSelectRoomListener = pOnSelectRoomListener;
	}
	
	public void setRooms(ArrayList<Room> pRooms) {
		this.mRoomsSelected = pRooms;
	}
	
	@Override
	public void show () {
		super.show();
		// Refreshing after super.show rebuilds the grid on every show, so it reflects whatever
		// list setRooms last received.
		refresh();
	}
	
	public void refresh() {
		roomGridView.setAdapter(null);
		
		mRoomsAvailable = new ArrayList<Room>();
		// Each slot gets colorid "0" through "8" and no name until matched below.
		for (int i = 0; i < 9; i++) {
			Room room = new Room();
			room.colorid = String.valueOf(i);
			mRoomsAvailable.add(room);
		}
		
		// Copies each existing room's name onto the slot with the same colorid; a colorid outside
		// "0".."8" matches nothing, and if two rooms share a colorid the later one's name is kept.
		for (Room existingRoom : mRoomsSelected) {
			for (int k = 0; k < mRoomsAvailable.size(); k++) {
				if (mRoomsAvailable.get(k).colorid.equals(existingRoom.colorid))
					mRoomsAvailable.get(k).name = existingRoom.name;
			}
		}	
		
		RoomDetailsViewAdapter adapter = new RoomDetailsViewAdapter(getContext(), R.layout.choose_room_dialog_row, mRoomsAvailable);
		roomGridView.setAdapter(adapter);
	}
	
	public interface OnSelectRoomListener {
    	public void onSelectRoom(Room room);
    	public void onCancelSelectRoom();
    }
	
	public class RoomDetailsViewAdapter extends ArrayAdapter<Room> {
	    private int resourceId;
	    public DialogInterface.OnClickListener listener;
	    private Context mContext;
	    public RoomDetailsViewAdapter(Context context, int resourceId, List<Room> items) {
	        super(context, resourceId, items);
	        this.resourceId = resourceId;
	        mContext = context;
	    }
	    
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        LinearLayout rowView = null;
	        // The row is inflated into a new LinearLayout wrapper, so a recycled convertView is
	        // that wrapper and the cast in the else branch holds.
	        if(convertView==null) {
	            rowView = new LinearLayout(mContext);
	            String inflater = Context.LAYOUT_INFLATER_SERVICE;
	            LayoutInflater li;
	            li = (LayoutInflater)mContext.getSystemService(inflater);
	            li.inflate(resourceId, rowView, true);
	        } else {
	        	rowView = (LinearLayout) convertView;
	        }
	        
	        RelativeLayout rowLinearLayout = (RelativeLayout)rowView.findViewById(R.id.rowLinearLayout);
	        TextView titleTextView = (TextView)rowView.findViewById(R.id.titleTextView);
	        ImageView roomImageView = (ImageView)rowView.findViewById(R.id.roomImageView);
	        Room item = getItem(position);
	        titleTextView.setText(item.name);
	        // Unnamed slots, which are those no existing room matched, show the "new room" string
	        // instead of blank text.
	        if (item.name == null || item.name.equals("")) {
	        	titleTextView.setText(R.string.settings_new_room);
	        }

	        // Reset on every bind because a recycled row may have shown another position.
	        rowLinearLayout.setTag(Integer.valueOf(position));
	        rowLinearLayout.setOnClickListener(ChooseRoomDialog.this);
	        
	        // For example, colorid "3" parses to 3 and shows roomicon3.
	        roomImageView.setImageResource(roomHeaderImageIds[Integer.parseInt(item.colorid)]);
	       
	        return rowView;
	    }
	}
}
