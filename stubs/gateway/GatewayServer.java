/*
 * Stand-in for the home gateway device (a device this machine lacks). On 127.0.0.1 it serves the
 * gateway protocol: POST /gwr/gop.php (form fields cmd, data), pictures and icons under /gwr/, the
 * UPnP description at /, and optionally https (self-signed, for its address and localhost) and SSDP.
 * Command line: GatewayServer [--host 127.0.0.1] [--http PORT (default 80)] [--https PORT] [--ssdp PORT] [--seed FILE]
 * In-process: GatewayServer g = GatewayServer.start(0, -1, seedFile); g.url(); g.state(); g.stop();
 */
package gateway;

import com.sun.net.httpserver.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.*;
import java.security.cert.X509Certificate;
import java.util.*;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;
import javax.net.ssl.*;

public final class GatewayServer {
	public interface Handler { int run(State s, Node q, Node out) throws Exception; }

	static final String URN = "urn:telrovik-com:service:gop:1";
	/** Accepted without a token (a GWRBatch carries one in each inner command). */
	static final Set<String> OPEN = Set.of("GWRLogin", "AccountPasswordResetStart");
	private final State state;
	private final Map<String, Handler> handlers = new HashMap<>();
	private String host = "127.0.0.1";
	private HttpServer http, https;
	private Ssdp ssdp;
	private X509Certificate certificate;

	private GatewayServer(State state) {
		this.state = state;
		Rooms.register(handlers);
		Scenes.register(handlers);
		Account.register(handlers);
		Setup.register(handlers);
		Energy.register(handlers);
	}

	/** Port 0 picks a free port; a negative https or ssdp port leaves that part off; seed null: stubs/gateway/seed.xml. */
	public static GatewayServer start(int httpPort, int httpsPort, File seed) throws IOException {
		return start(httpPort, httpsPort, -1, seed);
	}

	public static GatewayServer start(int httpPort, int httpsPort, int ssdpPort, File seed) throws IOException {
		return start("127.0.0.1", httpPort, httpsPort, ssdpPort, seed);
	}

	/** On another loopback address (127.x.y.z), so that several stand-ins can each take port 80. */
	public static GatewayServer start(String host, int httpPort, int httpsPort, int ssdpPort, File seed) throws IOException {
		GatewayServer g = new GatewayServer(State.load(seed != null ? seed : new File("stubs/gateway/seed.xml")));
		g.host = host;
		g.http = g.serve(HttpServer.create(new InetSocketAddress(host, Math.max(httpPort, 0)), 0));
		if (httpsPort >= 0) {
			HttpsServer s = HttpsServer.create(new InetSocketAddress(host, httpsPort), 0);
			s.setHttpsConfigurator(new HttpsConfigurator(g.tls()));
			g.https = g.serve(s);
		}
		if (ssdpPort >= 0) g.ssdp = new Ssdp(ssdpPort, g);
		return g;
	}

	public static void main(String[] args) throws IOException {
		int http = 80, https = -1, ssdp = -1;
		String host = "127.0.0.1";
		File seed = null;
		for (int i = 0; i < args.length; i++) {
			switch (args[i]) {
				case "--http" -> http = Integer.parseInt(args[++i]);
				case "--https" -> https = Integer.parseInt(args[++i]);
				case "--ssdp" -> ssdp = Integer.parseInt(args[++i]);
				case "--seed" -> seed = new File(args[++i]);
				case "--host" -> host = args[++i];
				default -> http = Integer.parseInt(args[i]);
			}
		}
		GatewayServer g = start(host, http, https, ssdp, seed);
		System.out.println("Gateway stand-in at " + g.url() + (https < 0 ? "" : " and https://localhost:" + g.httpsPort() + "/"));
	}

	public State state() { return state; }

	public int port() { return http.getAddress().getPort(); }

	public int httpsPort() { return https == null ? -1 : https.getAddress().getPort(); }

	/** The API base, which SSDP gives as LOCATION: http://127.0.0.1:PORT/ (no port for 80, as the app's direct address has none) */
	public String url() { return "http://" + host + (port() == 80 ? "" : ":" + port()) + "/"; }

	/** The https listener's self-signed certificate, or null. */
	public X509Certificate certificate() { return certificate; }

	public void stop() {
		if (ssdp != null) ssdp.close();
		if (https != null) https.stop(0);
		http.stop(0);
	}

