/*
 * Lets the user assign a thermostat to an existing room during setup. onCreate starts
 * OOBEThermostatService with the locate command and a ResultReceiver, then shows a wait dialog
 * until the receiver fills rooms from the returned bundle. Tapping a row stores its position in
 * selectedRoom. Next asks the service to set the thermostat with the chosen room's colour id and
 * name, and Create New Room passes every listed colour id and the thermostat id to
 * OOBEThermostatCreateRoom. Next, Create New Room and Back all finish this screen.
 */
package com.telrovik.thermostat.oobe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telrovik.GOPLib.GWRoomGetCarousel;
import com.telrovik.R;
import com.telrovik.view.UrlImageView;
import com.telrovik.view.WaitProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class OOBEThermostatLocateActivity extends Activity implements View.OnClickListener {

    /**
     * Receives the service's reply: resultCode is the number of rooms, and resultData holds one
     * bundle per room under room0, room1, and so on.
     */
    private class OOBEThermostatLocateResultReceiver extends ResultReceiver {
        public OOBEThermostatLocateResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            waitDialog.dismiss();
            // A failed lookup arrives as 0 with a null bundle, so this check also keeps that
            // bundle from being read. The dialog is dismissed either way, and the list stays as it
            // was.
            if (resultCode > 0) {
                // Clearing first means a second reply replaces the list instead of adding
                // duplicate rows.
                rooms.clear();
                for (int i = 0; i < resultCode; i ++) {
                    GWRoomGetCarousel.Response.Room room = new GWRoomGetCarousel.Response.Room();
                    Bundle r = resultData.getBundle("room" + i);
                    room.rid = r.getString("rid");
                    room.name = r.getString("name");
                    room.color = r.getString("color");
                    room.colorid = r.getString("colorid");
                    rooms.add(room);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
    
    /**
     * Shows each room with the background for its colour id and the room's name, highlighting the
     * row at selectedRoom.
     */
    public class ViewAdapter extends ArrayAdapter<GWRoomGetCarousel.Response.Room> {
        private int resourceId;

        public ViewAdapter(Context context, int resourceId, List<GWRoomGetCarousel.Response.Room> items) {
            super(context, resourceId, items);
            this.resourceId = resourceId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout rowView;
            
            if (convertView == null) {
                // only inflate the view if it's null
                rowView = new LinearLayout(getContext());
                LayoutInflater inflater = (LayoutInflater) getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                inflater.inflate(resourceId, rowView, true);
            } else {
                rowView = (LinearLayout) convertView;
            }
            Button cellButton = (Button) rowView.findViewById(R.id.cellButton);
            UrlImageView icon1ImageView = (UrlImageView) rowView
                    .findViewById(R.id.icon1ImageView);
            UrlImageView icon2ImageView = (UrlImageView) rowView
                    .findViewById(R.id.icon2ImageView);
            
            
            TextView titleTextView = (TextView) rowView
                    .findViewById(R.id.titleTextView);

            GWRoomGetCarousel.Response.Room item = getItem(position);
            if (position == selectedRoom) {
                cellButton.setBackgroundResource(R.drawable.cellpress);
            }
            else
                cellButton.setBackgroundResource(R.drawable.roundedcellshape);
            
            // The tag returns the row position to onClick, where it becomes selectedRoom.
            cellButton.setTag(position);
            cellButton.setOnClickListener(OOBEThermostatLocateActivity.this);
            // colorid must parse as an integer; the result is clamped into 0..31 so that any value
            // indexes bgiconrooms. Example: "40" gives 31, "-3" gives 0, and "7" stays 7.
            int colorId = Math.min(Math.max(Integer.parseInt(item.colorid), 0), bgiconrooms.length - 1);
            icon1ImageView.setImageResource(bgiconrooms[colorId]);
            titleTextView.setText(item.name);
            return rowView;
        }
    }
    
    private WaitProgressDialog waitDialog;
    private ViewAdapter adapter;
    private Button backBtn, newRoomBtn, nextBtn;
    private ListView roomListView;
    private List<GWRoomGetCarousel.Response.Room> rooms = new ArrayList<GWRoomGetCarousel.Response.Room>();
    /**
     * A position in rooms, or -1 while nothing is chosen; Next stays disabled at -1.
     */
    private int selectedRoom = -1;
    private String thermostatId = null;

    /**
     * Thirty-two room backgrounds indexed by colour id; the first ten are the same drawables
     * offered by OOBEThermostatCreateRoom.
     */
    private final int[] bgiconrooms = new int[] {
            R.drawable.bgiconroom0, // Black
            R.drawable.bgiconroom1, // Green
            R.drawable.bgiconroom2, // Blue
            R.drawable.bgiconroom3, // Red
            R.drawable.bgiconroom4, // Yellow
            R.drawable.bgiconroom5, // Purple
            R.drawable.bgiconroom6, // Orange
            R.drawable.bgiconroom7, // Aqua
            R.drawable.bgiconroom8, // Pink
            R.drawable.bgiconroom9, // White
            R.drawable.bgiconroom10,
            R.drawable.bgiconroom11,
            R.drawable.bgiconroom12,
            R.drawable.bgiconroom13,
            R.drawable.bgiconroom14,
            R.drawable.bgiconroom15,
            R.drawable.bgiconroom16,
            R.drawable.bgiconroom17,
            R.drawable.bgiconroom18,
            R.drawable.bgiconroom19,
            R.drawable.bgiconroom20,
            R.drawable.bgiconroom21,
            R.drawable.bgiconroom22,
            R.drawable.bgiconroom23,
            R.drawable.bgiconroom24,
            R.drawable.bgiconroom25,
            R.drawable.bgiconroom26,
            R.drawable.bgiconroom27,
            R.drawable.bgiconroom28,
            R.drawable.bgiconroom29,
            R.drawable.bgiconroom30,
            R.drawable.bgiconroom31,
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oobe_thermostat_locate_layout);
        // The thermostat id arrives under "id" and is forwarded to the service or to the
        // create-room screen.
        thermostatId = getIntent().getStringExtra("id");
        
        roomListView = (ListView) findViewById(R.id.oobe_thermostat_locate_room_list);
        adapter = new ViewAdapter(this, R.layout.oobe_thermostat_locate_room_item, rooms);
        roomListView.setAdapter(adapter);
        
        backBtn = (Button) findViewById(R.id.backBtn);
        newRoomBtn = (Button) findViewById(R.id.btnCreateNewRoom);
        nextBtn = (Button) findViewById(R.id.nextBtn);

        backBtn.setOnClickListener(this);
        newRoomBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        
        refreshView();

        // The Handler is made here, on the thread running onCreate, so onReceiveResult runs on
        // that thread's looper and can touch the adapter and the dialog.
        Intent service = new Intent(this, OOBEThermostatService.class);
        service.putExtra(OOBEThermostatService.EXTRA_RESULT_RECEIVER,
                new OOBEThermostatLocateResultReceiver(new Handler()));
        service.putExtra(OOBEThermostatService.EXTRA_COMMAND, OOBEThermostatService.COMMAND_LOCATE_THERMOSTAT);
        startService(service);
        // The dialog stays up until a reply reaches the receiver, which dismisses it.
        waitDialog = new WaitProgressDialog(this);
        waitDialog.show();
    }
    private void refreshView() {
        nextBtn.setEnabled(selectedRoom != -1);
        adapter.notifyDataSetChanged();
    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.backBtn) {
            finish();
        }
        else if (id == R.id.nextBtn) {
            Intent service = new Intent(this, OOBEThermostatService.class);
            service.putExtra(OOBEThermostatService.EXTRA_COMMAND, OOBEThermostatService.COMMAND_SET_THERMOSTAT);
            service.putExtra("id", thermostatId);
            // The service reads "id", "roomid" and "name"; roomid is filled with the room's colour
            // id, not its rid.
            service.putExtra("roomid", rooms.get(selectedRoom).colorid);
            service.putExtra("name", rooms.get(selectedRoom).name);
            startService(service);
            finish();
        }
        else if (id == R.id.btnCreateNewRoom) {
            Intent intent = new Intent(this, OOBEThermostatCreateRoom.class);

            Bundle b = new Bundle();
            // Keys colorid0, colorid1, ... are written without gaps, as the create-room screen's
            // scan requires, so that screen can hide the colours already in use.
            for (int i = 0; i < rooms.size(); i ++) {
                b.putString("colorid" + i, rooms.get(i).colorid);
            }
            intent.putExtra("rooms", b);
            intent.putExtra("did", thermostatId);
            startActivity(intent);
            finish();
        }
        else if (id == R.id.cellButton) {
            selectedRoom = (Integer) v.getTag();
            refreshView();
        }
        
    }
}
