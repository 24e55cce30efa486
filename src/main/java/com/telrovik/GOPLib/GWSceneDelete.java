package com.telrovik.GOPLib;

import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * @class GWSceneDelete
 * @extends GWRequest
 * @description
 * Deletes a scene.
 */
public class GWSceneDelete extends GWRequest {
	/* Input */
	/**
	 * @var token
	 * @memberof GWSceneDelete
	 * @instance
	 * @type String
	 * @description
	 * The public Oauth token assigned by the manufacturer. This is a required parameter.
	 */
	public String token = "";
	/**
	 * @var sid
	 * @memberof GWSceneDelete
	 * @instance
	 * @type String
	 * @description
	 * Scene ID of the scene to remove. This is a required parameter.
	 */
	public String sid = "";
	
	
	/** 
	 * @var response
	 * @memberof GWSceneDelete
	 * @instance
	 * @type GWSceneDelete.Response
	 * @description
	 * The response object.
	 */
	public static class Response {
	}
	
	/**
	 * @fn constructor
	 * @memberof GWSceneDelete
	 * @instance
	 * @param cb the GWRequest event callback handler.
	 */
	public GWSceneDelete(GWRequestEvent cb) {
		super(cb);
		
		/* Initialize the response object */
		response = new Response();
	} 
	
	/* Override */
	/**
	 * @fn execute
	 * @memberof GWSceneDelete
	 * @instance
	 * @description
	 * Parent override of the execute method.
	 */
	@Override
	public void execute() {
		// Both values are XML-escaped; unset values are empty strings, so the request still has
		// <token> and <sid> elements, just empty.
		String dataString = String.format("<gip><version>1</version><token>%s</token>"
		+ "<sid>%s</sid></gip>", xmlEscape(token), xmlEscape(sid));
		
		postData.add(new BasicNameValuePair("cmd", "SceneDelete"));
		postData.add(new BasicNameValuePair("data", dataString));
		super.execute();
	}	
	
	/* Parser Handlers */
	@Override
	public void startElement(String namespaceURI,
	String localName, String qName, Attributes atts)
	throws SAXException {
		super.startElement(namespaceURI, localName, qName, atts);

		parseString.setLength(0);
	}
	
	/**
	 * Only the result code is read; all other elements are ignored.
	 */
	@Override
	public void endElement(String namespaceURI,
           String localName, String qName)
	throws SAXException{
		super.endElement(namespaceURI, localName, qName);
		
		String string = super.xmlUnescape(parseString.toString());
		// parseString is not reassigned in this class, so in practice this condition turns on
		// localName alone; a non-numeric <rc> throws NumberFormatException.
		if (localName != null && parseString != null) {
			/* Response capturing */
			if (localName.compareToIgnoreCase("rc") == 0) 
				resultCode = Integer.parseInt(string);
		}
	}
	
	@Override
	public void characters(char ch[], int start, int length)
	throws SAXException{
		super.characters(ch, start, length);

		parseString.append(ch, start, length);
	}

}
