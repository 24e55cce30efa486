/*
 * Hosts a set of stacked panels (device list, light and fixture editors, name editor, room and
 * icon choosers, icon picker and add-lights panel) and moves the user between them by hiding all
 * but one. The field deviceType decides whether edits go to selectedLight or to selectedFixture,
 * and the name, icon, photo and reset callbacks write into that object and then return to its edit
 * panel. Photos come from the gallery or the camera through startActivityForResult. They are
 * decoded, scaled, encoded to a string and stored as newImage, with newImageFlag set to "true". On
 * recreation, the selected device and devicesArray are rebuilt from flat, per-field Bundle keys
 * written in onSaveInstanceState.
 */
package com.telrovik;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.telrovik.bean.Device;
import com.telrovik.bean.Fixture;
import com.telrovik.bean.Room;
import com.telrovik.util.Utils;
import com.telrovik.view.EditNameView;
import com.telrovik.view.FixtureEditView;
import com.telrovik.view.FixturesAddLightsView;
import com.telrovik.view.LightEditView;
import com.telrovik.view.LightGroupView;
import com.telrovik.view.LightsAndFixturesChooseIconView;
import com.telrovik.view.LightsAndFixturesChooseRoomView;
import com.telrovik.view.LightsAndFixturesSelectOurIconsView;
import com.telrovik.view.LightsAndFixturesView;
import com.telrovik.view.Toast;
import com.telrovik.view.WaitProgressDialog;

import java.io.File;
import java.util.ArrayList;

