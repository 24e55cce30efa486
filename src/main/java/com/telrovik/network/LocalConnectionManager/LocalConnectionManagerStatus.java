/*
 * Outcomes reported to the listener; LCM_SUCCESS covers both plain SSDP and plain cache success.
 */
package com.telrovik.network.LocalConnectionManager;

public enum LocalConnectionManagerStatus
{
	LCM_SUCCESS_SECURE,
	LCM_SUCCESS_CACHE_SECURE,
	LCM_SUCCESS,
	
    LCM_FAIL

}
