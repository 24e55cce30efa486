/*
 * Walks the user through newly found lights one at a time. The lights are held in the delegate
 * activity's lightsNew list, and the light being edited is delegate.selectedLight. show() asks the
 * server for the room carousel, and its reply fills delegate.roomsArray and draws the rows. Save
 * sends deviceSetInfo. If a room name is pending, the room list is then fetched and the room with
 * the light's color is renamed, and nextBulbConfig moves on or finishes the activity. Every server
 * reply comes back through requestCompleted, which branches on the request type. currentBulbIndex,
 * mRoomName and tempRoomName carry the step state between those calls.
 */
package com.telrovik.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrovik.GOPLib.GWDeviceDelete;
import com.telrovik.GOPLib.GWDeviceGetInfo;
import com.telrovik.GOPLib.GWDeviceSendCommand;
import com.telrovik.GOPLib.GWDeviceSetInfo;
import com.telrovik.GOPLib.GWRequest;
import com.telrovik.GOPLib.GWRoomGetCarousel;
import com.telrovik.GOPLib.GWRoomGetList;
import com.telrovik.GOPLib.GWRoomSetInfo;
import com.telrovik.GOPLib.GWServer;
import com.telrovik.R;
import com.telrovik.SettingsSearchNewLightsActivity;
import com.telrovik.bean.Device;
import com.telrovik.bean.Room;
import com.telrovik.constant.DeviceType;
import com.telrovik.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.DiscCacheUtil;
import com.nostra13.universalimageloader.core.assist.MemoryCacheUtil;

import java.util.ArrayList;
import java.util.Collections;

/**
 * View used to configure newly found lights one after another
 *
 */
public class SettingsConfigNewLightsView extends LinearLayout implements View.OnClickListener, GWRequest.GWRequestEvent, View.OnKeyListener, EditNameView.EditNameViewListener {

	/**
	 * Positions in the item array built by showIconSelectionDialog: the saved-images entry is item
	 * 0 and the create-new entry is item 1.
	 */
	public static final int ICON_SAVED_IMAGE = 0;
	public static final int ICON_CREATE_NEW = 1;
	
	/**
	 * Plain holder whose fields start as empty strings rather than null.
	 */
	public static class RoomObj {
		public String name;
		public String colorid;
		public String icon;
		
		public RoomObj() {
			this.name = "";
			this.colorid = "";
			this.icon = "";
		}
	}

	private static final int TAG_ROW_ICON_AND_NAME = 0;
	private static final int TAG_ROW_ROOM = 1;
	private static final int TAG_ROW_REMOTE_CONTROL = 2;

	/**
	 * Owning activity that holds lightsNew, selectedLight, roomsArray and the finish logic. It
	 * must be set before show() or any click, because nearly every method dereferences it.
	 */
	private SettingsSearchNewLightsActivity delegate;

	private FrameLayout mIconColorPicker;
	
	private LinearLayout mSensorIconLayout;
	private LinearLayout mRemoteIconLayout;

	private WaitProgressDialog mProgressDialog;

	private Button deleteBtn;
	private Button saveBtn;
	private Button backBtn;

	private View motionSensorRow;
	private View infoRow;
	private View remoteControlRow;
	private View chooseRoomRow;

	/**
	 * Index into delegate.lightsNew of the light on screen. It starts at 0 and is moved only by
	 * nextBulbConfig and backButtonPress, and the button labels are derived from it.
	 */
	private int currentBulbIndex;
	/**
	 * Room name picked or typed for the current light. If it is non-empty after a successful save,
	 * the room-rename step runs; it is cleared once the room list reply is handled.
	 */
	private String mRoomName;
	/**
	 * Keeps a pending room name across a step back so that nextBulbConfig can put it back into
	 * mRoomName when moving forward again.
	 */
	private String tempRoomName;
	private int selectedIndex;
	
	private AlertDialog dialog;

	/**
	 * @param context
	 */
	public SettingsConfigNewLightsView(Context context) {
		super(context);
		// Both constructors finish through initView, so the layout and the fields are ready right
		// after construction.
		initView();
	}

	/**
	 * @param del
	 */
	public void setDelegate(SettingsSearchNewLightsActivity del) {
		delegate = del;
	}

