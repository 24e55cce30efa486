/*
 * Edits one light's settings: its name, room, room colour, icon image, remote-control groups and
 * motion-sensor group. When the activity is ready, it fetches the device's current rcgroup from
 * the server, then fills the views; user edits are written straight into the Device held in
 * mLight. Saving sends deviceSetInfo, then, if a room name is set, fetches the room list and
 * renames the matching room, and only then tells the listener the save finished. All server
 * replies come back through requestCompleted, which dispatches on the request type and hides the
 * wait dialog at the end of each chain. The light is told to identify itself (blink) while the
 * fragment is resumed, and to stop on pause, back, save or delete.
 */
package com.telrovik.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrovik.constant.Common;
import com.telrovik.GOPLib.GWDeviceDelete;
import com.telrovik.GOPLib.GWDeviceGetInfo;
import com.telrovik.GOPLib.GWDeviceSendCommand;
import com.telrovik.GOPLib.GWDeviceSetInfo;
import com.telrovik.GOPLib.GWRequest;
import com.telrovik.GOPLib.GWRoomGetList;
import com.telrovik.GOPLib.GWRoomSetInfo;
import com.telrovik.GOPLib.GWServer;
import com.telrovik.R;
import com.telrovik.bean.Device;
import com.telrovik.bean.Room;
import com.telrovik.util.IntentHelper;
import com.telrovik.util.Utils;
import com.telrovik.view.ChooseRoomDialog;
import com.telrovik.view.RemoteControlDialog;
import com.telrovik.view.Toast;
import com.telrovik.view.UrlImageView;
import com.telrovik.view.WaitProgressDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.DiscCacheUtil;
import com.nostra13.universalimageloader.core.assist.MemoryCacheUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Serves as its own click listener for every button and row, and as the callback target for every
 * GWServer request it starts.
 */
public class LightEditFragment extends Fragment implements View.OnClickListener, GWRequest.GWRequestEvent {
	private static final String LIGHT_PARAM_KEY = "light_param_key";
	private static final String LOCALLY_CONNECTED_PARAM_KEY = "locally_connected_param_key";
	private static final String IMAGE_CAPTURE_URI_KEY = "image_capture_uri_key";
	/**
	 * These two constants are the item positions in the list built by showIconSelectionDialog: 0
	 * is the saved-images entry and 1 is the create-new entry.
	 */
	private static final int ICON_SAVED_IMAGE = 0;
	private static final int ICON_CREATE_NEW = 1;

	/**
	 * The host receives onSaveLight after a save or delete chain succeeds, and onError with the
	 * HTTP result code and localized texts when a request does not return 200.
	 */
	public interface LightEditFragmentListener {
		public void onUpdateSelectedLight();
		public void onSaveLight();
		public void onError(int resultCode, String title, String message);
	}

	private LightEditFragmentListener mListener;

	private View mLightEditView;
	private View infoRow;
	private View chooseRoomRow;
	private Button mBackBtn;
	private Button mSaveBtn;
	private Button mDeleteBtn;
	/**
	 * Holds the file the camera app writes to, or the gallery item picked. It is saved in
	 * onSaveInstanceState and restored in onActivityCreated, so a camera result still finds its
	 * file after the fragment is recreated.
	 */
	private Uri mImageCaptureUri;
	private int selectedIndex;
	/**
	 * Every edit mutates this object in place, and every request reads its fields.
	 */
	private Device mLight;	
	private boolean isLocallyConnected;
	private View remoteControlRow;
	private View motionSensorRow;
	/**
	 * Comes from the isLightingApp boolean resource; it changes delete-button visibility and how
	 * the room is matched on save.
	 */
	private boolean isLighting;
	private Button mEditButton;
	private FrameLayout mIconColorPicker;
	private LinearLayout mSensorIconLayout;
	private LinearLayout mRemoteIconLayout;
	/**
	 * Created in onCreate, so showWaitDialog and hideWaitDialog must not run before that.
	 */
	private WaitProgressDialog mProgressDialog;

