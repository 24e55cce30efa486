/*
 * Stand-in for Cling's (org.teleal.cling, a UPnP library no registry serves) header set of a UPnP
 * message, here the headers of an SSDP search reply.
 */
package org.teleal.cling.model.message;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.teleal.cling.model.message.header.UpnpHeader;

public class UpnpHeaders {

	private final Map<UpnpHeader.Type, List<UpnpHeader>> headers = new EnumMap<UpnpHeader.Type, List<UpnpHeader>>(UpnpHeader.Type.class);

	public synchronized void add(UpnpHeader.Type type, UpnpHeader value) {
		List<UpnpHeader> list = headers.get(type);
		if (list == null) {
			list = new ArrayList<UpnpHeader>();
			headers.put(type, list);
		}
		list.add(value);
	}

	/** The first header of that type, or null when the message had none. */
	public synchronized UpnpHeader getFirstHeader(UpnpHeader.Type type) {
		List<UpnpHeader> list = headers.get(type);
		return list == null ? null : list.get(0);
	}
}
