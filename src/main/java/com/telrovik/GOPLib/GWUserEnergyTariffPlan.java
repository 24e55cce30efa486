/*
 * Fetches yesterday's tariff breakdown and parses it into a total power figure plus one Zone per
 * zone element. execute always sends period yesterday with the token, stages the payload for
 * batching when preprocessForBatch is set, and posts it as UserEnergyTariffPlan. startElement
 * appends a Zone and raises isZoneElement. endElement sends desc, price, cost and power to the
 * last Zone while the flag is up, otherwise a power element goes to totalpower, and the zone end
 * tag lowers the flag.
 */
package com.telrovik.GOPLib;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

//Example:
//<gip>
//	<rc>200</rc>
//	<power>200</power>
//	<zone>
//		<desc>all</desc>
//		<price>.516</price>
//		<cost>103.2000</cost>
//		<power>200</power>
//	</zone>
//</gip>
//
//Response Data
public class GWUserEnergyTariffPlan extends GWRequest {
    
    public static class Response {
    	public static class Zone {
    		/**
    		 * Taken from the zone's desc element.
    		 */
    		public String description = "";
    		public String price = "";
    		public String cost = "";
    		public String power = "";
    	}
    	
    	/**
    	 * Set from a power element outside any zone; in the sample the first power 200 lands here,
    	 * while the power inside zone goes to the Zone.
    	 */
    	public String totalpower = "";
    	public ArrayList<Zone> zones = new ArrayList<Zone>();
    }
    
    //Request data
    public String token = "";
    
    //Set while parsing inside a zone element
    public boolean isZoneElement;
    
    public GWUserEnergyTariffPlan(GWRequestEvent callback) {
    	super(callback);
        response = new Response();
    }
    
    @Override
    public void execute() {
    	// The period is fixed to yesterday and still passes through xmlEscape like the token.
    	String dataString = String.format("<gip><version>1</version><token>%s</token><period>%s</period></gip>", xmlEscape(token), xmlEscape("yesterday"));
    	
    	if (preprocessForBatch) {
        	gcmdDictionary = new HashMap<>();
            gcmdDictionary.put("gdata", dataString.toString());
            gcmdDictionary.put("gcmd", "UserEnergyTariffPlan");
            gcmdDictionary.put("cmdOwner", this);
        }
    	
        postData.add(new BasicNameValuePair("cmd", "UserEnergyTariffPlan"));
        postData.add(new BasicNameValuePair("data", dataString));
        
        super.execute();
    }
    
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        
        if (localName.compareToIgnoreCase("zone") == 0) {
        	Response rr = (Response)response;
        	// Each zone start tag adds a new entry, so zones keep reply order and later child tags
        	// fill the newest one.
        	rr.zones.add(new Response.Zone());
        	this.isZoneElement = true;
        }
        
        parseString.setLength(0);
    }
    
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        
        String parseStr = super.xmlUnescape(parseString.toString());
        
        if (localName != null && parseString != null) {
            // rc is matched first, so it is stored even when it appears inside a zone.
            if (localName.compareToIgnoreCase("rc") == 0) {
                resultCode = Integer.parseInt(parseStr);
            } else if (isZoneElement) {
            	// These are separate ifs, but the names differ, so at most one field is set per
            	// end tag.
            	if (localName.compareToIgnoreCase("desc") == 0) {
            		((Response)response).zones.get(((Response)response).zones.size() - 1).description = parseStr;
            	}
            	if (localName.compareToIgnoreCase("price") == 0) {
            		((Response)response).zones.get(((Response)response).zones.size() - 1).price = parseStr;
            	}
            	if (localName.compareToIgnoreCase("cost") == 0) {
            		((Response)response).zones.get(((Response)response).zones.size() - 1).cost = parseStr;
            	}
            	if (localName.compareToIgnoreCase("power") == 0) {
            		((Response)response).zones.get(((Response)response).zones.size() - 1).power = parseStr;
            	}
            } else {
            	if (localName.compareToIgnoreCase("power") == 0) {
            		((Response)response).totalpower = parseStr;
            	}
            }
        }

        if (localName != null) {
            // Lowering the flag only after the dispatch means the zone end tag itself is handled
            // as inside a zone, where its name matches no field.
            if (localName.compareToIgnoreCase("zone") == 0) {
                this.isZoneElement = false;
            }
        }
    }
    
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        parseString.append(ch,start,length);
    }
}
