/*
 * Builds and sends a GatewayGetInfo command, then parses the XML reply into a list of gateway
 * records. execute() assembles the gip payload from token and an optional gid. It can also record
 * that payload for batching, and it posts the payload as cmd/data form pairs. The SAX callbacks
 * then share the inherited parseString buffer: startElement opens a new Gateway for each <gateway>
 * and clears the buffer, characters fills it, and endElement copies the unescaped text into
 * resultCode or into the newest Gateway. The handlers cast response to this class's Response,
 * which the constructor installs.
 */
package com.telrovik.GOPLib;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GWGatewayGetInfo extends GWRequest {

    /**
     * Always written into the request, so the default "" produces an empty <token> element.
     */
    public String       token       ;
    /**
     * When gid is null the <gid> element is left out of the request entirely; any non-null value,
     * even "", adds one.
     */
    public String       gid         ;
        
    public GWGatewayGetInfo(GWRequestEvent cb) {
        super(cb);
        
        token       = "";
        gid         = null;
        
        // Must be set before parsing starts, because every handler below casts response to
        // GWGatewayGetInfo.Response.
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
        // Only the opening part is fixed here; </gip> is appended after the optional gid, which
        // keeps the element order version, token, gid.
        StringBuilder dataString = new StringBuilder( String.format("<gip><version>1</version><token>%s</token>", xmlEscape(token)));

        // With a plain gid such as G1 the payload ends <token>…</token><gid>G1</gid></gip>; with
        // gid null it closes right after </token>.
        if (gid!=null) {
            dataString.append(String.format("<gid>%s</gid>", xmlEscape(gid)));
        }
        
        dataString.append("</gip>");

        // In batch mode the finished payload, the command name and this request (as cmdOwner) go
        // into a fresh gcmdDictionary, replacing any earlier one; the POST pairs below are added
        // either way.
        if (preprocessForBatch) {
            this.gcmdDictionary = new HashMap<String,Object>();
            gcmdDictionary.put("gdata", dataString.toString());
            gcmdDictionary.put("gcmd", "GatewayGetInfo");
            gcmdDictionary.put("cmdOwner", this);
        }

        // Both pairs have to be in postData before the inherited execute() runs as the last step;
        // the cmd value matches the gcmd name stored for batching.
        postData.add(new BasicNameValuePair("cmd", "GatewayGetInfo"));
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
        <online>...</online>
        <primary>...</primary>
        <fwversion>...</fwversion>
        <mac>MAC</mac>
        <serial>Serial number</serial>
        <lastreboot>...</lastreboot>
        <lastseen>...</lastseen>
        <lanip>LAN IP address</lanip>
        <type>...</type>
        <modelno>Modelnumber</modelno>
        <gipserver>...</gipserver>
    </gateway>
</gip>
 */
	@Override
	public void startElement(String namespaceURI, String localName,
		      String qName, Attributes atts) throws SAXException {
		
		super.startElement(namespaceURI, localName, qName, atts);
	
		// Each <gateway> start appends a Gateway with all fields empty, and later child tags write
		// into the last entry, so a second gateway's values never overwrite the first's.
		if (localName.compareToIgnoreCase("gateway") == 0) {
			((Response) response).gateways.add(new Response.Gateway());
		}

		// Clearing at every start tag leaves parseString holding only text seen since the latest
		// opening tag, which for a leaf element is exactly its content.
		parseString.setLength(0);
	}
	
	@Override
	public void endElement(String namespaceURI, String localName,
		String qName) throws SAXException {
		
		super.endElement(namespaceURI, localName, qName);
		
		String parseStr = super.xmlUnescape(parseString.toString());
		
		// Tag names compare case-insensitively. Each gateway field writes into the last Gateway in
		// the list, so it relies on a <gateway> having started earlier; otherwise get(-1) throws
		// IndexOutOfBoundsException. Tags not listed here, such as token and version, are ignored.
		if (localName != null && parseString != null) {
			if (localName.compareToIgnoreCase("rc") == 0) {
				// Text such as "200" becomes resultCode 200; non-numeric text makes
				// Integer.parseInt throw NumberFormatException.
				resultCode = Integer.parseInt(parseStr);
			} else if (localName.compareToIgnoreCase("gid") == 0) {
				((Response) response).gateways.get(((Response) response).gateways.size()-1).gid = parseStr;
			} else if (localName.compareToIgnoreCase("online") == 0) {
				((Response) response).gateways.get(((Response) response).gateways.size()-1).online = parseStr;
			} else if (localName.compareToIgnoreCase("primary") == 0) {
				((Response) response).gateways.get(((Response) response).gateways.size()-1).primary = parseStr;
			} else if (localName.compareToIgnoreCase("fwversion") == 0) {
				((Response) response).gateways.get(((Response) response).gateways.size()-1).fwversion = parseStr;
			} else if (localName.compareToIgnoreCase("mac") == 0) {
				((Response) response).gateways.get(((Response) response).gateways.size()-1).mac = parseStr;
			} else if (localName.compareToIgnoreCase("serial") == 0) {
				((Response) response).gateways.get(((Response) response).gateways.size()-1).serial = parseStr;
			} else if (localName.compareToIgnoreCase("lastreboot") == 0) {
				((Response) response).gateways.get(((Response) response).gateways.size()-1).lastreboot = parseStr;
			} else if (localName.compareToIgnoreCase("lastseen") == 0) {
				((Response) response).gateways.get(((Response) response).gateways.size()-1).lastseen = parseStr;
			} else if (localName.compareToIgnoreCase("lanip") == 0) {
				((Response) response).gateways.get(((Response) response).gateways.size()-1).lanip = parseStr;
			} else if (localName.compareToIgnoreCase("type") == 0) {
				((Response) response).gateways.get(((Response) response).gateways.size()-1).type = parseStr;
			} else if (localName.compareToIgnoreCase("modelno") == 0) {
				((Response) response).gateways.get(((Response) response).gateways.size()-1).modelno = parseStr;
			} else if (localName.compareToIgnoreCase("gipserver") == 0) {
				((Response) response).gateways.get(((Response) response).gateways.size()-1).gipserver = parseStr;
			}
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		
		// SAX may deliver one text node over several characters() calls, so the text is appended
		// rather than assigned.
		parseString.append(ch, start, length);
	}	
	
    public static class Response {

        /**
         * Holds one entry per <gateway> element, in reply order; it stays empty if the reply has
         * none.
         */
        public ArrayList< Gateway > gateways;

        public Response() {
            gateways    = new ArrayList< Gateway >();
        }
    
        public static class Gateway {
            public String gid           ;
            public String online        ;
            public String primary       ;
            public String fwversion     ;
            public String mac           ;
            public String serial        ;
            public String lastreboot    ;
            public String lastseen      ;
            public String lanip         ;
            public String type          ;
            public String modelno       ;
            public String gipserver     ;

            /**
             * Every field starts as "", so a tag missing from the reply leaves an empty string
             * rather than null.
             */
            public Gateway() {
                gid         = "";
                online      = "";
                primary     = "";
                fwversion   = "";
                mac         = "";
                serial      = "";
                lastreboot  = "";
                lastseen    = "";
                lanip       = "";
                type        = "";
                modelno     = "";
                gipserver   = "";
            }
        }
    }
}
