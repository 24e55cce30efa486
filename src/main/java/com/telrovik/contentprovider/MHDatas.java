/*
 * Keeps rooms as rows of the MyHome table, reached by appending TABLE_NAME to the base content URI
 * that Config returns. Each room row carries its own devices, which MHDeviceData stores
 * separately, keyed by the room's rid. Add, remove and clear calls write the room rows and then
 * call MHDeviceData to do the same for the devices. The read methods turn cursor rows back into
 * Room objects, column by column. The widget-aware bulk add ends by broadcasting an update intent,
 * so list widgets can reload once the rows are written.
 */
package com.telrovik.contentprovider;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.telrovik.GOPLib.GWRoomGetCarousel.Response.Room;
import com.telrovik.lightingapplib.Config;
import com.telrovik.myhomewidget.MyHomeListviewWidgetProvider;

import java.util.ArrayList;
import java.util.List;

public class MHDatas{
	
	/**
	 * Every method appends this as a path segment to the base URI, so the provider must resolve
	 * that segment to the room table.
	 */
	public static final String TABLE_NAME = "MyHome";
	
	/**
	 * Used only as the single-column projection in size; getItemAt passes its id as a URI path
	 * segment instead.
	 */
	public static final String FIELD_ID 				= "_id";
	public static final String FIELD_ROOM_ID 			= "rid";
	public static final String FIELD_ROOM_NAME 			= "room_name";
	public static final String FIELD_ROOM_DESC 			= "room_desc";
	public static final String FIELD_ROOM_KNOWN 		= "room_known";
	public static final String FIELD_ROOM_TYPE 			= "room_type";
	public static final String FIELD_ROOM_COLOR 		= "room_color";
	public static final String FIELD_ROOM_COLOR_ID 		= "room_color_id";
	public static final String FIELD_ROOM_POWER 		= "room_power";
	public static final String FIELD_ROOM_POWERAVG 		= "room_poweravg";
	public static final String FIELD_ROOM_IMG			= "room_img";
	

	
	
	/**
	 * Passes -1 as the widget id to each addItem and sends no broadcast afterwards.
	 */
	public static void addAllItems(Context context, List<Room> rooms ){
		for (Room data : rooms){
			addItem(context, data, -1);
		}
	}
	
	/**
	 * Inserts every room first and broadcasts once at the end, so the intent goes out only after
	 * all insert calls have returned. An empty list inserts nothing but still sends the broadcast.
	 */
	public static void addAllItems(Context context, List<Room> rooms, int widgetId){
		for (Room data : rooms){
			addItem(context, data, widgetId);
		}
        
        Intent intent = new Intent();
        
        intent.setAction("UPDATE_MYHOME_WIDGET_AFTER_DATABASE_UPDATE");
        // A widgetId of -1 means no specific widget. For example, widgetId 7 sends
        // EXTRA_APPWIDGET_ID=7, while -1 sends every id registered for
        // MyHomeListviewWidgetProvider under "appWidgetIds".
        if(widgetId != -1)
        	intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        else{
        	// no specific widget: notify every list widget instance
        	AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        	int widgetIds[] = widgetManager.getAppWidgetIds(new ComponentName(context, MyHomeListviewWidgetProvider.class));
            intent.putExtra("appWidgetIds", widgetIds);
        }
        // The intent names an action but no component, so it reaches whichever receivers listen
        // for that action.
        context.sendBroadcast(intent);  
	}
	
	
	/**
	 * Writes one room row per call, with no lookup here for an existing row with the same rid. The
	 * widget id is only passed on to the device writes.
	 */
	public static void addItem(Context context, Room data, int widgetId){
		Uri firstUri = Config.instance().getContentUri(context);
		Uri uri = Uri.withAppendedPath(firstUri, TABLE_NAME);
		
		ContentValues cv = new ContentValues();
		cv.put(FIELD_ROOM_ID, data.rid);
		cv.put(FIELD_ROOM_NAME, data.name);
		cv.put(FIELD_ROOM_DESC, data.desc);
		cv.put(FIELD_ROOM_KNOWN, data.known);
		cv.put(FIELD_ROOM_TYPE, data.type);
		cv.put(FIELD_ROOM_COLOR, data.color);
		cv.put(FIELD_ROOM_COLOR_ID, data.colorid);
		cv.put(FIELD_ROOM_POWER, data.power);
		cv.put(FIELD_ROOM_POWERAVG, data.poweravg);
		cv.put(FIELD_ROOM_IMG, data.img);
		
		context.getContentResolver().insert(uri, cv);
		// A null or empty device list skips the device insert, so only the room row is written.
		if(data.devices != null && data.devices.size() > 0){
			MHDeviceData.addAllItems(context, data.devices, widgetId, data.rid);
		}
	}
	
