/*
 * Lists scenes with their devices and each device's commands, and parses the XML reply into a
 * three-level Response tree. execute builds the gip payload from token and the optional did,
 * fields and islocal values. It copies that payload into gcmdDictionary when preprocessForBatch is
 * set, then posts it. While parsing, opening scene, device and cmd tags append a new node under
 * the latest parent and raise a flag. endElement writes each leaf's text into the innermost open
 * node, checking cmd first, then device, then scene. SceneComparator orders scenes by their
 * numeric order value.
 */
package com.telrovik.GOPLib;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GWSceneGetList extends GWRequest 
{
    static public class Response 
    {
    	static public class Cmd
    	{
    		public String 				value = "";
    		public String 				type = "";
    	}
		/**
		 * id, value and type are taken from those child elements only when no cmd is open; inside
		 * a cmd, value and type go to the Cmd instead.
		 */
		static public class Device
		{
			public String				id = "";
			public String				value = "";
			public String				type = "";
			public ArrayList<Cmd > cmds = new ArrayList<Cmd >();;
		}
		static public class Scene 
		{
			public ArrayList<Device > devices = new ArrayList<Device >();
			public String			sid = "";
			public String			active = "";
			public String			name = "";
			public String			desc = "";
			public String			type = "";
			public String			icon = "";
			public String			starttime = "";
			public String			stoptime = "";
			public String			image = "";
			public String			every = "";
			public String			masterid = "";
			public String			order = "";
			
			public boolean			thermostatFlag;
		}
		
		public ArrayList<Scene > scenes;		
		public String					enable = "";
		
		public Response()
		{
			scenes = new ArrayList<Scene >();
		}
    }
	
	/**
	 * Orders scenes ascending by order parsed as an int, so orders 2 and 11 put 2 first. An empty
	 * or non-numeric order makes Integer.parseInt throw NumberFormatException.
	 */
	static public class SceneComparator implements Comparator<Response.Scene>
	{
		@Override
		public int compare(Response.Scene obj1, Response.Scene obj2) 
		{
			return ((Integer.parseInt(obj1.order) > Integer.parseInt(obj2.order)) ? 1 : ((Integer.parseInt(obj1.order) == Integer.parseInt(obj2.order)) ? 0 : -1));
		}
		
	};

	public String                       token = "";
	/**
	 * When non-null it is escaped and sent as a did element.
	 */
	public String						did = null;
	/**
	 * Null adds bigicon to the payload; a non-null value drops bigicon and is sent escaped as a
	 * fields element instead.
	 */
	public String						fields = null;
	/**
	 * Any non-null value sends islocal with the content 1; the string's own content is not used.
	 */
	public String						islocal = null;
	
	/**
	 * The three flags mark which containers are open, so shared leaf names such as value and type
	 * reach the innermost one.
	 */
	private boolean						isSceneElement = false;
	private boolean						isDeviceElement = false;
	private boolean						isCmdElement = false;
	
	public GWSceneGetList(GWRequestEvent cb)
	{
		super(cb);
		response = new Response();
	}
	
	public void execute()
	{
		StringBuilder dataString = new StringBuilder();
		
		// For example, token t and did 5 with fields and islocal null give
		// <gip><version>1</version><token>t</token><bigicon>1</bigicon><did>5</did></gip>, since
		// neither value contains characters that need escaping.
		if (fields == null)
			dataString.append(String.format(
						"<gip><version>1</version><token>%s</token><bigicon>1</bigicon>",
						xmlEscape(token)));
		else
			dataString.append(String.format(
					"<gip><version>1</version><token>%s</token>",
					xmlEscape(token)));
			
		if (did != null)
			dataString.append(String.format("<did>%s</did>", xmlEscape(did)));
		
		if (fields != null)
			dataString.append(String.format("<fields>%s</fields>", xmlEscape(fields)));
		
		if (islocal != null)
			dataString.append(String.format("<islocal>1</islocal>"));
		
		dataString.append(String.format("</gip>"));
		
		// In batch mode the same payload and command name are also kept in gcmdDictionary, with
		// this request as cmdOwner, alongside the form fields added below.
		if (preprocessForBatch)
		{
			gcmdDictionary = new HashMap<String, Object>();
			gcmdDictionary.put("gdata", dataString.toString());
			gcmdDictionary.put("gcmd", "SceneGetList");
			gcmdDictionary.put("cmdOwner", this);
		}
		
		postData.add(new BasicNameValuePair("cmd", "SceneGetList"));
		postData.add(new BasicNameValuePair("data", dataString.toString()));
		
		super.execute();
	}
	
	@Override
	public void startElement(String namespaceURI, String localName,
            String qName, Attributes atts) throws SAXException
	{
		super.startElement(namespaceURI, localName, qName, atts);
		
		// New nodes hang off the last scene and that scene's last device. A device therefore needs
		// an earlier scene, and a cmd needs an earlier device in that scene; otherwise get(-1)
		// throws IndexOutOfBoundsException.
		if (localName.compareToIgnoreCase("scene") == 0)
		{
			((Response)response).scenes.add(new Response.Scene());
			isSceneElement = true;
		}
		else if (localName.compareToIgnoreCase("device") == 0)
		{
			(((Response)response).scenes.get(((Response)response).scenes.size() - 1)).devices.add(new Response.Device());
			
			isDeviceElement = true;
		}
		else if (localName.compareToIgnoreCase("cmd") == 0)
		{
			(((Response)response).scenes.get(((Response)response).scenes.size() - 1))
			.devices.get((((Response)response).scenes.get(((Response)response).scenes.size() - 1)).devices.size() - 1).cmds.add(new Response.Cmd());
			
			isCmdElement = true;
		}
	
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
			// rc and enable are matched before the nesting flags, so they are read at any depth.
			if (localName.compareToIgnoreCase("rc") == 0)
				resultCode = Integer.parseInt(parseStr);
			else if (localName.compareToIgnoreCase("enable") == 0)
				((Response)response).enable = parseStr;
			else if (isCmdElement == true)
			{
				// cmd is tested first. In
				// <device><cmd><value>on</value></cmd><value>1</value></device>, on goes to the
				// Cmd and 1 goes to the Device, because isCmdElement drops at the cmd end tag.
				Response.Scene scene = (((Response)response).scenes.get(((Response)response).scenes.size() - 1));
				
				if (localName.compareToIgnoreCase("value") == 0)
					scene.devices.get(scene.devices.size() - 1).cmds.get(scene.devices.get(scene.devices.size() - 1).cmds.size() - 1).value = parseStr;
				else if (localName.compareToIgnoreCase("type") == 0)
					scene.devices.get(scene.devices.size() - 1).cmds.get(scene.devices.get(scene.devices.size() - 1).cmds.size() - 1).type = parseStr;
			}
			else if (isDeviceElement == true)
			{
				// Device leaves go to the last device of the last scene.
				Response.Scene scene = (((Response)response).scenes.get(((Response)response).scenes.size() - 1));
				
				if (localName.compareToIgnoreCase("id") == 0)
					scene.devices.get(scene.devices.size() - 1).id = parseStr;
				else if (localName.compareToIgnoreCase("value") == 0)
					scene.devices.get(scene.devices.size() - 1).value = parseStr;
				else if (localName.compareToIgnoreCase("type") == 0)
					scene.devices.get(scene.devices.size() - 1).type = parseStr;
			}
			else if (isSceneElement == true)
			{
				// Scene leaves arrive here only when no device or cmd is open; names not listed
				// are ignored.
				if (localName.compareToIgnoreCase("sid") == 0)
					((Response)response).scenes.get(((Response)response).scenes.size() - 1).sid = parseStr;
				else if (localName.compareToIgnoreCase("active") == 0)
					((Response)response).scenes.get(((Response)response).scenes.size() - 1).active = parseStr;
				else if (localName.compareToIgnoreCase("name") == 0)
					((Response)response).scenes.get(((Response)response).scenes.size() - 1).name = parseStr;
				else if (localName.compareToIgnoreCase("desc") == 0)
					((Response)response).scenes.get(((Response)response).scenes.size() - 1).desc = parseStr;
				else if (localName.compareToIgnoreCase("type") == 0)
					((Response)response).scenes.get(((Response)response).scenes.size() - 1).type = parseStr;
				else if (localName.compareToIgnoreCase("icon") == 0)
					((Response)response).scenes.get(((Response)response).scenes.size() - 1).icon = parseStr;
				else if (localName.compareToIgnoreCase("starttime") == 0)
					((Response)response).scenes.get(((Response)response).scenes.size() - 1).starttime = parseStr;
				else if (localName.compareToIgnoreCase("stoptime") == 0)
					((Response)response).scenes.get(((Response)response).scenes.size() - 1).stoptime = parseStr;
				else if (localName.compareToIgnoreCase("image") == 0)
					((Response)response).scenes.get(((Response)response).scenes.size() - 1).image = parseStr;
				else if (localName.compareToIgnoreCase("every") == 0)
					((Response)response).scenes.get(((Response)response).scenes.size() - 1).every = parseStr;
				else if (localName.compareToIgnoreCase("masterid") == 0)
					((Response)response).scenes.get(((Response)response).scenes.size() - 1).masterid = parseStr;
				else if (localName.compareToIgnoreCase("order") == 0)
					((Response)response).scenes.get(((Response)response).scenes.size() - 1).order = parseStr;
			}
		}
		
		if (localName != null)
		{
			// Each flag drops on its own end tag: after a cmd closes, value and type route back to
			// the device, and after a device closes, type routes to the scene.
			if (localName.compareToIgnoreCase("scene") == 0)
				isSceneElement = false;
			else if (localName.compareToIgnoreCase("device") == 0)
				isDeviceElement = false;
			else if (localName.compareToIgnoreCase("cmd") == 0)
				isCmdElement = false;
		}
	}
	@Override
	public void characters(char []ch, int start, int length)
	        throws SAXException
	{
		super.characters(ch, start, length);
		
		// Text is appended because the parser may deliver one element's content over several
		// calls.
		parseString.append(ch, start, length);
	}
}
