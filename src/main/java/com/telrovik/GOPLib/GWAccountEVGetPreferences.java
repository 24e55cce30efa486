/*
 * Fetches per-vehicle charging preferences: execute posts an AccountEVGetPreferences command
 * carrying the escaped token, and the SAX callbacks then fill a Response with one Evs per ev
 * element, each holding its Schedules. startElement creates list entries and raises the
 * isEvElement and isScheduleElement flags, characters collects text into the shared parseString
 * buffer, and endElement copies the unescaped text into the most recently added entry. Because
 * parseString is cleared at every start tag, endElement only sees text read since the latest
 * element opened.
 */
package com.telrovik.GOPLib;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GWAccountEVGetPreferences extends GWRequest
{
	public String token = "";
	public GWAccountEVGetPreferences(GWRequestEvent cb)
	{
		super(cb);
		// Must be set here because every parse callback casts response to this class's Response.
		response = new Response();
	}

	public class Response
	{
		/**
		 * Stays null until a gip start tag is parsed, and each gip start replaces it with a fresh
		 * empty list, so ev and schedule elements are expected only inside gip.
		 */
		public ArrayList<Evs> evs;
	}
	
	public class Schedules
	{
		public String day = "";
		public String reqtime = "";
		public String chargemin = "";

	}
	
	public class Evs
	{
		public String did = "";
		public String configured = "";
		public String currentchargepct = "";
		public String chargestate = "";
		public String chargeactivate = "";
		public String currentmileage = "";
		public String optimizemethod = "";
		public String reqtime = "";
		public String reqfullcharge = "";
		public String reqchargepct = "";
		/**
		 * Created empty when its ev element opens, so the schedule elements that follow can always
		 * append to it.
		 */
		public ArrayList<Schedules> schedules;
	}
	
	public void execute()
	{		
		// The request carries only the version and the XML-escaped token.
		String dataString = String.format("<gip><version>1</version><token>%s</token></gip>", xmlEscape(this.token) );
		this.postData.add(new BasicNameValuePair("cmd", "AccountEVGetPreferences"));
		this.postData.add(new BasicNameValuePair("data", dataString));
		super.execute();
	}
	
	/**
	 * Set while inside an ev element and cleared at its end tag; ev field tags are written into
	 * the last Evs only while this holds.
	 */
	public boolean isEvElement = false;
	/**
	 * Checked before isEvElement in endElement, so a reqtime inside a schedule goes to that
	 * schedule and not to the enclosing ev.
	 */
	public boolean isScheduleElement = false;
	
	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException
	{
		super.startElement(namespaceURI, localName, qName, atts);
		if(localName.compareToIgnoreCase("gip") == 0)
		{	
			((Response)response).evs = new ArrayList<Evs>();
		}
		else if(localName.compareToIgnoreCase("ev") == 0)
		{
			// The new Evs is appended last, which makes it the target of every later field and
			// schedule tag until another ev opens.
			Evs ev = new Evs();
			ev.schedules = new ArrayList<Schedules>();
			((Response)response).evs.add(ev);
			isEvElement = true;
		}
		else if(localName.compareToIgnoreCase("schedule") == 0)
		{
			((Response)response).evs.get(((Response)response).evs.size() -1).schedules.add(new Schedules());
			isScheduleElement = true;
		}
		// Clearing here means a leaf element's end tag sees exactly its own text, while a parent's
		// end tag sees only text that came after its last child opened.
		parseString.setLength(0);
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException
	{
		super.endElement(namespaceURI, localName, qName);
		String parseStr = super.xmlUnescape(parseString.toString() );
		if(localName == null || parseString == null)
			return;
		
		// rc is handled at any nesting depth; non-numeric text makes Integer.parseInt throw
		// NumberFormatException out of the parse.
		if(localName.compareToIgnoreCase("rc") == 0)
			resultCode = Integer.parseInt( parseStr );
		else if(isScheduleElement)
		{
			// Example: for <ev><did>7</did><schedule><day>2</day></schedule></ev>, day "2" lands
			// in schedules.get(0) of the Evs whose did is "7", since both lookups take the last
			// element of their list.
			if(localName.compareToIgnoreCase("day") == 0)
				((Response)response).evs.get(((Response)response).evs.size() -1).schedules.get(((Response)response).evs.get(((Response)response).evs.size() -1).schedules.size() -1).day = parseStr;
			else if(localName.compareToIgnoreCase("reqtime") == 0)
				((Response)response).evs.get(((Response)response).evs.size() -1).schedules.get(((Response)response).evs.get(((Response)response).evs.size() -1).schedules.size() -1).reqtime = parseStr;
			else if(localName.compareToIgnoreCase("chargemin") == 0)
				((Response)response).evs.get(((Response)response).evs.size() -1).schedules.get(((Response)response).evs.get(((Response)response).evs.size() -1).schedules.size() -1).chargemin = parseStr;
		}
		else if(isEvElement)
		{
			if(localName.compareToIgnoreCase("did") == 0)
				((Response)response).evs.get(((Response)response).evs.size() -1).did = parseStr;
			else if(localName.compareToIgnoreCase("configured") == 0)
				((Response)response).evs.get(((Response)response).evs.size() -1).configured = parseStr;
			else if(localName.compareToIgnoreCase("currentchargepct") == 0)
				((Response)response).evs.get(((Response)response).evs.size() -1).currentchargepct = parseStr;
			else if(localName.compareToIgnoreCase("chargestate") == 0)
				((Response)response).evs.get(((Response)response).evs.size() -1).chargestate = parseStr;
			else if(localName.compareToIgnoreCase("currentmileage") == 0)
				((Response)response).evs.get(((Response)response).evs.size() -1).currentmileage = parseStr;
			else if(localName.compareToIgnoreCase("reqtime") == 0)
				((Response)response).evs.get(((Response)response).evs.size() -1).reqtime = parseStr;
			else if(localName.compareToIgnoreCase("optimizemethod") == 0)
				((Response)response).evs.get(((Response)response).evs.size() -1).optimizemethod = parseStr;
			else if(localName.compareToIgnoreCase("chargeactivate") == 0)
				((Response)response).evs.get(((Response)response).evs.size() -1).chargeactivate = parseStr;
			else if(localName.compareToIgnoreCase("reqfullcharge") == 0)
				((Response)response).evs.get(((Response)response).evs.size() -1).reqfullcharge = parseStr;
			else if(localName.compareToIgnoreCase("reqchargepct") == 0)
				((Response)response).evs.get(((Response)response).evs.size() -1).reqchargepct = parseStr;
		}
		// Flags are cleared after field handling, so the ev and schedule end tags are never taken
		// as fields; closing a schedule leaves isEvElement set, so later ev fields still apply.
		if(localName != null)
		{
			if(localName.compareToIgnoreCase("ev") == 0)
				isEvElement = false;
			else if(localName.compareToIgnoreCase("schedule") == 0)
				isScheduleElement = false;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException
	{
		super.characters(ch, start, length);
		// Text can arrive in several chunks for one element, so it is appended rather than
		// assigned.
		parseString.append(ch, start, length);
	}
}
