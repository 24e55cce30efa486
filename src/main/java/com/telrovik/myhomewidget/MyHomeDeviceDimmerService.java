/*
 * Shows a dimmer popup for one device from a widget tap. The device id is the last path segment of
 * the intent data (empty when there is none), and the room colour comes from an extra, 0 by
 * default. The device's stored name and level become the popup's title and starting percentage,
 * and GWServer is initialised before the popup is created and shown.
 */
package com.telrovik.myhomewidget;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.telrovik.GOPLib.GWRoomGetCarousel;
import com.telrovik.GOPLib.GWServer;
import com.telrovik.contentprovider.MHDeviceData;
import com.telrovik.lightingapplib.Config;

/**
 * This service shows the dimmer popup for the device whose id is the last
 * path segment of the intent data
 */
public class MyHomeDeviceDimmerService extends Service{

	public static final String EXTRA_DIMMER_DEVICE_ID = "EXTRA_DIMMER_DEVICE_ID";
	public static final String EXTRA_DIMMER_ROOM_COLOR = "EXTRA_DIMMER_ROOM_COLOR";
	
	private String deviceId;
	private String message;
	private int roomColor;
	private String title;
	private int percentage;
	
	private MyHomeWidgetDimmerPopup popup;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent!=null){
			deviceId = (intent.getData()!=null)?intent.getData().getLastPathSegment():"";
			roomColor = intent.getIntExtra(EXTRA_DIMMER_ROOM_COLOR, 0);
			
			GWRoomGetCarousel.Response.Device device = MHDeviceData.getDevice(this, deviceId);
			if (device != null) {
				title = device.name;
				percentage = 0;
				try {
					// level is stored as text: "45" gives 45, while a non-numeric value leaves
					// percentage at 0.
					percentage = Integer.parseInt(device.level);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			GWServer.instance().init(this, Config.instance().getServerUrl());

			popup = new MyHomeWidgetDimmerPopup(this);
			
			popup.show(title, message, roomColor, percentage, deviceId);
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
