/*
 * Stand-in for the home gateway device (a device this machine lacks): gateway info, inclusion of
 * new lights, network recovery, Wi-Fi, the setup wizard's lists (default rooms, product
 * catalogue, PowerDNA) and thermostats. Inclusion finds the seed's pending lights, one per
 * progress poll (known 0, unassigned room 0), then reports state 0 (done).
 */
package gateway;

import java.util.*;

final class Setup {
	static final String[] NETWORK = {"connected", "ssid", "ip", "node", "strength", "band", "channel", "security"};

	static void register(Map<String, GatewayServer.Handler> m) {
		m.put("GatewayGetInfo", Setup::info);
		m.put("GatewayInclusionStart", polls(true, 0));
		m.put("GatewayInclusionProgressGet", Setup::inclusion);
		m.put("GatewayInclusionStop", polls(true, -1));
		m.put("GatewayNetworkRecoveryStart", polls(false, 0));
		m.put("GatewayNetworkRecoveryProgressGet", Setup::recovery);
		m.put("WifiGetSettings", Setup::wifi);
		m.put("WifiSetSettings", Setup::setWifi);
		m.put("UserGetListDefaultRooms", (s, q, out) -> {
			s.defaultRooms.forEach(r -> out.add(r.pick("room", "id", "name", "desc")));
			return 200;
		});
		m.put("UserGetListProducts", Setup::products);
		m.put("DeviceGetPowerDNA", Setup::powerDna);
		m.put("UserThermostatGetData", Setup::thermostats);
		m.put("UserThermostatSetData", (s, q, out) -> {
			Node t = s.device(q.get("did"));
			if (t == null || !s.thermostat(t)) return 404;
			t.take(q, "system", "fan", "tempsetheat", "tempsetcold");
			return 200;
		});
		m.put("UserThermostatGetSchedule", (s, q, out) -> { s.profiles.forEach(p -> out.add(p.copy())); return 200; });
		m.put("UserThermostatSetSchedule", Setup::setSchedule);
	}

	/** Starts (0) or stops (-1) inclusion or network recovery. */
	static GatewayServer.Handler polls(boolean inclusion, int value) {
		return (s, q, out) -> {
			if (!ours(s, q)) return 404;
			if (inclusion) s.inclusionPolls = value; else s.recoveryPolls = value;
			return 200;
		};
	}

	static boolean ours(State s, Node q) {
		String gid = q.get("gid", "").trim();
		return gid.isEmpty() || gid.equals(s.gateway.get("gid"));
	}

	static int info(State s, Node q, Node out) {
		if (!ours(s, q)) return 404;
		out.add(s.gateway.pick("gateway", "gid", "fwversion", "mac", "serial", "lanip", "type", "modelno", "gipserver"))
				.set("online", 1).set("primary", 1).set("lastreboot", s.format(s.started + s.clockOffset)).set("lastseen", s.clock());
		return 200;
	}

	static int inclusion(State s, Node q, Node out) {
		if (!ours(s, q)) return 404;
		if (s.inclusionPolls >= 0) {
			s.inclusionPolls++;
			if (s.pending.isEmpty()) s.inclusionPolls = -1;
			else {
				Node d = s.pending.remove(0).copy();
				if (s.device(d.get("did")) != null) d.remove("did");
				s.addDevice(d.set("colorid", "0").set("known", "0").set("offline", "0"));
			}
		}
		long found = s.devices.values().stream().filter(d -> "0".equals(d.get("known"))).count();
		boolean running = s.inclusionPolls >= 0;
		out.add(new Node("gateway")).set("gid", s.gateway.get("gid")).set("state", running ? 1 : 0).set("pass", 1)
				.set("progress", running ? Math.min(99, s.inclusionPolls * 25) : 100).set("numactive", found).set("numinactive", 0);
		return 200;
	}

	/** Five passes, one per poll; when done every device is back online. */
	static int recovery(State s, Node q, Node out) {
		if (!ours(s, q)) return 404;
		int pass = 5;
		if (s.recoveryPolls >= 0 && ++s.recoveryPolls <= 5) pass = s.recoveryPolls;
		else if (s.recoveryPolls > 5) {
			s.recoveryPolls = -1;
			s.devices.values().forEach(d -> d.set("offline", "0"));
		}
		long off = s.devices.values().stream().filter(d -> "1".equals(d.get("offline"))).count();
		out.add(new Node("gateway")).set("gid", s.gateway.get("gid")).set("state", s.recoveryPolls >= 0 ? 1 : 0)
				.set("pass", pass).set("progress", 100).set("numactive", s.devices.size() - off).set("numinactive", off);
		return 200;
	}

