/*
 * Result of an SSDP search: inherited gateway, URL and token setters plus a
 * GatewayDiscoverySSDPStatus, which stays null until set.
 */
package com.telrovik.network.GatewayDiscoverySSDP;

import com.telrovik.network.model.NetworkConnectionResultParameters;

public class GatewayDiscoverySSDPResult extends NetworkConnectionResultParameters {
	private GatewayDiscoverySSDPStatus status;

	public GatewayDiscoverySSDPStatus getStatus() {
		return status;
	}

	public void setStatus(GatewayDiscoverySSDPStatus status) {
		this.status = status;
	}
}
