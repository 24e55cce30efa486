/*
 * Shows a panel, hidden at first, where the user picks a new icon for one light or fixture. The
 * caller passes the device to setSelectedLight and then calls refresh. refresh builds a one-row
 * device list (current icon, name and room) and a list of options. Taps on the options go through
 * onClick to the built-in icon picker, the photo-library and camera listeners, or the icon reset.
 * The chosen or reset image is written into the shared selectedLightOrFixture object and reported
 * through the registered listeners, and then refresh redraws the rows. The click handler and the
 * row-background logic both depend on the same option order, which changes when the reset row is
 * shown.
 */
package com.telrovik.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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

import com.telrovik.GOPLib.GWRequest;
import com.telrovik.GOPLib.GWRoomGetCarousel;
import com.telrovik.GOPLib.GWServer;
import com.telrovik.LightsAndFixturesActivity;
import com.telrovik.R;
import com.telrovik.util.Utils;

import java.util.ArrayList;

/**
 * Acts as the click listener for its own buttons and option rows, and as the key listener for the
 * options list. It also receives results from the embedded icon picker.
 */
public class LightsAndFixturesChooseIconView extends LinearLayout implements View.OnClickListener,
	                                                                         GWRequest.GWRequestEvent,
	                                                                         View.OnKeyListener,
	                                                                         LightsAndFixturesSelectOurIconsView.LightsAndFixturesSelectOurIconsViewListener
{
	/**
	 * Receives selectedLightOrFixture.newImage. That is the encoded image after an icon is picked,
	 * or an empty string after back or cancel.
	 */
	public interface ChooseOurIconListener {
        void onChooseIconCompleted(String str);
    }
	
    /**
     * Told when the user taps the saved-images option. Whatever comes next is up to the listener.
     */
    public interface SelectPhotoFromLibraryRequestListener {
        void onSelectPhotoFromLibraryRequest();
    }
    
    /**
     * Told when the user taps the create-new option.
     */
    public interface TakePhotoRequestListener {
        void onTakePhotoRequest();
    }
    
    /**
     * Told after the selected device's icon fields have been reset to the default.
     */
    public interface ResetIconListener {
        void onResetIconRequest();
    }
    
	/**
	 * One row of the options list, holding a title and a subtitle taken from string resources.
	 */
	private static class configObj {
		public String name = "";
		public String desc = "";
	}
	
	/**
	 * Holds a copy of the selected device's fields. newImageFlag "true" means newImage holds an
	 * encoded bitmap. image "1" selects the icon stored on the server. color is an index into
	 * roomHeaderImageIds.
	 */
	public static class DeviceObj {
		public String did = "";
		public String name = "";
		public String image = "";
		public String imgs = "";
		public String color = "";
		public String room = "";
		public String deviceType = "";
		public String newImage = "";
		public String newImageFlag = "";
	}

	private ImageView refreshImageView;
	private Button backBtn;
	private Button cancelBtn;
	protected WaitProgressDialog mProgressDialog;
	private ListView iconInfoListView ;
	private ListView iconConfigListView ;
	private ArrayList<configObj> configList;
	private ArrayList<DeviceObj> infoList;
	/**
	 * Holds the position tag of the last tapped option row. Its meaning depends on
	 * resetIconOptionEnabled.
	 */
	private int selectedIndex;
	/**
	 * Must be set through setSelectedLight before refresh or any click, because both read its
	 * fields without a null check.
	 */
	private DeviceObj selectedLightOrFixture;
	/**
	 * Indexed by DeviceObj.color parsed as an int, so only colors 0 to 9 map to an image.
	 */
	private Integer[] roomHeaderImageIds = { R.drawable.roomicon0,
			                                 R.drawable.roomicon1,
			                                 R.drawable.roomicon2,
			                                 R.drawable.roomicon3,
			                                 R.drawable.roomicon4,
			                                 R.drawable.roomicon5,
			                                 R.drawable.roomicon6,
			                                 R.drawable.roomicon7,
			                                 R.drawable.roomicon8,
			                                 R.drawable.roomicon9 };
	/**
	 * Applied to the cancel button on the next refresh, and only when it is non-empty.
	 */
	private String cancelBtnText;
	protected ChooseOurIconListener callback;
	protected SelectPhotoFromLibraryRequestListener callback_selectPhotoFromLibraryRequest;
	protected TakePhotoRequestListener callback_takePhotoRequest;
	private LightsAndFixturesActivity delegate;
	private LightsAndFixturesSelectOurIconsView lightsAndFixturesSelectOurIconsView;
	protected ResetIconListener callback_resetIconRequest;
	/**
	 * Set by refresh. When true, the reset row sits at position 0 and the other options shift down
	 * by one.
	 */
	private boolean resetIconOptionEnabled;
	/**
	 * Read once from a boolean resource in initView. refresh uses it to decide whether the reset
	 * row can appear.
	 */
	private boolean isLightingGateway = false;
	
	public LightsAndFixturesChooseIconView(Context context) {
		super(context);
		initView();
	}

	public LightsAndFixturesChooseIconView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	/**
	 * The new text shows only after the next refresh.
	 */
	public void setCancelButtonText(String theValue) {

		cancelBtnText = theValue;
	}

	public void hide() {
		// INVISIBLE keeps the panel's layout space, so the surrounding layout does not reflow.
		setVisibility(View.INVISIBLE);
	}
	
	public void show() {
		setVisibility(View.VISIBLE);
	}
	
	public void setSelectedDeviceType(String deviceType) {
		String value = new String();
	}
	
	/**
	 * Replaces the shared DeviceObj with a new one, so changes made to the previous object are no
	 * longer seen here. Call refresh to display it.
	 */
	public void setSelectedLight(String did, String devicetype, String name, String image, String newimage, String newimageflag, String imgs, String color, String room) {
		selectedLightOrFixture = new DeviceObj();
		selectedLightOrFixture.deviceType = devicetype;
		selectedLightOrFixture.did = did;
		selectedLightOrFixture.name = name;
		selectedLightOrFixture.image = image;
		selectedLightOrFixture.newImage = newimage;
		selectedLightOrFixture.newImageFlag = newimageflag;
		selectedLightOrFixture.imgs = imgs;
		selectedLightOrFixture.color = color;
		selectedLightOrFixture.room = room;
	}
	
	public void setOnChooseIconListener(ChooseOurIconListener cb) {
		callback = cb;
	}
	
	public void setOnSelectPhotoFromLibraryRequestListener(SelectPhotoFromLibraryRequestListener cb) {
	    callback_selectPhotoFromLibraryRequest = cb;
	}
    
    public void setOnTakePhotoRequestListener(TakePhotoRequestListener cb) {
        callback_takePhotoRequest = cb;
    }
    
    public void setOnResetIconRequestListener(ResetIconListener cb) {
    	callback_resetIconRequest = cb;
    }

	/**
	 * Inflates the layout into this view and wires the buttons and the key listener. It then
	 * registers this class as the embedded picker's listener and starts hidden.
	 */
	private void initView() {

		infoList = null;
		
		Log.d("GreenWave", "LightsAndFixturesChooseIconView::initView");

		LayoutInflater inflater = LayoutInflater.from( getContext() );

		inflater.inflate( R.layout.lightsandfixtureschooseicon, this, true );

		backBtn = (Button) findViewById( R.id.backBtn );
		backBtn.setOnClickListener( this );
		cancelBtn = (Button) findViewById( R.id.cancelBtn );
		cancelBtn.setOnClickListener( this );
		iconInfoListView = (ListView) findViewById(R.id.iconInfo);
		iconConfigListView = (ListView) findViewById(R.id.iconConfig);
		iconConfigListView.setOnKeyListener(this);
		lightsAndFixturesSelectOurIconsView = (LightsAndFixturesSelectOurIconsView) findViewById(R.id.lightsAndFixturesSelectOurIconsView);
		lightsAndFixturesSelectOurIconsView.setOnSelectIconListener(this);
		
    	Resources resources = getContext().getResources();
    	isLightingGateway = resources.getBoolean(R.bool.isLightingApp);

		hide();
	}

	/**
	 * Rebuilds both lists and sets new adapters on every call. For example, in the lighting app
	 * with deviceType "light", there are four option rows: reset, our icons, saved images, create
	 * new. Otherwise there are three rows without reset.
	 */
	public void refresh() {
			
		infoList = new ArrayList<DeviceObj>();
		configObj rowN;
		configList = new ArrayList<configObj>();
		
		// The match ignores case, so "Light" and "LIGHT" both enable the reset row.
		if (isLightingGateway && selectedLightOrFixture.deviceType.equalsIgnoreCase("Light")) {
			resetIconOptionEnabled = true;
		
			rowN = new configObj();
			rowN.name = getResources().getString(R.string.settings_reset_icon);
			rowN.desc = getResources().getString(R.string.settings_reset_icon_subtitle);
			configList.add(rowN);
		}
		else {
			resetIconOptionEnabled = false;
		}
		
		configObj row0 = new configObj();
		row0.name = getResources().getString(R.string.settings_select_one_of_our_icons);
		row0.desc = getResources().getString(R.string.settings_select_one_of_our_icons_subtitle);
		configList.add(row0);
		
		configObj row1 = new configObj();
		row1.name = getResources().getString(R.string.settings_saved_images);
		row1.desc = getResources().getString(R.string.settings_saved_images_subtitle);
		configList.add(row1);
		
		configObj row2 = new configObj();
		row2.name = getResources().getString(R.string.settings_create_new);
		row2.desc = getResources().getString(R.string.settings_create_new_subtitle);
		configList.add(row2);

		// ViewAdapter reads resetIconOptionEnabled when it draws rows, so the flag has to be set
		// before the adapter is attached.
		iconConfigListView.setAdapter(new ViewAdapter(getContext(), R.layout.lightsandfixtureschooseiconrow2, configList, this));	
		
		// The info list holds only the selected device, so the top list shows a single row.
		infoList.add(selectedLightOrFixture);
		iconInfoListView.setAdapter(new ViewAdapter2(getContext(), R.layout.lightsandfixtureschooseiconrow, infoList));	
		
		if (cancelBtnText != null && cancelBtnText.length() > 0)
			cancelBtn.setText(cancelBtnText);
		
	}

	public boolean processTouchEvent(MotionEvent me) {
		return false;
	}

	/**
	 * Plays the click sound before handling the click. Back and cancel clear newImage so the
	 * choose listener receives an empty string, but the panel does not hide itself.
	 */
	@Override
	public void onClick(View view) {
		Utils.playButtonClick(getContext());

		switch (view.getId()) {
		
		case R.id.backBtn:
		case R.id.cancelBtn:
			selectedLightOrFixture.newImage = "";
			callback();
			break;
				
		case R.id.headerTitleButton:
			break;
			
		case R.id.editBtn:
		case R.id.rowLinearLayout:
			// The tag is the row position that ViewAdapter.getView stored on both the row layout
			// and its edit button.
			selectedIndex = (Integer)view.getTag();
			
			// With the reset row shown first, the other options shift down by one.
			if (resetIconOptionEnabled) {
				if (selectedIndex == 0) {
					resetIconTodefault();
				}
				else if (selectedIndex == 1){
					lightsAndFixturesSelectOurIconsView.show();
				}
				else if (selectedIndex == 2){
					callbackSelectPhotosFromLibrary();
				}
				else if (selectedIndex == 3){
					callbackTakePhoto();
				}
			}
			else {
				// Without the reset row, position 0 opens our icons, 1 asks for the library and 2
				// asks for the camera. For example, tapping position 1 calls
				// callbackSelectPhotosFromLibrary.
				if (selectedIndex == 0) {
					lightsAndFixturesSelectOurIconsView.show();
				}
				else if (selectedIndex == 1){
					callbackSelectPhotosFromLibrary();
				}
				else if (selectedIndex == 2){
					callbackTakePhoto();
				}
			}
			
			break;
		}
	}
	
	public void setDelegate(LightsAndFixturesActivity del) {
		delegate = del;
	}
	
	/**
	 * Handles only carousel requests, passing any result code other than 200 to the delegate as an
	 * error. Any exception is printed and swallowed, so it does not reach the caller.
	 */
	@Override
	public void requestCompleted(GWRequest req) {
		try {
			mProgressDialog.cancel();
			if (req instanceof GWRoomGetCarousel) {
				if (req.resultCode != 200) {
					String alertTitle = getResources().getString(R.string.alert_error_scene_title);
					String message = getResources().getString(R.string.alert_error_scenegetlist_message);
					delegate.gwServerRequestHasEncounteredError(req.resultCode, alertTitle, message, getContext());
				}
				refreshImageView.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Draws the option rows by inflating a new row on every call. It routes taps on both the row
	 * and its edit button to the enclosing view's onClick.
	 */
	public class ViewAdapter extends ArrayAdapter<configObj> {
		private int resourceId;
		private ArrayList<configObj> configListLocal;
		
		public ViewAdapter(Context context,
                        int textViewResourceId,
                        ArrayList<configObj> objects,
                        OnClickListener clistener) {
 			super(context, textViewResourceId, objects);
 			resourceId = textViewResourceId;
 			configListLocal = new ArrayList<configObj>();
 			// Holds the same list that refresh built, not a copy.
 			configListLocal = objects;
 		}
     
        @Override  
        public View getView(int position, View convertView, ViewGroup parent) {  
            LinearLayout rowView;  
            
            rowView = new LinearLayout(getContext()); 
            String inflater = Context.LAYOUT_INFLATER_SERVICE;
            LayoutInflater li;  
            li = (LayoutInflater)getContext().getSystemService(inflater);  
            li.inflate(resourceId, rowView, true); 

        	LinearLayout layout1 = (LinearLayout) rowView.findViewById(R.id.rowLinearLayout);
    		TextView titleTextView = (TextView) rowView.findViewById(R.id.titleTextView);  
    		TextView subtitleTextView = (TextView) rowView.findViewById(R.id.subtitleTextView);  
         
            configObj rowObj = configListLocal.get(position);  
            titleTextView.setText(rowObj.name);  
            subtitleTextView.setText(rowObj.desc);
 			
        	// The first row gets rounded top corners and the last row gets rounded bottom corners.
        	// With the reset row, positions 0 to 3 are top, middle, middle, bottom. Without it,
        	// positions 0 to 2 are top, middle, bottom.
        	if (position == 0) {
        		Resources resources = getResources();
     			Drawable bgDrawable = resources.getDrawable(R.drawable.roundedtopcellshape);         
     			layout1.setBackgroundDrawable(bgDrawable);
        	}
        	else if ((!resetIconOptionEnabled && position == 2) || (resetIconOptionEnabled && position == 3)) {
        		
     			Resources resources = getResources();
     			Drawable bgDrawable = resources.getDrawable(R.drawable.roundedbottomcellshape);         
     			layout1.setBackgroundDrawable(bgDrawable);
        	} 
        	else {
        		Resources resources = getResources();
     			Drawable bgDrawable = resources.getDrawable(R.drawable.middlecellshape);         
     			layout1.setBackgroundDrawable(bgDrawable);
        	}
 			
        	// onClick reads this tag back as selectedIndex.
        	layout1.setTag(new Integer(position));
        	layout1.setOnClickListener( LightsAndFixturesChooseIconView.this );  
         
        	Button editButton = (Button) rowView.findViewById(R.id.editBtn);  
        	editButton.setOnClickListener(LightsAndFixturesChooseIconView.this);
        	editButton.setTag(new Integer(position));
	       
        	// Finds the reset row by comparing its title with the reset string, then makes that
        	// row's edit button background transparent.
        	if (rowObj.name.equals(getResources().getString(R.string.settings_reset_icon))) {
        		editButton.setBackgroundColor(Color.TRANSPARENT);
        	}
        	
            return rowView;  
        }
    }
	
	/**
	 * Consumes the D-pad keys on the options list by returning true, and lets every other key
	 * through.
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// arrow keys handled by selector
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
	 * Draws the device row. It always reads element 0, since refresh puts only the selected device
	 * in the list.
	 */
	public class ViewAdapter2 extends ArrayAdapter<DeviceObj> {
		private int resourceId;
		private ArrayList<DeviceObj> infoListLocal;
	     
        public ViewAdapter2(Context context,
                    int textViewResourceId,
                    ArrayList<DeviceObj> objects) {
			super(context, textViewResourceId, objects);
			resourceId = textViewResourceId;
			infoListLocal = new ArrayList<DeviceObj>();
			infoListLocal = objects;
        }
     
        public View getView(int position, View convertView, ViewGroup parent) {  
            LinearLayout rowView;  
            rowView = new LinearLayout(getContext());  
             
            String inflater = Context.LAYOUT_INFLATER_SERVICE;
            LayoutInflater li;  
            li = (LayoutInflater)getContext().getSystemService(inflater);  
            li.inflate(resourceId, rowView, true); 
            
        	LinearLayout layout1 = (LinearLayout) rowView.findViewById(R.id.rowLinearLayout);  
        	UrlImageView iconImageView = (UrlImageView)rowView.findViewById(R.id.iconImageView);
        	ImageView roomImageView = (ImageView)rowView.findViewById(R.id.roomImageView);
    		TextView titleTextView = (TextView) rowView.findViewById(R.id.titleTextView);  
    		TextView subtitleTextView = (TextView) rowView.findViewById(R.id.subtitleTextView);  
    		
            DeviceObj rowObj = infoListLocal.get(0);  
            
            String imagePath;

            titleTextView.setText(rowObj.name);  
            
            // Chooses the icon in this order: a newly picked encoded image (flag "true" in any
            // case, and non-empty data); then the server-stored image when image is exactly "1";
            // otherwise the default image at serverUrl + "gwr/" + imgs. After a reset, image is
            // "0", so the last branch is taken.
            if (rowObj.newImageFlag != null && rowObj.newImageFlag.length() > 0 && rowObj.newImageFlag.equalsIgnoreCase("true") && rowObj.newImage != null && rowObj.newImage.length() > 0) {
            	Bitmap bm = Utils.convertStringToBitmap(rowObj.newImage);
            	iconImageView.setImageBitmap(bm);
            }
            else if (rowObj.image != null && rowObj.image != "" && (rowObj.image).length() == 1 && Integer.parseInt(rowObj.image) == 1) {
            	imagePath = UrlImageView.downloadImageUrl(GWServer.instance().serverUrl , GWServer.instance().token, rowObj.did);
            	iconImageView.setImageUrl(imagePath);
            }
            else { //use default icon.
            	imagePath = String.format("%sgwr/%s", GWServer.instance().serverUrl, rowObj.imgs);
            	iconImageView.setImageUrl(imagePath);
            }
            
            // color must parse to an integer from 0 to 9; otherwise parseInt or the array lookup
            // throws.
            roomImageView.setImageResource(roomHeaderImageIds[Integer.parseInt(rowObj.color)]);
            subtitleTextView.setText(rowObj.room);  

        	return rowView;  
        }

        
    }

	/**
	 * Called by the embedded picker. It marks the new image as present, reports it through the
	 * choose listener, and redraws so the icon row takes the first branch in ViewAdapter2.
	 */
	@Override
	public void onSelectIconCompleted(String encodedSelectedImage) {
        selectedLightOrFixture.newImageFlag = new String();
		selectedLightOrFixture.newImageFlag = "true";
		selectedLightOrFixture.newImage = encodedSelectedImage;
		callback();
		refresh();
	}
	
	
	/**
	 * Marks the icon for reset and clears the new image. It sets image to "0" so the icon row
	 * shows the default image. It notifies the reset listener rather than the choose listener,
	 * then redraws.
	 */
	private void resetIconTodefault() {
        selectedLightOrFixture.newImageFlag = new String();
		selectedLightOrFixture.newImageFlag = "RESET";
		selectedLightOrFixture.newImage = null;
		selectedLightOrFixture.image = "0";
		callbackResetIcon();
		refresh();
	}


	
	/**
	 * Each callback helper skips a listener that is not registered and logs any exception the
	 * listener throws, so a failing listener does not break the click handling.
	 */
	public void callback() {
		if (callback != null) {
			try {
				callback.onChooseIconCompleted(selectedLightOrFixture.newImage);
			} catch (Exception e) {
				Log.e("GreenWave", "LightsAndFixturesChooseIconView::callback: " + e.toString());
			}
		}
	}
	
	
	/**
	 * Called from onClick for the saved-images row.
	 */
	public void callbackSelectPhotosFromLibrary() {
	    if (callback_selectPhotoFromLibraryRequest != null) {
	        try {
	        	callback_selectPhotoFromLibraryRequest.onSelectPhotoFromLibraryRequest();
	        } catch (Exception e) {
	            Log.e("GreenWave", "LightsAndFixturesChooseIconView::callbackSelectPhotosFromLibrary: " + e.toString());
	        }
	    }
	}
	
	
	/**
	 * Called from onClick for the create-new row.
	 */
	public void callbackTakePhoto() {
	    if (callback_takePhotoRequest != null) {
	        try {
	        	callback_takePhotoRequest.onTakePhotoRequest();
	        } catch (Exception e) {
	            Log.e("GreenWave", "LightsAndFixturesChooseIconView::callbackTakePhoto: " + e.toString());
	        }
	    }
	}

	
	/**
	 * Called only from resetIconTodefault, after the device fields have been changed.
	 */
	public void callbackResetIcon() {
		if (callback_resetIconRequest != null) {
			try {
				callback_resetIconRequest.onResetIconRequest();
			} catch (Exception e) {
				Log.e("GreenWave", "LightsAndFixturesChooseIconView::callbackResetIconRequest: " + e.toString());
			}
		}
	}
}
