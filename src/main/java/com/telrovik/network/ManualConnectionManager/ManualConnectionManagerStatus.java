/*
 * Outcomes that a manual connection check can report to its listener.
 */
package com.telrovik.network.ManualConnectionManager;

public enum ManualConnectionManagerStatus {
	MCM_SUCCESS_REMOTE_NORMAL,
	MCM_SUCCESS_REMOTE_TOKEN,
	MCM_FAIL;
}
