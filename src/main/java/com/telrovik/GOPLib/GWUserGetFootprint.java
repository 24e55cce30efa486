/*
 * Requests a UserGetFootprint reply for a token and an optional period, and fills Response with
 * the unit and emission figures it returns. execute builds the body, copies it to gcmdDictionary
 * when batching, and posts it as cmd and data. Parsing uses the parseString buffer: startElement
 * clears it on each start tag, characters appends to it and endElement reads it.
 */
package com.telrovik.GOPLib;

import java.util.HashMap;

import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GWUserGetFootprint extends GWRequest {
	public String token = "";

	/**
	 * Defaults to an empty string, not null, so an empty period element is sent unless this field
	 * is set to null.
	 */
	public String period = "";

	public GWUserGetFootprint(GWRequestEvent cb) {
		super(cb);
		this.response = new Response();
	}

	@Override
	public void execute() {
		StringBuilder dataString = new StringBuilder(String.format(
				"<gip><version>1</version><token>%s</token>",
				this.xmlEscape(this.token)));
		// Example: token T and period p give
		// <gip><version>1</version><token>T</token><period>p</period></gip>; with period null the
		// period element is left out.
		if (this.period != null) {
			dataString.append(String.format("<period>%s</period>",
					this.xmlEscape(this.period)));
		}
		dataString.append("</gip>");
		if (this.preprocessForBatch) {
			this.gcmdDictionary = new HashMap<String, Object>();
			this.gcmdDictionary.put("gdata", dataString.toString());
			this.gcmdDictionary.put("gcmd", "UserGetFootprint");
			this.gcmdDictionary.put("cmdOwner", this);
		}
		this.postData.add(new BasicNameValuePair("cmd", "UserGetFootprint"));
		this.postData.add(new BasicNameValuePair("data", dataString.toString()));
		super.execute();
	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		super.startElement(namespaceURI, localName, qName, atts);

		this.parseString.setLength(0);
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		super.endElement(namespaceURI, localName, qName);

		String parseStr = super.xmlUnescape(this.parseString.toString());
		// Tag names match case-insensitively, and unmatched tags are ignored, which leaves their
		// fields at the empty default.
		if (localName != null && parseString != null) {
			if (localName.compareToIgnoreCase("rc") == 0) {
				this.resultCode = Integer.parseInt(parseStr);
			} else if (localName.compareToIgnoreCase("unit") == 0) {
				((Response) response).unit = parseStr;
			} else if (localName.compareToIgnoreCase("co2") == 0) {
				((Response) response).co2 = parseStr;
			} else if (localName.compareToIgnoreCase("co2goal") == 0) {
				((Response) response).co2goal = parseStr;
			} else if (localName.compareToIgnoreCase("co2region") == 0) {
				((Response) response).co2region = parseStr;
			} else if (localName.compareToIgnoreCase("so2") == 0) {
				((Response) response).so2 = parseStr;
			} else if (localName.compareToIgnoreCase("nox") == 0) {
				((Response) response).nox = parseStr;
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
		/**
		 * All six values stay as the reply's unescaped text, empty when their tag did not appear.
		 */
		public String unit = "";
		public String co2 = "";
		public String co2goal = "";
		public String co2region = "";
		public String so2 = "";
		public String nox = "";
	}
}
