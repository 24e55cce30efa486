/*
 * Lists the lights and fixtures from the server's room carousel, one row per device, plus a footer
 * row for creating a new fixture. It works through the LightsAndFixturesActivity delegate, sharing
 * its devicesArray, roomsArray, selectedLight and selectedFixture, deviceType and edit views.
 * setDelegate must therefore run before refresh, before any click and before any response.
 * refresh() clears the list and requests the carousel, and requestCompleted filters the reply into
 * rows and installs a new adapter. Tapping a row sends "identify" "1" to that device, copies it
 * into the delegate's selection and requests device info for the matching edit view. show() later
 * sends "identify" "0" to the same device.
 */
package com.telrovik.view;

import android.content.Context;
import android.graphics.BitmapFactory;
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

import com.telrovik.GOPLib.GWDeviceSendCommand;
import com.telrovik.GOPLib.GWRequest;
import com.telrovik.GOPLib.GWRoomGetCarousel;
import com.telrovik.GOPLib.GWServer;
import com.telrovik.LightsAndFixturesActivity;
import com.telrovik.R;
import com.telrovik.bean.Device;
import com.telrovik.bean.Fixture;
import com.telrovik.bean.Room;
import com.telrovik.constant.DeviceType;
import com.telrovik.util.BitmapManager;
import com.telrovik.util.Utils;

import java.util.ArrayList;
import java.util.Collections;

