/*
 * Holds a room list, a room, a device and a server URL in one process-wide instance created on
 * first use, so one screen can store these objects and another can read them. Each getter returns
 * null until its setter has run, and each value stays until it is overwritten.
 */
package com.telrovik.util;

import com.telrovik.bean.Device;
import com.telrovik.bean.Room;

import java.util.ArrayList;

public class IntentHelper {

	private static IntentHelper mHelper;
	
	private ArrayList<Room> mRoomList;
	
	private Room mRoom;
	
	private Device mDevice;
	
	private String mServerUrl;
	
	public static IntentHelper getInstance(){
		if(mHelper == null)
			mHelper = new IntentHelper();
		return mHelper;
	}

	public ArrayList<Room> getRoomList() {
		return mRoomList;
	}

	public void setRoomList(ArrayList<Room> mRoomList) {
		this.mRoomList = mRoomList;
	}

	public Room getRoom() {
		return mRoom;
	}

	public void setRoom(Room mRoom) {
		this.mRoom = mRoom;
	}

	public String getServerUrl() {
		return mServerUrl;
	}

	public void setServerUrl(String pServerUrl) {
		this.mServerUrl = pServerUrl;
	}
	
	public Device getDevice() {
		return mDevice;
	}
	
	public void setDevice(Device mDevice) {
		this.mDevice = mDevice;
	}

}
