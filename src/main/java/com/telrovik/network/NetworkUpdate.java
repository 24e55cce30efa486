/*
 * Looks for a gateway in up to four ways at once (a login to a cached IP address, a login to a
 * remote server, UPnP discovery and mDNS discovery) and hands one chosen URL, token and error code
 * to a single listener. Each way reports to gatewayDiscoveryUrlHasBeenFound with its agent code. A
 * UPnP or mDNS hit is first posted to GopHandler, which starts a login to the found URL, and that
 * login's result comes back under a LOGINTOURL code. After each report, a priority rule over the
 * four discovery states picks a result and posts it to NetworkSequenceHandler, which fires the
 * listener once. Set the listener before start(): ways that cannot run report failure at once, and
 * while the callback is null those reports are never judged.
 */
package com.telrovik.network;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.telrovik.GOPLib.GWServer;

public class NetworkUpdate implements GatewayDiscoveryEventListener {
	
	/*************************************************************************/
	private static class GopHandler extends Handler {
		/*********************************************************************/
		NetworkUpdate networkUpdate;
				
		/*********************************************************************/
		public GopHandler(NetworkUpdate pNetworkUpdate) {
			networkUpdate = pNetworkUpdate;
		}
		
		/*********************************************************************/
		@Override
		public void handleMessage(Message msg) {
            if (networkUpdate!=null) {
            	// msg.what is GATEWAY_DISCOVERY_UPNP or GATEWAY_DISCOVERY_MDNS, as posted by
            	// gatewayDiscoveryUrlHasBeenFound, so the login starts on this handler's looper
            	// thread and not on the discovery's thread.
            	networkUpdate.executeGopRequest(msg.what);
            }
            else {
            	networkUpdate.gatewayUrlHasBeenFound("", "", 0);
            }
		}
	};
	
	/*************************************************************************/
	private static class NetworkSequenceHandler extends Handler {
		/*********************************************************************/
		NetworkUpdate networkUpdate;
				
		/*********************************************************************/
		public NetworkSequenceHandler(NetworkUpdate pNetworkUpdate) {
			networkUpdate = pNetworkUpdate;
		}
		
		/*********************************************************************/
		@Override
		public void handleMessage(Message msg) {
            if (networkUpdate!=null) {
            	// msg.what is GATEWAY_FOUND or GATEWAY_NOT_FOUND, posted by the priority rule in
            	// gatewayDiscoveryUrlHasBeenFound.
            	networkUpdate.executeNextServiceDiscovery(msg.what);
            }
            else {
            	networkUpdate.gatewayUrlHasBeenFound("", "", 0);
            }
		}
	};
	
	/**
	 * These codes serve both as discovery agent ids passed to gatewayDiscoveryUrlHasBeenFound and
	 * as Message.what values for the two handlers.
	 */
	protected static final int GATEWAY_NOT_FOUND = 0;
	protected static final int GATEWAY_FOUND = 1;
	protected static final int GATEWAY_DISCOVERY_UPNP = 2;
	protected static final int GATEWAY_DISCOVERY_MDNS = 3;
	protected static final int REMOTE_LOGIN = 4;
	protected static final int LOGIN_IPADDR_CACHE = 5;
	protected static final int GATEWAY_DISCOVERY_UPNP_LOGINTOURL = 6;
	protected static final int GATEWAY_DISCOVERY_MDNS_LOGINTOURL = 7;
	
	/**
	 * Together with a Wi-Fi connection, this gates the three local ways: UPnP, mDNS and the cached
	 * IP address.
	 */
	private boolean isGatewayConnect = false;
	/**
	 * Rewritten in place by urlFormatter before the cache login starts.
	 */
	private String mIpAddrCache = "";
	private String mRemoteServerUrl = "";
	private String mUserName = "";
	private String mPassword = "";
	
	/**
	 * Cleared after the first delivery, which makes the result one-shot.
	 */
	private NetworkUpdateListener callback;
	private GatewayUpnpDiscovery mGatewayUpnpDiscovery;
	private GatewayMdnsDiscovery mGatewayMdnsDiscovery;
	/**
	 * Login tasks are kept in fields so their getToken can be read when their result reaches
	 * gatewayDiscoveryUrlHasBeenFound.
	 */
	private LoginToUrlTask mMdnsServerLogin;
	private LoginToUrlTask mUpnpServerLogin;
	private LoginToUrlTask mRemoteServerLogin;
	private LoginToUrlTask mIpAddrCacheLogin;
	private boolean isRemoteAutoLoginAllowed = false;