	/**
	 * Deletes by the room's rid rather than by the _id row key, then hands the same Room to
	 * MHDeviceData so its device rows are removed too.
	 */
	public static void removeItem(Context context, Room data){
		String where = FIELD_ROOM_ID + " = ?";
		String[] whereArgs = {String.valueOf(data.rid)};
		Uri firstUri = Config.instance().getContentUri(context);
		Uri uri = Uri.withAppendedPath(firstUri, TABLE_NAME);
		
		context.getContentResolver().delete(uri, where, whereArgs);
		
		MHDeviceData.removeItem(context, data);
		
	}
	
	/**
	 * Device rows are cleared before the room rows; the null selection on the room URI asks the
	 * provider to delete every row.
	 */
	public static void clearItems(Context context){
		MHDeviceData.clearItems(context);
		Uri firstUri = Config.instance().getContentUri(context);
		Uri uri = Uri.withAppendedPath(firstUri, TABLE_NAME);
		context.getContentResolver().delete(uri, null, null);
	}
	
	/**
	 * Counts rows by querying only the _id column and closes the cursor before returning the
	 * count.
	 */
	public static int size(Context context){
		Uri firstUri = Config.instance().getContentUri(context);
		Uri uri = Uri.withAppendedPath(firstUri, TABLE_NAME);
		Cursor cur = context.getContentResolver().query(uri, new String[]{FIELD_ID}, null, null, null);
		int count = cur.getCount();
		cur.close();
		return count;
	}
	
	/**
	 * The id is appended as one more path segment and the selection is null, so the provider picks
	 * the row from the URI alone. Returns null when no row matches, and reads only the first row.
	 * Unlike getAllData, it leaves devices unset.
	 */
	public static Room getItemAt(Context context, int _id){
		Uri firstUri = Config.instance().getContentUri(context);
		Uri uri1 = Uri.withAppendedPath(firstUri, TABLE_NAME);
		Uri uri = Uri.withAppendedPath(uri1, String.valueOf(_id));
		String where = null;
		Cursor cur = context.getContentResolver().query(uri, new String[]{
				FIELD_ROOM_ID, 
				FIELD_ROOM_NAME, 
				FIELD_ROOM_DESC, 
				FIELD_ROOM_KNOWN, 
				FIELD_ROOM_TYPE, 
				FIELD_ROOM_COLOR, 
				FIELD_ROOM_COLOR_ID, 
				FIELD_ROOM_POWER, 
				FIELD_ROOM_POWERAVG,
				FIELD_ROOM_IMG
				}, where, null, null);
		Room room;
		if(cur.getCount() > 0){
			cur.moveToFirst();
			room = new Room();
			room.rid 		= cur.getString(cur.getColumnIndex(FIELD_ROOM_ID));
			room.name 		= cur.getString(cur.getColumnIndex(FIELD_ROOM_NAME));
			room.desc 		= cur.getString(cur.getColumnIndex(FIELD_ROOM_DESC));
			room.known 		= cur.getString(cur.getColumnIndex(FIELD_ROOM_KNOWN));
			room.type 		= cur.getString(cur.getColumnIndex(FIELD_ROOM_TYPE));
			room.color 		= cur.getString(cur.getColumnIndex(FIELD_ROOM_COLOR));
			room.colorid 	= cur.getString(cur.getColumnIndex(FIELD_ROOM_COLOR_ID));
			room.power 		= cur.getString(cur.getColumnIndex(FIELD_ROOM_POWER));
			room.poweravg 	= cur.getString(cur.getColumnIndex(FIELD_ROOM_POWERAVG));
			room.img 		= cur.getString(cur.getColumnIndex(FIELD_ROOM_IMG));
		}else{
			room = null;
		}
		cur.close();
		
		return room;
	}
	
