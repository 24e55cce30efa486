/*
 * Turns a login request into one LoginManagerResult delivered to a LoginManagerListener.
 * autoConnectionStart or manualConnectionStart builds parameters for the matching connection
 * manager, which calls back here. Most outcomes are copied into the shared result and posted
 * through loginManagerHandler. A local secure connection instead looks up a stored token with
 * TokenManager and verifies it with ConnectionTest before posting. Both handlers bind to the
 * Looper of the thread that constructs the instance, so the listener and the token test run on
 * that thread, and the one result object is reused so fields set by one step persist unless a
 * later step overwrites them.
 */
package com.telrovik.network.LoginManager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.telrovik.network.AutoConnectionManager.AutoConnectionManager;
import com.telrovik.network.AutoConnectionManager.AutoConnectionManagerInputParameters;
import com.telrovik.network.AutoConnectionManager.AutoConnectionManagerListener;
import com.telrovik.network.AutoConnectionManager.AutoConnectionManagerResult;
import com.telrovik.network.AutoConnectionManager.AutoConnectionManagerStatus;
import com.telrovik.network.ConnectionTest.ConnectionTest;
import com.telrovik.network.ConnectionTest.ConnectionTestInputParameters;
import com.telrovik.network.ConnectionTest.ConnectionTestListener;
import com.telrovik.network.ConnectionTest.ConnectionTestResult;
import com.telrovik.network.ConnectionTest.ConnectionTestStatus;
import com.telrovik.network.ManualConnectionManager.ManualConnectionManager;
import com.telrovik.network.ManualConnectionManager.ManualConnectionManagerInputParameters;
import com.telrovik.network.ManualConnectionManager.ManualConnectionManagerListener;
import com.telrovik.network.ManualConnectionManager.ManualConnectionManagerResult;
import com.telrovik.network.ManualConnectionManager.ManualConnectionManagerStatus;
import com.telrovik.network.TokenManager.TokenManager;
import com.telrovik.network.TokenManager.TokenManagerInputParameters;
import com.telrovik.network.TokenManager.TokenManagerListener;
import com.telrovik.network.TokenManager.TokenManagerResult;
import com.telrovik.network.TokenManager.TokenManagerStatus;

public class LoginManager implements AutoConnectionManagerListener, ManualConnectionManagerListener, TokenManagerListener, ConnectionTestListener {

	private Context context;
	private LoginManagerListener listener;
	private LoginManagerInputParameters inputParameters;
	private LoginManagerHandler loginManagerHandler;
	/**
	 * Single result instance that every resultXxx builder mutates and returns, so an assignment
	 * like result = resultFail() reassigns the same object.
	 */
	private LoginManagerResult result;
	
	private AutoConnectionManager autoConnectionManager;
	/**
	 * Last auto-connection outcome, starting as an empty result rather than null; most builders
	 * copy url, token and gateway fields from it, so it must be set by
	 * onAutoConnectionManagerComplete before they run.
	 */
	private AutoConnectionManagerResult autoConnectionManagerResult;
	
	private ManualConnectionManager manualConnectionManager;
	/**
	 * Null until onManualConnectionManagerComplete sets it, and read only by
	 * resultSuccessMCMRemoteNormal.
	 */
	private ManualConnectionManagerResult manualConnectionManagerResult;
	
	private TokenManager tokenManager;
	
	public LoginManager(Context pContext, LoginManagerListener pListener, LoginManagerInputParameters pInputParameters) {
		context = pContext;
		listener = pListener;
		inputParameters = pInputParameters;
		result = new LoginManagerResult();
		autoConnectionManagerResult = new AutoConnectionManagerResult();
		// Created on the constructing thread, so notifications are delivered on that thread's
		// Looper; a thread without a Looper makes the Handler constructor throw.
		loginManagerHandler = new LoginManagerHandler(this);
	}
	
