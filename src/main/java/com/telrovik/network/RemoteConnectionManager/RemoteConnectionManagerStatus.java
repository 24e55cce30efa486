/*
 * Combined outcomes that RemoteConnectionManager can report to its listener.
 */
package com.telrovik.network.RemoteConnectionManager;

public enum RemoteConnectionManagerStatus {
	RCM_SUCCESS_TOKEN,
	RCM_SUCCESS_NORMAL,
	RCM_FAIL;
}
