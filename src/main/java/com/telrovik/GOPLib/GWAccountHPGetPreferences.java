/*
 * Builds the AccountHPGetPreferences request and copies the returned preference values into
 * Response. execute sends only the token and has no batch path, because gcmdDictionary is never
 * filled here. Parsing follows the shared buffer cycle: startElement clears parseString,
 * characters appends to it, and endElement stores the text under the field whose name matches the
 * closing tag.
 */
package com.telrovik.GOPLib;

import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GWAccountHPGetPreferences extends GWRequest  {
	/**
	 * A non-static inner class, so it can only be created through an instance of this request, as
	 * the constructor does; every field defaults to "".
	 */
	public class Response {
		public String did = "";
		public String optimizeenable = "";
		public String optimizebyprice = "";
		public String optimizebyco2 = "";
		public String flexibility = "";
		public String tempmin = "";
		public String dsoenable = "";
		public String dso = "";
		public String tocaccept = "";
		public String overrideenable = "";
		public String overrideperiod = "";
		public String evustatus = "";
		public String nightsetbackstatus = "";
		public String configured = "";
	}
	
	public String token = "";
	
	public GWAccountHPGetPreferences(GWRequestEvent cb) {
		super(cb);
		response = new Response();
	}
	
	@Override
	public void execute() {
		// The envelope carries the fixed version 1 and the escaped token, and nothing else.
		String dataString = String.format("<gip><version>1</version><token>%s</token></gip>", xmlEscape(token));
		
		postData.add(new BasicNameValuePair("cmd", "AccountHPGetPreferences"));
		postData.add(new BasicNameValuePair("data", dataString));
		
		super.execute();
	}
	
	/**
	 * Resetting here keeps text from an earlier sibling element out of the next one.
	 */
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
		
		// Tag names are compared ignoring case, so DSO and dso both fill dso; dso and dsoenable
		// are separate whole-name matches, not prefixes.
		if(localName != null && parseString != null) {
			if(localName.compareToIgnoreCase("rc") == 0) {
				// A non-integer rc makes parseInt throw NumberFormatException.
				resultCode = Integer.parseInt(parseStr);
			}
			else if(localName.compareToIgnoreCase("did") == 0) {
				((Response) response).did = parseStr;
			}
			else if(localName.compareToIgnoreCase("optimizeenable") == 0) {
				((Response) response).optimizeenable = parseString.toString();
			}
			else if(localName.compareToIgnoreCase("optimizebyprice") == 0) {
				((Response) response).optimizebyprice = parseString.toString();
			}
			else if(localName.compareToIgnoreCase("optimizebyco2") == 0) {
				((Response) response).optimizebyco2 = parseString.toString();
			}
			else if(localName.compareToIgnoreCase("flexibility") == 0) {
				((Response) response).flexibility = parseStr;
			}
			else if(localName.compareToIgnoreCase("tempmin") == 0) {
				((Response) response).tempmin = parseStr;
			}
			else if(localName.compareToIgnoreCase("dsoenable") == 0) {
				((Response) response).dsoenable = parseStr;
			}
			else if(localName.compareToIgnoreCase("dso") == 0) {
				((Response) response).dso = parseStr;
			}
			else if(localName.compareToIgnoreCase("tocaccept") == 0) {
				((Response) response).tocaccept = parseStr;
			}
			else if(localName.compareToIgnoreCase("overrideenable") == 0) {
				((Response) response).overrideenable = parseString.toString();
			}
			else if(localName.compareToIgnoreCase("overrideperiod") == 0) {
				((Response) response).overrideperiod = parseString.toString();
			}
			else if(localName.compareToIgnoreCase("evustatus") == 0) {
				((Response) response).evustatus = parseStr;
			}
			else if(localName.compareToIgnoreCase("nightsetbackstatus") == 0) {
				((Response) response).nightsetbackstatus = parseString.toString();
			}
			else if(localName.compareToIgnoreCase("configured") == 0) {
				((Response) response).configured = parseString.toString();
			}
		}
	}
	
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// Text can arrive in several chunks per element, so it is accumulated until the closing
		// tag.
		parseString.append(ch, start, length);
	}
}
