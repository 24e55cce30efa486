/*
 * Sends new Wi-Fi settings to the device and keeps only the result code from the reply. execute()
 * writes token, ssid, password, channel, mode and security as escaped elements of a <gip>
 * document, adds it with the command name to postData and calls the base execute(). The SAX
 * callbacks share parseString to read rc into resultCode.
 */
package com.telrovik.GOPLib;

import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GWWifiSetSettings extends GWRequest
{
    public static class Response
    {
    }
    
    public String token = "";
    public String ssid = "";
    /**
     * These four settings default to null, and each is passed to xmlEscape as it is.
     */
    public String password = null;
    public String channel = null;
    public String security = null;
    public String mode = null;

    public GWWifiSetSettings(GWRequestEvent callback)
    {
        super(callback);
        
        response = new Response();
    }
    
    @Override
    public void execute()
    {
        StringBuilder dataString = new StringBuilder(String.format("<gip><token>%s</token>", xmlEscape(token)));
        dataString.append(String.format("<ssid>%s</ssid>", xmlEscape(ssid)));
        
        // All six elements are written every time, in this order, with no null checks; this
        // differs from the thermostat request, which skips null fields.
        dataString.append(String.format("<password>%s</password>", xmlEscape(password)));
        dataString.append(String.format("<channel>%s</channel>", xmlEscape(channel)));
        dataString.append(String.format("<mode>%s</mode>", xmlEscape(mode)));
        dataString.append(String.format("<security>%s</security>", xmlEscape(security)));
        
        dataString.append("</gip>");
        
        postData.add(new BasicNameValuePair("cmd", "WifiSetSettings"));
        postData.add(new BasicNameValuePair("data",dataString.toString()));
        
        super.execute();
    }
    
    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException
    {
        super.startElement(namespaceURI, localName, qName, atts);
        
       // Clears the buffer so endElement reads only the text of the current element.
       parseString.setLength(0);
    }
    
    @Override
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException
    {
        super.endElement(namespaceURI, localName, qName);
        
        String parseStr = super.xmlUnescape(parseString.toString());
        
        if (localName != null && parseString != null)
        {
            if (localName.compareToIgnoreCase("rc") == 0)
            {
                // A non-numeric rc body throws NumberFormatException from the handler.
                resultCode = Integer.parseInt(parseStr);
            }
        }
    }
    
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException
    {
        super.characters(ch, start, length);
        
        // Appends because SAX may split an element's text across several calls.
        parseString.append(ch, start, length);
    }
}
