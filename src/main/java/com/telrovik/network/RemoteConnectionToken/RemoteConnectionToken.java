package com.telrovik.network.RemoteConnectionToken;

import android.content.Context;

import com.telrovik.network.ConnectionTest.ConnectionTest;
import com.telrovik.network.ConnectionTest.ConnectionTestInputParameters;
import com.telrovik.network.ConnectionTest.ConnectionTestListener;
import com.telrovik.network.ConnectionTest.ConnectionTestResult;
import com.telrovik.network.ConnectionTest.ConnectionTestStatus;

public class RemoteConnectionToken implements ConnectionTestListener{
	
	private Context context;
	private RemoteConnectionTokenListener listener;
	private RemoteConnectionTokenInputParameters inputParameters;
	/**
	 * Created once per instance and changed in place by resultFail and resultSuccessToken.
	 */
	private RemoteConnectionTokenResult result;
	
	
	public RemoteConnectionToken(Context pContext,RemoteConnectionTokenListener pListener,RemoteConnectionTokenInputParameters pInputParameters)
	{
		this.context = pContext;
		this.listener = pListener;
		this.inputParameters = pInputParameters;
		this.result=new RemoteConnectionTokenResult();
	}
	
	public void start()
	{
		boolean remoteServerUrltest = (inputParameters.getRemoteServerUrl()!=null && inputParameters.getRemoteServerUrl().length()>0);
		boolean nonExpiringTokenTest=(inputParameters.getNonExpiringToken()!=null && inputParameters.getNonExpiringToken().length()>0);
		// Only a URL whose scheme is "https" is accepted.
		boolean secured = remoteServerUrltest && inputParameters.getRemoteServerUrl().regionMatches(true, 0, "https://", 0, 8);
		
		if (remoteServerUrltest && nonExpiringTokenTest && secured)
		{
			//It has url and token. Start token test
			startRemoteTokenTest();
		}
		else
		{
			//It's missing url or token fields, or the url isn't secured. Nothing to test
			
			result = resultFail();
			notifyListener();
		}
	}
	
	/**
	 * Leaves any token and URL from an earlier success untouched.
	 */
	private RemoteConnectionTokenResult resultFail()
	{
		result.setStatus(RemoteConnectionTokenStatus.RCT_FAIL);
		return result;
	}
	
	/**
	 * The token and URL stored here are the ones passed in, not values read back from the test
	 * result.
	 */
	private RemoteConnectionTokenResult resultSuccessToken()
	{
		result.setToken(inputParameters.getNonExpiringToken());
		result.setUrl(inputParameters.getRemoteServerUrl());
		result.setStatus(RemoteConnectionTokenStatus.RCT_SUCCESS);
		return result;
	}
	
	
	private void startRemoteTokenTest()
	{
		ConnectionTestInputParameters ctInputParameters = new ConnectionTestInputParameters();
		ctInputParameters.setRemoteServerUrl(inputParameters.getRemoteServerUrl());
		ctInputParameters.setNonExpiringToken(inputParameters.getNonExpiringToken());
		ConnectionTest connectionTest = new ConnectionTest(context,this,ctInputParameters);
		connectionTest.startTokenVerificationForRemoteUrl();
	}
	
	
	public void onConnectionTestComplete(ConnectionTestResult pResult) 
	{
		
		// Any other status, such as CT_SUCCESS_USERNAME, ends in RCT_FAIL.
		if (pResult.getStatus()==ConnectionTestStatus.CT_SUCCESS_TOKEN)
		{
			result=resultSuccessToken();			
		}
		else
		{
			result=resultFail();
		}
		
		notifyListener();
	}
	
	private void notifyListener()
	{
		// Without a listener the outcome is dropped.
		if (listener!=null)
			listener.onRemoteConnectionTokenComplete(result);
	}
		
}
