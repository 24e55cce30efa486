/*
 * Sends a UserHPGetData request with just the token and copies the reply's known tags into one
 * flat Response. No lists are kept, so each tag name maps straight to one field whatever element
 * encloses it.
 */
package com.telrovik.GOPLib;

import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GWUserHPGetData extends GWRequest {

	// Input
	public String token = "";
	
	public GWUserHPGetData(GWRequestEvent cb) {
		super(cb);
		// The Response is an inner class, so it is created through this instance; the handlers
		// cast to it.
		response = new Response();
	}
	
	public void execute() {
		// Only the token is sent, escaped and wrapped in a version 1 gip element.
		String dataString = String.format("<gip><version>1</version><token>%s</token></gip>", xmlEscape(token));
		
		// Add the command.
		postData.add(new BasicNameValuePair("cmd", "UserHPGetData"));
		postData.add(new BasicNameValuePair("data", dataString.toString()));
		// Called after both pairs are in postData.
		super.execute();
	}
	
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		super.startElement(namespaceURI, localName, qName, atts);
		
		// Clears the buffer so each end tag sees only the text after its own start tag.
		parseString.setLength(0);
	}
	
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		super.endElement(namespaceURI, localName, qName);

		String parseStr = super.xmlUnescape(parseString.toString());
		
		// A tag that appears more than once overwrites its field, so the last occurrence wins;
		// unknown tags are ignored.
		if (localName != null && parseString != null) {
			if (localName.compareToIgnoreCase("rc") == 0) {
				// Integer.parseInt throws NumberFormatException on empty or non-numeric text.
				resultCode = Integer.parseInt(parseStr);
			} else if (localName.compareToIgnoreCase("did") == 0) {
				((Response)response).did = parseStr;
			} else if (localName.compareToIgnoreCase("evu") == 0) {
				((Response)response).evu = parseStr;
			} else if (localName.compareToIgnoreCase("nightsetback") == 0) {
				((Response)response).nightsetback = parseStr;
			} else if (localName.compareToIgnoreCase("power") == 0) {
				((Response)response).power = parseStr;
			} else if (localName.compareToIgnoreCase("energy") == 0) {
				((Response)response).energy = parseStr;
			} else if (localName.compareToIgnoreCase("powermax") == 0) {
				((Response)response).powermax = parseStr;
			} else if (localName.compareToIgnoreCase("useagepct") == 0) {
				((Response)response).useagepct = parseStr;
			} else if (localName.compareToIgnoreCase("temperature") == 0) {
				((Response)response).temperature = parseStr;
			}
		}
	}
	
	/**
	 * Text may come in several pieces, so it is appended.
	 */
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		
		parseString.append(ch, start, length);
	}
	
	/**
	 * Fields stay as empty strings for any tag that the reply omits.
	 */
	public class Response {
		// Output
		public String did = "";
		public String evu = "";
		public String nightsetback = "";
		public String power = "";
		public String energy = "";
		public String powermax = "";
		public String useagepct = "";
		public String temperature = "";
	}
}
