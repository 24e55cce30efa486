/*
 * Asks for the details of one device and parses the XML reply into a Response. execute always
 * requests the fixed field list name,power,product,class,image,control,realtype,other,status. When
 * preprocessForBatch is set, it also records a batch dictionary, then adds cmd and data to
 * postData and calls GWRequest.execute. During parsing, startElement clears parseString and marks
 * entry into other and jennet elements, and characters collects text. endElement copies recognized
 * element text into Response fields. The isOther and isJennet flags are shared across these
 * callbacks and send jennet child values to the most recently opened Jennet.
 */
package com.telrovik.GOPLib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * DeviceGetInfo(xparent: gip, name: DeviceGetInfo)
 * - version(type: int, value: '1')
 * - token(type: string, value: '01234567890123456789')
 * - did(type: string, value: 'XXYYYYYY' [LT=XX XXX XX, jennet= XX FF FFFF, LT0/UTL0 0/0/0 use signed dec])
 * - fields(type: string, value:'location,class,subclass,name,power,poweravg,lqi,creator,alert,score,tz,model,imagelast,showremote,rcgroup,createrelation,devcount,max|all')
 **/

public class GWDeviceGetInfo extends GWRequest {

    // request class
    /**
     * facilitates passing all required Request parameters
     DeviceGetInfo(xparent: gip, name: DeviceGetInfo)
     - version(type: int, value: '1')
     - token(type: string, value: '01234567890123456789')
     - did(type: string, value: 'XXYYYYYY' [LT=XX XXX XX, jennet= XX FF FFFF, LT0/UTL0 0/0/0 use signed dec])
     - fields(type: string, value:'location,class,subclass,name,power,poweravg,lqi,creator,alert,score,tz,model,imagelast,showremote,rcgroup,createrelation,devcount,max|all')
     */
    public String token = "";

    /**
     * Inserted after xmlEscape; an empty did still sends an empty <did></did> element.
     */
    public String did = "";

    // response class

    public static class Response {

        /**
         * One instance is created for each <jennet> start tag; its fields are set only while both
         * isOther and isJennet are true.
         */
        public static class Jennet {

            public String brversion;

            public String jennetid;

            public String panid;

            public String channel;

            public String macaddr;
        }

        public static class Other {

            /**
             * Filled in document order; endElement always writes to the last entry.
             */
            public List<Jennet> jennets;

            public Other() {

                this.jennets = new ArrayList<Jennet>();
            }
        }

        /**
         * These top-level fields have no default and stay null until their element appears in the
         * reply.
         */
        public String did;

        public String known;

        public String node;

        public String port;

        public String nodetype;

        public String name;

        public String desc;

        public String productid;

        public String prodbrand;

        public String prodmodel;

        public String prodtype;

        public String prodtypeid;

        /**
         * Receives the text of the <class> element, since class cannot be a Java field name;
         * mainclassid likewise takes <classid>.
         */
        public String mainclass;

        public String mainclassid;

        public String subclass;

        public String subclassid;

        public String imgs;

        public String type;

        public String rangemin;

        public String rangemax;

        public String power;

        public String poweravg;

        public String score;

        public String alert;

        public String rcgroup;

        public Other other;

        /**
         * Other is created up front so startElement can append jennets without a null check.
         */
        public Response() {

            this.other = new Other();
        }

    }

    public GWDeviceGetInfo(final GWRequestEvent callback) {

        super(callback);

        // endElement casts response to this class's Response, so the constructor must install this
        // type.
        this.response = new Response();
    }

    public void execute() {

        // Only token and did are escaped; the field list is a fixed literal, so the reply content
        // does not depend on any field of this object.
        String dataString = String.format(
                "<gip><version>1</version><token>%s</token><did>%s</did><fields>name,power,product,class,image,control,realtype,other,status</fields></gip>",
                xmlEscape(token), xmlEscape(did));

        // The batch dictionary holds the body, the command name and this object as owner; postData
        // is still filled and super.execute still runs afterwards.
        if (preprocessForBatch) {
            gcmdDictionary = new HashMap<String, Object>();
            gcmdDictionary.put("gdata", dataString);
            gcmdDictionary.put("gcmd", "DeviceGetInfo");
            gcmdDictionary.put("cmdOwner", this);
        }

        postData.add(new BasicNameValuePair("cmd", "DeviceGetInfo"));
        postData.add(new BasicNameValuePair("data", dataString));

        super.execute();
    }

    // state variables

    public boolean isOther;

    /**
     * Set in startElement and cleared in endElement. They are plain booleans, so a nested element
     * of the same name would clear the flag on its own close.
     */
    public boolean isJennet;