	/**
	 * Copies credentials, cached and remote URLs, the token and the flags into fresh
	 * auto-connection parameters, then starts the search; the answer arrives in
	 * onAutoConnectionManagerComplete.
	 */
	public void autoConnectionStart() {
		
		AutoConnectionManagerInputParameters acmInputParameters = new AutoConnectionManagerInputParameters();
		acmInputParameters.setUsername(inputParameters.getUsername());
		acmInputParameters.setPassword(inputParameters.getPassword());
		acmInputParameters.setDeviceStringIdentifier(inputParameters.getDeviceStringIdentifier());
		acmInputParameters.setNonExpiringToken(inputParameters.getNonExpiringToken());
		acmInputParameters.setLocalUrlCache(inputParameters.getLocalUrlCache());
		acmInputParameters.setRemoteServerUrl(inputParameters.getRemoteServerUrl());
		
		acmInputParameters.setGatewayConnect(inputParameters.isGatewayConnect());
		acmInputParameters.setRemoteAutoLoginAllowed(inputParameters.isRemoteAutoLoginAllowed());
		
		acmInputParameters.setLocalConnectionSearchCustomimeout(inputParameters.getLocalConnectionSearchCustomimeout());
		
		autoConnectionManager = new AutoConnectionManager(context, this, acmInputParameters);
		
		// Recorded before start so the gateway flag is already in result whichever completion path
		// fills in the rest.
		result.setGatewayConnect(inputParameters.isGatewayConnect());
		
		autoConnectionManager.start();
		
	}
	
	
	/**
	 * Same copying as autoConnectionStart but without the local search timeout; the answer arrives
	 * in onManualConnectionManagerComplete.
	 */
	public void manualConnectionStart() {
		
		ManualConnectionManagerInputParameters mcmInputParameters = new ManualConnectionManagerInputParameters();
		mcmInputParameters.setDeviceStringIdentifier(inputParameters.getDeviceStringIdentifier());
		mcmInputParameters.setNonExpiringToken(inputParameters.getNonExpiringToken());
		mcmInputParameters.setLocalUrlCache(inputParameters.getLocalUrlCache());
		mcmInputParameters.setRemoteServerUrl(inputParameters.getRemoteServerUrl());
		mcmInputParameters.setUsername(inputParameters.getUsername());
		mcmInputParameters.setPassword(inputParameters.getPassword());
		
		mcmInputParameters.setGatewayConnect(inputParameters.isGatewayConnect());
		mcmInputParameters.setRemoteAutoLoginAllowed(inputParameters.isRemoteAutoLoginAllowed());
		
		manualConnectionManager = new ManualConnectionManager(context, this, mcmInputParameters);
		
		result.setGatewayConnect(inputParameters.isGatewayConnect());
		
		manualConnectionManager.start();
		
	}
	
	
	/**
	 * Stores a token for a gateway through a new TokenManager that replaces any earlier one; with
	 * this as listener, a completion it reports lands in onTokenManagerComplete and takes the same
	 * branches as the lookup path.
	 */
	public void registerGatewayIdAndNonExpiringToken(String pGatewayId, String pNonExpiringToken) {
		
		TokenManagerInputParameters tokenManagerInputParameters = new TokenManagerInputParameters();
		tokenManagerInputParameters.setGatewayId(pGatewayId);
		tokenManagerInputParameters.setNonExpiringToken(pNonExpiringToken);
		
		tokenManager = new TokenManager(context, this, tokenManagerInputParameters);
		
		tokenManager.setTokenForGatewayId();
		
	}
	
	private LoginManagerResult resultSuccessLocalSecure() {
		
		result.setStatus(LoginManagerStatus.LM_SUCCESS_LOCAL_SECURE);
		result.setUrl(autoConnectionManagerResult.getUrl());
		result.setToken(autoConnectionManagerResult.getToken());
		
		return result;
	}
	
	private LoginManagerResult resultSuccessLocal() {
		
		result.setStatus(LoginManagerStatus.LM_SUCCESS_LOCAL);
		result.setUrl(autoConnectionManagerResult.getUrl());
		result.setToken(autoConnectionManagerResult.getToken());
		
		return result;
	}
	
	
	/**
	 * Gives the listener the same LM_SUCCESS_LOCAL_SECURE status as a verified local secure
	 * connection, with the auto-connection url and token.
	 */
	private LoginManagerResult resultSuccessLocalCacheSecure() {
		
		result.setStatus(LoginManagerStatus.LM_SUCCESS_LOCAL_SECURE);
		result.setUrl(autoConnectionManagerResult.getUrl());
		result.setToken(autoConnectionManagerResult.getToken());
		
		return result;
	}
	
