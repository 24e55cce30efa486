/*
 * Outcome of a RemoteConnectionToken run: the token was verified or it was not.
 */
package com.telrovik.network.RemoteConnectionToken;

public enum RemoteConnectionTokenStatus {    

	RCT_SUCCESS,   
	RCT_FAIL
	
}
