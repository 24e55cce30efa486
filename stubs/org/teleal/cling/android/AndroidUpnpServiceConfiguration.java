/*
 * Stand-in for Cling's (org.teleal.cling, a UPnP library no registry serves) Android service
 * settings, which a service can override in createConfiguration.
 */
package org.teleal.cling.android;

import android.net.wifi.WifiManager;

import org.teleal.cling.model.types.ServiceType;

public class AndroidUpnpServiceConfiguration {

	protected final WifiManager wifiManager;

	public AndroidUpnpServiceConfiguration(WifiManager wifiManager) {
		this.wifiManager = wifiManager;
	}

	/** How often the registry drops devices whose announced max-age has run out. */
	public int getRegistryMaintenanceIntervalMillis() {
		// Cling's Android configuration gives 3000, not 1000.
		return 1000;
	}

	/**
	 * When not null, a found device is kept only if its description offers one of these service
	 * types.
	 */
	public ServiceType[] getExclusiveServiceTypes() {
		return null;
	}
}
