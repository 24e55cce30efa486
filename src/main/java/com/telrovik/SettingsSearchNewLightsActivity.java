/*
 * Runs the screen for commissioning new lights. onCreate finds the search, configuration, group,
 * room, icon and name panels, registers this activity as their delegate or listener, and reads the
 * server URL and a skip flag from the launch intent. It then either starts a search (gateway
 * inclusion or a room carousel request) or goes straight to configuring lights. The panels call
 * back into the public show methods, and the name, icon and photo callbacks write into the shared
 * selectedLight and then return to the configuration panel. AlertDialogs and inflated dialogs
 * report errors, configuration progress and bulbs that were not found.
 */
package com.telrovik;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.telrovik.GOPLib.GWServer;
import com.telrovik.bean.Device;
import com.telrovik.bean.Fixture;
import com.telrovik.bean.Room;
import com.telrovik.util.Utils;
import com.telrovik.view.EditNameView;
import com.telrovik.view.LightGroupView;
import com.telrovik.view.LightsAndFixturesChooseIconView;
import com.telrovik.view.LightsAndFixturesChooseRoomView;
import com.telrovik.view.LightsAndFixturesCreateNewRoomView;
import com.telrovik.view.LightsAndFixturesSelectOurIconsView;
import com.telrovik.view.SettingsConfigNewLightsView;
import com.telrovik.view.SettingsSearchNewLightsView;
import com.telrovik.view.Toast;
import com.telrovik.view.WaitProgressDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Acts as delegate for the search, configuration and group panels and as listener for the name
 * editor and icon chooser, so every edit from those panels arrives here.
 */
public class SettingsSearchNewLightsActivity extends BaseActivity implements View.OnClickListener, View.OnKeyListener, EditNameView.EditNameViewListener, LightsAndFixturesChooseIconView.ChooseOurIconListener, LightsAndFixturesChooseIconView.ResetIconListener, LightsAndFixturesChooseIconView.SelectPhotoFromLibraryRequestListener, LightsAndFixturesChooseIconView.TakePhotoRequestListener
{

	/**
	 * onBackPressed decides what Back does by checking which of these two panels is shown.
	 */
	public SettingsSearchNewLightsView settingsSearchNewLightsView;
	public SettingsConfigNewLightsView settingsConfigNewLightsView;

	private WaitProgressDialog mProgressDialog;

	public ArrayList<Room> roomsArray;
	public ArrayList<Device> devicesArray;
	public Room dummyRoom;
	public Device dummyDevice;

	/**
	 * The light being configured; it starts as an empty Device and is replaced by the first entry
	 * of lightsNew when the not-found dialog's skip button is pressed.
	 */
	public Device selectedLight;

	public LightGroupView lightGroupView;
	public LightsAndFixturesChooseRoomView lightsAndFixturesChooseRoomView;
	public LightsAndFixturesChooseIconView lightsAndFixturesChooseIconView;
	public EditNameView editNameView;
	public LightsAndFixturesSelectOurIconsView lightsAndFixturesSelectOurIconsView;
	public LightsAndFixturesCreateNewRoomView lightsAndFixturesCreateNewRoomView;
	/**
	 * Set before the camera launches so onActivityResult can read the photo file back; a library
	 * pick overwrites it with the returned content URI.
	 */
	public Uri mImageCaptureUri;
	public ImageView mImageView;
	/**
	 * Request codes that onActivityResult compares with the requestCode it receives.
	 */
	public final int PICK_FROM_CAMERA = 1;
	public final static int CROP_FROM_CAMERA = 2;
	public final int PICK_FROM_FILE = 3;

	public ArrayList<Device> lightsNew;
	public Fixture selectedFixture;

	private String mServerUrl;
	public ArrayList<Device> newLightsTobeAdded;

