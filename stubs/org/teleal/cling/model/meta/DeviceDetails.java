/*
 * Stand-in for Cling's (org.teleal.cling, a UPnP library no registry serves) details read from a
 * device's description.
 */
package org.teleal.cling.model.meta;

public class DeviceDetails {

	private final String friendlyName;
	private final String manufacturer;
	private final String modelName;

	public DeviceDetails(String friendlyName, String manufacturer, String modelName) {
		this.friendlyName = friendlyName;
		this.manufacturer = manufacturer;
		this.modelName = modelName;
	}

	public String getFriendlyName() {
		return friendlyName;
	}

	public String getManufacturer() {
		return manufacturer;
	}

	public String getModelName() {
		return modelName;
	}
}
