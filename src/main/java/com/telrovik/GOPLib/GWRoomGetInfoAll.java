package com.telrovik.GOPLib;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * @class GWRoomGetInfoAll
 * @extends GWRequest
 * @description
 * Returns all of the settings and devices from the supplied room or color.
 */
public class GWRoomGetInfoAll extends GWRequest {
	/* Input */
	/**
	 * @var token
	 * @memberof GWRoomGetInfoAll
	 * @instance
	 * @type String
	 * @description
	 * The public Oauth token assigned by the manufacturer. This is a required parameter.
	 */
	public String token = "";
	/**
	 * @var rid
	 * @memberof GWRoomGetInfoAll
	 * @instance
	 * @type String
	 * @description
	 * The room ID. This is not required if by color is set.
	 */
	public String rid = null;
	/**
	 * @var colorid
	 * @memberof GWRoomGetInfoAll
	 * @instance
	 * @type String
	 * @description
	 * The color ID. This is optional and only used if by color is set.
	 */
	public String colorid = null;
	/**
	 * @var bycolor
	 * @memberof GWRoomGetInfoAll
	 * @instance
	 * @type String
	 * @description
	 * Set this to true if sending by color ID is desired. This is optional.
	 */
	public String bycolor = null;
	
	/** 
	 * @var response
	 * @memberof GWRoomGetInfoAll
	 * @instance
	 * @type GWRoomGetInfoAll.Response
	 * @description
	 * The response object.
	 */
	public static class Response {
		
		/**
		 * @class Device
		 * @memberof GWRoomGetInfoAll.Response
		 * @description
		 * Wrapper class containing the device information
		 */
		public static class Device {
			/**
			 * @var did
			 * @memberof GWRoomGetInfoAll.Response.Device
			 * @instance
			 * @type String
			 * @description
			 * Device ID.
			 */
			public String did = "";
			/**
			 * @var name
			 * @memberof GWRoomGetInfoAll.Response.Device
			 * @instance
			 * @type String
			 * @description
			 * Name of the device.
			 */
			public String name = "";
			/**
			 * @var desc
			 * @memberof GWRoomGetInfoAll.Response.Device
			 * @instance
			 * @type String
			 * @description
			 * Text description. It can be empty. This field has been replaced by <name> field and is only available to old firmwares that do not support a <name> field or newer firmwares with doNotUseSystemNames flag set.
			 */
			public String desc = "";
			/**
			 * @var node
			 * @memberof GWRoomGetInfoAll.Response.Device
			 * @instance
			 * @type String
			 * @description
			 * Serial address of the node inside the gateway controller. Valid values are from 0 to 254.
			 */
			public String node = "";
			/**
			 * @var port
			 * @memberof GWRoomGetInfoAll.Response.Device
			 * @instance
			 * @type String
			 * @description
			 * Port of the device inside the node.
			 */
			public String port = "";
			/**
			 * @var nodetype
			 * @memberof GWRoomGetInfoAll.Response.Device
			 * @instance
			 * @type String
			 * @description
			 * Type of the node inside the gateway controller.
			 */
			public String nodetype = "";
			/**
			 * @var power
			 * @memberof GWRoomGetInfoAll.Response.Device
			 * @instance
			 * @type String
			 * @description
			 * Current power level in watts.
			 */
			public String power = "";
			/**
			 * @var poweravg
			 * @memberof GWRoomGetInfoAll.Response.Device
			 * @instance
			 * @type String
			 * @description
			 * Average power level from the 30 seconds.
			 */
			public String poweravg = "";
			/**
			 * @var known
			 * @memberof GWRoomGetInfoAll.Response.Device
			 * @instance
			 * @type String
			 * @description
			 * Whether this device is known by the gateway controller.
			 * <ul>
			 * <li><code>1</code> - Yes</li>
			 * <li><code>0</code> - No</li>
			 * </ul>
			 */
			public String known = "";
			/**
			 * @var alert
			 * @memberof GWRoomGetInfoAll.Response.Device
			 * @instance
			 * @type String
			 * @description
			 * Whether this device still exists in gateway controller's memory.
			 * <ul>
			 * <li><code>false</code> - Does not exist in memory</li>
			 * <li><code>true</code> - Does exist in memory</li>
			 * </ul>
			 */
			public String alert = "";
			/**
			 * @var imgs
			 * @memberof GWRoomGetInfoAll.Response.Device
			 * @instance
			 * @type String
			 * @description
			 * At Last available image of this device.
			 */
			public String imgs = "";
			/**
			 * @var prodtypeid
			 * @memberof GWRoomGetInfoAll.Response.Device
			 * @instance
			 * @type String
			 * @description
			 * Product type ID. Defines details about each product in other elements.
			 */
			public String prodtypeid = "";
			/**
			 * @var state
			 * @memberof GWRoomGetInfoAll.Response.Device
			 * @instance
			 * @type String
			 * @description
			 * The state of this device.
			 * <ul>
			 * <li><code>true: ON</code></li>
			 * <li><code>false: OFF</code></li>
			 * </ul>
			 */
			public String state = "";
			/**
			 * @var type
			 * @memberof GWRoomGetInfoAll.Response.Device
			 * @instance
			 * @type String
			 * @description
			 * The type of sensor. Returned instead of power if the device is a sensor.
			 */
			public String type = "";
			/**
			 * @var rangemin
			 * @memberof GWRoomGetInfoAll.Response.Device
			 * @instance
			 * @type String
			 * @description
			 * The minimum level of the dimmer. Only returned if node is dimmer.
			 */
			public String rangemin = "";
			/**
			 * @var rangemax
			 * @memberof GWRoomGetInfoAll.Response.Device
			 * @instance
			 * @type String
			 * @description
			 * The maximum level of the dimmer. Only returned if node is dimmer.
			 */
			public String rangemax = "";
			/**
			 * @var level
			 * @memberof GWRoomGetInfoAll.Response.Device
			 * @instance
			 * @type String
			 * @description
			 * The level of the dimmer if this device is a dimmer.
			 * <ul>
			 * <li><code>0</code></li>
			 * <li><code>10</code></li>
			 * <li><code>20</code></li>
			 * <li><code>30</code></li>
			 * <li><code>40</code></li>
			 * <li><code>50</code></li>
			 * <li><code>60</code></li>
			 * <li><code>70</code></li>
			 * <li><code>80</code></li>
			 * <li><code>90</code></li>
			 * <li><code>100</code></li>
			 * </ul>
			 * Level of SoundBar.
			 * Minimum: <code>0</code>
			 * Maximum: <code>9600</code>
			 * Unit: <code>6dB</code>
			 * Level of Numeric General Sensors
			 * <code>0</code>s and <code>255</code>s are returned instead of <code>0%</code> and <code>100%</code>.
			 */
			public String level = "";
			/**
			 * @var image
			 * @memberof GWRoomGetInfoAll.Response.Device
			 * @instance
			 * @type String
			 * @description
			 * Image Name of Device.
			 */
			public String image = "";
			/**
			 * @var offline
			 * @memberof GWRoomGetInfoAll.Response.Device
			 * @instance
			 * @type String
			 * @description
			 * Is device offline.
			 * <ul>
			 * <li><code>null</code></li>
			 * <li><code>true: offline</code></li>
			 * <li><code>false: online</code></li>
			 * </ul>
			 */
			public String offline = "";
			
