/*
 * Stand-in for Cling's (org.teleal.cling, a UPnP library no registry serves) UPnP service type,
 * written as "urn:<namespace>:service:<type>:<version>".
 */
package org.teleal.cling.model.types;

public class ServiceType {

	private final String namespace;
	private final String type;
	private final int version;

	public ServiceType(String namespace, String type, int version) {
		this.namespace = namespace;
		this.type = type;
		this.version = version;
	}

	@Override
	public String toString() {
		return "urn:" + namespace + ":service:" + type + ":" + version;
	}
}
