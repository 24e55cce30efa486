package com.telrovik.GOPLib;

import java.util.HashMap;

import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * @class GWRoomSendCommand
 * @extends GWRequest
 * @description
 * Will send a command to the whole room or color.
 */
public class GWRoomSendCommand extends GWRequest {
	/* Input */
	/**
	 * @var token
	 * @memberof GWRoomSendCommand
	 * @instance
	 * @type String
	 * @description
	 * The public Oauth token assigned by the manufacturer. This is a required parameter.
	 */
	public String token = "";
	/**
	 * @var rid
	 * @memberof GWRoomSendCommand
	 * @instance
	 * @type String
	 * @description
	 * The room ID. This is not required if by color is set.
	 */
	public String rid = null;
	/**
	 * @var type
	 * @memberof GWRoomSendCommand
	 * @instance
	 * @type String
	 * @description
	 * Command to be sent to the room. Valid values:
	 * <ul>
	 * <li><code>preset</code></li>
	 * <li><code>on</code></li>
	 * <li><code>off</code></li>
	 * <li><code>level</code></li>
	 * </ul>
	 */
	public String type = "";
	/**
	 * @var val
	 * @memberof GWRoomSendCommand
	 * @instance
	 * @type String
	 * @description
	 * Value associated with the command type.
	 * <ul>
	 * <li>When the type is set to preset, the <val /> is the corresponding ID of device. Valid values are:</li>
	 * <li>0 Preset Off</li>
	 * <li>1 Favorite</li>
	 * <li>2 Custom 1</li>
	 * <li>3 Concentrate</li>
	 * <li>4 Relax</li>
	 * <li>5 Preset Full On</li>
	 * <li>Anything else is invalid</li>
	 * Valid values are from 0 - 100. Anything else ignored.
	 * </ul>
	 */
	public String val = "";
	/**
	 * @var bycolor
	 * @memberof GWRoomSendCommand
	 * @instance
	 * @type String
	 * @description
	 * Set this to true if sending by color ID is desired. This is optional.
	 */
	public String bycolor = null;
	/**
	 * @var colorid
	 * @memberof GWRoomSendCommand
	 * @instance
	 * @type String
	 * @description
	 * The color ID. This is optional and only used if by color is set.
	 */
	public String colorid = null;
	
	/** 
	 * @var response
	 * @memberof GWRoomSendCommand
	 * @instance
	 * @type GWRoomSendCommand.Response
	 * @description
	 * The response object.
	 */
	public static class Response {
	}
	
	/**
	 * @fn constructor
	 * @memberof GWRoomSendCommand
	 * @instance
	 * @param cb the GWRequest event callback handler.
	 */
	public GWRoomSendCommand(GWRequestEvent cb) {
		// The Response holds no fields; only resultCode from <rc> is captured for this command.
		super(cb);
		
		/* Initialize the response object */
		response = new Response();
	} 
	
	/* Override */
	/**
	 * @fn execute
	 * @memberof GWRoomSendCommand
	 * @instance
	 * @description
	 * Parent override of the execute method.
	 */
	@Override
	public void execute() {
		// The escaped token always comes first; an unset token sends an empty element.
		StringBuilder dataString = new StringBuilder(String.format("<gip><version>1</version><token>%s</token>", xmlEscape(token)));
		
		// Any non-null bycolor, whatever its text, switches to color addressing and drops rid;
		// with a null colorid in color mode no target is sent at all.
		if (bycolor == null && rid != null)
			dataString.append(String.format("<rid>%s</rid>", xmlEscape(rid)));
		if (bycolor != null && colorid != null)
			dataString.append(String.format("<colorid>%s</colorid>", xmlEscape(colorid)));
		// type and val default to "", so unless set to null they are always sent, as empty
		// elements when left unset.
		if (type != null) 
			dataString.append(String.format("<type>%s</type>", xmlEscape(type)));
		if (val != null) 
			dataString.append(String.format("<val>%s</val>", xmlEscape(val)));
		
		dataString.append("</gip>");
		
		// When batching, the XML and command name are kept with a reference to this request so the
		// batch result can be routed back to it.
		if (preprocessForBatch) {
			gcmdDictionary = new HashMap<>();
			gcmdDictionary.put("gdata", dataString.toString());
			gcmdDictionary.put("gcmd", "RoomSendCommand");
			gcmdDictionary.put("cmdOwner", this);
		}

		postData.add(new BasicNameValuePair("cmd", "RoomSendCommand"));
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
	 * Only the result code is read; all other response elements are ignored.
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
