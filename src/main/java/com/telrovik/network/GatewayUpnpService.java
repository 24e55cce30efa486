/*
 * Android UPnP service bound by GatewayUpnpDiscovery. Its configuration sweeps the registry every
 * 7 seconds and limits discovery to the gop service type.
 */
package com.telrovik.network;

import android.net.wifi.WifiManager;

import org.teleal.cling.android.AndroidUpnpServiceConfiguration;
import org.teleal.cling.android.AndroidUpnpServiceImpl;
import org.teleal.cling.model.types.ServiceType;

public class GatewayUpnpService extends AndroidUpnpServiceImpl {

	private static final String GWR_UPNP_NAME_SPACE = "telrovik-com";
	private static final String GWR_UPNP_SERVICE_TYPE = "gop";
	private static final int GWR_UPNP_VERSION = 1;

	// a method to get the service type value
	public static String getServiceTypeValue() {
		// Builds urn:telrovik-com:service:gop:1, the search target that GatewayUpnpDiscovery
		// sends.
		return "urn:" + GWR_UPNP_NAME_SPACE + ":service:" + GWR_UPNP_SERVICE_TYPE + ":" + GWR_UPNP_VERSION;
	}

	@Override
	protected AndroidUpnpServiceConfiguration createConfiguration(
			WifiManager wifiManager) {
		return new AndroidUpnpServiceConfiguration(wifiManager) {

			@Override
			public int getRegistryMaintenanceIntervalMillis() {
				return 7000; // Check for expired resources every 7 seconds
			}

			@Override
			public ServiceType[] getExclusiveServiceTypes() {
				// Uses the same namespace, type and version as getServiceTypeValue(), so the
				// exclusive type matches the search header.
				return new ServiceType[] { new ServiceType(GWR_UPNP_NAME_SPACE, GWR_UPNP_SERVICE_TYPE, GWR_UPNP_VERSION) };
			}

		};
	}

}