			/**
			 * @var camerastreamingurl
			 * @memberof GWRoomGetInfoAll.Response.Device
			 * @instance
			 * @type String
			 * @description
			 * RTSP camera streaming url for mobile apps. Only available with cameras that have an RTSP URL setup through the JavaScript interface  and also an old version of the JavaScript.
			 */
			public String camerastreamingurl;
			/**
			 * @var camerastreamingurlui
			 * @memberof GWRoomGetInfoAll.Response.Device
			 * @instance
			 * @type String
			 * @description
			 * HTTP UI view of the camera. Only available with cameras that have an RTSP URL setup through the JavaScript interface.
			 */
			public String camerastreamingurlui;
			/**
			 * @var cameralogin
			 * @memberof GWRoomGetInfoAll.Response.Device
			 * @instance
			 * @type String
			 * @description
			 * Login for the RTSP camera streaming url for mobile apps. Only available with cameras that have an RTSP URL setup through the JavaScript interface and also an old version of the JavaScript.
			 */
			public String cameralogin;
			/**
			 * @var camerapassword
			 * @memberof GWRoomGetInfoAll.Response.Device
			 * @instance
			 * @type String
			 * @description
			 * Password for the RTSP camera streaming url for mobile apps. Only available with cameras that have an RTSP URL setup through the JavaScript interface and also an old version of the JavaScript.
			 */
			public String camerapassword;
		}
		
