/*
 * Stand-in for Cling's (org.teleal.cling, a UPnP library no registry serves) unique device name,
 * written as "uuid:<identifier>".
 */
package org.teleal.cling.model.types;

public class UDN {

	private static final String PREFIX = "uuid:";
	private final String identifierString;

	public UDN(String identifierString) {
		this.identifierString = identifierString;
	}

	/** Reads "uuid:<identifier>"; a value without the prefix is taken as the identifier. */
	public static UDN valueOf(String udnString) {
		String value = udnString.trim();
		return new UDN(value.startsWith(PREFIX) ? value.substring(PREFIX.length()) : value);
	}

	public String getIdentifierString() {
		return identifierString;
	}

	@Override
	public String toString() {
		return PREFIX + identifierString;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof UDN && identifierString.equals(((UDN) o).identifierString);
	}

	@Override
	public int hashCode() {
		return identifierString.hashCode();
	}
}
