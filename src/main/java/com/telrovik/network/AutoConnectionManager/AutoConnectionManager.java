/*
 * Runs a local and a remote connection attempt and reports a single combined result to the
 * listener. start() builds parameters for both sub-managers from the shared input. It then starts
 * the local attempt, or feeds in a local failure when gateway connect is off, and starts the
 * remote attempt. Each completion callback stores its sub-result. A local success is reported at
 * once. A remote outcome is reported only once the stored local status is LCM_FAIL, whichever
 * callback arrives last. notifyListener clears the listener, so later callbacks report nothing.
 */
package com.telrovik.network.AutoConnectionManager;

import android.content.Context;

import com.telrovik.network.LocalConnectionManager.LocalConnectionManager;
import com.telrovik.network.LocalConnectionManager.LocalConnectionManagerInputParameters;
import com.telrovik.network.LocalConnectionManager.LocalConnectionManagerListener;
import com.telrovik.network.LocalConnectionManager.LocalConnectionManagerResult;
import com.telrovik.network.LocalConnectionManager.LocalConnectionManagerStatus;
import com.telrovik.network.RemoteConnectionManager.RemoteConnectionManager;
import com.telrovik.network.RemoteConnectionManager.RemoteConnectionManagerInputParameters;
import com.telrovik.network.RemoteConnectionManager.RemoteConnectionManagerListener;
import com.telrovik.network.RemoteConnectionManager.RemoteConnectionManagerResult;
import com.telrovik.network.RemoteConnectionManager.RemoteConnectionManagerStatus;

public class AutoConnectionManager implements LocalConnectionManagerListener, RemoteConnectionManagerListener {
	
	private AutoConnectionManagerInputParameters inputParameters;
	/**
	 * Most result builders fill in and return this same object, so fields set by an earlier
	 * builder stay in it.
	 */
	private AutoConnectionManagerResult result;
	
	private AutoConnectionManagerListener listener;
	private Context context;
	
	private LocalConnectionManager localConnectionManager;
	private RemoteConnectionManager remoteConnectionManager;
	
	/**
	 * Until a callback replaces them, these two hold freshly created results, so the status check
	 * before both have finished does not see real outcomes.
	 */
	private LocalConnectionManagerResult localConnectionManagerResult;
	private RemoteConnectionManagerResult remoteConnectionManagerResult;
	
	public AutoConnectionManager( Context pContext, AutoConnectionManagerListener pListener, AutoConnectionManagerInputParameters pInputParameters ) {
		this.context = pContext;
		this.listener = pListener;
		this.inputParameters = pInputParameters;
		// The result objects are created here so that the status check can read them even when a
		// callback has not arrived yet.
		this.result = new AutoConnectionManagerResult();
		this.localConnectionManagerResult = new LocalConnectionManagerResult();
		this.remoteConnectionManagerResult = new RemoteConnectionManagerResult();
	}
	
	public void start() {
		// create local connection manager
		LocalConnectionManagerInputParameters lcmInputParameters = new LocalConnectionManagerInputParameters();
		lcmInputParameters.setLocalUrlCache( inputParameters.getLocalUrlCache() );
		lcmInputParameters.setGatewayConnect( inputParameters.isGatewayConnect() );
		lcmInputParameters.setNonExpiringToken( inputParameters.getNonExpiringToken() );
		lcmInputParameters.setDeviceStringIdentifier( inputParameters.getDeviceStringIdentifier() );
		lcmInputParameters.setLocalConnectionSearchCustomimeout( inputParameters.getLocalConnectionSearchCustomimeout() );
		// Passing this as listener routes the local outcome to onLocalConnectionManagerComplete.
		localConnectionManager = new LocalConnectionManager( context, this, lcmInputParameters );
		
		// create remote connection manager
		RemoteConnectionManagerInputParameters rcmInputParameters = new RemoteConnectionManagerInputParameters();
		rcmInputParameters.setRemoteServerUrl( inputParameters.getRemoteServerUrl() );
		rcmInputParameters.setNonExpiringToken(inputParameters.getNonExpiringToken() );
		rcmInputParameters.setUsername( inputParameters.getUsername() );
		rcmInputParameters.setPassword( inputParameters.getPassword() );
		remoteConnectionManager = new RemoteConnectionManager( context, this, rcmInputParameters );
		
		// With gateway connect off, the local step is skipped. A result with LCM_FAIL is passed
		// straight to the callback, so the local side already counts as failed before remote
		// starts.
		if ( inputParameters.isGatewayConnect() ) {
			// setup local first
			startLocalConnectionManager();
		} else {
			// we must fake a wait for local and then go into remote
			LocalConnectionManagerResult result = new LocalConnectionManagerResult();
			result.setStatus( LocalConnectionManagerStatus.LCM_FAIL );
			onLocalConnectionManagerComplete( result );
		}
		
		// run remote
		startRemoteConnectionManager();
	}
	
	/*
	 * LOCAL CONNECTION MANAGER METHODS
	 */
	private void startLocalConnectionManager() {
		localConnectionManager.start();
	}
	
	/*
	 * REMOTE CONNECTION MANAGER METHODS
	 */
	private void startRemoteConnectionManager() {
		remoteConnectionManager.startAuto();
	}
	
