/*
 * Checks a cached gateway address by logging in to it with empty credentials, then requesting
 * gateway info. It reports the first gateway's LAN IP to the listener under service id 5. Both
 * replies arrive in requestCompleted() and are told apart by request type. Any non-200 result or
 * missing address ends with an empty URL.
 */
package com.telrovik.network;

import com.telrovik.GOPLib.GWGatewayGetInfo;
import com.telrovik.GOPLib.GWLogin;
import com.telrovik.GOPLib.GWRequest;
import com.telrovik.GOPLib.GWServer;

public class GatewayLocalCacheDiscovery implements GWRequest.GWRequestEvent {

	private String mIpAddrCache = "";
	protected GatewayDiscoveryEventListener callback;
	private String token = "";

	public GatewayLocalCacheDiscovery(GatewayDiscoveryEventListener cb,
			String pIpAddrCache) {
		callback = cb;
		mIpAddrCache = pIpAddrCache;
	}

	/**
	 * start the discovery process.
	 */
	public void start() {
		// With no cached address, the listener hears an empty URL immediately.
		if (mIpAddrCache != null && mIpAddrCache.length() > 0) {
			GWServer.instance().serverUrl = "http://" + mIpAddrCache + "/";
			GWServer.instance().login(this, "", "",
					GWServer.instance().serverUrl, 3000);
		} else {
			gatewayUrlHasBeenFound("");
		}
	}

	// **********************************
	// *** GWRequestEvent handlers ***
	// **********************************

	public void requestCompleted(GWRequest request) {

		// **** Login Request
		if (request instanceof GWLogin) {
			if (request.resultCode != 200) {
				gatewayUrlHasBeenFound("");
			} else {

				GWLogin.Response resp = (GWLogin.Response) request.response;
				// The token is kept on the server singleton before gatewayGetInfo is issued.
				GWServer.instance().token = resp.token;
				// **** Now try to get the actual local ip address of the
				// gateway server.
				GWServer.instance().gatewayGetInfo(this, null, 2000);

			}
		}
		// **** GatewayGetInfo
		else if (request instanceof GWGatewayGetInfo) {
			if (request.resultCode != 200) {
				gatewayUrlHasBeenFound("");
			} else {

				GWGatewayGetInfo.Response resp = new GWGatewayGetInfo.Response();
				resp = (GWGatewayGetInfo.Response) request.response;
				// Only the first entry in the gateways list is examined, and its lanip must be
				// non-null and non-empty to be reported.
				if (resp.gateways != null && resp.gateways.size() > 0) {
					if (resp.gateways.get(0).lanip != null
							&& resp.gateways.get(0).lanip.length() > 0) {
						gatewayUrlHasBeenFound(resp.gateways.get(0).lanip);
					} else {
						gatewayUrlHasBeenFound("");
					}
				} else {
					gatewayUrlHasBeenFound("");
				}
			}
		}

	}

	// **********************************
	// *** Private Methods ***
	// **********************************

	private void gatewayUrlHasBeenFound(String url) {
		// Service id 5 and error code 0 are fixed, so callers must read an empty url as failure.
		callback.gatewayDiscoveryUrlHasBeenFound(5, url, 0);
	}
}
