/*
 * Logs in to a given server URL with a user name and password, and tells the listener whether it
 * worked, echoing the URL on success under the service id passed in. setListener() must be called
 * before start(), or the outcome is dropped. The listener is cleared after its first report. After
 * a successful report, getToken() returns the login token.
 */
package com.telrovik.network;

import com.telrovik.GOPLib.GWLogin;
import com.telrovik.GOPLib.GWRequest;
import com.telrovik.GOPLib.GWServer;

public class LoginToUrlTask implements GWRequest.GWRequestEvent {

	private String mServerUrl = "";
	private String mUserName = "";
	private String mPassword = "";
	private String mToken = "";
	protected GatewayDiscoveryEventListener mListener;
	private int serviceId = 4;
	private int customTimeout = 0;

	public LoginToUrlTask(String pRemoteServerUrl, String pUserName,
			String pPassword, int pServiceId, int pTimeout) {
		mServerUrl = pRemoteServerUrl;
		mUserName = pUserName;
		mPassword = pPassword;
		serviceId = pServiceId;
		customTimeout = pTimeout;
	}

	public void start() {
		// A null or empty password skips the request and reports an empty URL with error code 0.
		if (mPassword != null && !mPassword.equals("")) {
			GWServer.instance().login(this, mUserName, mPassword, mServerUrl,
					customTimeout);
		} else {
			gatewayUrlHasBeenFound("", 0);
		}
	}

	public void setListener(GatewayDiscoveryEventListener pCallback) {
		mListener = pCallback;
	}

	// **********************************
	// *** GWRequestEvent handlers ***
	// **********************************

	public void requestCompleted(GWRequest request) {

		// **** Login Request
		if (request.resultCode != 200) {
			GWLogin.Response response = (GWLogin.Response) request.response;
			// Failures pass the request's own result code as the error code, with an empty URL.
			gatewayUrlHasBeenFound("", request.resultCode);
		} else {
			GWLogin.Response resp = (GWLogin.Response) request.response;
			String token = resp.token;
			// A 200 reply without a token still counts as failure: empty URL, error code 200.
			if (token == null || token.equals("")) {
				gatewayUrlHasBeenFound("", request.resultCode);
				mToken = "";
			} else {
				mToken = resp.token;
				// The URL given to the constructor is echoed back as the found URL.
				gatewayUrlHasBeenFound(mServerUrl, request.resultCode);
			}
		}

	}

	public String getToken() {
		return mToken;
	}

	// **********************************
	// *** Private Methods ***
	// **********************************

	private void gatewayUrlHasBeenFound(String url, int pErrorCode) {
		if (mListener != null) {
			mListener.gatewayDiscoveryUrlHasBeenFound(serviceId, url,
					pErrorCode);
			// Cleared so that any later call reports nothing.
			mListener = null;
		}
	}
}
