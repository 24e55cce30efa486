/*
 * Sends AccountHPSetPreferences with only the values the caller set and reads back just the result
 * code. Each value field starts as null; execute adds one element for every non-null field, in a
 * fixed order after the token, closes the envelope, posts it and hands off to the base class.
 * Reply parsing keeps parseString up to date as the other requests do, but stores nothing except
 * rc.
 */
package com.telrovik.GOPLib;

import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GWAccountHPSetPreferences extends GWRequest  {
	/**
	 * Has no fields because nothing besides rc is read from the reply; it still gives response an
	 * object.
	 */
	public class Response {
	}
	
	public String token = "";
	/**
	 * null means the element is left out of the request; an empty string is not null, so it would
	 * still send an empty element.
	 */
	public String optimizeenable = null;
	public String optimizebyprice = null;
	public String optimizebyco2 = null;
	public String flexibility = null;
	public String tempmin = null;
	public String dsoenable = null;
	public String dso = null;
	public String tocaccept = null;
	public String overrideenable = null;
	public String overrideperiod = null;
	public String evustatus = null;
	public String nightsetbackstatus = null;
	
	public GWAccountHPSetPreferences(GWRequestEvent cb) {
		super(cb);
		response = new Response();
	}
	
	public void execute() {
		// The envelope is left open here so the optional elements can be added before </gip>.
		StringBuilder dataString = new StringBuilder(String.format("<gip><version>1</version><token>%s</token>", xmlEscape(token)));
		
		// Example: with only optimizeenable = "1" and tempmin = "18" set, data becomes
		// <gip><version>1</version><token>…</token><optimizeenable>1</optimizeenable><tempmin>18</tempmin></gip>.
		if(optimizeenable != null) {
			dataString.append(String.format("<optimizeenable>%s</optimizeenable>", xmlEscape(optimizeenable)));
		}
		if(optimizebyprice != null) {
			dataString.append(String.format("<optimizebyprice>%s</optimizebyprice>", xmlEscape(optimizebyprice)));
		}
		if(optimizebyco2 != null) {
			dataString.append(String.format("<optimizebyco2>%s</optimizebyco2>", xmlEscape(optimizebyco2)));
		}
		if(flexibility != null) {
			dataString.append(String.format("<flexibility>%s</flexibility>", xmlEscape(flexibility)));
		}
		if(tempmin != null) {
			dataString.append(String.format("<tempmin>%s</tempmin>", xmlEscape(tempmin)));
		}
		if(dsoenable != null) {
			dataString.append(String.format("<dsoenable>%s</dsoenable>", xmlEscape(dsoenable)));
		}
		if(dso != null) {
			dataString.append(String.format("<dso>%s</dso>",xmlEscape(dso)));
		}
		if(tocaccept != null) {
			dataString.append(String.format("<tocaccept>%s</tocaccept>", xmlEscape(tocaccept)));
		}
		if(overrideenable != null) {
			dataString.append(String.format("<overrideenable>%s</overrideenable>", xmlEscape(overrideenable)));
		}
		if(overrideperiod != null) {
			dataString.append(String.format("<overrideperiod>%s</overrideperiod>", xmlEscape(overrideperiod)));
		}
		if(evustatus != null) {
			dataString.append(String.format("<evustatus>%s</evustatus>", xmlEscape(evustatus)));
		}
		if(nightsetbackstatus != null) {
			dataString.append(String.format("<nightsetbackstatus>%s</nightsetbackstatus>", xmlEscape(nightsetbackstatus)));
		}
		
		// Must come after every optional append, or later elements would fall outside the gip
		// root.
		dataString.append("</gip>");
		
		postData.add(new BasicNameValuePair("cmd", "AccountHPSetPreferences"));
		postData.add(new BasicNameValuePair("data", dataString.toString()));
		
		super.execute();
	}
	
	@SuppressWarnings("unused")
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
				throws SAXException {
		super.startElement(namespaceURI, localName, qName, atts);
		parseString.setLength(0);
	}
	
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		super.endElement(namespaceURI, localName, qName);
		
		String parseStr = super.xmlUnescape(parseString.toString());
		
		if(localName != null && parseString != null) {
			if(localName.compareToIgnoreCase("rc") == 0) {
				// rc is the only value taken from the reply; other elements are read into the
				// buffer and dropped.
				resultCode = Integer.parseInt(parseStr);
			}
		}
	}
	
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		parseString.append(ch, start, length);
	}
}