	/** all = 0 gives the connected network only; otherwise every network in range. */
	static int wifi(State s, Node q, Node out) {
		out.set("mac", s.gateway.get("mac", ""));
		boolean all = !"0".equals(q.get("all", "1").trim());
		for (Node n : s.networks) if (all || n.num("connected") == 1) out.add(n.pick("network", NETWORK));
		return 200;
	}

	/** Joins the named network (known or not) with the given password, channel and security. */
	static int setWifi(State s, Node q, Node out) {
		String ssid = q.get("ssid", "").trim();
		if (ssid.isEmpty()) return 500;
		Node net = s.networks.stream().filter(n -> ssid.equals(n.get("ssid"))).findFirst().orElse(null);
		if (net == null) s.networks.add(net = new Node("network").set("ssid", ssid).set("strength", 50).set("band", "2.4GHz"));
		for (Node n : s.networks) n.set("connected", n == net ? 1 : 0);
		net.take(q, "password", "channel", "security", "mode").set("ip", s.gateway.get("lanip", ""));
		return 200;
	}

	/** The catalogue by the one filter the request carries (see GWUserGetListProducts). */
	static int products(State s, Node q, Node out) {
		String ca = q.get("classall"), sa = q.get("subclassall"), c = q.get("class"), sc = q.get("subclass");
		String pt = q.get("producttype"), br = q.get("brand");
		if (pt != null) {
			Node p = s.product(pt.trim());
			if (p == null) return 404;
			out.set("icon", p.get("icon", ""));
			for (Node b : p.all("brand")) {
				if (br == null) out.add(b.pick("brand", "name"));
				else if (b.get("name", "").equalsIgnoreCase(br.trim())) b.all("model").forEach(x -> out.add(x.pick("model", "id", "name")));
			}
			return 200;
		}
		for (Node cl : s.classes) {
			if (ca == null && sa == null && c == null) { out.add(cl.pick("class", "id", "name")); continue; }
			if (c != null && !cl.get("id", "").equals(c.trim())) continue;
			for (Node sub : cl.all("subclass")) {
				if (sa != null) out.add(new Node("subclass").set("classid", cl.get("id")).set("subclassid", sub.get("id")).set("name", sub.get("name")));
				else if (ca == null && sc == null) out.add(sub.pick("subclass", "id", "name"));
				else if (ca != null || sub.get("id", "").equals(sc.trim()))
					for (Node p : sub.all("producttype"))
						out.add(ca == null ? p.pick("producttype", "id", "name") : new Node("producttype").set("id", p.get("id"))
								.set("class", cl.get("id")).set("subclass", sub.get("id")).set("name", p.get("name")));
			}
		}
		return 200;
	}

	/** Product types of the device's class, its own type weighted double, with how many devices are of each. */
	static int powerDna(State s, Node q, Node out) {
		Node d = s.device(q.get("did"));
		if (d == null) return 404;
		List<Node> types = new ArrayList<>();
		for (Node cl : s.classes)
			if (!d.has("classid") || cl.get("id", "").equals(d.get("classid")))
				for (Node sub : cl.all("subclass")) types.addAll(sub.all("producttype"));
		String own = d.get("prodtypeid", "");
		int weight = types.size() + (types.stream().anyMatch(p -> own.equals(p.get("id"))) ? 1 : 0);
		for (Node p : types) {
			long num = s.devices.values().stream().filter(x -> p.get("id", "").equals(x.get("prodtypeid"))).count();
			out.add(p.pick("producttype", "id", "name", "icon")).set("num", num)
					.set("pct", (own.equals(p.get("id")) ? 200 : 100) / weight);
		}
		return 200;
	}

	static int thermostats(State s, Node q, Node out) {
		String did = q.get("did", "").trim();
		for (Node t : s.devices.values()) {
			if (!s.thermostat(t) || !did.isEmpty() && !did.equals(t.get("did"))) continue;
			Node r = s.room(t.get("colorid"));
			boolean heating = "heat".equalsIgnoreCase(t.get("system")) && t.num("tempin") < t.num("tempsetheat");
			out.add(t.pick("thermostat", "did", "type", "system", "fan", "master", "name", "tempin", "tempsetheat", "tempsetcold", "colorid"))
					.set("boilerstatus", heating ? 1 : 0).set("rid", r == null ? "" : r.get("rid"));
		}
		return 200;
	}

	static int setSchedule(State s, Node q, Node out) {
		List<Node> sent = q.all("profile");
		if (sent.isEmpty()) return 500;
		s.profiles.clear();
		for (Node p : sent) s.profiles.add(p.copy().set("id", p.get("id", String.valueOf(s.profiles.size() + 1))));
		return 200;
	}
}
