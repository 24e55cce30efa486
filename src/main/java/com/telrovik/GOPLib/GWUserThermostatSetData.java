/*
 * Sends new thermostat settings for a token and device and reads back only the result code.
 * execute writes each optional field into the gip payload only when it is non-null, so a caller
 * changes just the values it sets; the SAX callbacks reset, fill and read parseString to pick out
 * rc.
 */
package com.telrovik.GOPLib;

import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GWUserThermostatSetData extends GWRequest {

	/**
	 * Empty because the only value taken from the reply is the result code, kept in resultCode.
	 */
	public static class Response
	{
		
	}
	
	public String token = "";
	/**
	 * Defaults to an empty string, so an empty did element is sent unless the caller sets null.
	 */
	public String did = ""; 
	/**
	 * Null leaves this value out; e.g. setting only tempsetheat sends token, did and tempsetheat.
	 */
	public String system = null;
	public String fan = null;
	public String tempsetheat = null;
	public String tempsetcold = null;
	
	public GWUserThermostatSetData(GWRequestEvent cb) {
		super(cb);
		response = new Response();
	}
	
	public void execute() {
		StringBuilder dataString = new StringBuilder(String.format("<gip><version>1</version><token>%s</token>", xmlEscape(token)));
		if (did != null)
			dataString.append(String.format("<did>%s</did>", xmlEscape(did)));
		if (system != null)
			dataString.append(String.format("<system>%s</system>", xmlEscape(system)));
		if (fan != null)
			dataString.append(String.format("<fan>%s</fan>", xmlEscape(fan)));
		if (tempsetheat != null)
			dataString.append(String.format("<tempsetheat>%s</tempsetheat>", xmlEscape(tempsetheat)));
		if (tempsetcold != null)
			dataString.append(String.format("<tempsetcold>%s</tempsetcold>", xmlEscape(tempsetcold)));
		dataString.append("</gip>");
		
		// create POST data
		postData.add(new BasicNameValuePair("cmd", "UserThermostatSetData"));
		postData.add(new BasicNameValuePair("data", dataString.toString()));
		
		super.execute();
	}
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException
	{
		super.startElement(namespaceURI, localName, qName, atts);
		parseString.setLength(0);
	}
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException
	{
		super.endElement(namespaceURI, localName, qName);
		
		final String parseStr = super.xmlUnescape(parseString.toString());
		
		if (localName != null && parseString != null)
		{
			// Every other tag is ignored; empty or non-numeric rc text makes parseInt throw.
			if (localName.compareToIgnoreCase("rc") == 0)
				resultCode = Integer.parseInt(parseStr);
		}
	}
	public void characters(char[] ch, int start, int length) throws SAXException
	{
		super.characters(ch, start, length);
		parseString.append(ch, start, length);
	}
	
}
