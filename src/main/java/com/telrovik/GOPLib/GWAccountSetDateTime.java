package com.telrovik.GOPLib;

import java.util.HashMap;

import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * AccountSetDateTime(xparent: gip, name: AccountSetDateTime)
 * - version(type: string, value: '1')
 * - token(type: string, value: '01234567890123456789')
 * - datetime(type: string, value: '20000101150000', length: 14 [Blank clears previous setting])
 * - tzname(type: string, value: 'UTC', maxlen 32 chars [Blank clears previous setting])
 * - lat(type: string)
 * - lon(type: string)
 **/
public class GWAccountSetDateTime extends GWRequest {

    // request class
    /**
     * facilitates passing all required Request parameters
     AccountSetDateTime(xparent: gip, name: AccountSetDateTime)
     - version(type: string, value: '1')
     - token(type: string, value: '01234567890123456789')
     - datetime(type: string, value: '20000101150000', length: 14 [Blank clears previous setting])
     - tzname(type: string, value: 'UTC', maxlen 32 chars [Blank clears previous setting])
     - lat(type: string)
     - lon(type: string)
     */
    public String token = "";

    /**
     * Defaults to an empty string, so a datetime element is sent, empty, unless this is set to
     * null; per the protocol note, a blank clears the previous setting.
     */
    public String datetime = "";

    public String tzname = "";

    public String lat = "";

    public String lon = "";

    // response class

    public static class Response {
    }

    public GWAccountSetDateTime(final GWRequestEvent callback) {

        super(callback);

        this.response = new Response();
    }

    public void execute() {

        StringBuilder dataString = new StringBuilder(String.format("<gip><version>1</version><token>%s</token>",
				 xmlEscape(token)));

        // append any optional values
        if (datetime != null) dataString.append(String.format("<datetime>%s</datetime>", xmlEscape(datetime)));
        // Each optional element is skipped only when its field is null. An empty string still
        // sends an empty element, and per the protocol note a blank datetime or tzname clears that
        // setting.
        if (tzname != null) dataString.append(String.format("<tzname>%s</tzname>", xmlEscape(tzname)));
        if (lat != null) dataString.append(String.format("<lat>%s</lat>", xmlEscape(lat)));
        if (lon != null) dataString.append(String.format("<lon>%s</lon>", xmlEscape(lon)));

        dataString.append("</gip>");

        // In batch mode the same payload is also kept in gcmdDictionary, with this request as
        // cmdOwner. The single-call postData below is still filled either way.
        if (preprocessForBatch) {
            gcmdDictionary = new HashMap<String, Object>();
            gcmdDictionary.put("gdata", dataString.toString());
            gcmdDictionary.put("gcmd", "AccountSetDateTime");
            gcmdDictionary.put("cmdOwner", this);
        }

        // postData is appended to, not replaced, so calling execute twice on one instance adds the
        // cmd and data pairs a second time.
        postData.add(new BasicNameValuePair("cmd", "AccountSetDateTime"));
        postData.add(new BasicNameValuePair("data", dataString.toString()));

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

        // parseString is read on the line above before this null check, so the check never guards
        // that read.
        if (localName != null && parseString != null) {

            if (localName.compareToIgnoreCase("rc") == 0) {
                // Throws NumberFormatException if the rc text is empty or not an integer.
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
