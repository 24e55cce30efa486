/*
 * Works out how to reach the gateway by running a NetworkUpdate and passes its result on to a
 * caller's listener. startNetworkConnection stores the listener and login details, then starts
 * detection. The update reads the cached IP address and connect-gateway setting from Config. When
 * it finishes, it calls back here with the URL, token, local-connection flag and error code, which
 * are forwarded unchanged.
 */
package com.telrovik.lightingapplib;

import com.telrovik.network.NetworkUpdate;
import com.telrovik.network.NetworkUpdateListener;

public class GatewayConnectionHelper implements NetworkUpdateListener {
	private NetworkUpdateListener mListener;
	private String mRemoteServerUrl = "";
	private String mUserName = "";
	private String mPassword = "";
	private boolean isRemoteAutoLoginAllowed = false;

    private NetworkUpdate networkUpdate;

	/**
	 * Each call replaces the listener and credentials and starts a new NetworkUpdate, overwriting
	 * the stored reference to any previous one.
	 */
	public void startNetworkConnection(NetworkUpdateListener pListener, String pRemoteServerUrl, String pUserName, String pPassword, boolean pAutoLoginRemoteAllowed) {
		mListener = pListener;
		mUserName = pUserName;
		mPassword = pPassword;
		mRemoteServerUrl = pRemoteServerUrl;
		isRemoteAutoLoginAllowed = pAutoLoginRemoteAllowed;
	
		detectGatewayConnectionType();
	}

	private void detectGatewayConnectionType() {
        networkUpdate = new NetworkUpdate(GreenWaveApp.instance(),
                Config.instance().getIpAddressCache(),
                mRemoteServerUrl,
                mUserName,
                mPassword,
                Config.instance().getConnectGateway(),
                isRemoteAutoLoginAllowed
        );

        networkUpdate.setOnNetworkUpdateHasCompletedListener(this);
        networkUpdate.start();
	}

    /**
     * mListener is set by startNetworkConnection before the update starts, so it is set by the
     * time this callback arrives.
     */
    @Override
    public void onNetworkUpdateHasCompleted(String url, String token, boolean isLocalConnected, int pErrorCode) {
        mListener.onNetworkUpdateHasCompleted(url, token, isLocalConnected, pErrorCode);
    }
}
