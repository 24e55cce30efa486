/*
 * Sends a thermostat schedule update and keeps only the result code from the reply. Callers set
 * token and scheduleData, which is typed as GWUserThermostatGetSchedule.Response, then call
 * execute(). That call writes the first profile as the regular one, and a second one, if present,
 * as an override profile, into a <gip> XML document; execute(String) instead wraps a fragment the
 * caller has already formatted. Both variants add "cmd" and "data" entries to the inherited
 * postData before calling the base execute(). The SAX callbacks share parseString: startElement
 * clears it, characters fills it, and endElement reads the rc element into resultCode.
 */
package com.telrovik.GOPLib;

import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GWUserThermostatSetSchedule extends GWRequest
{
    /**
     * Has no fields because the only reply value kept is the rc element, which goes into the
     * inherited resultCode.
     */
    public static class Response
    {
    }
    
    /**
     * Input for the no-argument execute(). It must be set before that call and hold at least one
     * profile whose schedules list is non-null, because get(0) and schedules.size() are called
     * without checks.
     */
    public GWUserThermostatGetSchedule.Response scheduleData;
    /**
     * Written inside the <token> element. Its empty default means string building never sees null.
     */
    public String token = "";
    
    public GWUserThermostatSetSchedule(GWRequestEvent callback)
    {
        super(callback);
        
        // Puts the empty reply holder into the inherited response field.
        response = new Response();
    }
    
    /**
     * Execute the request with the given data.
     * @param data The pre-formatted extra data for the <gip></gip> wrapper tag to send to the server.
     */
    public void execute(String data)
    {
        // Uses the same <version>1</version> header as the no-argument variant, so the two
        // requests differ only in the body.
        String header = "<gip><version>1</version><token>" + token + "</token>";
        String footer = "</gip>";
        
        postData.add(new BasicNameValuePair("cmd", "UserThermostatSetSchedule"));
        // The data string goes between header and footer exactly as given, so it must already be
        // escaped, well-formed XML for the gip body.
        postData.add(new BasicNameValuePair("data",header + data + footer));
        
        super.execute();
    }

    /**
     * Execute the request, building the data from scheduleData. The first profile is the regular one,
     * an optional second profile is sent as the override profile.
     */
    @Override
    public void execute()
    {
        // Every text value goes through xmlEscape before it is placed between tags, so characters
        // such as < or & inside a name cannot break the document structure.
        StringBuilder dataString = new StringBuilder(String.format("<gip><version>1</version><token>%s</token>", xmlEscape(token)));
        
        dataString.append("<profile>");

        // Optional fields are written only when non-null; a null name or active produces no
        // element at all, not an empty one.
        if (scheduleData.profiles.get(0).name != null)
        {
            dataString.append(String.format("<name>%s</name>",xmlEscape(scheduleData.profiles.get(0).name)));
        }
        if (scheduleData.profiles.get(0).active != null)
        {
            dataString.append(String.format("<active>%s</active>", xmlEscape(scheduleData.profiles.get(0).active)));
        }
        // schedules.size() has no null check, so a profile with a null schedules list throws
        // NullPointerException here.
        for (int i = 0; i < scheduleData.profiles.get(0).schedules.size(); i++)
        {
            dataString.append("<schedule>");
            if (scheduleData.profiles.get(0).schedules.get(i).name != null)
            {
                dataString.append(String.format("<name>%s</name>", xmlEscape(scheduleData.profiles.get(0).schedules.get(i).name)));
            }
            if (scheduleData.profiles.get(0).schedules.get(i).days != null)
            {
                dataString.append(String.format("<days>%s</days>", xmlEscape(scheduleData.profiles.get(0).schedules.get(i).days)));
            }
            // A schedule carries either per-room settings or flat settings, never both. When rooms
            // is non-null and non-empty, the else branch is skipped even if schedule-level
            // settings exist, so a schedule with 2 rooms and 3 flat settings sends only the two
            // rooms.
            if (scheduleData.profiles.get(0).schedules.get(i).rooms != null && scheduleData.profiles.get(0).schedules.get(i).rooms.size() > 0)
            {
                
                dataString.append("<rooms>");
                
                for (int r = 0; r < scheduleData.profiles.get(0).schedules.get(i).rooms.size(); r++)
                {
                    dataString.append("<room>");
                    
                    // In the regular profile, a room's id is written only when that room has at
                    // least one setting; a room with no settings becomes an empty <room></room>.
                    if ((scheduleData.profiles.get(0).schedules.get(i).rooms.get(r)).settings != null && (scheduleData.profiles.get(0).schedules.get(i).rooms.get(r)).settings.size() > 0)
                    {
                        
                        if ((scheduleData.profiles.get(0).schedules.get(i).rooms.get(r)).id != null)
                        {
                            dataString.append(String.format("<id>%s</id>",xmlEscape((scheduleData.profiles.get(0).schedules.get(i).rooms.get(r)).id)));
                        }
                        
                        for (int j = 0; j < (scheduleData.profiles.get(0).schedules.get(i).rooms.get(r)).settings.size(); j++)
                        {
                            // Each setting writes name, time and temp in that order, and each one
                            // only when it is non-null.
                            dataString.append("<setting>");
                            if (((scheduleData.profiles.get(0).schedules.get(i).rooms.get(r)).settings.get(j)).name != null)
                            {
                                dataString.append(String.format("<name>%s</name>",xmlEscape(((scheduleData.profiles.get(0).schedules.get(i).rooms.get(r)).settings.get(j)).name)));
                            }
                            if (((scheduleData.profiles.get(0).schedules.get(i).rooms.get(r)).settings.get(j)).time != null)
                            {
                                dataString.append(String.format("<time>%s</time>",xmlEscape(((scheduleData.profiles.get(0).schedules.get(i).rooms.get(r)).settings.get(j)).time)));
                            }
                            if (((scheduleData.profiles.get(0).schedules.get(i).rooms.get(r)).settings.get(j)).temp != null)
                            {
                                dataString.append(String.format("<temp>%s</temp>",xmlEscape(((scheduleData.profiles.get(0).schedules.get(i).rooms.get(r)).settings.get(j)).temp)));
                            }
                            dataString.append("</setting>");                            
                        }
                    }
                    dataString.append("</room>");
                }
                
                dataString.append("</rooms>");
                
            }
            else if (scheduleData.profiles.get(0).schedules.get(i).settings != null && scheduleData.profiles.get(0).schedules.get(i).settings.size() > 0)
            {
                for (int j = 0; j < scheduleData.profiles.get(0).schedules.get(i).settings.size(); j++)
                {
                    dataString.append("<setting>");
                    if ((scheduleData.profiles.get(0).schedules.get(i).settings.get(j)).name != null)
                    {
                        dataString.append(String.format("<name>%s</name>",xmlEscape((scheduleData.profiles.get(0).schedules.get(i).settings.get(j)).name)));
                    }
                    if ((scheduleData.profiles.get(0).schedules.get(i).settings.get(j)).time != null)
                    {
                        dataString.append(String.format("<time>%s</time>",xmlEscape((scheduleData.profiles.get(0).schedules.get(i).settings.get(j)).time)));
                    }
                    if ((scheduleData.profiles.get(0).schedules.get(i).settings.get(j)).temp != null)
                    {
                        dataString.append(String.format("<temp>%s</temp>",xmlEscape((scheduleData.profiles.get(0).schedules.get(i).settings.get(j)).temp)));
                    }
                    dataString.append("</setting>");
                }
            }
            dataString.append("</schedule>");
        }
        dataString.append("</profile>");

        // Only index 1 is read, so any profiles after the second are ignored; a single-profile
        // list sends no override block.
        if (scheduleData.profiles.size() > 1)
        {
            dataString.append("<profile>");

            if (scheduleData.profiles.get(1).name != null)
            {
                dataString.append(String.format("<name>%s</name>",xmlEscape(scheduleData.profiles.get(1).name)));
            }
            else
            {
                // A null name is replaced by the literal "override", so the override profile
                // always carries a name element.
                dataString.append(String.format("<name>%s</name>","override"));
            }
            if (scheduleData.profiles.get(1).active != null)
            {
                dataString.append(String.format("<active>%s</active>", xmlEscape(scheduleData.profiles.get(1).active)));
            }
            // Always marks this second profile as the override, whatever its own fields hold.
            dataString.append("<override>1</override>");
            // period is written only for the override profile; the regular profile never sends it.
            if (scheduleData.profiles.get(1).period != null)
            {
                dataString.append(String.format("<period>%s</period>", xmlEscape(scheduleData.profiles.get(1).period)));
            }
            for (int i = 0; i < scheduleData.profiles.get(1).schedules.size(); i++)
            {
                dataString.append("<schedule>");
                if (scheduleData.profiles.get(1).schedules.get(i).name != null)
                {
                    dataString.append(String.format("<name>%s</name>", xmlEscape(scheduleData.profiles.get(1).schedules.get(i).name)));
                }
                if (scheduleData.profiles.get(1).schedules.get(i).days != null)
                {
                    dataString.append(String.format("<days>%s</days>", xmlEscape(scheduleData.profiles.get(1).schedules.get(i).days)));
                }
                if (scheduleData.profiles.get(1).schedules.get(i).rooms != null && scheduleData.profiles.get(1).schedules.get(i).rooms.size() > 0)
                {

                    dataString.append("<rooms>");

                    for (int r = 0; r < scheduleData.profiles.get(1).schedules.get(i).rooms.size(); r++)
                    {
                        dataString.append("<room>");

                        // Unlike the regular profile, the override profile writes the room id
                        // first and whether or not the room has settings.
                        if ((scheduleData.profiles.get(1).schedules.get(i).rooms.get(r)).id != null)
                        {
                            dataString.append(String.format("<id>%s</id>",xmlEscape((scheduleData.profiles.get(1).schedules.get(i).rooms.get(r)).id)));
                        }
                        if ((scheduleData.profiles.get(1).schedules.get(i).rooms.get(r)).settings != null && (scheduleData.profiles.get(1).schedules.get(i).rooms.get(r)).settings.size() > 0)
                        {

                            for (int j = 0; j < (scheduleData.profiles.get(1).schedules.get(i).rooms.get(r)).settings.size(); j++)
                            {
                                dataString.append("<setting>");
                                if (((scheduleData.profiles.get(1).schedules.get(i).rooms.get(r)).settings.get(j)).name != null)
                                {
                                    dataString.append(String.format("<name>%s</name>",xmlEscape(((scheduleData.profiles.get(1).schedules.get(i).rooms.get(r)).settings.get(j)).name)));
                                }
                                if (((scheduleData.profiles.get(1).schedules.get(i).rooms.get(r)).settings.get(j)).time != null)
                                {
                                    dataString.append(String.format("<time>%s</time>",xmlEscape(((scheduleData.profiles.get(1).schedules.get(i).rooms.get(r)).settings.get(j)).time)));
                                }
                                if (((scheduleData.profiles.get(1).schedules.get(i).rooms.get(r)).settings.get(j)).temp != null)
                                {
                                    dataString.append(String.format("<temp>%s</temp>",xmlEscape(((scheduleData.profiles.get(1).schedules.get(i).rooms.get(r)).settings.get(j)).temp)));
                                }
                                dataString.append("</setting>");                            
                            }
                        }
                        dataString.append("</room>");
                    }

                    dataString.append("</rooms>");

                }
                else if (scheduleData.profiles.get(1).schedules.get(i).settings != null && scheduleData.profiles.get(1).schedules.get(i).settings.size() > 0)
                {
                    for (int j = 0; j < scheduleData.profiles.get(1).schedules.get(i).settings.size(); j++)
                    {
                        dataString.append("<setting>");
                        if ((scheduleData.profiles.get(1).schedules.get(i).settings.get(j)).name != null)
                        {
                            dataString.append(String.format("<name>%s</name>",xmlEscape((scheduleData.profiles.get(1).schedules.get(i).settings.get(j)).name)));
                        }
                        if ((scheduleData.profiles.get(1).schedules.get(i).settings.get(j)).time != null)
                        {
                            dataString.append(String.format("<time>%s</time>",xmlEscape((scheduleData.profiles.get(1).schedules.get(i).settings.get(j)).time)));
                        }
                        if ((scheduleData.profiles.get(1).schedules.get(i).settings.get(j)).temp != null)
                        {
                            dataString.append(String.format("<temp>%s</temp>",xmlEscape((scheduleData.profiles.get(1).schedules.get(i).settings.get(j)).temp)));
                        }
                        dataString.append("</setting>");
                    }
                }
                dataString.append("</schedule>");
            }
            dataString.append("</profile>");
        }
        dataString.append("</gip>");
        
        // The command name matches the one used by execute(String), so both variants reach the
        // same server command.
        postData.add(new BasicNameValuePair("cmd", "UserThermostatSetSchedule"));
        postData.add(new BasicNameValuePair("data",dataString.toString()));
        
        super.execute();
    }
    
    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException
    {
        super.startElement(namespaceURI, localName, qName, atts);
        
       // Clears the text buffer at every opening tag, so endElement sees only the text read since
       // the most recent start tag.
       parseString.setLength(0);
    }
    
    @Override
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException
    {
        super.endElement(namespaceURI, localName, qName);
        
        // The buffered text is unescaped once here and then used for whichever element is ending.
        String parseStr = super.xmlUnescape(parseString.toString());
        
        if (localName != null && parseString != null)
        {
            if (localName.compareToIgnoreCase("rc") == 0)
            {
                // A non-numeric rc body makes Integer.parseInt throw NumberFormatException out of
                // the SAX handler.
                resultCode = Integer.parseInt(parseStr);
            }
        }
    }
    
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException
    {
        super.characters(ch, start, length);
        
        // SAX may split one element's text across several calls, so the text is appended instead
        // of assigned.
        parseString.append(ch, start, length);
    }
    
    
}
