package com.telrovik.lightingapplib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telrovik.GOPLib.GWRequest;
import com.telrovik.GOPLib.GWServer;
import com.telrovik.network.Connectivity;
import com.telrovik.network.LoginManager.LoginManagerListener;
import com.telrovik.network.LoginManager.LoginManagerResult;

import java.util.List;

/**
 * Drives the last step of bridge setup: hands the home Wi-Fi settings to the gateway, waits for
 * the phone to rejoin that network, then logs in and runs the post-login process before opening
 * the main screen.
 */
public class BridgeSetupLightingBridgeActivity extends Activity implements GWRequest.GWRequestEvent, View.OnClickListener, LoginManagerListener,
		PostLoginProcess.PostLoginProcessEvent {
    private String mPassword;
    private String mSsid;
    private String mSecurityType = "";
    private ProgressBar mSpinner;
	private int progressStatus = 0;

    private ImageView mLightingBridgeSetupImage;
    private Drawable mAnimatedProgressBar; // animated drawable for the progress bar
    private TextView mSetUpTitle;
    private TextView mSetUpContentTitle;
    private TextView mSetUpContentMessage;
    private boolean isLoginSuccess = false;

    /**
     * Counts LM_FAIL results in a row; reset to 0 by a manual tap so the user gets a fresh set of
     * 12 attempts.
     */
    private int errorRetry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bridge_setup_lighting_bridge);
        mAnimatedProgressBar = getResources().getDrawable(R.drawable.bgloadanim);
        mLightingBridgeSetupImage = (ImageView) findViewById(R.id.imageLightingBridge);
        mSetUpTitle = (TextView) findViewById(R.id.headerTitleButton);
        mSetUpContentTitle = (TextView) findViewById(R.id.textContentTitle);
        mSetUpContentMessage = (TextView) findViewById(R.id.textContentMessage);
        mSpinner = (ProgressBar) findViewById(R.id.progressBar);
        mSpinner.setIndeterminateDrawable(mAnimatedProgressBar);
        mSpinner.setIndeterminate(true);

        // receive ssid and password
        if (getIntent() != null) {
            mSsid = getIntent().getStringExtra("WIFI_SSID");
            String mChannel = getIntent().getStringExtra("WIFI_CHANNEL");
            mPassword = getIntent().getStringExtra("WIFI_PASSWORD");
            mSecurityType = getIntent().getStringExtra("WIFI_SECURITY_TYPE");
            // Pushes the chosen network to the gateway in "infra" mode; the phone loses the
            // gateway's own network after this, which is why login is only tried after the wait
            // loop below.
            GWServer.instance().setWiFiSettings(this, mSsid, mPassword, mChannel, mSecurityType,"infra");
            Config.instance().setLightingBridgeConfigured(true);
        }

        mLightingBridgeSetupImage.setOnClickListener(this);

        startTimerLogin();
    }

    private void showExitDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(BridgeSetupLightingBridgeActivity.this).create();
        alertDialog.setTitle("");
        alertDialog.setMessage(getString(R.string.bridge_confirm_exit_setup));
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.alert_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();

				//The following will create a new instance of LoginActivity, removing all other
				//activities previously created on top of it.
				Intent i2 = new Intent(BridgeSetupLightingBridgeActivity.this, LoginActivity.class);
				i2.setAction("action_logout");
				i2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i2);
            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.alert_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

	@Override
	public void requestCompleted(GWRequest pRequest) {}


    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
