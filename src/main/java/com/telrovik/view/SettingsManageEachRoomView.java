/*
 * Shows and edits one room's settings: a two-row list for the room's name and color, a list of the
 * lights assigned to it, and a save button that sends the changes to the gateway server. Most
 * state lives on the SettingsManageRoomsActivity delegate (roomInfoNew, existingLights,
 * unAssignedLightsList, removedLightsList, unknownLightsList). refresh reads that state to rebuild
 * both adapters, and the light-removal dialog edits it in place. Saving sends one deviceSetInfo
 * per light, and requestCompleted gathers the flagged replies into one gwrBatch; when the batch
 * completes, the room list is fetched, the matching room gets its rid and roomSetInfo is sent, and
 * that final reply reloads the delegate. setDelegate must be called before show, refresh or any
 * row click, since all of them read the delegate.
 */
package com.telrovik.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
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
import com.telrovik.SettingsManageRoomsActivity;
import com.telrovik.bean.Device;
import com.telrovik.util.BitmapManager;
import com.telrovik.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

//======================================================================================================================
public class SettingsManageEachRoomView extends LinearLayout implements View.OnClickListener, View.OnKeyListener, GWRequest.GWRequestEvent {

	/**
	 * Owner of the room being edited; it supplies the shared light lists, the room info and the
	 * sibling views opened from the rows. Set through setDelegate.
	 */
	private SettingsManageRoomsActivity delegate;
	/**
	 * Rows of the room details list, rebuilt on each refresh: index 0 is the name row and index 1
	 * is the color row.
	 */
	private ArrayList<LocalRowObj> roomDetails;
	/**
	 * Lights shown in the lights list: a copy of delegate.existingLights, plus a blank trailing
	 * Device that stands for the add-more-lights row unless the room color id is "0".
	 */
	private ArrayList<Device> lightsList;

	/**
	 * Holds this same object; it is passed to both adapters.
	 */
	private View.OnClickListener clickListener;

	private ListView roomDetailsListView, lightsDetailsListView;

	private WaitProgressDialog mProgressDialog;

	private Button backBtn, saveButton;

	private int ongoingGWServerRequests;
	/**
	 * Copied from the delegate on each refresh; it picks the header title and decides whether
	 * saving needs a name and at least one light.
	 */
	private boolean createNewRoomFlag;
	
	private LinearLayout mainLinearLayout;

	/**
	 * Tag of the row last tapped. The remove dialog's Yes handler reads it later, so it must still
	 * hold the tapped light's position when the dialog is answered.
	 */
	private Integer selectedIndex;
	
	/**
	 * Number of device requests saveDevicesInfo expects to fold into one batch;
	 * preprocessForBatchComplete sends the batch once this many command dictionaries have arrived,
	 * then resets it to 0.
	 */
	private int noOfCmdsBatch;
	/**
	 * Command dictionaries collected from requests completed with preprocessForBatch set; cleared
	 * after each batch is sent.
	 */
	private ArrayList<HashMap<String, Object>> gcmdDictionaries;

	//------------------------------------------------------------------------------------------------------------------
	public SettingsManageEachRoomView(Context context) {
		super(context);
		// Both constructors share initView, so the view works whether it is created in code or
		// inflated from XML.
		initView();
	}

	//------------------------------------------------------------------------------------------------------------------
	public SettingsManageEachRoomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	//------------------------------------------------------------------------------------------------------------------
	private void initView() {
		Log.d("GreenWave", "SettingsManageEachRoomView::initView");
		
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// Inflates the layout into this view itself (attachToRoot true), so the findViewById calls
		// below search the inflated children.
		inflater.inflate(R.layout.settingsmanageeachroom, this, true);

		mainLinearLayout = (LinearLayout)findViewById(R.id.LinearLayout01);
		// The root layout gets a click listener, but onClick has no branch for its id, so a tap
		// there only plays the click sound.
		mainLinearLayout.setOnClickListener(this);
		
		TextView lightsTextView = (TextView)findViewById(R.id.lightsTextView);
		lightsTextView.setText(getResources().getString(R.string.settings_manage_rooms_lights));
		
		roomDetailsListView = (ListView)findViewById(R.id.roomDetailsListView);
		lightsDetailsListView = (ListView)findViewById(R.id.lightsDetailsListView);
		
		mProgressDialog = new WaitProgressDialog(getContext());

		backBtn = (Button)findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);

