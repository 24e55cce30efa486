/*
 * Walks the user through every device of every room, one at a time, so each can be given a product
 * type and a name during setup. For the current device it asks the server for power-signature
 * suggestions. The user either picks one of them or falls back to a class picker and then a type
 * picker, and then enters a name that is sent with deviceSetInfo. Server replies arrive in
 * requestCompleted, which fills the shared dataArray and list adapter according to the current
 * step. loadViewForDevice moves across room boundaries and hands control back to the activity's
 * steps view after the last device.
 */
package com.telrovik.setup.oobe;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telrovik.lightingapplib.Config;
import com.telrovik.GOPLib.GWDeviceGetPowerDNA;
import com.telrovik.GOPLib.GWDeviceSendCommand;
import com.telrovik.GOPLib.GWDeviceSetInfo;
import com.telrovik.GOPLib.GWRequest;
import com.telrovik.GOPLib.GWRoomGetCarousel;
import com.telrovik.GOPLib.GWServer;
import com.telrovik.GOPLib.GWUserGetListProducts;
import com.telrovik.R;
import com.telrovik.util.Utils;

import java.util.ArrayList;

/**
 * Acts as the click listener for its own buttons, for the picker rows and for the no-power dialog,
 * and as the callback for every server request it starts. All of these share the step, index and
 * data fields, so each handler reads step to decide what a click or a reply means.
 */
public class SettingsOOBEIdentifyDeviceView extends LinearLayout implements View.OnClickListener, DialogInterface.OnClickListener, GWRequest.GWRequestEvent, View.OnKeyListener {
	
	// steps for identify
	private static final int STEP_POWERDNA = 1;
	/**
	 * The steps run in this order: POWERDNA, then optionally SUBCLASS and TYPE, then NAME. Only
	 * POWERDNA adds the extra "select from device list" row to the picker.
	 */
	private static final int STEP_SUBCLASS = 2;
	private static final int STEP_TYPE = 3;
	/**
	 * Set while the custom name view is open; the done click leaves this step by sending
	 * deviceSetInfo.
	 */
	private static final int STEP_NAME = 4;
	/**
	 * Which picker is active; the adapter and requestCompleted both branch on it, so it must be
	 * set before the matching request is sent.
	 */
	private int step;
	
	// data source
	private ArrayList<GWRoomGetCarousel.Response.Room> roomsArray;
	/**
	 * The element type changes with step, so every read casts to the type that matches the current
	 * step.
	 */
	private ArrayList<?> dataArray; // GWDeviceGetPowerDNA.Response.ProductType | GWUserGetListProducts.Response.SubClass | GWUserGetListProducts.Response.ProductType
	/**
	 * Position within roomsArray; it can go to -1 or to the room count, and loadViewForDevice
	 * treats either value as the end of the walk.
	 */
	private int roomIndex;
	/**
	 * Position within the current room's devices; -1 or the device count makes loadViewForDevice
	 * move to the previous or next room.
	 */
	private int deviceIndex;
	/**
	 * When true, an empty power-signature reply opens the "no power reading" dialog; going
	 * backwards sets it to false so that dialog is not shown again.
	 */
	private boolean showPowerMsg;
    /**
     * Filled when a product type is chosen; the name step uses the name as the default for unknown
     * devices, and the id is sent with deviceSetInfo.
     */
    private String selProductTypeName;
    private String selProductTypeId;
	
	// views
	private ImageView topBarImageView;
	private Button identifyButton;
	private ImageView dialImageView;
	private TextView titleTextView;
	private TextView subtitleTextView;
	private ImageView portImageView;
	private TextView pickerTextView;
	private ListView pickerListView;
	private Button closeButton;
	private Button backButton;
	private Button skipButton;
	private Button selectButton;
	private ProgressBar waitProgressBar;
	private SettingsOOBECustomNameView customNameView;
	private SettingsOOBEIdentifyDeviceSwitchView identifySwitchView;
	
