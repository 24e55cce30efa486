/*
 * Exposes three SQLite tables, SmartControl, MyHome and MyHomeDevices, through the Android content
 * provider interface. onCreate builds the DatabaseHelper and registers two URI patterns per table
 * under the authority from Config: the bare table name for all rows, and table/# for one row by
 * _id. delete, getType, insert, query and update each turn the matched code into a table and, for
 * single-row URIs, an _id condition taken from the second path segment; a URI matching no pattern
 * throws IllegalArgumentException. Writes notify the content resolver and query cursors watch
 * their URI, so open cursors learn of changes.
 */
package com.telrovik.contentprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.telrovik.lightingapplib.Config;

import java.util.HashMap;

/**
 * Provides access to the SmartControl, MyHome and MyHomeDevices tables.
 */
public class SCDataContentProvider extends ContentProvider {

    /**
     * Codes sUriMatcher returns, one list code and one single-row code per table; every method
     * switches on them, so a new table needs a new pair and a case in each method.
     */
    private static final int ARTICLE_TYPE_SMART_CONTROL_LIST = 1;
    private static final int ARTICLE_TYPE_SMART_CONTROL_ONE = 2;
	
    private static final int ARTICLE_TYPE_MY_HOME_LIST = 3;
    private static final int ARTICLE_TYPE_MY_HOME_ONE = 4;
    
    private static final int ARTICLE_TYPE_MYHOME_DEVICE_LIST = 5;
    private static final int ARTICLE_TYPE_MYHOME_DEVICE_ONE = 6;
    

    /**
     * getType returns these; all three tables share the pair, so the type tells list from single
     * row but not one table from another.
     */
    public static final String CONTENT_TYPE_ARTICLES_LIST = "vnd.android.cursor.dir/vnd.pete.articles";
    public static final String CONTENT_TYPE_ARTICLE_ONE = "vnd.android.cursor.item/vnd.pete.articles";

    /**
     * Raising the version runs onUpgrade, which drops every table with its data; lowering it
     * reaches SQLiteOpenHelper's default onDowngrade, which throws.
     */
    private static final String DATABASE_NAME = "SmartControlDB";
    private static final int DATABASE_VERSION = 2;

    /**
     * Filled in onCreate; a URI matching no pattern yields NO_MATCH (-1), which each switch sends
     * to its default branch.
     */
    private final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Identity column maps for SQLiteQueryBuilder, one per table, filled in onCreate; being
     * static, a second provider instance puts the same keys and values again.
     */
    private static final HashMap<String, String> smartControlProjectionMap = new HashMap<String, String>();
    private static final HashMap<String, String> myHomeProjectionMap = new HashMap<String, String>();
    private static final HashMap<String, String> myHomeDeviceProjectionMap = new HashMap<String, String>();

    /**
     * The database file is opened or created only at the first getWritableDatabase or
     * getReadableDatabase call.
     */
    private DatabaseHelper mDbHelper;

    /**
     * Handles creation and upgrade of the SmartControl database.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

    	/**
    	 * Every column except the AUTOINCREMENT _id is TEXT, so scorder is stored and sorted as
    	 * text: an order of "10" sorts before "9".
    	 */
    	private static final String SQL_SMART_CONTROL_QUERY_CREATE = 
    			"CREATE TABLE " + SCDatas.TABLE_NAME + " ("
    			+ SCDatas.FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
    			+ SCDatas.FIELD_SCENE_ID + " TEXT, "
    			+ SCDatas.FIELD_ACTIVE + " TEXT, "
    			+ SCDatas.FIELD_TITLE + " TEXT, "
    			+ SCDatas.FIELD_SUB_TITLE + " TEXT, "
    			+ SCDatas.FIELD_TYPE + " TEXT, "
    			+ SCDatas.FIELD_ICON_URL + " TEXT, "
    			+ SCDatas.FIELD_START_TIME + " TEXT, "
    			+ SCDatas.FIELD_STOP_TIME + " TEXT, "
    			+ SCDatas.FIELD_IMAGE + " TEXT, "
    			+ SCDatas.FIELD_EVERY + " TEXT, "
    			+ SCDatas.FIELD_MASTER_ID + " TEXT, "
    			+ SCDatas.FIELD_ORDER + " TEXT, "
    			+ SCDatas.FIELD_THERMOSTAT_FLAG + " TEXT"
    			+ ");";
    	
