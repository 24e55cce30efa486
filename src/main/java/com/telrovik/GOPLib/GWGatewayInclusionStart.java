/*
 * Sends a GatewayInclusionStart command carrying the login token and, when set, a gid. The only
 * value read back from the reply is rc, which goes into resultCode.
 */
package com.telrovik.GOPLib;

import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GWGatewayInclusionStart extends GWRequest {

    public String       token       ;
    public String       gid         ;
        
    public GWGatewayInclusionStart(GWRequestEvent cb) {
        super(cb);
        
        token = "";
        // Leaving gid null sends no <gid> element.
        gid = null;
        
        response = new Response();
        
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
        // The closing </gip> is added after the optional gid, so the element order stays version,
        // token, gid.
        StringBuilder dataString = new StringBuilder( String.format("<gip><version>1</version><token>%s</token>", xmlEscape(token)));
        
        if (gid!=null) {
            dataString.append(String.format("<gid>%s</gid>", xmlEscape(gid)));
        }
        
        dataString.append("</gip>");
        
        // Both pairs must be in postData before the inherited execute() runs.
        postData.add(new BasicNameValuePair("cmd", "GatewayInclusionStart"));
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
		 * Holds no fields, because this command stores nothing from the reply except the result
		 * code.
		 */
		public Response() {
		}
	}

	@Override
	public void startElement(String uri, String localName,
		      String qName, Attributes atts) throws SAXException {
		
		super.startElement(uri, localName, qName, atts);

		// Clearing here limits parseString to text since the latest opening tag.
		parseString.setLength(0);
	}
	
	@Override
	public void endElement(String uri, String localName,
		String qName) throws SAXException {
		
		super.endElement(uri, localName, qName);
		
		String parseStr = super.xmlUnescape(parseString.toString());
	
		if (localName != null && parseString != null) {
			// "200" becomes resultCode 200; non-numeric rc text throws NumberFormatException. All
			// other tags are ignored.
			if (localName.compareToIgnoreCase("rc") == 0) {
				resultCode = Integer.parseInt(parseStr);
            }
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		
		// Text is appended because SAX may split it over several calls.
		parseString.append(ch, start, length);
	}	
}
