/*
 * Logs in with a password and either a username or an email, sending a hashed password under the
 * GWRLogin command. execute() chooses the identity by useEmailToLogin, hashes the lowercased
 * identity joined to md5(password) with encodeToSHA256, and posts the XML payload. The SAX
 * handlers buffer element text in parseString and store rc into resultCode and token, version and
 * numaccounts into the Response.
 */
package com.telrovik.GOPLib;

import android.text.TextUtils;

import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GWLogin extends GWRequest {

    public String       username        ;
    public String       password        ;
    public String       email           ;
    /**
     * When true, the email field is both sent and used in the hash and username is ignored; when
     * false, the reverse.
     */
    public boolean      useEmailToLogin ;

    public GWLogin(GWRequestEvent cb) {
        super(cb);

        // The chained assignment sets all three to "", so toLowerCase() below never sees null
        // unless a caller sets null.
        username = password = email = "";
        useEmailToLogin = false;
        response = new Response();
    }
   
    @Override
    public void execute() {
        String dataString;
        
        if (useEmailToLogin) {
            String pwdSHA = "";
            // TextUtils.isEmpty is true for both null and "", so a missing password sends an empty
            // <password> element instead of a hash.
            if (!TextUtils.isEmpty(password)) {
                pwdSHA = encodeToSHA256( email.toLowerCase() + ":" + md5(password) );
            }

            dataString = String.format(
                "<gip>"
                                          +    "<version>1</version>"
                                          +   "<email>%s</email>"
                                          +   "<password>%s</password>"
                                        + "</gip>"
                                                , xmlEscape(email)
                                                , xmlEscape(pwdSHA)
            );

        } else {
            String pwdSHA = "";

			// This branch hashes with the username that it sends.
			if (!TextUtils.isEmpty(password)) {
                pwdSHA = encodeToSHA256( username.toLowerCase() + ":" + md5(password) );
            }

            dataString = String.format(
                "<gip>"
                                + "<version>1</version>"
                                + "<username>%s</username>"
                                + "<password>%s</password>"
                            + "</gip>"
                            , xmlEscape(username)
                            , xmlEscape(pwdSHA)
            );
        }

        // postData must hold both pairs before super.execute() runs.
        postData.add(new BasicNameValuePair("cmd", "GWRLogin"));
        postData.add(new BasicNameValuePair("data", dataString));
    	super.execute();
    }

    @Override
    public void startElement(String namespaceURI, String localName,
                             String qName, Attributes atts) throws SAXException {

        super.startElement(namespaceURI, localName, qName, atts);

        parseString.setLength(0);
    }

    @Override
    public void endElement(String namespaceURI, String localName,
                           String qName) throws SAXException {

        super.endElement(namespaceURI, localName, qName);

        String parseStr = super.xmlUnescape(parseString.toString());

        // Name matching is case-insensitive; rc text "200" gives resultCode 200, and non-numeric
        // text throws NumberFormatException.
        if (localName != null && parseString != null) {
            if (localName.compareToIgnoreCase("rc") == 0) {
                resultCode = Integer.parseInt(parseStr);
            } else if (localName.compareToIgnoreCase("token") == 0) {
                ((Response) response).token = parseStr;
            } else if (localName.compareToIgnoreCase("version") == 0) {
                ((Response) response).gipversion = parseStr;
            } else if (localName.compareToIgnoreCase("numaccounts") == 0) {
                ((Response) response).numaccounts = parseStr;
            }
        }

    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        super.characters(ch, start, length);

        parseString.append(ch, start, length);
    }

    /**
     * All three fields are strings and default to "", so a reply without one of those tags leaves
     * an empty string.
     */
    public static class Response {

        public String token;
        public String gipversion;
        public String numaccounts;

        public Response() {
            token = "";
            gipversion = "";
            numaccounts = "";
        }

    }
}
