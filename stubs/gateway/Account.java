/*
 * Stand-in for the home gateway device (a device this machine lacks): login, tokens and the
 * account commands. The account stores the md5 of its password; GWRLogin sends
 * hex(sha256(lower(email or username) + ":" + hex(md5(password)))). Logging in with email = password = an
 * installation id pairs that installation and yields its non-expiring token. A password reset is
 * accepted for this account's e-mail and for other cloud accounts' (seed otheremail).
 */
package gateway;

import java.text.*;
import java.util.*;

final class Account {
	static final String[] FIELDS = {"firstname", "middlename", "lastname", "email", "password", "lang", "addresstype",
			"address1", "address2", "city", "state", "zip", "telfix", "telmob"};
	static final String[] ADDRESS = {"addresstype", "address1", "address2", "city", "state", "zip", "country", "tz"};

	static void register(Map<String, GatewayServer.Handler> m) {
		m.put("GWRLogin", Account::login);
		m.put("AccountPasswordResetStart", (s, q, out) -> known(s, q.get("email"))
			|| s.otherEmails.contains(q.get("email", "").trim().toLowerCase()) ? 200 : 404);
		m.put("AccountGetDetails", Account::details);
		m.put("AccountEdit", Account::edit);
		m.put("GMCAccountEdit", Account::edit);
		m.put("GMCAccountDelete", Account::delete);
		m.put("AccountGetPreferences", (s, q, out) -> { out.kids.addAll(s.prefs.copy().kids); return 200; });
		m.put("AccountSetPreferences", (s, q, out) -> { store(s.prefs, q); return 200; });
		m.put("AccountGetExtras", Account::extras);
		m.put("AccountSetDateTime", Account::setDateTime);
		m.put("GWRGetAccounts", Account::accounts);
		m.put("GWRSetAccount", (s, q, out) -> {
			if (!"1".equals(q.get("accountid", "").trim()) || !known(s, s.account.get("email"))) return 404;
			out.set("token", s.issue("user"));
			return 200;
		});
		m.put("AccountMessageGet", (s, q, out) -> { s.messages.forEach(x -> out.add(x.copy())); return 200; });
		m.put("AccountMessageDelete", (s, q, out) -> {
			s.messages.removeIf(x -> !q.has("id") || x.get("id", "").equals(q.get("id").trim()));
			return 200;
		});
	}

	/** Copies a set command's leaf fields (all but version and token) into a stored node. */
	static void store(Node into, Node q) {
		for (Node k : q.kids)
			if (k.kids.isEmpty() && !k.name.equalsIgnoreCase("version") && !k.name.equalsIgnoreCase("token")) into.set(k.name, k.text);
	}

	static boolean known(State s, String email) {
		String mine = s.account.get("email", "");
		return email != null && !mine.isEmpty() && mine.equalsIgnoreCase(email.trim());
	}

	static int login(State s, Node q, Node out) {
		String email = q.get("email", "").trim(), user = q.get("username", "").trim(), p = q.get("password", "").trim();
		String md5 = s.account.get("password", "");
		String token = null;
		if (known(s, email) && p.equals(State.sha256(email.toLowerCase() + ":" + md5))
				|| known(s, user) && p.equals(State.sha256(user.toLowerCase() + ":" + md5))) {
			token = s.issue("user");
		} else if (!email.isEmpty() && p.equals(State.sha256(email.toLowerCase() + ":" + State.md5(email)))) {
			String kind = "pair:" + email;
			for (Map.Entry<String, String> e : s.tokens.entrySet()) if (e.getValue().equals(kind)) token = e.getKey();
			if (token == null) token = s.issue(kind);
		}
		if (token == null) return 401;
		out.set("token", token).set("numaccounts", s.account.get("email", "").isEmpty() ? 0 : 1);
		return 200;
	}

	/** 500 with empty fields when the gateway has no account. */
	static int details(State s, Node q, Node out) {
		Node a = s.account;
		for (String f : new String[]{"firstname", "middlename", "lastname", "email", "telfix", "telmob", "lang", "tz", "tariffplan"})
			out.set(f, a.get(f, ""));
		if (a.get("email", "").isEmpty()) return 500;
		out.add(a.pick("address", ADDRESS));
		return 200;
	}

	/** Creates or updates the account; 500 when the e-mail is another account's. Replies a new token. */
	static int edit(State s, Node q, Node out) {
		String email = q.get("email", "").trim().toLowerCase();
		if (s.otherEmails.contains(email)) return 500;
		s.account.take(q, FIELDS);
		out.set("token", s.issue("user"));
		return 200;
	}

	static int delete(State s, Node q, Node out) {
		s.account.kids.clear();
		s.tokens.values().removeIf("user"::equals);
		return 200;
	}

	static int extras(State s, Node q, Node out) {
		TimeZone z = s.zone();
		long now = System.currentTimeMillis() + s.clockOffset;
		out.set("datetime", s.clock()).set("tz", z.getOffset(now) / 3600000).set("tzname", z.getID())
				.set("dst", z.inDaylightTime(new java.util.Date(now)) ? 1 : 0).set("sunset", s.gateway.get("sunset", ""));
		return 200;
	}

	/** Sets the gateway clock from a UTC "yyyy-MM-dd HH:mm:ss", with its time zone and place. */
	static int setDateTime(State s, Node q, Node out) throws Exception {
		if (q.has("datetime")) {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			f.setTimeZone(TimeZone.getTimeZone("UTC"));
			s.clockOffset = f.parse(q.get("datetime").trim()).getTime() - System.currentTimeMillis();
		}
		s.gateway.take(q, "tzname", "lat", "lon");
		return 200;
	}

	static int accounts(State s, Node q, Node out) {
		if (known(s, s.account.get("email"))) {
			Node a = out.add(new Node("account")).set("id", "1");
			a.add(s.account.pick("address", ADDRESS).take(s.gateway, "lat").set("lng", s.gateway.get("lon", "")));
		}
		return 200;
	}
}
