/*
 * Requests the device's Wi-Fi settings and parses the reply into a list of networks plus a MAC
 * address. execute() builds the <gip> payload from token and the optional allItems value, records
 * it in gcmdDictionary when batching, then adds cmd and data to postData and calls the base
 * execute(). While parsing, each <network> start tag appends a new NetworkItem, and later field
 * elements fill whichever item was added last. SignalComparator lets callers sort the result
 * strongest first.
 */
package com.telrovik.GOPLib;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GWWifiGetSettings extends GWRequest
{
    public static class Response
    {
        public static class NetworkItem
        {
            public int connected = 0;
            public String ssid = "";
            public String ip = "";
            public String node = "";
            public int strength = 0;
            public String band = "";
            public String channel = "";
            public String security = "";
        }
        
        public ArrayList<NetworkItem> networks = new ArrayList<NetworkItem>();
        public String mac = "";
    }
    
    /**
     * Orders networks by descending signal strength.
     */
    public static class SignalComparator implements Comparator<Response.NetworkItem>
    {

        @Override
        public int compare(Response.NetworkItem obj1, Response.NetworkItem obj2)
        {
            // Returns 1 when obj2 is stronger, which puts the stronger item first. For example,
            // comparing strength 40 with 80 returns 1, so 40 sorts after 80; equal strengths
            // return 0.
            return (obj2.strength > obj1.strength? 1 : (obj2.strength == obj1.strength? 0 : -1));
        }
    }
    
    
    public String token = "";
    
    /**
     * The value -1 leaves out the <all> element; any other value, such as 1, is sent as
     * <all>1</all>.
     */
    public int allItems = -1;

   
    public GWWifiGetSettings(GWRequestEvent callback)
    {
        super(callback);
        
        response = new Response();
    }
    
    @Override
    public void execute()
    {
        String dataString = String.format("<gip><token>%s</token>", xmlEscape(token));
        if (allItems != -1)
        {
            dataString += "<all>" + allItems + "</all>";
        }
        dataString += "</gip>";
        
        if (preprocessForBatch)
        {
            // A new map is built on each call, holding the payload, the command name and this
            // request as owner. The normal postData path below still runs as well.
            gcmdDictionary = new HashMap<>();
            gcmdDictionary.put("gdata", dataString);
            gcmdDictionary.put("gcmd", "WifiGetSettings");
            gcmdDictionary.put("cmdOwner", this);
        }
        
        postData.add(new BasicNameValuePair("cmd", "WifiGetSettings"));
        postData.add(new BasicNameValuePair("data", dataString));
        super.execute();
    }
    
    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException
    {
        super.startElement(namespaceURI, localName, qName, atts);
        
        // The new item becomes the target of every field element that follows, until the next
        // <network> tag.
        if (localName.compareToIgnoreCase("network") == 0)
        {
            ((Response)response).networks.add(new Response.NetworkItem());
        }
    
       // Runs after the network check so that each element's text starts empty.
       parseString.setLength(0);
    }
    
    @Override
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException
    {
        super.endElement(namespaceURI, localName, qName);
        
        String parseStr = super.xmlUnescape(parseString.toString());
        
        // Element names are matched case-insensitively. Field elements such as ssid or strength
        // write into the last network in the list, so one that arrives before any <network> tag
        // calls get(-1) and throws IndexOutOfBoundsException.
        if (localName != null && parseString != null)
        {
            if (localName.compareToIgnoreCase("rc") == 0)
            {
                // A non-numeric rc throws NumberFormatException, and the connected and strength
                // values go through Integer.valueOf the same way.
                resultCode = Integer.parseInt(parseStr);
            }
            else if (localName.compareToIgnoreCase("mac") == 0)
            {
                ((Response)response).mac = parseStr;
            }
            else if (localName.compareToIgnoreCase("connected") == 0)
            {
                ((Response)response).networks.get(((Response)response).networks.size() - 1).connected = Integer.valueOf(parseStr);
            }
            else if (localName.compareToIgnoreCase("ssid") == 0)
            {
                ((Response)response).networks.get(((Response)response).networks.size() - 1).ssid = parseStr;
            }
            else if (localName.compareToIgnoreCase("ip") == 0)
            {
                ((Response)response).networks.get(((Response)response).networks.size() - 1).ip = parseStr;
            }
            else if (localName.compareToIgnoreCase("node") == 0)
            {
                ((Response)response).networks.get(((Response)response).networks.size() - 1).node = parseStr;
            }
            else if (localName.compareToIgnoreCase("strength") == 0)
            {
                ((Response)response).networks.get(((Response)response).networks.size() - 1).strength = Integer.valueOf(parseStr);
            }
            else if (localName.compareToIgnoreCase("band") == 0)
            {
                ((Response)response).networks.get(((Response)response).networks.size() - 1).band = parseStr;
            }
            else if (localName.compareToIgnoreCase("channel") == 0)
            {
                ((Response)response).networks.get(((Response)response).networks.size() - 1).channel = parseStr;
            }
            else if (localName.compareToIgnoreCase("security") == 0)
            {
                ((Response)response).networks.get(((Response)response).networks.size() - 1).security = parseStr;
            }
        }
    }
    
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException
    {
        super.characters(ch, start, length);
        
        // SAX may deliver text in chunks, so each chunk is appended to the buffer.
        parseString.append(ch, start, length);
    }
}
