/*
 * Reads account profile details: execute posts the escaped token as the AccountGetDetails command,
 * first recording the same payload in gcmdDictionary when batching is requested. The SAX callbacks
 * then fill a Response with personal fields and one Address per address element. startElement
 * appends an Address and sets isAddressElement, characters gathers text into parseString, and
 * endElement writes the unescaped text either into the last Address or into the top-level fields,
 * depending on that flag.
 */
package com.telrovik.GOPLib;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GWAccountGetDetails extends GWRequest
{
	public String token = "";
	
	public static class Response
	{
		/**
		 * Created together with the Response, so address entries can be added without any
		 * enclosing element having opened first.
		 */
		public ArrayList<Address> addresses = new ArrayList<Response.Address>();
		public static class Address
		{
			public String addresstype = "";
			public String address1 = "";
			public String address2 = "";
			public String city = "";
			public String state = "";
			public String zip = "";
			public String country = "";
			/**
			 * Holds a tz seen inside an address; a tz outside every address goes to Response.tz
			 * instead.
			 */
			public String tz = "";
		}
		public String firstname = "";
		public String middlename = "";
		public String lastname = "";
		public String email = "";
		public String telfix = "";
		public String telmob = "";
		public String lang = "";
		public String tz = "";
		public String tariffplan = "";
	}
	
	public GWAccountGetDetails(GWRequestEvent cb)
	{
		super(cb);
		response = new Response();
	}
	
	public void execute()
	{	
		String dataString = String.format("<gip><version>1</version><token>%s</token></gip>", xmlEscape(this.token) );
		
		// When batching is requested, the dictionary gets the payload under gdata, the command
		// name under gcmd and this request under cmdOwner; the post pairs are still added and
		// super.execute still runs.
		if(preprocessForBatch)
		{
			gcmdDictionary = new HashMap<String, Object>();
			gcmdDictionary.put("gdata", dataString.toString());
			gcmdDictionary.put("gcmd", "AccountGetDetails");
			gcmdDictionary.put("cmdOwner", this);
		}
		
		this.postData.add(new BasicNameValuePair("cmd", "AccountGetDetails"));
		this.postData.add(new BasicNameValuePair("data", dataString));
		super.execute();
	}

	/**
	 * True between an address start tag and the next address end tag; while set, field tags go
	 * only to the last Address and the top-level branches are skipped.
	 */
	private boolean isAddressElement = false;
	
	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException
	{
		super.startElement(namespaceURI, localName, qName, atts);
		if(localName.compareToIgnoreCase("address") == 0)
		{
			((Response)response).addresses.add(new Response.Address());
			isAddressElement = true;
		}
		// Clearing here means each leaf end tag sees exactly its own text.
		parseString.setLength(0);
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException
	{
		super.endElement(namespaceURI, localName, qName);
		String parseStr = super.xmlUnescape(parseString.toString() );
		if(localName == null || parseString == null)
			return;
		// Non-numeric rc text makes Integer.parseInt throw NumberFormatException out of the parse.
		if(localName.compareToIgnoreCase("rc") == 0)
			resultCode = Integer.parseInt( parseStr );
		else if(isAddressElement)
		{
			// Inside an address, unlisted tags such as firstname are ignored rather than reaching
			// the top-level fields; e.g. <address><city>X</city><tz>1</tz></address><tz>2</tz>
			// yields addresses.get(0).tz "1" and Response.tz "2".
			if(localName.compareToIgnoreCase("addresstype") == 0)
				((Response)response).addresses.get(((Response)response).addresses.size()-1).addresstype = parseStr;
			else if(localName.compareToIgnoreCase("address1") == 0)
				((Response)response).addresses.get(((Response)response).addresses.size()-1).address1 = parseStr;
			else if(localName.compareToIgnoreCase("address2") == 0)
				((Response)response).addresses.get(((Response)response).addresses.size()-1).address2 = parseStr;
			else if(localName.compareToIgnoreCase("city") == 0)
				((Response)response).addresses.get(((Response)response).addresses.size()-1).city = parseStr;
			else if(localName.compareToIgnoreCase("state") == 0)
				((Response)response).addresses.get(((Response)response).addresses.size()-1).state = parseStr;
			else if(localName.compareToIgnoreCase("zip") == 0)
				((Response)response).addresses.get(((Response)response).addresses.size()-1).zip = parseStr;
			else if(localName.compareToIgnoreCase("country") == 0)
				((Response)response).addresses.get(((Response)response).addresses.size()-1).country = parseStr;
			else if(localName.compareToIgnoreCase("tz") == 0)
				((Response)response).addresses.get(((Response)response).addresses.size()-1).tz = parseStr;
		}
		else if(localName.compareToIgnoreCase("firstname") == 0)
			((Response)response).firstname = parseStr;
		else if(localName.compareToIgnoreCase("middlename") == 0)
			((Response)response).middlename = parseStr;
		else if(localName.compareToIgnoreCase("lastname") == 0)
			((Response)response).lastname = parseStr;
		else if(localName.compareToIgnoreCase("email") == 0)
			((Response)response).email = parseStr;
		else if(localName.compareToIgnoreCase("telfix") == 0)
			((Response)response).telfix = parseStr;
		else if(localName.compareToIgnoreCase("telmob") == 0)
			((Response)response).telmob = parseStr;
		else if(localName.compareToIgnoreCase("lang") == 0)
			((Response)response).lang = parseStr;
		else if(localName.compareToIgnoreCase("tz") == 0)
			((Response)response).tz = parseStr;
		else if(localName.compareToIgnoreCase("tariffplan") == 0)
			((Response)response).tariffplan = parseStr;
		
		// The flag is cleared after field handling, so the address end tag itself is never taken
		// as a field.
		if(localName != null && localName.compareToIgnoreCase("address") == 0)
		{
			isAddressElement = false;
		}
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
