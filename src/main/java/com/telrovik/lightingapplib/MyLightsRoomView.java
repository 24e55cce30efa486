/*
 * Shows one room's lighting devices in a grid, with panel buttons for room power on, room power
 * off, dimming and saving a scene, and keeps the grid in step with the gateway server through
 * GWServer requests. Every request reports back through the single mListener callback, which
 * branches on the request's class. A room info reply filters the device list and then either
 * rebuilds the adapter or refills it in place. Command replies write the new state or level into
 * the room model and the adapter items. refresh() must complete once before the panel buttons and
 * bulbs act, because the click handlers read room and mAdapter. Auto-refresh is driven by a Timer
 * whose task posts refreshChart back to the view's thread.
 */
package com.telrovik.lightingapplib;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrovik.GOPLib.GWDeviceSendCommand;
import com.telrovik.GOPLib.GWRequest;
import com.telrovik.GOPLib.GWRoomGetCarousel;
import com.telrovik.GOPLib.GWRoomGetInfoAll;
import com.telrovik.GOPLib.GWRoomSendCommand;
import com.telrovik.GOPLib.GWServer;
import com.telrovik.constant.DeviceType;
import com.telrovik.lightingapplib.Controls.BulbView;
import com.telrovik.lightingapplib.Controls.DeviceButton;
import com.telrovik.lightingapplib.Controls.MyLightsRoomViewPager;
import com.telrovik.lightingapplib.Controls.PageControl;
import com.telrovik.util.BitmapManager;
import com.telrovik.util.PackageUtils;
import com.telrovik.util.Utils;
import com.telrovik.view.Toast;
import com.telrovik.view.UrlImageView;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the click listener for its own panel buttons and for the bulb views created by its
 * adapter. It also acts as the key listener that swallows D-pad keys on the grid and panel.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MyLightsRoomView extends LinearLayout implements MyLightsView.MyLightsTabSubview, View.OnClickListener, View.OnKeyListener {
    /**
     * Context given to the constructor; used for dialogs, the icon picker, soft-keyboard access
     * and the package check in refresh.
     */
    private Context mContext;
    private TextView roomLabelTextView;
    private Button roomButton;
    private ImageView refreshImageView;
    private ProgressBar refreshProgressBar;
    private ImageView roomImageView;
    public  GridView devicesGridView;
    private LinearLayout panelLinearLayout;

    /**
     * Created once in initView with this view as its delegate; command replies call
     * revertPercentage on it while it is shown.
     */
    private DimmerPopupDialog dimmerDialog;
    /**
     * Replaced each time a refresh is scheduled, because a java.util.Timer that has been cancelled
     * throws IllegalStateException on any later schedule call.
     */
    private Timer mTimer;
    /**
     * Parsed with Integer.parseInt in refreshFromThisRoom, so it must hold a decimal integer
     * before the room button is clicked; null or non-numeric text throws NumberFormatException
     * there.
     */
    public  String colorid;
    /**
     * Room id sent with every room info and room command request, and parsed to an int when the
     * room button is clicked.
     */
    public  String rid;

    /**
     * Root of the scene dialog layout, re-inflated each time showLightingScene runs.
     */
    private View view;
    private EditText et_scene;
    private ImageButton imgbtn_scene;
    private Button btn_this_room;
    private Button btn_all_room;
    private AlertDialog mDlgSaveScene;
    /**
     * Drawable resource id found by reflection from the picked icon name.
     */
    private int mIconSelectID;
    /**
     * Icon name handed to saveClick; the default matches the R.drawable.tv image that the save
     * button opens the dialog with.
     */
    private String mSceneIconName = "tv";
    /**
     * Remembers which scope button was last highlighted, so the icon picker can re-apply that
     * highlight after a pick.
     */
    private boolean mThisRoom;
    public Button saveSceneButton;

    public static final int MIN_VERSION = 0;
    /**
     * Package name whose presence on the device decides whether mDepotLink is shown in refresh.
     */
    public static final String DEPOT_PACKAGE = "com.thehomedepot";
    private DepotLinkView mDepotLink;

    private MyLightsRoomViewPager viewPager;
    private PageControl pageControl;
    private MyLightsView myLightsView;

    public int roomIndex;
    private Integer mGridIndex;
    /**
     * Index into room.devices of the device last acted on, or -1 for the whole room; device
     * command replies write their result at this index.
     */
    private int selectedDeviceIndex;
    public   ViewFlipperGestureListener SnapToRowOnTouchListener;
    /**
     * Last tapped tile position, restored as the grid selection after each room info reply.
     */
    private int cacheSelectedDeviceIndex=0;
    /**
     * Last room info reply with result 200; it stays null until the first one arrives, and the
     * click handlers dereference it.
     */
    private GWRoomGetInfoAll.Response room;
    /**
     * Set to true by the filtering loop in mListener and never set back to false, so once any
     * reachable device has set it the flag stays true for this view's lifetime.
     */
    private boolean dimmerEnable=false;
    private boolean powerEnable=false;
    private ViewAdapter mAdapter;
    private CroutonHandler mCroutonHandler;
    /**
     * Feeds BulbView.updateView as !isDimmed && show_bulboff; refreshChart and the dimmer button
     * set it, while full reloads and power buttons clear it.
     */
    private boolean isDimmed = false;
    /**
     * Wait in milliseconds before the auto-refresh after a device or room command.
     */
    private final long DELAY_TIME = 3000; // 3 seconds
    /**
     * 1500 * 10 gives 15000 ms, the wait before the auto-refresh after a room info reply.
     */
    private final long DELAY_REFRESH_TIME = 1500 * 10;
    /**
     * Cell size in dp, computed in initView and converted to pixels for each cell in getView.
     */
    private long mRowHeight;
    private long mRowWidth;
    /**
     * Last positive measured size from onMeasure, in pixels; it stays zero until the first measure
     * pass, and getView skips its first sizing block while it is zero.
     */
    private int _height;
    private int _width;
    private int gridView_Num_Column = 3;
    /**
     * pIsThisRoom receives the pressed state of the "this room" button when the scene is saved.
     */
    public interface ISaveClick {
        public void saveClick(String pSceneIcon,String pSceneName, boolean pIsThisRoom);
    }
    private ISaveClick listener;
    /**
     * Static, so all instances share these fields; execCrouton writes them and CroutonHandler
     * reads them later, and the last write before the message is handled wins.
     */
    private static int mCroutonDuration;
    private static String mCroutonMessage;

    private FrameLayout myLightsFrameLayout;

    /**
     * Chooses how the next room info reply is applied: true refills the existing adapter, false
     * rebuilds the view through loadViewForRoom.
     */
    private boolean isRefreshChart;
    /**
     * Minimum gap in milliseconds between two room power commands.
     */
    private final long DELAY_CHECK = 500;
    /**
     * Timestamp of the last room power command; both powerOnButtonClick and powerOffButtonClick
     * read and write it.
     */
    private long lastSentOffTime =0;
    private long lastSentOnTime =0;

    /**
     * did of the device whose command failed, compared against each device in the following
     * carousel reply.
     */
    private String did_offline;
    /**
     * Third condition for auto-refresh, next to a local gateway connection and the config switch;
     * initView sets it to false.
     */
    public boolean refreshEnable = false;
    /**
     * Handles every GWServer reply for this view, branching on the request's class. Unless a
     * carousel match returns early, each path finishes by clearing the power buttons' selected
     * state and hiding the progress spinner.
     */
    public GWRequest.GWRequestEvent mListener = new GWRequest.GWRequestEvent() {
        @Override
        public void requestCompleted(GWRequest request) {
            // The spinner is reset, the save button is re-enabled and the 15 s room refresh is
            // scheduled before the result code is checked, so they happen on failures as well.
            if (request instanceof GWRoomGetInfoAll) {
                refreshImageView.setVisibility(View.VISIBLE);
                refreshProgressBar.setVisibility(View.INVISIBLE);
                updateSaveButton(true);
                if (GreenWaveApp.instance().isGatewayLocallyConnected() && Config.instance().isAutoRefreshEnabled() && refreshEnable) {
                    sendRoomRefresh();
                }

                if (request.resultCode == 200) {
                    room = (GWRoomGetInfoAll.Response) request.response;


                    // Walks backwards from the end with a ListIterator, so that remove() can drop
                    // entries without shifting the ones still to be visited.
                    ListIterator<GWRoomGetInfoAll.Response.Device> iter = room.devices.listIterator(room.devices.size());
                    while (iter.hasPrevious()) {
                        GWRoomGetInfoAll.Response.Device d = iter.previous();

                        //Hide motion sensor and remote control
                        if (DeviceType.isMotionSensorDevice(d.prodtypeid) || DeviceType.isRemoteControlDevice(d.nodetype)) {
                            // Motion sensors and remote controls never reach the grid, and they do
                            // not enable the power or dimmer buttons.
                            iter.remove();
                            continue;
                        }

                        // known is parsed as an int: "-1" removes the device and "0" keeps it,
                        // while null or non-numeric text throws NumberFormatException.
                        if (Integer.parseInt(d.known) < 0) {
                            iter.remove();
                        } else if (d.type.equalsIgnoreCase("multilevel") && (d.offline == null || d.offline.length() == 0 || Integer.parseInt(d.offline) == 0)) {
                            dimmerEnable = true;
                            powerEnable = true;
                        } else if (d.offline == null || d.offline.length() == 0 || Integer.parseInt(d.offline) == 0) {
                            powerEnable = true;
                        }
                    }
                    // refreshChart sets isRefreshChart to true and refresh sets it to false, so
                    // timed refreshes keep the current adapter while full reloads replace it.
                    if(isRefreshChart){
                        // The adapter is refilled only if it already holds items; the room label
                        // is still updated either way.
                        if(mAdapter != null && mAdapter.getCount()>0){

                            mAdapter.clear();
                            for (GWRoomGetInfoAll.Response.Device d : room.devices) {
                                //add Devices to Adapter
                                mAdapter.add(d);
                            }
                            // ViewAdapter does not override getItemViewType, so BaseAdapter
                            // returns 0 and the first grid child is the one invalidated; the guard
                            // requires one child view per item.
                            if(devicesGridView.getChildCount()>0 && devicesGridView.getChildCount() == mAdapter.getCount())
                                devicesGridView.getChildAt(mAdapter.getItemViewType(selectedDeviceIndex)).invalidate();
                        }

                        roomLabelTextView.setText(room.name);
                    }else {
                        // A full reload rebuilds the adapter, and clearing isDimmed lets bulbs in
                        // a settled state draw their off image again.
                        loadViewForRoom();
                        isDimmed = false;

                        }

                // Restores the last tapped tile as the selection after either update path.
                if(devicesGridView.getChildCount()>0) {
                     devicesGridView.setSelection(cacheSelectedDeviceIndex);
                }
            }  else if (request.resultCode == 401) {
                GreenWaveApp.instance().gwServerRequestHasEncounteredError(request.resultCode, null, null, getContext());
            }
            } else if (request instanceof GWDeviceSendCommand) {
                // type is null for plain power toggles sent from this class and "level" for
                // brightness changes; val is the value that was sent.
                String type = ((GWDeviceSendCommand) request).type;
                String value = ((GWDeviceSendCommand) request).val;
                if (request.resultCode == 200) {
                    // A negative selectedDeviceIndex means no single device is tracked, and the
                    // reply is then not written back.
                    if (selectedDeviceIndex >= 0) {
                        // A null type counts as a power change, because the bulb and device-button
                        // clicks send their toggles with a null type.
                        if (type == null || type.equals("power") || type.equals("state")) {
                            room.devices.get(selectedDeviceIndex).state = value;
                            mAdapter.getItem(selectedDeviceIndex).state = value;
                        }
                        // Level replies are matched by did rather than by index, so every device
                        // with that did gets the new level.
                        if (type != null && type.equals("level")) {
                            String did = ((GWDeviceSendCommand) request).did;
                            for (int i = 0; i < room.devices.size(); i++) {
                                if (did != null && did.equals(room.devices.get(i).did)) {
                                    room.devices.get(i).level = value;
                                    mAdapter.getItem(i).level = value;
                                }
                            }
                        }
                    }
                }else {
                    if (request.resultCode == 401) {
                    GreenWaveApp.instance().gwServerRequestHasEncounteredError(request.resultCode, null, null, getContext());
                }

                    // Only for one fixed package name does a failed command trigger a carousel
                    // request, which checks whether the failed did is still listed.
                    if (MyLightsRoomView.this.getContext().getPackageName().equals("com.telrovik.tcp"))
                    {
                        did_offline = ((GWDeviceSendCommand) request).did;
                        GWServer.instance().roomGetCarousel(this, "name,power,product,class,image,imageurl,control,did");
                    }


                // On failure the adapter item is copied back from the room model, which undoes the
                // optimistic toggle that the bulb click drew; for example, a bulb flipped to on
                // shows off again if the model still holds "0".
                if (selectedDeviceIndex >= 0) {


                     devicesGridView.setSelection(selectedDeviceIndex);

                    if (type == null || type.equals("power") || type.equals("state")) {
                        mAdapter.getItem(selectedDeviceIndex).state = room.devices.get(selectedDeviceIndex).state;
                    }
                    if (type != null && type.equals("level")) {
                        mAdapter.getItem(selectedDeviceIndex).level = room.devices.get(selectedDeviceIndex).level;
                    }

                    mAdapter.notifyDataSetChanged();
                    devicesGridView.invalidate();
                }

                // The network-error crouton appears only when a command failed and neither Wi-Fi
                // nor mobile data is connected.
                boolean isConnected = MyLightsRoomView.this.hasDataConnection();

                if(!isConnected)
                    execCrouton(getContext().getString(R.string.alert_network_error), -1);
            }


                // The 3 s device refresh is scheduled after every device command reply, whatever
                // its result code.
                if (GreenWaveApp.instance().isGatewayLocallyConnected()&& Config.instance().isAutoRefreshEnabled() && refreshEnable) {
                    sendDeviceRefresh();
                        }
                    }

            else if (request instanceof GWRoomSendCommand) {
                String type = ((GWRoomSendCommand) request).type;
                String value = ((GWRoomSendCommand) request).val;
                // On success every device in the room gets the value; level values go only to
                // multilevel devices, and the dimmer dialog is passed the result code whenever it
                // is on screen.
                if (request.resultCode == 200) {
                    for (int i=0; i<room.devices.size(); i++) {
                        if (type == null || type.equals("power") || type.equals("state")) {
                            room.devices.get(i).state = value;
                            mAdapter.getItem(i).state = value;
                        }
                        if (type != null && type.equals("level")) {
                            if(mAdapter.getItem(i).type.equals("multilevel"))
                            {
                                room.devices.get(i).level = value;
                                mAdapter.getItem(i).level = value;
                                if (dimmerDialog.isShown()) {
                                    dimmerDialog.revertPercentage(request.resultCode);
                                }
                            }
                         }
                    }

                }else {
                    if (request.resultCode == 401) {
                        GreenWaveApp.instance().gwServerRequestHasEncounteredError(request.resultCode, null, null, getContext());
                    }

                    boolean isConnected = MyLightsRoomView.this.hasDataConnection();
                    if(!isConnected)
                        execCrouton(getContext().getString(R.string.alert_network_error), -1);

                    // On failure the shown state is inverted from the value sent: sending "1"
                    // leaves every adapter item at "0", and any other value leaves "1", which
                    // replaces the transitional "10" or "11" set by the power buttons.
                    for (int i=0; i<mAdapter.getCount(); i++) {
                        if (type == null || type.equals("power") || type.equals("state")) {
                            mAdapter.getItem(i).state = value.equals("1")?"0":"1";
                        }
                        if (type != null && type.equals("level")) {
                            if (mAdapter.getItem(i).type.equals("multilevel")) {
                                // The level is restored from room.devices at the same position,
                                // which relies on the adapter and the room model listing the
                                // devices in the same order.
                                mAdapter.getItem(i).level = room.devices.get(i).level;
                                if (dimmerDialog.isShown())
                                {
                                    dimmerDialog.revertPercentage(request.resultCode);
                                }
                            }
                        }
                    }

                    mAdapter.notifyDataSetChanged();
                    devicesGridView.invalidate();
                }

                if (GreenWaveApp.instance().isGatewayLocallyConnected()&& Config.instance().isAutoRefreshEnabled() && refreshEnable) {
                    sendDeviceRefresh();
                }
            } else if (request instanceof GWRoomGetCarousel) {
                // Scans the devices of every room in the reply for did_offline; a match returns at
                // once, so the button deselect and spinner reset below are skipped for that reply.
                if (request.resultCode == 200) {
                    GWRoomGetCarousel.Response resp = (GWRoomGetCarousel.Response) request.response;
                    ArrayList<GWRoomGetCarousel.Response.Room> rooms = resp.rooms;

                    for (int i = 0; i < rooms.size(); i++) {
                        ArrayList<GWRoomGetCarousel.Response.Device> devices = rooms.get(i).devices;

                        for (GWRoomGetCarousel.Response.Device device : devices) {
                            if (did_offline.equals(device.did)) {
                                return;
                            }
                        }
                    }
                }else {
                    if (request.resultCode == 401) {
                        GreenWaveApp.instance().gwServerRequestHasEncounteredError(request.resultCode, null, null, getContext());
                    }
                }
            }
            // Undoes the selected state that the power buttons set just before sending their room
            // commands.
            panelLinearLayout.findViewById(R.id.powerOnButton).setSelected(false);
            panelLinearLayout.findViewById(R.id.powerOffButton).setSelected(false);

            hideProgressBar();
            }


    };

    /**
     * Leaves rid, viewPager, pageControl and myLightsView null until they are set by other means.
     */
    public MyLightsRoomView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    /**
     * The only constructor that stores viewPager and pageControl.
     */
    public MyLightsRoomView(Context context, String rid, MyLightsRoomViewPager viewPager, PageControl pageControl,MyLightsView myLightsView) {
        super(context);
        mContext = context;
        this.rid = rid;
        this.viewPager = viewPager;
        this.pageControl = pageControl;
        this.myLightsView = myLightsView;
        initView();
    }

    public MyLightsRoomView(Context context, String rid,  MyLightsView myLightsView) {
        super(context);
        mContext = context;
        this.rid = rid;

        this.myLightsView = myLightsView;
        initView();
    }
    /**
     * Changes the id used by later requests; the view is not reloaded here.
     */
    public void setRoomId(String roomId){
        rid = roomId;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Inflates the room layout into this view, then inflates the default panel into
     * panelLinearLayout, so panel buttons are looked up there. It then picks the column count and
     * the cell size in dp from screen-width resource flags, and finally creates the dimmer dialog
     * and the crouton handler.
     */
    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.mylightsroom, this, true);
        Log.d("GreenWave", "MyLightsRoomView::initView");
        mTimer = new Timer();
        roomButton = (Button)findViewById(R.id.roomButton);
        roomLabelTextView = (TextView)findViewById(R.id.roomLabelTextView);
        refreshImageView = (ImageView)findViewById(R.id.refreshImageView);
        refreshProgressBar = (ProgressBar)findViewById(R.id.refreshProgressBar);
        roomImageView = (ImageView)findViewById(R.id.roomImageView);
        devicesGridView = (GridView)findViewById(R.id.devicesGridView);
        panelLinearLayout = (LinearLayout)findViewById(R.id.panelLinearLayout);
        myLightsFrameLayout = (FrameLayout)findViewById(R.id.myLightsFrameLayout);
        roomButton.setOnClickListener(this);
        inflater.inflate(R.layout.mylightsroompaneldefault, panelLinearLayout, true);
        panelLinearLayout.findViewById(R.id.powerOnButton).setOnClickListener(this);
        panelLinearLayout.findViewById(R.id.powerOffButton).setOnClickListener(this);
        panelLinearLayout.findViewById(R.id.dimmerButton).setOnClickListener(this);

        saveSceneButton = (Button)panelLinearLayout.findViewById(R.id.saveSceneButton);
        saveSceneButton.setOnClickListener(this);

        mDepotLink = (DepotLinkView) findViewById(R.id.depot);

        gridView_Num_Column = 2;

        // The flags are tested in order and the first true one wins; for example 600 / 3 is 200
        // wide, and 200 * 0.8921 = 178.42 rounds to 178 high.
        if(this.getResources().getBoolean(R.bool.isSw600dp)) {
            gridView_Num_Column = 3;
            mRowHeight = Math.round(600/gridView_Num_Column * 0.8921);
            mRowWidth = 600 / gridView_Num_Column;
        }
        else if(this.getResources().getBoolean(R.bool.isSw720dp)) {
            gridView_Num_Column = 3;
            mRowHeight = Math.round(720/gridView_Num_Column * 0.8921);
            mRowWidth = 720 / gridView_Num_Column;
        }
        else if(this.getResources().getBoolean(R.bool.isSw360dp)) {
            // Integer division happens before the multiply: 360 / 2 = 180, and 180 * 0.8921 =
            // 160.578 rounds to 161.
            mRowHeight = Math.round(360/gridView_Num_Column * 0.8921);
            mRowWidth = 360 / gridView_Num_Column;
        }
        else if(this.getResources().getBoolean(R.bool.isSw400dp) || this.getResources().getBoolean(R.bool.isLarge)) {
            mRowHeight = Math.round(400/gridView_Num_Column * 0.8921);
            mRowWidth = 400 / gridView_Num_Column;
        }
        else {
            mRowHeight = Math.round(320/gridView_Num_Column * 0.8921);
            mRowWidth = 320 / gridView_Num_Column;
        }

        // The demo app sizes cells from the screen width in pixels: a 1440 px screen gives 5
        // columns, each 288 wide and round(256.9) = 257 high.
        if(GreenWaveApp.instance().isDemoApp()) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int width = metrics.widthPixels;
            if (width > 1200) {
                gridView_Num_Column = 5;
            } else {
                gridView_Num_Column = 2;
            }
            mRowHeight = Math.round(width / gridView_Num_Column * 0.8921);
            mRowWidth = width / gridView_Num_Column;
        }

        devicesGridView.setNumColumns(gridView_Num_Column);
    // Auto-refresh stays off until a caller sets refreshEnable to true.
    refreshEnable = false;
        dimmerDialog = new DimmerPopupDialog(getContext());
        dimmerDialog.setDelegate(this);
        // Handler binds to the Looper of the thread running this constructor, and croutons are
        // later shown on that thread.
        mCroutonHandler = new CroutonHandler(this);
    }

    /**
     * Cancels any pending refresh of either kind, because both kinds share mTimer. After 3 s the
     * conditions are checked again on the timer thread, and refreshChart is posted to the view's
     * thread only if they still hold.
     */
    public void sendDeviceRefresh() {
        mTimer.cancel();
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (GreenWaveApp.instance().isGatewayLocallyConnected()&& Config.instance().isAutoRefreshEnabled() && refreshEnable) {
                    sendFinalCommand = new Runnable() {
                        public void run() {
                            refreshChart();
                        }
                    };
                    post(sendFinalCommand);
                }
            }
        }, DELAY_TIME);
    }

    /**
     * Same scheduling as sendDeviceRefresh but with the 15 s delay; it is used after room info
     * replies and room button clicks.
     */
    private void sendRoomRefresh() {
        mTimer.cancel();
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (GreenWaveApp.instance().isGatewayLocallyConnected()&& Config.instance().isAutoRefreshEnabled() && refreshEnable) {
                    sendFinalCommand = new Runnable() {
                        public void run() {
                            refreshChart();
                        }
                    };
                    post(sendFinalCommand);
                }
            }
        }, DELAY_REFRESH_TIME);
    }




    /**
     * Starts a full reload. Clearing isRefreshChart makes the reply go through loadViewForRoom,
     * and the three panel buttons stay disabled until that method re-enables them from the reply.
     */
    public void refresh() {


        selectedDeviceIndex = -1;
        devicesGridView.invalidate();

        refreshImageView.setVisibility(View.INVISIBLE);
        refreshProgressBar.setVisibility(View.VISIBLE);
        updateSaveButton(false);
        refreshImageView.setVisibility(View.INVISIBLE);
        refreshProgressBar.setVisibility(View.VISIBLE);
        isRefreshChart = false;
        isDimmed = false;
        GWServer.instance().roomGetInfoAll(mListener, rid, false);
        panelLinearLayout.findViewById(R.id.dimmerButton).setEnabled(false);
        panelLinearLayout.findViewById(R.id.powerOnButton).setEnabled(false);
        panelLinearLayout.findViewById(R.id.powerOffButton).setEnabled(false);

        // The link view is shown only for app version 2, and only when the package in
        // DEPOT_PACKAGE is installed.
        if(GreenWaveApp.instance().isWhichVersion() == 2 ) {
            if (PackageUtils.instance().isAppExist(mContext, DEPOT_PACKAGE)) {
                mDepotLink.setVisibility(View.VISIBLE);
            } else {
                mDepotLink.setVisibility(View.GONE);
            }
        }

      // The refresh icon group copies roomImageView's layout params, gains an 8 dp margin on both
      // sides (converted by Utils.dpToPx) and is centred vertically.
      FrameLayout refreshGroup = (FrameLayout)this.findViewById(R.id.refresh_group);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)refreshGroup.getLayoutParams();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(roomImageView.getLayoutParams());
        params.leftMargin = params.rightMargin = params.leftMargin + Utils.dpToPx(getResources(), 8);
        params.gravity = Gravity.CENTER_VERTICAL;
       refreshGroup.setLayoutParams(params);
    }

    /**
     * Shows the spinner and disables saving, then hands the reload to myLightsView with this
     * room's id and the parsed colorid.
     */
    private void refreshFromThisRoom(int roomId) {
        updateSaveButton(false);
        refreshImageView.setVisibility(View.INVISIBLE);
        refreshProgressBar.setVisibility(View.VISIBLE);
        myLightsView.refreshFrom(roomId,Integer.parseInt(colorid));
    }

    /**
     * Lighter reload used by the timers and the device button: the reply refills the existing
     * adapter, and isDimmed suppresses the off images meanwhile.
     */
    public void refreshChart() {
        updateSaveButton(false);
        refreshImageView.setVisibility(View.INVISIBLE);
        refreshProgressBar.setVisibility(View.VISIBLE);
        isRefreshChart = true;
        isDimmed = true;
        GWServer.instance().roomGetInfoAll(mListener, rid, false);

    }

    public void updateSaveButton(boolean pEnable){
        saveSceneButton.setEnabled(pEnable);
    }

    /**
     * Plays the click sound first, then branches on the clicked view's id.
     */
    public void onClick(View v) {
        Utils.playButtonClick(GreenWaveApp.instance());
        int _viewid = v.getId();
        if (_viewid == R.id.roomButton || _viewid == R.id.roomImageView || _viewid == R.id.refreshImageView) {
            Log.d("========", "roomButton was clicked");
            // Both image caches are emptied so that device and room images are fetched again after
            // the reload.
            UrlImageView.clearCache();
            BitmapManager.INSTANCE.clearCache();
            refreshFromThisRoom(Integer.parseInt(rid));

            if(GreenWaveApp.instance().isGatewayLocallyConnected()&& Config.instance().isAutoRefreshEnabled() && refreshEnable) {
                sendRoomRefresh();
                }
            }
        else if (_viewid == R.id.bulbView) {
            Log.d("========","bulbView was clicked");


            // The tag is the adapter position stored by getView. The command sends the opposite of
            // the bulb's current power (on sends "0", off sends "1"), and the bulb is flipped and
            // shows progress before the reply arrives.
            selectedDeviceIndex = (Integer)v.getTag();
            cacheSelectedDeviceIndex = (Integer)v.getTag();

            GWServer.instance().deviceSendCommand(mListener, room.devices.get(selectedDeviceIndex).did, null, ((BulbView)v).getPower() ? "0" : "1");
            ((BulbView)v).setPower(!((BulbView)v).getPower());
            ((BulbView)v).updateView(true);
                ((BulbView)v).showProgress();

        }else if (_viewid == R.id.deviceButton) {
            Log.d("========", "deviceButton was clicked");


            // Tapping the selected tile again clears the selection. Either way a chart refresh
            // starts, and then the device's state in the room model decides the toggle: "1" sends
            // "0", and anything else sends "1".
            cacheSelectedDeviceIndex = (Integer)v.getTag();

            if(((Integer)v.getTag()) == selectedDeviceIndex)  {
                selectedDeviceIndex = -1;
                devicesGridView.invalidateViews();
                 refreshChart();
            }else{
                selectedDeviceIndex = (Integer)v.getTag();
                devicesGridView.invalidateViews();
                 refreshChart();
            }

            if (room.devices.get(cacheSelectedDeviceIndex).state.compareTo("1") ==0)
            {
                GWServer.instance().deviceSendCommand(mListener, room.devices.get(cacheSelectedDeviceIndex).did, null, "0");
            }
            else
            {
                GWServer.instance().deviceSendCommand(mListener, room.devices.get(cacheSelectedDeviceIndex).did, null, "1");
            }

        } else if (_viewid == R.id.powerOnButton) {
            isDimmed = false;
            powerOnButtonClick();
        } else if (_viewid == R.id.powerOffButton) {
            isDimmed = false;
            powerOffButtonClick();
        } else if (_viewid == R.id.dimmerButton) {
            String title;
            int level = 0;
            String percent;

            // Forcing -1 always takes the whole-room branch, so the dialog covers every dimmable
            // device.
            selectedDeviceIndex = -1;  //selected all device for roomlevel

            if (selectedDeviceIndex == -1) {
                title = String.format("%s %s", room.name, getResources().getString(R.string.my_light_dimmer));
                boolean existFlag = false;
                // The shown level is the highest level among multilevel devices; an empty level is
                // first written back as "0". For example "20", "" and "75" give 75 and "75%".
                for(int i = 0; i < room.devices.size(); i++)
                {
                    if(room.devices.get(i).type.equalsIgnoreCase("multilevel")) {
                        if(room.devices.get(i).level.equals("")){
                            room.devices.get(i).level = "0";
                        }
                        if (level <= Integer.parseInt(room.devices.get(i).level)) {
                            level = Integer.parseInt(room.devices.get(i).level);

                        }
                        existFlag = true;
                    }
                }

               // With no multilevel device in the room the dialog opens at 0 and "0%".
               if (!existFlag) {
                    level = 0;
                }

                percent = String.format("%d%%", level);

            } else {
                title = String.format("%s %s", room.devices.get(selectedDeviceIndex).name, getResources().getString(R.string.my_light_dimmer));

                if (room.devices.get(selectedDeviceIndex).level != null && !room.devices.get(selectedDeviceIndex).level.equals("")) {
                    level = Integer.parseInt(room.devices.get(selectedDeviceIndex).level);
                }
                percent = String.format("%d%%", level);
                }

            // Set before showing the dialog, so the bulbs are redrawn without their off images
            // while dimming.
            isDimmed = true;
            dimmerDialog.setData(room,this);
            dimmerDialog.show(title,percent,level,selectedDeviceIndex);
        } else if(_viewid == R.id.saveSceneButton) {
        // In the demo app saving is refused with a toast; otherwise the dialog opens with the tv
        // icon preselected.
        if(GreenWaveApp.instance().isDemoApp()) {
            Toast.makeText(getContext(), getContext().getString(R.string.demo_operation_not_supported), 0).show();
        } else {
            showLightingScene(R.drawable.tv);
        }
    }else if(_viewid == R.id.imgbtn_scene){

            // Opens the icon picker in a full-screen dialog without a title; picking a name closes
            // it and updates the scene icon.
            final CreateSelectIconView view = new CreateSelectIconView(mContext);

            final Dialog dlgIconSelect = new Dialog(mContext,android.R.style.Theme_NoTitleBar);
            view.setClickListener(new CreateSelectIconView.IClickListener(){
                   @Override
                   public void onclick(String name) {
                       if(dlgIconSelect != null && dlgIconSelect.isShowing()){
                           dlgIconSelect.dismiss();
                       }
                       try {
                           // The name is stored before the lookup, so a name with no matching
                           // R.drawable field leaves the icon image unchanged while mSceneIconName
                           // still changes; the NoSuchFieldException is caught and printed.
                           mSceneIconName = name;
                           //Get resource from filename
                           Class<R.drawable> res = R.drawable.class;
                           Field field = res.getField(name);
                           mIconSelectID = field.getInt(null);
                           imgbtn_scene.setImageResource(mIconSelectID);

                           // Re-applies the last chosen scope from mThisRoom to the pressed state
                           // of the two buttons.
                           if(mThisRoom){
                               hightlightButton(R.id.btn_this_room);
                           }else{
                               hightlightButton(R.id.btn_all_room);
                           }
                       } catch (Exception e) {
                           e.printStackTrace();
                       }
                   }
                   @Override
                   public void close() {
                       if(dlgIconSelect != null){
                           dlgIconSelect.dismiss();
                       }

                   }
               });

               dlgIconSelect.setContentView(view);
               dlgIconSelect.show();
       }

    }

    /**
     * Builds a new save-scene dialog each time it is called, with "this room" preselected;
     * drawableid 0 keeps the icon set in the layout.
     */
    private void  showLightingScene(int drawableid){

        mDlgSaveScene = new AlertDialog.Builder(mContext).create();
        view = LayoutInflater.from(mContext).inflate(R.layout.lightingscene, null);
        this.imgbtn_scene = (ImageButton) view.findViewById(R.id.imgbtn_scene);
        this.et_scene = (EditText) view.findViewById(R.id.et_scene);
        this.btn_this_room = (Button) view.findViewById(R.id.btn_this_room);
        this.btn_all_room = (Button) view.findViewById(R.id.btn_all_room);

        hightlightButton(R.id.btn_this_room);

        if(btn_this_room != null) {
            // The scope buttons are not clickable. Their touch listeners return true, which stops
            // the button's own touch handling, so the pressed state set by hightlightButton is not
            // cleared when the finger lifts.
            btn_this_room.setClickable(false);
            btn_this_room.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN)
                        hightlightButton(R.id.btn_this_room);
                    return true;
                }
            });
        }
        if(btn_all_room != null) {
            btn_all_room.setClickable(false);

            btn_all_room.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN)
                        hightlightButton(R.id.btn_all_room);
                    return true;
                }
            });
        }
        if(imgbtn_scene != null){
           if(drawableid != 0)
           {
            imgbtn_scene.setImageResource(drawableid);
           }
        // The icon button routes back to onClick, where the imgbtn_scene branch opens the picker.
        imgbtn_scene.setOnClickListener(this);
         }
        if(mDlgSaveScene != null && view != null){
        mDlgSaveScene.setView(view);

           mDlgSaveScene.setButton(AlertDialog.BUTTON_POSITIVE, "Save",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mAdapter.notifyDataSetInvalidated();
                            // isPressed() on "this room" is passed as the interface's this-room
                            // flag, so the value sent is true when only this room was chosen.
                            listener.saveClick(mSceneIconName ,et_scene.getText().toString(),btn_this_room.isPressed());
                        }
                    });
            mDlgSaveScene.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {


                        }
                    });
            // Requests the soft keyboard for the name field once the dialog is on screen.
            mDlgSaveScene.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    InputMethodManager mgr = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.showSoftInput(et_scene, 0);
                }
            });
            // Back cannot dismiss the dialog; only Cancel or a valid save closes it.
            mDlgSaveScene.setCancelable(false);
           mDlgSaveScene.show();
           // replaces the default handler so an empty name keeps the dialog open
           mDlgSaveScene.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {

                   if(et_scene != null)
                   {
                       // A name of only spaces is rejected with a toast and the dialog stays open.
                       // A valid name is sent untrimmed, and setSaveClickListener must have been
                       // called before that.
                       if (et_scene.getText().toString().trim().equals(""))
                       {
                           Toast.makeText(mContext, "Please input a name", 0).show();
                       } else {
                           mAdapter.notifyDataSetInvalidated();
                            listener.saveClick(mSceneIconName, et_scene.getText().toString(), btn_this_room.isPressed());
                            mDlgSaveScene.dismiss();
                       }
                    }
                 }

               });
            }
        }


    /**
     * Marks one scope button pressed and the other released, and records the choice in mThisRoom
     * even when the buttons are null; any other id changes nothing.
     */
    private void hightlightButton(int resource){

        if(resource == R.id.btn_this_room){

            if(btn_this_room != null && btn_all_room != null) {
                btn_this_room.setPressed(true);
                btn_all_room.setPressed(false);
            }
            mThisRoom = true;
        }
        else if(resource == R.id.btn_all_room){
            if(btn_this_room != null && btn_all_room != null) {
                btn_this_room.setPressed(false);
                btn_all_room.setPressed(true);
            }
            mThisRoom = false;
        }

    }

    private void showProgressBar() {
        refreshImageView.setVisibility(View.INVISIBLE);
        refreshProgressBar.setVisibility(View.VISIBLE);

    }
    private void hideProgressBar() {
        refreshImageView.setVisibility(View.VISIBLE);
        refreshProgressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Marks every bulb on at once before the reply: "0" becomes "10", and anything else becomes
     * "1", so ["0","1","10"] turns into ["10","1","1"].
     */
    public void powerOnButtonClick() {
        showProgressBar();

        // "10" marks a bulb that is being switched on
        for (int i=0; i<mAdapter.getCount(); i++) {
            if (mAdapter.getItem(i).state.equals("0")) {
                mAdapter.getItem(i).state = "10";
            }
            else {
                mAdapter.getItem(i).state = "1";
            }
        }

        mAdapter.notifyDataSetChanged();
        devicesGridView.invalidate();

        // The command is sent only if more than 500 ms have passed since the last room power
        // command of either kind. Posting it sets the button's selected state and sends after the
        // current click has been handled.
        if(Math.abs(lastSentOffTime - System.currentTimeMillis())> DELAY_CHECK)
        {
            lastSentOffTime = System.currentTimeMillis();
            post(new Runnable() {
                public void run() {
                    panelLinearLayout.findViewById(R.id.powerOnButton).setSelected(true);
                    GWServer.instance().roomSendCommand(mListener, rid, null, "1",false);

                }
            });
        }
    }

    /**
     * Mirror of powerOnButtonClick: "1" becomes "11", anything else becomes "0", and then "0" is
     * sent to the room under the same 500 ms gap.
     */
    public void powerOffButtonClick() {

        showProgressBar();

        // "11" marks a bulb that is being switched off
        for (int i=0; i<mAdapter.getCount(); i++) {
            if (mAdapter.getItem(i).state.equals("1")) {
                mAdapter.getItem(i).state = "11";
            }
            else {
                mAdapter.getItem(i).state = "0";
            }
        }

        mAdapter.notifyDataSetChanged();
        devicesGridView.invalidate();

        if(Math.abs(lastSentOffTime - System.currentTimeMillis())> DELAY_CHECK)
        {
            lastSentOffTime = System.currentTimeMillis();
            post(new Runnable() {
                public void run() {
                    panelLinearLayout.findViewById(R.id.powerOffButton).setSelected(true);
                    GWServer.instance().roomSendCommand(mListener, rid, null, "0",false);

                }
            });
        }



    }

    /**
     * Updates only the adapter items and the grid; no command is sent. For example, 40 sets level
     * "40" on each multilevel item.
     */
    public void setRoomDimmerLevel(int level) {
        for (int i=0; i<mAdapter.getCount(); i++) {
            if(mAdapter.getItem(i).type.equalsIgnoreCase("multilevel"))
            {
                mAdapter.getItem(i).level = String.valueOf(level);
        }
        }
        mAdapter.notifyDataSetChanged();
        devicesGridView.invalidate();
    }

    /**
     * Resets the selection and fills the header from the reply: colorid "3" looks up "roomicon3",
     * and the icon is set only when a resource is found. A colorid of 9 disables all three panel
     * buttons whatever the enable flags say.
     */
    private void loadViewForRoom() {

        selectedDeviceIndex = -1;
        int iconId = Utils.getDrawableResourceId(getContext(), "roomicon" + room.colorid);
        if (iconId > 0) { roomImageView.setImageResource(iconId); }
        roomLabelTextView.setText(room.name);
        int colorId = Integer.parseInt(room.colorid);
        panelLinearLayout.findViewById(R.id.dimmerButton).setEnabled(colorId != 9 ? dimmerEnable : false);
        panelLinearLayout.findViewById(R.id.powerOnButton).setEnabled(colorId != 9 ? powerEnable : false);
        panelLinearLayout.findViewById(R.id.powerOffButton).setEnabled(colorId != 9 ? powerEnable : false);


        // The new adapter is given the reply's device list and the room's colorid, which getView
        // uses to enable or disable bulbs.
        mAdapter = new ViewAdapter(getContext(), R.layout.mylightsroomrow, room.devices,Integer.parseInt(room.colorid),this);


        devicesGridView.setAdapter(mAdapter);
        devicesGridView.setOnKeyListener(this);
        panelLinearLayout.findViewById(R.id.powerOnButton).setOnKeyListener(this);
        panelLinearLayout.findViewById(R.id.powerOffButton).setOnKeyListener(this);
        panelLinearLayout.findViewById(R.id.dimmerButton).setOnKeyListener(this);
        panelLinearLayout.findViewById(R.id.saveSceneButton).setOnKeyListener(this);
    }

    /**
     * Sends with a null type, so the reply handler treats it as a power change.
     */
    public void onBulbPowerChange(String did, String power) {

        Utils.playButtonClick(GreenWaveApp.instance());
        GWServer.instance().deviceSendCommand(mListener, did, null, power);
    }

    /**
     * Non-final level changes keep isDimmed false and make no sound; the "level" type makes the
     * reply update every device whose did matches.
     */
    public void onBulbLevelChange(String did, String level, boolean isFinalLevelSet) {
        isDimmed = isFinalLevelSet;

        if(isFinalLevelSet)
            Utils.playButtonClick(GreenWaveApp.instance());
        GWServer.instance().deviceSendCommand(mListener, did, "level", level);
    }


    /**
     * Consumes all five D-pad keys on the grid and the panel buttons, so neither focus movement
     * nor center presses act there; any other key returns false and keeps its default handling.
     */
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean eventConsumed = false;

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                eventConsumed = true;
                break;

            case KeyEvent.KEYCODE_DPAD_RIGHT:
                eventConsumed = true;
                break;

            case KeyEvent.KEYCODE_DPAD_UP:
                eventConsumed = true;
                break;

            case KeyEvent.KEYCODE_DPAD_DOWN:
                eventConsumed = true;
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                eventConsumed = true;
                break;
        }

        return eventConsumed;
    }

    /**
     * Records the measured pixel size for getView and sizes the frame layout to it. The frame is
     * 70% of the height when the width is 480 px or less and 80% otherwise, so 720 x 1000 gives a
     * frame 800 high.
     */
    protected void onMeasure(int widthMeasureSpec,
                             int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = this.getMeasuredHeight();
        int width = this.getMeasuredWidth();
        // keep the measured size for the adapter's row layout
        if (height > 0 && width > 0)
        {
            _height = height;
            _width = width;
            ViewGroup.LayoutParams frame = myLightsFrameLayout.getLayoutParams();
            if(width <= 480)
                frame.height = height * 7 / 10;
            else
                frame.height = height * 4 / 5;
            frame.width = width;
            myLightsFrameLayout.setLayoutParams(frame);
        }
    }

    /**
     * Uses the application context so it works from static code: px = dp * densityDpi / 160, so 10
     * dp at 480 dpi is 30 px.
     */
    public static float convertDpToPixel(float dp){
        Context context= GreenWaveApp.instance().getApplicationContext();
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    /**
     * Inverse of convertDpToPixel: 300 px at 480 dpi is 100 dp.
     */
    public static float convertPixelsToDp(float px){

        Context context=GreenWaveApp.instance().getApplicationContext();
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
   }

    public MyLightsView getMyLightsView() { return myLightsView; }

    /**
     * Returns the pager held by myLightsView rather than the viewPager field.
     */
    public MyLightsRoomViewPager getViewPager() { return myLightsView.getViewPager(); }

    public void setSaveClickListener(ISaveClick listener){
        this.listener = listener;
    }

    /**
     * Inner class, so getView reads the outer view's cell size, measured size and isDimmed. Both
     * constructors reset the shared BitmapManager placeholder, and the four-argument one leaves
     * colorId at 0.
     */
    public class ViewAdapter extends ArrayAdapter<GWRoomGetInfoAll.Response.Device> {

        private LayoutInflater inflater;
        private int resourceId;
        private MyLightsRoomView delegate;
        private int colorId;

        public ViewAdapter(Context context, int resourceId, List<GWRoomGetInfoAll.Response.Device> items, MyLightsRoomView delegate) {
            super(context, resourceId, items);
            this.resourceId = resourceId;
            this.delegate = delegate;
            inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            BitmapManager.INSTANCE.setPlaceholder(BitmapFactory.decodeResource(context.getResources(), R.drawable.iconplaceholder));
        }

        public ViewAdapter(Context context, int resourceId, List<GWRoomGetInfoAll.Response.Device> items, int colorId, MyLightsRoomView delegate) {
            super(context, resourceId, items);
            this.resourceId = resourceId;
            this.colorId = colorId;
            this.delegate = delegate;
            inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);


            BitmapManager.INSTANCE.setPlaceholder(BitmapFactory.decodeResource(context.getResources(), R.drawable.iconplaceholder));
        }




        /**
         * Builds or reuses one tile per device, then sets its size, offline look, power state,
         * level and image URLs from the item.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

                ViewHolder holder;

                if (convertView == null) {
                    LinearLayout deviceView = new LinearLayout(getContext());
                    // With attachToRoot set to true, inflate returns the new LinearLayout wrapper,
                    // so the wrapper is the recycled view that carries the holder.
                    convertView = inflater.inflate(resourceId, deviceView, true);

                    holder = new ViewHolder();
                    // initializing viewholder and set in resource file
                    holder.mainLinearLayout = (RelativeLayout)convertView.findViewById(R.id.mainLinearLayout);
                    holder.bulb = (BulbView) convertView.findViewById(R.id.bulbView);
                    holder.nameTxtView = (TextView)convertView.findViewById(R.id.nameTxtView);
                    holder.bulbofflinesymbol = (ImageView)convertView.findViewById(R.id.bulbofflinesymbol);
                    holder.deviceButton = (DeviceButton)convertView.findViewById(R.id.deviceButton);
                    convertView.setTag(holder);
                }else{
                    holder = (ViewHolder)convertView.getTag();
                }

                // The position tags let onClick find the device index from the tapped view.
                holder.mainLinearLayout.setTag(position);
                holder.bulb.setTag(position);


            // The tile height comes from the measured height in dp: 1600 px at 320 dpi is 800 dp,
            // which is over 600, so 1600 / 2.5 = 640 px. Until onMeasure has run this block is
            // skipped; the row-size block further down writes over these same params.
            int dpHeight = (int)(MyLightsRoomView.convertPixelsToDp(_height));
            int dpWidth = (int)(MyLightsRoomView.convertPixelsToDp(_height));

                if (dpHeight > 0 && dpWidth > 0) {
                    ViewGroup.LayoutParams frame = holder.mainLinearLayout.getLayoutParams();
                    if (dpWidth < 320) {
                        frame.height = ((_height / 4));
                    }
                    if (dpWidth <= 480)
                        frame.height = ((int) (_height / 2.5));
                    else if (dpWidth <= 600)
                        frame.height = ((int) (_height / 2.8));
                    else
                        frame.height = ((int) (_height / 2.5));
                    frame.width = _width / 2 - 15;
                    holder.mainLinearLayout.setLayoutParams(frame);
                }
            holder.bulb.selectedDeviceIndex = position;
            holder.bulb.setDelegate(MyLightsRoomView.this);
            GWRoomGetInfoAll.Response.Device item = getItem(position);
            holder.bulb.setDid(item.did);
            holder.nameTxtView.setText(item.name);
            holder.bulb.setOnClickListener((OnClickListener) MyLightsRoomView.this);


            boolean show_bulboff = true;
            // Offline "1" shows the offline symbol and disables the bulb; otherwise the bulb is
            // enabled except in a room whose colorId is 9.
            if("1".equals(item.offline)) {
                holder.bulb.setOfflineStatus(true);
                holder.bulbofflinesymbol.setVisibility(View.VISIBLE);
                holder.bulb.setEnabled(false);
            }
            else {
                holder.bulb.setOfflineStatus(false);
                holder.bulbofflinesymbol.setVisibility(View.INVISIBLE);
                holder.bulb.setEnabled(true);
                holder.bulb.setEnabled(colorId != 9 ? true : false);
                   }
            // "1" and "0" set a settled power that allows the off image. "10" and "11" set the
            // target power but keep show_bulboff true; a state that is non-empty and non-numeric
            // throws NumberFormatException.
            if(item.state != null && item.state.length() > 0 && Integer.parseInt(item.state) == 1) {
                holder.bulb.setPower(true);
                show_bulboff = false;
            }
            else if(item.state != null && item.state.length() > 0 && Integer.parseInt(item.state) == 0) {
                holder.bulb.setPower(false);
                show_bulboff = false;
            }
            else if(item.state != null && item.state.length() > 0 && Integer.parseInt(item.state) == 10) {
                holder.bulb.setPower(true);
            }
            else if(item.state != null && item.state.length() > 0 && Integer.parseInt(item.state) == 11) {
                holder.bulb.setPower(false);
            }

                int bulblevel = 0;
            // A null, empty or non-numeric level is shown as 0.
            try
            {
                bulblevel = Integer.parseInt(item.level);
            }
            catch (Exception e)
            {
                bulblevel = 0;
            }
            holder.bulb.setLevel(bulblevel);
            holder.deviceButton.setVisibility(View.INVISIBLE);

            boolean isDimmer = item.type.equalsIgnoreCase("multilevel");
            holder.bulb.setDimmable(isDimmer);

            int id = 0;

            // image "1" loads a custom image by did with the server token. An empty image builds
            // "<serverUrl>gwr/<imgs>", and any other value sets no URL.
            if(item.image.equals("1")) {
                holder.bulb.setCustom(true);
                holder.bulb.setImageUrl(GWServer.instance().serverUrl, GWServer.instance().token, item.did, id);

            }
            else if(item.image.equals("")) {
                String defaultUrl = String.format("%sgwr/%s", GWServer.instance().serverUrl, item.imgs);

                if (item.type.equals("multilevel")) {
                    holder.bulb.setCustom(false);
                    holder.bulb.setImageWide(false);
                    if (defaultUrl.contains("PAR")) {
                        holder.bulb.setImageWide(true);
                    }

                    // replaceAll treats ".png" as a pattern and replaces each match, so
                    // ".../A19.png" gives ".../A19_off.png", "_min" and "_max", stored in slots 1
                    // to 3.
                    String offUrl = defaultUrl.replaceAll(".png", "_off.png");
                    String minUrl = defaultUrl.replaceAll(".png", "_min.png");
                    String maxUrl = defaultUrl.replaceAll(".png", "_max.png");

                    holder.bulb.setImageUrl(defaultUrl, id);
                    holder.bulb.setImageUrl(offUrl, id+1);
                    holder.bulb.setImageUrl(minUrl, id+2);
                    holder.bulb.setImageUrl(maxUrl, id+3);
                } else {
                    holder.bulb.setCustom(true);
                    holder.bulb.setImageUrl(defaultUrl, id);
                }

            }

            // Cell sizes from initView are in dp and are converted to pixels for the tile, the
            // bulb and the hidden device button.
            ViewGroup.LayoutParams params = holder.mainLinearLayout.getLayoutParams();
            params.width= (int) Utils.convertDpToPixel(getContext(),mRowWidth);
            params.height= (int) Utils.convertDpToPixel(getContext(),mRowHeight);

            holder.mainLinearLayout.setLayoutParams(params);
            params = holder.bulb.getLayoutParams();
            params.width= (int) Utils.convertDpToPixel(getContext(),mRowWidth);
            params.height= (int) Utils.convertDpToPixel(getContext(),mRowHeight);

            holder.bulb.setLayoutParams(params);


           params = holder.deviceButton.getLayoutParams();
           params.width= (int) Utils.convertDpToPixel(getContext(),mRowWidth);
           params.height= (int) Utils.convertDpToPixel(getContext(),mRowHeight);

         holder.deviceButton.setLayoutParams(params);


            // The off image is drawn only when isDimmed is false and the state is something other
            // than a settled "0" or "1".
            holder.bulb.updateView(!isDimmed && show_bulboff);


            return convertView;

        }
    }

    /**
     * Returns true only when a network whose type name is WIFI or MOBILE reports itself connected;
     * other network types do not count.
     */
    private boolean hasDataConnection(){
        boolean  isConnectedWifi = false, isConnectedMobile = false;
        ConnectivityManager cm = (ConnectivityManager)getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[]  netInfo = cm.getAllNetworkInfo();
        for (NetworkInfo ni : netInfo) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                if (ni.isConnected())
                    isConnectedWifi = true;
            if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                if (ni.isConnected())
                    isConnectedMobile = true;
        }
        return isConnectedWifi || isConnectedMobile;
    }

    /**
     * Cancels any crouton already showing, then shows the message inside myLightsFrameLayout on an
     * ARGB grey background; this view's context must be an Activity for the cast.
     */
    public Crouton showCrouton(String message,int duration) {
        Crouton.cancelAllCroutons();

        Configuration.Builder configBuilder = new Configuration.Builder();
        configBuilder.setDuration(duration);

        int headerHeightDp = (int) (getResources().getDimension(R.dimen.header_height) / getResources().getDisplayMetrics().density);

        Style.Builder styleBuilder = new Style.Builder().setBackgroundColorValue(0xE6666666);
        Crouton crouton = Crouton.makeText((Activity)getContext(), message , styleBuilder.build(),myLightsFrameLayout)
                .setConfiguration(configBuilder.build());

        crouton.show();
        return crouton;
    }
    /**
     * Stores the text in the static fields and sends message 1, so the crouton is shown on the
     * handler's thread.
     */
    public void execCrouton(String message,int duration) {
        mCroutonMessage = message;
        mCroutonDuration = duration;
        mCroutonHandler.sendEmptyMessage(1);
    }


    /**
     * Holds the runnable most recently posted by either refresh timer.
     */
    private Runnable sendFinalCommand;

    /**
     * Static with a WeakReference, so that queued messages do not keep the room view reachable.
     */
    private static class CroutonHandler extends Handler {

        WeakReference<MyLightsRoomView> myLightsRoomView;

        public CroutonHandler(MyLightsRoomView pMyLightsRoomView) {
            myLightsRoomView = new WeakReference<MyLightsRoomView>(pMyLightsRoomView);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                MyLightsRoomView netUpdate = myLightsRoomView.get();
                netUpdate.showCrouton(MyLightsRoomView.mCroutonMessage, MyLightsRoomView.mCroutonDuration);

            }
        }
    }

    /**
     * Caches a tile's child views so that recycled tiles skip findViewById.
     */
    private static class ViewHolder {
        public BulbView bulb;
        public TextView nameTxtView;
        public RelativeLayout mainLinearLayout;
        public ImageView bulbofflinesymbol;
        public DeviceButton deviceButton;
    }




}
