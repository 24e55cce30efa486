/*
 * Drives the smart-control list widget. For each widget it builds RemoteViews with a collection
 * adapter backed by SCWidgetService, an item click template and a refresh button, and it routes
 * the broadcasts those buttons send. A REFRESH broadcast starts SCRefreshService and redraws that
 * widget with a progress bar in place of the refresh button.
 * UPDATE_SMARTCONTROL_WIDGET_AFTER_DATABASE_UPDATE, like the standard update action, clears the
 * refreshing flag, tells the manager the list data changed and redraws. A CLICK broadcast forwards
 * the item's extras to SCWidgetOnClickService, and every id passed through onUpdate is remembered
 * in a static list so later updates cover all widgets.
 */
package com.telrovik.smartcontrolwidget;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.widget.RemoteViews;

import com.telrovik.lightingapplib.R;

import java.util.ArrayList;
import java.util.List;

@TargetApi(11)
public class SCListViewWidgetProvider extends AppWidgetProvider {
	/**
	 * Static, so the ids outlive any single receiver instance in the process. onUpdate fills it
	 * without duplicates, and the two update actions in onReceive read it.
	 */
	private static List<Integer> widgetIds = new ArrayList<Integer>();
	private static Handler sWorkerQueue;
	private static HandlerThread sWorkerThread;
	/**
	 * onUpdate reads this to show either the refresh button or the progress bar. REFRESH sets it
	 * to true just before redrawing, and both update actions set it back to false.
	 */
	private boolean isRefreshing = false;
	