		saveButton = (Button)findViewById(R.id.saveBtn);
		saveButton.setOnClickListener(this);

		clickListener = this;
		gcmdDictionaries = new ArrayList<HashMap<String,Object>>();
		
		// Starts hidden; show must be called to refresh the lists and display them.
		hide();
	}

	//------------------------------------------------------------------------------------------------------------------
	public void setDelegate(SettingsManageRoomsActivity delegate) {
		this.delegate = delegate;
	}

	//------------------------------------------------------------------------------------------------------------------
	// View.OnClickListener
	//------------------------------------------------------------------------------------------------------------------
	@Override
	public void onClick(View v) {
		// The click sound plays for every tap this view handles, including taps that match no
		// branch.
		Utils.playButtonClick(getContext());

		int viewId = v.getId();
		if(viewId == R.id.backBtn) {
			hide();
		}
		else if(viewId == R.id.rowRoomDetailsLinearLayout || viewId == R.id.disclosureicon) {
			// Both the room row and its disclosure button carry the row position as their tag: 0
			// opens the name editor and 1 opens the color chooser.
			selectedIndex = (Integer) v.getTag();
			if(selectedIndex == 0) {
				delegate.showEditNameView();
			}
			else if(selectedIndex == 1) {
				delegate.settingsChooseRoomColorView.show();
			}
		}
		else if(viewId == R.id.rowLinearLayout) {
			// Light rows are tagged with their position in lightsList. A position inside
			// existingLights is a real light, and the trailing position past it is the
			// add-more-lights row, which opens the add view. Example: with 3 existing lights, tags
			// 0 to 2 ask to remove a light and tag 3 opens the add view.
			selectedIndex = (Integer) v.getTag();
			if(delegate.existingLights.size() > 0 && selectedIndex < delegate.existingLights.size()) {
				// Lights in a room whose color id is "0" cannot be removed here; tapping one does
				// nothing.
				if(!delegate.roomInfoNew.colorid.equalsIgnoreCase("0")) {
					AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
					alertDialog.setTitle(getResources().getString(R.string.settings_remove_device));
					alertDialog.setMessage(getResources().getString(R.string.settings_remove_device_message));
					// Yes is placed on the negative button and No on the positive one, so the
					// labels, not the button roles, decide what each answer does.
					alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.alert_yes), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The light returns to the unassigned pool, leaves lightsNew, and is
							// queued in removedLightsList so that saving resets its room to "0".
							// It is removed from existingLights last because the lines before it
							// still look the light up by selectedIndex.
							delegate.unAssignedLightsList.add(delegate.existingLights.get(selectedIndex));
							delegate.lightsNew.remove(delegate.existingLights.get(selectedIndex));
							delegate.removedLightsList.add(delegate.existingLights.get(selectedIndex));
							delegate.existingLights.remove(delegate.existingLights.get(selectedIndex));
							// Rebuilds both lists so the removed row disappears and the save
							// button state is checked again.
							refresh(); 
						}
					});
					alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.alert_no), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					alertDialog.show();
				}
			}
			else {
				delegate.settingsAddMoreLightsView.show();
			}
		}
		else if(viewId == R.id.saveBtn) {
			// Dismisses any progress dialog still open before saving starts a new round of
			// requests.
			mProgressDialog.cancel();
			saveDevicesInfo();
		}
	}

	//------------------------------------------------------------------------------------------------------------------
	public void refresh() {
		Button titleButton = (Button)findViewById(R.id.headerTitleButton);
		createNewRoomFlag = delegate.createNewRoomFlag;
		
		if(createNewRoomFlag) {
			titleButton.setText(getResources().getString(R.string.settings_create_new_room));
		}
		else {
			titleButton.setText(getResources().getString(R.string.settings_manage_rooms));
		}
		
		// Detaches the old adapters before new ones are built from the delegate's current state.
		roomDetailsListView.setAdapter(null);
		lightsDetailsListView.setAdapter(null);

		// This code is for Room Details part
		roomDetails = new ArrayList<LocalRowObj>();
		setContentsOfRoomDetailsListView();
		// The first layout is used for the name row and the second for the color row.
		roomDetailsListView.setAdapter(new roomDetailsViewAdapter(getContext(), R.layout.settingsmanageroomsrow3, R.layout.settingsmanageroomsrow4, roomDetails, clickListener));

		// This code is for Lights Details Part
		setContentsOfLightDetailsListView();
		
		// Color id "0" marks a room with no add row and no delete buttons; the lights adapter uses
		// this flag to lay out its rows.
		boolean blackRoomFlag = false;
		if(delegate.roomInfoNew.colorid.equalsIgnoreCase("0")) {
			blackRoomFlag = true;
		}
		
		// A new list is built so that adding the placeholder below leaves delegate.existingLights
		// unchanged.
		lightsList = new ArrayList<Device>();
		
		for (Device iterDevice : delegate.existingLights) {
			lightsList.add(iterDevice);
		}
		
		// A new room can be saved only once it has a name and at least one light; an existing room
		// can always be saved.
		if(createNewRoomFlag) {
			if(delegate.roomInfoNew.name.length() == 0 || delegate.roomInfoNew.name.equalsIgnoreCase("") || lightsList.size() <= 0) {
				saveButton.setEnabled(false);
			}
			else {
				saveButton.setEnabled(true);
			}
		}
		else {
			saveButton.setEnabled(true);
		}
		
		// Placeholder entry for the "add more lights" row
		if(!delegate.roomInfoNew.colorid.equalsIgnoreCase("0")) {
			Device dummyDevice=new Device();
			lightsList.add(dummyDevice);
		}
		
		lightsDetailsListView.setAdapter(new lightsDetailsViewAdapter(getContext(), R.layout.settingsmanageroomsrow6, lightsList, blackRoomFlag, clickListener));
	}
	
	//------------------------------------------------------------------------------------------------------------------
	public void show() {
		// Refreshes before becoming visible so the lists show the delegate's latest state.
		refresh();
		this.setVisibility(View.VISIBLE);
	}

	//------------------------------------------------------------------------------------------------------------------
	public void hide() {
		// INVISIBLE hides the view but keeps its layout space.
		this.setVisibility(View.INVISIBLE);
	}
	
	//------------------------------------------------------------------------------------------------------------------
	private void saveDevicesInfo() {
		// Counts every deviceSetInfo sent below so the batch is sent only after all of them are
		// collected. Example: 2 existing, 1 unknown and 1 removed light give 4.
		noOfCmdsBatch = 0;
		
		if(delegate.existingLights.size() > 0) {
			noOfCmdsBatch += delegate.existingLights.size();
		}
		
		if(delegate.unknownLightsList.size() > 0) {
			noOfCmdsBatch += delegate.unknownLightsList.size();
		}
		
		if(delegate.removedLightsList.size() > 0) {
			noOfCmdsBatch += delegate.removedLightsList.size();
		}
		
		if(delegate.existingLights.size() > 0) {
			for (Device iterDevice : delegate.existingLights) {
				// Each existing light keeps its current name and is assigned the room's color id;
				// all other fields are passed as null.
				GWServer.instance().deviceSetInfo(this,
						iterDevice.did,
						iterDevice.name, 
						null,
						delegate.roomInfoNew.colorid,
						null,
						null, 
						null, 
						null, 
						null, 
						null, 
						null,
						true);
				waitIndicatorViewStartAnimating();
			}
			// Passes reload false, so the delegate is reloaded only after the room update reply.
			waitIndicatorViewStopAnimating(false);
		}
		
		if(delegate.unknownLightsList.size() > 0) {
			for (Device iterDevice : delegate.unknownLightsList) {
				// Unknown lights are moved into this room by the same color id.
				GWServer.instance().deviceSetInfo(this,
						iterDevice.did,
						iterDevice.name, 
						null,
						delegate.roomInfoNew.colorid,
						null,
						null, 
						null, 
						null, 
						null, 
						null, 
						null,
						true);
				waitIndicatorViewStartAnimating();
			}
			waitIndicatorViewStopAnimating(false);
		}
		

		if(delegate.removedLightsList.size() > 0) {
			for (Device iterDevice : delegate.removedLightsList) {
				// Removed lights get color id "0", which takes them out of this room.
				GWServer.instance().deviceSetInfo(this,
						iterDevice.did,
						iterDevice.name, 
						null,
						"0",
						null,
						null, 
						null, 
						null, 
						null, 
						null, 
						null,
						true);
				waitIndicatorViewStartAnimating();
			}
			// Cleared once their requests are sent, so a second save does not send them again.
			delegate.removedLightsList.clear();
			waitIndicatorViewStopAnimating(false);
		}
	}

	//------------------------------------------------------------------------------------------------------------------
	private void saveRoomInfo() {
		String roomNewNameTemp = delegate.roomInfoNew.name;
		waitIndicatorViewStartAnimating();
		// Renames the room identified by rid, which requestCompleted has just copied from the
		// server's room list.
		GWServer.instance().roomSetInfo(this, delegate.roomInfoNew.rid, roomNewNameTemp, null, false );
	}

	//------------------------------------------------------------------------------------------------------------------
	public void showWait(boolean show) {
		if (show) {
			// Shows the wait dialog with an empty title and message.
			mProgressDialog.show(getContext(), "", "", true, false, null);
		}
		else {
			mProgressDialog.cancel();
		}
	}

	//------------------------------------------------------------------------------------------------------------------
	public void waitIndicatorViewStartAnimating() {
		showWait(true);
	}

	//------------------------------------------------------------------------------------------------------------------
	public void waitIndicatorViewStopAnimating(boolean reload) {
		// Stopping always hides this whole view as well; reload true also asks the delegate to
		// reload, which is used after the final room update.
		showWait(false);
		if (reload) {
			delegate.reload();
		}
		hide();
	}

	//------------------------------------------------------------------------------------------------------------------
	// GWRequestEvent
	//------------------------------------------------------------------------------------------------------------------
	@Override
	public void requestCompleted(GWRequest request) {
		try

		{
			// A request flagged for batch preprocessing only adds its command dictionary to the
			// pending batch; the flag is cleared after that.
			if(request.preprocessForBatch) {
				preprocessForBatchComplete( request );
				request.preprocessForBatch = false;
			}
			else {
				if (request instanceof GWRBatch) {
					// A finished batch starts the room list fetch that finds the room's rid.
					batchComplete(request);
				}
				else if (request instanceof GWDeviceSetInfo) {
					// Any status other than 200 is reported through the delegate; the wait
					// indicator is stopped either way.
					if (request.resultCode != 200) {
						String alertTitle = getResources().getString(R.string.alert_error_room_title);
						String message = getResources().getString(R.string.alert_error_roomgetcarousel_message);
						delegate.gwServerRequestHasEncounteredError(request.resultCode, alertTitle, message, getContext());
					}
					waitIndicatorViewStopAnimating(false);
				}
				else if (request instanceof GWRoomGetList) {
					if (request.resultCode == 200) {
						GWRoomGetList.Response resp = (GWRoomGetList.Response)request.response;
						// Rooms are sorted before matching. Each room whose colorid equals the
						// edited room's colorid gets its rid copied and a roomSetInfo sent, so
						// several matches send several updates.
						Collections.sort(resp.rooms, new GWRoomGetList.RoomComparator());
						for (GWRoomGetList.Response.Room iterRoom : resp.rooms) {
							if(iterRoom.colorid.equalsIgnoreCase(delegate.roomInfoNew.colorid)) {
								delegate.roomInfoNew.rid = iterRoom.rid;
								saveRoomInfo();
							}
						}
						waitIndicatorViewStopAnimating(false);
					}
					else {
						String alertTitle = getResources().getString(R.string.alert_error_room_title);
						String message = getResources().getString(R.string.alert_error_roomgetcarousel_message);
						// Unlike the other branches, a failed list fetch reports the error without
						// stopping the wait indicator here.
						delegate.gwServerRequestHasEncounteredError(request.resultCode, alertTitle, message, getContext());
					}
				}
				else if (request instanceof GWRoomSetInfo) {
					if (request.resultCode != 200) {
						String alertTitle = getResources().getString(R.string.alert_error_room_title);
						String message = getResources().getString(R.string.alert_error_roomgetcarousel_message);
						delegate.gwServerRequestHasEncounteredError(request.resultCode, alertTitle, message, getContext());
					}
					// The room update is the last step, so the indicator is stopped, the view
					// hidden and the delegate reloaded whatever the status.
					waitIndicatorViewStopAnimating(true);
				}
			}
		} catch(Exception e) {
			// An exception thrown from any branch is printed and otherwise ignored.
			e.printStackTrace();
		}
	}
	
	//------------------------------------------------------------------------------------------------------------------
	private void setContentsOfRoomDetailsListView() {
		// This code is only for roomdetailslistview. It is used in initial rows of room edit screen.
		LocalRowObj row = new LocalRowObj();
		// Name row: the title is the room name, and the adapter shows a prompt instead when it is
		// empty.
		row.title = delegate.roomInfoNew.name;
		row.subtitle = getResources().getString(R.string.settings_manage_rooms_edit_name);
		row.iconId = "none";
		roomDetails.add(row);

		LocalRowObj row1 = new LocalRowObj();
		// The color row keeps the color id so the adapter can pick the matching roomicon drawable.
		row1.colorid = delegate.roomInfoNew.colorid;
		row1.title = getResources().getString(R.string.settings_manage_rooms_edit_color);
		row1.subtitle = getResources().getString(R.string.settings_manage_rooms_change_room_color);
		row1.iconId = "roomcolor";
		roomDetails.add(row1);
	}
	
	//------------------------------------------------------------------------------------------------------------------
	private void setContentsOfLightDetailsListView() {
	}
	
	//------------------------------------------------------------------------------------------------------------------
	// OnKeyListener
	//------------------------------------------------------------------------------------------------------------------
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// The four arrow keys and the center key are consumed by returning true; every other key
		// returns false and gets the default handling.
		boolean handled = false;

		switch(keyCode) {
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_DPAD_DOWN:
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
			case KeyEvent.KEYCODE_DPAD_CENTER:
				handled = true;
				break;
		}

		return handled;
	}
	
	//			------------------------------------------------------
	public void preprocessForBatchComplete(GWRequest request ) {
		// Collects one command per preprocessed request; when the count reaches noOfCmdsBatch, all
		// of them go out as one batch and the list is emptied. If noOfCmdsBatch is 0, the size
		// never equals it after an add, so nothing is sent.
		gcmdDictionaries.add(request.gcmdDictionary );
		if (gcmdDictionaries.size() == noOfCmdsBatch) {
			noOfCmdsBatch = 0;
			GWServer.instance().gwrBatch(this, gcmdDictionaries);
			gcmdDictionaries.clear();
		}
	}
	
	//			------------------------------------------------------
	public void batchComplete(GWRequest request) {
		// Shows the wait dialog again, since the earlier steps closed it, and fetches the room
		// list to find the room's rid.
		waitIndicatorViewStartAnimating();
		GWServer.instance().roomGetList(this);
	}

	//------------------------------------------------------------------------------------------------------------------
	// LocalRowObj
	//------------------------------------------------------------------------------------------------------------------
	public static class LocalRowObj {
		public String title;
		public String subtitle;
		public String iconId;
		public String colorid;
		public int tag;
	}
	
	//------------------------------------------------------------------------------------------------------------------
	// ViewHolder
	//------------------------------------------------------------------------------------------------------------------
	private static class ViewHolder {
		/**
		 * Child views of one lights row, cached in the row's tag so recycled rows skip the
		 * lookups.
		 */
		public LinearLayout rowLinearLayout;
		public UrlImageView iconImageView;
		public TextView titleTextView;
		public Button deleteButton;
	}

	//------------------------------------------------------------------------------------------------------------------
	// lightsDetailsViewAdapter
	//------------------------------------------------------------------------------------------------------------------
	public class lightsDetailsViewAdapter extends ArrayAdapter<Device> {
		private View.OnClickListener listener;
		private Context mContext;
		private int resourceId;
		/**
		 * True when the room color id is "0": the list then holds only real lights, with no add
		 * row and no delete buttons.
		 */
		private boolean mBlackRoomFlag;
		private final LayoutInflater inflater;

		//--------------------------------------------------------------------------------------------------------------
		public lightsDetailsViewAdapter(Context context, int resourceId, List<Device> items, boolean blackRoomFlag, View.OnClickListener clistener) {
			super(context, resourceId, items);
			this.resourceId = resourceId;
			setListener(clistener);
			mContext = context;
			mBlackRoomFlag = blackRoomFlag;
			inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			// Sets the shared placeholder shown while light icons load; this runs each time an
			// adapter is built, which is on every refresh.
			BitmapManager.INSTANCE.setPlaceholder(BitmapFactory.decodeResource(context.getResources(), R.drawable.iconplaceholder));
		}

		//--------------------------------------------------------------------------------------------------------------
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// New rows are inflated into a LinearLayout wrapper. inflate with attachToRoot true
			// returns that wrapper, which becomes the recycled view holding the ViewHolder tag.
			if (convertView == null) {
				LinearLayout rowView = new LinearLayout(getContext());
				convertView = inflater.inflate(resourceId, rowView, true);
				
				holder = new ViewHolder();
				holder.rowLinearLayout = (LinearLayout)convertView.findViewById(R.id.rowLinearLayout);
				holder.iconImageView = (UrlImageView)convertView.findViewById(R.id.iconImageView);
				holder.titleTextView = (TextView)convertView.findViewById(R.id.titleTextView);
				holder.deleteButton = (Button)convertView.findViewById(R.id.deletebutton);
				
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder) convertView.getTag();
			}

			Device item = getItem(position);
			
			// The position tag lets onClick tell real lights from the trailing add row.
			holder.rowLinearLayout.setTag(new Integer(position));
			holder.rowLinearLayout.setOnClickListener(SettingsManageEachRoomView.this);
			holder.titleTextView.setTextColor(getResources().getColor(R.color.fontcolor));
			// Recycled views may keep settings from another row type, so the margin, delete button
			// and text color are reset before either branch runs.
			holder.deleteButton.setVisibility(Button.VISIBLE);
			
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)holder.rowLinearLayout.getLayoutParams();
			params.setMargins(params.leftMargin, 0, params.rightMargin, params.bottomMargin);
			holder.rowLinearLayout.setLayoutParams(params);	
				
			boolean makeLightDetailsRow=false;	
			if(!mBlackRoomFlag) {
				// When the add row is present, the last position is always the add row; a count of
				// 1 means only the placeholder is there and the room has no lights yet.
				if(getCount() == 1 || position == getCount() - 1) {
					// Last row is the "add more lights" entry
					params = (LinearLayout.LayoutParams)holder.rowLinearLayout.getLayoutParams();	
					// A 7dp top margin converted to pixels by screen density; at density 2.0 that
					// is 14 px.
					float topmargin = 7.0f*getResources().getDisplayMetrics().density;
					params.setMargins(params.leftMargin, (int)topmargin, params.rightMargin, params.bottomMargin);
					holder.rowLinearLayout.setLayoutParams(params);	
					
					holder.titleTextView.setText(getResources().getString(R.string.settings_manage_rooms_add_more_lights));
					// Clears any URL and bitmap left from a recycled light row before the add icon
					// is set.
					holder.iconImageView.setImageUrl(null);
					holder.iconImageView.setImageBitmap(null);
					BitmapManager.INSTANCE.setBitmap(holder.iconImageView, BitmapFactory.decodeResource(getResources(), R.drawable.addicon), 50, 50);
					Drawable bgDrawable = getResources().getDrawable(R.drawable.middlecellshape);
					holder.rowLinearLayout.setBackgroundDrawable(bgDrawable);
					
					holder.deleteButton.setVisibility(Button.INVISIBLE);
				}
				else {
					makeLightDetailsRow=true;
				}
			}
			else {
				makeLightDetailsRow = true;
			}
			
			if(makeLightDetailsRow) {
				holder.titleTextView.setGravity(Gravity.CENTER_VERTICAL);
				holder.titleTextView.setText(item.name);
				
				holder.iconImageView.setImageResource(R.drawable.blankicon);
				holder.deleteButton.setVisibility(Button.VISIBLE);
				// Icon source: an image value of "1" means a per-device image downloaded by device
				// id; otherwise a server path in imgs is appended to the server URL under gwr/.
				if(item.image != null && item.image != "" && item.image.length() == 1 && Integer.parseInt(item.image) == 1) {
					String imageUrl = UrlImageView.downloadImageUrl(GWServer.instance().serverUrl, GWServer.instance().token, item.did);
					BitmapManager.INSTANCE.loadBitmap(imageUrl, holder.iconImageView, 50, 50);
				}
				else if(item.imgs != null) {
					String imageUrl = String.format("%sgwr/%s", delegate.getServerUrl(), item.imgs);
					BitmapManager.INSTANCE.loadBitmap(imageUrl, holder.iconImageView, 50, 50);
				}
				
				// Number of trailing items that are not ordinary middle rows: with the add row,
				// the last light sits at getCount()-2, and without it at getCount()-1.
				int	getCountAdjust;
				if(!mBlackRoomFlag) {
					getCountAdjust = 2;
				}
				else {
					getCountAdjust = 1;
				}
				
				// Example: 3 lights plus the add row give a count of 4 and an adjustment of 2, so
				// position 0 is rounded top, 1 is middle and 2 is rounded bottom. When the count
				// is at or below the adjustment, as with a single light, the middle shape is used.
				if(getCount() > getCountAdjust) {
					Drawable bgDrawable = getResources().getDrawable(R.drawable.middlecellshape);
				
					if (position == 0) {
						bgDrawable = getResources().getDrawable(R.drawable.roundedtopcellshape);
					}
					else if (position >= getCount() - getCountAdjust) {
						bgDrawable = getResources().getDrawable(R.drawable.roundedbottomcellshape);
					}
				
					holder.rowLinearLayout.setBackgroundDrawable(bgDrawable);
				}
				else {
					Drawable bgDrawable = getResources().getDrawable(R.drawable.middlecellshape);
					holder.rowLinearLayout.setBackgroundDrawable(bgDrawable);
				}

				// Lights in a color "0" room cannot be deleted here, which matches onClick
				// ignoring their taps.
				if(mBlackRoomFlag) {
					holder.deleteButton.setVisibility(Button.INVISIBLE);
				}
			}
			
			return convertView;
		}
		
		//--------------------------------------------------------------------------------------------------------------
		public View.OnClickListener getListener() {
			return listener;
		}

		//--------------------------------------------------------------------------------------------------------------
		public void setListener(View.OnClickListener listener) {
			this.listener = listener;

		}
	} 
	
	//------------------------------------------------------------------------------------------------------------------
	// roomDetailsViewAdapter
	//------------------------------------------------------------------------------------------------------------------
	public class roomDetailsViewAdapter extends ArrayAdapter<LocalRowObj> {
		private View.OnClickListener listener;
		private Context mContext;
		private int resourceId, resourceId2;

		//--------------------------------------------------------------------------------------------------------------
		public roomDetailsViewAdapter(Context context, int resourceId, int resourceId2, List<LocalRowObj> items, View.OnClickListener clistener) {
			super(context, resourceId, items);
			this.resourceId = resourceId;
			this.resourceId2 = resourceId2;
			setListener(clistener);
			mContext = context;
		}

		//--------------------------------------------------------------------------------------------------------------
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Builds a fresh row for every position without reusing convertView; this list has
			// only two rows.
			LinearLayout rowView = new LinearLayout(mContext);

			LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Position 0 uses the first layout (the name row), and every other position uses the
			// second (the color row).
			if(position == 0) {
				inflater.inflate(resourceId, rowView, true);
			}
			else {
				inflater.inflate(resourceId2, rowView, true);
			}
			
			LocalRowObj item = getItem(position);

			LinearLayout rowLinearLayout = (LinearLayout)rowView.findViewById(R.id.rowRoomDetailsLinearLayout);
			TextView titleTextView = (TextView)rowView.findViewById(R.id.titleTextView);
			TextView subtitleTextView = (TextView)rowView.findViewById(R.id.subtitleTextView);

			// Both the row and its disclosure button are tagged with the position, which onClick
			// maps to the name or color editor.
			rowLinearLayout.setTag(Integer.valueOf(position));
			rowLinearLayout.setOnClickListener(SettingsManageEachRoomView.this);
			
			titleTextView.setGravity(Gravity.CENTER_VERTICAL);
			subtitleTextView.setGravity(Gravity.CENTER_VERTICAL);
			
			// An empty room name shows the enter-name prompt instead.
			if(item.title.equalsIgnoreCase("")) {
				titleTextView.setText(getResources().getString(R.string.settings_manage_rooms_enter_room_name));
			}
			else {
				titleTextView.setText(item.title);
			}
			
			Button editButton = (Button)rowView.findViewById(R.id.disclosureicon);
			editButton.setOnClickListener(SettingsManageEachRoomView.this);
			editButton.setTag(Integer.valueOf(position));
			
			subtitleTextView.setText(item.subtitle);
			
			if (position == 0) {
				Drawable bgDrawable = getResources().getDrawable(R.drawable.roundedtopcellshape);
				rowLinearLayout.setBackgroundDrawable(bgDrawable);
			}
			else {
				UrlImageView iconImageView = (UrlImageView)rowView.findViewById(R.id.iconImageView);
				// Looks up a drawable named roomicon followed by the color id, for example
				// roomicon3 for color id 3.
				int colorId = Utils.getDrawableResourceId(getContext(), "roomicon" + item.colorid);
				iconImageView.setImageResource(colorId);
				Drawable bgDrawable = getResources().getDrawable(R.drawable.roundedbottomcellshape);
				rowLinearLayout.setBackgroundDrawable(bgDrawable);
			}

			return rowView;
		}

		//--------------------------------------------------------------------------------------------------------------
		public View.OnClickListener getListener() {
			return listener;
		}

		//--------------------------------------------------------------------------------------------------------------
		public void setListener(View.OnClickListener listener) {
			this.listener = listener;
		}
	}
	
}
