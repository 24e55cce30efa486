/*
 * Stand-in for Cling's (org.teleal.cling, a UPnP library no registry serves) identity of a
 * device: its unique device name.
 */
package org.teleal.cling.model.meta;

import org.teleal.cling.model.types.UDN;

public class DeviceIdentity {

	private final UDN udn;

	public DeviceIdentity(UDN udn) {
		this.udn = udn;
	}

	public UDN getUdn() {
		return udn;
	}

	@Override
	public String toString() {
		return udn.toString();
	}
}
