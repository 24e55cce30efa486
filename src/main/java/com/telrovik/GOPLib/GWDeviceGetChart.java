package com.telrovik.GOPLib;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 DeviceGetChart(xparent: gip, name: DeviceGetChart)
 - version(type: int, value: '1')
 - token(type: string, value: '01234567890123456789')
 - did(type: string, value: 'XXYYYYYY' [LT=XX XXX XX, jennet= XX FF FFFF, LT0/UTL0 0/0/0 use signed dec])
 - fd(type: string, value: '20130101152200')
 - td(type: string, value: '20130101152200')
 - period(type: string, value: '[15m|h|d|mo|y] start period will be computed automatically')
 - feed(type: string, value: '[healthy|power|poweravg]')
 */

public class GWDeviceGetChart extends GWRequest {

    // request class
    /**
     * facilitates passing all required Request parameters
     DeviceGetChart(xparent: gip, name: DeviceGetChart)
     - version(type: int, value: '1')
     - token(type: string, value: '01234567890123456789')
     - did(type: string, value: 'XXYYYYYY' [LT=XX XXX XX, jennet= XX FF FFFF, LT0/UTL0 0/0/0 use signed dec])
     - fd(type: string, value: '20130101152200')
     - td(type: string, value: '20130101152200')
     - period(type: string, value: '[15m|h|d|mo|y] start period will be computed automatically')
     - feed(type: string, value: '[healthy|power|poweravg]')
     */
    public String token = "";

    public String did = "";

    public String fd = "";

    public String td = "";

    public String period = "";

    public String feed = "";

    // response class

    public static class Response {

        public static class Chart {

            public String data = "";

            public String avg = "";

            public String power = "";

            public String poweravg = "";
        }

        public Chart chart;

        public Response() {

            this.chart = new Chart();
        }
    }

    public GWDeviceGetChart(final GWRequestEvent callback) {

        super(callback);

        this.response = new Response();
    }

    public void execute() {

        StringBuilder dataString = new StringBuilder(String.format("<gip><version>1</version><token>%s</token>",
                xmlEscape(token)));

        // Precedence: an fd/td range wins over period, and period wins over the default window.
        // did is added in every branch.
        if (fd != null && fd.length() > 0 && td != null && td.length() > 0) {
            if ((did != null)) dataString.append(String.format("<did>%s</did>", xmlEscape(did)));
            dataString.append(String.format("<fd>%s</fd>", xmlEscape(fd)));
            dataString.append(String.format("<td>%s</td>", xmlEscape(td)));

            if (feed != null && feed.length() > 0) {
                dataString.append(String.format("<feed>%s</feed>", xmlEscape(feed)));
            }
        }
        else if (period != null && period.length() > 0) {
            // A null did is skipped here, but an empty did still sends an empty element.
            if ((did != null)) dataString.append(String.format("<did>%s</did>", xmlEscape(did)));
            dataString.append(String.format("<period>%s</period>", xmlEscape(period)));

            if (feed != null && feed.length() > 0) {
                dataString.append(String.format("<feed>%s</feed>", xmlEscape(feed)));
            }

        }
        else
        {
            // default to the last six hours, with the date strings in UTC
            Date fromDate = new Date(System.currentTimeMillis() - 3600 * 6 * 1000);
            // UTC keeps the timestamps free of the device time zone. An example of the format:
            // 20130101152200 means 2013-01-01 15:22:00.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            String from = formatter.format(fromDate);

            Date toDate = new Date(System.currentTimeMillis());
            SimpleDateFormat formatter1 = new SimpleDateFormat("yyyyMMddHHmmss");
            formatter1.setTimeZone(TimeZone.getTimeZone("UTC"));
            String to = formatter1.format(toDate);
            // The default window is the last six hours: 3600 * 6 * 1000 = 21,600,000 ms. The two
            // instants are read separately, so the window can be a few ms longer.
            dataString.append(String.format("<did>%s</did><fd>%s</fd><td>%s</td>", xmlEscape(did), xmlEscape(from), xmlEscape(to)));
        }

        dataString.append("</gip>");

        if (preprocessForBatch) {
            gcmdDictionary = new HashMap<String, Object>();
            gcmdDictionary.put("gdata", dataString.toString());
            gcmdDictionary.put("gcmd", "DeviceGetChart");
            gcmdDictionary.put("cmdOwner", this);
        }

        postData.add(new BasicNameValuePair("cmd", "DeviceGetChart"));
        postData.add(new BasicNameValuePair("data", dataString.toString()));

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
                // Element names are matched ignoring case and not by nesting, so any element named
                // data, avg, power or poweravg overwrites the chart field.
                resultCode = Integer.parseInt(parseStr);
            } else if (localName.compareToIgnoreCase("data") == 0) {
                ((Response) response).chart.data = parseStr;
            } else if (localName.compareToIgnoreCase("avg") == 0) {
                ((Response) response).chart.avg = parseStr;
            } else if (localName.compareToIgnoreCase("power") == 0) {
                ((Response) response).chart.power = parseStr;
            } else if (localName.compareToIgnoreCase("poweravg") == 0) {
                ((Response) response).chart.poweravg = parseStr;
            }
        }

    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {

        super.characters(ch, start, length);

        parseString.append(ch, start, length);
    }
}
