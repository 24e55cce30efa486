/*
 * Starts a LoginManager connection attempt for a caller and passes its result back. Each public
 * start or register method stores the caller's listener and builds a fresh
 * LoginManagerInputParameters. It then creates a new LoginManager with this helper as its listener
 * and starts it, and onLoginManagerConnectionComplete hands the result to the stored listener.
 * Both fields are overwritten on every call, so a result only reaches the listener of the most
 * recent call made on this instance.
 */
package com.telrovik.lightingapplib;

import com.telrovik.GOPLib.GWServer;
import com.telrovik.network.Connectivity;
import com.telrovik.network.LoginManager.LoginManager;
import com.telrovik.network.LoginManager.LoginManagerInputParameters;
import com.telrovik.network.LoginManager.LoginManagerListener;
import com.telrovik.network.LoginManager.LoginManagerResult;

public class LoginManagerHelper implements LoginManagerListener
{
	/**
	 * Caller that receives the result; replaced by each start or register call.
	 */
	private LoginManagerListener listener;
	/**
	 * LoginManager from the latest call; a new one is built every time and replaces the one held
	 * here.
	 */
	private LoginManager loginManager;

	/**
	 * Picks one of three parameter sets from Config. In gateway mode, stored credentials are sent
	 * with gateway connect on. Otherwise, a server URL judged local becomes the device identifier,
	 * with no credentials and gateway connect on. Any other URL sends credentials with gateway
	 * connect off.
	 */
	public void startLoginManagerAutoConnection(LoginManagerListener pListener, int pLocalConnectionSearchCustomimeout)
	{
		listener = pListener;
		
		if (Config.instance().getConnectGateway())
		{
			// Startup the login manager to attempt to auto login/connect to the gateway(s)
			LoginManagerInputParameters lmInputParameters = new LoginManagerInputParameters();
        	lmInputParameters.setUsername(Config.instance().getUsername());
        	lmInputParameters.setPassword(Config.instance().getPassword());
        	lmInputParameters.setDeviceStringIdentifier("");
        	lmInputParameters.setLocalUrlCache(Config.instance().getLocalUrlCache());
        	// In every branch the remote server URL comes from the GWServer singleton, not from
        	// Config.
        	lmInputParameters.setRemoteServerUrl(GWServer.instance().serverUrl);
        	lmInputParameters.setNonExpiringToken(Config.instance().getNonExpiringTokenCache());
        	lmInputParameters.setGatewayConnect(true);
        	// Only a positive custom timeout is passed on; 0 or a negative value leaves the field
        	// as the parameters object initialised it.
        	if (pLocalConnectionSearchCustomimeout > 0)
        	{
        		lmInputParameters.setLocalConnectionSearchCustomimeout(pLocalConnectionSearchCustomimeout);
        	}
        	
        	loginManager = new LoginManager(GreenWaveApp.instance(), this, lmInputParameters);
        	// Completion comes back through onLoginManagerConnectionComplete, because this helper
        	// was given to the constructor above as the listener.
        	loginManager.autoConnectionStart();
		}
		else
		{
			// Looks to see if serverurl is local ip address or is a remote url server.
			if(Connectivity.isLocalAddress(Config.instance().getServerUrl(), true))
			{
				// Connect to server using server url and non-expiring token
				LoginManagerInputParameters lmInputParameters = new LoginManagerInputParameters();
				// The server URL itself serves as the device identifier; no username or password
				// is set in this branch.
				lmInputParameters.setDeviceStringIdentifier(Config.instance().getServerUrl());
				lmInputParameters.setLocalUrlCache(Config.instance().getLocalUrlCache());
				lmInputParameters.setRemoteServerUrl(GWServer.instance().serverUrl);
				lmInputParameters.setNonExpiringToken(Config.instance().getNonExpiringTokenCache());
				lmInputParameters.setGatewayConnect(true);
				
				if (pLocalConnectionSearchCustomimeout > 0)
				{
					lmInputParameters.setLocalConnectionSearchCustomimeout(pLocalConnectionSearchCustomimeout);
				}
				
				loginManager = new LoginManager(GreenWaveApp.instance(), this, lmInputParameters);
				loginManager.autoConnectionStart();
			}
			else
			{
				// Startup the login manager to attempt to auto connect to the local/remote server
				LoginManagerInputParameters lmInputParameters = new LoginManagerInputParameters();
        		lmInputParameters.setUsername(Config.instance().getUsername());
        		lmInputParameters.setPassword(Config.instance().getPassword());
        		lmInputParameters.setDeviceStringIdentifier("");
        		lmInputParameters.setLocalUrlCache(Config.instance().getLocalUrlCache());
        		lmInputParameters.setRemoteServerUrl(GWServer.instance().serverUrl);
        		lmInputParameters.setNonExpiringToken(Config.instance().getNonExpiringTokenCache());
        		// Gateway connect is off only in this branch, where the server URL is not local.
        		lmInputParameters.setGatewayConnect(false);
        		
        		if (pLocalConnectionSearchCustomimeout > 0)
    			{
    				lmInputParameters.setLocalConnectionSearchCustomimeout(pLocalConnectionSearchCustomimeout);
    			}
        	
        		loginManager = new LoginManager(GreenWaveApp.instance(), this, lmInputParameters);
        		loginManager.autoConnectionStart();
			}
		}
	}
	
	// Auto connects to the device named by the identifier string; remote auto login is not allowed.
	public void startLoginManagerWithDeviceIdentifierString(LoginManagerListener pListener, String identifier)
	{
		listener = pListener;
		
		LoginManagerInputParameters lmInputParameters = new LoginManagerInputParameters();        	
    	lmInputParameters.setDeviceStringIdentifier(identifier);
    	lmInputParameters.setRemoteAutoLoginAllowed(false);
    	lmInputParameters.setGatewayConnect(true);
    	loginManager = new LoginManager(GreenWaveApp.instance(), this, lmInputParameters);
    	loginManager.autoConnectionStart();
	}
	
	/**
	 * Unlike the other start methods, this uses manualConnectionStart and takes credentials from
	 * the arguments rather than Config. No token, URL cache or device identifier is set.
	 */
	public void startLoginManagerWithUsernamePassword(LoginManagerListener pListener, String pUsername, String pPassword)
	{
		listener = pListener;
		
		// Login to the remote server                     			
		LoginManagerInputParameters lmInputParameters = new LoginManagerInputParameters();
    	lmInputParameters.setUsername(pUsername);
    	lmInputParameters.setPassword(pPassword);
    	lmInputParameters.setRemoteServerUrl(GWServer.instance().serverUrl);
    	lmInputParameters.setGatewayConnect(false);
    	loginManager = new LoginManager(GreenWaveApp.instance(), this, lmInputParameters);
    	loginManager.manualConnectionStart();
	}
	
	/**
	 * The listener argument is stored, as the start calls store theirs.
	 */
	public void registerGatewayIdAndNonExpiringToken(LoginManagerListener pListener, String pGatewayId, String pNonExpiringToken)
	{
		listener = pListener;
		
		// Parameters stay empty because the gateway id and token are handed straight to the
		// register call below.
		LoginManagerInputParameters lmInputParameters = new LoginManagerInputParameters();
        loginManager = new LoginManager(GreenWaveApp.instance(), this, lmInputParameters);
        loginManager.registerGatewayIdAndNonExpiringToken(pGatewayId, pNonExpiringToken);
	}
	
	public void onLoginManagerConnectionComplete(LoginManagerResult pResult)
	{
		// Throws a NullPointerException if no start or register call has set a listener yet.
		listener.onLoginManagerConnectionComplete(pResult);
	}
}
