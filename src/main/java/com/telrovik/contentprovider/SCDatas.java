/*
 * Converts GWSceneGetList scenes to rows of the SmartControl table and back, through the content
 * resolver and URIs built from Config's content URI plus the table name. addAllItems stores each
 * scene through addItem and, in its widget form, then broadcasts an update action for
 * SCListViewWidgetProvider widgets. removeItem deletes by sid, clearItems deletes every row, size
 * counts rows, and getItemAt and readCursor rebuild a Scene from a row.
 */
package com.telrovik.contentprovider;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.telrovik.GOPLib.GWSceneGetList;
import com.telrovik.lightingapplib.Config;
import com.telrovik.smartcontrolwidget.SCListViewWidgetProvider;

import java.util.List;

public class SCDatas {
	/**
	 * Must equal the table name in the provider's SQL and URI patterns, since every URI here is
	 * built from it.
	 */
	public static final String TABLE_NAME = "SmartControl";

	public static final String FIELD_ID = "_id";
	public static final String FIELD_SCENE_ID = "sid";
	public static final String FIELD_ACTIVE = "active";
	public static final String FIELD_TITLE = "title";
	public static final String FIELD_SUB_TITLE = "subTitle";
	public static final String FIELD_TYPE = "type";
	public static final String FIELD_ICON_URL = "icon";
	public static final String FIELD_START_TIME = "startTime";
	public static final String FIELD_STOP_TIME = "stopTime";
	public static final String FIELD_IMAGE = "image";
	public static final String FIELD_EVERY = "every";
	public static final String FIELD_MASTER_ID = "masterId";
	public static final String FIELD_ORDER = "scorder";
	public static final String FIELD_THERMOSTAT_FLAG = "thermostatFlag";

