/*
 * Stand-in for the home gateway device (a device this machine lacks): what it holds in memory,
 * loaded from the seed file. Rooms, devices and scenes are Nodes whose children carry the
 * protocol's field names; a device's room is its "colorid", a fixture member's fixture its "vid".
 */
package gateway;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.*;

public final class State {
	public final Node account, gateway, prefs, hp, hpdata;
	/** Rooms by colour slot (colorid), devices by did, scenes by sid. */
	public final Map<String, Node> rooms = new TreeMap<>(Comparator.comparingInt(State::n).thenComparing(c -> c)),
			devices = new LinkedHashMap<>(), scenes = new LinkedHashMap<>();
	public final List<Node> networks, pending, defaultRooms, classes, messages, profiles, evs, plans;
	/** E-mails (lower case) of other cloud accounts. */
	public final Set<String> otherEmails = new HashSet<>();
	/** Pictures by "d" + did and "s" + sid. */
	public final Map<String, byte[]> images = new HashMap<>();
	/** token -> "local", "user" or "pair:" + installation id. */
	public final Map<String, String> tokens = new HashMap<>(Map.of("0", "local", "1234567890", "local"));
	/** Milliseconds the gateway clock runs ahead of real time (negative: behind). */
	public long clockOffset;
	public String sceneEnable = "1";
	/** Progress polls since inclusion / network recovery started; -1 when not running. */
	public int inclusionPolls = -1, recoveryPolls = -1;
	public final long started = System.currentTimeMillis();
	/** image "" is a device without a picture of its own: My Lights then draws its product's icons. */
	static final String[] DEVICE_DEFAULTS = {"known", "1", "state", "0", "level", "0", "offline", "0", "type", "multilevel",
			"nodetype", "16390", "port", "1", "image", "", "alert", "false", "imgs", "images/lightbulb.png", "watts", "9",
			"desc", "", "rangemin", "0", "rangemax", "100", "colorid", "0"};

	public static State load(File seed) throws IOException {
		return new State(Node.parse(Files.readString(seed.toPath(), StandardCharsets.UTF_8)));
	}

	State(Node seed) {
		account = part(seed, "account");
		account.set("password", md5(account.get("password", "")));
		seed.all("otheremail").forEach(o -> otherEmails.add(o.text.trim().toLowerCase()));
		gateway = part(seed, "gateway");
		clockOffset = gateway.num("clockoffset") * 1000L;
		prefs = part(seed, "prefs");
		hp = part(seed, "hp");
		hpdata = part(seed, "hpdata");
		classes = copies(seed, "class");
		for (Node r : seed.all("room")) {
			Node room = r.copy();
			room.remove("device");
			String c = room.get("colorid", "0");
			rooms.put(c, room.set("known", "1").set("color", room.get("color", color(c))));
			r.all("device").forEach(d -> addDevice(d.copy().set("colorid", c)));
		}
		if (ensureRoom("0").get("name", "").isEmpty()) room("0").set("name", "Unassigned");
		for (Node f : devices.values()) {
			for (Node m : f.all("member")) if (device(m.text) != null) device(m.text).set("vid", f.get("did"));
			f.remove("member");
		}
		seed.all("scene").forEach(s -> scenes.put(s.get("sid"), s.copy()));
		networks = copies(seed, "network");
		pending = copies(seed, "pending");
		defaultRooms = copies(seed, "defaultroom");
		messages = copies(seed, "message");
		profiles = copies(seed, "profile");
		evs = copies(seed, "ev");
		plans = copies(seed, "plan");
	}

	private static Node part(Node seed, String n) { Node p = seed.child(n); return p == null ? new Node(n) : p.copy(); }

	private static List<Node> copies(Node seed, String n) {
		List<Node> l = new ArrayList<>();
		seed.all(n).forEach(k -> l.add(k.copy()));
		return l;
	}

	static int n(String s) {
		try { return Integer.parseInt(s.trim()); } catch (RuntimeException e) { return 0; }
	}

	/** Adds a device, filling what it leaves out from its product type and DEVICE_DEFAULTS. */
	public Node addDevice(Node d) {
		if (!d.has("did")) d.set("did", nextId(devices.values(), "did"));
		if (d.has("prodtypeid") && !d.has("prodtype")) Rooms.product(this, d, d.get("prodtypeid"));
		for (int i = 0; i < DEVICE_DEFAULTS.length; i += 2) if (!d.has(DEVICE_DEFAULTS[i])) d.set(DEVICE_DEFAULTS[i], DEVICE_DEFAULTS[i + 1]);
		if (!d.has("node")) d.set("node", d.get("did"));
		devices.put(d.get("did"), d);
		return d;
	}

