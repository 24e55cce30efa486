/*
 * Outcomes a login can report to the listener: four success kinds and two failure kinds.
 */
package com.telrovik.network.LoginManager;

public enum LoginManagerStatus {
	LM_SUCCESS_LOCAL_SECURE,
	LM_SUCCESS_LOCAL,
	LM_FAIL_REQUIRESDEVICEREGISTRATION,
	LM_SUCCESS_REMOTE_NORMAL,
	LM_SUCCESS_REMOTE_TOKEN,
	LM_FAIL
}
