/*
 * Provides the screen for creating or editing one room: its name, its color and the lights
 * assigned to it. Arguments from newInstance are read once; prepareList then copies the room list
 * into working lists of selected, unassigned, removed and unknown lights, and updateView rebuilds
 * both list views from those lists after every edit. Saving runs as a chain of gateway requests:
 * one device update per affected light, sent together as a single batch, then a room list fetch to
 * find the room id, then a room info update. requestCompleted routes each reply to the next step,
 * and the final outcome goes through the handler to the listener.
 */
package com.telrovik.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telrovik.GOPLib.GWDeviceSetInfo;
import com.telrovik.GOPLib.GWRBatch;
import com.telrovik.GOPLib.GWRequest;
import com.telrovik.GOPLib.GWRoomGetList;
import com.telrovik.GOPLib.GWRoomSetInfo;
import com.telrovik.GOPLib.GWServer;
import com.telrovik.R;
import com.telrovik.bean.Device;
import com.telrovik.bean.LocalRowObject;
import com.telrovik.bean.Room;
import com.telrovik.util.Utils;
import com.telrovik.view.ChooseRoomColorDialog;
import com.telrovik.view.ChooseRoomLightsDialog;
import com.telrovik.view.UrlImageView;
import com.telrovik.view.WaitProgressDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Fragment for creating or editing a room: its name, its color and the lights assigned to it.
 * Use the {@link com.telrovik.fragment.ManageRoomFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ManageRoomFragment extends Fragment implements View.OnClickListener, GWRequest.GWRequestEvent {
    // the fragment initialization parameters

    private static final String ACTION = "action";
    /**
     * Bundle keys shared by newInstance, which writes the arguments, and onActivityCreated, which
     * reads them back.
     */
    private static final String ROOM_LIST_PARAM_KEY = "room_list_param_key";
    private static final String ROOM_PARAM_KEY = "room_param_key";
    
	/**
	 * Message codes posted to the handler when a save ends in success or failure.
	 */
	private static final int SAVE_OK = 100;
	private static final int SAVE_NG = 101;

	/**
	 * Color id of the black room, which holds lights not assigned to any room.
	 */
	private final String COLOR_BLACK_ROOM = "0";
	/**
	 * Recomputed in each updateView; onClick and the lights adapter read it to block removing
	 * lights from the black room.
	 */
	private boolean isBlackRoomSelected = false;

	/**
	 * Compared with "action_create_room" to tell creating a room from editing one.
	 */
	private String mAction;
	private ArrayList<Room> mRoomList;
	private Room mRoom;
	
	private ManageRoomFragmentListener mListener;
    private View mManageRoomView;
    private ListView mRoomDetailsListView;
    private ListView mLightsDetailsListView;
    private View mFooterView;
    
    private WaitProgressDialog mProgressDialog;
    
    /**
     * Tag of the clicked room detail row: 0 is the name row and 1 is the color row.
     */
    private int mSelectedIndex;
    /**
     * Set together with the alert title and message just before SAVE_NG is posted, so the handler
     * can pass all three to onError.
     */
    private int mResultCode = -1;
    private String mAlertMessage;
    private String mAlertTitle;
    
    /**
     * Rebuilt on every opening of the color dialog; used colors gets the color id of each room
     * that has at least one known device.
     */
    private ArrayList<String> mRoomColors;
    private ArrayList<String> mUsedRoomColors;
    /**
     * Working lists: selected lights are the room's lights as edited; unassigned lights can be
     * added through the footer; removed lights are reset to the black room on save; unknown lights
     * of this room's color are re-sent with the room's color.
     */
    private ArrayList<Device> mLightsSelected;
    private ArrayList<Device> mUnassignedLights;
    private ArrayList<Device> mRemovedLights;
    private ArrayList<Device> mUnknownLights;
    
    /**
     * Command dictionaries gathered from preprocessed device requests until noOfCmdsBatch of them
     * are ready to go out as one batch.
     */
    private ArrayList<HashMap<String, Object>> mGcmdDictionaries;
    private int noOfCmdsBatch;

    private Button mTitleButton;
    private Button mBackButton;
    private Button mSaveButton;
    
    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment ManageRoomFragment.
     */
    public static ManageRoomFragment newInstance(String pAction, ArrayList<Room> pRoomList, Room pRoom) {
    	// The room list and room must be Parcelable so they can go into the arguments bundle.
    	ManageRoomFragment fragment = new ManageRoomFragment();
        Bundle args = new Bundle();
        
        args.putString(ACTION, pAction);
        args.putParcelableArrayList(ROOM_LIST_PARAM_KEY, pRoomList);
        args.putParcelable(ROOM_PARAM_KEY, pRoom);
        fragment.setArguments(args);
        
        return fragment;
    }

    public ManageRoomFragment() {
        // Required empty public constructor
    }

    /**
     * The listener must be set before any click or save result, because back, save and error paths
     * call it without a null check.
     */
    public void setManageRoomFragmentListener(ManageRoomFragmentListener pListener) {
    	mListener = pListener;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Because the instance is retained across activity recreation, fields such as mRoom and
        // the working lists survive; onActivityCreated relies on this to skip re-reading
        // arguments.
        setRetainInstance(true);

        // Created only when absent, so a retained instance keeps any dictionaries already
        // gathered.
        if (mGcmdDictionaries == null) {
            mGcmdDictionaries = new ArrayList<HashMap<String, Object>>();
        }
    	
    	mManageRoomView = inflater.inflate(R.layout.settingsmanageeachroom, container, false);

    	mTitleButton = (Button)mManageRoomView.findViewById(R.id.headerTitleButton);
    	
    	TextView lightsTextView = (TextView)mManageRoomView.findViewById(R.id.lightsTextView);
    	lightsTextView.setText(getResources().getString(R.string.settings_manage_rooms_lights));
    	
    	mRoomDetailsListView = (ListView)mManageRoomView.findViewById(R.id.roomDetailsListView);
    	mLightsDetailsListView = (ListView)mManageRoomView.findViewById(R.id.lightsDetailsListView);

        mBackButton = (Button)mManageRoomView.findViewById(R.id.backBtn);
        mBackButton.setOnClickListener(this);

        mSaveButton = (Button)mManageRoomView.findViewById(R.id.saveBtn);
        mSaveButton.setOnClickListener(this);

        // Footer row offering to add more lights; updateView adds it to the lights list only when
        // the room is not the black room.
        mFooterView = inflater.inflate(R.layout.last_cell_item_row, mLightsDetailsListView, false);

    	return mManageRoomView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);

        // mRoom is null only on the first creation of this retained instance; afterwards the
        // edited state is kept rather than replaced with the original arguments.
        boolean firstCreate = (mRoom == null);
        if (firstCreate) {
            mAction = getArguments().getString(ACTION);
            mRoomList = getArguments().getParcelableArrayList(ROOM_LIST_PARAM_KEY);
            mRoom = getArguments().getParcelable(ROOM_PARAM_KEY);
        }

        mProgressDialog = new WaitProgressDialog(getActivity());
        mProgressDialog.setCancelable(true);
        
        if (firstCreate) {
            prepareList();
        }
        
        updateView();
    }

    /**
     * Builds the working lists from the full room list and the room being edited, and must run
     * before any updateView.
     */
    private void prepareList() {
    	mUsedRoomColors = new ArrayList<String>();
    	mRoomColors  = new ArrayList<String>();
    	mLightsSelected = new ArrayList<Device>();
    	mUnassignedLights = new ArrayList<Device>();
    	mRemovedLights = new ArrayList<Device>();
    	mUnknownLights = new ArrayList<Device>();

    	// Each room and each of its devices is copied, and every copied device takes the room's
    	// color id.
    	for (Room room : mRoomList) {
    		Room aRoom = new Room();

    		aRoom.color = room.color;
    		aRoom.colorid = room.colorid;
    		aRoom.desc = room.desc;
    		aRoom.energy = "";
    		aRoom.img = room.img;
    		aRoom.known = room.known;
    		aRoom.name = room.name;
    		aRoom.power = room.power;
    		aRoom.poweravg = room.poweravg;
    		aRoom.rid = room.rid;
    		aRoom.type = room.colorid;
    		aRoom.devices = new ArrayList<Device>();
			
    		ArrayList<Device> dummyDeviceArray = new ArrayList<Device>();
    		dummyDeviceArray.clear();

			for (Device iter: room.devices) {
				Device dummyDevice = new Device();

				dummyDevice.colorid = room.colorid;
				dummyDevice.did = iter.did;
				dummyDevice.image = iter.image;
				dummyDevice.imgs = iter.imgs;
				dummyDevice.known = iter.known;
				dummyDevice.name = iter.name;
				dummyDevice.nodetype = iter.nodetype;
				
				// known is parsed as an integer, so a non-numeric value throws
				// NumberFormatException; values of zero or more count as known devices.
				if ( Integer.parseInt(iter.known) >= 0 ) {
					dummyDeviceArray.add(dummyDevice);

					// lights of the black (unassigned) room can be added to this room
					if (aRoom.colorid.equals(COLOR_BLACK_ROOM)
						&& ( !mRoom.colorid.equals(COLOR_BLACK_ROOM) || mAction.equals("action_create_room") ) ) {

						mUnassignedLights.add(dummyDevice);
					}
				}
				else {
					// Devices whose known value is negative are kept only if they carry this
					// room's color, so the save can send them again with the room's color.
					if (iter.colorid.equals(mRoom.colorid)) {
						mUnknownLights.add(iter);
					}
				}
			}
			
			// A room with no known devices does not add its color to the used colors.
			if (dummyDeviceArray.size() > 0) {
				mUsedRoomColors.add(aRoom.colorid);
			}
		}

		// Selected lights start as the room's own device objects rather than the copies made
		// above.
		for (Device iter: mRoom.devices) {
			mLightsSelected.add(iter);
		}
    }

    /**
     * Callbacks for the host: leaving the screen, a finished save, and a failed save with its
     * result code and alert text.
     */
    public interface ManageRoomFragmentListener {

        public void onBack();
        public void onSaveRoom();
        public void onError(int pResultCode, String pTitle, String pMsg);
    }

	@Override
	public void onClick(final View pView) {
		switch (pView.getId()) {
	    case R.id.backBtn:
	    	Utils.playButtonClick(getActivity());

	    	mListener.onBack();
	    	break;

	    case R.id.rowRoomDetailsLinearLayout:
	    case R.id.disclosureicon:
	    	Utils.playButtonClick(getActivity());

	    	// Adapters tag each row and button with its list position, so one handler can serve
	    	// every row.
	    	mSelectedIndex = (Integer) pView.getTag();
	    	if ( mSelectedIndex == 0 ) {
	    		showEditNameDialog(mRoom.name);
	    	}
	    	else if ( mSelectedIndex == 1 ) {
	    		showRoomColorDialog();
	    	}
	    	break;

	    // The footer only opens the dialog when there are unassigned lights; otherwise it stays
	    // greyed and clicks are ignored.
	    case R.id.footerItemLayout:
	    	
	    	if (mUnassignedLights.size() > 0 ) {
		    	Utils.playButtonClick(getActivity());

		    	showAddMoreLightsDialog();
	    	}
	    	
	    	break;
	
	    case R.id.rowLinearLayout:
	    case R.id.deletebutton:
	

	    	Utils.playButtonClick(getActivity());

	    	// Lights of the black room cannot be removed, so no dialog is shown there.
	    	if (!isBlackRoomSelected) {

		    	AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
		    	                                        .create();
		    	alertDialog.setTitle(getResources().getString(R.string.settings_remove_device));
		    	alertDialog.setMessage(getResources().getString(R.string.settings_remove_device_message));
		    	// The negative button carries the "yes" label and performs the removal; the
		    	// positive button carries "no" and only dismisses.
		    	alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.alert_yes), new DialogInterface.OnClickListener() {
		    	      public void onClick(DialogInterface dialog, int which) {
		    	    	  
		    	    	  // The position is read from the tag when the user confirms, and the
		    	    	  // light is moved to both the unassigned list, so it can be added back,
		    	    	  // and the removed list, so the save resets its color to "0".
		    	    	  int index = (Integer) pView.getTag();
		    	    	  Device device = mLightsSelected.get(index);

		    	    	  mLightsSelected.remove(device);
		    	    	  mUnassignedLights.add(device);

		    	    	  mRemovedLights.add(device);
		    	    	  
		    	    	  updateView();
		    	      } });
		    	alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.alert_no), new DialogInterface.OnClickListener() {
		  	      public void onClick(DialogInterface dialog, int which) {
		    	          dialog.dismiss();                    
		  	    } }); 
		    	alertDialog.show();
	    	}
	    	
	    	break;
	    	
	    case R.id.saveBtn:
	    	Utils.playButtonClick(getActivity());

	    	// The progress dialog stays up until the handler cancels it on SAVE_OK or SAVE_NG.
	    	mProgressDialog.show(getActivity(), "", "", true, false, null);
	    	
			saveDevicesInfo();
			
	    	break;
	    }
	}

	/**
	 * Rebuilds the title, both adapters, the save button state and the footer from the current
	 * fields; every edit calls it to refresh the screen.
	 */
	private void updateView() {
    	if ( mAction.equals("action_create_room") ) {
			mTitleButton.setText(getResources().getString(R.string.settings_create_new_room));
        }
    	else {
			mTitleButton.setText(getResources().getString(R.string.settings_manage_rooms));
        }

        List<LocalRowObject> roomDetails = new ArrayList<LocalRowObject>();
        
        // Row 0 shows the name and row 1 the color; these positions match the tag checks in
        // onClick.
        LocalRowObject row0 = new LocalRowObject();
        row0.title = mRoom.name;
        row0.subtitle = getResources().getString(R.string.settings_manage_rooms_edit_name);
        row0.iconId = "none";
        
        roomDetails.add(row0);
		
        LocalRowObject row1 = new LocalRowObject();
        row1.colorId = mRoom.colorid;
  	  	row1.title = getResources().getString(R.string.settings_manage_rooms_edit_color);
  	  	row1.subtitle = getResources().getString(R.string.settings_manage_rooms_change_room_color);
  	  	row1.iconId = "roomcolor";
  	  
  	  	roomDetails.add(row1);
  	  
    	mRoomDetailsListView.setAdapter(new RoomDetailsViewAdapter(getActivity(), R.layout.settingsmanageroomsrow3, R.layout.settingsmanageroomsrow4, roomDetails));

    	isBlackRoomSelected = false;
    	if (mRoom.colorid.equals(COLOR_BLACK_ROOM)) {
    		isBlackRoomSelected = true;    		
    	}

    	// Saving needs a non-empty name and at least one selected light. When editing, the button
    	// is never disabled here and keeps whatever state it had.
    	if (mRoom.name.equals("") != true && mLightsSelected.size() >= 1){
    		mSaveButton.setEnabled(true);
    	}
    	else {
    		if (mAction.equals("action_create_room")) {
    			mSaveButton.setEnabled(false);
    		}
    	}

        // The footer is removed first so repeated updates never attach it twice.
        mLightsDetailsListView.removeFooterView(mFooterView);

    	if (!isBlackRoomSelected) {
            UrlImageView iconImage = (UrlImageView)mFooterView.findViewById(R.id.iconImageView);
            iconImage.setImageResource(R.drawable.addicon);
            
            TextView titleText = (TextView)mFooterView.findViewById(R.id.titleTextView);
            titleText.setText(getString(R.string.settings_manage_rooms_add_more_lights));
            
            LinearLayout rowFooter = (LinearLayout)mFooterView.findViewById(R.id.footerItemLayout);
            rowFooter.setOnClickListener(this);
            mLightsDetailsListView.addFooterView(mFooterView);
            
            titleText.setTextColor(Color.parseColor("#FFFFFF"));
            iconImage.setAlpha(255);
            // With no unassigned lights the footer is dimmed: grey text and alpha 120 instead of
            // white and 255.
            if ( mUnassignedLights.size() < 1 ) {
                titleText.setTextColor(Color.parseColor("#999999"));
                iconImage.setAlpha(120);
            }
    	}
    	mLightsDetailsListView.setAdapter(new LightsDetailsViewAdapter(getActivity(), R.layout.settingsmanageroomsrow6, mLightsSelected));
	}

	/**
	 * Edits the name in a dialog with a single text field, raising the soft keyboard when it shows
	 * and hiding it on either button.
	 */
	private void showEditNameDialog(String pName) {
		final  InputMethodManager manager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	    final EditText input = new EditText(getActivity());

	    String title = getResources().getString(R.string.settings_manage_rooms_edit_name);

	    AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.setTitle(title);
        dialog.setView(input);

        
        input.setText(pName);

        dialog.setButton(AlertDialog.BUTTON_NEGATIVE,getResources().getString(R.string.new_room_cancel), new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
                  manager.hideSoftInputFromWindow(input.getWindowToken(), 0);
              }
        });

        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.new_room_positive_button), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        manager.hideSoftInputFromWindow(input.getWindowToken(), 0);
                        
                        // The name is taken as typed; an empty name disables saving for a new room
                        // via updateView.
                        mRoom.name = input.getText().toString();
                        updateView();
                    }
        });

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                manager.showSoftInput(input, 0);
            }
        });

        dialog.show();
	    
	}

	/**
	 * Fills the color list passed to the dialog: "9" first, then the used colors, then the room's
	 * current color.
	 */
	private void showRoomColorDialog() {
    	ChooseRoomColorDialog chooseRoomColorDialog = new ChooseRoomColorDialog(getActivity(), R.layout.settingschooseroomcolor);
    	
		mRoomColors.clear();
		mRoomColors.add("9");
		
		mRoomColors.addAll(mUsedRoomColors);
		mRoomColors.add(mRoom.colorid);
		chooseRoomColorDialog.setRoomColors(mRoomColors);
    	
		chooseRoomColorDialog.setOnSelectColorListener(new ChooseRoomColorDialog.OnSelectColorListener() {
			
			@Override
			public void onSelectColor(String pColorId) {

				// Takes the room's old color out of the used list (its first occurrence) before
				// switching to the chosen color.
				mUsedRoomColors.remove(mRoom.colorid);

				mRoom.colorid = pColorId;

				updateView();
			}
	
			@Override
			public void onCancelSelectColor() {
				
			}
		});
    	
    	chooseRoomColorDialog.show();
	}
	
	/**
	 * Offers the unassigned lights; choosing one moves it into the room.
	 */
	private void showAddMoreLightsDialog() {
        ChooseRoomLightsDialog chooseRoomLightsDialog = new ChooseRoomLightsDialog(getActivity(), R.layout.settingsaddmorelights);
		chooseRoomLightsDialog.setLights(mUnassignedLights);
		
		chooseRoomLightsDialog.setOnSelectLightListener(new ChooseRoomLightsDialog.OnSelectLightListener() {
			
			@Override
			public void onSelectLight(Device pDevice) {
				mLightsSelected.add(pDevice);
				mUnassignedLights.remove(pDevice);
				// Dropping the light from the removed list keeps a light that was removed and then
				// re-added from being reset to "0" on save.
				mRemovedLights.remove(pDevice);

				updateView();
			}
			
			@Override
			public void onCancelSelectLight() {
				
			}
		});
		
		chooseRoomLightsDialog.show();
	}

	/**
	 * First save step. Example: 3 selected, 1 unknown and 2 removed lights give noOfCmdsBatch 6,
	 * and six device requests are sent; with none at all, the chain skips straight to the room
	 * list fetch.
	 */
	private void saveDevicesInfo() {
		noOfCmdsBatch = mLightsSelected.size() + mUnknownLights.size() + mRemovedLights.size();

		if (noOfCmdsBatch > 0) {
			if ( mLightsSelected.size() > 0 ) {
				for (Device iterDevice: mLightsSelected ) {
					// Selected and unknown lights are both sent with the room's current color id,
					// keeping their names.
					GWServer.instance().deviceSetInfo(this, iterDevice.did, iterDevice.name, null, mRoom.colorid, null, null, null, null, null, null, null, true);
				}
			}

			if ( mUnknownLights.size() > 0 ) {
				for (Device iterDevice: mUnknownLights ) {
					GWServer.instance().deviceSetInfo(this, iterDevice.did, iterDevice.name, null, mRoom.colorid, null, null, null, null, null, null, null, true);
				}
			}

			// removed lights go back to the black (unassigned) room
			if ( mRemovedLights.size() > 0 ) {
				for (Device iterDevice: mRemovedLights ) {
					GWServer.instance().deviceSetInfo(this, iterDevice.did, iterDevice.name, null, "0", null, null, null, null, null, null, null, true);
				}
			}
		}
		else {
			GWServer.instance().roomGetList(this);
		}		
	}
	
	/**
	 * Last save step: writes the room name for the id found in the room list; its reply decides
	 * SAVE_OK or SAVE_NG.
	 */
	private void saveRoomInfo() {
		GWServer.instance().roomSetInfo(this, mRoom.rid, mRoom.name, null, false);
	}

	/**
	 * requestCompleted reports outcomes through this handler, so the dialog and listener calls run
	 * on the looper of the thread that built the fragment.
	 */
	final Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case SAVE_OK:
                mProgressDialog.cancel();
            	mListener.onSaveRoom();
                break;
            case SAVE_NG:
                mProgressDialog.cancel();
            	mListener.onError(mResultCode, mAlertTitle, mAlertMessage);
                break;
            }
        }
    };

	@Override
	public void requestCompleted(GWRequest request) {

		// A reply flagged preprocessForBatch only adds its command to the batch; the flag is then
		// cleared on that request.
		if(request.preprocessForBatch) {
			preprocessForBatchComplete(request);
			request.preprocessForBatch = false;
		}
		else if (request instanceof GWRBatch) {
			batchComplete(request);
        }
		else {
			// Successful device replies need no action here; only a failure is reported.
			if( request instanceof GWDeviceSetInfo ) {
				if (request.resultCode != 200) {
					mResultCode = request.resultCode;
					mAlertTitle = getResources().getString(R.string.alert_error_room_title);
					mAlertMessage = getResources().getString(R.string.alert_error_roomgetcarousel_message);
	
	                handler.sendEmptyMessage(SAVE_NG);
				}
			}
			else if( request instanceof GWRoomGetList ) {
				if (request.resultCode == 200) {
					GWRoomGetList.Response resp = (GWRoomGetList.Response) request.response;

					// The rooms are sorted before the scan, so rooms sharing the color are visited
					// in comparator order.
					Collections.sort(resp.rooms, new GWRoomGetList.RoomComparator());
	            	
					boolean saved = false;
					
					for (GWRoomGetList.Response.Room iterRoom: resp.rooms) {
						
						// The room is found by color id, and its rid is copied into mRoom before
						// the name is saved.
						if(iterRoom.colorid.equals(mRoom.colorid)) {
							
							mRoom.rid = iterRoom.rid;
							saved = true;

							saveRoomInfo();
						}
					}
					
					// If no room has this color, the save is reported as finished without a room
					// info update.
					if(!saved) {
						handler.sendEmptyMessage(SAVE_OK);
					}
				}
				else {
					mResultCode = request.resultCode;
					mAlertTitle = getResources().getString(R.string.alert_error_room_title);
					mAlertMessage = getResources().getString(R.string.alert_error_roomgetcarousel_message);
	
	                handler.sendEmptyMessage(SAVE_NG);
				}
			}
			else if ( request instanceof GWRoomSetInfo ) {
				if (request.resultCode != 200) {
					mResultCode = request.resultCode;
					mAlertTitle = getResources().getString(R.string.alert_error_room_title);
					mAlertMessage = getResources().getString(R.string.alert_error_roomgetcarousel_message);
	
	                handler.sendEmptyMessage(SAVE_NG);
				}
				else {
	                handler.sendEmptyMessage(SAVE_OK);
				}
			}
		}
	}

	/**
	 * Collects one dictionary per preprocessed device request. When the count reaches
	 * noOfCmdsBatch, the whole list is sent as one batch and then cleared; the counter is zeroed
	 * first so that later replies cannot trigger a second send.
	 */
	public void preprocessForBatchComplete(GWRequest request) {
		mGcmdDictionaries.add(request.gcmdDictionary);
		
		// send all collected commands as one batch once every one has been preprocessed
		if(mGcmdDictionaries.size() == noOfCmdsBatch) {
			noOfCmdsBatch = 0;

			GWServer.instance().gwrBatch(this, mGcmdDictionaries);
			mGcmdDictionaries.clear();
		}
	}	
	
	public void batchComplete(GWRequest request) {

		// A batch reply carries no rc of its own, so resultCode stays 0 unless the call failed.
		if (request.resultCode != 0) {
			mResultCode = request.resultCode;
			mAlertTitle = getResources().getString(R.string.alert_error_room_title);
			mAlertMessage = getResources().getString(R.string.alert_error_roomgetcarousel_message);

			handler.sendEmptyMessage(SAVE_NG);
			return;
		}

		// Once the batch succeeds, the room list is fetched to look up the room id for the final
		// step.
		GWServer.instance().roomGetList(this);
	}

	/**
	 * Two-row adapter for the name and color rows; it inflates a fresh row on each call, picking
	 * the layout by position.
	 */
	public class RoomDetailsViewAdapter extends ArrayAdapter<LocalRowObject>{
        private int resourceId;
        private int resourceId2;
        private Context mContext;
        
        public RoomDetailsViewAdapter(Context context, int layoutResourceId,int layoutResourceId2, List<LocalRowObject> items) {
                super(context, layoutResourceId, items);
                resourceId = layoutResourceId;
                resourceId2 = layoutResourceId2;
                mContext = context;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                LinearLayout rowView = new LinearLayout(mContext);
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (position == 0)
                {
                        inflater.inflate(resourceId, rowView, true);
                }
                else
                {
                        inflater.inflate(resourceId2, rowView, true);
                }
                                
                LocalRowObject item = getItem(position);
                
                LinearLayout rowLinearLayout = (LinearLayout) rowView.findViewById(R.id.rowRoomDetailsLinearLayout);
                
                TextView titleTextView = (TextView) rowView.findViewById(R.id.titleTextView);
                TextView subtitleTextView = (TextView) rowView.findViewById(R.id.subtitleTextView);

                // Both the row and its disclosure button carry the position, which onClick maps to
                // the name or color dialog.
                rowLinearLayout.setTag(position);
                rowLinearLayout.setOnClickListener(ManageRoomFragment.this);
                
			  	titleTextView.setGravity(Gravity.CENTER_VERTICAL);
			  	subtitleTextView.setGravity(Gravity.CENTER_VERTICAL);			  	

			  	// An empty name shows a prompt string instead of a blank title.
			  	if(item.title.equalsIgnoreCase(""))
				{
					titleTextView.setText(getResources().getString(R.string.settings_manage_rooms_enter_room_name));
				}
				else
				{
			  		titleTextView.setText(item.title);
				}

			  	Button editButton = (Button) rowView.findViewById(R.id.disclosureicon);
			  	editButton.setOnClickListener(ManageRoomFragment.this);
			  	editButton.setTag(position);

			  	subtitleTextView.setText(item.subtitle);
			  	
			  	if (position == 0)
			  	{
			  		Drawable bgDrawable = getResources().getDrawable(R.drawable.roundedtopcellshape );
			  		rowLinearLayout.setBackgroundDrawable(bgDrawable);
			  	}
                else
                {
                	UrlImageView iconImageView = (UrlImageView) rowView.findViewById(R.id.iconImageView);
                	// The icon is looked up by drawable name; color id "3" would give "roomicon3".
                	int colorId = Utils.getDrawableResourceId(getContext(), "roomicon" + item.colorId);
                    iconImageView.setImageResource(colorId);
                
			  		Drawable bgDrawable = getResources().getDrawable(R.drawable.roundedbottomcellshape);
			  		rowLinearLayout.setBackgroundDrawable(bgDrawable);
                }
                
                return rowView;                 
        }
        
	}

	/**
	 * Adapter for the selected lights; it reuses recycled rows through ViewHolder and sends row
	 * and delete clicks to the fragment with the position as tag.
	 */
	private class LightsDetailsViewAdapter extends ArrayAdapter<Device>{
        private int resourceId;
        private final LayoutInflater inflater;
        
        public LightsDetailsViewAdapter(Context context, int layoutResourceId, List<Device> items) {
                super(context, layoutResourceId, items);
                resourceId = layoutResourceId;
                inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	ViewHolder holder;
        	
        	if (convertView == null) {
        		LinearLayout rowView = new LinearLayout(getContext());
        		convertView = inflater.inflate(resourceId, rowView, true);
        		
        		holder = new ViewHolder();
        		holder.rowLinearLayout  = (LinearLayout) convertView.findViewById(R.id.rowLinearLayout);
                holder.iconImageView = (UrlImageView) convertView.findViewById(R.id.iconImageView);
                holder.titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
                holder.deleteButton  = (Button) convertView.findViewById(R.id.deletebutton);
                
                convertView.setTag(holder);
        	}
        	else {
        		holder = (ViewHolder) convertView.getTag();
        	}

        	Device item = getItem(position);
        	
			holder.rowLinearLayout.setTag(position);
			holder.rowLinearLayout.setOnClickListener(ManageRoomFragment.this);
        	
        	holder.titleTextView.setTextColor(getResources().getColor(R.color.fontcolor));
        		
        	holder.deleteButton.setVisibility(View.VISIBLE);
        	holder.deleteButton.setTag(position);
        	holder.deleteButton.setOnClickListener(ManageRoomFragment.this);
			
			holder.titleTextView.setGravity(Gravity.CENTER_VERTICAL);
  
			holder.titleTextView.setText(item.name);
			holder.iconImageView.setImageResource(R.drawable.blankicon);
			
        	holder.deleteButton.setVisibility(View.VISIBLE);
                
			// A device whose image field is exactly "1" gets a per-device download URL built from
			// the server URL, token and device id; any other value loads the server URL followed
			// by "gwr/" and imgs, so imgs "a.png" gives the server URL plus "gwr/a.png".
			if (!(item.image == null) && (!(item.image == "")) && item.image.length()==1 && Integer.parseInt(item.image) == 1)
			{
				String imageUrl = UrlImageView.downloadImageUrl(GWServer.instance().serverUrl, GWServer.instance().token, item.did);
				holder.iconImageView.setImageUrl(imageUrl);
	            ImageLoader.getInstance().displayImage(imageUrl, holder.iconImageView);
			}
			else
			{
				String imageUrl = String.format("%sgwr/%s", GWServer.instance().serverUrl, item.imgs);
				holder.iconImageView.setImageUrl(imageUrl);
	            ImageLoader.getInstance().displayImage(imageUrl, holder.iconImageView);
			}

			// Background by position: a single row uses the middle shape; with 3 rows, 0 is
			// rounded top, 1 middle and 2 rounded bottom.
			Drawable bgDrawable = getResources().getDrawable(R.drawable.middlecellshape);
                
			if (getCount() > 1)
			{
				if (position == 0)
				{
					bgDrawable = getResources().getDrawable(R.drawable.roundedtopcellshape);
				}
				else if (position >= getCount() - 1)
				{
					bgDrawable = getResources().getDrawable(R.drawable.roundedbottomcellshape);
				}
			}
                
			holder.rowLinearLayout.setBackgroundDrawable(bgDrawable);

        	// INVISIBLE hides the delete button in the black room but keeps its space in the row.
        	if (isBlackRoomSelected) {
        		holder.deleteButton.setVisibility(View.INVISIBLE);
        	}

        	return convertView;
        }
	
	}
	
	/**
	 * Holds one row's view lookups so a recycled row need not search its views again.
	 */
	private static class ViewHolder {
        public LinearLayout rowLinearLayout;
        public UrlImageView iconImageView;
        public TextView titleTextView;
        public Button deleteButton;
	}	
}