		/**
		 * @var devices
		 * @memberof GWRoomGetInfoAll.Response
		 * @instance
		 * @type ArrayList<GWRoomGetInfoAll.Response.Device>
		 * @description
		 * Array of devices.
		 */
		public ArrayList<Device> devices = new ArrayList<Device>();
		/**
		 * @var name
		 * @memberof GWRoomGetInfoAll.Response
		 * @instance
		 * @type String
		 * @description
		 * Name of the room.
		 */
		public String name = "";
		/**
		 * @var desc
		 * @memberof GWRoomGetInfoAll.Response
		 * @instance
		 * @type String
		 * @description
		 * Text description. It can be empty. This field has been replaced by <name> field and is only available to old firmwares that do not support a <name> field or newer firmwares with doNotUseSystemNames flag set.
		 */
		public String desc = "";
		/**
		 * @var known
		 * @memberof GWRoomGetInfoAll.Response
		 * @instance
		 * @type String
		 * @description
		 * Whether this room is known by the gateway controller. Always 1.
		 * <ul>
		 * <li><code>1</code></li>
		 * <li><code>0</code></li>
		 * </ul>
		 */
		public String known = "";
		/**
		 * @var type
		 * @memberof GWRoomGetInfoAll.Response
		 * @instance
		 * @type String
		 * @description
		 * Type of room.
		 */
		public String type = "";
		/**
		 * @var color
		 * @memberof GWRoomGetInfoAll.Response
		 * @instance
		 * @type String
		 * @description
		 * The color of the room.
		 * <ul>
		 * <li><code>1</code> - red</li>
		 * <li><code>2</code> - orange</li>
		 * <li><code>3</code> - yellow</li>
		 * <li><code>4</code> - green</li>
		 * <li><code>5</code> - cyan</li>
		 * <li><code>6</code> - blue</li>
		 * <li><code>7</code> - purple</li>
		 * <li><code>8</code> - white</li>
		 * </ul>
		 */
		public String color = "";
		/**
		 * @var colorid
		 * @memberof GWRoomGetInfoAll.Response
		 * @instance
		 * @type String
		 * @description
		 * The color ID of the room. Value from 0 to 31
		 */
		public String colorid = "";
		/**
		 * @var power
		 * @memberof GWRoomGetInfoAll.Response
		 * @instance
		 * @type String
		 * @description
		 * The current power of the room in watts.
		 */
		public String power = "";
		/**
		 * @var poweravg
		 * @memberof GWRoomGetInfoAll.Response
		 * @instance
		 * @type String
		 * @description
		 * The average power of the room in watts from the last 30 seconds.
		 */
		public String poweravg = "";
		/**
		 * @var img
		 * @memberof GWRoomGetInfoAll.Response
		 * @instance
		 * @type String
		 * @description
		 * Name of the background image of a room.
		 */
		public String img = "";
	}
	
	/**
	 * @fn constructor
	 * @memberof GWRoomGetInfoAll
	 * @instance
	 * @param cb the GWRequest event callback handler.
	 */
	public GWRoomGetInfoAll(GWRequestEvent cb) {
		// The base constructor runs first; the typed Response is assigned afterwards so every
		// handler below can cast response to GWRoomGetInfoAll.Response without a null check.
		super(cb);
		
		/* Initialize the response object */
		response = new Response();
	} 
	
	/* Override */
	/**
	 * @fn execute
	 * @memberof GWRoomGetInfoAll
	 * @instance
	 * @description
	 * Parent override of the execute method.
	 */
	@Override
	public void execute() {
		// Every request starts with version 1 and the escaped token; token defaults to an empty
		// string, so an unset token still yields an empty <token> element rather than the text
		// null.
		String dataString = String.format("<gip><version>1</version><token>%s</token>", xmlEscape(token));
		
		// Room and color addressing are mutually exclusive: any non-null bycolor suppresses rid,
		// whatever its text, so bycolor set to "false" still selects color mode. With both rid and
		// bycolor null, neither selector is sent.
		if (bycolor == null && rid != null)
			dataString += String.format("<rid>%s</rid>", xmlEscape(rid));
		// In color mode a null colorid sends no selector at all; the request then carries only
		// token and fields.
		if (bycolor != null && colorid != null)
			dataString += String.format("<colorid>%s</colorid>", xmlEscape(colorid));
		
		// The field list is fixed here; the parser below only fills members whose element names
		// come back, so adding a field to Device also needs a matching branch in endElement.
		dataString += "<fields>name,power,product,class,image,imageurl,control,other</fields>";
		dataString += "</gip>";
		
		// For batching, the finished XML and command name are kept with a reference to this
		// request so the batch response can be routed back to this object's parser.
		if (preprocessForBatch) {
			gcmdDictionary = new HashMap<>();
			gcmdDictionary.put("gdata", dataString.toString());
			gcmdDictionary.put("gcmd", "RoomGetInfoAll");
			gcmdDictionary.put("cmdOwner", this);
		}

		// The plain post data is added even when batching is on, so both paths carry the same cmd
		// and data.
		postData.add(new BasicNameValuePair("cmd", "RoomGetInfoAll"));
		postData.add(new BasicNameValuePair("data", dataString));
		
		super.execute();
	}	
	
