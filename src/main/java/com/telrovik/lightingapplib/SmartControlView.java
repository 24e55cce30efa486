/*
 * Shows the gateway's lighting scenes as a list that the user can run, switch on or off, create or
 * edit. refresh() clears the list and fires two asynchronous server requests, one for scenes and
 * one for rooms, and requestCompleted() sorts out the replies by request class, filling scenes and
 * roomDict. Each row carries its position as a view tag. onClick() reads that tag into
 * selectedIndex, and the power dialog's buttons then reuse it, so a row click must come before any
 * power-on or power-off button. Running a scene shows a blocking dialog through progressHandler,
 * which a Timer closes again after 500 ms.
 */
package com.telrovik.lightingapplib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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

import com.telrovik.GOPLib.GWRequest;
import com.telrovik.GOPLib.GWRoomGetCarousel;
import com.telrovik.GOPLib.GWSceneGetList;
import com.telrovik.GOPLib.GWSceneRun;
import com.telrovik.GOPLib.GWServer;
import com.telrovik.constant.DeviceType;
import com.telrovik.smartcontrol.SCCreateSelectNameIconActivity;
import com.telrovik.smartcontrol.SmartControlActivatingDialog;
import com.telrovik.smartcontrol.SmartControlPowerSelectDialog;
import com.telrovik.util.BitmapManager;
import com.telrovik.util.PackageUtils;
import com.telrovik.util.Utils;
import com.telrovik.view.MainTabView;
import com.telrovik.view.UrlImageView;

import java.util.Collections;
import java.util.List;
import java.util.ListIterator;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The view is its own click listener, key listener and server-request callback, so every row,
 * footer and dialog button funnels into onClick() and tells them apart by view id.
 */
