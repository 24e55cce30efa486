/*
 * Sends a GWRSetAccount command carrying the session token and an account id, then parses the
 * reply for the result code, a token and the protocol version. execute formats the whole payload
 * in one string since every field is required; the SAX callbacks buffer element text and
 * endElement copies it into resultCode or the Response fields.
 */
package com.telrovik.GOPLib;

import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

//Example:
//<gip><version>1</version><rc>200</rc><token>TOKEN</token></gip>

public class GWSetAccount extends GWRequest {
	 //Request parameters
    public String token = "";
    /**
     * Always sent, so the empty default produces an empty accountid element.
     */
    public String accountid = "";
    
	//Response data
    public static class Response {
        public String token = "";
        /**
         * Filled from the reply's version element, e.g. 1 in the sample reply.
         */
        public String gipversion = "";
    }
    
    public GWSetAccount(GWRequestEvent callback) {
        super(callback);
        response = new Response();
    }
    
    @Override
    public void execute() {
    	String dataString = String.format("<gip><version>1</version><token>%s</token><accountid>%s</accountid></gip>", xmlEscape(token), xmlEscape(accountid));
        
        postData.add(new BasicNameValuePair("cmd", "GWRSetAccount"));
        postData.add(new BasicNameValuePair("data", dataString));
        
        super.execute();
    }
    
    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
        super.startElement(namespaceURI, localName, qName, atts);
        
        parseString.setLength(0);
    }
    
    @Override
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
        super.endElement(namespaceURI, localName, qName);
        
        String parseStr = super.xmlUnescape(parseString.toString());
        
        if (localName != null && parseString != null) {
        	// rc becomes resultCode, token and version go to Response, and if the reply repeats a
        	// tag the last occurrence wins.
        	if (localName.compareToIgnoreCase("rc") == 0) {
                resultCode = Integer.parseInt(parseStr);
            } else if (localName.compareToIgnoreCase("token") == 0) {
                ((Response)response).token = parseStr;
            } else if (localName.compareToIgnoreCase("version") == 0) {
                ((Response)response).gipversion = parseStr;
            }
        }
    }
    
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        parseString.append(ch,start,length);
    }
}
