/*
 * Fetches the gateway's default away and night scenes, turns each response into a
 * SmartControlObject held in a static field, and later sends each object back as a scene create or
 * edit. A caller first starts it with ACTION_START_GET_DEFAULT_DEVICE, which resets both static
 * objects and issues two requests. requestCompleted fills the object whose name matches the
 * response and, on a 200 result, broadcasts ACTION_FINISH_GOP_CALL. ACTION_COMMIT_AWAY and
 * ACTION_COMMIT_NIGHT turn the matching object's selections into an XML device string and its
 * times into comma lists, then call sceneCreateEdit. The service stops itself after each
 * default-devices or create/edit response.
 */
package com.telrovik.smartcontrol.oobe;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.telrovik.GOPLib.GWRequest;
import com.telrovik.GOPLib.GWSceneCreateEdit;
import com.telrovik.GOPLib.GWSceneGetDefaultDevices;
import com.telrovik.GOPLib.GWServer;
import com.telrovik.bean.Device;
import com.telrovik.bean.Room;
import com.telrovik.bean.SmartControlObject;

import java.util.ArrayList;
import java.util.Collections;

public class OOBESmartControlService extends Service implements GWRequest.GWRequestEvent {

	/**
	 * Static so the objects outlive each service instance between the fetch start and the later
	 * commit starts; startGetDefault replaces both, so a commit sends whatever state these public
	 * fields hold at that moment.
	 */
	public static SmartControlObject smartControlObjAway;
	public static SmartControlObject smartControlObjNight;
	
	public static final String ACTION_START_GET_DEFAULT_DEVICE = "ACTION_START_GET_DEFAULT_DEVICE";
	public static final String ACTION_COMMIT_AWAY = "ACTION_COMMIT_AWAY";
	public static final String ACTION_COMMIT_NIGHT = "ACTION_COMMIT_NIGHT";
	public static final String ACTION_FINISH_GOP_CALL  = "ACTION_FINISH_GOP_CALL";
	
