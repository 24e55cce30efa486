/*
 * Shows the rooms fetched from the gateway server and lets the user open a room editor or start a
 * new room. onResume calls reload, which sends a roomGetCarousel request and shows a wait dialog.
 * requestCompleted sorts the response, turns it into Room and Device beans, splits the lights into
 * unknown and unassigned lists, and refills the list. A row or footer tap resets the public
 * working lists and roomInfoNew, then shows settingsManageEachRoomView. That view and the colour
 * and add-lights views get this activity as their delegate.
 */
package com.telrovik;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrovik.GOPLib.GWRequest;
import com.telrovik.GOPLib.GWRoomGetCarousel;
import com.telrovik.GOPLib.GWServer;
import com.telrovik.bean.Device;
import com.telrovik.bean.Room;
import com.telrovik.constant.DeviceType;
import com.telrovik.util.Utils;
import com.telrovik.view.EditNameView;
import com.telrovik.view.SettingsAddMoreLightsView;
import com.telrovik.view.SettingsChooseRoomColorView;
import com.telrovik.view.SettingsManageEachRoomView;
import com.telrovik.view.UrlImageView;
import com.telrovik.view.WaitProgressDialog;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SettingsManageRoomsActivity extends BaseActivity implements View.OnClickListener, View.OnKeyListener, EditNameView.EditNameViewListener, GWRequest.GWRequestEvent {

	/**
	 * Set from the intent extra in onCreate; stays null when there are no extras or the key is
	 * missing.
	 */
	private String mServerUrl;

	/**
	 * Set to true only by the footer tap; nothing here sets it back to false after onCreate.
	 */
	public boolean createNewRoomFlag;
	
	/**
	 * Null until the first successful response, then rebuilt from scratch on each one. It holds
	 * only rooms that kept at least one counted device.
	 */
	public RoomsArrayObj roomsArrayObj;
	/**
	 * Working copy of the selected room's fields, replaced on every row or footer tap and edited
	 * by onEditNameCompleted.
	 */
	public RoomInfoNew roomInfoNew;

	private Button backBtn;
	private WaitProgressDialog mProgressDialog;
	/**
	 * Its delayed message re-shows the wait dialog; showWait(false) clears any pending message.
	 */
	private final Handler mShowWaitHandler = new ShowWaitAfterDelay();

	private ListView roomsListView;

	private View footerView;
	private ArrayList<Room> roomsList;

	private SettingsManageEachRoomView settingsManageEachRoomView;
	
	public SettingsChooseRoomColorView settingsChooseRoomColorView;

	public SettingsAddMoreLightsView settingsAddMoreLightsView;

    private View.OnClickListener clickListener;
    
	/**
	 * Position tag of the tapped row; a value equal to the room count stands for a new room.
	 */
	public Integer selectedIndex;
	
	public EditNameView selectNameView;

	/**
	 * New list on each selection, holding the selected room's own Device objects rather than
	 * copies of them.
	 */
	public ArrayList<Device> existingLights;
	public ArrayList<Device> removedLightsList;
	public ArrayList<Device> lightsNew;
	
	/**
	 * For a new room only, filled from unAssignedLightsListBackup; for an existing room it starts
	 * empty.
	 */
	public ArrayList<Device> unAssignedLightsList; 
	public ArrayList<Device> unAssignedLightsListBackup; 

	/**
	 * Unknown lights whose colorid matches the selected room; it stays empty for a new room.
	 */
	public ArrayList<Device> unknownLightsList; 	
	public ArrayList<Device> unknownLightsInAllRoomsList; 
	/**
	 * Colorids of the rooms kept in roomsArrayObj, rebuilt on each response.
	 */
	public ArrayList<String> skipThisColorId; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);        

		Log.d("GreenWave", "SettingsManageRoomsActivity::onCreate");

		setContentView(R.layout.settingsmanagerooms);

		this.backBtn = (Button)findViewById(R.id.backBtn);
		this.backBtn.setOnClickListener(this);
		
		this.roomInfoNew = new RoomInfoNew();

		this.roomsListView = (ListView)findViewById(R.id.roomsListView);
		this.roomsListView.setOnKeyListener(this);

		mProgressDialog = new WaitProgressDialog(this);
		clickListener = this;  

		createNewRoomFlag = false;

		this.settingsManageEachRoomView = (SettingsManageEachRoomView)findViewById(R.id.settingsManageEachRoomView);
		this.settingsManageEachRoomView.setDelegate(this);

		this.selectNameView = (EditNameView)findViewById(R.id.editNameView);
		this.selectNameView.setOnEditNameViewListener(this);

		this.settingsChooseRoomColorView = (SettingsChooseRoomColorView)findViewById(R.id.settingsChooseRoomColorView);
		this.settingsChooseRoomColorView.setDelegate(this);

		this.settingsAddMoreLightsView = (SettingsAddMoreLightsView)findViewById(R.id.settingsAddMoreLightsView);
		this.settingsAddMoreLightsView.setDelegate(this);

		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The list is passed only for layout parameters and attachToRoot is false, because
		// addFooterView attaches the row itself.
		this.footerView = inflater.inflate(R.layout.last_cell_item_row, this.roomsListView, false);
		UrlImageView iconImage = (UrlImageView)footerView.findViewById(R.id.iconImageView);
		iconImage.setImageResource(R.drawable.addicon);
		TextView titleText = (TextView)footerView.findViewById(R.id.titleTextView);
		titleText.setText(getString(R.string.settings_create_new_room));
		LinearLayout rowFooter = (LinearLayout)footerView.findViewById(R.id.footerItemLayout);
		rowFooter.setOnClickListener(this); 

		// On older Android versions the footer must be added before the first setAdapter call,
		// which this order keeps.
		this.roomsListView.addFooterView(footerView);


		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mServerUrl = extras.getString("intent_extra_server_url");
		}
	}

	public String getServerUrl(){
		return mServerUrl;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Log.d("GreenWave", "SettingsManageRoomsActivity::onStart");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d("GreenWave", "SettingsManageRoomsActivity::onResume");
		// Refetches on every resume, so the list reflects changes made while the activity was
		// hidden.
		this.reload();
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d("GreenWave", "SettingsManageRoomsActivity::onPause");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.d("GreenWave", "SettingsManageRoomsActivity::onStop");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("GreenWave", "SettingsManageRoomsActivity::onDestroy");
	}

	/**
	 * Rebuilds the list and the editor from the data already held, without a new server request.
	 */
	public void refresh(){
		this.roomsListView.setAdapter(null);
		this.refreshRoomsListView();
		this.settingsManageEachRoomView.refresh();
	}

	private void refreshRoomsListView() {

		// Copied into a fresh list so the adapter owns its backing list; it is empty while
		// roomsArrayObj is null.
		this.roomsList = new ArrayList<Room>(); 

		if (this.roomsArrayObj!=null){
			for (Room iterRoom : this.roomsArrayObj.rooms) {
				this.roomsList.add(iterRoom);
			}
		}

		this.roomsListView.setAdapter(new ViewAdapter(this, R.layout.settingsmanageroomsrow, this.roomsList, this.clickListener));
	}

	
	public void reload() {
        // The delayed message shows the wait dialog again after 100 ms. This covers a dialog shown
        // before the window was ready. If the response arrives first, the pending message is
        // removed when the dialog is cancelled.
        Handler aHandler = mShowWaitHandler;
        Message m = new Message();
        aHandler.sendMessageDelayed(m, 100);		
		
		GWServer.instance().roomGetCarousel(this, "name,power,product,class,image,imageurl,control,realtype");
		
		// Clears the rows while the request is pending, so stale rooms are not tapped during
		// loading.
		this.roomsListView.setAdapter(null);
		this.showWait(true);
	}
	
	
	/**
	 * On hide, pending delayed messages are removed before cancelling, so a late message cannot
	 * reopen the dialog after the response.
	 */
	public void showWait(boolean show){
		if (show){
			mProgressDialog.show( this, "", "", true , false, null);	        	            	
		} else {
			mShowWaitHandler.removeCallbacksAndMessages(null);
			mProgressDialog.cancel();
		}
	}
	
	/**
	 * Every message shows the wait dialog; its contents are ignored.
	 */
	class ShowWaitAfterDelay extends Handler {
		 @Override 
		 public void handleMessage(Message msg) {
			 showWait(true);
		 }
	 }
	
	
	
	
	/**
	 * Requires roomsArrayObj to be set. An index below the room count copies that room. Any other
	 * index gives defaults with colorid "0". For example, with 3 rooms index 3 yields an empty new
	 * room.
	 */
	private void copySelectedRoomToRoomInfoNew(Integer selectedIndex) {

		this.roomInfoNew = new RoomInfoNew();
				
		this.existingLights = new ArrayList<Device>();

		if ( selectedIndex.intValue() < (this.roomsArrayObj.rooms.size()) ){

			this.roomInfoNew.colorid 	= this.roomsArrayObj.rooms.get(selectedIndex).colorid;
			this.roomInfoNew.desc 		= this.roomsArrayObj.rooms.get(selectedIndex).desc;
			this.roomInfoNew.image 		= this.roomsArrayObj.rooms.get(selectedIndex).image;
			this.roomInfoNew.name 		= this.roomsArrayObj.rooms.get(selectedIndex).name;
			this.roomInfoNew.rid 		= this.roomsArrayObj.rooms.get(selectedIndex).rid;
			this.roomInfoNew.type 		= this.roomsArrayObj.rooms.get(selectedIndex).type;

			for (Device iter : this.roomsArrayObj.rooms.get(selectedIndex).devices) {
				this.existingLights.add(iter);
			}
			
		} else {

			this.roomInfoNew.colorid 	= "0";
			this.roomInfoNew.desc 		= "";
			this.roomInfoNew.image 		= "";
			this.roomInfoNew.name 		= "";
			this.roomInfoNew.rid 		= "";
			this.roomInfoNew.type 		= "";
			
		}
	}

	
	/**
	 * Appends to unknownLightsList, so the caller must create that list first. Matching is on
	 * colorid, ignoring case, against the room at the index. An index at or past the room count
	 * adds nothing.
	 */
	private void copySelectedRoomUnknownLightsList(Integer selectedIndex) {
		
		if ( selectedIndex.intValue() < (this.roomsArrayObj.rooms.size()) ){

			for (Device iterDevice : this.unknownLightsInAllRoomsList) {
				if (iterDevice.colorid.equalsIgnoreCase(this.roomsArrayObj.rooms.get(selectedIndex).colorid)){
					this.unknownLightsList.add(iterDevice);
				}
			}

		}
		
	}

	
	
	
	/**
	 * Only GWRoomGetCarousel responses are processed, but every completed request ends by hiding
	 * the wait dialog.
	 */
	@Override
	public void requestCompleted(GWRequest request) {
		if (request instanceof GWRoomGetCarousel) {
			if (request.resultCode == HttpURLConnection.HTTP_OK) {
				GWRoomGetCarousel.Response resp = (GWRoomGetCarousel.Response)request.response;



				// sort rooms
				Collections.sort(resp.rooms, new GWRoomGetCarousel.RoomComparator());

				// All derived lists are reset before the loop, so results from an earlier response
				// never mix with the new ones.
				this.skipThisColorId = new ArrayList<String>();

				this.unknownLightsInAllRoomsList = new ArrayList<Device>(); 
				this.unAssignedLightsListBackup = new ArrayList<Device>(); 

				this.roomsArrayObj = new RoomsArrayObj();

				for (GWRoomGetCarousel.Response.Room iterRoom : resp.rooms) {

					GWRoomGetCarousel.Response.Room room = iterRoom;

					Room aRoom = new Room();
					aRoom.color 		= room.color;
					aRoom.colorid 		= room.colorid;
					aRoom.desc 			= room.desc;
					aRoom.energy 		= "";
					aRoom.img 			= room.img;
					aRoom.known 		= room.known;
					aRoom.name 			= room.name;
					aRoom.power 		= room.power;
					aRoom.poweravg 		= room.poweravg;
					aRoom.rid 			= room.rid;
					// type takes the colorid because the response room has no separate type value
					// here.
					aRoom.type 			= room.colorid;
					aRoom.devices 		= new ArrayList<Device>();

					ArrayList<Device> dummyDeviceArray = new ArrayList<Device>();
					dummyDeviceArray.clear();

					for (GWRoomGetCarousel.Response.Device iter : room.devices) {
						
						Device dummyDevice = new Device();

						// Each device carries its room's colorid;
						// copySelectedRoomUnknownLightsList later matches unknown lights to rooms
						// through this.
						dummyDevice.colorid	= room.colorid;
						dummyDevice.did 	= iter.did;
						dummyDevice.image 	= iter.image;
						dummyDevice.imgs 	= iter.imgs;
						dummyDevice.known 	= iter.known;
						dummyDevice.name 	= iter.name;
						dummyDevice.nodetype = iter.nodetype;		
						
						
						// Motion sensors and remote controls are dropped entirely, so they land in
						// no list and count toward nothing.
						if (   !DeviceType.isMotionSensorDevice(iter.prodtypeid)
							&& !DeviceType.isRemoteControlDevice(iter.nodetype)	) {
							
							// A negative known value marks an unknown light. Such a light goes
							// only to the all-rooms unknown list, never into its room's devices.
							if (Integer.parseInt( iter.known  ) < 0) {
								this.unknownLightsInAllRoomsList.add(dummyDevice);
							} else {
								// A known light in a room with colorid "0" goes both into the
								// backup and into that room's devices. For example, known "1" in
								// room "0" lands in both lists.
								if (aRoom.colorid.equalsIgnoreCase("0") ){
									this.unAssignedLightsListBackup.add(dummyDevice);
								}  
								dummyDeviceArray.add(dummyDevice);	

							}

						}

					}//devices loop


					// A room is kept only if known lights remain. A room holding only unknown
					// lights, motion sensors or remotes is left out of the list and of
					// skipThisColorId.
					if(dummyDeviceArray.size()>0){
						this.skipThisColorId.add(aRoom.colorid);
						aRoom.devices.clear();
						aRoom.devices.addAll(dummyDeviceArray);
						this.roomsArrayObj.rooms.add(aRoom);
					}
					
				}//rooms loop

				this.refreshRoomsListView();

			} else {
				// A 401 result closes the activity inside gwServerRequestHasEncounteredError; any
				// other failure shows an alert.
				String alertTitle = this.getResources().getString(R.string.alert_error_room_title);
				String message = this.getResources().getString(R.string.alert_error_roomgetcarousel_message);
				
				this.gwServerRequestHasEncounteredError(request.resultCode, alertTitle, message, this);
			}
			
			
		}

		this.showWait(false);
		mProgressDialog.cancel();
	}


	/**
	 * The constructor sets rooms to an empty list, so code iterating rooms never meets null.
	 */
	public static class RoomsArrayObj {
		public ArrayList<Room> rooms;

		public RoomsArrayObj() {
			rooms = new ArrayList<Room>();
		}
	}
	
	/**
	 * Every field starts as an empty string; only copySelectedRoomToRoomInfoNew assigns values
	 * from a room.
	 */
	public static class RoomInfoNew {
		public String colorid;
		public String desc;
		public String image;
		public String name;
		public String rid;
		public String type;

		public RoomInfoNew(){
			colorid = "";
			desc 	= "";
			image 	= "";
			name 	= "";
			rid 	= "";
			type 	= "";
		}
	}




	/**
	 * Updates only the working copy and redraws the editor; nothing is sent to the server here.
	 */
	@Override
	public void onEditNameCompleted(String name) {
		this.roomInfoNew.name = name;
		this.settingsManageEachRoomView.refresh();
	}

	/**
	 * Never consumes a touch event.
	 */
	public boolean processTouchEvent(MotionEvent event) {
		return false;
	}

	/**
	 * Prefills the editor with the current working name, which is empty for a new room.
	 */
	public void showEditNameView() {
		this.selectNameView.setText(this.roomInfoNew.name);
		this.selectNameView.show();
	}


	@Override
	public void onClick(View v) {

		// The click sound plays for every handled click, including ids that match no case.
		Utils.playButtonClick(this.getApplicationContext());

		switch (v.getId()) {


		case R.id.backBtn:

			// back to Settings View
			super.onBackPressed();

			break;

		// The Integer tag is the row position set in getView. Because roomsList mirrors
		// roomsArrayObj.rooms in order, the tag indexes both.
		case R.id.rowLinearLayout:
		case R.id.disclosureicon:


			selectedIndex = (Integer) v.getTag();

			// The lists are recreated before the copy helpers run, because
			// copySelectedRoomUnknownLightsList appends to unknownLightsList.
			removedLightsList = new ArrayList<Device>();
			unAssignedLightsList = new ArrayList<Device>();
			unknownLightsList = new ArrayList<Device>();
			lightsNew = new ArrayList<Device>();
			copySelectedRoomUnknownLightsList(selectedIndex);
			copySelectedRoomToRoomInfoNew(selectedIndex);
			settingsManageEachRoomView.show();

			break;


		// Passing the room count as index makes the helpers take their new-room branches. Like the
		// row case, this requires a completed successful load so that roomsArrayObj is set.
		case R.id.footerItemLayout:

			//adding new room
			createNewRoomFlag = true;

			removedLightsList = new ArrayList<Device>();
			unAssignedLightsList = new ArrayList<Device>();
			// A new room can take lights only from rooms with colorid "0"; the backup itself stays
			// untouched.
			unAssignedLightsList.addAll( this.unAssignedLightsListBackup );
			unknownLightsList = new ArrayList<Device>();
			lightsNew = new ArrayList<Device>();
			copySelectedRoomUnknownLightsList(this.roomsArrayObj.rooms.size());
			copySelectedRoomToRoomInfoNew(this.roomsArrayObj.rooms.size());
			settingsManageEachRoomView.show();

			break;
		}
	}


	/**
	 * Consumes D-pad key presses on the rooms list.
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Returning true for the five D-pad keys stops the ListView from moving focus or
		// selection. Every other key goes on to normal handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_DPAD_CENTER:
			return true;
		default:
			return false;
		}
	}




	


	/**
	 * A 401 result finishes the activity with no alert. Any other code shows a dialog that back or
	 * an outside touch cannot dismiss, because setCancelable is false.
	 */
	public void gwServerRequestHasEncounteredError(int resultCode, String alertTitle, String message, Context aContext) {
		switch (resultCode) {
		case HttpURLConnection.HTTP_UNAUTHORIZED:
			finish();
			break;
		default:
			AlertDialog.Builder alert = new AlertDialog.Builder(aContext);
			alert.setCancelable(false);
			alert.setTitle(alertTitle);
			alert.setMessage(message);

			// The empty handler is enough, because the dialog dismisses itself when its button is
			// clicked.
			alert.setNeutralButton(getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				}
			});

			alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Consumes only the first press of the search key; repeats and other keys go
					// to the dialog's default handling.
					return (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0);
				}
			});

			alert.show();

			break;
		}
	}


	/**
	 * Caches a row's subviews in the row's tag, so recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		public RelativeLayout rowLinearLayout;
		public UrlImageView iconImageView;
		public TextView titleTextView;
		public TextView subtitleTextView;
		public Button editBtn;
	}

	/**
	 * The stored listener is only kept for its getter and setter; getView wires row and edit
	 * clicks straight to the outer activity.
	 */
	public class ViewAdapter extends ArrayAdapter<Room> {
		private final LayoutInflater inflater;
		private View.OnClickListener listener;
		private Context mContext;
		private int resourceId;

		public ViewAdapter(Context context, int textViewResourceId, List<Room> objects, View.OnClickListener clistener) {
			super(context, textViewResourceId, objects);
			resourceId = textViewResourceId;
			this.setListener(clistener);
			inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mContext = context;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				// With attachToRoot true, inflate returns this wrapper, so the wrapper is the
				// recycled row and carries the holder tag.
				RelativeLayout rowView = new RelativeLayout(getApplicationContext());
				convertView = inflater.inflate(resourceId, rowView, true);

				holder = new ViewHolder();
				holder.rowLinearLayout = (RelativeLayout) convertView.findViewById(R.id.rowLinearLayout);
				holder.iconImageView = (UrlImageView) convertView.findViewById(R.id.iconImageView);
				holder.titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
				holder.subtitleTextView = (TextView) convertView.findViewById(R.id.subtitleTextView);
				holder.editBtn = (Button) convertView.findViewById(R.id.editBtn);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Cleared first because a recycled row still shows the previous room's text.
			holder.subtitleTextView.setText("");

			holder.rowLinearLayout.setTag(Integer.valueOf(position));
			holder.rowLinearLayout.setOnClickListener(SettingsManageRoomsActivity.this);

			Room item = this.getItem(position);

			holder.titleTextView.setGravity(Gravity.CENTER_VERTICAL);
			holder.editBtn.setVisibility(View.VISIBLE);
			holder.editBtn.setOnClickListener(SettingsManageRoomsActivity.this);
			// The edit button gets the same position tag as the row.
			holder.editBtn.setTag(position);

			holder.titleTextView.setText(item.name);

			// The icon resource name is built from the colorid; for example, colorid "3" looks up
			// "roomicon3". When no such drawable exists, the icon is left as it was.
			int iconResId = Utils.getDrawableResourceId(this.getContext(), "roomicon" + item.colorid);
			if (iconResId > 0) {
				holder.iconImageView.setImageResource(iconResId);
			}

			holder.subtitleTextView.setText(getGroupsAndDevicesDetailForRoom(item));
			holder.subtitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			holder.subtitleTextView.setVisibility(View.VISIBLE);

			//bg
			Drawable bgDrawable = getResources().getDrawable(R.drawable.roundedcellshape);
			holder.rowLinearLayout.setBackgroundDrawable(bgDrawable);

			return convertView;
		}

		/**
		 * Counts only devices with known above 0; known "0" counts as neither. Nodetype "61440"
		 * counts as a group and any other value as a device. For example, 2 groups and 3 devices
		 * give "2 <group>; 3 <devices>", and no counted devices give an empty string.
		 */
		public String getGroupsAndDevicesDetailForRoom(Room room){

			String roomDetailText = "";

			int allDeviceCount = room.devices.size(); 

			Integer groupsCount = 0;
			Integer devicesCount = 0;

			if (allDeviceCount > 0 ) {

				for (Device eachDevice : room.devices) {

					if (Integer.parseInt( eachDevice.known ) > 0) {
						if (eachDevice.nodetype.equalsIgnoreCase("61440")){
							// is Group


							groupsCount++;

						} else {
							// is Device

							devicesCount++;
						}
					}
				}


				String groupsString = getResources().getString(R.string.settings_group);
				String devicesString = getResources().getString(R.string.settings_devices);

				if (groupsCount > 0) {
					roomDetailText = groupsCount.toString() + " " + groupsString;
					if (devicesCount > 0){
						roomDetailText = roomDetailText + "; ";
					}
				}

				if (devicesCount > 0) {
					roomDetailText = roomDetailText + devicesCount.toString() + " " + devicesString;
				}
			}

			return roomDetailText;

		}


		/**
		 * Only the getter and setter read or write this field.
		 */
		public View.OnClickListener getListener() {
			return listener;
		}

		public void setListener(View.OnClickListener listener) {
			this.listener = listener;
		}

	}


	

}
