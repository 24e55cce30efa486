/*
 * Lets the user create or edit a fixture, a virtual device on the gateway that groups lights,
 * along with its name, icon, room colour and remote/sensor group string (rcgroup). On start it
 * asks GWServer for the fixture's info, its member devices and the room carousel. Responses arrive
 * in requestCompleted, which fills mDeviceList with the members and mDeviceAvailableList with the
 * lights that could still be added, then redraws through updateView. Row clicks and dialogs move
 * devices between the two lists and set change flags. Save then creates the virtual device, or
 * sends member add/delete and set-info requests gathered into one batch, and finally renames the
 * matching room before telling the listener.
 */
package com.telrovik.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.telrovik.GOPLib.GWRoomGetCarousel;
import com.telrovik.GOPLib.GWRoomGetList;
import com.telrovik.GOPLib.GWRoomSetInfo;
import com.telrovik.GOPLib.GWServer;
import com.telrovik.R;
import com.telrovik.bean.ConfigObject;
import com.telrovik.bean.Device;
import com.telrovik.bean.Fixture;
import com.telrovik.bean.Room;
import com.telrovik.constant.Common;
import com.telrovik.constant.DeviceType;
import com.telrovik.util.IntentHelper;
import com.telrovik.util.Utils;
import com.telrovik.view.ChooseLightsDialog;
import com.telrovik.view.ChooseRoomDialog;
import com.telrovik.view.FixturesAddLightsView;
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Keeps all editing state in fields of a retained fragment and receives both view clicks and
 * gateway request completions on this one object, so onClick and requestCompleted share the lists
 * and flags below.
 */
public class FixtureEditFragment extends Fragment implements View.OnClickListener, GWRequest.GWRequestEvent {
	private static final String FIXTURE_PARAM_KEY = "fixture_param_key";
	private static final String LOCALLY_CONNECTED_PARAM_KEY = "locally_connected_param_key";

	private Button mBackBtn;
	private Button mSaveBtn;
	private Button mDeleteBtn;
	private FixtureEditFragmentListener mListener;
	private View mFixtureEditView;
	private WaitProgressDialog mProgressDialog;
	private TextView mFixtureTitle;
	private View mFixtureDivider;
	private ListView deviceListView;
	private Fixture mFixture;
	private View addLightFooterView;
	private View remoteFooterView;

	private View sensorFooterView;
	private Button mEditButton;
	private FrameLayout mIconColorPicker;
	private Button mAddLightButton;
	private LinearLayout mRemoteIconLayout;
	private LinearLayout mSensorIconLayout;

	private boolean isLightingGateway;
	private int selectedIndex;

    private boolean isLocallyConnected;

	/**
	 * Current members of the fixture, shown by DeviceListAdapter; save compares it against
	 * mOriginalDeviceList to find dids to add or remove.
	 */
	public ArrayList<Device> mDeviceList;
	/**
	 * Devices taken out of the fixture in this session; a device re-added through the light
	 * chooser is dropped from it again.
	 */
	public ArrayList<Device> mDeviceRemovedList;
	/**
	 * Lights offered by the add-light dialog, rebuilt from each carousel response and kept
	 * disjoint from mDeviceList as rows move between them.
	 */
	public ArrayList<Device> mDeviceAvailableList;

	/**
	 * Membership as first loaded from the gateway; it stays null for a new fixture and is filled
	 * only once, so later list loads leave it unchanged.
	 */
	public ArrayList<Device> mOriginalDeviceList;
	/**
	 * Command dictionaries collected from batched requests until noOfCmdsBatch of them are
	 * present, then sent together by gwrBatch.
	 */
	private ArrayList<HashMap<String, Object>> gcmdDictionaries;
	private int noOfCmdsBatch;

	/**
	 * Match the item order of the icon dialog built in showIconSelectionDialog, index 0 for a
	 * saved image and 1 for a new photo.
	 */
	private final int ICON_SAVED_IMAGE = 0;
	private final int ICON_CREATE_NEW = 1;

    /**
     * Change flags are reset in onActivityCreated; deviceChanged decides whether save uses the
     * batch path.
     */
    private boolean deviceChanged = false;
    private boolean nameChanged = false;

    private boolean roomChanged = false;
    private boolean iconChanged = false;
    private boolean groupChanged = false;

    private View infoRow;
    private View chooseRoomRow;

	/**
	 * Passes the fixture and the local-connection flag through the arguments bundle, so
	 * onActivityCreated can read them again after the fragment is recreated.
	 */
	public static FixtureEditFragment newInstance(Fixture pFixture, boolean pIsLocallyConnected) {
		FixtureEditFragment fragment = new FixtureEditFragment();

		Bundle args = new Bundle();
		args.putParcelable(FIXTURE_PARAM_KEY, pFixture);
		args.putBoolean(LOCALLY_CONNECTED_PARAM_KEY, pIsLocallyConnected);
		fragment.setArguments(args);

		return fragment;
	}