	/**
	 * Keeps whatever token result already holds and adds the gateway id and type from the
	 * auto-connection result alongside its url.
	 */
	private LoginManagerResult resultFailRequiresDeviceRegistration() {
		
		result.setStatus(LoginManagerStatus.LM_FAIL_REQUIRESDEVICEREGISTRATION);
		result.setUrl(autoConnectionManagerResult.getUrl());
		result.setGatewayId(autoConnectionManagerResult.getGatewayId());
		result.setGatewayType(autoConnectionManagerResult.getGatewayType());
		
		return result;
	}
	
	/**
	 * Copies username and password as well as url and token; resultSuccessRemoteNormal does the
	 * same from the same source.
	 */
	private LoginManagerResult resultSuccessACMRemoteNormal() {
		
		result.setStatus(LoginManagerStatus.LM_SUCCESS_REMOTE_NORMAL);	
		result.setUsername(autoConnectionManagerResult.getUsername());
		result.setPassword(autoConnectionManagerResult.getPassword());
		result.setUrl(autoConnectionManagerResult.getUrl());
		result.setToken(autoConnectionManagerResult.getToken());
		
		return result;
	}
	
	/**
	 * Manual-path counterpart that reads manualConnectionManagerResult, which must already be set.
	 */
	private LoginManagerResult resultSuccessMCMRemoteNormal() {
		
		result.setStatus(LoginManagerStatus.LM_SUCCESS_REMOTE_NORMAL);	
		result.setUsername(manualConnectionManagerResult.getUsername());
		result.setPassword(manualConnectionManagerResult.getPassword());
		result.setUrl(manualConnectionManagerResult.getUrl());
		result.setToken(manualConnectionManagerResult.getToken());
		
		return result;
	}
	
	private LoginManagerResult resultSuccessRemoteNormal() {
		
		result.setStatus(LoginManagerStatus.LM_SUCCESS_REMOTE_NORMAL);	
		result.setUsername(autoConnectionManagerResult.getUsername());
		result.setPassword(autoConnectionManagerResult.getPassword());
		result.setUrl(autoConnectionManagerResult.getUrl());
		result.setToken(autoConnectionManagerResult.getToken());
		
		return result;
	}
	
	private LoginManagerResult resultSuccessRemoteToken() {
		
		result.setStatus(LoginManagerStatus.LM_SUCCESS_REMOTE_TOKEN);
		result.setUrl(autoConnectionManagerResult.getUrl());
		result.setToken(autoConnectionManagerResult.getToken());
		
		return result;
	}
	
	/**
	 * Changes only the status, so url, token and other fields from earlier steps remain in the
	 * result the listener receives.
	 */
	private LoginManagerResult resultFail() {
		result.setStatus(LoginManagerStatus.LM_FAIL);
		return result;
	}

	@Override
	public void onAutoConnectionManagerComplete(AutoConnectionManagerResult pResult) {

		// Stored first because every builder below, and the later token and connection-test steps,
		// read from it.
		autoConnectionManagerResult = pResult;

		switch (pResult.getStatus()) {

			// The only branch that does not notify at once: it looks up a stored token for the
			// found gateway and continues in onTokenManagerComplete.
			case ACM_SUCCESS_LOCAL_SECURE:
			
				TokenManagerInputParameters tokenManagerInputParameters = new TokenManagerInputParameters();
				tokenManagerInputParameters.setGatewayId(pResult.getGatewayId());
				
				// Writes the discovered local url back into the caller-supplied parameters object.
				inputParameters.setLocalUrl(pResult.getUrl());
				
				tokenManager = new TokenManager(context, this, tokenManagerInputParameters);
				tokenManager.getTokenForGatewayId();
				
				break;
				
			case ACM_SUCCESS_LOCAL_CACHE_SECURE:
				result = resultSuccessLocalCacheSecure();
				notifyHandler();
				break;
				
			case ACM_SUCCESS_LOCAL:
				result = resultSuccessLocal();
				notifyHandler();
				break;
				
			case ACM_SUCCESS_REMOTE_TOKEN:
				result = resultSuccessRemoteToken();
				notifyHandler();
				break;
				
			case ACM_SUCCESS_REMOTE_NORMAL:
				result = resultSuccessRemoteNormal();
				notifyHandler();
				break;
				
			// Any status not listed above ends as LM_FAIL.
			default:
				result = resultFail();
				notifyHandler();
				break;
		}
		
	}


