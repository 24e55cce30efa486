/*
 * Defines the SQLite schema of gwr.db as pairs of public table-name constants and private CREATE
 * TABLE statements. All thirteen tables are created in one pass when the database file is first
 * made. GWRContentProvider maps its URIs onto tables through the public names, while the CREATE
 * strings are used only inside onCreate. Related tables share columns such as _sid, _did, _rid and
 * _loc, but no foreign keys are declared, so nothing keeps child rows consistent with their
 * parents. Callers reach the helper either through a lazily built shared instance or through the
 * public constructor.
 */
package com.telrovik.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class GWRDataBase extends SQLiteOpenHelper {
	
	/**
	 * Shared helper handed out by getInstance; once set, it is kept for the life of the process
	 * together with the Context it was built from.
	 */
	private static GWRDataBase instance = null;
	
	/**
	 * The file name of the database.
	 */
	private static final String 	DATABASE_NAME			="gwr.db";
	/**
	 * SQLiteOpenHelper compares this with the version stored in the file and calls onUpgrade only
	 * for a higher value. Edits to the CREATE strings below therefore never reach a gwr.db file
	 * that already exists at version 1.
	 */
	private static final int 		VERSION				=1;
	
	/**
	 * Named without the t_ prefix that every other table uses, and GWRContentProvider has no URI
	 * for it, so it is reachable only through this helper.
	 */
	public final static String TABLE_GWRLOGIN							= "GWRLogin";
	
	/**
	 * As in every table here, the row key is called _id, which is the column name Android's
	 * CursorAdapter requires.
	 */
	private static final String CREATE_TABLE_GWRLOGIN	 				= "CREATE TABLE GWRLogin("
																		+ "_id integer primary key autoincrement,"
																		+ "_rc varchar(10),"
																		+ "_token varchar(50))";
	
	public final static String TABLE_GWRUSERGETSMARTMETERLIST			= "t_GWRUserGetSmartMeterList";
	
	/**
	 * VARCHAR(n) gives a column TEXT affinity in SQLite and the length is not enforced, so a
	 * 60-character _did is stored whole. Flags such as _status, _master and _enabled are kept as
	 * text, not integers.
	 */
	private static final String CREATE_TABLE_GERUSERGETSMARTMETERLIST  	= "CREATE TABLE t_GWRUserGetSmartMeterList("
																		+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
																		+ "_did VARCHAR(50),"
																		+ "_status VARCHAR(5),"
																		+ "_name VARCHAR(50),"
																		+ "_prodtype VARCHAR(10),"
																		+ "_datatype VARCHAR(10),"
																		+ "_master VARCHAR(5),"
																		+ "_factor VARCHAR(10),"
																		+ "_nodetype VARCHAR(10),"
																		+ "_enabled VARCHAR(5),"
																		+ "_current VARCHAR(50),"
																		+ "_cmd VARCHAR(50),"
																		+ "_val VARCHAR(50))";
	
	public final static String TABLE_GWRUSERSCENEGETLIST_SCENE 			= "t_GWRUserSceneGetList_Scene";
	
	/**
	 * _sid, _active and _order have INTEGER affinity, so numeric strings inserted into them are
	 * stored as integers and sort numerically: for example, 10 sorts after 9, not before it.
	 */
	private static final String CREATE_TABLE_GWRUSERSCENEGETLIST_SCENE 	= "CREATE TABLE t_GWRUserSceneGetList_Scene("
																		+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
																		+ "_sid INTEGER,"
																		+ "_active INTEGER,"
																		+ "_name VARCHAR(50),"
																		+ "_desc VARCHAR(50),"
																		+ "_type VARCHAR(50),"
																		+ "_icon VARCHAR(50),"
																		+ "_starttime VARCHAR(50),"
																		+ "_stoptime VARCHAR(50),"
																		+ "_image VARCHAR(50),"
																		+ "_every VARCHAR(50),"
																		+ "_masterid VARCHAR(50),"
																		+ "_order INTEGER)";
	
	public final static String TABLE_GWRUSERSCENEGETLIST_SCENE_DEVICES	= "t_GWRUserSceneGetList_Scene_Devices";
	
	/**
	 * Each row points to a scene through _sid and to a device through _did. AUTOINCREMENT on _id
	 * means the ids of deleted rows are never handed out again.
	 */
	private static final String CREATE_TABLE_GWRUSERSCENEGETLIST_SCENE_DEVICES	= "CREATE TABLE t_GWRUserSceneGetList_Scene_Devices("
																				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
																				+ "_sid INTEGER,"
																				+ "_did INTEGER,"
																				+ "_type VARCHAR(50),"
																				+ "_value INTEGER)";

	
	public final static String TABLE_GWRUSERSCENEGETLIST_SCENE_DEVICES_CMDS	= "t_GWRUserSceneGetList_Scene_Devices_CMDS";
	
	/**
	 * Carries _did but no _sid, so commands are tied only to a device id and cannot by themselves
	 * be traced back to a single scene.
	 */
	private static final String CREATE_TABLE_GWRUSERSCENEGETLIST_SCENE_DEVICES_CMDS	= "CREATE TABLE t_GWRUserSceneGetList_Scene_Devices_CMDS("
																					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
																					+ "_did INTEGER,"
																					+ "_value VARCHAR(50),"
																					+ "_type VARCHAR(50))";
	
	public final static String TABLE_GWRACCOUNTGETDETAILS				= "t_GWRAccountGetDetails";
	
	private static final String CREATE_TABLE_GWRACCOUNTGETDETAILS		= "CREATE TABLE t_GWRAccountGetDetails("
																		+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
																		+ "_firstname VARCHAR(50),"
																		+ "_middlename VARCHAR(50),"
																		+ "_lastname VARCHAR(50),"
																		+ "_email VARCHAR(50),"
																		+ "_telfix VARCHAR(50),"
																		+ "_telmob VARCHAR(50),"
																		+ "_lang VARCHAR(50),"
																		+ "_tz VARCHAR(50),"
																		+ "_tariffplan VARCHAR(50))";
	
	/**
	 * Repeats the three name columns and _tz of the account-details table as separate copies;
	 * nothing ties the two tables together, so their values can differ.
	 */
	public final static String TABLE_GWRACCOUNTGETDETAILS_ADDRESS		= "t_GWRAccountGetDetails_Address";
	
	private static final String CREATE_TABLE_GWRACCOUNTGETDETAILS_ADDRESS= "CREATE TABLE t_GWRAccountGetDetails_Address("
																		+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
																		+ "_firstname VARCHAR(50),"
																		+ "_middlename VARCHAR(50),"
																		+ "_lastname VARCHAR(50),"
																		+ "_addresstype VARCHAR(50),"
																		+ "_address1 VARCHAR(50),"
																		+ "_address2 VARCHAR(50),"
																		+ "_city VARCHAR(50),"
																		+ "_state VARCHAR(50),"
																		+ "_zip VARCHAR(50),"
																		+ "_country VARCHAR(50),"
																		+ "_tz VARCHAR(50))";
	
	public final static String TABLE_GWRACCOUNTGETPREFERENCES			= "t_GWRAccountGetPreferences";
	
	/**
	 * Every preference column, including the _do and _done ones, is declared VARCHAR and so has
	 * TEXT affinity; readers get strings back and must parse them themselves.
	 */
	private static final String CREATE_TABLE_GWRACCOUNTGETPREFERENCES	= "CREATE TABLE t_GWRAccountGetPreferences("
																		+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
																		+ "_docreatepassword VARCHAR(50),"
																		+ "_doprofile VARCHAR(50),"
																		+ "_doneoobe VARCHAR(50),"
																		+ "_donefirstrun VARCHAR(50),"
																		+ "_controlcell VARCHAR(50),"
																		+ "_controlwan VARCHAR(50),"
																		+ "_controllan VARCHAR(50),"
																		+ "_defaultdecimal VARCHAR(50),"
																		+ "_defaultthousands VARCHAR(50),"
																		+ "_defaulttemperature VARCHAR(50),"
																		+ "_defaultdistance VARCHAR(50),"
																		+ "_defaultcurrency VARCHAR(50),"
																		+ "_defaultcurrencyfmt VARCHAR(50),"
																		+ "_defaulttime VARCHAR(50),"
																		+ "_messagecard VARCHAR(50))";
	
	public final static String TABLE_GWRGATEWAYGETINFO					= "t_GWRGatewayGetInfo";
	
	private static final String CREATE_TABLE_GWRGATEWAYGETINFO			= "CREATE TABLE t_GWRGatewayGetInfo("
																		+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
																		+ "_gid VARCHAR(50),"
																		+ "_online VARCHAR(50),"
																		+ "_primary VARCHAR(50),"
																		+ "_fwversion VARCHAR(50),"
																		+ "_mac VARCHAR(50),"
																		+ "_serial VARCHAR(50),"
																		+ "_lastreboot VARCHAR(50),"
																		+ "_lastseen VARCHAR(50),"
																		+ "_lanip VARCHAR(50),"
																		+ "_type VARCHAR(50),"
																		+ "_gipserver VARCHAR(50))";
	
	/**
	 * _rid is text here and in the carousel devices table, so linking a device to its room is an
	 * exact string comparison.
	 */
	public final static String TABLE_GWRROOMGETCAROUSEL 				= "t_GWRRoomGetCarousel";
	
	private static final String CREATE_TABLE_GWRROOMGETCAROUSEL 		= "CREATE TABLE t_GWRRoomGetCarousel("
																		+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
																		+ "_rid VARCHAR(50),"
																		+ "_name VARCHAR(50),"
																		+ "_desc VARCHAR(50),"
																		+ "_known VARCHAR(50),"
																		+ "_type VARCHAR(50),"
																		+ "_color VARCHAR(50),"
																		+ "_colorid VARCHAR(50),"
																		+ "_power VARCHAR(50),"
																		+ "_poweravg VARCHAR(50),"
																		+ "_img VARCHAR(50))";
	
	public final static String TABLE_GWRROOMGETCAROUSEL_DEVICES			= "t_GWRRoomGetCarousel_Devices";
	
	/**
	 * Thirty columns including _id. None has a default or a NOT NULL constraint, so an insert may
	 * supply any subset, and columns left out are stored as NULL.
	 */
	private static final String CREATE_TABLE_GWRROOMGETCAROUSEL_DEVICES	= "CREATE TABLE t_GWRRoomGetCarousel_Devices("
																		+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
																		+ "_rid VARCHAR(50),"
																		+ "_did VARCHAR(50),"
																		+ "_name VARCHAR(50),"
																		+ "_desc VARCHAR(50),"
																		+ "_node VARCHAR(50),"
																		+ "_port VARCHAR(50),"
																		+ "_nodetype VARCHAR(50),"
																		+ "_power VARCHAR(50),"
																		+ "_poweravg VARCHAR(50),"
																		+ "_known VARCHAR(50),"
																		+ "_mainclass VARCHAR(50),"
																		+ "_mainclassid VARCHAR(50),"
																		+ "_subclass VARCHAR(50),"
																		+ "_subclassid VARCHAR(50),"
																		+ "_prodtype VARCHAR(50),"
																		+ "_prodtypeid VARCHAR(50),"
																		+ "_prodbrand VARCHAR(50),"
																		+ "_prodmodel VARCHAR(50),"
																		+ "_alert VARCHAR(50),"
																		+ "_imgs VARCHAR(50),"
																		+ "_level VARCHAR(50),"
																		+ "_image VARCHAR(50),"
																		+ "_type VARCHAR(50),"
																		+ "_camerastreamingurl VARCHAR(50),"
																		+ "_cameralogin VARCHAR(50),"
																		+ "_camerapassword VARCHAR(50),"
																		+ "_camerastreamingurlui VARCHAR(50),"
																		+ "_offline VARCHAR(50),"
																		+ "_state VARCHAR(50))"; 
	
	public final static String TABLE_GWRUSERGETWEATHER					= "t_GWRUserGetWeather";
	
	private static final String CREATE_TABLE_GWRUSERGETWEATHER			= "CREATE TABLE t_GWRUserGetWeather("
																		+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
																		+ "_loc VARCHAR(50),"
																		+ "_sky VARCHAR(50),"
																		+ "_img VARCHAR(50),"
																		+ "_imgbg VARCHAR(50),"
																		+ "_tcur VARCHAR(50),"
																		+ "_thigh VARCHAR(50),"
																		+ "_tlow VARCHAR(50))";
	
	/**
	 * Shares _loc with the current-weather table. No column is declared UNIQUE, so one location
	 * can have several forecast rows, distinguished by _day.
	 */
	public final static String TABLE_GWRUSERGETWEATHER_FORECAST			= "t_GWRUserGetWeather_Forecast";
	
	private static final String CREATE_TABLE_GWRUSERGETWEATHER_FORECAST			= "CREATE TABLE t_GWRUserGetWeather_Forecast("
																				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
																				+ "_loc VARCHAR(50),"
																				+ "_day VARCHAR(50),"
																				+ "_sky VARCHAR(50),"
																				+ "_img VARCHAR(50),"
																				+ "_thigh VARCHAR(50),"
																				+ "_tlow VARCHAR(50))";
	
	
	/**
	 * Builds a helper without opening the file; the null factory argument selects the default
	 * cursor factory.
	 */
	public GWRDataBase(Context context) {
		super(context, DATABASE_NAME, null, VERSION);
	}

	/**
	 * Double-checked locking: the outer null test skips the lock once the instance exists, and the
	 * inner test stops two threads that both saw null from each building a helper. Only the first
	 * caller's Context is kept; later callers' contexts are ignored.
	 */
	public static GWRDataBase getInstance(Context context) {
		if (instance == null) {
			 synchronized (GWRDataBase.class) {
				if (instance == null)
					instance = new GWRDataBase(context);
			 }
		}
		return instance;
	}

	/*
	 * (non-Javadoc)
	 * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLiteOpenHelper runs this inside a transaction only when gwr.db is new. If any
		// statement throws, the whole creation rolls back and runs again on the next open. The
		// order does not matter because no table references another.
		db.execSQL(CREATE_TABLE_GWRLOGIN);
		db.execSQL(CREATE_TABLE_GERUSERGETSMARTMETERLIST);
		db.execSQL(CREATE_TABLE_GWRUSERSCENEGETLIST_SCENE);
		db.execSQL(CREATE_TABLE_GWRUSERSCENEGETLIST_SCENE_DEVICES);
		db.execSQL(CREATE_TABLE_GWRUSERSCENEGETLIST_SCENE_DEVICES_CMDS);
		db.execSQL(CREATE_TABLE_GWRACCOUNTGETDETAILS);
		db.execSQL(CREATE_TABLE_GWRACCOUNTGETDETAILS_ADDRESS);
		db.execSQL(CREATE_TABLE_GWRACCOUNTGETPREFERENCES);
		db.execSQL(CREATE_TABLE_GWRGATEWAYGETINFO);
		db.execSQL(CREATE_TABLE_GWRROOMGETCAROUSEL);
		db.execSQL(CREATE_TABLE_GWRROOMGETCAROUSEL_DEVICES);
		db.execSQL(CREATE_TABLE_GWRUSERGETWEATHER);
		// A new table needs its own name constant, CREATE string and execSQL line here. To be
		// reachable through GWRContentProvider it also needs a path, a match code and a switch
		// case in each of query, insert and delete.
		db.execSQL(CREATE_TABLE_GWRUSERGETWEATHER_FORECAST);
	}

	/*
	 * (non-Javadoc)
	 * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
