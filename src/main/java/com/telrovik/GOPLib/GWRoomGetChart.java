/*
 * Sends a RoomGetChart command covering the six hours up to now and reads the reply's chart
 * values. execute formats both ends of the window as UTC timestamps, builds a gip payload with the
 * token, optional rid and colorid and the range, and posts it through the superclass. The parse
 * handlers reset a text buffer at each start tag and, at each end tag, copy the text of rc, data,
 * avg, power or poweravg into the result.
 */
package com.telrovik.GOPLib;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GWRoomGetChart extends GWRequest {
	
	public static class Response {
		public static class Chart {
			public String data = "";
			public String avg = "";
			public String power = "";
			public String poweravg = "";
		}
		
		public Chart chart = new Chart();
	}
	
	public String token = "";
	public String rid = null;
	public String colorid = null;
	public String bycolor = null;
	
	// Constructors
	public GWRoomGetChart(GWRequestEvent callback) {
		super(callback);
		
		response = new Response();;
	}
	
	// Implementation
	@Override
	public void execute() {
		// Work out UTC timestamps, covering the last six hours
		Date now = new Date(System.currentTimeMillis() - 21600000L);
		// The start time lies 21,600,000 ms back, i.e. 6 h × 3,600,000 ms per hour.
		String fromString = null;
		
		// Formats as fourteen digits, year to second; with the zone forced to UTC, 14:05:09 UTC on
		// a day gives that day's date followed by 140509, whatever the device's local zone.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		
		fromString = formatter.format(now);
		
		// The end of the window is a second, separate read of the clock.
		now = new Date(System.currentTimeMillis());
		String toString = null;
		
		formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		
		toString = formatter.format(now);
		
		// XML data string
		StringBuilder dataString = new StringBuilder(String.format("<gip><version>1</version><token>%s</token>", xmlEscape(token)));
		
		if(rid != null)
			dataString.append(String.format("<rid>%s</rid>", xmlEscape(rid)));
		
		// colorid is sent only when bycolor is also non-null; bycolor's own value is not sent.
		if(colorid != null && bycolor != null)
			dataString.append(String.format("<colorid>%s</colorid>", xmlEscape(colorid)));
		
		if(fromString != null)
			dataString.append(String.format("<fd>%s</fd>", xmlEscape(fromString)));
		
		if(toString != null)
			dataString.append(String.format("<td>%s</td>", xmlEscape(toString)));
		dataString.append("</gip>");
			
		// POST data
		postData.add(new BasicNameValuePair("cmd", "RoomGetChart"));
		postData.add(new BasicNameValuePair("data", dataString.toString()));

		super.execute();
	}
	
	// Overrides up to super class
	@Override
	public void startElement(final String namespaceURI, final String localName, final String qName, final Attributes atts) throws SAXException {
		super.startElement(namespaceURI, localName, qName, atts);

		// Clearing here leaves only the text of the element now ending in the buffer.
		parseString.setLength(0);
	}
	
	@SuppressWarnings("static-access")
	@Override
	public void endElement(final String namespaceURI, final String localName, final String qName) throws SAXException {
		super.endElement(namespaceURI, localName, qName);

        String parseStr = super.xmlUnescape(parseString.toString());
        
        if(localName != null && parseString != null) {
            // Elements match by name at any depth, so a later element with the same name
            // overwrites an earlier value; rc text must be numeric or Integer.parseInt throws.
            if(localName.compareToIgnoreCase("rc") == 0) {
    			resultCode = Integer.parseInt(parseStr);
    		} else if(localName.compareToIgnoreCase("data") == 0) {
    			((Response) response).chart.data = parseStr;
    		} else if(localName.compareToIgnoreCase("avg") == 0) {
    			((Response) response).chart.avg = parseStr;
    		} else if(localName.compareToIgnoreCase("power") == 0) {
    			((Response) response).chart.power = parseStr;
    		} else if(localName.compareToIgnoreCase("poweravg") == 0) {
    			((Response) response).chart.poweravg = parseStr;
    		}
        }
	}
	
	@Override
	public void characters(final char[] ch, final int start, final int length) throws SAXException {
		super.characters(ch, start, length);
		
		// Text can arrive over several calls, so each piece is appended.
		parseString.append(ch, start, length);
	}
}