	/**
	 * Both are built once in onCreate and reused, and the error handler checks both so a second
	 * alert never stacks on a showing one.
	 */
	private AlertDialog dialog;
	private AlertDialog configDialog;
	/**
	 * Created only when first shown, so they can be null; onClick checks for null before
	 * dismissing.
	 */
	private Dialog dlg_not_found;
	private Dialog dlg_help;
	public String deviceType;
	/**
	 * Read from a boolean resource; it picks gateway inclusion rather than the room carousel
	 * request when the search starts.
	 */
	public boolean isLightingGateway;
	/**
	 * When the intent sets this, startCommissioning skips the search phase and goes straight to
	 * light configuration.
	 */
	public boolean skipSearchNewLights;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Log.d("GreenWave", "SettingsSearchNewLightsActivity::onCreate");

		// The layout must be set before the findViewById calls below, or they would return null.
		this.setContentView(R.layout.settingssearchnewlights);

		settingsSearchNewLightsView = (SettingsSearchNewLightsView) this.findViewById(R.id.settingsSearchNewLightsView);
		settingsSearchNewLightsView.setDelegate(this);
        
        mProgressDialog = new WaitProgressDialog(this);

        settingsConfigNewLightsView = (SettingsConfigNewLightsView) this.findViewById(R.id.settingsConfigNewLightsView);
        settingsConfigNewLightsView.setDelegate(this);

		lightGroupView = (LightGroupView) this.findViewById(R.id.lightGroupView);
		lightGroupView.setDelegateSearchNewLights(this);

		lightsAndFixturesChooseRoomView = (LightsAndFixturesChooseRoomView) this.findViewById(R.id.lightsAndFixturesChooseRoomView);
		// The room chooser starts hidden and is only shown through
		// showLightsAndFixturesChooseRoomView.
		lightsAndFixturesChooseRoomView.hide();

        lightsAndFixturesChooseIconView = (LightsAndFixturesChooseIconView) this.findViewById(R.id.lightsAndFixturesChooseIconView);
        lightsAndFixturesChooseIconView.setOnChooseIconListener(this);
        lightsAndFixturesChooseIconView.setOnResetIconRequestListener(this);
        lightsAndFixturesChooseIconView.setOnSelectPhotoFromLibraryRequestListener(this);
        lightsAndFixturesChooseIconView.setOnTakePhotoRequestListener(this);
        
        editNameView = (EditNameView) this.findViewById(R.id.editNameView);
        editNameView.setOnEditNameViewListener(this);

		// These lists start empty; nothing in this class adds to roomsArray or lightsNew.
		roomsArray = new ArrayList<Room>();
		devicesArray = new ArrayList<Device>();
		dummyRoom = new Room();
		dummyDevice = new Device();
		selectedLight = new Device();
		lightsNew = new ArrayList<Device>();
		newLightsTobeAdded = new ArrayList<Device>();
		skipSearchNewLights = false;

		// Created up front so that showAlertDialog and the isShowing checks never meet a null
		// dialog.
		dialog = new AlertDialog.Builder(this).create();
		configDialog = new AlertDialog.Builder(this).create();

		isLightingGateway = getApplicationContext().getResources().getBoolean(R.bool.isLightingApp);

