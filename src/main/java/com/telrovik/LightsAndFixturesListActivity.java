/*
 * Shows the lights and fixtures list and swaps in an editor fragment for the light or fixture the
 * user picks, or for a new blank fixture. All screens share one container. Editors replace the
 * list and are pushed on the back stack, and saving in an editor pops that stack to return to the
 * list. The three listener objects carry fragment events back to this activity, which keeps copies
 * of the selection and loaded data. It turns server errors into either an exit with result 2000 or
 * a modal alert.
 */
package com.telrovik;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.telrovik.bean.Device;
import com.telrovik.bean.Fixture;
import com.telrovik.bean.Room;
import com.telrovik.fragment.FixtureEditFragment;
import com.telrovik.fragment.LightEditFragment;
import com.telrovik.fragment.LightsAndFixturesFragment;
import com.telrovik.util.IntentHelper;
import com.telrovik.view.WaitProgressDialog;

import java.util.ArrayList;

public class LightsAndFixturesListActivity extends FragmentActivity
{
	private FixtureEditFragment		mFixtureEditFragment;

	private LightsAndFixturesFragment	mLightsAndFixturesFragment;

	private FrameLayout				mContentLayout;
	/**
	 * Fixed id given to the container so that fragment lookups by id keep working after
	 * recreation.
	 */
	protected static final int		CONTENT_VIEW_ID	= 3000;

	private LightEditFragment			mLightEditFragment;

	private WaitProgressDialog		mProgressDialog;

	/**
	 * Working copies passed to the editors; each new selection replaces them with a fresh object.
	 */
	private Fixture				mSelectedFixture;
	private Device				mSelectedLight;

	private String					mDeviceType;

	/**
	 * Read back from the saved bundle in onCreate under these exact key strings; each one defaults
	 * to false when its key is absent.
	 */
	private boolean					isFixtureFragmentLoaded			= false;
	private boolean					isLightFragmentLoaded			= false;
	private boolean					isLightandFixtureFragmentLoaded	= false;

	private ArrayList<Device>		mDevicesArray;

	private ArrayList<Room>			mRoomsArray;

