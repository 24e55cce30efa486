/*
 * Stand-in for the home gateway device (a device this machine lacks): energy, chart, heat pump
 * and EV commands. Power figures are computed from the devices' present draw; the gateway keeps
 * no history, so history-only fields are left out. Set commands keep what they send.
 */
package gateway;

import java.util.*;

final class Energy {
	static void register(Map<String, GatewayServer.Handler> m) {
		m.put("DeviceGetChart", (s, q, out) -> {
			Node d = s.device(q.get("did"));
			return d == null ? 404 : chart(out, s.power(d));
		});
		m.put("RoomGetChart", (s, q, out) -> {
			Node r = s.room(q);
			return r == null ? 404 : chart(out, s.roomPower(r.get("colorid")));
		});
		m.put("UserGetChart", (s, q, out) -> chart(out, total(s)));
		m.put("UserGetChartCompareByRoom", Energy::byRoom);
		m.put("UserGetChartCompareByTypeRoom", Energy::byType);
		m.put("UserGetEnergyConsumption", (s, q, out) -> { out.set("energynow", total(s)).set("energyavg", total(s)); return 200; });
		m.put("UserEnergyGet", (s, q, out) -> { out.set("power", total(s)); return 200; });
		m.put("UserEnergyExplorer", (s, q, out) -> { out.set("power", total(s)); return 200; });
		m.put("UserEnergyTariffPlan", (s, q, out) -> {
			out.set("power", total(s));
			for (Node p : s.plans) for (Node z : p.all("zone")) out.add(new Node("zone").set("desc", z.get("description", "")).set("price", z.get("price", "")));
			return 200;
		});
		m.put("AccountGetTariffPlan", (s, q, out) -> { s.plans.forEach(p -> out.add(p.copy())); return 200; });
		m.put("UserGetFootprint", (s, q, out) -> 200);
		m.put("UserGetWeather", (s, q, out) -> 200);
		m.put("UserGetSmartMeterList", (s, q, out) -> 200);
		m.put("UserHPGetData", (s, q, out) -> { out.kids.addAll(s.hpdata.copy().kids); return 200; });
		m.put("UserHPSetData", (s, q, out) -> { Account.store(s.hpdata, q); return 200; });
		m.put("AccountHPGetPreferences", (s, q, out) -> { out.kids.addAll(s.hp.copy().kids); return 200; });
		m.put("AccountHPSetPreferences", (s, q, out) -> { Account.store(s.hp, q); return 200; });
		m.put("AccountEVGetPreferences", (s, q, out) -> { s.evs.forEach(e -> out.add(e.copy())); return 200; });
		m.put("AccountEVSetPreferences", (s, q, out) -> {
			String did = q.get("did", "").trim();
			Node ev = s.evs.stream().filter(e -> did.equals(e.get("did"))).findFirst().orElse(null);
			if (ev == null) s.evs.add(ev = new Node("ev").set("did", did));
			Account.store(ev, q);
			return 200;
		});
	}

	static int chart(Node out, int power) {
		out.set("power", power).set("poweravg", power);
		return 200;
	}

	static int total(State s) { return s.rooms.keySet().stream().mapToInt(s::roomPower).sum(); }

	static int byRoom(State s, Node q, Node out) {
		int total = total(s);
		for (Node r : s.rooms.values()) {
			if (!Rooms.shown(s, r)) continue;
			int p = s.roomPower(r.get("colorid"));
			out.add(r.pick("room", "rid", "name", "color", "colorid")).set("power", p).set("poweravg", p)
					.set("pct", total == 0 ? 0 : p * 100 / total);
		}
		return 200;
	}

	static int byType(State s, Node q, Node out) {
		Map<String, Integer> byType = new TreeMap<>();
		for (Node d : s.devices.values())
			if (!d.has("vid") && !s.thermostat(d)) byType.merge(d.get("prodtype", "Lights"), s.power(d), Integer::sum);
		int total = total(s);
		byType.forEach((name, p) -> out.add(new Node("type")).set("name", name).set("power", p).set("pct", total == 0 ? 0 : p * 100 / total));
		return 200;
	}
}
