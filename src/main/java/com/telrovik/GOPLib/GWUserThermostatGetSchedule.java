/*
 * Requests the thermostat schedule for a token and parses the XML reply into a tree: profiles hold
 * schedules, schedules hold their own settings and rooms, and rooms hold settings. execute sends
 * only the token in a gip payload as the UserThermostatGetSchedule command. During parsing,
 * startElement appends a new node under the last node one level up and raises a flag, endElement
 * stores leaf text into the deepest node whose flag is up and lowers the flag on the matching
 * close tag, and characters collects the text in between. New nodes always attach to the last
 * profile and last schedule, so the reply must list elements in nesting order.
 */
package com.telrovik.GOPLib;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GWUserThermostatGetSchedule extends GWRequest {

	public static class Response
	{
		/**
		 * One name, time and temp entry, used both directly under a schedule and under a room.
		 */
		public static class Setting
		{
			public String name = "";
			public String time = "";
			public String temp = "";
		}
		
		public static class Room
		{
			public String id = "";
			public ArrayList<Setting> settings = new ArrayList<Setting>();
		}
		
		public static class Schedule
		{
			public String name = "";
			public String days = "";
			public ArrayList<Setting> settings = new ArrayList<Setting>();
			public ArrayList<Room> rooms = new ArrayList<Room>();
		}
		
		/**
		 * Unlike the other node types these strings start as null, so a profile tag the reply
		 * omits stays null.
		 */
		public static class Profile
		{
			public String id;
			public String name;
			public String fd;
			public String td;
			public String active;
			public String period;
			public String override;
			public ArrayList<Schedule> schedules = new ArrayList<Schedule>();
		}
		
		public ArrayList<Profile> profiles = new ArrayList<Profile>();
	}
	
	public String token = "";
	
	public GWUserThermostatGetSchedule(GWRequestEvent cb) {
		super(cb);
		response = new Response();
	}
	
	public void execute() {
		StringBuilder dataString = new StringBuilder(String.format("<gip><version>1</version><token>%s</token>", xmlEscape(token)));
		dataString.append("</gip>");
		
		// create POST data
		postData.add(new BasicNameValuePair("cmd", "UserThermostatGetSchedule"));
		postData.add(new BasicNameValuePair("data", dataString.toString()));
		
		super.execute();
	}
	
	/**
	 * The flags mirror which elements are open; endElement checks them from deepest to shallowest
	 * so a shared tag such as name lands on the innermost open node.
	 */
	private boolean isProfileElement = false;
	private boolean isScheduleElement = false;
	private boolean isRoomsElement = false;
	private boolean isRoomElement = false;
	private boolean isRoomSettingElement = false;
	private boolean isSettingElement = false;
	
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException
	{
		super.startElement(namespaceURI, localName, qName, atts);
		// Each branch assumes its parent already exists: a schedule before any profile, or a room
		// before any schedule, makes get(size() - 1) ask for index -1 and throw
		// IndexOutOfBoundsException.
		if (localName.compareToIgnoreCase("profile") == 0)
		{
			((Response)response).profiles.add(new Response.Profile());
			isProfileElement = true;
		}
		else if (localName.compareToIgnoreCase("schedule") == 0)
		{
			((Response)response).profiles.get(((Response)response).profiles.size() - 1).schedules.add(new Response.Schedule());
			isScheduleElement = true;
		}
		else if (localName.compareToIgnoreCase("room") == 0)
		{
			((Response)response).profiles.get(((Response)response).profiles.size() - 1).schedules.get(((Response)response).profiles.get(((Response)response).profiles.size() - 1).schedules.size() - 1).rooms.add(new Response.Room());
			isRoomElement = true;
		}
		else if (isRoomElement && localName.compareToIgnoreCase("setting") == 0)
		{
			int profile_lastindex = ((Response)response).profiles.size() - 1;
			int schedule_lastindex = ((Response)response).profiles.get(profile_lastindex).schedules.size() - 1;
			int room_lastindex = ((Response)response).profiles.get(profile_lastindex).schedules.get(schedule_lastindex).rooms.size() - 1;
			((Response)response).profiles.get(profile_lastindex).schedules.get(schedule_lastindex).rooms.get(room_lastindex).settings.add(new Response.Setting());
			isRoomSettingElement = true;
		}
		else if (localName.compareToIgnoreCase("setting") == 0)
		{
			((Response)response).profiles.get(((Response)response).profiles.size() - 1).schedules.get(((Response)response).profiles.get(((Response)response).profiles.size() - 1).schedules.size() - 1).settings.add(new Response.Setting());
			isSettingElement = true;
		}
		// Clearing on every start tag leaves only a leaf's own text in the buffer when its end tag
		// arrives.
		parseString.setLength(0);
	}
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException
	{
		super.endElement(namespaceURI, localName, qName);
		
		final String parseStr = super.xmlUnescape(parseString.toString());
		
		if (localName != null && parseString != null)
		{
			// rc is matched first and joined by else, so it is never also stored as a field;
			// non-numeric rc text makes parseInt throw.
			if (localName.compareToIgnoreCase("rc") == 0)
				resultCode = Integer.parseInt(parseStr);
			else if (isRoomSettingElement)
			{
				int profile_lastindex = ((Response)response).profiles.size() - 1;
				int schedule_lastindex = ((Response)response).profiles.get(profile_lastindex).schedules.size() - 1;
				int room_lastindex = ((Response)response).profiles.get(profile_lastindex).schedules.get(schedule_lastindex).rooms.size() - 1;
				int setting_lastindex = ((Response)response).profiles.get(profile_lastindex).schedules.get(schedule_lastindex).rooms.get(room_lastindex).settings.size() - 1;
				if (localName.compareToIgnoreCase("name") == 0)
					((Response)response).profiles.get(profile_lastindex).schedules.get(schedule_lastindex).rooms.get(room_lastindex).settings.get(setting_lastindex).name = parseStr;
				else if (localName.compareToIgnoreCase("time") == 0)
					((Response)response).profiles.get(profile_lastindex).schedules.get(schedule_lastindex).rooms.get(room_lastindex).settings.get(setting_lastindex).time = parseStr;
				else if (localName.compareToIgnoreCase("temp") == 0)
					((Response)response).profiles.get(profile_lastindex).schedules.get(schedule_lastindex).rooms.get(room_lastindex).settings.get(setting_lastindex).temp = parseStr;
			}
			else if (isSettingElement)
			{
				int profile_lastindex = ((Response)response).profiles.size() - 1;
				int schedule_lastindex = ((Response)response).profiles.get(profile_lastindex).schedules.size() - 1;
				int setting_lastindex = ((Response)response).profiles.get(profile_lastindex).schedules.get(schedule_lastindex).settings.size() - 1;
				if (localName.compareToIgnoreCase("name") == 0)
					((Response)response).profiles.get(profile_lastindex).schedules.get(schedule_lastindex).settings.get(setting_lastindex).name = parseStr;
				else if (localName.compareToIgnoreCase("time") == 0)
					((Response)response).profiles.get(profile_lastindex).schedules.get(schedule_lastindex).settings.get(setting_lastindex).time = parseStr;
				else if (localName.compareToIgnoreCase("temp") == 0)
					((Response)response).profiles.get(profile_lastindex).schedules.get(schedule_lastindex).settings.get(setting_lastindex).temp = parseStr;
			}
			else if (isRoomElement)
			{
				int profile_lastindex = ((Response)response).profiles.size() - 1;
				int schedule_lastindex = ((Response)response).profiles.get(profile_lastindex).schedules.size() - 1;
				int room_lastindex = ((Response)response).profiles.get(profile_lastindex).schedules.get(schedule_lastindex).rooms.size() - 1;
				if (localName.compareToIgnoreCase("id") == 0)
					((Response)response).profiles.get(profile_lastindex).schedules.get(((Response)response).profiles.get(profile_lastindex).schedules.size() - 1).rooms.get(room_lastindex).id = parseStr;
			}
			else if (isScheduleElement)
			{
				int profile_lastindex = ((Response)response).profiles.size() - 1;
				if (localName.compareToIgnoreCase("name") == 0)
					((Response)response).profiles.get(profile_lastindex).schedules.get(((Response)response).profiles.get(profile_lastindex).schedules.size() - 1).name = parseStr;
				else if (localName.compareToIgnoreCase("days") == 0)
					((Response)response).profiles.get(profile_lastindex).schedules.get(((Response)response).profiles.get(profile_lastindex).schedules.size() - 1).days = parseStr;
			}
			else if (isProfileElement)
			{
				int profile_lastindex = ((Response)response).profiles.size() - 1;
				if (localName.compareToIgnoreCase("id") == 0)
					((Response)response).profiles.get(profile_lastindex).id = parseStr;
				else if (localName.compareToIgnoreCase("name") == 0)
					((Response)response).profiles.get(profile_lastindex).name = parseStr;
				else if (localName.compareToIgnoreCase("fd") == 0)
					((Response)response).profiles.get(profile_lastindex).fd = parseStr;
				else if (localName.compareToIgnoreCase("td") == 0)
					((Response)response).profiles.get(profile_lastindex).td = parseStr;
				else if (localName.compareToIgnoreCase("active") == 0)
					((Response)response).profiles.get(profile_lastindex).active = parseStr;
				else if (localName.compareToIgnoreCase("period") == 0)
					((Response)response).profiles.get(profile_lastindex).period = parseStr;
				else if (localName.compareToIgnoreCase("override") == 0)
					((Response)response).profiles.get(profile_lastindex).override = parseStr;
			}
		}
		
		// Flags drop only after the text is stored, so the closing tag's own text is handled while
		// its element still counts as open.
		if (localName != null)
		{
			if (localName.compareToIgnoreCase("profile") == 0)
				isProfileElement = false;
			else if (localName.compareToIgnoreCase("schedule") == 0)
				isScheduleElement = false;
			else if (isRoomElement && localName.compareToIgnoreCase("setting") == 0)
				isRoomSettingElement = false;
			else if (localName.compareToIgnoreCase("room") == 0)
				isRoomElement = false;
			else if (localName.compareToIgnoreCase("setting") == 0)
				isSettingElement = false;
		}
	}
	public void characters(char[] ch, int start, int length) throws SAXException
	{
		super.characters(ch, start, length);
		// Appended because SAX may split an element's text across several calls.
		parseString.append(ch, start, length);
	}
}
