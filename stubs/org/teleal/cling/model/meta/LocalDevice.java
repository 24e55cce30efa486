/*
 * Stand-in for Cling's (org.teleal.cling, a UPnP library no registry serves) device this app
 * would itself offer. The stand-in offers none; the type exists for the registry listener.
 */
package org.teleal.cling.model.meta;

public class LocalDevice extends Device {

	public LocalDevice(DeviceIdentity identity, String type, DeviceDetails details) {
		super(identity, type, details);
	}
}
