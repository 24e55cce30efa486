/*
 * Input for GatewayDiscoveryLocalCache; it adds nothing to NetworkConnectionInputParameters.
 */
package com.telrovik.network.GatewayDiscoveryLocalCache;

import com.telrovik.network.model.NetworkConnectionInputParameters;

public class GatewayDiscoveryLocalCacheInputParameters extends NetworkConnectionInputParameters{
}
