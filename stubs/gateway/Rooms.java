/*
 * Stand-in for the home gateway device (a device this machine lacks): room, device and fixture
 * commands. A fixture is a device of nodetype 61440; its member lights carry "vid" and are
 * reported with known -1 in room lists.
 */
package gateway;

import java.util.*;

final class Rooms {
	static final String[] ROOM = {"rid", "name", "desc", "known", "type", "color", "colorid", "img"};
	static final String[] DEV = {"did", "name", "desc", "node", "port", "nodetype", "known", "class", "classid", "subclass",
			"subclassid", "prodtype", "prodtypeid", "prodbrand", "prodmodel", "alert", "imgs", "image", "type", "level",
			"offline", "state"};

	static void register(Map<String, GatewayServer.Handler> m) {
		m.put("RoomGetCarousel", Rooms::carousel);
		m.put("RoomGetList", Rooms::list);
		m.put("RoomGetInfoAll", Rooms::infoAll);
		m.put("RoomSetInfo", Rooms::setRoom);
		m.put("RoomSendCommand", Rooms::roomCommand);
		m.put("DeviceGetInfo", Rooms::deviceInfo);
		m.put("DeviceSendCommand", Rooms::deviceCommand);
		m.put("DeviceSetInfo", Rooms::setDevice);
		m.put("DeviceDelete", Rooms::delete);
		m.put("DeviceVirtualCreate", Rooms::virtualCreate);
		m.put("DeviceVirtualDeviceAdd", (s, q, out) -> join(s, q, true));
		m.put("DeviceVirtualDeviceDelete", (s, q, out) -> join(s, q, false));
		m.put("DeviceVirtualGetList", Rooms::virtualList);
	}

	static Node dev(State s, Node d, String... extra) {
		Node v = d.pick("device", DEV).take(d, extra).set("power", s.power(d)).set("poweravg", s.power(d));
		return d.has("vid") ? v.set("known", "-1") : v;
	}

	static Node room(State s, Node r) {
		int p = s.roomPower(r.get("colorid"));
		return r.pick("room", ROOM).set("power", p).set("poweravg", p);
	}

	/** Rooms in colour order; the unassigned slot 0 only while it holds devices. */
	static boolean shown(State s, Node r) { return !"0".equals(r.get("colorid")) || !s.inRoom("0").isEmpty(); }

	static int carousel(State s, Node q, Node out) {
		for (Node r : s.rooms.values()) {
			if (!shown(s, r)) continue;
			Node v = out.add(room(s, r));
			for (Node d : s.inRoom(r.get("colorid"))) v.add(dev(s, d));
		}
		return 200;
	}

	static int list(State s, Node q, Node out) {
		for (Node r : s.rooms.values()) if (shown(s, r)) out.add(room(s, r));
		return 200;
	}

	static int infoAll(State s, Node q, Node out) {
		Node r = s.room(q);
		if (r == null) return 404;
		out.kids.addAll(room(s, r).kids);
		for (Node d : s.inRoom(r.get("colorid"))) out.add(dev(s, d, "rangemin", "rangemax"));
		return 200;
	}

	/** Names a room; a colour slot without a room gets one. */
	static int setRoom(State s, Node q, Node out) {
		Node r = s.room(q);
		if (r == null && !q.has("rid") && q.has("colorid")) r = s.ensureRoom(q.get("colorid"));
		if (r == null) return 404;
		r.take(q, "name", "type");
		return 200;
	}

	static int roomCommand(State s, Node q, Node out) {
		Node r = s.room(q);
		if (r == null) return 404;
		for (Node d : s.inRoom(r.get("colorid"))) s.command(d, q.get("type"), q.get("val"));
		return 200;
	}

	static int deviceCommand(State s, Node q, Node out) {
		Node d = s.device(q.get("did"));
		if (d == null) return 404;
		s.command(d, q.get("type"), q.get("val"));
		return 200;
	}

	/** The gateway itself answers with its Jennet (radio) details, as System information asks. */
	static int deviceInfo(State s, Node q, Node out) {
		Node gw = s.gateway;
		if (q.get("did", "").trim().equals(gw.get("gid"))) {
			out.set("did", gw.get("gid")).set("name", gw.get("name", "")).set("known", "1");
			Node other = out.add(new Node("other"));
			for (Node j : gw.all("jennet")) other.add(j.copy());
			return 200;
		}
		Node d = s.device(q.get("did"));
		if (d == null) return 404;
		out.kids.addAll(dev(s, d, "productid", "rangemin", "rangemax", "score").kids);
		out.add(new Node("other")).set("rcgroup", d.get("rcgroup", ""));
		return 200;
	}