    	/**
    	 * Written out rather than taken from SCDatas.TABLE_NAME; if the two differ, onUpgrade
    	 * leaves the old table in place and the following CREATE TABLE fails because the table
    	 * exists.
    	 */
    	private static final String SQL_SMART_CONTROL_QUERY_DROP = "DROP TABLE IF EXISTS SmartControl;";
    	
        /**
         * Column names here must match the keys of myHomeProjectionMap, or query cannot return
         * them.
         */
        private static final String SQL_MY_HOME_QUERY_CREATE = 
        		"CREATE TABLE MyHome (" 
        				+ "_id" 			+ " INTEGER PRIMARY KEY AUTOINCREMENT, " 
        				+ "rid" 			+ " TEXT, " 
        				+ "room_name" 		+ " TEXT, " 
        				+ "room_desc" 		+ " TEXT, " 
        				+ "room_known" 		+ " TEXT, " 
        				+ "room_type" 		+ " TEXT, " 
        				+ "room_color" 		+ " TEXT, "
        				+ "room_color_id" 	+ " TEXT, " 
        				+ "room_power" 		+ " TEXT, " 
        				+ "room_poweravg" 	+ " TEXT, " 
        				+ "room_img" 		+ " TEXT);";
        
        private static final String SQL_MY_HOME_QUERY_DROP = "DROP TABLE IF EXISTS MyHome;";


        
        /**
         * Neither rid nor did has a uniqueness constraint, so inserting the same device twice adds
         * two rows.
         */
        private static final String SQL_MY_HOME_DEVICE_QUERY_CREATE = 
        		"CREATE TABLE MyHomeDevices (" 
        				+ "_id" 					+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
        				+ "rid" 					+ " TEXT, " 
        				+ "did" 					+ " TEXT, " 
        				+ "name" 					+ " TEXT, " 
        				+ "desc" 					+ " TEXT, " 
        				+ "node"					+ " TEXT, " 
        				+ "port" 					+ " TEXT, " 
        				+ "nodetype" 				+ " TEXT, " 
        				+ "power" 					+ " TEXT, " 
        				+ "poweravg" 				+ " TEXT, " 
        				+ "known" 					+ " TEXT, " 
        				+ "mainclass" 				+ " TEXT, " 
        				+ "mainclassid" 			+ " TEXT, " 
        				+ "subclass" 				+ " TEXT, " 
        				+ "subclassid" 				+ " TEXT, " 
        				+ "prodtype" 				+ " TEXT, " 
        				+ "prodtypeid" 				+ " TEXT, " 
        				+ "prodbrand" 				+ " TEXT, " 
        				+ "prodmodel" 				+ " TEXT, " 
        				+ "alert" 					+ " TEXT, " 
        				+ "imgs" 					+ " TEXT, " 
        				+ "level" 					+ " TEXT, " 
        				+ "type" 					+ " TEXT, " 
        				+ "camerastreamingurl" 		+ " TEXT, " 
        				+ "cameralogin" 			+ " TEXT, " 
        				+ "camerapassword" 			+ " TEXT, " 
        				+ "camerastreamingurlui" 	+ " TEXT, "
        				+ "offline" 				+ " TEXT, "
        				+ "state" 					+ " TEXT);";
        
        private static final String SQL_MY_HOME_DEVICE_QUERY_DROP = "DROP TABLE IF EXISTS MyHomeDevices;";
        
        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * Runs only when the database file does not exist yet, creating all three tables together.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
  
