package com.telrovik.GOPLib;

import java.util.HashMap;

import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * @class GWRoomSetInfo
 * @extends GWRequest
 * @description
 * Changes the room name.
 */
public class GWRoomSetInfo extends GWRequest {
	/* Input */
	/**
	 * @var token
	 * @memberof GWRoomSetInfo
	 * @instance
	 * @type String
	 * @description
	 * The public Oauth token assigned by the manufacturer. This is a required parameter.
	 */
	public String token = "";
	/**
	 * @var rid
	 * @memberof GWRoomSetInfo
	 * @instance
	 * @type String
	 * @description
	 * The room ID. This is not required if by color is set.
	 */
	public String rid = null;
	/**
	 * @var colorid
	 * @memberof GWRoomSetInfo
	 * @instance
	 * @type String
	 * @description
	 * The color ID. This is optional and only used if by color is set.
	 */
	public String colorid = null;
	/**
	 * @var name
	 * @memberof GWRoomSetInfo
	 * @instance
	 * @type String
	 * @description
	 * New room name. Any Non-ASCII characters are stripped from this field. This is optional.
	 */
	public String name = null;
	/**
	 * @var type
	 * @memberof GWRoomSetInfo
	 * @instance
	 * @type String
	 * @description
	 * The type of room. This is optional.
	 * <ul>
	 * <li>bathroom</li>
	 * <li>bedroom</li>
	 * <li>diningroom</li>
	 * <li>diningroomlarge</li>
	 * <li>diningroomsmall</li>
	 * <li>diningroomunderpendant</li>
	 * <li>frontdoor</li>
	 * <li>kidsroom</li>
	 * <li>kitchen</li>
	 * <li>laundry</li>
	 * <li>livingroom</li>
	 * <li>lobby</li>
	 * <li>mastersbedroom</li>
	 * <li>nursery</li>
	 * <li>office</li>
	 * <li>outside</li>
	 * </ul>
	 */
	public String type = null;
	/**
	 * @var bycolor
	 * @memberof GWRoomSetInfo
	 * @instance
	 * @type String
	 * @description
	 * Set this to true if sending by color ID is desired. This is optional.
	 */
	public String bycolor = null;
	
	/** 
	 * @var response
	 * @memberof GWRoomSetInfo
	 * @instance
	 * @type GWRoomSetInfo.Response
	 * @description
	 * The response object.
	 */
	public static class Response {
	}
	
	/**
	 * @fn constructor
	 * @memberof GWRoomSetInfo
	 * @instance
	 * @param cb the GWRequest event callback handler.
	 */
	public GWRoomSetInfo(GWRequestEvent cb) {
		super(cb);
		
		/* Initialize the response object */
		response = new Response();
	} 
	
	/* Override */
	/**
	 * @fn execute
	 * @memberof GWRoomSetInfo
	 * @instance
	 * @description
	 * Parent override of the execute method.
	 */
	@Override
	public void execute() {
		// The escaped token always leads the request; an unset token sends an empty element.
		StringBuilder dataString = new StringBuilder(String.format("<gip><version>1</version><token>%s</token>", xmlEscape(token)));
		// A non-null bycolor of any value selects color addressing and suppresses rid; neither
		// selector is sent if the chosen one is null.
		if (bycolor == null && rid != null)
			dataString.append(String.format("<rid>%s</rid>", xmlEscape(rid)));
		if (bycolor != null && colorid != null)
			dataString.append(String.format("<colorid>%s</colorid>", xmlEscape(colorid)));
		
		// name and type default to null and are sent only when set, so an update can change one
		// without touching the other; an empty string is still sent as an empty element.
		if (name != null)
			dataString.append(String.format("<name>%s</name>", xmlEscape(name)));
		if (type != null)
			dataString.append(String.format("<type>%s</type>", xmlEscape(type)));
			
		dataString.append("</gip>");
		
		// When batching, the XML, command name and this request are stored so the batch response
		// can be delivered back here.
		if (preprocessForBatch) {
			gcmdDictionary = new HashMap<>();
			gcmdDictionary.put("gdata", dataString.toString());
			gcmdDictionary.put("gcmd", "RoomSetInfo");
			gcmdDictionary.put("cmdOwner", this);
		}

		postData.add(new BasicNameValuePair("cmd", "RoomSetInfo"));
		postData.add(new BasicNameValuePair("data", dataString.toString()));
		
		super.execute();
	}	
	
	/* Parser Handlers */
	@Override
	public void startElement(String namespaceURI,
	String localName, String qName, Attributes atts)
	throws SAXException {
		super.startElement(namespaceURI, localName, qName, atts);
		
		parseString.setLength(0);
	}

	/**
	 * Only the result code is read from the reply.
	 */
	@Override
	public void endElement(String namespaceURI, String localName, String qName)
	throws SAXException{
		super.endElement(namespaceURI, localName, qName);
		
		String string = super.xmlUnescape(parseString.toString());
		if (localName != null && parseString != null) {
			/* Response capturing */
			if (localName.compareToIgnoreCase("rc") == 0) 
				resultCode = Integer.parseInt(string);
		}
	}
	
	@Override
	public void characters(char ch[], int start, int length)
	throws SAXException {
		super.characters(ch, start, length);
		
		parseString.append(ch, start, length);
	}

}
