/*
 * Requests the accounts tied to a login token under the GWRGetAccounts command, then parses the
 * reply into Account records with nested Address data. execute() posts a gip payload that carries
 * only version and token. Parsing tracks the current position with two flags: startElement sets
 * them on <account> and <address> and clears parseString, and endElement reads them to decide
 * where the buffered text goes before clearing them on the matching close tag. Each account's
 * values are written into the last Account added to the list.
 */
package com.telrovik.GOPLib;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GWGetAccounts extends GWRequest {
        
    /**
     * Always sent, so the default "" produces an empty <token> element.
     */
    public String       token    ;
    
    public GWGetAccounts(GWRequestEvent cb) {
        super(cb);

        token = "";
        response = new Response();
    }
    
    @Override
    public void execute() {
        // Unlike the gateway requests there is no optional gid, so the whole payload is a single
        // fixed format string.
        String dataString = String.format("<gip><version>1</version><token>%s</token></gip>", xmlEscape(token));

        postData.add(new BasicNameValuePair("cmd", "GWRGetAccounts"));
        postData.add(new BasicNameValuePair("data", dataString));

    	super.execute();
    }

    /**
     * Set by <account> and cleared by </account>; while it is true, id and address tags are
     * attributed to the newest Account. It starts false by Java default.
     */
    public boolean isAccountElement;
    /**
     * Set by <address> and cleared by </address>; its fields are taken only while isAccountElement
     * is also true, so an address outside any account is ignored.
     */
    public boolean isAddressElement;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

        super.startElement(uri, localName, qName, attributes);
        
        Response r = ((Response)response);

        // A new Account with an empty Address is added at each <account> start and becomes the
        // target of all following tags until the next one.
        if (localName.compareToIgnoreCase("account") == 0) {
            Response.Account account = new Response.Account();
            
            r.accounts.add(account);

            isAccountElement = true;
        } else if (localName.compareToIgnoreCase("address") == 0) {
            // No object is created for an address; fields go into the Address already built inside
            // the newest Account.
            isAddressElement = true;
        }

        // Clearing here confines parseString to text since the latest opening tag.
        parseString.setLength(0);
	}
	
	@Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
		
        super.endElement(uri, localName, qName);
		
        String parseStr = super.xmlUnescape(parseString.toString());
        
        Response r = ((Response)response);
        
        // rc is checked first, so an <rc> inside an account sets resultCode rather than any
        // account field; for example "200" gives 200, and non-numeric text throws
        // NumberFormatException.
        if (localName != null && parseString != null) {
            if (localName.compareToIgnoreCase("rc") == 0) {
                resultCode = Integer.parseInt(parseStr);
            } else if (isAccountElement) {
                // Any <id> that closes while inside an account sets that account's id, including
                // one nested inside its address.
                if (localName.compareToIgnoreCase("id") == 0) {
                    r.accounts.get(r.accounts.size()-1).id = parseStr;
                }

                // Address tags such as city or tz are stored only when both flags are set.
                if (isAddressElement) {
                    if (localName.compareToIgnoreCase("addresstype") == 0) {
                        r.accounts.get(r.accounts.size()-1).address.addresstype = parseStr;
                    }

                    if (localName.compareToIgnoreCase("address1") == 0) {
                        r.accounts.get(r.accounts.size()-1).address.address1 = parseStr;
                    }

                    if (localName.compareToIgnoreCase("address2") == 0) {
                        r.accounts.get(r.accounts.size()-1).address.address2 = parseStr;
                    }

                    if (localName.compareToIgnoreCase("city") == 0) {
                        r.accounts.get(r.accounts.size()-1).address.city = parseStr;
                    }

                    if (localName.compareToIgnoreCase("state") == 0) {
                        r.accounts.get(r.accounts.size()-1).address.state = parseStr;
                    }

                    if (localName.compareToIgnoreCase("zip") == 0) {
                        r.accounts.get(r.accounts.size()-1).address.zip = parseStr;
                    }

                    if (localName.compareToIgnoreCase("country") == 0) {
                        r.accounts.get(r.accounts.size()-1).address.country = parseStr;
                    }

                    if (localName.compareToIgnoreCase("address1") == 0) {
                        r.accounts.get(r.accounts.size()-1).address.address1 = parseStr;
                    }

                    if (localName.compareToIgnoreCase("lat") == 0) {
                        r.accounts.get(r.accounts.size()-1).address.lat = parseStr;
                    }

                    if (localName.compareToIgnoreCase("lng") == 0) {
                        r.accounts.get(r.accounts.size()-1).address.lng = parseStr;
                    }

                    if (localName.compareToIgnoreCase("tz") == 0) {
                        r.accounts.get(r.accounts.size()-1).address.tz = parseStr;
                    }

                    if (localName.compareToIgnoreCase("wz") == 0) {
                        r.accounts.get(r.accounts.size()-1).address.wz = parseStr;
                    }
                }
            }
        }

        // The flags are cleared after the field handling above, so the closing </account> or
        // </address> tag itself never writes a field. The check does not test parseString.
        if (localName != null) {
            if (localName.compareToIgnoreCase("account") == 0) {
                isAccountElement = false;
            } else if (localName.compareToIgnoreCase("address") == 0) {
                isAddressElement = false;
            }
        }
    }
	
	@Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
		
        // Text is appended because SAX can split one node across several calls.
        parseString.append(ch, start, length);
    }	
	
    public static class Response {
        /**
         * One entry per <account> element, in reply order.
         */
        public ArrayList< Account > accounts;

        public Response() {
            accounts = new ArrayList< Account >();
        }
        
        public static class Account {

            public String   id      ;
            public Address  address ;

            /**
             * The Address is created eagerly, so address fields can be assigned without a null
             * check.
             */
            public Account() {
                id      = "";
                address = new Address();
            }

            public static class Address {

                public String   addresstype ;
                public String   address1    ;
                public String   address2    ;
                public String   city        ;
                public String   state       ;
                public String   zip         ;
                public String   country     ;
                public String   lat         ;
                public String   lng         ;
                public String   tz          ;
                public String   wz          ;

                /**
                 * Every field starts as "", so tags missing from the reply read as empty strings.
                 */
                public Address() {
                    addresstype = "";
                    address1    = "";
                    address2    = "";
                    city        = "";
                    state       = "";
                    zip         = "";
                    country     = "";
                    lat         = "";
                    lng         = "";
                    tz          = "";
                    wz          = "";
                }

            }
        }
    }
}