	@Override
	public void onManualConnectionManagerComplete(ManualConnectionManagerResult pResult) {
		
		manualConnectionManagerResult = pResult;

		switch (pResult.getStatus()) {
			
			case MCM_SUCCESS_REMOTE_NORMAL:
				result = resultSuccessMCMRemoteNormal();
				notifyHandler();
				break;
				
			// Only MCM_SUCCESS_REMOTE_NORMAL counts as success; every other manual status becomes
			// LM_FAIL.
			default:
				result = resultFail();
				notifyHandler();
				break;
		}
		
	}


	@Override
	public void onTokenManagerComplete(TokenManagerResult pResult) {
		
		switch (pResult.getStatus()) {
			
			case TM_FOUND:
				result = resultSuccessLocalSecure();
				// Replaces the auto-connection token copied by the builder with the one found for
				// the gateway; startTokenTest reads this value.
				result.setToken(pResult.getToken());
				// The status is provisional here and nothing is posted yet; the test starts via a
				// message, so it runs on the constructing thread after this callback returns.
				tokenTestHandler.sendEmptyMessage(100);
				break;
				
			// Any lookup status other than TM_FOUND ends the login with a request to register the
			// device.
			default:
				result = resultFailRequiresDeviceRegistration();
				notifyHandler();
				break;
		}
	}
	
	
	/**
	 * Bound, like loginManagerHandler, to the constructing thread's Looper; only message 100 is
	 * acted on.
	 */
	private Handler tokenTestHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 100) {
				startTokenTest();			
			}
		}
	};
	
	private void startTokenTest() {
		
		ConnectionTestInputParameters ctInputParameters = new ConnectionTestInputParameters();
		// Verifies against what result already holds: the url from the auto-connection step and
		// the token from the lookup.
		ctInputParameters.setRemoteServerUrl(result.getUrl());
		ctInputParameters.setNonExpiringToken(result.getToken());
		
		ConnectionTest connectionTest = new ConnectionTest(context, this, ctInputParameters);
		connectionTest.startTokenVerificationForRemoteUrl();
		
	}


	/**
	 * Final step of the local secure path; every outcome here is posted to the listener.
	 */
	@Override
	public void onConnectionTestComplete(ConnectionTestResult pResult) {
		
		// A verified token keeps the LM_SUCCESS_LOCAL_SECURE status and takes the token returned
		// by the test.
		if (pResult.getStatus() == ConnectionTestStatus.CT_SUCCESS_TOKEN) {
			result = resultSuccessLocalSecure();
			result.setToken(pResult.getToken());
			
		} else if (pResult.getStatus() == ConnectionTestStatus.CT_FAIL_TOKEN_AUTHENTICATION) {
			// A rejected token is reported like a missing one, with the gateway id and type.
			result = resultFailRequiresDeviceRegistration();
			
		} else {
			result = resultFail();	
		}

		notifyHandler();
		
	}
	
	/**
	 * Runs on the handler thread and passes the shared result as it is at delivery time, not when
	 * the message was posted.
	 */
	private void notifyListener() {
		listener.onLoginManagerConnectionComplete(result);
	}
	
	/**
	 * The message code is never inspected, so each message sent here triggers exactly one listener
	 * call.
	 */
	private void notifyHandler() {
		loginManagerHandler.sendEmptyMessage(0);
	}
	
	
	/**
	 * Static nested class that reaches the manager only through its field.
	 */
	private static class LoginManagerHandler extends Handler {
		
		LoginManager loginManager;
		
		public LoginManagerHandler(LoginManager pLoginManager) {
			loginManager = pLoginManager;
		}
		
		@Override
		public void handleMessage(Message msg) {
			if (loginManager != null) {
				loginManager.notifyListener();
			}
		}
	}

}
