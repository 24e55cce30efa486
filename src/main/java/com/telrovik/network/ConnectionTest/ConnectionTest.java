/*
 * Runs one gateway connection check, either a token check against a URL or a username and password
 * login, and reports the outcome. Each start method records the credentials and URL it sends in
 * the shared result, then passes this object to the GWServer singleton as the request callback.
 * requestCompleted maps the finished request's type and result code to a status and notifies the
 * listener.
 */
package com.telrovik.network.ConnectionTest;

import android.content.Context;

import com.telrovik.GOPLib.GWGatewayGetInfo;
import com.telrovik.GOPLib.GWLogin;
import com.telrovik.GOPLib.GWRequest;
import com.telrovik.GOPLib.GWServer;

public class ConnectionTest implements GWRequest.GWRequestEvent {
	private Context context;
	private ConnectionTestListener listener;
	ConnectionTestInputParameters inputParameters;
	/**
	 * Shared by every start method and requestCompleted; this same object is handed to the
	 * listener.
	 */
	ConnectionTestResult result;

	private static long REMOTESERVER_CONNECTION_TEST = 10000;	//10 seconds
	/**
	 * All three token checks pass this shorter timeout; only the login passes the value above.
	 */
	private static long LOCALSERVER_CONNECTION_TEST = 5000;	//5 seconds
	
	public ConnectionTest(Context pContext, ConnectionTestListener pListener, ConnectionTestInputParameters pInputParameters){
		this.context = pContext;
		this.listener = pListener;
		this.inputParameters = pInputParameters;
		result = new ConnectionTestResult();
	}
	
	/**
	 * Sends the expiring token to the cached local URL; the token and URL recorded in the result
	 * are the ones sent.
	 */
	public void startVerificationForLocalUrlCache(){
		//USE THE TOKEN TO CHECK THE LOCALCACHE
		result.setToken(inputParameters.getExpiringToken());
		result.setUrl(inputParameters.getLocalUrlCache());
		GWServer.instance().nonExpiringTokenTest(this, inputParameters.getExpiringToken(), inputParameters.getLocalUrlCache(), LOCALSERVER_CONNECTION_TEST);
	}

	
	public void startTokenVerificationForLocalCacheUrl(){
		result.setToken(inputParameters.getNonExpiringToken());
		result.setUrl(inputParameters.getLocalUrlCache());
		GWServer.instance().nonExpiringTokenTest(this, inputParameters.getNonExpiringToken(), inputParameters.getLocalUrlCache(), LOCALSERVER_CONNECTION_TEST);
	}
	
	public void startTokenVerificationForRemoteUrl(){
		result.setToken(inputParameters.getNonExpiringToken());
		result.setUrl(inputParameters.getRemoteServerUrl());
		GWServer.instance().nonExpiringTokenTest(this, inputParameters.getNonExpiringToken(), inputParameters.getRemoteServerUrl(), LOCALSERVER_CONNECTION_TEST);
	}
	
	public void startUsernameVerificationForRemoteUrl(){
		result.setUsername(inputParameters.getUsername());
		result.setPassword(inputParameters.getPassword());
		result.setUrl(inputParameters.getRemoteServerUrl());
		GWServer.instance().login(this, inputParameters.getUsername(), inputParameters.getPassword(), inputParameters.getRemoteServerUrl(), REMOTESERVER_CONNECTION_TEST);
	}

	@Override
	public void requestCompleted(GWRequest pRequest) {
		// For GWGatewayGetInfo, 200 succeeds, 401 means the token was rejected, and any other
		// code, e.g. 500, gives CT_FAIL_TOKEN.
		if (pRequest instanceof GWGatewayGetInfo) {
			if (pRequest.resultCode != 200) {
				if (pRequest.resultCode == 401) { 
					result.setStatus(ConnectionTestStatus.CT_FAIL_TOKEN_AUTHENTICATION);
				}else{
					result.setStatus(ConnectionTestStatus.CT_FAIL_TOKEN);
				}
			}else{
				result.setStatus(ConnectionTestStatus.CT_SUCCESS_TOKEN);
			}
		}else if (pRequest instanceof GWLogin){
			if (pRequest.resultCode != 200) {
				result.setStatus(ConnectionTestStatus.CT_FAIL_USERNAME);
			}else{
				// The response is cast only after a 200, and the token it carries is stored in the
				// result.
				GWLogin.Response resp = (GWLogin.Response)pRequest.response;
				result.setToken(resp.token);
				result.setStatus(ConnectionTestStatus.CT_SUCCESS_USERNAME);
			}
		}else{
			result.setStatus(ConnectionTestStatus.CT_FAIL_USERNAME);
		}
		
		notifyListener();
	}

    private void notifyListener(){ 
        if(listener != null){
        	listener.onConnectionTestComplete(result);
        	// Nulling the listener limits the report to one per instance, even if more requests
        	// complete.
        	listener = null;
        }
    }
}
