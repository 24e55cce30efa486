/*
 * Receives the result that RemoteConnectionToken reports when a start() run ends.
 */
package com.telrovik.network.RemoteConnectionToken;

public interface RemoteConnectionTokenListener {
	public void onRemoteConnectionTokenComplete(RemoteConnectionTokenResult pResult);
}
