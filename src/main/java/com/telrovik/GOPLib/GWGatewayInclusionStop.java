/*
 * Sends a GatewayInclusionStop command with the login token and an optional gid. From the reply it
 * keeps only the rc value, which is parsed into resultCode.
 */
package com.telrovik.GOPLib;

import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GWGatewayInclusionStop extends GWRequest {

    public String       token       ;
    public String       gid         ;
        
    public GWGatewayInclusionStop(GWRequestEvent cb) {
        super(cb);
        
        token       = "";
        // With gid null the request omits the <gid> element.
        gid         = null;
        response    = new Response();
        
    }
    
/*
<gip>
    <version>1</version>
    <token>login token</token>
    <gid>gid</gid>
</gip>
 */
    @Override
    public void execute() {
        // The payload is built in steps so that the optional gid sits between </token> and </gip>.
        StringBuilder dataString = new StringBuilder( String.format("<gip><version>1</version><token>%s</token>", xmlEscape(token)));
        
        if (gid!=null) {
            dataString.append(String.format("<gid>%s</gid>", xmlEscape(gid)));
        }
        
        dataString.append("</gip>");
        
        // The cmd name selects the server operation; both pairs must be added before
        // super.execute() runs.
        postData.add(new BasicNameValuePair("cmd", "GatewayInclusionStop"));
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
		 * Has no fields, since the reply's rc is stored in the inherited resultCode instead.
		 */
		public Response() {
		}
	}

	@Override
	public void startElement(String namespaceURI, String localName,
		      String qName, Attributes atts) throws SAXException {
		
		super.startElement(namespaceURI, localName, qName, atts);
	
		// Resetting at every opening tag means endElement sees just the current element's text.
		parseString.setLength(0);
	}
	
	@Override
	public void endElement(String namespaceURI, String localName,
		String qName) throws SAXException {
		
		super.endElement(namespaceURI, localName, qName);
		
		String parseStr = super.xmlUnescape(parseString.toString());

		if (localName != null && parseString != null) {
			// For example, <rc>200</rc> sets resultCode to 200; non-numeric text throws
			// NumberFormatException. Other tags are ignored.
			if (localName.compareToIgnoreCase("rc") == 0) {
				resultCode = Integer.parseInt(parseStr);
			}
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		
		// Chunks are appended because SAX can deliver one text node in several pieces.
		parseString.append(ch, start, length);
	}	
}
