/*
 * Shows the gateway's rooms as a list, with an edit button on each row and a footer row for
 * creating a room, and reports user actions to a host listener. onActivityCreated builds the
 * progress dialog and calls refresh, which asks the GWServer singleton for the room carousel with
 * this fragment as the callback. requestCompleted turns the response into Room and Device beans
 * and keeps only rooms that still hold at least one device after filtering. updateView then hands
 * that list to the listener and binds it to ViewAdapter, and clicks on rows and edit buttons come
 * back to onClick through the row position stored as a view tag. The listener must be set before
 * the request completes or any click arrives, because every one of these paths calls it without a
 * null check.
 */
package com.telrovik.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrovik.GOPLib.GWRequest;
import com.telrovik.GOPLib.GWRoomGetCarousel;
import com.telrovik.GOPLib.GWServer;
import com.telrovik.R;
import com.telrovik.bean.Device;
import com.telrovik.bean.Room;
import com.telrovik.bean.RoomArrayObject;
import com.telrovik.constant.DeviceType;
import com.telrovik.util.Utils;
import com.telrovik.view.UrlImageView;
import com.telrovik.view.WaitProgressDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ManageRoomListFragment extends Fragment implements View.OnClickListener, GWRequest.GWRequestEvent {
    
    private Button backBtn;
    private View manageRoomsView;
    
    /**
     * Position of the last tapped row or edit button, taken from the view tag set in getView; it
     * indexes both mRoomsList and mRoomsArrayObj.rooms, which hold the same rooms in the same
     * order.
     */
    public int selectedIndex;
    /**
     * Copy of mRoomsArrayObj.rooms, rebuilt on each updateView; it backs the adapter and is the
     * list onClick reads from.
     */
    private ArrayList<Room> mRoomsList;
    
    /**
     * Filtered rooms from the last successful carousel response; null until the first one arrives.
     */
    public RoomArrayObject mRoomsArrayObj;
    private ListView mRoomsListView;
    private View mFooterView;
    private WaitProgressDialog mProgressDialog;
    private ManageRoomListFragmentListener mListener;
    
    /**
     * colorid given to a room started from the footer row; getView turns a colorid into a
     * "roomicon" drawable name.
     */
    private final String COLOR_BLACK_ROOM = "0";
    
    /**
     * Callbacks through which the fragment hands every action to its host.
     */
    public interface ManageRoomListFragmentListener {
        void onSelectRoom(Room pRoom);
        void onCreateRoom(Room pRoom);
        void onLoadRooms(ArrayList<Room> pRooms);
        void onError(int pResultCode, String pAlert, String pMessage);
        void onBack();
    }

    public ManageRoomListFragment() {
    }
    
    public static ManageRoomListFragment newInstance() {
        ManageRoomListFragment fragment = new ManageRoomListFragment();
        return fragment;
    }
    
    public void setManageRoomListFragmentListener(ManageRoomListFragmentListener pListener) {
        mListener = pListener;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        // Retaining the instance keeps fields such as mRoomsArrayObj across configuration changes,
        // while the views are still inflated again each time.
        setRetainInstance(true);
        
        manageRoomsView = inflater.inflate(R.layout.settingsmanagerooms, container, false);
        
        backBtn = (Button) manageRoomsView.findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        
        mRoomsListView = (ListView) manageRoomsView.findViewById(R.id.roomsListView);
        
        // The footer is a fixed "create new room" row appended after the adapter rows, so its
        // clicks arrive with footerItemLayout's id instead of a position tag.
        mFooterView = inflater.inflate(R.layout.last_cell_item_row, mRoomsListView, false);
        UrlImageView iconImage = (UrlImageView) mFooterView.findViewById(R.id.iconImageView);
        iconImage.setImageResource(R.drawable.addicon);
        TextView titleText = (TextView) mFooterView.findViewById(R.id.titleTextView);
        titleText.setText(getString(R.string.settings_create_new_room));
        LinearLayout rowFooter = (LinearLayout) mFooterView.findViewById(R.id.footerItemLayout);
        rowFooter.setOnClickListener(this);
        mRoomsListView.addFooterView(mFooterView);
        
        return manageRoomsView;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // The dialog needs the activity, so it is built here rather than in onCreateView; refresh
        // relies on it being non-null.
        mProgressDialog = new WaitProgressDialog(getActivity());
        mProgressDialog.setCancelable(true);
        
        refresh();
    }
    
    /**
     * Shows the wait dialog and requests the carousel with the listed room and device fields; the
     * answer comes back through requestCompleted, because this fragment is passed as the
     * GWRequestEvent, and that method closes the dialog.
     */
    public void refresh() {
        mProgressDialog.show(getActivity(), "", "", true, false, null);
        GWServer.instance().roomGetCarousel(this, "name,power,product,class,image,imageurl,control,realtype");
    }

    @Override
    public void requestCompleted(GWRequest pRequest) {
    
        // Other request types are ignored, but the dialog is still cancelled at the end.
        if (pRequest instanceof GWRoomGetCarousel) {
            
            if (pRequest.resultCode == 200) {
                
                GWRoomGetCarousel.Response resp = (GWRoomGetCarousel.Response) pRequest.response;
                
                // Rooms are ordered with the library's RoomComparator before conversion, so list
                // positions follow that order.
                Collections.sort(resp.rooms, new GWRoomGetCarousel.RoomComparator());
                
                // A fresh object replaces the previous result, so a refresh drops rooms that are
                // no longer returned.
                mRoomsArrayObj = new RoomArrayObject();
                
                for (GWRoomGetCarousel.Response.Room room : resp.rooms) {
                    
                    Room aRoom = new Room();
                    aRoom.color = room.color;
                    aRoom.colorid = room.colorid;
                    aRoom.desc = room.desc;
                    // energy is not among the requested fields and is set empty; type copies
                    // colorid.
                    aRoom.energy = "";
                    aRoom.img = room.img;
                    aRoom.known = room.known;
                    aRoom.name = room.name;
                    aRoom.power = room.power;
                    aRoom.poweravg = room.poweravg;
                    aRoom.rid = room.rid;
                    aRoom.type = room.colorid;
                    aRoom.devices = new ArrayList<Device>();
                    
                    // Devices are gathered in a scratch list first, so a room is added only when
                    // something survives the filter.
                    ArrayList<Device> dummyDeviceArray = new ArrayList<Device>();
                    dummyDeviceArray.clear();
                    
                    // Each device inherits the room's colorid instead of carrying its own.
                    for (GWRoomGetCarousel.Response.Device iter : room.devices) {
                        Device dummyDevice = new Device();
                        dummyDevice.colorid = room.colorid;
                        dummyDevice.did = iter.did;
                        dummyDevice.image = iter.image;
                        dummyDevice.imgs = iter.imgs;
                        dummyDevice.known = iter.known;
                        dummyDevice.name = iter.name;
                        dummyDevice.nodetype = iter.nodetype;
                        // A device is kept only if it is not a motion sensor (checked by
                        // prodtypeid), not a remote control (checked by nodetype), and its known
                        // value parses to zero or more. known must be numeric text, or parseInt
                        // throws NumberFormatException. Example: known "-1" is dropped, while "0"
                        // is kept.
                        if (!DeviceType.isMotionSensorDevice(iter.prodtypeid)
                                && !DeviceType.isRemoteControlDevice(iter.nodetype)
                                &&   0 <= Integer.parseInt(iter.known)){
                            dummyDeviceArray.add(dummyDevice);
                        }
                    }
                    
                    // Rooms left with no device after filtering, including rooms that had none,
                    // never appear in the list.
                    if (dummyDeviceArray.size() > 0) {
                        aRoom.devices.clear();
                        aRoom.devices.addAll(dummyDeviceArray);
                        mRoomsArrayObj.rooms.add(aRoom);
                    }
                }
                
                updateView();
                
            } else { //Error
                
                // Any result code other than 200 is handed to the host along with the room error
                // title and the carousel message, and the list is left as it was.
                String alertTitle = getResources().getString(R.string.alert_error_room_title);
                String message = getResources().getString(R.string.alert_error_roomgetcarousel_message);
                mListener.onError(pRequest.resultCode, alertTitle, message);
            }
        }
        
        // Runs for every completed request, success or not, and closes the dialog opened by
        // refresh.
        mProgressDialog.cancel();
    }
    
    /**
     * Copies the filtered rooms into mRoomsList, reports them to the host, then binds a new
     * adapter; with a null mRoomsArrayObj the list is simply empty.
     */
    private void updateView() {
        
        mRoomsList = new ArrayList<Room>();
        
        if (mRoomsArrayObj != null) {
            for (Room iterRoom : mRoomsArrayObj.rooms) {
                mRoomsList.add(iterRoom);
            }
        }
        
        mListener.onLoadRooms(mRoomsList);
        // The adapter is backed by mRoomsList itself, so the positions it tags match the indexes
        // onClick uses.
        mRoomsListView.setAdapter(new ViewAdapter(getActivity(), R.layout.settingsmanageroomsrow, mRoomsList));        
    }
    
    @Override
    public void onClick(View pView) {
        
        // The click sound plays before dispatch, for every click including the back button and the
        // footer.
        Utils.playButtonClick(getActivity());
        
        int viewId = pView.getId();
        
        if (viewId == R.id.backBtn) {
            
            mListener.onBack();
        
        } else if (viewId == R.id.rowLinearLayout
                || viewId == R.id.editBtn) {
            
            // The tag is the adapter position set in getView; the row and its edit button both
            // carry it, so either one leads to the same selection.
            selectedIndex = (Integer) pView.getTag();
            
            // Positions at or past the current room count are ignored.
            if (selectedIndex < mRoomsArrayObj.rooms.size()) {
                
                // The host receives a new Room holding only these fields. devices is the same list
                // object as in mRoomsList, so changes the host makes to it show up in this list
                // too.
                Room room = new Room();
                room.colorid = mRoomsList.get(selectedIndex).colorid;
                room.desc = mRoomsList.get(selectedIndex).desc;
                room.image = mRoomsList.get(selectedIndex).image;
                room.name = mRoomsList.get(selectedIndex).name;
                room.rid = mRoomsList.get(selectedIndex).rid;
                room.type = mRoomsList.get(selectedIndex).type;
                room.devices = mRoomsList.get(selectedIndex).devices;
                mListener.onSelectRoom(room);
            }
            
        } else if (viewId == R.id.footerItemLayout) {
            
            // A blank room for the host to fill in, with an empty rid and name.
            Room room = new Room();
            room.colorid = COLOR_BLACK_ROOM;
            room.desc = "";
            room.image = "";
            room.name = "";
            room.rid = "";
            room.type = "";
            mListener.onCreateRoom(room);
        }
    }
    
    /**
     * Renders each Room as a row with an icon, its name, a group and device count and an edit
     * button, and routes row and button clicks to the enclosing fragment.
     */
    public class ViewAdapter extends ArrayAdapter<Room> {
        
        private int resourceId;
        private final LayoutInflater inflater;
        private View.OnClickListener listener;
        
        public ViewAdapter(Context context, int resource, List<Room> objects) {
            super(context, resource, objects);
            
            this.resourceId = resource;
            inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            
            ViewHolder holder = null;
            
            // Row views are inflated once and reused; the ViewHolder kept in the view's tag saves
            // repeated findViewById calls.
            if (convertView == null) {
                
                RelativeLayout newView = new RelativeLayout(getContext());
                // Inflating with attachToRoot true returns the RelativeLayout wrapper, so
                // convertView is that wrapper and the lookups search inside it.
                convertView = inflater.inflate(resourceId, newView, true);
                
                holder = new ViewHolder();
                holder.rowLinearLayout = (RelativeLayout) convertView.findViewById(R.id.rowLinearLayout);
                holder.iconImageView = (UrlImageView) convertView.findViewById(R.id.iconImageView);
                holder.titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
                holder.subtitleTextView = (TextView) convertView.findViewById(R.id.subtitleTextView);
                holder.editBtn = (Button) convertView.findViewById(R.id.editBtn);
                
                convertView.setTag(holder);
                
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            
            holder.subtitleTextView.setText("");
            // Tags and listeners are reset on every bind, so a recycled row always reports its
            // current position, not an old one.
            holder.rowLinearLayout.setTag(position);
            holder.rowLinearLayout.setOnClickListener(ManageRoomListFragment.this);
            
            final Room item = getItem(position);
            
            holder.titleTextView.setGravity(Gravity.CENTER_VERTICAL);
            
            holder.editBtn.setVisibility(View.VISIBLE);
            holder.editBtn.setOnClickListener(ManageRoomListFragment.this);
            holder.editBtn.setTag(position);
            
            holder.titleTextView.setText(item.name);
            
            // The icon is looked up by name from colorid; for example, colorid "3" looks up
            // "roomicon3". When no such drawable exists the id is not positive, and the image is
            // left as it was, which may be an icon from a recycled row.
            int drawableId = Utils.getDrawableResourceId(getContext(), "roomicon" + item.colorid);
            
            if (drawableId > 0) {
                holder.iconImageView.setImageResource(drawableId);
            }
            
            holder.subtitleTextView.setText(getGroupsAndDevicesDetailForRoom(item));
            holder.subtitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
            holder.subtitleTextView.setVisibility(View.VISIBLE);
            
            Drawable bgDrawable = getResources().getDrawable(R.drawable.roundedcellshape);
            holder.rowLinearLayout.setBackgroundDrawable(bgDrawable);
            
            return convertView;
        }
        
        /**
         * Counts the devices whose known value parses to zero or more, splits them into groups and
         * devices by nodetype, and joins the non-zero counts. Example: 2 groups and 3 devices give
         * "2 " + group label + "; 3 " + device label. A room with no devices gives an empty
         * string.
         */
        public String getGroupsAndDevicesDetailForRoom(Room pRoom) {
            
            String roomDetailText = "";
            int allDeviceCount = pRoom.devices.size();
            Integer groupsCount = 0;
            Integer devicesCount = 0;
            
            if (allDeviceCount > 0) {
                for (Device eachDevice : pRoom.devices) {
                    if(0 <= Integer.parseInt(eachDevice.known)){
                        // node type 61440 marks a group
                        if (eachDevice.nodetype.equalsIgnoreCase("61440")) {
                            groupsCount += 1;
                        }else{
                            devicesCount += 1;
                        }
                    }
                }
                
                String groupsString = getResources().getString(R.string.settings_group_s);
                String devicesString = getResources().getString(R.string.settings_device_s);
                
                if (groupsCount > 0) {
                    roomDetailText = groupsCount.toString() + " " + groupsString;
                    
                    if (devicesCount > 0) {
                        roomDetailText += "; ";
                    }
                }

                if (devicesCount > 0) {
                    roomDetailText += devicesCount.toString() + " " + devicesString;
                }
            }
            
            return roomDetailText;
        }

        public View.OnClickListener getListener() {
            return listener;
        }

        public void setListener(View.OnClickListener listener) {
            this.listener = listener;
        }
    }
    
    /**
     * Holds a row's child views so getView can rebind them without searching the layout again.
     */
    private static class ViewHolder {
        public RelativeLayout rowLinearLayout;
        public UrlImageView iconImageView;
        public TextView titleTextView;
        public TextView subtitleTextView;
        public Button editBtn;
    }
}
