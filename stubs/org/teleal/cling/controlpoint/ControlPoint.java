/*
 * Stand-in for Cling's (org.teleal.cling, a UPnP library no registry serves) control point, doing
 * the SSDP search: search() sends an M-SEARCH over UDP to 239.255.255.250:1900, or to the
 * host:port in the system property "ssdp.address" (e.g. 127.0.0.1:1900), and reads the replies on
 * a background thread for MX + 1 seconds. Each reply from a new device is told to the registry's
 * listeners (discovery started), its LOCATION's UPnP device description is read (UDN,
 * deviceType, friendlyName, manufacturer, modelName, service types), and the device is added to
 * the registry, or discovery failed is told when the description cannot be read or offers none
 * of the exclusive service types.
 */
package org.teleal.cling.controlpoint;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.teleal.cling.model.message.UpnpHeaders;
import org.teleal.cling.model.message.header.UpnpHeader;
import org.teleal.cling.model.meta.DeviceDetails;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.meta.RemoteDeviceIdentity;
import org.teleal.cling.model.types.ServiceType;
import org.teleal.cling.model.types.UDN;
import org.teleal.cling.registry.DefaultRegistryListener;
import org.teleal.cling.registry.Registry;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class ControlPoint {

	private static final String TAG = "ControlPoint";
	public static final String SSDP_ADDRESS = "239.255.255.250:1900";
	public static final int DEFAULT_MX = 3;
	private static final int DESCRIPTOR_TIMEOUT_MILLIS = 3000;

	private final Registry registry;
	private final ServiceType[] exclusiveServiceTypes;
	private final List<DatagramSocket> sockets = new ArrayList<DatagramSocket>();
	private volatile boolean shutdown = false;

	public ControlPoint(Registry registry, ServiceType[] exclusiveServiceTypes) {
		this.registry = registry;
		this.exclusiveServiceTypes = exclusiveServiceTypes;
	}

	/** Searches with the value of searchType as ST; returns at once. */
	public void search(UpnpHeader searchType) {
		search(searchType, DEFAULT_MX);
	}

	public void search(final UpnpHeader searchType, final int mxSeconds) {
		new Thread(new Runnable() {
			public void run() {
				runSearch(searchType.getString(), mxSeconds);
			}
		}, "ssdp-search").start();
	}

	/** Ends the searches still reading replies. */
	public void shutdown() {
		synchronized (sockets) {
			shutdown = true;
			for (DatagramSocket socket : sockets) {
				socket.close();
			}
			sockets.clear();
		}
	}

	private void runSearch(String st, int mxSeconds) {
		String target = System.getProperty("ssdp.address", SSDP_ADDRESS);
		int colon = target.lastIndexOf(':');
		DatagramSocket socket = null;
		try {
			socket = new DatagramSocket();
			synchronized (sockets) {
				if (shutdown) {
					socket.close();
					return;
				}
				sockets.add(socket);
			}
			byte[] request = ("M-SEARCH * HTTP/1.1\r\n"
					+ "HOST: " + target + "\r\n"
					+ "MAN: \"ssdp:discover\"\r\n"
					+ "MX: " + mxSeconds + "\r\n"
					+ "ST: " + st + "\r\n\r\n").getBytes("UTF-8");
			socket.send(new DatagramPacket(request, request.length,
					InetAddress.getByName(target.substring(0, colon)), Integer.parseInt(target.substring(colon + 1))));

			// Replies are read only on this search's own socket, and only until MX + 1 seconds
			// have passed.
			long end = System.currentTimeMillis() + (mxSeconds + 1) * 1000L;
			byte[] buffer = new byte[8192];
			for (long left = end - System.currentTimeMillis(); left > 0; left = end - System.currentTimeMillis()) {
				socket.setSoTimeout((int) left);
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				try {
					socket.receive(packet);
				} catch (SocketTimeoutException e) {
					break;
				}
				received(new String(packet.getData(), 0, packet.getLength(), "UTF-8"));
			}
		} catch (IOException e) {
			// A socket closed by shutdown() ends the search here too.
			if (!shutdown) {
				Log.w(TAG, "SSDP search failed: " + e);
			}
		} finally {
			if (socket != null) {
				socket.close();
				synchronized (sockets) {
					sockets.remove(socket);
				}
			}
		}
	}

	/** Handles one search reply: "HTTP/1.1 200 OK" and its headers. */
	private void received(String reply) {
		String[] lines = reply.split("\r?\n");
		if (!lines[0].startsWith("HTTP/") || !lines[0].contains(" 200")) {
			return;
		}
		UpnpHeaders headers = new UpnpHeaders();
		for (int i = 1; i < lines.length; i++) {
			int colon = lines[i].indexOf(':');
			UpnpHeader.Type type = colon > 0 ? UpnpHeader.Type.getByHttpName(lines[i].substring(0, colon).trim()) : null;
			if (type != null) {
				headers.add(type, UpnpHeader.newInstance(type, lines[i].substring(colon + 1).trim()));
			}
		}
		UpnpHeader usn = headers.getFirstHeader(UpnpHeader.Type.USN);
		UpnpHeader location = headers.getFirstHeader(UpnpHeader.Type.LOCATION);
		if (usn == null || location == null) {
			return;
		}
		// USN is "uuid:<id>" or "uuid:<id>::<search target>".
		UDN udn = UDN.valueOf(usn.getString().split("::")[0]);
		// Here a repeated reply is dropped; Cling instead renews the known device's expiry from
		// the reply.
		if (registry.getRemoteDevice(udn) != null) {
			return;
		}
		RemoteDevice device;
		try {
			device = new RemoteDevice(new RemoteDeviceIdentity(udn, new URL(location.getString()), headers));
		} catch (IOException e) {
			Log.w(TAG, "Bad LOCATION in SSDP reply: " + location.getString());
			return;
		}
		for (DefaultRegistryListener listener : registry.getListeners()) {
			listener.remoteDeviceDiscoveryStarted(registry, device);
		}
		RemoteDevice described;
		try {
			described = describe(device);
		} catch (Exception e) {
			for (DefaultRegistryListener listener : registry.getListeners()) {
				listener.remoteDeviceDiscoveryFailed(registry, device, e);
			}
			return;
		}
		registry.addDevice(described);
	}

	/** Reads the device description at the device's LOCATION. */
	private RemoteDevice describe(RemoteDevice device) throws Exception {
		RemoteDeviceIdentity identity = device.getIdentity();
		URLConnection connection = identity.getDescriptorURL().openConnection();
		connection.setConnectTimeout(DESCRIPTOR_TIMEOUT_MILLIS);
		connection.setReadTimeout(DESCRIPTOR_TIMEOUT_MILLIS);
		InputStream in = connection.getInputStream();
		Document description;
		try {
			description = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		} finally {
			in.close();
		}
		if (exclusiveServiceTypes != null) {
			boolean offered = false;
			NodeList serviceTypes = description.getElementsByTagName("serviceType");
			for (int i = 0; i < serviceTypes.getLength() && !offered; i++) {
				for (ServiceType serviceType : exclusiveServiceTypes) {
					offered |= serviceType.toString().equals(serviceTypes.item(i).getTextContent().trim());
				}
			}
			if (!offered) {
				throw new Exception("Device offers none of the exclusive service types: " + identity);
			}
		}
		// Unlike Cling, only the root device's fields are read, and no service descriptions are
		// fetched, so the device carries no services.
		String udn = text(description, "UDN");
		return new RemoteDevice(
				new RemoteDeviceIdentity(udn != null ? UDN.valueOf(udn) : identity.getUdn(), identity.getDescriptorURL(), identity.getHeaders()),
				text(description, "deviceType"),
				new DeviceDetails(text(description, "friendlyName"), text(description, "manufacturer"), text(description, "modelName")));
	}

	/** The text of the first element with that name (the root device's), or null. */
	private static String text(Document document, String tagName) {
		NodeList nodes = document.getElementsByTagName(tagName);
		return nodes.getLength() > 0 ? nodes.item(0).getTextContent().trim() : null;
	}
}
