/*
 * Reloads the home widget's room list into local storage. onCreate initializes the server and
 * starts a login, and onStartCommand records the widget id and a clear-login flag. A successful
 * login requests the room carousel. On a good reply the rooms are sorted and the store is refilled
 * for that widget id. On a failed reply, or when the login fails, a toast or broadcast asks the
 * widget to redraw. Every path through requestCompleted and the registration callback stops the
 * service.
 */
package com.telrovik.myhomewidget;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.telrovik.GOPLib.GWRequest;
import com.telrovik.GOPLib.GWRoomGetCarousel;
import com.telrovik.GOPLib.GWServer;
import com.telrovik.contentprovider.MHDatas;
import com.telrovik.lightingapplib.Config;
import com.telrovik.lightingapplib.R;
import com.telrovik.receiver.ConvenientLogin;
import com.telrovik.view.Toast;

import java.util.Collections;

public class MyHomeWidgetRefreshService extends Service implements GWRequest.GWRequestEvent, ConvenientLogin.LoginCallback
{
	public final static String EXTRA_WIDGET_ID = "EXTRA_WIDGET_ID";
	private int widgetId = -1;
	private boolean clearLogin = true;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			// Falls back to -1 when the extra is missing, and that value is sent in the update
			// broadcast.
			widgetId = intent.getIntExtra(MyHomeWidgetConstants.EXTRA_WIDGET_ID, -1);
			clearLogin = intent.getBooleanExtra("com.telrovik.widget.action.CLEAR_LOGIN", true);
		}

		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onCreate() {
		GWServer.instance().init(this, Config.instance().getServerUrl());
		ConvenientLogin.instance().login(this);
	}

	@Override
	public void loginError() {
		Toast.makeText(this, R.string.alert_error_login_message, 1).show();
		sendUpdateWidget();
	}

	@Override
	public void loginSucess() {
		getRoomsList();
	}

	@Override
	public void loginRequestDeviceRegistration() {
		sendUpdateWidget();
		stopSelf();
	}
	
	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public void requestCompleted(GWRequest request) {
		if (request instanceof GWRoomGetCarousel) {
			if(request.resultCode != 200) {
				Toast.makeText(this, R.string.alert_error_roomgetcarousel_message, 1).show();
				sendUpdateWidget();
			} else {
				GWRoomGetCarousel.Response resp = (GWRoomGetCarousel.Response) request.response;
				Collections.sort(resp.rooms, new GWRoomGetCarousel.RoomComparator());
				// Stored rooms are cleared even when the reply has none, which leaves the store
				// empty.
				MHDatas.clearItems(this);
				
				if(resp.rooms!=null && resp.rooms.size()>0) {
					MHDatas.addAllItems(this, resp.rooms, widgetId);
				}
			}
				
			stopSelf();
		}
	}
	
	private void getRoomsList() {
		// The second argument is a comma-separated list of the room fields to return.
		GWServer.instance().roomGetCarousel(MyHomeWidgetRefreshService.this,
				"name,power,product,class,image,imageurl,control");
	}
	
	/**
	 * Sends the widget id both as a single id and as a one-element array, then stops the service.
	 */
	private void sendUpdateWidget() {
		Intent updateIntent = new Intent();
		updateIntent.setAction("UPDATE_MYHOME_WIDGET_AFTER_DATABASE_UPDATE");
		updateIntent.putExtra(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		updateIntent.putExtra(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {widgetId});
		sendBroadcast(updateIntent);
		stopSelf();
	}
}
