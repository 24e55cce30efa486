/*
 * Builds a DeviceSetInfo request that changes chosen properties of one device and reads back only
 * a result code. execute puts together a gip XML document from the token, the device id and each
 * property field that is set, adds it as the cmd and data post pairs, and then calls the inherited
 * execute. The SAX callbacks share parseString. startElement clears it, characters appends to it,
 * and endElement reads it, so each closing leaf tag sees only its own text.
 */
package com.telrovik.GOPLib;

import java.util.HashMap;

import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * <pre>
 * Method for setting Device properties (name, image, color, etc).
 *
 * <p>
 * Settable fields will be optional
 * fields in the cmd request. These are: name, productid, image,
 * color(devices), producttype, brand, model, class, subclass and rcgroup.
 * </p>
 *
 *
 */
public class GWDeviceSetInfo extends GWRequest {
    public String token = "";
    public String did = ""; // Internal deviceId
    /**
     * A property field left null is not included in the request, so only the properties that were
     * given a value are sent.
     */
    public String name = null;
    public String productid = null;
    public String producttype = null;
    public String brand = null;
    public String model = null;
    public String mainclass = null;
    public String subclass = null;
    public String color = null; // Device color
    public String image = null;
    /**
     * When true, an empty image element is sent and any value in the image field is ignored.
     */
    public boolean resetimage;
    public String rcgroup = null;

    public GWDeviceSetInfo(GWRequestEvent cb) {
        super(cb);
        this.response = new Response();
    }

    @Override
    public void execute() {
        // token and did are always sent, escaped. The optional elements follow in a fixed order.
        // For example, name "Lamp" with resetimage true gives
        // <gip><version>1</version><token>t</token><did>d</did><name>Lamp</name><image></image></gip>.
        String dataString = String.format("<gip><version>1</version><token>%s</token><did>%s</did>", xmlEscape(this.token),
                xmlEscape(this.did));
        if (this.name != null) {
            dataString = dataString + String.format("<name>%s</name>", xmlEscape(this.name));
        }
        if (this.productid != null) {
            dataString = dataString + String.format("<productid>%s</productid>", xmlEscape(this.productid));
        }
        if (this.resetimage) {
            dataString = dataString + String.format("<image></image>");
        } else if (this.image != null && this.image.length() > 0) {
            dataString = dataString + String.format("<image>%s</image>", xmlEscape(this.image));
        }
        if (this.color != null) {
            dataString = dataString + String.format("<color>%s</color>", xmlEscape(this.color));
        }
        if (this.producttype != null) {
            dataString = dataString + String.format("<producttype>%s</producttype>", xmlEscape(this.producttype));
        }
        if (this.brand != null) {
            dataString = dataString + String.format("<brand>%s</brand>", xmlEscape(this.brand));
        }
        if (this.model != null) {
            dataString = dataString + String.format("<model>%s</model>", xmlEscape(this.model));
        }
        if (this.mainclass != null) {
            dataString = dataString + String.format("<class>%s</class>", xmlEscape(this.mainclass));
        }
        if (this.subclass != null) {
            dataString = dataString + String.format("<subclass>%s</subclass>", xmlEscape(this.subclass));
        }
        if (this.rcgroup != null) {
            // rcgroup is sent nested inside an other element, not at the top level.
            dataString = dataString + String.format("<other><rcgroup>%s</rcgroup></other>", xmlEscape(this.rcgroup));
        }
        dataString = dataString + "</gip>";

        // In batch mode the same XML is also stored in gcmdDictionary, with the command name and
        // this request as cmdOwner. The post pairs are still added and execute still runs below.
        if (this.preprocessForBatch) {
            this.gcmdDictionary = new HashMap<String, Object>();
            this.gcmdDictionary.put("gdata", dataString);
            this.gcmdDictionary.put("gcmd", "DeviceSetInfo");
            this.gcmdDictionary.put("cmdOwner", this);
        }

        this.postData.add(new BasicNameValuePair("cmd", "DeviceSetInfo"));
        this.postData.add(new BasicNameValuePair("data", dataString));
        super.execute();
    }

    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
            throws SAXException {
        super.startElement(namespaceURI, localName, qName, atts);
        // Clearing here makes the buffer hold only the text that follows the most recent opening
        // tag.
        this.parseString.setLength(0);
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
        super.endElement(namespaceURI, localName, qName);
        String parseStr = super.xmlUnescape(this.parseString.toString());

        if (localName != null && this.parseString != null) {
            // Only rc is read, because the reply carries nothing else. A non-numeric rc makes
            // Integer.parseInt throw NumberFormatException out of the callback.
            if (localName.compareToIgnoreCase("rc") == 0) {
                this.resultCode = Integer.parseInt(parseStr);
            }
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        // One element's text can arrive in several chunks, so it is appended instead of assigned.
        this.parseString.append(ch, start, length);
    }

    public static class Response {
        // Only a resultCode is returned in response
        // Response is an empty structure
        public Response() {

        }
    }

}
