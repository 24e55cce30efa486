/*
 * Holds the action strings and extra keys shared by the widget code; as interface fields they are
 * implicitly public, static and final. StackRemoteViewsFactory puts EXTRA_SELECTED_INDEX and the
 * id, name, type and icon keys into each row's fill-in intent.
 */
package com.telrovik.smartcontrolwidget;

public interface WidgetConstants
{
    String UPDATE_SMARTCONTROL_WIDGET_AFTER_DATABASE_UPDATE = "UPDATE_SMARTCONTROL_WIDGET_AFTER_DATABASE_UPDATE";
    String UPDATE_MYHOME_WIDGET_AFTER_DATABASE_UPDATE = "UPDATE_MYHOME_WIDGET_AFTER_DATABASE_UPDATE";
    String CLICK_ACTION = "com.telrovik.smartcontrolwidget.CLICK";
    String REFRESH_ACTION = "com.telrovik.smartcontrolwidget.REFRESH";
    String EXTRA_SELECTED_INDEX = "com.greenwavereaity.smartcontrolwidget.EXTRA_SELECTED_INDEX";
    String EXTRA_SMART_CONTROL_ID = "com.telrovik.smartcontrolwidget.EXTRA_SMART_CONTROL_ID";
    String EXTRA_SMART_CONTROL_NAME = "com.telrovik.smartcontrolwidget.EXTRA_SMART_CONTROL_NAME";
    String EXTRA_SMART_CONTROL_TYPE = "com.telrovik.smartcontrolwidget.EXTRA_SMART_CONTROL_TYPE";
    String EXTRA_SMART_CONTROL_ICON = "com.telrovik.smartcontrolwidget.EXTRA_SMART_CONTROL_ICON";
    /**
     * The shown factory does not write this key: its fill-in intent carries no description.
     */
    String EXTRA_SMART_CONTROL_DESC = "com.telrovik.smartcontrolwidget.EXTRA_SMART_CONTROL_DESC";
    String CLEAR_LOGIN = "com.telrovik.widget.action.CLEAR_LOGIN";
    String UPDATE_DATABASE_ACTION = "com.telrovik.contentprovider.action.UPDATE_SMART_CONTROL_DATABASE";
}