	private HttpServer serve(HttpServer s) {
		s.createContext("/", this::handle);
		s.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "gateway"); t.setDaemon(true); return t; }));
		s.start();
		return s;
	}

	private void handle(HttpExchange x) throws IOException {
		int status = 200;
		String type = "text/xml; charset=utf-8", path = x.getRequestURI().getPath();
		byte[] body = new byte[0];
		try {
			if (path.endsWith("/gop.php") && "POST".equals(x.getRequestMethod())) {
				Map<String, String> f = form(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				body = call(f.get("cmd"), f.get("data")).getBytes(StandardCharsets.UTF_8);
			} else if (path.endsWith("/gop.php")) {
				Map<String, String> f = form(x.getRequestURI().getRawQuery());
				byte[] img = image(f.get("cmd"), Node.parse(f.getOrDefault("data", "")));
				if (img == null) status = 401; else { body = img; type = "image/png"; }
			} else if (path.equals("/")) {
				body = description().getBytes(StandardCharsets.UTF_8);
			} else if (path.equals("/gop.xml")) {
				body = ("<?xml version=\"1.0\"?><scpd xmlns=\"urn:schemas-upnp-org:service-1-0\"><specVersion><major>1</major><minor>0"
						+ "</minor></specVersion><actionList/><serviceStateTable><stateVariable sendEvents=\"no\"><name>Data</name>"
						+ "<dataType>string</dataType></stateVariable></serviceStateTable></scpd>").getBytes(StandardCharsets.UTF_8);
			} else if (path.startsWith("/gwr/")) {
				body = png(path.contains("_off") ? 0x808080 : 0xF0B030);
				type = "image/png";
			} else status = 404;
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			body = new byte[0];
		}
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		x.getResponseBody().write(body);
		x.close();
	}

	static Map<String, String> form(String s) {
		Map<String, String> m = new HashMap<>();
		for (String kv : s == null ? new String[0] : s.split("&")) {
			int eq = kv.indexOf('=');
			if (eq > 0) m.put(URLDecoder.decode(kv.substring(0, eq), StandardCharsets.UTF_8),
					URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return m;
	}

	/** Runs one command, or a GWRBatch of them, and returns the reply document. */
	public String call(String cmd, String data) {
		Node q = Node.parse(data == null ? "" : data);
		if (!"GWRBatch".equals(cmd)) return one(cmd, q);
		StringBuilder b = new StringBuilder("<gwrcmds>");
		for (Node c : q.all("gwrcmd")) {
			String g = c.get("gcmd", "").trim();
			Node d = c.child("gdata");
			b.append("<gwrcmd><gcmd>").append(Node.esc(g)).append("</gcmd><gdata>")
					.append(one(g, d == null || d.kids.isEmpty() ? new Node("gip") : d.kids.get(0))).append("</gdata></gwrcmd>");
		}
		return b.append("</gwrcmds>").toString();
	}

	/** The reply envelope: version, then rc, then the handler's fields. */
	private String one(String cmd, Node q) {
		Node out = new Node("gip");
		int rc;
		synchronized (state) {
			Handler h = handlers.get(cmd);
			try {
				rc = h == null ? 404 : !OPEN.contains(cmd) && !state.tokens.containsKey(q.get("token", "").trim()) ? 401 : h.run(state, q, out);
			} catch (Exception e) {
				e.printStackTrace();
				out.kids.clear();
				rc = 500;
			}
		}
		StringBuilder b = new StringBuilder("<gip><version>1</version><rc>").append(rc).append("</rc>");
		out.kids.forEach(k -> k.write(b));
		return b.append("</gip>").toString();
	}

	/** DeviceGetImage / SceneGetImage: the stored picture or a plain one; null for a bad token. */
	private byte[] image(String cmd, Node q) {
		synchronized (state) {
			if (!state.tokens.containsKey(q.get("token", "").trim())) return null;
			boolean scene = "SceneGetImage".equals(cmd);
			byte[] stored = state.images.get(scene ? "s" + q.get("sid", "").trim() : "d" + q.get("did", "").trim());
			return stored != null ? stored : png(scene ? 0x60A060 : 0x4080C0);
		}
	}

	String description() {
		Node g = state.gateway;
		return "<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\"><specVersion><major>1</major><minor>0</minor>"
				+ "</specVersion><device><deviceType>urn:telrovik-com:device:gop:1</deviceType><friendlyName>" + Node.esc(g.get("name", ""))
				+ "</friendlyName><manufacturer>" + Node.esc(g.get("manufacturer", "")) + "</manufacturer><modelName>"
				+ Node.esc(g.get("modelno", "")) + "</modelName><serialNumber>" + Node.esc(g.get("serial", "")) + "</serialNumber><UDN>uuid:"
				+ Node.esc(g.get("gid", "")) + "</UDN><serviceList><service><serviceType>" + URN + "</serviceType><serviceId>"
				+ "urn:telrovik-com:serviceId:gop</serviceId><SCPDURL>/gop.xml</SCPDURL><controlURL>/gwr/gop.php</controlURL>"
				+ "<eventSubURL>/gwr/event</eventSubURL></service></serviceList></device></root>";
	}

	/** A plain 16x16 PNG of one colour. */
	static byte[] png(int rgb) {
		BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 256; i++) img.setRGB(i % 16, i / 16, rgb);
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		try { ImageIO.write(img, "png", o); } catch (IOException e) { throw new UncheckedIOException(e); }
		return o.toByteArray();
	}

	/** TLS with a fresh self-signed key for the stand-in's address (CN and SAN) and SAN localhost, made by the JDK's keytool. */
	private SSLContext tls() throws IOException {
		File ks = new File(System.getProperty("java.io.tmpdir"), "gateway-" + UUID.randomUUID() + ".p12");
		try {
			Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool",
					"-genkeypair", "-alias", "gateway", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname",
					"CN=" + host, "-ext", "SAN=dns:localhost,ip:" + host, "-keystore", ks.getPath(), "-storetype", "PKCS12",
					"-storepass", "changeit").redirectErrorStream(true).start();
			p.getInputStream().readAllBytes();
			if (p.waitFor() != 0) throw new IOException("keytool failed");
			KeyStore k = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(ks)) { k.load(in, "changeit".toCharArray()); }
			certificate = (X509Certificate) k.getCertificate("gateway");
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(k, "changeit".toCharArray());
			SSLContext c = SSLContext.getInstance("TLS");
			c.init(kmf.getKeyManagers(), null, null);
			return c;
		} catch (GeneralSecurityException | InterruptedException e) {
			throw new IOException(e);
		} finally {
			ks.delete();
		}
	}
}
