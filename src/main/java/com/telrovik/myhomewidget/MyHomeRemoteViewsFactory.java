package com.telrovik.myhomewidget;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.telrovik.GOPLib.GWRoomGetCarousel;
import com.telrovik.contentprovider.MHDatas;
import com.telrovik.contentprovider.MHDeviceData;
import com.telrovik.lightingapplib.Config;
import com.telrovik.lightingapplib.R;

import java.util.ArrayList;

/**
 * Provide adapter for myhome widget
 */
class MyHomeRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
	private Context mContext;
	private Cursor cursor;

	public MyHomeRemoteViewsFactory(Context context, Intent intent) {
		mContext = context;
	}

	@Override
	public void onCreate() {
		// query all rooms
		cursor = mContext.getContentResolver().query(
				Uri.withAppendedPath(
						Config.instance().getContentUri(mContext),
						"MyHome"),
				new String[] { "rid", "room_name",
						"room_desc", "room_known",
						"room_type", "room_color",
						"room_color_id", "room_power",
						"room_poweravg", "room_img" }, null,
				null, null);

		// A null cursor makes getCount return 0, so the empty view is shown.
		if (cursor != null) {
			cursor.moveToFirst();
		}
	}

	@Override
	public void onDestroy() {
		if (cursor != null) {
			cursor.close();
		}
	}

	@Override
	public int getCount() {
		return (cursor != null) ? cursor.getCount() : 0;
	}

	@Override
	public RemoteViews getViewAt(int position) {

		// Rows alternate light and dark layouts, which is why getViewTypeCount returns 2.
		int layoutId = (position % 2 == 0) ? R.layout.widget_myhome_view_light
				: R.layout.widget_myhome_view_dark;
		// We construct a remote views item based on our widget item xml file,
		// and set the
		// text based on the position.
		RemoteViews rv = new RemoteViews(mContext.getPackageName(), layoutId);

		if (cursor != null) {
			cursor.moveToPosition(position);
			GWRoomGetCarousel.Response.Room data = MHDatas.readCursor(cursor);

			rv.setInt(R.id.roomColor, "setBackgroundColor",
					Color.parseColor("#" + data.color));

			rv.setTextViewText(R.id.roomName, data.name);

			// remove all previous room device view
			rv.removeAllViews(R.id.roomDeviceHolder);

			// get room devices
			ArrayList<GWRoomGetCarousel.Response.Device> devices = MHDeviceData.getItemsInRoom(mContext,
					data.rid);
			int count = devices.size();

			// create room device view
			for (int i = 0; i < count; i++) {
				rv.addView(R.id.roomDeviceHolder, getDevicesView(
						Integer.parseInt(data.colorid), devices.get(i), i + position));
			}

			// Set the room btn ON fill-intent which is propagated to
			// the wrapper click intent
			Intent btnONFillIntent = new Intent();

			Bundle btnOnExtras = new Bundle();

			btnOnExtras.putInt(MyHomeWidgetConstants.ACTION_TYPE,
					MyHomeWidgetConstants.ACTION_ON);
			// The row index and room id travel in the fill-in extras merged into the provider's
			// CLICK_ACTION template.
			btnOnExtras.putInt(MyHomeWidgetConstants.EXTRA_SELECTED_INDEX,
					position);
			btnOnExtras.putString(
					MyHomeWidgetConstants.EXTRA_MY_HOME_ROOM_ID, data.rid);
			btnOnExtras.putString(
					MyHomeWidgetConstants.EXTRA_MY_HOME_ROOM_NAME, data.name);
			btnONFillIntent.putExtras(btnOnExtras);
			rv.setOnClickFillInIntent(R.id.btnRoomON, btnONFillIntent);

			// Set the room btn OFF fill-intent which is propagated to
			// the wrapper click intent
			Intent btnOFFFillIntent = new Intent();

			Bundle btnOFFExtras = new Bundle();

			btnOFFExtras.putInt(MyHomeWidgetConstants.ACTION_TYPE,
					MyHomeWidgetConstants.ACTION_OFF);
			btnOFFExtras.putInt(MyHomeWidgetConstants.EXTRA_SELECTED_INDEX,
					position);
			btnOFFExtras.putString(
					MyHomeWidgetConstants.EXTRA_MY_HOME_ROOM_NAME, data.name);
			btnOFFExtras.putString(
					MyHomeWidgetConstants.EXTRA_MY_HOME_ROOM_ID, data.rid);

			btnOFFFillIntent.putExtras(btnOFFExtras);
			rv.setOnClickFillInIntent(R.id.btnRoomOFF, btnOFFFillIntent);
		}
		return rv;
	}

	/**
	 * position selects the row shade.
	 */
	private RemoteViews getDevicesView(int roomColorId, GWRoomGetCarousel.Response.Device dev, int position) {
		int layoutId = (position % 2 == 0) ? R.layout.widget_myhome_device_view_light
				: R.layout.widget_myhome_device_view_dark;

		RemoteViews deviceView = new RemoteViews(mContext.getPackageName(),
				layoutId);
		// set icon
		// set image
		if (dev.imgs != null && dev.imgs.length() > 0) {
			Bitmap bmp = MHDeviceData.getIconBitmap(mContext, dev.imgs);
			deviceView.setImageViewBitmap(R.id.widget_myhome_device_icon, bmp);
		} else {
			deviceView.setImageViewResource(R.id.widget_myhome_device_icon,
					R.drawable.logo);
		}

		// device name
		deviceView.setTextViewText(R.id.widget_myhome_device_name, dev.name);

		// only wire up the ON/OFF buttons if the device is online
		boolean isOffline = false;
		// A non-empty offline flag takes precedence; any value above 0 is offline, and state 2
		// counts as offline only when that flag is empty.
		if (dev.offline != null && dev.offline.length() > 0) {
			int offlinestate = Integer.valueOf(dev.offline);
			isOffline = offlinestate > 0;
		} else if (dev.state != null && dev.state.length() > 0) {
			isOffline = Integer.parseInt(dev.state) == 2;
		}
		// Offline devices leave the buttons as the layout defines them and get no click handlers.
		if (!isOffline) {
			deviceView.setViewVisibility(R.id.btnDeviceON, View.VISIBLE);
			deviceView.setViewVisibility(R.id.btnDeviceOFF, View.VISIBLE);

			// create uri data for intent
			Uri data = Uri.withAppendedPath(
					Uri.parse("deviceid://device/id/"), String.valueOf(dev.did));

			// create fill-in intent for powering on the device; list rows take only fill-in
			// intents, which the provider's CLICK template hands to the device service
			Intent btnONFillIntent = new Intent();
			btnONFillIntent.putExtra(MyHomeWidgetConstants.ACTION_TYPE,
					MyHomeWidgetConstants.ACTION_DEVICE_ON);
			btnONFillIntent.putExtra(
					MyHomeWidgetConstants.EXTRA_SELECTED_INDEX, position);
			btnONFillIntent.putExtra(
					MyHomeWidgetConstants.EXTRA_MY_HOME_DEVICE_NAME, dev.name);
			// The template's own data is kept, so the device uri travels as an extra.
			btnONFillIntent.putExtra(
					MyHomeWidgetConstants.EXTRA_MY_HOME_DEVICE_ID, data);

			deviceView.setOnClickFillInIntent(R.id.btnDeviceON,
					btnONFillIntent);

			// create fill-in intent for powering off the device
			Intent btnOffFillIntent = new Intent();
			btnOffFillIntent.putExtra(MyHomeWidgetConstants.ACTION_TYPE,
					MyHomeWidgetConstants.ACTION_DEVICE_OFF);
			btnOffFillIntent.putExtra(
					MyHomeWidgetConstants.EXTRA_SELECTED_INDEX, position);
			btnOffFillIntent.putExtra(
					MyHomeWidgetConstants.EXTRA_MY_HOME_DEVICE_NAME, dev.name);
			btnOffFillIntent.putExtra(
					MyHomeWidgetConstants.EXTRA_MY_HOME_DEVICE_ID, data);

			deviceView.setOnClickFillInIntent(R.id.btnDeviceOFF,
					btnOffFillIntent);
			
			// dev.type must be non-null here or this throws.
			if(dev.type.equals("multilevel")){
				//if device is dimmer, add fill-in intent to title and icon to start popup dialog
				Intent dimmerHelper = new Intent();
				dimmerHelper.putExtra(MyHomeWidgetConstants.ACTION_TYPE,
						MyHomeWidgetConstants.ACTION_DEVICE_DIMMER);
				dimmerHelper.putExtra(MyHomeWidgetConstants.EXTRA_MY_HOME_DEVICE_ID, data);
				dimmerHelper.putExtra(MyHomeDeviceDimmerService.EXTRA_DIMMER_ROOM_COLOR, roomColorId);
				
				deviceView.setOnClickFillInIntent(
						R.id.widget_myhome_device_name, dimmerHelper);
				deviceView.setOnClickFillInIntent(
						R.id.widget_myhome_device_icon, dimmerHelper);
			}
		}
		return deviceView;
	}

	@Override
	public RemoteViews getLoadingView() {
		// You can create a custom loading view (for instance when getViewAt()
		// is slow.) If you
		// return null here, you will get the default loading view.
		RemoteViews rv = new RemoteViews(mContext.getPackageName(),
				R.layout.light_widget_item);

		rv.setTextViewText(R.id.widget_item_title, "loading...");
		return rv;
	}

	@Override
	public int getViewTypeCount() {
		return 2; // light and dark row layouts
	}

	@Override
	public long getItemId(int position) {
		// Ids are row positions, so they are stable only while the room order in the query stays
		// the same.
		return position;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public void onDataSetChanged() {
		// This is triggered when you call AppWidgetManager
		// notifyAppWidgetViewDataChanged
		// on the collection view corresponding to this factory; re-query the rooms.
		if (cursor != null) {
			// The old cursor is closed before re-querying so that it is not leaked on each data
			// change.
			cursor.close();
		}
		cursor = mContext.getContentResolver().query(
				Uri.withAppendedPath(
						Config.instance().getContentUri(mContext),
						"MyHome"),
				new String[] { "rid", "room_name",
						"room_desc", "room_known",
						"room_type", "room_color",
						"room_color_id", "room_power",
						"room_poweravg", "room_img" }, null,
				null, null);

		if (cursor != null) {
			cursor.moveToFirst();
		}

	}
}
