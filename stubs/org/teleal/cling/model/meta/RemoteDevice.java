/*
 * Stand-in for Cling's (org.teleal.cling, a UPnP library no registry serves) device found on the
 * network through SSDP.
 */
package org.teleal.cling.model.meta;

public class RemoteDevice extends Device {

	/** A device known only from its search reply; its description is not read yet. */
	public RemoteDevice(RemoteDeviceIdentity identity) {
		super(identity, null, null);
	}

	public RemoteDevice(RemoteDeviceIdentity identity, String type, DeviceDetails details) {
		super(identity, type, details);
	}

	@Override
	public RemoteDeviceIdentity getIdentity() {
		return (RemoteDeviceIdentity) super.getIdentity();
	}
}
