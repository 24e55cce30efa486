package com.telrovik.GOPLib;

import java.util.ArrayList;
import java.util.Comparator;

import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * @class GWRoomGetList
 * @extends GWRequest
 * @description
 * Returns all of the rooms.
 */
public class GWRoomGetList extends GWRequest {
	/* Input */
	/**
	 * @var token
	 * @memberof GWRoomGetList
	 * @instance
	 * @type String
	 * @description
	 * The public Oauth token assigned by the manufacturer. This is a required parameter.
	 */
	public String token = "";
	/**
	 * @var bycolor
	 * @memberof GWRoomGetList
	 * @instance
	 * @type String
	 * @description
	 * Sorts the list by the order assigned to each color. Optional
	 */
	public String bycolor = null;
	
	/** 
	 * @var response
	 * @memberof GWRoomGetList
	 * @instance
	 * @type GWRoomGetList.Response
	 * @description
	 * The response object.
	 */
	public static class Response {
		/**
		 * @class Room
		 * @memberof GWRoomGetList.Response
		 * @description
		 * Wrapper class for a room
		 */
		public static class Room {
			/**
			 * @var rid
			 * @memberof GWRoomGetList.Response.Room
			 * @instance
			 * @type String
			 * @description
			 * Room ID.
			 */
			public String rid = "";
			/**
			 * @var name
			 * @memberof GWRoomGetList.Response.Room
			 * @instance
			 * @type String
			 * @description
			 * Name of the room.
			 */
			public String name = "";
			/**
			 * @var desc
			 * @memberof GWRoomGetList.Response.Room
			 * @instance
			 * @type String
			 * @description
			 * Text description. It can be empty. This field has been replaced by <name> field and is only available to old firmwares that do not support a <name> field or newer firmwares with doNotUseSystemNames flag set.
			 */
			public String desc = "";
			/**
			 * @var known
			 * @memberof GWRoomGetList.Response.Room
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
			 * @memberof GWRoomGetList.Response.Room
			 * @instance
			 * @type String
			 * @description
			 * Type of room.
			 */
			public String type = "";
			/**
			 * @var color
			 * @memberof GWRoomGetList.Response.Room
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
			 * @memberof GWRoomGetList.Response.Room
			 * @instance
			 * @type String
			 * @description
			 * The color ID of the room. Value from 0 to 31
			 */
			public String colorid = "";
			/**
			 * @var img
			 * @memberof GWRoomGetList.Response.Room
			 * @instance
			 * @type String
			 * @description
			 * Name of the background image of a room.
			 */
			public String img = "";
			/**
			 * @var power
			 * @memberof GWRoomGetList.Response.Room
			 * @instance
			 * @type String
			 * @description
			 * The current power of the room in watts.
			 */
			public String power = "";
			/**
			 * @var poweravg
			 * @memberof GWRoomGetList.Response.Room
			 * @instance
			 * @type String
			 * @description
			 * The average power of the room in watts from the last 30 seconds.
			 */
			public String poweravg = "";
			/**
			 * @var energy
			 * @memberof GWRoomGetList.Response.Room
			 * @instance
			 * @type String
			 * @description
			 * Energy measured by AI 30A from last 15 minutes period. Minute unit: <code>0.01KWh</code>
			 */
			public String energy = "";
		}
		
		/**
		 * @var rooms
		 * @memberof GWRoomGetList.Response
		 * @instance
		 * @type ArrayList<GWRoomGetList.Response.Room>
		 * @description
		 * Array of room.
		 */
		public ArrayList<Room> rooms = new ArrayList<Room>();
	}
	
	/**
	 * @fn constructor
	 * @memberof GWRoomGetList
	 * @instance
	 * @param cb the GWRequest event callback handler.
	 */
	public GWRoomGetList(GWRequestEvent cb) {
		// The typed Response is set after the base constructor so the handlers below can cast
		// response to GWRoomGetList.Response.
		super(cb);
		
		/* Initialize the response object */
		response = new Response();
	} 
	