	/**
	 * Returns a new instance of the LightEditFragment with the given arguments.
	 */
	public static LightEditFragment newInstance(Device pLight, boolean pIsLocallyConnected) {
		// The Device goes in as a Parcelable and the flag as a boolean; onActivityCreated reads
		// both back under the same keys.
		LightEditFragment fragment = new LightEditFragment();
		Bundle args = new Bundle();
		args.putParcelable(LIGHT_PARAM_KEY, pLight);
		args.putBoolean(LOCALLY_CONNECTED_PARAM_KEY, pIsLocallyConnected);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Sets the light edit fragment listener.
	 * 
	 * @param pListener The light edit fragment listener.
	 */
	public void setLightEditFragmentListener(LightEditFragmentListener pListener) {
		// Must be set before any server reply arrives, because requestCompleted calls mListener
		// without a null check.
		mListener = pListener;		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created here rather than when the view is built, so the dialog object is the same for
		// the whole life of the fragment.
		mProgressDialog = new WaitProgressDialog(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		mLightEditView = inflater.inflate(R.layout.lightedit, container, false);
		// Only finds views and attaches click handlers; no data is shown yet, since the rcgroup
		// needed by setLightInfo comes from the server reply.
		mBackBtn = (Button)mLightEditView.findViewById(R.id.backBtn);
		mBackBtn.setOnClickListener(this);
		mSaveBtn = (Button)mLightEditView.findViewById(R.id.saveBtn);
		mSaveBtn.setOnClickListener(this);
		mDeleteBtn = (Button)mLightEditView.findViewById(R.id.deleteBtn);
		mDeleteBtn.setOnClickListener(this);

		infoRow = mLightEditView.findViewById(R.id.infoRow);
		chooseRoomRow = mLightEditView.findViewById(R.id.chooseRoomRow);
		remoteControlRow = mLightEditView.findViewById(R.id.remoteControlRow);
		motionSensorRow = mLightEditView.findViewById(R.id.motionSensorRow);
		// The sensor row and the remote row each contain a view with the same id iconLayout, so
		// each lookup is scoped to its own row.
		mSensorIconLayout = (LinearLayout)motionSensorRow.findViewById(R.id.iconLayout);
		mRemoteIconLayout = (LinearLayout)remoteControlRow.findViewById(R.id.iconLayout);
		mEditButton = (Button)remoteControlRow.findViewById(R.id.editBtn);
		mIconColorPicker = (FrameLayout)chooseRoomRow.findViewById(R.id.roomIconPickerView);

		TextView foundTextView = (TextView)infoRow.findViewById(R.id.foundNewBulbTextView);
		foundTextView.setVisibility(View.GONE);
		remoteControlRow.setOnClickListener(this);
		mIconColorPicker.setOnClickListener(this);
		motionSensorRow.setOnClickListener(this);
		mEditButton.setOnClickListener(this);
		return mLightEditView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Arguments are read here, after the view exists, and the wait dialog stays up until the
		// deviceGetInfo reply triggers updateView.
		mLight = this.getArguments().getParcelable(LIGHT_PARAM_KEY);
		isLocallyConnected = this.getArguments().getBoolean(LOCALLY_CONNECTED_PARAM_KEY);
		isLighting = getResources().getBoolean(R.bool.isLightingApp);
		if (savedInstanceState != null) {
			mImageCaptureUri = savedInstanceState.getParcelable(IMAGE_CAPTURE_URI_KEY);
		}
		showWaitDialog();
		// The reply lands in the GWDeviceGetInfo branch of requestCompleted, which overwrites
		// mLight.rcgroup with the server value before the first updateView.
		GWServer.instance().deviceGetInfo(this, mLight.did);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(IMAGE_CAPTURE_URI_KEY, mImageCaptureUri);
	}

	/**
	 * Rebuilds all visible state from mLight; it is called after the initial fetch, after a room
	 * pick, after a new image and after a name edit.
	 */
	private void updateView(){
		setConfigInfo();
		setLightInfo();
		updateButtons();
	}

	private void updateButtons() {
		// The delete button is hidden only for a remote connection in the lighting build.
		// INVISIBLE keeps its layout space, so the other buttons do not move.
		if (!isLocallyConnected && isLighting) {
			mDeleteBtn.setVisibility(View.INVISIBLE);
		} else {
			mDeleteBtn.setVisibility(View.VISIBLE);
		}
	}

	private void setConfigInfo(){	
		TextView titleTextView = (TextView)chooseRoomRow.findViewById(R.id.titleTextView);
		// The text is set before the watcher is attached, so the new watcher does not fire on the
		// initial fill. From then on, typing updates mLight.room, which the save chain uses to
		// rename the room.
		titleTextView.setText(mLight.room);
		titleTextView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {

			}
			@Override
			public void afterTextChanged(Editable s) {
				mLight.room = s.toString();				
			}
		});

		// The icon drawable is looked up by name, for example roomicon3 for color "3". A result of
		// 0 or less means no such drawable exists, and the previous background is kept.
		int iconResId = Utils.getDrawableResourceId(getActivity(), "roomicon" + mLight.color);
		if (iconResId > 0) {
			mIconColorPicker.setBackgroundResource(iconResId);	
		}

		TextView remoteTextView = (TextView)remoteControlRow.findViewById(R.id.titleTextView);
		remoteTextView.setText(R.string.create_edit_light_remote_string);
	}

