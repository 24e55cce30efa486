package com.telrovik.network.RemoteConnectionNormal;

import android.content.Context;

import com.telrovik.network.ConnectionTest.ConnectionTest;
import com.telrovik.network.ConnectionTest.ConnectionTestInputParameters;
import com.telrovik.network.ConnectionTest.ConnectionTestListener;
import com.telrovik.network.ConnectionTest.ConnectionTestResult;
import com.telrovik.network.ConnectionTest.ConnectionTestStatus;

public class RemoteConnectionNormal implements ConnectionTestListener{
	
	private Context context;
	private RemoteConnectionNormalListener listener;
	private RemoteConnectionNormalInputParameters inputParameters;
	/**
	 * Created once per instance. resultFail and resultSuccessNormal change this object in place
	 * and return it, so fields set by an earlier run stay until they are overwritten.
	 */
	private RemoteConnectionNormalResult result;
	
	
	public RemoteConnectionNormal(Context pContext,RemoteConnectionNormalListener pListener,RemoteConnectionNormalInputParameters pInputParameters)
	{
		this.context = pContext;
		this.listener = pListener;
		this.inputParameters = pInputParameters;
		this.result=new RemoteConnectionNormalResult();
	}
	
	public void start()
	{
		boolean remoteServerUrltest = (inputParameters.getRemoteServerUrl()!=null && inputParameters.getRemoteServerUrl().length()>0);
		boolean username=(inputParameters.getUsername()!=null && inputParameters.getUsername().length()>0);
		boolean password=(inputParameters.getPassword()!=null && inputParameters.getPassword().length()>0);
		// Only URLs whose scheme is https (case-insensitive) count as secured.
		boolean secured = remoteServerUrltest && inputParameters.getRemoteServerUrl().regionMatches(true, 0, "https://", 0, 8);
		
		if (remoteServerUrltest && username && password && secured)
		{
			//It has url, username and password. Start normal test
			startRemoteNormalTest();
		}
		else
		{
			//It's missing some or all the fields, or the url isn't secured. Nothing to test.
			result = resultFail();
			notifyListener();
		}
	}
	
	/**
	 * Sets only the status, so the URL and credentials keep whatever values they already had.
	 */
	private RemoteConnectionNormalResult resultFail()
	{
		result.setStatus(RemoteConnectionNormalStatus.RCN_FAIL);
		return result;
	}
	
	private RemoteConnectionNormalResult resultSuccessNormal()
	{
		result.setUrl(inputParameters.getRemoteServerUrl());
		result.setStatus(RemoteConnectionNormalStatus.RCN_SUCCESS);
		return result;
	}
	
	
	private void startRemoteNormalTest()
	{
		ConnectionTestInputParameters ctInputParameters = new ConnectionTestInputParameters();
		ctInputParameters.setRemoteServerUrl(inputParameters.getRemoteServerUrl());
		ctInputParameters.setUsername(inputParameters.getUsername());
		ctInputParameters.setPassword(inputParameters.getPassword());
		ConnectionTest connectionTest = new ConnectionTest(context, this ,ctInputParameters);
		connectionTest.startUsernameVerificationForRemoteUrl();
	}
	
	public void onConnectionTestComplete(ConnectionTestResult pResult)
	{
		
		// Only CT_SUCCESS_USERNAME counts as success; every other status gives RCN_FAIL.
		if (pResult.getStatus()==ConnectionTestStatus.CT_SUCCESS_USERNAME)
		{
			// The credentials and token come from the test result, while resultSuccessNormal takes
			// the URL from the input parameters.
			result.setUsername(pResult.getUsername());
			result.setPassword(pResult.getPassword());
			result.setToken(pResult.getToken());
			
			result=resultSuccessNormal();
			
		}
		else
		{
			result=resultFail();
		}
		
		notifyListener();
	}
	
	private void notifyListener()
	{
		// With a null listener the run is silent, and the result is not delivered anywhere.
		if (listener!=null)
			listener.onRemoteConnectionNormalComplete(result);
	}
		
}