	/**
	 * Per-way results; mUrl, mToken and mErrorCode hold whichever one the priority rule picked.
	 */
	private String mUrl_Upnp = "";
	private String mUrl_Mdns = "";
	private String mUrl_RemoteLogin = "";
	private String mUrl_IpAddrCache = "";
	private String mUrl = "";

	private String mToken_Upnp = "";
	private String mToken_Mdns = "";
	private String mToken_RemoteLogin = "";
	private String mToken_IpAddrCache = "";
	private String mToken = "";
	
	private int mErrorCode_Upnp = 0;
	private int mErrorCode_Mdns = 0;
	private int mErrorCode_RemoteLogin = 0;
	private int mErrorCode_IpAddrCache = 0;
	private int mErrorCode = 0;
		
	/**
	 * Sent to the listener with the result; it is true for any local way and for a remote URL that
	 * is a local address.
	 */
	private boolean isLocalConnection = false;
	
	// discovery states: 1 = running, 2 = failed, 3 = succeeded
	private GatewayDiscoveryState upnpDiscoveryState;
	private GatewayDiscoveryState ipaddressDiscoveryState;
	private GatewayDiscoveryState mdnsDiscoveryState;
	private GatewayDiscoveryState remoteloginDiscoveryState;
	/**
	 * Both handlers are built with no Looper argument, so they run on the thread that constructed
	 * this object, which must therefore have a looper.
	 */
	private NetworkSequenceHandler mHandler;
	private GopHandler mHandlerForGOP;
	private Context mContext;
	
	/*************************************************************************/
	public NetworkUpdate(
			final Context pContext,
			final String pIpAddrCache,
			final String pRemoteServerUrl,
			final String pUserName,
			final String pPassword,
			boolean isGatewayConnect,
			boolean pAutoLoginRemoteAllowed) {
		
		mContext = pContext;
		mIpAddrCache = pIpAddrCache;
		mUserName = pUserName;
		mPassword = pPassword;
		mRemoteServerUrl = pRemoteServerUrl;
		this.isGatewayConnect = isGatewayConnect;
		isRemoteAutoLoginAllowed = pAutoLoginRemoteAllowed;
		
		// All four states start at their default value and are moved to 1, 2 or 3 by start() and
		// by each report.
		upnpDiscoveryState = new GatewayDiscoveryState();
		mdnsDiscoveryState = new GatewayDiscoveryState();
		remoteloginDiscoveryState = new GatewayDiscoveryState();
		ipaddressDiscoveryState = new GatewayDiscoveryState();
		mHandler = new NetworkSequenceHandler(this);
		mHandlerForGOP = new GopHandler(this);
	}
	
	/*************************************************************************/
	public void setOnNetworkUpdateHasCompletedListener(NetworkUpdateListener cb) {
		//always set callback
		 this.callback = cb;
	}

	/*************************************************************************/
	private String urlFormatter(String url, boolean secured) {
	    	if ((url != null) && (url.length() > 0)) {
		    	if (!url.contains("http")) {
			    	if (secured) {
			    		url = "https://" + url;
			    	}
			    	else {
			    		url = "http://"  + url;
			    	}
		    	}
		    	// The trailing slash is added only when missing, so formatting twice leaves the
		    	// URL unchanged.
		    	url += url.endsWith("/") ? "" : "/";
	    	}
	    	else {
	    		url = "";
	    	}
	    	
	    	return url;
	}
	
	/*************************************************************************/
	public void start() {
		// Each call either starts an asynchronous way or, if that way cannot run, reports failure
		// at once with an empty URL and error code -1.
		executeIpAddressCacheDiscovery();
		executeRemoteServerLogin();
		executeUpnpServiceDiscovery();
		executeJmdnsServiceDiscovery();
	}
	
