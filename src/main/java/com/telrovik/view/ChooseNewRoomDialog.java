/*
 * Lists candidate rooms by color and, once one is tapped, asks for a name in a pop-up before
 * reporting the named room to an OnSelectNewRoomListener. setRooms must be called before show,
 * since show rebuilds the adapter over that list. The listener must be set before a name is
 * confirmed. The room dialog closes only on back or when a name is accepted; cancelling the name
 * pop-up leaves it open for another choice. Each room's colorid is parsed as an index into the two
 * parallel tables below.
 */
package com.telrovik.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telrovik.R;
import com.telrovik.bean.Room;
import com.telrovik.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class ChooseNewRoomDialog extends Dialog implements
		android.view.View.OnClickListener {

	private LinearLayout mainLinearLayout;
	private ListView roomListView;
	private ArrayList<Room> mRooms;
	private Button backBtn;
	private int selectedIndex;
	private Room mSelectedRoom;
	private ArrayList<Room> roomAvailable;
	private OnSelectNewRoomListener mOnSelectNewRoomListener;
	
	/**
	 * Indexed by the parsed colorid, so only values 0 through 9 are in range.
	 */
	private Integer[] roomHeaderImageIds = {
			R.drawable.roomicon0,//0
			R.drawable.roomicon1,//1
			R.drawable.roomicon2,//2
			R.drawable.roomicon3,//3
			R.drawable.roomicon4,//4
			R.drawable.roomicon5,//5
			R.drawable.roomicon6,//6
			R.drawable.roomicon7,//7
			R.drawable.roomicon8,//8
			R.drawable.roomicon9//9
	};
	
	/**
	 * Parallel to roomHeaderImageIds: the same colorid picks both the row's label and its icon.
	 */
	private Integer[] colorNames = {
			R.string.color_black, //0
			R.string.color_green, //1
			R.string.color_blue,//2
			R.string.color_red,//3
			R.string.color_yellow,//4
			R.string.color_purple,//5
			R.string.color_orange,//6
			R.string.color_aqua,//7
			R.string.color_pink,//8
			R.string.color_white//9
	};
	
	public interface OnSelectNewRoomListener {
		public void onSelectNewRoom(Room pRoom); 
		public void onCancelSelectRoom();
	}

	public ChooseNewRoomDialog(Context context, int pLayout) {
		super(context, R.style.fullScreenDialog);
		setContentView(pLayout);
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);

		mainLinearLayout = (LinearLayout) findViewById(R.id.LinearLayout01);
		mainLinearLayout.setOnClickListener(this);

		roomListView = (ListView) findViewById(R.id.roomsListView);

		backBtn = (Button) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Utils.playButtonClick(getContext());
		final int id = v.getId();
		if (id == R.id.backBtn) {
			cancel();
		} else if (id == R.id.rowLinearLayout) {
			selectedIndex = (Integer) v.getTag();
			// The tag holds the adapter position, and the adapter is built over mRooms, so the tag
			// indexes mRooms directly.
			mSelectedRoom = mRooms.get(selectedIndex);
			// The name field starts empty, so the user always types a fresh name.
			showEditNameDialog("");
		}
	}

	private void showEditNameDialog(String pName) {

		final InputMethodManager manager = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		final EditText input = new EditText(getContext());
		String title = getContext().getResources().getString(R.string.new_room);
		// AlertDialog closes this pop-up itself after either button. The handlers only hide the
		// keyboard and, for the positive button, act on the room.
		AlertDialog alertDialog = new AlertDialog.Builder(getContext())
				.create();
		alertDialog.setTitle(title);
		alertDialog.setView(input);
		input.setText(pName);

		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
				getContext().getResources().getString(R.string.new_room_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						manager.hideSoftInputFromWindow(input.getWindowToken(),
								0);
					}
				});

		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
				getContext().getResources().getString(R.string.new_room_positive_button),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						manager.hideSoftInputFromWindow(input.getWindowToken(),
								0);
						// The name is written into the Room object held in mRooms before it is
						// passed on. The cancel call here closes the outer room dialog.
						mSelectedRoom.name = input.getText().toString();
						mOnSelectNewRoomListener.onSelectNewRoom(mSelectedRoom);
						cancel();
					}
				});
		
		// The keyboard is requested only once the pop-up is showing, because before then the
		// EditText has no window to receive input.
		alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			
			@Override
			public void onShow(DialogInterface dialog) {
				manager.showSoftInput(input, 0);
			}
		});

		alertDialog.show();
	}
	
	public void setOnSelectNewRoomListener(OnSelectNewRoomListener pOnSelectNewRoomListener) {
		mOnSelectNewRoomListener = pOnSelectNewRoomListener;
	}
	
	public void setRooms(ArrayList<Room> pRooms) {
		mRooms = pRooms;
	}
	
	public void show() {
        super.show();
        refresh();
    }
	
	public void refresh() {
		roomListView.setAdapter(null);
		roomAvailable = new ArrayList<Room>();
		// Each room is appended once for every value from 0 to 8 that differs from its colorid:
		// colorid "3" adds it 8 times, and "9" adds it 9 times. A non-numeric colorid throws
		// NumberFormatException.
		for (Room room :mRooms) {
			for (int i = 0; i < 9; i++) {
				if (Integer.parseInt(room.colorid) != i)
					roomAvailable.add(room);
			}
		}

		// The adapter is given mRooms, which keeps row positions equal to the indexes onClick uses
		// in mRooms.
		RoomDetailsViewAdapter listAdapter = new RoomDetailsViewAdapter(
				getContext(), R.layout.lightsandfixtureschooseroomrow, mRooms);
		roomListView.setAdapter(listAdapter);
	}

	public class RoomDetailsViewAdapter extends ArrayAdapter<Room> {
		private int resourceId = 0;
		public DialogInterface.OnClickListener listener;
		private Context mContext;

		public RoomDetailsViewAdapter(Context context, int resource,
				List<Room> objects) {
			super(context, resource, objects);
			resourceId = resource;
			mContext = context;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View newView = null;
			// Recycled views are reused as they are. A fresh view is inflated into a new
			// LinearLayout wrapper with attachToRoot true, so the wrapper is what gets returned.
			if (convertView == null) {
				newView = new LinearLayout(mContext);
				String inflater = Context.LAYOUT_INFLATER_SERVICE;
				LayoutInflater vi = (LayoutInflater) mContext
						.getSystemService(inflater);
				newView = vi.inflate(resourceId, (ViewGroup) newView, true);
			} else {
				newView = convertView;
			}
			LinearLayout backgroundLayout = (LinearLayout) newView
					.findViewById(R.id.LinearLayout01);
			backgroundLayout.setBackgroundColor(mContext.getResources().getColor(R.color.bgcolor));

			LinearLayout rowLinearLayout = (LinearLayout) newView
					.findViewById(R.id.rowLinearLayout);
			TextView titleTextView = (TextView) newView
					.findViewById(R.id.titleTextView);
			ImageView roomImageView = (ImageView) newView
					.findViewById(R.id.roomImageView);

			Room item = getItem(position);

			// The int overload of setText treats the table entry as a string resource id, so the
			// label comes from the localized color names.
			titleTextView.setText(colorNames[Integer.parseInt(item.colorid)]);

			rowLinearLayout.setTag(position);
			rowLinearLayout.setOnClickListener(ChooseNewRoomDialog.this);

			roomImageView.setImageResource(roomHeaderImageIds[Integer
					.parseInt(item.colorid)]);
			return newView;
		}
	}
}
