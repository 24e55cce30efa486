/*
 * Tests a remote server with a token-based connection and a username and password connection, then
 * reports one combined result to its listener. startAuto starts the token test at once and the
 * normal test after a delay. startNormalTest checks the URL, username and password, marks the
 * token test as already failed, and runs only the normal test. Each test callback stores its
 * result and calls checkRemoteTokenAndNormalStatus. That method notifies only when both statuses
 * form a known pair, and a token success outranks a normal success. The listener is cleared after
 * the first notification, so it fires at most once.
 */
package com.telrovik.network.RemoteConnectionManager;

import android.content.Context;
import android.os.Handler;

import com.telrovik.network.RemoteConnectionNormal.RemoteConnectionNormal;
import com.telrovik.network.RemoteConnectionNormal.RemoteConnectionNormalInputParameters;
import com.telrovik.network.RemoteConnectionNormal.RemoteConnectionNormalListener;
import com.telrovik.network.RemoteConnectionNormal.RemoteConnectionNormalResult;
import com.telrovik.network.RemoteConnectionNormal.RemoteConnectionNormalStatus;
import com.telrovik.network.RemoteConnectionToken.RemoteConnectionToken;
import com.telrovik.network.RemoteConnectionToken.RemoteConnectionTokenInputParameters;
import com.telrovik.network.RemoteConnectionToken.RemoteConnectionTokenListener;
import com.telrovik.network.RemoteConnectionToken.RemoteConnectionTokenResult;
import com.telrovik.network.RemoteConnectionToken.RemoteConnectionTokenStatus;

public class RemoteConnectionManager implements RemoteConnectionTokenListener, RemoteConnectionNormalListener {
	private Context context;
	private RemoteConnectionManagerListener listener;
	private RemoteConnectionManagerInputParameters inputParameters;
	
	private RemoteConnectionManagerResult result;
	private RemoteConnectionTokenResult remoteConnectionTokenResult;
	/**
	 * These start as fresh result objects, and each test's callback replaces one of them. Until
	 * both hold a recognised status, the combined check keeps waiting.
	 */
	private RemoteConnectionNormalResult remoteConnectionNormalResult;
	
	public RemoteConnectionManager(Context pContext, RemoteConnectionManagerListener pListener, RemoteConnectionManagerInputParameters pInputParameters){
		context = pContext;
		listener  = pListener;
		inputParameters = pInputParameters;
		
		result = new RemoteConnectionManagerResult();
		remoteConnectionTokenResult = new RemoteConnectionTokenResult();
		remoteConnectionNormalResult = new RemoteConnectionNormalResult();
	}
	
	public void startAuto(){
		//test input parameters
		boolean remoteServerUrltest = false;
		if (inputParameters.getRemoteServerUrl()!= null && inputParameters.getRemoteServerUrl().length() > 0){ remoteServerUrltest = true; }
		
		boolean nonExpiringTokenTest = false;
		if (inputParameters.getNonExpiringToken() != null && inputParameters.getNonExpiringToken().length() > 0){ nonExpiringTokenTest = true; }
		
		int normalConnectionTestDelay = 0; //ms
		// For example, a URL of "a" with a non-expiring token "t" gives a 2000 ms delay, while an
		// empty token gives 0 ms. Even at 0 ms the normal test is posted, so it starts on a later
		// Handler turn, not inline.
		if (remoteServerUrltest && nonExpiringTokenTest) { normalConnectionTestDelay = 2000; }
		
		//1) launch token test
		startRemoteConnectionToken();
		
		//2) Launch normal connection test with a delay
		Handler handlerTimer = new Handler();
		// new Handler() binds to the calling thread's Looper, so startAuto must run on a thread
		// that has one, such as the main thread.
		handlerTimer.postDelayed(new Runnable(){
			public void run() {
				startRemoteConnectionNormal();
			}
		}, normalConnectionTestDelay); 
	}
	
	public void startNormalTest() {
		//test input parameters
		boolean remoteServerUrltest = false;
		if (inputParameters.getRemoteServerUrl()!= null && inputParameters.getRemoteServerUrl().length() > 0){ remoteServerUrltest = true; }
		
		boolean usernameTest = false;
		if (inputParameters.getUsername()!= null && inputParameters.getUsername().length() > 0){ usernameTest = true; }
		
		boolean passwordTest = false;
		if (inputParameters.getPassword()!= null && inputParameters.getPassword().length() > 0){ passwordTest = true; }
		
		if (remoteServerUrltest && usernameTest && passwordTest){
			// Presetting the token status to RCT_FAIL means the normal test's callback alone
			// completes a known pair, such as RCT_FAIL with RCN_SUCCESS. Without it, the check
			// would depend on whatever status the fresh token result holds.
			remoteConnectionTokenResult.setStatus(RemoteConnectionTokenStatus.RCT_FAIL);
			startRemoteConnectionNormal();
		} else {
			// If any field is null or empty, the listener is told of the failure synchronously,
			// inside this call, and no test runs.
			result = resultFail();
			notifyListener();
		}
	}
	