	static int setDevice(State s, Node q, Node out) {
		Node d = s.device(q.get("did"));
		if (d == null) return 404;
		d.take(q, "name", "productid");
		if (q.has("image")) image(s, d, q.get("image"));
		if (q.has("color")) d.set("colorid", s.ensureRoom(q.get("color")).get("colorid"));
		if (q.has("producttype")) product(s, d, q.get("producttype"));
		if (q.has("brand")) d.set("prodbrand", q.get("brand"));
		if (q.has("model")) d.set("prodmodel", q.get("model"));
		if (q.has("class")) d.set("classid", q.get("class"));
		if (q.has("subclass")) d.set("subclassid", q.get("subclass"));
		Node other = q.child("other");
		if (other != null && other.has("rcgroup")) d.set("rcgroup", other.get("rcgroup"));
		if ("0".equals(d.get("known"))) d.set("known", "1");
		return 200;
	}

	/** Stores a base64 PNG as the device's picture; an empty one resets it. */
	static void image(State s, Node d, String base64) {
		String key = "d" + d.get("did");
		if (base64.isBlank()) {
			s.images.remove(key);
			d.set("image", "");
		} else {
			s.images.put(key, Base64.getMimeDecoder().decode(base64.trim()));
			d.set("image", "1");
		}
	}

	static void product(State s, Node d, String id) {
		d.set("prodtypeid", id.trim());
		Node p = s.product(id.trim());
		if (p == null) return;
		d.set("prodtype", p.get("name")).set("classid", p.get("classid")).set("class", p.get("classname"))
				.set("subclassid", p.get("subclassid")).set("subclass", p.get("subclassname"));
		if (p.has("icon")) d.set("imgs", p.get("icon"));
	}

	static int delete(State s, Node q, Node out) {
		Node d = s.device(q.get("did"));
		if (d == null) return 404;
		s.devices.remove(d.get("did"));
		s.images.remove("d" + d.get("did"));
		for (Node m : s.members(d)) m.remove("vid");
		return 200;
	}

	static int virtualCreate(State s, Node q, Node out) {
		Node f = s.addDevice(new Node("device").set("nodetype", "61440").set("imgs", "images/fixture.png"));
		String did = f.get("did");
		f.set("name", q.get("name", "").isBlank() ? "Fixture " + did : q.get("name"));
		f.set("colorid", s.ensureRoom(q.get("color", "0")).get("colorid"));
		if (q.has("producttype") && !q.get("producttype").isBlank()) product(s, f, q.get("producttype"));
		if (q.has("image")) image(s, f, q.get("image"));
		Node other = q.child("other");
		if (other != null && other.has("rcgroup")) f.set("rcgroup", other.get("rcgroup"));
		q.set("did", did);
		join(s, q, true);
		out.set("did", did);
		return 200;
	}

	/** Adds (or removes) the request's device* lights to (from) the fixture named by did. */
	static int join(State s, Node q, boolean add) {
		Node f = s.device(q.get("did"));
		if (f == null || !s.fixture(f)) return 404;
		for (Node e : q.all("device")) {
			Node d = s.device(e.get("did"));
			if (d == null || s.fixture(d)) continue;
			if (add) d.set("vid", f.get("did"));
			else if (f.get("did").equals(d.get("vid"))) d.remove("vid");
		}
		return 200;
	}

	static int virtualList(State s, Node q, Node out) {
		String did = q.get("did", "").trim();
		for (Node f : s.devices.values()) {
			if (!s.fixture(f) || !did.isEmpty() && !did.equals(f.get("did"))) continue;
			Node v = out.add(f.pick("virtual", "did", "name").set("producttype", f.get("prodtypeid", "")));
			List<Node> members = s.members(f);
			for (Node m : members)
				v.add(m.pick("device", "did", "name", "desc", "node", "port", "nodetype", "known", "imgs", "image", "colorid"));
		}
		return did.isEmpty() || !out.kids.isEmpty() ? 200 : 404;
	}
}
