/*
 * Shows the gateway's lights and fixtures as a sortable list and passes the user's choices to a
 * host listener. After the activity is created, it asks the gateway server for the room carousel,
 * and the result arrives through requestCompleted. There the rooms are flattened into one device
 * list plus a room list, and both are handed to the listener before being bound to a ViewAdapter.
 * Row and edit-button taps carry their list position as a tag, which onClick uses to look up the
 * device. The listener must be set before the carousel reply arrives or before any tap, since
 * every callback path dereferences it.
 */
package com.telrovik.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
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
import com.telrovik.R;
import com.telrovik.bean.Device;
import com.telrovik.bean.Room;
import com.telrovik.constant.DeviceType;
import com.telrovik.util.Utils;
import com.telrovik.view.UrlImageView;
import com.telrovik.view.WaitProgressDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class LightsAndFixturesFragment extends Fragment implements View.OnClickListener, GWRequest.GWRequestEvent {

	private View mLightsAndFixturesView;
	/**
	 * Rebuilt from scratch on each successful carousel reply; the same instance backs the adapter
	 * and is handed to onLoadDevices, so sorting it reorders what the listener holds too.
	 */
	private ArrayList<Device> mDevicesArray;
	private ArrayList<Room> mRoomsArray;
	private Device mDevice;
	/**
	 * Set to the did of the last tapped light or fixture.
	 */
	public String mBlinkingLightDid;
	
	private ListView mDevicesListView;
	private View mFooterView;
	
	private Button mBackBtn;
	private Button mSortBtn;
	private WaitProgressDialog mProgressDialog;
	
	/**
	 * Position read from the tapped view's tag, valid only while it is below the device count.
	 */
	private int selectedIndex;
	/**
	 * Read from resources in onCreate; it picks the requested field list and lifts the
	 * light-or-fixture filter in requestCompleted.
	 */
	private boolean isLightingGateway = false;
	
	private LightsAndFixturesFragmentListener mListener;
	
	public interface LightsAndFixturesFragmentListener {
		public void onError(int resultCode, String alertTitle, String alertMessage);

		public void onSelectLight(Device device);
		
		public void onSelectFixture(Device device);

		public void onLoadDevices(ArrayList<Device> devices);
		
		public void onLoadRooms(ArrayList<Room> rooms);
		
		public void onCreateFixture();
	}
	
	public static LightsAndFixturesFragment newInstance() {
		LightsAndFixturesFragment fragment = new LightsAndFixturesFragment();
		
		return fragment;
	}
	
	public void setLightsAndFixturesFragmentListener(LightsAndFixturesFragmentListener pListener) {
		mListener = pListener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		mProgressDialog = new WaitProgressDialog(getActivity());

		// Must be read before onActivityCreated, which branches on it when sending the request.
		isLightingGateway = getResources().getBoolean(R.bool.isLightingApp); 

		// Init data
		mRoomsArray = new ArrayList<Room>();
		mDevicesArray = new ArrayList<Device>();	
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Keeps this fragment instance across activity re-creation, so its fields survive even
		// though the views are inflated again here.
		setRetainInstance(true);

		mLightsAndFixturesView = inflater.inflate(R.layout.lightsandfixtures, container, false);
		
		// Back button
        mBackBtn = (Button) mLightsAndFixturesView.findViewById(R.id.backBtn);
        mBackBtn.setOnClickListener(this);
        
        // Sort button
        mSortBtn = (Button) mLightsAndFixturesView.findViewById(R.id.sortButton);
        mSortBtn.setOnClickListener(this);
        
        mDevicesListView = (ListView) mLightsAndFixturesView.findViewById(R.id.devicesListView);
        // The list starts empty; rows appear only once requestCompleted or a sort installs an
        // adapter.
        mDevicesListView.setAdapter(null);
        
        // add footer view
        mFooterView = inflater.inflate(R.layout.last_cell_item_row, mDevicesListView, false);
        LinearLayout rowFooter = (LinearLayout) mFooterView.findViewById(R.id.footerItemLayout);
        UrlImageView iconImage = (UrlImageView) mFooterView.findViewById(R.id.iconImageView);
		iconImage.setImageResource(R.drawable.addicon);
        TextView titleAddFixtureView = (TextView) mFooterView.findViewById(R.id.titleTextView);     
        titleAddFixtureView.setText(getResources().getString(R.string.settings_create_new_fixture));
        // The footer's click reaches onClick by its own id, so it never goes through the position
        // lookup used for device rows.
        rowFooter.setOnClickListener(this);
        
        mDevicesListView.addFooterView(mFooterView);
		
		return mLightsAndFixturesView;
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        
        // Retrieve devices list
        showWaitDialog();
        // The lighting variant also asks for the power field; the other passes two extra arguments
        // to the same call.
        if (isLightingGateway) {
        	GWServer.instance().roomGetCarousel(this, "name,power,product,class,image,imageurl,control,realtype");
        } else {
        	GWServer.instance().roomGetCarousel(this, "name,product,class,image,imageurl,control,realtype","bycolor",false);
        }
	}
	
	/**************************************/
	/********** Display dialog ************/
	/**************************************/
	private void showWaitDialog()
	{
		mProgressDialog.show(getActivity(), "", "", true, false, null);
	}
	
	private void hideWaitDialog()
	{
		mProgressDialog.cancel();
	}
	
	/**************************************/
	/*********** Event listener ***********/
	/**************************************/
	public void onClick(View v)
	{
		Utils.playButtonClick(getActivity());
		
        switch (v.getId())
        {
	    	case R.id.backBtn:
	    		// Closes the whole host activity rather than popping this fragment.
	    		getActivity().finish();
	    		break;
	    	case R.id.sortButton:
	    		// Show sort type selection dialog
	    		showSortTypeSelectionDialog();
	    		break;
	    	case R.id.rowLinearLayout:
	    	case R.id.editBtn:
	    		// Get current selected item index
	    		selectedIndex = (Integer)v.getTag();
	    		
	    		// Get device info
	    		if (selectedIndex < mDevicesArray.size()) {
	    			mDevice = mDevicesArray.get(selectedIndex);
	    			mBlinkingLightDid = mDevice.did;
	    			// requestCompleted only ever assigns "Light" or "Fixture", so one of these two
	    			// callbacks always fires for a valid index.
	    			if (mDevice.type.equalsIgnoreCase("Light")) {
	    				mListener.onSelectLight(mDevice);
	    			} else if (mDevice.type.equalsIgnoreCase("Fixture")) {
	    				mListener.onSelectFixture(mDevice);
	    			}
	    		}
	    			
	    		break;
	    	case R.id.footerItemLayout:	    		
	    		// Create a new fixture
	    		mListener.onCreateFixture();
	    		
	    		break;
	    	default:
	    		break;
	    }
	}
	
	/**************************************/
	/*********** Sort type dialog *********/
	/**************************************/
	private void showSortTypeSelectionDialog()
	{
		new AlertDialog.Builder(getActivity())
			.setItems(R.array.sort_type, new DialogInterface.OnClickListener() 
			{
		   		// The clicked index is the position in R.array.sort_type, so that array's order
		   		// must match the cases in updateListView.
		   		public void onClick(DialogInterface dialog, final int type) 
		   		{	   			
		   			updateListView(type);
		   			dialog.dismiss();
		   		}
			}
		).create().show();
	}
	
	private void updateListView(int type)
	{
		// An empty or null list is left alone, and no adapter is installed in that case.
		if (mDevicesArray != null && mDevicesArray.size() > 0)
		{
			switch(type)
			{
				// Indices 0 to 3 sort in place; any other value leaves the order unchanged but
				// still rebuilds the adapter.
				case 0:
					// Sort by room color id
					Collections.sort(mDevicesArray, new RoomComparator());
					break;
				case 1:
					// Sort by name
					Collections.sort(mDevicesArray, new NameComparator());
					break;
				case 2:
					// Sort by type, lights first
					Collections.sort(mDevicesArray, new LightComparator());
					break;
				case 3:
					// Sort by type, fixtures first
					Collections.sort(mDevicesArray, new FixtureComparator());
					break;
				default:
					break;
			}
			
			// A fresh adapter over the same sorted list replaces the old one, so positions stored
			// in row tags match the new order.
			ViewAdapter va = new ViewAdapter(getActivity(), R.layout.lightsandfixturesrow, mDevicesArray);
			mDevicesListView.setAdapter(va);
			mDevicesListView.invalidateViews();
			va.notifyDataSetChanged();
		}
	}
	
	public static class RoomComparator implements Comparator<Device>
	{		
		/**
		 * Orders by the room colour parsed as an integer, so "2" sorts before "10". A colour that
		 * is not a number throws NumberFormatException and aborts the sort.
		 */
		public int compare(Device obj1, Device obj2)
		{		
			int color1 = Integer.parseInt(obj1.color);
			int color2 = Integer.parseInt(obj2.color);
			if (color1 < color2)
			{
				return -1;
			}
			
			if (color1 > color2)
			{
				return 1;
			}
			
			// Equal
			return 0;
		}
	}
	
	public static class NameComparator implements Comparator<Device>
	{
		public int compare(Device obj1, Device obj2)
		{
			// Case-sensitive, so any uppercase name sorts before every lowercase one.
			int res = obj1.name.compareTo(obj2.name);
			
			return res;
		}
	}
	
	public static class LightComparator implements Comparator<Device>
	{
		public int compare(Device obj1, Device obj2)
		{
			// Arguments are swapped to give descending order, which puts "Light" before "Fixture".
			// The case-sensitive compare only breaks ties between spellings that differ in case.
			int res = String.CASE_INSENSITIVE_ORDER.compare(obj2.type, obj1.type);
			
			if (res == 0) {
				res = obj2.type.compareTo(obj1.type);
			}
			
			return res;
		}
	}
	
	public static class FixtureComparator implements Comparator<Device>
	{
		public int compare(Device obj1, Device obj2)
		{
			// Ascending order, so "Fixture" comes before "Light"; Collections.sort is stable, so
			// devices of the same type keep their previous order.
			int res = String.CASE_INSENSITIVE_ORDER.compare(obj1.type, obj2.type);
			
			if (res == 0) {
				res = obj1.type.compareTo(obj2.type);
			}
			
			return res;
		}
	}	
	
	/**************************************/
	/************ Devices adapter *********/
	/**************************************/
	public class ViewAdapter extends ArrayAdapter<Device>
	{
		private int resourceId;
		private LayoutInflater inflater;
		
		public ViewAdapter(Context context, int resourceId, ArrayList<Device> items) 
		{
			super(context, resourceId, items);
			
			this.resourceId = resourceId;
			
			inflater = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
		}
		
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ViewHolder holder;
			
			// A new row is inflated into a LinearLayout wrapper with attachToRoot true, so
			// convertView is the wrapper and the holder is kept on it.
			if (convertView == null)
			{
				LinearLayout rowView = new LinearLayout(getContext());
				convertView = inflater.inflate(resourceId, rowView, true);
				
				holder = new ViewHolder();
				holder.rowLL = (LinearLayout) convertView.findViewById(R.id.rowLinearLayout);
				holder.iconImage = (UrlImageView) convertView.findViewById(R.id.iconImageView);
				holder.titleText = (TextView) convertView.findViewById(R.id.titleTextView);
				holder.subTitleText = (TextView) convertView.findViewById(R.id.subtitleTextView);
				holder.roomImageView = (ImageView) convertView.findViewById(R.id.roomImageView);
				
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Looked up on every call rather than kept in the holder; its tag is refreshed so a
			// recycled row reports its new position.
			Button editButton = (Button) convertView.findViewById(R.id.editBtn);
			editButton.setOnClickListener(LightsAndFixturesFragment.this);
			editButton.setTag(position);
			
			Device item = mDevicesArray.get(position);
			holder.titleText.setText(item.name);
			if (holder.subTitleText != null) 
			    holder.subTitleText.setText(item.desc);
			holder.rowLL.setTag(position);
			holder.rowLL.setOnClickListener(LightsAndFixturesFragment.this);
			
			// Display room's name
	    	holder.roomImageView.setVisibility(View.VISIBLE);
	    	holder.subTitleText.setVisibility(View.VISIBLE);
	    	holder.subTitleText.setText(item.room);
	    	holder.titleText.setText(item.name);
	    	// Display room's icon
			int drawableId = Utils.getDrawableResourceId(getContext(), "roomicon"+item.color);
			if (drawableId > 0)
			    holder.roomImageView.setImageResource(drawableId);
			
			String imageUrl;
			// Only an image value of exactly "1" selects the per-device download URL built from
			// the server URL, session token and did. Any other value falls back to the server URL
			// followed by "gwr/" and the imgs path.
			if (item.image != null && item.image != "" && 
				(item.image.length() == 1 && Integer.parseInt(item.image) == 1)) {
	            imageUrl = UrlImageView.downloadImageUrl(GWServer.instance().serverUrl, GWServer.instance().token, item.did);
	        } else {
	            imageUrl = String.format("%sgwr/%s", GWServer.instance().serverUrl, item.imgs);	        	
	        }
			ImageLoader.getInstance().displayImage(imageUrl, holder.iconImage);			
			
			return convertView;
		}
	}
	
	private static class ViewHolder
	{
		public LinearLayout rowLL;
		public UrlImageView iconImage;
		public TextView titleText;
		public TextView subTitleText;
		public ImageView roomImageView;
	}
	
	/**************************************/
	/********* GWRequest Delegate *********/
	/**************************************/
	public void requestCompleted(GWRequest request) {
		if (request instanceof GWRoomGetCarousel) { 
			hideWaitDialog();
			
			// Any status other than 200 reports an error with an empty title and leaves the
			// current lists and adapter untouched.
			if (request.resultCode != 200) {
				String alertTitle = "";
                // Display error
                String message = getResources().getString(R.string.alert_error_roomgetcarousel_message);
                mListener.onError(request.resultCode, alertTitle, message);
			} else {
				// Update UI
				mRoomsArray = new ArrayList<Room>();
				mDevicesArray = new ArrayList<Device>();
				
				// If the response has no rooms, neither listener callback runs and the list view
				// keeps its old adapter, even though both fields now hold empty lists.
				GWRoomGetCarousel.Response resp = (GWRoomGetCarousel.Response)request.response;
				
				if (resp.rooms != null) {
					// Sort rooms
					Collections.sort(resp.rooms, new GWRoomGetCarousel.RoomComparator());
					
		           	for(int i = 0; i < resp.rooms.size(); i++) {
		           		GWRoomGetCarousel.Response.Room aRoom = resp.rooms.get(i);
		           		
		           		// Process device array
		           		for (GWRoomGetCarousel.Response.Device aDevice : aRoom.devices) {
		           			Device row = new Device();
		           			
		           			// A missing or empty known value stays -1, which excludes the device;
		           			// a present value that is not numeric throws during parsing.
		           			int knownValue = -1;
		           			if (aDevice.known != null && aDevice.known.length() > 0) {
		           				knownValue = Integer.parseInt(aDevice.known);
		           			}
		           			// Motion sensors and remote controls are always dropped, even on a
		           			// lighting gateway.
		           			if (knownValue >= 0 && 
		           				!DeviceType.isMotionSensorDevice(aDevice.prodtypeid) &&
		           				!DeviceType.isRemoteControlDevice(aDevice.nodetype) &&
		           				(Integer.parseInt(aDevice.known) >= 0)) {
		           				// Only add lights and fixtures, unless this is a lighting gateway
		           				if (isLightingGateway || DeviceType.nodeTypeIsEitherLightOrFixture(aDevice.nodetype)) {
		           					row.did = aDevice.did;
				           			row.name = aDevice.name;
				           			// Device icon
				           			row.imgs = aDevice.imgs;
				           			row.image = aDevice.image;
			           				
			           				// Device type
				           			if (DeviceType.nodeTypeIsFixture(aDevice.nodetype)) {
			           					row.type = "Fixture";
			           				} else {
			           					row.type = "Light";
			           				}
				           			
				           			// Room color id
				           			row.color = aRoom.colorid;
	
				           			// Room name
				           			row.room = aRoom.name;
			           				
				           			// Add device into array
				           			mDevicesArray.add(row);
		           				}
		           			}
		           		}
		           		
		           		// Every room is added, including those that contributed no devices.
		           		Room aRoomObj = new Room();
		           		aRoomObj.name = aRoom.name;
		           		aRoomObj.colorid = aRoom.colorid;
		           		
		           		mRoomsArray.add(aRoomObj);
		           	}
					
		           	// The adapter and the listener share the same device list instance.
		           	ViewAdapter va = new ViewAdapter(getActivity(), R.layout.lightsandfixturesrow, mDevicesArray);
		           	// Pass devices list to the listener
		           	mListener.onLoadDevices(mDevicesArray);
		           	
		           	// Pass rooms list to the listener
		        	mListener.onLoadRooms(mRoomsArray);
		        	
					// Updates list view
					mDevicesListView.setAdapter(va);
		        }
			}
		} else if (request instanceof GWDeviceSendCommand) {
			// Successful command replies need no UI change, and this path does not touch the wait
			// dialog.
			if (request.resultCode != 200) {
				String alertTitle = getResources().getString(R.string.alert_error_device_title);
				String message = getResources().getString(R.string.alert_error_devicesendcommand_message);
				mListener.onError(request.resultCode, alertTitle, message);
			}
		}
    }
}
