/*
 * Builds the AccountGetTariffPlan request and parses the reply into a list of plans, each holding
 * a list of zones with weekday, times and price. execute sends the token the same way as the other
 * account requests and records a batch entry when preprocessForBatch is set. While parsing, an
 * opening plan tag appends a new Plan and an opening zone tag appends a new Zone to the last plan;
 * two flags track which is open, and endElement writes field text into the most recently added
 * zone or plan.
 */
package com.telrovik.GOPLib;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GWAccountGetTariffPlan extends GWRequest  {
	public static class Response {
		public static class Plan {
			public static class Zone {
				public String description = "";
				public String weekday = "";
				public String timestart = "";
				public String timeend = "";
				public String price = "";
			}
			
			public String name = "";
			public String startts = "";
			/**
			 * Zones stay in reply order, and a new Zone is added to the plan that was appended
			 * last.
			 */
			public ArrayList<Zone> zones = new ArrayList<Zone>();
		}
		public ArrayList<Plan> plans = new ArrayList<Plan>();
	}
	
	public String token = "";
	/**
	 * Set by an opening plan tag and cleared by its closing tag; only while it is set are name and
	 * startts stored.
	 */
	public boolean isPlanElement;
	/**
	 * Checked before isPlanElement, so while a zone is open its fields go to the zone even though
	 * the enclosing plan is also open.
	 */
	public boolean isZoneElement;
	
	public GWAccountGetTariffPlan(GWRequestEvent cb) {
		super(cb);
		response = new Response();
	}
	
	public void execute() {
		String dataString = String.format("<gip><version>1</version><token>%s</token></gip>", xmlEscape(token));
		
		if(preprocessForBatch) {
			gcmdDictionary = new HashMap<String, Object>();
			gcmdDictionary.put("gdata", dataString.toString());
			gcmdDictionary.put("gcmd", "AccountGetTariffPlan");
			gcmdDictionary.put("cmdOwner", this);
		}
		
		postData.add(new BasicNameValuePair("cmd", "AccountGetTariffPlan"));
		postData.add(new BasicNameValuePair("data", dataString));
		
		super.execute();
	}
	
	public void startElement(String uri, String localName, String qName, Attributes attributes)
				throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		
		if(localName.compareToIgnoreCase("plan") == 0) {
			((Response) response).plans.add(new Response.Plan());
			isPlanElement = true;
		}
		else if(localName.compareToIgnoreCase("zone") == 0) {
			((Response) response).plans.get(((Response) response).plans.size() - 1).zones.add(new Response.Plan.Zone());
			isZoneElement = true;
		}
		
		parseString.setLength(0);
	}
	
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		
		String parseStr = super.xmlUnescape(parseString.toString());
		
		if(localName != null && parseString != null) {
			if(localName.compareToIgnoreCase("rc") == 0) {
				resultCode = Integer.parseInt(parseStr);
			}
			else if(isZoneElement) {
				if(localName.compareToIgnoreCase("description") == 0) {
					((Response) response).plans.get(((Response) response).plans.size() - 1).zones.get(((Response) response).plans.get(((Response) response).plans.size() - 1).zones.size() - 1).description = parseStr;
				}
				if(localName.compareToIgnoreCase("weekday") == 0) {
					((Response) response).plans.get(((Response) response).plans.size() - 1).zones.get(((Response) response).plans.get(((Response) response).plans.size() - 1).zones.size() - 1).weekday = parseStr;
				}
				if(localName.compareToIgnoreCase("timestart") == 0) {
					((Response) response).plans.get(((Response) response).plans.size() - 1).zones.get(((Response) response).plans.get(((Response) response).plans.size() - 1).zones.size() - 1).timestart = parseStr;
				}
				if(localName.compareToIgnoreCase("timeend") == 0) {
					((Response) response).plans.get(((Response) response).plans.size() - 1).zones.get(((Response) response).plans.get(((Response) response).plans.size() - 1).zones.size() - 1).timeend = parseStr;
				}
				if(localName.compareToIgnoreCase("price") == 0) {
					((Response) response).plans.get(((Response) response).plans.size() - 1).zones.get(((Response) response).plans.get(((Response) response).plans.size() - 1).zones.size() - 1).price = parseStr;
				}
			}
			else if(isPlanElement) {
				if(localName.compareToIgnoreCase("name") == 0) {
					((Response) response).plans.get(((Response) response).plans.size() - 1).name = parseStr;
				}
				if(localName.compareToIgnoreCase("startts") == 0) {
					((Response) response).plans.get(((Response) response).plans.size() - 1).startts = parseStr;
				}
			}
		}
		
		// The flags are reset after the field handling, so once a zone closes, a later name or
		// startts inside the same plan goes back to the plan.
		if(localName != null) {
			if(localName.compareToIgnoreCase("plan") == 0) {
				isPlanElement = false;
			}
			else if(localName.compareToIgnoreCase("zone") == 0) {
				isZoneElement = false;
			}
		}
		
	}
	
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		parseString.append(ch, start, length);
	}
}