    // XMLReader interface

    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {

        super.startElement(namespaceURI, localName, qName, atts);

        // Set state & objects
        if (localName.compareToIgnoreCase("other") == 0) {

            // Only the flag changes here, because the Other object already exists from the
            // Response constructor.
            this.isOther = true;

        } else if (localName.compareToIgnoreCase("jennet") == 0) {

            ((Response) this.response).other.jennets.add(new Response.Jennet());
            // The Jennet is appended at the start tag so that endElement for its children can
            // reach it through size()-1.
            this.isJennet = true;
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

            // Top-level names are matched first, so a child of <jennet> named did, name or power
            // is stored in the top-level field, not in the Jennet.
            if (localName.compareToIgnoreCase("rc") == 0) {
                // parseInt throws NumberFormatException on empty or non-numeric rc text.
                resultCode = Integer.parseInt(parseStr);
            } else if (localName.compareToIgnoreCase("did") == 0) {
                ((Response) this.response).did = parseStr;
            } else if (localName.compareToIgnoreCase("known") == 0) {
                ((Response) this.response).known = parseStr;
            } else if (localName.compareToIgnoreCase("node") == 0) {
                ((Response) this.response).node = parseStr;
            } else if (localName.compareToIgnoreCase("port") == 0) {
                ((Response) this.response).port = parseStr;
            } else if (localName.compareToIgnoreCase("nodetype") == 0) {
                ((Response) this.response).nodetype = parseStr;
            } else if (localName.compareToIgnoreCase("name") == 0) {
                ((Response) this.response).name = parseStr;
            } else if (localName.compareToIgnoreCase("desc") == 0) {
                ((Response) this.response).desc = parseStr;
            } else if (localName.compareToIgnoreCase("productid") == 0) {
                ((Response) this.response).productid = parseStr;
            } else if (localName.compareToIgnoreCase("prodbrand") == 0) {
                ((Response) this.response).prodbrand = parseStr;
            } else if (localName.compareToIgnoreCase("prodmodel") == 0) {
                ((Response) this.response).prodmodel = parseStr;
            } else if (localName.compareToIgnoreCase("prodtype") == 0) {
                ((Response) this.response).prodtype = parseStr;
            } else if (localName.compareToIgnoreCase("prodtypeid") == 0) {
                ((Response) this.response).prodtypeid = parseStr;
            } else if (localName.compareToIgnoreCase("class") == 0) {
                ((Response) this.response).mainclass = parseStr;
            } else if (localName.compareToIgnoreCase("classid") == 0) {
                ((Response) this.response).mainclassid = parseStr;
            } else if (localName.compareToIgnoreCase("subclass") == 0) {
                ((Response) this.response).subclass = parseStr;
            } else if (localName.compareToIgnoreCase("subclassid") == 0) {
                ((Response) this.response).subclassid = parseStr;
            } else if (localName.compareToIgnoreCase("imgs") == 0) {
                ((Response) this.response).imgs = parseStr;
            } else if (localName.compareToIgnoreCase("type") == 0) {
                ((Response) this.response).type = parseStr;
            } else if (localName.compareToIgnoreCase("rangemin") == 0) {
                ((Response) this.response).rangemin = parseStr;
            } else if (localName.compareToIgnoreCase("rangemax") == 0) {
                ((Response) this.response).rangemax = parseStr;
            } else if (localName.compareToIgnoreCase("power") == 0) {
                ((Response) this.response).power = parseStr;
            } else if (localName.compareToIgnoreCase("poweravg") == 0) {
                ((Response) this.response).poweravg = parseStr;
            } else if (localName.compareToIgnoreCase("score") == 0) {
                ((Response) this.response).score = parseStr;
            } else if (localName.compareToIgnoreCase("alert") == 0) {
                ((Response) this.response).alert = parseStr;
            } else if (localName.compareToIgnoreCase("rcgroup") == 0) {
                ((Response) this.response).rcgroup = parseStr;
            }
            // Other
            else if (this.isOther && this.isJennet) {
                // The list is never empty here: isJennet becomes true only in the same
                // startElement branch that adds a Jennet.
                Response.Jennet jennet = ((Response) this.response).other.jennets.get(((Response) this.response).other.jennets.size() - 1);

                // Child names other than these five are ignored.
                if (localName.compareToIgnoreCase("brversion") == 0) {
                    jennet.brversion = parseStr;
                } else if (localName.compareToIgnoreCase("jennetid") == 0) {
                    jennet.jennetid = parseStr;
                } else if (localName.compareToIgnoreCase("panid") == 0) {
                    jennet.panid = parseStr;
                } else if (localName.compareToIgnoreCase("channel") == 0) {
                    jennet.channel = parseStr;
                } else if (localName.compareToIgnoreCase("macaddr") == 0) {
                    jennet.macaddr = parseStr;
                }
            }

            // Set state & objects
            if (localName != null) {
                if (localName.compareToIgnoreCase("other") == 0) {

                    // The flags are reset after the mapping above, so the closing tag is handled
                    // while the old state still holds; it matches none of the field names.
                    this.isOther = false;

                } else if (localName.compareToIgnoreCase("jennet") == 0) {

                    // Once </jennet> closes, elements still inside <other> but outside any jennet
                    // are no longer stored.
                    this.isJennet = false;
                }
            }

        }

    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {

        super.characters(ch, start, length);

        parseString.append(ch, start, length);
    }
}
