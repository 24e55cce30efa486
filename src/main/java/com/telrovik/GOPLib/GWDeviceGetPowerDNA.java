package com.telrovik.GOPLib;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 DeviceGetPowerDNA(xparent: gip, name: DeviceGetPowerDNA)
 - version(type: int, value: '1')
 - token(type: string, value: '01234567890123456789')
 - did(type: string, value: 'XXYYYYYY' [LT=XX XXX XX, jennet= XX FF FFFF, LT0/UTL0 0/0/0 use signed dec])
 */

public class GWDeviceGetPowerDNA extends GWRequest {

    // request class
    /**
     * facilitates passing all required Request parameters
     DeviceGetPowerDNA(xparent: gip, name: DeviceGetPowerDNA)
     - version(type: int, value: '1')
     - token(type: string, value: '01234567890123456789')
     - did(type: string, value: 'XXYYYYYY' [LT=XX XXX XX, jennet= XX FF FFFF, LT0/UTL0 0/0/0 use signed dec])
     */
    public String token = "";

    public String did = "";

    // response class

    public static class Response {

        public static class ProductType {

            public String id = "";

            public String name = "";

            public String icon = "";

            public String num = "";

            /**
             * All ProductType fields stay strings. pct is not parsed as a number here.
             */
            public String pct = ""; // percentage
        }

        public ArrayList<ProductType> producttypes;

        public Response() {

            this.producttypes = new ArrayList<ProductType>();
        }
    }

    public GWDeviceGetPowerDNA(final GWRequestEvent callback) {

        super(callback);

        this.response = new Response();
    }

    public void execute() {

        String dataString = String.format("<gip><version>1</version><token>%s</token><did>%s</did></gip>",
                xmlEscape(token), xmlEscape(did));

        postData.add(new BasicNameValuePair("cmd", "DeviceGetPowerDNA"));
        postData.add(new BasicNameValuePair("data", dataString));

        super.execute();
    }

    // XMLReader interface

    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {

        super.startElement(namespaceURI, localName, qName, atts);

        // Set state & objects
        if (localName.compareToIgnoreCase("producttype") == 0) {

            ((Response) this.response).producttypes.add(new Response.ProductType());
        }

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
            } else if (localName.compareToIgnoreCase("id") == 0) {
                ((Response) this.response).producttypes.get(((Response) this.response).producttypes.size() - 1).id = parseStr;
            } else if (localName.compareToIgnoreCase("name") == 0) {
                ((Response) this.response).producttypes.get(((Response) this.response).producttypes.size() - 1).name = parseStr;
            } else if (localName.compareToIgnoreCase("icon") == 0) {
                ((Response) this.response).producttypes.get(((Response) this.response).producttypes.size() - 1).icon = parseStr;
            } else if (localName.compareToIgnoreCase("num") == 0) {
                ((Response) this.response).producttypes.get(((Response) this.response).producttypes.size() - 1).num = parseStr;
            } else if (localName.compareToIgnoreCase("pct") == 0) {
                ((Response) this.response).producttypes.get(((Response) this.response).producttypes.size() - 1).pct = parseStr;
            }
        }

    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {

        super.characters(ch, start, length);

        parseString.append(ch, start, length);
    }
}
