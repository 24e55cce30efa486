/*
 * Builds a UserGetListProducts request and parses the XML reply into lists of catalogue entries.
 * execute() wraps the token and every non-null filter field in a gip document, then posts it as
 * the cmd and data pairs. While the reply is parsed, characters() gathers element text in
 * parseString, startElement() clears it and may append an empty entry, and endElement() writes the
 * unescaped text into the newest entry. The set of non-null filter fields picks both the list that
 * gets filled and the tag names that are read, so the filters must not change between execute()
 * and the end of parsing.
 */
package com.telrovik.GOPLib;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GWUserGetListProducts extends GWRequest {

	// Input
	public String token = "";
	/**
	 * Each filter left null is left out of the request and also counts toward the parse mode; a
	 * combination that matches no branch in the handlers fills no list, and only rc and icon are
	 * read.
	 */
	public String classall = null;
	public String subclassall = null;
	public String mainclass = null;
	public String subclass = null;
	public String producttype = null;
	public String brand = null;
	
	/**
	 * Installs this class's Response so that the casts in the SAX handlers succeed.
	 */
	public GWUserGetListProducts(GWRequestEvent cb) {
		super(cb);
		response = new Response();
	}
	
	public void execute() {
		// The token element is always sent and is escaped even when empty; the filters follow in a
		// fixed order, each escaped the same way.
		StringBuilder dataString = new StringBuilder(String.format("<gip><version>1</version><token>%s</token>", xmlEscape(token)));
		if (classall != null) dataString.append(String.format("<classall>%s</classall>", xmlEscape(classall)));
		if (subclassall != null) dataString.append(String.format("<subclassall>%s</subclassall>", xmlEscape(subclassall)));
		if (mainclass != null) dataString.append(String.format("<class>%s</class>", xmlEscape(mainclass)));
		if (subclass != null) dataString.append(String.format("<subclass>%s</subclass>", xmlEscape(subclass)));
		if (producttype != null) dataString.append(String.format("<producttype>%s</producttype>", xmlEscape(producttype)));
		if (brand != null) dataString.append(String.format("<brand>%s</brand>", xmlEscape(brand)));
		dataString.append("</gip>");
		
		// Add the command.
		postData.add(new BasicNameValuePair("cmd", "UserGetListProducts"));
		// Carries the whole built gip document as one form value beside the command name added
		// just before it.
		postData.add(new BasicNameValuePair("data", dataString.toString()));
		// Called last, so both pairs are already in postData when the base class runs the request.
		super.execute();
	}
	
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		super.startElement(namespaceURI, localName, qName, atts);
		
		// Each branch requires an exact pattern of null and non-null filters; for example
		// classall="1" with all others null takes the second branch, where each producttype start
		// tag adds a ProductType, while setting both mainclass and producttype matches no branch.
		if (classall == null && subclassall == null && mainclass == null && subclass == null && producttype == null && brand == null) {
			if (localName.compareToIgnoreCase("class") == 0) {
				((Response)response).mainclasses.add(new Response.MainClass());
			}
		} else if (classall != null && subclassall == null && mainclass == null && subclass == null && producttype == null && brand == null) {
			if (localName.compareToIgnoreCase("producttype") == 0) {
				((Response)response).producttypes.add(new Response.ProductType());
			}
		} else if (classall == null && subclassall != null && mainclass == null && subclass == null && producttype == null && brand == null) {
			if (localName.compareToIgnoreCase("subclass") == 0) {
				((Response)response).subclasses.add(new Response.SubClass());
			}
		} else if (classall == null && subclassall == null && mainclass != null && subclass == null && producttype == null && brand == null) {
			// With mainclass alone the reply is again collected as SubClass entries, like the
			// subclassall case, but endElement reads different tag names for it.
			if (localName.compareToIgnoreCase("subclass") == 0) {
				((Response)response).subclasses.add(new Response.SubClass());
			}
		} else if (classall == null && subclassall == null && mainclass != null && subclass != null && producttype == null && brand == null) {
			if (localName.compareToIgnoreCase("producttype") == 0) {
				((Response)response).producttypes.add(new Response.ProductType());
			}
		} else if (classall == null && subclassall == null && mainclass == null && subclass == null && producttype != null && brand == null) {
			if (localName.compareToIgnoreCase("brand") == 0) {
				((Response)response).brands.add(new Response.Brand());
			}
		} else if (classall == null && subclassall == null && mainclass == null && subclass == null && producttype != null && brand != null) {
			if (localName.compareToIgnoreCase("model") == 0) {
				((Response)response).models.add(new Response.Model());
			}
		}
		
		// Runs on every start tag, so text inside a parent before its first child is discarded and
		// endElement sees only the text after the most recent start tag.
		parseString.setLength(0);
	}
	
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		super.endElement(namespaceURI, localName, qName);

		// Unescaped once, before any branch, so every field below stores the decoded text.
		String parseStr = super.xmlUnescape(parseString.toString());
		
		if (localName != null && parseString != null) {
			if (localName.compareToIgnoreCase("rc") == 0) {
				// Integer.parseInt throws NumberFormatException if the rc text is empty or not a
				// whole number.
				resultCode = Integer.parseInt(parseStr);
			} else if (localName.compareToIgnoreCase("icon") == 0) {
				((Response)response).icon = parseStr;
			} else if (classall == null && subclassall == null && mainclass == null && subclass == null && producttype == null && brand == null) {
				// get(size() - 1) needs an earlier class start tag in this mode; an id or name
				// element that arrives before any such tag throws IndexOutOfBoundsException.
				if (localName.compareToIgnoreCase("id") == 0) {
					((Response)response).mainclasses.get(((Response)response).mainclasses.size() - 1).id = parseStr;
				} else if (localName.compareToIgnoreCase("name") == 0) {
					((Response)response).mainclasses.get(((Response)response).mainclasses.size() - 1).name = parseStr;
				}
			} else if (classall != null && subclassall == null && mainclass == null && subclass == null && producttype == null && brand == null) {
				if (localName.compareToIgnoreCase("id") == 0) {
					((Response)response).producttypes.get(((Response)response).producttypes.size() - 1).id = parseStr;
				} else if (localName.compareToIgnoreCase("class") == 0) {
					((Response)response).producttypes.get(((Response)response).producttypes.size() - 1).mainclass = parseStr;
				} else if (localName.compareToIgnoreCase("subclass") == 0) {
					((Response)response).producttypes.get(((Response)response).producttypes.size() - 1).subclass = parseStr;
				} else if (localName.compareToIgnoreCase("name") == 0) {
					((Response)response).producttypes.get(((Response)response).producttypes.size() - 1).name = parseStr;
				}
			} else if (classall == null && subclassall != null && mainclass == null && subclass == null && producttype == null && brand == null) {
				// The subclassall reply tags both ids separately as classid and subclassid, so
				// mainclassid is filled only in this mode.
				if (localName.compareToIgnoreCase("classid") == 0) {
					((Response)response).subclasses.get(((Response)response).subclasses.size() - 1).mainclassid = parseStr;
				} else if (localName.compareToIgnoreCase("subclassid") == 0) {
					((Response)response).subclasses.get(((Response)response).subclasses.size() - 1).subclassid = parseStr;
				} else if (localName.compareToIgnoreCase("name") == 0) {
					((Response)response).subclasses.get(((Response)response).subclasses.size() - 1).name = parseStr;
				}
			} else if (classall == null && subclassall == null && mainclass != null && subclass == null && producttype == null && brand == null) {
				// In the mainclass mode the id tag goes to subclassid, and mainclassid keeps its
				// empty default.
				if (localName.compareToIgnoreCase("id") == 0) {
					((Response)response).subclasses.get(((Response)response).subclasses.size() - 1).subclassid = parseStr;
				} else if (localName.compareToIgnoreCase("name") == 0) {
					((Response)response).subclasses.get(((Response)response).subclasses.size() - 1).name = parseStr;
				}
			} else if (classall == null && subclassall == null && mainclass != null && subclass != null && producttype == null && brand == null) {
				if (localName.compareToIgnoreCase("id") == 0) {
					((Response)response).producttypes.get(((Response)response).producttypes.size() - 1).id = parseStr;
				} else if (localName.compareToIgnoreCase("name") == 0) {
					((Response)response).producttypes.get(((Response)response).producttypes.size() - 1).name = parseStr;
				}
			} else if (classall == null && subclassall == null && mainclass == null && subclass == null && producttype != null && brand == null) {
				// Brand entries hold only a name, so any id tag is ignored in this mode.
				if (localName.compareToIgnoreCase("name") == 0) {
					((Response)response).brands.get(((Response)response).brands.size() - 1).name = parseStr;
				}
			} else if (classall == null && subclassall == null && mainclass == null && subclass == null && producttype != null && brand != null) {
				// Model entries are filled only when both producttype and brand are set and every
				// other filter is null.
				if (localName.compareToIgnoreCase("id") == 0) {
					((Response)response).models.get(((Response)response).models.size() - 1).id = parseStr;
				} else if (localName.compareToIgnoreCase("name") == 0) {
					((Response)response).models.get(((Response)response).models.size() - 1).name = parseStr;
				}
			}
		}
	}
	
	/**
	 * The parser may split one element's text over several calls, so the text is appended rather
	 * than assigned.
	 */
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		
		parseString.append(ch, start, length);
	}
	
	/**
	 * Holds the parsed reply; only the list for the active mode gets entries and the other lists
	 * stay empty.
	 */
	public static class Response {
		// Output
		public static class MainClass {
			/**
			 * Entry fields default to empty strings, so a child tag missing from the reply leaves
			 * "" rather than null.
			 */
			public String id = "";
			public String name = "";
		}
		
		public static class SubClass {
			public String mainclassid = "";
			public String subclassid = "";
			public String name = "";
		}
		
		public static class ProductType {
			public String id = "";
			public String mainclass = "";
			public String subclass = "";
			public String name = "";
		}
		
		public static class Brand {
			public String name = "";
		}
		
		public static class Model {
			public String id = "";
			public String name = "";
		}
		
		public ArrayList<MainClass> mainclasses = new ArrayList<MainClass>();
		public ArrayList<SubClass> subclasses = new ArrayList<SubClass>();
		public ArrayList<ProductType> producttypes = new ArrayList<ProductType>();
		public ArrayList<Brand> brands = new ArrayList<Brand>();
		public ArrayList<Model> models = new ArrayList<Model>();
		
		/**
		 * Stays null unless the reply has an icon element, which is read in every mode.
		 */
		public String icon = null;
	}
}