public class LightsAndFixturesActivity extends BaseActivity implements EditNameView.EditNameViewListener, 
LightsAndFixturesChooseIconView.ResetIconListener, LightsAndFixturesChooseIconView.ChooseOurIconListener, LightsAndFixturesChooseIconView.SelectPhotoFromLibraryRequestListener, LightsAndFixturesChooseIconView.TakePhotoRequestListener {

	public LightsAndFixturesView lightsAndFixturesView;
	public LightEditView lightEditView;
	public LightGroupView lightGroupView;
	public EditNameView editNameView;
	public FixtureEditView fixtureEditView;
	public LightsAndFixturesChooseRoomView lightsAndFixturesChooseRoomView;
	public LightsAndFixturesChooseIconView lightsAndFixturesChooseIconView;
	public LightsAndFixturesSelectOurIconsView lightsAndFixturesSelectOurIconsView;
	public FixturesAddLightsView fixturesAddLightsView;
	public String newRoomName;
	public Device selectedLight;
	protected WaitProgressDialog mProgressDialog;
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; this one is
	 * not sent by any method here, so a result with code 2 leaves the bitmap null and shows the
	 * invalid-image toast.
	 */
	public static final int CROP_FROM_CAMERA = 2;
	/**
	 * Set by onTakePhotoRequest before the camera launches so the camera branch of
	 * onActivityResult can find the file it wrote; a gallery pick overwrites it with the picked
	 * content URI.
	 */
	public Uri mImageCaptureUri;
	public ImageView mImageView;
	public final int PICK_FROM_CAMERA = 1;
	public final int PICK_FROM_FILE = 3;

	/**
	 * Compared case-insensitively with "Light": a match routes edits to selectedLight, and any
	 * other value routes them to selectedFixture. Methods that call equalsIgnoreCase on it need it
	 * set beforehand.
	 */
	public String deviceType;
	/**
	 * onCreate creates only selectedLight, so this stays null until something assigns it or
	 * restoreState rebuilds it for a non-light deviceType.
	 */
	public Fixture selectedFixture;
	public ArrayList<Device> devicesArray;
	public ArrayList<Room> roomsArray;

	private boolean isLocallyConnected;
	private String mServerUrl;
	
	public LightsAndFixturesActivity ()
	{
		super();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// ADJUST_RESIZE shrinks the window when the soft keyboard opens, so panels such as the
		// name editor stay above it.
		getWindow().setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		Log.d("GreenWave", "LightsAndFixturesActivity::onCreate");
		
		setContentView(R.layout.lightsandfixturescontainer);

		mProgressDialog = new WaitProgressDialog ( this );

		lightsAndFixturesView = (LightsAndFixturesView)findViewById(R.id.lightsAndFixturesView);
		lightEditView = (LightEditView)findViewById(R.id.lightEditView);
		lightGroupView = (LightGroupView)findViewById(R.id.lightGroupView);
		editNameView = (EditNameView)findViewById(R.id.editNameView);
		fixtureEditView = (FixtureEditView)findViewById(R.id.fixtureEditView);
		lightsAndFixturesChooseRoomView = (LightsAndFixturesChooseRoomView)findViewById(R.id.lightsAndFixturesChooseRoomView);
		lightsAndFixturesChooseIconView = (LightsAndFixturesChooseIconView)findViewById(R.id.lightsAndFixturesChooseIconView);
		// The chooser reports back through the four listener interfaces this activity implements,
		// which lead to onChooseIconCompleted, onSelectPhotoFromLibraryRequest, onTakePhotoRequest
		// and onResetIconRequest.
		lightsAndFixturesChooseIconView.setOnChooseIconListener (this);
		lightsAndFixturesChooseIconView.setOnSelectPhotoFromLibraryRequestListener(this);
		lightsAndFixturesChooseIconView.setOnTakePhotoRequestListener(this);
		lightsAndFixturesChooseIconView.setOnResetIconRequestListener (this);
		lightsAndFixturesChooseIconView.setDelegate (this);
		lightsAndFixturesSelectOurIconsView = (LightsAndFixturesSelectOurIconsView)findViewById(R.id.lightsAndFixturesSelectOurIconsView);
		fixturesAddLightsView = (FixturesAddLightsView)findViewById(R.id.fixturesAddLightsView);
		

		// These are created before restoreState runs, so restoration appends to an empty list and
		// replaces the fresh selectedLight.
		devicesArray = new ArrayList<Device>();
		roomsArray = new ArrayList<Room>();
		selectedLight = new Device();

		lightsAndFixturesView.setDelegate (this);
		lightEditView.setDelegate (this);

		// The list panel is refreshed and shown before any saved state is restored, so this first
		// refresh does not see the restored devicesArray.
		lightsAndFixturesView.refresh();
		lightsAndFixturesView.show();
		
		if (savedInstanceState != null) {
	          restoreState(savedInstanceState);
	    }
		
		// Without extras, mServerUrl stays null and isLocallyConnected stays false.
		Bundle extras = getIntent().getExtras(); 
    	if(extras !=null) {
	    	mServerUrl = extras.getString("intent_extra_server_url");
	    	isLocallyConnected = extras.getBoolean("intent_locally_connected");	   
		}
	}

	public String getServerUrl()
	{
		return mServerUrl;
	}

	public boolean isLocallyConnected()
	{
		return isLocallyConnected;
	}

  	@Override	
  	public void onStart()	
  	{
  		super.onStart();
  		Log.d("GreenWave", "LightsAndFixturesActivity::onStart");
  	}	
  	
  	@Override	
  	public void onResume()	
  	{
  		super.onResume();
  		Log.d("GreenWave", "LightsAndFixturesActivity::onResume");
  		// Portrait is requested again on every resume, not just once at creation.
  		this.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
  	}
  	
  	@Override	
  	public void onPause()	
  	{
  		super.onPause();
  		Log.d("GreenWave", "LightsAndFixturesActivity::onPause");
  	}
  	
  	@Override	
  	public void onStop()	
  	{
  		super.onStop();
  		Log.d("GreenWave", "LightsAndFixturesActivity::onStop");
  	}
  	
  	@Override	
  	public void onDestroy()	
  	{
  		super.onDestroy();
  		Log.d("GreenWave", "LightsAndFixturesActivity::onDestroy");
  	}

	/**
	 * onBackPressed is overridden to do nothing, so panels that need to leave the activity call
	 * this, which runs the default back handling.
	 */
	public void goBack() {
		super.onBackPressed();
	}

	/**
	 * Returns a subsampling factor computed from the shorter side only. For example, a 4000x3000
	 * image with a 400x300 request is wider than tall, so it uses 3000/300 = 10. A 1080x1920 image
	 * with a 200x200 request uses 1080/200 = 5.4, which rounds to 5. If neither side exceeds its
	 * requested size, the factor stays 1.
	 */
	public static int calculateInSampleSize(	
			BitmapFactory.Options options, int reqWidth, int reqHeight) {	
			// Raw height and width of image
			final int height = options.outHeight;
			final int width = options.outWidth;
			int inSampleSize = 1;

			if (height > reqHeight || width > reqWidth) {
				// Scale by the shorter side
				if(width > height)
				{
					inSampleSize = Math.round((float) height / (float) reqHeight);
				}
				else
				{
					inSampleSize = Math.round((float) width / (float) reqWidth);
				}
			}
			return inSampleSize;

	}

	/**
	 * Decodes in two passes. The first pass uses inJustDecodeBounds, which fills only outWidth and
	 * outHeight and allocates no pixels. The second pass decodes the pixels with the computed
	 * inSampleSize, so large files are never loaded at full size.
	 */
	public static Bitmap decodeSampledBitmapFromFile(String imageFilename,	int reqWidth, int reqHeight) {
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imageFilename, options);

			// Calculate inSampleSize
			options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

			// Decode bitmap with inSampleSize set
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeFile(imageFilename, options);

	}
  	
  	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data)
    {
    	// A cancelled or failed pick returns before the toast, so backing out of the gallery or
    	// camera shows no error.
    	if (resultCode != Activity.RESULT_OK) return;
    	Bitmap bitmap = null;

    	// A gallery pick resolves the content URI to a file path when Utils can. Otherwise it
    	// falls back to the URI's own path. If data is null, the bitmap stays null and the
    	// invalid-image toast is shown.
    	if (requestCode == PICK_FROM_FILE)
    	{
    		if (data != null)
    		{
			    mImageCaptureUri = data.getData();
			    String path = Utils.getRealPathFromURI (this, mImageCaptureUri);
			    if (path == null)
			    {
			    	path = mImageCaptureUri.getPath();
			    }
			    bitmap = Utils.decodeBitmapFile (path);
			}
    	}
    	else if (requestCode == PICK_FROM_CAMERA && mImageCaptureUri != null)
    	{
			// The camera wrote its picture to the file named in EXTRA_OUTPUT, so the image is
			// decoded from that path and then rotated based on that same URI.
			Log.d("LAF", mImageCaptureUri.getPath());

			bitmap = Utils.decodeBitmapFile (mImageCaptureUri.getPath());
			bitmap = Utils.rotateImage (this, bitmap, mImageCaptureUri );
    	}
    	
    	if (bitmap != null)
    	{
			String encodedImage;
	
			// The image is scaled before it is encoded, so the stored newImage string holds the
			// reduced bitmap rather than the full photo.
			Bitmap scaledBM = Utils.getScaleBitmap (bitmap);
			encodedImage = Utils.convertImgToString (getResources(), scaledBM);
	
			// The image is applied only when devicesArray has entries; with an empty list the
			// encoded string is dropped, although no toast is shown.
			if(devicesArray.size() > 0){ {
				if(deviceType.equalsIgnoreCase("Light")){
					selectedLight.newImage = encodedImage;		
					selectedLight.newImageFlag = "true";
					showViewOnly (lightEditView);
					lightEditView.refresh();
				}					
				else{
					// Any deviceType other than "Light" takes this branch, which needs
					// selectedFixture to be non-null.
					selectedFixture.newImage = encodedImage;
					selectedFixture.newImageFlag = "true";
					showViewOnly (fixtureEditView);
					fixtureEditView.refreshCharts();
				}
	
			}}

			// The source bitmap is released once its encoded string exists, because nothing here
			// keeps a reference to its pixels.
			bitmap.recycle();
    	}
    	else
    	{
    		// Reached for any OK result that produced no bitmap: a failed decode, a null gallery
    		// intent, or a request code other than 1 or 3.
    		Toast.makeText(this, this.getString (R.string.settings_invalid_image), 1).show();
    	}
    }

  	/**
  	 * The name editor is brought to the front over whatever panel is showing instead of going
  	 * through showViewOnly, so the panel underneath stays visible. It receives the type of the
  	 * light or fixture chosen by deviceType.
  	 */
  	public void showEditNameView() {
		if(deviceType.equalsIgnoreCase("Light"))
			editNameView.setDeviceType(selectedLight.type);
		else
			editNameView.setDeviceType(selectedFixture.type);
			
		// The listener is set on every call so that onEditNameCompleted here receives the entered
		// name.
		editNameView.setOnEditNameViewListener (this);
		editNameView.bringToFront();
		editNameView.show();
	}
	
	/**
	 * The light group panel is layered on top in the same way. Because showViewOnly never hides
	 * it, it keeps its own visibility until it changes that itself.
	 */
	public void showLightGroupView (){  		 		
		lightGroupView.bringToFront();
		lightGroupView.show();
		lightGroupView.showInitial();  		
	}

	public void showLightsAndFixturesChooseRoomView()
	{
		// The chooser gets its own RoomObj copies holding only name, colorid and icon, so changes
		// it makes to them do not reach roomsArray.
		ArrayList<LightsAndFixturesChooseRoomView.RoomObj> tempRoomsArray = new ArrayList<LightsAndFixturesChooseRoomView.RoomObj>();

		for(Room eachRoom : roomsArray){
			LightsAndFixturesChooseRoomView.RoomObj tempRoom = new LightsAndFixturesChooseRoomView.RoomObj();
			tempRoom.name = eachRoom.name;
			tempRoom.colorid = eachRoom.colorid;
			tempRoom.icon = eachRoom.icon;
			tempRoomsArray.add(tempRoom);
		}
		lightsAndFixturesChooseRoomView.setRoomsArray(tempRoomsArray);

		// The current room is preselected by matching the device's color, not its room name.
		if(deviceType.equalsIgnoreCase("Light"))
		{
			lightsAndFixturesChooseRoomView.setRoomColorSelected(selectedLight.color);
		}
		else
		{
			lightsAndFixturesChooseRoomView.setRoomColorSelected(selectedFixture.color);
		}

		showViewOnly (lightsAndFixturesChooseRoomView);
		lightsAndFixturesChooseRoomView.refresh();
	}

	public void showLightsAndFixturesChooseIconView()
	{
	// The chooser gets every image-related field of the active device (stored image, pending
	// newImage, newImageFlag and imgs) so it can show the current icon before a change.
	if(deviceType.equalsIgnoreCase("Light"))
		lightsAndFixturesChooseIconView.setSelectedLight(selectedLight.did, deviceType, selectedLight.name, selectedLight.image, selectedLight.newImage, selectedLight.newImageFlag, selectedLight.imgs, selectedLight.color, selectedLight.room);
	else
		lightsAndFixturesChooseIconView.setSelectedLight(selectedFixture.did, deviceType, selectedFixture.name, selectedFixture.image,selectedFixture.newImage, selectedFixture.newImageFlag, selectedFixture.imgs, selectedFixture.color, selectedFixture.room);
						
		showViewOnly (lightsAndFixturesChooseIconView);
		lightsAndFixturesChooseIconView.refresh();
	}

	/**
	 * Hides eight of the panels, leaving out lightGroupView, and then makes the target visible. It
	 * also dismisses the wait dialog, so any navigation through here ends a pending wait.
	 */
	public void showViewOnly (View aViewToShow)
    {
    	lightsAndFixturesView.hide();
    	lightEditView.hide();
    	editNameView.hide();
    	fixtureEditView.hide();
    	lightsAndFixturesChooseRoomView.hide();
    	lightsAndFixturesChooseIconView.hide();
    	lightsAndFixturesSelectOurIconsView.hide();
    	fixturesAddLightsView.hide();
    	
    	aViewToShow.setVisibility(View.VISIBLE);
        mProgressDialog.cancel();
    	// The unconditional cancel above has already run, so this guarded cancel repeats it only
    	// if the dialog still reports it is showing.
    	if (mProgressDialog.isShowing())
    	{
    		mProgressDialog.cancel();
    	}
    	
        // Only the list panel gets show() on top of the plain visibility change that every target
        // gets.
        if (aViewToShow.equals(lightsAndFixturesView))
        {
        	lightsAndFixturesView.show();
        }
    }
	
	public void showWaitDialog()
    {
  		// Shows with empty title and message, and the boolean arguments are passed as true and
  		// false; hideWaitDialog and showViewOnly are the calls here that dismiss it.
  		mProgressDialog.show(this, "", "", true, false, null); 
    }
	
	public void hideWaitDialog()
    {
		mProgressDialog.cancel();
    }

	/**
	 * Writes the entered name into the active device and re-shows its editor with show(), not
	 * showViewOnly, so the other panels keep their current visibility.
	 */
	public void onEditNameCompleted (String name)
	{
		if(deviceType.equalsIgnoreCase("Light"))
		{
			selectedLight.name = name;
			lightEditView.refresh();
			lightEditView.show();
		}
		else
		{
			selectedFixture.name = name;
			fixtureEditView.refreshCharts();
			fixtureEditView.show();
		}
	}	

  	/**
  	 * A null or empty string leaves the device's image fields unchanged, but the user is still
  	 * returned to the edit panel. The light branch shows the panel before refreshing it, and the
  	 * fixture branch refreshes before showing.
  	 */
  	public void onChooseIconCompleted (String encodedSelectedImage)
  	{
  		if(deviceType.equalsIgnoreCase("Light"))
  		{
  			if (encodedSelectedImage != null && encodedSelectedImage.length() > 0)
  			{  				
				selectedLight.newImageFlag = "true";
  				selectedLight.newImage = encodedSelectedImage;
  			}
  			showViewOnly (lightEditView);
  			lightEditView.refresh();
  		}
  		else
  		{
  			if (encodedSelectedImage != null && encodedSelectedImage.length() > 0)
  			{
  				selectedFixture.newImageFlag = "true";
  				selectedFixture.newImage = encodedSelectedImage;
  			}
  			
  			fixtureEditView.refreshCharts();
  			showViewOnly (fixtureEditView);
  		}
  	}

  	public void onSelectPhotoFromLibraryRequest ()
	{
		// The result arrives in onActivityResult with PICK_FROM_FILE; the chooser lets the user
		// pick which app supplies the image.
		Intent intent = new Intent ();
		intent.setType ("image/*");
		intent.setAction ("android.intent.action.GET_CONTENT");
		startActivityForResult (Intent.createChooser (intent,"Complete action using"), PICK_FROM_FILE);		
	}

	public void onTakePhotoRequest ()
	{
		Intent intent = new Intent ("android.media.action.IMAGE_CAPTURE");

		try
		{		
			// The millisecond timestamp gives each capture a distinct file name in the external
			// storage root, and the camera app writes its output there through EXTRA_OUTPUT.
			mImageCaptureUri = Uri.fromFile ( new File (Environment.getExternalStorageDirectory(), "tmp_avatar_" + String.valueOf (System.currentTimeMillis()) + ".png") );				    		
			intent.putExtra (MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
			startActivityForResult (intent, PICK_FROM_CAMERA);
		}
		catch (ActivityNotFoundException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Only lights handle a reset; for a fixture nothing changes and no panel switch happens. A
	 * reset drops any pending newImage, marks the flag "RESET" and sets image to "0".
	 */
	public void onResetIconRequest()
	{
		if(deviceType.equalsIgnoreCase("Light"))
		{
			selectedLight.newImageFlag = new String();
			selectedLight.newImageFlag = "RESET";
			selectedLight.newImage = null;
			selectedLight.image = "0";
			showViewOnly (lightEditView);
			lightEditView.refresh();
		}
	}

	@Override
	public void onBackPressed() 
	{
	
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Everything is flattened into one Bundle using plain string keys per field, and outState
		// receives it through putAll at the end.
		super.onSaveInstanceState(outState);
		Bundle deviceState = new Bundle();


		deviceState.putString("deviceType", deviceType);

		// Only one of the two selected objects is written, chosen by deviceType as on restore.
		if(selectedLight != null && (deviceType == null || deviceType.equalsIgnoreCase("Light")))
		{
			deviceState.putString("did", selectedLight.did);
			deviceState.putString("name", selectedLight.name);
			deviceState.putString("desc", selectedLight.desc);
			deviceState.putString("node", selectedLight.node);
			deviceState.putString("port", selectedLight.port);
			deviceState.putString("nodetype", selectedLight.nodetype);
			deviceState.putString("power", selectedLight.power);
			deviceState.putString("poweravg", selectedLight.poweravg);
			deviceState.putString("known", selectedLight.known);
			deviceState.putString("mainclass", selectedLight.mainclass);
			deviceState.putString("mainclassid", selectedLight.mainclassid);
			deviceState.putString("subclass", selectedLight.subclass);
			deviceState.putString("subclassid", selectedLight.subclassid);
			deviceState.putString("prodtype", selectedLight.prodtype);
			deviceState.putString("productid", selectedLight.productid);
			deviceState.putString("prodtypeid", selectedLight.prodtypeid);
			deviceState.putString("prodbrand", selectedLight.prodbrand);
			deviceState.putString("prodmodel", selectedLight.prodmodel);
			deviceState.putString("alert", selectedLight.alert);
			deviceState.putString("imgs", selectedLight.imgs);
			deviceState.putString("image", selectedLight.image);
			deviceState.putString("icon", selectedLight.icon);
			deviceState.putString("type", selectedLight.type);
			deviceState.putString("imageString", selectedLight.imageString);
			deviceState.putString("color", selectedLight.color);
			deviceState.putString("room", selectedLight.room);
			deviceState.putString("newImage", selectedLight.newImage);
			deviceState.putString("newImageFlag", selectedLight.newImageFlag);
			deviceState.putString("rcgroup", selectedLight.rcgroup);
			
		}
		else if(selectedFixture != null)
		{
			deviceState.putString("did", selectedFixture.did);
			deviceState.putString("name", selectedFixture.name);
			deviceState.putString("desc", selectedFixture.desc);
			deviceState.putString("node", selectedFixture.node);
			deviceState.putString("port", selectedFixture.port);
			deviceState.putString("nodetype", selectedFixture.nodetype);
			deviceState.putString("power", selectedFixture.power);
			deviceState.putString("poweravg", selectedFixture.poweravg);
			deviceState.putString("known", selectedFixture.known);
			deviceState.putString("mainclass", selectedFixture.mainclass);
			deviceState.putString("mainclassid", selectedFixture.mainclassid);
			deviceState.putString("subclass", selectedFixture.subclass);
			deviceState.putString("subclassid", selectedFixture.subclassid);
			deviceState.putString("prodtype", selectedFixture.prodtype);
			deviceState.putString("productid", selectedFixture.productid);
			deviceState.putString("prodtypeid", selectedFixture.prodtypeid);
			deviceState.putString("prodbrand", selectedFixture.prodbrand);
			deviceState.putString("prodmodel", selectedFixture.prodmodel);
			deviceState.putString("alert", selectedFixture.alert);
			deviceState.putString("imgs", selectedFixture.imgs);
			deviceState.putString("image", selectedFixture.image);
			deviceState.putString("icon", selectedFixture.icon);
			deviceState.putString("type", selectedFixture.type);
			deviceState.putString("imageString", selectedFixture.imageString);
			deviceState.putString("color", selectedFixture.color);
			deviceState.putString("room", selectedFixture.room);
			deviceState.putString("newImage", selectedFixture.newImage);
			deviceState.putString("newImageFlag", selectedFixture.newImageFlag);
			deviceState.putString("rcgroup", selectedFixture.rcgroup);
			
		}		
		
		
		// Devices use the same field names with their index appended, for example "did0" and
		// "did1" for a two-item list, next to "devicesArraySize" = 2. Those keys never clash with
		// the unsuffixed keys of the selected device. An empty list writes no size key, which
		// restoreState reads as 0.
		if(devicesArray.size() > 0)
		{
			deviceState.putInt("devicesArraySize", devicesArray.size());
						
			for(int i = 0; i < devicesArray.size(); ++i)
			{	
				Device device = devicesArray.get(i);
				deviceState.putString("did"+i, device.did);
				deviceState.putString("name"+i, device.name);
				deviceState.putString("desc"+i, device.desc);
				deviceState.putString("node"+i, device.node);
				deviceState.putString("port"+i, device.port);
				deviceState.putString("nodetype"+i, device.nodetype);
				deviceState.putString("power"+i, device.power);
				deviceState.putString("poweravg"+i, device.poweravg);
				deviceState.putString("known"+i, device.known);
				deviceState.putString("mainclass"+i, device.mainclass);
				deviceState.putString("mainclassid"+i, device.mainclassid);
				deviceState.putString("subclass"+i, device.subclass);
				deviceState.putString("subclassid"+i, device.subclassid);
				deviceState.putString("prodtype"+i, device.prodtype);
				deviceState.putString("productid"+i, device.productid);
				deviceState.putString("prodtypeid"+i, device.prodtypeid);
				deviceState.putString("prodbrand"+i, device.prodbrand);
				deviceState.putString("prodmodel"+i, device.prodmodel);
				deviceState.putString("alert"+i, device.alert);
				deviceState.putString("imgs"+i, device.imgs);
				deviceState.putString("image"+i, device.image);
				deviceState.putString("icon"+i, device.icon);
				deviceState.putString("type"+i, device.type);
				deviceState.putString("imageString"+i, device.imageString);
				deviceState.putString("color"+i, device.color);
				deviceState.putString("room"+i, device.room);
				deviceState.putString("newImage"+i, device.newImage);
				deviceState.putString("newImageFlag"+i, device.newImageFlag);
				deviceState.putString("rcgroup"+i, device.rcgroup);
				
			}

		}	
		outState.putAll(deviceState);
	}
	/**
	 * Rebuilds the selected device only when a deviceType was saved, using the same "Light" test
	 * as onSaveInstanceState to decide which object to create. Each field falls back to the fresh
	 * object's own value when its key is missing.
	 */
	private void restoreState(Bundle savedState){
	    // Retrieve members from saved state
		deviceType = getString(savedState, "deviceType", null);
		
		if(deviceType != null){
			if(deviceType.equalsIgnoreCase("Light")){
				selectedLight = new Device();
				// Unlike the other fields, did falls back to null rather than to the new Device's
				// own did.
				selectedLight.did = getString(savedState, "did", null);
				selectedLight.name = getString(savedState, "name", selectedLight.name);
				selectedLight.desc = getString(savedState, "desc", selectedLight.desc);
				selectedLight.node = getString(savedState, "node", selectedLight.node);
				selectedLight.port = getString(savedState, "port", selectedLight.port);
				selectedLight.nodetype = getString(savedState, "nodetype", selectedLight.nodetype);
				selectedLight.power = getString(savedState, "power", selectedLight.power);
				selectedLight.poweravg = getString(savedState, "poweravg", selectedLight.poweravg);
				selectedLight.known = getString(savedState, "known", selectedLight.known);
				selectedLight.mainclass = getString(savedState, "mainclass", selectedLight.mainclass);
				selectedLight.mainclassid = getString(savedState, "mainclassid", selectedLight.mainclassid);
				selectedLight.subclass = getString(savedState, "subclass", selectedLight.subclass);
				selectedLight.subclassid = getString(savedState, "subclassid", selectedLight.subclassid);
				selectedLight.prodtype = getString(savedState, "prodtype", selectedLight.prodtype);
				selectedLight.productid = getString(savedState, "productid", selectedLight.productid);
				selectedLight.prodtypeid = getString(savedState, "prodtypeid", selectedLight.prodtypeid);
				selectedLight.prodbrand = getString(savedState, "prodbrand", selectedLight.prodbrand);
				selectedLight.prodmodel = getString(savedState, "prodmodel", selectedLight.prodmodel);
				selectedLight.alert = getString(savedState, "alert", selectedLight.alert);
				selectedLight.imgs = getString(savedState, "imgs", selectedLight.imgs);
				selectedLight.image = getString(savedState, "image", selectedLight.image);
				selectedLight.icon = getString(savedState, "icon", selectedLight.icon);
				selectedLight.type = getString(savedState, "type", selectedLight.type);
				selectedLight.imageString = getString(savedState, "imageString", selectedLight.imageString);
				selectedLight.color = getString(savedState, "color", selectedLight.color);
				selectedLight.room = getString(savedState, "room", selectedLight.room);
				selectedLight.newImage = getString(savedState, "newImage", selectedLight.newImage);
				selectedLight.newImageFlag = getString(savedState, "newImageFlag", selectedLight.newImageFlag);
				selectedLight.rcgroup = getString(savedState, "rcgroup", selectedLight.rcgroup);
			}
			else {
				selectedFixture = new Fixture();
				selectedFixture.did = getString(savedState, "did", selectedFixture.did);
				selectedFixture.name = getString(savedState, "name", selectedFixture.name);
				selectedFixture.desc = getString(savedState, "desc", selectedFixture.desc);
				selectedFixture.node = getString(savedState, "node", selectedFixture.node);
				selectedFixture.port = getString(savedState, "port", selectedFixture.port);
				selectedFixture.nodetype = getString(savedState, "nodetype", selectedFixture.nodetype);
				selectedFixture.power = getString(savedState, "power", selectedFixture.power);
				selectedFixture.poweravg = getString(savedState, "poweravg", selectedFixture.poweravg);
				selectedFixture.known = getString(savedState, "known", selectedFixture.known);
				selectedFixture.mainclass = getString(savedState, "mainclass", selectedFixture.mainclass);
				selectedFixture.mainclassid = getString(savedState, "mainclassid", selectedFixture.mainclassid);
				selectedFixture.subclass = getString(savedState, "subclass", selectedFixture.subclass);
				selectedFixture.subclassid = getString(savedState, "subclassid", selectedFixture.subclassid);
				selectedFixture.prodtype = getString(savedState, "prodtype", selectedFixture.prodtype);
				selectedFixture.productid = getString(savedState, "productid", selectedFixture.productid);
				selectedFixture.prodtypeid = getString(savedState, "prodtypeid", selectedFixture.prodtypeid);
				selectedFixture.prodbrand = getString(savedState, "prodbrand", selectedFixture.prodbrand);
				selectedFixture.prodmodel = getString(savedState, "prodmodel", selectedFixture.prodmodel);
				selectedFixture.alert = getString(savedState, "alert", selectedFixture.alert);
				selectedFixture.imgs = getString(savedState, "imgs", selectedFixture.imgs);
				selectedFixture.image = getString(savedState, "image", selectedFixture.image);
				selectedFixture.icon = getString(savedState, "icon", selectedFixture.icon);
				selectedFixture.type = getString(savedState, "type", selectedFixture.type);
				selectedFixture.imageString = getString(savedState, "imageString", selectedFixture.imageString);
				selectedFixture.color = getString(savedState, "color", selectedFixture.color);
				selectedFixture.room = getString(savedState, "room", selectedFixture.room);
				selectedFixture.newImage = getString(savedState, "newImage", selectedFixture.newImage);
				selectedFixture.newImageFlag = getString(savedState, "newImageFlag", selectedFixture.newImageFlag);
				selectedFixture.rcgroup = getString(savedState, "rcgroup", selectedFixture.rcgroup);
			}
			
		}
		
		// The loop count comes from the saved size, so index-suffixed keys beyond it are never
		// read.
		int deviceSize = savedState.getInt("devicesArraySize", 0);				
		for(int i = 0; i < deviceSize; ++i) {					
			Device device = new Device();
			device.did = getString(savedState, "did"+i, device.did);
			device.name = getString(savedState, "name"+i, device.name);
			device.desc = getString(savedState, "desc"+i, device.desc);
			device.node = getString(savedState, "node"+i, device.node);
			device.port = getString(savedState, "port"+i, device.port);
			device.nodetype = getString(savedState, "nodetype"+i, device.nodetype);
			device.power = getString(savedState, "power"+i, device.power);
			device.poweravg = getString(savedState, "poweravg"+i, device.poweravg);
			device.known = getString(savedState, "known"+i, device.known);
			device.mainclass = getString(savedState, "mainclass"+i, device.mainclass);
			device.mainclassid = getString(savedState, "mainclassid"+i, device.mainclassid);
			device.subclass = getString(savedState, "subclass"+i, device.subclass);
			device.subclassid = getString(savedState, "subclassid"+i, device.subclassid);
			device.prodtype = getString(savedState, "prodtype"+i, device.prodtype);
			device.productid = getString(savedState, "productid"+i, device.productid);
			device.prodtypeid = getString(savedState, "prodtypeid"+i, device.prodtypeid);
			device.prodbrand = getString(savedState, "prodbrand"+i, device.prodbrand);
			device.prodmodel = getString(savedState, "prodmodel"+i, device.prodmodel);
			device.alert = getString(savedState, "alert"+i, device.alert);
			device.imgs = getString(savedState, "imgs"+i, device.imgs);
			device.image = getString(savedState, "image"+i, device.image);
			device.icon = getString(savedState, "icon"+i, device.icon);
			device.type = getString(savedState, "type"+i, device.type);
			device.imageString = getString(savedState, "imageString"+i, device.imageString);
			device.color = getString(savedState, "color"+i, device.color);
			device.room = getString(savedState, "room"+i, device.room);
			device.newImage = getString(savedState, "newImage"+i, device.newImage);
			device.newImageFlag = getString(savedState, "newImageFlag"+i, device.newImageFlag);
			device.rcgroup = getString(savedState, "rcgroup"+i, device.rcgroup);
			
			// Entries are appended to the fresh devicesArray made in onCreate.
			devicesArray.add(device);							
		}
	  }
	 
	  /**
	   * Bundle.getString returns null for a missing key, so this treats a missing key and a key
	   * saved with a null value alike and returns def in both cases.
	   */
	  private String getString(Bundle bundle, String key, String def) {
		String value = bundle.getString(key);
	    return value == null ? def : value;
	  }
	
	public void gwServerRequestHasEncounteredError (int statusCode, String title, String text, Context aContext)
    {
    	// The wait dialog is dismissed first so that neither the finish nor the alert leaves it on
    	// screen.
    	hideWaitDialog();

    	switch (statusCode)
		{
    		// An HTTP 401 ends this activity with result code 2000, which tells the caller through
    		// onActivityResult that the request was not authorized.
    		case 401:
			{
				setResult(2000);
				finish();
			}
			break;
			
			default:
			{
				// Every other status shows a non-cancelable alert built on the caller's context,
				// so touching outside or pressing back does not close it. Only the OK button
				// closes it, and its listener does nothing extra.
				AlertDialog.Builder alert = new AlertDialog.Builder(aContext);
				alert.setCancelable(false);
				alert.setTitle(title);
				alert.setMessage(text);
				alert.setNeutralButton(
						getResources().getString(R.string.alert_ok), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int id) {
								
							}							
				});
		   
				// Returning true consumes the first search-key press so it cannot act on the
				// dialog; repeats and other keys return false and are handled normally.
				alert.setOnKeyListener(new DialogInterface.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						// Swallow the first press of the search key
						if (keyCode == KeyEvent.KEYCODE_SEARCH
						        && event.getRepeatCount() == 0) {
						    return true; 
						}
						return false;
					}
				});
				
				alert.show();				
			}
			break;
		}
    }
}