	/**
	 * Hide this view
	 */
	public void hide() {
		// INVISIBLE rather than GONE keeps the view's space in the parent layout.
		setVisibility(INVISIBLE);
	}

	/**
	 * Show this view
	 */
	public void show() {
		setVisibility(VISIBLE);
		// The progress dialog blocks interaction until the carousel reply arrives and
		// requestCompleted cancels it, so the rows are not used before roomsArray exists.
		mProgressDialog.show(getContext(), "", "", true, false, null);
		sendRoomGetCarousel();
	}

	/**
	 * One callback for every GWServer request this view sends, chosen by request subclass. Any
	 * exception inside is caught and printed, and the rest of that branch is skipped, so the
	 * progress dialog may stay up.
	 */
	public void requestCompleted(GWRequest gwRequest) {
		try{
		
		if(gwRequest instanceof GWDeviceSetInfo){
			if(gwRequest.resultCode == 200){
				// After a successful save, the cached image for this device id is evicted from
				// both the memory and disc caches, so the next display fetches the updated
				// picture.
				String url = UrlImageView.downloadImageUrl(GWServer.instance().serverUrl, GWServer.instance().token, delegate.selectedLight.did);
				MemoryCacheUtil.removeFromCache(url, ImageLoader.getInstance().getMemoryCache());
				DiscCacheUtil.removeFromCache(url, ImageLoader.getInstance().getDiscCache());
				// A pending room name sends the flow through roomGetList and on to a possible
				// rename; with none, the view moves straight to the next light.
				if (!mRoomName.equals("")) {
					GWServer.instance().roomGetList(this);
				}else{
					nextBulbConfig();
				}
			}else{
				mProgressDialog.cancel();
				String title = getResources().getString(R.string.alert_error_device_title);
				String message = getResources().getString(R.string.alert_error_devicesetinfo_message);
				dlgDisplay(title, message);
			}
		}else if(gwRequest instanceof GWDeviceGetInfo){
			if(gwRequest.resultCode == 200){
								
		     	GWDeviceGetInfo.Response response = (GWDeviceGetInfo.Response)gwRequest.response;
		     	
		     	// Only rcgroup is copied from the device info; refresh then recolors the remote
		     	// and sensor indicators from it.
		     	delegate.selectedLight.rcgroup = response.rcgroup;
		     	
		     	this.refresh();

			}else{
				String title = getResources().getString(R.string.alert_error_device_title);
				String message = getResources().getString(R.string.alert_error_devicegetinfo_message);
				delegate.gwServerRequestHasEncounteredError(gwRequest.resultCode, title, message,
						getContext());
			}
			
		}else if(gwRequest instanceof GWDeviceDelete){
			if(gwRequest.resultCode == 200){
				String title = getResources().getString(R.string.settings_delete_light);
				String message = getResources().getString(R.string.settings_delete_light_successful_message);
				AlertDialog alert = new AlertDialog.Builder(getContext()).create();
				alert.setCancelable(false);
				alert.setTitle(title);
				alert.setMessage(message);
				alert.setButton(getResources().getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// The head of lightsNew is dropped and the new head becomes selectedLight.
						// When it was the last light, the activity finishes with result code 5
						// instead.
						if(delegate.lightsNew.size() > 1){
							delegate.lightsNew.remove(0);
							delegate.selectedLight = delegate.lightsNew.get(0);
							refresh();
						}else{
							delegate.setResult(5);
							delegate.finish();
						}
					}
				});
				alert.show();
				
			}else{
				String title = getResources().getString(R.string.alert_error_device_title);
				String message = getResources().getString(R.string.alert_error_devicedelete_message);
				delegate.gwServerRequestHasEncounteredError(gwRequest.resultCode, title, message,
						getContext());
			}
			
		}else if(gwRequest instanceof GWRoomGetList){
			if(gwRequest.resultCode == 200){
								
		     	GWRoomGetList.Response response = (GWRoomGetList.Response)gwRequest.response;
		     	
				// The rename happens only in the lighting build. Each room whose colorid matches
				// the light's color, ignoring case, gets roomSetInfo with the new name, and that
				// reply advances through the GWRoomSetInfo branch. With no match, or in other
				// builds, the view advances at once.
				if(mRoomName != null && !mRoomName.trim().equals("")){		
					
					boolean roomColorFound = false;
					
					boolean isLighting = getResources().getBoolean(R.bool.isLightingApp);
					if(isLighting){
						for(GWRoomGetList.Response.Room room : response.rooms){
							if(room.colorid.equalsIgnoreCase(delegate.selectedLight.color)){
								GWServer.instance().roomSetInfo(this, room.rid, mRoomName, null, false);
								roomColorFound = true;
							}
						}
					}
					
					if(!roomColorFound){						
						nextBulbConfig();	
					}
				}else{
					nextBulbConfig();
				}
				
				// Cleared so that the next light does not start with a rename pending.
				mRoomName = "";

			} else {
				mProgressDialog.cancel();
				String title = getResources().getString(R.string.alert_error_room_title);
				String message = getResources().getString(R.string.alert_error_roomgetcarousel_message);
				dlgDisplay(title, message);
			}
			
		}else if(gwRequest instanceof GWRoomSetInfo){
			// Advances whatever result code the rename returned.
			nextBulbConfig();
			
		}else if (gwRequest instanceof GWRoomGetCarousel) {
			mProgressDialog.cancel();
			if (gwRequest.resultCode == 200) {
				GWRoomGetCarousel.Response response = (GWRoomGetCarousel.Response)gwRequest.response;
							
		    	// The rooms are sorted with RoomComparator and rebuilt into delegate.roomsArray. A
		    	// room is kept only if it holds a device that is known (known parsed to at least
		    	// 0; missing or empty counts as -1) and is neither a motion sensor nor a remote
		    	// control. For example, a room that holds only a remote is left out.
		    	Collections.sort(response.rooms, new GWRoomGetCarousel.RoomComparator());
		    	
		    	delegate.roomsArray = new ArrayList<Room>();

		    	for (GWRoomGetCarousel.Response.Room iterRoom:response.rooms) {
		    		Room dummyRoom = new Room();
		    		dummyRoom.colorid = iterRoom.colorid;
		    		dummyRoom.name = iterRoom.name;
		    		dummyRoom.icon = "";
					ArrayList<Device> dummyDeviceArray = new ArrayList<Device>();
					dummyDeviceArray.clear();
					boolean roomContainsADevice = false;
					
					for (GWRoomGetCarousel.Response.Device iterDevice:iterRoom.devices) {
						int knownValue = -1;

						if(iterDevice.known != null && iterDevice.known.length() > 0){
							// A non-numeric known value throws here. The outer catch then stops
							// the loop, which leaves roomsArray partly filled and skips refresh.
							knownValue = Integer.parseInt(iterDevice.known);
						}
							
						if(knownValue >= 0 && !DeviceType.isMotionSensorDevice(iterDevice.prodtypeid) && !DeviceType.isRemoteControlDevice(iterDevice.nodetype)){
							roomContainsADevice = true;
						}
					}
					//	Only add the room where a light or plug is present					
					if(roomContainsADevice){
						dummyRoom.icon = "";
						dummyRoom.colorid = iterRoom.colorid;
			    		delegate.roomsArray.add(dummyRoom);
					}
		    	}
				
				// The rows are redrawn only after roomsArray is complete, so that getRoomName can
				// resolve the room title.
				refresh();
			} else {
				String title = getResources().getString(R.string.alert_error_room_title);
				String message = getResources().getString(R.string.alert_error_roomgetcarousel_message);
			}
		}else if(gwRequest instanceof GWDeviceSendCommand){
			// Successful identify replies are ignored; only a failure cancels the progress dialog.
			if(gwRequest.resultCode != 200){
				mProgressDialog.cancel();
			}
		}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Standard constructor
	 * 
	 * @param context
	 * @param attrs
	 */
	public SettingsConfigNewLightsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public void updateBackAndNextButtons(){
		// With three lights, indexes 0 and 1 show Next and index 2 shows Done. At index 0 the left
		// button is hidden, because stepping back there is not possible.
		if(currentBulbIndex >= delegate.lightsNew.size() -1){
			saveBtn.setText(getResources().getString(R.string.button_done));
		}else{
			saveBtn.setText(getResources().getString(R.string.button_next));
		}
		if(currentBulbIndex <= 0){
			deleteBtn.setText(getResources().getString(R.string.button_back));
			deleteBtn.setVisibility(INVISIBLE);
		}else{
			deleteBtn.setText(getResources().getString(R.string.button_previous));
			deleteBtn.setText("Previous");
			deleteBtn.setVisibility(VISIBLE);
		}
	}
	
