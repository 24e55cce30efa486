/*
 * Builds a UserGetWeather request from the token and the optional full and size values, and parses
 * the reply into current conditions plus a list of forecasts. When preprocessForBatch is set,
 * execute() also stores the payload in gcmdDictionary before posting. During parsing,
 * isForecastElement records whether the parser is inside a forecast element, so a tag such as sky
 * or thigh goes either to the newest Forecast or to the top-level fields.
 */
package com.telrovik.GOPLib;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GWUserGetWeather extends GWRequest {

	// Input
	public String token = "";
	/**
	 * Each is sent only when non-null; an empty string still sends an empty element.
	 */
	public String full = null;
	public String size = null;
	
	/**
	 * Set at a forecast start tag and cleared at its end tag; for example,
	 * <forecast><sky>a</sky></forecast><sky>b</sky> gives forecasts[0].sky = "a" and Response.sky
	 * = "b".
	 */
	private boolean isForecastElement = false;
	
	public GWUserGetWeather(GWRequestEvent cb) {
		super(cb);
		response = new Response();
	}
	
	public void execute() {
		StringBuilder dataString = new StringBuilder(String.format("<gip><version>1</version><token>%s</token>", xmlEscape(token)));
		if (full != null) dataString.append(String.format("<full>%s</full>", xmlEscape(full)));
		if (size != null) dataString.append(String.format("<size>%s</size>", xmlEscape(size)));
		dataString.append("</gip>");
		
		// The batch map holds the same XML as the data pair and replaces any earlier map.
		if (this.preprocessForBatch) {
			gcmdDictionary = new HashMap<>();
			gcmdDictionary.put("gdata", dataString.toString());
			gcmdDictionary.put("gcmd", "UserGetWeather");
			gcmdDictionary.put("cmdOwner", this);
		}
		
		// Add the command.
		postData.add(new BasicNameValuePair("cmd", "UserGetWeather"));
		postData.add(new BasicNameValuePair("data", dataString.toString()));
		super.execute();
	}
	
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		super.startElement(namespaceURI, localName, qName, atts);
		
		if (localName.compareToIgnoreCase("forecast") == 0) {
			((Response)response).forecasts.add(new Response.Forecast());
			// Must be set after the new Forecast is added, because endElement writes into the last
			// list entry while this flag is true.
			isForecastElement = true;
		}
		
		// Clears gathered text, so each field keeps only the text after its own start tag.
		parseString.setLength(0);
	}
	
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		super.endElement(namespaceURI, localName, qName);

		String parseStr = super.xmlUnescape(parseString.toString());
		
		if (localName != null && parseString != null) {
			if (localName.compareToIgnoreCase("rc") == 0) {
				// Integer.parseInt throws NumberFormatException on empty or non-numeric text.
				resultCode = Integer.parseInt(parseStr);
			} else if (isForecastElement) {
				if (localName.compareToIgnoreCase("day") == 0) {
					((Response)response).forecasts.get(((Response)response).forecasts.size() - 1).day = parseStr;
				} else if (localName.compareToIgnoreCase("sky") == 0) {
					((Response)response).forecasts.get(((Response)response).forecasts.size() - 1).sky = parseStr;
				} else if (localName.compareToIgnoreCase("img") == 0) {
					((Response)response).forecasts.get(((Response)response).forecasts.size() - 1).img = parseStr;
				} else if (localName.compareToIgnoreCase("thigh") == 0) {
					((Response)response).forecasts.get(((Response)response).forecasts.size() - 1).thigh = parseStr;
				} else if (localName.compareToIgnoreCase("tlow") == 0) {
					((Response)response).forecasts.get(((Response)response).forecasts.size() - 1).tlow = parseStr;
				}
			} else {
				// loc, imgbg and tcur are read only outside forecasts, and a day tag outside a
				// forecast is ignored.
				if (localName.compareToIgnoreCase("loc") == 0) {
					((Response)response).loc = parseStr;
				} else if (localName.compareToIgnoreCase("sky") == 0) {
					((Response)response).sky = parseStr;
				} else if (localName.compareToIgnoreCase("img") == 0) {
					((Response)response).img = parseStr;
				} else if (localName.compareToIgnoreCase("imgbg") == 0) {
					((Response)response).imgbg = parseStr;
				} else if (localName.compareToIgnoreCase("tcur") == 0) {
					((Response)response).tcur = parseStr;
				} else if (localName.compareToIgnoreCase("thigh") == 0) {
					((Response)response).thigh = parseStr;
				} else if (localName.compareToIgnoreCase("tlow") == 0) {
					((Response)response).tlow = parseStr;
				}
			}
		}
		// Cleared after the field handling, so the forecast end tag itself is checked while the
		// flag is still true; it matches no field name and changes nothing.
		if (localName != null && localName.compareToIgnoreCase("forecast") == 0) {
			isForecastElement = false;
		}
	}
	
	/**
	 * The parser may deliver one text node over several calls, so the text is appended.
	 */
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		
		parseString.append(ch, start, length);
	}
	
	public static class Response {
		// Output
		public static class Forecast {
			public String day = "";
			public String sky = "";
			public String img = "";
			public String thigh = "";
			public String tlow = "";
		}
		
		/**
		 * Forecasts are kept in document order, with one entry for each forecast start tag.
		 */
		public ArrayList<Forecast> forecasts = new ArrayList<Forecast>();
		
		public String loc = "";
		public String sky = "";
		public String img = "";
		public String imgbg = "";
		public String tcur = "";
		public String thigh = "";
		public String tlow = "";
	}
}
