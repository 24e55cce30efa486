/*
 * Queries energy figures for a token and builds an XML payload in which each optional request
 * field becomes an element only when it is non-null. When elabel is set, the caller's fd and td
 * are ignored and the span is computed locally as the current month with islocal 1; otherwise any
 * given fd and td are sent with islocal 0. The request is posted as UserEnergyExplorer and, when
 * batching is enabled, its data is also staged in gcmdDictionary. The SAX callbacks fill flat
 * Response fields or, while a regionsimilar element is open, the nested RegionSimilar object.
 */
package com.telrovik.GOPLib;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GWUserEnergyExplorer extends GWRequest {
    //Request data
    
    //required
    public String token = "";
    
    //optional
    public String type = null;
    public String id = null;
    public String what = null;
    public String period = null;
        public String cost = null;
        public String co2 = null;
    public String datatype = null;
    public String goal = null;
    public String prognosis = null;
    /**
     * A non-null elabel also replaces fd and td with the current month computed in execute.
     */
    public String elabel = null;
    public String regionsimilar = null;
    public String fd = null; //From time stamp of the period, yyyyMMddHHmmss format
    public String td = null; //To time stamp of the period, yyyyMMddHHmmss format
    
    public static class Response {
        public String power = "";
        public String cost = "";
        public String co2 = "";
        public String co2unit = "";
        public String goal = "";
        public String elabel = "";
        public String region = "";
        public String regionelabel = "";
        /**
         * Null until a regionsimilar element arrives in the reply.
         */
        public RegionSimilar regionsimilar;

        public static class RegionSimilar {
        	public String avgpower = "";
        	public String elabel = "";
        }
    }
    
    
    /**
     * While set, avgpower and elabel go to RegionSimilar; without it an elabel inside
     * regionsimilar would overwrite the top-level elabel.
     */
    private boolean isRegionSimilarElement = false;

    public GWUserEnergyExplorer(GWRequestEvent callback) {
        super(callback);
        response = new Response();
    }
    
    @Override
    public void execute() {
        
        StringBuilder dataString = new StringBuilder(String.format("<gip><version>1</version><token>%s</token>", xmlEscape(token)));

        if (type != null) {
        	dataString.append(String.format("<type>%s</type>", xmlEscape(type)));
        }
        
        if (id != null) {
        	dataString.append(String.format("<id>%s</id>", xmlEscape(id)));
        }
        
        if (what != null) {
        	dataString.append(String.format("<what>%s</what>", xmlEscape(what)));
        }
        
        if (period != null) {
        	dataString.append(String.format("<period>%s</period>", xmlEscape(period)));
        }
        
        if (cost != null) {
        	dataString.append(String.format("<cost>%s</cost>", xmlEscape(cost)));
        }
        
        if (co2 != null) {
        	dataString.append(String.format("<co2>%s</co2>", xmlEscape(co2)));
        }
        
        if (datatype != null) {
        	dataString.append(String.format("<datatype>%s</datatype>", xmlEscape(datatype)));
        }
        
        if (goal != null) {
        	dataString.append(String.format("<goal>%s</goal>", xmlEscape(goal)));
        }
       
        if (prognosis != null) {
        	dataString.append(String.format("<prognosis>%s</prognosis>", xmlEscape(prognosis)));
        }
        
        if (elabel != null) {
        	dataString.append(String.format("<elabel>%s</elabel>", xmlEscape(elabel)));
        }
        
        if (regionsimilar != null) {
        	dataString.append(String.format("<regionsimilar>%s</regionsimilar>", xmlEscape(regionsimilar)));
        }
        
        //With an energy label, fd and td span the current month
        if (elabel != null) {
            Date fromDate = new Date();
            Date toDate = new Date();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
            // Formats in the default time zone, matching the local Date fields set below, and the
            // request then marks the times with islocal 1.
            formatter.setTimeZone(TimeZone.getDefault());

            //Set to beginning of month
            fromDate.setHours(0);
            fromDate.setMinutes(0);
            fromDate.setSeconds(0);
            // setDate(0) rolls back to the last day of the previous month and setDate(1) to its
            // first day, then the month step lands on day 1 of the current month; e.g. run on day
            // 15 of month M, the steps give 00:00:00 on the last day of M-1, then day 1 of M-1,
            // then day 1 of M.
            fromDate.setDate(0);
            fromDate.setDate(1);
            fromDate.setMonth(fromDate.getMonth() + 1);

            //Set to end of month
            toDate.setHours(0);
            toDate.setMinutes(0);
            toDate.setSeconds(0);
            // Moving to day 1 before adding a month keeps a day such as 31 from overflowing past
            // the next month; the negative seconds then step back from 00:00:00 on day 1 of M+1 to
            // 23:59:59 on the last day of M.
            toDate.setDate(1);
            toDate.setMonth(toDate.getMonth() + 1);
            toDate.setSeconds(-1);

            // Milliseconds are never reset, but the yyyyMMddHHmmss pattern drops them, so fromDate
            // ends in 01000000 and toDate in 235959.
            String _fd = formatter.format(fromDate);
            String _td = formatter.format(toDate);

        	dataString.append(String.format("<fd>%s</fd>", xmlEscape(_fd)));
        	dataString.append(String.format("<td>%s</td>", xmlEscape(_td)));
        	dataString.append("<islocal>1</islocal>");
        }
        else
        {
        	if (fd != null)
        		dataString.append(String.format("<fd>%s</fd>", xmlEscape(fd)));
        	
        	if (td != null)
        		dataString.append(String.format("<td>%s</td>", xmlEscape(td)));
        	
        	dataString.append("<islocal>0</islocal>");
        }
        
        dataString.append("</gip>");

        // When batching, the same payload, command name and this object are stored under gdata,
        // gcmd and cmdOwner; postData is still filled below either way.
        if (preprocessForBatch) {
        	gcmdDictionary = new HashMap<>();
            gcmdDictionary.put("gdata", dataString.toString());
            gcmdDictionary.put("gcmd", "UserEnergyExplorer");
            gcmdDictionary.put("cmdOwner", this);
        }

        postData.add(new BasicNameValuePair("cmd", "UserEnergyExplorer"));
        postData.add(new BasicNameValuePair("data", dataString.toString()));
        
        super.execute();
    }
    
    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
        super.startElement(namespaceURI, localName, qName, atts);
        
        // A fresh RegionSimilar replaces any earlier one, so only the last regionsimilar block in
        // the reply is kept.
        if (localName.compareToIgnoreCase("regionsimilar") == 0) {
        	((Response)response).regionsimilar = new Response.RegionSimilar();
            isRegionSimilarElement = true;
        }
        
        //Reset the string buffer
        parseString.setLength(0);
    }
    
    @Override
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
        super.endElement(namespaceURI, localName, qName);
        
        String parseStr = super.xmlUnescape(parseString.toString());
        
        if (localName != null && parseString != null) {
            // rc is tested in its own if rather than chained, so it is read whether or not
            // regionsimilar is open.
            if (localName.compareToIgnoreCase("rc") == 0) {
                resultCode = Integer.parseInt(parseStr);
            }
            
            // Only avgpower and elabel are kept while the flag is set; other tags inside
            // regionsimilar are dropped.
            if (isRegionSimilarElement) {
            	if (localName.compareToIgnoreCase("avgpower") == 0) {
            		((Response)response).regionsimilar.avgpower = parseStr;
            	} else if (localName.compareToIgnoreCase("elabel") == 0) {
            		((Response)response).regionsimilar.elabel = parseStr;
            	}
            } else {
	            if (localName.compareToIgnoreCase("power") == 0) {
	        		((Response)response).power = parseStr;
	        	} else if (localName.compareToIgnoreCase("cost") == 0) {
	        		((Response)response).cost = parseStr;
	        	} else if (localName.compareToIgnoreCase("co2") == 0) {
	        		((Response)response).co2 = parseStr;
	        	} else if (localName.compareToIgnoreCase("co2unit") == 0) {
	        		((Response)response).co2unit = parseStr;
	        	} else if (localName.compareToIgnoreCase("goal") == 0) {
	        		((Response)response).goal = parseStr;
	        	} else if (localName.compareToIgnoreCase("elabel") == 0) {
	        		((Response)response).elabel = parseStr;
	        	} else if (localName.compareToIgnoreCase("region") == 0) {
	        		((Response)response).region = parseStr;
	        	} else if (localName.compareToIgnoreCase("regionelabel") == 0) {
	        		((Response)response).regionelabel = parseStr;
	        	}
            }
        }
        
        // Cleared after the dispatch above, so the closing tag is still handled in the flagged
        // state, where its name matches no field.
        if (localName != null && localName.compareToIgnoreCase("regionsimilar") == 0) {
        	isRegionSimilarElement = false;
        }
    }
    
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        // Text may arrive in chunks, so it is appended until the next start tag clears it.
        parseString.append(ch,start,length);
    }
}