	/* Override */
	/**
	 * @fn execute
	 * @memberof GWRoomGetList
	 * @instance
	 * @description
	 * Parent override of the execute method.
	 */
	@Override
	public void execute() {
		// The token is XML-escaped; an unset token sends an empty <token> element.
		StringBuilder dataString = new StringBuilder(String.format("<gip><version>1</version><token>%s</token>", xmlEscape(token)));
		// Only whether bycolor is null matters; its text is never sent, so any non-null value,
		// including "false", asks for color ordering.
		if (bycolor != null)
			dataString.append(String.format("<options>bycolor</options>"));
		dataString.append("</gip>");
	
		postData.add(new BasicNameValuePair("cmd", "RoomGetList"));
		postData.add(new BasicNameValuePair("data", dataString.toString()));
		
		super.execute();
	}	
	
	/* Parser Handlers */
	@Override
	public void startElement(String namespaceURI,
	String localName, String qName, Attributes atts)
	throws SAXException {
		super.startElement(namespaceURI, localName, qName, atts);
		
		// Each <room> start appends a new Room, and every later field goes to the last one; a room
		// field before any <room> would fail on index -1.
		if (localName.compareToIgnoreCase("room") == 0) 
			((Response) response).rooms.add(new Response.Room());
		
		// The buffer is cleared at each start tag, so a leaf element's end tag sees only its own
		// text.
		parseString.setLength(0);
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
	throws SAXException{
		super.endElement(namespaceURI, localName, qName);
		
		String string = super.xmlUnescape(parseString.toString());
		// parseString is not reassigned in this class, so in practice this condition turns on
		// localName alone.
		if (localName != null && parseString != null) {
			/* Response capturing */
			if (localName.compareToIgnoreCase("rc") == 0) 
				resultCode = Integer.parseInt(string);
			
			else if (localName.compareToIgnoreCase("rid") == 0) 
				((Response) response).rooms.get(((Response) response).rooms.size() - 1).rid = string;
			else if (localName.compareToIgnoreCase("name") == 0) 
				((Response) response).rooms.get(((Response) response).rooms.size() - 1).name = string;
			else if (localName.compareToIgnoreCase("desc") == 0) 
				((Response) response).rooms.get(((Response) response).rooms.size() - 1).desc = string;
			else if (localName.compareToIgnoreCase("known") == 0) 
				((Response) response).rooms.get(((Response) response).rooms.size() - 1).known = string;
			else if (localName.compareToIgnoreCase("type") == 0) 
				((Response) response).rooms.get(((Response) response).rooms.size() - 1).type = string;
			else if (localName.compareToIgnoreCase("color") == 0) 
				((Response) response).rooms.get(((Response) response).rooms.size() - 1).color = string;
			else if (localName.compareToIgnoreCase("colorid") == 0) 
				((Response) response).rooms.get(((Response) response).rooms.size() - 1).colorid = string;
			else if (localName.compareToIgnoreCase("img") == 0) 
				((Response) response).rooms.get(((Response) response).rooms.size() - 1).img = string;
			else if (localName.compareToIgnoreCase("power") == 0) 
				((Response) response).rooms.get(((Response) response).rooms.size() - 1).power = string;
			else if (localName.compareToIgnoreCase("poweravg") == 0) 
				((Response) response).rooms.get(((Response) response).rooms.size() - 1).poweravg = string;
			else if (localName.compareToIgnoreCase("energy") == 0) 
				((Response) response).rooms.get(((Response) response).rooms.size() - 1).energy = string;
		}
	}
	
	/**
	 * Text may arrive in several chunks, so it is appended and read only at the end tag.
	 */
	@Override
	public void characters(char ch[], int start, int length)
	throws SAXException {
		super.characters(ch, start, length);
		
		parseString.append(ch, start, length);
	}
	
	/* Static Implementations */
	
	public static class RoomComparator implements Comparator<GWRoomGetList.Response.Room> {
	    /**
	     * Sorts rooms by numeric colorid, ascending, so "10" follows "9" instead of coming before
	     * "2" as a text sort would. An empty or non-numeric colorid, the default "" included,
	     * throws NumberFormatException.
	     */
	    @Override
	    public int compare(Response.Room obj1, Response.Room obj2) {
	        // ascending order of color ID
	        return(Integer.parseInt(obj1.colorid) > Integer.parseInt(obj2.colorid) ? 1 : (Integer.parseInt(obj1.colorid) == Integer.parseInt(obj2.colorid) ? 0 : -1));
	    }
	}

}
