/*
 * Requests the account's messages of type mobile and parses the reply into an ordered list of
 * Message records. Each opening message tag appends a new Message, and each closing tag for a
 * known field writes its unescaped text into the last message in the list, so fields belong to
 * whichever message was opened most recently.
 */
package com.telrovik.GOPLib;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GWAccountMessageGet extends GWRequest {
	public static class Response {
		public static class Message {
			public String id = "";
			public String title = "";
			public String callbackurl = "";
			public String content = "";
			public String messagetype = "";
			public String expirydate = "";
			public String createdate = "";
		}
		
		/**
		 * Holds one entry per opening message tag, in reply order; it stays empty when the reply
		 * has no message elements.
		 */
		public ArrayList<Message> messages = new ArrayList<Message>();
	}
	
	public String token = "";
	
	public GWAccountMessageGet(GWRequestEvent cb) {
		super(cb);
		response = new Response();
	}
	
	public void execute() {
		String dataString = String.format("<gip><version>1</version><token>%s</token><type>mobile</type></gip>", xmlEscape(token));
		
		postData.add(new BasicNameValuePair("cmd", "AccountMessageGet"));
		postData.add(new BasicNameValuePair("data", dataString));
		
		super.execute();
	}
	
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
				throws SAXException {
		super.startElement(namespaceURI, localName, qName, atts);
		
		// Adding the record on the opening tag, before any of its fields close, is what lets
		// endElement target messages.size() - 1.
		if(localName.compareToIgnoreCase("message") == 0) {
			((Response) response).messages.add(new Response.Message());
		}
		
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
			else if(localName.compareToIgnoreCase("id") == 0) {
				((Response) response).messages.get(((Response) response).messages.size() - 1).id = parseStr;
			}
			else if(localName.compareToIgnoreCase("title") == 0) {
				((Response) response).messages.get(((Response) response).messages.size() - 1).title = parseStr;
			}
			else if(localName.compareToIgnoreCase("callbackurl") == 0) {
				((Response) response).messages.get(((Response) response).messages.size() - 1).callbackurl = parseStr;
			}
			else if(localName.compareToIgnoreCase("content") == 0) {
				((Response) response).messages.get(((Response) response).messages.size() - 1).content = parseStr;
			}
			else if(localName.compareToIgnoreCase("messagetype") == 0) {
				((Response) response).messages.get(((Response) response).messages.size() - 1).messagetype = parseStr;
			}
			else if(localName.compareToIgnoreCase("expirydate") == 0) {
				((Response) response).messages.get(((Response) response).messages.size() - 1).expirydate = parseStr;
			}
			else if(localName.compareToIgnoreCase("createdate") == 0) {
				((Response) response).messages.get(((Response) response).messages.size() - 1).createdate = parseStr;
			}
		}
	}
	
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// Accumulates chunked text until the matching closing tag reads it.
		parseString.append(ch, start, length);
	}
}