	/**
	 * Initialize the View components
	 */
	private void initView() {
		Log.d("GreenWave", "LightEditView::initView");
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// attachToRoot is true, so the inflated children belong to this view and findViewById can
		// reach them directly.
		inflater.inflate(R.layout.settingsconfignewlights, this, true);

		backBtn = (Button) findViewById(R.id.backBtn);
		backBtn.setVisibility(INVISIBLE);
		
		saveBtn = (Button) findViewById(R.id.saveBtn);
		saveBtn.setOnClickListener(this);

		deleteBtn = (Button) findViewById(R.id.deleteBtn);
		deleteBtn.setOnClickListener(this);

		infoRow = findViewById(R.id.infoRow);
		chooseRoomRow = findViewById(R.id.chooseRoomRow);
		remoteControlRow = findViewById(R.id.remoteControlRow);
		motionSensorRow = findViewById(R.id.motionSensorRow);
			
		// Both rows contain a child with the same iconLayout id, so the lookup is scoped to each
		// row to get two separate layouts.
		mSensorIconLayout = (LinearLayout) motionSensorRow.findViewById(R.id.iconLayout);
		mRemoteIconLayout = (LinearLayout) remoteControlRow.findViewById(R.id.iconLayout);
		
		remoteControlRow.setOnClickListener(this);
		motionSensorRow.setOnClickListener(this);

		mProgressDialog = new WaitProgressDialog(getContext());
		
		currentBulbIndex = 0;
		
		mRoomName = "";
		tempRoomName = "";
		dialog = new AlertDialog.Builder(getContext()).create();
		
		// The view stays hidden until the activity calls show().
		hide();
	}

