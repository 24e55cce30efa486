/*
 * Runs the login screen that connects the app to a lighting gateway, either on the local network
 * or through the remote server. onCreate initialises GWServer from the stored server URL and,
 * unless the activity was launched with the logout action, calls connectToGateway.
 * connectToGateway picks bridge setup, a direct local login, or LoginManagerHelper
 * auto-connection. Login manager results arrive in onLoginManagerConnectionComplete, which fills
 * in GWServer's URL and token and starts a PostLoginProcess; that process's completion callback
 * either reports an error or calls loginComplete. The password reset dialog sends its request
 * through GWServer, and the reply comes back in requestCompleted.
 */
package com.telrovik.lightingapplib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrovik.GOPLib.GWAccountPasswordResetStart;
import com.telrovik.GOPLib.GWRequest;
import com.telrovik.GOPLib.GWServer;
import com.telrovik.SSLConnect.SSLMatrix;
import com.telrovik.network.Connectivity;
import com.telrovik.network.LoginManager.LoginManagerListener;
import com.telrovik.network.LoginManager.LoginManagerResult;
import com.telrovik.util.PackageUtils;
import com.telrovik.util.Utils;
import com.telrovik.view.Toast;
import com.telrovik.view.WaitProgressDialog;

/**
 * Acts as the listener for view clicks, network changes, login manager results, post-login
 * completion and GWServer request completion, so every asynchronous step returns to this activity.
 */