	/**
	 * Holds the last default-devices response; with two requests in flight it is overwritten by
	 * whichever answers last.
	 */
	public GWSceneGetDefaultDevices.Response scene;
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null makes the service start-only, so every action arrives through
		// onStartCommand.
		return null;
	}
	
	@Override 
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// A null intent carries no action, so the service stops and asks not to be recreated.
		if (intent == null) {
			stopSelf();
			return START_NOT_STICKY;
		}
		
		String action = intent.getAction();
		
		// Any action other than the three handled here stops the service without doing any work.
		if(action.equals(ACTION_START_GET_DEFAULT_DEVICE)) {
			startGetDefault();
		} else if(action.equals(ACTION_COMMIT_AWAY)) {
			commitAway();
		} else if(action.equals(ACTION_COMMIT_NIGHT)) {
			commitNight();
		} else {
			stopSelf();
		}
		
		return super.onStartCommand(intent, flags, startId);
	}

	private void startGetDefault() {
		// Fresh objects discard any earlier rooms and settings; each response is later matched to
		// one of them by scene name, not by the order in which the requests were sent.
		smartControlObjAway = new SmartControlObject();
		smartControlObjNight = new SmartControlObject();

		// The second argument names the scene whose defaults are fetched; both answers come back
		// through requestCompleted.
		GWServer.instance().sceneGetDefaultDevices(this, "away", "bycolor");
		GWServer.instance().sceneGetDefaultDevices(this, "night", "bycolor");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Joins startTimeArray into a comma list, for example [a, b, c] becomes "a,b,c" with no
	 * trailing comma, and stopTimeArray likewise. When an array is null or empty, the existing
	 * string is sent unchanged.
	 */
	private void joinTimes(SmartControlObject scObj) {
		int i;
		if (scObj.startTimeArray != null && scObj.startTimeArray.size() > 0)
		{
			scObj.starttime = "";
			for (i = 0; i < scObj.startTimeArray.size(); i++) {
				scObj.starttime = scObj.starttime + scObj.startTimeArray.get(i) + (i==(scObj.startTimeArray.size()-1)?"":",");
			}
		}

		if (scObj.stopTimeArray != null && scObj.stopTimeArray.size() > 0)
		{
			scObj.stoptime = "";
			for (i = 0; i < scObj.stopTimeArray.size(); i++) {
				scObj.stoptime = scObj.stoptime + scObj.stopTimeArray.get(i) + (i==(scObj.stopTimeArray.size()-1)?"":",");
			}
		}
	}

	public void commitAway() {
		// createDeviceString can rewrite cmdpower and value on selected Device objects as a side
		// effect, so the static object changes even when the request is later refused.
		String deviceString = createDeviceString(smartControlObjAway);
		
		joinTimes(smartControlObjAway);
		
		GWServer.instance().sceneCreateEdit(this,
				smartControlObjAway.sid,
				smartControlObjAway.active,
				smartControlObjAway.name,
				smartControlObjAway.type,
				smartControlObjAway.every,
				smartControlObjAway.starttime,
				smartControlObjAway.stoptime,
				"false", // random
				null, // tag
				"away.png",
				deviceString);
	}
	
	/**
	 * Like commitAway, this rebuilds starttime and stoptime from their arrays when they are set,
	 * and otherwise sends whatever strings are already set.
	 */
	public void commitNight() {
		String deviceString = createDeviceString(smartControlObjNight);
		
		joinTimes(smartControlObjNight);
		
		GWServer.instance().sceneCreateEdit(this,
				smartControlObjNight.sid,
				smartControlObjNight.active,
				smartControlObjNight.name,
				smartControlObjNight.type,
				smartControlObjNight.every,
				smartControlObjNight.starttime,
				smartControlObjNight.stoptime,
				"false", // random
				null, // tag
				"night.png",
				deviceString);
	}
	/**
	 * Builds one device element per selected room, or per selected device inside an unselected
	 * room, with a power and a level command each. Rooms that are null or empty give an empty
	 * string.
	 */
	private String createDeviceString(SmartControlObject smartControlObj)
	{
		// create device string
		StringBuilder deviceString = new StringBuilder(String.format(""));
		
		int roomcount = (smartControlObj.rooms != null)?smartControlObj.rooms.size():0;
		for (int i=0;i<roomcount;i++)
		{
			ArrayList<Device> devices = smartControlObj.rooms.get(i).devices;
			String selected = smartControlObj.rooms.get(i).selected;
			String cmdpower = smartControlObj.rooms.get(i).cmdpower;	
			// Normalizes cmdpower: null, any text containing "null", or "0" all become "0", so the
			// checks below can compare against "0" alone.
			if (cmdpower == 		null || (cmdpower != 	null && cmdpower.contains("null")) 	|| (cmdpower != 	null && cmdpower.equalsIgnoreCase("0"))) { cmdpower = "0"; }			
			String value =  smartControlObj.rooms.get(i).value;
			if (value == 			null || (value != 		null && value.contains("null")) 	|| (value != 		null && value.equalsIgnoreCase("0"))) { value = "0"; }			
		
			// A selected room is sent as a single entry and its device list is ignored.
			if (selected != null && selected.compareTo("yes") == 0)
			{
				String type = "R";
				String id = "";
				// Colorid "9" gives type "R" with an empty id; any other value gives type "C" with
				// the colorid as id, e.g. colorid "3" gives id 3 and type C.
				if (smartControlObj.rooms.get(i).colorid.equals("9") == false)
				{			
					type = "C";
					id = smartControlObj.rooms.get(i).colorid;
				}
				
				// In manual mode the normalized values go out unchanged, e.g. cmdpower "1" and
				// value "null" send power 1 and level 0. Otherwise that room is skipped, because
				// value became "0".
				if(smartControlObj.isDefaultManualType.equalsIgnoreCase("true"))
				{
					deviceString.append(String.format("<device><id>%s</id><type>%s</type><cmd><type>power</type><value>%s</value></cmd><cmd><type>level</type><value>%s</value></cmd></device>", id, type, cmdpower, value));
					continue;	
				}
				else 
				{
					if(cmdpower.equalsIgnoreCase("0") || value.equalsIgnoreCase("0"))
						continue;
					
				}
				// Outside manual mode every room that gets this far is sent at level 100, whatever
				// value it had.
				value = "100";
				deviceString.append(String.format("<device><id>%s</id><type>%s</type><cmd><type>power</type><value>%s</value></cmd><cmd><type>level</type><value>%s</value></cmd></device>", id, type, cmdpower, value));				
			}
			else
			{
		    	// Reached only for unselected rooms; each selected device is then sent with type
		    	// "D" and its did as id.
		    	int devicecount = devices.size();
		    	for (int k=0;k<devicecount;k++)
		    	{
		    		String dselected = devices.get(k).selected;
					if (dselected != null && dselected.compareTo("yes") == 0)
					{
						Device d = devices.get(k);
						// Unlike the room case, the normalized values are written back into the
						// Device itself.
						if (d.cmdpower == 		null || (d.cmdpower != 	null && d.cmdpower.contains("null")) || (d.cmdpower != 	null && d.cmdpower.equalsIgnoreCase("0"))) { d.cmdpower = "0"; }			
						if (d.value == 			null || (d.value != 	null && d.value.contains("null")) 	 || (d.value != 	null && d.value.equalsIgnoreCase("0"))) { d.value = "0"; }			
					
						if(smartControlObj.isDefaultManualType.equalsIgnoreCase("true"))
						{
							deviceString.append(String.format("<device><id>%s</id><type>D</type><cmd><type>power</type><value>%s</value></cmd><cmd><type>level</type><value>%s</value></cmd></device>", d.did, d.cmdpower, d.value));
							continue;
						}
						else
						{
							// Only power is checked here: a device with power "1" and level "0" is
							// still sent, and its stored value is overwritten with "100".
							if(d.cmdpower.equalsIgnoreCase("0"))
								continue;
						}
						 d.value = "100";
						 deviceString.append(String.format("<device><id>%s</id><type>D</type><cmd><type>power</type><value>%s</value></cmd><cmd><type>level</type><value>%s</value></cmd></device>", d.did, d.cmdpower, d.value));
					}
		    	}
			}
		}

		return deviceString.toString();
	}
	

	@Override
	public void requestCompleted(GWRequest request) {
		if(request instanceof GWSceneGetDefaultDevices)
		{
			// On a result other than 200 nothing is copied and nothing is broadcast, but the
			// service still stops below.
			if (request.resultCode == 200)
			{
				try {
					scene = (GWSceneGetDefaultDevices.Response)request.response;
			
					// Rooms are sorted with RoomComparator before copying, so the static rooms
					// list follows that order.
					Collections.sort(scene.rooms, new GWSceneGetDefaultDevices.RoomComparator());
					int _roomCount = 0;
					int _deviceCount = 0;
					for (int i=0;i<scene.rooms.size();i++)
					{
						GWSceneGetDefaultDevices.Response.Room tempRoom = scene.rooms.get(i);
						
						Room sRoom = new Room();
						sRoom.rid = tempRoom.rid;
						sRoom.name = tempRoom.name;
						sRoom.colorid = tempRoom.colorid;
						
						for (int j=0;j<tempRoom.devices.size();j++)
						{
							GWSceneGetDefaultDevices.Response.Device tempDevice = tempRoom.devices.get(j);
				
							Device sDevice = new Device();
							sDevice.did = tempDevice.did;
							sDevice.name = tempDevice.name;
														
							// When the new room counts as selected, each device copies the room's
							// selection, power and level.
							if(sRoom.selected.equalsIgnoreCase("yes"))
							{
								sDevice.selected = "yes"; 
								
								sDevice.cmdpower = sRoom.cmdpower;								
								sDevice.value = sRoom.value;
							}						
							sRoom.devices.add(sDevice);	
							_deviceCount++;
						}					
						_roomCount++;
						
						// A scene whose name is neither away nor night is still walked, but its
						// rooms are dropped.
						if(scene.name.equalsIgnoreCase("away"))	
							smartControlObjAway.rooms.add(sRoom);
						else if(scene.name.equalsIgnoreCase("night"))
							smartControlObjNight.rooms.add(sRoom);						
					}			
					if(scene.name.equalsIgnoreCase("away"))
					{
						// _deviceCount totals devices across all rooms, e.g. 2 rooms holding 3 and
						// 2 devices give "2 room(s) 5 device(s)"; with no rooms deviceStr keeps
						// its old value.
						if (_roomCount > 0 && _deviceCount > 0)
							smartControlObjAway.deviceStr = new StringBuilder(String.valueOf(_roomCount)).append(" room(s) ").append(_deviceCount).append(" device(s)").toString();													
						else if (_roomCount > 0)
							smartControlObjAway.deviceStr = new StringBuilder(String.valueOf(_roomCount)).append(" room(s)").toString();						
						else if (_deviceCount > 0)
							smartControlObjAway.deviceStr = new StringBuilder(String.valueOf(_deviceCount)).append(" device(s)").toString();
										
						smartControlObjAway.newimage = "";
						smartControlObjAway.newimageflag = "false";
						smartControlObjAway.icon = scene.icon;
						smartControlObjAway.name = scene.name;
						smartControlObjAway.sid = scene.sid;
						smartControlObjAway.type = "customschedule";						
						smartControlObjAway.iconname = "away";
						smartControlObjAway.newimageflag = "true";  
						smartControlObjAway.isDefaultManualType = "true";
					}
					else if(scene.name.equalsIgnoreCase("night"))
					{						
						if (_roomCount > 0 && _deviceCount > 0)
							smartControlObjNight.deviceStr = new StringBuilder(String.valueOf(_roomCount)).append(" room(s) ").append(_deviceCount).append(" device(s)").toString();													
						else if (_roomCount > 0)
							smartControlObjNight.deviceStr = new StringBuilder(String.valueOf(_roomCount)).append(" room(s)").toString();						
						else if (_deviceCount > 0)
							smartControlObjNight.deviceStr = new StringBuilder(String.valueOf(_deviceCount)).append(" device(s)").toString();
										
						smartControlObjNight.newimage = "";
						smartControlObjNight.newimageflag = "false";
						smartControlObjNight.icon = scene.icon;
						smartControlObjNight.name = scene.name;
						smartControlObjNight.sid = scene.sid;
						smartControlObjNight.type = "customschedule";						
						smartControlObjNight.iconname = "night";
						smartControlObjNight.newimageflag = "true"; 
						smartControlObjNight.isDefaultManualType = "true";
					}
					
					// Runs after either response and sets both objects, replacing the
					// "customschedule" type set just above with "schedule".
					smartControlObjAway.scheduleType = smartControlObjNight.scheduleType = 2;					
					smartControlObjAway.type = smartControlObjNight.type = "schedule";
				} catch (Exception e) {
					e.printStackTrace();
				}	
				
				// Sent after a caught exception as well, so a listener cannot tell a failed parse
				// from a full one.
				Intent i = new Intent(ACTION_FINISH_GOP_CALL);
				sendBroadcast(i);
			}
			
			stopSelf();
		}
		else if(request instanceof GWSceneCreateEdit)
		{
			stopSelf();
		}
	}
}
