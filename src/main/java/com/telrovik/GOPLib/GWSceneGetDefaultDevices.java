/*
 * Fetches the default device selection for a scene type and parses the reply into scene-level
 * fields plus rooms with their devices. execute sends token, type and options, and substitutes
 * bycolor when options is null. The SAX callbacks append a Room or Device on each opening tag and
 * route each leaf's text by the isDeviceElement and isRoomElement flags. Text goes into the latest
 * device, the latest room, or, outside both, the top-level sid, name, desc and icon. Every end tag
 * is also logged at debug level.
 */
package com.telrovik.GOPLib;

import android.util.Log;

import java.util.ArrayList;
import java.util.Comparator;

import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GWSceneGetDefaultDevices extends GWRequest 
{
    static public class Response 
    {
    	static public class Device
    	{
    		public String				did = "";
    		public String				name = "";
    		public String				node = "";
    		public String				port = "";
    		public String				nodeType = "";
    		public String				sel = "";
    		public String				imgs = "";

    	}
    	/**
    	 * Devices are appended as device elements open while this Room is the last one in rooms.
    	 */
    	static public class Room
    	{
    		public String				rid = "";
    		public String				name = "";
    		public String				color = "";
    		public String				colorid = "";
    		public ArrayList<Device > devices = new ArrayList<Device >();;
    	}
    	
    	public String				sid = "";
    	public String				name = "";
    	public String				desc = "";
    	public String				icon = "";
    	public ArrayList<Room > rooms;   	
    	
    	public Response()
    	{
    		rooms = new ArrayList<Room >();
    	}
    }
	
	/**
	 * Orders rooms ascending by colorid parsed as an int. An empty or non-numeric colorid makes
	 * Integer.parseInt throw NumberFormatException.
	 */
	static public class RoomComparator implements Comparator<Response.Room>
	{
		@Override
		public int compare(Response.Room lhs, Response.Room rhs) 
		{
			return ((Integer.parseInt(lhs.colorid) > Integer.parseInt(rhs.colorid)) ? 1 : ((Integer.parseInt(lhs.colorid) == Integer.parseInt(rhs.colorid)) ? 0 : -1));
		}
	};

	
	public String                       token = "";
	public String						type = "";
	/**
	 * execute replaces only a null value with bycolor; any other value, including the empty
	 * default, is escaped and sent as given.
	 */
	public String						options = "";
	
	private boolean						isRoomElement = false;
	private boolean						isDeviceElement = false;
	
	public GWSceneGetDefaultDevices(GWRequestEvent cb)
	{
		super(cb);
		
		response = new Response();
	}
	
	public void execute()
	{
		StringBuilder dataString = new StringBuilder(String.format(
						"<gip><version>1</version><token>%s</token><type>%s</type>", 
						xmlEscape(token),
						xmlEscape(type)));
		
		if (options == null)
			options = "bycolor";
		
		dataString.append(String.format("<options>%s</options>", xmlEscape(options)));
		dataString.append("</gip>");
		
		postData.add(new BasicNameValuePair("cmd", "SceneGetDefaultDevices"));
		postData.add(new BasicNameValuePair("data", dataString.toString()));
		
		super.execute();
	}
	
	@Override
	public void startElement(String namespaceURI, String localName,
            String qName, Attributes atts) throws SAXException
	{
		super.startElement(namespaceURI, localName, qName, atts);
		
		// A device is added to the last Room, so a device element that comes before any room
		// element makes rooms.get(-1) throw IndexOutOfBoundsException.
		if (localName.compareToIgnoreCase("room") == 0)
		{
			((Response)response).rooms.add(new Response.Room());
			isRoomElement = true;
		}
		else if (localName.compareToIgnoreCase("device") == 0)
		{
			(((Response)response).rooms.get(((Response)response).rooms.size() - 1)).devices.add(new Response.Device());
			
			isDeviceElement = true;
		}
		
		// Resetting here limits the text seen at each end tag to what arrived after the latest
		// opening tag.
		parseString.setLength(0);
	}
	@Override
	public void endElement(String namespaceURI, String localName,
        	String qName) throws SAXException
	{
		super.endElement(namespaceURI, localName, qName);
		String parseStr = super.xmlUnescape(parseString.toString());
		
		// Logs every end tag with its unescaped text, prefixed by whether the parser is inside a
		// device or a room; this runs before any value is stored.
		Log.d("SUESI", ((isDeviceElement ? "device" : (isRoomElement ? "room: " : "")) + " - localName: " + localName + " - " + parseStr));
 			
		if (localName != null && parseString != null)
		{
			// rc is matched before any flag, so a result code is read at any depth and must be a
			// decimal integer.
			if (localName.compareToIgnoreCase("rc") == 0)
				resultCode = Integer.parseInt(parseStr);
			
			else if (isDeviceElement == true)
			{
				// Routing goes device first, then room, then top level, so a name element fills
				// the device, the room or the scene, whichever is the innermost open container.
				Response.Room room = (((Response)response).rooms.get(((Response)response).rooms.size() - 1));
				
				if (localName.compareToIgnoreCase("did") == 0)
					room.devices.get(room.devices.size() - 1).did = parseStr;
				else if (localName.compareToIgnoreCase("node") == 0)
					room.devices.get(room.devices.size() - 1).node = parseStr;
				else if (localName.compareToIgnoreCase("port") == 0)
					room.devices.get(room.devices.size() - 1).port = parseStr;
				else if (localName.compareToIgnoreCase("nodetype") == 0)
					room.devices.get(room.devices.size() - 1).nodeType = parseStr;
				else if (localName.compareToIgnoreCase("name") == 0)
					room.devices.get(room.devices.size() - 1).name = parseStr;
				else if (localName.compareToIgnoreCase("imgs") == 0)
					room.devices.get(room.devices.size() - 1).imgs = parseStr;
				else if (localName.compareToIgnoreCase("sel") == 0)
					room.devices.get(room.devices.size() - 1).sel = parseStr;
			}
			else if (isRoomElement == true)
			{
				if (localName.compareToIgnoreCase("rid") == 0)
					((Response)response).rooms.get(((Response)response).rooms.size() - 1).rid = parseStr;
				else if (localName.compareToIgnoreCase("name") == 0)
					((Response)response).rooms.get(((Response)response).rooms.size() - 1).name = parseStr;
				else if (localName.compareToIgnoreCase("color") == 0)
					((Response)response).rooms.get(((Response)response).rooms.size() - 1).color = parseStr;
				else if (localName.compareToIgnoreCase("colorid") == 0)
					((Response)response).rooms.get(((Response)response).rooms.size() - 1).colorid = parseStr;
			}
			else
			{
				// Reached only when neither a room nor a device is open, so these fields hold the
				// scene's own values.
				if (localName.compareToIgnoreCase("sid") == 0)
					((Response)response).sid = parseStr;
				else if (localName.compareToIgnoreCase("name") == 0)
					((Response)response).name = parseStr;
				else if (localName.compareToIgnoreCase("desc") == 0)
					((Response)response).desc = parseStr;
				else if (localName.compareToIgnoreCase("icon") == 0)
					((Response)response).icon = parseStr;
			}	
		}
		
		if (localName != null)
		{
			// Clearing each flag on its matching end tag hands later name elements back to the
			// enclosing level.
			if (localName.compareToIgnoreCase("room") == 0)
				isRoomElement = false;
			else if (localName.compareToIgnoreCase("device") == 0)
				isDeviceElement = false;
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
