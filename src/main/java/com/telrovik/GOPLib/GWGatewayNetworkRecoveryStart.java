/*
 * Sends a GatewayNetworkRecoveryStart command with the login token and an optional gid. Only the
 * reply's rc value is kept, parsed into resultCode.
 */
package com.telrovik.GOPLib;

import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GWGatewayNetworkRecoveryStart extends GWRequest {

    public String       token       ;
    public String       gid         ;
        
    public GWGatewayNetworkRecoveryStart(GWRequestEvent cb) {
        super(cb);
        
        token       = "";
        // When gid is null the request carries no <gid> element.
        gid         = null;
        response    = new Response();
        
    }
 
/*
<gip>
   <version>1</version>
   <token>login token</token>
   <gid>GID</gid>
</gip>
 */
    @Override
    public void execute() {
        // The closing tag comes later so that the optional gid can be inserted after the token.
        StringBuilder dataString = new StringBuilder( String.format("<gip><version>1</version><token>%s</token>", xmlEscape(token)));
        
        if (gid!=null) {
            dataString.append(String.format("<gid>%s</gid>", xmlEscape(gid)));
        }
        
        dataString.append("</gip>");
   
        // The cmd value picks the recovery-start operation; postData needs both pairs before
        // super.execute() runs.
        postData.add(new BasicNameValuePair("cmd", "GatewayNetworkRecoveryStart"));
        postData.add(new BasicNameValuePair("data", dataString.toString()));

    	super.execute();
	}

/*
<gip>
    <version>1</version>
    <rc>200</rc>
    <token>00000000-0000-0000-0000-000000000000</token>
</gip>
 */    
	public static class Response {
		/**
		 * Empty, because the rc value goes into the inherited resultCode rather than a response
		 * field.
		 */
		public Response() {
		}
	}

	@Override
	public void startElement(String namespaceURI, String localName,
		      String qName, Attributes atts) throws SAXException {
		
		super.startElement(namespaceURI, localName, qName, atts);
	
		// Resetting here leaves parseString holding only text since the latest opening tag.
		parseString.setLength(0);
	}
	
	@Override
	public void endElement(String namespaceURI, String localName,
		String qName) throws SAXException {
		
		super.endElement(namespaceURI, localName, qName);
		
		String parseStr = super.xmlUnescape(parseString.toString());
	
		if (localName != null && parseString != null) {
			// <rc>200</rc> gives resultCode 200; non-numeric text throws NumberFormatException.
			// Every other tag is ignored.
			if (localName.compareToIgnoreCase("rc") == 0) {
				resultCode = Integer.parseInt(parseStr);
			}
		}
		
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		
		// Appending collects text that SAX may deliver in pieces.
		parseString.append(ch, start, length);
	}	
}
