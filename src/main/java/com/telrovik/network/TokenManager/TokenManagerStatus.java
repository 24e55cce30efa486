/*
 * Whether a non-empty token was stored for the requested gateway.
 */
package com.telrovik.network.TokenManager;

public enum TokenManagerStatus {    

	TM_FOUND,   
	TM_NOTFOUND
	
}
