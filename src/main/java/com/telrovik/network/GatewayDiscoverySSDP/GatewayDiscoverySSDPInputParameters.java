/*
 * Input for the SSDP search; it adds nothing to NetworkConnectionInputParameters.
 */
package com.telrovik.network.GatewayDiscoverySSDP;

import com.telrovik.network.model.NetworkConnectionInputParameters;

public class GatewayDiscoverySSDPInputParameters extends NetworkConnectionInputParameters{
}
