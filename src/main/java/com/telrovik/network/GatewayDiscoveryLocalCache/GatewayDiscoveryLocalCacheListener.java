/*
 * Callback that receives the result once the local-cache check finishes.
 */
package com.telrovik.network.GatewayDiscoveryLocalCache;

public interface GatewayDiscoveryLocalCacheListener {
	public void onGatewayDiscoveryLocalCacheComplete(GatewayDiscoveryLocalCacheResult pResult);
}
