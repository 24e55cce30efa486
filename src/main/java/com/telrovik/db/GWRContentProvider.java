/*
 * Exposes the tables of GWRDataBase through the Android content-provider interface under the
 * com.telrovik.db authority. A static UriMatcher turns each registered path into an integer code.
 * The query, insert and delete methods switch on that code to pick the matching table-name
 * constant from GWRDataBase, then hand the caller's arguments to the corresponding SQLiteDatabase
 * call. Those three methods all fetch the database from the single helper built in onCreate, which
 * the platform runs before any of them. A URI that matches no path goes to the default branch and
 * yields a null cursor, an id of 0 or a count of 0 instead of an exception.
 */
package com.telrovik.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class GWRContentProvider extends ContentProvider {

	/**
	 * Android routes a content URI to a provider by its authority, so callers' URIs need exactly
	 * this host for the matcher below to see them.
	 */
	private final static String AUTHORITY = "com.telrovik.db";
	
	/**
	 * Match codes returned by the matcher, used only in the switches of this class, so only their
	 * distinctness matters. They come in groups of ten per request family, with sub-tables
	 * numbered after their parent: for example 750 for the carousel and 751 for its devices.
	 */
	private final static int GWRUserSceneGetList_Scene = 700;
	private final static int GWRUserSceneGetList_Scene_Devices = 701;
	private final static int GWRUserSceneGetList_Scene_Devices_CMDS = 702;
	private final static int GWRUserGetSmartMeterList = 710;
	private final static int GWRAccountGetDetails = 720;
	private final static int GWRAccountGetDetails_Address = 721;
	private final static int GWRAccountGetPreferences = 730;
	private final static int GWRGatewayGetInfo = 740;
	private final static int GWRRoomGetCarousel = 750;
	private final static int GWRRoomGetCarousel_Devices = 751;
	private final static int GWRUserGetWeather = 760;
	private final static int GWRUserGetWeather_Forecast = 761;
	
	/**
	 * match() returns NO_MATCH for unregistered paths, so those URIs fall through to the default
	 * branches. The paths have no # or * wildcards, so a URI with an extra id segment such as
	 * .../GWRUserGetWeather/5 also fails to match.
	 */
	private final static UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		// URI paths are the table names without the "t_" prefix
		matcher.addURI(AUTHORITY, "GWRUserSceneGetList_Scene", GWRUserSceneGetList_Scene);
		matcher.addURI(AUTHORITY, "GWRUserSceneGetList_Scene_Devices", GWRUserSceneGetList_Scene_Devices);
		matcher.addURI(AUTHORITY, "GWRUserSceneGetList_Scene_Devices_CMDS", GWRUserSceneGetList_Scene_Devices_CMDS);
		matcher.addURI(AUTHORITY, "GWRUserGetSmartMeterList", GWRUserGetSmartMeterList);
		matcher.addURI(AUTHORITY, "GWRAccountGetDetails", GWRAccountGetDetails);
		matcher.addURI(AUTHORITY, "GWRAccountGetDetails_Address", GWRAccountGetDetails_Address);
		matcher.addURI(AUTHORITY, "GWRAccountGetPreferences", GWRAccountGetPreferences);
		matcher.addURI(AUTHORITY, "GWRGatewayGetInfo", GWRGatewayGetInfo);
		matcher.addURI(AUTHORITY, "GWRRoomGetCarousel", GWRRoomGetCarousel);
		matcher.addURI(AUTHORITY, "GWRRoomGetCarousel_Devices", GWRRoomGetCarousel_Devices);
		matcher.addURI(AUTHORITY, "GWRUserGetWeather", GWRUserGetWeather);
		matcher.addURI(AUTHORITY, "GWRUserGetWeather_Forecast", GWRUserGetWeather_Forecast);
	}
	
	/**
	 * The SQLiteOpenHelper constructor does not open the file, so gwr.db is opened, or created, on
	 * the first getReadableDatabase or getWritableDatabase call made through this field.
	 */
	private GWRDataBase db;
	
	@Override
	public boolean onCreate() {
		// Built with the public constructor rather than getInstance, so this provider and any
		// getInstance caller hold different helper objects over the same file.
		db = new GWRDataBase(getContext());
		// Returning true reports that the provider loaded; no database work has happened yet.
		return true;
	}
	
	@Override
	public Cursor query (Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		
		// The first open can create the file and run GWRDataBase.onCreate, so the first query of a
		// process may do disk work before it returns.
		SQLiteDatabase sql = db.getReadableDatabase();
		Cursor c = null;
		if (sql != null){
			// Projection, selection, arguments and sort order go straight to SQLite; groupBy and
			// having are always passed as null, so callers cannot group rows through this
			// provider.
			switch (matcher.match(uri)){
				case GWRUserSceneGetList_Scene:
					c = sql.query(GWRDataBase.TABLE_GWRUSERSCENEGETLIST_SCENE, projection, selection, selectionArgs, null, null, sortOrder);
					break;
				case GWRUserSceneGetList_Scene_Devices:
					c = sql.query(GWRDataBase.TABLE_GWRUSERSCENEGETLIST_SCENE_DEVICES, projection, selection, selectionArgs, null, null, sortOrder);
					break;
				case GWRUserSceneGetList_Scene_Devices_CMDS:
					c = sql.query(GWRDataBase.TABLE_GWRUSERSCENEGETLIST_SCENE_DEVICES_CMDS, projection, selection, selectionArgs, null, null, sortOrder);
					break;
				case GWRUserGetSmartMeterList:
					c = sql.query(GWRDataBase.TABLE_GWRUSERGETSMARTMETERLIST, projection, selection, selectionArgs, null, null, sortOrder);
					break;
				case GWRAccountGetDetails:
					c = sql.query(GWRDataBase.TABLE_GWRACCOUNTGETDETAILS, projection, selection, selectionArgs, null, null, sortOrder);
					break;
				case GWRAccountGetDetails_Address:
					c = sql.query(GWRDataBase.TABLE_GWRACCOUNTGETDETAILS_ADDRESS, projection, selection, selectionArgs, null, null, sortOrder);
					break;
				case GWRAccountGetPreferences:
					c = sql.query(GWRDataBase.TABLE_GWRACCOUNTGETPREFERENCES, projection, selection, selectionArgs, null, null, sortOrder);
					break;	
				case GWRGatewayGetInfo:
					c = sql.query(GWRDataBase.TABLE_GWRGATEWAYGETINFO, projection, selection, selectionArgs, null, null, sortOrder);
					break;
				case GWRRoomGetCarousel:
					c = sql.query(GWRDataBase.TABLE_GWRROOMGETCAROUSEL, projection, selection, selectionArgs, null, null, sortOrder);
					break;
				case GWRRoomGetCarousel_Devices:
					c = sql.query(GWRDataBase.TABLE_GWRROOMGETCAROUSEL_DEVICES, projection, selection, selectionArgs, null, null, sortOrder);
					break;
				case GWRUserGetWeather:
					c = sql.query(GWRDataBase.TABLE_GWRUSERGETWEATHER, projection, selection, selectionArgs, null, null, sortOrder);
					break;
				case GWRUserGetWeather_Forecast:
					c = sql.query(GWRDataBase.TABLE_GWRUSERGETWEATHER_FORECAST, projection, selection, selectionArgs, null, null, sortOrder);
					break;
				default:
					break;
			}
		}
		// The caller receives c exactly as set above, so an unmatched URI gives it a null cursor.
		return c;
	}
	
	@Override
	public String getType(Uri uri) {
		return null;
	}
	
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		
		SQLiteDatabase sql = db.getWritableDatabase();
		// Stays 0 when the URI matches no table; SQLiteDatabase.insert itself returns -1 when a
		// row cannot be written, and either value becomes the last segment of the returned URI.
		long id = 0;
		if (sql!= null){
			switch (matcher.match(uri)){
				case GWRUserSceneGetList_Scene:
					// With a null nullColumnHack, an empty ContentValues produces an INSERT with
					// no columns, which SQLite rejects, so the call returns -1.
					id = sql.insert(GWRDataBase.TABLE_GWRUSERSCENEGETLIST_SCENE, null, values);
					break;
				case GWRUserSceneGetList_Scene_Devices:
					id = sql.insert(GWRDataBase.TABLE_GWRUSERSCENEGETLIST_SCENE_DEVICES, null, values);
					break;
				case GWRUserSceneGetList_Scene_Devices_CMDS:
					id = sql.insert(GWRDataBase.TABLE_GWRUSERSCENEGETLIST_SCENE_DEVICES_CMDS, null, values);
					break;
				case GWRUserGetSmartMeterList:
					id = sql.insert(GWRDataBase.TABLE_GWRUSERGETSMARTMETERLIST, null, values);
					break;
				case GWRAccountGetDetails:
					id = sql.insert(GWRDataBase.TABLE_GWRACCOUNTGETDETAILS, null, values);
					break;
				case GWRAccountGetDetails_Address:
					id = sql.insert(GWRDataBase.TABLE_GWRACCOUNTGETDETAILS_ADDRESS, null, values);
					break;
				case GWRAccountGetPreferences:
					id = sql.insert(GWRDataBase.TABLE_GWRACCOUNTGETPREFERENCES, null, values);
					break;
				case GWRGatewayGetInfo:
					id = sql.insert(GWRDataBase.TABLE_GWRGATEWAYGETINFO, null, values);
					break;
				case GWRRoomGetCarousel:
					id = sql.insert(GWRDataBase.TABLE_GWRROOMGETCAROUSEL, null, values);
					break;
				case GWRRoomGetCarousel_Devices:
					id = sql.insert(GWRDataBase.TABLE_GWRROOMGETCAROUSEL_DEVICES, null, values);
					break;
				case GWRUserGetWeather:
					id = sql.insert(GWRDataBase.TABLE_GWRUSERGETWEATHER, null, values);
					break;
				case GWRUserGetWeather_Forecast:
					id = sql.insert(GWRDataBase.TABLE_GWRUSERGETWEATHER_FORECAST, null, values);
					break;
				default:
					break;
			}
		}
		
		return ContentUris.withAppendedId(uri, id);
	}
	
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
	
	/**
	 * Returns the number of rows SQLite removed; a null selection deletes every row of the matched
	 * table and still returns that count.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase sql = db.getWritableDatabase();
		if (sql!= null){
			switch (matcher.match(uri)){
				case GWRUserSceneGetList_Scene:
					// Each case returns directly, so no break is needed, unlike in query and
					// insert.
					return sql.delete(GWRDataBase.TABLE_GWRUSERSCENEGETLIST_SCENE, selection, selectionArgs);
				case GWRUserSceneGetList_Scene_Devices:
					return sql.delete(GWRDataBase.TABLE_GWRUSERSCENEGETLIST_SCENE_DEVICES, selection, selectionArgs);
				case GWRUserSceneGetList_Scene_Devices_CMDS:
					return sql.delete(GWRDataBase.TABLE_GWRUSERSCENEGETLIST_SCENE_DEVICES_CMDS, selection, selectionArgs);
				case GWRUserGetSmartMeterList:
					return sql.delete(GWRDataBase.TABLE_GWRUSERGETSMARTMETERLIST, selection, selectionArgs);
				case GWRAccountGetDetails:
					return sql.delete(GWRDataBase.TABLE_GWRACCOUNTGETDETAILS, selection, selectionArgs);
				case GWRAccountGetDetails_Address:
					return sql.delete(GWRDataBase.TABLE_GWRACCOUNTGETDETAILS_ADDRESS, selection, selectionArgs);
				case GWRAccountGetPreferences:
					return sql.delete(GWRDataBase.TABLE_GWRACCOUNTGETPREFERENCES, selection, selectionArgs);
				case GWRGatewayGetInfo:
					return sql.delete(GWRDataBase.TABLE_GWRGATEWAYGETINFO, selection, selectionArgs);
				case GWRRoomGetCarousel:
					return sql.delete(GWRDataBase.TABLE_GWRROOMGETCAROUSEL, selection, selectionArgs);
				case GWRRoomGetCarousel_Devices:
					return sql.delete(GWRDataBase.TABLE_GWRROOMGETCAROUSEL_DEVICES, selection, selectionArgs);
				case GWRUserGetWeather:
					return sql.delete(GWRDataBase.TABLE_GWRUSERGETWEATHER, selection, selectionArgs);
				case GWRUserGetWeather_Forecast:
					return sql.delete(GWRDataBase.TABLE_GWRUSERGETWEATHER_FORECAST, selection, selectionArgs);
				default:
					break;
			}
		}
		// Reached only for an unmatched URI or a null database, and reports that zero rows were
		// removed.
		return 0;
	}
}