	private void startRemoteConnectionToken(){
		//1) remote connection token
		RemoteConnectionTokenInputParameters rctInputParameters = new RemoteConnectionTokenInputParameters();
		rctInputParameters.setRemoteServerUrl(inputParameters.getRemoteServerUrl());
		rctInputParameters.setExpiringToken(inputParameters.getExpiringToken());
		rctInputParameters.setNonExpiringToken(inputParameters.getNonExpiringToken());
		// The token tester is not kept in a field. Only its callback reaches back into this
		// manager.
		RemoteConnectionToken remoteConnectionToken = new RemoteConnectionToken(context, this, rctInputParameters);
		remoteConnectionToken.start();
	}
	
	private void startRemoteConnectionNormal(){
		//1) remote connection normal
		RemoteConnectionNormalInputParameters rcnInputParameters = new RemoteConnectionNormalInputParameters();
		rcnInputParameters.setRemoteServerUrl(inputParameters.getRemoteServerUrl());
		rcnInputParameters.setUsername(inputParameters.getUsername());
		rcnInputParameters.setPassword(inputParameters.getPassword());
		RemoteConnectionNormal remoteConnectionNormal = new RemoteConnectionNormal(context, this, rcnInputParameters);
		remoteConnectionNormal.start();
	}
	
	private RemoteConnectionManagerResult resultFail() {
		result.setStatus(RemoteConnectionManagerStatus.RCM_FAIL);
        return result;
	}
	
	/**
	 * Copies only the token and URL, so the username and password stay as they already were on the
	 * shared result object.
	 */
	private RemoteConnectionManagerResult resultSuccessToken() {
		result.setToken(remoteConnectionTokenResult.getToken());
		result.setUrl(remoteConnectionTokenResult.getUrl());
		result.setStatus(RemoteConnectionManagerStatus.RCM_SUCCESS_TOKEN);
        return result;
	}
	
	private RemoteConnectionManagerResult resultSuccessNormal() {
		result.setToken(remoteConnectionNormalResult.getToken());
		result.setUrl(remoteConnectionNormalResult.getUrl());
		result.setUsername(remoteConnectionNormalResult.getUsername());
		result.setPassword(remoteConnectionNormalResult.getPassword());
		result.setStatus(RemoteConnectionManagerStatus.RCM_SUCCESS_NORMAL);
        return result;
	}
	
	// LISTENER RemoteConnectionToken
	public void onRemoteConnectionTokenComplete(RemoteConnectionTokenResult pResult) {
		remoteConnectionTokenResult = pResult;
		checkRemoteTokenAndNormalStatus();
    }
	
	// LISTENER RemoteConnectionNormal
	public void onRemoteConnectionNormalComplete(RemoteConnectionNormalResult pResult) {
		remoteConnectionNormalResult = pResult;
		checkRemoteTokenAndNormalStatus();
    }
	
	// notifies only once both tests have a status; otherwise still pending
	private void checkRemoteTokenAndNormalStatus(){
		// Four status pairs lead to a notification. Any other combination, for example one test
		// still pending, returns without doing anything.
		RemoteConnectionTokenStatus rcmTokenStatus = remoteConnectionTokenResult.getStatus();
		RemoteConnectionNormalStatus rcmNormalStatus = remoteConnectionNormalResult.getStatus();
		
		if (rcmTokenStatus == RemoteConnectionTokenStatus.RCT_FAIL && rcmNormalStatus == RemoteConnectionNormalStatus.RCN_FAIL ) {
			result = resultFail();
			notifyListener();
			
		} else if (rcmTokenStatus == RemoteConnectionTokenStatus.RCT_SUCCESS && rcmNormalStatus == RemoteConnectionNormalStatus.RCN_FAIL ) {
			result = resultSuccessToken();
			notifyListener();
			
		} else if (rcmTokenStatus == RemoteConnectionTokenStatus.RCT_FAIL && rcmNormalStatus == RemoteConnectionNormalStatus.RCN_SUCCESS ) {
			result = resultSuccessNormal();
			notifyListener();
			
		} else if (rcmTokenStatus == RemoteConnectionTokenStatus.RCT_SUCCESS && rcmNormalStatus == RemoteConnectionNormalStatus.RCN_SUCCESS ) {
			result = resultSuccessToken();
			notifyListener();
		}
	}
	
	private void notifyListener(){
		if (listener != null){
			listener.onRemoteConnectionManagerComplete(result);
			// Nulling the listener stops a second completion, for example a late test callback,
			// from notifying again.
			listener = null;
		}
	}
}
