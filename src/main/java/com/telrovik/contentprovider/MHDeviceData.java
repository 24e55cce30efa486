/*
 * Mirrors the devices of server room responses into a content-provider table, one row per device
 * tagged with its room id, and reads those rows back into Device objects. addAllItems filters a
 * device list and hands each kept device to addItem, which inserts the row and may start an
 * asynchronous icon download through ImageLoader; the load callbacks later write the icon, encoded
 * as a string, into the imgs column. Each device that finishes, by any path, reports to
 * sendUpdateWidgetRequest, which compares two static counters and, once they meet, broadcasts a
 * refresh to every MyHomeListviewWidgetProvider widget. The counters and the URL-to-icon cache are
 * static, so they are shared by every batch and every caller. The remaining methods query, count,
 * delete or patch rows, selecting on the room id or the device id.
 */
package com.telrovik.contentprovider;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.telrovik.GOPLib.GWRoomGetCarousel.Response.Device;
import com.telrovik.GOPLib.GWRoomGetCarousel.Response.Room;
import com.telrovik.GOPLib.GWServer;
import com.telrovik.constant.DeviceType;
import com.telrovik.lightingapplib.Config;
import com.telrovik.myhomewidget.MyHomeListviewWidgetProvider;
import com.telrovik.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MHDeviceData {

    /**
     * Appended as a path segment to the provider's content URI by every method here to address the
     * device table.
     */
    public static final String TABLE_NAME = "MyHomeDevices";
    /**
     * Standard row-id column; size projects only this column, because it needs just the row count.
     */
    public static final String FIELD_ID = "_id";
    /**
     * Room the row belongs to; removeItem, size and getItemsInRoom select on it.
     */
    public static final String FIELD_ROOM_ID = "rid";
    /**
     * Device id; the icon callbacks, getDevice and updateLevel select on this alone, so they reach
     * every row with that id whatever its room.
     */
    public static final String FIELD_ROOM_DEVICE_ID = "did";
    public static final String FIELD_ROOM_DEVICE_NAME = "name";
    public static final String FIELD_ROOM_DEVICE_DESC = "desc";
    public static final String FIELD_ROOM_DEVICE_NODE = "node";
    public static final String FIELD_ROOM_DEVICE_PORT = "port";
    public static final String FIELD_ROOM_DEVICE_NODE_TYPE = "nodetype";
    public static final String FIELD_ROOM_DEVICE_POWER = "power";
    public static final String FIELD_ROOM_DEVICE_POWERAVG = "poweravg";
    public static final String FIELD_ROOM_DEVICE_KNOWN = "known";
    public static final String FIELD_ROOM_DEVICE_MAINCLASS = "mainclass";
    public static final String FIELD_ROOM_DEVICE_MAINCLASSID = "mainclassid";
    public static final String FIELD_ROOM_DEVICE_SUBCLASS = "subclass";
    public static final String FIELD_ROOM_DEVICE_SUBCLASSID = "subclassid";
    public static final String FIELD_ROOM_DEVICE_PRODTYPE = "prodtype";
    public static final String FIELD_ROOM_DEVICE_PRODTYPEID = "prodtypeid";
    public static final String FIELD_ROOM_DEVICE_PRODBRAND = "prodbrand";
    public static final String FIELD_ROOM_DEVICE_PRODMODEL = "prodmodel";
    public static final String FIELD_ROOM_DEVICE_ALERT = "alert";
    /**
     * Holds the icon encoded as a string, not the server path; addItem's insert leaves it out, and
     * only the icon load callbacks fill it.
     */
    public static final String FIELD_ROOM_DEVICE_IMGS = "imgs";
    /**
     * Written as an int by updateLevel but read back as a string by the readers below.
     */
    public static final String FIELD_ROOM_DEVICE_LEVEL = "level";
    public static final String FIELD_ROOM_DEVICE_TYPE = "type";
    public static final String FIELD_ROOM_DEVICE_CAMERA_STREAMING_URL = "camerastreamingurl";
    public static final String FIELD_ROOM_DEVICE_CAMERA_LOGIN = "cameralogin";
    public static final String FIELD_ROOM_DEVICE_CAMERA_PASSWORD = "camerapassword";
    public static final String FIELD_ROOM_DEVICE_CAMERA_STREAMING_URL_UI = "camerastreamingurlui";
    public static final String FIELD_ROOM_DEVICE_OFFLINE = "offline";
    public static final String FIELD_ROOM_DEVICE_STATE = "state";

    /**
     * Number of devices addAllItems has counted for the current batch; sendUpdateWidgetRequest
     * resets it to zero when it broadcasts.
     */
    private static int totalDeviceCount = 0;
    /**
     * This counts the devices in the batch that have finished, whether their icon loaded, failed,
     * was cancelled or was never needed. It is compared against totalDeviceCount.
     */
    private static int downloadedCount = 0;
    /**
     * Maps a loaded icon URL to its encoded string so a cancelled load can reuse an earlier
     * result; entries are only ever added, in onLoadingComplete.
     */
    private static HashMap<String, String> imageMap = new HashMap<String, String>();

    /**
     * Stores the kept devices of one room and counts them toward the widget refresh; the widgetId
     * argument is not read.
     */
    public static void addAllItems(final Context context,
                                   List<Device> datas, int widgetId, String roomId) {
        for (Device data : datas) {
            // Motion sensors, detected by prodtypeid, and remote controls, detected by nodetype,
            // get no row and are not counted.
            if (!DeviceType.isMotionSensorDevice(data.prodtypeid) && !DeviceType.isRemoteControlDevice(data.nodetype)) {
                // Only known values "1" and "0" are kept; any other value skips the device without
                // counting it.
                if (data.known.equals("1") || data.known.equals("0")) {
                    // The count rises just before each addItem, not for the whole list up front,
                    // so the threshold covers only devices counted so far. For example, if the
                    // first device has no icon path, addItem finishes it at once, 1 >= 1 fires the
                    // broadcast and resets both counters before the second device is counted.
                    totalDeviceCount++;
                    addItem(context, data, roomId);
                }
            }
        }
    }

    /**
     * Inserts one row for the device under room rid. It then either loads its icon asynchronously
     * or marks the device finished at once. Every path calls sendUpdateWidgetRequest exactly once.
     */
    public static void addItem(final Context context, final Device data, String rid) {
        // The table URI is the provider's content URI with MyHomeDevices appended as a path
        // segment.
        Uri uriTable = Uri.withAppendedPath(Config.instance().getContentUri(context), TABLE_NAME);
        ContentValues values = new ContentValues();
        values.put(MHDeviceData.FIELD_ROOM_ID, rid);
        values.put(MHDeviceData.FIELD_ROOM_DEVICE_ID, data.did);
        values.put(MHDeviceData.FIELD_ROOM_DEVICE_NAME, data.name);
        values.put(MHDeviceData.FIELD_ROOM_DEVICE_DESC, data.desc);
        values.put(MHDeviceData.FIELD_ROOM_DEVICE_NODE, data.node);
        values.put(MHDeviceData.FIELD_ROOM_DEVICE_PORT, data.port);
        values.put(MHDeviceData.FIELD_ROOM_DEVICE_NODE_TYPE, data.nodetype);
        values.put(MHDeviceData.FIELD_ROOM_DEVICE_POWER, data.power);
        values.put(MHDeviceData.FIELD_ROOM_DEVICE_POWERAVG, data.poweravg);
        values.put(MHDeviceData.FIELD_ROOM_DEVICE_KNOWN, data.known);
        values.put(MHDeviceData.FIELD_ROOM_DEVICE_MAINCLASS, data.mainclass);
        values.put(MHDeviceData.FIELD_ROOM_DEVICE_MAINCLASSID, data.mainclassid);
        values.put(MHDeviceData.FIELD_ROOM_DEVICE_SUBCLASS, data.subclass);
        values.put(MHDeviceData.FIELD_ROOM_DEVICE_SUBCLASSID, data.subclassid);
        values.put(MHDeviceData.FIELD_ROOM_DEVICE_PRODTYPE, data.prodtype);
        values.put(MHDeviceData.FIELD_ROOM_DEVICE_PRODTYPEID, data.prodtypeid);
        values.put(MHDeviceData.FIELD_ROOM_DEVICE_PRODBRAND, data.prodbrand);
        values.put(MHDeviceData.FIELD_ROOM_DEVICE_PRODMODEL, data.prodmodel);
        values.put(MHDeviceData.FIELD_ROOM_DEVICE_ALERT, data.alert);
        values.put(MHDeviceData.FIELD_ROOM_DEVICE_LEVEL, data.level);
        values.put(MHDeviceData.FIELD_ROOM_DEVICE_TYPE, data.type);
        values.put(MHDeviceData.FIELD_ROOM_DEVICE_CAMERA_STREAMING_URL, data.camerastreamingurl);
        values.put(MHDeviceData.FIELD_ROOM_DEVICE_CAMERA_LOGIN, data.cameralogin);
        values.put(MHDeviceData.FIELD_ROOM_DEVICE_CAMERA_PASSWORD, data.camerapassword);
        values.put(MHDeviceData.FIELD_ROOM_DEVICE_CAMERA_STREAMING_URL_UI, data.camerastreamingurlui);
        values.put(MHDeviceData.FIELD_ROOM_DEVICE_OFFLINE, data.offline);
        values.put(MHDeviceData.FIELD_ROOM_DEVICE_STATE, data.state);
        // The row must exist before the icon load starts, because the callbacks only update rows
        // matched by device id and never insert.
        context.getContentResolver().insert(uriTable, values);

        // An icon is fetched only when imgs is non-null, non-empty and contains a slash; any other
        // value finishes the device at once without an icon, leaving its imgs column empty.
        if (data.imgs!=null && data.imgs.length() > 0 && data.imgs.contains("/")) {
            String deviceIconUrl = null;
            // An image value of exactly "1" selects the per-device download URL built from the
            // server URL, session token and device id. Any other value, including null, an empty
            // string or a longer string, uses the imgs path. A single non-digit character makes
            // parseInt throw NumberFormatException.
            if(data.image != null && data.image != "" && data.image.length()==1 && Integer.parseInt(data.image)==1) {
                deviceIconUrl = Utils.downloadImageUrl(GWServer.instance().serverUrl, GWServer.instance().token, data.did);
            } else {
                // No separator is added between the server URL and the gwr/ segment; with imgs
                // "icons/lamp.png" the result is serverUrl followed directly by
                // "gwr/icons/lamp.png".
                deviceIconUrl = String.format("%sgwr/%s", GWServer.instance().serverUrl, data.imgs);
            }
            // The listener runs after addItem returns, so context and data are captured as finals.
            // Each of its three terminal callbacks calls sendUpdateWidgetRequest once.
            ImageLoader.getInstance().loadImage(deviceIconUrl, new ImageLoadingListener(){
                @Override
                public void onLoadingStarted(String s, View view) {}

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    // A failed load writes nothing, yet still counts the device as finished so the
                    // batch can still reach its broadcast.
                    sendUpdateWidgetRequest(context);
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    // The bitmap is turned into a string so it fits a text column; getIconBitmap
                    // reverses this with Utils.convertStringToBitmap.
                    String imgBitmapStr = Utils.convertImgToString(context.getResources(), bitmap);
                    ContentValues values1 = new ContentValues();
                    values1.put(MHDeviceData.FIELD_ROOM_DEVICE_IMGS, imgBitmapStr);
                    // The update matches on device id only, so the same device listed under two
                    // rooms gets the icon in both rows.
                    context.getContentResolver().update(
                            Uri.withAppendedPath(Config.instance().getContentUri(context), MHDeviceData.TABLE_NAME),
                            values1,
                            MHDeviceData.FIELD_ROOM_DEVICE_ID + "=?", new String[] { data.did });
                    // The key is the URI the loader reports, which is the URL passed to loadImage,
                    // so a later cancelled load of the same URL can reuse it.
                    imageMap.put(s, imgBitmapStr);
                    // The widget refresh is counted only after the row update, so a broadcast
                    // triggered here sees the icon already stored.
                    sendUpdateWidgetRequest(context);
                }

                // A cancelled load fills the row only from the cache. If this URL was never loaded
                // successfully, nothing is written, but the device is still counted as finished.
                @Override
                public void onLoadingCancelled(String s, View view) {
                    if(imageMap.containsKey(s)) {
                        ContentValues values1 = new ContentValues();
                        values1.put(MHDeviceData.FIELD_ROOM_DEVICE_IMGS, imageMap.get(s));
                        context.getContentResolver().update(
                                Uri.withAppendedPath(Config.instance().getContentUri(context), MHDeviceData.TABLE_NAME),
                                values1,
                                MHDeviceData.FIELD_ROOM_DEVICE_ID + "=?", new String[] { data.did });
                    }
                    sendUpdateWidgetRequest(context);
                }
            });
        } else {
            sendUpdateWidgetRequest(context);
        }
    }

    // Broadcasts a widget refresh once every counted device has been handled.
    private static void sendUpdateWidgetRequest(final Context context) {
        // Any caller that did not raise totalDeviceCount still increments here; with the total at
        // 0, a single call gives 1 >= 0 and broadcasts immediately.
        downloadedCount++;
        // Uses >= rather than ==, so a count that overshoots the total, such as 3 against 2, still
        // fires the broadcast and resets.
        if(downloadedCount >= totalDeviceCount) {
            // Both counters return to zero before the broadcast, so the next batch starts counting
            // from a clean state.
            totalDeviceCount = 0;
            downloadedCount = 0;

            Intent widgetUpdateIntent = new Intent();
            // A receiver must listen for exactly this action string; nothing here targets a
            // particular component, so delivery depends on registered filters.
            widgetUpdateIntent.setAction("UPDATE_MYHOME_WIDGET_AFTER_DATABASE_UPDATE");
            // Passes the ids of every placed MyHomeListviewWidgetProvider widget, an empty array
            // when none is placed, under the standard app-widget ids extra.
            widgetUpdateIntent.putExtra(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_IDS,
                    AppWidgetManager.getInstance(context).getAppWidgetIds(
                            new ComponentName(context, MyHomeListviewWidgetProvider.class)));
            context.sendBroadcast(widgetUpdateIntent);
        }
    }

    /**
     * Decodes a string previously stored in the imgs column; context is not used.
     */
    public static Bitmap getIconBitmap(Context context, String imgString) {
        Bitmap bitmap = Utils.convertStringToBitmap(imgString);
        return bitmap;
    }

    /**
     * Deletes every device row of the given room; String.valueOf turns rid into the text the
     * selection argument needs, whatever its declared type.
     */
    public static void removeItem(Context context, Room data) {
        String where = MHDeviceData.FIELD_ROOM_ID + " = ?";
        context.getContentResolver().delete(
                Uri.withAppendedPath(Config.instance().getContentUri(context), TABLE_NAME), where,
                new String[] { String.valueOf(data.rid) });

    }

    /**
     * A null selection deletes every row in the table, across all rooms.
     */
    public static void clearItems(Context context) {
        context.getContentResolver().delete(
                Uri.withAppendedPath(Config.instance().getContentUri(context), TABLE_NAME), null,
                null);
    }

    /**
     * Counts the rows stored for one room by projecting only _id; the cursor is closed before the
     * count returns.
     */
    public static int size(Context context, String roomId) {
        Cursor cur = context.getContentResolver().query(
                Uri.withAppendedPath(Config.instance().getContentUri(context), TABLE_NAME),
                new String[] { MHDeviceData.FIELD_ID },
                FIELD_ROOM_ID + " = ?",
                new String[] { roomId },
                null);

        int count = cur.getCount();

        cur.close();
        return count;
    }

    /**
     * Returns every stored device of a room as new Device objects, in the provider's default order
     * because no sort order is given; a room with no rows yields an empty list, never null.
     */
    public static ArrayList<Device> getItemsInRoom(Context context, String roomId) {
        ArrayList<Device> devices = new ArrayList<Device>();
        Uri uri = Uri.withAppendedPath(Config.instance().getContentUri(context), MHDeviceData.TABLE_NAME);
        String where = MHDeviceData.FIELD_ROOM_ID + " = ?";
        // The projection includes rid, but the loop below never copies it into the Device.
        Cursor cur =
                context.getContentResolver().query(
                        uri,
                        new String[] { MHDeviceData.FIELD_ROOM_ID, MHDeviceData.FIELD_ROOM_DEVICE_ID,
                                MHDeviceData.FIELD_ROOM_DEVICE_NAME,
                                MHDeviceData.FIELD_ROOM_DEVICE_DESC,
                                MHDeviceData.FIELD_ROOM_DEVICE_NODE,
                                MHDeviceData.FIELD_ROOM_DEVICE_PORT,
                                MHDeviceData.FIELD_ROOM_DEVICE_NODE_TYPE,
                                MHDeviceData.FIELD_ROOM_DEVICE_POWER,
                                MHDeviceData.FIELD_ROOM_DEVICE_POWERAVG,
                                MHDeviceData.FIELD_ROOM_DEVICE_KNOWN,
                                MHDeviceData.FIELD_ROOM_DEVICE_MAINCLASS,
                                MHDeviceData.FIELD_ROOM_DEVICE_MAINCLASSID,
                                MHDeviceData.FIELD_ROOM_DEVICE_SUBCLASS,
                                MHDeviceData.FIELD_ROOM_DEVICE_SUBCLASSID,
                                MHDeviceData.FIELD_ROOM_DEVICE_PRODTYPE,
                                MHDeviceData.FIELD_ROOM_DEVICE_PRODTYPEID,
                                MHDeviceData.FIELD_ROOM_DEVICE_PRODBRAND,
                                MHDeviceData.FIELD_ROOM_DEVICE_PRODMODEL,
                                MHDeviceData.FIELD_ROOM_DEVICE_ALERT,
                                MHDeviceData.FIELD_ROOM_DEVICE_IMGS,
                                MHDeviceData.FIELD_ROOM_DEVICE_LEVEL,
                                MHDeviceData.FIELD_ROOM_DEVICE_TYPE,
                                MHDeviceData.FIELD_ROOM_DEVICE_CAMERA_STREAMING_URL,
                                MHDeviceData.FIELD_ROOM_DEVICE_CAMERA_LOGIN,
                                MHDeviceData.FIELD_ROOM_DEVICE_CAMERA_PASSWORD,
                                MHDeviceData.FIELD_ROOM_DEVICE_CAMERA_STREAMING_URL_UI,
                                MHDeviceData.FIELD_ROOM_DEVICE_OFFLINE,
                                MHDeviceData.FIELD_ROOM_DEVICE_STATE
                        }, where, new String[] { roomId }, null);

        // The count check guards moveToFirst, so the do-while body runs only when at least one row
        // exists.
        if (cur.getCount() > 0) {
            cur.moveToFirst();

            do {
                Device device = new Device();
                // Each column is looked up by name on every row; Cursor.getColumnIndex returns -1
                // for a name missing from the projection.
                device.did = cur.getString(cur.getColumnIndex(MHDeviceData.FIELD_ROOM_DEVICE_ID));
                device.name = cur.getString(cur.getColumnIndex(MHDeviceData.FIELD_ROOM_DEVICE_NAME));
                device.desc = cur.getString(cur.getColumnIndex(MHDeviceData.FIELD_ROOM_DEVICE_DESC));
                device.node = cur.getString(cur.getColumnIndex(MHDeviceData.FIELD_ROOM_DEVICE_NODE));
                device.port = cur.getString(cur.getColumnIndex(MHDeviceData.FIELD_ROOM_DEVICE_PORT));
                device.nodetype = cur.getString(cur.getColumnIndex(MHDeviceData.FIELD_ROOM_DEVICE_NODE_TYPE));
                device.power = cur.getString(cur.getColumnIndex(MHDeviceData.FIELD_ROOM_DEVICE_POWER));
                device.poweravg = cur.getString(cur.getColumnIndex(MHDeviceData.FIELD_ROOM_DEVICE_POWERAVG));
                device.known = cur.getString(cur.getColumnIndex(MHDeviceData.FIELD_ROOM_DEVICE_KNOWN));
                device.mainclass = cur.getString(cur.getColumnIndex(MHDeviceData.FIELD_ROOM_DEVICE_MAINCLASS));
                device.mainclassid = cur.getString(cur.getColumnIndex(MHDeviceData.FIELD_ROOM_DEVICE_MAINCLASSID));
                device.subclass = cur.getString(cur.getColumnIndex(MHDeviceData.FIELD_ROOM_DEVICE_SUBCLASS));
                device.subclassid = cur.getString(cur.getColumnIndex(MHDeviceData.FIELD_ROOM_DEVICE_SUBCLASSID));
                device.prodtype = cur.getString(cur.getColumnIndex(MHDeviceData.FIELD_ROOM_DEVICE_PRODTYPE));
                device.prodtypeid = cur.getString(cur.getColumnIndex(MHDeviceData.FIELD_ROOM_DEVICE_PRODTYPEID));
                device.prodbrand = cur.getString(cur.getColumnIndex(MHDeviceData.FIELD_ROOM_DEVICE_PRODBRAND));
                device.prodmodel = cur.getString(cur.getColumnIndex(MHDeviceData.FIELD_ROOM_DEVICE_PRODMODEL));
                device.alert = cur.getString(cur.getColumnIndex(MHDeviceData.FIELD_ROOM_DEVICE_ALERT));
                device.imgs = cur.getString(cur.getColumnIndex(MHDeviceData.FIELD_ROOM_DEVICE_IMGS));
                device.level = cur.getString(cur.getColumnIndex(MHDeviceData.FIELD_ROOM_DEVICE_LEVEL));
                device.type = cur.getString(cur.getColumnIndex(MHDeviceData.FIELD_ROOM_DEVICE_TYPE));
                device.camerastreamingurl = cur.getString(cur.getColumnIndex(MHDeviceData.FIELD_ROOM_DEVICE_CAMERA_STREAMING_URL));
                device.cameralogin = cur.getString(cur.getColumnIndex(MHDeviceData.FIELD_ROOM_DEVICE_CAMERA_LOGIN));
                device.camerapassword = cur.getString(cur.getColumnIndex(MHDeviceData.FIELD_ROOM_DEVICE_CAMERA_PASSWORD));
                device.camerastreamingurlui = cur.getString(cur.getColumnIndex(MHDeviceData.FIELD_ROOM_DEVICE_CAMERA_STREAMING_URL_UI));
                device.offline = cur.getString(cur.getColumnIndex(MHDeviceData.FIELD_ROOM_DEVICE_OFFLINE));
                device.state = cur.getString(cur.getColumnIndex(MHDeviceData.FIELD_ROOM_DEVICE_STATE));
                // The imgs field now holds the encoded icon string, or null when no icon was
                // stored, rather than the server path.
                devices.add(device);
            } while (cur.moveToNext());
        }
        cur.close();

        return devices;
    }

    /**
     * Reads the row the cursor is positioned on; it neither moves nor closes the cursor, so the
     * caller owns both. The cursor must carry every column read here, because a missing name gives
     * index -1.
     */
    public static Device readCursor(Cursor cur) {
        Device device = new Device();
        device.did = cur.getString(cur.getColumnIndex(MHDeviceData.FIELD_ROOM_DEVICE_ID));
        device.name = cur.getString(cur.getColumnIndex(MHDeviceData.FIELD_ROOM_DEVICE_NAME));
        device.desc = cur.getString(cur.getColumnIndex(MHDeviceData.FIELD_ROOM_DEVICE_DESC));
        device.node = cur.getString(cur.getColumnIndex(MHDeviceData.FIELD_ROOM_DEVICE_NODE));
        device.port = cur.getString(cur.getColumnIndex(MHDeviceData.FIELD_ROOM_DEVICE_PORT));
        device.nodetype = cur.getString(cur.getColumnIndex(MHDeviceData.FIELD_ROOM_DEVICE_NODE_TYPE));
        device.power = cur.getString(cur.getColumnIndex(MHDeviceData.FIELD_ROOM_DEVICE_POWER));
        device.poweravg = cur.getString(cur.getColumnIndex(MHDeviceData.FIELD_ROOM_DEVICE_POWERAVG));
        device.known = cur.getString(cur.getColumnIndex(MHDeviceData.FIELD_ROOM_DEVICE_KNOWN));
        device.mainclass = cur.getString(cur.getColumnIndex(MHDeviceData.FIELD_ROOM_DEVICE_MAINCLASS));
        device.mainclassid = cur.getString(cur.getColumnIndex(MHDeviceData.FIELD_ROOM_DEVICE_MAINCLASSID));
        device.subclass = cur.getString(cur.getColumnIndex(MHDeviceData.FIELD_ROOM_DEVICE_SUBCLASS));
        device.subclassid = cur.getString(cur.getColumnIndex(MHDeviceData.FIELD_ROOM_DEVICE_SUBCLASSID));
        device.prodtype = cur.getString(cur.getColumnIndex(MHDeviceData.FIELD_ROOM_DEVICE_PRODTYPE));
        device.prodtypeid = cur.getString(cur.getColumnIndex(MHDeviceData.FIELD_ROOM_DEVICE_PRODTYPEID));
        device.prodbrand = cur.getString(cur.getColumnIndex(MHDeviceData.FIELD_ROOM_DEVICE_PRODBRAND));
        device.prodmodel = cur.getString(cur.getColumnIndex(MHDeviceData.FIELD_ROOM_DEVICE_PRODMODEL));
        device.alert = cur.getString(cur.getColumnIndex(MHDeviceData.FIELD_ROOM_DEVICE_ALERT));
        device.imgs = cur.getString(cur.getColumnIndex(MHDeviceData.FIELD_ROOM_DEVICE_IMGS));
        device.level = cur.getString(cur.getColumnIndex(MHDeviceData.FIELD_ROOM_DEVICE_LEVEL));
        device.type = cur.getString(cur.getColumnIndex(MHDeviceData.FIELD_ROOM_DEVICE_TYPE));
        device.camerastreamingurl = cur.getString(cur.getColumnIndex(MHDeviceData.FIELD_ROOM_DEVICE_CAMERA_STREAMING_URL));
        device.cameralogin = cur.getString(cur.getColumnIndex(MHDeviceData.FIELD_ROOM_DEVICE_CAMERA_LOGIN));
        device.camerapassword = cur.getString(cur.getColumnIndex(MHDeviceData.FIELD_ROOM_DEVICE_CAMERA_PASSWORD));
        device.camerastreamingurlui = cur.getString(cur.getColumnIndex(MHDeviceData.FIELD_ROOM_DEVICE_CAMERA_STREAMING_URL_UI));
        device.offline = cur.getString(cur.getColumnIndex(MHDeviceData.FIELD_ROOM_DEVICE_OFFLINE));
        device.state = cur.getString(cur.getColumnIndex(MHDeviceData.FIELD_ROOM_DEVICE_STATE));
        return device;
    }

    /**
     * Looks up one device by id. With no match it returns a fresh Device whose fields keep their
     * defaults, never null; with several rows sharing the id, such as the same device in two
     * rooms, only the first row is read.
     */
    public static Device getDevice(Context context, String deviceId) {
        Device device = new Device();
        Uri uri = Uri.withAppendedPath(Config.instance().getContentUri(context), MHDeviceData.TABLE_NAME);
        String where = MHDeviceData.FIELD_ROOM_DEVICE_ID + " = ?";
        Cursor cur =
                context.getContentResolver().query(
                        uri,
                        new String[]{MHDeviceData.FIELD_ROOM_ID, MHDeviceData.FIELD_ROOM_DEVICE_ID,
                                MHDeviceData.FIELD_ROOM_DEVICE_NAME,
                                MHDeviceData.FIELD_ROOM_DEVICE_DESC,
                                MHDeviceData.FIELD_ROOM_DEVICE_NODE,
                                MHDeviceData.FIELD_ROOM_DEVICE_PORT,
                                MHDeviceData.FIELD_ROOM_DEVICE_NODE_TYPE,
                                MHDeviceData.FIELD_ROOM_DEVICE_POWER,
                                MHDeviceData.FIELD_ROOM_DEVICE_POWERAVG,
                                MHDeviceData.FIELD_ROOM_DEVICE_KNOWN,
                                MHDeviceData.FIELD_ROOM_DEVICE_MAINCLASS,
                                MHDeviceData.FIELD_ROOM_DEVICE_MAINCLASSID,
                                MHDeviceData.FIELD_ROOM_DEVICE_SUBCLASS,
                                MHDeviceData.FIELD_ROOM_DEVICE_SUBCLASSID,
                                MHDeviceData.FIELD_ROOM_DEVICE_PRODTYPE,
                                MHDeviceData.FIELD_ROOM_DEVICE_PRODTYPEID,
                                MHDeviceData.FIELD_ROOM_DEVICE_PRODBRAND,
                                MHDeviceData.FIELD_ROOM_DEVICE_PRODMODEL,
                                MHDeviceData.FIELD_ROOM_DEVICE_ALERT,
                                MHDeviceData.FIELD_ROOM_DEVICE_IMGS,
                                MHDeviceData.FIELD_ROOM_DEVICE_LEVEL,
                                MHDeviceData.FIELD_ROOM_DEVICE_TYPE,
                                MHDeviceData.FIELD_ROOM_DEVICE_CAMERA_STREAMING_URL,
                                MHDeviceData.FIELD_ROOM_DEVICE_CAMERA_LOGIN,
                                MHDeviceData.FIELD_ROOM_DEVICE_CAMERA_PASSWORD,
                                MHDeviceData.FIELD_ROOM_DEVICE_CAMERA_STREAMING_URL_UI,
                                MHDeviceData.FIELD_ROOM_DEVICE_OFFLINE,
                                MHDeviceData.FIELD_ROOM_DEVICE_STATE
                        }, where, new String[] { deviceId }, null);

        // Only the first matching row is copied; the rest of the cursor is ignored and then closed
        // below.
        if (cur.getCount() > 0) {
            cur.moveToFirst();

            device.did = cur.getString(cur.getColumnIndex(MHDeviceData.FIELD_ROOM_DEVICE_ID));
            device.name = cur.getString(cur.getColumnIndex(MHDeviceData.FIELD_ROOM_DEVICE_NAME));
            device.desc = cur.getString(cur.getColumnIndex(MHDeviceData.FIELD_ROOM_DEVICE_DESC));
            device.node = cur.getString(cur.getColumnIndex(MHDeviceData.FIELD_ROOM_DEVICE_NODE));
            device.port = cur.getString(cur.getColumnIndex(MHDeviceData.FIELD_ROOM_DEVICE_PORT));
            device.nodetype = cur.getString(cur.getColumnIndex(MHDeviceData.FIELD_ROOM_DEVICE_NODE_TYPE));
            device.power = cur.getString(cur.getColumnIndex(MHDeviceData.FIELD_ROOM_DEVICE_POWER));
            device.poweravg = cur.getString(cur.getColumnIndex(MHDeviceData.FIELD_ROOM_DEVICE_POWERAVG));
            device.known = cur.getString(cur.getColumnIndex(MHDeviceData.FIELD_ROOM_DEVICE_KNOWN));
            device.mainclass = cur.getString(cur.getColumnIndex(MHDeviceData.FIELD_ROOM_DEVICE_MAINCLASS));
            device.mainclassid = cur.getString(cur.getColumnIndex(MHDeviceData.FIELD_ROOM_DEVICE_MAINCLASSID));
            device.subclass = cur.getString(cur.getColumnIndex(MHDeviceData.FIELD_ROOM_DEVICE_SUBCLASS));
            device.subclassid = cur.getString(cur.getColumnIndex(MHDeviceData.FIELD_ROOM_DEVICE_SUBCLASSID));
            device.prodtype = cur.getString(cur.getColumnIndex(MHDeviceData.FIELD_ROOM_DEVICE_PRODTYPE));
            device.prodtypeid = cur.getString(cur.getColumnIndex(MHDeviceData.FIELD_ROOM_DEVICE_PRODTYPEID));
            device.prodbrand = cur.getString(cur.getColumnIndex(MHDeviceData.FIELD_ROOM_DEVICE_PRODBRAND));
            device.prodmodel = cur.getString(cur.getColumnIndex(MHDeviceData.FIELD_ROOM_DEVICE_PRODMODEL));
            device.alert = cur.getString(cur.getColumnIndex(MHDeviceData.FIELD_ROOM_DEVICE_ALERT));
            device.imgs = cur.getString(cur.getColumnIndex(MHDeviceData.FIELD_ROOM_DEVICE_IMGS));
            device.level = cur.getString(cur.getColumnIndex(MHDeviceData.FIELD_ROOM_DEVICE_LEVEL));
            device.type = cur.getString(cur.getColumnIndex(MHDeviceData.FIELD_ROOM_DEVICE_TYPE));
            device.camerastreamingurl = cur.getString(cur.getColumnIndex(MHDeviceData.FIELD_ROOM_DEVICE_CAMERA_STREAMING_URL));
            device.cameralogin = cur.getString(cur.getColumnIndex(MHDeviceData.FIELD_ROOM_DEVICE_CAMERA_LOGIN));
            device.camerapassword = cur.getString(cur.getColumnIndex(MHDeviceData.FIELD_ROOM_DEVICE_CAMERA_PASSWORD));
            device.camerastreamingurlui = cur.getString(cur.getColumnIndex(MHDeviceData.FIELD_ROOM_DEVICE_CAMERA_STREAMING_URL_UI));
            device.offline = cur.getString(cur.getColumnIndex(MHDeviceData.FIELD_ROOM_DEVICE_OFFLINE));
            device.state = cur.getString(cur.getColumnIndex(MHDeviceData.FIELD_ROOM_DEVICE_STATE));
        }
        // Closed on both paths, so an empty result does not leave the cursor open.
        cur.close();

        return device;
    }

    /**
     * Stores the new level on every row with this device id, whatever the room, without touching
     * the icon or any other column, and sends no widget broadcast.
     */
    public static void updateLevel(Context context, String deviceId, int newLevel) {
        ContentValues values = new ContentValues();
        values.put(MHDeviceData.FIELD_ROOM_DEVICE_LEVEL, newLevel);
        context.getContentResolver().update(
                Uri.withAppendedPath(Config.instance().getContentUri(context), MHDeviceData.TABLE_NAME),
                values,
                MHDeviceData.FIELD_ROOM_DEVICE_ID + "=?",
                new String[] { deviceId });
    }
}
