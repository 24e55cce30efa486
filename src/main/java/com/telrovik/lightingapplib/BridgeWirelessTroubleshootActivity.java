/*
 * Shown after the bridge setup login gives up; it offers a retry of the gateway login or a way
 * back to the loading screen. A retry shows a wait dialog and starts the login manager. Its result
 * comes back through onLoginManagerConnectionComplete. Successful results store the URL and token
 * in the shared GWServer, Config and GreenWaveApp singletons and start a PostLoginProcess. When
 * that process reports completion, loginComplete opens GreenWaveActivity. Failures and other
 * results close the dialog and keep the user here to try again.
 */
package com.telrovik.lightingapplib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.telrovik.GOPLib.GWServer;
import com.telrovik.network.LoginManager.LoginManagerListener;
import com.telrovik.network.LoginManager.LoginManagerResult;
import com.telrovik.view.AutoResizeTextView;
import com.telrovik.view.WaitProgressDialog;

public class BridgeWirelessTroubleshootActivity extends Activity implements View.OnClickListener, LoginManagerListener,
	PostLoginProcess.PostLoginProcessEvent {

	/**
	 * The dialog is created in onCreate and replaced by a new one on every retry in showWait.
	 */
	private WaitProgressDialog mProgressDialog;
	private Button backBtn;
	private Button tryAgainBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bridge_wireless_troubleshoot);

		backBtn = (Button)findViewById(R.id.backBtn);
		tryAgainBtn = (Button)findViewById(R.id.tryAgainBtn);
		backBtn.setOnClickListener(this);
		tryAgainBtn.setOnClickListener(this);
		mProgressDialog = new WaitProgressDialog(this);

		//resize the title text to fit
		AutoResizeTextView miniTitleTextView = (AutoResizeTextView)findViewById(R.id.titleTextView);
		miniTitleTextView.resizeText();
    }

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP removes any activities stacked above an existing loading screen
	 * instance. Finishing first keeps this screen off the back stack.
	 */
	private void loadBridgeWirelessLoadingActivity() {
		finish();
		Intent i2 = new Intent(this, BridgeWirelessLoadingActivity.class);
		i2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i2);
	}

	/**
	 * The dialog is shown before the attempt starts, so it stays visible until a result case
	 * cancels it.
	 */
	private void connectToGateway() {
		showWait();
		new LoginManagerHelper().startLoginManagerWithDeviceIdentifierString(this, "Godiva");
	}

	private void loadGreenWaveActivity() {
		ConnectionStatusDisplayHandler statusDisplay = new ConnectionStatusDisplayHandler(this);
		statusDisplay.showSuccessStatus();
		finish();

		//reset the connected state of the GW
		GreenWaveApp.instance().setLoggedIn(true);

		//The following will create a new instance of GreenWaveActivity, removing all other
		//activities previously created on top of it.
		Intent i2 = new Intent(this, GreenWaveActivity.class);
		i2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i2);
	}

	/**
	 * This runs only from onPostLoginProcessCompleteEvent. overridePendingTransition(0, 0) turns
	 * off the transition animation before the switch to the main screen.
	 */
	private void loginComplete() {
		//clear out custom images from cache.
		GreenWaveApp.instance().clearCustomImagesfromCache();

		//reset the connected state of the GW
		GreenWaveApp.instance().setLoggedIn(true);

		overridePendingTransition(0, 0);

		loadGreenWaveActivity();
	}


	@Override
    public void onClick(View view) {
		if (view.getId() == R.id.tryAgainBtn) {
			connectToGateway();
		}

		else if (view.getId() == R.id.backBtn) {
			loadBridgeWirelessLoadingActivity();
		}
    }

	@Override
	public void onBackPressed() {
		loadBridgeWirelessLoadingActivity();
	}

	/**
	 * Any previous dialog is hidden before the field is replaced, so repeated retries do not leave
	 * older dialogs on screen.
	 */
	private void showWait() {
		if (mProgressDialog != null) {
			mProgressDialog.hide();
		}
		mProgressDialog = new WaitProgressDialog(this);
		mProgressDialog.show(GreenWaveApp.instance(), "", "", true, false, null);
	}

	@Override
	public void onLoginManagerConnectionComplete(LoginManagerResult pResult) {

		// Both local successes cache the URL. The secure case caches its token as non-expiring;
		// the plain local case caches an empty token. The dialog stays up until the post-login
		// completion cancels it.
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
				Config.instance().setNonExpiringTokenCache("");
				GWServer.instance().serverUrl = pResult.getUrl();
				GWServer.instance().token = pResult.getToken();
				GreenWaveApp.instance().setGatewayLocallyConnected(true);

				PostLoginProcess postlogin = new PostLoginProcess(this, this);
				postlogin.start();

				break;

			// The server URL is set before the secure network screen starts. The gateway id and
			// type go with it as extras.
			case LM_FAIL_REQUIRESDEVICEREGISTRATION:
				//Switch over, this GW requires a secure login.
				mProgressDialog.cancel();
				finish();
				Intent i = new Intent(this, SecuritySecureNetworkActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra("gatewayId", pResult.getGatewayId());
				i.putExtra("gatewayType", pResult.getGatewayType());
				//set local secure login
				GWServer.instance().serverUrl = pResult.getUrl();
				startActivity(i);
				break;

			// Here no post-login runs. Only the dialog closes, and the user stays on this screen.
			case LM_SUCCESS_REMOTE_NORMAL:
				mProgressDialog.cancel();
				break;

			// Unlike the local cases, nothing is written to Config, and the gateway is marked as
			// not locally connected.
			case LM_SUCCESS_REMOTE_TOKEN:
				//use the remote url and token
				GWServer.instance().serverUrl = pResult.getUrl();
				GWServer.instance().token = pResult.getToken();
				GreenWaveApp.instance().setGatewayLocallyConnected(false);

				PostLoginProcess postloginRemoteToken = new PostLoginProcess(this, this);
				postloginRemoteToken.start();

				break;

			// The no-gateway status is shown, and the screen stays open so Try again can be
			// pressed again.
			case LM_FAIL:
				mProgressDialog.cancel();

				//show failed status
				ConnectionStatusDisplayHandler statusDisplay = new ConnectionStatusDisplayHandler(this);
				statusDisplay.showFailedStatusNoGateway();

				break;

			default:
				mProgressDialog.cancel();
				break;
		}
	}

	@Override
	public void onPostLoginProcessCompleteEvent(PostLoginProcess pPostLoginProcess) {
		loginComplete();
		mProgressDialog.cancel();
	}
}
