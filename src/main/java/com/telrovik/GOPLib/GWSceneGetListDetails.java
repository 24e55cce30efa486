/*
 * Requests the gateway's scene list with per-scene details and parses the XML reply into a tree of
 * Response.Scene objects, each holding its Device entries and an optional Cmd. execute builds the
 * gip payload from token and the optional did, posts it under the SceneGetListDetails command, and
 * hands off to the base request, which calls startElement, characters and endElement as a SAX
 * handler. startElement appends a new scene, device or cmd object and raises a flag. endElement
 * writes the buffered text into the innermost open object, and each flag is lowered when its
 * container closes. All lookups use the last-added scene and device, so the reply must nest
 * devices inside scenes and cmd inside devices.
 */
package com.telrovik.GOPLib;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

//Example:
//<gip><version>1</version><token>TOKEN</token></gip>
//<gip><scene><sid>1</sid><active>True</active><name>testscene</name><desc></desc><icon>ˆ茫田이 땍ơ캐</icon><device><id>0</id><value>True</value><type>SW</type></device></scene></gip>

//Response.enable
//XML element 'cmd'
//Scene-Device-Cmd.value
//Scene-Device-Cmd.type
//Scene-Device.id
//Scene-Device.value
//Scene-Device.type
//Scene.sid
//Scene.active
//Scene.name
//Scene.desc
//Scene.type
//Scene.icon
//Scene.starttime
//Scene.stoptime
//Scene.image
//Scene.every
//Scene.masterid

public class GWSceneGetListDetails extends GWRequest {

    //Request data
    public String token = "";
    /**
     * Optional: when null no did element is sent, otherwise it is escaped and appended after
     * bigicon.
     */
    public String did = null;
    
    //Response data
    public static class Response {
        public String enable = "";
        /**
         * Scenes are kept in document order, with a new entry appended at each scene start tag;
         * later child values always go into the last one.
         */
        public ArrayList<Scene> scenes = new ArrayList<Scene>();

        public static class Cmd {
            public String value = "";
            public String type = "";
        }
        public static class Device {
            public String id = "";
            public String value = "";
            public String type = "";
            /**
             * Stays null unless the device contains a cmd element, so readers must check it before
             * use.
             */
            public Cmd cmd;
        }
        public static class Scene {
            public String sid = "";
            public String active = "";
            public String name = "";
            public String desc = "";
            public String type = "";
            public String icon = "";
            public String starttime = "";
            public String stoptime = "";
            public String image = "";
            public String every = "";
            public String masterid = "";
            public ArrayList<Device> devices = new ArrayList<Device>();
        }
    }
    
    //Flags to indicate which element we're in
    private boolean isSceneElement = false;
    private boolean isDeviceElement = false;
    /**
     * Checked before the device and scene flags in endElement, because a cmd sits inside a device
     * and shares the value and type element names with it.
     */
    private boolean isCmdElement = false;

    public GWSceneGetListDetails(GWRequestEvent callback) {
        super(callback);
        response = new Response();
    }
    
