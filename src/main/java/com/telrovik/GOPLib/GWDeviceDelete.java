package com.telrovik.GOPLib;

import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GWDeviceDelete extends GWRequest {

    // request class
    /**
     * facilitates passing all required Request parameters
     DeviceDelete(xparent: <gip>, name: DeviceDelete)
     - version(type: string, value: '1')
     - token(type: string, value: '01234567890123456789')
     - did(type: string, value: 'XXYYYYYY' [LT=XX XXX XX, jennet= XX FF FFFF, LT0/UTL0 0/0/0 use signed dec]
     - full(type: int, value: 0|1)
     */
    public String token = "";

    public String did = "";

    /**
     * Only a value equal to "1", ignoring case, turns on full delete. Empty, null or any other
     * value sends no full element.
     */
    public String full = "";

    // response class

    public static class Response {
    }

    public GWDeviceDelete(final GWRequestEvent callback) {

        super(callback);

        this.response = new Response();
    }

    public void execute() {

        String fullDelete = "";
        if (full!= null && full.length() > 0 && full.equalsIgnoreCase("1")) {
            fullDelete = "<full>1</full>";
        }

        // did is always sent, even when empty, and the prebuilt full element goes straight in with
        // no escaping.
        String dataString = String.format("<gip><version>1</version><token>%s</token><did>%s</did>%s</gip>",
				 xmlEscape(token), xmlEscape(did), fullDelete);

        postData.add(new BasicNameValuePair("cmd", "DeviceDelete"));
        postData.add(new BasicNameValuePair("data", dataString));

        super.execute();
    }

    // XMLReader interface

    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {

        super.startElement(namespaceURI, localName, qName, atts);

        // Reset the string builder
        this.parseString.setLength(0);
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {

        super.endElement(namespaceURI, localName, qName);

        // Unescape the parse string
        String parseStr = xmlUnescape(parseString.toString());

        if (localName != null && parseString != null) {

            if (localName.compareToIgnoreCase("rc") == 0) {
                // Only the rc result code is read from the reply. The empty Response carries no
                // data.
                resultCode = Integer.parseInt(parseStr);
            }
        }

    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {

        super.characters(ch, start, length);

        parseString.append(ch, start, length);
    }
}
