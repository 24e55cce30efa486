/*
 * Lets the user pick between logging in to a wired gateway and setting up a wireless bridge. The
 * wired choice shows a wait dialog and starts a login through LoginManagerHelper, with this
 * activity as the listener. onLoginManagerConnectionComplete stores the resulting URL and token,
 * records whether the gateway is local or remote and starts a PostLoginProcess. That process calls
 * back into onPostLoginProcessCompleteEvent, which finishes the login and opens GreenWaveActivity.
 * Failures instead open a troubleshooting or device-registration screen, and the shared wait
 * dialog is cancelled on each path that ends the attempt.
 */
package com.telrovik.lightingapplib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrovik.GOPLib.GWServer;
import com.telrovik.network.LoginManager.LoginManagerListener;
import com.telrovik.network.LoginManager.LoginManagerResult;
import com.telrovik.network.LoginManager.LoginManagerStatus;
import com.telrovik.view.AutoResizeTextView;
import com.telrovik.view.Toast;
import com.telrovik.view.WaitProgressDialog;

public class SetupSelectGatewayActivity extends Activity implements View.OnClickListener,
		LoginManagerListener, PostLoginProcess.PostLoginProcessEvent {

	LinearLayout wirelessGatewayConnectionLayout;
	LinearLayout gatewayConnnectionLayout;

	Button backBtn;
	/**
	 * Created in onCreate, so it is non-null before any callback cancels it; showWait replaces it
	 * with a fresh instance.
	 */
	private WaitProgressDialog mProgressDialog;

	ImageView imgWirelesGatewayConnection;
	ImageView imgGatewayConnection;
	
	TextView txtWirelessGatewayConnection;
	TextView txtGatewayConnection;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup_select_gateway);

		this.gatewayConnnectionLayout = (LinearLayout) findViewById(R.id.gatewayConnnectionLayout);
		this.imgGatewayConnection = (ImageView) findViewById(R.id.imgGatewayConnection);
		this.txtGatewayConnection = (TextView) findViewById(R.id.txtGatewayConnection);


		this.wirelessGatewayConnectionLayout = (LinearLayout) findViewById(R.id.wirelessGatewayConnectionLayout);
		this.imgWirelesGatewayConnection = (ImageView) findViewById(R.id.imgWirelesGatewayConnection);
		this.txtWirelessGatewayConnection = (TextView) findViewById(R.id.txtWirelessGatewayConnection);
		this.backBtn = (Button) findViewById(R.id.backBtn);
		
        // Fits the title text to its view once, after the layout is inflated.
        AutoResizeTextView titleTextView = (AutoResizeTextView) findViewById(R.id.titleTextView);
        titleTextView.resizeText();

		// The row, its image and its text all lead to the same onClick branch, so a tap anywhere
		// on the row starts the wired login.
		gatewayConnnectionLayout.setOnClickListener(this);
		imgGatewayConnection.setOnClickListener(this);
		txtGatewayConnection.setOnClickListener(this);

		wirelessGatewayConnectionLayout.setOnClickListener(this);
		wirelessGatewayConnectionLayout.setOnClickListener(this);
		wirelessGatewayConnectionLayout.setOnClickListener(this);
		backBtn.setOnClickListener(this);

        mProgressDialog = new WaitProgressDialog(this);
	}

    /**
     * Picks the toast message from the local/remote flag set in onLoginManagerConnectionComplete,
     * so it must run only after that flag is set, which the post-login callback ensures.
     */
    private void loginComplete() {
    	// Cached custom images are cleared before the app is marked logged in, so the next screen
    	// does not show images left from an earlier session.
    	GreenWaveApp.instance().clearCustomImagesfromCache();
        GreenWaveApp.instance().setLoggedIn(true);

        overridePendingTransition(0, 0);
        if (GreenWaveApp.instance().isGatewayLocallyConnected())
                Toast.makeText(this, getString(R.string.alert_local_login_success_message), 1).show();
        else
        	Toast.makeText(this, getString(R.string.alert_remote_login_success_message), 1).show();

        Intent greenWaveActivityIntent = new Intent(this, GreenWaveActivity.class);
        startActivity(greenWaveActivityIntent);
    }

	  
    /**
     * Hides any current dialog and shows a new one with the application instance as context and an
     * empty title and message, so repeated taps do not leave two dialogs showing.
     */
    private void showWait() {
        if (mProgressDialog != null)
            mProgressDialog.hide();
        mProgressDialog = new WaitProgressDialog(this);
        mProgressDialog.show(GreenWaveApp.instance(), "", "", true, false, null);
    }

    @Override
    public void onClick(View v) {
		if (v.getId() == R.id.gatewayConnnectionLayout
				|| v.getId() == R.id.imgGatewayConnection
				|| v.getId() == R.id.txtGatewayConnection) {
			// The dialog goes up before the login starts and stays until a result or the
			// post-login callback cancels it.
			showWait();
            new LoginManagerHelper().startLoginManagerWithDeviceIdentifierString(this, "Apollo");
		} else if (v.getId() == R.id.wirelessGatewayConnectionLayout
				|| v.getId() == R.id.imgWirelesGatewayConnection
				|| v.getId() == R.id.txtWirelessGatewayConnection) {
			// The wireless path performs no login here; this activity is not finished, so Back
			// returns to this screen.
			Intent newActivity = new Intent(this,BridgeConnectActivity.class);
            startActivity(newActivity);
		} else if (v.getId() == R.id.backBtn) {
			super.onBackPressed();

		} 
    }

    @Override
    public void onLoginManagerConnectionComplete(LoginManagerResult pResult) {
        // Each success case writes the URL and token into GWServer, sets the local flag and starts
        // a PostLoginProcess, and those cases differ only in what they cache in Config.
        switch (pResult.getStatus()) {
            
            // A secure local login caches both the local URL and the non-expiring token in Config,
            // so they can be reused later.
            case LM_SUCCESS_LOCAL_SECURE: {
                Config.instance().setLocalUrlCache(pResult.getUrl());
                Config.instance().setNonExpiringTokenCache(pResult.getToken());
                
                GWServer.instance().serverUrl = pResult.getUrl();
                GWServer.instance().token = pResult.getToken();
                // we call it locally connected as we connected to it's local IP.
                GreenWaveApp.instance().setGatewayLocallyConnected(true);
               

                PostLoginProcess postLoginProcess = new PostLoginProcess( this, this );                
                postLoginProcess.start();
            }
                break;
        
            // A remote token login updates only GWServer and leaves the Config caches as they
            // were.
            case LM_SUCCESS_REMOTE_TOKEN:{
                GWServer.instance().serverUrl = pResult.getUrl();
                GWServer.instance().token = pResult.getToken();
                GreenWaveApp.instance().setGatewayLocallyConnected(false);

                PostLoginProcess postLoginProcess = new PostLoginProcess( this, this );                
                postLoginProcess.start();
            }
                break;
                
            case LM_SUCCESS_LOCAL: {
                Config.instance().setLocalUrlCache(pResult.getUrl());
                Config.instance().setNonExpiringTokenCache(""); // we are erasing the non-expiring token here as local gateways are not matched with non-expiring token
                
                GWServer.instance().serverUrl = pResult.getUrl();
                GWServer.instance().token = pResult.getToken();
                // we call it locally connected as we connected to it's local IP.
                GreenWaveApp.instance().setGatewayLocallyConnected(true);

                PostLoginProcess postLoginProcess = new PostLoginProcess( this, this );            
                postLoginProcess.start();
            }
                break;
            
            // A normal remote success updates GWServer like a remote token login and starts the
            // post-login process.
            case LM_SUCCESS_REMOTE_NORMAL: {
                GWServer.instance().serverUrl = pResult.getUrl();
                GWServer.instance().token = pResult.getToken();
                GreenWaveApp.instance().setGatewayLocallyConnected(false);

                PostLoginProcess postLoginProcess = new PostLoginProcess( this, this );
                postLoginProcess.start();
            }
                break;
    
            // The activity is finished before the troubleshooting screen opens, and the dialog is
            // cancelled only after both steps.
            case LM_FAIL: {
                this.finish(); // make sure no form is left in the back stack.

                Intent intent = new Intent(this, WiredTroubleshootEthernetRouterActivity.class);
                startActivity(intent);
            }
                mProgressDialog.cancel();
                break;

            // Only the server URL is set on GWServer here, and no token; the gateway id and type
            // go to the registration screen as extras.
            case LM_FAIL_REQUIRESDEVICEREGISTRATION:
                mProgressDialog.cancel();
                finish(); // make sure no form is left in the back stack.

                Intent intent = new Intent( this, SecuritySecureNetworkActivity.class );
                intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP ); // make sure no form is left on the stack off top
                intent.putExtra("gatewayId", pResult.getGatewayId());
                intent.putExtra("gatewayType", pResult.getGatewayType());
                GWServer.instance().serverUrl = pResult.getUrl();
                startActivity(intent);
                break;
                
            // Any other status just removes the wait dialog and leaves the user on this screen to
            // try again.
            default:
                // remove wait because we failed
                mProgressDialog.cancel();
                break;
        
        }
    }

    /**
     * Marks the user logged in and opens the main screen first, then removes the wait dialog shown
     * since the tap.
     */
    @Override
    public void onPostLoginProcessCompleteEvent(PostLoginProcess pPostLoginProcess) {
        loginComplete();
        mProgressDialog.cancel();
    }
}