	public SCListViewWidgetProvider() {
		// The worker thread and its handler are static, so they are created and started only once,
		// on the first construction that finds the thread still null.
		if (sWorkerThread == null) {
			sWorkerThread = new HandlerThread("SmartControlProvider-worker");
			sWorkerThread.start();
			sWorkerQueue = new Handler(sWorkerThread.getLooper());
		}
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Check action
		if (action.equals("com.telrovik.smartcontrolwidget.REFRESH")) {
			Intent service = new Intent(context, SCRefreshService.class);
			service.setAction("com.telrovik.contentprovider.action.UPDATE_SMART_CONTROL_DATABASE");
			// The widget id falls back to -1 when the extra is absent. The id array is passed
			// along so the service can send it back in its completion broadcast.
			service.putExtra("appWidgetId", intent.getIntExtra("appWidgetId", -1));
			service.putExtra("appWidgetIds", intent.getIntArrayExtra("appWidgetIds"));
			context.startService(service);
			// This must be set before the onUpdate call below so the redraw hides the refresh
			// button and shows the progress bar.
			isRefreshing = true;
			// Only the widget that was tapped is redrawn here, not the whole remembered list.
			this.onUpdate(context, AppWidgetManager.getInstance(context), new int[] { intent.getIntExtra("appWidgetId", -1) });
		} else if (action.equals("com.telrovik.smartcontrolwidget.CLICK")) {
			// Extras that arrive with the click broadcast are copied onto the service intent under
			// the service's own key constants; a missing int becomes -1 and a missing string
			// becomes null.
			Intent onClickAction = new Intent(context, SCWidgetOnClickService.class);
			onClickAction.putExtra("appWidgetId", intent.getIntExtra("appWidgetId", -1));
			onClickAction.putExtra(SCWidgetOnClickService.EXTRA_SELECTED_INDEX, intent.getIntExtra("com.greenwavereaity.smartcontrolwidget.EXTRA_SELECTED_INDEX", -1));
			onClickAction.putExtra(SCWidgetOnClickService.EXTRA_SMART_CONTROL_ID, intent.getStringExtra("com.telrovik.smartcontrolwidget.EXTRA_SMART_CONTROL_ID"));
			onClickAction.putExtra(SCWidgetOnClickService.EXTRA_SMART_CONTROL_NAME, intent.getStringExtra("com.telrovik.smartcontrolwidget.EXTRA_SMART_CONTROL_NAME"));
			onClickAction.putExtra(SCWidgetOnClickService.EXTRA_SMART_CONTROL_DESC, intent.getStringExtra("com.telrovik.smartcontrolwidget.EXTRA_SMART_CONTROL_DESC"));
			onClickAction.putExtra(SCWidgetOnClickService.EXTRA_SMART_CONTROL_TYPE, intent.getStringExtra("com.telrovik.smartcontrolwidget.EXTRA_SMART_CONTROL_TYPE"));
			onClickAction.putExtra(SCWidgetOnClickService.EXTRA_SMART_CONTROL_ICON, intent.getStringExtra("com.telrovik.smartcontrolwidget.EXTRA_SMART_CONTROL_ICON"));
			context.startService(onClickAction);
		} else if (action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
			isRefreshing = false;
			final AppWidgetManager mgr = AppWidgetManager.getInstance(context);
			// When earlier onUpdate calls have registered widgets, all of them are reloaded
			// together; for example, a list of [5, 9] gives the array {5, 9}. Otherwise only the
			// intent's own id is used, which is -1 if absent.
			if(widgetIds.size() > 0) {
				final int[] appWidgetIds = new int[widgetIds.size()];
				for (int i = 0; i < widgetIds.size(); i++) {
					appWidgetIds[i] = widgetIds.get(i);
				}
				// notifyAppWidgetViewDataChanged exists from API 11, so older systems skip the
				// list reload and only get the redraw.
				if (Build.VERSION.SDK_INT >= 11) {
					mgr.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.weather_list);
				}
				this.onUpdate(context, mgr, appWidgetIds);
			} else {
				final ComponentName cn = new ComponentName(context, SCListViewWidgetProvider.class);
				int appWidgetId = intent.getIntExtra("appWidgetId", -1);
				if (Build.VERSION.SDK_INT >= 11) {
					mgr.notifyAppWidgetViewDataChanged(appWidgetId, R.id.weather_list);
				}
				this.onUpdate(context, mgr, new int[] {appWidgetId});
			}
		} else if (action.equals("UPDATE_SMARTCONTROL_WIDGET_AFTER_DATABASE_UPDATE")) {
			isRefreshing = false;
			final AppWidgetManager mgr = AppWidgetManager.getInstance(context);
			if(widgetIds.size() > 0) {
				final int[] appWidgetIds = new int[widgetIds.size()];
				for (int i = 0; i < widgetIds.size(); i++) {
					appWidgetIds[i] = widgetIds.get(i);
				}
				if (Build.VERSION.SDK_INT >= 11) {
					mgr.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.weather_list);
				}
				this.onUpdate(context, mgr, appWidgetIds);
			} else {
				int appWidgetId = intent.getIntExtra("appWidgetId", -1);
				if (Build.VERSION.SDK_INT >= 11) {
					mgr.notifyAppWidgetViewDataChanged(appWidgetId, R.id.weather_list);
				}
				this.onUpdate(context, mgr, new int[] {appWidgetId});
			}
		}
		// The base class also dispatches the standard widget actions, so an
		// ACTION_APPWIDGET_UPDATE that carries widget ids reaches onUpdate a second time through
		// it.
		super.onReceive(context, intent);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// Update each of the widgets with the remote adapter
		for (int i = 0; i < appWidgetIds.length; ++i) {
			
			// The remembered list only ever grows; a linear contains check keeps out duplicates.
			if(!widgetIds.contains(appWidgetIds[i])) {
				widgetIds.add(appWidgetIds[i]);
			}
			
			// Here we setup the a pending intent template. Individuals items of a collection
			// cannot setup their own pending intents, instead, the collection as a whole can
			// setup a pending intent template, and the individual items can set a fillInIntent
			// to create unique before on an item to item basis.
			RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.listview_widget_layout);
			// This intent binds the collection adapter. SCWidgetService builds the row factory
			// from it, so the widget id extra tells the factory which widget it serves.
			Intent intent = new Intent(context, SCWidgetService.class);
			intent.putExtra("appWidgetId", appWidgetIds[i]);

			// When intents are compared, the extras are ignored, so we need to embed the
			// extras into the data so that the extras will not be ignored.
			intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
			rv.setRemoteAdapter(appWidgetIds[i], R.id.weather_list, intent);
			String title = context.getString(R.string.smart_control_tab);
			rv.setTextViewText(R.id.widget_title, title);
			rv.setEmptyView(R.id.weather_list, R.id.empty_view);

			// set click
			Intent onClickIntent = new Intent(context, SCListViewWidgetProvider.class);
			onClickIntent.setAction("com.telrovik.smartcontrolwidget.CLICK");
			onClickIntent.putExtra("appWidgetId", appWidgetIds[i]);
			onClickIntent.setData(Uri.parse(onClickIntent.toUri(Intent.URI_INTENT_SCHEME)));
			// The widget id serves as the request code and, together with the id-specific data
			// URI, keeps a distinct PendingIntent for each widget. FLAG_UPDATE_CURRENT replaces
			// the extras of one that already exists.
			PendingIntent onClickPendingIntent = PendingIntent.getBroadcast(context, appWidgetIds[i], onClickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			rv.setPendingIntentTemplate(R.id.weather_list, onClickPendingIntent);
			// set refresh
			Intent refreshIntent = new Intent(context, SCListViewWidgetProvider.class);
			refreshIntent.setAction("com.telrovik.smartcontrolwidget.REFRESH");
			refreshIntent.putExtra("appWidgetId", appWidgetIds[i]);
			// The refresh intent has no data URI, so the per-widget request code alone keeps the
			// widgets' refresh PendingIntents apart. The full array lets the service report back
			// for every widget drawn in this pass.
			refreshIntent.putExtra("appWidgetIds", appWidgetIds);

			PendingIntent refreshPendingIntent = PendingIntent.getBroadcast(context, appWidgetIds[i], refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			rv.setOnClickPendingIntent(R.id.refresh, refreshPendingIntent);
			if (isRefreshing) {
				rv.setViewVisibility(R.id.refresh, View.GONE);
				rv.setViewVisibility(R.id.progressBar, View.VISIBLE);
			} else {
				rv.setViewVisibility(R.id.refresh, View.VISIBLE);
				rv.setViewVisibility(R.id.progressBar, View.GONE);
			}

			// Instruct the widget manager to update the widget
			appWidgetManager.updateAppWidget(appWidgetIds[i], rv);
		}
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}
}
