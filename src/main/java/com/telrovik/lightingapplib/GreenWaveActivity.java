/*
 * Main screen shown after login, holding three tabs: lights, smart control and settings. onCreate
 * asks the server for account preferences, and requestCompleted builds the tabs only when that
 * response arrives, choosing the first tab from the response and the saved tab index. Tab changes
 * are routed to the MainTabView children at content indexes 0, 1 and 2, and switch auto-refresh on
 * or off when the gateway is locally connected. In the demo app, every touch restarts a
 * five-minute Timer that sends a level command to each known room; the request callbacks flagged
 * for batching are then gathered and sent as one batch. It also shows the date/time sync dialogs
 * for a locally connected gateway.
 */
package com.telrovik.lightingapplib;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.TabHost;

import com.telrovik.constant.Common;
import com.telrovik.GOPLib.GWAccountGetPreferences;
import com.telrovik.GOPLib.GWAccountSetPreferences;
import com.telrovik.GOPLib.GWRBatch;
import com.telrovik.GOPLib.GWRequest;
import com.telrovik.GOPLib.GWRoomGetCarousel;
import com.telrovik.GOPLib.GWServer;
import com.telrovik.lightingapplib.Controls.DeviceButton;
import com.telrovik.util.BitmapManager;
import com.telrovik.view.MainTabView;
import com.telrovik.view.Toast;
import com.telrovik.view.UrlImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class GreenWaveActivity extends BaseListenerTabActivity implements TabHost.OnTabChangeListener,
        Runnable, GWRequest.GWRequestEvent, DateTimeSyncHelper.DateTimeSyncListener {
    /**
     * Delays in seconds for the three posts in refreshChartsDelayed, each multiplied by 1000, e.g.
     * 15 becomes 15000 ms.
     */
    private final static int REFRESHCHARTS1SECS = 1;
    private final static int REFRESHCHARTS2SECS = 15;
    private final static int REFRESHCHARTS3SECS = 30;
    /**
     * Tab tags are compared case-insensitively in onTabChanged; the order in which tabs are added
     * makes these tags match content children 0, 1 and 2.
     */
    private final static String MYLIGHTTABTAG = "mylight";
    private final static String SMARTCONTROLTABTAG = "smartcontrol";
    private final static String SETTINGSTABTAG = "settings";

    /**
     * Set true by the logout dialog's yes button, so onDestroy saves tab 0 and clears the
     * logged-in flag; onResume resets it to false.
     */
    public boolean isLogout;
    /**
     * Tag of the tab shown before the latest change; onTabChanged reads it to decide which
     * transition happened, then overwrites it.
     */
    private String currentTabTag;
    /**
     * Created in onCreate, so refreshChartsDelayed can only be called after creation.
     */
    private Handler refreshChartsHandler;
    /**
     * Created in onResume for the demo app on the main thread, so the dim task's room commands run
     * there rather than on the Timer thread.
     */
    private Handler mHandler;
    private TabHost tabHost;
    private boolean isDimmed;
    /**
     * Value sent as the "level" of every room when the idle countdown fires.
     */
    private final String BULB_DIM_LOW = "1";
    /**
     * 5 * 60 * 1000 = 300000 ms, used both as the first delay and as the repeat period of the dim
     * timer.
     */
    private final long DELAY_TIME = 5 * 60 * 1000; // 5 min
    /**
     * Replaced on every restart, because a cancelled java.util.Timer cannot schedule new tasks.
     */
    private Timer mTimer;
    private Runnable sendFinalCommand;
    private String mDimValue = "30";
    /**
     * True for three seconds after the first back press; a second press inside that window exits.
     */
    private boolean isAppExit = false;
    /**
     * Collects the command dictionaries returned for each room until their count reaches
     * noOfCmdsBatch; created only in onResume for the demo app.
     */
    private ArrayList<HashMap<String, Object>> gcmdDictionaries;
    /**
     * Expected number of per-room commands in the current round, set to the room count when
     * commands go out and reset to 0 once the batch is sent.
     */
    private int noOfCmdsBatch;
    public ArrayList<GWRoomGetCarousel.Response.Room> mRooms;
    /**
     * Created only when logged in and the gateway is locally connected; otherwise it stays null.
     */
    private DateTimeSyncHelper mDateTimeSyncHelper;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("GreenWave", "GreenWaveActivity::onCreate");

        // Created first so the delayed refresh posts have a handler on the main thread.
        refreshChartsHandler = new Handler();

        // Reset on each creation; the failed-preferences path in requestCompleted may set it again
        // when tab 0 is restored.
        GreenWaveApp.instance().promptToConfigureMyLightsOnce = false;

        if (GreenWaveApp.instance().isLoggedIn()) {
            // Request the account preferences; the tabs are built when the response arrives
            GWServer.instance().accountGetPreferences(this);

            if (GreenWaveApp.instance().isGatewayLocallyConnected()) {
                // The helper reports back through the three onDateTimeSync callbacks below, which
                // this activity registers for.
                mDateTimeSyncHelper = new DateTimeSyncHelper(this);
                mDateTimeSyncHelper.setListener(this);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("GreenWave", "GreenWaveActivity::onStart");
    }

    /**
     * Returns to login if the session is gone, otherwise refreshes the tab headers.
     */
    @Override
    public void onResume() {
        super.onResume();

        Log.d("GreenWave", "GreenWaveActivity::onResume");

        // The session is checked first and the method returns, so no timer starts and no header
        // refreshes for a logged-out user.
        if (!GreenWaveApp.instance().isLoggedIn()) {
            this.sessionExpired();
            return;
        }

        // Demo only: any older timer is cancelled (onPause also cancels it), then a fresh timer,
        // handler and empty dictionary list are made; if rooms were already set, the idle
        // countdown restarts at once.
        if (GreenWaveApp.instance().isDemoApp()) {
            if (mTimer != null) {
                mTimer.cancel();
            }
            mTimer = new Timer();
            mHandler = new Handler();
            gcmdDictionaries = new ArrayList<HashMap<String, Object>>();
            // if rooms are known, restart the dim timer
            if (mRooms != null && mRooms.size() > 0) {
                dimLights();
            }
        }

        // Clearing the bitmap cache makes tab images load again after returning to the screen.
        BitmapManager.INSTANCE.clearCache();

        this.isLogout = false;
        // Each header helper returns quietly when the tab host or its child view is missing, so
        // this is harmless before the tabs exist.
        this.refreshMyLightsHeader();
        this.refreshSettingsHeader();
        this.refreshSmartControlHeader();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("GreenWave", "GreenWaveActivity::onPause");
        // Stops the demo dim countdown while paused; onResume builds a new Timer, since this one
        // cannot be reused.
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("GreenWave", "GreenWaveActivity::onStop");
    }

    /**
     * Save the state of the user and selected tab.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.d("GreenWave", "GreenWaveActivity::onDestroy");

        TabHost tabHost = getTabHost();
        if (tabHost != null) {
            // getCurrentTab returns -1 when no tab exists, and then nothing is saved.
            if (tabHost.getCurrentTab() >= 0) {
                // After a logout the saved tab is reset to 0 so the next login opens the lights
                // tab; otherwise the current index is kept for the next start.
                if (this.isLogout) {
                    Config.instance().setSelectedTab(0);
                } else {
                    Config.instance().setSelectedTab(tabHost.getCurrentTab());
                }
            }
        }

        DeviceButton.clearCache();
        UrlImageView.clearCache();
        if (this.isLogout) {
            // The logged-in flag is cleared only on logout, after the dialog has already finished
            // the activity.
            GreenWaveApp.instance().setLoggedIn(false);
        }
    }

    @Override
    public void sessionExpired() {
        // Finishes this screen before opening login; the re-authenticate action and the config
        // flag tell the login flow why it was opened.
        this.finish();

        // Back to Main/login
        Intent greenWaveActivityIntent = new Intent(this, LoginActivity.class);
        greenWaveActivityIntent.setAction("action_re_authenticate");
        Config.instance().setReAuthenticate(true);
        // FLAG_ACTIVITY_CLEAR_TOP reuses a LoginActivity already in the task and removes
        // activities above it.
        greenWaveActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(greenWaveActivityIntent);
    }

    /**
     * Handle touch events
     */
    public boolean onTouchEvent(MotionEvent event) {

        // Returns false either way, so touches are never consumed here; the demo touch handling is
        // in dispatchTouchEvent.
        TabHost tabHost = this.getTabHost();
        if (tabHost == null) {
            return false;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // In the demo app back never exits; it only shows a toast.
        if (GreenWaveApp.instance().isDemoApp()) {
            Toast.makeText(this,
                    getResources().getString(R.string.demo_operation_not_supported), 0)
                    .show();
        } else {
            showExitDialog();
        }
    }

    public void showExitDialog() {
        // Double press to exit: a first press shows a toast and arms the flag for 3000 ms, e.g.
        // presses at 0 s and 2 s exit, while presses at 0 s and 4 s show the toast twice.
        if (isAppExit) {
            finish();
        } else {
            Toast.makeText(
                    this,
                    new StringBuilder("" + getString(R.string.app_exit_confirmation)).append(" ")
                            .append(getString(R.string.app_name)).append(" ").append(getString(R.string.application))
                            .toString(), 0).show();
            isAppExit = true;
            /* register a handler for 3 sec */
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    isAppExit = false;
                }
            }, 3 * 1000);
        }
    }

    public void showLogoutDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(getString(R.string.settings_logout));
        alertDialog.setMessage(getString(R.string.settings_confirm_log_out));
        // The yes label sits in the negative button slot and no in the positive slot, so button
        // order on screen follows the platform's slot order.
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.alert_yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Yes finishes this screen, sets isLogout so onDestroy saves tab 0 and
                        // clears the login, blanks the stored password, then opens login with the
                        // logout action.
                        GreenWaveActivity.this.finish();
                        GreenWaveActivity.this.isLogout = true;
                        Config.instance().setPassword("");
                        Intent greenWaveActivityIntent = new Intent(GreenWaveActivity.this, LoginActivity.class);
                        greenWaveActivityIntent.setAction("action_logout");
                        greenWaveActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        GreenWaveActivity.this.startActivity(greenWaveActivityIntent);
                    }
                });
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.alert_no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Checks run in order: settings setup result first, then a smart control result from any
        // request, then the three list screens by request code.
        if (requestCode == GreenWaveApp.SETTINGSOOBE_REQUEST && resultCode == GreenWaveApp.SETTINGSOOBE_COMPLETE) {
            Config.instance().setSelectedTab(0);
            getTabHost().setCurrentTab(0);
        } else if (resultCode == Common.SMARTCONTROL_COMPLETE) {
            this.refreshSmartControl();
        } else if (requestCode == Common.LIGHTS_AND_FIXTURES
                || requestCode == Common.SEARCH_LIGHTS
                || requestCode == Common.MANAGE_ROOMS) {
            // Result 2000 from those screens sends the user back to login; otherwise only the tab
            // now on screen is refreshed, index 2 for settings and 0 for lights.
            if (resultCode == 2000) {
                sessionExpired();
            } else {
                if (getTabHost().getCurrentTab() == 2) {
                    this.refreshSettings();
                }
                if (getTabHost().getCurrentTab() == 0) {
                    this.refreshMyLights();
                }
            }
        }
    }

    /**
     * Builds the tabs once the account preferences arrive.
     */
    @Override
    public void requestCompleted(GWRequest request) {

        // The batching flag is checked before the request type, so a flagged request of any type
        // goes to collection; it is cleared after its dictionary is collected.
        if (request.preprocessForBatch) {
            this.preprocessForBatchComplete(request);
            request.preprocessForBatch = false;
        } else if (request instanceof GWRBatch) {
            // A finished batch only empties the collected dictionaries.
            this.batchComplete(request);
        } else if (request instanceof GWAccountGetPreferences) {
            try {
                // The layout is set only here, so the tabs exist only after the preferences
                // response arrives, whether or not it succeeded.
                this.setContentView(R.layout.main);

                TabHost mCurrentTab = getTabHost(); // The activity TabHost
                TabHost.TabSpec spec; // Reusable TabSpec for each tab

                // My lights
                spec = mCurrentTab.newTabSpec(MYLIGHTTABTAG);
                spec.setIndicator(LayoutInflater.from(this.getApplicationContext()).inflate(R.layout.tab1, null));
                spec.setContent(R.id.myLightsView);
                // Tabs are added in this order, giving the content indexes 0, 1 and 2 that every
                // refresh helper and onTabChanged rely on.
                mCurrentTab.addTab(spec);

                // Smart control
                spec = mCurrentTab.newTabSpec(SMARTCONTROLTABTAG);
                spec.setIndicator(LayoutInflater.from(this.getApplicationContext()).inflate(R.layout.tab2, null));
                spec.setContent(R.id.smartControlView);
                mCurrentTab.addTab(spec);

                // Settings
                spec = mCurrentTab.newTabSpec(SETTINGSTABTAG);
                spec.setIndicator(LayoutInflater.from(this.getApplicationContext()).inflate(R.layout.tab3, null));
                spec.setContent(R.id.settingsView);
                mCurrentTab.addTab(spec);

                // The saved tab is shown before the change listener is attached, so this first
                // selection does not reach onTabChanged; the tag starts as lights whichever tab
                // was restored.
                int lastTab = Config.instance().getSelectedTab();
                mCurrentTab.setCurrentTab(lastTab);
                currentTabTag = MYLIGHTTABTAG;
                mCurrentTab.setOnTabChangedListener(this);

                // Preferences loaded successfully
                if (request.resultCode == 200) {
                    GWAccountGetPreferences.Response response = (GWAccountGetPreferences.Response) request.response;

                    // doneoobe is parsed as an integer: a value above 0 means setup is done, e.g.
                    // "0" takes the first-login path; a non-numeric value throws and is caught
                    // below, keeping the tabs already built.
                    if (Integer.parseInt(response.doneoobe) > 0) {
                        // With a local gateway the saved tab is kept and auto-refresh is enabled
                        // only for tab 0; remotely, the lights tab is forced and auto-refresh is
                        // enabled.
                        if (GreenWaveApp.instance().isGatewayLocallyConnected()) {
                            int selectedTab = Config.instance().getSelectedTab();
                            mCurrentTab.setCurrentTab(selectedTab);
                            if (selectedTab == 0) {
                                Config.instance().setAutoRefreshEnabled(true);
                            }
                        } else {
                            Config.instance().setAutoRefreshEnabled(true);
                            mCurrentTab.setCurrentTab(0);
                        }
                    } else { // First login

                        // First login opens the settings tab, then sends accountSetPreferences
                        // with "1" as its first argument; that response reaches the empty
                        // GWAccountSetPreferences branch.
                        mCurrentTab.setCurrentTab(2);
                        currentTabTag = SETTINGSTABTAG;

                        GWServer.instance().accountSetPreferences(this, "1", null, null, null, null);
                    }
                } else {
                    // Preferences request failed

                    if (Config.instance().isFirstRun()) {
                        mCurrentTab.setCurrentTab(2);
                        currentTabTag = SETTINGSTABTAG;
                    } else {
                        {
                            int selectedTab = Config.instance().getSelectedTab();
                            if (selectedTab == 0) {
                                Config.instance().setAutoRefreshEnabled(true);
                                GreenWaveApp.instance().promptToConfigureMyLightsOnce = true;
                                currentTabTag = MYLIGHTTABTAG;
                            }

                            if (selectedTab == 1) {
                                currentTabTag = SMARTCONTROLTABTAG;
                            }

                            if (selectedTab == 2) {
                                currentTabTag = SETTINGSTABTAG;
                            }

                            mCurrentTab.setCurrentTab(selectedTab);
                        }
                    }
                }
            } catch (Exception e) { // Catches all exceptions
            }
        } else if (request instanceof GWAccountSetPreferences) {

        }

    }

    // ================================================
    // Timer
    // ================================================

    public void refreshChartsDelayed() {

        // Removing earlier posts of this runnable first keeps repeated calls from stacking; then
        // run is posted at 1000, 15000 and 30000 ms, so it fires three times.
        this.refreshChartsHandler.removeCallbacks(this);
        this.refreshChartsHandler.postDelayed(this, (REFRESHCHARTS1SECS * 1000));
        this.refreshChartsHandler.postDelayed(this, (REFRESHCHARTS2SECS * 1000));
        this.refreshChartsHandler.postDelayed(this, (REFRESHCHARTS3SECS * 1000));
    }

    public void refreshCharts() {
        // Runs at once on the caller's thread instead of waiting for the handler.
        this.run();
    }

    public void run() {
    }

    public void refreshMyLights() {

        TabHost tabHost = this.getTabHost();
        if (tabHost == null) {
            return;
        }

        // Child 0 of the tab content is the lights view; getChildAt returns null before the tabs
        // are built, which the check below handles.
        MainTabView mainTabView = (MainTabView) tabHost.getTabContentView().getChildAt(0);
        if (mainTabView == null) {
            return;
        }

        mainTabView.refresh();
    }

    public void refreshSettings() {

        TabHost tabHost = this.getTabHost();
        if (tabHost == null) {
            return;
        }

        // Child 2 is the settings view.
        MainTabView mainTabView = (MainTabView) tabHost.getTabContentView().getChildAt(2);
        if (mainTabView == null) {
            return;
        }

        mainTabView.refresh();
    }

    public void refreshSmartControl() {

        TabHost tabHost = this.getTabHost();
        if (tabHost == null) {
            return;
        }

        // Child 1 is the smart control view.
        MainTabView mainTabView = (MainTabView) tabHost.getTabContentView().getChildAt(1);
        if (mainTabView == null) {
            return;
        }

        mainTabView.refresh();
    }

    public void refreshMyLightsHeader() {

        TabHost tabHost = this.getTabHost();
        if (tabHost == null) {
            return;
        }

        // Same child indexes as the full refresh helpers, but only the header is redrawn.
        MainTabView mainTabView = (MainTabView) tabHost.getTabContentView().getChildAt(0);
        if (mainTabView == null) {
            return;
        }

        mainTabView.refreshHeader();
    }

    public void refreshSettingsHeader() {

        TabHost tabHost = this.getTabHost();
        if (tabHost == null) {
            return;
        }

        MainTabView mainTabView = (MainTabView) tabHost.getTabContentView().getChildAt(2);
        if (mainTabView == null) {
            return;
        }

        mainTabView.refreshHeader();
    }

    public void refreshSmartControlHeader() {

        TabHost tabHost = this.getTabHost();
        if (tabHost == null) {
            return;
        }

        MainTabView mainTabView = (MainTabView) tabHost.getTabContentView().getChildAt(1);
        if (mainTabView == null) {
            return;
        }

        mainTabView.refreshHeader();
    }

    public void onTabChanged(String tabId) {

        // Stores the host in the field instead of a local variable.
        tabHost = this.getTabHost();
        if (tabHost == null) {
            return;
        }

        MainTabView mainTabView = null;

        // The newly selected tab is notified first; any tag other than lights or smart control is
        // treated as settings at index 2.
        if (tabId.compareToIgnoreCase(MYLIGHTTABTAG) == 0) {
            mainTabView = (MainTabView) tabHost.getTabContentView().getChildAt(0);
            mainTabView.onTabChange();
        } else if (tabId.compareToIgnoreCase(SMARTCONTROLTABTAG) == 0) {
            mainTabView = (MainTabView) tabHost.getTabContentView().getChildAt(1);
            mainTabView.onTabChange();
        } else {
            mainTabView = (MainTabView) tabHost.getTabContentView().getChildAt(2);
            mainTabView.onTabChange();
        }

        // Leaving settings for lights or smart control triggers a full refresh of the new tab; for
        // lights the bitmap cache is cleared first so images reload.
        if (tabId.compareToIgnoreCase(SETTINGSTABTAG) != 0
                && this.currentTabTag.compareToIgnoreCase(SETTINGSTABTAG) == 0) {
            if (tabId.compareToIgnoreCase(MYLIGHTTABTAG) == 0) {
                mainTabView = (MainTabView) tabHost.getTabContentView().getChildAt(0);
                BitmapManager.INSTANCE.clearCache();
                mainTabView.refresh();
            } else if (tabId.compareToIgnoreCase(SMARTCONTROLTABTAG) == 0) {
                mainTabView = (MainTabView) tabHost.getTabContentView().getChildAt(1);
                mainTabView.refresh();
            }
        }

        // Lights to smart control: a local gateway turns auto-refresh off and refreshes; remotely
        // it refreshes only when a quick scene was saved. The saved-scene flag is cleared in both
        // cases.
        if (tabId.compareToIgnoreCase(SMARTCONTROLTABTAG) == 0 && this.currentTabTag.compareToIgnoreCase(MYLIGHTTABTAG) == 0) {
            mainTabView = (MainTabView) tabHost.getTabContentView().getChildAt(1);

            if (GreenWaveApp.instance().isGatewayLocallyConnected()) {
                Config.instance().setAutoRefreshEnabled(false);
                mainTabView.refresh();
            } else {
                if (GreenWaveApp.instance().isQuickSceneSaved) {
                    mainTabView.refresh();
                }
            }

            GreenWaveApp.instance().isQuickSceneSaved = false;
        }

        // Local gateway only: smart control to lights re-enables auto-refresh and refreshes;
        // lights to settings disables it; settings to lights enables it, the refresh having
        // already run above.
        if (GreenWaveApp.instance().isGatewayLocallyConnected()) {
            if (tabId.compareToIgnoreCase(MYLIGHTTABTAG) == 0 && this.currentTabTag.compareToIgnoreCase(SMARTCONTROLTABTAG) == 0) {
                Config.instance().setAutoRefreshEnabled(true);
                mainTabView = (MainTabView) tabHost.getTabContentView().getChildAt(0);
                mainTabView.refresh();
            } else if (tabId.compareToIgnoreCase(SETTINGSTABTAG) == 0 && this.currentTabTag.compareToIgnoreCase(MYLIGHTTABTAG) == 0) {
                Config.instance().setAutoRefreshEnabled(false);
            } else if (tabId.compareToIgnoreCase(MYLIGHTTABTAG) == 0 && this.currentTabTag.compareToIgnoreCase(SETTINGSTABTAG) == 0) {
                Config.instance().setAutoRefreshEnabled(true);
            }
        }

        // The new tag becomes the previous tag for the next change, and the index is saved for the
        // next start.
        this.currentTabTag = tabId;
        Config.instance().setSelectedTab(tabHost.getCurrentTab());
    }

    /**
     * dims light to 1 if no activity detected for 5 mins, only for demo app
     */
    private void dimLights() {
        // if user is active, reset timer i.e cancel the previous and start new
        mTimer.cancel();
        // Needs mTimer to exist, which onResume creates in the demo app; each call cancels the old
        // countdown, so any touch restarts the full 300000 ms wait.
        mTimer = new Timer();
        // dim lights after DELAY_TIME
        mTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread after 300000 ms and again every 300000 ms at fixed
                // rate; the room loop is posted to mHandler so the commands are issued from the
                // main thread.
                sendFinalCommand = new Runnable() {
                    public void run() {
                        // The count is set before sending so preprocessForBatchComplete knows when
                        // all commands are in, e.g. 3 rooms means the batch goes after the third
                        // callback.
                        noOfCmdsBatch = mRooms.size();
                        for (GWRoomGetCarousel.Response.Room room : mRooms) {
                            // Every room receives "level" with BULB_DIM_LOW; the last argument is
                            // true for every room.
                            GWServer.instance().roomSendCommand(GreenWaveActivity.this, room.rid,
                                    "level", BULB_DIM_LOW, true);
                        }
                    }
                };

                mHandler.post(sendFinalCommand);
            }
        }, DELAY_TIME, DELAY_TIME);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // In the demo app every touch restarts the dim countdown before normal dispatch; the
        // result of the normal dispatch is returned unchanged.
        if (GreenWaveApp.instance().isDemoApp()) {

            dimLights();
        }
        return super.dispatchTouchEvent(ev);
    }

    public void preprocessForBatchComplete(GWRequest request) {
        // Each flagged callback adds its dictionary; when the size equals the expected count the
        // whole list goes out in one gwrBatch and the count drops to 0, e.g. 3 rooms send after
        // the third add.
        gcmdDictionaries.add(request.gcmdDictionary);
        if (gcmdDictionaries.size() == noOfCmdsBatch) {
            noOfCmdsBatch = 0;
            GWServer.instance().gwrBatch(this, gcmdDictionaries);
        }
    }

    public void batchComplete(GWRequest request) {
        // Emptying the list when the batch response arrives lets the next round start its count
        // from zero.
        gcmdDictionaries.clear();
    }

    public void setRooms(ArrayList<GWRoomGetCarousel.Response.Room> roomsList) {
        // Storing the rooms starts the idle countdown at once, which needs the Timer created in
        // onResume.
        mRooms = roomsList;
        dimLights();
    }

    @Override
    public void onDateTimeSyncSuccess() {
        // Not cancelable, so only the OK button closes this success notice.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setCancelable(false);
        alert.setTitle(getString(R.string.alert_success_date_sync_title));
        alert.setMessage(getString(R.string.alert_success_date_sync_message));
        alert.setNeutralButton(getResources().getString(R.string.alert_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        alert.show();
    }

    @Override
    public void onDateTimeSyncRequired() {
        // The yes label sits in the negative slot and starts executeSync on the helper created in
        // onCreate; no just dismisses.
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(getString(R.string.date_sync_dialog_title));
        alertDialog.setMessage(getString(R.string.date_sync_dialog_message));
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.alert_yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mDateTimeSyncHelper.executeSync();
                    }
                });
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.alert_no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.show();
    }

    @Override
    public void onDateTimeSyncFail() {
        // Same non-cancelable, OK-only form as the success dialog, with the error texts.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setCancelable(false);
        alert.setTitle(getString(R.string.alert_error_date_sync_title));
        alert.setMessage(getString(R.string.alert_error_date_sync_message));
        alert.setNeutralButton(getResources().getString(R.string.alert_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        alert.show();
    }
}