	/*************************************************************************/
	private void executeNextServiceDiscovery(int pServiceType) {
		// Runs on NetworkSequenceHandler's thread after the priority rule has stored the chosen
		// result in mUrl, mToken and mErrorCode.
		boolean isConnectedUsingWifi = Connectivity.isConnectedWifi(mContext);

		switch (pServiceType) {
		case GATEWAY_FOUND:

			// mDNS is stopped only when a gateway was found while the local ways could have run;
			// UPnP is left running.
			if (isConnectedUsingWifi && isGatewayConnect) {
				//stop mDNS discovery once a gateway has been found
				if (mGatewayMdnsDiscovery != null)
					mGatewayMdnsDiscovery.stop();
			}
			break;
		default:
			break;
		}
		
		// Called for both found and not-found, with whatever mUrl holds; the listener gets only
		// the first call.
		gatewayUrlHasBeenFound(mUrl, mToken, mErrorCode);
	}

	/*************************************************************************/
	private void executeGopRequest(int pServiceType) {
        switch (pServiceType) {
		case GATEWAY_DISCOVERY_MDNS:
			// The result returns as GATEWAY_DISCOVERY_MDNS_LOGINTOURL, which moves
			// mdnsDiscoveryState to 2 or 3.
			mMdnsServerLogin = new LoginToUrlTask(mUrl_Mdns, "dummy username", "dummy password", GATEWAY_DISCOVERY_MDNS_LOGINTOURL, 3000);
			mMdnsServerLogin.setListener(this);
			mMdnsServerLogin.start();
			break;
		default:
			// Every code other than mDNS, in practice GATEWAY_DISCOVERY_UPNP, logs in to the UPnP
			// URL and reports back as GATEWAY_DISCOVERY_UPNP_LOGINTOURL.
			mUpnpServerLogin = new LoginToUrlTask(mUrl_Upnp, "dummy username", "dummy password", GATEWAY_DISCOVERY_UPNP_LOGINTOURL, 3000);
			mUpnpServerLogin.setListener(this); 
			mUpnpServerLogin.start();
			break;
		}
	}

	/*************************************************************************/
	private void executeIpAddressCacheDiscovery() {
		boolean isConnectedUsingWifi = Connectivity.isConnectedWifi(mContext);
		
		// Needs Wi-Fi, gateway mode and a non-empty cached address; otherwise this way counts as
		// failed at once.
		if (isConnectedUsingWifi&&isGatewayConnect && mIpAddrCache!=null && !mIpAddrCache.equals("")) {
			mIpAddrCache = urlFormatter(mIpAddrCache, false);

			mIpAddrCacheLogin = new LoginToUrlTask(mIpAddrCache, "dummy username", "dummy password", LOGIN_IPADDR_CACHE, 3000);
			mIpAddrCacheLogin.setListener(this); 
			// The state is set to running before start() so that a quick result, which sets 2 or
			// 3, is not overwritten afterwards.
			ipaddressDiscoveryState.setValue(1);
			mIpAddrCacheLogin.start();
		}
		else {
			ipaddressDiscoveryState.setValue(2);
			// Error code -1 marks a way that was skipped, not one that was tried and failed.
			gatewayDiscoveryUrlHasBeenFound(LOGIN_IPADDR_CACHE, "", -1);
		}
	}

	/*************************************************************************/
	private void executeRemoteServerLogin() {
		// Unlike the local ways, this needs any connection, not only Wi-Fi, plus the auto-login
		// flag.
		if (isRemoteAutoLoginAllowed && Connectivity.isConnected(mContext)) {
			
			remoteloginDiscoveryState.setValue(1);

			//use dummy username password for local url
			if (Connectivity.isLocalAddress(GWServer.instance().serverUrl, true)) {
				// This login passes 0 as its last argument, while the local logins pass 3000.
				mRemoteServerLogin = new LoginToUrlTask(GWServer.instance().serverUrl, "dummy username", "dummy password", REMOTE_LOGIN, 0);
			}
			else {
				mRemoteServerLogin = new LoginToUrlTask(GWServer.instance().serverUrl, mUserName, mPassword, REMOTE_LOGIN, 0);
			}
			mRemoteServerLogin.setListener(this); 
			mRemoteServerLogin.start();
		}
		else {
			remoteloginDiscoveryState.setValue(2);
			gatewayDiscoveryUrlHasBeenFound(REMOTE_LOGIN, "", -1);
		}
	}
	