    @Override
    public void execute() {
        
        // The payload is opened here and closed after the optional did; bigicon is always sent as
        // 1.
        StringBuilder dataString = new StringBuilder(String.format("<gip><version>1</version><token>%s</token><bigicon>1</bigicon>", xmlEscape(token)));
        if (did != null) {
            dataString.append(String.format("<did>%s</did>", xmlEscape(did)));
        }
        dataString.append("</gip>");

        // Both form fields, cmd naming the operation and data carrying the XML, are added before
        // super.execute so the base request sees them.
        postData.add(new BasicNameValuePair("cmd", "SceneGetListDetails"));
        postData.add(new BasicNameValuePair("data", dataString.toString()));

        super.execute();
    }
    
    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {

        super.startElement(namespaceURI, localName, qName, atts);
        
        // Each container tag appends a fresh object to the most recently added parent, so a device
        // with no earlier scene, or a cmd with no earlier device, makes get(size() - 1) throw
        // IndexOutOfBoundsException. Names match case-insensitively.
        if (localName.compareToIgnoreCase("scene") == 0) {
            ((Response) response).scenes.add(new Response.Scene());
            isSceneElement = true;
        } else if (localName.compareToIgnoreCase("device") == 0) {
            ((Response) response).scenes.get(((Response) response).scenes.size() - 1).devices.add(new Response.Device());
            isDeviceElement = true;
        } else if (localName.compareToIgnoreCase("cmd") == 0) {
            ((Response) response).scenes.get(((Response) response).scenes.size() - 1).devices.get(((Response) response).scenes.get(((Response) response).scenes.size() - 1).devices.size() - 1).cmd = new Response.Cmd();
            // With the flag raised after the Cmd is created, the following value and type tags are
            // routed to it rather than to the device.
            isCmdElement = true;
        } 

        // The buffer is cleared at every start tag, so it holds only characters read since the
        // latest opening tag; it is not cleared at end tags, but container end tags match no field
        // name, so leftover text is never stored.
        parseString.setLength(0);
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
        super.endElement(namespaceURI, localName, qName);
        
        // Text is unescaped once here, before the tag name decides which field receives it.
        String parseStr = super.xmlUnescape(parseString.toString());

        if (localName != null && parseString != null)
        {
            // rc and enable are matched ahead of the flags, so they are stored wherever they
            // appear; a non-numeric rc makes Integer.parseInt throw NumberFormatException.
            if (localName.compareToIgnoreCase("rc") == 0) {
                resultCode = Integer.parseInt(parseStr);
            } else if (localName.compareToIgnoreCase("enable") == 0) {
                ((Response) response).enable = parseStr;
            } else if (isCmdElement) {
            	// scene is the last scene added; the last device in it owns the cmd being filled.
            	Response.Scene scene = ((Response)response).scenes.get(((Response)response).scenes.size() - 1);
            	if (localName.compareToIgnoreCase("value") == 0) {
            		scene.devices.get(scene.devices.size() - 1).cmd.value = parseStr;
            	} else if (localName.compareToIgnoreCase("type") == 0) {
            		scene.devices.get(scene.devices.size() - 1).cmd.type = parseStr;
            	}
            } else if (isDeviceElement) {
            	// value and type inside an open cmd were taken above, so here they belong to the
            	// device; this branch precedes the scene branch so a device's type does not
            	// overwrite Scene.type.
            	Response.Scene scene = ((Response)response).scenes.get(((Response)response).scenes.size() - 1);
            	if (localName.compareToIgnoreCase("id") == 0) {
            		scene.devices.get(scene.devices.size() - 1).id = parseStr;
            	} else if (localName.compareToIgnoreCase("value") == 0) {
            		scene.devices.get(scene.devices.size() - 1).value = parseStr;
            	} else if (localName.compareToIgnoreCase("type") == 0) {
            		scene.devices.get(scene.devices.size() - 1).type = parseStr;
            	}
            } else if (isSceneElement) {
            	
            	// Only direct scene children reach here; in the sample reply sid 1, active True
            	// and name testscene fill the last scene, while the device's id, value and type
            	// were taken by the branch above.
            	if (localName.compareToIgnoreCase("sid") == 0) {
            		((Response)response).scenes.get(((Response)response).scenes.size() - 1).sid = parseStr;
            	} else if (localName.compareToIgnoreCase("active") == 0) {
            		((Response)response).scenes.get(((Response)response).scenes.size() - 1).active = parseStr;
            	} else if (localName.compareToIgnoreCase("name") == 0) {
            		((Response)response).scenes.get(((Response)response).scenes.size() - 1).name = parseStr;
            	} else if (localName.compareToIgnoreCase("desc") == 0) {
            		((Response)response).scenes.get(((Response)response).scenes.size() - 1).desc = parseStr;
            	} else if (localName.compareToIgnoreCase("type") == 0) {
            		((Response)response).scenes.get(((Response)response).scenes.size() - 1).type = parseStr;
            	} else if (localName.compareToIgnoreCase("icon") == 0) {
            		((Response)response).scenes.get(((Response)response).scenes.size() - 1).icon = parseStr;
            	} else if (localName.compareToIgnoreCase("starttime") == 0) {
            		((Response)response).scenes.get(((Response)response).scenes.size() - 1).starttime = parseStr;
            	} else if (localName.compareToIgnoreCase("stoptime") == 0) {
            		((Response)response).scenes.get(((Response)response).scenes.size() - 1).stoptime = parseStr;
            	} else if (localName.compareToIgnoreCase("image") == 0) {
            		((Response)response).scenes.get(((Response)response).scenes.size() - 1).image = parseStr;
            	} else if (localName.compareToIgnoreCase("every") == 0) {
            		((Response)response).scenes.get(((Response)response).scenes.size() - 1).every = parseStr;
            	} else if (localName.compareToIgnoreCase("masterid") == 0) {
            		((Response)response).scenes.get(((Response)response).scenes.size() - 1).masterid = parseStr;
            	}
            }
        }
        
        // Flags are lowered only after the dispatch above and only for the matching container, so
        // closing an inner element leaves the outer flags set.
        if (localName != null) {
            if (localName.compareToIgnoreCase("scene") == 0) {
                isSceneElement = false;
            } else if (localName.compareToIgnoreCase("device") == 0) {
            	isDeviceElement = false;
            } else if (localName.compareToIgnoreCase("cmd") == 0) {
            	isCmdElement = false;
            }
        }
    }
    
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        // SAX may deliver one element's text in several chunks, so each call appends rather than
        // replaces.
        parseString.append(ch,start,length);
    }
}
