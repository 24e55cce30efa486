/*
 * Gives each widget collection a MyHomeRemoteViewsFactory built from the application context and
 * the requesting intent.
 */
package com.telrovik.myhomewidget;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViewsService;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MyHomeWidgetService extends RemoteViewsService {

	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new MyHomeRemoteViewsFactory(getApplicationContext(), intent);
	}
}
