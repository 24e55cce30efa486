package com.telrovik.GOPLib;

import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * @class GWSceneCreateEdit
 * @extends GWRequest
 * @description
 * Creates and edits a scene.
 */
public class GWSceneCreateEdit extends GWRequest {
	/* Input */
	/**
	 * @var token
	 * @memberof GWSceneCreateEdit
	 * @instance
	 * @type String
	 * @description
	 * The public Oauth token assigned by the manufacturer. This is a required parameter.
	 */
	public String token = "";
	/**
	 * @var sid
	 * @memberof GWSceneCreateEdit
	 * @instance
	 * @type String
	 * @description
	 * Scene ID. Set this to <code>-1</code> to create a new scene. This is a required parameter.
	 */
	public String sid = "";
	/**
	 * @var active
	 * @memberof GWSceneCreateEdit
	 * @instance
	 * @type String
	 * @description
	 * Whether or not this scene will be active.
	 * <ul>
	 * <li><code>1: Yes, It is active</code></li>
	 * <li><code>0: No, It is not active</code></li>
	 * </ul>
	 */
	public String active = "";
	/**
	 * @var name
	 * @memberof GWSceneCreateEdit
	 * @instance
	 * @type String
	 * @description
	 * Name of the scene. It does not accept Non-ASCII characters. This is an optional field.
	 */
	public String name = null;
	/**
	 * @var type
	 * @memberof GWSceneCreateEdit
	 * @instance
	 * @type String
	 * @description
	 * Type of the scene. This is an optional field.
	 * <ul>
	 * <li><code>scene</code></li>
	 * <li><code>wake</code></li>
	 * <li><code>light</code></li>
	 * <li><code>evening</code></li>
	 * <li><code>unknown</code></li>
	 * </ul>
	 */
	public String type = null;
	/**
	 * @var every
	 * @memberof GWSceneCreateEdit
	 * @instance
	 * @type String
	 * @description
	 * Frequency of this scene. This is an optional field.
	 * <ul>
	 * <li><code>0 = once</code></li>
	 * <li><code>1 = daily</code></li>
	 * <li><code>2 = weekly</code></li>
	 * <li><code>3 = monthly</code></li>
	 * <li><code>4 = yearly</code></li>
	 * <li><code>5 = hourly</code></li>
	 * </ul>
	 */
	public String every = null;
	/**
	 * @var starttime
	 * @memberof GWSceneCreateEdit
	 * @instance
	 * @type String
	 * @description
	 * Start time of this scene. This is an optional field.
	 */
	public String starttime = null;
	/**
	 * @var stoptime
	 * @memberof GWSceneCreateEdit
	 * @instance
	 * @type String
	 * @description
	 * End time of this scene. This is an optional field.
	 */
	public String stoptime = null;
	/**
	 * @var masterid
	 * @memberof GWSceneCreateEdit
	 * @instance
	 * @type String
	 * @description
	 * <code>-1</code> for android and <code>0</code> for iOS. This is an optional field.
	 */
	public String masterid = null;
	/**
	 * @var image
	 * @memberof GWSceneCreateEdit
	 * @instance
	 * @type String
	 * @description
	 * Sets the image for a specific scene. It can be any string.
	 */
	public String image = null;
	/**
	 * @var roomDeviceStr
	 * @memberof GWSceneCreateEdit
	 * @instance
	 * @type String
	 * @description
	 * Pre-generated XML string to be processed appended to the scene information.
	 */
	public String roomDeviceStr = null;
	/**
	 * @var islocal
	 * @memberof GWSceneCreateEdit
	 * @instance
	 * @type String
	 * @description
	 * <ul>
	 * <li><code>0: Scene is not saved in MobiLinc and will be located in GlassHouse</code></li>
	 * <li><code>1: Scene is saved in MobiLinc and will not be located in GlassHouse</code></li>
	 * </ul>
	 * This is an optional field.
	 */
	public String islocal = null;
	
	/** 
	 * @var response
	 * @memberof GWSceneCreateEdit
	 * @instance
	 * @type GWSceneCreateEdit.Response
	 * @description
	 * The response object.
	 */
	public static class Response {
	}
	
	/**
	 * @fn constructor
	 * @memberof GWSceneCreateEdit
	 * @instance
	 * @param cb the GWRequest event callback handler.
	 */
	public GWSceneCreateEdit(GWRequestEvent cb) {
		super(cb);
		
		/* Initialize the response object */
		response = new Response();
	} 
	
	/* Override */
	/**
	 * @fn execute
	 * @memberof GWSceneCreateEdit
	 * @instance
	 * @description
	 * Parent override of the execute method.
	 */
	@Override
	public void execute() {
		// token, sid and active are always sent, as empty elements if unset; sid -1 creates a
		// scene, any other value edits that scene.
		StringBuilder dataString = new StringBuilder(String.format("<gip><version>1</version><token>%s</token><sid>%s</sid>"
		+ "<active>%s</active>", xmlEscape(token), xmlEscape(sid), xmlEscape(active)));
		
		// Optional fields are skipped when null or empty, so an empty string never clears a stored
		// value.
		if (name != null && name.length() > 0)
			dataString.append(String.format("<name>%s</name>", xmlEscape(name)));
		if (type != null && type.length() > 0)
			dataString.append(String.format("<type>%s</type>", xmlEscape(type)));
		
		// A non-empty islocal is sent as 0 when it is "0", otherwise as 1.
		if (islocal != null && islocal.length() > 0)
			dataString.append(String.format("<islocal>%s</islocal>", islocal.equals("0") ? "0" : "1"));
		
		if (every != null && every.length() > 0)
			dataString.append(String.format("<every>%s</every>", xmlEscape(every)));
		if (starttime != null && starttime.length() > 0)
			dataString.append(String.format("<starttime>%s</starttime>", xmlEscape(starttime)));
		if (stoptime != null && stoptime.length() > 0)
			dataString.append(String.format("<stoptime>%s</stoptime>", xmlEscape(stoptime)));
		if (masterid != null && masterid.length() > 0)
			dataString.append(String.format("<masterid>%s</masterid>", xmlEscape(masterid)));
		// The image field is sent under the element name icon.
		if (image != null && image.length() > 0)
			dataString.append(String.format("<icon>%s</icon>", xmlEscape(image)));
		
		// roomDeviceStr is appended without escaping, so it must already be well-formed XML that
		// fits inside <gip>; it goes last, just before the closing tag.
		if (roomDeviceStr != null && roomDeviceStr.length() > 0)
			dataString.append(roomDeviceStr);
		
		dataString.append("</gip>");
		
		postData.add(new BasicNameValuePair("cmd", "SceneCreateEdit"));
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
	 * Only the result code is read; the reply carries nothing else this class keeps.
	 */
	@Override
	public void endElement(String namespaceURI,
           String localName, String qName)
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
	throws SAXException{
		super.characters(ch, start, length);

		parseString.append(ch, start, length);
	}

}
