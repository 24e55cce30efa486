/*
 * Sends a GMCAccountDelete request carrying only the session token, and records what the reply
 * returns. execute posts the cmd and data pair and calls the inherited execute. The SAX callbacks
 * clear parseString at each opening tag and append text, and endElement sorts the text by tag name
 * into resultCode or the Response fields.
 */
package com.telrovik.GOPLib;

import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * <pre>
 *
 * Method for removing current account from database.
 *
 */
public class GWGMCAccountDelete extends GWRequest {
    public String gid = "";
    public String token = "";

    public GWGMCAccountDelete(GWRequestEvent cb) {
        super(cb);
        this.response = new Response();
    }

    @Override
    public void execute() {
        // Only the token is sent. The gid field is not part of the request.
        String dataString = String.format("<gip><version>1</version><token>%s</token></gip>", xmlEscape(this.token));

        this.postData.add(new BasicNameValuePair("cmd", "GMCAccountDelete"));
        this.postData.add(new BasicNameValuePair("data", dataString));
        super.execute();
    }

    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
            throws SAXException {
        super.startElement(namespaceURI, localName, qName, atts);
        this.parseString.setLength(0);
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
        super.endElement(namespaceURI, localName, qName);
        String parseStr = super.xmlUnescape(this.parseString.toString());

        if (localName != null && this.parseString != null) {
            if (localName.compareToIgnoreCase("rc") == 0) {
                // A non-numeric rc makes Integer.parseInt throw NumberFormatException.
                this.resultCode = Integer.parseInt(parseStr);
            } else if (localName.compareToIgnoreCase("token") == 0) {
                ((Response) this.response).token = parseStr;
            } else if (localName.compareToIgnoreCase("version") == 0) {
                ((Response) this.response).gipversion = parseStr;
            } else {
                ((Response) this.response).others = parseStr;
            }
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        // Text accumulates across chunks until the closing tag reads it.
        this.parseString.append(ch, start, length);
    }

    public static class Response {
        public String token = "";
        public String gipversion = "";
        public String others = "";

        public Response() {

        }
    }
}
