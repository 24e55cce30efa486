/*
 * Sends several queued requests as one "GWRBatch" post, parses the combined reply with SAX, and
 * hands each command's gdata back to the request that queued it. execute builds an XML body from
 * gwrcmds, whose maps need "gcmd" and "gdata" entries. The SAX callbacks fill gwrBatchcmds with
 * one map per returned gwrcmd. callback then pairs results with gwrcmds by position, so the reply
 * order must match the send order.
 */
package com.telrovik.GOPLib;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GWRBatch extends GWRequest {
	private ArrayList<HashMap<String,String>> gwrBatchcmds;
	/**
	 * Each map holds "gcmd", "gdata" and a "cmdOwner" request; callback clears the list and sets
	 * it to null.
	 */
	public ArrayList<HashMap<String,Object>> gwrcmds;
	private boolean isGwrcmdElement = false;
	private boolean isGdata = false;
	
	public static class Response {
	}

	/**
	 * addAll copies only the references, so later changes to the caller's list don't reach the
	 * batch, but the maps themselves are shared.
	 */
	public GWRBatch(GWRequest.GWRequestEvent cb, ArrayList<HashMap<String,Object>> gcmdDictionariesCopy) {
		super(cb);
		response = new Response();
		gwrcmds = new ArrayList<HashMap<String,Object>>();
		gwrcmds.addAll(gcmdDictionariesCopy);
	}
	
	@Override
	public void execute() {
		StringBuilder dataString = new StringBuilder(String.format("<gwrcmds>"));
		for (HashMap<String,Object> gwrcmd : gwrcmds) {
			// Values are inserted through toString without escaping; a missing key throws
			// NullPointerException.
			dataString.append(String.format("<gwrcmd><gcmd>%s</gcmd>", gwrcmd.get("gcmd").toString()));
			dataString.append(String.format("<gdata>%s</gdata></gwrcmd>", gwrcmd.get("gdata").toString()));
		}
		dataString.append("</gwrcmds>");
		postData.add(new BasicNameValuePair("cmd", "GWRBatch"));
		postData.add(new BasicNameValuePair("data",dataString.toString()));
		// Reset before super.execute so the parse callbacks have a list to add to.
		gwrBatchcmds = new ArrayList<HashMap<String, String>>();
		super.execute();
	}
	
    @Override
    public void startElement( String namespaceURI, String localName, String qName, Attributes atts ) throws SAXException {
        super.startElement(namespaceURI, localName, qName, atts);
        if (localName.compareToIgnoreCase("gwrcmd") == 0) {
        	// Each gwrcmd opens a fresh map; later fields go into the last map. An element
        	// closing before any gwrcmd has no map and is skipped.
        	gwrBatchcmds.add(new HashMap<String, String>());
        	isGwrcmdElement = true;
        	parseString.setLength(0);
        } else if (localName.compareToIgnoreCase("gdata") == 0) {
        	isGdata = true;
        	parseString.setLength(0);
        } else if (isGdata) {
        	// elements nested in gdata are rebuilt as text for the owning request to parse
        	parseString.append(String.format("<%s>",xmlEscape(localName)));
        }
     }
		
	@Override
    public void endElement( String namespaceURI, String localName, String qName ) throws SAXException {
			super.endElement(namespaceURI, localName, qName);
			// Captured before any closing tag is appended below.
			String parseStr = super.xmlUnescape(parseString.toString());
			if ( localName != null && parseString != null) {
				// Closing tags inside gdata are rebuilt too, so the stored gdata is a whole XML
				// fragment.
				if (isGdata && localName.compareToIgnoreCase("gdata") != 0) {
					parseString.append(String.format("</%s>",xmlEscape(localName)));
				} else if (isGdata && localName.compareToIgnoreCase("gdata") == 0) {
					HashMap<String,String> gwrcmd = gwrBatchcmds.get(gwrBatchcmds.size()-1);
					// Re-escaped so the owner can parse it as XML: text a&b, unescaped from
					// a&amp;b, is stored as a&amp;b again.
					gwrcmd.put(localName, escapeBatchXml(parseStr));
					isGdata = false;
					parseString.setLength(0);
				} else if (isGwrcmdElement) {
					HashMap<String,String> gwrcmd = gwrBatchcmds.get(gwrBatchcmds.size()-1);
					gwrcmd.put(localName, parseStr);
				} else if (!gwrBatchcmds.isEmpty()) {
					HashMap<String,String> gwrcmd = gwrBatchcmds.get(gwrBatchcmds.size()-1);
					gwrcmd.put(localName, parseStr);
				}
			}
			if (localName != null && localName.compareToIgnoreCase("gwrcmd") == 0) {
				isGwrcmdElement = false;
				parseString.setLength(0);
			}
}

	private String escapeBatchXml(String str) {
		return str.replaceAll("&", "&amp;").replaceAll("\"", "&quot;").replaceAll("'", "&apos;");
		
	}
	
	@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			if (parseString != null) {
				// SAX may split text across several calls, so each slice is added to the text
				// already collected.
				for (int i = start; i < start + length; i++) {
					parseString.append(ch[i]);
				}
			}
		}
	
	public void dispatchParseForBatch() {
			int i = 0;
			for (HashMap<String,String> g : gwrBatchcmds) {
				// The i-th result goes to the i-th sent command's owner; extra results throw
				// IndexOutOfBoundsException.
				GWRequest orignalRequest = (GWRequest) gwrcmds.get(i).get("cmdOwner");
				// getBytes uses the platform default charset.
				orignalRequest.setRespData(new ByteArrayInputStream(g.get("gdata").getBytes()));
				orignalRequest.parse();
				orignalRequest.callback();
				System.gc();
				i++;
			}
	}
	
	@Override
	public void callback() {
		// Owner requests are parsed and called back before this batch's own callback.
		dispatchParseForBatch();
		super.callback();
		if (gwrcmds != null) {
			gwrcmds.clear();
			gwrcmds = null;
		}
		System.gc();
	}

}
