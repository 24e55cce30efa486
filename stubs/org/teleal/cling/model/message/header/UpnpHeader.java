/*
 * Stand-in for Cling's (org.teleal.cling, a UPnP library no registry serves) UPnP message header:
 * a value under one of the header names SSDP uses. Values are kept as the text that was sent.
 */
package org.teleal.cling.model.message.header;

public class UpnpHeader<T> {

	public static enum Type {
		USN("USN"),
		NT("NT"),
		NTS("NTS"),
		HOST("HOST"),
		SERVER("SERVER"),
		LOCATION("LOCATION"),
		MAX_AGE("CACHE-CONTROL"),
		EXT("EXT"),
		ST("ST"),
		MAN("MAN"),
		MX("MX");

		private final String httpName;

		Type(String httpName) {
			this.httpName = httpName;
		}

		/** The type for a header name, any case; null for a name SSDP does not use. */
		public static Type getByHttpName(String httpName) {
			for (Type type : values()) {
				if (type.httpName.equalsIgnoreCase(httpName)) {
					return type;
				}
			}
			return null;
		}
	}

	private T value;

	public T getValue() {
		return value;
	}

	public void setValue(T value) {
		this.value = value;
	}

	/** The value as written in a message. */
	public String getString() {
		return String.valueOf(value);
	}

	/**
	 * Type ignored; Cling parses the value into that type's header class.
	 */
	public static UpnpHeader<String> newInstance(Type type, String headerValue) {
		UpnpHeader<String> header = new UpnpHeader<String>();
		header.setValue(headerValue);
		return header;
	}
}
