/*
 * Requests the list of default rooms for a token and builds one Room per room tag in the reply,
 * each with id, name and desc. Unlike the other requests here, which check preprocessForBatch,
 * this execute never fills gcmdDictionary; it only adds the cmd and data form fields before
 * calling the base execute.
 */
package com.telrovik.GOPLib;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GWUserGetListDefaultRooms extends GWRequest {
	public String token = "";

	public GWUserGetListDefaultRooms(GWRequestEvent cb) {
		super(cb);
		this.response = new Response();
	}

	@Override
	public void execute() {
		String dataString = String
				.format("<gip><version>1</version><token>%s</token></gip>",
						this.xmlEscape(this.token));
		this.postData.add(new BasicNameValuePair("cmd",
				"UserGetListDefaultRooms"));
		this.postData.add(new BasicNameValuePair("data", dataString));
		super.execute();
	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		super.startElement(namespaceURI, localName, qName, atts);

		// A Room is appended on each opening room tag, and endElement then writes id, name and
		// desc into the last Room in the list, so those tags must appear inside a room.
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
		if (localName != null && parseString != null) {
			if (localName.compareToIgnoreCase("rc") == 0) {
				this.resultCode = Integer.parseInt(parseStr);
			} else if (localName.compareToIgnoreCase("id") == 0) {
				((Response) response).rooms.get(((Response) response).rooms
						.size() - 1).id = parseStr;
			} else if (localName.compareToIgnoreCase("name") == 0) {
				((Response) response).rooms.get(((Response) response).rooms
						.size() - 1).name = parseStr;
			} else if (localName.compareToIgnoreCase("desc") == 0) {
				((Response) response).rooms.get(((Response) response).rooms
						.size() - 1).desc = parseStr;
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);

		this.parseString.append(ch, start, length);
	}

	public static class Response {
		public static class Room {
			public String id = "";
			public String name = "";
			public String desc = "";
		}

		/**
		 * Rooms are kept in reply order; a reply with no room tags leaves the list empty.
		 */
		public ArrayList<Room> rooms = new ArrayList<Room>();
	}
}
