/*
 * Runs the search for new lights on a gateway and hands the lights it finds to the activity
 * delegate. Starting inclusion sends a start request, and a 200 reply begins a chain of
 * ProgressChecker polls every five seconds, each asking for the room carousel and the inclusion
 * progress. Carousel replies are scanned for unconfigured lights, which are queued in the
 * delegate's newLightsTobeAdded and then moved into lightsNew. Each moved light gets a
 * deviceGetInfo request; replies marked preprocessForBatch are gathered and sent as one gwrBatch,
 * whose reply enables Next. The delegate owns the shared light lists, the rooms array and the
 * navigation between views.
 */
package com.telrovik.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrovik.GOPLib.GWDeviceGetInfo;
import com.telrovik.GOPLib.GWGatewayInclusionProgressGet;
import com.telrovik.GOPLib.GWGatewayInclusionStart;
import com.telrovik.GOPLib.GWGatewayInclusionStop;
import com.telrovik.GOPLib.GWRBatch;
import com.telrovik.GOPLib.GWRequest;
import com.telrovik.GOPLib.GWRoomGetCarousel;
import com.telrovik.GOPLib.GWServer;
import com.telrovik.R;
import com.telrovik.SettingsSearchNewLightsActivity;
import com.telrovik.bean.Device;
import com.telrovik.bean.Room;
import com.telrovik.constant.DeviceType;
import com.telrovik.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class SettingsSearchNewLightsView extends LinearLayout implements View.OnClickListener, View.OnKeyListener, GWRequest.GWRequestEvent {
	private TextView title;
	private TextView subtitle;
	private TextView bulbCount;
	private FrameLayout spinningSearchIconFrameLayout;
	private ImageView animImageView; 	
	private Button cancelBtn;
	private Button nextBtn;
	
	private SettingsSearchNewLightsActivity delegate;

	private WaitProgressDialog mProgressDialog;
	/**
	 * Seconds between progress polls; times 1000 it is the postDelayed delay, and times pollCount
	 * it is the elapsed search time.
	 */
	private static final int PROGRESSPOLLSECONDS = 5;
	/**
	 * The search gives up once pollCount * PROGRESSPOLLSECONDS reaches this, which happens on the
	 * 72nd in-progress reply (72 * 5 = 360).
	 */
	private static final int PROGRESSTIMEOUTSECONDS = 360;
	private Room dummyRoom;
	/**
	 * Number of in-progress replies since inclusion was last started or stopped; both of those
	 * reset it to zero.
	 */
	private int pollCount;
	/**
	 * Last light total shown in bulbCount; the label and the detect counter change only when a
	 * scan gives a different total.
	 */
	private int unconfiguredLightsCount;
	/**
	 * Increased on each in-progress poll and set back to zero whenever the found-light total
	 * changes; nothing in this class reads it.
	 */
	private int gatewayInclusionProcessLastBulbDetectPollCount;
	
	/**
	 * Holds the gcmdDictionary of each preprocessed request until noOfCmdsBatch of them are
	 * gathered; show() creates it, so show() must run before any batch reply.
	 */
	private ArrayList<HashMap<String, Object>> gcmdDictionaries;
	/**
	 * Created in show(); configureNewBulbsFound clears its queue, so show() must run before lights
	 * are handed on.
	 */
	private Handler batchGOPCallHandler;
	/**
	 * How many preprocessed requests the current batch waits for; set from the pending-light count
	 * when lights are handed on.
	 */
	private int noOfCmdsBatch;
	/**
	 * Created once and reused by showAlertDialog, which overwrites its title, message and button
	 * on each call.
	 */
	private AlertDialog dialog;
	/**
	 * Devices whose known is "0" and offline is "1" in the latest carousel; when lightsNew is not
	 * empty, Next shows the bulb-not-found dialog instead of moving on.
	 */
	private int notFoundDevice;
	
	public SettingsSearchNewLightsView(Context context) {
		super(context);
		initView();
	}
	
	public SettingsSearchNewLightsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	/**
	 * Inflates the layout into this view, wires both buttons to onClick and ends hidden; the
	 * hide() call also posts a stop for the search animation.
	 */
	private void initView() {
		Log.d("GreenWave","SettingsSearchNewLightsView::initView");
	
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.settingssearchnewlightsview, this, true);
		spinningSearchIconFrameLayout = (FrameLayout)findViewById(R.id.spinningSearchIconFrameLayout);
		
		cancelBtn = (Button)findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(this);
		
		nextBtn = (Button)findViewById(R.id.nextBtn);
		nextBtn.setOnClickListener(this);
		
		mProgressDialog = new WaitProgressDialog(getContext());
		
		animImageView = (ImageView) findViewById(R.id.settingssearch);
		
		title = (TextView)findViewById(R.id.title);
		title.setText(getResources().getString(R.string.settings_search_for_new_lights));	
		
		subtitle = (TextView)findViewById(R.id.subtitle);
		subtitle.setText(getResources().getString(R.string.settings_search_please_turn_on_the_light));
		bulbCount = (TextView)findViewById(R.id.bulbCount);		
		
		dialog = new AlertDialog.Builder(getContext()).create();
		
		hide();
	}

	public void setDelegate(SettingsSearchNewLightsActivity del) {
		delegate = del;
	}
	
	@Override
	public void onClick(View v) {
		Utils.playButtonClick(getContext());
		
		switch (v.getId()) {
		case R.id.cancelBtn:
			// Cancel sends the inclusion stop and leaves the activity right away, without waiting
			// for the stop reply.
			GWServer.instance().gatewayInclusionStop(SettingsSearchNewLightsView.this,null);
			delegate.exitSearchNewLightsActivity();
			break;
			
		case R.id.nextBtn:		
			// Lights that were reported offline and unknown get a warning dialog first, but only
			// if at least one new light was also found.
			if (notFoundDevice > 0 && delegate.lightsNew.size() > 0)
				delegate.showBulbNotFoundDlg();
			else
				configNewLightsOrExitThisView();
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * With at least one new light, the first one becomes the selected light and the configuration
	 * view opens. With none, a non-cancellable alert appears, and its OK exits the activity.
	 */
	public void configNewLightsOrExitThisView() {
		if (delegate.lightsNew.size() > 0) {
			delegate.selectedLight = delegate.lightsNew.get(0);
			delegate.showSettingsConfigNewLightsView();
			delegate.settingsConfigNewLightsView.updateBackAndNextButtons();
		}
		else {
			AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
			alert.setCancelable(false);		
			alert.setTitle(getResources().getString(R.string.alert_error_no_new_lights_title));
			alert.setMessage(getResources().getString(R.string.alert_error_no_new_device_message));
			alert.setNeutralButton(getResources().getString(R.string.alert_ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							delegate.exitSearchNewLightsActivity();
						}
					});
			alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {				
					// Consumes the first press of the search key so it does nothing while the
					// alert is up; every other key keeps its default handling.
					if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
						return true; 
					}
					else { 
						return false; 
					}
				}
			});
			alert.show();			
		}
	}
	
	public void refresh(){
		
	}
	
	/**
	 * Each call starts a fresh batch list and handler and disables Next. Next is enabled again by
	 * a batch reply or by the gateway's done state.
	 */
	public void show() {
		gcmdDictionaries = new ArrayList<HashMap<String, Object>>();
		batchGOPCallHandler = new Handler();
		
		spinningSearchIconFrameLayout = (FrameLayout)findViewById(R.id.spinningSearchIconFrameLayout);
		spinningSearchIconFrameLayout.setVisibility(View.VISIBLE);
		refresh();
		setVisibility(View.VISIBLE);
		nextBtn.setEnabled(false);
		// The frame animation starts 100 ms later through ShowSearchAnimAfterDelay, on the looper
		// of the thread that calls show().
		android.os.Handler aHandler = new ShowSearchAnimAfterDelay();
		Message m = new Message();
		aHandler.sendMessageDelayed(m, 100);		
	}

	/**
	 * Hides the spinner and shows the wait dialog. 100 ms later the dialog is shown again and the
	 * carousel is requested, and the carousel reply cancels the dialog.
	 */
	public void requestToConfigLights(){
		spinningSearchIconFrameLayout.setVisibility(View.INVISIBLE);
		refresh();
		setVisibility(View.VISIBLE);
		mProgressDialog.show(getContext(), "", "", true, false, null);
		android.os.Handler aHandler = new ShowWaitViewAndRequestRoomGetCarouselAfterDelay();
		Message m = new Message();
		aHandler.sendMessageDelayed(m, 100);		
		
	}
	class ShowWaitViewAndRequestRoomGetCarouselAfterDelay extends android.os.Handler{
		@Override
		public void handleMessage(Message msg){
			mProgressDialog.show(getContext(), "", "", true, false, null);
			sendRoomGetCarousel();
		}
	}

	/**
	 * Resets the counters and sends the start request. Polling begins only when the start reply
	 * comes back with 200.
	 */
	public void startGatewayInclusion() {
		unconfiguredLightsCount = 0;
		pollCount = 0;
		resetGatewayInclusionProcessLastBulbDetectPollCount();
		GWServer.instance().gatewayInclusionStart(SettingsSearchNewLightsView.this,null);
		delegate.lightsNew = new ArrayList<Device>();
		
	}

	/**
	 * Resets the poll counters and sends the stop request; an error reply shows the communication
	 * alert.
	 */
	public void stopGatewayInclusion() {
		pollCount = 0;
		resetGatewayInclusionProcessLastBulbDetectPollCount();
		GWServer.instance().gatewayInclusionStop(SettingsSearchNewLightsView.this,null);
	}
		
	public void hide() {
		searchAnimationStop();
		setVisibility(View.INVISIBLE);
	}

	/**
	 * Posting to animImageView runs the start on the UI thread. The view's background must be an
	 * AnimationDrawable, or the cast throws inside the Runnable.
	 */
	public void searchAnimationStart() {
		
		animImageView.post(new Runnable(){
	        public void run(){
	        	AnimationDrawable animation = (AnimationDrawable)animImageView.getBackground();
				animation.start();
	        }
	    });
	}

	public void searchAnimationStop() {
		animImageView.post(new Runnable(){
	        public void run(){
	        	AnimationDrawable animation = (AnimationDrawable)animImageView.getBackground();
	        	animation.stop();
	        }
	    });
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {	
		switch (keyCode) {			
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
			return true;
		}
		
		return false;
	}

	class ShowSearchAnimAfterDelay extends android.os.Handler {
		public void handleMessage(Message msg) {
			searchAnimationStart();
		}
	};
		
	/**
	 * Lighting gateways request the carousel with the field list only; other gateways also pass
	 * "bycolor" and false.
	 */
	public void sendRoomGetCarousel() {		
			if(delegate.isLightingGateway){
				GWServer.instance().roomGetCarousel(SettingsSearchNewLightsView.this,
						"name,power,product,class,image,imageurl,control,realtype");
			}else{
				GWServer.instance().roomGetCarousel(SettingsSearchNewLightsView.this,
						"name,power,product,class,image,imageurl,control,realtype", "bycolor", false);
			}
	}
	
	public void requestCompleted(GWRequest request) {

		// Any exception thrown while casting or parsing a reply is printed and dropped, and that
		// reply has no further effect.
		try {
			// requests preprocessed for a batch are collected and sent together
			if (request.preprocessForBatch == true)
			{
				preprocessForBatchComplete(request);
				// Cleared after the command is collected, so a later completion of the same
				// request object goes through the normal dispatch below.
				request.preprocessForBatch = false;
			}
			else
			{	
				if (request instanceof GWRBatch) 
				{
					batchComplete(request);
				}
				else if (request instanceof GWDeviceGetInfo)
				{
					// On success, the returned rcgroup is copied to every light in lightsNew whose
					// did equals the requested did.
					if (request.resultCode != 200) {
						String alertTitle = getResources().getString(R.string.alert_error_device_title);
						String message = getResources().getString(R.string.alert_error_devicegetinfo_message);
						gwServerRequestHasEncounteredError(request.resultCode, alertTitle, message, getContext());
					}
					else
					{
						GWDeviceGetInfo.Response resp = (GWDeviceGetInfo.Response)request.response;
						GWDeviceGetInfo info = (GWDeviceGetInfo)request;
						for(Device d:delegate.lightsNew)
						{
							if(d.did.equals(info.did))
							{
								d.rcgroup = resp.rcgroup;
							}
						}
					}
				}
				else if (request instanceof GWGatewayInclusionStart) {
					if(request.resultCode != 200) {
						String alertTitle = "";
						String message = getResources().getString(R.string.settings_unable_to_communicate);
						gwServerRequestHasEncounteredError(request.resultCode, alertTitle, message, getContext());
					}
					else {
						// A 200 reply to start schedules the first ProgressChecker five seconds
						// later; after that, each in-progress reply schedules the next one.
						postDelayed(new ProgressChecker(), PROGRESSPOLLSECONDS * 1000);
					}
				}
				else if (request instanceof GWGatewayInclusionStop) {
					if(request.resultCode != 200) {
						String alertTitle = "";
						String message = getResources().getString(R.string.settings_unable_to_communicate);
						gwServerRequestHasEncounteredError(request.resultCode, alertTitle, message, getContext());
					}
				}
				else if (request instanceof GWGatewayInclusionProgressGet) {
					if(request.resultCode != 200) {
						String alertTitle = "";
						String message = getResources().getString(R.string.settings_unable_to_communicate);
						gwServerRequestHasEncounteredError(request.resultCode, alertTitle, message, getContext());
					}
					else {
						GWGatewayInclusionProgressGet.Response resp = (GWGatewayInclusionProgressGet.Response)request.response;
						// use the state of the first gateway returned
						GWGatewayInclusionProgressGet.Response.Gateway gw = null;
						// An empty gateway list leaves gw null and is treated the same as state 2.
						if(resp.gateways.size() > 0)gw = resp.gateways.get(0);
						// State 2 or no gateway hides the view and shows a communication alert.
						// State 0 means inclusion finished: the animation stops, Next is enabled
						// and the found lights are handed on. The state is parsed as an int, so a
						// non-numeric value throws and the reply is dropped.
						if(gw == null || Integer.parseInt(gw.state) == 2) {
							hide();
							AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
							alert.setCancelable(false);		
							alert.setTitle("");
							String message = getResources().getString(R.string.settings_unable_to_communicate);
							alert.setMessage(message);
							alert.setNeutralButton(getResources().getString(R.string.alert_ok), null);		
							alert.show();
						}
						else if(Integer.parseInt(gw.state) == 0) {
							searchAnimationStop();
							nextBtn.setEnabled(true);	
							configureNewBulbsFound();
						}
						else {						
							// Any other state counts one poll. For example, the 72nd gives 72 * 5
							// = 360 >= 360, so the alert shows and no further poll is scheduled.
							pollCount++;
							gatewayInclusionProcessLastBulbDetectPollCount++;
							if(pollCount * PROGRESSPOLLSECONDS >= PROGRESSTIMEOUTSECONDS) {	
								hide();
								AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
								alert.setCancelable(false);		
								alert.setTitle("");
								String message = getResources().getString(R.string.settings_unable_to_communicate);
								alert.setMessage(message);
								alert.setNeutralButton(getResources().getString(R.string.alert_ok), null);		
								alert.show();
							}
							else {
								// Start the next polling event.
								postDelayed(new ProgressChecker(), PROGRESSPOLLSECONDS * 1000);
							}
						}
					}
				
				}		
				else if (request instanceof GWRoomGetCarousel) { 
					// The wait dialog is cancelled on every carousel reply, success or not.
					mProgressDialog.cancel();				
					if (request.resultCode == 200) {
						GWRoomGetCarousel.Response resp = (GWRoomGetCarousel.Response)request.response;			
					
						Collections.sort(resp.rooms, new GWRoomGetCarousel.RoomComparator());
						
						// roomsArray and notFoundDevice are rebuilt from scratch on every carousel
						// reply.
						delegate.roomsArray = new ArrayList<Room>();
						int unconfiguredLightCountNew = 0;
						notFoundDevice=0;
						for(GWRoomGetCarousel.Response.Room iterRoom : resp.rooms) {	
							dummyRoom = new Room();
							dummyRoom.colorid = iterRoom.colorid;
							dummyRoom.name = iterRoom.name;							
							dummyRoom.icon = "";
							
							new ArrayList<Object>().clear();
							
							boolean roomContainsADevice = false;
							for(GWRoomGetCarousel.Response.Device iterDevice : iterRoom.devices) {
								// unknown devices reported offline count as not found
								if("0".equals(iterDevice.known)&&"1".equals(iterDevice.offline))
									notFoundDevice++;
								int knownValue = -1;
								// A missing or empty known value leaves knownValue at -1, and the
								// device is skipped entirely, just like motion sensors and remote
								// controls.
								if(iterDevice.known != null && iterDevice.known.length() > 0)knownValue = Integer.parseInt(iterDevice.known);
								if (knownValue >= 0 && !DeviceType.isMotionSensorDevice(iterDevice.prodtypeid) && !DeviceType.isRemoteControlDevice(iterDevice.nodetype)) {
									roomContainsADevice = true;
									boolean found_lights;
									// A light counts as found when known is "0" and offline is
									// null, "0" or empty. For example, known "0" with offline "1"
									// adds to notFoundDevice but is not found.
									if(iterDevice.known.equals("0") && (iterDevice.offline == null || iterDevice.offline.equals("0") || iterDevice.offline.equals(""))){
										found_lights =true;
									}
									else{
										found_lights = false;
									}
									// On lighting gateways, only found lights count. On other
									// gateways, any light or fixture node type counts, whatever
									// its known and offline values.
									if((delegate.isLightingGateway && found_lights) || (!delegate.isLightingGateway && DeviceType.nodeTypeIsEitherLightOrFixture(iterDevice.nodetype))) {
										boolean deviceNeedsToBeAdded = true;
										// The total counts every matching device in the reply,
										// including lights already moved into lightsNew.
										unconfiguredLightCountNew++;
										Device dummyDevice = new Device();
										dummyDevice.color = iterRoom.colorid;
										dummyDevice.did = iterDevice.did;
										dummyDevice.image = iterDevice.image;
										dummyDevice.imgs = iterDevice.imgs;
										dummyDevice.known = iterDevice.known;
										dummyDevice.name = iterDevice.name;
										dummyDevice.nodetype = iterDevice.nodetype;
										dummyDevice.newImage = null;
										dummyDevice.newImageFlag = "false";
										dummyDevice.type = "Light";
										dummyDevice.prodtype = iterDevice.prodtype;
										
										// Matches by did, ignoring case, against lightsNew and the
										// pending list, so each light is queued once. If lightsNew
										// is null, nothing is queued.
										if (delegate.lightsNew != null) {
											for (Device device : delegate.lightsNew) {
												if ((dummyDevice.did).equalsIgnoreCase(device.did)) {
													deviceNeedsToBeAdded = false;
												}
											}
	
											if (delegate.newLightsTobeAdded != null) {
												for (Device device : delegate.newLightsTobeAdded) {
													if ((dummyDevice.did).equalsIgnoreCase(device.did)) {
														deviceNeedsToBeAdded = false;
													}
												}
											}
											
											if (deviceNeedsToBeAdded) {
												delegate.newLightsTobeAdded.add(dummyDevice);
											}
										}
									}
								}
							}
							
							// Runs after each room whenever lights are still pending.
							if (delegate.newLightsTobeAdded.size() > 0)
								delegate.settingsConfigNewLightsView.updateBackAndNextButtons();

							if(roomContainsADevice) {
								dummyRoom.icon = "";
								dummyRoom.colorid = iterRoom.colorid;
								delegate.roomsArray.add(dummyRoom);
							}
							
							// The running total is compared after each room, so one reply can
							// update the label several times. For example, two lights in the first
							// room and one in the next show 2, then 3.
							if(unconfiguredLightsCount != unconfiguredLightCountNew) {
								unconfiguredLightsCount = unconfiguredLightCountNew;
								bulbCount.setText(String.valueOf(unconfiguredLightsCount));
							
								resetGatewayInclusionProcessLastBulbDetectPollCount();
							}
							
							// Once any light has been counted, the pending lights are handed on
							// after every room of this reply.
							if (unconfiguredLightsCount > 0)
								configureNewBulbsFound();
						}
						
						// Other gateways stop the animation after a single carousel scan; lighting
						// gateways keep it running until the progress state reaches 0.
						if(!delegate.isLightingGateway){
							searchAnimationStop();
						}
						
						// When the search step is skipped, pending lights are handed on straight
						// after the scan.
						if (delegate.skipSearchNewLights)
							configureNewBulbsFound();
					}
					else
					{
						 String alertTitle = "";
						 String message = getResources().getString(R.string.alert_error_roomgetcarousel_message);
						 gwServerRequestHasEncounteredError(request.resultCode, alertTitle, message, getContext());
						 // A failed carousel shows its error (or finishes on 401) and hides the
						 // view.
						 hide();
					}
				}
			}
			
		} catch(Exception e) {
			e.printStackTrace();
		}
    }

	/**
	 * Each run sends a carousel request with a shorter field list and a progress request.
	 * requestCompleted handles each reply separately, and only the progress reply schedules the
	 * next run.
	 */
	private class ProgressChecker implements Runnable {
		public void run() {
			GWServer.instance().roomGetCarousel(SettingsSearchNewLightsView.this, "name,image,imageurl,realtype,product,class");
			GWServer.instance().gatewayInclusionProgressGet(SettingsSearchNewLightsView.this,null);
		}
	}
	
	private void resetGatewayInclusionProcessLastBulbDetectPollCount() {
		gatewayInclusionProcessLastBulbDetectPollCount = 0;
	}

	/**
	 * Drops queued handler messages and sets the batch size to the number of pending lights. Each
	 * pending light is then moved into lightsNew and gets a deviceGetInfo request with a true
	 * flag, and the pending list is emptied. With nothing pending, the batch size becomes 0 and no
	 * request is sent.
	 */
	private void configureNewBulbsFound() {
		batchGOPCallHandler.removeCallbacksAndMessages(null);
		noOfCmdsBatch = delegate.newLightsTobeAdded.size();
		
		for (Device device : delegate.newLightsTobeAdded) {
			delegate.lightsNew.add(device);
			GWServer.instance().deviceGetInfo(SettingsSearchNewLightsView.this, device.did, true);
		}	
		
		delegate.newLightsTobeAdded.clear();
	}
	
	/**
	 * The batch goes out when the gathered count equals noOfCmdsBatch. For example, with three
	 * lights handed on, the third preprocessed reply sends one gwrBatch of three commands and the
	 * count returns to 0.
	 */
	public void preprocessForBatchComplete(GWRequest request) {
		gcmdDictionaries.add(request.gcmdDictionary);

		if (gcmdDictionaries.size() == noOfCmdsBatch) {
			noOfCmdsBatch = 0;
			GWServer.instance().gwrBatch(SettingsSearchNewLightsView.this, gcmdDictionaries);
			gcmdDictionaries.clear();
		}
	}

	/**
	 * A batch reply enables Next; when the search step is skipped, it also moves straight on to
	 * configuration or exits.
	 */
	public void batchComplete(GWRequest request) {
		nextBtn.setEnabled(true);
		if (delegate.skipSearchNewLights)
			configNewLightsOrExitThisView();
	}
	
	/**
	 * A 401 reply finishes the activity with result 2000. Any other code shows the alert, but only
	 * while this view is visible.
	 */
	public void gwServerRequestHasEncounteredError(int resultCode, String alertTitle, String message, Context aContext) {
		switch (resultCode) {
		case 401:
			delegate.setResult(2000);
			delegate.finish();
			break;

		default:
			if (getVisibility() == VISIBLE) {
				showAlertDialog(alertTitle, message);
			}
			break;
		}
	}
	
	/**
	 * The OK button dismisses the alert and finishes the whole activity.
	 */
	public void showAlertDialog(String alertTitle, String message) {
		dialog.setTitle(alertTitle);
		dialog.setMessage(message);
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", 
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int i) {
					dialog.dismiss();
					delegate.finish();
				}
		});
		dialog.show();
	}

	public void stopCallback() {
		
	}
}
