/*
 * Shared keys and codes for the widget's intents: action names for refresh and row clicks, extra
 * keys for widget, row index, room and device, and the ACTION_TYPE codes the provider maps to
 * services.
 */
package com.telrovik.myhomewidget;

public interface MyHomeWidgetConstants {
	public static final String ACTION_TYPE = "com.telrovik.myhomewidget.ACTION_TYPE";
	public static final String REFRESH_ACTION = "com.telrovik.myhomewidget.REFRESH";
	public static final String CLICK_ACTION = "com.telrovik.myhomewidget.CLICK";
	public static final String UPDATE_MY_HOME_DATABASE_ACTION = "com.telrovik.contentprovider.action.UPDATE_MY_HOME_DATABASE_ACTION";
	
	public static final String EXTRA_SELECTED_INDEX = "com.greenwavereaity.myhomewidget.EXTRA_SELECTED_INDEX";
	public static final String EXTRA_WIDGET_ID = "com.greenwavereaity.myhomewidget.EXTRA_WIDGET_ID";
	public static final String EXTRA_MY_HOME_ROOM_ID= "com.telrovik.myhomewidget.EXTRA_MY_HOME_ROOM_ID";
	public static final String EXTRA_MY_HOME_ROOM_NAME= "com.telrovik.myhomewidget.EXTRA_MY_HOME_ROOM_NAME";
	public static final String EXTRA_MY_HOME_DEVICE_ID= "com.telrovik.myhomewidget.EXTRA_MY_HOME_DEVICE_ID";
	public static final String EXTRA_MY_HOME_DEVICE_NAME= "com.telrovik.myhomewidget.EXTRA_MY_HOME_DEVICE_NAME";

	/**
	 * Codes 0 and 1 come from room buttons and 2 to 4 from device rows; the provider reads a
	 * missing type as -1, which matches none of these.
	 */
	public static final int ACTION_ON = 1;
	public static final int ACTION_OFF = 0;
	public static final int ACTION_DEVICE_ON = 2;
	public static final int ACTION_DEVICE_OFF = 3;
	public static final int ACTION_DEVICE_DIMMER = 4;
}
