/*
 * Asks the gateway to run one scene, identified by sid, with an optional val, and reads back only
 * the result code. execute builds the gip payload and posts it as the SceneRun command; the SAX
 * callbacks buffer each element's text and parse rc into resultCode, since Response carries no
 * fields.
 */
package com.telrovik.GOPLib;

import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

//Example:
//<gip><version>1</version><rc>200</rc></gip>

//No response data

public class GWSceneRun extends GWRequest {
    
	//Request parameters
    public String token = "";
    public String sid = "";
    /**
     * Left out of the payload when null; any non-null value, even an empty string, adds a val
     * element.
     */
    public String val = null;
    
	//Response data
    public static class Response {
    }
    
    public GWSceneRun(GWRequestEvent callback) {
        super(callback);
        response = new Response();
    }
    
    @Override
    public void execute() {
        
        StringBuilder dataString = new StringBuilder(String.format("<gip><version>1</version><token>%s</token><sid>%s</sid>", xmlEscape(token), xmlEscape(sid)));
        
        if (this.val != null) {
        	dataString.append(String.format("<val>%s</val>", xmlEscape(this.val)));
        }
        
        dataString.append("</gip>");
        
        postData.add(new BasicNameValuePair("cmd", "SceneRun"));
        postData.add(new BasicNameValuePair("data", dataString.toString()));
        
        super.execute();
    }
    
    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
        super.startElement(namespaceURI, localName, qName, atts);
        
        // Clearing at each start tag leaves only the text of the element about to close when
        // endElement runs.
        parseString.setLength(0);
    }
    
    @Override
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
        super.endElement(namespaceURI, localName, qName);
        
        String parseStr = super.xmlUnescape(parseString.toString());
        
        if (localName != null && parseString != null) {
            // Only rc is read; a non-numeric value makes Integer.parseInt throw
            // NumberFormatException.
            if (localName.compareToIgnoreCase("rc") == 0) {
                resultCode = Integer.parseInt(parseStr);
            }
        }
    }
    
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        parseString.append(ch,start,length);
    }
}