	/*
	 * HELPER FUNCTIONS
	 */
	private AutoConnectionManagerResult resultLCMSuccessSecure() {
		result.setStatus( AutoConnectionManagerStatus.ACM_SUCCESS_LOCAL_SECURE );
		result.setUrl( localConnectionManagerResult.getUrl() );
		result.setGatewayType( localConnectionManagerResult.getGatewayType() );
		result.setGatewayId( localConnectionManagerResult.getGatewayId() );
		return result;
	}
	private AutoConnectionManagerResult resultLCMSuccessCacheSecure() {
		// Unlike the other builders, this one returns a new object, so no values left by an
		// earlier builder carry over.
		AutoConnectionManagerResult result = new AutoConnectionManagerResult();
		result.setStatus( AutoConnectionManagerStatus.ACM_SUCCESS_LOCAL_CACHE_SECURE );
		result.setUrl( localConnectionManagerResult.getUrl() );
		result.setGatewayId( localConnectionManagerResult.getGatewayId() );
		result.setToken( localConnectionManagerResult.getToken() );
		return result;
	}
	private AutoConnectionManagerResult resultLCMSuccessLocal() {
		result.setStatus(AutoConnectionManagerStatus.ACM_SUCCESS_LOCAL);
		result.setUrl( localConnectionManagerResult.getUrl() );
		result.setToken( localConnectionManagerResult.getToken() );
		result.setGatewayId( localConnectionManagerResult.getGatewayId() );
		return result;
	}
	/**
	 * Sets only the status, token and url. Any username or password already in the shared result
	 * stays as it was.
	 */
	private AutoConnectionManagerResult resultRCMSuccessToken() {
		result.setStatus(AutoConnectionManagerStatus.ACM_SUCCESS_REMOTE_TOKEN);
		result.setToken( remoteConnectionManagerResult.getToken() );
		result.setUrl(remoteConnectionManagerResult.getUrl());
		return result;
	}
	private AutoConnectionManagerResult resultRCMSuccessNormal() {
		result.setStatus(AutoConnectionManagerStatus.ACM_SUCCESS_REMOTE_NORMAL);
		result.setUsername(remoteConnectionManagerResult.getUsername());
		result.setPassword(remoteConnectionManagerResult.getPassword());
		result.setToken(remoteConnectionManagerResult.getToken());
		result.setUrl(remoteConnectionManagerResult.getUrl());
		return result;
	}
	/**
	 * Changes only the status and keeps any fields filled in earlier.
	 */
	private AutoConnectionManagerResult resultFail() {
		result.setStatus(AutoConnectionManagerStatus.ACM_FAIL);
		return result;
	}
	
	/*
	 * LOCAL/REMOTE CONNECTION MANAGER LISTENERS
	 */

	@Override
	public void onRemoteConnectionManagerComplete( RemoteConnectionManagerResult pResult ) {
		// The stored remote result is kept even when local has not finished, so the later local
		// callback can combine the two.
		remoteConnectionManagerResult = pResult;
		
		// switch enum
		switch ( pResult.getStatus() ) {
		
		default:
			break;
			
		}
		// This reports only if the stored local status is LCM_FAIL. Otherwise nothing happens
		// until the local callback runs the same check.
		waitForLocalConnectionManager();
	}
	@Override
	public void onLocalConnectionManagerComplete( LocalConnectionManagerResult pResult ) {
		// Any local success status is reported immediately, whatever the remote state is.
		localConnectionManagerResult = pResult;
		
		// switch enum
		switch ( pResult.getStatus() ) {
		
		case LCM_SUCCESS_SECURE:
			result = resultLCMSuccessSecure();
			notifyListener();
			break;
		case LCM_SUCCESS_CACHE_SECURE:
			result = resultLCMSuccessCacheSecure();
			notifyListener();
			break;
		case LCM_SUCCESS:
			result = resultLCMSuccessLocal();
			notifyListener();
			break;
		// Any other local status goes to the combined check. If remote has not finished yet,
		// nothing matches, and the remote callback reports later.
		default:
			waitForRemoteConnectionManager();
			break;
			
		}
	}
	
	private void checkRemoteAndLocalStatus() {
		RemoteConnectionManagerStatus rcmStatus = remoteConnectionManagerResult.getStatus();
		LocalConnectionManagerStatus lcmStatus = localConnectionManagerResult.getStatus();
		
		// Only these three pairings report. For example, LCM_FAIL with RCM_SUCCESS_TOKEN yields
		// ACM_SUCCESS_REMOTE_TOKEN, while LCM_FAIL with a fresh or other remote status reports
		// nothing.
		if ( lcmStatus == LocalConnectionManagerStatus.LCM_FAIL && rcmStatus == RemoteConnectionManagerStatus.RCM_FAIL ) {
			// both failed
			result = resultFail();
			notifyListener();
		} else if ( lcmStatus == LocalConnectionManagerStatus.LCM_FAIL && rcmStatus == RemoteConnectionManagerStatus.RCM_SUCCESS_TOKEN ) {
			// lcm failed, tokenized login
			result = resultRCMSuccessToken();
			notifyListener();
		} else if ( lcmStatus == LocalConnectionManagerStatus.LCM_FAIL && rcmStatus == RemoteConnectionManagerStatus.RCM_SUCCESS_NORMAL ) {
			result = resultRCMSuccessNormal();
			notifyListener();
		}
		
	}
	
	/**
	 * Both wait methods do the same thing: each runs the combined check right away and does not
	 * block.
	 */
	private void waitForRemoteConnectionManager() {
		checkRemoteAndLocalStatus();
	}
	private void waitForLocalConnectionManager() {
		checkRemoteAndLocalStatus();
	}
	private void notifyListener() {
		// A null listener means a result was already delivered, so at most one notification goes
		// out.
		if ( listener != null ) {
			listener.onAutoConnectionManagerComplete( result );
			// Clearing the listener after the first report drops any outcome that completes later.
			this.listener = null;
		}
	}

}
