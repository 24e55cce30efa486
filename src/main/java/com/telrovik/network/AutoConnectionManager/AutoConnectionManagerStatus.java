/*
 * Every outcome that AutoConnectionManager can report to its listener.
 */
package com.telrovik.network.AutoConnectionManager;

public enum AutoConnectionManagerStatus {
	
	ACM_SUCCESS_LOCAL_SECURE,
	ACM_SUCCESS_LOCAL_CACHE_SECURE,
	ACM_SUCCESS_LOCAL,
	ACM_SUCCESS_REMOTE_TOKEN,
	ACM_SUCCESS_REMOTE_NORMAL,
	ACM_FAIL

}