	public void setFixtureEditFragmentListener(FixtureEditFragmentListener pListener) {
		mListener = pListener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The lists are made here, before any request is sent, because a carousel or list response
		// may touch mDeviceAvailableList at any time after onActivityCreated.
		mProgressDialog = new WaitProgressDialog(getActivity());
		mDeviceList = new ArrayList<Device>();
		mDeviceAvailableList = new ArrayList<Device>();

		// The lighting flag chooses between the two roomGetCarousel forms and between lookup by
		// rid and lookup by colour in the GWRoomGetList handling.
		isLightingGateway = getResources().getBoolean(R.bool.isLightingApp);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With the instance retained, fields such as mOriginalDeviceList survive a configuration
		// change while the views are inflated again here.
		setRetainInstance(true);

		mFixtureEditView = inflater.inflate(R.layout.fixtureedit, container, false);
		mBackBtn = (Button) mFixtureEditView.findViewById(R.id.backBtn);
		mBackBtn.setOnClickListener(this);
		mSaveBtn = (Button) mFixtureEditView.findViewById(R.id.saveBtn);
		mSaveBtn.setOnClickListener(this);
		mSaveBtn.setEnabled(true);
		mDeleteBtn = (Button) mFixtureEditView.findViewById(R.id.deleteBtn);
		mDeleteBtn.setOnClickListener(this);
		// Delete starts hidden and disabled; updateButtons shows it only for an existing fixture
		// when the device is locally connected.
		setViewVisibility(mDeleteBtn, false);
		setViewEnabled(mDeleteBtn, false);

        infoRow = mFixtureEditView.findViewById(R.id.infoRow);
        chooseRoomRow = mFixtureEditView.findViewById(R.id.chooseRoomRow);
        mIconColorPicker = (FrameLayout) chooseRoomRow.findViewById(R.id.roomIconPickerView);

		TextView notFoundLabel = (TextView)infoRow.findViewById(R.id.foundNewBulbTextView);
		notFoundLabel.setVisibility(View.GONE);

		mFixtureDivider = mFixtureEditView.findViewById(R.id.textFixtureDivider);
		mFixtureTitle = (TextView) mFixtureEditView.findViewById(R.id.textFixtureTitle);
		
		deviceListView = (ListView) mFixtureEditView.findViewById(R.id.deviceList);

		gcmdDictionaries = new ArrayList<HashMap<String,Object>>();
		
		// The three footer rows are inflated against the list so their layout params fit, and they
		// are added before any adapter is set, as setAdapter runs later from updateView.
		addLightFooterView = inflater.inflate(R.layout.fixture_add_light_row, deviceListView, false);
		remoteFooterView = inflater.inflate(R.layout.light_remote_row, deviceListView, false);
		sensorFooterView = inflater.inflate(R.layout.light_sensor_row, deviceListView, false);

		mSensorIconLayout = (LinearLayout) sensorFooterView.findViewById(R.id.iconLayout);
		mRemoteIconLayout = (LinearLayout) remoteFooterView.findViewById(R.id.iconLayout);
		mEditButton = (Button) remoteFooterView.findViewById(R.id.editBtn);
		mAddLightButton = (Button) addLightFooterView.findViewById(R.id.addLightBtn);
		
		addLightFooterView.setOnClickListener(this);
		remoteFooterView.setOnClickListener(this);
		sensorFooterView.setOnClickListener(this);
        mIconColorPicker.setOnClickListener(this);
		
		mEditButton.setOnClickListener(this);
		mAddLightButton.setOnClickListener(this);
		
		// Footers follow the adapter rows in this order: add light, then remote, then sensor.
		deviceListView.addFooterView(addLightFooterView);
		deviceListView.addFooterView(remoteFooterView);
		deviceListView.addFooterView(sensorFooterView);
		mRemoteIconLayout.setBackgroundResource(R.drawable.roundedgrayshape);
		mSensorIconLayout.setBackgroundResource(R.drawable.roundedgrayshape);
		
		return mFixtureEditView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

        // Every load starts with no pending changes and fresh member and removed lists;
        // mDeviceAvailableList is kept and rebuilt when the carousel response comes back.
        deviceChanged = false;
        nameChanged = false;
        roomChanged = false;
        iconChanged = false;
        groupChanged = false;
		
		deviceListView.setAdapter(null);
		mDeviceList = new ArrayList<Device>();
		mDeviceRemovedList = new ArrayList<Device>();

		mFixture = getArguments().getParcelable(FIXTURE_PARAM_KEY);
        isLocallyConnected = getArguments().getBoolean(LOCALLY_CONNECTED_PARAM_KEY);
		
		showWaitDialog();

		// An empty did marks a fixture not yet created: no gateway info or member list exists, so
		// the room name comes from the locally cached room list and the view is drawn at once.
		if (!mFixture.did.equals("")) {
			GWServer.instance().deviceGetInfo(this, mFixture.did);
			GWServer.instance().deviceVirtualGetList(this, mFixture.did, "name,image,imgs,imageurl,realtype");
		} else {
			mFixture.room = getRoomName(mFixture.color);
	        updateView();
		}
		// The carousel request is sent in both cases and its response hides the wait dialog shown
		// just above.
		if (isLightingGateway){
			GWServer.instance().roomGetCarousel(this, "name,product,class,image,imageurl,control,realtype");
		} else {
			GWServer.instance().roomGetCarousel(this, "name,product,class,image,imageurl,control,realtype", "bycolor", false);
		}
	}

	private void showWaitDialog() {
    	mProgressDialog.show(getActivity(), "", "", true, false, null);
    }
	
	private void hideWaitDialog() {
		mProgressDialog.cancel();
	}

