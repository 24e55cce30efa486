/*
 * Stand-in for the home gateway device (a device this machine lacks): its SSDP responder. It
 * listens on a UDP port (joining 239.255.255.250 when it can, so port 1900 serves real
 * discovery, and any port serves unicast M-SEARCH on 127.0.0.1) and answers searches for the
 * gateway's service type, ssdp:all or upnp:rootdevice with LOCATION = the http API base.
 */
package gateway;

import java.io.*;
import java.net.*;
import java.nio.charset.*;

final class Ssdp implements Runnable {
	private final MulticastSocket socket;
	private final GatewayServer server;

	Ssdp(int port, GatewayServer server) throws IOException {
		this.server = server;
		socket = new MulticastSocket(port);
		try {
			socket.joinGroup(new InetSocketAddress("239.255.255.250", 0), null);
		} catch (IOException e) {
			System.err.println("SSDP: multicast unavailable, answering unicast only: " + e);
		}
		Thread t = new Thread(this, "gateway-ssdp");
		t.setDaemon(true);
		t.start();
	}

	public void run() {
		byte[] buf = new byte[4096];
		while (!socket.isClosed()) {
			try {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				socket.receive(p);
				String m = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
				if (!m.startsWith("M-SEARCH")) continue;
				String st = header(m, "ST");
				String gid;
				synchronized (server.state()) { gid = server.state().gateway.get("gid", ""); }
				String reply = GatewayServer.URN.equals(st) || "ssdp:all".equals(st) ? GatewayServer.URN
						: "upnp:rootdevice".equals(st) || ("uuid:" + gid).equals(st) ? st : null;
				if (reply == null) continue;
				String usn = reply.equals("uuid:" + gid) ? reply : "uuid:" + gid + "::" + reply;
				byte[] r = ("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\nLOCATION: " + server.url()
						+ "\r\nSERVER: Linux/1 UPnP/1.0 Apollo/1.0\r\nST: " + reply + "\r\nUSN: " + usn + "\r\n\r\n")
						.getBytes(StandardCharsets.UTF_8);
				socket.send(new DatagramPacket(r, r.length, p.getSocketAddress()));
			} catch (IOException e) {
				if (!socket.isClosed()) System.err.println("SSDP: " + e);
			}
		}
	}

	static String header(String msg, String name) {
		for (String line : msg.split("\r?\n")) {
			int c = line.indexOf(':');
			if (c > 0 && line.substring(0, c).trim().equalsIgnoreCase(name)) return line.substring(c + 1).trim();
		}
		return null;
	}

	void close() { socket.close(); }
}