	/*************************************************************************/
	private void executeUpnpServiceDiscovery() {
		boolean isConnectedUsingWifi = Connectivity.isConnectedWifi(mContext);
		
		if (isConnectedUsingWifi&&isGatewayConnect) {
			upnpDiscoveryState.setValue(1);
			// No separate start call is made here; results arrive through this object as
			// GatewayDiscoveryEventListener.
			mGatewayUpnpDiscovery = new GatewayUpnpDiscovery(mContext, this);
		}
		else {
			upnpDiscoveryState.setValue(2);
			gatewayDiscoveryUrlHasBeenFound(GATEWAY_DISCOVERY_UPNP, "", -1);
		}
	}

	/*************************************************************************/
	private void executeJmdnsServiceDiscovery() {
		boolean isConnectedUsingWifi = Connectivity.isConnectedWifi(mContext);

		if (isConnectedUsingWifi&&isGatewayConnect) {
			mdnsDiscoveryState.setValue(1);

			mGatewayMdnsDiscovery = new GatewayMdnsDiscovery(this);
			mGatewayMdnsDiscovery.setContext(mContext);
			mGatewayMdnsDiscovery.start();
		}
		else {
			mdnsDiscoveryState.setValue(2);
			gatewayDiscoveryUrlHasBeenFound(GATEWAY_DISCOVERY_MDNS, "", -1);
		}
	}

	/*************************************************************************/
	private void gatewayUrlHasBeenFound(String gatewayUrl, String token, int pErrorCode) {
		//callback is just called once by null checking
		
		//take first callback only
        if (callback!=null) {
            // isLocalConnection is read from the field, so it reflects the branch that posted
            // GATEWAY_FOUND last before this call.
            callback.onNetworkUpdateHasCompleted(gatewayUrl, token, isLocalConnection, pErrorCode);
            //remove callback
            callback = null;
        }
    }

