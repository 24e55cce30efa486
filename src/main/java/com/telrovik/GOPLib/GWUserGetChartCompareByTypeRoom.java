/*
 * Requests a by-type comparison fixed to period now and bycolor 1, and collects name, power and
 * pct for each type in the reply. startElement adds a Type for every type tag and sets
 * isRoomElement, which endElement checks so that room-level children do not overwrite the current
 * type's fields. Text is gathered in parseString: startElement clears it, characters appends to it
 * and endElement reads it.
 */
package com.telrovik.GOPLib;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GWUserGetChartCompareByTypeRoom extends GWRequest {
	public String token = "";

	/**
	 * Set by startElement: false when a type opens and true when a room opens. It is not reset
	 * when a room closes, so a name, power or pct that closes after a room has started is ignored
	 * until the next type tag.
	 */
	private boolean isRoomElement = false;

	public GWUserGetChartCompareByTypeRoom(GWRequestEvent cb) {
		super(cb);
		this.response = new Response();
	}

	@Override
	public void execute() {
		String dataString = String
				.format("<gip><version>1</version><token>%s</token><period>now</period><bycolor>1</bycolor></gip>",
						this.xmlEscape(this.token));
		if (this.preprocessForBatch) {
			this.gcmdDictionary = new HashMap<String, Object>();
			this.gcmdDictionary.put("gdata", dataString.toString());
			this.gcmdDictionary.put("gcmd", "UserGetChartCompareByTypeRoom");
			this.gcmdDictionary.put("cmdOwner", this);
		}
		this.postData.add(new BasicNameValuePair("cmd",
				"UserGetChartCompareByTypeRoom"));
		this.postData.add(new BasicNameValuePair("data", dataString));
		super.execute();
	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		super.startElement(namespaceURI, localName, qName, atts);

		if (localName.compareToIgnoreCase("type") == 0) {
			((Response) response).types.add(new Response.Type());
			this.isRoomElement = false;
		} else if (localName.compareToIgnoreCase("room") == 0) {
			this.isRoomElement = true;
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
			} else if (this.isRoomElement == false) {
				if (localName.compareToIgnoreCase("name") == 0) {
					((Response) response).types.get(((Response) response).types
							.size() - 1).name = parseStr;
				} else if (localName.compareToIgnoreCase("power") == 0) {
					((Response) response).types.get(((Response) response).types
							.size() - 1).power = parseStr;
				} else if (localName.compareToIgnoreCase("pct") == 0) {
					((Response) response).types.get(((Response) response).types
							.size() - 1).pct = parseStr;
				}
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
		public static class Type {
			public String name = "";
			public String power = "";
			public String pct = "";
		}

		public ArrayList<Type> types = new ArrayList<Type>();
	}
}