	/**
	 * Refresh the views
	 */
	public void refresh() {
		// All three rows read delegate.selectedLight, and the room row also needs
		// delegate.roomsArray to be set.
		createNameRow();
		createRoomRow();
		createRemoteControlRow();
	}

	private void createNameRow() {
		String subTitle = getResources().getString(R.string.settings_light_choose_icon_bulb_subtitle);
				
		String image = delegate.selectedLight.image;
		String imgs = delegate.selectedLight.imgs;
		String newImage = delegate.selectedLight.newImage;
		String newImageFlag = delegate.selectedLight.newImageFlag;
		
		UrlImageView iconImageView = (UrlImageView) infoRow.findViewById(R.id.iconImageView);
		TextView titleTextView = (TextView) infoRow.findViewById(R.id.titleTextView);
		TextView foundNewBulbTextView = (TextView) infoRow.findViewById(R.id.foundNewBulbTextView);
		TextView subTitleTextView = (TextView) infoRow.findViewById(R.id.subtitleTextView);

		if (delegate.selectedLight.name != null) {
			titleTextView.setText(delegate.selectedLight.name);
		}
		
		if (foundNewBulbTextView != null) {
			foundNewBulbTextView.setText(getResources().getString(R.string.settings_new_light_bulb_found));
		}
		if (subTitleTextView != null) {
			subTitleTextView.setText(subTitle);
		}
		
		// Icon precedence: a fresh capture (newImageFlag "true" with non-empty newImage) is
		// decoded locally. Next, image "1" loads the server-stored image for the device id, then
		// imgs is loaded as a path under the server URL (imgs "a.png" gives serverUrl +
		// "gwr/a.png"). Otherwise the generic bulb icon is shown.
		if(newImageFlag != null && newImageFlag.length() > 0 &&  newImageFlag.equalsIgnoreCase("true") && newImage !=null && newImage.length() > 0){
			Bitmap bm = Utils.convertStringToBitmap(newImage);
			iconImageView.setImageBitmap(bm);
		}else{

			if (image != null && image != "" && image.length() == 1 && Integer.parseInt(image) == 1) {
				String url = UrlImageView.downloadImageUrl(GWServer.instance().serverUrl, GWServer.instance().token, delegate.selectedLight.did);
				ImageLoader.getInstance().displayImage(url, iconImageView);
			}else if(imgs != null && imgs.length() > 0){
				
				String url = String.format("%sgwr/%s", GWServer.instance().serverUrl, imgs);
				ImageLoader.getInstance().displayImage(url, iconImageView);
			}else {
				Drawable bgDrawable = getResources().getDrawable(R.drawable.genericbulbicon);
				iconImageView.setImageDrawable(bgDrawable);
			}
		}
		
		// Each refresh attaches one more watcher, and they all copy the text into
		// selectedLight.name. Watchers from earlier refreshes also fire on the setText above.
		titleTextView.addTextChangedListener(new TextWatcher() {			
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				delegate.selectedLight.name = s.toString();
			}
		});

