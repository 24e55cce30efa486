/*
 * Starts a password reset for an email address and reads the result code and a token from the
 * reply, using the same clear, append and read-at-close parsing cycle as the other requests.
 */
package com.telrovik.GOPLib;

import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GWAccountPasswordResetStart extends GWRequest {
	public static class Response {
		/**
		 * Filled from the reply's token element, not from anything sent; stays "" if the reply has
		 * none.
		 */
		public String token = "";
	}
	
	public String email = "";
	
	public GWAccountPasswordResetStart(GWRequestEvent cb) {
		super(cb);
		response = new Response();
	}
	
	public void execute() {
		// Only the version and the escaped email are sent; the request carries no token.
		String dataString = String.format("<gip><version>1</version><email>%s</email></gip>", xmlEscape(email));
		
		postData.add(new BasicNameValuePair("cmd", "AccountPasswordResetStart"));
		postData.add(new BasicNameValuePair("data", dataString));
		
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
			else if(localName.compareToIgnoreCase("token") == 0) {
				((Response) response).token = parseStr;
			}
		}
	}
	
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// Text may arrive in pieces, so it is appended until the closing tag.
		parseString.append(ch, start, length);
	}
}
