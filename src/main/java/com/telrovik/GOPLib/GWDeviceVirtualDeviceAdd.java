/*
 * Builds a DeviceVirtualDeviceAdd request that adds the devices listed in devicesArray to the
 * virtual device named by did, and reads back only a result code. execute writes one device
 * element per entry, wraps them with the token and did, and either records the command for
 * batching or just posts it, then calls the inherited execute. The SAX callbacks collect each
 * element's text in parseString.
 */
package com.telrovik.GOPLib;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * <pre>
 *
 * Method for adding a device into an existing virtual device.
 *
 * <p>
 * Device to add will be specified by its DID.
 * </p>
 *
 */
public class GWDeviceVirtualDeviceAdd extends GWRequest {
    public String token = "";
    /**
     * DID of the virtual device that receives the devices.
     */
    public String did = "";
    /**
     * Must be non-null before execute. Every entry is sent, including empty strings.
     */
    public ArrayList<String>devicesArray;

    public GWDeviceVirtualDeviceAdd(GWRequestEvent cb) {
        super(cb);
        this.response = new Response();
    }

    @Override
    public void execute() {
        String devices = "";
        for (String did : this.devicesArray) {
            // No length filter is applied here, unlike DeviceVirtualCreate. An empty list gives a
            // request with no device elements.
            devices += String.format("<device><did>%s</did></device>", xmlEscape(did));
        }

        String dataString = String.format("<gip><version>1</version><token>%s</token><did>%s</did>%s</gip>", xmlEscape(this.token),
                xmlEscape(this.did), devices);

        // The batch map gets the same XML as the post data, and posting still happens afterward.
        if (this.preprocessForBatch) {
            this.gcmdDictionary = new HashMap<String, Object>();
            this.gcmdDictionary.put("gdata", dataString);
            this.gcmdDictionary.put("gcmd", "DeviceVirtualDeviceAdd");
            this.gcmdDictionary.put("cmdOwner", this);
        }

        this.postData.add(new BasicNameValuePair("cmd", "DeviceVirtualDeviceAdd"));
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
            // rc is the only value read from the reply. A non-numeric rc throws
            // NumberFormatException.
            if (localName.compareToIgnoreCase("rc") == 0) {
                this.resultCode = Integer.parseInt(parseStr);
            }
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        // Text is appended because the parser may split one element's content into several calls.
        this.parseString.append(ch, start, length);
    }

    public static class Response {
        public Response() {}
    }
}
