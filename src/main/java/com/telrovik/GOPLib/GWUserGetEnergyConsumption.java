/*
 * Sends a UserGetEnergyConsumption request carrying only the token and copies five summary values
 * from the reply into Response. execute builds the body, copies it into gcmdDictionary in batch
 * mode, and adds it as the cmd and data fields before calling the base execute. startElement
 * clears parseString, characters accumulates into it, and endElement stores the unescaped text by
 * tag name; rc goes to resultCode.
 */
package com.telrovik.GOPLib;

import java.util.HashMap;

import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GWUserGetEnergyConsumption extends GWRequest {
	public String token = "";

	public GWUserGetEnergyConsumption(GWRequestEvent cb) {
		super(cb);
		this.response = new Response();
	}

	@Override
	public void execute() {
		String dataString = String
				.format("<gip><version>1</version><token>%s</token></gip>",
						this.xmlEscape(this.token));
		if (this.preprocessForBatch) {
			this.gcmdDictionary = new HashMap<String, Object>();
			this.gcmdDictionary.put("gdata", dataString.toString());
			this.gcmdDictionary.put("gcmd", "UserGetEnergyConsumption");
			this.gcmdDictionary.put("cmdOwner", this);
		}
		this.postData.add(new BasicNameValuePair("cmd",
				"UserGetEnergyConsumption"));
		this.postData.add(new BasicNameValuePair("data", dataString));
		super.execute();
	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		super.startElement(namespaceURI, localName, qName, atts);

		// Reset on each start tag so that each stored value holds only the text of its own
		// element.
		this.parseString.setLength(0);
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		super.endElement(namespaceURI, localName, qName);

		String parseStr = super.xmlUnescape(this.parseString.toString());
		if (localName != null && parseString != null) {
			if (localName.compareToIgnoreCase("rc") == 0) {
				// The rc text must be a decimal integer; otherwise Integer.parseInt throws
				// NumberFormatException out of this callback.
				this.resultCode = Integer.parseInt(parseStr);
			} else if (localName.compareToIgnoreCase("energynow") == 0) {
				((Response) response).energynow = parseStr;
			} else if (localName.compareToIgnoreCase("energyavg") == 0) {
				((Response) response).energyavg = parseStr;
			} else if (localName.compareToIgnoreCase("energyregion") == 0) {
				((Response) response).energyregion = parseStr;
			} else if (localName.compareToIgnoreCase("costtoday") == 0) {
				((Response) response).costtoday = parseStr;
			} else if (localName.compareToIgnoreCase("costmonth") == 0) {
				((Response) response).costmonth = parseStr;
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);

		this.parseString.append(ch, start, length);
	}

	public static class Response {
		/**
		 * Values are kept as the raw text from the reply, not as parsed numbers, and stay empty
		 * when their tag is absent.
		 */
		public String energynow = "";
		public String energyavg = "";
		public String energyregion = "";
		public String costtoday = "";
		public String costmonth = "";
	}
}
