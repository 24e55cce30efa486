/*
 * Shows a spinner, starts the login manager's auto connection and branches on its result status.
 * Both success paths copy the url and token into GWServer before starting PostLoginProcess. That
 * process's completion callback marks the app logged in and opens GreenWaveActivity. Only the
 * local path also caches the url and token in Config.
 */
package com.telrovik.lightingapplib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ProgressBar;

import com.telrovik.GOPLib.GWServer;
import com.telrovik.network.LoginManager.LoginManagerListener;
import com.telrovik.network.LoginManager.LoginManagerResult;
import com.telrovik.network.LoginManager.LoginManagerStatus;

/**
 * Bridge setup's loading screen, reached from BridgeWirelessTroubleshootActivity: a spinner while
 * the app looks for the bridge on the home network again. A login runs the post-login process and
 * opens the main screen; a gateway that needs pairing goes to SecuritySecureNetworkActivity; a
 * failure returns to troubleshooting.
 */
public class BridgeWirelessLoadingActivity extends Activity implements LoginManagerListener,
		PostLoginProcess.PostLoginProcessEvent {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bridge_wireless_loading);

		ProgressBar spinner = (ProgressBar) findViewById(R.id.progressBar);
		spinner.setIndeterminateDrawable(getResources().getDrawable(R.drawable.bgloadanim));
		spinner.setIndeterminate(true);

		// This activity is passed as the listener, so the status switch in
		// onLoginManagerConnectionComplete runs on the helper's result.
		new LoginManagerHelper().startLoginManagerAutoConnection(this, 10*1000);
	}

	@Override
	public void onLoginManagerConnectionComplete(LoginManagerResult pResult) {
		switch (pResult.getStatus()) {
			case LM_SUCCESS_LOCAL_SECURE:
			case LM_SUCCESS_LOCAL:
				Config.instance().setLocalUrlCache(pResult.getUrl());
				// A plain local login keeps no non-expiring token.
				Config.instance().setNonExpiringTokenCache(pResult.getStatus() == LoginManagerStatus.LM_SUCCESS_LOCAL ? "" : pResult.getToken());
				// Set before start below, so the GWServer globals already name this gateway when
				// post-login work begins.
				GWServer.instance().serverUrl = pResult.getUrl();
				GWServer.instance().token = pResult.getToken();
				// True here and false on the remote path; apart from the Config caching, this is
				// all that separates the two success cases.
				GreenWaveApp.instance().setGatewayLocallyConnected(true);
				new PostLoginProcess(this, this).start();
				break;

			case LM_SUCCESS_REMOTE_NORMAL:
			case LM_SUCCESS_REMOTE_TOKEN:
				GWServer.instance().serverUrl = pResult.getUrl();
				GWServer.instance().token = pResult.getToken();
				GreenWaveApp.instance().setGatewayLocallyConnected(false);
				new PostLoginProcess(this, this).start();
				break;

			// finish is called first but only takes effect after this callback returns, so the
			// pairing screen still starts. On this path only the url is stored and no token is
			// set.
			case LM_FAIL_REQUIRESDEVICEREGISTRATION:
				finish();
				Intent i = new Intent(this, SecuritySecureNetworkActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra("gatewayId", pResult.getGatewayId());
				i.putExtra("gatewayType", pResult.getGatewayType());
				GWServer.instance().serverUrl = pResult.getUrl();
				startActivity(i);
				break;

			// Any other status goes back to troubleshooting; CLEAR_TOP closes the screens above a
			// troubleshoot activity already in the task.
			default:
				finish();
				Intent i2 = new Intent(this, BridgeWirelessTroubleshootActivity.class);
				i2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i2);
				break;
		}
	}

	@Override
	public void onPostLoginProcessCompleteEvent(PostLoginProcess pPostLoginProcess) {
		// The cache is cleared and the logged-in flag is set before GreenWaveActivity starts, so
		// that screen starts with both already done.
		GreenWaveApp.instance().clearCustomImagesfromCache();
		GreenWaveApp.instance().setLoggedIn(true);
		finish();

		Intent i2 = new Intent(this, GreenWaveActivity.class);
		i2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i2);
	}
}