    /**
     * Fills the info row and room row from mFixture and sets the remote and sensor badge colours
     * from rcgroup; updateView calls it on every redraw.
     */
    private void setConfigInfo() {
        if(mFixture.name != null && !mFixture.name.equals("")) {
            TextView titleTextView = (TextView) infoRow.findViewById(R.id.titleTextView);
            titleTextView.setText(mFixture.name);
        }
        ((TextView)infoRow.findViewById(R.id.titleTextView)).addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mFixture.name = s.toString();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        UrlImageView iconImageView = (UrlImageView) infoRow.findViewById(R.id.iconImageView);
        // Icon source in order of precedence: a freshly picked image (newImageFlag "true" and a
        // non-empty newImage), then an image stored on the gateway (image exactly "1"), then the
        // server path in imgs, and finally the default multiple-bulb drawable.
        if(mFixture.newImageFlag!=null && mFixture.newImageFlag.length() > 0 && mFixture.newImageFlag.equalsIgnoreCase("true")
                && mFixture.newImage!=null && mFixture.newImage.length() > 0) {
            Bitmap bm = Utils.convertStringToBitmap(mFixture.newImage);
            iconImageView.setImageBitmap(bm);
        }else if(mFixture.image!=null && mFixture.image!="" && mFixture.image.length()==1 && Integer.parseInt(mFixture.image)==1){
            // image == 1: the image is stored on the gateway and has to be downloaded
            String imageUrl = UrlImageView.downloadImageUrl(GWServer.instance().serverUrl, GWServer.instance().token, mFixture.did);
            ImageLoader.getInstance().displayImage(imageUrl, iconImageView);
        }else if(mFixture.imgs!=null && mFixture.imgs.length()>0){
            // the imgs field holds the image path on the server
            String imageUrl = String.format( "%sgwr/%s",GWServer.instance().serverUrl, mFixture.imgs);
            ImageLoader.getInstance().displayImage(imageUrl, iconImageView);
        } else {
            iconImageView.setImageResource(R.drawable.multiple_bulb);
        }
        iconImageView.setOnClickListener(this);

        TextView titleTextView = (TextView) chooseRoomRow.findViewById(R.id.titleTextView);
        titleTextView.setText(mFixture.room);
        titleTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mFixture.room = s.toString();
            }
        });

		// The room colour picks a drawable named "roomicon" plus the colour, e.g. colour "3" gives
		// "roomicon3"; if no such resource exists the id is not positive and the background stays
		// as it was.
		int id = Utils.getDrawableResourceId(getActivity(), "roomicon"+mFixture.color);
		if(id>0)mIconColorPicker.setBackgroundResource(id);
		
		// The members header and divider appear only when at least one device is in the fixture.
		if (mDeviceList!=null && mDeviceList.size()>0) {
			mFixtureDivider.setVisibility(View.VISIBLE);
			mFixtureTitle.setVisibility(View.VISIBLE);
		} else {
			mFixtureDivider.setVisibility(View.GONE);
			mFixtureTitle.setVisibility(View.GONE);
			
		}

		// The remote badge turns green when rcgroup is non-empty and not exactly "5", and the
		// sensor badge when rcgroup contains "5"; for "1,5" both turn green, for "5" only the
		// sensor does. A null rcgroup is normalised to "" so later contains and concatenation
		// calls need no null check.
		if (mFixture.rcgroup!= null) {
			if (!mFixture.rcgroup.equals("") && !mFixture.rcgroup.equals("5")) {
				mRemoteIconLayout.setBackgroundResource(R.drawable.roundedgreenshape);
			}
			if (mFixture.rcgroup.contains("5")) {
				mSensorIconLayout.setBackgroundResource(R.drawable.roundedgreenshape);
			}
		} else {
			mFixture.rcgroup = "";
		}
	}

	/**
	 * Matches room colour ids case-insensitively over the whole list with no early exit, so the
	 * last matching room wins; returns "" when none match.
	 */
	private String getRoomName(String color){
		IntentHelper helper = IntentHelper.getInstance();
		ArrayList<Room> roomList = helper.getRoomList();
		String name = "";
		for(Room room:roomList){
			if(room.colorid.equalsIgnoreCase(color)){
				name = room.name;
			}
		}
		return name;
	}
    
	/**
	 * Returns the index of the first device whose non-null did equals pDid, or -1; devices with a
	 * null did never match.
	 */
	private int indexOfDid(ArrayList<Device> pList, String pDid) {
		for (int i = 0; i < pList.size(); i++) {
			if (pList.get(i).did != null && pList.get(i).did.equals(pDid)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Hides with INVISIBLE rather than GONE, so the hidden view still takes its space in the
	 * layout.
	 */
	private void setViewVisibility(View pView, boolean pVisible) {
		if (pVisible) {
			pView.setVisibility(View.VISIBLE);
		} else {
			pView.setVisibility(View.INVISIBLE);
		}
	}

	private void setViewEnabled(View pView, boolean pEnabled) {
		pView.setEnabled(pEnabled);
	}
	
	/**
	 * Redraws the info rows, installs a fresh adapter over mDeviceList and refreshes the buttons;
	 * each list change goes through here because the adapter is rebuilt rather than notified.
	 */
	private void updateView() {
        setConfigInfo();
		deviceListView.setAdapter(new DeviceListAdapter(getActivity(), R.layout.fixture_edit_light_row, mDeviceList));
		updateButtons();
	}
	
	/**
	 * Sends the gateway "identify" command with "1" to start blinking or "0" to stop; its
	 * completion is ignored in requestCompleted.
	 */
	private void startBlinking(String did, boolean pBlink) {
		String blinkValue = "0";
		if (pBlink) {
			blinkValue = "1";
		}
		GWServer.instance().deviceSendCommand(this, did, "identify", blinkValue);
	}
	
	private void deleteDevice() {
		GWServer.instance().deviceDelete(this, mFixture.did, "1");
	}
	
	/**
	 * Only a newly picked image is sent, base64-encoded; otherwise an empty image string goes with
	 * the other fields.
	 */
	private void setDeviceInfoRequest() {
		String imageString = "";
	    if(mFixture.newImageFlag!=null && mFixture.newImageFlag.length() > 0 && mFixture.newImageFlag.equalsIgnoreCase("true")
	    		&& mFixture.newImage!=null && mFixture.newImage.length() > 0) {
	    	imageString = Utils.base64EncodeImageString(mFixture.newImage);
	    }
		//send request
		GWServer.instance().deviceSetInfo(this, mFixture.did, mFixture.name, mFixture.productid, mFixture.color, imageString, null, null, null, null, null, mFixture.rcgroup);
	}

	public void onClick(View v) {
		Utils.playButtonClick(getActivity());
		switch (v.getId()) {
		case R.id.backBtn:
			// Stops the identify blink before leaving, since onPause would do so too but only
			// after the back stack pops.
			startBlinking(mFixture.did, false);
			getFragmentManager().popBackStack();
			break;
		case R.id.deleteBtn:
			// delete button is pressed
			AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
	        alertDialog.setTitle(getResources().getString(R.string.settings_delete_fixture));
	        alertDialog.setMessage(getResources().getString(R.string.settings_delete_fixture_message));
	        // "Yes" sits on the negative button slot and "No" on the positive one. Yes stops
	        // blinking, then waits two seconds before the delete request goes out, so the
	        // identify-off command is sent first.
	        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.alert_yes), 
	                new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) {
	                    	
	                    	showWaitDialog();
	                    	startBlinking(mFixture.did, false);
	                		Handler mHandler = new Handler();
	            			mHandler.postDelayed(new Runnable() {
	        					@Override
	        					public void run() {
	        						deleteDevice();
	        					}
	        				}, 2 * 1000);
	                    }
	            }); 
	           alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.alert_no), 
	                    new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int which) {
	                            dialog.dismiss();
	                        }
	                });
	        alertDialog.show();
			break;
		case R.id.saveBtn:
			showWaitDialog();
			// Batch path for an existing fixture whose membership changed: added dids are in
			// mDeviceList but not in the original list, removed dids are the reverse, and both
			// rely on Device equality inside contains. Devices with an empty did are skipped.
			if(deviceChanged && !mFixture.did.equals("")){
				noOfCmdsBatch = 0;
				ArrayList<String> addedDids = new ArrayList<String>();
				ArrayList<String> removedDids = new ArrayList<String>();
				
				for(Device aDevice:mDeviceList){
					if(!mOriginalDeviceList.contains(aDevice) && aDevice.did.length()>0){
						addedDids.add(aDevice.did);
					}
				}
				
				for(Device aDevice:mOriginalDeviceList){
					if(!mDeviceList.contains(aDevice) && aDevice.did.length()>0){
						startBlinking(mFixture.did, false);
						removedDids.add(aDevice.did);
					}
				}
				
				// noOfCmdsBatch counts the requests sent below: one for removals if any, one for
				// additions if any, plus the set-info request that is always sent. It is set
				// before any request goes out because preprocessForBatchComplete compares against
				// it. With two removed devices and none added it ends at 2.
				if(removedDids!=null && removedDids.size() > 0){
					noOfCmdsBatch++;
				}
				if(addedDids!=null && addedDids.size() > 0){
					noOfCmdsBatch++;
				}
				noOfCmdsBatch++;
				
				if(removedDids!=null && removedDids.size() > 0){
					GWServer.instance().deviceVirtualDeviceDelete(this, mFixture.did, removedDids, true);
				}
				if(addedDids!=null && addedDids.size() > 0){
					GWServer.instance().deviceVirtualDeviceAdd(this, mFixture.did, addedDids, true);
				}
				String imageString = "";
			    if(mFixture.newImageFlag!=null && mFixture.newImageFlag.length() > 0 && mFixture.newImageFlag.equalsIgnoreCase("true")
			    		&& mFixture.newImage!=null && mFixture.newImage.length() > 0) {
			    	imageString = Utils.base64EncodeImageString(mFixture.newImage);
			    }
				GWServer.instance().deviceSetInfo(this, mFixture.did, mFixture.name, mFixture.productid, mFixture.color, imageString, null, null, null, null, null, mFixture.rcgroup, true);
				return;
			}

			// A new fixture is created as a virtual device holding all current members. With no
			// picked image, the default bulb drawable is converted to a string, decoded, scaled
			// and re-encoded so a small icon is sent.
			if (mFixture.did.equals("")) {
				ArrayList<String> addedDids = new ArrayList<String>();
				
				for(Device aDevice:mDeviceList){
					addedDids.add(aDevice.did);
				}
				String imageString = "";
				if(mFixture.newImageFlag!=null && mFixture.newImageFlag.length() > 0 && mFixture.newImageFlag.equalsIgnoreCase("true")
			    		&& mFixture.newImage!=null && mFixture.newImage.length() > 0) {
			    	imageString = Utils.base64EncodeImageString(mFixture.newImage);
			    } else {
			    	String defaultImage = Utils.convertImgToString(getResources(), R.drawable.multiple_bulb);
					Bitmap asmallOne = Utils.getScaleBitmap(Utils.convertStringToBitmap(defaultImage));
					imageString = Utils.base64EncodeImageString(Utils.convertImgToString(getResources(), asmallOne));
			    }
				// Only an empty name is replaced with the default fixture name; a null name is
				// passed on as it is.
				if(mFixture.name!=null && mFixture.name.equals("")){
					mFixture.name = getString(R.string.settings_fixture_name);
				}
				GWServer.instance().deviceVirtualCreate(this, "159", mFixture.color, imageString, mFixture.name, addedDids, mFixture.rcgroup);
				return;
			} else {
				// With no membership change, only the set-info request is sent and it is not
				// batched.
				setDeviceInfoRequest();
			}
			break;
		case R.id.iconImageView:
			showIconSelectionDialog();
			break;
        case R.id.roomIconPickerView: {
            ChooseRoomDialog dialog = new ChooseRoomDialog(getActivity(), R.layout.choose_room_dialog);
            dialog.setRooms(IntentHelper.getInstance().getRoomList());
            dialog.setOnSelectRoomListener(new ChooseRoomDialog.OnSelectRoomListener() {
                @Override
                public void onSelectRoom(Room pRoom) {
                    // Picking a room sets both the colour id and room name; the room name is later
                    // written back to the gateway room after a successful save.
                    mFixture.color = pRoom.colorid;
                    mFixture.room = pRoom.name;
                    updateView();
                }

                @Override
                public void onCancelSelectRoom() {

                }
            });
            dialog.show();
            break;
        }
		case R.id.remoteItemLayout:
		case R.id.editBtn:
			RemoteControlDialog dialog = new RemoteControlDialog(getActivity(), R.layout.lightgroup);
			dialog.setRcGroup(mFixture.rcgroup);
			dialog.setOnSelectRemoteControlListener(new RemoteControlDialog.OnSelectRemoteControlListener() {
				@Override
				public void onSelectRemoteControl(String pRcGroup) {
                    groupChanged = true;

					mFixture.rcgroup = pRcGroup;
					mRemoteIconLayout.setBackgroundResource(R.drawable.roundedgrayshape);
					// The badge is reset to gray first, so clearing the group, or leaving only
					// "5", turns it back from green.
					if (!mFixture.rcgroup.equals("") && !mFixture.rcgroup.equals("5")) {
						mRemoteIconLayout.setBackgroundResource(R.drawable.roundedgreenshape);
					}
				}

				@Override
				public void onCancelRemoteControl() {
				}
			});
			dialog.show();
			break;
		case R.id.sensorItemLayout:
			// Toggles the sensor entry "5" in rcgroup. "5" becomes "", "1,5" becomes "1", ""
			// becomes "5" and "1" becomes "1,5"; a leading "5," as in "5,1" is removed too.
			// contains("5") also matches groups such as "15".
			if (mFixture.rcgroup.contains("5")) {
				if (mFixture.rcgroup.trim().equals("5")) {
					mFixture.rcgroup = mFixture.rcgroup.replace("5", "");
				} else {
					mFixture.rcgroup = mFixture.rcgroup.replace(",5", "").replace("5,", "");
				}
			} else {
				if (mFixture.rcgroup.trim().equals("")) {
					mFixture.rcgroup += "5";
				} else {
					mFixture.rcgroup += ",5";
				}
			}
			mSensorIconLayout.setBackgroundResource(R.drawable.roundedgrayshape);
			if (mFixture.rcgroup.contains("5")) {
				mSensorIconLayout.setBackgroundResource(R.drawable.roundedgreenshape);
			}
			break;
		case R.id.rowLinearLayout:
			// Device rows carry tags of position + 10 while ConfigListAdapter rows carry their
			// plain position, so only tags of 10 or more remove a device; tag 12 removes
			// mDeviceList index 2. The device is copied into the removed and available lists
			// before remove, because after remove the same index points at the next device.
			selectedIndex = (Integer) v.getTag();
			if(selectedIndex >= 10){
                deviceChanged = true;
				mDeviceRemovedList.add(mDeviceList.get(selectedIndex - 10));
				mDeviceAvailableList.add(mDeviceList.get(selectedIndex - 10));
				mDeviceList.remove(selectedIndex - 10);
				updateView();
			}
			break;
		case R.id.fixtureAddItemLayout:
		case R.id.addLightBtn:
			// The dialog shows mDeviceAvailableList; a chosen device moves into the fixture and
			// out of both the available and removed lists.
			ChooseLightsDialog chooseLightsDialog = new ChooseLightsDialog(getActivity(), R.layout.settingsaddmorelights);
			chooseLightsDialog.setLights(mDeviceAvailableList);
			chooseLightsDialog.setOnSelectLightListener(new ChooseLightsDialog.OnSelectLightListener() {
				@Override
				public void onSelectLight(Device pDevice) {
                    deviceChanged = true;

					mDeviceList.add(pDevice);
					mDeviceAvailableList.remove(pDevice);
					mDeviceRemovedList.remove(pDevice);
					updateView();
				}

				@Override
				public void onCancelSelectLight() {
				}
			});
			chooseLightsDialog.show();
			break;
		}
	}
	
	private void showIconSelectionDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		builder.setItems(new String[]{getResources().getString(R.string.settings_saved_images), getResources().getString(R.string.settings_create_new)}, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		    	// For a new photo the camera writes to a timestamped PNG in external storage. Its
		    	// URI is kept in mImageCaptureUri because onActivityResult reads the file from
		    	// that field, not from the result intent.
		    	if(which==ICON_SAVED_IMAGE){
		    		Intent intent = new Intent();
	                intent.setType("image/*");
	                intent.setAction(Intent.ACTION_GET_CONTENT);
	                startActivityForResult(Intent.createChooser(intent, "Complete action using"), Common.RESULT_IMAGE_GALLERY_PICKER);
		    	} else if(which==ICON_CREATE_NEW){
		    		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			        try {
			        	mImageCaptureUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "tmp_avatar_" + String.valueOf(System.currentTimeMillis()) + ".png"));
			        	intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
			        	startActivityForResult(intent, Common.RESULT_CAMERA);
			        } catch (ActivityNotFoundException e) {
			            e.printStackTrace();
			        }
		    	}
		        dialog.dismiss();
		    }
		});
		
		builder.create().show();
	}
	
	/**
	 * Holds the camera output file URI between the capture request and its result; the gallery
	 * path overwrites it with the picked content URI.
	 */
	private Uri mImageCaptureUri;
	
	/**
	 * An empty starting name gives the "choose name" title, anything else the "edit name" title.
	 * The keyboard opens when the dialog shows and closes on either button, and only the positive
	 * button stores the name and sets nameChanged.
	 */
	private void showEditNameDialog(String pName) {
		final InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		final EditText input = new EditText(getActivity());
		String title = getResources().getString(R.string.settings_choose_name);
		if (!pName.equals("")) {
			title = getResources().getString(R.string.settings_edit_name);
		}
		
		AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
		dialog.setTitle(title);
		dialog.setView(input);
		input.setText(pName);
		dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.new_room_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	manager.hideSoftInputFromWindow(input.getWindowToken(), 0);
            }
        });
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.new_room_positive_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	manager.hideSoftInputFromWindow(input.getWindowToken(), 0);
                nameChanged = true;
                mFixture.name = input.getText().toString();
                updateView();
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
        	@Override
        	public void onShow(DialogInterface shownDialog) {
        		manager.showSoftInput(input, 0);
        	}
        });
		dialog.show();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The branches below only fill the bitmap; updateView at the end runs for every result,
		// cancelled ones included.
		if (resultCode == Activity.RESULT_OK) {
			Bitmap bitmap = null;

			if (requestCode == Common.RESULT_IMAGE_GALLERY_PICKER) {
				if(data!=null) {
					mImageCaptureUri = data.getData();
					try {
						BitmapFactory.Options options = new BitmapFactory.Options();
						// inSampleSize 4 decodes at a quarter of the width and height, one
						// sixteenth of the pixels, before the later scaling.
						options.inSampleSize = 4;
						InputStream ist = getActivity().getContentResolver().openInputStream(mImageCaptureUri);
						bitmap = BitmapFactory.decodeStream(ist, null, options);
						ist.close();
					} catch (FileNotFoundException e) {
						bitmap = null;
					} catch (IOException e) {
						bitmap = null;
					}
				}
			} else if (requestCode == Common.RESULT_CAMERA) {
				if (mImageCaptureUri!=null) {
		            Bitmap tempBitmap = Utils.decodeBitmapFile(mImageCaptureUri.getPath());
		            bitmap = Utils.rotateImage(getActivity(), tempBitmap, mImageCaptureUri);
				}
			}
			
			if (bitmap!=null) {

				// The scaled copy is encoded and stored as newImage with newImageFlag "true",
				// which setConfigInfo and the save paths check first. Clearing image stops the
				// gateway-image branch from being taken for this fixture.
				Bitmap scaledBM = Utils.getScaleBitmap(bitmap);
				
				String encodedImage = Utils.convertImgToString(getResources(), scaledBM);
				
				mFixture.newImageFlag = "true";
				mFixture.newImage = encodedImage;
				mFixture.image = "";
				
				if(bitmap!=null){
					bitmap.recycle();
				}
				
			} else { // bitmap was null for some reason
				//show error	
				Toast.makeText(getActivity(), getString(R.string.settings_invalid_image), android.widget.Toast.LENGTH_LONG).show();
			}
		}
		updateView();
	}

	@Override
	public void requestCompleted(GWRequest pRequest) {
		// Requests flagged for batching are routed here first whatever their type, so their
		// command dictionaries are gathered for gwrBatch instead of being handled as single
		// results; the flag is then cleared on the request.
		if (pRequest.preprocessForBatch) {
			preprocessForBatchComplete(pRequest);
			pRequest.preprocessForBatch = false;
		} else if (pRequest instanceof GWRBatch) {
			hideWaitDialog();
			batchComplete(pRequest);
		} else if (pRequest instanceof GWDeviceVirtualCreate) {
			if (pRequest.resultCode == 200) {
				// The new fixture's icon URL is built from its new did and evicted from the image
				// loader's memory and disk caches, so the next display fetches the uploaded icon.
				// A room name then triggers the room list lookup that renames the room; without
				// one the save finishes here.
				GWDeviceVirtualCreate.Response resp = ((GWDeviceVirtualCreate.Response)(pRequest.response));
				
				String imageUrl = UrlImageView.downloadImageUrl(GWServer.instance().serverUrl, GWServer.instance().token, resp.did);
				MemoryCacheUtil.removeFromCache(imageUrl, ImageLoader.getInstance().getMemoryCache());
				DiscCacheUtil.removeFromCache(imageUrl, ImageLoader.getInstance().getDiscCache());

                if(mFixture.room!=null && !mFixture.room.trim().equals("")) {
					GWServer.instance().roomGetList(this);
				}else{
					mListener.onSaveFixture();
					hideWaitDialog();
				}
			} else {
				String alertTitle = getResources().getString(R.string.alert_error_fixture_title);
				String message = getResources().getString(R.string.alert_error_devicevirtualcreate_message);
				hideWaitDialog();
				mListener.onError(pRequest.resultCode, alertTitle, message);
			}
		} else if (pRequest instanceof GWDeviceGetInfo) {
			if (pRequest.resultCode == 200) {
				GWDeviceGetInfo.Response resp = ((GWDeviceGetInfo.Response)(pRequest.response));
				// Only rcgroup is taken from the device info; a null value here becomes "" in
				// setConfigInfo during the redraw.
				mFixture.rcgroup = resp.rcgroup;
				updateView();
			} else {		
				hideWaitDialog();
				String alertTitle = getResources().getString(R.string.alert_error_device_title);
				String message = getResources().getString(R.string.alert_error_devicegetinfo_message);
				mListener.onError(pRequest.resultCode, alertTitle, message);
			}
		} else if (pRequest instanceof GWDeviceSetInfo) {
			if (pRequest.resultCode == 200) {
				
				// After an icon change the cached copy at the fixture's download URL is evicted
				// from both caches so the new icon is fetched.
				if(mFixture.newImageFlag!=null && mFixture.newImageFlag.length() > 0 && mFixture.newImageFlag.equalsIgnoreCase("true")
			    		&& mFixture.newImage!=null && mFixture.newImage.length() > 0) {
					String imageUrl = UrlImageView.downloadImageUrl(GWServer.instance().serverUrl, GWServer.instance().token, mFixture.did);
					MemoryCacheUtil.removeFromCache(imageUrl, ImageLoader.getInstance().getMemoryCache());
					DiscCacheUtil.removeFromCache(imageUrl, ImageLoader.getInstance().getDiscCache());
				}
                if (mFixture.room != null && !mFixture.room.equals("")) {
                    GWServer.instance().roomGetList(this);
                } else {
                    mListener.onSaveFixture();
                    hideWaitDialog();
                }
				
			} else {
				String alertTitle = getResources().getString(R.string.alert_error_fixture_title);
				String message = getResources().getString(R.string.alert_error_devicevirtualsetinfo_message);
				hideWaitDialog();
				mListener.onError(pRequest.resultCode, alertTitle, message);
			}
        } else if (pRequest instanceof GWDeviceVirtualDeviceAdd) {
            // A successful member add or delete needs no action; failures hide the wait dialog and
            // report an error.
            if (pRequest.resultCode == 200) {

            } else {
                hideWaitDialog();
                String alertTitle = getResources().getString(R.string.alert_error_fixture_title);
                String message = getResources().getString(R.string.alert_error_devicevirtualdeviceadd_message);
                mListener.onError(pRequest.resultCode, alertTitle, message);
            }
        } else if (pRequest instanceof GWDeviceVirtualDeviceDelete) {
			if (pRequest.resultCode == 200) { 
				
			} else {
				hideWaitDialog();
				String alertTitle = getResources().getString(R.string.alert_error_fixture_title);
				String message = getResources().getString(R.string.alert_error_devicevirtualdevicedelete_message);
				mListener.onError(pRequest.resultCode, alertTitle, message);
			}
		} else if (pRequest instanceof GWDeviceDelete) {
			if (pRequest.resultCode == 200) {
                mListener.onSaveFixture();
				hideWaitDialog();
			} else {
				String alertTitle = getResources().getString(R.string.alert_error_fixture_title);
				String message = getResources().getString(R.string.alert_error_devicevirtualdelete_message);
				hideWaitDialog();
				mListener.onError(pRequest.resultCode, alertTitle, message);
			}
		} else if (pRequest instanceof GWDeviceVirtualGetList) {
			if (pRequest.resultCode == 200) {
				// The baseline list is filled only on the first successful response, while
				// mOriginalDeviceList is still null.
				boolean initiateOriginal = false;
				if(mOriginalDeviceList == null){
					mOriginalDeviceList = new ArrayList<Device>();
					initiateOriginal = true;
				}
				GWDeviceVirtualGetList.Response resp = ((GWDeviceVirtualGetList.Response)(pRequest.response));

				// Only the first virtual in the response is read. Each member takes the fixture's
				// colour and is removed from the available list by did, so it cannot be offered
				// again.
				if (resp.virtuals != null && resp.virtuals.size()>0) {
					GWDeviceVirtualGetList.Response.Virtual virtual = resp.virtuals.get(0);
					for (int i = 0; i < virtual.devices.size(); i++) {
						GWDeviceVirtualGetList.Response.Device listedDevice = virtual.devices.get(i);
						
						Device device = new Device();
						 
						device.did = listedDevice.did;
						device.name = listedDevice.name;
						device.color = mFixture.color;
						device.image = listedDevice.image;
						device.imgs = listedDevice.imgs;
						
						mDeviceList.add(device);
						int availableIndex = indexOfDid(mDeviceAvailableList, device.did);
						if (availableIndex >= 0) {
							mDeviceAvailableList.remove(availableIndex);
						}
						if(initiateOriginal){
							mOriginalDeviceList.add(device);
						}
					}
				}
				updateView();
			} else {
				hideWaitDialog();
				String alertTitle = getResources().getString(R.string.alert_error_fixture_title);
				String message = getResources().getString(R.string.alert_error_devicevirtualdevicegetlist_message);
				mListener.onError(pRequest.resultCode, alertTitle, message);
			}
		}  else if (pRequest instanceof GWDeviceSendCommand) {
			// noop
		} else if (pRequest instanceof GWRoomGetList){
			if (pRequest.resultCode == 200) {
				GWRoomGetList.Response resp = ((GWRoomGetList.Response)(pRequest.response));
				boolean isLighting;
				boolean found = false;
				String rid = "";
				// Renames the gateway room that matches the fixture colour: the lighting app finds
				// its rid by colour id, other builds address the room by colour with "bycolor".
				// The returns leave notification to the GWRoomSetInfo completion.
				if(mFixture.room!=null && !mFixture.room.equals("")){
					isLighting = getResources().getBoolean(R.bool.isLightingApp);
					if(isLighting){
						for(GWRoomGetList.Response.Room aRoom : resp.rooms){
							if(aRoom.colorid.equalsIgnoreCase(mFixture.color)){
								found = true;
								rid = aRoom.rid;
								break;
							}
						}
						if(found){
							GWServer.instance().roomSetInfo(this, rid, mFixture.room, null, false);
							return;
						}
					} else {
						GWServer.instance().roomSetInfo(this, mFixture.color, mFixture.room, null, "bycolor", false);
						return;
					}
		        }
				
				hideWaitDialog();
			} else {
				String alertTitle = getResources().getString(R.string.alert_error_room_title);
				String message = getResources().getString(R.string.alert_error_roomgetcarousel_message);
				hideWaitDialog();
				mListener.onError(pRequest.resultCode, alertTitle, message);
			}
            // Reached when no rename was sent: after a successful lookup with no room name or no
            // matching room, and also after the error branch above.
            mListener.onSaveFixture();
		} else if (pRequest instanceof GWRoomSetInfo){
            // Save is reported as finished whatever result code the room update returned.
            mListener.onSaveFixture();
			hideWaitDialog();
		} else if (pRequest instanceof GWRoomGetCarousel) {
			if (pRequest.resultCode == 200) {
				GWRoomGetCarousel.Response resp = ((GWRoomGetCarousel.Response)(pRequest.response));
				
		        if (resp.rooms != null) {
					// The rooms are sorted only when the list is present, and the available list
					// is rebuilt from each carousel response.
					Collections.sort(resp.rooms, new GWRoomGetCarousel.RoomComparator());
					mDeviceAvailableList.clear();
		            for (int i = 0; i < resp.rooms.size(); i ++) {
		                GWRoomGetCarousel.Response.Room aRoom = resp.rooms.get(i);
		                for (int j = 0; j < aRoom.devices.size(); j ++) {
		                    Device row = new Device();
		                    GWRoomGetCarousel.Response.Device aDevice = aRoom.devices.get(j);

                            // A carousel device is offered only if it is a light, not a motion
                            // sensor or remote, of a node type that can join a fixture, not
                            // already a member, and has a known value of 0 or more; its room's
                            // colour id and name are copied onto the row.
                            if (!DeviceType.isMotionSensorDevice(aDevice.prodtypeid) &&
								!DeviceType.nodeTypeCannotAddToFixture(aDevice.nodetype) &&
                                !DeviceType.isRemoteControlDevice(aDevice.nodetype) &&
                                indexOfDid(mDeviceList, aDevice.did) < 0 &&
		                        	Integer.parseInt(aDevice.known) >= 0 && DeviceType.nodeTypeIsLight(aDevice.nodetype)) {
		                        row.did = aDevice.did;
		                        row.name = aDevice.name;
		                        row.imgs = aDevice.imgs;
		    					row.image = aDevice.image;
		                        row.color = aRoom.colorid;
								row.room = aRoom.name;
		                        mDeviceAvailableList.add(row);
		                    }
		                }
		            }
		    		// The available list is cleared on each carousel response and skips lights
		    		// already in the fixture, so a repeated carousel load adds no duplicates.
		    		Collections.sort(mDeviceAvailableList, new FixturesAddLightsView.RoomComparator());
		        }
				
				hideWaitDialog();
			} else {
				String alertTitle = getResources().getString(R.string.alert_error_room_title);
				String message = getResources().getString(R.string.alert_error_roomgetcarousel_message);
				mListener.onError(pRequest.resultCode, alertTitle, message);
				hideWaitDialog();
			}
		}
	}
	
	/**
	 * Save is disabled only when the fixture has no devices. Delete is shown and enabled for an
	 * existing fixture reached over a local connection, and hidden otherwise.
	 */
	private void updateButtons() {
		setViewEnabled(mSaveBtn, true);
		if (!mFixture.did.equals("") && isLocallyConnected) {
			setViewVisibility(mDeleteBtn, true);
			setViewEnabled(mDeleteBtn, true);
		} else {
			setViewVisibility(mDeleteBtn, false);
			setViewEnabled(mDeleteBtn, false);
		}
		if (mDeviceList == null || mDeviceList.size() < 1 ) {
			setViewEnabled(mSaveBtn, false);
		} else {
            if(deviceChanged || nameChanged || roomChanged || iconChanged || groupChanged)
			    setViewEnabled(mSaveBtn, true);
		}
	}
	
	/**
	 * Collects each batched request's command dictionary. When the count reaches noOfCmdsBatch,
	 * e.g. the third of three, they all go out in one gwrBatch call and the counter is reset to 0.
	 */
	public void preprocessForBatchComplete(GWRequest pRequest){
		gcmdDictionaries.add(pRequest.gcmdDictionary);
		
		if(gcmdDictionaries.size()==noOfCmdsBatch){
			noOfCmdsBatch  = 0;
			GWServer.instance().gwrBatch(this, gcmdDictionaries);
		}
	}
	
	/**
	 * Empties the collected dictionaries so the next save starts a new batch.
	 */
	public void batchComplete(GWRequest pRequest){
		gcmdDictionaries.clear();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// An existing fixture blinks while this screen is in front and stops when it pauses; a new
		// fixture has no did to identify.
		if (!mFixture.did.equals("")) {
			startBlinking(mFixture.did, true);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (!mFixture.did.equals("")) {
			startBlinking(mFixture.did, false);
		}
	}
	
	/**
	 * Implemented by the host: onSaveFixture is called once a create, update or delete chain has
	 * finished, and onError receives the gateway result code with a title and message to show.
	 */
	public interface FixtureEditFragmentListener {
		void onSaveFixture();
		void onUpdateSelectedFixture();
		void onError(int pErrorCode, String pTitle, String pMessage);
	}
	
	/**
	 * Builds config rows from ConfigObjects. Because tag is fixed at 1 each call inflates a fresh
	 * row, and a row's icon depends on its position: 0 hides it, 2 shows the fixture image, 3 the
	 * group icon by rcgroup, and any other position the room header image indexed by the item's
	 * colour.
	 */
	public class ConfigListAdapter extends ArrayAdapter<ConfigObject> {
		public View.OnClickListener listener;
		private int resourceId;
		private int tag;
		private ArrayList<ConfigObject> configListLocal;
		
		public ConfigListAdapter(Context context, int resourceId, ArrayList<ConfigObject> items) {
			super(context, resourceId, items);
			this.resourceId = resourceId;
			this.tag = 1;
			this.configListLocal = new ArrayList<ConfigObject>();
			this.configListLocal = items;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View resultView;
        	LinearLayout rowView = new LinearLayout(getContext());
        	
        	LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (this.tag == 1) {
				inflater.inflate(resourceId, rowView, true);
				
				LinearLayout rowLinearLayout = (LinearLayout) rowView.findViewById(R.id.rowLinearLayout);
				TextView titleTextView = (TextView) rowView.findViewById(R.id.titleTextView);
				TextView subtitleTextView = (TextView) rowView.findViewById(R.id.subtitleTextView);
				UrlImageView iconImageView = (UrlImageView) rowView.findViewById(R.id.iconImageView);
				
				// Populate the data into the template view using data object
				ConfigObject item = configListLocal.get(position);
				
				titleTextView.setText(item.name);
				subtitleTextView.setText(item.desc);
				
				if(position==0) {
					iconImageView.setVisibility(View.GONE);
				} else if(position==2) {
					if(item.newImageFlag!=null && item.newImageFlag.length() > 0 && item.newImageFlag.equalsIgnoreCase("true")
				    		&& item.newImage!=null && item.newImage.length() > 0) {
						Bitmap bm = Utils.convertStringToBitmap(item.newImage);
						iconImageView.setImageBitmap(bm);
					}else if(item.image!=null && item.image!="" && item.image.length()==1 && Integer.parseInt(item.image)==1){
						String imageUrl = UrlImageView.downloadImageUrl(GWServer.instance().serverUrl, GWServer.instance().token, item.did);
						ImageLoader.getInstance().displayImage(imageUrl, iconImageView);
					} else {
						Drawable bgDrawable = getResources().getDrawable(R.drawable.multiple_bulb);
						iconImageView.setImageDrawable(bgDrawable);
					}
				} else if (position == 3){
					if (mFixture.rcgroup!= null && !mFixture.rcgroup.equals("")) {
						iconImageView.setImageResource(R.drawable.group_selected_icon);
					} else {
						iconImageView.setImageResource(R.drawable.remote_group_icon);
					}
				} else {
					iconImageView.setImageResource(Common.ROOM_HEADER_IMAGE_ARRAY[Integer.parseInt(item.color)]);
				}
				// These tags are plain positions below 10, so a click on this row reaches onClick
				// without removing any device.
				rowLinearLayout.setTag(Integer.valueOf(position));
				rowLinearLayout.setOnClickListener(FixtureEditFragment.this);
				
				Button editButton = (Button) rowView.findViewById(R.id.editBtn);
				editButton.setOnClickListener(FixtureEditFragment.this);
				editButton.setTag(Integer.valueOf(position));
			}
			
			resultView = rowView;
			return resultView;
		}
	}
	
	/**
	 * Rows for the fixture's member devices. Each row's tag is its position plus 10, which onClick
	 * uses to tell device rows from config rows and to find the device to remove.
	 */
	public class DeviceListAdapter extends ArrayAdapter<Device>{
		private int resourceId;
		private ArrayList<Device> deviceListLocal;
		public View.OnClickListener listener;
		
		public DeviceListAdapter(Context context, int resourceId, ArrayList<Device> items) {
			super(context, resourceId, items);
			this.resourceId = resourceId;
			this.deviceListLocal = new ArrayList<Device>();
			this.deviceListLocal = items;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View resultView;			
			LinearLayout rowView = new LinearLayout(getContext());
			
			// A recycled row is reused as it is; only a new row is inflated into a fresh
			// LinearLayout.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				inflater.inflate(resourceId, rowView, true);
			} else {
				rowView = (LinearLayout) convertView;
			}
			
			RelativeLayout rowLinearLayout = (RelativeLayout) rowView.findViewById(R.id.rowLinearLayout);
			Device device = deviceListLocal.get(position);
			
			TextView titleTextView = (TextView) rowView.findViewById(R.id.titleTextView);
			titleTextView.setText(device.name);
			
			UrlImageView iconImageView = (UrlImageView) rowView.findViewById(R.id.iconImageView);
			if (device.image!=null && device.image!="" && device.image.length()==1 && Integer.parseInt(device.image)==1){
				// image == 1: the image is stored on the gateway and has to be downloaded
				String imageUrl = UrlImageView.downloadImageUrl(GWServer.instance().serverUrl, GWServer.instance().token, device.did);
				ImageLoader.getInstance().displayImage(imageUrl, iconImageView);
			} else {
				// otherwise load the image from the imgs path on the server
				String imageUrl = String.format( "%sgwr/%s",GWServer.instance().serverUrl, device.imgs);
				ImageLoader.getInstance().displayImage(imageUrl, iconImageView);
			}
			
			// Position 0 gets tag 10, which onClick turns back into mDeviceList index 0 when the
			// row is tapped.
			rowLinearLayout.setTag(Integer.valueOf(position + 10));
			rowLinearLayout.setOnClickListener(FixtureEditFragment.this);
			
			resultView = rowView;
			return resultView;
		}
	}
}
