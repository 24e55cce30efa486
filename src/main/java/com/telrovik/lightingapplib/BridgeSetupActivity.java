/*
 * Finds the lighting bridge and pairs the app with it before network selection. onCreate points
 * GWServer at the bridgeUrl setting and asks for gateway info. A 200 reply marks the bridge
 * non-secured and enables Next; any other reply switches the URL to HTTPS and sends a login with
 * empty credentials. Each empty-login reply enables Next and schedules another after DELAY_TIME,
 * and polling halts while the screen is hidden. On a secured bridge, Next logs in with the
 * installation id; success stores the token, fetches gateway info, registers the first gateway id
 * and opens BridgeNetworkSelectActivity.
 */
package com.telrovik.lightingapplib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrovik.GOPLib.GWGatewayGetInfo;
import com.telrovik.GOPLib.GWLogin;
import com.telrovik.GOPLib.GWRequest;
import com.telrovik.GOPLib.GWServer;
import com.telrovik.Installation;
import com.telrovik.constant.Common;
import com.telrovik.view.AutoResizeTextView;
import com.telrovik.view.WaitProgressDialog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Activity that will allow a user to setup the Lighting Bridge
 * 
 */
public class BridgeSetupActivity extends Activity implements View.OnClickListener, GWRequest.GWRequestEvent {
    private Button backBtn;
    private Button nextBtn;
    private WaitProgressDialog mProgressDialog;
    private Timer mTimer;
    private ImageView mBridgeSetupImageView;
    private TextView mTxtSetupFoundSub;
    /**
     * Set by the first gateway-info reply in onCreate and read by the Next button.
     */
    private boolean isGwSecured = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.bridge_setup);

        AutoResizeTextView titleTextView = (AutoResizeTextView) findViewById(R.id.titleTextView);
        titleTextView.resizeText();

        mBridgeSetupImageView = (ImageView) findViewById(R.id.bridgeSetupImage);
        mTxtSetupFoundSub = (TextView) findViewById(R.id.txtSetupFoundSub);

        backBtn = (Button) findViewById(R.id.backBtn);
        nextBtn = (Button) findViewById(R.id.nextBtn);
        nextBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);

        mProgressDialog = new WaitProgressDialog(this);

        // Clears the session token and cached IP before probing; the token is set again a few
        // lines below.
        GWServer.instance().token = "";
        Config.instance().setIpAddressCache("");
        mTimer = new Timer();

        // Next stays disabled until a probe or empty-login reply arrives, so isGwSecured is
        // settled before Next can be pressed.
        nextBtn.setEnabled(false);

        // The bridge is reached at the address of the bridgeUrl setting, by default its fixed local
        // address; plain HTTP is tried first.
        final String bridgeUrl = PreferenceManager.getDefaultSharedPreferences(this).getString("bridgeUrl", Common.LIGHTING_BRIDGE_DEFAULT_IP);
        // GreenWaveApp and GWServer both get the URL, and the HTTPS fallback rewrites both
        // together.
        GreenWaveApp.instance().setServerUrl(bridgeUrl);
        GWServer.instance().serverUrl = bridgeUrl;
        GWServer.instance().token = "1234567890";

        showWait();
        GWServer.instance().gatewayGetInfo(new GWRequest.GWRequestEvent() {
            @Override
            public void requestCompleted(GWRequest request) {
                hideWait();

                if (request.resultCode != 200) {
                    isGwSecured = true;
                    GreenWaveApp.instance().setServerUrl(bridgeUrl.replace("http://", "https://"));
                    GWServer.instance().serverUrl = bridgeUrl.replace("http://", "https://");
                    GWServer.instance().token = "1234567890";

                    // Empty credentials send the reply to the polling branch of requestCompleted
                    // rather than the pairing branch.
                    GWServer.instance().login(BridgeSetupActivity.this, "", "");
                }
                else{
                    isGwSecured = false;
                    mBridgeSetupImageView.setImageResource(R.drawable.bridge_setup_non_secured);
                    mTxtSetupFoundSub.setText(R.string.bridge_setup_found_message_sub_non_secure);
                    nextBtn.setEnabled(true);
                }
            }
        }, null);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.nextBtn) {
                if(isGwSecured){
                    sendLoginPairing();
                }
                else{
                    //non secure, proceed to next step which is displaying list of wifi
                    loadNetworkSelectActivity();
                }
        } else if (id == R.id.backBtn) {
                finish();
        }
    }

    /**
     * Cancels any pending poll and schedules one empty login after DELAY_TIME. A cancelled Timer
     * cannot schedule again, hence the new instance.
     */
    private void sendEmptyLogin() {
        mTimer.cancel();
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The timer thread only posts to the UI thread, and the login is sent from there.
                sendFinalCommand = new Runnable() {
                    @Override
                    public void run() {
                        GWServer.instance().login(BridgeSetupActivity.this, "", "");
                    }
                };
                runOnUiThread(sendFinalCommand);
            }
        }, DELAY_TIME);
    }

    private Runnable sendFinalCommand;
    /**
     * Milliseconds, as Timer.schedule reads it, so polls are 5 seconds apart.
     */
    private final long DELAY_TIME = 5000;
    private boolean mPaused = false;
    /**
     * Set when a poll reply arrives while paused, so onResume sends the missed poll instead of
     * polling a hidden screen.
     */
    private boolean mPollPending = false;

    private void sendLoginPairing() {
        showWait();

        // The installation id serves as both username and password; a non-empty value sends the
        // reply to the pairing branch of requestCompleted.
        String username = Installation.id(this);
        String password = username;

        GWServer.instance().login(BridgeSetupActivity.this,
                username, password);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the polling while the screen is hidden; a reply that arrives meanwhile restarts it on resume.
        mPaused = true;
        mTimer.cancel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPaused = false;
        if (mPollPending) {
            mPollPending = false;
            sendEmptyLogin();
        }
    }

    @Override
    public void requestCompleted(GWRequest request) {
        // Login replies are told apart by the password sent: non-empty means the pairing login
        // from Next, empty means a poll.
        if (request instanceof GWLogin) {
            GWLogin req = (GWLogin) request;
            String password = req.password;
            if (!TextUtils.isEmpty(password)) {
                // Polling stops once pairing has answered, whether it succeeded or failed.
                mTimer.cancel();

                if (request.resultCode != 200) {
                    showErrorDialog();
                } else {
                    GWLogin.Response resp = (GWLogin.Response) request.response;
                    GWServer.instance().token = resp.token;

                    // The token is kept on GWServer for the requests that follow and in Config's
                    // non-expiring cache.
                    Config.instance().setNonExpiringTokenCache(resp.token);

                    GWServer.instance().gatewayGetInfo(this, null);
                }
            } else {
                // Every poll reply, whatever its status, re-enables Next and leads to another
                // poll.
                nextBtn.setEnabled(true);
                if (mPaused) {
                    mPollPending = true;
                } else {
                    sendEmptyLogin();
                }
            }
        }
        else if (request instanceof GWGatewayGetInfo) {
            // Handles the gateway-info call made after pairing; the probe in onCreate uses its own
            // callback.
            if (request.resultCode != 200) {
                showErrorDialog();
            } else {
                GWGatewayGetInfo.Response resp = (GWGatewayGetInfo.Response) request.response;

                //need to save token and gateway id together
                if( resp.gateways != null && resp.gateways.size()>0)
                {
                    LoginManagerHelper loginManagerHelper = new LoginManagerHelper();
                    // Only the first gateway is registered, paired with the token stored after
                    // login.
                    loginManagerHelper.registerGatewayIdAndNonExpiringToken(null, resp.gateways.get(0).gid, GWServer.instance().token);
                    hideWait();
                    // This activity stays open beneath network selection, so back returns here.
                    loadNetworkSelectActivity();
                }
                else
                {
                    showErrorDialog();
                }

            }
        }
    }

    public void loadNetworkSelectActivity() {
        Intent bridgeNetworkSelectActivityIntent = new Intent(this, BridgeNetworkSelectActivity.class);
        startActivity(bridgeNetworkSelectActivityIntent);
    }

    /**
     * Exit path from the error dialog: marks the app logged out and clears back to LoginActivity
     * with the logout action.
     */
    protected void startLoginActivity() {
        finish();

        GreenWaveApp.instance().setLoggedIn(false);

        Intent intent = new Intent(this, LoginActivity.class);
        intent.setAction("action_logout");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }


    private void showWait() {
        mProgressDialog.show(GreenWaveApp.instance(), "", "", true, false, null);
    }

    private void hideWait() {
        mProgressDialog.cancel();
    }

    private void showErrorDialog() {
        hideWait();

        String alertTitle = "";
        String message = getResources().getString(
                R.string.error_unable_to_sync_with_gateway);

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        // Not cancelable, so OK, which leads to the login screen, is the only way out.
        alert.setCancelable(false);
        alert.setTitle(alertTitle);
        alert.setMessage(message);
        alert.setNeutralButton(getResources().getString(R.string.alert_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        startLoginActivity();
                    }
                });
        alert.setOnKeyListener(new AlertDialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                    KeyEvent event) {
                // Consumes the first press of the search key so it does not act on the dialog;
                // other keys pass through.
                return ((keyCode == KeyEvent.KEYCODE_SEARCH)
                        && (event.getRepeatCount() == 0));
            }
        });

        // Any exception raised while showing the dialog is swallowed and the screen stays as it
        // is.
        try {
            alert.show();
        } catch (Exception ex) {

        }

    }

}
