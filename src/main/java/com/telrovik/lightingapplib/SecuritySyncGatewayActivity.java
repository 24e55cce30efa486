/*
 * Shows the gateway sync step of the security setup, logs in to the gateway with this
 * installation's id, and on success stores the token, runs PostLoginProcess and opens
 * GreenWaveActivity. The next button starts the login and shows a wait dialog. requestCompleted
 * handles the GWLogin result, and onPostLoginProcessCompleteEvent leads to the main screen. A
 * failed login shows an alert whose only button returns to LoginActivity. Back, by button or key,
 * returns to SecuritySecureNetworkActivity carrying the same gatewayId and gatewayType extras.
 */
package com.telrovik.lightingapplib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrovik.GOPLib.GWLogin;
import com.telrovik.GOPLib.GWRequest;
import com.telrovik.GOPLib.GWServer;
import com.telrovik.Installation;
import com.telrovik.network.LoginManager.LoginManagerListener;
import com.telrovik.network.LoginManager.LoginManagerResult;
import com.telrovik.view.Toast;
import com.telrovik.view.WaitProgressDialog;

public class SecuritySyncGatewayActivity extends Activity implements
		View.OnClickListener, GWRequest.GWRequestEvent, LoginManagerListener,
		PostLoginProcess.PostLoginProcessEvent {

	LinearLayout gatewayConnnectionLayout;
	TextView txtGatewayConnection;
	ImageView imgGatewayConnection;
	LinearLayout wirelessGatewayConnectionLayout;
	TextView txtWirelessGatewayConnection;
	ImageView imgWirelesGatewayConnection;
	Button nextBtn;
	Button backBtn;
	String gatewayType;
	String gatewayId;

	private WaitProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.security_sync_gateway);

		imgWirelesGatewayConnection = (ImageView) findViewById(R.id.imageSyncGateway);

		nextBtn = (Button) findViewById(R.id.nextBtn);
		backBtn = (Button) findViewById(R.id.backBtn);

		nextBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);

		mProgressDialog = new WaitProgressDialog(this);

		// The starting intent must carry extras; without them getExtras returns null and this line
		// throws.
		Bundle b = getIntent().getExtras();
		gatewayId = b.getString("gatewayId");
		gatewayType = b.getString("gatewayType");

		// Only the GODIVA type swaps in the bridge image; any other or empty type keeps the
		// layout's default.
		if (!TextUtils.isEmpty(gatewayType)) {
			if (gatewayType.equals("GODIVA")) {
				imgWirelesGatewayConnection
						.setImageResource(R.drawable.bridge_setup);
			}
		}

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.nextBtn) {
			showWait();

			// Installation.id serves as both username and password, so the credentials depend only
			// on this installation.
			String username = Installation.id(SecuritySyncGatewayActivity.this);
			String password = username;

			GWServer.instance().login(this, username, password);
		} else if (v.getId() == R.id.backBtn) {
			// The ids are passed back so the previous step is rebuilt with the same gateway, and
			// FLAG_ACTIVITY_CLEAR_TOP brings back an existing instance of it in the task, clearing
			// the activities above it.
			finish();
			Intent intent = new Intent(this,
					SecuritySecureNetworkActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("gatewayId", gatewayId);
			intent.putExtra("gatewayType", gatewayType);
			startActivity(intent);
		}
	}

	@Override
	public void onBackPressed() {
		// Same navigation as the back button.
		finish();
		Intent intent = new Intent(this, SecuritySecureNetworkActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("gatewayId", gatewayId);
		intent.putExtra("gatewayType", gatewayType);
		startActivity(intent);
	}

	protected void startLoginActivity() {
		finish();
		// Marks the session logged out before opening LoginActivity with the logout action.
		GreenWaveApp.instance().setLoggedIn(false);
		Intent intent = new Intent(this, LoginActivity.class);
		intent.setAction("action_logout");
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	protected void startGreenWaveActivity() {
		hideWait();

		// clear in-memory custom images
		GreenWaveApp.instance().clearCustomImagesfromCache();
		GreenWaveApp.instance().setLoggedIn(true);

		overridePendingTransition(0, 0);
		GreenWaveApp.instance().setGatewayLocallyConnected(true);
		if (GreenWaveApp.instance().isGatewayLocallyConnected()) {
			Toast.makeText(SecuritySyncGatewayActivity.this,
					getString(R.string.alert_local_login_success_message),
					1).show();
		} else {
			Toast.makeText(SecuritySyncGatewayActivity.this,
					getString(R.string.alert_remote_login_success_message),
					1).show();
		}

		finish();

		Intent greenWaveActivityIntent = new Intent(this,
				GreenWaveActivity.class);
		greenWaveActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(greenWaveActivityIntent);
	}

	private void showWait() {
		mProgressDialog.show(GreenWaveApp.instance(), "", "", true, false, null);
	}

	private void hideWait() {
		mProgressDialog.cancel();
	}

	@Override
	public void requestCompleted(GWRequest request) {
		if (request instanceof GWLogin) {
			if (request.resultCode != 200) {
				// alert
				hideWait();
				String alertTitle = "";

				String message = getResources()
						.getString(
								R.string.error_unable_to_sync_with_gateway);
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				// Not cancelable, so the OK button, which returns to the login screen, is the only
				// way out.
				alert.setCancelable(false);
				alert.setTitle(alertTitle);
				alert.setMessage(message);
				alert.setNeutralButton(
						getResources().getString(R.string.alert_ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								startLoginActivity();
							}
						});
				alert.setOnKeyListener(new DialogInterface.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						// Consumes the first search key press so it cannot act on the dialog;
						// repeats and other keys pass through.
						if ((keyCode == KeyEvent.KEYCODE_SEARCH)
								&& (event.getRepeatCount() == 0)) {
							return true;
						}
						return false;
					}
				});
				// Any exception from showing the dialog is swallowed, leaving the wait dialog
				// already hidden and no alert on screen.
				try {
					alert.show();
				} catch (Exception e) {
				}
			} else {
				GWLogin.Response response = (GWLogin.Response) request.response;
				// The new token is set on the shared GWServer instance, which PostLoginProcess's
				// requests also go through, before they are issued.
				GWServer.instance().token = response.token;

				Config.instance().setNonExpiringTokenCache(response.token);

				// save gatewayid and non expiring token
				LoginManagerHelper loginManagerHelper = new LoginManagerHelper();
				loginManagerHelper.registerGatewayIdAndNonExpiringToken(this,
						gatewayId, response.token);

				PostLoginProcess postLoginProcess = new PostLoginProcess(this,
						this);
				// This activity is the callback, and completion goes to startGreenWaveActivity
				// without reading getErrorCode.
				postLoginProcess.start();
			}
		}
	}

	@Override
	public void onLoginManagerConnectionComplete(LoginManagerResult pResult) {

	}

	@Override
	public void onPostLoginProcessCompleteEvent(
			PostLoginProcess pPostLoginProcess) {
		startGreenWaveActivity();
	}

}