		iconImageView.setOnClickListener(this);
		
	}

	private void createRoomRow() {
		TextView titleTextView = (TextView) chooseRoomRow.findViewById(R.id.titleTextView);
		titleTextView.setText(getRoomName(delegate.selectedLight.color));
		// Watchers added on earlier refreshes stay attached, so the setText above fires them too.
		// That writes the displayed room name into mRoomName on every refresh after the first.
		titleTextView.addTextChangedListener(new TextWatcher() {			
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				mRoomName = s.toString();
			}
		});

		mIconColorPicker = (FrameLayout) chooseRoomRow.findViewById(R.id.roomIconPickerView);
		mIconColorPicker.setOnClickListener(this);
		
		// Looks up the drawable named "roomicon" plus the color, for example "roomicon3" for color
		// "3". A result of zero or less leaves the current background in place.
		int roomIconId = Utils.getDrawableResourceId(getContext(), "roomicon"
				+ delegate.selectedLight.color);
		if (roomIconId > 0) {
			mIconColorPicker.setBackgroundResource(roomIconId);
		}
	}
	
	private void createRemoteControlRow() {
		mRemoteIconLayout.setBackgroundResource(R.drawable.roundedgrayshape);
		// rcgroup is a comma-separated group list in which "5" marks the motion sensor. The remote
		// indicator is green unless rcgroup is empty or exactly "5", and the sensor indicator is
		// green when it contains "5". For example, "1,5" lights both and "5" lights only the
		// sensor.
		if (!delegate.selectedLight.rcgroup.equals("") && !delegate.selectedLight.rcgroup.equals("5")) {
			mRemoteIconLayout.setBackgroundResource(R.drawable.roundedgreenshape);
		}
		
		mSensorIconLayout.setBackgroundResource(R.drawable.roundedgrayshape);
		if (delegate.selectedLight.rcgroup.contains("5")) {
			mSensorIconLayout.setBackgroundResource(R.drawable.roundedgreenshape);
		}
		
		TextView titleTextView = (TextView) remoteControlRow.findViewById(R.id.titleTextView);
		titleTextView.setText(R.string.create_edit_light_remote_string);
	}

	public boolean processTouchEvent(MotionEvent event) {
		return false;
	}

	/**
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public void onClick(View v) {
		Utils.playButtonClick(getContext());
		int viewId = v.getId();
		if (viewId == R.id.backBtn) {
			showExitSearchNewLightsDialog();
			
		}else if (viewId == R.id.deleteBtn) {

			backButtonPress();

		} else if (viewId == R.id.saveBtn) {

			// The progress dialog shown here is cancelled by nextBulbConfig or by an error reply.
			// The image is sent only for a fresh capture and is otherwise an empty string.
			// Blinking stops before the save, and the product fields go as null.
			mProgressDialog.show(getContext(), "", "", true, false, null);
			String imageString = "";
			if(delegate.selectedLight.newImageFlag != null && delegate.selectedLight.newImageFlag.length() > 0 && delegate.selectedLight.newImageFlag.equalsIgnoreCase("true") && delegate.selectedLight.newImage !=null && delegate.selectedLight.newImage.length() > 0){

				imageString = Utils.base64EncodeImageString(delegate.selectedLight.newImage);
			}

			stopBlinking();
			String did 				 = delegate.selectedLight.did;
			String name 			 = delegate.selectedLight.name;
			String productid 		 = null;
			String color 			 = delegate.selectedLight.color;
			String image 			 = imageString;
			String prodtype 		 = null;
			String prodbrand 		 = null;
			String prodmodel 		 = null;
			String mainclass 		 = null;
			String subclass 		 = null;
			String rcgroup  	     = delegate.selectedLight.rcgroup;

			GWServer.instance().deviceSetInfo(this, did, name, productid, color, image, prodtype, prodbrand, prodmodel, mainclass, subclass, rcgroup);
		} else if (viewId == R.id.remoteControlRow) {
				// The dialog starts from the current rcgroup. A selection replaces the whole
				// rcgroup, and only the remote indicator is recolored, because the sensor
				// indicator is handled by its own row.
				RemoteControlDialog dialog =
					new RemoteControlDialog(getContext(), R.layout.lightgroup);

				dialog.setRcGroup(delegate.selectedLight.rcgroup);
				dialog.setOnSelectRemoteControlListener(new RemoteControlDialog.OnSelectRemoteControlListener() {
					
					public void onSelectRemoteControl(String remoteControl) {
						delegate.selectedLight.rcgroup = remoteControl;						
						
						mRemoteIconLayout.setBackgroundResource(R.drawable.roundedgrayshape);
						if (!delegate.selectedLight.rcgroup.equals("") && !delegate.selectedLight.rcgroup.equals("5")) {
							mRemoteIconLayout.setBackgroundResource(R.drawable.roundedgreenshape);
						}
					}
					
					public void onCancelRemoteControl() {}
				});
				dialog.show();
		} else if (viewId == R.id.motionSensorRow) {
			
			// Group "5" in rcgroup stands for the motion sensor; toggle it
			if (delegate.selectedLight.rcgroup.contains("5")) {
				
				if (delegate.selectedLight.rcgroup.trim().equals("5")) {					
					// "5" alone becomes empty. In a list, ",5" or a leading "5," is removed.
					delegate.selectedLight.rcgroup = delegate.selectedLight.rcgroup.replace("5", "");
				}
				else {
					// For example, "1,5" becomes "1", "5,2" becomes "2" and "1,5,2" becomes "1,2".
					delegate.selectedLight.rcgroup = delegate.selectedLight.rcgroup.replace(",5", "").replace("5,", "");
				}
				
			}
			else {
				// For example, an empty group list becomes "5" and "1" becomes "1,5", so the list
				// never starts with a comma.
				if (delegate.selectedLight.rcgroup.trim().equals("")) {
					delegate.selectedLight.rcgroup += "5";	
				}
				else {
					delegate.selectedLight.rcgroup += ",5";
				}
			}
				
			mSensorIconLayout.setBackgroundResource(R.drawable.roundedgrayshape);
			if (delegate.selectedLight.rcgroup.contains("5")) {
				mSensorIconLayout.setBackgroundResource(R.drawable.roundedgreenshape);
			}
		} else if (viewId == R.id.roomIconPickerView) {
			// Lists the rooms from roomsArray. Picking one sets the light's color to the room's
			// colorid and sets mRoomName, which the next save uses to rename the room of that
			// color.
			ChooseRoomDialog dialog = new ChooseRoomDialog(getContext(), R.layout.choose_room_dialog);
			dialog.setRooms(delegate.roomsArray);
			dialog.setOnSelectRoomListener(new ChooseRoomDialog.OnSelectRoomListener() {
				
				public void onSelectRoom(Room room) {
					delegate.selectedLight.color = room.colorid;
					mRoomName = room.name;
					refresh();
				}
				
				public void onCancelSelectRoom() {}
			});
			dialog.show();
		} else if (viewId == R.id.iconImageView) {
			showIconSelectionDialog();
		}

	}



	private void showIconSelectionDialog() {
			// Built on the delegate activity, which also handles the chosen photo action.
			new AlertDialog.Builder(delegate)
	        .setItems(new String[] {
	        		getResources().getString(R.string.settings_saved_images),
	        		getResources().getString(R.string.settings_create_new)}, new DialogInterface.OnClickListener() {
	        	
	        	public void onClick(DialogInterface dialog, int which) {
	        		
	        		if (which == ICON_SAVED_IMAGE) {
	        			delegate.onSelectPhotoFromLibraryRequest();	        			
	        		}
	        		else if (which == ICON_CREATE_NEW) {		        			
	        			delegate.onTakePhotoRequest();
	        		}
	        		
	        		dialog.dismiss();
	        	}
	        })
	        .create().show();
}
	
	private void deleteDevice(){
		GWServer.instance().deviceDelete(this, delegate.selectedLight.did);
	}

	private void startBlinking(){
		// Sends the "identify" command with "1" here and "0" in stopBlinking; the replies reach
		// the GWDeviceSendCommand branch.
		GWServer.instance().deviceSendCommand(this, delegate.selectedLight.did, "identify", "1");
	}
	
	private void stopBlinking(){
		GWServer.instance().deviceSendCommand(this, delegate.selectedLight.did, "identify", "0");
	}
	
	private void sendRoomGetCarousel() {
		// Lighting gateways use the default carousel call; others request it with the "bycolor"
		// option.
		String param = "name,power,product,class,image,imageurl,control,realtype";
		boolean isLightingGateway = delegate.isLightingGateway;
		if (isLightingGateway) {
			GWServer.instance().roomGetCarousel(this, param);
		}
		else {
			GWServer.instance().roomGetCarousel(this, param, "bycolor", false);
		}
	}
	
	/**
	 * When several rooms share the color, the last match wins. It returns an empty string when
	 * none match, and it needs roomsArray to be non-null.
	 */
	private String getRoomName(String color) {
		
		String name =  "";
		
		for (Room roomIter : delegate.roomsArray) {
			if (roomIter.colorid.equalsIgnoreCase(color)) {
				name =  roomIter.name;
			}
		}
		return name;
	}

	/*
	 * OnKeyListener
	 */
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		// Consumes the D-pad keys by returning true; every other key is reported as not handled.
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_DPAD_CENTER:
			return true;
		}
		return false;
	}

	/* OnEditNameCompleted */
	public void onEditNameCompleted(String newName) {
		delegate.selectedLight.name = newName;
	}
	
	public void backButtonPress(){
		// Stepping back saves a pending room name into tempRoomName, clears mRoomName and moves
		// the blinking to the previous light. At index 0 it asks whether to leave instead.
		if(currentBulbIndex > 0){

			if(!mRoomName.equals("")){
				tempRoomName = mRoomName;
			}
			mRoomName = "";
			stopBlinking();
			currentBulbIndex--;
			updateBackAndNextButtons();
			delegate.selectedLight = delegate.lightsNew.get(currentBulbIndex);
			startBlinking();
			refresh();
			updateBackAndNextButtons();
		}else{
			showExitSearchNewLightsDialog();
		}
		
	}
	
	

	public void showExitSearchNewLightsDialog() {

		// The negative button carries the "yes" label and the positive button carries "no". "Yes"
		// hides the view, stops blinking and exits the activity.
		AlertDialog alertDialog = new AlertDialog.Builder(delegate)
				.create();
		alertDialog.setTitle("");
		alertDialog.setMessage(delegate.getString(R.string.settings_confirm_exit_search_new_lights));
		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
				getResources().getString(R.string.alert_yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						hide();
						stopBlinking();
						delegate.exitSearchNewLightsActivity();

					}
				});
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
				getResources().getString(R.string.alert_no),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		alertDialog.show();
	}
	
	public void nextBulbConfig(){
		// Cancels the progress dialog from the save. With two lights, index 0 moves to 1, and at
		// index 1 commissioning stops and the activity finishes with result code 4001.
		mProgressDialog.cancel();
		
		stopBlinking();

		if(currentBulbIndex < delegate.lightsNew.size() -1){
			currentBulbIndex++;
			updateBackAndNextButtons();
			delegate.selectedLight = delegate.lightsNew.get(currentBulbIndex);
			startBlinking();
			delegate.showSettingsConfigNewLightsView();
			updateBackAndNextButtons();
			// Restores a room name that backButtonPress saved, then clears the holder so it is
			// used only once.
			if(!tempRoomName.equals("")){
				mRoomName = tempRoomName;
			}
			tempRoomName = "";
		}else{
			delegate.stopCommissioning();

			delegate.setResult(4001);
			delegate.finish();
		}
	}
	
	public void dlgDisplay(String title, String message){
		// Error alerts are shown by the activity rather than by this view.
		delegate.showConfigLightAlertDialog(title,message);
	}
}
