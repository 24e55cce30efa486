/*
 * Runs a smart control picked from the widget. onStartCommand reads the item's extras and creates
 * both popups. Items at index 0 to 2, and items of type "manualcustom" or "schedulecustom", log in
 * straight away behind the activating popup. Any other item first shows the power popup, whose
 * buttons reach onClick; onClick stores "1" or "0" and then logs in. On login success a scene-run
 * request is sent, with no value for the direct cases and the stored value otherwise. When the run
 * completes the result is shown in a toast, a success also starts SCRefreshService for the widget,
 * and the popup is hidden and the service stopped.
 */
package com.telrovik.smartcontrolwidget;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.view.View;

import com.telrovik.GOPLib.GWRequest;
import com.telrovik.GOPLib.GWSceneRun;
import com.telrovik.GOPLib.GWServer;
import com.telrovik.lightingapplib.Config;
import com.telrovik.lightingapplib.R;
import com.telrovik.receiver.ConvenientLogin;
import com.telrovik.view.Toast;

// Handles clicks on the smart control widget items
public class SCWidgetOnClickService extends Service implements GWRequest.GWRequestEvent, View.OnClickListener, ConvenientLogin.LoginCallback {
	private int widgetId = -1;
	private int selectedIndex = -1;
	private String smartControlId = null;
	private String smartControlName = null;
	private String smartControlDesc = null;
	private String smartControlType = null;
	private String smartControlIcon = null;
	private String smartControlVal = null;
	public static final String EXTRA_SELECTED_INDEX = "EXTRA_SELECTED_INDEX";
	public static final String EXTRA_SMART_CONTROL_ID = "EXTRA_SMART_CONTROL_ID";
	public static final String EXTRA_SMART_CONTROL_NAME = "EXTRA_SMART_CONTROL_NAME";
	public static final String EXTRA_SMART_CONTROL_DESC = "EXTRA_SMART_CONTROL_DESC";
	public static final String EXTRA_SMART_CONTROL_TYPE = "EXTRA_SMART_CONTROL_TYPE";
	public static final String EXTRA_SMART_CONTROL_ICON = "EXTRA_SMART_CONTROL_ICON";
	private SmartControlPowerSelectPopup powerSelectPopup;
	private SmartControlActivatingPopup activatingPopup;
	public SCWidgetOnClickService() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Reset on every start so a power value chosen for an earlier item is not sent again.
		smartControlVal = null;
		if (intent != null) {
			widgetId = intent.getIntExtra("appWidgetId", -1);
			selectedIndex = intent.getIntExtra(EXTRA_SELECTED_INDEX, -1);
			smartControlId = intent.getStringExtra(EXTRA_SMART_CONTROL_ID);
			smartControlName = intent.getStringExtra(EXTRA_SMART_CONTROL_NAME);
			smartControlDesc = intent.getStringExtra(EXTRA_SMART_CONTROL_DESC);
			smartControlType = intent.getStringExtra(EXTRA_SMART_CONTROL_TYPE);
			smartControlIcon = intent.getStringExtra(EXTRA_SMART_CONTROL_ICON);
			// Both popups are rebuilt on every start. This service is passed as the power popup's
			// click listener, so its buttons reach onClick below.
			powerSelectPopup = new SmartControlPowerSelectPopup(this, this);
			activatingPopup = new SmartControlActivatingPopup(this);
			// && binds tighter than ||, so the test reads: index from 0 to 2, or type
			// manualcustom, or type schedulecustom. For example, index 1 with any type runs
			// directly, and index 5 with type "ManualCustom" also runs directly, because the
			// comparison ignores case.
			if(selectedIndex >= 0 && selectedIndex <= 2 || 
				smartControlType.compareToIgnoreCase("manualcustom") == 0 || 
				smartControlType.compareToIgnoreCase("schedulecustom") == 0) 
			{
				GWServer.instance().init(this, Config.instance().getServerUrl());
				ConvenientLogin.instance().login(SCWidgetOnClickService.this);
				smartControlVal = null;
				activatingPopup.show(smartControlName, smartControlDesc);
			} else {
				// The icon URL is the server URL followed by "gwr/" and the icon name; a server
				// URL S and icon lamp.png give S + "gwr/lamp.png".
				String imageUrl = String.format("%sgwr/%s", Config.instance().getServerUrl(), smartControlIcon);
				powerSelectPopup.show(imageUrl, smartControlName, smartControlDesc);
			}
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
		// send run again request
		if(selectedIndex >= 0 && selectedIndex <= 2 || 
			smartControlType.compareToIgnoreCase("manualcustom") == 0 || 
			smartControlType.compareToIgnoreCase("schedulecustom") == 0)
		{
			GWServer.instance().sceneRun(SCWidgetOnClickService.this, smartControlId, null);
		} else {
			GWServer.instance().sceneRun(SCWidgetOnClickService.this, smartControlId, smartControlVal);
		}
	}
	
	@Override
	public void loginRequestDeviceRegistration() {
		activatingPopup.hide();
		stopSelf();
	}

	@Override
	public Context getContext() {
		return SCWidgetOnClickService.this;
	}
	
	@Override
	public void requestCompleted(GWRequest request) {
		if (request instanceof GWSceneRun) {
			if (request.resultCode != 200) {
				Toast.makeText(SCWidgetOnClickService.this, R.string.alert_error_scenerun_message, 1).show();
			} else {
				String message = String.format("%s %s", getString(R.string.widget_scene_success), smartControlName);
				Toast.makeText(SCWidgetOnClickService.this, message, 1).show();
				
				// Only the single widget id is passed, so the refresh service's id array is null
				// for a refresh started from here.
				Intent service = new Intent(this, SCRefreshService.class);
				service.setAction("com.telrovik.contentprovider.action.UPDATE_SMART_CONTROL_DATABASE");
				service.putExtra("appWidgetId", widgetId);
				startService(service);
			}
			// The popup is hidden and the service stopped whether or not the run succeeded.
			activatingPopup.hide();
			stopSelf();
			
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Both power buttons hide the selection popup, show the activating popup with a powering
		// message, store the value and start a new login. The run request itself is sent later,
		// from loginSucess.
		if (id == R.id.powerOnButton) {// power on click
			powerSelectPopup.hide();
			activatingPopup.show(getResources().getString(R.string.smart_control_powering_on), smartControlName);
			smartControlVal = "1";
			GWServer.instance().init(this, Config.instance().getServerUrl());
			ConvenientLogin.instance().login(SCWidgetOnClickService.this);
		} else if (id == R.id.powerOffButton) {// power off click
			powerSelectPopup.hide();
			activatingPopup.show(getResources().getString(R.string.smart_control_powering_off), smartControlName);
			smartControlVal = "0";
			GWServer.instance().init(this, Config.instance().getServerUrl());
			ConvenientLogin.instance().login(SCWidgetOnClickService.this);
		} else if (id == R.id.btnpopupclose) {// close popup
			// Closing sends no request; it only hides the popup and stops the service.
			powerSelectPopup.hide();
			
			stopSelf();
		}
	}
	
	
}
