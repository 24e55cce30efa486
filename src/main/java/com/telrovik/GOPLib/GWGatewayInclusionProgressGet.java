/*
 * Sends a GatewayInclusionProgressGet command for the login token and an optional gid, then reads
 * the reply into per-gateway progress records. execute() builds the gip payload and posts it under
 * cmd/data before handing off to the inherited execute(). During parsing, startElement appends a
 * Gateway for each <gateway> and clears parseString, characters accumulates text, and endElement
 * stores the unescaped text into resultCode or into the newest Gateway's fields. All values,
 * including the numeric-looking ones, are kept as strings.
 */
package com.telrovik.GOPLib;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GWGatewayInclusionProgressGet extends GWRequest {

    public String       token       ;
    public String       gid         ;
        
    public GWGatewayInclusionProgressGet(GWRequestEvent cb) {
        super(cb);
        
        token       = "";
        // A null gid omits the <gid> element, so the request carries only version and token.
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
        StringBuilder dataString = new StringBuilder( String.format("<gip><version>1</version><token>%s</token>", xmlEscape(token)));

        // For example, gid G7 adds <gid>G7</gid> between </token> and the closing </gip>.
        if (gid!=null) {
            dataString.append(String.format("<gid>%s</gid>", xmlEscape(gid)));
        }
        
        dataString.append("</gip>");

        // The cmd name selects the server operation; postData must hold both pairs before
        // super.execute() runs.
        postData.add(new BasicNameValuePair("cmd", "GatewayInclusionProgressGet"));
        postData.add(new BasicNameValuePair("data", dataString.toString()));

    	super.execute();
	}


/*
<gip>
    <version>1</version>
    <rc>200</rc>
    <token>00000000-0000-0000-0000-000000000000</token>
    <gateway>
        <gid>GID</gid>
        <state>...</state>
        <pass>nnn</pass>
        <progress>xxx</progress>
        <numactive>nnn</numactive>
        <numinactive>nnn</numinactive>
    </gateway>
</gip>
 */
	@Override
	public void startElement(String namespaceURI, String localName,
		      String qName, Attributes atts) throws SAXException {
		
		super.startElement(namespaceURI, localName, qName, atts);
	
		// Opening a Gateway here is what gives the field tags in endElement an entry to write
		// into.
		if (localName.compareToIgnoreCase("gateway") == 0) {
			((Response) response).gateways.add(new Response.Gateway());
		}

		// Resetting on every start tag confines the buffer to the current element's text.
		parseString.setLength(0);
	}
	
	@Override
	public void endElement(String namespaceURI, String localName,
		String qName) throws SAXException {
		
		super.endElement(namespaceURI, localName, qName);
		
		String parseStr = super.xmlUnescape(parseString.toString());
		
		// Field tags such as state or numactive update the last Gateway in the list; one arriving
		// before any <gateway> makes get(-1) throw IndexOutOfBoundsException.
		if (localName != null && parseString != null) {
			if (localName.compareToIgnoreCase("rc") == 0) {
				// An rc of "200" yields resultCode 200; non-numeric text throws
				// NumberFormatException.
				resultCode = Integer.parseInt(parseStr);
			} else if (localName.compareToIgnoreCase("gid") == 0) {
				((Response) response).gateways.get(((Response) response).gateways.size()-1).gid = parseStr;
			} else if (localName.compareToIgnoreCase("state") == 0) {
				((Response) response).gateways.get(((Response) response).gateways.size()-1).state = parseStr;
			} else if (localName.compareToIgnoreCase("pass") == 0) {
				((Response) response).gateways.get(((Response) response).gateways.size()-1).pass = parseStr;
			} else if (localName.compareToIgnoreCase("progress") == 0) {
				((Response) response).gateways.get(((Response) response).gateways.size()-1).progress = parseStr;
			} else if (localName.compareToIgnoreCase("numactive") == 0) {
				((Response) response).gateways.get(((Response) response).gateways.size()-1).numactive = parseStr;
			} else if (localName.compareToIgnoreCase("numinactive") == 0) {
				((Response) response).gateways.get(((Response) response).gateways.size()-1).numinactive = parseStr;
			}
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		
		// Appending collects text that SAX splits across several calls.
		parseString.append(ch, start, length);
	}	
	
    public static class Response {

        /**
         * Filled in reply order, one Gateway per <gateway> element.
         */
        public ArrayList< Gateway > gateways;

        public Response() {
            gateways    = new ArrayList< Gateway >();
        }
    
        public static class Gateway {
            public String gid           ;
            public String state         ;
            public String pass          ;
            public String progress      ;
            public String numactive     ;
            public String numinactive   ;

            /**
             * Defaults are "", so callers see empty strings for tags the reply did not contain.
             */
            public Gateway() {
                gid         = "";
                state       = "";
                pass        = "";
                progress    = "";
                numactive   = "";
                numinactive = "";
            }
        }
    }
}
