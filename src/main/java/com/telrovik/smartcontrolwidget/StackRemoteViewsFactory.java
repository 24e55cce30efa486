/*
 * Supplies the rows of a home-screen collection widget from the SmartControl table of the app's
 * content provider. A cursor opened in onCreate and reopened in onDataSetChanged is shared by
 * getCount and getViewAt. getViewAt moves the cursor to the requested row, reads it through
 * SCDatas.readCursor and builds a RemoteViews whose fill-in intent carries that row's id, name,
 * type and icon. onDestroy closes the cursor, and a null cursor yields zero rows.
 */
package com.telrovik.smartcontrolwidget;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.telrovik.GOPLib.GWSceneGetList;
import com.telrovik.contentprovider.SCDatas;
import com.telrovik.lightingapplib.Config;
import com.telrovik.lightingapplib.R;
import com.telrovik.util.Utils;

class StackRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory
{
    /**
     * Null when the query returns no cursor; each method checks for that before using it.
     */
    private Cursor cursor;
    private Context mContext;

    public StackRemoteViewsFactory(Context context, Intent intent)
    {
        mContext = context;
    }

    // Initialize the data set.
    @Override
    public void onCreate()
    {
        // readCursor receives this cursor as it stands, so this column list decides which fields
        // it can read for each row.
        cursor =  mContext.getContentResolver().query(Uri.withAppendedPath(Config.instance().getContentUri(mContext), "SmartControl"), new String[]{"sid", "active", "title", "subTitle", "type", "icon", "startTime", "stopTime", "image", "every", "masterId", "scorder", "thermostatFlag"}, null, null, null);
        if(cursor != null) cursor.moveToFirst();
    }

    @Override
    public void onDestroy()
    {
        if(cursor != null) cursor.close();
    }

    @Override
    public int getCount()
    {
        return cursor != null ? cursor.getCount() : 0;
    }

    @Override
    public RemoteViews getViewAt(int position)
    {
        // Rows alternate styles by position: even rows (0, 2, ...) use the light layout and odd
        // rows the dark one, which is why getViewTypeCount returns 2.
        int layoutId = position % 2 == 0 ? R.layout.light_widget_item : R.layout.dark_widget_item;
        RemoteViews rv = new RemoteViews(mContext.getPackageName(), layoutId);
        if(cursor != null)
        {
            // The cursor is shared, so it is moved to the exact position on every call; this lets
            // the framework ask for rows in any order.
            cursor.moveToPosition(position);
            GWSceneGetList.Response.Scene data = SCDatas.readCursor(cursor);
            rv.setTextViewText(R.id.widget_item_title, data.name);
            rv.setTextViewText(R.id.widget_item_sub_title, data.desc);
            // The icon is taken as a path: "a/b/lamp.png" becomes the resource name "lamp". A
            // value without "/" is skipped, and one with no "." after the last "/" uses the
            // whole last segment.
            if(!TextUtils.isEmpty(data.icon) && data.icon.contains("/"))
            {
                int slash = data.icon.lastIndexOf("/");
                int dot = data.icon.lastIndexOf(".");
                if (dot < slash) dot = data.icon.length();
                int resId = Utils.getDrawableResourceId(mContext, data.icon.substring(slash + 1, dot));
                // Only a positive resource id is applied; otherwise the icon view keeps whatever
                // the layout defines.
                if (resId > 0) {
                    rv.setImageViewResource(R.id.icon, resId);
                }
            }

            // Set the click intent so that we can handle it
            Intent fillInIntent = new Intent();
            Bundle extras = new Bundle();
            // The fill-in intent is merged with the collection's click template, so a tap reports
            // the row index and the scene fields read from that row.
            extras.putInt(WidgetConstants.EXTRA_SELECTED_INDEX, position);
            extras.putString(WidgetConstants.EXTRA_SMART_CONTROL_ID, data.sid);
            extras.putString(WidgetConstants.EXTRA_SMART_CONTROL_NAME, data.name);
            extras.putString(WidgetConstants.EXTRA_SMART_CONTROL_TYPE, data.type);
            extras.putString(WidgetConstants.EXTRA_SMART_CONTROL_ICON, data.icon);
            fillInIntent.putExtras(extras);
            rv.setOnClickFillInIntent(R.id.widget_item, fillInIntent);
        }

        return rv;
    }

    @Override
    public RemoteViews getLoadingView()
    {
        // You can create a custom loading view (for instance when getViewAt() is slow.) If you
        // return null here, you will get the default loading view.
        RemoteViews rv = new RemoteViews(mContext.getPackageName(), R.layout.light_widget_item);
        rv.setTextViewText(R.id.widget_item_title, "loading...");
        return rv;
    }

    @Override
    public int getViewTypeCount()
    {
        // Matches the two layouts chosen in getViewAt; the loading view reuses the light one.
        return 2;
    }

    @Override
    public long getItemId(int position)
    {
        // Ids are row positions, so a given position reports the same id even after the cursor is
        // reloaded.
        return position;
    }

    @Override
    public boolean hasStableIds()
    {
        return true;
    }

    @Override
    public void onDataSetChanged() {
        if (cursor != null)
        {
            // The old cursor is closed before the requery so a reload does not leave it open; the
            // new one is positioned on its first row as in onCreate.
            cursor.close();
        }
        cursor =  mContext.getContentResolver().query(Uri.withAppendedPath(Config.instance().getContentUri(mContext), "SmartControl"), new String[]{"sid", "active", "title", "subTitle", "type", "icon", "startTime", "stopTime", "image", "every", "masterId", "scorder", "thermostatFlag"}, null, null, null);
        if(cursor != null) cursor.moveToFirst();
    }
}