	/*************************************************************************/
	/*************************************************************************/
	/***  
	 * 1. UPnP and Login --> UPnP Success
	 * 2. UPnP Fail and MDNS and Login --> MDNS Success
	 * 3. UPnP Fail and MDNS fail and IP cached and Login --> IP cached Success
	 * 4. UPnP Fail and MDNS fail and IP cached fail and Remote Login --> Remote Success
	 */
	@Override
	public void gatewayDiscoveryUrlHasBeenFound(int pDiscoveryAgent, String pUrl, int pErrorCode) {
		
		// A UPnP hit only triggers a login; its state stays running (1) until the
		// GATEWAY_DISCOVERY_UPNP_LOGINTOURL result sets 2 or 3.
		if (pDiscoveryAgent == GATEWAY_DISCOVERY_UPNP) {
			mUrl_Upnp = urlFormatter(pUrl, false);
			if (mUrl_Upnp.equals(""))
				upnpDiscoveryState.setValue(2);
			else
				mHandlerForGOP.sendEmptyMessage(GATEWAY_DISCOVERY_UPNP);
			mErrorCode_Upnp  = pErrorCode;
		}
		else if (pDiscoveryAgent == GATEWAY_DISCOVERY_MDNS) {
			mUrl_Mdns = urlFormatter(pUrl, false);
			if (mUrl_Mdns.equals(""))
				mdnsDiscoveryState.setValue(2);
			else
				mHandlerForGOP.sendEmptyMessage(GATEWAY_DISCOVERY_MDNS);
			mErrorCode_Mdns = pErrorCode;
		}
		else if (pDiscoveryAgent == REMOTE_LOGIN) {
			// Unlike the local URLs, the remote URL is stored as reported, without urlFormatter.
			mUrl_RemoteLogin = pUrl;
			if (mUrl_RemoteLogin.equals("")) {
				remoteloginDiscoveryState.setValue(2);
			}
			else {
				remoteloginDiscoveryState.setValue(3);
				// The token is taken from the login task that produced this report.
				mToken_RemoteLogin = mRemoteServerLogin.getToken();
			}
			mErrorCode_RemoteLogin = pErrorCode;
		}
		else if (pDiscoveryAgent == LOGIN_IPADDR_CACHE) {
			mUrl_IpAddrCache = pUrl;
			if (mUrl_IpAddrCache.equals("")) {
				ipaddressDiscoveryState.setValue(2);
			}
			else {
				ipaddressDiscoveryState.setValue(3);
				mToken_IpAddrCache = mIpAddrCacheLogin.getToken();
			}
			mErrorCode_IpAddrCache = pErrorCode;
		}
		else if (pDiscoveryAgent == GATEWAY_DISCOVERY_UPNP_LOGINTOURL) {
			// The login's result decides the final UPnP state and replaces the URL from discovery.
			mUrl_Upnp = urlFormatter(pUrl, false);
			if (mUrl_Upnp.equals("")) {
				upnpDiscoveryState.setValue(2);
			}
			else {
				upnpDiscoveryState.setValue(3);
				mToken_Upnp = mUpnpServerLogin.getToken();
			}
			mErrorCode_Upnp = pErrorCode;
		}
		else if (pDiscoveryAgent == GATEWAY_DISCOVERY_MDNS_LOGINTOURL) {
			mUrl_Mdns = urlFormatter(pUrl, false);
			if (mUrl_Mdns.equals("")) {
				mdnsDiscoveryState.setValue(2);
			}
			else {
				mdnsDiscoveryState.setValue(3);
				mToken_Mdns = mMdnsServerLogin.getToken();
			}
			mErrorCode_Mdns = pErrorCode;
		}
		
		// The rule runs again after every report while the listener is still set, so GATEWAY_FOUND
		// may be posted more than once; gatewayUrlHasBeenFound delivers only the first.
		if (callback != null) {

			/*
			 * 1. UPnP Success and MDNS not Success --> UPnP Success
			 * 2. UPnP not Success and MDNS Success --> MDNS Success
			 * 3. UPnP Fail and MDNS fail and IP cached Success --> IP cached Success
			 * 4. UPnP Fail and MDNS fail and IP cached fail and Remote Success --> Remote Success
			 */
			if (upnpDiscoveryState.getValue()==3 &&
					mdnsDiscoveryState.getValue()!=3) {
	            // UPnP wins as soon as it succeeds while mDNS has not, for example UPnP 3 and mDNS
	            // 1, without waiting for mDNS.
	            mUrl = mUrl_Upnp;
	            mToken = mToken_Upnp;
	            mErrorCode = mErrorCode_Upnp;
	            isLocalConnection = true;
	            mHandler.sendEmptyMessage(GATEWAY_FOUND);
			}
			else if (upnpDiscoveryState.getValue()!=3 &&
					mdnsDiscoveryState.getValue()==3) {
	            mUrl = mUrl_Mdns;
	            mToken = mToken_Mdns;
	            mErrorCode = mErrorCode_Mdns;
	            isLocalConnection = true;
	            mHandler.sendEmptyMessage(GATEWAY_FOUND);
			}
			else if (mdnsDiscoveryState.getValue()==2 &&
					upnpDiscoveryState.getValue()==2 &&
					ipaddressDiscoveryState.getValue()==3) {
	            // The cache needs both local discoveries to have failed (2); one still running (1)
	            // holds this branch back.
	            mUrl = mUrl_IpAddrCache;
	            mToken = mToken_IpAddrCache;
	            mErrorCode = mErrorCode_IpAddrCache;
	            isLocalConnection = true;
	            mHandler.sendEmptyMessage(GATEWAY_FOUND);
			}
			else if (mdnsDiscoveryState.getValue()==2 &&
					upnpDiscoveryState.getValue()==2 &&
					ipaddressDiscoveryState.getValue()==2 &&
					remoteloginDiscoveryState.getValue()==3) {
	            // The remote result is used only when all three local ways have failed.
	            mUrl = mUrl_RemoteLogin;
	            mToken = mToken_RemoteLogin;
	            mErrorCode = mErrorCode_RemoteLogin;
	            isLocalConnection = false;
	            // A remote server URL that is a local address still counts as a local connection.
	            if (Connectivity.isLocalAddress(GWServer.instance().serverUrl, false)) {
	            	isLocalConnection = true;
	            }
	            mHandler.sendEmptyMessage(GATEWAY_FOUND);
			}
			else if (mdnsDiscoveryState.getValue()==2 &&
					upnpDiscoveryState.getValue()==2 &&
					ipaddressDiscoveryState.getValue()==2 &&
					remoteloginDiscoveryState.getValue()==2) {
	        	//no gateway has been found
	            mUrl = "";
	            mToken = "";
	            // Not-found carries the remote login's error code, for example -1 when remote
	            // login was skipped.
	            mErrorCode = mErrorCode_RemoteLogin;
	            isLocalConnection = false;
	            mHandler.sendEmptyMessage(GATEWAY_NOT_FOUND);
			}
		}
	}

}
