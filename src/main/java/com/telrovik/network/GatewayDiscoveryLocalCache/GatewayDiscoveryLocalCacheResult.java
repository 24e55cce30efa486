/*
 * Result of a local-cache check: inherited URL and token setters plus a
 * GatewayDiscoveryLocalCacheStatus, which stays null until set.
 */
package com.telrovik.network.GatewayDiscoveryLocalCache;

import com.telrovik.network.model.NetworkConnectionResultParameters;

public class GatewayDiscoveryLocalCacheResult extends NetworkConnectionResultParameters{
	private GatewayDiscoveryLocalCacheStatus status;

	public GatewayDiscoveryLocalCacheStatus getStatus() {
		return status;
	}

	public void setStatus(GatewayDiscoveryLocalCacheStatus status) {
		this.status = status;
	}
}