	// drawables
	private Integer dialImageIds[] = new Integer[] {
		R.drawable.bgdialroom0,
		R.drawable.bgdialroom1,
		R.drawable.bgdialroom2,
		R.drawable.bgdialroom3,
		R.drawable.bgdialroom4,
		R.drawable.bgdialroom5,
		R.drawable.bgdialroom6,
		R.drawable.bgdialroom7,
		R.drawable.bgdialroom8,
		R.drawable.bgdialroom9
	};
	/**
	 * Indexed by the room color id, in the same way as dialImageIds; an id outside 0..9 falls back
	 * to the first image.
	 */
	private Integer topBarImageIds[] = new Integer[] {
		R.drawable.bgtopbar0,
		R.drawable.bgtopbar1,
		R.drawable.bgtopbar2,
		R.drawable.bgtopbar3,
		R.drawable.bgtopbar4,
		R.drawable.bgtopbar5,
		R.drawable.bgtopbar6,
		R.drawable.bgtopbar7,
		R.drawable.bgtopbar8,
		R.drawable.bgtopbar9
	};
	/**
	 * Indexed by port number minus one for the six-port node types; for example port 4 uses
	 * bg6port4.
	 */
	private Integer bg6PortIds[] = new Integer[] {
		R.drawable.bg6port1,
		R.drawable.bg6port2,
		R.drawable.bg6port3,
		R.drawable.bg6port4,
		R.drawable.bg6port5,
		R.drawable.bg6port6
	};
	/**
	 * Indexed by port number minus one for the five-port node types; a port outside 1..5 shows no
	 * image.
	 */
	private Integer bg5PortIds[] = new Integer[] {
		R.drawable.bg5port1,
		R.drawable.bg5port2,
		R.drawable.bg5port3,
		R.drawable.bg5port4,
		R.drawable.bg5port5
	};
	
	// constructors
	public SettingsOOBEIdentifyDeviceView(Context context) {
		// Both constructors build the same view tree, so inflating the view from XML behaves the
		// same as creating it in code.
		super(context);
		initView();
	}
	public SettingsOOBEIdentifyDeviceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	// initview
	private void initView() {
		// Inflates the layout straight into this LinearLayout, so the findViewById calls below
		// search this view's own children.
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.settingsoobeidentifydevice, this, true);

		this.topBarImageView = (ImageView)this.findViewById(R.id.topBarImageView);
		this.topBarImageView.willNotCacheDrawing();

		this.identifyButton = (Button)findViewById(R.id.identifyButton);
		
		this.dialImageView = (ImageView)this.findViewById(R.id.dialImageView);
		this.dialImageView.willNotCacheDrawing();
		
		this.titleTextView = (TextView)findViewById(R.id.titleTextView);
		this.subtitleTextView = (TextView)findViewById(R.id.subtitleTextView);
		this.portImageView = (ImageView)this.findViewById(R.id.portImageView);
		this.portImageView.willNotCacheDrawing();
		this.pickerTextView = (TextView)findViewById(R.id.pickerTextView);
		this.pickerListView = (ListView)findViewById(R.id.pickerListView);
		// The key listener makes the picker ignore D-pad navigation; rows are chosen only through
		// their click handler.
		pickerListView.setOnKeyListener(this);
		this.closeButton = (Button)findViewById(R.id.closeButton);
		this.backButton = (Button)findViewById(R.id.backButton);
		this.skipButton = (Button)findViewById(R.id.skipButton);
		this.selectButton = (Button)findViewById(R.id.selectButton);
		this.waitProgressBar = (ProgressBar)findViewById(R.id.waitProgressBar);
		this.customNameView = (SettingsOOBECustomNameView)findViewById(R.id.customNameView);
		this.customNameView.willNotCacheDrawing();
		this.identifySwitchView = (SettingsOOBEIdentifyDeviceSwitchView)findViewById(R.id.identifySwitchView);
		this.identifySwitchView.willNotCacheDrawing();
		
		this.identifyButton.setOnClickListener(this);
		this.closeButton.setOnClickListener(this);
		this.backButton.setOnClickListener(this);
		this.skipButton.setOnClickListener(this);
		this.selectButton.setOnClickListener(this);
		// The custom name view routes its clicks here, and the doneButton branch of onClick
		// handles them.
		this.customNameView.setOnClickListener(this);
		
