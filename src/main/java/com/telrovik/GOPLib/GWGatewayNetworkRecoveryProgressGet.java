/*
 * Sends a GatewayNetworkRecoveryProgressGet command for a login token and an optional gid, then
 * turns the reply into a list of per-gateway progress records. execute() builds the gip payload
 * and adds it to postData under cmd/data before calling the inherited execute(). While the reply
 * is parsed, each <gateway> start adds a Gateway entry and clears parseString, characters gathers
 * text, and endElement assigns the unescaped text to resultCode or to the last entry. The reply
 * fields mirror those of the inclusion-progress request but are held in this class's own nested
 * types.
 */
package com.telrovik.GOPLib;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GWGatewayNetworkRecoveryProgressGet extends GWRequest {

    public String       token       ;
    public String       gid         ;
        
    public GWGatewayNetworkRecoveryProgressGet(GWRequestEvent cb) {
        super(cb);
        
        token       = "";
        // A null gid omits the <gid> element; any non-null value is escaped and sent.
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
        
        // For example, gid G7 adds <gid>G7</gid> immediately before </gip>.
        if (gid!=null) {
            dataString.append(String.format("<gid>%s</gid>", xmlEscape(gid)));
        }
        
        dataString.append("</gip>");
   
        // This cmd value selects the recovery-progress operation; both pairs must be in postData
        // before super.execute() runs.
        postData.add(new BasicNameValuePair("cmd", "GatewayNetworkRecoveryProgressGet"));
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
	
		// The newly added Gateway becomes the target of every field tag until the next <gateway>
		// starts.
		if (localName.compareToIgnoreCase("gateway") == 0) {
			((Response) response).gateways.add(new Response.Gateway());
		}

		// Clearing on each start tag keeps the buffer to the current element's text.
		parseString.setLength(0);
	}
	
	@Override
	public void endElement(String namespaceURI, String localName,
		String qName) throws SAXException {
		
		super.endElement(namespaceURI, localName, qName);
		
		String parseStr = super.xmlUnescape(parseString.toString());
		
		// Field tags write to gateways.get(size-1), so they depend on a preceding <gateway>;
		// without one the list is empty and the lookup throws IndexOutOfBoundsException.
		if (localName != null && parseString != null) {
			if (localName.compareToIgnoreCase("rc") == 0) {
				// Text such as "200" gives resultCode 200; non-numeric text throws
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
		
		// Text is appended because SAX may split one node across calls.
		parseString.append(ch, start, length);
	}	

    public static class Response {

        /**
         * Ordered as the <gateway> elements appear; it stays empty when the reply lists none.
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
             * Fields default to "", so an absent tag reads as an empty string, never null.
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
