/*
 * Sends a DeviceVirtualGetList request for the virtual device DID and requested fields, and parses
 * the reply into a list of virtual devices, each with its member devices. Parsing is stateful.
 * startElement appends a new Virtual or Device when a virtual or device tag opens and sets a flag.
 * endElement then routes each leaf's text to the newest Device if inside a device, otherwise to
 * the newest Virtual, and clears the flag when that tag closes. parseString is cleared at each
 * opening tag and filled by characters.
 */
package com.telrovik.GOPLib;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * <pre>
 *
 * Method for retrieving list of virtual devices.
 *
 * <p>
 * Specify the 'virtual' DID of the device and the fields
 * you want returned in the 'fields' part of command.
 * </p>
 *
 */
public class GWDeviceVirtualGetList extends GWRequest {
    public String token = "";
    public String did = ""; // DID of virtual device
    /**
     * Sent escaped inside a fields element.
     */
    public String fields = ""; // Which fields to return

    /**
     * True between an opening and closing virtual tag. It sends did, name and producttype to the
     * latest Virtual.
     */
    private boolean isVirtualDevicesElement = false;
    /**
     * True between an opening and closing device tag. It is checked before
     * isVirtualDevicesElement, so a device's did or name never overwrites its parent's.
     */
    private boolean isRealDeviceElement = false;

    public GWDeviceVirtualGetList(GWRequestEvent cb) {
        super(cb);
        this.response = new Response();
    }

    @Override
    public void execute() {
        String dataString = String.format("<gip><version>1</version><token>%s</token><did>%s</did><fields>%s</fields></gip>", xmlEscape(this.token),
                xmlEscape(this.did), xmlEscape(this.fields));

        this.postData.add(new BasicNameValuePair("cmd", "DeviceVirtualGetList"));
        this.postData.add(new BasicNameValuePair("data", dataString));
        super.execute();
    }

    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
            throws SAXException {
        super.startElement(namespaceURI, localName, qName, atts);
        // A device entry is added to the last Virtual in the list, so a device tag is expected to
        // appear inside a virtual tag.
        if (localName.compareToIgnoreCase("virtual") == 0) {
            ((Response) this.response).virtuals.add(new Response.Virtual());
            isVirtualDevicesElement = true;
        } else if (localName.compareToIgnoreCase("device") == 0) {
            ((Response) this.response).virtuals.get(((Response) this.response).virtuals.size()-1).devices.add(new Response.Device());
            isRealDeviceElement = true;
        }
        // Clearing after every opening tag means a container's text never includes its children's
        // text.
        this.parseString.setLength(0);
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
        super.endElement(namespaceURI, localName, qName);
        String parseStr = super.xmlUnescape(this.parseString.toString());

        if (localName != null && this.parseString != null) {
            if (localName.compareToIgnoreCase("rc") == 0) {
                this.resultCode = Integer.parseInt(parseStr);
            } else if (isRealDeviceElement) {
                // The values always go to the newest Virtual and its newest Device, which are the
                // ones opened most recently.
                Response.Virtual v = ((Response) this.response).virtuals.get(((Response) this.response).virtuals.size()-1);
                Response.Device d = v.devices.get(v.devices.size()-1);
                if (localName.compareToIgnoreCase("did") == 0) {
                    d.did = parseStr;
                } else if (localName.compareToIgnoreCase("name") == 0) {
                    d.name = parseStr;
                } else if (localName.compareToIgnoreCase("desc") == 0) {
                    d.desc = parseStr;
                } else if (localName.compareToIgnoreCase("node") == 0) {
                    d.node = parseStr;
                } else if (localName.compareToIgnoreCase("port") == 0) {
                    d.port = parseStr;
                } else if (localName.compareToIgnoreCase("nodetype") == 0) {
                    d.nodetype = parseStr;
                } else if (localName.compareToIgnoreCase("known") == 0) {
                    d.known = parseStr;
                } else if (localName.compareToIgnoreCase("imgs") == 0) {
                    d.imgs = parseStr;
                } else if (localName.compareToIgnoreCase("image") == 0) {
                    d.image = parseStr;
                } else if (localName.compareToIgnoreCase("colorid") == 0) {
                    d.colorid = parseStr;
                }
            } else if (isVirtualDevicesElement)
                if (localName.compareToIgnoreCase("did") == 0) {
                    ((Response) this.response).virtuals.get(((Response) this.response).virtuals.size() - 1).did = parseStr;
                } else if (localName.compareToIgnoreCase("name") == 0) {
                    ((Response) this.response).virtuals.get(((Response) this.response).virtuals.size()-1).name = parseStr;
                } else if (localName.compareToIgnoreCase("producttype") == 0) {
                    ((Response) this.response).virtuals.get(((Response) this.response).virtuals.size() - 1).producttype = parseStr;
                }
        }
        // The flags are cleared after the text has been routed. That way the closing tag itself
        // still counts as inside its element, and later did or name tags at the virtual level go
        // to the Virtual again.
        if (localName != null) {
            if (localName.compareToIgnoreCase("virtual") == 0) {
                isVirtualDevicesElement = false;
            } else if (localName.compareToIgnoreCase("device") == 0) {
                isRealDeviceElement = false;
            }
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        // Appending handles element text that is delivered in several chunks.
        this.parseString.append(ch, start, length);
    }

    /**
     * Only the device fields named in endElement are filled in. The rest keep their empty-string
     * defaults.
     */
    public static class Response {
        public static class Virtual {
            public ArrayList<Device> devices;
            public String did = "";
            public String name = "";
            public String producttype = "";

            public Virtual() {
                devices = new ArrayList<Device>();
            }
        }
        public static class Device {
            public String colorid = "";
            public String did = "";
            public String name = "";
            public String desc = "";
            public String node = "";
            public String port = "";
            public String nodetype = "";
            public String power = "";
            public String poweravg = "";
            public String known = "";
            public String mainclass = "";
            public String mainclassid = "";
            public String subclass = "";
            public String subclassid = "";
            public String prodtype = "";
            public String prodtypeid = "";
            public String prodbrand = "";
            public String prodmodel = "";
            public String alert = "";
            public String imgs = "";
            public String image = "";
            public String type = "";
            public String icon = "";
            public Device() {}
        }

        public ArrayList<Virtual> virtuals;
        public Response() {
            virtuals = new ArrayList<Virtual>();
        }
    }
}
