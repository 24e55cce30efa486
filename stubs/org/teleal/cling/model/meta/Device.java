/*
 * Stand-in for Cling's (org.teleal.cling, a UPnP library no registry serves) UPnP device: its
 * identity, and once its description is read (it is then "fully hydrated"), its device type and
 * details. Two devices are equal when their UDNs are.
 */
package org.teleal.cling.model.meta;

public abstract class Device {

	private final DeviceIdentity identity;
	private final String type;
	private final DeviceDetails details;

	protected Device(DeviceIdentity identity, String type, DeviceDetails details) {
		this.identity = identity;
		this.type = type;
		this.details = details;
	}

	public DeviceIdentity getIdentity() {
		return identity;
	}

	/** The deviceType of the description, e.g. "urn:schemas-upnp-org:device:Basic:1". */
	public String getType() {
		// Cling returns a DeviceType here, not a String.
		return type;
	}

	public DeviceDetails getDetails() {
		return details;
	}

	public boolean isFullyHydrated() {
		return details != null;
	}

	/** Manufacturer and model name, or the UDN before the description is read. */
	public String getDisplayString() {
		if (details == null) {
			return identity.getUdn().toString();
		}
		return (details.getManufacturer() + " " + details.getModelName()).trim();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Device && identity.getUdn().equals(((Device) o).identity.getUdn());
	}

	@Override
	public int hashCode() {
		return identity.getUdn().hashCode();
	}

	@Override
	public String toString() {
		return "(" + getClass().getSimpleName() + ") " + identity;
	}
}
