/*
 * Builds the AccountGetPreferences request and fills a Response with the preference values read
 * from the reply. The caller sets token and then calls execute, which wraps the token in a gip
 * envelope, records a batch entry when preprocessForBatch is set, adds cmd and data pairs to
 * postData and hands off to the base class. The SAX callbacks then share parseString: startElement
 * clears it, characters appends text to it, and endElement copies the collected text into the
 * field whose name matches the closing tag, ignoring case.
 */
package com.telrovik.GOPLib;

import java.util.HashMap;

import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GWAccountGetPreferences extends GWRequest {
	/**
	 * One string per recognised reply element; every field starts as the empty string, so an
	 * element missing from the reply leaves "" rather than null.
	 */
	public static class Response {
		public String docreatepassword = "";
		public String doprofile = "";
		public String doneoobe = "";
		public String donefirstrun = "";
		public String controlcell = "";
		public String controlwan = "";
		public String controllan = "";
		public String defaultdecimal = "";
		public String defaultthousands = "";
		public String defaulttemperature = "";
		public String defaultdistance = "";
		public String defaultcurrency = "";
		public String defaultcurrencyfmt = "";
		public String defaulttime = "";
		public String messagecard = "";
	}
	
	public String token = "";
	
	public GWAccountGetPreferences(GWRequestEvent cb) {
		super(cb);
		// response is inherited and loosely typed, so each endElement branch casts it back to this
		// Response before assigning.
		response = new Response();
	}
	
	public void execute() {
		// The token goes through the inherited xmlEscape before formatting, and the version is
		// always 1.
		String dataString = String.format("<gip><version>1</version><token>%s</token></gip>", xmlEscape(token));
		
		// In batch mode the same XML, the command name and this request object are also stored in
		// gcmdDictionary; the postData pairs below are added either way.
		if(preprocessForBatch) {
			gcmdDictionary = new HashMap<String, Object>();
			gcmdDictionary.put("gdata", dataString.toString());
			gcmdDictionary.put("gcmd", "AccountGetPreferences");
			gcmdDictionary.put("cmdOwner", this);
		}
		
		postData.add(new BasicNameValuePair("cmd", "AccountGetPreferences"));
		postData.add(new BasicNameValuePair("data", dataString));
		
		super.execute();
	}
	
	/**
	 * Clearing the buffer at every opening tag means endElement sees only the text that arrived
	 * after the most recent opening tag.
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
		
		if(localName != null && parseString != null) {
			if(localName.compareToIgnoreCase("rc") == 0) {
				// rc is read as a decimal int; text that is not a plain integer makes parseInt
				// throw NumberFormatException out of this callback.
				resultCode = Integer.parseInt(parseStr);
			}
			else if(localName.compareToIgnoreCase("docreatepassword") == 0) {
				((Response) response).docreatepassword = parseString.toString();
			}
			else if(localName.compareToIgnoreCase("doprofile") == 0) {
				((Response) response).doprofile = parseStr;
			}
			else if(localName.compareToIgnoreCase("doneoobe") == 0) {
				((Response) response).doneoobe = parseStr;
			}
			else if(localName.compareToIgnoreCase("donefirstrun") == 0) {
				((Response) response).donefirstrun = parseStr;
			}
			else if(localName.compareToIgnoreCase("controlcell") == 0) {
				((Response) response).controlcell = parseStr;
			}
			else if(localName.compareToIgnoreCase("controlwan") == 0) {
				((Response) response).controlwan = parseStr;
			}
			else if(localName.compareToIgnoreCase("controllan") == 0) {
				((Response) response).controllan = parseStr;
			}
			else if(localName.compareToIgnoreCase("defaultdecimal") == 0) {
				((Response) response).defaultdecimal = parseString.toString();
			}
			else if(localName.compareToIgnoreCase("defaultthousands") == 0) {
				((Response) response).defaultthousands = parseString.toString();
			}
			else if(localName.compareToIgnoreCase("defaulttemperature") == 0) {
				((Response) response).defaulttemperature = parseString.toString();
			}
			else if(localName.compareToIgnoreCase("defaultdistance") == 0) {
				((Response) response).defaultdistance = parseString.toString();
			}
			else if(localName.compareToIgnoreCase("defaultcurrency") == 0) {
				((Response) response).defaultcurrency = parseString.toString();
			}
			else if(localName.compareToIgnoreCase("defaultcurrencyfmt") == 0) {
				((Response) response).defaultcurrencyfmt = parseString.toString();
			}
			else if(localName.compareToIgnoreCase("defaulttime") == 0) {
				((Response) response).defaulttime = parseStr;
			}
			else if(localName.compareToIgnoreCase("messagecard") == 0) {
				((Response) response).messagecard = parseStr;
			}
		}
	}
	
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// SAX may split one element's text across several calls, so each chunk is appended instead
		// of replacing the buffer.
		parseString.append(ch, start, length);
	}
}
