package com.telrovik.lightingapplib;

/**
 * Notified when network connectivity changes.
 */
public interface NetworkChangeListener {
	/**
	 * connected is true when the change leaves wifi or mobile connected.
	 */
	public void onNetworkChange(boolean connected);
}
