/*
 * Builds and sends an AccountSetPreferences request, then reads the reply's result code. execute
 * wraps the token and each preference flag that is not null in a <gip> XML body, adds it with the
 * command name to postData, and then calls GWRequest.execute. While the reply is parsed, the SAX
 * callbacks share the parseString buffer: startElement clears it, characters fills it, and
 * endElement turns the text of an rc element into resultCode.
 */
package com.telrovik.GOPLib;

import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * AccountSetPreferences(xparent: <gip>, name: AccountSetPreferences)
 * - version(type: string, value: '1')
 * - token(type: string, value: '01234567890123456789')
 * - doneoobe(type: string, value: 0|1)
 * - donefirstrun(type: string, value: 0|1)
 * - controlcell(type: string, value: 0|1)
 * - controlwan(type: string, value: 0|1)
 * - controllan(type: string, value: 0|1)
 **/

public class GWAccountSetPreferences extends GWRequest {

    // request class

    public String token = "";

    /**
     * Null leaves the element out of the request; an empty string would still send an empty
     * <doneoobe></doneoobe>, and the same holds for the four flags below.
     */
    public String doneoobe = null;

    public String donefirstrun = null;

    public String controlcell = null;

    public String controlwan = null;

    public String controllan = null;

    // response class
    public static class Response {

    }

    public GWAccountSetPreferences(final GWRequestEvent callback) {

        super(callback);

        this.response = new Response();
    }

    @Override
    public void execute() {

        // build the dataString using all the values
        StringBuilder dataString = new StringBuilder(String.format("<gip><version>1</version><token>%s</token>",
                xmlEscape(token)));

        // Elements go out in this fixed order, each value passed through xmlEscape, so a value
        // such as "1<2" cannot break the XML body.
        if (doneoobe != null) dataString.append(String.format("<doneoobe>%s</doneoobe>", xmlEscape(doneoobe)));
        if (donefirstrun != null) dataString.append(String.format("<donefirstrun>%s</donefirstrun>", xmlEscape(donefirstrun)));
        if (controlcell != null) dataString.append(String.format("<controlcell>%s</controlcell>", xmlEscape(controlcell)));
        if (controlwan != null) dataString.append(String.format("<controlwan>%s</controlwan>", xmlEscape(controlwan)));
        if (controllan != null) dataString.append(String.format("<controllan>%s</controllan>", xmlEscape(controllan)));

        // append the closing tag
        dataString.append("</gip>");

        // No gcmdDictionary is built here, whatever preprocessForBatch holds; both pairs are added
        // before super.execute() runs.
        postData.add(new BasicNameValuePair("cmd", "AccountSetPreferences"));
        postData.add(new BasicNameValuePair("data", dataString.toString()));

        // call execute of base class
        super.execute();
    }

    // XMLReader interface

    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {

        super.startElement(namespaceURI, localName, qName, atts);

        // Reset the string builder
        this.parseString.setLength(0);
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {

        super.endElement(namespaceURI, localName, qName);

        // Unescape the parse string
        String parseStr = xmlUnescape(parseString.toString());

        if (localName != null && parseString != null) {

            if (localName.compareToIgnoreCase("rc") == 0) {
                // Integer.parseInt throws NumberFormatException if the rc text is empty or not a
                // whole number, and that exception leaves this SAX callback.
                resultCode = Integer.parseInt(parseStr);
            }
        }

    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {

        super.characters(ch, start, length);

        // Append rather than assign, because the parser may deliver the text of one element in
        // several characters calls.
        parseString.append(ch, start, length);
    }
}
