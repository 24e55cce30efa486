/*
 * Requests the carousel rooms and their devices, and parses the XML reply into a Response tree.
 * execute builds the gip payload from token, fields and bycolor, copies it into gcmdDictionary in
 * batch mode, and posts it. During parsing, startElement appends a new Room or Device and raises a
 * flag, and characters collects text in the shared parseString buffer. endElement then writes each
 * leaf's text into the most recently appended Room or Device, as the flags direct. RoomComparator
 * orders rooms by numeric colorid.
 */
package com.telrovik.GOPLib;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GWSceneGetCarouselRoom extends GWRequest 
{
    static public class Response 
    {
    	/**
    	 * Each field holds the unescaped text of the child element with the same name, or stays
    	 * empty if that element never appears inside the device.
    	 */
    	static public class Device
    	{
    		public String				did = "";
    		public String				known = "";
    		public String				lock = "";
    		public String				state = "";
    		public String				offline = "";
    		public String				node = "";
    		public String				port = "";
    		public String				nodetype = "";
    		public String				name = "";
    		public String				desc = "";
    		public String				colorid = "";
    		public String				type = "";
    		public String				rangemin = "";
    		public String				rangemax = "";
    		public String				productid = "";
    		public String				prodbrand = "";
    		public String				prodmodel = "";
    		public String				prodtype = "";
    		public String				imgs = "";
    		public String				imgm = "";
    		public String				imgb = "";
    		public String				imgs_s = "";
    		public String				imgm_s = "";
    		public String				imgb_s = "";
    		public String				image = "";
    	}
    	/**
    	 * Devices are appended in document order as device elements open while this Room is the
    	 * last one in rooms.
    	 */
    	static public class Room
    	{
    		public ArrayList<Device > devices = new ArrayList<Device >();

    		public String				rid = "";
    		public String				name = "";
    		public String				desc = "";
    		public String				type = "";
    		public String				color = "";
    		public String				colorid = "";
    		public String				img = "";
    	}
    	
    	public ArrayList<Room > rooms;   	
    	/**
    	 * Filled from an enable element at any depth, because enable is matched before the room
    	 * and device flags are checked.
    	 */
    	public String				enable = "";
    	
    	public Response()
    	{
    		rooms = new ArrayList<Room >();
    	}
    }
	
	/**
	 * Orders rooms ascending by colorid read as an int, so colorids 3 and 10 put 3 first, where a
	 * string comparison would put 10 first. Both values must parse as decimal integers, including
	 * the empty default, or Integer.parseInt throws NumberFormatException.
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
	/**
	 * Only whether this is null matters here: null adds a bigicon element to the payload, and the
	 * string itself is never sent.
	 */
	public String						fields = null;
	/**
	 * Any non-null value adds an options element containing bycolor; the field's own text is not
	 * sent.
	 */
	public String						bycolor = null;
	
	/**
	 * Set while inside a room, so that room-level leaf names are written to the last Room.
	 */
	private boolean						isRoomElement = false;
	/**
	 * Set while inside a device; it takes precedence over the room flag in endElement.
	 */
	private boolean						isDeviceElement = false;
	
	public GWSceneGetCarouselRoom(GWRequestEvent cb)
	{
		super(cb);
		response = new Response();
	}
	
	public void execute()
	{
		StringBuilder dataString = new StringBuilder();
		
		// For example, token abc with fields null starts the payload as
		// <gip><version>1</version><token>abc</token><bigicon>1</bigicon>.
		if (fields == null)
			dataString.append(String.format(
						"<gip><version>1</version><token>%s</token><bigicon>1</bigicon>", 
						xmlEscape(token)));
		else
			dataString.append(String.format(
					"<gip><version>1</version><token>%s</token>", 
					xmlEscape(token)));
			
		if (bycolor != null)
			dataString.append(String.format("<options>bycolor</options>"));
		dataString.append(String.format("</gip>"));
		
		// In batch mode the same payload and command name are also kept in gcmdDictionary, with
		// this request as cmdOwner; the form fields below are still added.
		if (preprocessForBatch)
		{
			gcmdDictionary = new HashMap<String, Object>();
			gcmdDictionary.put("gdata", dataString.toString());
			gcmdDictionary.put("gcmd", "SceneGetCarouselRoom");
			gcmdDictionary.put("cmdOwner", this);
		}
		
		postData.add(new BasicNameValuePair("cmd", "SceneGetCarouselRoom"));
		postData.add(new BasicNameValuePair("data", dataString.toString()));
		
		super.execute();
	}
	
	@Override
	public void startElement(String namespaceURI, String localName,
            String qName, Attributes atts) throws SAXException
	{
		super.startElement(namespaceURI, localName, qName, atts);
		
		// A device is attached to the last Room, so a device element that appears before any room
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
		
		// Because the buffer is reset only on start tags, a parent's end tag sees its last child's
		// text plus any whitespace after it. For that reason only leaf element names are matched
		// in endElement.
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
			// rc and enable are checked before the nesting flags, so they are taken wherever they
			// appear.
			if (localName.compareToIgnoreCase("rc") == 0)
				resultCode = Integer.parseInt(parseStr);
			else if (localName.compareToIgnoreCase("enable") == 0)
				((Response)response).enable = parseStr;
			else if (isDeviceElement == true)
			{
				// The device branch comes before the room branch, so names the two share, such as
				// name, desc, type and colorid, fill the device while one is open and fill the
				// room only outside any device.
				Response.Room room = (((Response)response).rooms.get(((Response)response).rooms.size() - 1));
				
				if (localName.compareToIgnoreCase("did") == 0)
					room.devices.get(room.devices.size() - 1).did = parseStr;
				else if (localName.compareToIgnoreCase("known") == 0)
					room.devices.get(room.devices.size() - 1).known = parseStr;
				else if (localName.compareToIgnoreCase("lock") == 0)
					room.devices.get(room.devices.size() - 1).lock = parseStr;
				else if (localName.compareToIgnoreCase("state") == 0)
					room.devices.get(room.devices.size() - 1).state = parseStr;
				else if (localName.compareToIgnoreCase("offline") == 0)
					room.devices.get(room.devices.size() - 1).offline = parseStr;
				else if (localName.compareToIgnoreCase("node") == 0)
					room.devices.get(room.devices.size() - 1).node = parseStr;
				else if (localName.compareToIgnoreCase("port") == 0)
					room.devices.get(room.devices.size() - 1).port = parseStr;
				else if (localName.compareToIgnoreCase("nodetype") == 0)
					room.devices.get(room.devices.size() - 1).nodetype = parseStr;
				else if (localName.compareToIgnoreCase("name") == 0)
					room.devices.get(room.devices.size() - 1).name = parseStr;
				else if (localName.compareToIgnoreCase("desc") == 0)
					room.devices.get(room.devices.size() - 1).desc = parseStr;
				else if (localName.compareToIgnoreCase("colorid") == 0)
					room.devices.get(room.devices.size() - 1).colorid = parseStr;
				else if (localName.compareToIgnoreCase("type") == 0)
					room.devices.get(room.devices.size() - 1).type = parseStr;
				else if (localName.compareToIgnoreCase("rangemin") == 0)
					room.devices.get(room.devices.size() - 1).rangemin = parseStr;
				else if (localName.compareToIgnoreCase("rangemax") == 0)
					room.devices.get(room.devices.size() - 1).rangemax = parseStr;
				else if (localName.compareToIgnoreCase("productid") == 0)
					room.devices.get(room.devices.size() - 1).productid = parseStr;
				else if (localName.compareToIgnoreCase("prodbrand") == 0)
					room.devices.get(room.devices.size() - 1).prodbrand = parseStr;
				else if (localName.compareToIgnoreCase("prodmodel") == 0)
					room.devices.get(room.devices.size() - 1).prodmodel = parseStr;
				else if (localName.compareToIgnoreCase("prodtype") == 0)
					room.devices.get(room.devices.size() - 1).prodtype = parseStr;
				else if (localName.compareToIgnoreCase("imgs") == 0)
					room.devices.get(room.devices.size() - 1).imgs = parseStr;
				else if (localName.compareToIgnoreCase("imgm") == 0)
					room.devices.get(room.devices.size() - 1).imgm = parseStr;
				else if (localName.compareToIgnoreCase("imgb") == 0)
					room.devices.get(room.devices.size() - 1).imgb = parseStr;
				else if (localName.compareToIgnoreCase("imgs_s") == 0)
					room.devices.get(room.devices.size() - 1).imgs_s = parseStr;
				else if (localName.compareToIgnoreCase("imgm_s") == 0)
					room.devices.get(room.devices.size() - 1).imgm_s = parseStr;
				else if (localName.compareToIgnoreCase("imgb_s") == 0)
					room.devices.get(room.devices.size() - 1).imgb_s = parseStr;
				else if (localName.compareToIgnoreCase("image") == 0)
					room.devices.get(room.devices.size() - 1).image = parseStr;
			}
			else if (isRoomElement == true)
			{
				// Room-level values always go to the last appended Room; names not listed here are
				// ignored.
				if (localName.compareToIgnoreCase("rid") == 0)
					((Response)response).rooms.get(((Response)response).rooms.size() - 1).rid = parseStr;
				else if (localName.compareToIgnoreCase("name") == 0)
					((Response)response).rooms.get(((Response)response).rooms.size() - 1).name = parseStr;
				else if (localName.compareToIgnoreCase("desc") == 0)
					((Response)response).rooms.get(((Response)response).rooms.size() - 1).desc = parseStr;
				else if (localName.compareToIgnoreCase("type") == 0)
					((Response)response).rooms.get(((Response)response).rooms.size() - 1).type = parseStr;
				else if (localName.compareToIgnoreCase("color") == 0)
					((Response)response).rooms.get(((Response)response).rooms.size() - 1).color = parseStr;
				else if (localName.compareToIgnoreCase("colorid") == 0)
					((Response)response).rooms.get(((Response)response).rooms.size() - 1).colorid = parseStr;
				else if (localName.compareToIgnoreCase("img") == 0)
					((Response)response).rooms.get(((Response)response).rooms.size() - 1).img = parseStr;
			}
		}
		
		// Lowering isDeviceElement on the device end tag sends later name, desc, type and colorid
		// elements back to the room branch.
		if (localName != null)
		{
			if (localName.compareToIgnoreCase("scene") == 0)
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
		
		// One element's text can arrive in several characters calls, so each chunk is appended
		// instead of assigned.
		parseString.append(ch, start, length);
	}
}