	/**
	 * Runs one extra device query per room through getItemsInRoom with that room's rid. An empty
	 * table yields an empty list, not null.
	 */
	public static List<Room> getAllData(Context context){
		List<Room> rooms = new ArrayList<Room>();
		
		Uri firstUri = Config.instance().getContentUri(context);
		Uri uri = Uri.withAppendedPath(firstUri, TABLE_NAME);
		Cursor cur = context.getContentResolver().query(uri, new String[]{
				FIELD_ROOM_ID, 
				FIELD_ROOM_NAME, 
				FIELD_ROOM_DESC, 
				FIELD_ROOM_KNOWN, 
				FIELD_ROOM_TYPE, 
				FIELD_ROOM_COLOR, 
				FIELD_ROOM_COLOR_ID, 
				FIELD_ROOM_POWER, 
				FIELD_ROOM_POWERAVG,
				FIELD_ROOM_IMG
				}, null, null, 	null);
		
		// The count check keeps moveToFirst off an empty cursor; the do-while then visits each row
		// exactly once.
		if(cur.getCount() > 0){
			cur.moveToFirst();
			do{
				Room room = new Room();
				room.rid 		= cur.getString(cur.getColumnIndex(FIELD_ROOM_ID));
				room.name 		= cur.getString(cur.getColumnIndex(FIELD_ROOM_NAME));
				room.desc 		= cur.getString(cur.getColumnIndex(FIELD_ROOM_DESC));
				room.known 		= cur.getString(cur.getColumnIndex(FIELD_ROOM_KNOWN));
				room.type 		= cur.getString(cur.getColumnIndex(FIELD_ROOM_TYPE));
				room.color 		= cur.getString(cur.getColumnIndex(FIELD_ROOM_COLOR));
				room.colorid 	= cur.getString(cur.getColumnIndex(FIELD_ROOM_COLOR_ID));
				room.power 		= cur.getString(cur.getColumnIndex(FIELD_ROOM_POWER));
				room.poweravg 	= cur.getString(cur.getColumnIndex(FIELD_ROOM_POWERAVG));
				room.img 		= cur.getString(cur.getColumnIndex(FIELD_ROOM_IMG));
				room.devices	= MHDeviceData.getItemsInRoom(context, room.rid);
				rooms.add(room);
			}while(cur.moveToNext());
		}
		cur.close();
		return rooms;
	}
	
	/**
	 * Reads the caller's current row without moving or closing the cursor. The cursor must already
	 * be positioned and must include all ten room columns. Devices are not filled in.
	 */
	public static Room readCursor(Cursor cur){
		Room room = new Room();
		room.rid 		= cur.getString(cur.getColumnIndex(FIELD_ROOM_ID));
		room.name 		= cur.getString(cur.getColumnIndex(FIELD_ROOM_NAME));
		room.desc 		= cur.getString(cur.getColumnIndex(FIELD_ROOM_DESC));
		room.known 		= cur.getString(cur.getColumnIndex(FIELD_ROOM_KNOWN));
		room.type 		= cur.getString(cur.getColumnIndex(FIELD_ROOM_TYPE));
		room.color 		= cur.getString(cur.getColumnIndex(FIELD_ROOM_COLOR));
		room.colorid 	= cur.getString(cur.getColumnIndex(FIELD_ROOM_COLOR_ID));
		room.power 		= cur.getString(cur.getColumnIndex(FIELD_ROOM_POWER));
		room.poweravg 	= cur.getString(cur.getColumnIndex(FIELD_ROOM_POWERAVG));
		room.img 		= cur.getString(cur.getColumnIndex(FIELD_ROOM_IMG));
		return room;
	}
}
