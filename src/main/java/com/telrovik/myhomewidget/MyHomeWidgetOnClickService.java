/*
 * Turns a whole room on or off from the home widget. onStartCommand reduces the intent action to
 * one of two constants, reads the room id and name extras, initializes the server, starts a login
 * and shows a popup with on or off text. A successful login sends a room command with "1" or "0".
 * requestCompleted hides the popup, shows a toast for the result and stops the service. Login
 * failures hide the popup and stop the service.
 */
package com.telrovik.myhomewidget;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.telrovik.GOPLib.GWRequest;
import com.telrovik.GOPLib.GWRoomSendCommand;
import com.telrovik.GOPLib.GWServer;
import com.telrovik.lightingapplib.Config;
import com.telrovik.lightingapplib.R;
import com.telrovik.receiver.ConvenientLogin;
import com.telrovik.smartcontrolwidget.SmartControlActivatingPopup;
import com.telrovik.view.Toast;

public class MyHomeWidgetOnClickService extends Service implements GWRequest.GWRequestEvent, ConvenientLogin.LoginCallback
{
	public final static String ACTION_POWER_ON = "ACTION_POWER_ON";
	public final static String ACTION_POWER_OFF = "ACTION_POWER_OFF";
	
	private String roomId = null;
	private String roomName = null;
	private SmartControlActivatingPopup activatingPopup;
	private String mAction = null;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			mAction = intent.getAction();
			// Prefix matching lets actions carry a suffix: "ACTION_POWER_ON_7" becomes
			// ACTION_POWER_ON. Any other action becomes an empty string, and a null action stays
			// null.
			if(mAction!=null) mAction = (mAction.startsWith(ACTION_POWER_OFF))?ACTION_POWER_OFF:(mAction.startsWith(ACTION_POWER_ON))?ACTION_POWER_ON:"";
			
			roomId = intent.getStringExtra("com.telrovik.myhomewidget.EXTRA_MY_HOME_ROOM_ID");
			roomName = intent.getStringExtra("com.telrovik.myhomewidget.EXTRA_MY_HOME_ROOM_NAME");

			GWServer.instance().init(this, Config.instance().getServerUrl());
			ConvenientLogin.instance().login(this);
			activatingPopup = new SmartControlActivatingPopup(this);
			// Only ACTION_POWER_OFF shows the power-off text; any other action shows the power-on
			// text.
			activatingPopup.show(roomName, mAction.equals(ACTION_POWER_OFF)?getString(R.string.my_home_power_off):getString(R.string.my_home_power_on));
		}
		
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void loginError() {
		activatingPopup.hide();

		Toast.makeText(this, R.string.alert_error_login_message, 1).show();
		stopSelf();
	}

	@Override
	public void loginSucess() {
		// An empty action sends no command, so requestCompleted is not reached for it.
		if(mAction.equals(ACTION_POWER_ON)) GWServer.instance().roomSendCommand(this, roomId, null, "1", false);
		else if(mAction.equals(ACTION_POWER_OFF)) GWServer.instance().roomSendCommand(this, roomId, null, "0", false); 
	}

	@Override
	public void loginRequestDeviceRegistration() {
		activatingPopup.hide();
		stopSelf();
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public void requestCompleted(GWRequest request) {
		if (request instanceof GWRoomSendCommand) {
			activatingPopup.hide();

			// Any status other than 200 counts as a failure.
			if(request.resultCode != 200)
				Toast.makeText(this, R.string.alert_error_roomsendcommand_message, 1).show();
			else {
				if(mAction.equals(ACTION_POWER_ON)) {
					String msg = String.format("%s %s", roomName, getString(R.string.widget_poweron_success));
					Toast.makeText(this, msg, 1).show();
				} else if(mAction.equals(ACTION_POWER_OFF)) {
					String msg = String.format("%s %s", roomName, getString(R.string.widget_poweroff_success));
					Toast.makeText(this, msg, 1).show();
				}
			}
				
			stopSelf();
		}
	}
}
