/*
 * Stand-in for Cling's (org.teleal.cling, a UPnP library no registry serves) registry listener
 * with empty handlers: an app overrides the events it cares about.
 */
package org.teleal.cling.registry;

import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;

public class DefaultRegistryListener {

	/** A search reply announced the device; its description is being read. */
	public void remoteDeviceDiscoveryStarted(Registry registry, RemoteDevice device) {
	}

	/** The device's description could not be read or offers no wanted service. */
	public void remoteDeviceDiscoveryFailed(Registry registry, RemoteDevice device, Exception ex) {
	}

	/** The device, with its description read, is now in the registry. */
	public void remoteDeviceAdded(Registry registry, RemoteDevice device) {
	}

	/** The device left the registry, e.g. its max-age ran out. */
	public void remoteDeviceRemoved(Registry registry, RemoteDevice device) {
	}

	public void localDeviceAdded(Registry registry, LocalDevice device) {
	}

	public void localDeviceRemoved(Registry registry, LocalDevice device) {
	}
}
