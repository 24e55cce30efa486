/*
 * Powers one device off from a widget tap. onStartCommand takes the device id from the last path
 * segment of the intent data (empty when there is none) and the name from an extra, points
 * GWServer at the configured URL, starts a login and shows an activating popup. The command is
 * sent only from loginSucess, so it waits for the login; requestCompleted then hides the popup,
 * shows a result toast and stops the service. A login error or a registration request hides the
 * popup and stops without sending.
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

public class MyHomeWidgetDevicePowerOffService extends Service implements GWRequest.GWRequestEvent,
		ConvenientLogin.LoginCallback {

	public static final String ACTION_POWER_ON = "ACTION_POWER_ON";
	public static final String ACTION_POWER_OFF = "ACTION_POWER_OFF";

	private String deviceId = null;
	private String deviceName = null;
	private SmartControlActivatingPopup activatingPopup;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			deviceId = (intent.getData() != null) ? intent.getData()
					.getLastPathSegment() : "";
			deviceName = intent
					.getStringExtra(MyHomeWidgetConstants.EXTRA_MY_HOME_DEVICE_NAME);

			GWServer.instance().init(this, Config.instance().getServerUrl());
			ConvenientLogin.instance().login(this);
			activatingPopup = new SmartControlActivatingPopup(this);
			activatingPopup.show(deviceName,
					getString(R.string.my_home_power_off));
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void loginError() {
		activatingPopup.hide();
		Toast.makeText(this, R.string.alert_error_login_message,
				1).show();
		stopSelf();
	}

	@Override
	public void loginSucess() {
		// Sets the device's power property to "0"; the reply arrives through requestCompleted.
		GWServer.instance().deviceSendCommand(this, deviceId,
				"power", "0");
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
		// Only the device command's reply ends the service; other request types are ignored here.
		if (request instanceof GWDeviceSendCommand) {
			activatingPopup.hide();

			// Any result code other than 200 counts as failure.
			if (request.resultCode != 200) {
				Toast.makeText(this,
						R.string.alert_error_devicesendcommand_message,
						1).show();
			} else {
				String message = String
						.format("%s %s", deviceName, getString(R.string.widget_poweroff_success));
				Toast.makeText(this, message,
						1).show();
			}
			stopSelf();
		}
	}
}
