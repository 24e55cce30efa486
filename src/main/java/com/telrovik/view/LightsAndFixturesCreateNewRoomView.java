/*
 * Offers the room colors not yet taken, as rows with an icon and a color name, and asks for a room
 * name when one is picked. The parent supplies the taken color ids, then calls show() and
 * refresh(). refresh() builds colorsArrayList from ids 0 through 8, minus those taken. A row click
 * opens a dialog whose positive button maps the row's tag back through colorsArrayList to a color
 * id and hands that id, with the typed name, to the listener. The back button only hides the view.
 */
package com.telrovik.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telrovik.R;
import com.telrovik.util.Utils;

import java.util.ArrayList;

public class LightsAndFixturesCreateNewRoomView extends LinearLayout implements View.OnClickListener, View.OnKeyListener {
	
	/**
	 * Gets the chosen color id and the name typed in the dialog, which may be empty because
	 * nothing checks it.
	 */
	public interface LightsAndFixturesCreateNewRoomViewListener {
		public void onCreateNewRoomCompleted(String roomColorSelected, String name); 
    }         
	
	private ListView roomsListView;
	private Button headerTitleButton;
	private Button backBtn;
	/**
	 * Row tags are positions in this list, and the dialog's positive button reads the list by that
	 * position to find the color id.
	 */
	private ArrayList<String> colorsArrayList;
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
	
	/**
	 * Runs parallel to roomHeaderImageIds: the same integer id picks both the row's color name and
	 * its icon.
	 */
	private Integer[] colorNames = {
			R.string.color_black, 
			R.string.color_green, 
			R.string.color_blue, 
			R.string.color_red, 
			R.string.color_yellow, 
			R.string.color_purple, 
			R.string.color_orange, 
			R.string.color_aqua, 
			R.string.color_pink, 
			R.string.color_white,
	}; 


	private String roomColorSelected;
	private int selectedIndex;
	/**
	 * Must be set before refresh(), which iterates it; each entry must parse as an integer.
	 */
	private ArrayList<String> existingRoomsColorIdArrayList;
	
	protected LightsAndFixturesCreateNewRoomViewListener callback;

	
	
	public LightsAndFixturesCreateNewRoomView(Context context) {
		super(context);
		initView();
	}
	
	public LightsAndFixturesCreateNewRoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }
	
	public void setExistingRoomsColorIdArrayList(ArrayList<String> colorIdArrayList) {
		existingRoomsColorIdArrayList = colorIdArrayList;
	}
	
	public void setOnCreateNewRoomViewListener(LightsAndFixturesCreateNewRoomViewListener eventListener)
    {   
        this.callback = eventListener;
    }
	
	public void hide() {
		setVisibility(INVISIBLE);
	}
	
	public void show() {
		setVisibility(VISIBLE);
	}
	
	private void initView() {
		Log.d("GreenWave","LightsAndFixturesChooseRoomView::initView");
		
		LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.lightsandfixturescreatenewroom, this, true);
		
        headerTitleButton = (Button)findViewById(R.id.headerTitleButton);
        backBtn = (Button)findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        
        roomsListView = (ListView)findViewById(R.id.roomsListView);
        roomsListView.setOnKeyListener(this);
		roomsListView.setAdapter(null);
		
		headerTitleButton.setOnClickListener(this);
        
		hide();
	}
	
	/**
	 * Example: with taken ids "0" and "2", the list becomes "1","3","4","5","6","7","8". Each
	 * candidate is compared against every taken id, so duplicates in the taken list change
	 * nothing.
	 */
	public void refresh() {
		roomsListView.setAdapter(null);
		
		colorsArrayList = new ArrayList<String>();
		
		// Offer only the colors not yet used by an existing room
		for (int index = 0; index < 9; index++) {
			Boolean found = false;
			for (int j = 0; j < existingRoomsColorIdArrayList.size(); j++) {
				if (Integer.parseInt(existingRoomsColorIdArrayList.get(j)) ==  index) {
					found = true;
					break;
				}
			}
	        if (found == false) {
	        	String item = String.valueOf(index);
	        	colorsArrayList.add(item);
	        }
        }
		
		roomsListView.setAdapter(new ViewAdapter(getContext(), R.layout.lightsandfixtureschooseroomrow, colorsArrayList, this));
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
				hide();
				break;
			// A row click does not finish the choice; it opens the naming dialog, whose positive
			// button does.
			case R.id.rowLinearLayout:				
		    	dlgSaveRoomName(v);				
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
	 * Hides the view before notifying the listener, and logs any exception from the listener
	 * instead of passing it up.
	 */
	public void callback(String name) {
    	if (callback != null) {
        	try {
        		hide();
        		callback.onCreateNewRoomCompleted(roomColorSelected, name);
        	} catch (Exception ex) {
        		Log.e("GreenWave","LightsAndFixturesChooseRoomView::callback: "+ex.toString());		        	  			        	
        	}
        }
    }
	
	public class ViewAdapter extends ArrayAdapter<String> {
	    private int resourceId;
	    private ArrayList<String> colors;
	    public OnClickListener listener;
	    
	    public ViewAdapter(Context context, int resourceId, ArrayList<String> items, OnClickListener clistener) {
	    	super(context, resourceId, items);
	    	this.resourceId = resourceId;
	    	colors = new ArrayList<String>(); 
	    	colors = items;
	    	listener = clistener;
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {	    	
	    	// Inflates a fresh row for every position and ignores convertView, so no state carries
	    	// over between rows.
	    	LinearLayout rowView = new LinearLayout(getContext());
	        LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        vi.inflate(resourceId, rowView, true);
	        
	        LinearLayout rowLinearLayout = (LinearLayout) rowView.findViewById(R.id.rowLinearLayout);
	        TextView titleTextView = (TextView) rowView.findViewById(R.id.titleTextView);
	        ImageView roomImageView = (ImageView)rowView.findViewById(R.id.roomImageView);

			String item = colors.get(position);
	        titleTextView.setText(colorNames[Integer.parseInt(item)]);

	        // The position within colorsArrayList, read back in dlgSaveRoomName.
	        rowLinearLayout.setTag(position);
	        rowLinearLayout.setOnClickListener(LightsAndFixturesCreateNewRoomView.this);	        
	        
	        roomImageView.setImageResource(roomHeaderImageIds[Integer.parseInt(item)]);	        

	        return rowView;
	    }


	}
	
	/**
	 * Builds the naming dialog for the clicked row v. The choice is recorded only when the
	 * positive button is pressed; cancel leaves the view and its fields unchanged.
	 */
	private void dlgSaveRoomName(View v)
	{
		Context context = getContext();
		LayoutInflater li = LayoutInflater.from(context);
		View view = li.inflate(R.layout.settingssaveroomname, null);				
		final EditText et_saveroomname = (EditText)view.findViewById(R.id.et_saveroomname);	
		final InputMethodManager manager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);

        
        AlertDialog alertDialog = new AlertDialog.Builder(this.getContext()).create(); 
        
        alertDialog.setTitle(R.string.new_room);
        alertDialog.setView(view);
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,getResources().getString(R.string.new_room_cancel), 
        		new DialogInterface.OnClickListener() { 
        			public void onClick(DialogInterface dialog, int which) {
        			
        			} 
        		});  
        
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,getResources().getString(R.string.new_room_positive_button), 
        		new DialogInterface.OnClickListener() { 
        			public void onClick(DialogInterface dialog, int which) {
        				// Hides the soft keyboard that was opened in onShow before this view goes
        				// away.
        				manager.hideSoftInputFromWindow(et_saveroomname.getWindowToken(), 0);
        				// Example: a tag of 1 over the list "1","3",… gives the color id "3".
        				selectedIndex = (Integer) v.getTag();
            			hide();
            			roomColorSelected = colorsArrayList.get(selectedIndex);
            			callback(et_saveroomname.getText().toString());

        			} 
        		});  


        // Opens the soft keyboard for the name field once the dialog is on screen.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener(){
            public void onShow(DialogInterface dialog) {
               manager.showSoftInput(et_saveroomname, 0);
            }
        });
        alertDialog.show();
	}

}
