/*
 * Callback through which the discovery and login classes report a gateway URL.
 */
package com.telrovik.network;

public interface GatewayDiscoveryEventListener {
	public void gatewayDiscoveryUrlHasBeenFound(int serviceId, String url, int errorCode);
}