public class LoginActivity extends Activity 
	implements View.OnClickListener, NetworkChangeListener, LoginManagerListener, PostLoginProcess.PostLoginProcessEvent, GWRequest.GWRequestEvent
{
	private EditText usernameEditText;
	private EditText passwordEditText;
	private CheckBox savePasswordCheckBox;
	private Button loginButton;
	
	private Button settingsButton;
	private TextView versionTextView;

	private TextView resetPasswordTextView;
	private TextView tvLoginRemotely;
	
	/**
	 * Intent action captured in onCreate; it is never null after onCreate, so equals calls on it
	 * cannot throw.
	 */
	private String mAction;
	
	private int pendingRequestsBeforeLogin;
	/**
	 * One shared wait dialog; showWait and hideWait both go through it, and onPause cancels it so
	 * it does not outlive the visible screen.
	 */
	private WaitProgressDialog mProgressDialog;
	/**
	 * Set when connectToGateway starts and cleared after every login manager result; LM_FAIL reads
	 * it to choose between setup selection and an error report.
	 */
	boolean isConnectBtnPressed = false;
	
	/**
	 * Header link that refreshHeader shows or hides on each resume.
	 */
	private DepotLinkView mDepotLink;
	private LinearLayout mainLinearLayout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		Log.d("GreenWave", "LoginActivity::onCreate");
		setContentView(R.layout.login);
		
		mProgressDialog = new WaitProgressDialog(this);
		
		mDepotLink = (DepotLinkView) findViewById(R.id.depot);
		
		mainLinearLayout = (LinearLayout) findViewById(R.id.mainLinearLayout);
		savePasswordCheckBox = (CheckBox) findViewById(R.id.savePasswordCheckBox);
		loginButton = (Button) findViewById(R.id.loginButton);
		versionTextView = (TextView) findViewById(R.id.versionTextView);
		settingsButton = (Button) findViewById(R.id.settingsButton);
		tvLoginRemotely = (TextView) findViewById(R.id.tvLoginRemotely);
		resetPasswordTextView = (TextView) findViewById(R.id.resetPasswordTextView);

		mainLinearLayout.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		loginButton.setText(R.string.connect);
		tvLoginRemotely.setOnClickListener(this);
		resetPasswordTextView.setOnClickListener(this);

		savePasswordCheckBox.setChecked(Config.instance().getSavePassword());

		settingsButton.setOnClickListener(this);
		versionTextView.setText(Utils.getAppVersion(GreenWaveApp.instance()));
		versionTextView.setOnClickListener(this);

		// When we create our activity, we update our server variables (based on what was stored in our config)
		GWServer.instance().init(this, Config.instance().getServerUrl());
		
		// getAction can return null for intents built without an action, so it is normalised to an
		// empty string below.
		mAction = this.getIntent().getAction();
		if (mAction == null)
		{
			mAction = "";
		}

		// Only the save-password checkbox is affected; it stays hidden from creation onward,
		// because no shown code calls hideContent(false).
		hideContent(true);

		// A logout launch clears the action and does not auto-connect, so the user stays on the
		// login screen; any other launch starts the gateway connection at once.
		if (mAction.equals("action_logout") && !mAction.equals("action_re_authenticate"))
		{
			mAction = "";
		}
		else
		{
			// Immediately begin checking for gateway
			connectToGateway();
		}

	}

	// Shows the depot link in the header when that app is installed
	private void refreshHeader() {
		// The header link is handled only when isWhichVersion returns 2; for other values the view
		// keeps its layout visibility.
		if (GreenWaveApp.instance().isWhichVersion() == 2)
		{				
			// The link is shown only if a specific other app package is installed on the device.
			if (PackageUtils.instance().isAppExist(LoginActivity.this, "com.thehomedepot"))
			{
				mDepotLink.useDarkImage(true);
				mDepotLink.setVisibility(View.VISIBLE);
			}
			else
			{
				mDepotLink.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d("GreenWave", "LoginActivity::onStart");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d("GreenWave", "LoginActivity::onResume");

		refreshHeader();
		
		// Registered here and unregistered in onPause, so onNetworkChange fires only while this
		// screen is in the foreground.
		GreenWaveApp.instance().registerConnectionMonitoring(this);
		
		GreenWaveApp.activityResumed();
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d("GreenWave", "LoginActivity::onPause");

		GreenWaveApp.instance().unRegisterConnectionMonitoring(this);

		GreenWaveApp.activityPaused();
		
		// Cancelling the wait dialog on pause also means that a login still in progress keeps
		// running with no dialog once the screen is left.
		mProgressDialog.cancel();
		
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.d("GreenWave", "LoginActivity::onStop");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("GreenWave", "LoginActivity::onDestroy");
	}

	// Handles clicks on the login screen's views
	public void onClick(View view) 
	{
		// The login button runs the same connectToGateway path that onCreate uses for automatic
		// connection.
		if (view.getId() == R.id.loginButton) 
		{
			Utils.playButtonClick(GreenWaveApp.instance());
			connectToGateway();
		}
		else if(view.getId() == R.id.passwordEditText)
		{
			((EditText) view).setText("");
		} 
		else if(view.getId() == R.id.mainLinearLayout)
		{
			// Tapping the background layout hides the soft keyboard.
			InputMethodManager imm = (InputMethodManager)getSystemService(
				      Context.INPUT_METHOD_SERVICE);		
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		} 
		else if(view.getId() == R.id.settingsButton || view.getId() == R.id.versionTextView)
		{
			Intent intentSettings = new Intent(this, AppSettingsActivity.class);
			startActivity(intentSettings);
		}
		else if(view.getId() == R.id.tvLoginRemotely)
		{
			showLoginUsernamePasswordDialog();
		}
		else if(view.getId() == R.id.resetPasswordTextView)
		{
			showAlertResetPassword();
		}

	}

	/**
	 * Credentials filled in by the remote login dialog and read by
	 * startLoginManagerWithUsernamePassword; the reset dialog also overwrites username.
	 */
	private String username;
	private String password;

	/**
	 * Reloads the server key from SSLMatrix for the current server URL before handing username and
	 * password to the login manager; the result arrives in onLoginManagerConnectionComplete.
	 */
	private void startLoginManagerWithUsernamePassword()
	{
		// Retrieve server key from device
		GWServer.instance().setKey(SSLMatrix.initKey(this, Config.instance().getServerUrl()), SSLMatrix.initLocalKey(this));
		
		LoginManagerHelper loginManagerHelper = new LoginManagerHelper();
		loginManagerHelper.startLoginManagerWithUsernamePassword(this, username, password);
	}

	private void showLoginUsernamePasswordDialog()
	{
        LayoutInflater li = LayoutInflater.from(this);
        // Inflated with no parent because the AlertDialog supplies its own container for the view.
        View prompt = li.inflate(R.layout.login_dialog, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                this);
        alertDialogBuilder.setView(prompt);
        final EditText user = (EditText) prompt.findViewById(R.id.login_name);
        final EditText pass = (EditText) prompt.findViewById(R.id.login_password);
 
        // Prefills both fields from the saved configuration.
        user.setText(Config.instance().getUsername());
        pass.setText(Config.instance().getPassword());
        alertDialogBuilder.
        	setTitle(R.string.login_remotely);

        alertDialogBuilder
            .setCancelable(true)
            .setPositiveButton(R.string.login_button,new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int id) {
                    // get user input and set it to result
                	password = pass.getText().toString();
                	username = user.getText().toString();
                	
					InputMethodManager imm = (InputMethodManager)getSystemService(
						      Context.INPUT_METHOD_SERVICE);		
					imm.hideSoftInputFromWindow(user.getWindowToken(), 0);
					imm.hideSoftInputFromWindow(pass.getWindowToken(), 0);
					
					startLoginManagerWithUsernamePassword();
					
					// The wait dialog stays up until a login manager result or a post-login
					// completion calls hideWait.
					showWait();
                }
              })
            .setNegativeButton(R.string.cancel,
              new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int id) {
					InputMethodManager imm = (InputMethodManager)getSystemService(
						      Context.INPUT_METHOD_SERVICE);		
					imm.hideSoftInputFromWindow(user.getWindowToken(), 0);
					imm.hideSoftInputFromWindow(pass.getWindowToken(), 0);
                    dialog.cancel();
                }
              });
 
        AlertDialog alertDialog = alertDialogBuilder.create();	
        alertDialog.show();	      
        
        // Focus jumps to the password field only if the prefilled username has at least two
        // characters: a saved username "ab" moves focus, while "a" or an empty one leaves it on
        // the username field.
        if (user.getText().length() > 1)
        {
        	pass.requestFocus();
        }
  	}	
	
	// Put up an alert for "Invalid Email Error"
	private void showAlertInvalidEmail()
	{
		String alertTitle = getResources().getString(R.string.alert_invalid_email_title);
		String message = getResources().getString(R.string.alert_account_email_invalid_message);

		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setCancelable(false);
		alert.setTitle(alertTitle);
		alert.setMessage(message);
		alert.setNeutralButton(getResources().getString(R.string.alert_ok), null);
		
		//disables the search button from closing the dialog
		alert.setOnKeyListener(new DialogInterface.OnKeyListener()
		{
		    @Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
		    {
		    	// Consumes only the first Search key press, so the dialog, which is not
		    	// cancelable, cannot be dismissed that way; every other key falls through.
		    	if(keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0)
		    	{
		    		return true;  
		    	}
		    	
		    	return false;
		    }
		});    
		alert.show();
	}

	// Put up an alert after successfully requesting a password reset email
	private void showAlertPasswordResetSuccess()
	{
		String alertTitle = getResources().getString(R.string.alert_password_reset_title);
		// The message is the link-sent text, a space, then the email field set by
		// resetThePasswordForEmail.
		String message = String.format("%s %s", getResources().getString(R.string.alert_password_reset_link_sent), email);

		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setCancelable(false);
		alert.setTitle(alertTitle);
		alert.setMessage(message);
		alert.setNeutralButton(getResources().getString(R.string.alert_ok), null);
		
		//disables the search button from closing the dialog
		alert.setOnKeyListener(new DialogInterface.OnKeyListener()
		{
		    @Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
		    {
		    	// Same Search key suppression as the invalid email alert.
		    	if(keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0)
		    	{
		    		return true;  
		    	}
		    	
		    	return false;
		    }
		});    
		alert.show();
		
	}

	/**
	 * Sets up the connection state and picks one of three paths: bridge setup, a direct local
	 * login, or login manager auto-connection.
	 */
	private void connectToGateway()
	{
		// Marks this attempt as started here so that an LM_FAIL result can tell it apart from
		// other failures.
		isConnectBtnPressed = true;
		showWait();
	
		// Retrieve server key from device
		GWServer.instance().setKey(SSLMatrix.initKey(this, Config.instance().getServerUrl()), SSLMatrix.initLocalKey(this));
		
		// Let's set GatewayLocallyConnected false here. Connecting now...we don't know yet..later we will
		// set this value appropriately
		GreenWaveApp.instance().setGatewayLocallyConnected(false);
		
		// Clear out the token
		GWServer.instance().token = "";
		
		// Hide elements on page 
		hideContent(true);
		
		// Whether gateway discovery is enabled in the stored configuration; together with the
		// network name it decides the first branch.
		boolean isGatewayDiscoveryOn = Config.instance().getConnectGateway();
		
		// If the gateway discovery option is set and we are on a "LIGHTS-" network, go to bridge setup.
		if(isGatewayDiscoveryOn && Connectivity.isConnectedToSSID(this, "LIGHTS-"))
		{
			Intent bridgeSetupActivityIntent = new Intent(this, BridgeSetupActivity.class);
			startActivity(bridgeSetupActivityIntent);
		} 
		// We are going to connect to a gateway unless we are connecting to one locally NOT using the gateway discovery option.
		// If we are connecting to one locally...NOT using the gateway discovery option, we will put in the value directly
		else if (!Config.instance().getConnectGateway() && Connectivity.isLocalAddress(Config.instance().getServerUrl(), true) && Config.instance().getServerUrl().contains("http://"))
		{
			// Set connected locally true
			GreenWaveApp.instance().setGatewayLocallyConnected(true);
			
			// The direct local path caches the server URL as the local URL and stores no
			// long-lived token, matching what LM_SUCCESS_LOCAL does for its URL.
			Config.instance().setLocalUrlCache(Config.instance().getServerUrl());
			Config.instance().setNonExpiringTokenCache("");
			GWServer.instance().serverUrl = Config.instance().getServerUrl();
			// A fixed literal token is used here instead of one returned by the login manager.
			GWServer.instance().token = "1234567890";
			// The activity is passed both as context and as the listener that receives
			// onPostLoginProcessCompleteEvent.
			PostLoginProcess postLoginProcess = new PostLoginProcess(this, this);
			postLoginProcess.start();
		}
		else
		{
			// Start the login manager autoconnection process...This will run tests and let us know what 
			// connection type we are going to need to make to our gateway.
			LoginManagerHelper loginManagerHelper = new LoginManagerHelper();
			// Auto-connection reports back through onLoginManagerConnectionComplete.
			loginManagerHelper.startLoginManagerAutoConnection(this, 5000);
		}
	}
	
	/**
	 * Marks the app as logged in, shows a local or remote success toast, and replaces this screen
	 * with the main activity.
	 */
	private void loginComplete()
	{
		hideWait();
		
		GreenWaveApp.instance().clearCustomImagesfromCache();
		GreenWaveApp.instance().setLoggedIn(true);

		// Passing 0 and 0 turns off the window transition animation.
		overridePendingTransition(0, 0);
		if (GreenWaveApp.instance().isGatewayLocallyConnected())
		{
			Toast.makeText(this, getString(R.string.alert_local_login_success_message), 1).show();
		}
		else
		{
			Toast.makeText(this, getString(R.string.alert_remote_login_success_message), 1).show();
		}
		this.finish();
		Intent greenWaveActivityIntent = new Intent(this, GreenWaveActivity.class);
		startActivity(greenWaveActivityIntent);		
	}

	/**
	 * Shows or hides only the save-password checkbox.
	 */
	private void hideContent(boolean hidden)
	{
		int visibility = hidden?View.INVISIBLE:View.VISIBLE;
		savePasswordCheckBox.setVisibility(visibility);
	}
	
	/**
	 * D-pad centre, up and down are consumed and do nothing; every other key gets the default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event)
	{
		if(keyCode != KeyEvent.KEYCODE_DPAD_CENTER && keyCode != KeyEvent.KEYCODE_DPAD_UP
			&& keyCode != KeyEvent.KEYCODE_DPAD_DOWN)
	    {
			return super.onKeyDown(keyCode, event);
	    }

		return true;
	}

	// shows the non-dismissible wait dialog
	private void showWait()
	{
		mProgressDialog.show(GreenWaveApp.instance(), "", "", true, false, null);
	}

	// hides ProgressDialog previously shown
	private void hideWait()
	{
		mProgressDialog.cancel();
	}
	
	/**
	 * Prefills the saved username and, on confirm, sends a reset request for exactly the text
	 * entered, with no format check here.
	 */
	public void showAlertResetPassword()
	{
        LayoutInflater li = LayoutInflater.from(this);
        View prompt = li.inflate(R.layout.resetpassword_dialog, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                this);
        alertDialogBuilder.setView(prompt);
        final EditText user = (EditText) prompt.findViewById(R.id.login_name);
        user.setText(Config.instance().getUsername());
        alertDialogBuilder.setTitle(R.string.alert_reset_password);

        alertDialogBuilder
            .setCancelable(true)
            .setPositiveButton(R.string.settings_remote_access_reset_btn,new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int id) {
                    // get user input and set it to result
                	username = user.getText().toString();
					InputMethodManager imm = (InputMethodManager)getSystemService(
						      Context.INPUT_METHOD_SERVICE);		
					imm.hideSoftInputFromWindow(user.getWindowToken(), 0);
					resetThePasswordForEmail(user.getText().toString());
					showWait();
                }
              })
            .setNegativeButton(R.string.alert_cancel,
              new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int id) {
					InputMethodManager imm = (InputMethodManager)getSystemService(
						      Context.INPUT_METHOD_SERVICE);		
					imm.hideSoftInputFromWindow(user.getWindowToken(), 0);
                    dialog.cancel();
                }
              });
 
        AlertDialog alertDialog = alertDialogBuilder.create();	
        alertDialog.show();	      
		
	}
	
	/**
	 * Address of the last reset request; showAlertPasswordResetSuccess reads it when the reply
	 * arrives.
	 */
	private String email;

	/**
	 * The reply is delivered to requestCompleted because this activity is passed as the request
	 * listener.
	 */
	private void sendAccountPasswordResetStart()
	{
		showWait();
		GWServer.instance().accountPasswordResetStart(this, email);
	}	

	// Send password reset email to given parameter
	public void resetThePasswordForEmail(String _email)
	{
		email = _email;
		sendAccountPasswordResetStart();
	}

	// Handles completed asynchronous GWRequests; currently used for the password reset request.
	@Override
	public void requestCompleted(GWRequest _request)
	{
		// Only password reset replies are handled; other request types are ignored.
		if (_request instanceof GWAccountPasswordResetStart)
		{
			hideWait();

			// A 200 shows the success alert; 404 or 500 is treated as an invalid email; any other
			// code, for example 403, goes to the app's generic server error handler.
			if (_request.resultCode != 200)
			{
				if (_request.resultCode != 500 && _request.resultCode != 404)
				{
					String alertTitle = "";
					String message = getResources().getString(R.string.settings_unable_to_communicate);

					GreenWaveApp.instance().gwServerRequestHasEncounteredError(_request.resultCode,
						alertTitle, message, this);

				}
				else
				{
					showAlertInvalidEmail();
					settingsButton.setEnabled(true);
				}

			}
			else
			{
				showAlertPasswordResetSuccess();
			}
		}
	}

	// This function is called if there is a network change
	public void onNetworkChange(boolean hasConnection)
	{
		// On a regained connection the screen restarts itself, which reruns onCreate and its
		// automatic connection, unless it was launched for logout.
		if (hasConnection && !"action_logout".equals(getIntent().getAction()))
		{
			this.finish();
			Intent greenWaveActivityIntent = new Intent(this, LoginActivity.class);
			startActivity(greenWaveActivityIntent);				
		}
	}
	
	@Override
	public void onLoginManagerConnectionComplete(LoginManagerResult result) 
	{
		// Every success status sets GWServer's URL and token before starting a PostLoginProcess,
		// so later requests use the new connection.
		switch (result.getStatus())
		{
		// A secure local connection caches its token as the non-expiring token along with the
		// local URL.
		case LM_SUCCESS_LOCAL_SECURE:
			{
				// Set connected locally true
				GreenWaveApp.instance().setGatewayLocallyConnected(true);
				
				Config.instance().setLocalUrlCache(result.getUrl());
				Config.instance().setNonExpiringTokenCache(result.getToken());
				GWServer.instance().serverUrl = result.getUrl();
				GWServer.instance().token = result.getToken();
				PostLoginProcess postLoginProcess = new PostLoginProcess(this, this);
				postLoginProcess.start();
			}
			break;
		// A plain local connection still sets the token on GWServer but caches an empty
		// non-expiring token.
		case LM_SUCCESS_LOCAL:
			{
				// Set connected locally true
				GreenWaveApp.instance().setGatewayLocallyConnected(true);
				
				Config.instance().setLocalUrlCache(result.getUrl());
				Config.instance().setNonExpiringTokenCache("");
				GWServer.instance().serverUrl = result.getUrl();
				GWServer.instance().token = result.getToken();
				PostLoginProcess postLoginProcess = new PostLoginProcess(this, this);
				postLoginProcess.start();
			}
			break;
		// Registration required: this screen finishes and the secure network screen opens with the
		// gateway id and type, using CLEAR_TOP so it is reused if it is already in the back stack.
		case LM_FAIL_REQUIRESDEVICEREGISTRATION:
			{
				hideWait();
				this.finish();
				Intent intent = new Intent(this, SecuritySecureNetworkActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("gatewayId", result.getGatewayId());
				intent.putExtra("gatewayType", result.getGatewayType());	
				GWServer.instance().serverUrl = result.getUrl();	
				startActivity(intent);
			}
			break;
		// A remote username and password login saves the returned credentials in Config and copies
		// them to GWServer.
		case LM_SUCCESS_REMOTE_NORMAL:
			{
				GreenWaveApp.instance().setGatewayLocallyConnected(false);

				GWServer.instance().serverUrl = result.getUrl();
				GWServer.instance().token = result.getToken();

				Config.instance().setUsername(result.getUsername());
				Config.instance().setPassword(result.getPassword());
				GWServer.instance().username = result.getUsername();
				GWServer.instance().password = result.getPassword();

				PostLoginProcess postLoginProcess = new PostLoginProcess(this, this);
				postLoginProcess.start();
			}
			break;
		// A remote token login updates only the URL and token and leaves stored credentials
		// unchanged.
		case LM_SUCCESS_REMOTE_TOKEN:
			{
				GreenWaveApp.instance().setGatewayLocallyConnected(false);
				
				GWServer.instance().serverUrl = result.getUrl();
				GWServer.instance().token = result.getToken();
				PostLoginProcess postLoginProcess = new PostLoginProcess(this, this);
				postLoginProcess.start();
			}			
			break;
		// Failure leads to setup selection if the result came from gateway discovery or the server
		// URL is local; otherwise the branch below decides.
		case LM_FAIL:
			{
				hideWait();
				
				// Go to setup selection, or report a login error
				if (result.isGatewayConnect()) 
				{
					startActivity(new Intent(this, SetupSelectActionActivity.class));
				} 
				else if (Connectivity.isLocalAddress(Config.instance().getServerUrl(), true))
				{
					startActivity(new Intent(this, SetupSelectActionActivity.class));					
				} 
				else 
				{
					
					String alertTitle = getResources().getString(R.string.alert_error_login_title);
					String message = getResources().getString(R.string.alert_error_login_message);
					
					// For an attempt started by connectToGateway with discovery off, the user is
					// sent to setup; in all other cases a generic login error is reported with
					// code 500.
					if (isConnectBtnPressed && Config.instance().getConnectGateway() == false) {
						startActivity(new Intent(this, SetupSelectActionActivity.class));
					} else {
						int errorCode = 500;
						GreenWaveApp.instance().gwServerRequestHasEncounteredError(errorCode, alertTitle, message, this);
					}					
				}	
			}		
			break;												
		}
		
		// Reset after every status, including those the switch does not list.
		isConnectBtnPressed = false;
	}

	@Override
	public void onPostLoginProcessCompleteEvent(PostLoginProcess _postLoginProcess) 
	{
		hideWait();
        	
		boolean postLoginErrorCheck = false;
 
		// The same test that picked the direct local path in connectToGateway, recomputed from
		// Config, so only that path has its post-login error code checked.
		if ((!Config.instance().getConnectGateway() &&
        		Connectivity.isLocalAddress(Config.instance().getServerUrl(), true) && Config.instance().getServerUrl().contains("http://")))
		{
			postLoginErrorCheck = true;
		
		}
        
		// Report an error if a direct local login failed during post-login processing
        if (postLoginErrorCheck && _postLoginProcess.getErrorCode() != 200)
        {
			// With the direct local path, any post-login code other than 200 is reported as a
			// login error with code 500, and the screen stays open.
			String alertTitle = getResources().getString(R.string.alert_error_login_title);
            String message = getResources().getString(R.string.alert_error_login_message);
            
			int errorCode = 500;
			GreenWaveApp.instance().gwServerRequestHasEncounteredError(errorCode, alertTitle, message, this);
                               
        }
        else
        {
        	// Every other path completes the login regardless of the post-login error code.
        	loginComplete();
        }
    }
}