public class SmartControlView extends LinearLayout implements 
											MainTabView, 
											View.OnClickListener, 
											GWRequest.GWRequestEvent,
											View.OnKeyListener
{	
	// Views
	private View smartControlView;

	private Button headerTitleButton;
	private ImageView refreshImageView;
	private ProgressBar refreshProgressBar;
	private ListView scenesListView;
	/**
	 * Its visibility is only changed when isWhichVersion() returns 2; other builds keep whatever
	 * the layout sets.
	 */
	private DepotLinkView mDepotLink;
	
	// ListView "New Smart Control" footer
	private View footerView;
	
	// Model
	private View.OnClickListener clickListener;
	/**
	 * Holds the last successful scene list after "once" scenes are removed, and the adapter wraps
	 * this same list. Row positions therefore index it directly, which lets the edit path use
	 * scenes.get() while the run path uses the adapter.
	 */
	private List<GWSceneGetList.Response.Scene> scenes;
	/**
	 * Null until the first successful room reply. The create and edit paths check it before
	 * opening the editor.
	 */
	public GWRoomGetCarousel.Response roomDict;
	
	// Select Scenario Dialog
	private SmartControlPowerSelectDialog powerSelectDialog;
	/**
	 * Written by row and edit clicks. The power-on and power-off buttons read it back to find the
	 * scene the dialog was opened for.
	 */
	private int selectedIndex;	
	
	// Activating Dialog
	private SmartControlActivatingDialog activatingDialog;
	/**
	 * mTitle and mSubTitle must be set before showProgress(), because the handler reads them only
	 * when message 0 is processed.
	 */
	private String mTitle;
	private String mSubTitle;
	/**
	 * Message 0 shows the activating dialog and message 4 hides it. Because the handler is bound
	 * to the looper of the thread that built the view, the Timer thread in showProgress() can post
	 * message 4 without touching views itself.
	 */
	Handler progressHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                activatingDialog.show(mTitle, mSubTitle);
                break;
            case 4:
                activatingDialog.hide();
                break;            
            }
        }
    };
    
    /**
     * Reset to false at the start of every room reply, then set to true if any device reports a
     * known value of 0.
     */
    private boolean unconfiguredLightsExist;

	// MARK: - Methods: Creation
	
	public SmartControlView(Context context) {
		// Delegates so both constructors share initView().
		this(context, null);
	}

	public SmartControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// initView() ends by calling refresh(), so constructing the view already starts both
		// server requests.
		initView();
	}
    
    @Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
	}
	
	// MARK: - Methods: View
	
	private void initView()
	{
		Log.d("GreenWave", "SmartControlView::initView");
		
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// With attachToRoot true the layout's children go into this LinearLayout, and inflate
		// returns the root, so smartControlView refers to this view itself.
		smartControlView = inflater.inflate(R.layout.smartcontrol, this, true);
		
		// Header
		headerTitleButton = (Button)findViewById(R.id.headerTitleButton);

		refreshImageView = (ImageView)findViewById(R.id.refreshImageView);
		refreshProgressBar = (ProgressBar)findViewById(R.id.refreshProgressBar);
		scenesListView = (ListView)findViewById(R.id.scenesListView);
		// See onKey(): D-pad keys pressed on the list are consumed.
		scenesListView.setOnKeyListener(this);
		
		// Demo builds get no "create new smart control" footer, so the footerItemLayout branch of
		// onClick() cannot be reached there.
		if (!GreenWaveApp.instance().isDemoApp()) 
        {
	        // Footer
	        footerView   = inflater.inflate(R.layout.last_cell_item_row, scenesListView, false);
	
	        TextView titleText = (TextView)footerView.findViewById(R.id.titleTextView);
	        titleText.setText(R.string.settings_create_new_smart_control);
	        UrlImageView iconImage = (UrlImageView)footerView.findViewById(R.id.iconImageView);
	        iconImage.setImageResource(R.drawable.addicon);  
	        
	        LinearLayout rowFooter = (LinearLayout)footerView.findViewById(R.id.footerItemLayout);
	        rowFooter.setOnClickListener(this);
	        // The footer is added here, before refresh() sets any adapter.
	        scenesListView.addFooterView(footerView);
        }

		// Dialogs
		activatingDialog = new SmartControlActivatingDialog(getContext());
		// Not cancelable, so the dialog closes only through handler message 4.
		activatingDialog.setCancelable(false);
		powerSelectDialog = new SmartControlPowerSelectDialog(getContext());
	    
	    headerTitleButton.setOnClickListener(this);
	    // The power dialog's on, off and close buttons report back to onClick() as powerOnButton,
	    // powerOffButton and btnpopupclose.
	    powerSelectDialog.setOnClickListener(this);
				
	    // Passed to each ViewAdapter so the rows' edit buttons also reach onClick().
	    clickListener = this;
	    
	    // Bitmap manager default icon
		BitmapManager.INSTANCE.setPlaceholder(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.iconplaceholder));
		
		// Looked up before refresh(), because refresh() calls refreshHeaderView(), which uses
		// mDepotLink.
		mDepotLink = (DepotLinkView)findViewById(R.id.depot);
		
		refresh();
	}

	@Override
	public void onTabChange() {
		
	}

	/**
	 * Never consumes a touch event.
	 */
	public boolean processTouchEvent(MotionEvent event) {
		return false;
	}
	
	public View getSmartControlView() {
		return smartControlView;
	}

	@Override
	public void refresh() {
    	// Empties the list while the new scene request is pending.
    	scenesListView.setAdapter(null);
		
        // The spinner replaces the refresh icon. Only the scene-list branch of requestCompleted()
        // swaps them back, on success and on failure alike.
        refreshImageView.setVisibility(INVISIBLE);
        refreshProgressBar.setVisibility(VISIBLE);
        
        // Both replies come back through requestCompleted(), and the shown code does not rely on
        // which one arrives first.
        GWServer.instance().sceneGetList(this,null,"1","detail,imageurl,bigicon",false);        
        GWServer.instance().roomGetCarousel(this, "name,power,product,class,image,imageurl,control");
	      
        refreshHeaderView();
	}
	
    public void refreshHeaderView() {
        
        // The depot link is toggled only in version 2, and only by whether the other app's package
        // is installed.
        if(GreenWaveApp.instance().isWhichVersion() == 2){
            if(PackageUtils.instance().isAppExist(getContext(), "com.thehomedepot")){
                mDepotLink.setVisibility(View.VISIBLE);
            } else {
                mDepotLink.setVisibility(View.GONE);
            }
        }
	    
        // Applies a 10 dp left margin, converted to pixels, and left plus vertically centered
        // gravity to the refresh group on every call.
        FrameLayout refreshGroup = (FrameLayout)findViewById(R.id.refresh_group);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)refreshGroup.getLayoutParams();
        params.leftMargin = Utils.dpToPx(getResources(), 10);
        params.gravity = Gravity.LEFT | Gravity.CENTER;
        refreshGroup.setLayoutParams(params);
    }

	@Override
	public void refreshCharts() {
		refresh();
	}

	@Override
	public void onClick(View v) {
		Utils.playButtonClick(GreenWaveApp.instance());
		
		int id = v.getId();
		// A tap on the header title reloads both lists and clears the UrlImageView cache.
		if (id == R.id.headerTitleButton) {
				refresh();
				UrlImageView.clearCache();
		}
		else if (id == R.id.rowLinearLayout) {
				// The tag is the position that getView() stored on the row.
				selectedIndex = (Integer)v.getTag();
				GWSceneGetList.Response.Scene scene = (GWSceneGetList.Response.Scene)scenesListView.getAdapter().getItem(selectedIndex);
				
				// Positions 0–2 are treated as Home, Away and Night, and run straight away
				// together with the manualcustom and schedulecustom types. For example, index 1
				// runs at once, while index 4 of some other type goes to the power dialog.
				if (selectedIndex >=0 && selectedIndex<=2 || // Home, Away, Night
					scene.type.compareToIgnoreCase("manualcustom") == 0 ||
					scene.type.compareToIgnoreCase("schedulecustom") == 0) {
					
					mTitle = getResources().getString(R.string.smart_control_running);
					mSubTitle = scene.name;
            		showProgress();

					// The third argument is null here; the power-off path passes "0" instead.
					GWServer.instance().sceneRun(this, scene.sid, null);
				}
				else {
					// An image of exactly "1" opens the dialog with the image, and otherwise a
					// non-null icon is used. If neither holds, the click does nothing.
					if(scene.image!=null && scene.image != "" && scene.image.length() == 1 && Integer.parseInt(scene.image) == 1)
					{
						powerSelectDialog.show(scene.sid, scene.name, scene.desc, scene.image);
					}
					else if(scene.icon != null){
						powerSelectDialog.show(scene.sid, scene.name, scene.desc, scene.icon);
					}
				}
		}
		else if (id == R.id.footerItemLayout) {
				// Add (+) button clicked
				if (roomDict == null || roomDict.rooms == null || roomDict.rooms.size()==0) {
					// Without any room the user gets an error alert instead of the creation
					// screen.
					popSmartControlErrorAndSwitchToSettingsTab();
					return;
				}
				
				// Request code 8; the hosting Activity receives the result.
				Intent tempIntent = new Intent(getContext(), SCCreateSelectNameIconActivity.class);
				((Activity)getContext()).startActivityForResult(tempIntent, 8);
		}
		else if (id == R.id.powerOnButton) {
				powerSelectDialog.hide();
				
				// Reuses the selectedIndex stored by the row click that opened the dialog.
				GWSceneGetList.Response.Scene scene = (GWSceneGetList.Response.Scene)scenesListView.getAdapter().getItem(selectedIndex);
				
				mTitle = getResources().getString(R.string.smart_control_powering_on);
				mSubTitle = scene.name;
        		showProgress();
				
				GWServer.instance().sceneRun(this, scene.sid, null);
		}
		else if (id == R.id.powerOffButton) {
				powerSelectDialog.hide();
				
				GWSceneGetList.Response.Scene scene = (GWSceneGetList.Response.Scene)scenesListView.getAdapter().getItem(selectedIndex);
				
				mTitle = getResources().getString(R.string.smart_control_powering_off);
				mSubTitle = scene.name;
        		showProgress();
				
				// "0" is what tells the server to switch the scene's devices off; power-on passes
				// null.
				GWServer.instance().sceneRun(this, scene.sid, "0");
		}
		else if (id == R.id.btnpopupclose) {
				powerSelectDialog.hide();
		}
		else if (id == R.id.rowLinearLayoutEdit || id == R.id.editBtn)
		{
				if (roomDict == null || roomDict.rooms.size()==0) {
					popSmartControlErrorAndSwitchToSettingsTab();
					return;
				}	
				
				if (roomDict.rooms == null || roomDict.rooms.size()==0) {
					popSmartControlErrorAndSwitchToSettingsTab();
					return;
				}
				
				// The same position tag is set on both the edit row and the edit button in
				// getView().
				selectedIndex = (Integer)v.getTag();
				Intent tempIntent = new Intent(getContext(), SCCreateSelectNameIconActivity.class);
				GWSceneGetList.Response.Scene scene = scenes.get(selectedIndex);
				
				scene.starttime = sceneTimeDataConvertToLocalTime(scene.starttime);
				scene.stoptime  = sceneTimeDataConvertToLocalTime(scene.stoptime);
			
				// The editor gets the whole scene as flat intent extras, plus mode "edit" and the
				// flags below.
				tempIntent.putExtra("editSmartControlFlag","true");
				
				tempIntent.putExtra("sid", scene.sid);
				tempIntent.putExtra("name", scene.name);
				tempIntent.putExtra("active", scene.active);
				tempIntent.putExtra("desc", scene.desc);
				tempIntent.putExtra("type", scene.type);
				tempIntent.putExtra("icon", scene.icon);
				tempIntent.putExtra("starttime", scene.starttime);
				tempIntent.putExtra("stoptime", scene.stoptime);
				tempIntent.putExtra("image", scene.image);
				tempIntent.putExtra("deviceCount", String.valueOf(scene.devices.size()));
				tempIntent.putExtra("every",scene.every);
				tempIntent.putExtra("masterid",scene.masterid);
				tempIntent.putExtra("mode", "edit");
				
				// Positions 0–2 are flagged as default scenes, just as in the run branch.
				if(selectedIndex==0 || selectedIndex==1 || selectedIndex==2)//home-away-night
				{
					tempIntent.putExtra("isDefaultManualType","true");
				}
				else
				{
					tempIntent.putExtra("isDefaultManualType","false");
				}
				
				// 0: start and stop time, 2: stop time only, 1: otherwise
				if(scene.starttime != null && scene.starttime.length() > 0 && scene.stoptime != null && scene.stoptime.length() > 0)
					tempIntent.putExtra("scheduletype","0");
				else if(scene.stoptime != null && scene.stoptime.length() != 0)
					tempIntent.putExtra("scheduletype","2");
				else
					tempIntent.putExtra("scheduletype","1");
				
				// Each device is flattened into indexed keys: device 0 of type "R" with a power
				// command yields device_0_did, device_0_type, device_0_value,
				// device_0_cmdtype_power and device_0_cmdvalue_power. Other types get only
				// device_i_did.
				for(int i = 0; i < scene.devices.size() ; ++i)
				{
					tempIntent.putExtra("device_" + i + "_did", scene.devices.get(i).id);
						
					if(scene.devices.get(i).type.compareTo("R")==0 || 
						scene.devices.get(i).type.compareTo("C")==0 )//If scene is room
					{
						tempIntent.putExtra("device_" + i + "_type", scene.devices.get(i).type);
						tempIntent.putExtra("device_" + i + "_value", scene.devices.get(i).value);
						if(scene.devices.get(i).cmds != null)
						{
							for(int cmd_ctr = 0;cmd_ctr < scene.devices.get(i).cmds.size();++ cmd_ctr)
							{
								// Every non-power command uses the single _level key pair, so when
								// there are several, the last one written wins; the same applies
								// to repeated power commands.
								if(scene.devices.get(i).cmds.get(cmd_ctr).type.equalsIgnoreCase("power"))
								{
									tempIntent.putExtra("device_" + i + "_cmdtype_power", scene.devices.get(i).cmds.get(cmd_ctr).type);
									tempIntent.putExtra("device_" + i + "_cmdvalue_power", scene.devices.get(i).cmds.get(cmd_ctr).value);
								}
								else
								{
									tempIntent.putExtra("device_" + i + "_cmdtype_level", scene.devices.get(i).cmds.get(cmd_ctr).type);
									tempIntent.putExtra("device_" + i + "_cmdvalue_level", scene.devices.get(i).cmds.get(cmd_ctr).value);
								}
							}
						}
					}
					else if(scene.devices.get(i).type.compareTo("D") == 0)//If scene is device
					{
						// Devices of type "D" are encoded exactly like the "R" and "C" room
						// entries above.
						tempIntent.putExtra("device_" + i + "_type", scene.devices.get(i).type);
						tempIntent.putExtra("device_" + i + "_value", scene.devices.get(i).value);
						if(scene.devices.get(i).cmds != null)
						{
							for(int cmd_ctr = 0;cmd_ctr < scene.devices.get(i).cmds.size();++ cmd_ctr)
							{
								if(scene.devices.get(i).cmds.get(cmd_ctr).type.equalsIgnoreCase("power"))
								{
									tempIntent.putExtra("device_" + i + "_cmdtype_power", scene.devices.get(i).cmds.get(cmd_ctr).type);
									tempIntent.putExtra("device_" + i + "_cmdvalue_power", scene.devices.get(i).cmds.get(cmd_ctr).value);
								}
								else
								{
									tempIntent.putExtra("device_" + i + "_cmdtype_level", scene.devices.get(i).cmds.get(cmd_ctr).type);
									tempIntent.putExtra("device_" + i + "_cmdvalue_level", scene.devices.get(i).cmds.get(cmd_ctr).value);
								}
							}
						}
					}
				}
				((Activity)getContext()).startActivityForResult(tempIntent, 8);
		}
	}

	private String sceneTimeDataConvertToLocalTime(String utcTimeString)
	{
		return utcTimeString;
	}
	
	private String getTimeValueAccordingToDeviceTimeZone(String time) {
		return time;
	}
	
	// MARK: - Methods: GWRequestEvent [GW Server Callback]
	
	@Override
	public void requestCompleted(GWRequest request) {

		// Only this branch restores the refresh icon, whatever the result code.
		if (request instanceof GWSceneGetList) {
			if (request.resultCode == 200) {
				GWSceneGetList.Response resp = (GWSceneGetList.Response)request.response;
				
				//Sort scene now
				Collections.sort(resp.scenes, new GWSceneGetList.SceneComparator());
				
				// Remove "once" scenes from list
				ListIterator<GWSceneGetList.Response.Scene> iter = resp.scenes.listIterator(resp.scenes.size());
				// Walking backwards from the end lets iter.remove() delete entries without
				// shifting the ones still to be visited. The sort runs first, so positions 0–2
				// refer to the sorted order once "once" scenes are removed.
				while (iter.hasPrevious()) {
					GWSceneGetList.Response.Scene scene = iter.previous();
					
					if (scene.type.compareToIgnoreCase("once") == 0){
						iter.remove();
					}
				}
				
				// The adapter is built on this same list, which keeps scenes and the adapter's
				// positions aligned.
				scenes = resp.scenes;
				
				ViewAdapter va = new ViewAdapter(getContext(), R.layout.smartcontrolscenelistrow, scenes, clickListener);
				
				// Stores the count left after filtering as a string; commit() writes it
				// synchronously.
				PreferenceManager.getDefaultSharedPreferences(getContext()).edit()
				.putString("SCENE_SIZE", String.valueOf(scenes.size()))
				.commit();
				
				scenesListView.setAdapter(va);
			}
			else {
				String alertTitle = getResources().getString(R.string.alert_error_scene_title);
				String message = getResources().getString(R.string.alert_error_scenegetlist_message);
				
				// Errors go to the app-wide handler together with a scene-specific title and
				// message.
				GreenWaveApp.instance().gwServerRequestHasEncounteredError(request.resultCode, alertTitle, message, getContext());						
			}
			
            refreshImageView.setVisibility(VISIBLE);
            refreshProgressBar.setVisibility(INVISIBLE);
		}
		 else if (request instanceof GWSceneRun) {
			 // Failures raise an alert, but the my-lights refresh below runs either way.
			 if (request.resultCode != 200) {
					String alertTitle = getResources().getString(R.string.alert_error_scene_title);
					String message = getResources().getString(R.string.alert_error_scenerun_message);
					
					GreenWaveApp.instance().gwServerRequestHasEncounteredError(request.resultCode, alertTitle, message, getContext());						
			 }

        	// Runs only when the gateway is not locally connected, and expects the context to be a
        	// GreenWaveActivity.
        	if (!GreenWaveApp.instance().isGatewayLocallyConnected()) {
				// Update my lights
				((GreenWaveActivity)getContext()).refreshMyLights();
        	}
		 }
		 else if (request instanceof GWRoomGetCarousel) {
			
			// Cleared before the result code is checked, so a failed reply leaves it false.
			unconfiguredLightsExist = false;
			
			if (request.resultCode != 200) {
				String alertTitle = getResources().getString(R.string.alert_error_room_title);
				String message = getResources().getString(R.string.alert_error_roomgetcarousel_message);
				
				GreenWaveApp.instance().gwServerRequestHasEncounteredError(request.resultCode, alertTitle, message, getContext());						
			}
			else {
				GWRoomGetCarousel.Response resp = (GWRoomGetCarousel.Response)request.response;
				
				// roomDict refers to the same object that is then sorted and filtered, so the
				// pruning below also applies to it.
				roomDict = resp;
				// Sort using the Comparator
				Collections.sort(resp.rooms, new GWRoomGetCarousel.RoomComparator());	
				
				// Remove motion sensors and devices with a negative known category.
				ListIterator<GWRoomGetCarousel.Response.Room> iterRoom = resp.rooms.listIterator(resp.rooms.size());
				while (iterRoom.hasPrevious()) 
				{
					GWRoomGetCarousel.Response.Room room = iterRoom.previous();
					
					// Devices are removed backwards, in the same way as scenes.
					ListIterator<GWRoomGetCarousel.Response.Device> iter = room.devices.listIterator(room.devices.size());
					while (iter.hasPrevious()) {
						GWRoomGetCarousel.Response.Device device = iter.previous();
						
						// Motion sensors are dropped whatever their known value is.
						if (DeviceType.isMotionSensorDevice(device.prodtypeid)) {
							iter.remove();
						}
						else {
							// For known values, "0" marks the light as unconfigured but keeps it,
							// "-2" removes it and "5" keeps it. A null or empty value keeps the
							// device and sets no flag.
							String intString = device.known;
							if ( intString != null && intString.equals("") == false )
							{
								int intKnownValue = Integer.parseInt(device.known);
								if ( 0 == intKnownValue )
								{
									// A known value of 0 marks an unconfigured light
									unconfiguredLightsExist = true;
								}
								
								if ( 0 > intKnownValue )
								{
									// remove it from the list, if the category is negative
									iter.remove();
								}
							}
						}
					}
				}
			}
		 }
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
    	// Returns true for the five D-pad keys, so the list does not handle them itself; every
    	// other key is passed on.
    	boolean rv = false;
    	
    	switch (keyCode) {
    		case KeyEvent.KEYCODE_DPAD_CENTER:
    		case KeyEvent.KEYCODE_DPAD_DOWN:
    		case KeyEvent.KEYCODE_DPAD_LEFT:
    		case KeyEvent.KEYCODE_DPAD_RIGHT:
    		case KeyEvent.KEYCODE_DPAD_UP:
    			rv = true;
    			break;
    	}
    	
    	return rv;
	}
	
	// MARK: - Methods: Private
	
	private static class ViewHolder {
		public LinearLayout rowLL;	
		public LinearLayout rowLLEdit; 
		public UrlImageView iconImage;
		public ImageView iconPause;
		public TextView titleText;
		public TextView subtitleTextView;
	}
	
	/**
	 * Binds each scene to a row whose clicks are sent to the outer view.
	 */
	public class ViewAdapter extends ArrayAdapter<GWSceneGetList.Response.Scene> {
		 
	    private int resource;
	    private final LayoutInflater inflater;
	    private View.OnClickListener listener;
	    
	    public ViewAdapter(Context context, int resource, List<GWSceneGetList.Response.Scene> items, OnClickListener clistener) {
	        super(context, resource, items);
	 
	        this.resource = resource;
	        listener = clistener;
	        inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	 
	        //Bitmap Manager: default icon
	   		BitmapManager.INSTANCE.setPlaceholder(BitmapFactory.decodeResource(context.getResources(), R.drawable.iconplaceholder));
	    }
	 
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	    	ViewHolder holder;
	    	
            // Inflating with attachToRoot true into a fresh LinearLayout returns that wrapper, so
            // rowView is the wrapper and it holds the tag.
            if (convertView == null) {
            	LinearLayout rowView;
 
                LinearLayout parent2 = new LinearLayout(getContext());
                rowView = (LinearLayout)inflater.inflate(resource, parent2, true);
 
                // Cache views
                holder = new ViewHolder();
				
                holder.rowLL = (LinearLayout)rowView.findViewById(R.id.rowLinearLayout);
                holder.rowLLEdit = (LinearLayout)rowView.findViewById(R.id.rowLinearLayoutEdit);
	        	holder.iconImage  = (UrlImageView)rowView.findViewById(R.id.iconImageView);
	        	holder.iconPause = (ImageView)rowView.findViewById(R.id.iconPause);
	        	holder.titleText = (TextView)rowView.findViewById(R.id.titleTextView);
	        	holder.subtitleTextView = (TextView)rowView.findViewById(R.id.subtitleTextView);

                // Associate the holder with the rowView for later lookup
                rowView.setTag(holder);
                convertView = rowView;
            } 
            else {
            	holder = (ViewHolder)convertView.getTag();
            }
            
            // The edit button is not cached in the holder; it is looked up again on every bind,
            // and its listener and position tag are reset each time.
            Button editButton = (Button)convertView.findViewById(R.id.editBtn);
            editButton.setOnClickListener(listener);
            editButton.setTag(Integer.valueOf(position));
		  	
			// Get the corresponding data item for this position		
			GWSceneGetList.Response.Scene item = getItem(position);
			// Localized display names for the default scenes
			if(GreenWaveApp.instance().isWhichVersion() == 5){
				if(position == 0 && item.name.equalsIgnoreCase("home"))
					item.name = getResources().getString(R.string.smart_control_home);
				else if(position == 1 && item.name.equalsIgnoreCase("away"))
					item.name = getResources().getString(R.string.smart_control_away);
				else if(position == 2 && item.name.equalsIgnoreCase("night"))
					item.name = getResources().getString(R.string.smart_control_night);
			} 
			holder.titleText.setText(item.name);
			holder.subtitleTextView.setVisibility(View.GONE);

			// Tags are rewritten on every bind because a recycled row can move to another
			// position.
			holder.rowLL.setTag(Integer.valueOf(position));
			holder.rowLL.setOnClickListener(SmartControlView.this);
			
			holder.rowLLEdit.setTag(Integer.valueOf(position));
			holder.rowLLEdit.setOnClickListener(SmartControlView.this);
			
			// Demo builds hide the edit row, but the edit button is made visible further down.
			if(GreenWaveApp.instance().isDemoApp())
			{
				holder.rowLLEdit.setVisibility(View.GONE);
			}
			
			////////////////////////////////////////////
			// Icon Handling
			////////////////////////////////////////////
		  	Boolean valid_image = (item.icon != null) && (item.icon.equals("") == false);
		  	int drawableId = 0;
		  	
		  	if(valid_image)
		  	{
		  		// Get the filename wo ext
		  		int startIndex = item.icon.lastIndexOf("/");
		  		int endIndex = item.icon.lastIndexOf(".");
		  		if (endIndex <= startIndex) endIndex = item.icon.length();
		  		String fileName = item.icon.substring(startIndex+1, endIndex);
		  		drawableId= Utils.getDrawableResourceId(getContext(), fileName);
		  	}
		  	
	    	// Icons with no bundled drawable are loaded from the server at serverUrl + "gwr/" +
	    	// icon and scaled to 32×32.
	    	if (!valid_image || drawableId == 0)
	    	{
	    		// The scene is not part of the standard set (or it has no icon)
				String imageUrl = String.format("%sgwr/%s", GWServer.instance().serverUrl, item.icon);
				BitmapManager.INSTANCE.loadBitmap(imageUrl, holder.iconImage, 32, 32);
	    	}
	    	else
	    	{
	    		// Determine active state
				Boolean active = false;
				
				// active "1" hides the pause badge, while "0", empty or null shows it.
				if (item.active != null )
				{
					if ( item.active.length() > 0 )
					{
						active = Integer.valueOf(item.active).intValue()!=0;
					}
				}
				
				// The scene is part of the standard set
				holder.iconImage.setImageResource(drawableId);
				holder.iconPause.setVisibility( active ? View.INVISIBLE : View.VISIBLE );	
			}
	    	
			if ( item.icon != null )
			{
				if ( 0 == item.icon.compareTo("addicon")) 
				{
				
					}
			}
			
			// Edit button is always shown
			editButton.setVisibility( View.VISIBLE );
        	
	    	return convertView;
	    }
	}
	
	// Popup Error : You first need to create a Room and add all devices to it.
	public void popSmartControlErrorAndSwitchToSettingsTab() 
	{
		// Passes result code 0 to the shared error handler together with the no-room message.
		String alertTitle = getResources().getString(R.string.smart_control_add_error_title);
		String message = getResources().getString(R.string.smart_control_add_error_message);
		
		GreenWaveApp.instance().gwServerRequestHasEncounteredError(0, alertTitle, message, getContext());
	}
	
	/**
	 * Shows the dialog at once through message 0, and 500 ms later a new Timer posts message 4, so
	 * the dialog closes on that fixed delay whatever the sceneRun reply does.
	 */
	public void showProgress() {
	    progressHandler.sendEmptyMessage(0);
	    long delayInMillis = 500;
	    Timer timer = new Timer();
	    timer.schedule(new TimerTask() {
	        @Override
	        public void run() {
	            progressHandler.sendEmptyMessage(4);
	        }
	    }, delayInMillis);
	}

	@Override
	public void refreshHeader() {
		// Delegates to refreshHeaderView(), so only the depot link and the refresh-group layout
		// are refreshed.
		refreshHeaderView();
	}
}
