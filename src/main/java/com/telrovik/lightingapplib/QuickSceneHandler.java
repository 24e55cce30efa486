/*
 * Builds a manual scene from the current power and level of the gateway's devices and reports the
 * outcome as a result code. The constructor immediately requests the room carousel. When it
 * returns, motion sensors, remote controls and devices with a negative known value are dropped,
 * and rooms left with no devices are removed. The remaining devices are encoded as XML command
 * fragments and sent through sceneCreateEdit. The listener receives the carousel code on failure
 * or when nothing is left, and otherwise the scene request's code.
 */
package com.telrovik.lightingapplib;

import com.telrovik.GOPLib.GWRequest;
import com.telrovik.GOPLib.GWRoomGetCarousel;
import com.telrovik.GOPLib.GWSceneCreateEdit;
import com.telrovik.GOPLib.GWServer;
import com.telrovik.constant.DeviceType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.ListIterator;

public class QuickSceneHandler implements GWRequest.GWRequestEvent{

	private QuickSceneHandlerListener mListener;
	private String mColorId;
	private String mSceneName;
	private String mSceneIcon;
	private boolean isRoomSelected;

	
	public  interface QuickSceneHandlerListener {
		public void setResult(int result);
	}
	
	public QuickSceneHandler(String pIconName, String pSceneName, String pColorId, boolean pIsThisRoom) {
		mColorId = pColorId;
		mSceneIcon =pIconName ;
		mSceneName =pSceneName ;
		isRoomSelected= pIsThisRoom;
		// The request goes out here, so setListener must be called before it completes, since
		// every result path calls mListener.
		GWServer.instance().roomGetCarousel(this, "name,power,product,class,image,imageurl,control");
	}
	
	@Override
	public void requestCompleted(GWRequest request) {
		if (request instanceof GWRoomGetCarousel) {
			if (request.resultCode != 200) {
				mListener.setResult(request.resultCode);
			} else {
				GWRoomGetCarousel.Response response = (GWRoomGetCarousel.Response) request.response;

				if (response.rooms != null && response.rooms.size() > 0) {
					Collections.sort(response.rooms,
							new GWRoomGetCarousel.RoomComparator());
					ListIterator<GWRoomGetCarousel.Response.Room> iterRoom;
					iterRoom = response.rooms.listIterator(response.rooms
							.size());
					// Rooms and devices are walked from the end so the iterators' remove calls
					// skip nothing.
					while (iterRoom.hasPrevious()) {
						GWRoomGetCarousel.Response.Room room = iterRoom.previous();
						ListIterator<GWRoomGetCarousel.Response.Device> iter;
						iter = room.devices.listIterator(room.devices.size());
						while (iter.hasPrevious()) {
							GWRoomGetCarousel.Response.Device device = iter
									.previous();
							if (DeviceType.isMotionSensorDevice(device.prodtypeid)
									|| DeviceType.isRemoteControlDevice(device.nodetype)) {
								iter.remove();
								continue;
							}
							
							// known must be a decimal integer string; anything else throws
							// NumberFormatException out of this callback.
							int intKnownValue = Integer.parseInt(device.known);
							if (intKnownValue < 0) {
								iter.remove();
								continue;
							}
						}
						// Checked after device filtering, so a room holding only sensors or
						// remotes is dropped.
						if (room.devices.size() <= 0) {
							iterRoom.remove();
						}
					}
				}

				// If every room was filtered out, no scene is created and the listener gets the
				// carousel result code.
				if (response.rooms != null && response.rooms.size() > 0) {
					saveScene(response.rooms);
				} else {
					// This branch is inside the success path, so the code passed is always 200
					// even though no scene was created.
					mListener.setResult(request.resultCode);
				}
				
			}
		} else if (request instanceof GWSceneCreateEdit) {
			mListener.setResult(request.resultCode);
		}
		
	}


	public void setListener(QuickSceneHandlerListener pListener) {
		mListener = pListener;
	}
	
	private void saveScene(ArrayList<GWRoomGetCarousel.Response.Room> pRooms) {
		StringBuilder stringBuilder = new StringBuilder();
		
		// With a room selected, only rooms whose colorid equals mColorId contribute devices; if
		// none match, the scene is still sent with an empty device string.
		if (isRoomSelected) {
			for (int i = 0; i < pRooms.size(); i++) {
				GWRoomGetCarousel.Response.Room room = pRooms.get(i);
				if(room.colorid.equals(mColorId)){
					for (int j = 0; j < room.devices.size(); j++) {
						GWRoomGetCarousel.Response.Device device = room.devices.get(j);
						stringBuilder.append(generateDeviceString(device));
					}
				}
			}
		} else {
			for (int i = 0; i < pRooms.size(); i++) {
				GWRoomGetCarousel.Response.Room room = pRooms.get(i);
				for (int j = 0; j < room.devices.size(); j++) {
					GWRoomGetCarousel.Response.Device device = room.devices.get(j);
					stringBuilder.append(generateDeviceString(device));
				}
			}
		}

		String sid = "0";
		// The icon argument is the given icon name with .png appended, and the device argument is
		// the concatenation of every device fragment built above.
		GWServer.instance().sceneCreateEdit(this, sid, "1", mSceneName, "manualcustom", "", "", "", "1", "", mSceneIcon+".png", stringBuilder.toString());
	}
	
	private String generateDeviceString(GWRoomGetCarousel.Response.Device pDevice) {
		StringBuilder stringBuilder = new StringBuilder();
		
		// Any state other than "1" encodes power 0 with no level. For example, did 12, state 1,
		// type multilevel and level 50 yield a device element with a power command of 1 followed
		// by a level command of 50.
		if (pDevice.state.equals("1")) {
			stringBuilder.append(String
					.format("<device><id>%s</id><type>D</type><cmd><type>power</type><value>%s</value></cmd>",
							pDevice.did, 1));
			if (pDevice.type.equalsIgnoreCase("multilevel") && pDevice.level != null) {
				stringBuilder.append(String
						.format("<cmd><type>level</type><value>%s</value></cmd>",
								pDevice.level));
			}
			stringBuilder.append("</device>");

		} else {
			stringBuilder
					.append(String
							.format("<device><id>%s</id><type>D</type><cmd><type>power</type><value>%s</value></cmd></device>",
									pDevice.did, 0));
		}
		return stringBuilder.toString();
	}
}