        	db.execSQL(SQL_SMART_CONTROL_QUERY_CREATE);
        	db.execSQL(SQL_MY_HOME_QUERY_CREATE);
        	db.execSQL(SQL_MY_HOME_DEVICE_QUERY_CREATE);
        }

        /**
         * Ignores oldVersion and newVersion: any upgrade, for example 1 to 2, drops all three
         * tables and recreates them empty, so stored rows must be loaded again.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL(SQL_SMART_CONTROL_QUERY_DROP);
            db.execSQL(SQL_MY_HOME_QUERY_DROP);
            db.execSQL(SQL_MY_HOME_DEVICE_QUERY_DROP);
            onCreate(db);
        }
    }

    /**
     * The # wildcard matches digits only, so SmartControl/12 gives the single-row code, while
     * SmartControl/abc gives NO_MATCH and every method throws.
     */
    @Override
    public boolean onCreate() {
        mDbHelper = new DatabaseHelper(getContext());

		/**
		 * SmartControl Table Section
		 ***********************************************************************************************/
        sUriMatcher.addURI(Config.instance().getContentAuthority(getContext()), "SmartControl", ARTICLE_TYPE_SMART_CONTROL_LIST);
        sUriMatcher.addURI(Config.instance().getContentAuthority(getContext()), "SmartControl/#", ARTICLE_TYPE_SMART_CONTROL_ONE);

        // A column added to a CREATE statement must also be added to its map here before query can
        // return it.
        smartControlProjectionMap.put(SCDatas.FIELD_ID, SCDatas.FIELD_ID);
        smartControlProjectionMap.put(SCDatas.FIELD_SCENE_ID, SCDatas.FIELD_SCENE_ID);
        smartControlProjectionMap.put(SCDatas.FIELD_ACTIVE, SCDatas.FIELD_ACTIVE);
        smartControlProjectionMap.put(SCDatas.FIELD_TITLE, SCDatas.FIELD_TITLE);
        smartControlProjectionMap.put(SCDatas.FIELD_SUB_TITLE, SCDatas.FIELD_SUB_TITLE);
        smartControlProjectionMap.put(SCDatas.FIELD_TYPE, SCDatas.FIELD_TYPE);
        smartControlProjectionMap.put(SCDatas.FIELD_ICON_URL, SCDatas.FIELD_ICON_URL);
        smartControlProjectionMap.put(SCDatas.FIELD_START_TIME, SCDatas.FIELD_START_TIME);
        smartControlProjectionMap.put(SCDatas.FIELD_STOP_TIME, SCDatas.FIELD_STOP_TIME);
        smartControlProjectionMap.put(SCDatas.FIELD_IMAGE, SCDatas.FIELD_IMAGE);
        smartControlProjectionMap.put(SCDatas.FIELD_EVERY, SCDatas.FIELD_EVERY);
        smartControlProjectionMap.put(SCDatas.FIELD_MASTER_ID, SCDatas.FIELD_MASTER_ID);
        smartControlProjectionMap.put(SCDatas.FIELD_ORDER, SCDatas.FIELD_ORDER);
        smartControlProjectionMap.put(SCDatas.FIELD_THERMOSTAT_FLAG, SCDatas.FIELD_THERMOSTAT_FLAG);
		/**********************************************************************************************/
        
  		/**
		 * MyHome Table Section
		 ***********************************************************************************************/
        sUriMatcher.addURI(Config.instance().getContentAuthority(getContext()), "MyHome", ARTICLE_TYPE_MY_HOME_LIST);
        sUriMatcher.addURI(Config.instance().getContentAuthority(getContext()), "MyHome/#", ARTICLE_TYPE_MY_HOME_ONE);

        // Keys mirror SQL_MY_HOME_QUERY_CREATE one for one.
        myHomeProjectionMap.put("_id", "_id");
        myHomeProjectionMap.put("rid", "rid");
        myHomeProjectionMap.put("room_name", "room_name");
        myHomeProjectionMap.put("room_desc", "room_desc");
        myHomeProjectionMap.put("room_known", "room_known");
        myHomeProjectionMap.put("room_type", "room_type");
        myHomeProjectionMap.put("room_color", "room_color");
        myHomeProjectionMap.put("room_color_id", "room_color_id");
        myHomeProjectionMap.put("room_power", "room_power");
        myHomeProjectionMap.put("room_poweravg", "room_poweravg");
        myHomeProjectionMap.put("room_img", "room_img");
		/**********************************************************************************************/
        
		/**
		 * MyHomeDevice Table Section
		 ***********************************************************************************************/        
        sUriMatcher.addURI(Config.instance().getContentAuthority(getContext()), "MyHomeDevices", ARTICLE_TYPE_MYHOME_DEVICE_LIST);
        sUriMatcher.addURI(Config.instance().getContentAuthority(getContext()), "MyHomeDevices/#", ARTICLE_TYPE_MYHOME_DEVICE_ONE);

        // This map has an "_id" entry, like the maps for the other two tables.
        myHomeDeviceProjectionMap.put("_id", "_id");
        // Keys mirror SQL_MY_HOME_DEVICE_QUERY_CREATE in the same order.
        myHomeDeviceProjectionMap.put("rid", "rid");
        myHomeDeviceProjectionMap.put("did", "did");
        myHomeDeviceProjectionMap.put("name", "name");
        myHomeDeviceProjectionMap.put("desc", "desc");
        myHomeDeviceProjectionMap.put("node", "node");
        myHomeDeviceProjectionMap.put("port", "port");
        myHomeDeviceProjectionMap.put("nodetype", "nodetype");
        myHomeDeviceProjectionMap.put("power", "power");
        myHomeDeviceProjectionMap.put("poweravg", "poweravg");
        myHomeDeviceProjectionMap.put("known", "known");
        myHomeDeviceProjectionMap.put("mainclass", "mainclass");
        myHomeDeviceProjectionMap.put("mainclassid", "mainclassid");
        myHomeDeviceProjectionMap.put("subclass", "subclass");
        myHomeDeviceProjectionMap.put("subclassid", "subclassid");
        myHomeDeviceProjectionMap.put("prodtype", "prodtype");
        myHomeDeviceProjectionMap.put("prodtypeid", "prodtypeid");
        myHomeDeviceProjectionMap.put("prodbrand", "prodbrand");
        myHomeDeviceProjectionMap.put("prodmodel", "prodmodel");
        myHomeDeviceProjectionMap.put("alert", "alert");
        myHomeDeviceProjectionMap.put("imgs", "imgs");
        myHomeDeviceProjectionMap.put("level", "level");
        myHomeDeviceProjectionMap.put("type", "type");
        myHomeDeviceProjectionMap.put("camerastreamingurl", "camerastreamingurl");
        myHomeDeviceProjectionMap.put("cameralogin", "cameralogin");
        myHomeDeviceProjectionMap.put("camerapassword", "camerapassword");
        myHomeDeviceProjectionMap.put("camerastreamingurlui", "camerastreamingurlui");
        myHomeDeviceProjectionMap.put("offline", "offline");
        myHomeDeviceProjectionMap.put("state", "state");
		/**********************************************************************************************/
        return false;
    }

    /**
     * Returns the row count SQLiteDatabase.delete reports. A list URI passes the caller's where
     * unchanged, so a null where deletes every row of that table; a single-row URI always
     * restricts to its _id.
     */
    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        int count;

        switch (sUriMatcher.match(uri)) {
        
        case ARTICLE_TYPE_SMART_CONTROL_LIST:
            count = db.delete(SCDatas.TABLE_NAME, where, whereArgs);
            break;

        case ARTICLE_TYPE_SMART_CONTROL_ONE:
            // Segment 0 is the table name and segment 1 the digits the matcher accepted. With
            // .../SmartControl/7 and where "active = ?", the clause becomes "_id = 7 AND (active =
            // ?)"; the id is inlined, so whereArgs bind only the caller's placeholders.
            String articleId = uri.getPathSegments().get(1);
            count = db.delete(SCDatas.TABLE_NAME,SCDatas.FIELD_ID+" = " + articleId + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
            break;
        
            
        case ARTICLE_TYPE_MY_HOME_LIST:
            count = db.delete("MyHome", where, whereArgs);
            break;

        case ARTICLE_TYPE_MY_HOME_ONE:
            String articleId2 = uri.getPathSegments().get(1);
            // Same composition as the SmartControl case, against MyHome's _id.
            count = db.delete("MyHome","_id = " + articleId2 + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
            break;
            
        case ARTICLE_TYPE_MYHOME_DEVICE_LIST:
            count = db.delete("MyHomeDevices", where, whereArgs);
            break;

        case ARTICLE_TYPE_MYHOME_DEVICE_ONE:
            String articleId3 = uri.getPathSegments().get(1);
            count = db.delete("MyHomeDevices","_id = " + articleId3 + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
            break;
            
        default:
            // The database is opened by this point but nothing has been changed.
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // Sent even when count is 0; the null observer means no registered observer is left out.
        getContext().getContentResolver().notifyChange(uri, null);

        return count;
    }

    /**
     * Decides from the matched code alone, without opening the database.
     */
    @Override
    public String getType(Uri uri) {
        String ret;
        switch (sUriMatcher.match(uri)) {
            case ARTICLE_TYPE_SMART_CONTROL_LIST:
            case ARTICLE_TYPE_MY_HOME_LIST:
            case ARTICLE_TYPE_MYHOME_DEVICE_LIST:
                ret = CONTENT_TYPE_ARTICLES_LIST;
                break;
            case ARTICLE_TYPE_SMART_CONTROL_ONE:
            case ARTICLE_TYPE_MY_HOME_ONE:
            case ARTICLE_TYPE_MYHOME_DEVICE_ONE:
            	ret = CONTENT_TYPE_ARTICLE_ONE;
                break;
                
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        return ret;
    }

    /**
     * Only the three list URIs are accepted, so inserting through a single-row URI such as
     * MyHome/3 throws with the (01) message.
     */
    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        Uri ret = null;
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        long rowId;
        
        switch (sUriMatcher.match(uri)) {
	        case ARTICLE_TYPE_SMART_CONTROL_LIST:
	            rowId = db.insert(SCDatas.TABLE_NAME, null, initialValues);
	            // SQLiteDatabase.insert returns -1 when the row cannot be added; that case throws
	            // with the (02) message instead of returning null.
	            if (rowId > 0) {
	                // The returned URI is built from the table path plus the row id, for all
	                // three tables.
	                ret = ContentUris.withAppendedId(uri, rowId);
	                // Cursors from query on the list URI also hear of this, because a cursor's
	                // notification observer watches descendant URIs too.
	                getContext().getContentResolver().notifyChange(ret, null);
	            } else {
	                throw new IllegalArgumentException("[Insert](02)Unknown URI: " + uri);
	            }
	            break;
	        case ARTICLE_TYPE_MY_HOME_LIST:
	            rowId = db.insert("MyHome", null, initialValues);
	            if (rowId > 0) {
	                ret = ContentUris.withAppendedId(uri, rowId);
	                getContext().getContentResolver().notifyChange(ret, null);
	            } else {
	                throw new IllegalArgumentException("[Insert](02)Unknown URI: " + uri);
	            }
	            break;
	        case ARTICLE_TYPE_MYHOME_DEVICE_LIST:
	            rowId = db.insert("MyHomeDevices", null, initialValues);
	            if (rowId > 0) {
	                ret = ContentUris.withAppendedId(uri, rowId);
	                getContext().getContentResolver().notifyChange(ret, null);
	            } else {
	                throw new IllegalArgumentException("[Insert](02)Unknown URI: " + uri);
	            }
	            break;
	            
	        default:
	        	throw new IllegalArgumentException("[Insert](01)Unknown URI: " + uri);
        }
        return ret;
    }

    /**
     * The matched code picks the table and projection map; for a single-row URI the builder joins
     * its _id condition to the caller's selection with AND. Grouping and having are always null,
     * and the caller must close the returned cursor.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qBuilder = new SQLiteQueryBuilder();

        switch (sUriMatcher.match(uri)) {
        
        case ARTICLE_TYPE_SMART_CONTROL_LIST:
            qBuilder.setTables(SCDatas.TABLE_NAME);
            qBuilder.setProjectionMap(smartControlProjectionMap);
            break;
        case ARTICLE_TYPE_SMART_CONTROL_ONE:
            qBuilder.setTables(SCDatas.TABLE_NAME);
            qBuilder.setProjectionMap(smartControlProjectionMap);
            // With .../SmartControl/5 and selection "active = ?", the builder's WHERE becomes
            // "(_id = 5) AND (active = ?)".
            qBuilder.appendWhere(SCDatas.FIELD_ID+" = " + uri.getPathSegments().get(1));
            break;
            
        case ARTICLE_TYPE_MY_HOME_LIST:
            qBuilder.setTables("MyHome");
            qBuilder.setProjectionMap(myHomeProjectionMap);
            break;
        case ARTICLE_TYPE_MY_HOME_ONE:
            qBuilder.setTables("MyHome");
            qBuilder.setProjectionMap(myHomeProjectionMap);
            qBuilder.appendWhere("_id = " + uri.getPathSegments().get(1));
            break;
            
        case ARTICLE_TYPE_MYHOME_DEVICE_LIST:
            qBuilder.setTables("MyHomeDevices");
            qBuilder.setProjectionMap(myHomeDeviceProjectionMap);
            break;
        case ARTICLE_TYPE_MYHOME_DEVICE_ONE:
            qBuilder.setTables("MyHomeDevices");
            qBuilder.setProjectionMap(myHomeDeviceProjectionMap);
            qBuilder.appendWhere("_id = " + uri.getPathSegments().get(1));
            break;
            
        default:
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // Opened only after the URI check, so an unknown URI throws without opening the database.
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        // The sortOrder argument is passed on; a null sortOrder leaves rows in the table's natural order.
        // Columns outside the projection map for the matched table cannot be requested through
        // this builder.
        Cursor c = qBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);

        // A later notifyChange on this URI or a descendant marks this cursor's data as changed.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    /**
     * Mirrors delete: list URIs use the caller's where as given, so a null where updates every
     * row, and single-row URIs prepend the _id condition. The count is what SQLiteDatabase.update
     * reports, and the notification goes out whatever it is.
     */
    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        int count;

        switch (sUriMatcher.match(uri)) {
        
        case ARTICLE_TYPE_SMART_CONTROL_LIST:
            count = db.update(SCDatas.TABLE_NAME, values, where, whereArgs);
            break;

        case ARTICLE_TYPE_SMART_CONTROL_ONE:
            // For example, .../SmartControl/4 with where "sid = ?" gives "_id = 4 AND (sid = ?)".
            String articleId = uri.getPathSegments().get(1);
            count = db.update(SCDatas.TABLE_NAME, values, SCDatas.FIELD_ID + " = " + articleId + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
            break;
        
        case ARTICLE_TYPE_MY_HOME_LIST:
            count = db.update("MyHome", values, where, whereArgs);
            break;

        case ARTICLE_TYPE_MY_HOME_ONE:
            String articleId2 = uri.getPathSegments().get(1);
            count = db.update("MyHome", values, "_id = " + articleId2 + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
            break;
            
        case ARTICLE_TYPE_MYHOME_DEVICE_LIST:
            count = db.update("MyHomeDevices", values, where, whereArgs);
            break;

        case ARTICLE_TYPE_MYHOME_DEVICE_ONE:
            String articleId3 = uri.getPathSegments().get(1);
            count = db.update("MyHomeDevices", values, "_id = " + articleId3 + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
            break;
            
        default:
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        getContext().getContentResolver().notifyChange(uri, null);

        return count;
    }
}