	public static String nextId(Collection<Node> c, String field) {
		return String.valueOf(c.stream().mapToInt(k -> n(k.get(field, "0"))).max().orElse(0) + 1);
	}

	public Node device(String did) { return did == null ? null : devices.get(did.trim()); }

	public Node scene(String sid) { return sid == null ? null : scenes.get(sid.trim()); }

	public Node room(String colorid) { return colorid == null ? null : rooms.get(colorid.trim()); }

	public Node roomByRid(String rid) {
		return rooms.values().stream().filter(r -> r.get("rid", "").equals(rid.trim())).findFirst().orElse(null);
	}

	/** The room a request names by rid or by colorid. */
	public Node room(Node q) { return q.has("rid") ? roomByRid(q.get("rid")) : room(q.get("colorid")); }

	public Node ensureRoom(String colorid) {
		String c = colorid.trim();
		return rooms.computeIfAbsent(c, k -> new Node("room").set("rid", nextId(rooms.values(), "rid")).set("name", "")
				.set("known", "1").set("type", "").set("color", color(c)).set("colorid", c));
	}

	/** A room's colour (RGB hex, as the widget paints it) from its colour slot, the app's own room palette. */
	static String color(String colorid) {
		String[] rgb = {"000000", "E53935", "FB8C00", "FDD835", "43A047", "00ACC1", "1E88E5", "8E24AA", "D81B60", "6D4C41"};
		return colorid.matches("\\d") ? rgb[Integer.parseInt(colorid)] : "000000";
	}

	public boolean thermostat(Node d) { return "150".equals(d.get("prodtypeid")); }

	public boolean fixture(Node d) { return "61440".equals(d.get("nodetype")); }

	public List<Node> members(Node fixture) {
		return devices.values().stream().filter(d -> fixture.get("did").equals(d.get("vid"))).toList();
	}

	/** Devices (not thermostats) in the colour slot's room. */
	public List<Node> inRoom(String colorid) {
		return devices.values().stream().filter(d -> d.get("colorid").equals(colorid) && !thermostat(d)).toList();
	}

	/** Present draw in watts: a fixture's members together, a light its watts scaled by its level. */
	public int power(Node d) {
		if (fixture(d)) return members(d).stream().mapToInt(this::power).sum();
		if (d.num("state") != 1 || thermostat(d)) return 0;
		return "multilevel".equals(d.get("type")) ? d.num("watts") * d.num("level") / 100 : d.num("watts");
	}

	public int roomPower(String colorid) {
		return inRoom(colorid).stream().filter(d -> !d.has("vid")).mapToInt(this::power).sum();
	}

	/**
	 * Applies a power (absent type, power, on, off), level or identify command; a fixture passes it on.
	 * A level leaves the power as it is, as the app reads a level reply.
	 */
	public void command(Node d, String type, String val) {
		String t = type == null ? "" : type.trim().toLowerCase();
		int v = Math.max(0, Math.min(100, n(val)));
		if (t.equals("level")) d.set("level", v);
		else if (t.equals("identify")) d.set("identify", v);
		else {
			boolean on = t.equals("on") || !t.equals("off") && v > 0;
			d.set("state", on ? 1 : 0);
			if (on && d.num("level") == 0) d.set("level", 100);
		}
		if (fixture(d)) members(d).forEach(m -> command(m, type, val));
	}

	public String issue(String kind) {
		String t = UUID.randomUUID().toString().replace("-", "");
		tokens.put(t, kind);
		return t;
	}

	/** The gateway clock, "yyyy-MM-dd HH:mm:ss" in its time zone. */
	public String clock() { return format(System.currentTimeMillis() + clockOffset); }

	public String format(long ms) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		f.setTimeZone(zone());
		return f.format(new Date(ms));
	}

	public TimeZone zone() { return TimeZone.getTimeZone(gateway.get("tzname", "UTC")); }

	/** A catalogue product type, given its class and subclass ids and names. */
	public Node product(String id) {
		for (Node c : classes) for (Node s : c.all("subclass")) for (Node p : s.all("producttype"))
			if (p.get("id", "").equals(id)) return p.set("classid", c.get("id")).set("subclassid", s.get("id"))
					.set("classname", c.get("name")).set("subclassname", s.get("name"));
		return null;
	}

	static String md5(String s) { return hex("MD5", s); }

	static String sha256(String s) { return hex("SHA-256", s); }

	private static String hex(String alg, String s) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance(alg).digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
			return b.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