	/* Declares */
	private boolean isDeviceElement = false; 
	/**
	 * Camera fields are read only while inside an <other> element, so that the nested camera
	 * values are not confused with ordinary device fields.
	 */
	private boolean isOtherElement = false; 
	
	private boolean isCameraStreamingUrlElement = false;
	private boolean isCameraStreamingUrlUIElement = false;
	private boolean isCameraLoginElement = false;
	private boolean isCameraPasswordElement = false;
	
	/* Parser Handlers */
	@Override
	public void startElement(String namespaceURI,
	String localName, String qName, Attributes atts)
	throws SAXException {
		// The buffer is cleared at every start tag, so it holds only text seen since the latest
		// opening tag; for a leaf element that is its own text.
		super.startElement(namespaceURI, localName, qName, atts);
		
		// A new Device is appended at each <device> start, and every device field is written to
		// the last entry; fields are therefore assigned to the device whose element is still open.
		// A device field arriving before any <device> would fail on index -1.
		if (localName.compareToIgnoreCase("device") == 0) {
			((Response) response).devices.add(new Response.Device());
			isDeviceElement = true;
		}
		else if (localName.compareToIgnoreCase("other") == 0)
			isOtherElement = true;
		else if(localName.compareToIgnoreCase("camerastreamingurl") == 0)
			isCameraStreamingUrlElement = true;
		else if(localName.compareToIgnoreCase("camerastreamingurlui") == 0)
			isCameraStreamingUrlUIElement = true;
		else if(localName.compareToIgnoreCase("cameralogin") == 0)
			isCameraLoginElement = true;
		else if(localName.compareToIgnoreCase("camerapassword") == 0)
			isCameraPasswordElement = true;
		
		// Clearing here rather than in endElement means text between a closing tag and the next
		// opening tag is still collected but is discarded at the next start.
		parseString.setLength(0);
	}
	
