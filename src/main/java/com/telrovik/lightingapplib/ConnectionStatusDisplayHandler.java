package com.telrovik.lightingapplib;

import android.content.Context;

import com.telrovik.view.Toast;

/**
 * Helper class for displaying the results to display all messages regarding the connection status:
 *  Hence it responsible for:<br> 
 *  <li> Success<br>
 *  <li> Failure<br>
 * all only to applications that are using the GreenWave libraries.<br> 
 * 
 */
public class ConnectionStatusDisplayHandler {

	Context context = null;


	/**
	 * Constructor
	 *
	 */
	public ConnectionStatusDisplayHandler(Context pContext) {
		this.context = pContext;
	}

	/**
	 * 
	 * Show message success for the user when connected to use in both local and remote cases. <br>.
	 *
	 */
	public void showSuccessStatus()
	{
		// Which message is shown depends only on the app's current local connection state, not on
		// how this handler was constructed.
		if (GreenWaveApp.instance().isGatewayLocallyConnected()) {
			// The literal 1 is passed as the toast duration, the same value in every method of
			// this class.
			Toast.makeText(context, context.getResources().getString(R.string.alert_local_login_success_message), 1).show(); 
		}
		else {
			Toast.makeText(context, context.getResources().getString(R.string.alert_remote_login_success_message), 1).show(); 
		}
	}


	/** Show message failure for the user when connected locally to wifi but no GREENWAVE device was detected
	 *
	 **/
	public void showFailedStatusNoGateway()
	{
		// This is the failure message for the case where the device is on wifi but no gateway was
		// detected.
		Toast.makeText(context, context.getResources().getString(R.string.alert_error_no_gateway_was_detected), 1).show(); 
	}


	/** Show message failure for the user when not connected locally to wifi but in Remote Access
	 *
	 **/
	public void showFailedStatusNoGatewayAdviseToConnectToWifi()
	{
		// This is the failure message for the remote case, advising the user to connect to wifi.
		Toast.makeText(context, context.getResources().getString(R.string.alert_error_login_message_wifi), 1).show(); 
	}	
}
