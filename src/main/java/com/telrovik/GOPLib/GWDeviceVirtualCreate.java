/*
 * Builds a DeviceVirtualCreate request that groups existing devices, given by their DIDs, into a
 * new virtual device, and reads the new DID from the reply. execute writes token, color and name,
 * then any optional elements and one device element per usable DID, and posts the result as cmd
 * and data. The SAX callbacks fill parseString between tags, and endElement stores rc and did.
 */
package com.telrovik.GOPLib;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * <pre>
 *
 * Method for creating a virtual device out of other devices.
 *
 * <p>
 * The DID of the created virtual device is returned in the response.
 *
 */
public class GWDeviceVirtualCreate extends GWRequest {
    public String token = "";
    /**
     * These fields default to empty strings instead of null, so producttype and rcgroup are sent
     * as empty elements unless they are set to null.
     */
    public String producttype = "";
    public String color = "";
    public String image = "";
    public String name = "";
    public String rcgroup = "";
    /**
     * Must be set before execute, because it is iterated without a null check.
     */
    public ArrayList<String>devicesArray;

    public GWDeviceVirtualCreate(GWRequestEvent cb) {
        super(cb);
        this.response = new Response();
    }

    @Override
    public void execute() {
        // color and name are always written, empty if unset. This differs from image, which is
        // left out when empty.
        String dataString = String.format("<gip><version>1</version><token>%s</token><color>%s</color><name>%s</name>", xmlEscape(this.token),
                xmlEscape(this.color),xmlEscape(this.name));
        if (this.image != null && this.image.length() > 0){
            dataString = dataString + String.format("<image>%s</image>", xmlEscape(this.image));
        }
        if (this.producttype != null) {
            dataString = dataString + String.format("<producttype>%s</producttype>", xmlEscape(this.producttype));
        }
        // devicesArray is expected to contain the DIDs of all 'underlying' devices
        // e.g. [ '0000001021.01', '0000001021.02', '0000001015.02' ]
        for (String did : this.devicesArray) {
            // Entries of length 0 or 1 are skipped. For example, ["0000001021.01", "", "x"]
            // produces one device element.
            if (did.length() > 1) {
                dataString = dataString + String.format("<device><did>%s</did></device>", xmlEscape(did));
            }
        }

        // The rcgroup element is wrapped in other, as in DeviceSetInfo.
        if (this.rcgroup != null) {
            dataString = dataString + String.format("<other><rcgroup>%s</rcgroup></other>",xmlEscape(this.rcgroup));
        }

        dataString = dataString + "</gip>";
        this.postData.add(new BasicNameValuePair("cmd", "DeviceVirtualCreate"));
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

        // The reply's did element is copied into Response.did. If several did elements appear, the
        // last one wins.
        if (localName != null && this.parseString != null) {
            if (localName.compareToIgnoreCase("rc") == 0) {
                // A non-numeric rc throws NumberFormatException from Integer.parseInt.
                this.resultCode = Integer.parseInt(parseStr);
            } else if (localName.compareToIgnoreCase("did") == 0) {
                ((Response) this.response).did = parseStr;
            }
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        // Chunks of text are accumulated until the matching endElement.
        this.parseString.append(ch, start, length);
    }

    public static class Response {
        public String did = "";
        public Response() {

        }
    }
}