	private void setLightInfo() {

		UrlImageView iconImageView = (UrlImageView)infoRow.findViewById(R.id.iconImageView);
		TextView titleTextView = (TextView)infoRow.findViewById(R.id.titleTextView);
		// Same pattern as the room title: later edits write into mLight.name, which deviceSetInfo
		// sends on save.
		titleTextView.setText(mLight.name);
		titleTextView.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				mLight.name = s.toString();
			}
		});

		// The icon source is chosen in priority order. A pending picked or camera image, flagged
		// "true", is decoded locally. An image value of "1" loads the per-device download URL
		// built with the session token. Anything else loads the static path, for example serverUrl
		// "S" and imgs "b.png" give "Sgwr/b.png".
		if (mLight.newImageFlag != null &&
				mLight.newImageFlag.length() > 0 &&
				mLight.newImageFlag.equalsIgnoreCase("true") &&
				mLight.newImage != null && 
				mLight.newImage.length() > 0) {

			Bitmap bm = Utils.convertStringToBitmap(mLight.newImage);
			iconImageView.setImageBitmap(bm);
		} else if (mLight.image != null && mLight.image != "" && mLight.image.length() == 1 && Integer.parseInt(mLight.image) == 1) {
			String imageUrl = UrlImageView.downloadImageUrl(GWServer.instance().serverUrl, GWServer.instance().token, mLight.did);
			ImageLoader.getInstance().displayImage(imageUrl, iconImageView);
		} else {
			String imageUrl = String.format("%sgwr/%s", GWServer.instance().serverUrl, mLight.imgs);
			ImageLoader.getInstance().displayImage(imageUrl, iconImageView);
		}

		// The remote icon turns green when rcgroup is non-empty and is not exactly "5". So "2,5"
		// shows green here, and a lone sensor group "5" does not.
		mRemoteIconLayout.setBackgroundResource(R.drawable.roundedgrayshape);
		if (mLight.rcgroup != null && !mLight.rcgroup.equals("") && !mLight.rcgroup.equals("5")) {
			mRemoteIconLayout.setBackgroundResource(R.drawable.roundedgreenshape);
		}

		mSensorIconLayout.setBackgroundResource(R.drawable.roundedgrayshape);
		// The sensor icon turns green whenever the string contains "5" anywhere, so "2,5" lights
		// both icons.
		if (mLight.rcgroup != null && mLight.rcgroup.contains("5")) {
			mSensorIconLayout.setBackgroundResource(R.drawable.roundedgreenshape);
		}

		iconImageView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// A single handler serves every clickable view; the view id picks the action.
		Utils.playButtonClick(getActivity());
		switch(v.getId()) {
		case R.id.backBtn :
			// The blink stops before the fragment is popped, because once it leaves, nothing else
			// here would stop it.
			startBlinking(false);
			getFragmentManager().popBackStack();
			break;
		case R.id.deleteBtn :
			AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
			alertDialog.setTitle(getResources().getString(R.string.settings_delete_light));
			alertDialog.setMessage(getResources().getString(R.string.settings_delete_light_message));
			// The "yes" text sits on the negative button slot and "no" on the positive slot, so
			// the listeners follow the text, not the slot names.
			alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.alert_yes), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					startBlinking(false);
					showWaitDialog();
					Handler mHandler = new Handler();
					// The delete request goes out 2000 ms after the stop-blink command, with the
					// wait dialog shown in between. Success reports through onSaveLight.
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							deleteDevice();		
						}
					}, 2000);
				}
			});
			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.alert_no), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});			
			alertDialog.show();
			break;
		case R.id.saveBtn :
			showWaitDialog();
			startBlinking(false);
			// By default an empty image string and resetimage false are sent. A pending new image
			// is base64-encoded instead, and a flag of "RESET" (any case) sends an empty string
			// with resetimage true.
			String imageString = "";
			boolean resetimage = false;
			// if newImageFlag is "true" and newImage is populated then update image with newImage
			if (mLight.newImageFlag != null && 
					mLight.newImageFlag.length() > 0 &&
					mLight.newImageFlag.equalsIgnoreCase("true") &&
					mLight.newImage != null && 
					mLight.newImage.length() > 0) {
				imageString = Utils.base64EncodeImageString(mLight.newImage);
			} else if (mLight.newImageFlag != null && 
					mLight.newImageFlag.length() > 0 &&
					mLight.newImageFlag.equalsIgnoreCase("RESET")) {
				imageString = "";
				resetimage = true;
			}
			// The reply continues the chain in the GWDeviceSetInfo branch of requestCompleted, and
			// the wait dialog stays up until that chain ends.
			GWServer.instance().deviceSetInfo(this, mLight.did, mLight.name, mLight.productid, mLight.color, imageString, resetimage, null, null, 
					null, null, null, mLight.rcgroup);
			break;
		case R.id.roomIconPickerView :
			ChooseRoomDialog dialog = new ChooseRoomDialog(getActivity(), R.layout.choose_room_dialog);
			dialog.setRooms(IntentHelper.getInstance().getRoomList());
			dialog.setOnSelectRoomListener(new ChooseRoomDialog.OnSelectRoomListener() {
				@Override
				public void onSelectRoom(Room pRoom) {
					// Picking a room copies both its colour id and its name into the light, then
					// redraws, so the room title and icon change together.
					mLight.color = pRoom.colorid;
					mLight.room = pRoom.name;
					updateView();
				}

				@Override
				public void onCancelSelectRoom() {
				}				
			});	
			dialog.show();
			break;

		case R.id.editBtn :
		case R.id.remoteControlRow :
			RemoteControlDialog rcdialog = new RemoteControlDialog(getActivity(), R.layout.lightgroup);
			// The dialog starts from the current groups, and only a confirmed choice replaces
			// mLight.rcgroup. The remote icon is recoloured with the same rule as in setLightInfo.
			rcdialog.setRcGroup(mLight.rcgroup);
			rcdialog.setOnSelectRemoteControlListener(new RemoteControlDialog.OnSelectRemoteControlListener() {
				@Override
				public void onSelectRemoteControl(String pRcGroup) {
					mLight.rcgroup = pRcGroup;
					mRemoteIconLayout.setBackgroundResource(R.drawable.roundedgrayshape);

					if (!mLight.rcgroup.equals("") && !mLight.rcgroup.equals("5")) {
						mRemoteIconLayout.setBackgroundResource(R.drawable.roundedgreenshape);
					}
				}

				@Override
				public void onCancelRemoteControl() {									
				}				
			});	
			rcdialog.show();
			break;

		case R.id.iconImageView :
			showIconSelectionDialog();
			break;
		case R.id.motionSensorRow :
			// rcgroup is a comma-separated group list in which "5" marks the motion sensor.
			// Toggling it off: "5" becomes "", and "2,5" becomes "2". Toggling it on: "" becomes
			// "5", and "2" becomes "2,5". A lone "5" is handled apart because it has no leading
			// comma to strip. A null rcgroup is treated as an empty list.
			if (mLight.rcgroup == null) {
				mLight.rcgroup = "";
			}
			if (hasSensorGroup(mLight.rcgroup)) {
				if (mLight.rcgroup.trim().equals("5")) {
					mLight.rcgroup = mLight.rcgroup.replace("5", "");
				} else {
					mLight.rcgroup = removeSensorGroup(mLight.rcgroup);
				}
			} else {
				if (mLight.rcgroup.trim().equals("")) {
					mLight.rcgroup += "5";
				}  else {
					mLight.rcgroup += ",5";
				}	
			}

			mSensorIconLayout.setBackgroundResource(R.drawable.roundedgrayshape);
			if (mLight.rcgroup.contains("5")) {
				mSensorIconLayout.setBackgroundResource(R.drawable.roundedgreenshape);
			}

			break;			
		}
	}

	/**
	 * Checks whole comma-separated entries, ignoring spaces around them. "2, 5" gives true, while
	 * "15" gives false because the entry is "15", not "5".
	 */
	private static boolean hasSensorGroup(String pRcGroup) {
		for (String group : pRcGroup.split(",")) {
			if (group.trim().equals("5")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Rebuilds the list without any entry equal to "5" after trimming, and puts commas only
	 * between kept entries. "2,5,3" becomes "2,3". Kept entries keep their own spaces, so "2, 5,
	 * 3" becomes "2, 3".
	 */
	private static String removeSensorGroup(String pRcGroup) {
		StringBuilder groups = new StringBuilder();
		for (String group : pRcGroup.split(",")) {
			if (!group.trim().equals("5")) {
				if (groups.length() > 0) {
					groups.append(",");
				}
				groups.append(group);
			}
		}
		return groups.toString();
	}

	private void showIconSelectionDialog(){
		String[] items = {getResources().getString(R.string.settings_saved_images),getResources().getString(R.string.settings_create_new)};

		new AlertDialog.Builder(getActivity()).setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {			    	
				// Each choice starts another activity, and its result returns to onActivityResult
				// with the matching request code.
				if (which == ICON_SAVED_IMAGE) {

					Intent intent = new Intent();

					intent.setType("image/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);

					LightEditFragment.this.startActivityForResult(Intent.createChooser(intent, "Complete action using"), Common.RESULT_IMAGE_GALLERY_PICKER);
				} else if(which == ICON_CREATE_NEW) {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					try {
						// The camera writes to a file named tmp_avatar_ plus the current
						// milliseconds plus .png in external storage. The URI is stored before
						// launch because the camera result carries no data to locate it.
						mImageCaptureUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "tmp_avatar_" + String.valueOf(System.currentTimeMillis()) + ".png"));
						intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
						LightEditFragment.this.startActivityForResult(intent, Common.RESULT_CAMERA);
					}catch (ActivityNotFoundException e) {
						e.printStackTrace();				
					}
				}
				dialog.dismiss();

			}
		}).create().show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode,resultCode, data);

		// Cancelled or failed results are ignored with no message. Only RESULT_OK results go on to
		// decode an image.
		if (resultCode == Activity.RESULT_OK) {
			Bitmap bitmap = null;
			if (requestCode == Common.RESULT_IMAGE_GALLERY_PICKER) {
				if (data != null) {
					mImageCaptureUri = data.getData();
					try {
						BitmapFactory.Options options = new BitmapFactory.Options();
						// A sample size of 4 decodes at a quarter of the width and height, so a
						// 4000x3000 photo loads as 1000x750, which limits memory for large gallery
						// images.
						options.inSampleSize = 4;
						InputStream inputStream = getActivity().getContentResolver().openInputStream(mImageCaptureUri);
						bitmap = BitmapFactory.decodeStream(inputStream, null, options);
						inputStream.close();
					} catch (FileNotFoundException e) {
						bitmap = null;
					} catch (IOException e) {
						bitmap = null;
					}
				}
			} else if (requestCode == Common.RESULT_CAMERA) {
				if (mImageCaptureUri != null) {
					// The photo is read from the file path stored before launch, then rotated by
					// Utils.rotateImage using that same URI.
					Bitmap tempBitmap = Utils.decodeBitmapFile(mImageCaptureUri.getPath());  
					bitmap = Utils.rotateImage(getActivity(), tempBitmap, mImageCaptureUri);						
				}
			}

			if (bitmap != null) {
				Bitmap scaledBM = Utils.getScaleBitmap(bitmap);
				String encodedImage = Utils.convertImgToString(getResources(), scaledBM);
				// Setting the flag to "true" and clearing image makes setLightInfo show the new
				// bitmap, and the save handler send it. The original bitmap is recycled only after
				// it has been scaled and encoded.
				mLight.newImageFlag = "true";
				mLight.newImage = encodedImage;
				mLight.image = "";
				if (bitmap != null) {
					bitmap.recycle();
				}
				updateView();
			} else {
				// Reached when the gallery data was null, the stream could not be opened or read,
				// or no camera URI was stored.
				Toast.makeText(getActivity(), getString(R.string.settings_invalid_image), 1).show();
			}
		}
	}

	/**
	 * Sends the identify command with "1" to start blinking and "0" to stop. The reply reaches the
	 * GWDeviceSendCommand branch of requestCompleted, which does nothing.
	 */
	private void startBlinking(boolean pBlink) {	
		String blinkValue = "0";
		if (pBlink) {
			blinkValue = "1";
		}
		GWServer.instance().deviceSendCommand(this, mLight.did, "identify", blinkValue);
	}

	private void deleteDevice() {
		GWServer.instance().deviceDelete(this, mLight.did);
	}
	
	/**
	 * Shows the progress dialog.
	 */
	public void showWaitDialog() {
		// Uses the dialog object made in onCreate, with empty title and message.
		mProgressDialog.show(getActivity(), "", "", true, false, null);
	}

	/**
	 * Cancels the progress dialog.
	 */
	public void hideWaitDialog() {				
		mProgressDialog.cancel();
	}

	/**
	 * Uses the title for choosing a name when pName is empty, and the title for editing otherwise.
	 * The keyboard opens when the dialog shows and is hidden by either button; only the positive
	 * button stores the name and redraws.
	 */
	private void showEditNameDialog(String pName) {
		final InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
		final EditText input = new EditText(getActivity());
		String title = getResources().getString(R.string.settings_choose_name);
		if (!pName.equals("")){
			title = getResources().getString(R.string.settings_edit_name);
		}
		AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
		alertDialog.setTitle(title);		
		alertDialog.setView(input);
		input.setText(pName);
		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.new_room_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				manager.hideSoftInputFromWindow(input.getWindowToken(), 0);
			}
		});
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.new_room_positive_button), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				manager.hideSoftInputFromWindow(input.getWindowToken(), 0);
				mLight.name = input.getText().toString();
				updateView();					
			}
		});
		alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				manager.showSoftInput(input, 0);
			}
		});
		alertDialog.show();
	}


	@Override
	public void requestCompleted(GWRequest request) {
		// Each request type is handled in its own branch. Every error branch hides the wait dialog
		// before calling onError, and every chain that finishes calls onSaveLight.
		if (request instanceof GWDeviceSetInfo) {
			if (request.resultCode != 200) {
				String alertTitle = getResources().getString(R.string.alert_error_device_title);
				String message = getResources().getString(R.string.alert_error_devicesetinfo_message);
				hideWaitDialog();
				mListener.onError(request.resultCode, alertTitle, message);
			} else {
				// After a new image is saved, the per-device download URL is evicted from the
				// image loader's memory and disk caches. Otherwise the next display of that URL
				// could reuse the old cached picture.
				if (mLight.newImageFlag != null && 
						mLight.newImageFlag.length() > 0 &&
						mLight.newImageFlag.equalsIgnoreCase("true") &&
						mLight.newImage != null && 
						mLight.newImage.length() > 0) {

					String imageUrl = UrlImageView.downloadImageUrl(GWServer.instance().serverUrl, GWServer.instance().token, mLight.did);
					MemoryCacheUtil.removeFromCache(imageUrl, ImageLoader.getInstance().getMemoryCache());
					DiscCacheUtil.removeFromCache(imageUrl, ImageLoader.getInstance().getDiscCache());
				}
				
				// With a room name, the save continues by fetching the room list to rename the
				// room. With no room name, the save finishes here.
				if (mLight.room != null && !mLight.room.equals("")) {
					GWServer.instance().roomGetList(this);
				} else {
					mListener.onSaveLight();
					hideWaitDialog();
				}
			}
		} else if (request instanceof GWDeviceGetInfo) {
			if (request.resultCode != 200) {
				String alertTitle = getResources().getString(R.string.alert_error_device_title);
				String message = getResources().getString(R.string.alert_error_devicegetinfo_message);
				hideWaitDialog();
				mListener.onError(request.resultCode, alertTitle, message);
			} else {
				GWDeviceGetInfo.Response resp = (GWDeviceGetInfo.Response)request.response;
				// Only rcgroup is taken from the reply; all other fields keep the values passed in
				// through the arguments.
				mLight.rcgroup = resp.rcgroup;
				hideWaitDialog();
				updateView();
			}
		} else if (request instanceof GWDeviceDelete) {
			if (request.resultCode != 200) {
				String alertTitle = getResources().getString(R.string.alert_error_device_title);
				String message = getResources().getString(R.string.alert_error_devicedelete_message);
				hideWaitDialog();
				mListener.onError(request.resultCode, alertTitle, message);
			} else {
				mListener.onSaveLight();
				hideWaitDialog();	
			}
		} else if (request instanceof GWDeviceSendCommand) {
			//Do Nothing
		} else if (request instanceof GWRoomGetList) {
			if (request.resultCode != 200) {
				String alertTitle = getResources().getString(R.string.alert_error_room_title);
				String message = getResources().getString(R.string.alert_error_roomgetcarousel_message);
				hideWaitDialog();
				mListener.onError(request.resultCode, alertTitle, message);
			} else {
				GWRoomGetList.Response resp = (GWRoomGetList.Response)request.response;
				if (mLight.room != null && !mLight.room.equals("")) {
					// The flag is read again from resources here, into a local variable that
					// shadows the field of the same name.
					boolean isLighting =getResources().getBoolean(R.bool.isLightingApp);
					if (isLighting) {
						// The lighting build matches the room by colour id and renames that room.
						// If no room matches, the loop falls through and the save finishes there.
						for (GWRoomGetList.Response.Room room : resp.rooms) {
							if (room.colorid.equalsIgnoreCase(mLight.color)) {
								GWServer.instance().roomSetInfo(this, room.rid, mLight.room, null, false);
								return;
							}
						}
					} else {
						// The other builds skip the list lookup and rename the room by colour,
						// passing the light's colour with "bycolor".
						GWServer.instance().roomSetInfo(this, mLight.color, mLight.room, null, "bycolor", false);
						return;
					}
				} 
				// Reached when the room name is empty, or in the lighting build when no room's
				// colour id matches the light's colour.
				mListener.onSaveLight();
				hideWaitDialog();
			}
		} else if (request instanceof GWRoomSetInfo) {
			// Ends the save chain whether or not the rename returned 200.
			mListener.onSaveLight();
			hideWaitDialog();
		}
	}

	@Override
	public void onResume() {
		super.onResume();		
		// The blink starts on every resume and stops on every pause, so it runs only while this
		// screen is in the foreground.
		startBlinking(true);	
	}

	@Override
	public void onPause() {
		super.onPause();
		startBlinking(false);
	}
}
