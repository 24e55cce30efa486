/*
 * Result of RemoteConnectionToken: the inherited URL and token, plus an outcome status.
 */
package com.telrovik.network.RemoteConnectionToken;

import com.telrovik.network.model.NetworkConnectionResultParameters;

public class RemoteConnectionTokenResult extends NetworkConnectionResultParameters {
	
	/**
	 * Null until RemoteConnectionToken sets it, which it does before notifying.
	 */
	private RemoteConnectionTokenStatus status;
	
	
	public RemoteConnectionTokenStatus getStatus() {
		return status;
	}
	public void setStatus(RemoteConnectionTokenStatus status) {
		this.status = status;
	}
	
	

}
