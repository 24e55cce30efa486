/*
 * Sends a SceneEnable command and reads back only its result code. execute wraps token and enable
 * in a gip XML payload and adds it to postData as the cmd and data form fields. The SAX callbacks
 * gather each element's text in the inherited parseString buffer and turn the rc element into
 * resultCode.
 */
package com.telrovik.GOPLib;

import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GWSceneEnable extends GWRequest 
{
    static public class Response 
    {

    }
		
	public String                       token = "";
	public String                       enable = "";
	
	public GWSceneEnable(GWRequestEvent cb)
	{
		super(cb);
		// The Response has no fields because rc is the only value read from the reply, and it goes
		// into resultCode.
		response = new Response();
	}
	
	public void execute()
	{
		String dataString = String.format(
						"<gip><version>1</version><token>%s</token><enable>%s</enable></gip>",
						xmlEscape(token),
						xmlEscape(enable));
		
		postData.add(new BasicNameValuePair("cmd", "SceneEnable"));
		postData.add(new BasicNameValuePair("data", dataString));
		
		super.execute();
	}
	
	@Override
	public void startElement(String namespaceURI, String localName,
            String qName, Attributes atts) throws SAXException
	{
		super.startElement(namespaceURI, localName, qName, atts);
		// Clearing the buffer on every start tag means endElement sees only the text that arrived
		// after the latest opening tag.
		parseString.setLength(0);
	}
	@Override
	public void endElement(String namespaceURI, String localName,
        	String qName) throws SAXException
	{
		super.endElement(namespaceURI, localName, qName);
		String parseStr = super.xmlUnescape(parseString.toString());
		
		if (localName != null && parseString != null)
		{
			// rc must be a decimal integer; otherwise Integer.parseInt throws
			// NumberFormatException, which propagates out of this handler.
			if (localName.compareToIgnoreCase("rc") == 0)
				resultCode = Integer.parseInt(parseStr);
		}
		
		
	}
	@Override
	public void characters(char []ch, int start, int length)
	        throws SAXException
	{
		super.characters(ch, start, length);
		
		parseString.append(ch, start, length);
	}
}