	@Override
	public void endElement(String namespaceURI,
           String localName, String qName)
	throws SAXException{

		// The text is unescaped once per end tag; for a container element it holds whatever
		// trailing text followed its last child, and is ignored unless the name matches a field.
		super.endElement(namespaceURI, localName, qName);
		
		String string = super.xmlUnescape(parseString.toString());
		// parseString is not reassigned in this class, so in practice this condition turns on
		// localName alone.
		if (localName != null && parseString != null) {
			/* Response capturing */
			if (localName.compareToIgnoreCase("rc") == 0)
				resultCode = Integer.parseInt(string);
			else if (isOtherElement) {
				// Each camera value needs both its own open flag and a matching end tag, so a
				// same-named element outside <other> is never stored in these fields.
				if (isCameraStreamingUrlElement && localName.compareToIgnoreCase("camerastreamingurl") == 0)
					((Response) response).devices.get(((Response) response).devices.size() - 1).camerastreamingurl = string;
				else if (isCameraStreamingUrlUIElement && localName.compareToIgnoreCase("camerastreamingurlui") == 0)
					((Response) response).devices.get(((Response) response).devices.size() - 1).camerastreamingurlui = string;
				else if (isCameraLoginElement && localName.compareToIgnoreCase("cameralogin") == 0)
					((Response) response).devices.get(((Response) response).devices.size() - 1).cameralogin = string;
				else if (isCameraPasswordElement && localName.compareToIgnoreCase("camerapassword") == 0)
					((Response) response).devices.get(((Response) response).devices.size() - 1).camerapassword = string;
			}
			
			else if (isDeviceElement) {
				// Name checks ignore case, so <Name> and <name> land in the same field. Inside a
				// device, <name>, <type>, <power> and the like go to the device, never to the
				// room.
				if (localName.compareToIgnoreCase("did") == 0)
					((Response) response).devices.get(((Response) response).devices.size() - 1).did = string;
				else if (localName.compareToIgnoreCase("name") == 0)
					((Response) response).devices.get(((Response) response).devices.size() - 1).name = string;
				else if (localName.compareToIgnoreCase("desc") == 0)
					((Response) response).devices.get(((Response) response).devices.size() - 1).desc = string;
				else if (localName.compareToIgnoreCase("node") == 0)
					((Response) response).devices.get(((Response) response).devices.size() - 1).node = string;
				else if (localName.compareToIgnoreCase("port") == 0)
					((Response) response).devices.get(((Response) response).devices.size() - 1).port = string;
				else if (localName.compareToIgnoreCase("nodetype") == 0)
					((Response) response).devices.get(((Response) response).devices.size() - 1).nodetype = string;
				else if (localName.compareToIgnoreCase("power") == 0)
					((Response) response).devices.get(((Response) response).devices.size() - 1).power = string;
				else if (localName.compareToIgnoreCase("poweravg") == 0)
					((Response) response).devices.get(((Response) response).devices.size() - 1).poweravg = string;
				else if (localName.compareToIgnoreCase("known") == 0)
					((Response) response).devices.get(((Response) response).devices.size() - 1).known = string;
				else if (localName.compareToIgnoreCase("alert") == 0)
					((Response) response).devices.get(((Response) response).devices.size() - 1).alert = string;
				else if (localName.compareToIgnoreCase("imgs") == 0)
					((Response) response).devices.get(((Response) response).devices.size() - 1).imgs = string;
				else if (localName.compareToIgnoreCase("prodtypeid") == 0)
					((Response) response).devices.get(((Response) response).devices.size() - 1).prodtypeid = string;
				else if (localName.compareToIgnoreCase("state") == 0)
					((Response) response).devices.get(((Response) response).devices.size() - 1).state = string;
				else if (localName.compareToIgnoreCase("type") == 0)
					((Response) response).devices.get(((Response) response).devices.size() - 1).type = string;
				else if (localName.compareToIgnoreCase("rangemin") == 0)
					((Response) response).devices.get(((Response) response).devices.size() - 1).rangemin = string;
				else if (localName.compareToIgnoreCase("rangemax") == 0)
					((Response) response).devices.get(((Response) response).devices.size() - 1).rangemax = string;
				else if (localName.compareToIgnoreCase("level") == 0)
					((Response) response).devices.get(((Response) response).devices.size() - 1).level = string;
				else if (localName.compareToIgnoreCase("image") == 0)
					((Response) response).devices.get(((Response) response).devices.size() - 1).image = string;
				else if (localName.compareToIgnoreCase("offline") == 0)
					((Response) response).devices.get(((Response) response).devices.size() - 1).offline = string;
			}
			else {
				// Outside any device these same names describe the room itself; the
				// isDeviceElement flag is what keeps device and room values apart, so it must be
				// cleared at </device>.
				if (localName.compareToIgnoreCase("name") == 0)
					((Response) response).name = string;
				else if (localName.compareToIgnoreCase("desc") == 0)
					((Response) response).desc = string;
				else if (localName.compareToIgnoreCase("known") == 0)
					((Response) response).known = string;
				else if (localName.compareToIgnoreCase("type") == 0)
					((Response) response).type = string;
				else if (localName.compareToIgnoreCase("color") == 0)
					((Response) response).color = string;
				else if (localName.compareToIgnoreCase("colorid") == 0)
					((Response) response).colorid = string;
				else if (localName.compareToIgnoreCase("power") == 0)
					((Response) response).power = string;
				else if (localName.compareToIgnoreCase("poweravg") == 0)
					((Response) response).poweravg = string;
				else if (localName.compareToIgnoreCase("img") == 0)
					((Response) response).img = string;
			}
		}
		// Flags are cleared after the value is stored, so the closing tag of a camera element is
		// still seen as inside its element when its value is read.
		if (localName != null) {
			// The flags are plain booleans, not counters, so nested <device> or <other> elements
			// would clear the flag at the first inner close.
			if (localName.compareToIgnoreCase("device") == 0) 
				isDeviceElement = false; 
			else if (localName.compareToIgnoreCase("other") == 0) 
				isOtherElement = false; 
			else if (localName.compareToIgnoreCase("camerastreamingurl") == 0)
				isCameraStreamingUrlElement = false;
			else if (localName.compareToIgnoreCase("camerastreamingurlui") == 0)
				isCameraStreamingUrlUIElement = false;
			else if (localName.compareToIgnoreCase("cameralogin") == 0)
				isCameraLoginElement = false;
			else if (localName.compareToIgnoreCase("camerapassword") == 0)
				isCameraPasswordElement = false;
		}
	}
	
	/**
	 * SAX may split one text node across several calls, so the chunks are appended and only read
	 * as a whole at the end tag.
	 */
	@Override
	public void characters(char ch[], int start, int length)
	throws SAXException{
		super.characters(ch, start, length);

		parseString.append(ch, start, length);
	}
}
