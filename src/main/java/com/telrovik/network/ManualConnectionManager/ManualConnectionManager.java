/*
 * Runs a username and password connection check by handing it to a RemoteConnectionManager and
 * turning that manager's outcome into a ManualConnectionManagerResult for its own listener. start
 * copies the URL and credentials into the remote manager's parameters, registers this object as
 * the remote manager's listener, and calls startNormalTest. When the remote manager reports back,
 * RCM_SUCCESS_NORMAL copies the token, credentials and URL, and RCM_FAIL marks the check as
 * failed. Any other status notifies nobody. The listener is cleared after its first call, so it
 * fires at most once.
 */
package com.telrovik.network.ManualConnectionManager;

import android.content.Context;

import com.telrovik.network.RemoteConnectionManager.RemoteConnectionManager;
import com.telrovik.network.RemoteConnectionManager.RemoteConnectionManagerInputParameters;
import com.telrovik.network.RemoteConnectionManager.RemoteConnectionManagerListener;
import com.telrovik.network.RemoteConnectionManager.RemoteConnectionManagerResult;

public class ManualConnectionManager implements RemoteConnectionManagerListener {
	private Context context;
	private ManualConnectionManagerListener listener;
	private ManualConnectionManagerInputParameters inputParameters;
	
	private ManualConnectionManagerResult result;
	/**
	 * Replaced by each remote callback before any result method reads it, so
	 * resultRCMSuccessNormal always copies from the latest remote report.
	 */
	private RemoteConnectionManagerResult remoteConnectionManagerResult;
	private RemoteConnectionManager remoteConnectionManager;
	
	public ManualConnectionManager(Context pContext, ManualConnectionManagerListener pListener, ManualConnectionManagerInputParameters pInputParameters){
		context = pContext;
		listener  = pListener;
		inputParameters = pInputParameters;
		
		result = new ManualConnectionManagerResult();
		remoteConnectionManagerResult = new RemoteConnectionManagerResult();
	}
	
	/**
	 * Expects the constructor's input parameters to be non-null. Each call builds a fresh remote
	 * manager, but this object's listener is notified at most once.
	 */
	public void start(){		
		//1) remote connection manager
		RemoteConnectionManagerInputParameters rcmInputParameters = new RemoteConnectionManagerInputParameters();
		rcmInputParameters.setRemoteServerUrl(inputParameters.getRemoteServerUrl());
		rcmInputParameters.setUsername(inputParameters.getUsername());
		rcmInputParameters.setPassword(inputParameters.getPassword());
		remoteConnectionManager = new RemoteConnectionManager(context, this, rcmInputParameters);
		startRemoteConnectionManager();
	}
	
	private void startRemoteConnectionManager(){
		remoteConnectionManager.startNormalTest();
	}
	
	private ManualConnectionManagerResult resultRCMSuccessNormal() {
		result.setStatus(ManualConnectionManagerStatus.MCM_SUCCESS_REMOTE_NORMAL);
		result.setToken(remoteConnectionManagerResult.getToken());
		result.setUsername(remoteConnectionManagerResult.getUsername());
		result.setPassword(remoteConnectionManagerResult.getPassword());
		result.setUrl(remoteConnectionManagerResult.getUrl());
        return result;
	}
	
	private ManualConnectionManagerResult resultFail() {
		result.setStatus(ManualConnectionManagerStatus.MCM_FAIL);
        return result;
	}
	
	// LISTENER RemoteConnectionManager
	public void onRemoteConnectionManagerComplete(RemoteConnectionManagerResult pResult) {
		remoteConnectionManagerResult = pResult;
		
		switch (pResult.getStatus()) {
			case RCM_SUCCESS_NORMAL:
				result = resultRCMSuccessNormal();
				notifyListener();
				break;
				
			case RCM_FAIL:
				result = resultFail();
				notifyListener();
				break;

			// RCM_SUCCESS_TOKEN and any other status end here, with no result set and no
			// notification.
			default:
				break;
		}
    }
	
	private void notifyListener(){
		if (listener != null){
			listener.onManualConnectionManagerComplete(result);
			// Clearing the listener here makes any later remote callback a no-op for the caller.
			listener = null;
		}
	}
}
