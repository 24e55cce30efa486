/*
 * Requests an energy reading for one what selector and maps the flat reply into Response: cost,
 * date, tax, power, transport and value, all kept as the raw strings the gateway sends. execute
 * builds the payload, stages it in gcmdDictionary when batching, and posts it as UserEnergyGet;
 * the SAX callbacks buffer each element's text and endElement copies it by tag name.
 */
package com.telrovik.GOPLib;

import java.util.HashMap;

import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

//Example:
//<gip><version>1</version><rc>200</rc><cost>.516</cost><date>1:645525300</date><tax>.14</tax><power>.84</power><transport>.1</transport><value>51.6</value></gip>

public class GWUserEnergyGet extends GWRequest {
    
	//Request parameters
    public String token = "";
    /**
     * Always sent, so the default empty string yields an empty what element.
     */
    public String what = "";
    /**
     * Defaults to an empty string rather than null, so a datatype element is sent unless the
     * caller sets this to null.
     */
    public String datatype = "";
    
    //Response data
    public class Response {
    	/**
    	 * Response is a non-static inner class, so each instance needs an enclosing
    	 * GWUserEnergyGet, which the constructor's new Response() supplies.
    	 */
    	public String cost = "";
    	public String date = "";
    	public String tax = "";
    	public String power = "";
    	public String transport = "";
    	public String value = "";
    }
    
    public GWUserEnergyGet(GWRequestEvent callback) {
        super(callback);
        response = new Response();
    }
    
    @Override
    public void execute() {
        
        StringBuilder dataString = new StringBuilder(String.format("<gip><version>1</version><token>%s</token><what>%s</what>", xmlEscape(token), xmlEscape(what)));

        if (datatype != null) {
        	dataString.append(String.format("<datatype>%s</datatype>", xmlEscape(datatype)));
        }
        dataString.append("</gip>");

        // Batching stages gdata, gcmd and a reference to this request; postData below is built
        // regardless.
        if (preprocessForBatch) {
        	gcmdDictionary = new HashMap<>();
            gcmdDictionary.put("gdata", dataString.toString());
            gcmdDictionary.put("gcmd", "UserEnergyGet");
            gcmdDictionary.put("cmdOwner", this);
        }
        
        postData.add(new BasicNameValuePair("cmd", "UserEnergyGet"));
        postData.add(new BasicNameValuePair("data", dataString.toString()));
        
        super.execute();
    }
    
    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
        super.startElement(namespaceURI, localName, qName, atts);
        
        parseString.setLength(0);
    }
    
    @Override
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
        super.endElement(namespaceURI, localName, qName);
        
        String parseStr = super.xmlUnescape(parseString.toString());
        
        if (localName != null && parseString != null) {
            // Values are stored unparsed: the sample's cost .516 stays the string .516, and only
            // rc is converted to an int, throwing NumberFormatException if it is not numeric.
            if (localName.compareToIgnoreCase("rc") == 0) {
                resultCode = Integer.parseInt(parseStr);
            } else if (localName.compareToIgnoreCase("cost") == 0) {
            	((Response)response).cost = parseStr;
            } else if (localName.compareToIgnoreCase("date") == 0) {
            	((Response)response).date = parseStr;
            } else if (localName.compareToIgnoreCase("tax") == 0) {
            	((Response)response).tax = parseStr;
            } else if (localName.compareToIgnoreCase("power") == 0) {
            	((Response)response).power = parseStr;
            } else if (localName.compareToIgnoreCase("transport") == 0) {
            	((Response)response).transport = parseStr;
            } else if (localName.compareToIgnoreCase("value") == 0) {
            	((Response)response).value = parseStr;
            }
        }
    }
    
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        parseString.append(ch,start,length);
    }
}
