/*
 * Widget provider for the home list widget: it builds each widget's RemoteViews, with a remote
 * list adapter served by MyHomeWidgetService, and routes taps. Row taps arrive as CLICK broadcasts
 * carrying the row's fill-in extras and are forwarded to a power, dimmer or room service. The
 * refresh button starts the refresh service and redraws with a progress bar until an update
 * broadcast arrives. Widget ids seen by onUpdate are kept in a static list, so later update
 * broadcasts notify and redraw every tracked widget, not only the one named in the intent.
 */
package com.telrovik.myhomewidget;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RemoteViews;

import com.telrovik.lightingapplib.R;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MyHomeListviewWidgetProvider extends AppWidgetProvider {

	/**
	 * Shared by every provider instance in the process; it holds each id once, in the order
	 * onUpdate first saw it, and nothing here removes ids.
	 */
	private static List<Integer> widgetIds = new ArrayList<Integer>();

	/**
	 * Read by onUpdate; each branch of onReceive sets it before calling onUpdate, so the views
	 * built in that same call show either the progress bar or the refresh button.
	 */
	private boolean isRefreshing = false;

	@Override
	public void onReceive(Context ctx, Intent intent) {

		String action = intent.getAction();

		if (action.equals(MyHomeWidgetConstants.REFRESH_ACTION)) {
			// refresh clicked

			Intent updateService = new Intent(ctx,
					MyHomeWidgetRefreshService.class);
			
			updateService.setAction(MyHomeWidgetConstants.UPDATE_MY_HOME_DATABASE_ACTION);
			
			// The widget id is copied under EXTRA_WIDGET_ID; a tap without EXTRA_APPWIDGET_ID
			// passes -1.
			updateService.putExtra(MyHomeWidgetConstants.EXTRA_WIDGET_ID, intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
			
			ctx.startService(updateService);

			// Set before the redraw so the tapped widget swaps its refresh button for the progress
			// bar; the update and database-updated branches clear it.
			isRefreshing = true;

			onUpdate(ctx, AppWidgetManager.getInstance(ctx),
					new int[] { intent.getIntExtra(
							AppWidgetManager.EXTRA_APPWIDGET_ID,
							-1) });

		} else if (action.equals(MyHomeWidgetConstants.CLICK_ACTION)) {

			int actionType = intent.getIntExtra(
					MyHomeWidgetConstants.ACTION_TYPE, -1);

			// Device rows start their device's service, room rows the on-click service.
			final Intent onClickAction = new Intent(ctx,
					(actionType == MyHomeWidgetConstants.ACTION_DEVICE_ON) ? MyHomeWidgetDevicePowerOnService.class
							: (actionType == MyHomeWidgetConstants.ACTION_DEVICE_OFF) ? MyHomeWidgetDevicePowerOffService.class
									: (actionType == MyHomeWidgetConstants.ACTION_DEVICE_DIMMER) ? MyHomeDeviceDimmerService.class
											: MyHomeWidgetOnClickService.class);
			// Only room buttons get an action: ACTION_TYPE 1 gives ACTION_POWER_ON, 0 gives
			// ACTION_POWER_OFF, and device types 2 to 4 or a missing type (read as -1) give an
			// empty action. Example: a room OFF tap sends 0, so MyHomeWidgetOnClickService starts
			// with ACTION_POWER_OFF.
			onClickAction
					.setAction((actionType == MyHomeWidgetConstants.ACTION_ON) ? "ACTION_POWER_ON"
							: (actionType == MyHomeWidgetConstants.ACTION_OFF) ? "ACTION_POWER_OFF"
									: "");
			onClickAction.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
					intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
							-1));

			onClickAction
					.putExtra(
							MyHomeWidgetConstants.EXTRA_SELECTED_INDEX,
							intent.getIntExtra(
									MyHomeWidgetConstants.EXTRA_SELECTED_INDEX,
									AdapterView.INVALID_POSITION));
			onClickAction
					.putExtra(
							MyHomeWidgetConstants.EXTRA_MY_HOME_ROOM_ID,
							intent.getStringExtra(MyHomeWidgetConstants.EXTRA_MY_HOME_ROOM_ID));

			onClickAction
					.putExtra(
							MyHomeWidgetConstants.EXTRA_MY_HOME_ROOM_NAME,
							intent.getStringExtra(MyHomeWidgetConstants.EXTRA_MY_HOME_ROOM_NAME));

			// The device services read the device from the data uri, name and room colour from extras.
			onClickAction.setData((Uri) intent.getParcelableExtra(MyHomeWidgetConstants.EXTRA_MY_HOME_DEVICE_ID));
			onClickAction.putExtra(MyHomeWidgetConstants.EXTRA_MY_HOME_DEVICE_NAME,
					intent.getStringExtra(MyHomeWidgetConstants.EXTRA_MY_HOME_DEVICE_NAME));
			onClickAction.putExtra(MyHomeDeviceDimmerService.EXTRA_DIMMER_ROOM_COLOR,
					intent.getIntExtra(MyHomeDeviceDimmerService.EXTRA_DIMMER_ROOM_COLOR, 0));

			ctx.startService(onClickAction);

		} else if (action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
			// update

			isRefreshing = false;

			AppWidgetManager mgr = AppWidgetManager.getInstance(ctx);

			// With tracked ids, every known widget is notified and redrawn;
			// notifyAppWidgetViewDataChanged makes each list's RemoteViewsFactory re-query its
			// rooms.
			if (widgetIds.size() > 0) {
				// update list widget

				int[] ids = new int[widgetIds.size()];
				for (int i = 0; i < widgetIds.size(); i++) {
					ids[i] = widgetIds.get(i);
				}

				// notify data changes
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					mgr.notifyAppWidgetViewDataChanged(ids, R.id.myhome_list);
				}

				onUpdate(ctx, mgr, ids);

			} else {
				// got no list widget, try to update manually

				ComponentName me = new ComponentName(ctx,
						MyHomeListviewWidgetProvider.class);
				// The static list is empty, as after the process restarts, so only the single id
				// in the intent is used, -1 if absent.
				int widgetId = intent.getIntExtra(
						AppWidgetManager.EXTRA_APPWIDGET_ID,
						-1);

				// notify data changes
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					mgr.notifyAppWidgetViewDataChanged(widgetId,
							R.id.myhome_list);
				}

				onUpdate(ctx, mgr, new int[] { widgetId });
			}
		} else if (action.equals("UPDATE_MYHOME_WIDGET_AFTER_DATABASE_UPDATE")) {
			// database updated, refresh widget

			isRefreshing = false;

			AppWidgetManager mgr = AppWidgetManager.getInstance(ctx);

			// Same choice between tracked ids and the intent's id as the update branch, so a
			// finished refresh restores the refresh button on every tracked widget.
			if (widgetIds.size() > 0) {
				int[] ids = new int[widgetIds.size()];
				for (int i = 0; i < widgetIds.size(); i++) {
					ids[i] = widgetIds.get(i);
				}

				// notify data changes
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					mgr.notifyAppWidgetViewDataChanged(ids, R.id.myhome_list);
				}

				onUpdate(ctx, mgr, ids);

			} else {
				int widgetId = intent.getIntExtra(
						AppWidgetManager.EXTRA_APPWIDGET_ID,
						-1);

				// notify data changes
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					mgr.notifyAppWidgetViewDataChanged(widgetId,
							R.id.myhome_list);
				}

				onUpdate(ctx, mgr, new int[] { widgetId });
			}
		}

		// The base class still dispatches the standard widget broadcasts; for
		// ACTION_APPWIDGET_UPDATE with EXTRA_APPWIDGET_IDS it calls onUpdate again for those ids,
		// after the redraw above.
		super.onReceive(ctx, intent);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

		for (int i = 0; i < appWidgetIds.length; i++) {
			// The contains check keeps the list free of duplicates, so repeated updates of one
			// widget add it once.
			if (!widgetIds.contains(appWidgetIds[i])) {
				widgetIds.add(appWidgetIds[i]);
			}

			// Get the layout for the App Widget and attach an on-click listener
			// to the button
			RemoteViews rv = new RemoteViews(context.getPackageName(),
					R.layout.widget_myhome_layout);

			// Set up the intent that starts the MyHomeWidgetService, which will
			// provide the views for this collection.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				Intent intent = new Intent(context, MyHomeWidgetService.class);

				// Add the app widget ID to the intent extras.
				intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
						appWidgetIds[i]);
				// Intent equality ignores extras, so the widget id is also encoded in the data
				// uri; without it the adapter intents of different widgets would compare equal.
				intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
				rv.setRemoteAdapter(appWidgetIds[i], R.id.myhome_list, intent);
			}
			rv.setTextViewText(R.id.widget_title, context.getString(R.string.my_light_tab));
			rv.setEmptyView(R.id.myhome_list, R.id.empty_view);// set empty view

			// add onclick listener to widget
			// ON/OFF button
			Intent onClickIntent = new Intent(context, MyHomeListviewWidgetProvider.class);
			onClickIntent.setAction(MyHomeWidgetConstants.CLICK_ACTION);
			onClickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
					appWidgetIds[i]);

			onClickIntent
					.setData(Uri.parse(onClickIntent
							.toUri(Intent.URI_INTENT_SCHEME)));
			// The request code is the widget id; FLAG_UPDATE_CURRENT replaces the extras of a
			// matching existing PendingIntent.
			PendingIntent onClickPendingIntent = PendingIntent
					.getBroadcast(context, appWidgetIds[i], onClickIntent,
							PendingIntent.FLAG_UPDATE_CURRENT);
			// Each row's fill-in extras from MyHomeRemoteViewsFactory are merged into this
			// template, which comes back to onReceive as CLICK_ACTION.
			rv.setPendingIntentTemplate(R.id.myhome_list, onClickPendingIntent);

			// refresh button listener
			Intent refreshIntent = new Intent(context,
					MyHomeListviewWidgetProvider.class);
			refreshIntent.setAction(MyHomeWidgetConstants.REFRESH_ACTION);
			refreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
					appWidgetIds[i]);

			PendingIntent refreshPendingIntent = PendingIntent.getBroadcast(
					context, appWidgetIds[i], refreshIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			rv.setOnClickPendingIntent(R.id.refresh, refreshPendingIntent);

			// While refreshing, the button is hidden and the spinner shown until the next update
			// broadcast redraws with the flag cleared.
			if (isRefreshing) {
				rv.setViewVisibility(R.id.refresh, View.GONE);
				rv.setViewVisibility(R.id.progressBar, View.VISIBLE);
			} else {
				rv.setViewVisibility(R.id.refresh, View.VISIBLE);
				rv.setViewVisibility(R.id.progressBar, View.GONE);
			}

			appWidgetManager.updateAppWidget(appWidgetIds[i], rv);
		}
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}
}