	/**
	 * Read from the launching intent's extras, it stays false when there are no extras, and is
	 * passed to every editor fragment this activity creates.
	 */
	private boolean							isLocallyConnected;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_container);

		mProgressDialog = new WaitProgressDialog(this);

		mContentLayout = (FrameLayout) findViewById(R.id.frag_container);
		mContentLayout.setId(CONTENT_VIEW_ID);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			isLocallyConnected = extras.getBoolean("intent_locally_connected");
		}

		if (savedInstanceState == null) {
			// On first launch the list is added with its class name as its tag, which is how it is
			// found again after recreation.
			mLightsAndFixturesFragment = LightsAndFixturesFragment.newInstance();
			mLightsAndFixturesFragment.setLightsAndFixturesFragmentListener(lightsAndFixturesFragmentListener);

			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.add(CONTENT_VIEW_ID, mLightsAndFixturesFragment, LightsAndFixturesFragment.class.toString());
			fragmentTransaction.commit();
			
		}
		else {
			// Each flag defaults to false. If none is true, the chain below assigns no fragment
			// field after recreation.
			isLightandFixtureFragmentLoaded = savedInstanceState.getBoolean("isLightandFixtureFragmentLoaded", false);
			isFixtureFragmentLoaded = savedInstanceState.getBoolean("isFixtureFragmentLoaded", false);			
			isLightFragmentLoaded = savedInstanceState.getBoolean("isLightFragmentLoaded", false);
			
			if (isLightandFixtureFragmentLoaded) {
				mLightsAndFixturesFragment = (LightsAndFixturesFragment) getSupportFragmentManager()
				   .findFragmentById(CONTENT_VIEW_ID);
			} else if (isFixtureFragmentLoaded) {
				mFixtureEditFragment = (FixtureEditFragment) getSupportFragmentManager()
				   .findFragmentById(CONTENT_VIEW_ID);
			} else if (isLightFragmentLoaded) {
				mLightEditFragment = (LightEditFragment) getSupportFragmentManager()
				   .findFragmentById(CONTENT_VIEW_ID);
			}

			// Restored fragments need their listeners set again.
			mLightsAndFixturesFragment = (LightsAndFixturesFragment) getSupportFragmentManager()
			   .findFragmentByTag(LightsAndFixturesFragment.class.toString());
			// This overrides whatever the flag chain above assigned to this field; the tag lookup
			// may return null, hence the check.
			if (mLightsAndFixturesFragment != null) {
				mLightsAndFixturesFragment.setLightsAndFixturesFragmentListener(lightsAndFixturesFragmentListener);
			}
			// Whatever fragment currently fills the container decides which editor listener is
			// reattached. For example, after a rotation while a light is being edited, current is
			// a LightEditFragment, so mLightEditFragment is set and lightEditFragmentListener is
			// attached.
			Fragment current = getSupportFragmentManager().findFragmentById(CONTENT_VIEW_ID);
			if (current instanceof FixtureEditFragment) {
				mFixtureEditFragment = (FixtureEditFragment) current;
				mFixtureEditFragment.setFixtureEditFragmentListener(fixtureEditFragmentListener);
			} else if (current instanceof LightEditFragment) {
				mLightEditFragment = (LightEditFragment) current;
				mLightEditFragment.setLightEditFragmentListener(lightEditFragmentListener);
			}
		}
	}

	/**
	 * Shows the progress dialog with an empty title and message; onSelectLight dismisses it if it
	 * is still showing.
	 */
	public void showWaitDialog() {
		mProgressDialog.show(this, "", "", true, false, null);
	}

	/**
	 * Assigned when the instance is constructed, before onCreate, so onCreate can attach it to a
	 * new list fragment.
	 */
	private LightsAndFixturesFragment.LightsAndFixturesFragmentListener	lightsAndFixturesFragmentListener	= new LightsAndFixturesFragment.LightsAndFixturesFragmentListener()
																						{
																							@Override
																							public void onError(int resultCode, String alertTitle, String message) {
																								// All three listeners route errors to the same
																								// handler; for example, resultCode 401 closes this
																								// activity with result 2000.
																								gwServerRequestHasEncounteredError(resultCode, alertTitle, message);
																							}

																							@Override
																							public void onSelectLight(
																								Device pDevice)
																							{
																								// Copies the picked device field by field into a new
																								// Device, so the editor gets its own Device object;
																								// type is forced to "Light" rather than copied.
																								mSelectedLight = new Device();
																								mSelectedLight.name = pDevice.name;
																								mSelectedLight.color = pDevice.color;
																								mSelectedLight.did = pDevice.did;
																								mSelectedLight.icon = pDevice.icon;
																								mSelectedLight.imgs = pDevice.imgs;
																								mSelectedLight.image = pDevice.image;
																								mSelectedLight.room = pDevice.room;
																								mSelectedLight.type = "Light";

																								mDeviceType = "Light";
																								// Clears any pending replacement image; the flag is
																								// the string "false", not a boolean.
																								mSelectedLight.newImageFlag = "false";
																								mSelectedLight.newImage = null;
																								
																								// Dismisses the wait dialog before the editor
																								// appears.
																								if (mProgressDialog.isShowing()) {
																									mProgressDialog.cancel();
																								}

																								FragmentManager manager = getSupportFragmentManager();
																								FragmentTransaction fragmentTransaction = manager.beginTransaction();																						
																								mLightEditFragment = LightEditFragment
																									.newInstance(
																										mSelectedLight,
																										isLocallyConnected);
																								mLightEditFragment
																									.setLightEditFragmentListener(lightEditFragmentListener);

																								// replace removes the list from the container, and
																								// addToBackStack lets Back or popBackStack restore
																								// it; the class name serves as the back stack entry
																								// name.
																								fragmentTransaction
																									.replace(
																										CONTENT_VIEW_ID,
																										mLightEditFragment);
																								fragmentTransaction
																									.addToBackStack(LightEditFragment.class
																										.toString());
																								fragmentTransaction
																									.commit();
																							}

																							@Override
																							public void onSelectFixture(
																								Device pDevice)
																							{
																								// Same field copy as for a light but into a Fixture;
																								// prodtype is copied and no type is set on this
																								// path.
																								mSelectedFixture = new Fixture();
																								mSelectedFixture.name = pDevice.name;
																								mSelectedFixture.color = pDevice.color;
																								mSelectedFixture.did = pDevice.did;
																								mSelectedFixture.icon = pDevice.icon;
																								mSelectedFixture.imgs = pDevice.imgs;
																								mSelectedFixture.image = pDevice.image;
																								mSelectedFixture.prodtype = pDevice.prodtype;

																								mDeviceType = "Fixture";
																								mSelectedFixture.newImageFlag = "false";
																								mSelectedFixture.newImage = null;
																								mSelectedFixture.room = pDevice.room;

																								// Same replace-and-push sequence as for a light, so
																								// saving the fixture pops back to the list.
																								FragmentManager manager = getSupportFragmentManager();
																								FragmentTransaction fragmentTransaction = manager.beginTransaction();

																								mFixtureEditFragment = FixtureEditFragment
																									.newInstance(
																										mSelectedFixture,
																										isLocallyConnected);
																								mFixtureEditFragment
																									.setFixtureEditFragmentListener(fixtureEditFragmentListener);
																								fragmentTransaction
																									.replace(
																										CONTENT_VIEW_ID,
																										mFixtureEditFragment);
																								fragmentTransaction
																									.addToBackStack(FixtureEditFragment.class
																										.toString());
																								fragmentTransaction
																									.commit();
																							}

																							@Override
																							public void onLoadRooms(
																								ArrayList<Room> pRoomsArray)
																							{
																								// The room list is also published to IntentHelper so
																								// that other screens can read it from the shared
																								// holder.
																								mRoomsArray = pRoomsArray;
																								IntentHelper
																									.getInstance()
																									.setRoomList(
																										mRoomsArray);
																							}

																							@Override
																							public void onLoadDevices(
																								ArrayList<Device> pDevicesArray)
																							{
																								mDevicesArray = pDevicesArray;
																							}

																							@Override
																							public void onCreateFixture()
																							{
																								// A new fixture starts blank, with an empty name and
																								// did and a color of "0"; other fields keep whatever
																								// the Fixture constructor leaves.
																								mSelectedFixture = new Fixture();
																								mSelectedFixture.name = "";
																								mSelectedFixture.color = "0";
																								mSelectedFixture.did = "";

																								FragmentManager manager = getSupportFragmentManager();
																								FragmentTransaction fragmentTransaction = manager.beginTransaction();

																								// Opens the same editor used for existing fixtures
																								// and pushes it on the back stack the same way.
																								mFixtureEditFragment = FixtureEditFragment
																									.newInstance(
																										mSelectedFixture,
																										isLocallyConnected);
																								mFixtureEditFragment
																									.setFixtureEditFragmentListener(fixtureEditFragmentListener);
																								fragmentTransaction
																									.replace(
																										CONTENT_VIEW_ID,
																										mFixtureEditFragment);
																								fragmentTransaction
																									.addToBackStack(FixtureEditFragment.class
																										.toString());
																								fragmentTransaction
																									.commit();
																							}
																						};

	/**
	 * Handles events from the fixture editor; it behaves the same as the light editor listener
	 * below.
	 */
	private FixtureEditFragment.FixtureEditFragmentListener	fixtureEditFragmentListener	= new FixtureEditFragment.FixtureEditFragmentListener()
																		{	
																			@Override
																			public void onError(int resultCode, String alertTitle, String message) {
																				gwServerRequestHasEncounteredError(resultCode, alertTitle, message);
																			}

																			@Override
																			public void onUpdateSelectedFixture()
																			{
																			}

																			@Override
																			public void onSaveFixture()
																			{
																				// Popping the back stack drops the editor and shows
																				// the list fragment again, and the activity stays
																				// open.
																				getSupportFragmentManager().popBackStack();
																			}
																		};

	private LightEditFragment.LightEditFragmentListener	lightEditFragmentListener	= new LightEditFragment.LightEditFragmentListener()
																		{
																			@Override
																			public void onError(int resultCode, String alertTitle, String message) {
																				gwServerRequestHasEncounteredError(resultCode, alertTitle, message);
																			}

																			@Override
																			public void onUpdateSelectedLight()
																			{
																			}

																			@Override
																			public void onSaveLight()
																			{
																				getSupportFragmentManager().popBackStack();
																			}
																		};

	/**
	 * Only the framework state is saved here; the fragment manager restores the container's
	 * fragments and back stack from it.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
	}

	/**
	 * Maps a failed server request to a screen action. A 401 sets result 2000 and finishes,
	 * handing 2000 to whichever activity started this one. Any other code, such as 500, shows a
	 * modal alert with the given title and message.
	 */
	private void gwServerRequestHasEncounteredError(int resultCode, String alertTitle, String message) {
		switch (resultCode) {
			// HTTP 401 Unauthorized
			case 401: {
				setResult(2000);
				finish();
				break;
			}
			default: {
				AlertDialog.Builder alert = new AlertDialog.Builder(this);

				// Preventing the alert from being dismissed by tapping outside
				// of the dialog area or by tapping the screen.
				alert.setCancelable(false);
				alert.setTitle(alertTitle);
				alert.setMessage(message);
				// Here OK only dismisses the alert, and the user stays on the current screen.
				alert.setNeutralButton(getResources().getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// noop
					}
				});
				alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						// If android's search key is pressed...
						if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) 
							return true;
						// Returning true above consumes the first search key press so the dialog
						// ignores it; every other key returns false and gets the default handling.
						return false;
					}
				});
				alert.show();
			}
		}
	}
}
