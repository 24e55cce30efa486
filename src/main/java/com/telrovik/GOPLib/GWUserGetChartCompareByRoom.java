/*
 * Requests the per-room chart comparison with bycolor set to 1 and turns the reply into a list of
 * Room records. startElement appends a new Room for each room tag and clears parseString,
 * characters accumulates text, and endElement stores that text in the most recently added Room
 * according to the closing tag's name. RoomComparator orders rooms by numeric colorid, and the
 * Response helpers each join one field from every room into a comma-terminated string.
 */
package com.telrovik.GOPLib;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GWUserGetChartCompareByRoom extends GWRequest {
	/**
	 * Compares colorid as integers, so "2" sorts before "10" (2 > 10 is false and 2 == 10 is
	 * false, giving -1), where string order would put "10" first. Integer.parseInt throws
	 * NumberFormatException for the default empty colorid or for any non-numeric value.
	 */
	public static class RoomComparator implements Comparator<Response.Room> {
		@Override
		public int compare(Response.Room obj1, Response.Room obj2) {
			return Integer.parseInt(obj1.colorid) > Integer
					.parseInt(obj2.colorid) ? 1 : Integer
					.parseInt(obj1.colorid) == Integer.parseInt(obj2.colorid) ? 0
					: -1;
		}
	}

	public String token = "";

	public GWUserGetChartCompareByRoom(GWRequestEvent cb) {
		super(cb);
		this.response = new Response();
	}

	@Override
	public void execute() {
		// The body is fixed apart from the escaped token, so the token is the only input execute
		// takes.
		String dataString = String
				.format("<gip><version>1</version><token>%s</token><bycolor>1</bycolor></gip>",
						this.xmlEscape(this.token));
		if (this.preprocessForBatch) {
			this.gcmdDictionary = new HashMap<String, Object>();
			this.gcmdDictionary.put("gdata", dataString.toString());
			this.gcmdDictionary.put("gcmd", "UserGetChartCompareByRoom");
			this.gcmdDictionary.put("cmdOwner", this);
		}
		this.postData.add(new BasicNameValuePair("cmd",
				"UserGetChartCompareByRoom"));
		this.postData.add(new BasicNameValuePair("data", dataString));
		super.execute();
	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		super.startElement(namespaceURI, localName, qName, atts);

		// A Room has to exist before its child tags close, because endElement writes into the last
		// entry of the list.
		if (localName.compareToIgnoreCase("room") == 0) {
			((Response) response).rooms.add(new Response.Room());
		}
		this.parseString.setLength(0);
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		super.endElement(namespaceURI, localName, qName);

		String parseStr = super.xmlUnescape(this.parseString.toString());
		// Each child value goes to rooms.get(size - 1); if rid, name or another child closes
		// before any room tag has opened, get(-1) throws IndexOutOfBoundsException.
		if (localName != null && parseString != null) {
			if (localName.compareToIgnoreCase("rc") == 0) {
				this.resultCode = Integer.parseInt(parseStr);
			} else if (localName.compareToIgnoreCase("rid") == 0) {
				((Response) response).rooms.get(((Response) response).rooms
						.size() - 1).rid = parseStr;
			} else if (localName.compareToIgnoreCase("name") == 0) {
				((Response) response).rooms.get(((Response) response).rooms
						.size() - 1).name = parseStr;
			} else if (localName.compareToIgnoreCase("color") == 0) {
				((Response) response).rooms.get(((Response) response).rooms
						.size() - 1).color = parseStr;
			} else if (localName.compareToIgnoreCase("colorid") == 0) {
				((Response) response).rooms.get(((Response) response).rooms
						.size() - 1).colorid = parseStr;
			} else if (localName.compareToIgnoreCase("power") == 0) {
				((Response) response).rooms.get(((Response) response).rooms
						.size() - 1).power = parseStr;
			} else if (localName.compareToIgnoreCase("poweravg") == 0) {
				((Response) response).rooms.get(((Response) response).rooms
						.size() - 1).poweravg = parseStr;
			} else if (localName.compareToIgnoreCase("pct") == 0) {
				((Response) response).rooms.get(((Response) response).rooms
						.size() - 1).pct = parseStr;
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);

		// Text for one element can come in several chunks, so each chunk is appended to the buffer
		// cleared at the last start tag.
		this.parseString.append(ch, start, length);
	}

	public static class Response {
		public static class Room {
			public String rid = "";
			public String name = "";
			public String color = "";
			public String colorid = "";
			public String power = "";
			public String poweravg = "";
			public String pct = "";
		}

		/**
		 * Rooms keep the order in which their tags appear in the reply; sort with RoomComparator
		 * to order them by colorid.
		 */
		public ArrayList<Room> rooms = new ArrayList<Room>();

		/**
		 * Each helper appends one field per room followed by a comma, so rooms with poweravg 5 and
		 * 7 give "5,7,", and an empty list gives an empty string.
		 */
		public String getAvgPowerStr() {
			String rslt = "";
			for (int i = 0; i < this.rooms.size(); i++) {
				rslt += this.rooms.get(i).poweravg + ",";
			}
			return rslt;
		}

		public String getColorid() {
			String rslt = "";
			for (int i = 0; i < this.rooms.size(); i++) {
				rslt += this.rooms.get(i).colorid + ",";
			}
			return rslt;
		}

		public String getPowerStr() {
			String rslt = "";
			for (int i = 0; i < this.rooms.size(); i++) {
				rslt += this.rooms.get(i).power + ",";
			}
			return rslt;
		}

		public String getRoomName() {
			String rslt = "";
			for (int i = 0; i < this.rooms.size(); i++) {
				rslt += this.rooms.get(i).name + ",";
			}
			return rslt;
		}
	}
}
