/*
 * Runs the Cling Android UPnP service with its own configuration. getServiceTypeValue supplies the
 * search target URN used by GatewayDiscoverySSDP, and the nested configuration limits the service
 * to that same namespace, type and version, with a 7000 ms registry maintenance interval.
 */
package com.telrovik.network.GatewayDiscoverySSDP;

import android.net.wifi.WifiManager;

import org.teleal.cling.android.AndroidUpnpServiceConfiguration;
import org.teleal.cling.android.AndroidUpnpServiceImpl;
import org.teleal.cling.model.types.ServiceType;

public class GatewayDiscoverySSDPService extends AndroidUpnpServiceImpl
{
	private static final String GWR_UPNP_NAME_SPACE = "telrovik-com"; 
	private static final String GWR_UPNP_SERVICE_TYPE = "gop";
	private static final int GWR_UPNP_VERSION = 1; 
	
	public static String getServiceTypeValue() {
		// Builds the search target "urn:telrovik-com:service:gop:1".
		return "urn:"+GWR_UPNP_NAME_SPACE+":service:"+GWR_UPNP_SERVICE_TYPE+":"+GWR_UPNP_VERSION;
	}
  
	protected AndroidUpnpServiceConfiguration createConfiguration(WifiManager wifiManager)
	{
		return new GatewayDiscoverySSDPServiceConfiguration(wifiManager);
	}

	protected class GatewayDiscoverySSDPServiceConfiguration extends AndroidUpnpServiceConfiguration {

		protected GatewayDiscoverySSDPServiceConfiguration(WifiManager wifiManager) {
			super(wifiManager);
		}

		public int getRegistryMaintenanceIntervalMillis()
		{
			return 7000;
		}

		/**
		 * Built from the same three constants as getServiceTypeValue, so the search target and the
		 * allowed service type stay in step.
		 */
		public ServiceType[] getExclusiveServiceTypes() {
			return new ServiceType[] { new ServiceType(GWR_UPNP_NAME_SPACE, GWR_UPNP_SERVICE_TYPE, GWR_UPNP_VERSION) };
		}
	}
}
