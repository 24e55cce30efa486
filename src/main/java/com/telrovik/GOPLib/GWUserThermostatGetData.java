/*
 * Requests thermostat data for a token, optionally narrowed to one device id, and parses the XML
 * reply into a list of Thermostat records plus a result code. execute builds a gip payload, adds
 * it as cmd and data POST pairs, and then calls GWRequest.execute; when batching is on it also
 * records the payload in gcmdDictionary. The SAX callbacks share parseString and
 * isThermostatElement: each start tag clears the buffer, characters fills it, and each end tag
 * copies the unescaped text into the newest Thermostat while a thermostat element is open.
 */
package com.telrovik.GOPLib;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GWUserThermostatGetData extends GWRequest {

	public static class Response
	{
		/**
		 * Fields default to empty strings, so a tag missing from the reply leaves "" rather than
		 * null.
		 */
		public static class Thermostat
		{
			public String did = "";
			public String type = "";
			public String system = "";
			public String fan = "";
			public String master = "";
			public String name = "";
			public String tempin = "";
			public String tempsetheat = "";
			public String tempsetcold = "";
			public String colorid = "";
			public String boilerstatus = "";
			public String rid = "";
		}
		public ArrayList<Thermostat> thermostats = new ArrayList<Thermostat>();
		public int selectedRoom = 0;
	}
	
	public String token = "";
	/**
	 * Null leaves the did element out of the request entirely; an empty string would send an empty
	 * element.
	 */
	public String did = null;
	
	public GWUserThermostatGetData(GWRequestEvent cb) {
		super(cb);
		response = new Response();
	}
	
	public void execute() {
		StringBuilder dataString = new StringBuilder(String.format("<gip><version>1</version><token>%s</token>", xmlEscape(token)));
		if (did != null)
			dataString.append(String.format("<did>%s</did>", xmlEscape(did)));
		dataString.append("</gip>");
		
		// Batch dictionary
		if (preprocessForBatch)
		{
			// A fresh map per call holds the payload under gdata, the command name and this
			// request as cmdOwner; the POST pairs below are added whether or not batching is on.
			gcmdDictionary = new HashMap<>();
			gcmdDictionary.put("gdata", dataString.toString());
			gcmdDictionary.put("gcmd", "UserThermostatGetData");
			gcmdDictionary.put("cmdOwner", this);
		}
		// End batch
		
		// create POST data
		postData.add(new BasicNameValuePair("cmd", "UserThermostatGetData"));
		postData.add(new BasicNameValuePair("data", dataString.toString()));
		
		super.execute();
	}
	
	/**
	 * Raised only between a thermostat start and end tag, so a did or name tag outside any
	 * thermostat is not stored.
	 */
	private boolean isThermostatElement = false;
	
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException
	{
		super.startElement(namespaceURI, localName, qName, atts);
		if (localName.compareToIgnoreCase("thermostat") == 0)
		{
			// Each thermostat start appends a record and later fields go to the last one, so the
			// reply's order is kept: two thermostat elements give a list of size two.
			isThermostatElement = true;
			((Response)response).thermostats.add(new Response.Thermostat());
		}
		// Clearing on every start tag means a leaf's end tag sees only its own text, e.g.
		// <tempin>21.5</tempin> gives "21.5".
		parseString.setLength(0);
	}
	
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException
	{
		super.endElement(namespaceURI, localName, qName);
		
		// Unescaped before matching, so values arrive as plain text, for example "&amp;" becomes
		// "&".
		final String parseStr = super.xmlUnescape(parseString.toString());
		
		if (localName.compareToIgnoreCase("thermostat") == 0)
			isThermostatElement = false;
		
		if (localName != null && parseString != null)
		{
			// Empty or non-numeric rc text makes Integer.parseInt throw NumberFormatException.
			if (localName.compareToIgnoreCase("rc") == 0)
				resultCode = Integer.parseInt(parseStr);
			if (isThermostatElement)
			{
				if (localName.compareToIgnoreCase("did") == 0)
					((Response)response).thermostats.get(((Response)response).thermostats.size() - 1).did = parseStr;
				else if (localName.compareToIgnoreCase("type") == 0)
					((Response)response).thermostats.get(((Response)response).thermostats.size() - 1).type = parseStr;
				else if (localName.compareToIgnoreCase("system") == 0)
					((Response)response).thermostats.get(((Response)response).thermostats.size() - 1).system = parseStr;
				else if (localName.compareToIgnoreCase("fan") == 0)
					((Response)response).thermostats.get(((Response)response).thermostats.size() - 1).fan = parseStr;
				else if (localName.compareToIgnoreCase("master") == 0)
					((Response)response).thermostats.get(((Response)response).thermostats.size() - 1).master = parseStr;
				else if (localName.compareToIgnoreCase("name") == 0)
					((Response)response).thermostats.get(((Response)response).thermostats.size() - 1).name = parseStr;
				else if (localName.compareToIgnoreCase("tempin") == 0)
					((Response)response).thermostats.get(((Response)response).thermostats.size() - 1).tempin = parseStr;
				else if (localName.compareToIgnoreCase("tempsetheat") == 0)
					((Response)response).thermostats.get(((Response)response).thermostats.size() - 1).tempsetheat = parseStr;
				else if (localName.compareToIgnoreCase("tempsetcold") == 0)
					((Response)response).thermostats.get(((Response)response).thermostats.size() - 1).tempsetcold = parseStr;
				else if (localName.compareToIgnoreCase("colorid") == 0)
					((Response)response).thermostats.get(((Response)response).thermostats.size() - 1).colorid = parseStr;
				else if (localName.compareToIgnoreCase("boilerstatus") == 0)
					((Response)response).thermostats.get(((Response)response).thermostats.size() - 1).boilerstatus = parseStr;
				else if (localName.compareToIgnoreCase("rid") == 0)
					((Response)response).thermostats.get(((Response)response).thermostats.size() - 1).rid = parseStr;
			}
		}
	}
	
	public void characters(char[] ch, int start, int length) throws SAXException
	{
		super.characters(ch, start, length);
		// Appended rather than assigned because SAX may split one element's text over several
		// characters calls.
		parseString.append(ch, start, length);
	}
}
