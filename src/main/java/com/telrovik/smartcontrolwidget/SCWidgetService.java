/*
 * Gives the widget's collection adapter a StackRemoteViewsFactory built from the application
 * context and the binding intent, which carries the widget id.
 */
package com.telrovik.smartcontrolwidget;

import android.annotation.TargetApi;
import android.content.Intent;
import android.widget.RemoteViewsService;

@TargetApi(11)
public class SCWidgetService extends RemoteViewsService {
	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new StackRemoteViewsFactory(getApplicationContext(), intent);
	}
}
