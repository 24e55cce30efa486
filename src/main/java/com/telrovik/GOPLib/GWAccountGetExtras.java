/*
 * Fetches extra account values: execute posts the token plus the sunset and passwordfmt request
 * fields as the AccountGetExtras command, first recording the same payload in gcmdDictionary when
 * batching is requested. The SAX callbacks then copy rc and the datetime, tz, tzname, dst and
 * sunset reply elements into Response.
 */
package com.telrovik.GOPLib;

import java.util.HashMap;

import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GWAccountGetExtras extends GWRequest
{
	public String token = "";
	/**
	 * Both request fields default to empty strings, so they are sent as empty elements unless set
	 * to null, which leaves them out.
	 */
	public String sunset = "";
	public String passwordfmt = "";
	
	public static class Response
	{
		public String datetime = "";
		public String tz = "";
		public String tzname = "";
		public String dst = "";
		/**
		 * Filled from the reply's sunset element, independent of the request field with the same
		 * name.
		 */
		public String sunset = "";
	}
	
	public GWAccountGetExtras(GWRequestEvent cb)
	{
		super(cb);
		response = new Response();
	}
	
	public void execute()
	{
		StringBuilder dataString = new StringBuilder(String.format("<gip><version>1</version><token>%s</token>", xmlEscape(this.token)));
		if(this.sunset != null)
			dataString.append(String.format("<sunset>%s</sunset>", xmlEscape(this.sunset)));
		if(this.passwordfmt != null)
			dataString.append(String.format("<passwordfmt>%s</passwordfmt>", xmlEscape(this.passwordfmt)));
		dataString.append("</gip>");
		
		// The batch dictionary gets the same payload under gdata, the command name under gcmd and
		// this request under cmdOwner; the plain post still follows.
		if(preprocessForBatch)
		{
			gcmdDictionary = new HashMap<String, Object>();
			gcmdDictionary.put("gdata", dataString.toString());
			gcmdDictionary.put("gcmd", "AccountGetExtras");
			gcmdDictionary.put("cmdOwner", this);
		}
		
		this.postData.add(new BasicNameValuePair("cmd", "AccountGetExtras"));
		this.postData.add(new BasicNameValuePair("data", dataString.toString()));
		
		
		super.execute();
	}
	
	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException
	{
		super.startElement(namespaceURI, localName, qName, atts);
		// Resetting the buffer at each start tag lets each leaf end tag see only its own text.
		parseString.setLength(0);
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException
	{
		super.endElement(namespaceURI, localName, qName);
		String parseStr = super.xmlUnescape(parseString.toString() );
		if(localName == null || parseString == null)
			return;
		// datetime is stored from the raw buffer rather than parseStr, so xmlUnescape is not
		// applied to it, while the other fields are unescaped; non-numeric rc text makes
		// Integer.parseInt throw.
		if(localName.compareToIgnoreCase("rc") == 0)
			resultCode = Integer.parseInt( parseStr );
		else if(localName.compareToIgnoreCase("datetime") == 0)
			((Response)response).datetime = parseString.toString();
		else if(localName.compareToIgnoreCase("tz") == 0)
			((Response)response).tz = parseStr;
		else if(localName.compareToIgnoreCase("tzname") == 0)
			((Response)response).tzname = parseStr;
		else if(localName.compareToIgnoreCase("dst") == 0)
			((Response)response).dst = parseStr;
		else if(localName.compareToIgnoreCase("sunset") == 0)
			((Response)response).sunset = parseStr;
	}

	@Override
    public void characters(char[] ch, int start, int length) throws SAXException
    {
		super.characters(ch, start, length);
		// Text can arrive in several chunks for one element, so it is appended rather than
		// assigned.
		parseString.append(ch, start, length);
    }
}
