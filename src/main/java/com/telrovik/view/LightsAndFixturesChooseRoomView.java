/*
 * Lists rooms as rows, each with a name and a color icon, plus a trailing "create new room" footer
 * row, and reports the chosen room's color id to a listener. The view starts hidden; callers set
 * the room list and then call show(), which rebuilds the adapter. Row clicks return to this
 * class's onClick with the row position in the view tag, which indexes roomsArray. The footer
 * opens the embedded create-room view with the color ids already taken. When that view finishes,
 * the new color goes to the choose-room listener first and the typed name to the create-room
 * listener second.
 */
package com.telrovik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telrovik.R;
import com.telrovik.util.Utils;

import java.util.ArrayList;

public class LightsAndFixturesChooseRoomView  extends LinearLayout implements View.OnClickListener, View.OnKeyListener, LightsAndFixturesCreateNewRoomView.LightsAndFixturesCreateNewRoomViewListener {
	
	/**
	 * Receives the chosen room's color id, or an empty string when the back button is pressed.
	 */
	public interface ChooseRoomViewListener {
		public void onChooseRoomCompleted(String roomColorSelected); 
    }   
	
	public interface CreateNewRoomListener {
		public void onCreateNewRoom(String roomName); 
    }   
	
    protected ChooseRoomViewListener callback;        
	protected WaitProgressDialog mProgressDialog;
	private ListView roomsListView;
	private Button headerTitleButton;
	private Button backBtn;
	private View footerView;
	/**
	 * Must be set before show() or refresh(), because the adapter reads rows from it and the click
	 * handlers index into it by row position.
	 */
	private ArrayList<RoomObj> roomsArray;	
	/**
	 * Indexed by a room's colorid parsed as an integer, so colorid must be a string from "0" to
	 * "9": "3" selects roomicon3, while a non-numeric value makes parseInt throw.
	 */
	private Integer[] roomHeaderImageIds = {
			R.drawable.roomicon0, 
			R.drawable.roomicon1, 
			R.drawable.roomicon2, 
			R.drawable.roomicon3, 
			R.drawable.roomicon4, 
			R.drawable.roomicon5, 
			R.drawable.roomicon6, 
			R.drawable.roomicon7, 
			R.drawable.roomicon8, 
			R.drawable.roomicon9,
	}; 
	
	private LightsAndFixturesCreateNewRoomView lightsAndFixturesCreateNewRoomView;
	protected CreateNewRoomListener callback_newroom;
	/**
	 * Empty after the back button; otherwise it is the colorid of the clicked room or of the newly
	 * created one.
	 */
	private String roomColorSelected;
	private int selectedIndex;
	
	
	public LightsAndFixturesChooseRoomView(Context context) {
		super(context);
		initView();
	}
	
	public LightsAndFixturesChooseRoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }
	
	public ArrayList<RoomObj> getRoomsArray() {
		return this.roomsArray;
	}	
	
	public void setRoomsArray(ArrayList<RoomObj> array) {
		this.roomsArray = array;
	}
	
	public String getRoomColorSelected() {
		return this.roomColorSelected;
	}
	
	public void setRoomColorSelected(String color) {
		this.roomColorSelected = color;
	}
	
	public void setOnChooseRoomListener(ChooseRoomViewListener eventListener)
    {   
        this.callback = eventListener;
    }
	
	public void setOnCreateRoomListener(CreateNewRoomListener eventListener)
    {   
        this.callback_newroom = eventListener;
    }
	
	public void hide() {
		setVisibility(INVISIBLE);
	}
	
	public void show() {
		setVisibility(VISIBLE);
		refresh();
	}
	
	/**
	 * Wires the header, back button and list, builds the footer row, and ends hidden so nothing
	 * appears until show().
	 */
	private void initView() {
		Log.d("GreenWave","LightsAndFixturesChooseRoomView::initView");
		
		LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.lightsandfixtureschooseroom, this, true);
		
        headerTitleButton = (Button)findViewById(R.id.headerTitleButton);
        backBtn = (Button)findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        
        mProgressDialog = new WaitProgressDialog(getContext());
        
		
		lightsAndFixturesCreateNewRoomView = (LightsAndFixturesCreateNewRoomView) findViewById(R.id.lightsAndFixturesCreateNewRoomView);
		// This view is notified when the create-room view finishes, so it can forward the new
		// room's color and name.
		lightsAndFixturesCreateNewRoomView.setOnCreateNewRoomViewListener(this);
        
        roomsListView = (ListView)findViewById(R.id.roomsListView);
        roomsListView.setOnKeyListener(this);
		roomsListView.setAdapter(null);
		
		headerTitleButton.setOnClickListener(this);
		
		// "Create new room" row at the end of the list
		footerView = inflater.inflate(R.layout.last_cell_item_row, roomsListView, false);
		UrlImageView iconImage = (UrlImageView) footerView.findViewById(R.id.iconImageView);
        iconImage.setImageResource(R.drawable.addicon);
        TextView titleText = (TextView) footerView.findViewById(R.id.titleTextView);
        titleText.setText(R.string.settings_create_new_room);
        LinearLayout rowFooter = (LinearLayout)footerView.findViewById(R.id.footerItemLayout);
        rowFooter.setOnClickListener(this);
        roomsListView.addFooterView(footerView);
        
		hide();
	}
	
	public void refresh() {
		// Clearing the adapter first drops the old one, and the new adapter is built over the
		// current roomsArray, so the rows reflect any list set since the last refresh.
		roomsListView.setAdapter(null);
		roomsListView.setAdapter(new ViewAdapter(getContext(), R.layout.lightsandfixtureschooseroomrow, roomsArray, this));
	}
	
	public boolean processTouchEvent(MotionEvent event) {

		return false;
	}
	
	@Override
	public void onClick(View v) {		
		Utils.playButtonClick(this.getContext());
		
		switch (v.getId()) {
			case R.id.headerTitleButton:
				refresh();
				break;
			case R.id.backBtn:
				// An empty color id tells the listener that no room was chosen.
				roomColorSelected = "";
            	callback();
				break;
			case R.id.rowLinearLayout:
				// The tag is the row position set in getView, so it must still match roomsArray; a
				// tag of 2 takes its color from roomsArray.get(2).
				selectedIndex = (Integer) v.getTag();
				roomColorSelected = roomsArray.get(selectedIndex).colorid;
				hide();
		    	callback();	
				break;
			case R.id.footerItemLayout:
				// Gathers every existing room's color id so that the create-room view can leave
				// those colors out.
				ArrayList<String> existingRoomsColorId =  new ArrayList<String>();
				for (int index = 0; index < roomsArray.size(); index++) {
					existingRoomsColorId.add(roomsArray.get(index).colorid);
		        }
				lightsAndFixturesCreateNewRoomView.setExistingRoomsColorIdArrayList(existingRoomsColorId);
				// The list must be handed over before refresh(), which reads it to decide which
				// colors to offer.
				lightsAndFixturesCreateNewRoomView.show();
				lightsAndFixturesCreateNewRoomView.refresh();
				break;
		}
		
	}	
	
	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		boolean consumed = false;
		
		// Swallow D-pad navigation keys
		switch (keyCode) {
	        case KeyEvent.KEYCODE_DPAD_UP:
	        case KeyEvent.KEYCODE_DPAD_DOWN:
	        case KeyEvent.KEYCODE_DPAD_LEFT:
	        case KeyEvent.KEYCODE_DPAD_RIGHT:
	        case KeyEvent.KEYCODE_DPAD_CENTER:
		    	consumed = true;
		    	break;
		}
		
		return consumed;
	}
	
	/**
	 * Order matters: the color is stored and reported through callback() before the name goes to
	 * the create-room listener.
	 */
	@Override
    public void onCreateNewRoomCompleted(String color, String name)
    {
    	roomColorSelected = color;
    	hide();
    	callback();
    	callback_newroom(name);
    }
	
	/**
	 * Does nothing without a listener; otherwise it hides this view and passes roomColorSelected,
	 * logging any exception the listener raises instead of rethrowing it.
	 */
	public void callback() {
    	if (callback != null) {
        	try {
        		hide();
        		callback.onChooseRoomCompleted(roomColorSelected);
        	} catch (Exception ex) {
        		Log.e("GreenWave","LightsAndFixturesChooseRoomView::callback: "+ex.toString());		        	  			        	
        	}
        }
    }
	
	/**
	 * Hides this view and passes the name on; an exception from the listener is caught and
	 * dropped.
	 */
	public void callback_newroom(String name) {
    	if (callback_newroom != null) {
        	try {
        		hide();
        		callback_newroom.onCreateNewRoom(name);
        	} catch (Exception ex) {
        		        	  			        	
        	}
        }
    }
	
	public class ViewAdapter extends ArrayAdapter<RoomObj> {				
		private int resourceId;
		public OnClickListener listener;
		private Context mContext;
		
	    public ViewAdapter(Context context, int resourceId, ArrayList<RoomObj> items, OnClickListener clistener) {
	    	super(context, resourceId, items);
	    	this.resourceId = resourceId;
	    	listener = clistener;
	    	mContext = context;
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {	    	
	    	LinearLayout rowView;
	    	
	    	if (convertView == null) {
		    	rowView = new LinearLayout(mContext);
		        LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				vi.inflate(resourceId, rowView, true);     			
		    } else {
		    	rowView = (LinearLayout) convertView;
		    }
	    	
		    LinearLayout backgroundLayout = (LinearLayout) rowView.findViewById(R.id.LinearLayout01);
	    	backgroundLayout.setBackgroundColor(getResources().getColor(R.color.bgcolor));	    	
	    	
	        LinearLayout rowLinearLayout = (LinearLayout) rowView.findViewById(R.id.rowLinearLayout);
	        TextView titleTextView = (TextView) rowView.findViewById(R.id.titleTextView);
	        ImageView roomImageView = (ImageView)rowView.findViewById(R.id.roomImageView);

			RoomObj item = getItem(position);
	        titleTextView.setText(item.name);

	        // Storing the position as the tag lets the shared onClick find this row's room.
	        rowLinearLayout.setTag(position);
	        rowLinearLayout.setOnClickListener(LightsAndFixturesChooseRoomView.this);	        
	        
	        roomImageView.setImageResource(roomHeaderImageIds[Integer.parseInt(item.colorid)]);	        

	        return rowView;
	    }
	}
	
	/**
	 * Every field starts as an empty string; a colorid left empty makes parseInt in getView throw.
	 */
	public static class RoomObj {
		public String name = ""; 
		public String colorid = "";
		public String icon = ""; 
	}

}
