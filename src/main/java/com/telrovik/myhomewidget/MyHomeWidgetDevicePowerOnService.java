/*
 * Powers on a single device from the home widget. onStartCommand takes the device id and name from
 * the intent, points the gateway server at the configured URL, starts a login and shows an
 * activating popup. A successful login sends a "power" command with value "1". requestCompleted
 * then hides the popup, shows a success or error toast and stops the service. A login error or a
 * registration request also hides the popup and stops the service.
 */
package com.telrovik.myhomewidget;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.telrovik.GOPLib.GWDeviceSendCommand;
import com.telrovik.GOPLib.GWRequest;
import com.telrovik.GOPLib.GWServer;
import com.telrovik.lightingapplib.Config;
import com.telrovik.lightingapplib.R;
import com.telrovik.receiver.ConvenientLogin;
import com.telrovik.smartcontrolwidget.SmartControlActivatingPopup;
import com.telrovik.view.Toast;

public class MyHomeWidgetDevicePowerOnService extends Service implements GWRequest.GWRequestEvent, ConvenientLogin.LoginCallback
{
	public final static String ACTION_POWER_ON = "ACTION_POWER_ON";
	public final static String ACTION_POWER_OFF = "ACTION_POWER_OFF";
	
	private String deviceId = null;
	private String deviceName = null;
	
	private SmartControlActivatingPopup activatingPopup;

	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			// The id is the last path segment of the data URI, so a URI ending in /devices/42
			// gives "42"; with no data URI the id is an empty string.
			deviceId = (intent.getData()!=null)?intent.getData().getLastPathSegment():"";
			deviceName = intent.getStringExtra("com.telrovik.myhomewidget.EXTRA_MY_HOME_DEVICE_NAME");

			GWServer.instance().init(this, Config.instance().getServerUrl());
			ConvenientLogin.instance().login(this);
			
			activatingPopup = new SmartControlActivatingPopup(this);
			activatingPopup.show(deviceName, getString(R.string.my_home_power_on));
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
		// The reply arrives in requestCompleted, which hides the popup and stops the service.
		GWServer.instance().deviceSendCommand(this, deviceId, "power", "1");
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
	public void requestCompleted(GWRequest request)
	{
		if (request instanceof GWDeviceSendCommand)
		{
			activatingPopup.hide();

			// Any status other than 200 counts as a failure.
			if(request.resultCode != 200)
				Toast.makeText(this, R.string.alert_error_devicesendcommand_message, 1).show();
			else
			{
				String msg = String.format("%s %s", deviceName, getString(R.string.widget_poweron_success));
				Toast.makeText(this, msg, 1).show();
			}
				
			stopSelf();
		}
	}
}
