/*
 * Callback through which the single combined connection outcome is delivered.
 */
package com.telrovik.network.AutoConnectionManager;

public interface AutoConnectionManagerListener {
	
	public void onAutoConnectionManagerComplete( AutoConnectionManagerResult pResult );

}
