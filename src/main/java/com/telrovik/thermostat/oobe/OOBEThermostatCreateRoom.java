/*
 * Lets the user pick a colour for a new thermostat room from the colours that existing rooms do
 * not already use. onCreate reads the taken colour ids from the "rooms" bundle, keeps each
 * roomInfos entry whose id is absent, and lists those. Tapping a row stores its list position in
 * selectedRoom and redraws. Next opens SettingsOOBEActivity with the chosen colour id and the
 * thermostat id received as "did", then closes this screen; Back only closes it.
 */
package com.telrovik.thermostat.oobe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telrovik.R;
import com.telrovik.setup.oobe.SettingsOOBEActivity;
import com.telrovik.view.UrlImageView;

import java.util.ArrayList;
import java.util.List;

public class OOBEThermostatCreateRoom extends Activity implements View.OnClickListener {

    /**
     * Pairs a colour index with its room background drawable and the string resource naming the
     * colour.
     */
    private class RoomInfo {
        int id, roomColor, colorName;
        public RoomInfo(int i, int c, int cn) {
            id = i;
            roomColor = c;
            colorName = cn;
        }
    }

    /**
     * Draws each available colour as a tappable row and marks the one at selectedRoom.
     */
    public class ViewAdapter extends ArrayAdapter<RoomInfo> {
        private int resourceId;

        public ViewAdapter(Context context, int resourceId, List<RoomInfo> items) {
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
                // A new row is always a fresh LinearLayout wrapping the inflated item layout,
                // which is why a recycled convertView can be cast back to LinearLayout.
                rowView = (LinearLayout) convertView;
            }
            Button cellButton = (Button) rowView.findViewById(R.id.cellButton);
            UrlImageView icon1ImageView = (UrlImageView) rowView
                    .findViewById(R.id.icon1ImageView);

            TextView titleTextView = (TextView) rowView
                    .findViewById(R.id.titleTextView);

            RoomInfo item = getItem(position);
            // selectedRoom is a position in rooms, not a colour id, so the highlight follows
            // whatever row is shown at that position.
            if (position == selectedRoom)
                cellButton.setBackgroundResource(R.drawable.cellpress);
            else
                cellButton.setBackgroundResource(R.drawable.roundedcellshape);

            // The tag carries the row position back to onClick, which reads it as an Integer.
            cellButton.setTag(position);
            cellButton.setOnClickListener(OOBEThermostatCreateRoom.this);
            
            icon1ImageView.setImageResource(item.roomColor);
            titleTextView.setText(item.colorName);
            return rowView;
        }
    }

    /**
     * The ten selectable colours. Each entry's id equals its index, and that id is compared with
     * the colour ids passed in and is also the value sent on.
     */
    private final RoomInfo[] roomInfos = new RoomInfo[] {
            new RoomInfo(0, R.drawable.bgiconroom0, R.string.color_black),
            new RoomInfo(1, R.drawable.bgiconroom1, R.string.color_green),
            new RoomInfo(2, R.drawable.bgiconroom2, R.string.color_blue),
            new RoomInfo(3, R.drawable.bgiconroom3, R.string.color_red),
            new RoomInfo(4, R.drawable.bgiconroom4, R.string.color_yellow),
            new RoomInfo(5, R.drawable.bgiconroom5, R.string.color_purple),
            new RoomInfo(6, R.drawable.bgiconroom6, R.string.color_orange),
            new RoomInfo(7, R.drawable.bgiconroom7, R.string.color_aqua),
            new RoomInfo(8, R.drawable.bgiconroom8, R.string.color_pink),
            new RoomInfo(9, R.drawable.bgiconroom9, R.string.color_white),
    };
    
    private ViewAdapter adapter;
    private Button backBtn, nextBtn;
    private ListView availRoomListView;
    private List<RoomInfo> rooms = new ArrayList<RoomInfo>();
    /**
     * -1 means nothing has been chosen yet, which keeps Next disabled.
     */
    private int selectedRoom = -1;
    private String thermostatId = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oobe_thermostat_create_new_room_layout);
        
        backBtn = (Button) findViewById(R.id.backBtn);
        nextBtn = (Button) findViewById(R.id.nextBtn);

        backBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        
        availRoomListView = (ListView) findViewById(R.id.oobe_thermostat_avail_room_list);
        adapter = new ViewAdapter(this, R.layout.oobe_thermostat_locate_room_item, rooms);
        availRoomListView.setAdapter(adapter);

        // The caller must supply this bundle with keys colorid0, colorid1, ... numbered without
        // gaps, because the scan for each colour stops at the first missing key. Each value must
        // parse as an integer, or parseInt throws. Example: colorid0="2" and colorid1="5" leave
        // colours 0, 1, 3, 4, 6, 7, 8 and 9, giving eight rows.
        Bundle b = getIntent().getBundleExtra("rooms");
        for (int j = 0; j < roomInfos.length; j ++) {
            int i = 0;

            boolean found = false;
            for (;;) {
                String color = b.getString("colorid" + i);
                if (color == null)
                    break;
                if (j == Integer.parseInt(color)) {
                    found = true;
                    break;
                }
                i ++;
            }

            if (!found)
                rooms.add(roomInfos[j]);
        }
        thermostatId = getIntent().getStringExtra("did");
        refreshView();
    }

    private void refreshView() {
        // Next is enabled only once a row is chosen; notifying the adapter redraws the rows so the
        // highlight moves.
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
            Intent setRoomName = new Intent(this, SettingsOOBEActivity.class);
            setRoomName.putExtra("LAUNCH_FROM_THERMOSTAT_CREATE_ROOM", true);
            // The chosen position is mapped back to its colour id and sent as a string; with the
            // eight-row example above, position 2 sends "3".
            setRoomName.putExtra("EXTRA_ROOM_COLOR_ID", String.valueOf(rooms.get(selectedRoom).id));
            setRoomName.putExtra("EXTRA_THERMOSTAT_ID", thermostatId);
            startActivity(setRoomName);
            finish();
        }
        else if (id == R.id.cellButton) {
            selectedRoom = (Integer) v.getTag();
            refreshView();
        }
    }

}
