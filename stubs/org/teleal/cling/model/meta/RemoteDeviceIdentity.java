/*
 * Stand-in for Cling's (org.teleal.cling, a UPnP library no registry serves) identity of a device
 * found on the network: its UDN, the URL of its description (the LOCATION it announced) and the
 * headers of the search reply that announced it.
 */
package org.teleal.cling.model.meta;

import java.net.URL;

import org.teleal.cling.model.message.UpnpHeaders;
import org.teleal.cling.model.message.header.UpnpHeader;
import org.teleal.cling.model.types.UDN;

public class RemoteDeviceIdentity extends DeviceIdentity {

	private final URL descriptorURL;
	private final UpnpHeaders headers;
	private final long expiresMillis;

	public RemoteDeviceIdentity(UDN udn, URL descriptorURL, UpnpHeaders headers) {
		// Cling takes max-age as an argument; here it comes from the headers.
		super(udn);
		this.descriptorURL = descriptorURL;
		this.headers = headers;
		this.expiresMillis = System.currentTimeMillis() + 1000L * maxAgeSeconds(headers);
	}

	public URL getDescriptorURL() {
		return descriptorURL;
	}

	public UpnpHeaders getHeaders() {
		return headers;
	}

	/** True once the reply's max-age has run out. */
	public boolean hasExpired() {
		return System.currentTimeMillis() > expiresMillis;
	}

	/** Reads "CACHE-CONTROL: max-age=N"; 1800 seconds, the UPnP default, when absent. */
	private static int maxAgeSeconds(UpnpHeaders headers) {
		UpnpHeader maxAge = headers.getFirstHeader(UpnpHeader.Type.MAX_AGE);
		if (maxAge != null) {
			String value = maxAge.getString().replaceAll("\\s", "").toLowerCase();
			if (value.startsWith("max-age=")) {
				try {
					return Integer.parseInt(value.substring("max-age=".length()));
				} catch (NumberFormatException e) {
					// falls through to the default
				}
			}
		}
		return 1800;
	}

	@Override
	public String toString() {
		return getUdn() + " " + descriptorURL;
	}
}
