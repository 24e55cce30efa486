/*
 * Builds the UserGetChart request body from a token and five optional filters, and fills a Chart
 * with the reply's values. execute posts the body as the data form field and, in batch mode, also
 * records it in gcmdDictionary. The three SAX callbacks share parseString: startElement clears it,
 * characters appends to it, and endElement unescapes it and stores it in the Chart field that
 * matches the closing tag, ignoring case.
 */
package com.telrovik.GOPLib;

import java.util.HashMap;

import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GWUserGetChart extends GWRequest {
	public String token = "";
	/**
	 * The five filters below are optional: null leaves the element out of the request, while an
	 * empty string still sends an empty element.
	 */
	public String datatype = null;
	public String fd = null;
	public String td = null;
	public String period = null;
	public String feed = null;

	public GWUserGetChart(GWRequestEvent cb) {
		super(cb);
		this.response = new Response();
	}

	@Override
	public void execute() {
		StringBuilder dataString = new StringBuilder(String.format(
				"<gip><version>1</version><token>%s</token>",
				this.xmlEscape(this.token)));
		// Elements are appended in a fixed order, each only when its field is not null; with token
		// T and only period set to p the body is
		// <gip><version>1</version><token>T</token><period>p</period></gip>.
		if (this.datatype != null) {
			dataString.append(String.format("<datatype>%s</datatype>",
					this.xmlEscape(this.datatype)));
		}
		if (this.fd != null) {
			dataString.append(String.format("<fd>%s</fd>",
					this.xmlEscape(this.fd)));
		}
		if (this.td != null) {
			dataString.append(String.format("<td>%s</td>",
					this.xmlEscape(this.td)));
		}
		if (this.period != null) {
			dataString.append(String.format("<period>%s</period>",
					this.xmlEscape(this.period)));
		}
		if (this.feed != null) {
			dataString.append(String.format("<feed>%s</feed>",
					this.xmlEscape(this.feed)));
		}
		dataString.append("</gip>");
		// In batch mode the body, the command name and this request are also kept in
		// gcmdDictionary under gdata, gcmd and cmdOwner; the form fields below are added either
		// way.
		if (this.preprocessForBatch) {
			this.gcmdDictionary = new HashMap<String, Object>();
			this.gcmdDictionary.put("gdata", dataString.toString());
			this.gcmdDictionary.put("gcmd", "UserGetChart");
			this.gcmdDictionary.put("cmdOwner", this);
		}
		this.postData.add(new BasicNameValuePair("cmd", "UserGetChart"));
		this.postData.add(new BasicNameValuePair("data", dataString.toString()));
		super.execute();
	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		super.startElement(namespaceURI, localName, qName, atts);

		// Clearing on every start tag means endElement sees only the text written since the most
		// recent opening tag, so a leaf element's value carries no text from earlier siblings.
		this.parseString.setLength(0);
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		super.endElement(namespaceURI, localName, qName);

		String parseStr = super.xmlUnescape(this.parseString.toString());
		if (localName != null && parseString != null) {
			if (localName.compareToIgnoreCase("rc") == 0) {
				// Integer.parseInt throws NumberFormatException out of this callback when the rc
				// text is empty or not a decimal integer.
				this.resultCode = Integer.parseInt(parseStr);
			} else if (localName.compareToIgnoreCase("data") == 0) {
				((Response) response).chart.data = parseStr;
			} else if (localName.compareToIgnoreCase("datahouse") == 0) {
				((Response) response).chart.datahouse = parseStr;
			} else if (localName.compareToIgnoreCase("avg") == 0) {
				((Response) response).chart.avg = parseStr;
			} else if (localName.compareToIgnoreCase("power") == 0) {
				((Response) response).chart.power = parseStr;
			} else if (localName.compareToIgnoreCase("poweravg") == 0) {
				((Response) response).chart.poweravg = parseStr;
			} else if (localName.compareToIgnoreCase("energyperday") == 0) {
				((Response) response).chart.energyperday = parseStr;
			} else if (localName.compareToIgnoreCase("costperday") == 0) {
				((Response) response).chart.costperday = parseStr;
			} else if (localName.compareToIgnoreCase("energyperhour") == 0) {
				((Response) response).chart.energyperhour = parseStr;
			} else if (localName.compareToIgnoreCase("costperhour") == 0) {
				((Response) response).chart.costperhour = parseStr;
			} else if (localName.compareToIgnoreCase("energyperweek") == 0) {
				((Response) response).chart.energyperweek = parseStr;
			} else if (localName.compareToIgnoreCase("costperweek") == 0) {
				((Response) response).chart.costperweek = parseStr;
			} else if (localName.compareToIgnoreCase("energypermonth") == 0) {
				((Response) response).chart.energypermonth = parseStr;
			} else if (localName.compareToIgnoreCase("costpermonth") == 0) {
				((Response) response).chart.costpermonth = parseStr;
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);

		// One element's text may arrive over several characters calls, so the pieces are appended
		// rather than assigned.
		this.parseString.append(ch, start, length);
	}

	public static class Response {
		public Chart chart = new Chart();

		/**
		 * Every field starts as an empty string, so a tag missing from the reply leaves its field
		 * empty rather than null.
		 */
		public static class Chart {
			public String data = "";
			public String datahouse = "";
			public String avg = "";
			public String power = "";
			public String poweravg = "";
			public String energyperday = "";
			public String costperday = "";
			public String energyperhour = "";
			public String costperhour = "";
			public String energyperweek = "";
			public String costperweek = "";
			public String energypermonth = "";
			public String costpermonth = "";
		}
	}
}
