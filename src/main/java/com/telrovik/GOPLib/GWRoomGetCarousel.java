/*
 * Sends a RoomGetCarousel command and turns the streamed XML reply into a list of rooms, each with
 * its devices. execute builds a gip payload from token, fields and bycolor, optionally records it
 * for batching, adds it as POST data and hands off to the superclass. During parsing, startElement
 * appends a new Room or Device and raises a flag for the element just opened, characters collects
 * text, and endElement stores that text on the last room or its last device as the flags direct,
 * then lowers the flag. A device always attaches to the most recently added room, so a room
 * element must open before its devices.
 */
package com.telrovik.GOPLib;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GWRoomGetCarousel extends GWRequest {
	
	/**
	 * Sorts rooms by colorid read as an integer, ascending, so "2" comes before "10" where a
	 * string compare would put "10" first; Integer.parseInt throws NumberFormatException on a
	 * non-numeric colorid, including the default empty string.
	 */
	public static class RoomComparator implements Comparator<Response.Room> {

		@Override
		public int compare(Response.Room obj1, Response.Room obj2) {
            // Yields 1, 0 or -1; e.g. colorid "10" against "2" gives 1.
            return Integer.parseInt(obj1.colorid) > Integer.parseInt(obj2.colorid) ? 1 : (Integer.parseInt(obj1.colorid) == Integer.parseInt(obj2.colorid) ? 0 : -1);
		}
	}
	
	/**
	 * Container for the parsed reply; the constructor stores an instance in the inherited response
	 * field and every parse handler casts it back to this type.
	 */
	public static class Response {
		/**
		 * One device as read from a device element; each field is set only when a child element of
		 * the same name closes inside that device, otherwise it keeps its empty default.
		 */
		public static class Device {
			public String did = "";
			public String name = "";
			public String desc = "";
			
			public String node = "";
			public String port = "";
			
			public String nodetype = "";
			public String power = "";
			public String poweravg = "";
			public String known = "";
			
			/**
			 * Filled from the reply's "class" element, and mainclassid from "classid".
			 */
			public String mainclass = "";
			public String mainclassid = "";
			
			public String subclass = "";
			public String subclassid = "";
			
			public String prodtype = "";
			public String prodtypeid = "";
			
			public String prodbrand = "";
			public String prodmodel = "";
			
			public String alert = "";			
			public String imgs = "";
			
			public String level = "";
			public String image = "";
			public String type = "";
			public String offline = "";
			public String state = "";
			
			//cameras
			public String camerastreamingurl;
			/**
			 * Unlike the other device fields, the four camera fields have no initializer, so they
			 * stay null unless an "other" section inside the device supplies them.
			 */
			public String camerastreamingurlui;
			
			public String cameralogin;
			public String camerapassword;
		}
		
		public static class Room {
			/**
			 * Devices are appended in document order as each device element opens.
			 */
			public ArrayList<Device> devices = new ArrayList<Device>();
			
			public String rid = "";
			public String name = "";
			public String desc = "";
			public String known = "";
			public String type = "";
			public String color = "";
			/**
			 * Numeric text that RoomComparator parses as an int for ordering.
			 */
			public String colorid = "";
			public String power = "";
			public String poweravg = "";
			public String img = "";
		}
		
		public ArrayList<Room> rooms = new ArrayList<Room>();
	}
	
	/**
	 * Sent XML-escaped inside the token element.
	 */
	public String token = "";
	/**
	 * Defaults to the empty string, so an empty fields element is still sent; only null leaves it
	 * out.
	 */
	public String fields = "";
	/**
	 * Only whether this is non-null matters: any value adds an options element of "bycolor", and
	 * the value itself is never sent.
	 */
	public String bycolor = null;
	
	/**
	 * These flags record which elements are currently open; startElement raises them and
	 * endElement lowers them, and endElement tests "other" before "device" before "room" so the
	 * innermost context takes the value.
	 */
	private boolean isRoomElement = false;
	private boolean isDeviceElement = false;
	private boolean isOtherElement = false;
	private boolean isCameraStreamingUrlElement = false;
	private boolean isCameraStreamingUrlUIElement = false;
	private boolean isCameraLoginElement = false;
	private boolean isCameraPasswordElement = false;

	// Constructors
	public GWRoomGetCarousel(GWRequestEvent callback) {
		super(callback);
		
		// Must be set before parsing, since the handlers cast response to this class without a
		// null check.
		response = new Response();
	}
	
	// Implementation
	@Override
	public void execute() {
		// XML data string
		String dataString = String.format("<gip><version>1</version><token>%s</token>", xmlEscape(token));
		
		if(fields != null)
			dataString += String.format("<fields>%s</fields>", xmlEscape(fields));
		
		if(bycolor != null)
			dataString += String.format("<options>bycolor</options>");
		
		dataString += "</gip>";
		
		// In batch mode the payload, command name and this request are also kept in
		// gcmdDictionary; the POST pairs below are added either way.
		if(preprocessForBatch)
		{		
			// Build the Dictionary
			gcmdDictionary = new HashMap<String, Object>();
			gcmdDictionary.put("gdata", dataString);
			gcmdDictionary.put("gcmd", "RoomGetCarousel");
			gcmdDictionary.put("cmdOwner", this);
		}

		// POST data
		postData.add(new BasicNameValuePair("cmd", "RoomGetCarousel"));
		postData.add(new BasicNameValuePair("data", dataString));

		super.execute();
	}
	
	// Overrides up to super class
	@Override
	public void startElement(final String namespaceURI, final String localName, final String qName, final Attributes atts) throws SAXException {
		super.startElement(namespaceURI, localName, qName, atts);
		
		// Tag names match without regard to case, so "Room" and "ROOM" are both treated as a room.
		if(localName.compareToIgnoreCase("room") == 0) {
			((Response) response).rooms.add(new Response.Room());
		
			isRoomElement = true;
		} else if(localName.compareToIgnoreCase("device") == 0) {
			((Response) response).rooms.get(((Response) response).rooms.size() - 1).devices.add(new Response.Device());
		
			// The new device goes into the last room in the list; with no room yet opened,
			// rooms.get(-1) throws.
			isDeviceElement = true;
		} else if(localName.compareToIgnoreCase("other") == 0) {			
			isOtherElement = true;
		} else if(localName.compareToIgnoreCase("camerastreamingurl") == 0) {
			isCameraStreamingUrlElement = true;
		} else if(localName.compareToIgnoreCase("camerastreamingurlui") == 0) {
			isCameraStreamingUrlUIElement = true;
		} else if(localName.compareToIgnoreCase("cameralogin") == 0) {
			isCameraLoginElement = true;
		} else if(localName.compareToIgnoreCase("camerapassword") == 0) {
			isCameraPasswordElement = true;
		}
		
		// Clearing the buffer at every start tag means the text read at an end tag is only what
		// followed the most recent start tag, i.e. the leaf element's own content.
		parseString.setLength(0);
	}
	
	@SuppressWarnings("static-access")
	@Override
	public void endElement(final String namespaceURI, final String localName, final String qName) throws SAXException {
		super.endElement(namespaceURI, localName, qName);

        // Taken before the null check below, so parseString is read on every end tag.
        String parseStr = super.xmlUnescape(parseString.toString());
        
        if(localName != null && parseString != null) {
            // The rc element is handled first, whatever flags are set, and Integer.parseInt throws
            // on non-numeric text.
            if (localName.compareToIgnoreCase("rc") == 0) {
    			resultCode = Integer.parseInt(parseStr);
    		} else if(isOtherElement) {
    			// Inside an "other" section only the four camera elements are stored, on the last
    			// device of the last room; any other child is ignored and does not fall through to
    			// the device or room fields.
    			Response.Room currentRoom = ((Response) response).rooms.get(((Response) response).rooms.size() - 1);
    			
    			if(isCameraStreamingUrlElement && localName.compareToIgnoreCase("camerastreamingurl") == 0)
    				currentRoom.devices.get(currentRoom.devices.size() - 1).camerastreamingurl = parseStr;
    			else if(isCameraStreamingUrlUIElement && localName.compareToIgnoreCase("camerastreamingurlui") == 0)
    				currentRoom.devices.get(currentRoom.devices.size() - 1).camerastreamingurlui = parseStr;
    			else if(isCameraLoginElement && localName.compareToIgnoreCase("cameralogin") == 0)
    				currentRoom.devices.get(currentRoom.devices.size() - 1).cameralogin = parseStr;
    			else if(isCameraPasswordElement && localName.compareToIgnoreCase("camerapassword") == 0)
    				currentRoom.devices.get(currentRoom.devices.size() - 1).camerapassword = parseStr;
    			
    		} else if(isDeviceElement) {
                // Because the device branch is tested before the room branch, a "name" closing
                // inside a device sets the device's name, not the room's.
                Response.Room currentRoom = ((Response) response).rooms.get(((Response) response).rooms.size() - 1);
    			
    			if(localName.compareToIgnoreCase("did") == 0) {
    				currentRoom.devices.get(currentRoom.devices.size() - 1).did = parseStr;
    			} else if(localName.compareToIgnoreCase("name") == 0) {
    				currentRoom.devices.get(currentRoom.devices.size() - 1).name = parseStr;
    			} else if(localName.compareToIgnoreCase("desc") == 0) {
    				currentRoom.devices.get(currentRoom.devices.size() - 1).desc = parseStr;
    			} else if(localName.compareToIgnoreCase("node") == 0) {
    				currentRoom.devices.get(currentRoom.devices.size() - 1).node = parseStr;
    			} else if(localName.compareToIgnoreCase("port") == 0) {
    				currentRoom.devices.get(currentRoom.devices.size() - 1).port = parseStr;
    			} else if(localName.compareToIgnoreCase("nodetype") == 0) {
    				currentRoom.devices.get(currentRoom.devices.size() - 1).nodetype = parseStr;
    			} else if(localName.compareToIgnoreCase("power") == 0) {
    				currentRoom.devices.get(currentRoom.devices.size() - 1).power = parseStr;
    			} else if(localName.compareToIgnoreCase("poweravg") == 0) {
    				currentRoom.devices.get(currentRoom.devices.size() - 1).poweravg = parseStr;
    			} else if(localName.compareToIgnoreCase("known") == 0) {
    				currentRoom.devices.get(currentRoom.devices.size() - 1).known = parseStr;
    			} else if(localName.compareToIgnoreCase("class") == 0) {
    				currentRoom.devices.get(currentRoom.devices.size() - 1).mainclass = parseStr;
    			} else if(localName.compareToIgnoreCase("classid") == 0) {
    				currentRoom.devices.get(currentRoom.devices.size() - 1).mainclassid = parseStr;
    			} else if(localName.compareToIgnoreCase("subclass") == 0) {
    				currentRoom.devices.get(currentRoom.devices.size() - 1).subclass = parseStr;
    			} else if(localName.compareToIgnoreCase("subclassid") == 0) {
    				currentRoom.devices.get(currentRoom.devices.size() - 1).subclassid = parseStr;
    			} else if(localName.compareToIgnoreCase("prodtype") == 0) {
    				currentRoom.devices.get(currentRoom.devices.size() - 1).prodtype = parseStr;
    			} else if(localName.compareToIgnoreCase("prodtypeid") == 0) {
    				currentRoom.devices.get(currentRoom.devices.size() - 1).prodtypeid = parseStr;
    			} else if(localName.compareToIgnoreCase("prodbrand") == 0) {
    				currentRoom.devices.get(currentRoom.devices.size() - 1).prodbrand = parseStr;
    			} else if(localName.compareToIgnoreCase("prodmodel") == 0) {
    				currentRoom.devices.get(currentRoom.devices.size() - 1).prodmodel = parseStr;
    			} else if(localName.compareToIgnoreCase("alert") == 0) {
    				currentRoom.devices.get(currentRoom.devices.size() - 1).alert = parseStr;
    			} else if(localName.compareToIgnoreCase("imgs") == 0) {
    				currentRoom.devices.get(currentRoom.devices.size() - 1).imgs = parseStr;
    			} else if(localName.compareToIgnoreCase("image") == 0) {
    				currentRoom.devices.get(currentRoom.devices.size() - 1).image = parseStr;
    			} else if(localName.compareToIgnoreCase("type") == 0) {
    				currentRoom.devices.get(currentRoom.devices.size() - 1).type = parseStr;
    			} else if(localName.compareToIgnoreCase("level") == 0) {
    				currentRoom.devices.get(currentRoom.devices.size() - 1).level = parseStr;
    			} else if(localName.compareToIgnoreCase("offline") == 0) {
    				currentRoom.devices.get(currentRoom.devices.size() - 1).offline = parseStr;
    			} else if(localName.compareToIgnoreCase("state") == 0) {
    				currentRoom.devices.get(currentRoom.devices.size() - 1).state = parseStr;
    			}
    		} else if(isRoomElement) {
    			// Reached only when no device or other section is open, so these elements describe
    			// the room itself.
    			if(localName.compareToIgnoreCase("rid") == 0) {
    				((Response) response).rooms.get(((Response) response).rooms.size() - 1).rid = parseStr;
    			} else if(localName.compareToIgnoreCase("name") == 0) {
    				((Response) response).rooms.get(((Response) response).rooms.size() - 1).name = parseStr;
    			} else if(localName.compareToIgnoreCase("desc") == 0) {
    				((Response) response).rooms.get(((Response) response).rooms.size() - 1).desc = parseStr;
    			} else if(localName.compareToIgnoreCase("known") == 0) {
    				((Response) response).rooms.get(((Response) response).rooms.size() - 1).known = parseStr;
    			} else if(localName.compareToIgnoreCase("type") == 0) {
    				((Response) response).rooms.get(((Response) response).rooms.size() - 1).type = parseStr;
    			} else if(localName.compareToIgnoreCase("color") == 0) {
    				((Response) response).rooms.get(((Response) response).rooms.size() - 1).color = parseStr;
    			} else if(localName.compareToIgnoreCase("colorid") == 0) {
    				((Response) response).rooms.get(((Response) response).rooms.size() - 1).colorid = parseStr;
    			} else if(localName.compareToIgnoreCase("power") == 0) {
    				((Response) response).rooms.get(((Response) response).rooms.size() - 1).power = parseStr;
    			} else if(localName.compareToIgnoreCase("poweravg") == 0) {
    				((Response) response).rooms.get(((Response) response).rooms.size() - 1).poweravg = parseStr;
    			} else if(localName.compareToIgnoreCase("img") == 0) {
    				((Response) response).rooms.get(((Response) response).rooms.size() - 1).img = parseStr;
    			}
            }
        }
        
        // Flags are lowered only after any value has been stored; a closing device tag matches no
        // field above and just clears isDeviceElement here.
        if(localName != null)
        {
    		if(localName.compareToIgnoreCase("room") == 0) {
    			isRoomElement = false;
    		} else if(localName.compareToIgnoreCase("device") == 0) {
    			isDeviceElement = false;
    		} else if(localName.compareToIgnoreCase("other") == 0) {
    			isOtherElement = false;
    		} else if(localName.compareToIgnoreCase("camerastreamingurl") == 0) {
    			isCameraStreamingUrlElement = false;
    		} else if(localName.compareToIgnoreCase("camerastreamingurlui") == 0) {
    			isCameraStreamingUrlUIElement = false;
    		} else if(localName.compareToIgnoreCase("cameralogin") == 0) {
    			isCameraLoginElement = false;
    		} else if(localName.compareToIgnoreCase("camerapassword") == 0) {
    			isCameraPasswordElement = false;
    		}
        }
	}
	
	@Override
	public void characters(final char[] ch, final int start, final int length) throws SAXException {
		// SAX may deliver one text node across several calls, so text is appended rather than
		// assigned.
		super.characters(ch, start, length);
		parseString.append(ch, start, length);
	}
}
