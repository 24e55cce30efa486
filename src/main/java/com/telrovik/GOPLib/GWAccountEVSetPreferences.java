/*
 * Updates vehicle charging preferences: execute builds a gip payload from the token plus only
 * those preference fields that are non-null, posts it as the AccountEVSetPreferences command, and
 * the SAX callbacks afterwards read just the rc result code.
 */
package com.telrovik.GOPLib;

import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GWAccountEVSetPreferences extends GWRequest
{
	public String token = "";
	/**
	 * These fields start as null so that unset ones are left out of the request; an empty string
	 * still produces an empty element.
	 */
	public String did = null;
	public String chargeactivate = null;
	public String currentchargepct = null;
	public String currentmileage = null;
	public String reqtime = null;
	public String reqchargepct = null;
	
	public class Response
	{

	}

	public GWAccountEVSetPreferences(GWRequestEvent cb)
	{
		super(cb);
		response = new Response();
	}
	
	public void execute()
	{
		// Elements follow a fixed order (did, chargeactivate, currentchargepct, currentmileage,
		// reqtime, reqchargepct), each value XML-escaped; e.g. token "t", did "4" and reqchargepct
		// "80" give
		// <gip><version>1</version><token>t</token><did>4</did><reqchargepct>80</reqchargepct></gip>.
		StringBuilder dataString = new StringBuilder(String.format("<gip><version>1</version><token>%s</token>", xmlEscape(this.token)));
		if(this.did != null)
			dataString.append(String.format("<did>%s</did>", xmlEscape(this.did)));
		if(this.chargeactivate != null)
			dataString.append(String.format("<chargeactivate>%s</chargeactivate>", xmlEscape(this.chargeactivate)));
		if(this.currentchargepct != null)
			dataString.append(String.format("<currentchargepct>%s</currentchargepct>", xmlEscape(this.currentchargepct)));
		if(this.currentmileage != null)
			dataString.append(String.format("<currentmileage>%s</currentmileage>", xmlEscape(this.currentmileage)));
		if(this.reqtime != null)
			dataString.append(String.format("<reqtime>%s</reqtime>", xmlEscape(this.reqtime)));
		if(this.reqchargepct != null)
			dataString.append(String.format("<reqchargepct>%s</reqchargepct>", xmlEscape(this.reqchargepct)));
		dataString.append("</gip>");
		this.postData.add(new BasicNameValuePair("cmd", "AccountEVSetPreferences"));
		this.postData.add(new BasicNameValuePair("data", dataString.toString()));
		super.execute();
	}
	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException
	{
		super.startElement(namespaceURI, localName, qName, atts);
		// Resetting the buffer at each start tag lets the rc end tag see only its own text.
		parseString.setLength(0);
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException
	{
		super.endElement(namespaceURI, localName, qName);
		String parseStr = super.xmlUnescape(parseString.toString() );
		if(localName == null || parseString == null)
			return;
		// Only rc is read from the reply; non-numeric text makes Integer.parseInt throw.
		if(localName.compareToIgnoreCase("rc") == 0)
			this.resultCode = Integer.parseInt( parseStr );
	}

	@Override
    public void characters(char[] ch, int start, int length) throws SAXException
    {
		super.characters(ch, start, length);
		parseString.append(ch, start, length);
    }
}
