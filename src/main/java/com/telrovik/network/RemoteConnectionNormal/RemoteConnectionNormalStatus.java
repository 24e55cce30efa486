/*
 * Outcome of a RemoteConnectionNormal run: the credentials were verified or they were not.
 */
package com.telrovik.network.RemoteConnectionNormal;

public enum RemoteConnectionNormalStatus {    

	RCN_SUCCESS,   
	RCN_FAIL
	
}