public class LightsAndFixturesView extends LinearLayout
	implements
		View.OnClickListener,
		GWRequest.GWRequestEvent,
		View.OnKeyListener {
	
	private LightsAndFixturesActivity delegate;
	private Button backBtn;
	private ListView devicesListView;
	private View.OnClickListener clickListener;
	/**
	 * Holds the did of the last tapped device, set in onClick. show() uses it to turn
	 * identification off. It is not cleared afterwards, so every later show() sends "0" to that
	 * device again.
	 */
	public String blinkingLightDid;
	private Device aLight;
	private View footerView;
	/**
	 * Read from a resource in initView. It chooses which field list refresh() requests.
	 */
	private boolean isLightingGateway = false;

	private int selectedIndex;
	
	public LightsAndFixturesView(Context context) {
		super(context);
		initView();
	}

	public LightsAndFixturesView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	public void setDelegate(LightsAndFixturesActivity del) {
		delegate = del;
	}
	
	public void show() {
		if (blinkingLightDid != null && blinkingLightDid.length() > 0) {
			GWServer.instance().deviceSendCommand(this, blinkingLightDid, "identify", "0");
		}
		setVisibility(View.VISIBLE);
	}
	
	public void hide() {
		setVisibility(View.INVISIBLE);
	}
	
	private void initView() {
		
		Log.d("GreenWave", "LightsAndFixturesView::initView");
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.lightsandfixtures, this, true);
		
		backBtn = (Button) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);
		
		devicesListView = (ListView) findViewById(R.id.devicesListView);
		devicesListView.setOnKeyListener(this);
		// The list stays without an adapter until a carousel response arrives.
		devicesListView.setAdapter(null);
		
		// Inflating with the list as parent but without attaching gives the footer the right
		// layout params. addFooterView then attaches it. Its clicks arrive with the
		// footerItemLayout id.
		footerView = inflater.inflate(R.layout.last_cell_item_row, devicesListView, false);
		LinearLayout rowFooter = (LinearLayout) footerView.findViewById(R.id.footerItemLayout);
		UrlImageView iconImage = (UrlImageView) footerView.findViewById(R.id.iconImageView);
		iconImage.setImageResource(R.drawable.addicon);
		TextView titleTv = (TextView) footerView.findViewById(R.id.titleTextView);
		titleTv.setText(getResources().getString(R.string.settings_create_new_fixture));
		rowFooter.setOnClickListener(this);
		devicesListView.addFooterView(footerView);
		
		// Passed to each ViewAdapter as the click listener for the row edit buttons.
		clickListener = this;
		isLightingGateway = getContext().getResources().getBoolean(R.bool.isLightingApp);
		
	}
	
	public void refresh() {
		
		// The list is detached before the shared array is cleared, so it no longer draws rows from
		// an array being emptied.
		devicesListView.setAdapter(null);
		delegate.devicesArray.clear();
		
		delegate.showWaitDialog();
		
		// The lighting variant adds "power" to the requested fields. The other variant passes
		// extra arguments.
		if (isLightingGateway)
			GWServer.instance().roomGetCarousel(this, "name,power,product,class,image,imageurl,control,realtype");
		else
			GWServer.instance().roomGetCarousel(this, "name,product,class,image,imageurl,control,realtype", "bycolor", false);
		
	}

	/** Not needed for this sub-tab. */
	public void refreshCharts() {
		
	}
	
	public boolean processTouchEvent (MotionEvent event) {
		return false;
	}

	/**
	 * Caches the row's child views on the row itself, so recycled rows skip the findViewById
	 * lookups.
	 */
	private static class ViewHolder {
		
		public LinearLayout rowLL;
		public UrlImageView iconImage; 
		public TextView titleText;
		public TextView subTitleText;		
		public ImageView roomImageView;
		
	}
	
	public class ViewAdapter extends ArrayAdapter<Device> {
		
		private int resourceId;
		private LayoutInflater inflater;
		private OnClickListener listener;
		
		public ViewAdapter(Context context, int resourceIdVal, ArrayList<Device> items,
				OnClickListener clistener) {
			super(context, resourceIdVal, items);
			resourceId = resourceIdVal;
			listener = clistener;
			inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    // Sets the placeholder on the shared BitmapManager singleton each time an adapter is
		    // built.
		    BitmapManager.INSTANCE.setPlaceholder(BitmapFactory.decodeResource(context.getResources(), R.drawable.iconplaceholder));			
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		    
		    ViewHolder holder;
		    
			// When inflate attaches to a root, it returns that root. A new row is therefore this
			// LinearLayout wrapper holding the inflated layout.
			if (convertView == null) {
			    LinearLayout rowView = new LinearLayout(getContext());
				convertView = inflater.inflate(resourceId, rowView, true);
				
				holder = new ViewHolder();
				holder.rowLL = (LinearLayout) convertView.findViewById(R.id.rowLinearLayout);
				holder.iconImage = (UrlImageView) convertView.findViewById(R.id.iconImageView);
				holder.titleText = (TextView) convertView.findViewById(R.id.titleTextView);
				holder.subTitleText = (TextView) convertView.findViewById(R.id.subtitleTextView);
				holder.roomImageView = (ImageView) convertView.findViewById(R.id.roomImageView);
				
				convertView.setTag(holder);
				
			} else {
			    holder = (ViewHolder) convertView.getTag();
			}
			
			// The listener in this case is this view's clickListener.
			Button editButton = (Button) convertView.findViewById(R.id.editBtn);
			editButton.setOnClickListener(listener);
			editButton.setTag(Integer.valueOf(position));

			// Reads the shared array directly. This is the same list the adapter was built on in
			// requestCompleted.
			Device item = delegate.devicesArray.get(position);
			
			holder.titleText.setText(item.name); 
			
			if ( holder.subTitleText != null ) {
				holder.subTitleText.setText(item.desc);
			}
			
			holder.rowLL.setTag(Integer.valueOf(position));
			holder.rowLL.setOnClickListener(LightsAndFixturesView.this);
			
			holder.roomImageView.setVisibility(View.VISIBLE);
			holder.subTitleText.setVisibility(View.VISIBLE);
			holder.subTitleText.setText(item.room); 
			holder.titleText.setText(item.name);
			
			// For example, a room color of "3" looks up a drawable named "roomicon3". If none
			// exists, the id is not positive and the image view is left unchanged.
			int id = Utils.getDrawableResourceId(getContext(), "roomicon" + item.color);
			if ( id > 0 ) {
				holder.roomImageView.setImageResource(id);
			}
			
			/**
			 * Set the device image.
			 */
			String imageUrl;
			// An image value of "1" means the device has its own image, fetched from the download
			// URL built from the server URL, token and did. Otherwise an imgs of "a.png" gives the
			// server URL followed by "gwr/a.png".
			if ( item.image != null && item.image != "" && 
					item.image.length() == 1 && Integer.parseInt(item.image) == 1 ) {
				imageUrl = UrlImageView.downloadImageUrl(GWServer.instance().serverUrl,
						GWServer.instance().token, item.did);
			} else {
				imageUrl = String.format("%sgwr/%s", GWServer.instance().serverUrl, item.imgs);
			}
			// Every icon is requested at 32x32 through the shared BitmapManager.
			BitmapManager.INSTANCE.loadBitmap(imageUrl, holder.iconImage, 32, 32);
			
			return convertView;
			
		}
	}
	
	public void onClick(View v) {

		Utils.playButtonClick(getContext());
		
		int id = v.getId();

		if (id == R.id.backBtn) {
			delegate.finish();
		} else if (id == R.id.rowLinearLayout || id == R.id.editBtn) {
			
			// Row layouts and edit buttons both carry the row position as their tag. The size
			// check skips a position outside the current array.
			selectedIndex = (Integer) v.getTag();
			
			if (selectedIndex < delegate.devicesArray.size()) {
				
				aLight = delegate.devicesArray.get(selectedIndex);
				
				blinkingLightDid = aLight.did;
				// Starts identification of the tapped device. show() stops it with "0" when this
				// view becomes visible again.
				GWServer.instance().deviceSendCommand(this, blinkingLightDid, "identify", "1");
				
				// Determine whether this is a fixture or light.
				// The delegate needs this information to know which edit screen to go to.
				if (aLight.type.equalsIgnoreCase("Light")) {
					
					delegate.selectedLight = new Device();
					delegate.selectedLight.name = aLight.name;
					delegate.selectedLight.color = aLight.color;
					delegate.selectedLight.did = aLight.did;
					delegate.selectedLight.icon = aLight.icon;
					delegate.selectedLight.imgs = aLight.imgs;
					delegate.selectedLight.image = aLight.image;
					delegate.selectedLight.room = aLight.room;

					delegate.selectedLight.type = "Light";
					
					delegate.deviceType = "Light";
					delegate.selectedLight.newImageFlag = "false";
					delegate.selectedLight.newImage = null;
					
					delegate.showWaitDialog();
					delegate.lightEditView.setDelegate(delegate);
					// The info response is delivered to the light edit view, not to this view.
					GWServer.instance().deviceGetInfo(delegate.lightEditView, delegate.selectedLight.did);
					
				} else if (aLight.type.equalsIgnoreCase("Fixture")) {

					delegate.selectedFixture = new Fixture();
					delegate.selectedFixture.name = aLight.name;
					delegate.selectedFixture.color = aLight.color;
					delegate.selectedFixture.did = aLight.did;

					delegate.selectedFixture.icon = aLight.icon;
					delegate.selectedFixture.imgs = aLight.imgs;
					delegate.selectedFixture.image = aLight.image;
					delegate.selectedFixture.prodtype = aLight.prodtype;
					
					delegate.deviceType = "Fixture";
					delegate.selectedFixture.newImageFlag = "false";
					delegate.selectedFixture.newImage = null;
					
					delegate.selectedFixture.room = aLight.room;
					
					
					delegate.fixtureEditView.originalDeviceList = new ArrayList<Device>();
					delegate.fixtureEditView.originalDeviceList = null;
					
					delegate.fixtureEditView.setDelegate(delegate);
					
					delegate.showWaitDialog();
					// As for lights, the fixture info response is delivered to the fixture edit
					// view.
					GWServer.instance().deviceGetInfo(delegate.fixtureEditView, delegate.selectedFixture.did);
								
				}
				
			}
			
		} else if (id == R.id.footerItemLayout) {
			
			// Show the fixture edit view with a blank new fixture.
			delegate.fixtureEditView.show();
			delegate.selectedFixture = new Fixture();
			delegate.selectedFixture.name = "";
			delegate.selectedFixture.color = "0";
			
			delegate.selectedFixture.did = "";
			delegate.selectedFixture.room = getResources().getString(R.string.settings_light_unknown);
			delegate.fixtureEditView.originalDeviceList = new ArrayList<Device>();
			delegate.fixtureEditView.originalDeviceList = null;
			delegate.fixtureEditView.setDelegate(delegate);
			delegate.deviceType = "Fixture";
			delegate.fixtureEditView.deviceList = null;
			
			delegate.fixtureEditView.refreshCharts();
			
		}
	}

	/**
	 * Dispatches on the request class. Any exception, including a number parse failure in the loop
	 * below, is printed and swallowed, which abandons the rest of that response.
	 */
	public void requestCompleted(GWRequest request) {
		try {
			if (request instanceof GWRoomGetCarousel) {
				
				// The array is cleared before the result code is checked, so a failed response
				// leaves the list empty.
				delegate.devicesArray.clear();
				
				// The delegate switches back to this view on both success and failure.
				delegate.showViewOnly(delegate.lightsAndFixturesView);

				if (request.resultCode != 200) {
					
	            	String alertTitle = getResources().getString(R.string.alert_error_room_title);
	            	String message = getResources().getString(R.string.alert_error_roomgetcarousel_message);
	            	delegate.gwServerRequestHasEncounteredError(
	            			request.resultCode, alertTitle, message, getContext());
					
					return;
				} else {
					
					delegate.roomsArray = new ArrayList<Room>();
					
					GWRoomGetCarousel.Response resp = (GWRoomGetCarousel.Response) request.response;
					
					/** Sort the rooms. */
					Collections.sort(resp.rooms, new GWRoomGetCarousel.RoomComparator());
					
					if (resp.rooms != null) {
						for (int i = 0; i < resp.rooms.size(); i++) {
							
							GWRoomGetCarousel.Response.Room aRoom = resp.rooms.get(i);
															
							for ( GWRoomGetCarousel.Response.Device aDevice : aRoom.devices ) {
								Device row = new Device();
								// A missing or empty known value stays -1 and the device is
								// skipped. For example, "0" passes and "" does not.
								int knownValue = -1;
								if ( aDevice.known != null && aDevice.known.length() > 0 )
									knownValue = Integer.parseInt(aDevice.known);
								if (knownValue >= 0 && Integer.parseInt(aDevice.known) >= 0) {
									// Keeps only light or fixture node types, leaving out motion
									// sensors and remote controls.
									if (DeviceType.nodeTypeIsEitherLightOrFixture(aDevice.nodetype) &&
											!DeviceType.isMotionSensorDevice(aDevice.prodtypeid) &&
											!DeviceType.isRemoteControlDevice(aDevice.nodetype)) {
									
										row.did = aDevice.did;
										row.name = aDevice.name;
										
										/**
										 * row.imgs is a path relative to the server URL.
										 * When row.image is "1" the device has its own
										 * image, which the list fetches from the device
										 * image download endpoint instead.
										 */
										row.imgs = aDevice.imgs;					
										row.image = aDevice.image;
										
										// 0xF000 and 61440 are the same value, so both the
										// hexadecimal and the decimal form of the nodetype are
										// recognised.
										if ( aDevice.nodetype.equals("0xF000") || aDevice.nodetype.equals("61440") ) {
											row.type = "Fixture";
										} else {
											row.type = "Light";
										}
										// Each row takes its room's color and name. The color
										// later selects the row's room icon.
										row.color = aRoom.colorid;
										row.room = aRoom.name;
										delegate.devicesArray.add(row);
									}
								}
							}
							
							// Each room is added to roomsArray, even one with no qualifying
							// devices.
							Room aRoomObj = new Room();
							aRoomObj.name = aRoom.name;
							aRoomObj.colorid = aRoom.colorid;
							delegate.roomsArray.add(aRoomObj);
						}
						
						/**
						 * View adapter is responsible for drawing the devices list.
						 */						
						ViewAdapter va = new ViewAdapter(this.getContext(), R.layout.lightsandfixturesrow,
								delegate.devicesArray, clickListener);
						devicesListView.setAdapter(va);

					}
				}
			} else if (request instanceof GWDeviceSendCommand) {
				// Command failures are reported through the delegate. A successful command needs
				// no further action.
				if (request.resultCode != 200) {
	            	String alertTitle = getResources().getString(R.string.alert_error_device_title);
	            	String message = getResources().getString(R.string.alert_error_devicesendcommand_message);
	            	delegate.gwServerRequestHasEncounteredError(
	            			request.resultCode, alertTitle, message, getContext());
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the last tapped row position, or 0 before any tap.
	 */
	public int getSelectedIndex() {
		return selectedIndex;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean eventHandled = false;

		switch(keyCode){
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_DPAD_CENTER:
			eventHandled = true;
			break;
		}

		return eventHandled;
	}
	
}
