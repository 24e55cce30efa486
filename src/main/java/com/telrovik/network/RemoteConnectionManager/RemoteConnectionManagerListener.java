/*
 * Callback that receives the combined remote connection result after the tests complete.
 */
package com.telrovik.network.RemoteConnectionManager;

public interface RemoteConnectionManagerListener {
	void onRemoteConnectionManagerComplete(RemoteConnectionManagerResult pResult);
}
