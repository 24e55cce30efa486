/*
 * Sends AccountMessageDelete for the message whose id is in mid, with the type fixed to mobile,
 * and reads back only the result code. Parsing follows the same cycle as the other requests: clear
 * the buffer on an opening tag, append text, and read it at the closing tag.
 */
package com.telrovik.GOPLib;

import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GWAccountMessageDelete extends GWRequest  {
	public static class Response {
	}
	
	public String token = "";
	/**
	 * A null mid leaves out the id element entirely, while the default "" still sends an empty id
	 * element.
	 */
	public String mid = "";
	
	public GWAccountMessageDelete(GWRequestEvent cb) {
		super(cb);
		response = new Response();
	}
	
	public void execute() {
		StringBuilder dataString = new StringBuilder(String.format("<gip><version>1</version><token>%s</token><type>mobile</type>", xmlEscape(token)));
		
		if(mid != null) {
			dataString.append(String.format("<id>%s</id>", xmlEscape(mid)));
		}
		
		// Closes the envelope only after the optional id has been added.
		dataString.append("</gip>");
		
		postData.add(new BasicNameValuePair("cmd", "AccountMessageDelete"));
		postData.add(new BasicNameValuePair("data", dataString.toString()));
		
		super.execute();
	}
	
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
				resultCode = Integer.parseInt(parseStr);
			}
		}
	}
	
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		parseString.append(ch, start, length);
	}
}
