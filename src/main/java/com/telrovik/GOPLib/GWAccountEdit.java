/*
 * Submits account profile changes: execute assembles a gip payload from the token, the personal
 * and address fields, a hashed password and any gateways, then posts it as the AccountEdit
 * command. The SAX callbacks then read the rc result code and a token returned in the reply into
 * Response. Fields are read only inside execute, so they must be set before it is called.
 */
package com.telrovik.GOPLib;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GWAccountEdit extends GWRequest
{
	/**
	 * These fields default to empty strings, so each one is sent as an empty element unless it is
	 * set to null, which leaves it out.
	 */
	public String token = "";
	public String firstname = "";
	public String middlename = "";
	public String lastname = "";
	public String email = "";
	/**
	 * Only md5(password), escaped, is put into the request.
	 */
	public String password = "";
	public String lang = "";
	
	public String addresstype = "";
	public String address1 = "";
	public String address2 = "";
	public String city = "";
	public String state = "";
	public String zip = "";
	public String telfix = "";
	public String telmob = "";
	/**
	 * Filled by the caller; each entry becomes one gw element, and its gid, mac and serial must be
	 * non-null because toString is called on each.
	 */
	public ArrayList<GWGatewayGetInfo.Response.Gateway> gateways;
	
	public static class Response
	{
		/**
		 * Filled from a token element in the reply; stays an empty string when none arrives.
		 */
		public String token = "";
	}
	
	public GWAccountEdit(GWRequestEvent cb)
	{
		super(cb);
		response = new Response();
		// Created empty so execute can test its size; an empty list adds no gw elements.
		gateways = new ArrayList<GWGatewayGetInfo.Response.Gateway>();
	}
	
	public void execute()
	{
		// Element order is fixed: token, personal fields, password, lang, address fields, phones,
		// then gateways.
		StringBuilder dataString = new StringBuilder(String.format("<gip><version>1</version><token>%s</token>", xmlEscape(this.token)));
		
		if(this.firstname != null)
			dataString.append(String.format("<firstname>%s</firstname>", xmlEscape(this.firstname)));
		if(this.middlename != null)
			dataString.append(String.format("<middlename>%s</middlename>", xmlEscape(this.middlename)));
		if(this.lastname != null)
			dataString.append(String.format("<lastname>%s</lastname>", xmlEscape(this.lastname)));
		if(this.email != null)
			dataString.append(String.format("<email>%s</email>", xmlEscape(this.email)));
		if(this.password != null)
			dataString.append(String.format("<password>%s</password>", xmlEscape(md5(this.password))));
		if(this.lang != null)
			dataString.append(String.format("<lang>%s</lang>", xmlEscape(this.lang)));
		if(this.addresstype != null)
			dataString.append(String.format("<addresstype>%s</addresstype>", xmlEscape(this.addresstype)));
		if(this.address1 != null)
			dataString.append(String.format("<address1>%s</address1>", xmlEscape(this.address1)));
		if(this.address2 != null)
			dataString.append(String.format("<address2>%s</address2>", xmlEscape(this.address2)));
		if(this.city != null)
			dataString.append(String.format("<city>%s</city>", xmlEscape(this.city)));
		if(this.state != null)
			dataString.append(String.format("<state>%s</state>", xmlEscape(this.state)));
		if(this.zip != null)
			dataString.append(String.format("<zip>%s</zip>", xmlEscape(this.zip)));
		if(this.telfix != null)
			dataString.append(String.format("<telfix>%s</telfix>", xmlEscape(this.telfix)));
		if(this.telmob != null)
			dataString.append(String.format("<telmob>%s</telmob>", xmlEscape(this.telmob)));
		
		// Example: two gateways add <gw>…</gw><gw>…</gw> in list order after telmob, each holding
		// udid, mac and sn taken from gid, mac and serial.
		if(gateways != null && gateways.size() > 0)
		{
			StringBuilder gatewaysString = new StringBuilder();
			for(int i = 0; i < gateways.size(); i++)
			{
				gatewaysString.append(String.format("<gw>"));
				gatewaysString.append(String.format("<udid>%s</udid>", xmlEscape(gateways.get(i).gid.toString())));
				gatewaysString.append(String.format("<mac>%s</mac>", xmlEscape(gateways.get(i).mac.toString())));
				gatewaysString.append(String.format("<sn>%s</sn>", xmlEscape(gateways.get(i).serial.toString())));
				gatewaysString.append(String.format("</gw>"));						
			}
			dataString.append(gatewaysString.toString());
		}
		dataString.append(String.format("</gip>"));
				
		this.postData.add(new BasicNameValuePair("cmd", "AccountEdit"));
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
		
		// rc is parsed as an int, so non-numeric text throws NumberFormatException; a token
		// element at any depth overwrites Response.token.
		if(localName.compareToIgnoreCase("rc") == 0)
			resultCode = Integer.parseInt( parseStr );
		else if(localName.compareToIgnoreCase("token") == 0)
			((Response)response).token = parseStr;
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException
	{
		super.characters(ch, start, length);
		parseString.append(ch, start, length);
	}
	
}
