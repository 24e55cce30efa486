package com.telrovik.network;

/**
 * State of one discovery step in NetworkUpdate: 1 = running, 2 = failed, 3 = succeeded; 0 until
 * the step starts.
 */
public class GatewayDiscoveryState {

	/**
	 * Any int is stored as given; the codes are kept only by callers.
	 */
	private int value = 0;

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}
}
