/*
 * Stand-in for Cling's (org.teleal.cling, a UPnP library no registry serves) binder interface:
 * what an app gets when it binds AndroidUpnpServiceImpl.
 */
package org.teleal.cling.android;

import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;

/**
 * Unlike Cling's, this offers no get() or getConfiguration().
 */
public interface AndroidUpnpService {

	/** The devices found so far, and the listeners told of changes. */
	public Registry getRegistry();

	/** Sends searches; their replies end up in the registry. */
	public ControlPoint getControlPoint();
}
