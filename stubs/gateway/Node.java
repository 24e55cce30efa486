/*
 * Stand-in for the home gateway device (a device this machine lacks): the XML element tree used
 * for requests, replies, seed data and state. Parsing is tolerant (attributes, comments and
 * declarations are dropped, unclosed elements close at the end), names match case-insensitively.
 */
package gateway;

import java.util.*;

public final class Node {
	public final String name;
	public String text = "";
	public final List<Node> kids = new ArrayList<>();

	public Node(String name) { this.name = name; }

	public Node child(String n) {
		for (Node k : kids) if (k.name.equalsIgnoreCase(n)) return k;
		return null;
	}

	public boolean has(String n) { return child(n) != null; }

	public String get(String n) { Node k = child(n); return k == null ? null : k.text; }

	public String get(String n, String def) { String v = get(n); return v == null ? def : v; }

	public int num(String n) {
		try { return Integer.parseInt(get(n, "0").trim()); } catch (NumberFormatException e) { return 0; }
	}

	public List<Node> all(String n) {
		List<Node> r = new ArrayList<>();
		for (Node k : kids) if (k.name.equalsIgnoreCase(n)) r.add(k);
		return r;
	}

	public Node set(String n, Object v) {
		Node k = child(n);
		if (k == null) kids.add(k = new Node(n));
		k.text = String.valueOf(v);
		return this;
	}

	public Node add(Node k) { kids.add(k); return k; }

	public void remove(String n) { kids.removeIf(k -> k.name.equalsIgnoreCase(n)); }

	public Node copy() {
		Node c = new Node(name);
		c.text = text;
		for (Node k : kids) c.kids.add(k.copy());
		return c;
	}

	/** Copies the named fields that src holds into this node. */
	public Node take(Node src, String... fields) {
		for (String f : fields) if (src.has(f)) set(f, src.get(f));
		return this;
	}

	/** A new element called tag holding the named fields of this node. */
	public Node pick(String tag, String... fields) { return new Node(tag).take(this, fields); }

	public void write(StringBuilder b) {
		b.append('<').append(name).append('>');
		if (kids.isEmpty()) b.append(esc(text));
		for (Node k : kids) k.write(b);
		b.append("</").append(name).append('>');
	}

	@Override public String toString() { StringBuilder b = new StringBuilder(); write(b); return b.toString(); }

	public static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	static String unesc(String s) {
		if (s.indexOf('&') < 0) return s;
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			int semi = s.indexOf(';', i);
			if (s.charAt(i) != '&' || semi < 0) { b.append(s.charAt(i)); continue; }
			String e = s.substring(i + 1, semi);
			String r = switch (e) {
				case "amp" -> "&"; case "lt" -> "<"; case "gt" -> ">"; case "quot" -> "\""; case "apos" -> "'";
				default -> e.startsWith("#x") ? new String(Character.toChars(Integer.parseInt(e.substring(2), 16)))
						: e.startsWith("#") ? new String(Character.toChars(Integer.parseInt(e.substring(1)))) : null;
			};
			if (r == null) { b.append('&'); continue; }
			b.append(r);
			i = semi;
		}
		return b.toString();
	}

	/** Parses a document and returns its first element (an empty "gip" if there is none). */
	public static Node parse(String s) {
		Node doc = new Node("#doc");
		Deque<Node> open = new ArrayDeque<>();
		open.push(doc);
		int i = 0;
		while (i < s.length()) {
			int lt = s.indexOf('<', i);
			if (lt < 0) lt = s.length();
			if (lt > i) open.peek().text += unesc(s.substring(i, lt));
			int gt = s.indexOf('>', lt);
			if (gt < 0) break;
			String tag = s.substring(lt + 1, gt);
			if (tag.startsWith("!--")) {
				int end = s.indexOf("-->", lt);
				gt = end < 0 ? s.length() : end + 2;
			} else if (tag.startsWith("/")) {
				String n = tag.substring(1).trim();
				if (open.stream().anyMatch(o -> o.name.equalsIgnoreCase(n)))
					while (!open.pop().name.equalsIgnoreCase(n)) { /* close inner elements */ }
			} else if (!tag.startsWith("?") && !tag.startsWith("!")) {
				boolean empty = tag.endsWith("/");
				String n = (empty ? tag.substring(0, tag.length() - 1) : tag).trim().split("\\s+")[0];
				Node k = open.peek().add(new Node(n));
				if (!empty) open.push(k);
			}
			i = gt + 1;
		}
		return doc.kids.isEmpty() ? new Node("gip") : doc.kids.get(0);
	}
}
