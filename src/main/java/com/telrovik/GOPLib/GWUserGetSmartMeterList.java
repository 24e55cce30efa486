/*
 * Builds a UserGetSmartMeterList request holding only the token and parses the reply into a list
 * of meter entries. When preprocessForBatch is set, execute() also stores the same payload in
 * gcmdDictionary and then posts the request as usual. Each meter start tag appends an empty
 * SmartMeter, and endElement writes each known field tag's unescaped text into the newest entry.
 */
package com.telrovik.GOPLib;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GWUserGetSmartMeterList extends GWRequest {

	// Input
	public String token = "";
	
	public GWUserGetSmartMeterList(GWRequestEvent cb) {
		super(cb);
		response = new Response();
	}
	
	public void execute() {
		StringBuilder dataString = new StringBuilder(String.format("<gip><version>1</version><token>%s</token></gip>", xmlEscape(token)));
		
		// The batch map gets the same XML string as the data pair, the command name and this
		// object as owner, and it replaces any map left from an earlier call.
		if (this.preprocessForBatch) {
			gcmdDictionary = new HashMap<>();
			gcmdDictionary.put("gdata", dataString.toString());
			gcmdDictionary.put("gcmd", "UserGetSmartMeterList");
			gcmdDictionary.put("cmdOwner", this);
		}
		
		// Add the command.
		postData.add(new BasicNameValuePair("cmd", "UserGetSmartMeterList"));
		// Posted as well even when the batch map was filled.
		postData.add(new BasicNameValuePair("data", dataString.toString()));
		super.execute();
	}
	
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		super.startElement(namespaceURI, localName, qName, atts);
		
		// Each <meter> element starts a new smart meter entry.
		if (localName.compareToIgnoreCase("meter") == 0) {
			((Response)response).smartMeters.add(new Response.SmartMeter());
		}
		
		// Clears the text buffer at each start tag, so a field's value is only the text after its
		// own start tag.
		parseString.setLength(0);
	}
	
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		super.endElement(namespaceURI, localName, qName);

		String parseStr = super.xmlUnescape(parseString.toString());
		
		// Every field tag writes into the last meter, so such a tag before any meter element
		// throws IndexOutOfBoundsException, and a tag repeated within one meter keeps the last
		// value.
		if (localName != null && parseString != null) {
			if (localName.compareToIgnoreCase("rc") == 0) {
				// Integer.parseInt throws NumberFormatException on an empty or non-numeric rc.
				resultCode = Integer.parseInt(parseStr);
			} else if (localName.compareToIgnoreCase("cmd") == 0) {
				((Response)response).smartMeters.get(((Response)response).smartMeters.size() - 1).cmd = parseStr;
			} else if (localName.compareToIgnoreCase("current") == 0) {
				((Response)response).smartMeters.get(((Response)response).smartMeters.size() - 1).current = parseStr;
			} else if (localName.compareToIgnoreCase("name") == 0) {
				((Response)response).smartMeters.get(((Response)response).smartMeters.size() - 1).name = parseStr;
			} else if (localName.compareToIgnoreCase("datatype") == 0) {
				((Response)response).smartMeters.get(((Response)response).smartMeters.size() - 1).datatype = parseStr;
			} else if (localName.compareToIgnoreCase("did") == 0) {
				((Response)response).smartMeters.get(((Response)response).smartMeters.size() - 1).did = parseStr;
			} else if (localName.compareToIgnoreCase("enabled") == 0) {
				((Response)response).smartMeters.get(((Response)response).smartMeters.size() - 1).enabled = parseStr;
			} else if (localName.compareToIgnoreCase("factor") == 0) {
				((Response)response).smartMeters.get(((Response)response).smartMeters.size() - 1).factor = parseStr;
			} else if (localName.compareToIgnoreCase("master") == 0) {
				((Response)response).smartMeters.get(((Response)response).smartMeters.size() - 1).master = parseStr;
			} else if (localName.compareToIgnoreCase("nodetype") == 0) {
				((Response)response).smartMeters.get(((Response)response).smartMeters.size() - 1).nodetype = parseStr;
			} else if (localName.compareToIgnoreCase("prodtype") == 0) {
				((Response)response).smartMeters.get(((Response)response).smartMeters.size() - 1).prodtype = parseStr;
			} else if (localName.compareToIgnoreCase("status") == 0) {
				((Response)response).smartMeters.get(((Response)response).smartMeters.size() - 1).status = parseStr;
			} else if (localName.compareToIgnoreCase("val") == 0) {
				((Response)response).smartMeters.get(((Response)response).smartMeters.size() - 1).val = parseStr;
			}
		}
	}
	
	/**
	 * Appends because one element's text may arrive over several calls.
	 */
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		
		parseString.append(ch, start, length);
	}
	
	/**
	 * Meters are kept in document order, with one entry for each meter start tag.
	 */
	public static class Response {
		// Output
		public static class SmartMeter {
			/**
			 * Every field starts as an empty string, so a tag the reply omits leaves "" instead of
			 * null.
			 */
			public String cmd = "";
			public String current = "";
			public String name = "";
			public String datatype = "";
			public String did = "";
			public String enabled = "";
			public String factor = "";
			public String master = "";
			public String nodetype = "";
			public String prodtype = "";
			public String status = "";
			public String val = "";
		}
		
		public ArrayList<SmartMeter> smartMeters = new ArrayList<SmartMeter>();
	}
}