@Override
    public void onClick(View view) {
        if (view.getId() == R.id.imageLightingBridge) {
            // A tap either leaves on success or starts a new login round, so it also acts as a
            // manual retry while the login is still failing.
            if (isLoginSuccess) loadGreenWaveActivity();
            else {
                errorRetry = 0;
                executeLogin();
           }
       }
   }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

	private void loginComplete() {
		isLoginSuccess = true;

		mSpinner.setVisibility(View.INVISIBLE);
		mLightingBridgeSetupImage.setVisibility(View.VISIBLE);
		mLightingBridgeSetupImage.setImageResource(R.drawable.bridge_light);
		mSetUpTitle.setText(R.string.bridge_setup_congratulations_title);
		mSetUpContentTitle.setText(R.string.bridge_setup_success_message);
		mSetUpContentMessage.setText(R.string.bridge_setup_success_result);
	}

	private void loginFail() {
		isLoginSuccess = false;

		finish();
        //reset the connected state of the GW
        GreenWaveApp.instance().setLoggedIn(false);
		Intent i2 = new Intent(this, BridgeWirelessTroubleshootActivity.class);
		i2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i2);
	}

	private void loadGreenWaveActivity() {
		ConnectionStatusDisplayHandler statusDisplay = new ConnectionStatusDisplayHandler(this);
		statusDisplay.showSuccessStatus();
		finish();

		//reset the connection changed flag
		GreenWaveApp.instance().connectionChanged = false;

		//reset the connected state of the GW
		GreenWaveApp.instance().setLoggedIn(true);

		//The following will create a new instance of GreenWaveActivity, removing all other
		//activities previously created on top of it.
		Intent i2 = new Intent(this, GreenWaveActivity.class);
		i2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i2);
	}

    /**
     * Not called from any code in this class; joining the network is left to the system, and
     * startTimerLogin only waits for it.
     */
    private void connecToWifi() {
        WifiConfiguration conf = new WifiConfiguration();
        // WifiConfiguration expects SSID, WEP key and pre-shared key wrapped in double quotes when
        // they are plain text; the same quoted form is matched in the loop below.
        conf.SSID = "\"" + mSsid + "\"";   // Please note the quotes. String should contain ssid in quotes

        // Security type is matched by substring, so values such as "WPA2-PSK" fall into the WPA
        // branch; any type matching none of these adds a network with no key settings.
        if (mSecurityType.contains("WEP")) {
            conf.wepKeys[0] = "\"" + mPassword + "\"";
            conf.wepTxKeyIndex = 0;
            conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
        } else if (mSecurityType.contains("WPA")) {
            conf.preSharedKey = "\"" + mPassword + "\"";
        } else if (mSecurityType.equals("open")) {
            conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }

        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

        wifiManager.addNetwork(conf);

        List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
        // getConfiguredNetworks can return null when Wi-Fi is off, which would throw here.
        for( WifiConfiguration i : list ) {
            if (i.SSID != null && i.SSID.equals("\"" + mSsid + "\"")) {
                wifiManager.disconnect();
                wifiManager.enableNetwork(i.networkId, true);
                wifiManager.reconnect();
                break;
            }
        }
    }

	/**
	 * Polls once a second on a background thread, for at most 120 checks (about two minutes), and
	 * then tries the login whether or not the SSID was seen, so a slow join still ends up at the
	 * retry path. Leaving the setup ends the wait, and executeLogin then does nothing.
	 */
	private void startTimerLogin() {
		new Thread(new Runnable() {
			public void run() {
				// wait up to about 120 seconds for the phone to join the home network
				while (progressStatus < 120 && !isFinishing()) {
					progressStatus++;
					boolean connected = Connectivity.isConnectedToSSID(BridgeSetupLightingBridgeActivity.this, mSsid);

					if (!connected) {
						try {
							SystemClock.sleep(1000);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						// Forcing the counter to its limit keeps the loop ended even if the break
						// is removed.
						progressStatus = 120;
						break;
					}
				}
				// executeLogin touches views, so it has to run on the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						executeLogin();
					}
				});
			}
		}).start();
	}

    private void executeLogin() {
        // A wait or a retry that ends after the user has left the setup starts nothing.
        if (isFinishing()) return;
        mSpinner.setVisibility(View.VISIBLE);
        mLightingBridgeSetupImage.setVisibility(View.INVISIBLE);
        mSetUpContentTitle.setText(R.string.bridge_setup_message);
        mSetUpContentMessage.setText(R.string.bridge_setup_connecting);

        // Each attempt gets a 10-second (10*1000 ms) connection timeout.
        new LoginManagerHelper().startLoginManagerAutoConnection(this, 10*1000);
    }

	@Override
	public void onLoginManagerConnectionComplete(LoginManagerResult pResult) {
		// An attempt that was under way when the user left opens no other screen.
		if (isFinishing()) return;

		switch (pResult.getStatus()) {
			case LM_SUCCESS_LOCAL_SECURE:
				//set secure url in config
				Config.instance().setLocalUrlCache(pResult.getUrl());
				Config.instance().setNonExpiringTokenCache(pResult.getToken());
				GWServer.instance().serverUrl = pResult.getUrl();
				GWServer.instance().token = pResult.getToken();
				GreenWaveApp.instance().setGatewayLocallyConnected(true);

				PostLoginProcess postloginSecure = new PostLoginProcess(this, this);
				postloginSecure.start();

				break;

			case LM_SUCCESS_LOCAL:
				//set local url in config
				Config.instance().setLocalUrlCache(pResult.getUrl());
				// A plain local login keeps no long-lived token, so the cached one is cleared to
				// stop a later start from reusing a stale secure token.
				Config.instance().setNonExpiringTokenCache("");
				GWServer.instance().serverUrl = pResult.getUrl();
				GWServer.instance().token = pResult.getToken();
				GreenWaveApp.instance().setGatewayLocallyConnected(true);

				PostLoginProcess postlogin = new PostLoginProcess(this, this);
				postlogin.start();

				break;

			case LM_FAIL_REQUIRESDEVICEREGISTRATION:
				//Switch over, this GW requires a secure login.
				finish();
				Intent i = new Intent(this, SecuritySecureNetworkActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra("gatewayId", pResult.getGatewayId());
				i.putExtra("gatewayType", pResult.getGatewayType());
				//set local secure login
				GWServer.instance().serverUrl = pResult.getUrl();
				startActivity(i);
				break;

			// Unlike the token path, this leaves the locally-connected flag untouched.
			case LM_SUCCESS_REMOTE_NORMAL:
				//use the remote url and token
				GWServer.instance().serverUrl = pResult.getUrl();
				GWServer.instance().token = pResult.getToken();

				PostLoginProcess postloginRemote = new PostLoginProcess(this, this);
				postloginRemote.start();

				break;

			case LM_SUCCESS_REMOTE_TOKEN:
				//use the remote url and token
				GWServer.instance().serverUrl = pResult.getUrl();
				GWServer.instance().token = pResult.getToken();
				GreenWaveApp.instance().setGatewayLocallyConnected(false);

				PostLoginProcess postloginRemoteToken = new PostLoginProcess(this, this);
				postloginRemoteToken.start();

				break;

			case LM_FAIL:
				errorRetry++;
				// Retries every 5 s after a failure; with the limit of 12 the eleventh failure
				// still schedules a retry and the twelfth moves to troubleshooting, about a minute
				// of retries plus the timeouts.
				if (errorRetry < 12) {
					// The Handler is bound to the calling thread's looper, so this callback has to
					// arrive on a thread that has one.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							executeLogin();
						}
					}, 5000);
				}
				else loginFail();

				break;

			default:
				break;
		}
	}

	@Override
	public void onPostLoginProcessCompleteEvent(PostLoginProcess pPostLoginProcess) {
		loginComplete();
	}
}
