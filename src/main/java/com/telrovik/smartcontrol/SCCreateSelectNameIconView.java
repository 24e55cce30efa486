package com.telrovik.smartcontrol;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrovik.GOPLib.GWRequest;
import com.telrovik.GOPLib.GWRoomGetCarousel;
import com.telrovik.GOPLib.GWServer;
import com.telrovik.R;
import com.telrovik.bean.Device;
import com.telrovik.bean.Room;
import com.telrovik.bean.RowBean;
import com.telrovik.bean.SmartControlObject;
import com.telrovik.constant.DeviceType;
import com.telrovik.util.Utils;
import com.telrovik.view.AutoResizeTextView;
import com.telrovik.view.UrlImageView;
import com.telrovik.constant.Common;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

/**
 * Name-and-icon step of the smart control wizard. It shows two rows: row 0 is the name and row 1
 * is the icon. On creation it also loads the room carousel that later wizard screens use.
 */
public class SCCreateSelectNameIconView extends LinearLayout 
	implements View.OnClickListener, View.OnKeyListener, GWRequest.GWRequestEvent {

	private SCCreateSelectNameIconActivity delegate;
	private	Button 			backBtn, nextBtn, cancelBtn;
	private ListView        scenesListView;
	private ArrayList<RowBean> rows;
	
	public GWRoomGetCarousel.Response roomDict;
	public SmartControlObject smartControlObj;

	// Tag of the selected row
	private int selectedIndex;

	/**
	 * smartControlObj is copied from the delegate here, so refresh() and requestCompleted() throw
	 * on a null smartControlObj until this has been called with a non-null activity.
	 */
	public void setDelegate(SCCreateSelectNameIconActivity gwmainactivity) {
		delegate = gwmainactivity;
		if(delegate != null) {
			smartControlObj = delegate.smartControlObj;
		}
	}
	
	public SCCreateSelectNameIconView(Context context) {
		super(context);
		initView();
	}
	
    public SCCreateSelectNameIconView(Context context, AttributeSet attrs){
		super(context, attrs);
		initView();
	}
    
    private void initView() {
    	Log.d("GreenWave", "SCCreateMasterSwitchView::initView");

    	// Instantiate the view
    	LayoutInflater li = LayoutInflater.from(getContext());

    	li.inflate(R.layout.sccreateselectnameicon, this, true);

    	// Assign header buttons to local object
    	backBtn = (Button) findViewById(R.id.backBtn);
    	backBtn.setOnClickListener(this);
    	cancelBtn = (Button) findViewById(R.id.cancelBtn);
    	cancelBtn.setOnClickListener(this);
    	nextBtn = (Button) findViewById(R.id.nextBtn);
    	nextBtn.setOnClickListener(this);

    	// Assign the scenes listview to local object
    	// and setup onKey event handler.
    	scenesListView = (ListView) findViewById(R.id.scenesListView);
    	scenesListView.setOnKeyListener(this);

    	// The server request starts from the constructor, before setDelegate can have run.
    	// requestCompleted relies on the response arriving after the delegate has been set.
    	boolean isLightingApp = getContext().getResources().getBoolean(R.bool.isLightingApp);
		if(isLightingApp) {
	    	// By Room
			GWServer.instance().roomGetCarousel(
				this,
				"name,power,product,class,image,imageurl,control",
				null,
				false);
		} else {
        	// By Color
        	GWServer.instance().sceneGetCarouselRoom(
        		this, 
        		"name,power,product,class,image,imageurl,control", 
        		"bycolor",
        		false);
		}
    	
    }

    public void refresh() {
    	nextBtn.setEnabled(false);
    	// Next stays disabled until both an icon name and a display name are non-empty.
    	if(smartControlObj.iconname != null && smartControlObj.iconname.length() > 0 && smartControlObj.name != null && smartControlObj.name.length() > 0) {
    		nextBtn.setEnabled(true);
    	}
    	
    	// Build the name and icon rows of the list
    	scenesListView.setAdapter(null);
        rows = new ArrayList<RowBean>();

        RowBean row = new RowBean();
    	if(smartControlObj.name != null && smartControlObj.name.length() > 0) {
    		row.name = smartControlObj.name;
    	} else {
    		row.name = getResources().getString(R.string.smart_control_select_name_icon_choose_name);
    	}
    	// The name row always uses "blankicon", so the adapter inflates it from the alternate
    	// layout.
    	row.iconId = "blankicon";
    	rows.add(row);

    	row = new RowBean();
    	row.name = getResources().getString(R.string.smart_control_select_name_icon_choose_icon);
    	// iconId is compared with equals(0), so only a boxed Integer zero counts as "no icon". A
    	// zero of any other numeric type would pick "customicon".
    	if(smartControlObj.iconId == null || smartControlObj.iconId.equals(0)) {
    		row.iconId = "blankicon";
    	} else {
    		row.iconId = "customicon";
    	}
    	rows.add(row);
    	// The adapter reads the rows field directly, so rows must be rebuilt before setAdapter.
    	scenesListView.setAdapter(new RowAdapter(getContext(), R.layout.smartcontrolselectrow, R.layout.smartcontrolcreaterow));
    }

    // Call this function to display the view
    public void show () {
    	setVisibility(VISIBLE);
    }

    // Call this function to hide the view
    public void hide () {
    	setVisibility(INVISIBLE);
    }

    @Override

    // Let's do nothing for keys that aren't handled
    public boolean onKey(View v, int keyCode, KeyEvent event) {
 		boolean handled = true;	// yes, we handled it

 		// The keyCode is the code associated with the keyboard
 		// the event gets raised by the system.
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
 			handled = false;
 			break;
 		}
 		return handled;
     }

    public void onClick(View v) {
    	Utils.playButtonClick(getContext());
		if(v.getId() == R.id.headerTitleButton) {
			refresh();
		}

    	if (v.getId() == R.id.backBtn) {
    		// Back and Cancel both finish the activity with result code 8.
    		delegate.setResult(Common.SMARTCONTROL_COMPLETE);
    		delegate.finish();
    	} else if(v.getId() == R.id.rowLinearLayout || v.getId() == R.id.editBtn) {
    		// The tag holds the row position set in getView. Position 0 opens the name dialog and
    		// position 1 opens the icon picker.
    		selectedIndex = ((Integer)v.getTag()).intValue() ;
    		if(selectedIndex == 0) {
    		    showEditNameDialog(delegate.smartControlObj.name);
    		} else if(selectedIndex == 1) {
    			delegate.showView(this, delegate.selectIconView);
    		}
    	} else if(v.getId() == R.id.cancelBtn) {
    		delegate.setResult(Common.SMARTCONTROL_COMPLETE);
    		delegate.finish();
    	} else if(v.getId() == R.id.nextBtn) {
    		delegate.showView(this, delegate.roomDeviceView);
    	}
    }

    @Override
    public void requestCompleted(GWRequest request) {
    	// Only a successful room carousel response is processed. A sceneGetCarouselRoom response
    	// and any non-200 result are ignored.
    	if(request instanceof GWRoomGetCarousel && request.resultCode == 200) {
        	try {
        		roomDict = (GWRoomGetCarousel.Response) request.response;
        		//sort rooms
           		Collections.sort(roomDict.rooms, new GWRoomGetCarousel.RoomComparator()) ;

    			// Remove the un-controllable devices.
    			for(int i=0 ; i<roomDict.rooms.size() ; i++) {
            		// The list is walked backwards with a ListIterator so that iter.remove() does
            		// not shift the elements still to be visited.
            		for( ListIterator<GWRoomGetCarousel.Response.Device> iter =  roomDict.rooms.get(i).devices.listIterator(roomDict.rooms.get(i).devices.size()) ;iter.hasPrevious() ; ) {
        				GWRoomGetCarousel.Response.Device device = iter.previous();
            			// parseInt throws on a non-numeric known value, and the outer catch then
            			// abandons the whole response.
            			int known = Integer.parseInt(device.known);
            			if(known < 0 || DeviceType.isMotionSensorDevice(device.prodtypeid) ||
            					DeviceType.isRemoteControlDevice(device.nodetype)) {
            				iter.remove();
            			}
            		}
            	}

            	String cmdtype_power = "";
            	String cmdtype_level = "";
            	String cmdvalue_power = "";
            	String cmdvalue_level = "";

            	int _roomCount = 0;
            	int _deviceCount = 0;

            	List<String> deviceIDArray = new ArrayList<String>();

            	for(int i=0; i<roomDict.rooms.size(); i++) {
					GWRoomGetCarousel.Response.Room tempRoom = roomDict.rooms.get(i);
					Room sRoom = new Room();
					sRoom.rid = tempRoom.rid;
					sRoom.name = tempRoom.name;
					sRoom.desc = tempRoom.desc;
					sRoom.colorid = tempRoom.colorid;

					// extras are read only when editing. A null Bundle there throws and aborts
					// processing of the response.
					Bundle extras = delegate.getIntent().getExtras();

					// Check if we are editing...
            		if (delegate.editSmartControlFlag) {
						int deviceCount = 0;
						if(extras.getString("deviceCount") != null && extras.getString("deviceCount").length() > 0) {
							deviceCount = Integer.parseInt(extras.getString("deviceCount"));
						}

						// iterate thru all devices for this SC. Are any of
						// them for this room?  If so, the room and all its
						// devices should be 'selected.
						for(int j=0; j<deviceCount; j++) {
							String did = extras.getString("device_" + j + "_did");
							String type = extras.getString("device_" + j + "_type");

							// A "C" entry matches on the room's color id and an "R" entry matches
							// on its room id. The first match marks the room selected and copies
							// its power and level commands.
							if( (type.compareTo("C") == 0 && sRoom.colorid.compareTo(did) == 0) ||
								(type.compareTo("R") == 0 && sRoom.rid.compareTo(did) == 0)) {
								// This counts each room at most once, because of the break after a
								// match.
								_roomCount ++;

								cmdtype_power = extras.getString("device_" + j + "_cmdtype_power");
								cmdvalue_power = extras.getString("device_" + j + "_cmdvalue_power");
								cmdtype_level = extras.getString("device_" + j + "_cmdtype_level");
								cmdvalue_level = extras.getString("device_" + j + "_cmdvalue_level");

								if(cmdtype_power != null && cmdvalue_power != null) {
									sRoom.cmdpower = cmdvalue_power;
								}
								if(cmdtype_level != null && cmdvalue_level != null) {
									sRoom.value = cmdvalue_level;
								}

								sRoom.selected = "yes";
								break;
							}
						}
            		}

            		// Now iterate thru all devices in this room
					// Create a new device object for each device and
					// and it to this room.
					for(int j=0; j<tempRoom.devices.size(); j++) {

						GWRoomGetCarousel.Response.Device tempDevice = tempRoom.devices.get(j);

						Device sDevice = new Device();
						sDevice.did = tempDevice.did;
						sDevice.name = tempDevice.name;
						sDevice.desc = tempDevice.desc;
						sDevice.known = tempDevice.known;
						sDevice.type = tempDevice.type;
						sDevice.value = tempDevice.level;
						sDevice.cmdpower = tempDevice.state;

						// If this room is 'selected', we
						// better make them all 'selected.
						if(sRoom.selected.equalsIgnoreCase("yes")) {
							sDevice.selected = "yes";
						}

						// Add the device to the room
						sRoom.devices.add(sDevice);

						//Check if we are editing...
	            		if (delegate.editSmartControlFlag) {
							int deviceCount = 0;
							if(extras.getString("deviceCount") != null && extras.getString("deviceCount").length() > 0) {
								deviceCount = Integer.parseInt(extras.getString("deviceCount"));
							}

							// iterate thru all devices for this SC. Are any of
							// them for this device?  If so, the device
							// should be 'selected.
							for(int h=0; h <deviceCount; h++) {
		            			String did = extras.getString("device_" + h + "_did");
		            			if(sDevice.did.compareTo(did) == 0) {
		            				String type = extras.getString("device_" + h + "_type");
									// Only "D" entries select individual devices. Room-level
									// entries were already applied through sRoom.selected above.
									if(type.compareTo("D") == 0) {
										// Count the number of devices for this house.
										// If one device is included in more than one room, count it only once.
										boolean existflag = false;
										// A device listed in two rooms is counted once. Example:
										// the same did in Kitchen and Hall adds 1 to _deviceCount,
										// not 2.
										for(int k=0; k<deviceIDArray.size(); k++) {
											if(deviceIDArray.get(k).compareTo(tempRoom.devices.get(j).did) == 0) {
												existflag = true;
												break;
											}
										}

										if(existflag == false) {
											_deviceCount ++;
											deviceIDArray.add(tempRoom.devices.get(j).did);
										}

										// These fields will only be populated if the activity data
										// is meant for "editing".
		            					cmdtype_power = extras.getString("device_" + h + "_cmdtype_power");
		            					cmdvalue_power = extras.getString("device_" + h + "_cmdvalue_power");
		            					cmdtype_level = extras.getString("device_" + h + "_cmdtype_level");
		            					cmdvalue_level = extras.getString("device_" + h + "_cmdvalue_level");

		            					if(cmdtype_power != null && cmdvalue_power != null) {
		            						sDevice.cmdpower = cmdvalue_power;
		            					}
		            					if(cmdtype_level != null && cmdvalue_level != null) {
		            						sDevice.value = cmdvalue_level;
		            					}

										sDevice.selected = "yes";
									}
		            			}
							}
	            		}
					}

					// Rooms are appended to the shared smart control object. A second completed
					// request would append duplicate rooms.
					delegate.smartControlObj.rooms.add(sRoom);
            	}

            	// Set the device string so that we let user know
            	// what devices are added on this first screen
    			if(_roomCount > 0 && _deviceCount > 0) {
    				// Example: 2 matched rooms and 3 distinct devices give "2 room(s) 3
    				// device(s)". If both counts are 0, deviceStr is left unchanged.
    				smartControlObj.deviceStr = _roomCount + " room(s) " + _deviceCount + " device(s)";
    			} else if(_roomCount > 0) {
    				smartControlObj.deviceStr = _roomCount + " room(s)";
    			} else if(_deviceCount > 0){
    				smartControlObj.deviceStr = _deviceCount + " device(s)";
    			}

    			// If we are only editing this control, jump directly
        		// to the Summary Edit screen.
            	if (delegate.editSmartControlFlag) {

            		// Don't use a custom image when editing an existing smart control.
            		smartControlObj.newimage = "";
            		// When editing, the screen jumps straight to the summary edit view. Backing
            		// out of that summary then leaves the edit wizard instead of returning here.
            		smartControlObj.newimageflag = "false";

            		// Refresh the summary
            		delegate.summaryEditView.refresh();

            		// We jumped to this screen via the Edit button, so ensure that when
            		// the user presses the back button on summary screen, they EXIT from
            		// the edit wizard.
            		delegate.summaryEditView.backButtonPressWillExitEditingOfSmartControl=true;

            		// Now we can show the summary screen (skipping
            		// all the 'select' screens).
            		delegate.summaryEditView.show();
            	} else {
            		// In create mode, the rows are rebuilt now that the data has arrived.
            		refresh();
            	}
            } catch (Exception e) {
            	// Any failure, such as parsing or a missing extra, is only logged. Rooms added
            	// before the failure remain in the list.
            	e.printStackTrace();
            }
    	}
    }
 
    // Inner Class
    public class RowAdapter extends BaseAdapter {

    	private Context mContext;

    	private int resourceId;
    	private int altResourceId;

    	public RowAdapter(Context c, int rsrcId, int altRsrcId) {
    		mContext = c;
    		resourceId = rsrcId;
    		altResourceId = altRsrcId;
    	}

    	public int getCount() {
    		return rows.size();
    	}

    	public RowBean getItem(int position) {
    		return rows.get(position);
    	}

    	public long getItemId(int position) {
    		// All rows report id 0. Clicks are told apart by the position tag instead.
    		return 0;
    	}

    	//---returns a view for each object in the list---
    	public View getView(int position, View convertView, ViewGroup parent) {

    		RowBean item = getItem(position);

    		LinearLayout rowView;

    		if (convertView == null) {
    			// Rows with a blank icon are inflated
    			// from the layout without an image
    			rowView = new LinearLayout(mContext);
    			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    			if(item.iconId != null && item.iconId.compareTo("blankicon") == 0) {
                    // The row layout is chosen only on first inflation. A recycled convertView
                    // keeps whichever layout it was created with.
                    inflater.inflate(altResourceId, rowView, true);
    			} else {
                    inflater.inflate(resourceId, rowView, true);
    			}
    		} else {
    			rowView = (LinearLayout) convertView;
    		}

            RelativeLayout rowLinearLayout = (RelativeLayout)rowView.findViewById(R.id.rowLinearLayout);

    		TextView titleTextView = (TextView)rowView.findViewById(R.id.titleTextView);
    		titleTextView.setText(item.name);

			if (titleTextView instanceof AutoResizeTextView) {
				((AutoResizeTextView) titleTextView).setText(item.name);
				((AutoResizeTextView) titleTextView).setMinTextSize(((AutoResizeTextView) titleTextView).getTextSize() - 4);
				((AutoResizeTextView) titleTextView).resizeText();
			}

            // The position tag is what onClick reads to tell the name row from the icon row.
            rowLinearLayout.setTag(new Integer(position));
    		rowLinearLayout.setOnClickListener(SCCreateSelectNameIconView.this);

            LayoutParams lp = (LayoutParams) rowLinearLayout.getLayoutParams();
            int margin = 0;

            Button editButton = (Button)rowView.findViewById(R.id.editBtn);
            editButton.setOnClickListener(SCCreateSelectNameIconView.this);
            editButton.setTag(new Integer(position));

    		// Provide the appropriate BG for the top and bottom rows
    		if (position == 0) {
    			Drawable imgDrawable = getResources().getDrawable(R.drawable.roundedtopcellshape);
    			rowLinearLayout.setBackgroundDrawable(imgDrawable);
    			// Only the top row keeps its layout top margin. Every row's bottom margin is
    			// forced to 0 below.
    			margin = lp.topMargin;

                // Hide the room icon image...
                UrlImageView iconImageView = (UrlImageView)rowView.findViewById(R.id.iconImageView);
                iconImageView.setVisibility(View.GONE);
    		} else if (position == 1) {
    			Drawable imgDrawable = getResources().getDrawable(R.drawable.roundedbottomcellshape);
    			rowLinearLayout.setBackgroundDrawable(imgDrawable);

    			// Add the room icon image...
                UrlImageView iconImageView = (UrlImageView)rowView.findViewById(R.id.iconImageView);
                try {
	                Class<R.drawable> res = R.drawable.class;
					// The icon is looked up by reflection on R.drawable using iconname. A null or
					// unknown name throws, and the icon is then hidden.
					Field field = res.getField(smartControlObj.iconname);
					int drawableId = field.getInt(null);
	                iconImageView.setImageResource(drawableId);
	                iconImageView.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					iconImageView.setVisibility(View.GONE);
				}
    		}
            lp.setMargins(lp.leftMargin, margin, lp.rightMargin, 0);
            rowLinearLayout.setLayoutParams(lp);

    		return (rowView);
    	}    	
    }    

    private void showEditNameDialog(String pName) {
    	final InputMethodManager m = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        // Set an EditText view to get user input
		final EditText input = new EditText(getContext());

		String dialogTitle = getResources().getString(R.string.settings_choose_name);
		// The title is "edit name" when a name exists and "choose name" otherwise.
		if (pName != null && !pName.equals("")) {
			dialogTitle = getResources().getString(R.string.settings_edit_name);
		}

		AlertDialog dlg = new AlertDialog.Builder(getContext()).create();
		dlg.setTitle(dialogTitle);
		dlg.setView(input);
		// The text is set after setView. The dialog shows the current name and replaces it on OK,
		// and an empty input is accepted here.
		input.setText(pName);
		dlg.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.new_room_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int idd) {
			m.hideSoftInputFromWindow(input.getWindowToken(), 0);
		}
		});
		dlg.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.new_room_positive_button), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int idd) {
				m.hideSoftInputFromWindow(input.getWindowToken(), 0);
				delegate.smartControlObj.name = input.getText().toString();
				refresh();
			}
		});
		dlg.setOnShowListener(new DialogInterface.OnShowListener() {			
			public void onShow(DialogInterface arg0) {
				// The keyboard is requested only once the dialog is showing, because the EditText
				// has no window before then.
				m.showSoftInput(input, 0);
			}
		});
		dlg.show();
	}

}
