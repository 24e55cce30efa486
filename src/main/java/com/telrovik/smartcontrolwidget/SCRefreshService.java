/*
 * Reloads the smart-control data shown by the widget. onCreate initialises the server client and
 * starts a login, and onStartCommand, which runs after it, stores the widget id, the id array and
 * a clear-login flag from the start intent. A successful login requests the scene list. On a 200
 * result, scenes of type "once" are dropped and the rest replace the stored items through SCDatas.
 * Otherwise an error toast appears and an update broadcast lets the provider hide its progress
 * bar. Login failure, device registration and a completed list request each stop the service.
 */
package com.telrovik.smartcontrolwidget;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.telrovik.GOPLib.GWRequest;
import com.telrovik.GOPLib.GWSceneGetList;
import com.telrovik.GOPLib.GWServer;
import com.telrovik.contentprovider.SCDatas;
import com.telrovik.lightingapplib.Config;
import com.telrovik.lightingapplib.R;
import com.telrovik.receiver.ConvenientLogin;
import com.telrovik.view.Toast;

import java.util.ListIterator;

public class SCRefreshService extends Service implements GWRequest.GWRequestEvent, ConvenientLogin.LoginCallback {
	private int[] widgetIds;
	private int widgetId = -1;
	private boolean clearLogin = true;
	public SCRefreshService() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			widgetId = intent.getIntExtra("appWidgetId", -1);
			widgetIds = intent.getIntArrayExtra("appWidgetIds");
			// Defaults to true when the start intent does not carry the flag.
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
		getSmartControlList();
	}
	
	@Override
	public void loginRequestDeviceRegistration() {
		sendUpdateWidget();
		stopSelf();
	}

	@Override
	public Context getContext() {
		return SCRefreshService.this;
	}
	
	@Override
	public void requestCompleted(GWRequest request) {
		if(request instanceof GWSceneGetList)
		{
			if (request.resultCode == 200) 
			{
				GWSceneGetList.Response resp = ((GWSceneGetList.Response) request.response);
				// The list is walked backwards from its end so that iter.remove can delete "once"
				// scenes (matched ignoring case) without shifting positions still to be visited.
				ListIterator<GWSceneGetList.Response.Scene> iter = resp.scenes.listIterator(resp.scenes.size());
				while(iter.hasPrevious()) {
					GWSceneGetList.Response.Scene scene = iter.previous();
					if(scene.type.compareToIgnoreCase("once") == 0)
						iter.remove();
				}
				// Old items are cleared before the filtered list is stored together with the
				// widget ids. This success path sends no update broadcast of its own.
				SCDatas.clearItems(this);
				SCDatas.addAllItems(this, resp.scenes, widgetId, widgetIds);
				
			}
			else {
				Toast.makeText(this, R.string.alert_error_scenegetlist_message, 1).show();
				sendUpdateWidget();
			}
			stopSelf();
		}
	}
	
	private void getSmartControlList() {
		GWServer.instance().sceneGetList(SCRefreshService.this, null, "1", "detail,imageurl,bigicon" , false);
	}
	
	private void sendUpdateWidget() {
		// The intent has no component, so it goes to any receiver registered for the action. It
		// carries the same id and id array back so the provider can redraw.
		Intent intent = new Intent();
		intent.setAction("UPDATE_SMARTCONTROL_WIDGET_AFTER_DATABASE_UPDATE");
		intent.putExtra("appWidgetId", widgetId);
		intent.putExtra("appWidgetIds", widgetIds);
		sendBroadcast(intent);
		stopSelf();
	}
}
