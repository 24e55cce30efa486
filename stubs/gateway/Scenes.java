/*
 * Stand-in for the home gateway device (a device this machine lacks): scene (smart control)
 * commands. A scene holds device* entries {id, type D=did / R=rid / C=colorid, cmd*{type,value}};
 * running it applies those commands to the devices. sid 1-3 are the built-in Home, Away, Night.
 * A scene's icon is the path under /gwr/ where its picture is served: icons/<name>.
 */
package gateway;

import java.util.*;

final class Scenes {
	static final String[] SCENE = {"sid", "active", "name", "desc", "type", "icon", "starttime", "stoptime", "image",
			"every", "masterid", "order"};
	static final String[] EDITABLE = {"active", "name", "type", "islocal", "every", "starttime", "stoptime", "masterid", "icon"};

	static void register(Map<String, GatewayServer.Handler> m) {
		m.put("SceneGetList", Scenes::list);
		m.put("SceneGetListDetails", Scenes::list);
		m.put("SceneCreateEdit", Scenes::createEdit);
		m.put("SceneRun", Scenes::run);
		m.put("SceneDelete", (s, q, out) -> s.scenes.remove(q.get("sid", "").trim()) == null ? 404 : 200);
		m.put("SceneEnable", (s, q, out) -> { s.sceneEnable = q.get("enable", "1"); return 200; });
		m.put("SceneGetDefaultDevices", Scenes::defaultDevices);
		m.put("SceneGetCarouselRoom", Scenes::carouselRoom);
	}

	/** Scenes in their order; with a did, only those that command that device. */
	static int list(State s, Node q, Node out) {
		out.set("enable", s.sceneEnable);
		String did = q.get("did", "").trim();
		List<Node> scenes = new ArrayList<>(s.scenes.values());
		scenes.sort(Comparator.comparingInt(sc -> sc.num("order")));
		for (Node sc : scenes) {
			if (!did.isEmpty() && targets(s, sc).stream().noneMatch(d -> did.equals(d.get("did")))) continue;
			Node v = out.add(sc.pick("scene", SCENE));
			for (Node e : sc.all("device")) {
				Node c = v.add(e.copy());
				for (Node cmd : e.all("cmd")) if ("power".equalsIgnoreCase(cmd.get("type")) && !c.has("value")) c.set("value", cmd.get("value", ""));
			}
		}
		return 200;
	}

	static int createEdit(State s, Node q, Node out) {
		String sid = q.get("sid", "0").trim();
		Node sc;
		if (sid.isEmpty() || sid.equals("0")) {
			sid = State.nextId(s.scenes.values(), "sid");
			sc = new Node("scene").set("sid", sid).set("active", "1").set("desc", "").set("image", "0")
					.set("order", Integer.parseInt(State.nextId(s.scenes.values(), "order")));
			s.scenes.put(sid, sc);
		} else if ((sc = s.scene(sid)) == null) {
			return 404;
		}
		sc.take(q, EDITABLE);
		if (q.has("icon") && !sc.get("icon").contains("/")) sc.set("icon", "icons/" + sc.get("icon"));
		List<Node> entries = q.all("device");
		if (!entries.isEmpty()) {
			sc.remove("device");
			entries.forEach(e -> sc.add(e.copy()));
		}
		return 200;
	}

	/** Runs a scene: each entry's level, then power; val 0 switches the scene's devices off. */
	static int run(State s, Node q, Node out) {
		Node sc = s.scene(q.get("sid"));
		if (sc == null) return 404;
		boolean off = "0".equals(q.get("val", "").trim());
		for (Node e : sc.all("device")) {
			for (Node d : targets(s, e)) {
				if (off) { s.command(d, "power", "0"); continue; }
				for (Node cmd : e.all("cmd")) if ("level".equalsIgnoreCase(cmd.get("type"))) s.command(d, "level", cmd.get("value"));
				for (Node cmd : e.all("cmd")) if ("power".equalsIgnoreCase(cmd.get("type"))) s.command(d, "power", cmd.get("value"));
			}
		}
		return 200;
	}

	static List<Node> targets(State s, Node sceneOrEntry) {
		List<Node> l = new ArrayList<>();
		if (sceneOrEntry.name.equalsIgnoreCase("scene")) {
			for (Node e : sceneOrEntry.all("device")) l.addAll(targets(s, e));
			return l;
		}
		String id = sceneOrEntry.get("id", "").trim(), type = sceneOrEntry.get("type", "").trim().toUpperCase();
		if (type.equals("D")) {
			if (s.device(id) != null) l.add(s.device(id));
		} else {
			Node r = type.equals("R") ? s.roomByRid(id) : s.room(id);
			if (r != null) l.addAll(s.inRoom(r.get("colorid")));
		}
		return l;
	}

	/** The built-in away or night scene and, as its default selection, every room's lights. */
	static int defaultDevices(State s, Node q, Node out) {
		String type = q.get("type", "").trim();
		Node sc = s.scenes.values().stream().filter(x -> type.equalsIgnoreCase(x.get("name"))).findFirst()
				.orElse(s.scene(type.equalsIgnoreCase("away") ? "2" : type.equalsIgnoreCase("night") ? "3" : "1"));
		if (sc == null) return 404;
		out.take(sc, "sid", "name", "desc", "icon");
		for (Node r : s.rooms.values()) {
			if ("0".equals(r.get("colorid"))) continue;
			Node v = out.add(r.pick("room", "rid", "name", "color", "colorid"));
			for (Node d : s.inRoom(r.get("colorid")))
				if (!d.has("vid")) v.add(d.pick("device", "did", "node", "port", "nodetype", "name", "imgs"));
		}
		return 200;
	}

	static int carouselRoom(State s, Node q, Node out) {
		out.set("enable", s.sceneEnable);
		for (Node r : s.rooms.values()) {
			if (!Rooms.shown(s, r)) continue;
			Node v = out.add(r.pick("room", "rid", "name", "desc", "type", "color", "colorid", "img"));
			for (Node d : s.inRoom(r.get("colorid"))) {
				Node dv = Rooms.dev(s, d, "colorid", "rangemin", "rangemax", "productid").set("lock", "0");
				for (String size : new String[]{"imgm", "imgb", "imgs_s", "imgm_s", "imgb_s"}) dv.set(size, d.get("imgs"));
				v.add(dv);
			}
		}
		return 200;
	}
}
