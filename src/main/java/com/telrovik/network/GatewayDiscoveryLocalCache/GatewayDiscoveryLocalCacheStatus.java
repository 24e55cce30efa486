package com.telrovik.network.GatewayDiscoveryLocalCache;

public enum GatewayDiscoveryLocalCacheStatus{
	/**
	 * Secure means the cached URL's scheme is https.
	 */
	GD_LOCALCACHE_SUCCESS_SECURE, GD_LOCALCACHE_SUCCESS, GD_LOCALCACHE_FAIL
}