		// Extras can be null; mServerUrl then stays null and skipSearchNewLights stays false, so
		// the full search runs.
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			mServerUrl = extras.getString("intent_extra_server_url");
			skipSearchNewLights = extras.getBoolean("intent_skip_search_lights");
		}

		// Called last so every panel and field the commissioning flow reads is already set up.
		startCommissioning();
	}

	public String getServerUrl()
	{
		return mServerUrl;
	}

	/**
	 * Called from onCreate and again from the not-found dialog's Try again button, so it must be
	 * able to restart a search.
	 */
	public void startCommissioning() {
		if(!skipSearchNewLights) {
			settingsSearchNewLightsView.show();

			if (isLightingGateway)
				settingsSearchNewLightsView.startGatewayInclusion();
			else
				settingsSearchNewLightsView.sendRoomGetCarousel();

			refresh();
		} else {
			settingsSearchNewLightsView.requestToConfigLights();
		}
	}

	public void stopCommissioning() {
		settingsSearchNewLightsView.stopGatewayInclusion();
	}

	@Override
	public void onStart()
	{
		super.onStart();

		Log.d("GreenWave", "SettingsSearchNewLightsActivity::onStart");
	}

	@Override
	public void onResume()
	{
		super.onResume();

		Log.d("GreenWave", "SettingsSearchNewLightsActivity::onResume");
	}

	@Override
	public void onPause()
	{
		super.onPause();

		Log.d("GreenWave", "SettingsSearchNewLightsActivity::onPause");
	}

	@Override
	public void onStop()
	{
		super.onStop();

		Log.d("GreenWave", "SettingsSearchNewLightsActivity::onStop");
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		Log.d("GreenWave", "SettingsSearchNewLightsActivity::onDestroy");
	}

	/**
	 * Sends an "identify" command with value "1" to the selected light's device id, with the
	 * configuration panel as the response target, then swaps the search panel for the
	 * configuration panel.
	 */
	public void showSettingsConfigNewLightsView()
	{
		GWServer.instance().deviceSendCommand(settingsConfigNewLightsView, selectedLight.did, "identify", "1");

		settingsSearchNewLightsView.hide();
		settingsConfigNewLightsView.show();
	}

	public void refreshSettingsConfigNewLightsView() {
		settingsConfigNewLightsView.show();
	}

	public void showEditNameView()
	{
		editNameView.setDeviceType("Light");
		editNameView.setDeviceName(selectedLight.name);
		editNameView.show();
	}

	/**
	 * Copies the name, colour id and icon of each Room into the chooser's own RoomObj type; an
	 * empty roomsArray gives an empty chooser. The selected light's colour is preselected.
	 */
	public void showLightsAndFixturesChooseRoomView()
	{
		ArrayList<LightsAndFixturesChooseRoomView.RoomObj> tempRoomsArray			= new ArrayList<LightsAndFixturesChooseRoomView.RoomObj>();
		LightsAndFixturesChooseRoomView.RoomObj tempRoom	= null;
		for (Room iterRoom : roomsArray)
		{
			tempRoom = new LightsAndFixturesChooseRoomView.RoomObj();
			tempRoom.name = iterRoom.name;
			tempRoom.colorid = iterRoom.colorid;
			tempRoom.icon = iterRoom.icon;

			tempRoomsArray.add(tempRoom);
		}
		lightsAndFixturesChooseRoomView.setRoomsArray(tempRoomsArray);
		lightsAndFixturesChooseRoomView.setRoomColorSelected(selectedLight.color);
		lightsAndFixturesChooseRoomView.show();
	}

	public void showLightGroupView() {
		// bringToFront makes the group panel draw above its sibling panels before it is shown.
		lightGroupView.bringToFront();
		lightGroupView.show();
		lightGroupView.showInitial();
	}

    public void showLightsAndFixturesChooseIconView()
    {
        // Passes the selected light's current name, images, image flag, colour and room, so the
        // chooser starts from the light's present state.
        lightsAndFixturesChooseIconView.setSelectedLight(selectedLight.did, "Light", selectedLight.name, selectedLight.image, selectedLight.newImage, selectedLight.newImageFlag, selectedLight.imgs, selectedLight.color, selectedLight.room);

        lightsAndFixturesChooseIconView.setCancelButtonText(getResources().getString(R.string.settings_configure_later));

        lightsAndFixturesChooseIconView.show();

        lightsAndFixturesChooseIconView.refresh();
    }

	public void refresh()
	{

	}

	@Override
	public void onClick(View v)
	{
		// The click sound plays for every click, before the id is checked.
		Utils.playButtonClick(getApplicationContext());
		switch (v.getId()) {
		case R.id.backBtn:
			// Any open not-found or help dialog is dismissed first so it is not left attached to
			// an activity that is leaving.
			if (dlg_not_found != null && dlg_not_found.isShowing())
				dlg_not_found.dismiss();
			if (dlg_help != null && dlg_help.isShowing())
				dlg_help.dismiss();
				
			// Calls the superclass directly, which skips this class's onBackPressed, so the back
			// button always leaves even while the configuration panel is shown.
			super.onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// D-pad keys are reported as consumed so they have no effect here; every other key returns
		// false and keeps its default handling.
		boolean consumed = false;

		switch(keyCode) {	
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_DPAD_CENTER:
			consumed = true;
			break;
		}
		
		return consumed;
	}

	public void exitSearchNewLightsActivity() {
		// Returns result code 40 to the caller before finishing.
		setResult(40);
		finish();
	}

	@Override
	public void onBackPressed() {
		if (settingsConfigNewLightsView.isShown()) {
			settingsConfigNewLightsView.backButtonPress();
		} else if (settingsSearchNewLightsView.isShown()) {
			exitSearchNewLightsActivity();
		}
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
        InputStream is = null;
        Bitmap	bitmap = null;
        if (resultCode == RESULT_OK)
        {
			if (requestCode == PICK_FROM_FILE)
			{
				if (data != null)
				{
					mImageCaptureUri = data.getData();

					try
					{
						BitmapFactory.Options options = new BitmapFactory.Options();
						// A sample size of 4 decodes a quarter of the width and height, so a
						// 4000x3000 image loads as 1000x750, one sixteenth of the pixels.
						options.inSampleSize = 4;

						is = getContentResolver().openInputStream(mImageCaptureUri);
						bitmap = BitmapFactory.decodeStream(is, null, options);
						is.close();

					} catch (FileNotFoundException e)
					{
						bitmap = null;
					} catch (IOException e)
					{
						bitmap = null;
					}
				}
			}
			else if (requestCode == PICK_FROM_CAMERA)
			{
				if (mImageCaptureUri != null)
				{
					// The camera path reads the file at the URI chosen in onTakePhotoRequest, not
					// the returned intent, and rotates the bitmap using that URI.
					Bitmap tempBitmap		= Utils.decodeBitmapFile(mImageCaptureUri.getPath());

					bitmap					= Utils.rotateImage(this, tempBitmap, mImageCaptureUri);
				}
			}

			if (bitmap != null)
            {
                // The bitmap is scaled and encoded as a string; the "true" flag marks the light's
                // image as newly set before the configuration panel returns.
                Bitmap scaledBM = Utils.getScaleBitmap(bitmap);
                String encodedImage = Utils.convertImgToString(getResources(), scaledBM);

	            selectedLight.newImage = encodedImage;
	            selectedLight.newImageFlag = "true";

                lightsAndFixturesChooseIconView.hide();
                settingsConfigNewLightsView.show();

                if(bitmap != null) {
                	bitmap.recycle();
                }
            }
            else
            {
	            Toast.makeText(this, getString(R.string.settings_invalid_image), 1).show();
            }
        }
    }

    @Override
    public void onEditNameCompleted(String name)
    {
        // selectedLight.type must be non-null here. A "Light" (in any case) is renamed; any other
        // type renames selectedFixture instead.
        if (selectedLight.type.equalsIgnoreCase("Light"))
        {
        	selectedLight.name = name;
        }
        else
        {
        	selectedFixture.name = name;
        }

        settingsConfigNewLightsView.show();
    }

    @Override
	public void onChooseIconCompleted(String encodedSelectedImage)
	{
		// A built-in icon is stored the same way as a photo: encoded string plus the "true" flag.
		selectedLight.newImageFlag = "true";
		selectedLight.newImage = encodedSelectedImage;

		lightsAndFixturesChooseIconView.hide();
		settingsConfigNewLightsView.show();
	}

    @Override
    public void onSelectPhotoFromLibraryRequest()
    {
        // Asks for any image through ACTION_GET_CONTENT inside a chooser; the result returns to
        // onActivityResult with PICK_FROM_FILE.
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Complete action using"), PICK_FROM_FILE);
    }

    @Override
    public void onTakePhotoRequest()
    {
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");

        // The current time in milliseconds is put in the file name so each capture gets its own
        // file in external storage.
        File file = new File(Environment.getExternalStorageDirectory(), "tmp_avatar_" + String.valueOf(System.currentTimeMillis()) + ".png");
        mImageCaptureUri = Uri.fromFile(file);

        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);

        try
        {
            intent.putExtra("return-data", true);

            startActivityForResult(intent, PICK_FROM_CAMERA);
        }
        catch (ActivityNotFoundException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onResetIconRequest()
    {
        // A reset is marked with the "RESET" flag, a null newImage and an image value of "0", and
        // then the configuration panel returns.
        selectedLight.newImageFlag = new String();
        selectedLight.newImageFlag = "RESET";
        selectedLight.newImage = null;
        selectedLight.image = "0";

        lightsAndFixturesChooseIconView.hide();
        settingsConfigNewLightsView.show();
    }

	public void gwServerRequestHasEncounteredError(int resultCode, String alertTitle, String message, Context aContext)
	{
		// A 401 ends the screen with result 2000. Any other code shows an alert unless the plain
		// or configuration dialog is already showing.
		switch (resultCode)
		{
			case 401:
				setResult(2000);
				finish();
				break;
			default:
				if (!dialog.isShowing() && !configDialog.isShowing())
					showAlertDialog(alertTitle, message);
				break;
		}
	}

	/**
	 * Reuses the single dialog; each call replaces its title, message and OK handler, and OK only
	 * dismisses.
	 */
	public void showAlertDialog(String alertTitle, String message) {
		dialog.setTitle(alertTitle);
		dialog.setMessage(message);
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	public void showConfigLightAlertDialog(String alertTitle, String message) {
		// The plain dialog is dismissed first so only one alert shows; OK on this one moves the
		// configuration panel to the next bulb.
		if (dialog.isShowing())
			dialog.dismiss();

		configDialog.setTitle(alertTitle);
		configDialog.setMessage(message);
		configDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				settingsConfigNewLightsView.nextBulbConfig();
			}
		});
		configDialog.show();
	}

	public void showBulbNotFoundDlg() {
		// A new dialog is built on each call and kept in the field so the buttons and onClick can
		// dismiss it; touches outside do not close it.
		dlg_not_found = new Dialog(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		final View view = inflater.inflate(R.layout.bulbnotfound, null);
		dlg_not_found.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlg_not_found.setContentView(view);
		dlg_not_found.setCanceledOnTouchOutside(false);
		dlg_not_found.show();

		View image = view.findViewById(R.id.iv_not_found);
		image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the not-found image opens the help dialog on top.
				showHelpDlg();
			}
		});
		View btn_try_again = view.findViewById(R.id.btn_try_again);
		btn_try_again.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg_not_found.dismiss();
				// Try again closes the dialog and reruns the whole commissioning start, including
				// the search.
				startCommissioning();
			}
		});

		View btn_skip = view.findViewById(R.id.btn_skip);
		btn_skip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg_not_found.dismiss();
				// Skip configures the first new light if there is one; with an empty lightsNew the
				// dialog just closes and nothing else happens.
				if (lightsNew.size() > 0) {
					selectedLight = lightsNew.get(0);
					showSettingsConfigNewLightsView();
					settingsConfigNewLightsView.updateBackAndNextButtons();
				}
			}
		});
	}

	private void showHelpDlg() {
		// Built fresh on each call like the not-found dialog; only its Done button closes it,
		// since outside touches are ignored.
		dlg_help = new Dialog(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.help, null);
		dlg_help.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlg_help.setContentView(view);
		dlg_help.setCanceledOnTouchOutside(false);
		dlg_help.show();

		View btn_done = view.findViewById(R.id.btn_done);
		btn_done.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg_help.dismiss();
			}
		});
	}
}
