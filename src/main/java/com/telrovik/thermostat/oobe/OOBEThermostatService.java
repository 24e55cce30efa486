/*
 * Runs thermostat-setup requests on GWServer for the setup screens and reports the results through
 * a ResultReceiver. onStartCommand stores the receiver from the intent and starts one of three
 * requests chosen by EXTRA_COMMAND. GWServer later calls requestCompleted, which packs the
 * response into a Bundle, sends it with the item count as resultCode, and then stops the service.
 */
package com.telrovik.thermostat.oobe;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.util.Log;

import com.telrovik.GOPLib.GWDeviceSetInfo;
import com.telrovik.GOPLib.GWRequest;
import com.telrovik.GOPLib.GWRoomGetCarousel;
import com.telrovik.GOPLib.GWRoomSetInfo;
import com.telrovik.GOPLib.GWServer;
import com.telrovik.GOPLib.GWUserThermostatGetData;

import java.util.Collections;

public class OOBEThermostatService extends Service implements GWRequest.GWRequestEvent {
    public static final String EXTRA_RESULT_RECEIVER = "EXTRA_RESULT_RECEIVER";
    public static final String EXTRA_COMMAND = "EXTRA_COMMAND";
    public static final String COMMAND_FIND_THERMOSTAT = "COMMAND_FIND_THERMOSTAT";
    public static final String COMMAND_LOCATE_THERMOSTAT = "COMMAND_LOCATE_THERMOSTAT";
    public static final String COMMAND_SET_THERMOSTAT = "COMMAND_SET_THERMOSTAT";
    public static final String EXTRA_THERMOSTAT_ID = "EXTRA_THERMOSTAT_ID";
    /**
     * Replaced on every start command; a start without EXTRA_RESULT_RECEIVER sets it to null, so
     * the next completion only stops the service.
     */
    private ResultReceiver resultReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent carries no command, so this start is stopped right away.
        if (intent == null) {
            stopSelf(startId);
            return super.onStartCommand(intent, flags, startId);
        }
        resultReceiver = intent.getParcelableExtra(EXTRA_RESULT_RECEIVER);
        Bundle extras = intent.getExtras();
        if (extras != null) {
            String command = extras.getString(EXTRA_COMMAND);
            if (command != null) {
                if (command.equals(COMMAND_FIND_THERMOSTAT))
                    GWServer.instance().userThermostatGetData(this, null, false);
                else if (command.equals(COMMAND_LOCATE_THERMOSTAT))
                    GWServer.instance().roomGetCarousel(this, "rid,color,colorid,name", "bycolor", false);
                else if (command.equals(COMMAND_SET_THERMOSTAT)) {
                    // Reads the keys OOBEThermostatLocateActivity puts on its Next request; the
                    // remaining deviceSetInfo arguments are passed as null.
                    String thermostatId = extras.getString("id");
                    String rid = extras.getString("roomid");
                    String name = extras.getString("name");
                    GWServer.instance().deviceSetInfo(this, thermostatId, name, null, rid, null, null, null, null, null, null, null);
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
    @Override
    public void requestCompleted(GWRequest request) {
        if (resultReceiver != null) {
            if(request instanceof GWUserThermostatGetData) {
                if (request.resultCode == 200) {
                    Bundle b = new Bundle();
                    GWUserThermostatGetData.Response resp = (GWUserThermostatGetData.Response)request.response;
                    // resultCode carries the thermostat count, and the bundle holds their ids
                    // under id0, id1, and so on. A non-200 result sends 0 with no bundle, so
                    // receivers must check the count before reading.
                    int thermostatFound = resp.thermostats.size();
                    for (int i = 0; i < resp.thermostats.size(); i ++) {
                        b.putString("id" + i, resp.thermostats.get(i).did);
                    } 
                    resultReceiver.send(thermostatFound, b);
                }
                else {
                    resultReceiver.send(0, null);
                }
            }
            else if(request instanceof GWRoomGetCarousel) {
                Bundle b = new Bundle();
                if (request.resultCode == 200) {
                    GWRoomGetCarousel.Response resp = (GWRoomGetCarousel.Response)request.response;
                    // Rooms are sorted with RoomComparator before they are numbered, so room0 is
                    // the first room in that order rather than in the response order.
                    Collections.sort(resp.rooms, new GWRoomGetCarousel.RoomComparator());
                    int roomsFound = resp.rooms.size();
                    int i = 0;
                    for (GWRoomGetCarousel.Response.Room room : resp.rooms) {
                        Bundle r = new Bundle();
                        r.putString("rid", room.rid);
                        r.putString("name", room.name);
                        r.putString("colorid", room.colorid);
                        b.putBundle("room" + i, r);
                        i ++;
                    }
                    resultReceiver.send(roomsFound, b);
                }
                else {
                    resultReceiver.send(0, null);
                }
            }
            else if(request instanceof GWDeviceSetInfo) {
                if (request.resultCode == 200) {
                    Log.d("SUESI", "Device set info: success");
                }
                else
                    Log.d("SUESI", "Failed!");
            }
            else if(request instanceof GWRoomSetInfo) {
                // The request's own resultCode is forwarded unchanged, with no bundle.
                resultReceiver.send(request.resultCode, null);
            }
        }
        // Runs after every completion, including when no receiver is set.
        stopSelf();
    }
}
