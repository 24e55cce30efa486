/*
 * Edits one fixture, a virtual device that groups member devices. It shows name and icon, room and
 * remote-control group rows above a list of members, and writes changes back through GWServer
 * requests. refresh asks the server for the member list; every reply arrives in requestCompleted,
 * which dispatches on the request type, rebuilds deviceList and shows it through ViewAdapter2.
 * Saving takes one of three paths: an existing fixture with changed members sends delete, add and
 * set-info requests gathered into one gwrBatch; a fixture with an empty did is created as a new
 * virtual device; otherwise only its info is set. A successful create or info update with a
 * pending delegate.newRoomName chains a room lookup and rename before goBack, and the delegate
 * must be set before refresh or any click because selectedFixture, newRoomName and
 * lightsAndFixturesView are read from it throughout.
 */
package com.telrovik.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telrovik.GOPLib.GWDeviceDelete;
import com.telrovik.GOPLib.GWDeviceGetInfo;
import com.telrovik.GOPLib.GWDeviceSendCommand;
import com.telrovik.GOPLib.GWDeviceSetInfo;
import com.telrovik.GOPLib.GWDeviceVirtualCreate;
import com.telrovik.GOPLib.GWDeviceVirtualDeviceAdd;
import com.telrovik.GOPLib.GWDeviceVirtualDeviceDelete;
import com.telrovik.GOPLib.GWDeviceVirtualGetList;
import com.telrovik.GOPLib.GWRBatch;
import com.telrovik.GOPLib.GWRequest;
import com.telrovik.GOPLib.GWRoomGetList;
import com.telrovik.GOPLib.GWRoomSetInfo;
import com.telrovik.GOPLib.GWServer;
import com.telrovik.LightsAndFixturesActivity;
import com.telrovik.R;
import com.telrovik.bean.Device;
import com.telrovik.util.BitmapManager;
import com.telrovik.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class FixtureEditView  extends LinearLayout implements MainTabView, View.OnClickListener, GWRequest.GWRequestEvent, View.OnKeyListener{
	/**
	 * Activity that holds the fixture being edited and the sibling views; assigned by setDelegate
	 * and read throughout, so it must be set before the view is used.
	 */
	private LightsAndFixturesActivity delegate;
	private ArrayList<configObj> configList;
	private Button backBtn,saveBtn, deleteBtn;
	private View infoRow, chooseRoomRow, remoteControlRow;
	/**
	 * Set when members are removed or the add-lights view is opened; it selects the batch save
	 * path and is cleared when a create, set-info, add or delete reply succeeds.
	 */
	private boolean deviceChanged = false;
	private boolean nameChanged = false;
	private boolean roomChanged = false;
	/**
	 * roomChanged and iconChanged are set as soon as their chooser views are opened, whether or
	 * not a value is then picked; setButtons reads them together with deviceChanged and
	 * nameChanged to enable saving.
	 */
	private boolean iconChanged = false;
	/**
	 * Holds the request dictionaries of batch-flagged replies until noOfCmdsBatch of them have
	 * arrived; emptied in batchComplete.
	 */
	private ArrayList<HashMap<String, Object>> gcmdDictionaries;
	
	 /**
	  * Room icons indexed by fixture color; ViewAdapter uses Integer.parseInt(color) as the index,
	  * so the color must be "0" to "9".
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
             R.drawable.roomicon9
	 };
	
	private View footerView;
	public ArrayList<Device> deviceList;
	/**
	 * Devices removed by tapping their rows, appended in onClick and reset to empty on each
	 * member-list load. The save path works out removals from originalDeviceList, not from this
	 * list.
	 */
	public ArrayList<Device> deviceRemovedList;
	public ArrayList<Device> deviceAddedList;
	/**
	 * Snapshot of the members from the first successful list load while it is null; it holds the
	 * same Device objects as deviceList at that moment, and save diffs deviceList against it to
	 * find added and removed members.
	 */
	public ArrayList<Device> originalDeviceList;
	
	private ListView deviceListView;
	/**
	 * Raw tag of the last tapped row; device rows carry their position plus 10.
	 */
	private int selectedIndex;
	/**
	 * Number of batch-flagged replies still expected before the batch is sent; set during save and
	 * reset when the batch goes out.
	 */
	private int noOfCmdsBatch;
	
	
	/**
	 * Both constructors run initView, so the layout is inflated whether the view comes from XML or
	 * from code.
	 */
	public FixtureEditView(Context context, AttributeSet attrs) {
	super(context, attrs);
		initView();
		
	}	
	
	public FixtureEditView(Context context) {
	super(context);
		initView();
	}
	
	public void setDelegate(LightsAndFixturesActivity del) {
		delegate = del;
	}
	
	public void hide() {
		setVisibility(View.INVISIBLE);
	}
	
	public void show() {
		setVisibility(View.VISIBLE);
	}
	
	/**
	 * Inflates the fixtureedit layout into this view, wires the buttons, the three setting rows
	 * and key handling, and appends an add-bulb footer row to the member list. The delete button
	 * starts hidden until setButtons sees a non-empty did.
	 */
	private void initView() {
		
		deviceList = new ArrayList<Device>();
		deviceRemovedList = new ArrayList<Device>();
		deviceAddedList = null;
		
        Log.d("GreenWave","FixtureEditView::initView"); 
		LayoutInflater inflater = LayoutInflater.from(getContext());
	    inflater.inflate(R.layout.fixtureedit, this, true);
		backBtn = (Button)findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);
		saveBtn = (Button)findViewById(R.id.saveBtn);
		saveBtn.setOnClickListener(this);
		saveBtn.setEnabled(true);
		deleteBtn = (Button)findViewById(R.id.deleteBtn);
		deleteBtn.setOnClickListener(this);
		deleteBtn_setEnabledAndVisible(false);
		infoRow = findViewById(R.id.infoRow);
		chooseRoomRow = findViewById(R.id.chooseRoomRow);
		remoteControlRow = findViewById(R.id.remoteControlRow);
		 
		// Both this view and the list get the key listener, so D-pad keys are consumed by onKey at
		// either level.
		setOnKeyListener(this);
		deviceListView = (ListView)findViewById(R.id.deviceList);
		deviceListView.setOnKeyListener(this);
		gcmdDictionaries = new ArrayList<HashMap<String, Object>>();

		
		// Different Layout for footer
		
		footerView = inflater.inflate(R.layout.last_cell_item_row, deviceListView, false);
        TextView titleText = (TextView)footerView.findViewById(R.id.titleTextView);
        titleText.setText(R.string.settings_select_additional_bulb);
        UrlImageView iconImage = (UrlImageView)footerView.findViewById(R.id.iconImageView);
        iconImage.setImageResource(R.drawable.addicon);
        LinearLayout rowFooter = (LinearLayout) footerView.findViewById(R.id.footerItemLayout);
        rowFooter.setOnClickListener(this);
        deviceListView.addFooterView(footerView);
	}

	@Override
	public void refresh() {
		deviceListView.setAdapter(null);
		setConfigInfo();
		GWServer.instance().deviceVirtualGetList(this, delegate.selectedFixture.did, "name,image,imgs,imageurl,realtype");
	}

	@Override
	public void refreshHeader() {
	}

	@Override
	public void refreshCharts() {
		deviceListView.setAdapter(null);
		setConfigInfo();
		setButtons();
		if (deviceList == null) {
			deviceList = new ArrayList<Device>();
		}
		setButtons();
		ViewAdapter2 arAdapter = new ViewAdapter2( getContext(), R.layout.fixture_edit_light_row, R.layout.fixtureeditrow3, deviceList, 2, this);
		deviceListView.setAdapter(arAdapter);
	}

	/**
	 * Delete is shown only for a fixture that already has a did. Save is disabled when the list is
	 * empty; with members present it is enabled once any change flag is set, and otherwise left as
	 * it was, which right after initView is enabled.
	 */
	private void setButtons()
	{
		if (delegate.selectedFixture.did.length() > 0) {
			deleteBtn_setEnabledAndVisible(true);
		}
		else {
			deleteBtn_setEnabledAndVisible(false);
		}
		if (deviceList != null && deviceList.size() >= 1) {
			if (deviceChanged || nameChanged || roomChanged || iconChanged ) {
				saveBtn.setEnabled(true);
			}
		}
		else {
			saveBtn.setEnabled(false);
		}
	}
	/**
	 * Fills the three fixed rows from delegate.selectedFixture and makes them clickable; the
	 * rounded top, middle and rounded bottom shapes make them read as one grouped block.
	 */
	private void setConfigInfo()
	{
		infoRow.findViewById(R.id.rowLinearLayout).setBackgroundResource(R.drawable.roundedtopcellshape);
		if (delegate.selectedFixture.name != null && !delegate.selectedFixture.name.equals("")) {
			((TextView)infoRow.findViewById(R.id.titleTextView)).setText(delegate.selectedFixture.name);
		}
		else {
			((TextView)infoRow.findViewById(R.id.titleTextView)).setText(R.string.settings_choose_name);
		}
		((TextView)infoRow.findViewById(R.id.foundNewBulbTextView)).setText(R.string.settings_edit_name);
		
		
		
		UrlImageView iconImageView = (UrlImageView)infoRow.findViewById(R.id.iconImageView);
		
		// Icon Image View
		if (delegate.selectedFixture.newImageFlag != null && delegate.selectedFixture.newImageFlag.length() > 0 && delegate.selectedFixture.newImageFlag.equalsIgnoreCase("true") && delegate.selectedFixture.newImage != null && delegate.selectedFixture.newImage.length() > 0) { 
			Bitmap bm = Utils.convertStringToBitmap(delegate.selectedFixture.newImage);
			
			iconImageView.setImageBitmap(bm);
		}
		else
		if (delegate.selectedFixture.image != null && delegate.selectedFixture.image != "" && delegate.selectedFixture.image.length() == 1 && Integer.parseInt(delegate.selectedFixture.image) == 1) {
			
			String imageUrl = UrlImageView.downloadImageUrl(GWServer.instance().serverUrl, GWServer.instance().token, delegate.selectedFixture.did);
       	 	iconImageView.setImageUrl(imageUrl);
			
		}
		else {
			// The format puts no slash between its parts, so a serverUrl ending in "/" and imgs
			// "x.png" give serverUrl followed by "gwr/x.png".
			String imgPath = String.format("%sgwr/%s", GWServer.instance().serverUrl, delegate.selectedFixture.imgs);
			iconImageView.setImageUrl(imgPath);
       	 	
		}
		
		
		
		iconImageView.setOnClickListener(this);
		// End Icon Image View
		
		chooseRoomRow.findViewById(R.id.rowLinearLayout).setBackgroundResource(R.drawable.middlecellshape);
		((TextView)chooseRoomRow.findViewById(R.id.titleTextView)).setText(R.string.settings_light_choose_room);
		((TextView)chooseRoomRow.findViewById(R.id.subtitleTextView)).setText(R.string.settings_light_choose_room_fixture_subtitle);
			
		// Looks up a drawable named "roomicon" plus the fixture color, e.g. color "3" gives
		// roomicon3; an id of 0 means no such drawable, and the row keeps its layout icon.
		int roomIconId = Utils.getDrawableResourceId(getContext(), "roomicon"+delegate.selectedFixture.color);
		
		if (roomIconId > 0) {
			((UrlImageView)chooseRoomRow.findViewById(R.id.iconImageView)).setImageResource(roomIconId);
		}
		
        chooseRoomRow.setOnClickListener(this);
		
        
		remoteControlRow.findViewById(R.id.rowLinearLayout).setBackgroundResource(R.drawable.roundedbottomcellshape);
		((TextView)remoteControlRow.findViewById(R.id.titleTextView)).setText(R.string.settings_light_choose_lighting_group);
		((TextView)remoteControlRow.findViewById(R.id.subtitleTextView)).setText(R.string.settings_light_choose_lighting_group_subtitle);
		
		if (delegate.selectedFixture.rcgroup != null && !delegate.selectedFixture.rcgroup.equals("")) {
			((UrlImageView)remoteControlRow.findViewById(R.id.iconImageView)).setImageResource(R.drawable.ic_remote_icon);
		}
		else {
			((UrlImageView)remoteControlRow.findViewById(R.id.iconImageView)).setImageResource(R.drawable.ic_remote_icon);
			
		}
		remoteControlRow.setOnClickListener(this);
		
	}

	public boolean processTouchEvent(MotionEvent event) {
		return false;
	}

	@Override
	public void onClick(View v) {
		Utils.playButtonClick(getContext());
		if (v.getId() == R.id.backBtn ) {
			// Back shows and refreshes the list view without clearing delegate.selectedFixture,
			// unlike goBack.
			delegate.showViewOnly(delegate.lightsAndFixturesView);
			delegate.lightsAndFixturesView.refresh();

		}
		else if (v.getId() == R.id.deleteBtn ) {
			AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
			alertDialog.setTitle(getResources().getString(R.string.settings_delete_fixture));
			alertDialog.setMessage(getResources().getString(R.string.settings_delete_fixture_message));
			// "Yes" is placed on the negative button slot, "No" on the positive one
			alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.alert_yes), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Yes first turns off the identify blink on the fixture and clears the shared
					// blinking did, then issues deviceDelete 2000 ms later, so the identify
					// command goes out before the delete; the GWDeviceDelete reply returns to the
					// list through goBack.
					stopBlinking(delegate.selectedFixture.did, true);
					Handler mHandler = new Handler();
					// Delete the fixture after a short delay
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							deleteDevice();
						}
					}, 2000L);
				}
			});
			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.alert_no), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			alertDialog.show();
		}
		else if (v.getId() == R.id.saveBtn ) {
			delegate.showWaitDialog();

			
				
				// Batch path: taken only for an existing fixture whose members changed.
				if (deviceChanged && !delegate.selectedFixture.did.equalsIgnoreCase("") )
				{
				
					//do a batch thing
	
					noOfCmdsBatch = 0;
					ArrayList<String> addedDids = new ArrayList<String>();
					ArrayList<String> removedDids = new ArrayList<String>();

					
					// Added members are those in deviceList but not in the snapshot, removed ones
					// the reverse; contains relies on Device equality, and devices with an empty
					// did are left out of both lists. Example: snapshot {A,B} and list {B,C} give
					// added [C] and removed [A].
					for (Device aDevice : deviceList) {
						if (!originalDeviceList.contains(aDevice) ) {
							if (aDevice.did.length() > 0)
								addedDids.add(aDevice.did);
						}
					}
					for (Device aDevice : originalDeviceList) {
						if (!deviceList.contains(aDevice)) {
							if (aDevice.did.length() > 0) {
								// Each removed member's blink is turned off; false keeps the
								// shared blinkingLightDid, and this command is not counted in
								// noOfCmdsBatch.
								stopBlinking (aDevice.did, false);
								
								
								removedDids.add(aDevice.did);
							}
						}
					}
					
		
					// The count must equal the number of batch-flagged requests sent below: one
					// per non-empty did list plus the set-info request, which is always sent.
					// Example: removed [A] and added [C] give 3; added only gives 2.
					if (removedDids != null && removedDids.size() >  0 )
					noOfCmdsBatch++;
					if (addedDids != null && addedDids.size() > 0)
					noOfCmdsBatch++;
				
					noOfCmdsBatch++;
					
					// These requests and the deviceSetInfo below pass a trailing true, and their
					// replies are expected back through preprocessForBatchComplete, which sends
					// the gathered dictionaries as one gwrBatch once all have arrived.
					if (removedDids != null && removedDids.size() > 0)
						GWServer.instance().deviceVirtualDeviceDelete(this, delegate.selectedFixture.did, removedDids, true);
					if (addedDids != null && addedDids.size() > 0)
					GWServer.instance().deviceVirtualDeviceAdd(this, delegate.selectedFixture.did, addedDids, true);


					// An empty imageString is sent when no new image was chosen.
					String imageString="";
					if (delegate.selectedFixture.newImageFlag != null && delegate.selectedFixture.newImageFlag.length() > 0 && delegate.selectedFixture.newImageFlag.equalsIgnoreCase("true") && delegate.selectedFixture.newImage != null && delegate.selectedFixture.newImage.length() > 0) {
				    	imageString = Utils.base64EncodeImageString(delegate.selectedFixture.newImage);
					}
					GWServer.instance().deviceSetInfo(this, delegate.selectedFixture.did, delegate.selectedFixture.name, delegate.selectedFixture.productid, delegate.selectedFixture.color, imageString, null, null,null, null, null, delegate.selectedFixture.rcgroup, true);
	
				}
				else {
					// New fixture: there is no did yet, so every listed member's did is sent,
					// including empty ones, and the server creates the virtual device.
					if (delegate.selectedFixture.did.equalsIgnoreCase(""))
					{
						ArrayList<String> addedDids = new ArrayList<String>();
	
						for (Device aDevice : deviceList) {
								addedDids.add(aDevice.did);
						}
						String imageString;
					    if (delegate.selectedFixture.newImageFlag != null && delegate.selectedFixture.newImageFlag.length() > 0 && delegate.selectedFixture.newImageFlag.equalsIgnoreCase("true") && delegate.selectedFixture.newImage != null && delegate.selectedFixture.newImage.length() > 0) {
					    	imageString = Utils.base64EncodeImageString(delegate.selectedFixture.newImage);
					    }
					    else  {
					    	// Without a chosen image, the multiple_bulb drawable is turned into a
					    	// string, decoded, scaled with getScaleBitmap, re-encoded and base64
					    	// encoded, so the created fixture gets a default icon.
					    	String encodedImage=Utils.convertImgToString(getResources(), R.drawable.multiple_bulb);
					    	Bitmap smallBitmap =Utils.getScaleBitmap( Utils.convertStringToBitmap(encodedImage));
					    	imageString = Utils.base64EncodeImageString(Utils.convertImgToString(getResources(), smallBitmap));
					    	
					    }

						// The reply is handled in the GWDeviceVirtualCreate branch, where a
						// pending room name is applied before goBack.
						GWServer.instance().deviceVirtualCreate(this, "159", delegate.selectedFixture.color, imageString, delegate.selectedFixture.name, addedDids, delegate.selectedFixture.rcgroup);
					}
					else {
						// else just save the device Info
						setDeviceInfoRequest();
					}
				}
				
		
		}
		else if (v.getId() == R.id.iconImageView) {
			// The flag is set on opening the chooser, before any icon is picked.
			delegate.showLightsAndFixturesChooseIconView();
			iconChanged = true;
		}
		else if (v.getId() == R.id.chooseRoomRow) {
			delegate.showLightsAndFixturesChooseRoomView();
			roomChanged = true;
		}
		else if (v.getId() == R.id.remoteControlRow) {
			// No change flag is set here, so this row alone does not enable saving.
			delegate.showLightGroupView();
		}
		else if (v.getId() == R.id.rowLinearLayout || v.getId()==R.id.editBtn)
		{
			
			// Row tags come from the adapters: ViewAdapter2 tags devices with position plus 10, so
			// a tag of 12 removes deviceList entry 2; smaller tags, such as those ViewAdapter
			// sets, are ignored.
			selectedIndex = (Integer)v.getTag();
			if (selectedIndex >= 10) {
				deviceChanged = true;
				setButtons();
				// The device is recorded in deviceRemovedList before removal, then refreshCharts
				// rebuilds the adapter and re-runs setButtons with the shorter list, which
				// disables save once it is empty.
				deviceRemovedList.add(deviceList.get(selectedIndex-10));
				deviceList.remove(selectedIndex-10);
				refreshCharts();
			}
		}
		else if (v.getId()==R.id.footerItemLayout)
		{
			// The add-lights view gets the same delegate and is shown and refreshed; deviceChanged
			// is set as soon as it opens, so the next save takes the batch path even if nothing is
			// added.
			delegate.fixturesAddLightsView.setDelegate(delegate);
			delegate.showViewOnly(delegate.fixturesAddLightsView);
			delegate.fixturesAddLightsView.refresh();
			deviceChanged = true;
		
		}
	}
	/**
	 * Sends identify with value "0" to did; when clearBlinkingLightDid is true it also clears the
	 * list view's blinkingLightDid. Its reply only reports errors, through the GWDeviceSendCommand
	 * branch.
	 */
	private void stopBlinking(String did, boolean clearBlinkingLightDid) {
		if (clearBlinkingLightDid)
		delegate.lightsAndFixturesView.blinkingLightDid = "";
		GWServer.instance().deviceSendCommand(this, did, "identify", "0");
	}
	
	private void deleteDevice() {
		// The reply is handled in the GWDeviceDelete branch, which calls goBack on success.
		GWServer.instance().deviceDelete(this, delegate.selectedFixture.did, "1");
	}
	@Override
	public void requestCompleted(GWRequest request) 
	{
		try 
		{
			
			if (request.preprocessForBatch) {
				preprocessForBatchComplete(request);
				request.preprocessForBatch = false;
			}
			else if (request instanceof GWRBatch) {
				batchComplete(request);
			}
			else if (request instanceof GWDeviceVirtualCreate) {
				// Each failed reply, meaning a result code other than 200, shows an error through
				// the delegate with a message chosen for the request type.
				if( request.resultCode != 200 ){
					String alertTitle = getResources().getString(R.string.alert_error_device_title);
					String message = getResources().getString(R.string.alert_error_devicevirtualcreate_message);
					delegate.gwServerRequestHasEncounteredError(request.resultCode, alertTitle, message, getContext());
				}
				else {
					// After a successful create or info update, a pending room name starts a
					// chain: room list, then roomSetInfo, then goBack on its reply. Without one,
					// the create branch goes back at once.
					if (delegate.newRoomName != null && !delegate.newRoomName.trim().equals("")) {
						// Look up the room to rename
						GWServer.instance().roomGetList(this);
					
					}
					else {
						goBack();
					}
					deviceChanged = false;

				
				}
			}
			else if (request instanceof GWDeviceGetInfo) {
				if (request.resultCode != 200) {
					String alertTitle = getResources().getString(R.string.alert_error_device_title);
					String message = getResources().getString(R.string.alert_error_devicegetinfo_message);
					delegate.gwServerRequestHasEncounteredError(request.resultCode, alertTitle, message, getContext());	
				}
				else {
					// Only rcgroup is copied from the reply; refresh then redraws the rows and
					// reloads the member list.
					GWDeviceGetInfo.Response resp = (GWDeviceGetInfo.Response)request.response;
					delegate.selectedFixture.rcgroup = resp.rcgroup;
					refresh();
				}
			}
			else if (request instanceof GWDeviceSetInfo) {
				if( request.resultCode != 200 ){
					String alertTitle = getResources().getString(R.string.alert_error_device_title);
					String message = getResources().getString(R.string.alert_error_devicevirtualsetinfo_message);
					delegate.gwServerRequestHasEncounteredError(request.resultCode, alertTitle, message, getContext());
				}
				else {
					// store off the urlimg in cache
					
					if (delegate.selectedFixture.newImageFlag != null && delegate.selectedFixture.newImageFlag.length() > 0 && delegate.selectedFixture.newImageFlag.equalsIgnoreCase("true") && delegate.selectedFixture.newImage != null && delegate.selectedFixture.newImage.length() > 0) {
						// Stores the decoded new image in both caches under the fixture's download
						// URL, the same URL that setConfigInfo and the adapters build for an image
						// value of "1".
						String imageString = delegate.selectedFixture.newImage;
						String imageUrl = UrlImageView.downloadImageUrl(GWServer.instance().serverUrl, GWServer.instance().token, delegate.selectedFixture.did);
						UrlImageView.updateImageCache(Utils.convertStringToBitmap(imageString), imageUrl);
						BitmapManager.INSTANCE.updateImageCache(Utils.convertStringToBitmap(imageString), imageUrl);
					}

					deviceChanged = false;
				
					// Same room chain as the create branch; without a pending name it goes back at
					// once.
					if (delegate.newRoomName != null && !delegate.newRoomName.trim().equals("")) {
							// Look up the room to rename
							GWServer.instance().roomGetList(this);
						
						}
						else {
							goBack();
						}
			
				
				}
			}
			else if (request instanceof GWDeviceVirtualDeviceAdd) {
				if( request.resultCode != 200 ){
					String alertTitle = getResources().getString(R.string.alert_error_device_title);
					String message = getResources().getString(R.string.alert_error_devicevirtualdeviceadd_message);
					delegate.gwServerRequestHasEncounteredError(request.resultCode, alertTitle, message, getContext());
				}
				else {
					// A successful add or delete only clears deviceChanged; navigation is left to
					// other replies.
					deviceChanged = false;
				}
			}
			else if (request instanceof GWDeviceVirtualDeviceDelete) {
				if( request.resultCode != 200 ){
					String alertTitle = getResources().getString(R.string.alert_error_device_title);
					String message = getResources().getString(R.string.alert_error_devicevirtualdevicedelete_message);
					delegate.gwServerRequestHasEncounteredError(request.resultCode, alertTitle, message, getContext());
				}
				else {
					deviceChanged = false;
				}
			}
			
			else if (request instanceof GWDeviceDelete) {
				if( request.resultCode != 200 ){
					String alertTitle = getResources().getString(R.string.alert_error_device_title);
					String message = getResources().getString(R.string.alert_error_devicevirtualdelete_message);
					delegate.gwServerRequestHasEncounteredError(request.resultCode, alertTitle, message, getContext());
				}
				else {
					goBack();
				}
			}
			else if (request instanceof GWDeviceVirtualGetList) {
				// The view is brought to the front before the result is checked, so it is shown
				// even when the load fails.
				delegate.showViewOnly(delegate.fixtureEditView);
				if (request.resultCode != 200) {
					String alertTitle = getResources().getString(R.string.alert_error_device_title);
					String message = getResources().getString(R.string.alert_error_devicevirtualdevicegetlist_message);
					delegate.gwServerRequestHasEncounteredError(request.resultCode, alertTitle, message, getContext());
				}
				else {
					
					// Populate the list
					
					deviceList = new ArrayList<Device>();
					// deviceList and deviceRemovedList are rebuilt on every load, but
					// originalDeviceList is filled only while null; nothing in this class sets it
					// back to null, so the snapshot stays from the first load.
					deviceRemovedList = new ArrayList<Device>();
					boolean initiateOriginal = false;
					if (originalDeviceList == null) {
						originalDeviceList = new ArrayList<Device>();
						initiateOriginal = true;
					}
					
					GWDeviceVirtualGetList.Response resp = (GWDeviceVirtualGetList.Response) request.response;
					if (resp.virtuals != null) {
						
							// Only the first entry of virtuals is read; each member is copied into
							// a new Device that takes the fixture's color rather than its own.
							GWDeviceVirtualGetList.Response.Virtual virtual = resp.virtuals.get(0);
							
									for (int i = 0; i < virtual.devices.size(); i++) {
										GWDeviceVirtualGetList.Response.Device srcDevice = virtual.devices.get(i);
										Device device = new Device();
										device.did = srcDevice.did;
										device.name = srcDevice.name;
										device.color = delegate.selectedFixture.color;
										device.image = srcDevice.image;
										device.imgs = srcDevice.imgs;
										deviceList.add(device);
										if (initiateOriginal)
										originalDeviceList.add(device);
									}
					}
					
					setButtons();
					setConfigInfo();
					// A new adapter is set over the new deviceList each time, since ViewAdapter2
					// reads both its own list and this field.
					ViewAdapter2 arAdapter = new ViewAdapter2( getContext(), R.layout.fixture_edit_light_row, R.layout.fixtureeditrow3,deviceList, 2,this);
					deviceListView.setAdapter(arAdapter);
				}
				
			} 
			else if (request instanceof GWDeviceSendCommand) {
				if (request.resultCode != 200) {
					String alertTitle = getResources().getString(R.string.alert_error_device_title);
					String message = getResources().getString(R.string.alert_error_devicesendcommand_message);
					delegate.gwServerRequestHasEncounteredError(request.resultCode, alertTitle, message, getContext());
				}
			}
			else if (request instanceof GWRoomGetList) {
				if (request.resultCode != 200) {
					String alertTitle = getResources().getString(R.string.alert_error_room_title);
					String message = getResources().getString(R.string.alert_error_roomgetcarousel_message);
					delegate.gwServerRequestHasEncounteredError(request.resultCode, alertTitle, message, getContext());
					// A failed room lookup still goes back, closing the edit view after the error.
					goBack();
				}
				else {
					GWRoomGetList.Response resp = (GWRoomGetList.Response) request.response;
					boolean canCreateRoom = false;
					
					if (delegate.newRoomName != null && !delegate.newRoomName.trim().equals(""))
					{
						// Lighting builds rename the room whose colorid matches the fixture color,
						// by its rid; other builds rename by color with "bycolor". Either way
						// newRoomName is cleared, so the chain runs once.
						boolean isLighting = getResources().getBoolean(R.bool.isLightingApp);
						if (isLighting)
						{
							for ( GWRoomGetList.Response.Room room :  resp.rooms) {
								if (room.colorid.equalsIgnoreCase(delegate.selectedFixture.color)) {
									GWServer.instance().roomSetInfo(this, room.rid, delegate.newRoomName, null,false);
									delegate.newRoomName = "";
									canCreateRoom = true;
									break;
								}
								
							}
						}
						else  {
							// Set the room by its color id
							canCreateRoom = true;
							GWServer.instance().roomSetInfo(this, delegate.selectedFixture.color, delegate.newRoomName, null, "bycolor", false);
							delegate.newRoomName = "";
									
							
						}
						
					}
						
					// canCreateRoom marks that a roomSetInfo was sent, whose GWRoomSetInfo reply
					// calls goBack whatever its result; without one, for example when no room
					// matches the color, goBack runs here.
					if (!canCreateRoom)
						goBack();		
				}
			}
			 else if (request instanceof GWRoomSetInfo) {
					goBack();
			 }
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Sends the fixture's name, product id, color, optional new image and rcgroup without the
	 * batch flag, so the reply is handled in the GWDeviceSetInfo branch, which applies any room
	 * name and goes back.
	 */
	private void setDeviceInfoRequest()
	{
		String imageString="";
		if (delegate.selectedFixture.newImageFlag != null && delegate.selectedFixture.newImageFlag.length() > 0 && delegate.selectedFixture.newImageFlag.equalsIgnoreCase("true") && delegate.selectedFixture.newImage != null && delegate.selectedFixture.newImage.length() > 0) {
	    	imageString = Utils.base64EncodeImageString(delegate.selectedFixture.newImage);

		}
		GWServer.instance().deviceSetInfo(this, delegate.selectedFixture.did, delegate.selectedFixture.name, delegate.selectedFixture.productid, delegate.selectedFixture.color, imageString, null, null,null, null, null, delegate.selectedFixture.rcgroup);
	}

	
	
	/**
	 * Clears delegate.selectedFixture before switching to the list view and refreshing it, so code
	 * reading the selection after this sees null.
	 */
	private void goBack()
	{	
		delegate.selectedFixture = null;
		delegate.showViewOnly(delegate.lightsAndFixturesView);
		delegate.lightsAndFixturesView.refresh();
	}
	/**
	 * Row data for ViewAdapter; every field starts as an empty string rather than null.
	 */
	private static class configObj {
		public String did;
		public String name;
		public String desc;
		public String image;
		public String color;
		public String newImage;
		public String newImageFlag;
		
		public configObj ()
		{
			did = "";
			name = "";
			desc = "";
			image = "";
			color ="";
			newImage ="";
			newImageFlag = "";
		}
	}

    /**
     * Renders setting rows by position: 0 hides the icon on a rounded top, 2 shows the fixture
     * image, 3 the remote-group state on a rounded bottom, any other position a room icon from
     * roomHeaderImageIds. Rows and edit buttons are tagged with their plain position, below the 10
     * that onClick treats as device rows.
     */
    public class ViewAdapter extends ArrayAdapter<configObj>{
    	private int tag;
    	private int resourceId;
    	private ArrayList<configObj> configListLocal;
    	public OnClickListener listener;
    	
        public ViewAdapter(Context context, int textViewResourceId, ArrayList<configObj> configList, OnClickListener clistener) {
                super(context, textViewResourceId, configList);
                resourceId = textViewResourceId;
                tag = 1;
                
                configListLocal = new ArrayList<configObj>();
                configListLocal = configList;
        }
       
        

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                LinearLayout rowView = new LinearLayout(getContext());
       
                // tag is fixed at 1 in the constructor, so every call inflates a fresh row and
                // convertView is not reused.
                if (tag==1) {
                        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        inflater.inflate(resourceId, rowView, true);
                       
                        LinearLayout rowLinearLayout = (LinearLayout) rowView.findViewById(R.id.rowLinearLayout);
                        TextView titleTextView = (TextView)rowView.findViewById(R.id.titleTextView);
                        TextView subtitleTextView = (TextView)rowView.findViewById(R.id.subtitleTextView);
                        UrlImageView iconImageView = (UrlImageView)rowView.findViewById(R.id.iconImageView);
                       
                        configObj o = configListLocal.get(position);
                        titleTextView.setText(o.name);
                        subtitleTextView.setText(o.desc);
                        
                        if (position == 0) {
                        	iconImageView.setVisibility(View.GONE);
                        
                        		Drawable bgDrawable = getResources().getDrawable(R.drawable.roundedtopcellshape);
                        		
                        		rowLinearLayout.setBackgroundDrawable(bgDrawable);
                        	
                        }
                        else if (position == 2) {
                        	if (o.newImageFlag != null && o.newImageFlag.length() > 0 && o.newImageFlag.equalsIgnoreCase("true") && o.newImage != null && o.newImage.length() > 0) { 
                    			Bitmap bm = Utils.convertStringToBitmap(o.newImage);
                    			
                    			iconImageView.setImageBitmap(bm);
                    		}
                    		else if (o.image != null && o.image != "" && o.image.length() == 1 && Integer.parseInt(o.image) == 1) {
                    			
                    			String imageUrl = UrlImageView.downloadImageUrl(GWServer.instance().serverUrl, GWServer.instance().token, o.did);
                    			iconImageView.setImageUrl(imageUrl);
                    			                   	 	
                    		}
                    		else {
                    		// No image available
                    			Drawable bgDrawable = getResources().getDrawable(R.drawable.multiple_bulb);
                    			iconImageView.setImageDrawable(bgDrawable);
                    		}
                        	
                    		
                            Drawable bgDrawable = getResources().getDrawable(R.drawable.middlecellshape);
                            rowLinearLayout.setBackgroundDrawable(bgDrawable);
                        	

                        }
                        else if (position == 3) {
                        	if (delegate.selectedFixture.rcgroup != null && !delegate.selectedFixture.rcgroup.equals(""))
                    		{
                    			iconImageView.setImageResource(R.drawable.group_selected_icon);
                    		}
                    		else {
                    			iconImageView.setImageResource(R.drawable.remote_group_icon);
                    			
                    		}
                        	Drawable bgDrawable = getResources().getDrawable(R.drawable.roundedbottomcellshape);
                            rowLinearLayout.setBackgroundDrawable(bgDrawable);
                        }
                        else {
                        	//Color code
                        	iconImageView.setImageResource(roomHeaderImageIds[Integer.parseInt(o.color)]);

                            Drawable bgDrawable = getResources().getDrawable(R.drawable.middlecellshape);
                            rowLinearLayout.setBackgroundDrawable(bgDrawable);
                        	
                        }
                        
                        rowLinearLayout.setTag(position);
                        
                        rowLinearLayout.setOnClickListener(FixtureEditView.this);
                       
                        Button editButton = (Button)rowView.findViewById(R.id.editBtn);
                        editButton.setOnClickListener(FixtureEditView.this);
                        
                        editButton.setTag(position);
                        
                }
                return rowView;
        }
	}
    @Override
    public boolean onKey(View v, int key, KeyEvent event) {
    	boolean handled = false;
		switch (key) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_DPAD_CENTER:
			handled = true;
		}
		return handled;
    }

    /**
     * Renders member devices: positions inside deviceList use resourceId and reuse convertView,
     * positions past its end get resourceId2. Row shape follows list size: 1 device gives a middle
     * shape, 2 give top then bottom, 3 or more give middle rows ending in a rounded bottom.
     */
    public class ViewAdapter2 extends ArrayAdapter<Device>{
    	private int resourceId;
    	private int resourceId2;
    	private ArrayList<Device> deviceListLocal;
    	public OnClickListener listener;
    	
        public ViewAdapter2(Context context, int textViewResourceId, int textViewResourceId2, ArrayList<Device> items, int tag, OnClickListener clistener) {
                super(context, textViewResourceId, textViewResourceId2, items);
                resourceId = textViewResourceId;
                resourceId2 = textViewResourceId2;
                
                deviceListLocal = new ArrayList<Device>();
                deviceListLocal = items;
        }
       
        

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                LinearLayout rowView = new LinearLayout(getContext());
      
                // The size is read from the outer deviceList while items come from
                // deviceListLocal; both are the same list when the adapter is built over
                // deviceList.
                if  (position <= (deviceList.size() -1)) {
               
               
                	  if (convertView== null)  {
                     LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                     inflater.inflate(resourceId, rowView, true);
                  
                	  }
                	  else {
                		  rowView = (LinearLayout)convertView;
                		  
                	  }
               }
                	  else {
                		  rowView = new LinearLayout(getContext());
                		  LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                          inflater.inflate(resourceId2, rowView, true);
                		  
                		  
                	  }
                       
                        LinearLayout rowLinearLayout = (LinearLayout) rowView.findViewById(R.id.rowLinearLayout);
                        Device device = deviceListLocal.get(position);
                       
                        TextView titleTextView = (TextView)rowView.findViewById(R.id.titleTextView);
                        titleTextView.setText(device.name);
                        
                        UrlImageView iconImageView = (UrlImageView)rowView.findViewById(R.id.iconImageView);
                        
                        
                        
                		// Image order: "1" loads the per-did download URL, any other non-empty
                		// value is decoded as an encoded bitmap string, and otherwise imgs gives
                		// the stock server path; with both image and imgs null the row keeps its
                		// layout icon.
                		if (device.image != null && device.image != "" && device.image.length() == 1 && Integer.parseInt(device.image) == 1) {
                			
                			String imageUrl = UrlImageView.downloadImageUrl(GWServer.instance().serverUrl, GWServer.instance().token, device.did);
                	       	iconImageView.setImageUrl(imageUrl);
                	       	
                			
                		}
                		else if (device.image != null && device.image.length() > 0) {
                			Bitmap bm = Utils.convertStringToBitmap(device.image);
                			
                			iconImageView.setImageBitmap(bm);
                		}
                		else if (device.imgs != null) {
                			
                			String imgPath = String.format("%sgwr/%s", GWServer.instance().serverUrl, device.imgs);
                       	 	iconImageView.setImageUrl(imgPath);
                		}
                	
                        if (deviceList.size() > 1 && position == 0) {
                        	if (deviceList.size() > 2) {
                        	        Drawable bgDrawable = getResources().getDrawable(R.drawable.middlecellshape);
                                    rowLinearLayout.setBackgroundDrawable(bgDrawable);

                        	}
                        	else {
                        	Drawable bgDrawable = getResources().getDrawable(R.drawable.roundedtopcellshape);
                        	rowLinearLayout.setBackgroundDrawable(bgDrawable);
                        	}
                        }
                        else if (deviceList.size() > 1 && position == (deviceList.size() -1) ){
                        	Drawable bgDrawable = getResources().getDrawable(R.drawable.roundedbottomcellshape);
                        	rowLinearLayout.setBackgroundDrawable(bgDrawable);
                        }
                        else {
                        	
                            Drawable bgDrawable = getResources().getDrawable(R.drawable.middlecellshape);
                            rowLinearLayout.setBackgroundDrawable(bgDrawable);
                        	
                        }
                        
                    
                        // Device rows are tagged with their position offset by 10
                        rowLinearLayout.setTag(position+10);
                        
                        // onClick reads this tag back and subtracts 10 to get the deviceList
                        // index.
                        rowLinearLayout.setOnClickListener(FixtureEditView.this);
                        return rowView;
        }
	}
    /**
     * Collects each batch-flagged request's gcmdDictionary; when the count reaches noOfCmdsBatch
     * the counter is reset and all are sent together as one gwrBatch. Example: with 3 expected,
     * the third reply sends a batch of three.
     */
    public void preprocessForBatchComplete(GWRequest request) {
		gcmdDictionaries.add(request.gcmdDictionary);
		if (gcmdDictionaries.size() == noOfCmdsBatch) {
			noOfCmdsBatch = 0;
			GWServer.instance().gwrBatch(this, gcmdDictionaries);
		}
		
	}
    /**
     * Empties the gathered dictionaries for the next save, then refreshes and shows the list view;
     * unlike goBack it leaves delegate.selectedFixture set.
     */
    public void batchComplete(GWRequest request) {
    	
		gcmdDictionaries.clear();
		delegate.lightsAndFixturesView.refresh();
		delegate.showViewOnly(delegate.lightsAndFixturesView);
		
	}
	/**
	 * INVISIBLE hides the button but keeps its layout space, and disabling it also stops clicks.
	 */
	private void deleteBtn_setEnabledAndVisible(boolean enabledAndVisible) {
		deleteBtn.setEnabled(enabledAndVisible);
		if (enabledAndVisible) {
			deleteBtn.setVisibility(View.VISIBLE);
		}
		else {
			deleteBtn.setVisibility(View.INVISIBLE);
		}
	}

	
	@Override
	public void onTabChange() {}
}
