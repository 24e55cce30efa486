package com.telrovik.GOPLib;

import java.util.HashMap;

import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 DeviceSendCommand(xparent:<gip>, name:DeviceSendCommand)
 - version(type:string, value:'1')
 - token(type:string, value:'01234567890123456789')
 - did(type:string, value:’XXYYYYYY or nodeid [LT=XX XXX XX, jennet= XX FF FFFF, LT0/UTL0 0/0/0 use signed dec]’)
 - type(type:string, value:'[on|off|toggle|dim|stop] @XInput')
 - val(type:int, value:'[0-100]')
 */

public class GWDeviceSendCommand extends GWRequest {

    // request class
    /**
     * facilitates passing all required Request parameters
     DeviceSendCommand(xparent:<gip>, name:DeviceSendCommand)
     - version(type:string, value:'1')
     - token(type:string, value:'01234567890123456789')
     - did(type:string, value:’XXYYYYYY or nodeid [LT=XX XXX XX, jennet= XX FF FFFF, LT0/UTL0 0/0/0 use signed dec]’)
     - type(type:string, value:'[on|off|toggle|dim|stop] @XInput')
     - val(type:int, value:'[0-100]')
     */
    public String token = "";

    public String did = "";

    /**
     * Null means omit. Per the protocol note, type is on, off, toggle, dim or stop, and val is 0
     * to 100; neither is checked here.
     */
    public String type = null;

    public String val = null;

    // response class

    public static class Response {
    }

    public GWDeviceSendCommand(final GWRequestEvent callback) {

        super(callback);

        this.response = new Response();
    }

    public void execute() {

        StringBuilder dataString = new StringBuilder(String.format("<gip><version>1</version><token>%s</token><did>%s</did>",
                xmlEscape(token), xmlEscape(did)));

        // append any optional values
        if (type != null) dataString.append(String.format("<type>%s</type>", xmlEscape(type)));
        // val is sent as text with no range check.
        if (val != null) dataString.append(String.format("<val>%s</val>", xmlEscape(val)));

        dataString.append("</gip>");

        // Batch mode keeps the payload, command name and owner for a grouped send, while postData
        // is still filled for a single call.
        if (preprocessForBatch) {
            gcmdDictionary = new HashMap<String, Object>();
            gcmdDictionary.put("gdata", dataString.toString());
            gcmdDictionary.put("gcmd", "DeviceSendCommand");
            gcmdDictionary.put("cmdOwner", this);
        }

        postData.add(new BasicNameValuePair("cmd", "DeviceSendCommand"));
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

        if (localName != null && parseString != null) {

            if (localName.compareToIgnoreCase("rc") == 0) {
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