		// hide
		this.hide();
	}
	
	// public methods
	public void show() {
		// reset views
		this.titleTextView.setText("");
		// Clears whatever the previous run displayed before the first server reply arrives.
		this.subtitleTextView.setText("");
		this.pickerTextView.setText("");
		this.dialImageView.setImageResource(R.drawable.bgdialroom0);
		this.topBarImageView.setImageResource(R.drawable.bgtopbar0);
		this.portImageView.setImageResource(0);
		this.pickerListView.setAdapter(null);
		
		// set room & device index
		SettingsOOBEActivity activity = (SettingsOOBEActivity)this.getContext();
		// Holds the activity's own list object, so the device names written during the done step
		// are also seen by the activity.
		this.roomsArray = activity.roomsArray;
		this.dataArray = null;
		this.roomIndex = 0;
		this.deviceIndex = 0;
		
		// find rid and did from settings
		String rid = Config.instance().getOOBESetting(this.getContext(), "oobeStep2RoomId");
		// Resumes at the room and device saved when the user last pressed close; with no saved
		// ids, or ids that match nothing, the walk starts at the first device of the first room.
		String did = Config.instance().getOOBESetting(this.getContext(), "oobeStep2DeviceId");
		if (rid != null && did != null && this.roomsArray != null) {
		    for (int i = 0; i < this.roomsArray.size(); i++) {
		        String currentRid = this.roomsArray.get(i).rid;
		        // Ids are compared without regard to case. The break only leaves the device loop,
		        // so the scan goes on through the remaining rooms.
		        if (currentRid.compareToIgnoreCase(rid) == 0) {
		            for (int j = 0; j < this.roomsArray.get(i).devices.size(); j++) {
		                String currentDid = this.roomsArray.get(i).devices.get(j).did;
		                if (currentDid.compareToIgnoreCase(did) == 0) {
		                    this.roomIndex = i;
		                    this.deviceIndex = j;
		                    break;
		                }
		            }
		        }
		    }
		}
		
		// Shows the no-power dialog for the device the walk starts on.
		this.showPowerMsg = true;
		
		// show view
		this.loadViewForDevice();
		// loadViewForDevice may already have hidden the view and opened the steps view if there
		// are no rooms, but this line makes it visible again afterwards.
		this.setVisibility(View.VISIBLE);
	}
	
	public void hide() {
		this.setVisibility(View.INVISIBLE);
	}
	
	// onClick
	public void onClick(View view) {
		Utils.playButtonClick(this.getContext());
		
		int id = view.getId();
		
		if (id == R.id.identifyButton) {
					
			// Opens the identify switch view for the device currently shown.
			this.identifySwitchView.show(this.roomsArray.get(this.roomIndex).devices.get(this.deviceIndex).did);
			
		} else if (id == R.id.closeButton) {
			
			// save
			if (this.roomsArray != null && this.roomsArray.size() > 0 && this.roomsArray.get(this.roomIndex).devices.size() > 0) {
			    // Saves the current position so the next show resumes at this device; the guard
			    // skips saving when there are no rooms or the current room has no devices.
			    String rid = this.roomsArray.get(this.roomIndex).rid;
                String did = this.roomsArray.get(this.roomIndex).devices.get(this.deviceIndex).did;
                Config.instance().setOOBESetting(this.getContext(), "oobeStep2RoomId", rid);
                Config.instance().setOOBESetting(this.getContext(), "oobeStep2DeviceId", did);
			}
			
            SettingsOOBEActivity activity = (SettingsOOBEActivity)this.getContext();      
		    activity.close();
			
		} else if (id == R.id.backButton) {
			
			if (this.step == SettingsOOBEIdentifyDeviceView.STEP_POWERDNA) {
				// Moves to the previous device. If this makes the index -1, loadViewForDevice
				// steps back to the last device of the previous room, and before the first room it
				// ends the walk without advancing the activity step.
				this.deviceIndex--;
				this.showPowerMsg = false;
				this.loadViewForDevice();

			} else if (this.step == SettingsOOBEIdentifyDeviceView.STEP_SUBCLASS) {
				// Leaving the class picker reloads the power-signature suggestions for the same
				// device.
				this.showPowerMsg = false;
				this.loadViewForDevice();

			} else if (this.step == SettingsOOBEIdentifyDeviceView.STEP_TYPE) {
				// Leaving the type picker asks for the class list again, with the same request
				// that first opened it; the buttons stay disabled until the reply arrives.
				this.backButton.setEnabled(false);
				this.skipButton.setEnabled(false);
				this.selectButton.setEnabled(false);
				this.step = SettingsOOBEIdentifyDeviceView.STEP_SUBCLASS;
				this.pickerListView.setAdapter(null);
				this.waitProgressBar.setVisibility(View.VISIBLE);
				GWServer.instance().userGetListProducts(this, null, "1", null, null, null, null);
			}
		
		} else if (id == R.id.skipButton) {
			
			// Skips the device without saving anything; running past the room's end moves on to
			// the next room.
			this.deviceIndex++;
			this.showPowerMsg = true;
			this.loadViewForDevice();
			
		} else if (id == R.id.selectButton) {
			
			// getCheckedItemPosition reflects the row marked by the rowFrameLayout branch below,
			// because rows set their checked state only there.
			int sel = this.pickerListView.getCheckedItemPosition();
			if (sel == ListView.INVALID_POSITION) {
				AlertDialog.Builder alert = new AlertDialog.Builder(this.getContext());
				alert.setCancelable(false);
				alert.setTitle(this.getResources().getString(R.string.alert_error_user_title));
				alert.setMessage(this.getResources().getString(R.string.alert_error_user_make_selection_message));
				alert.setNeutralButton(this.getResources().getString(R.string.alert_ok), null);
				alert.show();
				
			} else if (sel >= dataArray.size()) {
				if (this.step == SettingsOOBEIdentifyDeviceView.STEP_POWERDNA) {
					this.backButton.setEnabled(false);
					this.skipButton.setEnabled(false);
					this.selectButton.setEnabled(false);
					this.step = SettingsOOBEIdentifyDeviceView.STEP_SUBCLASS;
					this.pickerListView.setAdapter(null);
					this.waitProgressBar.setVisibility(View.VISIBLE);
					GWServer.instance().userGetListProducts(this, null, "1", null, null, null, null);
				}
			} else { 	
			    if (this.step == SettingsOOBEIdentifyDeviceView.STEP_POWERDNA) {
                    // The picked suggestion becomes the chosen product type. A device whose known
                    // value parses above zero keeps its current name as the default; otherwise the
                    // product type name is offered.
                    this.selProductTypeName = ((GWDeviceGetPowerDNA.Response.ProductType)this.dataArray.get(sel)).name;
                    this.selProductTypeId = ((GWDeviceGetPowerDNA.Response.ProductType)this.dataArray.get(sel)).id;
                    GWRoomGetCarousel.Response.Device d = this.roomsArray.get(this.roomIndex).devices.get(this.deviceIndex);
                    // A known value that is not an integer throws NumberFormatException here.
                    int known = Integer.parseInt(d.known);
                    String name = (known > 0) ? d.name : this.selProductTypeName;
                    this.step = SettingsOOBEIdentifyDeviceView.STEP_NAME;
                    this.customNameView.show(String.format("%s:", this.getResources().getString(R.string.settings_device_name)), name);
				
				} else if (this.step == SettingsOOBEIdentifyDeviceView.STEP_TYPE) {
	                // Same as the power-signature branch, but the item comes from the type list,
	                // which has a different element class.
	                this.selProductTypeName = ((GWUserGetListProducts.Response.ProductType)this.dataArray.get(sel)).name;
	                this.selProductTypeId = ((GWUserGetListProducts.Response.ProductType)this.dataArray.get(sel)).id;
	                GWRoomGetCarousel.Response.Device d = this.roomsArray.get(this.roomIndex).devices.get(this.deviceIndex);
	                int known = Integer.parseInt(d.known);
	                String name = (known > 0) ? d.name : this.selProductTypeName;
	                this.step = SettingsOOBEIdentifyDeviceView.STEP_NAME;
	                this.customNameView.show(String.format("%s:", this.getResources().getString(R.string.settings_device_name)), name);
	            
				} else if (this.step == SettingsOOBEIdentifyDeviceView.STEP_SUBCLASS) {
					// A class was picked, so its main and sub class ids ask the server for the
					// product types in that class; step is set first so the reply fills the type
					// list.
					String mainClassId = ((GWUserGetListProducts.Response.SubClass)this.dataArray.get(sel)).mainclassid;
					String subClassId = ((GWUserGetListProducts.Response.SubClass)this.dataArray.get(sel)).subclassid;
					this.backButton.setEnabled(false);
					this.skipButton.setEnabled(false);
					this.selectButton.setEnabled(false);
					this.step = SettingsOOBEIdentifyDeviceView.STEP_TYPE;
					this.pickerListView.setAdapter(null);
					this.waitProgressBar.setVisibility(View.VISIBLE);
					GWServer.instance().userGetListProducts(this, null, null, mainClassId, subClassId, null, null);
				}
			}
			
		} else if (id == R.id.doneButton) { 
			// update device locally and immediatly set using deviceSetInfo
	        String name = this.customNameView.getName();        
	        // The name is first written into the local device entry so the activity's list matches
	        // what is sent; the walk moves on only after the deviceSetInfo reply succeeds.
	        this.customNameView.hide();
	        this.roomsArray.get(this.roomIndex).devices.get(this.deviceIndex).name = name;
	        this.backButton.setEnabled(false);
            this.skipButton.setEnabled(false);
            this.selectButton.setEnabled(false);
	        String did = this.roomsArray.get(this.roomIndex).devices.get(this.deviceIndex).did;
	        this.waitProgressBar.setVisibility(View.VISIBLE);
	        // With no product type chosen, only the name is sent.
	        if(this.selProductTypeId != null){
	            GWServer.instance().deviceSetInfo(this, did, name, null, this.selProductTypeId, null, null, null, null);
	        }else{ //Select did not made, set the name of the device only
	            GWServer.instance().deviceSetInfo(this, did, name, null, null, null, null, null, null);
	        }
			
		}else if (id == R.id.rowFrameLayout) {
            // The tag is the row position set in getView; marking the row checked and notifying
            // the adapter redraws the highlight on the selected row.
            int pos = ((Integer)view.getTag()).intValue();
            this.pickerListView.setItemChecked(pos,  true);
            ((SettingsOOBEIdentifyDeviceView.ViewAdapter)this.pickerListView.getAdapter()).notifyDataSetChanged();
        }
    }
	
	// Click
	public void onClick(DialogInterface alert, int btn) {
        // Only the no-power-reading dialog in requestCompleted uses this listener. Yes opens the
        // class picker for the current device, and No skips to the next device.
        if (btn == DialogInterface.BUTTON_POSITIVE) {
            this.backButton.setEnabled(false);
            this.skipButton.setEnabled(false);
            this.selectButton.setEnabled(false);
            this.step = SettingsOOBEIdentifyDeviceView.STEP_SUBCLASS;
            this.pickerListView.setAdapter(null);
            this.waitProgressBar.setVisibility(View.VISIBLE);
            GWServer.instance().userGetListProducts(this, null, "1", null, null, null, null);
        
        } else { // btn == DialogInterface.BUTTON_NEGATIVE
            this.deviceIndex++;
            this.showPowerMsg = true;
            this.loadViewForDevice();
        }
    }
	
	// GWRequestEvent
	public void requestCompleted(GWRequest request) {
		// Every reply hides the spinner, including error replies. After an error the buttons keep
		// the disabled state they were given when the request was sent.
		this.waitProgressBar.setVisibility(View.INVISIBLE);
		
		if (request instanceof GWDeviceGetPowerDNA) {
			// Any result other than 200 is handed to the shared error alert, and the step does not
			// change.
			if (request.resultCode != 200) {
				String alertTitle = this.getResources().getString(R.string.alert_error_device_title);
				String alertMessage = this.getResources().getString(R.string.alert_error_devicegetpowerdna_message);
				Utils.gwServerRequestHasEncounteredError(request.resultCode, alertTitle, alertMessage, this.getContext());
			} else {
				GWDeviceGetPowerDNA.Response resp = (GWDeviceGetPowerDNA.Response)request.response;
				this.dataArray = resp.producttypes;
				// A new adapter is created for each reply; its row count comes from dataArray plus
				// one extra row, because the step is POWERDNA.
				this.pickerListView.setAdapter(new SettingsOOBEIdentifyDeviceView.ViewAdapter(this.getContext(), R.layout.settingsoobeidentifyrow));
				
				this.backButton.setEnabled(true);
	            this.skipButton.setEnabled(true);
	            this.selectButton.setEnabled(true);
				
				// no powerdna
				if (this.dataArray != null && this.dataArray.size() == 0 && this.showPowerMsg) {
					int port = Integer.parseInt(this.roomsArray.get(this.roomIndex).devices.get(this.deviceIndex).port);
					String alertMessage = String.format(this.getResources().getString(R.string.settings_no_power_reading_from_port), port);
					AlertDialog.Builder alert = new AlertDialog.Builder(this.getContext());
					alert.setCancelable(false);
					alert.setTitle("");
					alert.setMessage(alertMessage);
					alert.setNegativeButton(this.getResources().getString(R.string.alert_no), this);
					alert.setPositiveButton(this.getResources().getString(R.string.alert_yes), this);
					alert.show();
				}
			}	
		} else if (request instanceof GWUserGetListProducts) {
			if (request.resultCode != 200) {
				String alertTitle = this.getResources().getString(R.string.alert_error_user_title);
				String alertMessage = this.getResources().getString(R.string.alert_error_usergetlistproducts_message);
				Utils.gwServerRequestHasEncounteredError(request.resultCode, alertTitle, alertMessage, this.getContext());
			} else {
				GWUserGetListProducts.Response resp = (GWUserGetListProducts.Response)request.response;
				// The step set before the request decides which part of the reply fills the picker
				// and which prompt is shown.
				if (this.step == SettingsOOBEIdentifyDeviceView.STEP_SUBCLASS) {
					this.dataArray = resp.subclasses;
					this.pickerTextView.setText(this.getResources().getString(R.string.settings_what_class_of_device));
				} else if (this.step == SettingsOOBEIdentifyDeviceView.STEP_TYPE) {
					this.dataArray = resp.producttypes;
					this.pickerTextView.setText(this.getResources().getString(R.string.settings_what_type_of_device));
				}
				this.pickerListView.setAdapter(new SettingsOOBEIdentifyDeviceView.ViewAdapter(this.getContext(), R.layout.settingsoobeidentifyrow));
				
				this.backButton.setEnabled(true);
                this.skipButton.setEnabled(true);
                this.selectButton.setEnabled(true);
			}
		
		} else if (request instanceof GWDeviceSetInfo) {
		    if (request.resultCode != 200) {
                String alertTitle = this.getResources().getString(R.string.alert_error_device_title);
                String alertMessage = this.getResources().getString(R.string.alert_error_devicesetinfo_message);
                Utils.gwServerRequestHasEncounteredError(request.resultCode, alertTitle, alertMessage, this.getContext());
            } else {
    			// A successful save moves on to the next device and, at a room's end, to the next
    			// room.
    			this.deviceIndex++;
                this.showPowerMsg = true;
                this.loadViewForDevice();
            }
			
		} else if (request instanceof GWDeviceSendCommand) {
		    // Only failures of commands sent from this view are reported; successful commands
		    // change nothing here.
		    if (request.resultCode != 200) {
		        String alertTitle = this.getResources().getString(R.string.alert_error_device_title);
                String alertMessage = this.getResources().getString(R.string.alert_error_devicesendcommand_message);
                Utils.gwServerRequestHasEncounteredError(request.resultCode, alertTitle, alertMessage, this.getContext());
		    }
		}
	}
	
	// ViewAdapter
	public class ViewAdapter extends ArrayAdapter<Object> {
		
		// int
		private int resourceId;
		
		// constructor
		public ViewAdapter(Context context, int resourceId) {
			super(context, resourceId);
			this.resourceId = resourceId;
		}
		
		// return count
		public int getCount() {
			// The power-signature step gets one extra row for the "select from device list" entry.
			// For example, 2 suggestions give 3 rows; with no data the count is 0.
			int count = 0;
			if (SettingsOOBEIdentifyDeviceView.this.step == SettingsOOBEIdentifyDeviceView.STEP_POWERDNA) {
				if (dataArray != null) {
					count = dataArray.size() + 1;
				}
			} else {
				if (dataArray != null) {
					count = dataArray.size();
				}
			}
			return count;
		}
		
		// return row view
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout rowView;
			// A recycled row already holds the inflated layout; a new row gets a fresh
			// LinearLayout with the row layout inflated into it.
			if (convertView == null) {
				rowView = new LinearLayout(this.getContext());
				LayoutInflater inflater = (LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				inflater.inflate(this.resourceId, rowView, true);
			} else {
				rowView = (LinearLayout)convertView;
			}
			
			ImageView bgImageView = (ImageView)rowView.findViewById(R.id.bgImageView);
			TextView nameTextView = (TextView)rowView.findViewById(R.id.nameTextView);
			TextView percentTextView = (TextView)rowView.findViewById(R.id.percentTextView);
			
			// The highlight comes from the list's checked state, so it stays correct when rows are
			// recycled.
			bgImageView.setImageResource(pickerListView.isItemChecked(position) ? R.drawable.bgpickerselected : 0);
			// Both texts are cleared first so a recycled row never keeps text from its earlier
			// position.
			nameTextView.setText("");
            percentTextView.setText("");
			
			FrameLayout customRow = (FrameLayout)rowView.findViewById(R.id.rowFrameLayout);
			// Row clicks go to the outer onClick, which reads the tag to learn which position was
			// tapped.
			customRow.setOnClickListener(SettingsOOBEIdentifyDeviceView.this);
			customRow.setTag(new Integer(position));
			
			// Only the power-signature step counts a row past dataArray, so that row is the
			// fallback entry.
			if (position >= SettingsOOBEIdentifyDeviceView.this.dataArray.size()) {
				nameTextView.setText(getResources().getString(R.string.settings_select_from_device_list));
				percentTextView.setText("");
				
			} else if (SettingsOOBEIdentifyDeviceView.this.step == SettingsOOBEIdentifyDeviceView.STEP_POWERDNA) {
				GWDeviceGetPowerDNA.Response.ProductType o = (GWDeviceGetPowerDNA.Response.ProductType)dataArray.get(position);
				nameTextView.setText(o.name);
                // The percentage string is parsed as a double and truncated, so "87.6" is shown as
                // "87%".
                Double tempvalue = Double.valueOf(o.pct);
                int newvalue = tempvalue.intValue(); 
                percentTextView.setText(String.format("%d%%", newvalue));
					
			} else if (SettingsOOBEIdentifyDeviceView.this.step == SettingsOOBEIdentifyDeviceView.STEP_SUBCLASS) {
				GWUserGetListProducts.Response.SubClass o = (GWUserGetListProducts.Response.SubClass)dataArray.get(position);
				nameTextView.setText(o.name);
				percentTextView.setText("");

			} else if (SettingsOOBEIdentifyDeviceView.this.step == SettingsOOBEIdentifyDeviceView.STEP_TYPE) {
				GWUserGetListProducts.Response.ProductType o = (GWUserGetListProducts.Response.ProductType)dataArray.get(position);
				nameTextView.setText(o.name);
				percentTextView.setText("");
			}
			
			return rowView;
		}
		
		// notifyDataSetChanged
		public void notifyDataSetChanged() {
			// Only calls the base method; the outer onClick uses it to redraw the row highlights.
			super.notifyDataSetChanged();
		}
	}
	
	// load view for index
    private void loadViewForDevice() {
        // clear views
        this.titleTextView.setText("");
        // Clears the previous device's text, images and dark-text color before the new device's
        // content is set.
        this.subtitleTextView.setText("");
        this.pickerTextView.setText("");
        this.dialImageView.setImageResource(0);
        this.topBarImageView.setImageResource(0);
        this.portImageView.setImageResource(0);
        this.titleTextView.setTextColor(Color.WHITE);
        this.subtitleTextView.setTextColor(Color.WHITE);
        
        // check index is within the range
        this.step = SettingsOOBEIdentifyDeviceView.STEP_POWERDNA;
        this.backButton.setEnabled(false);
        this.skipButton.setEnabled(false);
        this.selectButton.setEnabled(false);
        if (this.roomsArray != null && this.roomIndex >= 0 && this.roomIndex < this.roomsArray.size()) {
            // set room color and name
            int color = Integer.parseInt(this.roomsArray.get(this.roomIndex).colorid);
            String roomName = this.roomsArray.get(this.roomIndex).name;
            this.titleTextView.setText(String.format("%s: %s", Utils.colorNameFromRoomId(this.getContext(), color), roomName));
            this.pickerTextView.setText(getResources().getString(R.string.settings_powerdna_suggests));
            this.dialImageView.setImageResource((color >= 0 && color < this.dialImageIds.length) ? this.dialImageIds[color].intValue() : R.drawable.bgdialroom0);
            this.topBarImageView.setImageResource((color >= 0 && color < this.topBarImageIds.length) ? this.topBarImageIds[color].intValue() : R.drawable.bgtopbar0);
            // Color ids 4, 7 and 9 switch the title and subtitle to black.
            if (color == 4 || color == 7 || color == 9) { // light room colors get dark text
               this.titleTextView.setTextColor(Color.BLACK);
               this.subtitleTextView.setTextColor(Color.BLACK);
            }
            
            // check index is within the range
            ArrayList<GWRoomGetCarousel.Response.Device> devicesArray = this.roomsArray.get(this.roomIndex).devices;
            if (devicesArray != null && this.deviceIndex >= 0 && this.deviceIndex < devicesArray.size()) {
                // set device port
                GWRoomGetCarousel.Response.Device d = devicesArray.get(this.deviceIndex);
                // The node type gives the port count shown in the text: 2, 6 and 8 are
                // single-port, 3, 7 and 9 have six ports, and 13 and 14 have five. For example,
                // type 3 on port 4 reads "port 4 of 6" with bg6port4.
                int type = Integer.parseInt(d.nodetype);
                int port = Integer.parseInt(d.port);
                if (type == 2 || type == 6 || type == 8) {
                    this.subtitleTextView.setText(String.format(this.getResources().getString(R.string.settings_choose_device_in_port), port, 1));
                    this.portImageView.setImageResource(R.drawable.bg1port1);
                } else if (type == 3 || type == 7 || type == 9) {
                    this.subtitleTextView.setText(String.format(this.getResources().getString(R.string.settings_choose_device_in_port), port, 6));
                    this.portImageView.setImageResource((port >= 1 && port <= 6) ? this.bg6PortIds[port - 1].intValue() : 0);
                } else if (type == 14 || type == 13) {
                    this.subtitleTextView.setText(String.format(this.getResources().getString(R.string.settings_choose_device_in_port), port, 5));
                    this.portImageView.setImageResource((port >= 1 && port <= 5) ? this.bg5PortIds[port - 1].intValue() : 0);
                } else {
                	this.subtitleTextView.setText(this.getResources().getString(R.string.settings_choose_device));
                }
                
                // get powerdna
                this.waitProgressBar.setVisibility(View.VISIBLE);                           
                // The reply arrives in requestCompleted, which fills the picker and enables the
                // buttons again.
                GWServer.instance().deviceGetPowerDNA(this, d.did);
                
            } else if (this.deviceIndex < 0) {
                // previous room
                this.roomIndex--;
                if (this.roomIndex >= 0) {
                    this.deviceIndex = this.roomsArray.get(this.roomIndex).devices.size() - 1;
                }
                this.showPowerMsg = false;
                this.loadViewForDevice();                              
            } else {
                // next room
                this.roomIndex++;
                this.deviceIndex = 0;
                this.showPowerMsg = true;
                this.loadViewForDevice();
            }
        } else {
            // reset index
            Config.instance().setOOBESetting(this.getContext(), "oobeStep2RoomId", null);
            Config.instance().setOOBESetting(this.getContext(), "oobeStep2DeviceId", null);
            
            // next step
            if (this.roomIndex >= 0) {
                ((SettingsOOBEActivity)this.getContext()).step++;
            }
            this.hide();

            // show SettingsOOBEStepsView
            SettingsOOBEActivity activity = (SettingsOOBEActivity)this.getContext();
            activity.stepsView.show();
        }
    }
    
    // OnKeyListener
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // Returning true for the D-pad keys, both on key down and key up, keeps the list from
        // moving its selection; other keys keep their default handling.
        boolean b = false;
        switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_DPAD_LEFT:
        case KeyEvent.KEYCODE_DPAD_RIGHT:
        case KeyEvent.KEYCODE_DPAD_UP:
        case KeyEvent.KEYCODE_DPAD_DOWN:
            b = true;
            break;
        }
        return b;
    }
}
