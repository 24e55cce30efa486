package com.telrovik.network.LocalConnectionManager;

/**
 * Called once per request with the shared result object. It is called again only if start() fails
 * off Wi-Fi more than once.
 */
public interface LocalConnectionManagerListener {
	/**
	 * This interface defines the callback method.
	 * The caller method (also listener) implement the interface
	 * and implements the method.
	 * To return the request result.
	 * @param pResult The result of the request operation.
	 */
	public void onLocalConnectionManagerComplete(LocalConnectionManagerResult pResult);
}
