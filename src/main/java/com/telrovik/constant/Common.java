package com.telrovik.constant;

import com.telrovik.R;

/**
 * Shared constants; the three room arrays below are indexed by the same room number.
 */
public interface Common {

	String EMPTY_STRING = "";
	String INTENT_LOCALLY_CONNECTED = "intent_locally_connected";
	String DATE_TIME_FORMATTER_HH_MM = "HH:mm";
	String DATE_TIME_FORMATTER_MMM = "MMM";
	String DATE_TIME_FORMATTER_DD_MM = "dd/MM";
	String DATE_TIME_FORMATTER_WEEK = "w";

	/**
	 * Action is declared to handle the login case where we handle the login and
	 * logout state
	 */
	String ACTION_LOGIN = "action_login";
	String ACTION_LOGOUT = "action_logout";

	/** Action is declared to handle the case where device is reauthenticated **/
	String ACTION_RE_AUTHENTICATE = "action_re_authenticate";

	/** Action is declared to handle the case where create room is clicked */
	String ACTION_CREATE_ROOM = "action_create_room";

	/** Action is declared to handle the case where edit room is clicked */
	String ACTION_EDIT_ROOM = "action_edit_room";

	/**
	 * Milliseconds, as with the SSDP timeouts below.
	 */
	int SESSION_TIMEOUT = 2000;
	String LOGTAG = "GreenWave";
	String INTENT_SKIP_SEARCH_LIGHTS = "intent_skip_search_lights";

	/**
	 * Fallback bridge address, with trailing slash so request paths can be appended directly.
	 */
	String LIGHTING_BRIDGE_DEFAULT_IP = "http://192.168.1.1/";
	String LIGHTING_BRIDGE_DEFAULT_SECURED_IP = "https://192.168.1.1/";
	String INTENT_EXTRA_SERVER_URL = "intent_extra_server_url";

	/** Menu item constants **/
	int SMARTCONTROL_COMPLETE = 8;
	int SETTINGS_COMPLETE = 5;
	int SETTINGS_CANCEL = 40;

	/** The request code for image gallery picker **/
	int RESULT_IMAGE_GALLERY_PICKER = 11;

	/** The request code for camera **/
	int RESULT_CAMERA = 12;

	/** Intent result flags */
	int RESULT_ICON_SELECT = 10;

	/** SSDP DELAY **/
	int SSDP_DEFAULT_TIMEOUT = 5000;
	/**
	 * Initial setup waits twice as long as the default SSDP search (10000 ms against 5000 ms).
	 */
	int SSDP_INITSETUP_TIMEOUT = 10000;

	/** Lights and Fixture Screen constant **/
	int LIGHTS_AND_FIXTURES = 4000;
	int SEARCH_LIGHTS = 4001;
	int MANAGE_ROOMS = 4002;

	/** Lighting Bridge Type **/
	String LIGHTING_GATEWAY_TYPE_WIFI = "Godiva";
	String LIGHTING_GATEWAY_TYPE_ETHERNET = "Apollo";
	String DEVICE_TYPE_LIGHT = "Light";
	String DEVICE_TYPE_FIXTURE = "Fixture";

	/** Note: Number of seconds to wait for the mDNS resolve **/
	int SERVICE_RESOLVE_TIMEOUT = 5;

	/**
	 * Ten room icons; a room index must stay within 0 to 9 here and in the two arrays below, which
	 * must keep the same length and order.
	 */
	Integer[] ROOM_HEADER_IMAGE_ARRAY = new Integer[] {
			R.drawable.roomicon0, R.drawable.roomicon1, R.drawable.roomicon2,
			R.drawable.roomicon3, R.drawable.roomicon4, R.drawable.roomicon5,
			R.drawable.roomicon6, R.drawable.roomicon7, R.drawable.roomicon8,
			R.drawable.roomicon9 };

	/**
	 * Rounded cell background for room N, paired by index with ROOM_COLOR_ARRAY.
	 */
	int[] ROOM_SHAPE_COLOR_ARRAY = {R.drawable.room0roundedcellshape,
										   R.drawable.room1roundedcellshape,
										   R.drawable.room2roundedcellshape,
										   R.drawable.room3roundedcellshape,
										   R.drawable.room4roundedcellshape,
										   R.drawable.room5roundedcellshape,
										   R.drawable.room6roundedcellshape,
										   R.drawable.room7roundedcellshape,
										   R.drawable.room8roundedcellshape,
										   R.drawable.room9roundedcellshape};

	int[] ROOM_COLOR_ARRAY = {R.color.room_0_cell_item_color,
									 R.color.room_1_cell_item_color,
									 R.color.room_2_cell_item_color,
									 R.color.room_3_cell_item_color,
									 R.color.room_4_cell_item_color,
									 R.color.room_5_cell_item_color,
									 R.color.room_6_cell_item_color,
									 R.color.room_7_cell_item_color,
									 R.color.room_8_cell_item_color,
									 R.color.room_9_cell_item_color};

	/**
	 * Compile-time switch; code guarded by it is dropped while it is false.
	 */
	boolean IS_USE_FLAT_ASSET = false;

	/** The pref key to save the version code and support for different version **/
	String VERSION_CODE_PREF_KEY = "gwr_version_code";

	/** GA tracker value support **/
	boolean GA_TRACKER_ENABLED = true;
	/**
	 * Analytics batches are dispatched every 20 seconds.
	 */
	int GA_DISPATCH_PERIOD_SECONDS = 20;
}
