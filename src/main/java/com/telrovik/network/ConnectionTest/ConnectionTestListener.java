/*
 * Callback that receives the ConnectionTestResult once a connection test finishes.
 */
package com.telrovik.network.ConnectionTest;

public interface ConnectionTestListener {
	public void onConnectionTestComplete(ConnectionTestResult pResult);
}
