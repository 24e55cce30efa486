/*
 * Callback that receives the result once the SSDP search reports.
 */
package com.telrovik.network.GatewayDiscoverySSDP;

public interface GatewayDiscoverySSDPListener {
	public void onGatewayDiscoverySSDPcomplete(GatewayDiscoverySSDPResult pResult);
}
