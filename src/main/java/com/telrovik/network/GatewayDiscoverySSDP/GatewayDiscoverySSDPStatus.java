package com.telrovik.network.GatewayDiscoverySSDP;

public enum GatewayDiscoverySSDPStatus{
	/**
	 * Secure means the reported URL's scheme is https.
	 */
	GD_SSDP_SUCCESS_SECURE, GD_SSDP_SUCCESS, GD_SSDP_FAIL
}
