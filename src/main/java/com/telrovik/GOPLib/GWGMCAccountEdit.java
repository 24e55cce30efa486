/*
 * Builds a GMCAccountEdit request from the profile fields and the linked gateways, and reads back
 * a result code and a token. execute writes each non-null field as an element in a fixed order,
 * then one gw element per gateway, then a fixed id element, and posts the XML as cmd and data. The
 * parse callbacks share parseString: it is cleared at each opening tag, filled by characters, and
 * read at each closing tag.
 */
package com.telrovik.GOPLib;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * <pre>
 *
 * Method for updating current account in database.
 *
 * <p>
 * Represents changeable data in profile form.
 *
 */
public class GWGMCAccountEdit extends GWRequest {
    /**
     * The profile fields default to empty strings, so each one is sent as an empty element unless
     * it is set to null.
     */
    public String token = "";
    public String firstname = "";
    public String middlename = "";
    public String lastname = "";
    public String email = "";
    public String password = "";
    public String lang = ""; // Language code
    public String addresstype = "";
    public String address1 = "";
    public String address2 = "";
    public String city = "";
    public String state = "";
    public String zip = "";
    public String telfix = ""; // Fixed-line phone number
    public String telmob = ""; // Mobile phone number
    /**
     * Created empty in the constructor. Each entry contributes its gid, mac and serial values to
     * the request.
     */
    public ArrayList<GWGatewayGetInfo.Response.Gateway> gateways;

    public GWGMCAccountEdit(GWRequestEvent cb) {
        super(cb);
        this.response = new Response();
        gateways = new ArrayList<GWGatewayGetInfo.Response.Gateway>();
    }

    @Override
    public void execute() {


        String dataString = String.format("<gip><version>1</version><token>%s</token>", xmlEscape(this.token));

        // firstname and lastname are always present. A null value becomes an empty element instead
        // of being left out as other fields are.
        if(this.firstname != null){
            dataString += String.format("<firstname>%s</firstname>",xmlEscape(this.firstname));
        }
        else{
            dataString += String.format("<firstname></firstname>");
        }

        if(this.middlename != null){
            dataString += String.format("<middlename>%s</middlename>",xmlEscape(this.middlename));
        }

        if(this.lastname != null){
            dataString += String.format("<lastname>%s</lastname>",xmlEscape(this.lastname));
        }
        else{
            dataString += String.format("<lastname></lastname>");
        }

        if(this.email != null){
            dataString += String.format("<email>%s</email>",xmlEscape(this.email));
        }

        if(this.password != null){
            // The value sent is md5(password), escaped, not the raw field. Because password
            // defaults to "", the element is sent unless the field is set to null.
            dataString += String.format("<password>%s</password>",xmlEscape(md5(this.password)));
        }

        if(this.lang != null){
            dataString += String.format("<lang>%s</lang>",xmlEscape(this.lang));
        }

        if(this.addresstype != null){
            dataString += String.format("<addresstype>%s</addresstype>",xmlEscape(this.addresstype));
        }

        if(this.address1 != null){
            dataString += String.format("<address1>%s</address1>",xmlEscape(this.address1));
        }

        if(this.address2 != null){
            dataString += String.format("<address2>%s</address2>",xmlEscape(this.address2));
        }

        if(this.city != null){
            dataString += String.format("<city>%s</city>",xmlEscape(this.city));
        }

        if(this.state != null){
            dataString += String.format("<state>%s</state>",xmlEscape(this.state));
        }

        if(this.zip != null){
            dataString += String.format("<zip>%s</zip>",xmlEscape(this.zip));
        }

        if(this.telfix != null){
            dataString += String.format("<telfix>%s</telfix>",xmlEscape(this.telfix));
        }

        if(this.telmob != null){
            dataString += String.format("<telmob>%s</telmob>",xmlEscape(this.telmob));
        }

        // With no gateways, no gw elements are written.
        if(this.gateways != null && this.gateways.size() > 0){

            String gatewaysString = "";

            for(int i=0;i < this.gateways.size();i++){

                gatewaysString += String.format("<gw>");
                // Each gateway's gid is sent under the udid tag, mac under mac, and serial under
                // sn. toString is called on each value.
                gatewaysString += String.format("<udid>%s</udid>",xmlEscape(this.gateways.get(i).gid.toString()));
                gatewaysString += String.format("<mac>%s</mac>",xmlEscape(this.gateways.get(i).mac.toString()));
                gatewaysString += String.format("<sn>%s</sn>",xmlEscape(this.gateways.get(i).serial.toString()));

                gatewaysString += String.format("</gw>");
            }

            dataString += gatewaysString;

        }

        // id is always sent as 0, whatever the field values are.
        dataString += String.format("<id>0</id>");

        dataString += String.format("</gip>");


        this.postData.add(new BasicNameValuePair("cmd", "GMCAccountEdit"));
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
                // Integer.parseInt throws NumberFormatException if rc is not numeric.
                this.resultCode = Integer.parseInt(parseStr);
            } else if (localName.compareToIgnoreCase("token") == 0) {
                ((Response) this.response).token = parseStr;
            }
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        // Each element's text is built up here from one or more chunks.
        this.parseString.append(ch, start, length);
    }

    public static class Response {
        public String token = "";

        public Response() {

        }
    }
}
