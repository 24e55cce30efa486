/*
 * Receives the result that RemoteConnectionNormal reports when a start() run ends.
 */
package com.telrovik.network.RemoteConnectionNormal;

public interface RemoteConnectionNormalListener {
	public void onRemoteConnectionNormalComplete(RemoteConnectionNormalResult pResult);
}
