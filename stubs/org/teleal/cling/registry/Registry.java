/*
 * Stand-in for Cling's (org.teleal.cling, a UPnP library no registry serves) device registry: the
 * devices found on the network, by UDN, and the listeners told when one is added or removed.
 * Listeners are called on the thread that makes the change.
 */
package org.teleal.cling.registry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.types.UDN;

public class Registry {

	private final List<DefaultRegistryListener> listeners = new CopyOnWriteArrayList<DefaultRegistryListener>();
	private final Map<UDN, RemoteDevice> remoteDevices = new LinkedHashMap<UDN, RemoteDevice>();

	public void addListener(DefaultRegistryListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(DefaultRegistryListener listener) {
		listeners.remove(listener);
	}

	public Collection<DefaultRegistryListener> getListeners() {
		return listeners;
	}

	public synchronized Collection<Device> getDevices() {
		return new ArrayList<Device>(remoteDevices.values());
	}

	public synchronized RemoteDevice getRemoteDevice(UDN udn) {
		return remoteDevices.get(udn);
	}

	/** Adds or replaces the device with that UDN and tells the listeners. */
	public void addDevice(RemoteDevice device) {
		synchronized (this) {
			remoteDevices.put(device.getIdentity().getUdn(), device);
		}
		// Called on this thread; Cling's registry runs listeners on its executor.
		for (DefaultRegistryListener listener : listeners) {
			listener.remoteDeviceAdded(this, device);
		}
	}

	/** Drops the devices whose announced max-age has run out and tells the listeners. */
	public void maintain() {
		List<RemoteDevice> expired = new ArrayList<RemoteDevice>();
		synchronized (this) {
			for (Iterator<RemoteDevice> it = remoteDevices.values().iterator(); it.hasNext();) {
				RemoteDevice device = it.next();
				if (device.getIdentity().hasExpired()) {
					it.remove();
					expired.add(device);
				}
			}
		}
		for (RemoteDevice device : expired) {
			for (DefaultRegistryListener listener : listeners) {
				listener.remoteDeviceRemoved(this, device);
			}
		}
	}

	public synchronized void shutdown() {
		listeners.clear();
		remoteDevices.clear();
	}
}
