/*
 * Sends a UserHPSetData request carrying the token and each optional setting that is non-null, and
 * reads back only the result code. The optional values go out as escaped elements in a fixed order
 * inside a version 1 gip document, and the Response type has no fields.
 */
package com.telrovik.GOPLib;

import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GWUserHPSetData extends GWRequest {

	// Input
	public String token = "";			// Required
	/**
	 * null leaves the element out of the request, while an empty string sends an empty element.
	 */
	public String evu = null;			// Optional
	public String nightsetback = null;	// Optional
	public String power = null;			// Optional
	public String energy = null;		// Optional
	public String powermax = null;		// Optional
	public String useagepct = null;		// Optional
	public String temperature = null;	// Optional
	
	/**
	 * Installs an empty Response so that response is not null.
	 */
	public GWUserHPSetData(GWRequestEvent cb) {
		super(cb);
		response = new Response();
	}
	
	public void execute() {
		// The token element is always present; the optional elements follow in the order below.
		StringBuilder dataString = new StringBuilder(String.format("<gip><version>1</version><token>%s</token>", xmlEscape(token)));
		if (evu != null) dataString.append(String.format("<evu>%s</evu>", xmlEscape(evu)));
		if (nightsetback != null) dataString.append(String.format("<nightsetback>%s</nightsetback>", xmlEscape(nightsetback)));
		if (power != null) dataString.append(String.format("<power>%s</power>", xmlEscape(power)));
		if (energy != null) dataString.append(String.format("<energy>%s</energy>", xmlEscape(energy)));
		if (powermax != null) dataString.append(String.format("<powermax>%s</powermax>", xmlEscape(powermax)));
		if (useagepct != null) dataString.append(String.format("<useagepct>%s</useagepct>", xmlEscape(useagepct)));
		if (temperature != null) dataString.append(String.format("<temperature>%s</temperature>", xmlEscape(temperature)));
		dataString.append("</gip>");
		
		// Add the command.
		postData.add(new BasicNameValuePair("cmd", "UserHPSetData"));
		postData.add(new BasicNameValuePair("data", dataString.toString()));
		// Runs after the cmd and data pairs are added.
		super.execute();
	}
	
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		super.startElement(namespaceURI, localName, qName, atts);
		
		// Clears the text buffer at each start tag, so rc holds only its own text.
		parseString.setLength(0);
	}
	
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		super.endElement(namespaceURI, localName, qName);

		String parseStr = super.xmlUnescape(parseString.toString());
		
		if (localName != null && parseString != null) {
			// Integer.parseInt throws NumberFormatException if rc is empty or non-numeric; all
			// other tags are ignored.
			if (localName.compareToIgnoreCase("rc") == 0) {
				resultCode = Integer.parseInt(parseStr);
			}
		}
	}
	
	/**
	 * Appended because the parser may split text over several calls.
	 */
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		
		parseString.append(ch, start, length);
	}
	
	/**
	 * Has no fields, so resultCode is the only outcome this request reports.
	 */
	public class Response {
		// Output
	}
}