	/**
	 * With a widgetID other than -1, the broadcast names only that widget. With -1 it looks up
	 * every SCListViewWidgetProvider id and sends those; widgetIDS is overwritten before it is
	 * read, so the value passed in has no effect.
	 */
	public static void addAllItems(	Context 								context, 
									List<GWSceneGetList.Response.Scene> 	datas, 
									int 									widgetID, 
									int[] 									widgetIDS) {
		// The inserts finish first, so broadcast receivers find the new rows already stored.
		addAllItems(context, datas);
		Intent intentUpdateThisWidget = new Intent();
		intentUpdateThisWidget.setAction("UPDATE_SMARTCONTROL_WIDGET_AFTER_DATABASE_UPDATE");
		if (widgetID != -1) {
			intentUpdateThisWidget.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID);				
		} else {
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			ComponentName thisWidget = new ComponentName(context, SCListViewWidgetProvider.class);
			widgetIDS = appWidgetManager.getAppWidgetIds(thisWidget);
			intentUpdateThisWidget.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIDS);
		}
		context.sendBroadcast(intentUpdateThisWidget);				
	}

	/**
	 * Each scene is a separate insert with its own change notification. Existing rows are kept,
	 * and since sid is not unique, storing a scene already present adds a second row.
	 */
	public static void addAllItems(	Context 								context, 
								   	List<GWSceneGetList.Response.Scene> 	datas) {
		for (GWSceneGetList.Response.Scene article : datas) {
			addItem(context, article);
		}
	}

	public static void addItem(	Context 							context, 
								GWSceneGetList.Response.Scene 		data) {
		// The list URI, the only kind the provider's insert accepts.
		Uri uri 			= Uri.withAppendedPath(Config.instance().getContentUri(context),TABLE_NAME);
		
		ContentValues values = new ContentValues();

		values.put(FIELD_SCENE_ID, 		data.sid);
		values.put(FIELD_ACTIVE, 		data.active);
		values.put(FIELD_TITLE, 		data.name);
		values.put(FIELD_SUB_TITLE, 	data.desc);
		values.put(FIELD_TYPE, 			data.type);
		values.put(FIELD_ICON_URL, 		data.icon);
		values.put(FIELD_START_TIME,	data.starttime);
		values.put(FIELD_STOP_TIME, 	data.stoptime);
		values.put(FIELD_IMAGE, 		data.image);
		values.put(FIELD_EVERY, 		data.every);
		values.put(FIELD_MASTER_ID, 	data.masterid);
		values.put(FIELD_ORDER, 		data.order);
		// Stored as text in a TEXT column, which reads back as "true" or "false". readCursor
		// and getItemAt parse it with Boolean.valueOf, which treats null and any other text as
		// false.
		values.put(FIELD_THERMOSTAT_FLAG,String.valueOf(data.thermostatFlag));

		context.getContentResolver().insert(uri, values);
	}

	/**
	 * The bound selection removes every row carrying this sid, duplicates included.
	 */
	public static void removeItem(	Context 							context, 
									GWSceneGetList.Response.Scene 		data) {
		String where = FIELD_SCENE_ID + " = ?";
		String[] whereArgs = { String.valueOf(data.sid) };
		context.getContentResolver().delete(Uri.withAppendedPath(Config.instance().getContentUri(context),TABLE_NAME), where, whereArgs);
	}

	/**
	 * A null selection reaches the provider's list case, deleting every row.
	 */
	public static void clearItems(	Context 							context) {
			context.getContentResolver().delete(Uri.withAppendedPath(Config.instance().getContentUri(context),TABLE_NAME),null, null);
	}

	public static int size(			Context 							context) {
		String[] projection = { FIELD_ID };
		Cursor cur = context.getContentResolver().query(Uri.withAppendedPath(Config.instance().getContentUri(context), TABLE_NAME), projection, null, null, null);
		int ret = cur.getCount();
		cur.close();
		return ret;
	}

	/**
	 * position becomes the row's _id, not an offset: position 3 reads the row whose _id is 3, or
	 * returns null if there is none.
	 */
	public static GWSceneGetList.Response.Scene getItemAt(	Context 							context, 
															int 								position) {
		GWSceneGetList.Response.Scene ret 	= null;
		Uri uri 							= Uri.withAppendedPath(Config.instance().getContentUri(context), TABLE_NAME);
		uri 								= Uri.withAppendedPath(uri, String.valueOf(position));

		String[] columns 					= { 
												FIELD_SCENE_ID,
												FIELD_ACTIVE,
												FIELD_TITLE,
												FIELD_SUB_TITLE,
												FIELD_TYPE,
												FIELD_ICON_URL,
												FIELD_START_TIME,
												FIELD_STOP_TIME,
												FIELD_IMAGE,
												FIELD_EVERY,
												FIELD_MASTER_ID,
												FIELD_ORDER,
												FIELD_THERMOSTAT_FLAG
											  };

		String where 						= null;
		Cursor cur = context.getContentResolver().query(uri, columns, where, null, null);
		// The cursor is closed whether or not a row was found.
		if (cur.getCount() > 0) {
			cur.moveToFirst();
			ret = new GWSceneGetList.Response.Scene();
			ret.sid 						= cur.getString(	cur.getColumnIndex(FIELD_SCENE_ID));
			ret.active 						= cur.getString(	cur.getColumnIndex(FIELD_ACTIVE));
			ret.name 						= cur.getString(	cur.getColumnIndex(FIELD_TITLE));
			ret.desc 						= cur.getString(	cur.getColumnIndex(FIELD_SUB_TITLE));
			ret.type 						= cur.getString(	cur.getColumnIndex(FIELD_TYPE));
			ret.icon 						= cur.getString(	cur.getColumnIndex(FIELD_ICON_URL));
			ret.starttime 					= cur.getString(	cur.getColumnIndex(FIELD_START_TIME));
			ret.stoptime 					= cur.getString(	cur.getColumnIndex(FIELD_STOP_TIME));
			ret.image 						= cur.getString(	cur.getColumnIndex(FIELD_IMAGE));
			ret.every 						= cur.getString(	cur.getColumnIndex(FIELD_EVERY));
			ret.masterid 					= cur.getString(	cur.getColumnIndex(FIELD_MASTER_ID));
			ret.order 						= cur.getString(	cur.getColumnIndex(FIELD_ORDER));
			ret.thermostatFlag 				= Boolean.valueOf(cur.getString(cur.getColumnIndex(FIELD_THERMOSTAT_FLAG)));
		}
		cur.close();

		return ret;
	}

	/**
	 * Reads the cursor's current row without moving it, so the caller must position it first. Each
	 * FIELD_ column read here must be in the cursor's projection, because getColumnIndex returns
	 * -1 for a missing column.
	 */
	public static GWSceneGetList.Response.Scene readCursor(	Cursor 								cur) {
		GWSceneGetList.Response.Scene ret = new GWSceneGetList.Response.Scene();
		ret.sid 				= cur.getString(	cur.getColumnIndex(FIELD_SCENE_ID));
		ret.active 				= cur.getString(	cur.getColumnIndex(FIELD_ACTIVE));
		ret.name 				= cur.getString(	cur.getColumnIndex(FIELD_TITLE));
		ret.desc 				= cur.getString(	cur.getColumnIndex(FIELD_SUB_TITLE));
		ret.type 				= cur.getString(	cur.getColumnIndex(FIELD_TYPE));
		ret.icon 				= cur.getString(	cur.getColumnIndex(FIELD_ICON_URL));
		ret.starttime 			= cur.getString(	cur.getColumnIndex(FIELD_START_TIME));
		ret.stoptime 			= cur.getString(	cur.getColumnIndex(FIELD_STOP_TIME));
		ret.image 				= cur.getString(	cur.getColumnIndex(FIELD_IMAGE));
		ret.every 				= cur.getString(	cur.getColumnIndex(FIELD_EVERY));
		ret.masterid 			= cur.getString(	cur.getColumnIndex(FIELD_MASTER_ID));
		ret.order 				= cur.getString(	cur.getColumnIndex(FIELD_ORDER));
		ret.thermostatFlag 		= Boolean.valueOf(cur.getString(cur.getColumnIndex(FIELD_THERMOSTAT_FLAG)));

		return ret;
	}
}
